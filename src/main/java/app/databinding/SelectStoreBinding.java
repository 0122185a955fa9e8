/*
 * Gives typed access to the activity_select_store layout: a CoordinatorLayout root with a toolbar,
 * a title and a placeholder TextView, a RecyclerView and a SwipeRefreshLayout. inflate builds the
 * tree and bind resolves the five children by id in a fixed order. bind throws
 * NullPointerException for the first missing one, or else builds a holder that keeps the
 * references in final fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import burgerking.id.android.R;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBindings;

public final class SelectStoreBinding {
  @NonNull
  public final CoordinatorLayout root;

  /**
   * Held alongside recyclerView; bind fetches both but sets neither one's visibility nor its
   * content.
   */
  @NonNull
  public final TextView placeholderTextView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView selectOutletTitleTextView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  public SelectStoreBinding(@NonNull CoordinatorLayout root,
      @NonNull TextView placeholderTextView, @NonNull RecyclerView recyclerView,
      @NonNull TextView selectOutletTitleTextView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull MaterialToolbar toolbar) {
    this.root = root;
    this.placeholderTextView = placeholderTextView;
    this.recyclerView = recyclerView;
    this.selectOutletTitleTextView = selectOutletTitleTextView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull
  public static SelectStoreBinding inflate(@NonNull LayoutInflater inflater) {
    // No-parent shortcut: the root comes back detached and without layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false means the only attachment is the addView below.
    View root = inflater.inflate(R.layout.activity_select_store, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent throws NullPointerException here, before bind
      // runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectStoreBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id names the first one that is missing.
    int id;
    missingId: {
      id = R.id.placeholderTextView;
      TextView placeholderTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (placeholderTextView == null) {
        break missingId;
      }

      // Only the id separates this RecyclerView from any other RecyclerView in the tree, and
      // findChildViewById returns the first match it finds under the root.
      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.selectOutletTitleTextView;
      TextView selectOutletTitleTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (selectOutletTitleTextView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // toolbar is checked last, so its absence is reported only when the other four children
      // exist.
      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The CoordinatorLayout cast on the root happens only after all five lookups succeed.
      return new SelectStoreBinding((CoordinatorLayout) rootView, placeholderTextView, recyclerView,
          selectOutletTitleTextView, swipeRefreshLayout, toolbar);
    }
    // For a missing recyclerView, id is R.id.recyclerView and the message ends with its resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
