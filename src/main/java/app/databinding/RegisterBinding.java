/*
 * Gives typed access to the thirty-one views of the activity_register layout: a CoordinatorLayout
 * root, a toolbar, a continue button, a terms text view, paired female and male selectors, and
 * five input groups for name, email, birthday, password and password confirmation. inflate builds
 * the tree and hands it to bind. bind resolves twenty-nine children by id in a fixed order, reuses
 * the root itself for rootLayout, and throws NullPointerException naming the first absent child.
 * The resulting holder keeps only final references and adds no behaviour of its own.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import burgerking.id.android.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

public final class RegisterBinding {
  @NonNull
  public final CoordinatorLayout root;

  /**
   * Each of the five input groups is four fields of the same types: an edit text, its
   * TextInputLayout, a title TextView and an enclosing ConstraintLayout.
   */
  @NonNull
  public final TextInputEditText birthdayInput;

  @NonNull
  public final TextInputLayout birthdayInputLayout;

  /**
   * Bound from the id birthdayInputTitleTextView, not birthdayInputTitle. All five title fields
   * drop the TextView suffix of their ids, so a missing title is reported under the longer id
   * name.
   */
  @NonNull
  public final TextView birthdayInputTitle;

  @NonNull
  public final ConstraintLayout birthdayLayout;

  /**
   * The Female and Male fields come in matching sets of LinearLayout, ImageView and TextView, and
   * each view is looked up separately.
   */
  @NonNull
  public final LinearLayout borderFemale;

  @NonNull
  public final LinearLayout borderMale;

  /**
   * Password confirmation repeats the password group's four field types. bind looks the two groups
   * up independently and does not relate their contents.
   */
  @NonNull
  public final TextInputEditText confirmPasswordInput;

  @NonNull
  public final TextInputLayout confirmPasswordInputLayout;

  @NonNull
  public final TextView confirmPasswordInputTitle;

  @NonNull
  public final ConstraintLayout confirmPasswordLayout;

  /**
   * A MaterialButton, so the continueButton id must name a MaterialButton or a subclass in the
   * layout, or the cast throws ClassCastException.
   */
  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final TextView emailInputTitle;

  @NonNull
  public final ConstraintLayout emailLayout;

  /**
   * These ImageView casts accept any ImageView subclass the layout declares for these ids.
   */
  @NonNull
  public final ImageView iconFemale;

  @NonNull
  public final ImageView iconMale;

  /**
   * Edit text of the name group; like the other groups, this field holds the inner
   * TextInputEditText, not its TextInputLayout wrapper.
   */
  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputLayout nameInputLayout;

  @NonNull
  public final TextView nameInputTitle;

  @NonNull
  public final ConstraintLayout nameLayout;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final TextView passwordInputTitle;

  @NonNull
  public final ConstraintLayout passwordLayout;

  /**
   * Not a separate child: bind assigns the root view itself here. rootLayout and root therefore
   * refer to the same CoordinatorLayout, and changing one's state changes the other.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final TextView textFemale;

  @NonNull
  public final TextView textMale;

  @NonNull
  public final TextView tncTextView;

  /**
   * Resolved by id like any other child; bind does not install it as an action bar or configure it
   * in any way.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Takes thirty-one views in the same order as the fields and stores them unchecked. Many
   * adjacent parameters share a type, so swapped arguments, such as two TextInputEditTexts,
   * compile and silently bind the wrong views.
   */
  public RegisterBinding(@NonNull CoordinatorLayout root, @NonNull TextInputEditText birthdayInput,
      @NonNull TextInputLayout birthdayInputLayout, @NonNull TextView birthdayInputTitle,
      @NonNull ConstraintLayout birthdayLayout, @NonNull LinearLayout borderFemale,
      @NonNull LinearLayout borderMale, @NonNull TextInputEditText confirmPasswordInput,
      @NonNull TextInputLayout confirmPasswordInputLayout,
      @NonNull TextView confirmPasswordInputTitle, @NonNull ConstraintLayout confirmPasswordLayout,
      @NonNull MaterialButton continueButton, @NonNull TextInputEditText emailInput,
      @NonNull TextInputLayout emailInputLayout, @NonNull TextView emailInputTitle,
      @NonNull ConstraintLayout emailLayout, @NonNull ImageView iconFemale,
      @NonNull ImageView iconMale, @NonNull TextInputEditText nameInput,
      @NonNull TextInputLayout nameInputLayout, @NonNull TextView nameInputTitle,
      @NonNull ConstraintLayout nameLayout, @NonNull TextInputEditText passwordInput,
      @NonNull TextInputLayout passwordInputLayout, @NonNull TextView passwordInputTitle,
      @NonNull ConstraintLayout passwordLayout, @NonNull CoordinatorLayout rootLayout,
      @NonNull TextView textFemale, @NonNull TextView textMale, @NonNull TextView tncTextView,
      @NonNull MaterialToolbar toolbar) {
    // Plain assignments in parameter order with no validation, so callers that skip bind get no
    // missing-view check.
    this.root = root;
    this.birthdayInput = birthdayInput;
    this.birthdayInputLayout = birthdayInputLayout;
    this.birthdayInputTitle = birthdayInputTitle;
    this.birthdayLayout = birthdayLayout;
    this.borderFemale = borderFemale;
    this.borderMale = borderMale;
    this.confirmPasswordInput = confirmPasswordInput;
    this.confirmPasswordInputLayout = confirmPasswordInputLayout;
    this.confirmPasswordInputTitle = confirmPasswordInputTitle;
    this.confirmPasswordLayout = confirmPasswordLayout;
    this.continueButton = continueButton;
    this.emailInput = emailInput;
    this.emailInputLayout = emailInputLayout;
    this.emailInputTitle = emailInputTitle;
    this.emailLayout = emailLayout;
    this.iconFemale = iconFemale;
    this.iconMale = iconMale;
    this.nameInput = nameInput;
    this.nameInputLayout = nameInputLayout;
    this.nameInputTitle = nameInputTitle;
    this.nameLayout = nameLayout;
    this.passwordInput = passwordInput;
    this.passwordInputLayout = passwordInputLayout;
    this.passwordInputTitle = passwordInputTitle;
    this.passwordLayout = passwordLayout;
    this.rootLayout = rootLayout;
    this.textFemale = textFemale;
    this.textMale = textMale;
    this.tncTextView = tncTextView;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull
  public static RegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here leaves attaching to the addView call below, after inflation finishes.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; otherwise NullPointerException is thrown before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id names the first one that is missing.
    int id;
    missingId: {
      // Lookups follow the alphabetical order of the field names, so when several children are
      // absent only the earliest is reported. With both nameInput and toolbar missing, the message
      // names nameInput.
      id = R.id.birthdayInput;
      TextInputEditText birthdayInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (birthdayInput == null) {
        break missingId;
      }

      id = R.id.birthdayInputLayout;
      TextInputLayout birthdayInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (birthdayInputLayout == null) {
        break missingId;
      }

      id = R.id.birthdayInputTitleTextView;
      TextView birthdayInputTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (birthdayInputTitle == null) {
        break missingId;
      }

      id = R.id.birthdayLayout;
      ConstraintLayout birthdayLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (birthdayLayout == null) {
        break missingId;
      }

      // findChildViewById searches beneath every direct child, so these views may sit at any depth
      // under the root.
      id = R.id.borderFemale;
      LinearLayout borderFemale = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (borderFemale == null) {
        break missingId;
      }

      id = R.id.borderMale;
      LinearLayout borderMale = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (borderMale == null) {
        break missingId;
      }

      id = R.id.confirmPasswordInput;
      TextInputEditText confirmPasswordInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInput == null) {
        break missingId;
      }

      id = R.id.confirmPasswordInputLayout;
      TextInputLayout confirmPasswordInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInputLayout == null) {
        break missingId;
      }

      id = R.id.confirmPasswordInputTitleTextView;
      TextView confirmPasswordInputTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInputTitle == null) {
        break missingId;
      }

      id = R.id.confirmPasswordLayout;
      ConstraintLayout confirmPasswordLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordLayout == null) {
        break missingId;
      }

      id = R.id.continueButton;
      MaterialButton continueButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.emailInput;
      TextInputEditText emailInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.emailInputLayout;
      TextInputLayout emailInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.emailInputTitleTextView;
      TextView emailInputTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emailInputTitle == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      ConstraintLayout emailLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.iconFemale;
      ImageView iconFemale = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconFemale == null) {
        break missingId;
      }

      id = R.id.iconMale;
      ImageView iconMale = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconMale == null) {
        break missingId;
      }

      id = R.id.nameInput;
      TextInputEditText nameInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.nameInputLayout;
      TextInputLayout nameInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (nameInputLayout == null) {
        break missingId;
      }

      id = R.id.nameInputTitleTextView;
      TextView nameInputTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameInputTitle == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      ConstraintLayout nameLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      TextInputEditText passwordInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      // Layout wrappers are looked up separately from their edit texts, so either one can be
      // missing while the other exists.
      id = R.id.passwordInputLayout;
      TextInputLayout passwordInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.passwordInputTitleTextView;
      TextView passwordInputTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (passwordInputTitle == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      ConstraintLayout passwordLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      // rootLayout is the root itself, not a lookup. This cast runs before textFemale is checked,
      // so a missing earlier child is still reported even with a root of another type. The later
      // children are never reached, and ClassCastException is thrown instead.
      CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

      id = R.id.textFemale;
      TextView textFemale = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textFemale == null) {
        break missingId;
      }

      id = R.id.textMale;
      TextView textMale = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textMale == null) {
        break missingId;
      }

      id = R.id.tncTextView;
      TextView tncTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tncTextView == null) {
        break missingId;
      }

      // toolbar is the last lookup, so its absence is reported only when all twenty-eight earlier
      // children exist and the root cast has succeeded.
      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly; root and rootLayout receive
      // the same object.
      return new RegisterBinding((CoordinatorLayout) rootView, birthdayInput, birthdayInputLayout,
          birthdayInputTitle, birthdayLayout, borderFemale, borderMale, confirmPasswordInput,
          confirmPasswordInputLayout, confirmPasswordInputTitle, confirmPasswordLayout,
          continueButton, emailInput, emailInputLayout, emailInputTitle, emailLayout, iconFemale,
          iconMale, nameInput, nameInputLayout, nameInputTitle, nameLayout, passwordInput,
          passwordInputLayout, passwordInputTitle, passwordLayout, rootLayout, textFemale, textMale,
          tncTextView, toolbar);
    }
    // id holds the last value assigned before the break, for example R.id.textFemale if that is
    // the first missing child. getResourceName turns it into the package:id/textFemale form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
