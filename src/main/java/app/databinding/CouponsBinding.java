/*
 * Gives typed access to the views of the fragment_coupons layout: a CoordinatorLayout root, three
 * LinearLayouts, a TabLayout and a ViewPager2. Either inflate overload produces the tree and
 * passes it to bind. bind resolves the five children by id in a fixed order, throws for the first
 * that is absent, and otherwise builds a holder with final fields around them.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import burgerking.id.android.R;

import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;

public final class CouponsBinding {
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final LinearLayout claimVoucherButton;

  @NonNull
  public final LinearLayout couponTermsLayout;

  @NonNull
  public final LinearLayout haveVoucherLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  public CouponsBinding(@NonNull CoordinatorLayout root,
      @NonNull LinearLayout claimVoucherButton, @NonNull LinearLayout couponTermsLayout,
      @NonNull LinearLayout haveVoucherLayout, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.root = root;
    this.claimVoucherButton = claimVoucherButton;
    this.couponTermsLayout = couponTermsLayout;
    this.haveVoucherLayout = haveVoucherLayout;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull
  public static CouponsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for callers with no parent: the root then gets no layout parameters from a
    // container and stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CouponsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag leaves attaching to the explicit addView below, so bind sees the same root
    // either way.
    View root = inflater.inflate(R.layout.fragment_coupons, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; a null parent here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CouponsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id names the first one that is missing.
    int id;
    missingId: {
      // Lookup order decides which id is reported. If both claimVoucherButton and viewPager are
      // absent, the first check breaks out and only claimVoucherButton is named.
      id = R.id.claimVoucherButton;
      LinearLayout claimVoucherButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (claimVoucherButton == null) {
        break missingId;
      }

      id = R.id.couponTermsLayout;
      LinearLayout couponTermsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (couponTermsLayout == null) {
        break missingId;
      }

      id = R.id.haveVoucherLayout;
      LinearLayout haveVoucherLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (haveVoucherLayout == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView is cast to CoordinatorLayout only here, so a mismatched root type throws
      // ClassCastException after every child has been found.
      return new CouponsBinding((CoordinatorLayout) rootView, claimVoucherButton, couponTermsLayout,
          haveVoucherLayout, tabLayout, viewPager);
    }
    // getResourceName throws Resources.NotFoundException if id is unknown to these resources, and
    // that exception replaces the missing-view message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
