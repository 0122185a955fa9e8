/*
 * Shows one reward, looked up by its id extra, and lets the user copy its code, show it as a QR
 * code or start an order with it. Ordering runs as a chain of dialogs: OrderTypeDialog reports
 * take-away, dine-in or delivery through its callbacks. Take-away and dine-in then go through
 * OrderingOptionDialog, whose callbacks add a pre-order or at-store option, and both paths end in
 * showOrderSheet. onOrderTypeChosen sends delivery to the variant and inventory check and other
 * types to store selection. The reward and the loading dialog are set in onCreate and shared by
 * every handler.
 */
package burgerking.id.android.activities.vouchers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.data.realm.ProductVariant
import com.facebook.drawee.drawable.ScalingUtils
import app.util.AppUtils
import app.util.BaseApiRequest
import app.util.DateUtils
import app.util.OrderPreferences
import app.util.ParticipationHelper
import app.util.show
import burgerking.id.android.R
import burgerking.id.android.activities.ScanQRStoreActivity
import burgerking.id.android.activities.orders.OrderHomeActivity
import burgerking.id.android.activities.orders.StoreSelectionActivity
import burgerking.id.android.dialogs.CouponOrderNowDialog
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.dialogs.OrderTypeDialog
import burgerking.id.android.dialogs.OrderingOptionDialog
import burgerking.id.android.dialogs.VoucherQrDialog
import burgerking.id.android.models.Order
import burgerking.id.android.models.Reward
import com.androidnetworking.error.ANError
import kotlinx.android.synthetic.main.activity_monthly_voucher.*

class MonthlyVoucherActivity : AppCompatActivity(), OrderTypeDialog.Callback, OrderingOptionDialog.Callback {
    lateinit var reward: Reward
    lateinit var loadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monthly_voucher)
        loadingDialog = LoadingDialog(this)
        // A missing id extra falls back to 0; the reward must be assigned before bindRewardDetails
        // reads it.
        reward = Reward.findById(intent.getIntExtra("id", 0))!!
        bindRewardDetails()
    }

    fun bindRewardDetails() {
        couponImage.setImageURI(reward.imageUrl)
        couponImage.hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
        couponImage.hierarchy.setPlaceholderImage(2131165458)
        couponNameTextView.text = reward.name
        vallidityTextView.text = "Valid until ${DateUtils.formatDateLocale(reward.endDate, "dd MMM yyyy")}"
        description.text = reward.description
        // The order and QR layouts are only shown here, never hidden, so for other rewards their
        // visibility comes from the layout.
        if (reward.isOnlineWithCode) {
            orderNowLayout.show()
            qrCodeLayout.show()
        }
        if (!reward.code.isNullOrBlank()) {
            copyVoucherCodeLayout.show()
            rewardCodeTextView.text = reward.code
        }

        // An empty terms string hides the whole terms section rather than showing a blank block.
        if (reward.terms!!.isEmpty()) {
            termsLayout.visibility = View.GONE
        } else {
            termsLayout.visibility = View.VISIBLE
            termsAndConditionTextView.text = reward.terms
        }
    }

    override fun onPreOrderSelected(orderType: Order.Type) {
        showOrderSheet(orderType, Order.Option.PRE_ORDER)
    }

    override fun onAtStoreSelected(orderType: Order.Type) {
        showOrderSheet(orderType, Order.Option.AT_STORE)
    }

    fun backOnClick(view: View) {
        finish()
    }

    fun orderNowOnClick(view: View) {
        OrderTypeDialog().apply {
            show(supportFragmentManager, tag)
        }
    }

    fun showOrderingOptionDialog(type: Order.Type) {
        OrderingOptionDialog.Factory.newInstance(type).apply {
            show(supportFragmentManager, tag)
        }
    }

    fun copyVoucherCodeOnClick(view: View) {
        AppUtils.copyCodeToClipboard(reward.code!!, this)
    }

    fun qrCodeOnClick(view: View) {
        // Without permission to write system settings, the user is sent to this package's settings
        // screen; brightness is saved and raised only when the permission is already held. The QR
        // dialog opens either way, as long as the reward has a code.
        if (!AppUtils.canWriteSettings(this)) {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:$packageName")
            startActivityForResult(intent, 123)
        } else {
            AppUtils.saveAndMaxBrightness(this)
        }
        reward.code?.let {
            VoucherQrDialog.newInstance(it, true).apply {
                show(supportFragmentManager, tag)
            }
        }
    }

    // Delivery calls this without an option, so the sheet gets a null option; take-away and
    // dine-in always pass the one chosen in OrderingOptionDialog.
    fun showOrderSheet(type: Order.Type, option: Order.Option? = null) {
        CouponOrderNowDialog.Factory.create(reward.name, reward.landscapeUrl!!, reward.code!!, reward.endDate!!, type, option).apply {
            show(supportFragmentManager, tag)
        }
    }

    override fun onTakeAwayChosen() {
        showOrderingOptionDialog(Order.Type.TAKEOUT)
    }

    override fun onDineInChosen() {
        showOrderingOptionDialog(Order.Type.DINEIN)
    }

    override fun onDeliveryChosen() {
        showOrderSheet(Order.Type.DELIVERY)
    }

    // A non-delivery type with a null option does nothing.
    fun onOrderTypeChosen(orderType: Order.Type, orderOption: Order.Option?) {
        if (orderType == Order.Type.DELIVERY) {
            openVariantOrDelivery()
        } else {
            orderOption?.let {
                openStoreSelection(orderType, it)
            }
        }
    }

    fun openVariantOrDelivery() {
        // If the variant exists locally and the cooldown has not yet elapsed, the cached inventory
        // is used and the variant id goes straight to OrderHomeActivity. Otherwise claimVoucher
        // syncs first, and an unknown variant is synced by the reward's own variant code.
        val variant = ProductVariant.findByCode(reward.variantCode!!)
        if (variant != null) {
            // Inventories are synced again once the last saved sync time has expired
            if (!ParticipationHelper.isCooldownElapsed(this, "inventories", 300)) {
                openOrderHome(variant.id)
            } else {
                claimVoucher(variant.code)
            }
        } else {
            claimVoucher(reward.variantCode!!)
        }
    }

    fun openStoreSelection(orderType: Order.Type, orderOption: Order.Option) {
        // The option is saved before launching: pre-order opens store selection and at-store opens
        // QR store scanning. The variant code extra is added only when it is non-blank.
        OrderPreferences.saveOrderOption(this, orderOption)
        Intent(
                this,
                if (orderOption == Order.Option.PRE_ORDER)
                    StoreSelectionActivity::class.java
                else ScanQRStoreActivity::class.java
        ).apply {
            putExtra("orderType", orderType.value)
            if (!reward.variantCode.isNullOrBlank()) {
                putExtra("variantCode", reward.variantCode)
            }
        }.also { startActivity(it) }
    }

    fun openOrderHome(variantId: Int? = null) {
        Intent(this, OrderHomeActivity::class.java).apply {
            variantId?.let { putExtra("variantID", it) }
        }.also {
            startActivity(it)
        }
    }

    fun claimVoucher(variantCode: String) {
        loadingDialog.show()
        OrderPreferences.syncInventory(this, object : OrderPreferences.OrderSyncCallback {
            override fun onSuccess() {
                loadingDialog.dismissSafely()
                // Saving the timestamp under the same inventories key checked in
                // openVariantOrDelivery restarts the cooldown. The variant is then looked up again
                // after the sync; if it is still missing, OrderHomeActivity opens without a
                // variant id.
                ParticipationHelper.saveCurrentTimestamp(this@MonthlyVoucherActivity, "inventories")
                val variant = ProductVariant.findByCode(variantCode)
                if (variant != null)
                    openOrderHome(variant.id)
                else openOrderHome()
            }

            override fun onError(error: ANError?) {
                // The loading dialog is dismissed before the shared API error handling runs, so it
                // does not stay on screen behind the error.
                loadingDialog.dismissSafely()
                BaseApiRequest.handleError(this@MonthlyVoucherActivity, error!!)
            }
        })
    }
}
