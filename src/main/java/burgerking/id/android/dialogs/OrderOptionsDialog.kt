/*
 * Offers three ways to order: the in-app delivery flow, or a handoff to one of two external food
 * delivery apps. Delivery clears stored order preferences and starts OrderHomeActivity with the
 * DELIVERY type. Each external choice logs an analytics event, then opens the app's store page if
 * its package is not enabled, or a deep link if it is. The binding is created in onCreateView and
 * must exist before onViewCreated wires the buttons.
 */
package burgerking.id.android.dialogs

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.net.toUri
import androidx.fragment.app.DialogFragment
import app.databinding.CoveragePopupBinding
import app.util.AppUtils
import app.util.OrderPreferences
import burgerking.id.android.MainActivity
import burgerking.id.android.activities.orders.OrderHomeActivity
import burgerking.id.android.models.Order
import com.google.firebase.analytics.FirebaseAnalytics

class OrderOptionsDialog : DialogFragment() {
    /**
     * Assigned in onCreateView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: CoveragePopupBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CoveragePopupBinding.inflate(inflater, container, false)
        // dialog!! requires the fragment to be shown as a dialog, because DialogFragment creates
        // its dialog before onCreateView only in that case.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Applied after super.onStart(), while the dialog window is being shown, so the popup
        // spans the screen width and its height follows the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.okButton.setOnClickListener { onDeliveryClick(this, it) }
        binding.gofoodButton.setOnClickListener { onGoFoodClick(this, it) }
        binding.grabFoodButton.setOnClickListener { onGrabClick(this, it) }
    }


    private fun onDeliveryClick(dialog: OrderOptionsDialog, view: View) {
        // dismiss() removes the fragment through an asynchronous transaction, so requireContext()
        // below still returns the attached context.
        dialog.dismiss()

        OrderPreferences.clearOrderPrefs(dialog.requireContext())

        dialog.requireContext().run {
            OrderHomeActivity.startOrder(this, Order.Type.DELIVERY)
        }
    }

    private fun onGoFoodClick(dialog: OrderOptionsDialog, view: View) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        firebaseAnalytics.logEvent("order_on_gofood", null)

        dialog.dismiss()
        // The cast requires MainActivity as the host; any other host throws ClassCastException.
        // Only its packageManager is used.
        val activity = dialog.context as MainActivity
        val packageManager: PackageManager = activity.packageManager
        if (!AppUtils.isPackageEnabled("com.gojek.app", packageManager)) {
            try {
                // A market: URI needs an installed store app. Without one,
                // ActivityNotFoundException is thrown and the web store page is opened instead,
                // with no further catch.
                dialog.startActivity(Intent(Intent.ACTION_VIEW, ("market://details?id=com.gojek.app").toUri()))
            } catch (e: ActivityNotFoundException) {
                dialog.startActivity(Intent(Intent.ACTION_VIEW, ("https://play.google.com/store/apps/details?id=com.gojek.app").toUri()))
            }
        } else {
            run {
                val intent: Intent? = Intent(Intent.ACTION_VIEW)
                // The link URL is fixed; nothing from the order or user state is added to it.
                intent!!.data = Uri.parse("https://gojek.onelink.me/2351932542?pid=&c=&af_dp=gojek://gofood/brand/YOUR_GOFOOD_BRAND_ID&af_web_dp=&af_force_dp=true&is_retargeting=true")
                dialog.startActivity(intent)
            }
        }
    }

    /**
     * Follows the same flow as onGoFoodClick, with a different analytics event, package name,
     * store pages and link.
     */
    private fun onGrabClick(dialog: OrderOptionsDialog, view: View) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        firebaseAnalytics.logEvent("order_on_grab", null)

        dialog.dismiss()
        val activity = dialog.context as MainActivity
        val packageManager: PackageManager = activity.packageManager
        if (!AppUtils.isPackageEnabled("com.grabtaxi.passenger", packageManager)) {
            try {
                dialog.startActivity(Intent(Intent.ACTION_VIEW, ("market://details?id=com.grabtaxi.passenger").toUri()))
            } catch (e: ActivityNotFoundException) {
                dialog.startActivity(Intent(Intent.ACTION_VIEW, ("https://play.google.com/store/apps/details?id=com.grabtaxi.passenger").toUri()))
            }
        } else {
            run {
                val intent: Intent? = Intent(Intent.ACTION_VIEW)
                intent?.data = Uri.parse("https://grab.onelink.me/2695613898?pid=Instagram_Organic&c=YOUR_CAMPAIGN&is_retargeting=true&af_dp=grab%3A%2F%2Fopen%3FscreenType%3DGRABFOOD%26merchantIDs%3DYOUR_GRABFOOD_MERCHANT_IDS")
                dialog.startActivity(intent)
            }
        }
    }
}
