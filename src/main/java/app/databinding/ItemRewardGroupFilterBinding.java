/*
 * Binds item_reward_group_filter, a LinearLayout root with a CardView and the group name text.
 * inflate hands the inflated root to bind. bind finds both views by id and returns them, or throws
 * with the resource name of the first one it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import burgerking.id.android.R;

/**
 * Holds typed view references for item_reward_group_filter.
 */
public final class ItemRewardGroupFilterBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView groupNameTextView;

  public ItemRewardGroupFilterBinding(@NonNull LinearLayout root, @NonNull CardView cardView,
      @NonNull TextView groupNameTextView) {
    this.root = root;
    this.cardView = cardView;
    this.groupNameTextView = groupNameTextView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemRewardGroupFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRewardGroupFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the root itself, not parent, is returned for bind.
    View root = inflater.inflate(R.layout.item_reward_group_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRewardGroupFilterBinding bind(@NonNull View rootView) {
    int id;
    // There are only two lookups. If cardView is absent, groupNameTextView is never searched for
    // and the message names cardView.
    missingId: {
      id = R.id.cardView;
      CardView cardView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.groupNameTextView;
      TextView groupNameTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (groupNameTextView == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ItemRewardGroupFilterBinding((LinearLayout) rootView, cardView, groupNameTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is a NullPointerException that carries the view's full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
