/*
 * Lets the user type a coupon code and claim it. claimOnClick checks the field, shows the loading
 * dialog and passes the code to a VoucherIssuer, which onCreate creates with this activity as its
 * listener. The issuer answers through onVoucherIssued or onIssueError, and both first dismiss the
 * loading dialog that claimOnClick opened.
 */
package burgerking.id.android.activities.vouchers

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.util.BaseApiRequest
import app.util.DialogHelper
import app.util.FormValidator
import app.util.showToast
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.models.Voucher
import com.androidnetworking.error.ANError
import kotlinx.android.synthetic.main.activity_voucher_issue.*
import org.json.JSONException

class ClaimVoucherActivity : AppCompatActivity(), VoucherIssuer.VoucherIssueListener {
    lateinit var loadingDialog: LoadingDialog
    lateinit var voucherIssuer: VoucherIssuer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher_issue)
        loadingDialog = LoadingDialog(this)
        voucherIssuer = VoucherIssuer(this, this)
    }

    fun backOnClick(view: View) {
        finish()
    }

    @Throws(JSONException::class)
    fun claimOnClick(view: View) {
        // An empty code field stops here with an error dialog, so no request is sent and the
        // loading dialog is never shown.
        if (!FormValidator.hasNonEmptyText(voucherCodeEditText)) {
            DialogHelper.showErrorDialog(this, "Please enter your coupon code and try again")
            return
        }
        loadingDialog.show()
        voucherIssuer.issueVoucher(voucherCodeEditText.text.toString())
    }

    override fun onVoucherIssued(voucher: Voucher) {
        loadingDialog.dismissSafely()
        showToast("Kupon Berhasil Diklaim")
        startActivity(Intent(this, MainActivity::class.java).apply {
            putExtra("openVoucherDetail", true)
            putExtra("requestForReview", true)
            putExtra("voucherID", voucher.id)
            // Clearing the task replaces the whole back stack with MainActivity, which gets the
            // extras asking it to open this voucher's detail.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }

    override fun onIssueError(error: ANError) {
        loadingDialog.dismissSafely()
        BaseApiRequest.handleError(this, error)
    }
}
