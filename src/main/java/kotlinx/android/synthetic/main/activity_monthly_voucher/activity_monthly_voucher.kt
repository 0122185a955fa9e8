// Accessors for layout activity_monthly_voucher, as the removed kotlin-android-extensions plugin generated them: views by findViewById.
package kotlinx.android.synthetic.main.activity_monthly_voucher

import android.app.Activity
import android.view.View
import android.widget.TextView
import burgerking.id.android.R
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Every read runs findViewById afresh on the current content view.
 */
val Activity.copyVoucherCodeLayout: View get() = findViewById(R.id.copyVoucherCodeLayout)
/**
 * couponImage is typed as a Fresco SimpleDraweeView, so the layout must use that class for this
 * ID.
 */
val Activity.couponImage: SimpleDraweeView get() = findViewById(R.id.couponImage)
val Activity.couponNameTextView: TextView get() = findViewById(R.id.couponNameTextView)
val Activity.description: TextView get() = findViewById(R.id.description)
val Activity.orderNowLayout: View get() = findViewById(R.id.orderNowLayout)
val Activity.qrCodeLayout: View get() = findViewById(R.id.qrCodeLayout)
val Activity.rewardCodeTextView: TextView get() = findViewById(R.id.rewardCodeTextView)
val Activity.termsAndConditionTextView: TextView get() = findViewById(R.id.termsAndConditionTextView)
val Activity.termsLayout: View get() = findViewById(R.id.termsLayout)
/**
 * The name vallidityTextView matches its layout ID as spelled.
 */
val Activity.vallidityTextView: TextView get() = findViewById(R.id.vallidityTextView)
