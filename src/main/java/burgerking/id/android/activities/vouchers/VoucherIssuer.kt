/*
 * Issues a voucher from a code by posting it to the "vouchers/issue" endpoint. The response is
 * saved through Voucher.Factory inside a Realm write transaction, and the stored voucher is then
 * handed to the listener. Request errors go to the listener's error callback.
 */
package burgerking.id.android.activities.vouchers

import android.content.Context
import app.util.BaseApiRequest
import burgerking.id.android.models.Voucher
import com.androidnetworking.error.ANError
import io.realm.Realm
import app.network.ResponseListener
import org.json.JSONObject

class VoucherIssuer(val context: Context, val listener: VoucherIssueListener) {
    interface VoucherIssueListener {
        fun onVoucherIssued(voucher: Voucher)
        fun onIssueError(anError: ANError)
    }

    fun issueVoucher(code: String) {
        BaseApiRequest.buildPostRequest(context, "vouchers/issue", JSONObject().apply { put("code", code) })
            .getAsJSONObject(object : ResponseListener {
                override fun onResponse(response: JSONObject) {
                    var voucher: Voucher? = null
                    // executeTransaction runs its block synchronously, so voucher is set before
                    // onVoucherIssued is called.
                    Realm.getDefaultInstance().executeTransaction {
                        voucher = Voucher.Factory.createFromResponse(it, response)
                    }
                    listener.onVoucherIssued(voucher!!)
                }

                override fun onError(anError: ANError?) {
                    listener.onIssueError(anError!!)
                }

            })
    }
}
