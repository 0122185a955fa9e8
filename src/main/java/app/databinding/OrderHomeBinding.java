/*
 * Gives typed access to the views of the activity_order_home layout: a RelativeLayout root holding
 * an app bar, a RecyclerView, a SwipeRefreshLayout, cart and price text views and two views kept
 * as plain View. inflate creates the tree and passes its root to bind, which also accepts a tree
 * inflated elsewhere. bind resolves sixteen children by id and either returns a binding whose
 * final fields are all set or throws, so no half-filled binding is ever returned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import burgerking.id.android.R;

import androidx.viewbinding.ViewBindings;

public final class OrderHomeBinding {
  /**
   * Root of the tree bind received; it is not among the sixteen looked-up children but is taken
   * from bind's argument by cast.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout appBar;

  @NonNull
  public final ImageView backOnClick;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final RelativeLayout cartButtonLayout;

  @NonNull
  public final ImageView cartIcon;

  @NonNull
  public final RelativeLayout cartLayout;

  @NonNull
  public final TextView grandTotal;

  @NonNull
  public final LinearLayout priceLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView searchIcon;

  /**
   * Typed as plain View, so bind accepts any view class under this id and no cast can fail for it.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final View stickyView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView totalCartTextView;

  @NonNull
  public final TextView totalItems;

  public OrderHomeBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout appBar,
      @NonNull ImageView backOnClick, @NonNull LinearLayout bottomLayout,
      @NonNull RelativeLayout cartButtonLayout, @NonNull ImageView cartIcon,
      @NonNull RelativeLayout cartLayout, @NonNull TextView grandTotal,
      @NonNull LinearLayout priceLayout, @NonNull RecyclerView recyclerView,
      @NonNull ImageView searchIcon, @NonNull View separator, @NonNull View stickyView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView titleTextView,
      @NonNull TextView totalCartTextView, @NonNull TextView totalItems) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.backOnClick = backOnClick;
    this.bottomLayout = bottomLayout;
    this.cartButtonLayout = cartButtonLayout;
    this.cartIcon = cartIcon;
    this.cartLayout = cartLayout;
    this.grandTotal = grandTotal;
    this.priceLayout = priceLayout;
    this.recyclerView = recyclerView;
    this.searchIcon = searchIcon;
    this.separator = separator;
    this.stickyView = stickyView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.titleTextView = titleTextView;
    this.totalCartTextView = totalCartTextView;
    this.totalItems = totalItems;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes cannot be turned into layout params, and
    // the view stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout root, not parent; parent still supplies the
    // layout params the root is given.
    View root = inflater.inflate(R.layout.activity_order_home, parent, false);
    // parent must be non-null here, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderHomeBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first one missing is reported by its resource name.
    int id;
    // break exits to the throw with id left at the lookup that failed; the return at the end runs
    // only if no check breaks.
    missingId: {
      id = R.id.appBar;
      // findChildViewById searches under rootView, so the root itself is never matched; it is
      // bound by cast at the end.
      RelativeLayout appBar = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.backOnClick;
      // A wrong view class throws ClassCastException on this cast, while an absent view casts from
      // null without error and is caught by the null check.
      ImageView backOnClick = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (backOnClick == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      LinearLayout bottomLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.cartButtonLayout;
      RelativeLayout cartButtonLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (cartButtonLayout == null) {
        break missingId;
      }

      id = R.id.cartIcon;
      ImageView cartIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cartIcon == null) {
        break missingId;
      }

      id = R.id.cartLayout;
      RelativeLayout cartLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (cartLayout == null) {
        break missingId;
      }

      id = R.id.grandTotal;
      TextView grandTotal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (grandTotal == null) {
        break missingId;
      }

      id = R.id.priceLayout;
      LinearLayout priceLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (priceLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchIcon;
      ImageView searchIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.stickyView;
      View stickyView = ViewBindings.findChildViewById(rootView, id);
      if (stickyView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      // If the id appears more than once under the root, only the first match found is bound.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.totalCartTextView;
      TextView totalCartTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalCartTextView == null) {
        break missingId;
      }

      id = R.id.totalItems;
      TextView totalItems = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalItems == null) {
        break missingId;
      }

      // The RelativeLayout cast on the root happens only now, after all sixteen children were
      // found.
      return new OrderHomeBinding((RelativeLayout) rootView, appBar, backOnClick, bottomLayout,
          cartButtonLayout, cartIcon, cartLayout, grandTotal, priceLayout, recyclerView,
          searchIcon, separator, stickyView, swipeRefreshLayout, titleTextView, totalCartTextView,
          totalItems);
    }
    // Example: if cartIcon and totalItems are both missing, only cartIcon is named, because it is
    // checked earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
