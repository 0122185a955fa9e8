/*
 * Shows the payment details for an order paid by bank virtual account: the total, the validity
 * date, the account number and bank-specific instructions. onCreate looks up the order in
 * Order.REPOSITORY by the orderID extra and keeps it in order, where the copy button reads it.
 */
package burgerking.id.android.activities.orders.payments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.util.AppUtils
import app.util.DateUtils
import app.util.show
import burgerking.id.android.R
import burgerking.id.android.models.Order

class VirtualAccountInstructionsActivity : AppCompatActivity() {

    lateinit var order: Order

    fun backOnClick(view: View) {
        finish()
    }

    /**
     * Copies the receipt number, which this screen shows as the VA number. The receipt number must
     * be non-null or the !! throws.
     */
    fun copyVANumberOnClick(view: View) {
        AppUtils.copyVaNumber(this, order.receiptNumber!!)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_virtual_account_instructions)

        // A missing orderID extra reads as 0. If no order matches the ID, the !! throws and the
        // screen fails to open.
        order = Order.REPOSITORY.findOrderById(
            intent.getIntExtra("orderID", 0)
        )!!
        findViewById<TextView>(R.id.grandTotalTextView)
            .text = "Rp. ${AppUtils.formatWholeAmount(order.grandTotal!!)}"
        // The validity date shown is the order's scheduledAt.
        findViewById<TextView>(R.id.expirationTimeTextView)
            .text = "Valid until ${DateUtils.formatDateLocale(order.scheduledAt, "EEE, dd MMM yyyy")}"
        findViewById<TextView>(R.id.virtualAccountTextView)
            .text = order.receiptNumber

        // Only BCA and Mandiri have a branch. For any other method, this code shows no instruction
        // block and sets no title.
        when (order.paymentMethod) {
            Order.PaymentMethod.BCA_VIRTUAL.value.first -> {
                findViewById<LinearLayout>(R.id.bcaInstruction).show()
                findViewById<TextView>(R.id.titleTextView).text = "BCA VIRTUAL ACCOUNT"
                findViewById<TextView>(R.id.bankNameTextView).text = "BCA Virtual Account Number"
                findViewById<TextView>(R.id.bcaInstructionTextView)
                    .text = "Masukkan nomor Virtual Account ${order.receiptNumber} dan pilih Send"
            }

            Order.PaymentMethod.MANDIRI_VIRTUAL.value.first -> {
                findViewById<LinearLayout>(R.id.mandiriInstruction).show()
                findViewById<TextView>(R.id.titleTextView).text = "MANDIRI VIRTUAL ACCOUNT"
                findViewById<TextView>(R.id.bankNameTextView).text = "Mandiri Virtual Account Number"
            }
        }
    }

}
