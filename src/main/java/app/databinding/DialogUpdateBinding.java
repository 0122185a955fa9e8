/*
 * Gives typed access to the dialog_update layout, whose RelativeLayout root holds one required
 * Button. inflate builds the tree, and bind checks for that button by id, throwing if it is absent
 * and otherwise wrapping the root and the button.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import burgerking.id.android.R;

import androidx.viewbinding.ViewBindings;

public final class DialogUpdateBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final Button updateButton;

  public DialogUpdateBinding(@NonNull RelativeLayout root, @NonNull Button updateButton) {
    this.root = root;
    this.updateButton = updateButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching, when asked for, happens below, so parent must then be non-null.
    View root = inflater.inflate(R.layout.dialog_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateBinding bind(@NonNull View rootView) {
    int id = R.id.updateButton;
    Button updateButton = (Button) ViewBindings.findChildViewById(rootView, id);
    // With only one required child, a plain null check takes the place of a labelled block; the
    // message names the updateButton resource.
    if (updateButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root cast follows the check, so a wrong root type throws ClassCastException.
    return new DialogUpdateBinding((RelativeLayout) rootView, updateButton);
  }
}
