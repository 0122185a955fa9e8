// Accessors for layout activity_account, as the removed kotlin-android-extensions plugin generated them: views by findViewById.
package kotlinx.android.synthetic.main.activity_account

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import burgerking.id.android.R

/**
 * Every read runs findViewById on the current content view and caches nothing; keep a local val
 * when a view is used repeatedly.
 */
val Activity.iconGender: ImageView get() = findViewById(R.id.iconGender)
val Activity.mobileNumberTextView: TextView get() = findViewById(R.id.mobileNumberTextView)
val Activity.nameTextView: TextView get() = findViewById(R.id.nameTextView)
val Activity.versionTextView: TextView get() = findViewById(R.id.versionTextView)
