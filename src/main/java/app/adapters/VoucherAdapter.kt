/*
 * Shows at most three vouchers in a RecyclerView, each with its image, a validity line, and a tap
 * that opens the voucher's QR code dialog. Each bind stores the voucher's code on its view holder,
 * and the click handler passes that code to VoucherQrDialog.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.DateUtils
import burgerking.id.android.R
import burgerking.id.android.activities.auth.MemberQRActivity
import burgerking.id.android.dialogs.VoucherQrDialog
import burgerking.id.android.models.Voucher
import com.facebook.drawee.view.SimpleDraweeView
import io.realm.RealmResults

class VoucherAdapter(
    val context: Context,
    private val vouchers: RealmResults<Voucher>
) : RecyclerView.Adapter<VoucherAdapter.VoucherViewHolder>() {

    /**
     * Caps the list at three rows: 5 vouchers show 3, 2 vouchers show 2, so positions above 2 are
     * never bound.
     */
    override fun getItemCount(): Int = if (vouchers.size < 3) vouchers.size else 3

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoucherViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_member, parent, false)
        return VoucherViewHolder(view)
    }

    override fun onBindViewHolder(holder: VoucherViewHolder, position: Int) {
        val voucher = vouchers[position]!!
        holder.setVoucherId(voucher.id)
        holder.code = voucher.code
        holder.couponImage.setImageURI(voucher.landscapePictureUrl)
        holder.couponImage.hierarchy.setPlaceholderImage(R.drawable.ph_default)
        // Status is compared by ordinal; expired and used vouchers show that word, and any other
        // status shows the end date formatted as "dd MMM yyyy".
        when (voucher.statusOrdinal) {
            Voucher.Status.EXPIRED.ordinal -> holder.validUntilView.text = "Expired"
            Voucher.Status.USED.ordinal -> holder.validUntilView.text = "Used"
            else -> holder.validUntilView.text =
                DateUtils.formatDate(voucher.endDate, "dd MMM yyyy")
        }
    }

    /**
     * Opens the voucher's QR code dialog when tapped.
     */
    inner class VoucherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val couponImage: SimpleDraweeView = itemView.findViewById(R.id.couponImage)
        var code: String = ""
        private var voucherId = 0
        val validUntilView: TextView = itemView.findViewById(R.id.validUntilTextView)

        init {
            itemView.setOnClickListener { view -> showQrCode(this, this@VoucherAdapter, view) }
        }

        fun setVoucherId(voucherId: Int) {
            this.voucherId = voucherId
        }

        /**
         * The dialog is shown through the adapter's context cast to MemberQRActivity, so this
         * adapter must be built with that activity as its context.
         */
        private fun showQrCode(holder: VoucherViewHolder, adapter: VoucherAdapter, view: View) {
            val dialog = VoucherQrDialog.newInstance(holder.code)
            dialog.show(
                (adapter.context as MemberQRActivity).supportFragmentManager,
                dialog.tag
            )
        }
    }
}
