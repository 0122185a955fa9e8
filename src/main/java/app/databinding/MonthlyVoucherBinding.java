/*
 * Gives typed access to the views of the fragment_monthly_voucher layout: a ConstraintLayout root
 * holding a RelativeLayout, a LinearLayout placeholder, two RecyclerViews and a
 * SwipeRefreshLayout. inflate builds the tree and bind resolves the five children by id in a fixed
 * order. The holder keeps them in final fields, and a missing child stops bind with a
 * NullPointerException that names it.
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

import burgerking.id.android.R;

import androidx.viewbinding.ViewBindings;

public final class MonthlyVoucherBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final RelativeLayout browseRewards;

  @NonNull
  public final LinearLayout placeholderLayout;

  @NonNull
  public final RecyclerView rewardGroupRecyclerView;

  @NonNull
  public final RecyclerView rewardRecyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  public MonthlyVoucherBinding(@NonNull ConstraintLayout root,
      @NonNull RelativeLayout browseRewards, @NonNull LinearLayout placeholderLayout,
      @NonNull RecyclerView rewardGroupRecyclerView, @NonNull RecyclerView rewardRecyclerView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.root = root;
    this.browseRewards = browseRewards;
    this.placeholderLayout = placeholderLayout;
    this.rewardGroupRecyclerView = rewardGroupRecyclerView;
    this.rewardRecyclerView = rewardRecyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static MonthlyVoucherBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root has no layout parameters
    // from a parent yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MonthlyVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false leaves attaching to the explicit addView, keeping a single path into bind.
    View root = inflater.inflate(R.layout.fragment_monthly_voucher, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MonthlyVoucherBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id names the first one that is missing.
    int id;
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

      // The two RecyclerViews share a type, so only their ids tell them apart. Swapping the ids
      // here would bind each list to the other's field without any error.
      id = R.id.rewardGroupRecyclerView;
      RecyclerView rewardGroupRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rewardGroupRecyclerView == null) {
        break missingId;
      }

      id = R.id.rewardRecyclerView;
      RecyclerView rewardRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rewardRecyclerView == null) {
        break missingId;
      }

      // findChildViewById searches only beneath rootView's children, so the root itself can never
      // match an id.
      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout here, after every lookup has succeeded.
      return new MonthlyVoucherBinding((ConstraintLayout) rootView, browseRewards,
          placeholderLayout, rewardGroupRecyclerView, rewardRecyclerView, swipeRefreshLayout);
    }
    // With rewardRecyclerView absent, id holds its value and swipeRefreshLayout is never looked
    // up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
