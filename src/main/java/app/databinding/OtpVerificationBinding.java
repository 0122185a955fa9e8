/*
 * Gives typed access to the views of the activity_otpverification layout: a LinearLayout root, a
 * PinEntryEditText, two text views and a RelativeLayout. inflate builds the tree and hands its
 * root to bind, which looks up four children by id and returns a binding only when all four are
 * present.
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

import com.alimuzaffar.lib.pin.PinEntryEditText;

import androidx.viewbinding.ViewBindings;

public final class OtpVerificationBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RelativeLayout continueButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final PinEntryEditText otpEditText;

  @NonNull
  public final TextView resendOtpButton;

  /**
   * Same object as rootView; bind sets both from one cast of the root instead of an id lookup.
   */
  @NonNull
  public final LinearLayout rootLayout;

  public OtpVerificationBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout continueButton, @NonNull TextView description,
      @NonNull PinEntryEditText otpEditText, @NonNull TextView resendOtpButton,
      @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.description = description;
    this.otpEditText = otpEditText;
    this.resendOtpButton = resendOtpButton;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OtpVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OtpVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root itself; a true attachToParent
    // with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_otpverification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OtpVerificationBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.continueButton;
      RelativeLayout continueButton = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.otpEditText;
      // A view of another class under this id throws ClassCastException here, not the missing-id
      // exception.
      PinEntryEditText otpEditText = (PinEntryEditText) ViewBindings.findChildViewById(rootView, id);
      if (otpEditText == null) {
        break missingId;
      }

      id = R.id.resendOtpButton;
      TextView resendOtpButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (resendOtpButton == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after all four
      // lookups have passed.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new OtpVerificationBinding((LinearLayout) rootView, continueButton, description,
          otpEditText, resendOtpButton, rootLayout);
    }
    // id still holds the lookup that broke out, e.g. description's id if continueButton was found
    // but description was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
