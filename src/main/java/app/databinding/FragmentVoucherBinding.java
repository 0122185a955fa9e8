/*
 * Wraps the view tree of fragment_voucher: a ConstraintLayout root holding the browse-rewards
 * panel, a placeholder layout, a RecyclerView and a SwipeRefreshLayout. Both inflate overloads end
 * in bind. bind looks up the four children in order and returns them only when every one exists.
 * Otherwise it throws with the resource name of the first id that is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import burgerking.id.android.R;

/**
 * Holds typed view references for fragment_voucher.
 */
public final class FragmentVoucherBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final RelativeLayout browseRewards;

  @NonNull
  public final LinearLayout placeholderLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  public FragmentVoucherBinding(@NonNull ConstraintLayout root,
      @NonNull RelativeLayout browseRewards, @NonNull LinearLayout placeholderLayout,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.root = root;
    this.browseRewards = browseRewards;
    this.placeholderLayout = placeholderLayout;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentVoucherBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have nothing to be resolved against, and the
    // view stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout params. Attaching happens below, so the returned view is
    // the layout's root.
    View root = inflater.inflate(R.layout.fragment_voucher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVoucherBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order. The first one that returns null breaks out and skips the
    // rest.
    missingId: {
      id = R.id.browseRewards;
      RelativeLayout browseRewards = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (browseRewards == null) {
        break missingId;
      }

      id = R.id.placeholderLayout;
      LinearLayout placeholderLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (placeholderLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout =
          (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a ConstraintLayout.
      return new FragmentVoucherBinding((ConstraintLayout) rootView, browseRewards,
          placeholderLayout, recyclerView, swipeRefreshLayout);
    }
    // getResourceName gives the full package:type/entry form of the id, so the message names
    // exactly which view was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
