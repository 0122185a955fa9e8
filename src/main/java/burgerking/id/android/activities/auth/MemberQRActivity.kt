/*
 * Shows the member's QR pass: the stored name and mobile number, a QR code of that number, and a
 * list of valid vouchers. onCreate queries the vouchers, fetches them from the server only when
 * none are stored, and wires pull-to-refresh to the same fetch. It maxes screen brightness, first
 * asking for the write-settings permission if needed, and restores brightness in onPause. Every
 * successful fetch calls populateUi again, which rebuilds the QR bitmap and the adapter.
 */
package burgerking.id.android.activities.auth

import app.adapters.VoucherAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import burgerking.id.android.R
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.models.Voucher
import com.androidnetworking.error.ANError
import net.glxn.qrgen.android.QRCode
import app.ids.ResourceIds
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import org.json.JSONObject
import app.util.AppUtils
import app.util.ParticipationHelper
import app.util.PreferenceStore

class MemberQRActivity : AppCompatActivity() {

    lateinit var loadingDialog: LoadingDialog
    lateinit var preferences: PreferenceStore
    /**
     * Live query result assigned in onCreate; loadVouchers and populateUi read it, so it must be
     * set before either runs.
     */
    lateinit var vouchers: RealmResults<Voucher>
    /**
     * Only written in populateUi, which makes a new 800x800 bitmap on each call.
     */
    lateinit var qrCode: Bitmap

    // Fills the views with the stored user data, the QR code of the mobile number and the vouchers
    private fun populateUi() {
        findViewById<TextView>(ResourceIds.nameTextView).text = AppUtils.getFirstName(preferences.getString("name"))
        findViewById<TextView>(ResourceIds.mobileNumberTextView).text = preferences.getString("mobile_number")
        qrCode = QRCode.from(preferences.getString("mobile_number")).withSize(800,800).bitmap()
        findViewById<ImageView>(ResourceIds.qrCodeImage).setImageBitmap(qrCode)
        // The adapter is rebuilt over the same vouchers query result, not over the fetch response.
        findViewById<RecyclerView>(ResourceIds.recyclerView).adapter = VoucherAdapter(this, vouchers)
    }

    // Fetches the vouchers, showing the loading dialog when none are stored yet
    fun loadVouchers() {
        // The dialog appears only on an empty list; with stored vouchers, a refresh shows just the
        // swipe spinner.
        if(vouchers.size == 0) loadingDialog.show()
        Voucher.Factory.fetchVouchers(this, object : ParticipationHelper.ApiCallback {
            override fun onResponse(response: JSONObject) {
                findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false
                loadingDialog.dismissSafely()
                populateUi()
            }
            override fun onError(e: ANError?) {
                loadingDialog.dismissSafely()
                findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false
            }
        })
    }

    fun backOnClick(view: View) {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 123 matches the request code used in onCreate, and write access is checked again because
        // the user may return without granting it.
        if (requestCode == 123) {
            if (Settings.System.canWrite(applicationContext)) {
                AppUtils.saveAndMaxBrightness(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_qr)

        loadingDialog = LoadingDialog(this)
        preferences = PreferenceStore(this)

        findViewById<RecyclerView>(ResourceIds.recyclerView).isFocusable = false
        findViewById<RecyclerView>(ResourceIds.recyclerView).layoutManager = LinearLayoutManager(this)

        // Keeps only vouchers whose statusOrdinal equals VALID's ordinal, newest id first.
        vouchers = Realm.getDefaultInstance().where(Voucher::class.java).equalTo("statusOrdinal", Voucher.Status.VALID.ordinal).findAll().sort("id", Sort.DESCENDING)
        // Runs after the query is assigned, because loadVouchers reads vouchers.size.
        if(vouchers.size == 0) loadVouchers()
        findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).setOnRefreshListener { loadVouchers() }

        if (!AppUtils.canWriteSettings(this)) {
            startActivityForResult(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:$packageName")), 123)
        } else AppUtils.saveAndMaxBrightness(this)

        populateUi()
    }

    override fun onPause() {
        super.onPause()
        loadingDialog.dismissSafely()
        // Guarded like the brightness change, so nothing is restored without write access.
        if (AppUtils.canWriteSettings(this)) AppUtils.restoreBrightness(this)
    }
}
