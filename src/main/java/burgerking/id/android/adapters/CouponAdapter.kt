/*
 * A RecyclerView adapter that shows a list of coupons made of section headers, voucher or reward
 * rows, and a placeholder row holding two cards. Each item's stored type number picks the view
 * type: 1 gives a header, 2 gives a coupon row, and any other number gives the placeholder.
 * onBindViewHolder writes per-row state into ItemViewHolder (item, item type, id, clickable flag),
 * and that holder's click handler reads the state later. In dine-in-only mode a tap goes to the
 * supplied callback, and only for rows left clickable. Otherwise a tap opens a voucher detail
 * screen or a monthly voucher screen.
 */
package burgerking.id.android.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIds
import app.util.DateUtils
import app.util.ParticipationHelper
import app.util.hide
import app.util.show
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.activities.games.GameIntroductionActivity
import burgerking.id.android.activities.vouchers.MonthlyVoucherActivity
import burgerking.id.android.activities.vouchers.VoucherDetailActivity
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.models.Reward
import burgerking.id.android.models.Voucher
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject

/**
 * The items are shown in list order. dineInOnly switches both the dine-in banner and the click
 * routing, and onItemClick receives the tapped item only in dine-in-only mode.
 */
class CouponAdapter(
    private val context: Context,
    private var items: ArrayList<CouponItem>,
    private val dineInOnly: Boolean,
    private val onItemClick: (CouponItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The values 1..3 are the view-type numbers used by getItemViewType and onCreateViewHolder.
     * The ordinals are 0..2, so getValue() and ordinal give different numbers for the same
     * constant.
     */
    enum class Type(private val value: Int) {
        HEADER(1),
        ITEM(2),
        PLACEHOLDER(3);

        fun getValue(): Int = value
    }

    /**
     * A header item carries a non-empty headerName. A coupon row carries a voucher or a reward.
     * type is returned unchanged as the RecyclerView view type.
     */
    class CouponItem(
        private val headerName: String,
        private val voucher: Voucher?,
        private val reward: Reward?,
        private val type: Int
    ) {

        fun getHeaderName(): String {
            return headerName
        }

        fun getName(): String {
            // Prefers the voucher's code. With no voucher, both reward and its code must be
            // non-null, or the !! operators throw.
            return voucher?.code ?: reward!!.code!!
        }

        fun getSubtitle(): String {
            // Same rule as getName: a missing voucher requires a non-null reward.
            return voucher?.name ?: reward!!.name
        }

        fun getReward(): Reward? {
            return reward
        }

        /**
         * Returns ordinals, not Type values: 0 for any non-empty header name, 2 for an offline
         * voucher or reward, and 1 otherwise. For example, an offline voucher with an empty header
         * name gives 2.
         */
        fun getViewTypeOrdinal(): Int {
            if (headerName.isNotEmpty()) return Type.HEADER.ordinal
            val isOffline = (voucher != null && voucher.redemptionChannel == Voucher.RedemptionChannel.OFFLINE) ||
                    (reward != null && reward.redemptionChannel == Reward.RedemptionChannel.OFFLINE)
            return if (isOffline) Type.PLACEHOLDER.ordinal else Type.ITEM.ordinal
        }

        fun getTypeValue(): Int = this.type

        fun getVoucher(): Voucher? = voucher
    }

    override fun getItemCount(): Int = items.size

    /**
     * The view type is the item's stored number, not something derived from its voucher or reward.
     */
    override fun getItemViewType(position: Int): Int = items[position].getTypeValue()

    fun getContext(): Context = context

    fun getItems(): ArrayList<CouponItem> = items

    fun getOnItemClick(): (CouponItem) -> Unit = onItemClick

    fun isDineInOnly(): Boolean = dineInOnly

    /**
     * Keeps the passed list object itself and redraws every row.
     */
    fun setItems(items: ArrayList<CouponItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val couponItem = items[position]
        RoundingParams.fromCornersRadii(0f, 22f, 22f, 0f)

        // Only headers after the first get the 100-pixel top gap; setMargins takes pixels, not dp.
        // The header at position 0 gets the layout's own margins (none) back, as its holder may
        // have been bound lower down before.
        if (getItemViewType(position) == Type.HEADER.getValue()) {
            val headerViewHolder = holder as HeaderViewHolder
            if (position != 0) {
                val params = headerViewHolder.getHeaderLayout().layoutParams as LinearLayout.LayoutParams
                params.setMargins(0, 100, 0, 0)
                headerViewHolder.getHeaderLayout().layoutParams = params
            } else {
                val params = headerViewHolder.getHeaderLayout().layoutParams as LinearLayout.LayoutParams
                params.setMargins(0, 0, 0, 0)
                headerViewHolder.getHeaderLayout().layoutParams = params
            }
            headerViewHolder.bindTitle()
        } else if (getItemViewType(position) == Type.ITEM.getValue()) {
            // The voucher block runs first, then the reward block. If an item has both, the reward
            // block overwrites the item type, id, image, date and clickable state. If it has
            // neither, the holder keeps whatever an earlier bind left in it.
            val itemViewHolder = holder as ItemViewHolder

            couponItem.getVoucher()?.let { voucher ->
                itemViewHolder.setItem(couponItem)
                itemViewHolder.setVoucher(voucher)
                itemViewHolder.setItemType(ItemType.VOUCHER)
                itemViewHolder.setVoucherId(voucher.id)
                itemViewHolder.getImageView().setImageURI(voucher.landscapePictureUrl)
                itemViewHolder.getValidUntilView().text = DateUtils.formatDate(voucher.endDate, "dd MMM yyyy").toString()

                // Both branches set the clickable flag and the banner, because a recycled holder
                // still carries the previous row's values.
                if (dineInOnly && voucher.redemptionChannel == Voucher.RedemptionChannel.OFFLINE) {
                    itemViewHolder.setClickable(false)
                    itemViewHolder.getDineInOnlyLayout().show()
                } else {
                    itemViewHolder.setClickable(true)
                    itemViewHolder.getDineInOnlyLayout().hide()
                }
            }

            couponItem.getReward()?.let { reward ->
                itemViewHolder.setItem(couponItem)
                // The voucher field is not reset here, but the PRODUCT click path never reads it.
                itemViewHolder.setItemType(ItemType.PRODUCT)
                itemViewHolder.setVoucherId(reward.id)
                itemViewHolder.getImageView().setImageURI(reward.landscapeUrl)
                itemViewHolder.getValidUntilView().text = DateUtils.formatDate(reward.endDate, "dd MMM yyyy").toString()

                if (dineInOnly && reward.redemptionChannel == Reward.RedemptionChannel.OFFLINE) {
                    itemViewHolder.setClickable(false)
                    itemViewHolder.getDineInOnlyLayout().show()
                } else {
                    itemViewHolder.setClickable(true)
                    itemViewHolder.getDineInOnlyLayout().hide()
                }
            }
        } else {
            // This branch handles any type number other than 1 or 2.
            val placeholderViewHolder = holder as PlaceholderViewHolder
            // Checks participation first, then opens the game on success
            placeholderViewHolder.getShakeCard().setOnClickListener {
                // The dialog opens before the participation check. Each of the three outcomes
                // dismisses it, and only onCanParticipate goes on to start the game screen.
                val loadingDialog = LoadingDialog(context).apply { show() }
                ParticipationHelper.checkCanParticipate(context, object : ParticipationHelper.ParticipationListener {
                    override fun onError() {
                        loadingDialog.dismissSafely()
                    }

                    override fun onLimitReached() {
                        loadingDialog.dismissSafely()
                    }

                    override fun onCanParticipate(result: JSONObject) {
                        loadingDialog.dismissSafely()
                        context.startActivity(Intent(context, GameIntroductionActivity::class.java))
                    }
                })
            }

            // Switches the bottom navigation to the reward tab. The context must be a
            // MainActivity, or the cast throws.
            placeholderViewHolder.getBurgerCard().setOnClickListener {
                ((context as MainActivity).findViewCached<BottomNavigationView>(ResourceIds.navigation) as BottomNavigationView).selectedItemId = R.id.navigation_reward
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // These branches must match the casts in onBindViewHolder: 1 inflates the header layout, 2
        // the coupon layout, and anything else the placeholder layout.
        return when (viewType) {
            Type.HEADER.getValue() -> HeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_header_coupon, parent, false)
            )
            Type.ITEM.getValue() -> ItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_coupon, parent, false)
            )
            else -> PlaceholderViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_placeholder, parent, false)
            )
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var nameView: TextView
        private var headerLayout: LinearLayout

        init {
            nameView = view.findViewById(ResourceIds.nameTextView)
            headerLayout = view.findViewById(ResourceIds.headerLayout)
        }

        fun getHeaderLayout(): LinearLayout = headerLayout

        @JvmOverloads
        fun bindTitle(position: Int = getAdapterPosition()) {
            nameView.text = getItems()[position].getHeaderName()
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Starts as true, so a holder that was never bound still passes the clickable check.
         */
        private var clickable: Boolean = true
        private var dineInOnlyLayout: LinearLayout
        private var imageView: SimpleDraweeView
        private var item: CouponItem? = null
        private var itemType: ItemType? = null
        private var validUntilView: TextView
        private var voucher: Voucher? = null
        /**
         * Holds the voucher id or the reward id, depending on itemType.
         */
        private var voucherId: Int = 0

        init {
            imageView = itemView.findViewById(ResourceIds.couponImage)
            validUntilView = itemView.findViewById(ResourceIds.validUntilTextView)
            dineInOnlyLayout = itemView.findViewById(ResourceIds.dineInOnlyLayout)
            itemView.setOnClickListener { view -> onClick(view) }
        }

        private fun onClick(view: View) {
            // In dine-in-only mode, item must already have been set by onBindViewHolder before the
            // !! can succeed.
            if (isDineInOnly()) {
                if (clickable) {
                    getOnItemClick().invoke(item!!)
                }
            } else {
                when (itemType) {
                    ItemType.VOUCHER -> {
                        // A voucher whose status is not VALID ignores the tap.
                        if (voucher?.status == Voucher.Status.VALID) {
                            val intent = Intent(getContext(), VoucherDetailActivity::class.java)
                            // The voucher's type number is compared with the BIRTHDAY ordinal.
                            // Birthday vouchers pass their templateId, and all others pass the
                            // stored id.
                            if (voucher?.type == Voucher.Type.BIRTHDAY.ordinal) {
                                intent.putExtra("templateId", voucher?.templateId)
                            } else {
                                intent.putExtra("id", voucherId)
                            }
                            getContext().startActivity(intent)
                        } else {
                            return
                        }
                    }
                    ItemType.PRODUCT -> {
                        val intent = Intent(getContext(), MonthlyVoucherActivity::class.java)
                        intent.putExtra("id", voucherId)
                        getContext().startActivity(intent)
                    }
                    else -> return
                }
            }
        }

        fun getDineInOnlyLayout(): LinearLayout = dineInOnlyLayout

        fun getImageView(): SimpleDraweeView = imageView

        fun getValidUntilView(): TextView = validUntilView

        fun setClickable(clickable: Boolean) {
            this.clickable = clickable
        }

        fun setVoucherId(voucherId: Int) {
            this.voucherId = voucherId
        }

        fun setItem(item: CouponItem) {
            this.item = item
        }

        fun setItemType(itemType: ItemType) {
            this.itemType = itemType
        }

        fun setVoucher(voucher: Voucher) {
            this.voucher = voucher
        }
    }

    enum class ItemType(private val value: String) {
        VOUCHER("Voucher"),
        PRODUCT("Product");
    }

    /**
     * Holds the placeholder row's two cards; their click listeners are attached in
     * onBindViewHolder.
     */
    inner class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var burgerCard: CardView
        private var shakeCard: CardView

        init {
            shakeCard = itemView.findViewById(ResourceIds.cardShake)
            burgerCard = itemView.findViewById(ResourceIds.cardBurger)
        }

        fun getBurgerCard(): CardView = burgerCard

        fun getShakeCard(): CardView = shakeCard
    }
}
