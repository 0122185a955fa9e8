/*
 * Gives typed access to the views of the activity_mobile_number_validation layout, whose root is a
 * CoordinatorLayout. inflate builds the view tree and hands its root to bind; bind can also be
 * called on a tree inflated elsewhere. bind resolves each child by id and casts it to its declared
 * class, then either returns a fully populated binding or throws.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import burgerking.id.android.R;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBindings;

public final class MobileNumberValidationBinding {
  /**
   * Root of the inflated tree; bind casts its argument to CoordinatorLayout, so a root of another
   * class fails with ClassCastException.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final RelativeLayout continueButton;

  @NonNull
  public final TextView info;

  @NonNull
  public final TextView loginTextView;

  @NonNull
  public final EditText mobileNumberEditText;

  @NonNull
  public final LinearLayout numberLayout;

  /**
   * Holds the same object as rootView, not a separate child: bind fills it by casting the root
   * rather than by an id lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final MaterialToolbar toolbar;

  public MobileNumberValidationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RelativeLayout continueButton, @NonNull TextView info,
      @NonNull TextView loginTextView, @NonNull EditText mobileNumberEditText,
      @NonNull LinearLayout numberLayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull TextView textView, @NonNull TextView titleTextView,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.info = info;
    this.loginTextView = loginTextView;
    this.mobileNumberEditText = mobileNumberEditText;
    this.numberLayout = numberLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.textView = textView;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobileNumberValidationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout_ attributes are ignored and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MobileNumberValidationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root rather than parent, which bind
    // needs; parent is still passed so the root receives matching layout params.
    View root = inflater.inflate(R.layout.activity_mobile_number_validation, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MobileNumberValidationBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first one missing is reported by its resource name.
    int id;
    // A break leaves this block with id still holding the failed lookup and falls to the throw;
    // the return inside is reached only when every check passes.
    missingId: {
      id = R.id.continueButton;
      // Casting null succeeds, so an absent view reaches the null check, while a view of another
      // class throws ClassCastException here instead.
      RelativeLayout continueButton = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.loginTextView;
      TextView loginTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loginTextView == null) {
        break missingId;
      }

      id = R.id.mobileNumberEditText;
      EditText mobileNumberEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (mobileNumberEditText == null) {
        break missingId;
      }

      id = R.id.numberLayout;
      LinearLayout numberLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (numberLayout == null) {
        break missingId;
      }

      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.textView;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new MobileNumberValidationBinding((CoordinatorLayout) rootView, continueButton, info,
          loginTextView, mobileNumberEditText, numberLayout, coordinatorLayout, textView,
          titleTextView, toolbar);
    }
    // Example: with info and toolbar both absent, the message names info, because it is checked
    // earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
