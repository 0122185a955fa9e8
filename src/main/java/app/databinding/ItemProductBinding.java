/*
 * Binds item_product, a LinearLayout root holding the product image, name, price and initial
 * price. inflate produces the tree, and bind resolves the four views in field order. bind returns
 * a binding only when all four exist; otherwise it throws with the resource name of the first
 * missing id. ItemProductGridBinding has the same fields for a separate layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

import burgerking.id.android.R;

/**
 * Holds typed view references for item_product.
 */
public final class ItemProductBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView initialProductPrice;

  @NonNull
  public final SimpleDraweeView productImage;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productPrice;

  /**
   * Fields are set as passed. Non-null values are ensured by bind, not by this constructor.
   */
  public ItemProductBinding(@NonNull LinearLayout root, @NonNull TextView initialProductPrice,
      @NonNull SimpleDraweeView productImage, @NonNull TextView productName,
      @NonNull TextView productPrice) {
    this.root = root;
    this.initialProductPrice = initialProductPrice;
    this.productImage = productImage;
    this.productName = productName;
    this.productPrice = productPrice;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemProductBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, layout_ attributes on the root have no parent to be resolved against,
    // and the view stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any failed lookup jump straight past the return to the throw, with id still
    // set to the view it was looking for.
    missingId: {
      id = R.id.initialProductPrice;
      TextView initialProductPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (initialProductPrice == null) {
        break missingId;
      }

      id = R.id.productImage;
      SimpleDraweeView productImage =
          (SimpleDraweeView) ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.productName;
      TextView productName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.productPrice;
      TextView productPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (productPrice == null) {
        break missingId;
      }

      return new ItemProductBinding((LinearLayout) rootView, initialProductPrice, productImage,
          productName, productPrice);
    }
    // The name comes from the same resources as rootView. For example, the message ends in
    // ":id/productPrice" when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
