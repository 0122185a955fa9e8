/*
 * Binds item_coupon, a ConstraintLayout holding the coupon image, the valid-until text and a
 * Group. inflate passes the inflated root to bind, which finds those three views by id and returns
 * them with the root. If one is absent, bind throws with the name of the first such view.
 * MonthlyVoucherAdapter builds each row holder this way.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

import burgerking.id.android.R;

/**
 * Holds typed view references for item_coupon.
 */
public final class ItemCouponBinding {
  @NonNull
  public final ConstraintLayout root;

  /**
   * couponImage is a SimpleDraweeView, so it takes an image URI and loads the image itself;
   * MonthlyVoucherAdapter passes the URI through setImageURI.
   */
  @NonNull
  public final SimpleDraweeView couponImage;

  @NonNull
  public final TextView validUntilTextView;

  /**
   * voucherLayoutGroup is a ConstraintLayout Group, so setting its visibility applies to every
   * view it references.
   */
  @NonNull
  public final Group voucherLayoutGroup;

  public ItemCouponBinding(@NonNull ConstraintLayout root, @NonNull SimpleDraweeView couponImage,
      @NonNull TextView validUntilTextView, @NonNull Group voucherLayoutGroup) {
    this.root = root;
    this.couponImage = couponImage;
    this.validUntilTextView = validUntilTextView;
    this.voucherLayoutGroup = voucherLayoutGroup;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemCouponBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view, so the call returns the layout's root. Attaching, if
    // asked for, comes next.
    View root = inflater.inflate(R.layout.item_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCouponBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.couponImage;
      SimpleDraweeView couponImage =
          (SimpleDraweeView) ViewBindings.findChildViewById(rootView, id);
      if (couponImage == null) {
        break missingId;
      }

      id = R.id.validUntilTextView;
      TextView validUntilTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (validUntilTextView == null) {
        break missingId;
      }

      id = R.id.voucherLayoutGroup;
      // A Group is found by id like any other view and must be present, or bind fails.
      Group voucherLayoutGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (voucherLayoutGroup == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new ItemCouponBinding((ConstraintLayout) rootView, couponImage, validUntilTextView,
          voucherLayoutGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
