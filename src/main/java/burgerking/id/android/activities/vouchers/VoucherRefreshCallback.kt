/*
 * Receives the result of a voucher refresh. On success and on error alike, it dismisses the
 * loading dialog of the VoucherDetailActivity that owns it; the response itself is not read.
 */
package burgerking.id.android.activities.vouchers

import app.util.ParticipationHelper

import com.androidnetworking.error.ANError

import org.json.JSONObject

class VoucherRefreshCallback(activity: VoucherDetailActivity) : ParticipationHelper.ApiCallback {

    val activity: VoucherDetailActivity

    init {
        this.activity = activity
    }

    override fun onResponse(response: JSONObject) {
        activity.loadingDialog.dismissSafely()
    }

    override fun onError(error: ANError?) {
        activity.loadingDialog.dismissSafely()
    }
}
