/*
 * Gives typed access to the views of choose_location. inflate turns the layout into a view tree
 * and passes its root to bind. bind finds the address text, the confirm button and icon, and the
 * map frame by id, and wraps them together with the root. It returns only when all four are found
 * and otherwise throws, so a binding never holds a null field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import burgerking.id.android.R;

/**
 * Holds typed view references for choose_location.
 */
public final class ChooseLocationBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView addressTextView;

  @NonNull
  public final LinearLayout confirmButton;

  @NonNull
  public final ImageView confirmIcon;

  @NonNull
  public final FrameLayout mapLayout;

  public ChooseLocationBinding(@NonNull LinearLayout root, @NonNull TextView addressTextView,
      @NonNull LinearLayout confirmButton, @NonNull ImageView confirmIcon,
      @NonNull FrameLayout mapLayout) {
    this.root = root;
    this.addressTextView = addressTextView;
    this.confirmButton = confirmButton;
    this.confirmIcon = confirmIcon;
    this.mapLayout = mapLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ChooseLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout's own root rather than the
    // parent. The root is added by hand afterwards. A true attachToParent with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.choose_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseLocationBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id it is about to look for in id. A break therefore leaves the missing
    // view's id there for the message below.
    missingId: {
      id = R.id.addressTextView;
      TextView addressTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (addressTextView == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      LinearLayout confirmButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.confirmIcon;
      ImageView confirmIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (confirmIcon == null) {
        break missingId;
      }

      id = R.id.mapLayout;
      FrameLayout mapLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mapLayout == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, the root type of choose_location; any other root type
      // fails this cast.
      return new ChooseLocationBinding((LinearLayout) rootView, addressTextView, confirmButton,
          confirmIcon, mapLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
