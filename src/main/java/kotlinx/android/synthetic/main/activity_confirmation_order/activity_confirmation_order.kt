// Accessors for layout activity_confirmation_order, as the removed kotlin-android-extensions plugin generated them: views by findViewById.
package kotlinx.android.synthetic.main.activity_confirmation_order

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import burgerking.id.android.R

/**
 * Each property searches the view tree on every read, so code that updates many of these views in
 * one pass, such as a price refresh, repeats each lookup unless it keeps the result.
 */
val Activity.addPromoLayout: View get() = findViewById(R.id.addPromoLayout)
/**
 * The declared type is what findViewById is asked for. checkDineIn and checkTakeAway must stay
 * ImageViews in the layout, while the button properties accept any View.
 */
val Activity.checkDineIn: ImageView get() = findViewById(R.id.checkDineIn)
val Activity.checkTakeAway: ImageView get() = findViewById(R.id.checkTakeAway)
val Activity.continueButton: View get() = findViewById(R.id.continueButton)
val Activity.dashedLine: View get() = findViewById(R.id.dashedLine)
val Activity.deliverInfoLayout: View get() = findViewById(R.id.deliverInfoLayout)
val Activity.deliverToTextView: TextView get() = findViewById(R.id.deliverToTextView)
val Activity.deliveryFeeLayout: View get() = findViewById(R.id.deliveryFeeLayout)
val Activity.deliveryFeeTextView: TextView get() = findViewById(R.id.deliveryFeeTextView)
val Activity.dineInButton: View get() = findViewById(R.id.dineInButton)
val Activity.dineInTextView: TextView get() = findViewById(R.id.dineInTextView)
val Activity.discountValueTextView: TextView get() = findViewById(R.id.discountValueTextView)
val Activity.freeItemsTextView: TextView get() = findViewById(R.id.freeItemsTextView)
val Activity.lineBreak: View get() = findViewById(R.id.lineBreak)
val Activity.notesLayout: View get() = findViewById(R.id.notesLayout)
val Activity.notesTextView: TextView get() = findViewById(R.id.notesTextView)
/**
 * orderFee and orderFeeTextView are separate IDs; writing one leaves the other unchanged.
 */
val Activity.orderFee: TextView get() = findViewById(R.id.orderFee)
val Activity.orderFeeTextView: TextView get() = findViewById(R.id.orderFeeTextView)
val Activity.orderTypeLayout: View get() = findViewById(R.id.orderTypeLayout)
val Activity.outletTextView: TextView get() = findViewById(R.id.outletTextView)
/**
 * As extensions on any Activity, these also resolve on a screen with another layout; they then
 * return whatever view there has the same ID.
 */
val Activity.outletWarning: View get() = findViewById(R.id.outletWarning)
val Activity.promoAppliedLayout: View get() = findViewById(R.id.promoAppliedLayout)
val Activity.promoCodeTextView: TextView get() = findViewById(R.id.promoCodeTextView)
val Activity.promoCountTextView: TextView get() = findViewById(R.id.promoCountTextView)
val Activity.promotionLayout: View get() = findViewById(R.id.promotionLayout)
val Activity.promotionNameTextView: TextView get() = findViewById(R.id.promotionNameTextView)
/**
 * recyclerView is also declared, with the same ID, in the pre-order stores accessors; the import
 * decides which property a caller gets.
 */
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.subtotalTextView: TextView get() = findViewById(R.id.subtotalTextView)
val Activity.takeAwayButton: View get() = findViewById(R.id.takeAwayButton)
val Activity.takeAwayTextView: TextView get() = findViewById(R.id.takeAwayTextView)
val Activity.takeawayFeeLayout: View get() = findViewById(R.id.takeawayFeeLayout)
val Activity.takeawayFeeTextView: TextView get() = findViewById(R.id.takeawayFeeTextView)
val Activity.taxTextView: TextView get() = findViewById(R.id.taxTextView)
/**
 * Reads work only after setContentView has shown a layout containing these IDs.
 */
val Activity.totalPaymentTextView: TextView get() = findViewById(R.id.totalPaymentTextView)
