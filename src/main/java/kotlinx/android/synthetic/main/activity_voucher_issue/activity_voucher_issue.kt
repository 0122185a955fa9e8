// Accessors for layout activity_voucher_issue, as the removed kotlin-android-extensions plugin generated them: views by findViewById.
package kotlinx.android.synthetic.main.activity_voucher_issue

import android.app.Activity
import android.widget.EditText
import burgerking.id.android.R

/**
 * Looked up on each read, so the text must be read from the returned EditText at the moment it is
 * needed.
 */
val Activity.voucherCodeEditText: EditText get() = findViewById(R.id.voucherCodeEditText)
