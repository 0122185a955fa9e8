/*
 * Builds the coupon list from vouchers and rewards stored in Realm, and runs promotion-code
 * searches for a PromoView. The constructor casts its context to PromoView, so the context must
 * implement that interface. buildCouponItems returns a header followed by the valid vouchers and
 * then the active rewards, ordered by view type. searchPromo sends a GET request and passes each
 * outcome to one of the three view callbacks.
 */
package burgerking.id.android.activities.orders.payments.promos

import android.content.Context
import burgerking.id.android.adapters.CouponAdapter
import burgerking.id.android.models.Reward
import burgerking.id.android.models.Voucher
import com.androidnetworking.error.ANError
import io.realm.Realm
import io.realm.Sort
import app.network.ResponseListener
import app.network.ApiRequest
import org.json.JSONException
import org.json.JSONObject
import app.util.OrderingApi

class PromoPresenter(val context: Context) {
    interface PromoView {
        fun onPromoFound(response: JSONObject)

        fun onInvalidPromo()

        fun onPromoError(anError: ANError)
    }

    /**
     * Compares only view-type ordinals; sortedWith is stable, so items of equal type keep the
     * order in which they were added.
     */
    class CouponComparator : Comparator<CouponAdapter.CouponItem> {
        override fun compare(a: CouponAdapter.CouponItem, b: CouponAdapter.CouponItem): Int {
            return compareValues(a.getViewTypeOrdinal(), b.getViewTypeOrdinal())
        }
    }

    /**
     * The cast throws a ClassCastException if the context does not implement PromoView.
     */
    val view = context as PromoView

    fun buildCouponItems() : List<CouponAdapter.CouponItem> {
        // Only vouchers whose status is VALID are included.
        val vouchers = Realm.getDefaultInstance().where(Voucher::class.java)
            .equalTo("statusOrdinal", Voucher.Status.VALID.ordinal)
            .findAll()
            .sort("id", Sort.DESCENDING)
            .sort("statusOrdinal")
            .sort("redemptionChannelValue", Sort.DESCENDING)

        val rewards = Reward.findActiveVouchers()

        val combinedList = ArrayList<CouponAdapter.CouponItem>()

        // The header goes in first, and its view type sets where the sort places it.
        combinedList.add(CouponAdapter.CouponItem("Kupon Saya", null, null, CouponAdapter.Type.HEADER.getValue()))

        vouchers.forEach { voucher ->
            combinedList.add(CouponAdapter.CouponItem("", voucher, null, CouponAdapter.Type.ITEM.getValue()))
        }

        rewards.forEach { reward ->
            combinedList.add(CouponAdapter.CouponItem("", null, reward, CouponAdapter.Type.ITEM.getValue()))
        }

        // Stable sort by view type
       return combinedList.sortedWith(CouponComparator())
    }

    /**
     * Returns the request without waiting, so the caller can cancel it. The result arrives later
     * through the view.
     */
    fun searchPromo(name: String, storeCode: String): ApiRequest<*> {
        val data = JSONObject()

        data.put("merchant", 1)
        data.put("promotion", name)

        if (storeCode.isNotEmpty()) {
            data.put("store", storeCode)
        } else {
            // An empty store code is replaced by the fixed value "reference".
            data.put("store", "reference")
        }

        val request = OrderingApi.buildGetRequest(context, "promotions/search", data)

        request.getAsJSONObject(
            object : ResponseListener {
                override fun onResponse(response: JSONObject) {
                    view.onPromoFound(response)
                }

                override fun onError(anError: ANError?) {
                    val errCode = try {
                        // A missing or non-JSON error body yields a null code and is reported as
                        // a general error.
                        val errData = JSONObject(anError!!.errorBody ?: "")
                        errData.getString("error_code")
                    } catch (e: JSONException) {
                        null
                    }

                    // Only the error code "invalid_promotion_code" counts as an invalid code. Any
                    // other code, or none, goes to onPromoError with the original error.
                    if (errCode == "invalid_promotion_code") {
                        view.onInvalidPromo()
                    } else {
                        view.onPromoError(anError!!)
                    }
                }
            }
        )

        return request
    }
}
