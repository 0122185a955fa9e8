/*
 * Shows a list of coupon rows, each holding either a banner or a voucher, and passes taps to a
 * VoucherBannerListener. The ListAdapter diffs submitted CouponData lists with the companion
 * callback. onBindViewHolder stores the row's data in the holder before bind() reads it, and the
 * holder's click listener goes back through onItemClick, which uses that same stored data. A
 * voucher takes precedence over a banner in both binding and clicking.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemCouponBinding
import app.util.DateUtils
import app.util.hide
import app.util.show
import burgerking.id.android.models.Banner
import burgerking.id.android.models.Voucher

class CouponAdapter2(val callback: VoucherBannerListener)
    : ListAdapter<CouponData, CouponAdapter2.CouponViewHolder>(CouponDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemCouponBinding.inflate(inflater, parent, false)
        return CouponViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        // The holder's data is assigned before bind() because both bind() and the click handler
        // read that lateinit field.
        getItem(position)?.let { data ->
            holder.data = data
            holder.bind()
        }
    }

    /**
     * An extension on the holder, so it can read the holder's data and still call the adapter's
     * callback. A voucher is reported only when its status is VALID. Otherwise the banner is
     * tried, so a row with a non-valid voucher and no banner does nothing on tap.
     */
    private fun CouponViewHolder.onItemClick(v: View) {
        val voucher = data.voucher
        if (voucher != null && voucher.status == Voucher.Status.VALID) {
            callback.onVoucherClick(voucher)
            return
        }

        val banner = data.banner
        if (banner != null) {
            callback.onBannerClick(banner)
            return
        }
    }

    inner class CouponViewHolder(private val binding: ItemCouponBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Assigned by onBindViewHolder; reading it before the first bind throws
         * UninitializedPropertyAccessException.
         */
        lateinit var data: CouponData

        init {
            // Attached once per holder; it reads whatever data is current at tap time, so a
            // recycled holder needs no new listener.
            itemView.setOnClickListener { onItemClick(it) }
        }

        fun bind() {
            val voucher = data.voucher
            // A row with both set binds as a voucher. A row with neither rebinds nothing and keeps
            // what the recycled views last showed.
            if (voucher != null) {
                bindVoucher(voucher)
            } else if (data.banner != null) {
                bindBanner(data.banner!!)
            }
        }

        fun bindBanner(banner: Banner) {
            // The voucher-only group is hidden for banners, and bindVoucher shows it again when
            // the holder is reused for a voucher row.
            binding.voucherLayoutGroup.hide()

            binding.couponImage.setImageURI(banner.imageUrl)
        }

        fun bindVoucher(voucher: Voucher) {
            binding.voucherLayoutGroup.show()

            binding.couponImage.setImageURI(voucher.landscapePictureUrl)
            binding.validUntilTextView.text = DateUtils.formatDate(voucher.endDate, "dd MMM yyyy")
        }

    }

    companion object CouponDiffCallback : DiffUtil.ItemCallback<CouponData>() {
        /**
         * A null id on one side equals only a null id on the other, so a banner row and a voucher
         * row never match. areContentsTheSame uses the same id check, so a row whose ids are
         * unchanged is not rebound when a new list is submitted.
         */
        override fun areItemsTheSame(oldItem: CouponData, newItem: CouponData): Boolean {
            return (
                    oldItem.banner?.id == newItem.banner?.id
                    && oldItem.voucher?.id == newItem.voucher?.id
                    )
        }

        override fun areContentsTheSame(oldItem: CouponData, newItem: CouponData): Boolean {
            return (
                    oldItem.banner?.id == newItem.banner?.id
                            && oldItem.voucher?.id == newItem.voucher?.id
                    )
        }
    }
}
