// Accessors for layout activity_voucher_detail, as the removed kotlin-android-extensions plugin generated them: views by findViewById.
package kotlinx.android.synthetic.main.activity_voucher_detail

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import burgerking.id.android.R
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Every read looks the view up again. The declared type sets the generic cast, so a view of
 * another class under that id throws ClassCastException at the read.
 */
val Activity.couponImage: SimpleDraweeView get() = findViewById(R.id.couponImage)
val Activity.couponNameTextView: TextView get() = findViewById(R.id.couponNameTextView)
val Activity.descriptionTextView: TextView get() = findViewById(R.id.descriptionTextView)
val Activity.howToUseTextView: TextView get() = findViewById(R.id.howToUseTextView)
/**
 * Typed only as View, so callers get visibility and click handling here but need their own cast
 * for anything more specific.
 */
val Activity.orderNowLayout: View get() = findViewById(R.id.orderNowLayout)
val Activity.qrCodeLayout: View get() = findViewById(R.id.qrCodeLayout)
val Activity.shareButton: View get() = findViewById(R.id.shareButton)
val Activity.termsAndConditionTextView: TextView get() = findViewById(R.id.termsAndConditionTextView)
val Activity.termsLayout: View get() = findViewById(R.id.termsLayout)
/**
 * Like the other accessors, it returns whatever WebView currently holds this id in the activity's
 * content view. Each read returns a fresh lookup, not a stored reference.
 */
val Activity.tncWebView: WebView get() = findViewById(R.id.tncWebView)
val Activity.todayValidateLayout: View get() = findViewById(R.id.todayValidateLayout)
val Activity.todayVallidityTextView: TextView get() = findViewById(R.id.todayVallidityTextView)
val Activity.validityTextView: TextView get() = findViewById(R.id.validityTextView)
val Activity.voucherCodeTextView: TextView get() = findViewById(R.id.voucherCodeTextView)
