/*
 * Gives typed access to the views of the activity_product_details layout, whose root is a
 * RelativeLayout; the children include two RecyclerViews, two SimpleDraweeView image views, plus,
 * minus and quantity views, and two sets of border, check image and FrameLayout views. inflate
 * creates the tree and passes its root to bind; bind can also wrap a tree inflated elsewhere. bind
 * resolves twenty-four children in field order, casting each to its declared class, and returns a
 * binding only when all are present, otherwise it throws naming the first absent id. The fields
 * are final, so one binding is tied to exactly one tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import burgerking.id.android.R;

import com.facebook.drawee.view.SimpleDraweeView;

import androidx.viewbinding.ViewBindings;

public final class ProductDetailsBinding {
  /**
   * Root of the tree bind received, returned by getRoot; the children are all resolved under it.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout addItem;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final LinearLayout drinkLayout;

  @NonNull
  public final RecyclerView drinksRecyclerView;

  @NonNull
  public final LinearLayout editQty;

  @NonNull
  public final LinearLayout extraLayout;

  @NonNull
  public final RecyclerView extrasRecyclerView;

  @NonNull
  public final TextView initialTotalPrice;

  @NonNull
  public final LinearLayout makeItMealBorder;

  @NonNull
  public final ImageView makeItMealCheckList;

  @NonNull
  public final FrameLayout makeItMealLayout;

  @NonNull
  public final ImageView minusIconImage;

  @NonNull
  public final TextView nameTextView;

  /**
   * SimpleDraweeView is Fresco's image view; like productImage, the view under this id must be
   * that class or a subclass for bind's cast to succeed.
   */
  @NonNull
  public final SimpleDraweeView placeholderBackground;

  @NonNull
  public final ImageView plusIcon;

  @NonNull
  public final SimpleDraweeView productImage;

  /**
   * Kept as plain View, so any view class under this id is accepted; it is the one child bind does
   * not cast.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView totalPrice;

  @NonNull
  public final TextView totalQuantityTextView;

  /**
   * upsizeBorder, upsizeCheckList and upsizeLayout are three independent lookups; bind does not
   * check how they nest, only that each id exists under the root.
   */
  @NonNull
  public final LinearLayout upsizeBorder;

  @NonNull
  public final ImageView upsizeCheckList;

  @NonNull
  public final FrameLayout upsizeLayout;

  @NonNull
  public final TextView upsizePrice;

  public ProductDetailsBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout addItem,
      @NonNull RelativeLayout bottomLayout, @NonNull TextView descriptionTextView,
      @NonNull LinearLayout drinkLayout, @NonNull RecyclerView drinksRecyclerView,
      @NonNull LinearLayout editQty, @NonNull LinearLayout extraLayout,
      @NonNull RecyclerView extrasRecyclerView, @NonNull TextView initialTotalPrice,
      @NonNull LinearLayout makeItMealBorder, @NonNull ImageView makeItMealCheckList,
      @NonNull FrameLayout makeItMealLayout, @NonNull ImageView minusIconImage,
      @NonNull TextView nameTextView, @NonNull SimpleDraweeView placeholderBackground,
      @NonNull ImageView plusIcon, @NonNull SimpleDraweeView productImage,
      @NonNull View separator, @NonNull TextView totalPrice,
      @NonNull TextView totalQuantityTextView, @NonNull LinearLayout upsizeBorder,
      @NonNull ImageView upsizeCheckList, @NonNull FrameLayout upsizeLayout,
      @NonNull TextView upsizePrice) {
    this.rootView = rootView;
    this.addItem = addItem;
    this.bottomLayout = bottomLayout;
    this.descriptionTextView = descriptionTextView;
    this.drinkLayout = drinkLayout;
    this.drinksRecyclerView = drinksRecyclerView;
    this.editQty = editQty;
    this.extraLayout = extraLayout;
    this.extrasRecyclerView = extrasRecyclerView;
    this.initialTotalPrice = initialTotalPrice;
    this.makeItMealBorder = makeItMealBorder;
    this.makeItMealCheckList = makeItMealCheckList;
    this.makeItMealLayout = makeItMealLayout;
    this.minusIconImage = minusIconImage;
    this.nameTextView = nameTextView;
    this.placeholderBackground = placeholderBackground;
    this.plusIcon = plusIcon;
    this.productImage = productImage;
    this.separator = separator;
    this.totalPrice = totalPrice;
    this.totalQuantityTextView = totalQuantityTextView;
    this.upsizeBorder = upsizeBorder;
    this.upsizeCheckList = upsizeCheckList;
    this.upsizeLayout = upsizeLayout;
    this.upsizePrice = upsizePrice;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without parent-generated layout params, so its layout_
    // attributes are dropped and it is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root, which bind must receive, instead
    // of parent; parent still supplies layout params for the root.
    View root = inflater.inflate(R.layout.activity_product_details, parent, false);
    // Requires a non-null parent; with null, addView throws NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductDetailsBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first one missing is reported by its resource name.
    int id;
    // Each break jumps past the return to the throw, with id left at the failed lookup; the block
    // ends in a return, so the throw is reached only through a break.
    missingId: {
      id = R.id.addItem;
      // findChildViewById searches the root's descendants, not the root itself; a null result
      // casts without error and reaches the check below, whereas a view of the wrong class throws
      // ClassCastException on the cast.
      RelativeLayout addItem = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (addItem == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      RelativeLayout bottomLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.drinkLayout;
      LinearLayout drinkLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (drinkLayout == null) {
        break missingId;
      }

      id = R.id.drinksRecyclerView;
      // drinksRecyclerView and extrasRecyclerView share a class, so ids swapped in the layout
      // would still bind without error, since only the class is checked.
      RecyclerView drinksRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (drinksRecyclerView == null) {
        break missingId;
      }

      id = R.id.editQty;
      LinearLayout editQty = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (editQty == null) {
        break missingId;
      }

      id = R.id.extraLayout;
      LinearLayout extraLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      id = R.id.extrasRecyclerView;
      RecyclerView extrasRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (extrasRecyclerView == null) {
        break missingId;
      }

      id = R.id.initialTotalPrice;
      TextView initialTotalPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (initialTotalPrice == null) {
        break missingId;
      }

      id = R.id.makeItMealBorder;
      // makeItMealBorder, makeItMealCheckList and makeItMealLayout are likewise separate lookups,
      // so each must exist under the root on its own.
      LinearLayout makeItMealBorder = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (makeItMealBorder == null) {
        break missingId;
      }

      id = R.id.makeItMealCheckList;
      ImageView makeItMealCheckList = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (makeItMealCheckList == null) {
        break missingId;
      }

      id = R.id.makeItMealLayout;
      FrameLayout makeItMealLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (makeItMealLayout == null) {
        break missingId;
      }

      id = R.id.minusIconImage;
      ImageView minusIconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (minusIconImage == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.placeholderBackground;
      SimpleDraweeView placeholderBackground = (SimpleDraweeView) ViewBindings.findChildViewById(rootView, id);
      if (placeholderBackground == null) {
        break missingId;
      }

      id = R.id.plusIcon;
      ImageView plusIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (plusIcon == null) {
        break missingId;
      }

      id = R.id.productImage;
      SimpleDraweeView productImage = (SimpleDraweeView) ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.separator;
      // No cast here, so any view class passes; only absence of the id fails.
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.totalPrice;
      TextView totalPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalPrice == null) {
        break missingId;
      }

      id = R.id.totalQuantityTextView;
      TextView totalQuantityTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalQuantityTextView == null) {
        break missingId;
      }

      id = R.id.upsizeBorder;
      LinearLayout upsizeBorder = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (upsizeBorder == null) {
        break missingId;
      }

      id = R.id.upsizeCheckList;
      ImageView upsizeCheckList = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (upsizeCheckList == null) {
        break missingId;
      }

      id = R.id.upsizeLayout;
      FrameLayout upsizeLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (upsizeLayout == null) {
        break missingId;
      }

      id = R.id.upsizePrice;
      TextView upsizePrice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (upsizePrice == null) {
        break missingId;
      }

      // The root cast is the last step, so a root of the wrong class is reported only after all
      // twenty-four children were found.
      return new ProductDetailsBinding((RelativeLayout) rootView, addItem, bottomLayout,
          descriptionTextView, drinkLayout, drinksRecyclerView, editQty, extraLayout,
          extrasRecyclerView, initialTotalPrice, makeItMealBorder, makeItMealCheckList,
          makeItMealLayout, minusIconImage, nameTextView, placeholderBackground, plusIcon,
          productImage, separator, totalPrice, totalQuantityTextView, upsizeBorder,
          upsizeCheckList, upsizeLayout, upsizePrice);
    }
    // Example: if the layout lacks both plusIcon and upsizePrice, only plusIcon's name appears,
    // since it is checked first; once plusIcon is present, the next bind reports upsizePrice.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
