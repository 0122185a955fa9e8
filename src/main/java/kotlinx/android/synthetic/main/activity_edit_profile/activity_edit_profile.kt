// Accessors for layout activity_edit_profile, as the removed kotlin-android-extensions plugin generated them: views by findViewById.
package kotlinx.android.synthetic.main.activity_edit_profile

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import burgerking.id.android.R

/**
 * Each read looks the view up again in the current content view.
 */
val Activity.birthdayTextView: TextView get() = findViewById(R.id.birthdayTextView)
/**
 * The border and icon properties are plain View and ImageView; the declared type is what
 * findViewById returns here, so the layout classes must match.
 */
val Activity.borderFemale: View get() = findViewById(R.id.borderFemale)
val Activity.borderMale: View get() = findViewById(R.id.borderMale)
val Activity.fullNameEditText: EditText get() = findViewById(R.id.fullNameEditText)
val Activity.iconFemale: ImageView get() = findViewById(R.id.iconFemale)
val Activity.iconMale: ImageView get() = findViewById(R.id.iconMale)
val Activity.textFemale: TextView get() = findViewById(R.id.textFemale)
val Activity.textMale: TextView get() = findViewById(R.id.textMale)
