/*
 * Binds item_cart, a row with a LinearLayout root and thirteen child views. These are the name,
 * price and initial price texts; plus and minus icons with a quantity text; a close icon; an
 * extras layout and its text; a note area with its icon and EditText; and a separator. inflate
 * builds the tree and passes its root to bind. bind resolves each child by id in field order and
 * either returns a binding holding all of them or throws, naming the first id it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import burgerking.id.android.R;

/**
 * Holds typed view references for item_cart.
 */
public final class ItemCartBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ImageView addNoteIcon;

  @NonNull
  public final RelativeLayout addNoteLayout;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final RelativeLayout extraLayout;

  @NonNull
  public final TextView extraTextView;

  @NonNull
  public final TextView initialPriceTextView;

  @NonNull
  public final ImageView minusIcon;

  @NonNull
  public final TextView nameTextView;

  /**
   * notesEditText can be edited by the user, so its text may differ from whatever code last set on
   * it.
   */
  @NonNull
  public final EditText notesEditText;

  @NonNull
  public final ImageView plusIcon;

  @NonNull
  public final TextView priceTextView;

  @NonNull
  public final TextView quantity;

  @NonNull
  public final View separator;

  /**
   * Every argument is stored as given, and this constructor does no null check. Only bind
   * guarantees that the fields are non-null.
   */
  public ItemCartBinding(@NonNull LinearLayout root, @NonNull ImageView addNoteIcon,
      @NonNull RelativeLayout addNoteLayout, @NonNull ImageView closeIcon,
      @NonNull RelativeLayout extraLayout, @NonNull TextView extraTextView,
      @NonNull TextView initialPriceTextView, @NonNull ImageView minusIcon,
      @NonNull TextView nameTextView, @NonNull EditText notesEditText, @NonNull ImageView plusIcon,
      @NonNull TextView priceTextView, @NonNull TextView quantity, @NonNull View separator) {
    this.root = root;
    this.addNoteIcon = addNoteIcon;
    this.addNoteLayout = addNoteLayout;
    this.closeIcon = closeIcon;
    this.extraLayout = extraLayout;
    this.extraTextView = extraTextView;
    this.initialPriceTextView = initialPriceTextView;
    this.minusIcon = minusIcon;
    this.nameTextView = nameTextView;
    this.notesEditText = notesEditText;
    this.plusIcon = plusIcon;
    this.priceTextView = priceTextView;
    this.quantity = quantity;
    this.separator = separator;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemCartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind needs. If the
    // inflater attached the view itself, it would return parent instead.
    View root = inflater.inflate(R.layout.item_cart, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, or addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCartBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the lookup in progress, so breaking out leaves it pointing at the
    // missing view.
    missingId: {
      id = R.id.addNoteIcon;
      ImageView addNoteIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (addNoteIcon == null) {
        break missingId;
      }

      id = R.id.addNoteLayout;
      RelativeLayout addNoteLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (addNoteLayout == null) {
        break missingId;
      }

      id = R.id.closeIcon;
      ImageView closeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.extraLayout;
      RelativeLayout extraLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      id = R.id.extraTextView;
      TextView extraTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (extraTextView == null) {
        break missingId;
      }

      id = R.id.initialPriceTextView;
      TextView initialPriceTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (initialPriceTextView == null) {
        break missingId;
      }

      id = R.id.minusIcon;
      ImageView minusIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (minusIcon == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.notesEditText;
      // A view with this id that is not an EditText fails the cast with a ClassCastException, not
      // with the missing-view error below.
      EditText notesEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (notesEditText == null) {
        break missingId;
      }

      id = R.id.plusIcon;
      ImageView plusIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (plusIcon == null) {
        break missingId;
      }

      id = R.id.priceTextView;
      TextView priceTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (priceTextView == null) {
        break missingId;
      }

      id = R.id.quantity;
      TextView quantity = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (quantity == null) {
        break missingId;
      }

      id = R.id.separator;
      // The cast to View accepts any view type that carries the separator id.
      View separator = (View) ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups found a view. rootView must be a LinearLayout for
      // this cast to succeed.
      return new ItemCartBinding((LinearLayout) rootView, addNoteIcon, addNoteLayout, closeIcon,
          extraLayout, extraTextView, initialPriceTextView, minusIcon, nameTextView, notesEditText,
          plusIcon, priceTextView, quantity, separator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the fixed prefix with the full resource name. For example, it ends in
    // ":id/quantity" when the quantity view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
