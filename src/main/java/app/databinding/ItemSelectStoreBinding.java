/*
 * Binds item_select_store, a LinearLayout row with store name, address and distance texts and two
 * icons. inflate builds the tree and passes its root to bind. bind looks up the five views by id
 * in field order and returns them with the root. At the first missing view it stops and throws
 * with that id's resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import burgerking.id.android.R;

/**
 * Holds typed view references for item_select_store.
 */
public final class ItemSelectStoreBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView addressTextView;

  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView storeDistanceTextView;

  @NonNull
  public final TextView storeNameTextView;

  /**
   * The constructor accepts its arguments as given; bind is the path that checks each one is
   * present.
   */
  public ItemSelectStoreBinding(@NonNull LinearLayout root, @NonNull TextView addressTextView,
      @NonNull ImageView arrowIcon, @NonNull ImageView iconView,
      @NonNull TextView storeDistanceTextView, @NonNull TextView storeNameTextView) {
    this.root = root;
    this.addressTextView = addressTextView;
    this.arrowIcon = arrowIcon;
    this.iconView = iconView;
    this.storeDistanceTextView = storeDistanceTextView;
    this.storeNameTextView = storeNameTextView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemSelectStoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the return value the row's own root, so bind receives the
    // LinearLayout. The caller's parent is still used for layout params.
    View root = inflater.inflate(R.layout.item_select_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectStoreBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup overwrites id before searching, so after a break id holds the one that was not
    // found.
    missingId: {
      id = R.id.addressTextView;
      TextView addressTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (addressTextView == null) {
        break missingId;
      }

      id = R.id.arrowIcon;
      ImageView arrowIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.iconView;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.storeDistanceTextView;
      TextView storeDistanceTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (storeDistanceTextView == null) {
        break missingId;
      }

      id = R.id.storeNameTextView;
      TextView storeNameTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (storeNameTextView == null) {
        break missingId;
      }

      // All five views were found; the cast needs a LinearLayout root.
      return new ItemSelectStoreBinding((LinearLayout) rootView, addressTextView, arrowIcon,
          iconView, storeDistanceTextView, storeNameTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the prefix followed by the full resource name. For example, it ends in
    // ":id/arrowIcon" when the arrow icon is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
