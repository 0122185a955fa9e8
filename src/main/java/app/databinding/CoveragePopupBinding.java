/*
 * Gives typed access to the views of the coverage_popup layout: a RelativeLayout root holding two
 * RelativeLayouts, two LinearLayouts and a TextView. inflate builds the tree and bind resolves the
 * five children by id in order. bind throws a NullPointerException naming the first one missing,
 * or else builds a holder whose final fields keep those references.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import burgerking.id.android.R;

import androidx.viewbinding.ViewBindings;

public final class CoveragePopupBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final RelativeLayout dineInButton;

  @NonNull
  public final LinearLayout gofoodButton;

  @NonNull
  public final LinearLayout grabFoodButton;

  @NonNull
  public final TextView infoSuccessRedeemTextView;

  @NonNull
  public final RelativeLayout okButton;

  public CoveragePopupBinding(@NonNull RelativeLayout root, @NonNull RelativeLayout dineInButton,
      @NonNull LinearLayout gofoodButton, @NonNull LinearLayout grabFoodButton,
      @NonNull TextView infoSuccessRedeemTextView, @NonNull RelativeLayout okButton) {
    this.root = root;
    this.dineInButton = dineInButton;
    this.gofoodButton = gofoodButton;
    this.grabFoodButton = grabFoodButton;
    this.infoSuccessRedeemTextView = infoSuccessRedeemTextView;
    this.okButton = okButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static CoveragePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets parent supply layout parameters, while the decision to
    // attach stays with attachToParent.
    View root = inflater.inflate(R.layout.coverage_popup, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, where a null parent throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoveragePopupBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id names the first one that is missing.
    int id;
    missingId: {
      // The fields named as buttons are not Button widgets: dineInButton and okButton are cast to
      // RelativeLayout and the other two to LinearLayout. The layout's element types for these ids
      // must match these casts, or ClassCastException is thrown.
      id = R.id.dineInButton;
      RelativeLayout dineInButton = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (dineInButton == null) {
        break missingId;
      }

      id = R.id.gofoodButton;
      LinearLayout gofoodButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (gofoodButton == null) {
        break missingId;
      }

      id = R.id.grabFoodButton;
      LinearLayout grabFoodButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (grabFoodButton == null) {
        break missingId;
      }

      id = R.id.infoSuccessRedeemTextView;
      TextView infoSuccessRedeemTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (infoSuccessRedeemTextView == null) {
        break missingId;
      }

      id = R.id.okButton;
      RelativeLayout okButton = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      // The root itself is cast to RelativeLayout only after all five children are found.
      return new CoveragePopupBinding((RelativeLayout) rootView, dineInButton, gofoodButton,
          grabFoodButton, infoSuccessRedeemTextView, okButton);
    }
    // If infoSuccessRedeemTextView is the first absent child, id holds its value and the message
    // ends with its resource name; the okButton lookup never ran.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
