/*
 * Shows a swipeable banner carousel whose pages each load a banner image and, on tap, route by the
 * banner's action type to a detail screen, a product in the ordering flow, a reward or a web link.
 * Product taps open the ordering screen directly when the variant is stored locally and the cart
 * has not expired; otherwise InventorySyncCallback first fetches and stores the inventory, then
 * opens the variant. startAutoScroll connects BannerAutoScrollTask and BannerPageChangeListener
 * through one Handler and the shared currentPage index, so timed advances and user swipes move
 * from the same position.
 */
package app.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import app.data.realm.Category
import app.data.realm.Modifier
import app.data.realm.Product
import app.data.realm.ProductOption
import app.data.realm.ProductVariant
import app.util.BaseApiRequest
import app.util.OrderPreferences
import app.util.OrderingApi
import app.util.UserProfile
import burgerking.id.android.R
import burgerking.id.android.activities.banners.BannerDetailActivity
import burgerking.id.android.activities.orders.OrderHomeActivity
import burgerking.id.android.activities.rewards.RewardDetailActivity
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.models.Banner
import burgerking.id.android.models.Reward
import com.androidnetworking.error.ANError
import com.facebook.drawee.view.SimpleDraweeView
import androidx.viewpager.widget.PagerAdapter
import io.realm.Realm
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import app.network.ResponseListener
import org.json.JSONObject

/**
 * Pager adapter showing the banner carousel.
 */
class BannerPagerAdapter(
    val context: Context,
    val banners: MutableList<Banner>
) : PagerAdapter() {

    /**
     * Written by both the auto-scroll task and the page-change listener, so the next timed advance
     * continues from wherever the user swiped to.
     */
    private var currentPage = 0

    override fun getCount(): Int = banners.size

    /**
     * instantiateItem returns the inflated page itself as its key, so a page matches only its own
     * view; the cast requires the item_home root to be a RelativeLayout.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj as RelativeLayout

    /**
     * POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged, which
     * is what lets updateBanners show new content at existing positions.
     */
    override fun getItemPosition(item: Any): Int = PagerAdapter.POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_home, container, false)
        val banner = banners[position]

        val image = view.findViewById<SimpleDraweeView>(R.id.image)
        image.setImageURI(banner.imageUrl)
        // The placeholder shows until the image loads, and FIT_XY stretches the image to fill the
        // page regardless of its aspect ratio.
        val hierarchy = GenericDraweeHierarchyBuilder(context.resources)
            .setPlaceholderImage(R.drawable.ph_default)
            .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
            .build()
        image.hierarchy = hierarchy

        container.addView(view)
        view.setOnClickListener { onBannerClick(banner, view) }
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as RelativeLayout)
    }

    private fun onBannerClick(banner: Banner, view: View) {
        // DETAIL is checked before the target test, so detail banners open by their own id even
        // when actionTarget is empty.
        if (banner.getActionTypeEnum() === Banner.ActionType.DETAIL) {
            openBannerDetail(banner.id)
            return
        }
        // For every other type actionTarget must be non-null, and an empty target makes the tap do
        // nothing. PRODUCT and REWARD targets go through toInt, so they must be numeric strings.
        if (banner.actionTarget!!.isEmpty()) return
        when (banner.getActionTypeEnum()) {
            Banner.ActionType.PRODUCT ->
                openProductVariant(banner.actionTarget!!.toInt())
            Banner.ActionType.WEBLINK ->
                openWebLink(banner.actionTarget!!)
            Banner.ActionType.REWARD ->
                openReward(banner.actionTarget!!.toInt())
            else -> {}
        }
    }

    fun openReward(id: Int) {
        // An id with no locally stored reward is ignored.
        if (Reward.findById(id) != null) {
            val intent = Intent(context, RewardDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    fun openWebLink(actionTarget: String) {
        // The mobile number is always added as a new query string, so a target "/promo" becomes
        // "/promo?mobile_number=" followed by the number.
        val builtUrl = actionTarget + "?mobile_number=" + UserProfile.getMobileNumber(context)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(builtUrl)
        context.startActivity(intent)
    }

    fun openProductVariant(id: Int) {
        val productVariant = ProductVariant.findById(id)
        // Skipping the sync needs both a locally stored variant and an unexpired cart; if either
        // fails, the inventory is refreshed before opening.
        if (!OrderPreferences.isCartExpired(context) && productVariant != null) {
            val intent = Intent(context, OrderHomeActivity::class.java)
            intent.putExtra("variantID", id)
            context.startActivity(intent)
        } else {
            syncInventoryAndOpen(id)
        }
    }

    fun openBannerDetail(id: Int) {
        if (Banner.findById(id) != null) {
            val intent = Intent(context, BannerDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    /**
     * Syncs the inventory before opening the product variant.
     */
    fun syncInventoryAndOpen(variantId: Int) {
        // The dialog stays up until InventorySyncCallback dismisses it on success or error.
        val dialog = LoadingDialog(context)
        dialog.show()
        OrderingApi.buildGetRequest(context, "v2/inventories/sync", ProductVariant.buildQueryParams(context))
            .getAsJSONObject(InventorySyncCallback(dialog, this, variantId))
    }

    /**
     * Stores the synced inventory and opens the variant if it exists.
     */
    internal class InventorySyncCallback(
        private val dialog: LoadingDialog,
        private val adapter: BannerPagerAdapter,
        private val variantId: Int
    ) : ResponseListener {
        override fun onError(e: ANError?) {
            dialog.dismissSafely()
            BaseApiRequest.handleError(adapter.context, e!!)
        }

        override fun onResponse(response: JSONObject?) {
            dialog.dismissSafely()
            // An expired cart is cleared before the new inventory is written, so old cart data is
            // not kept against refreshed products.
            if (OrderPreferences.isCartExpired(adapter.context)) {
                OrderPreferences.resetCartData(adapter.context)
            }
            val realm = Realm.getDefaultInstance()
            // All five tables are written in one transaction, so the synced inventory is committed
            // as a whole.
            realm.executeTransaction { transactionRealm ->
                saveInventoryResponse(adapter, realm, response, transactionRealm)
            }
            realm.close()
            // The variant is looked up again after the sync; if the stored data still lacks it,
            // dismissing the dialog is the only visible result of the tap.
            if (ProductVariant.findById(variantId) != null) {
                val intent = Intent(adapter.context, OrderHomeActivity::class.java)
                intent.putExtra("variantID", variantId)
                adapter.context.startActivity(intent)
            }
        }

        private fun saveInventoryResponse(
            adapter: BannerPagerAdapter,
            realm: Realm,
            response: JSONObject?,
            transactionRealm: Realm
        ) {
            // The response must be non-null and hold all five arrays, since getJSONArray throws
            // JSONException for a missing key.
            Category.fromJsonArray(adapter.context, realm, response!!.getJSONArray("groups"))
            Product.fromJsonArray(adapter.context, realm, response.getJSONArray("products"))
            ProductVariant.syncFromJson(realm, response.getJSONArray("variants"))
            ProductOption.fromJsonArray(realm, response.getJSONArray("modifier_groups"))
            Modifier.fromJsonArray(realm, response.getJSONArray("modifiers"))
        }
    }

    /**
     * Starts cycling through the banners.
     */
    fun startAutoScroll(viewPager: ViewPager, handler: Handler) {
        // The task is posted at once, so its first run advances from page 0 to 1 and later runs
        // follow every 5.5 seconds.
        currentPage = 0
        val task = BannerAutoScrollTask(this, viewPager, handler)
        viewPager.addOnPageChangeListener(BannerPageChangeListener(handler, task, this))
        handler.post(task)
    }

    /**
     * Replaces the banners and refreshes the pager.
     */
    fun updateBanners(banners: List<Banner>) {
        // The list passed to the constructor is changed in place, so any holder of that reference
        // sees the new banners too.
        this.banners.clear()
        this.banners.addAll(banners)
        notifyDataSetChanged()
    }

    /** Moves to the next banner every 5.5 seconds. */
    private class BannerAutoScrollTask(
        private val adapter: BannerPagerAdapter,
        private val viewPager: ViewPager,
        private val handler: Handler
    ) : Runnable {
        override fun run() {
            // Wraps after the last page: with 3 banners the index goes 0, 1, 2, 0. With no banners
            // size - 1 is -1, so the index stays 0.
            if (adapter.currentPage >= adapter.banners.size - 1) {
                adapter.currentPage = 0
            } else {
                adapter.currentPage++
            }
            viewPager.setCurrentItem(adapter.currentPage, true)
            // Each run schedules the next on the same handler, so scrolling continues until that
            // callback is removed.
            handler.postDelayed(this, 5500L)
        }
    }

    /** Pauses auto-scroll while the user drags and resumes it 7.5 seconds later. */
    private class BannerPageChangeListener(
        private val handler: Handler,
        private val autoScrollTask: BannerAutoScrollTask,
        private val adapter: BannerPagerAdapter
    ) : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            // Keeps the shared index on the page the user selected, so the next timed advance
            // starts from there.
            adapter.currentPage = position
        }
        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // Removing every pending callback and message cancels the queued advance and any
                // earlier resume, so each new drag pushes the restart to 7.5 seconds after the
                // latest drag.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(
                    { postRunnable(handler, autoScrollTask) },
                    7500L
                )
            }
        }

        private fun postRunnable(handler: Handler, runnable: BannerAutoScrollTask) {
            handler.post(runnable)
        }
    }
}
