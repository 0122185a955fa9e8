/*
 * Tells the user that delivery is not available where they are. It shows either a fixed text with
 * two buttons that hand off to outside food delivery apps, or a caller-supplied message with no
 * buttons. newInstance stores both settings in the fields and in the arguments, onCreate reads
 * them back from the arguments, and onActivityCreated fills the view from them and wires the
 * clicks. Each delivery button opens its app through a deep link when the app is installed and
 * enabled, or its store listing when it is not, then dismisses the dialog.
 */
package burgerking.id.android.dialogs

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import burgerking.id.android.R
import burgerking.id.android.activities.orders.ChooseLocationActivity
import app.ids.ResourceIds
import app.util.AppUtils

class NotCoveredAreaDialog : DialogFragment() {
    companion object Factory {
        /**
         * With the defaults the dialog shows the fixed text and both buttons; message is only used
         * when showDeliveryOptions is false.
         */
        fun newInstance(showDeliveryOptions:Boolean = true, message:String = ""): NotCoveredAreaDialog {
            val dialog = NotCoveredAreaDialog()
            dialog.message = message
            dialog.showDeliveryOptions = showDeliveryOptions
            // Kept in the arguments too, which the system hands back when it recreates the dialog.
            dialog.arguments = bundleOf("showDeliveryOptions" to showDeliveryOptions, "message" to message)
            return dialog
        }
    }

    var showDeliveryOptions = true
    var message:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing keys fall back to true and an empty message, the same values as the factory
        // defaults.
        arguments?.let { showDeliveryOptions = it.getBoolean("showDeliveryOptions", true); message = it.getString("message", "") }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.not_covered_area_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside touches do not close it, so the close icon or a delivery button
        // is the only way out.
        dialog?.setCancelable(false)

        requireView().run {
            // The buttons are hidden with GONE rather than INVISIBLE, so they take no room when
            // the caller's message is shown instead.
            if (showDeliveryOptions){
                findViewById<TextView>(ResourceIds.errorTextView).text= "Sorry, we don't currently deliver to your location. To order, please use one of the options below."
                findViewById<LinearLayout>(ResourceIds.gofoodButton).visibility = View.VISIBLE
                findViewById<LinearLayout>(ResourceIds.grabFoodButton).visibility = View.VISIBLE
            }else{
                findViewById<LinearLayout>(ResourceIds.gofoodButton).visibility = View.GONE
                findViewById<LinearLayout>(ResourceIds.grabFoodButton).visibility = View.GONE
                findViewById<TextView>(ResourceIds.errorTextView).text= message
            }

            findViewById<CardView>(ResourceIds.closeIcon).setOnClickListener(this@NotCoveredAreaDialog::onCloseClicked)
            findViewById<LinearLayout>(ResourceIds.gofoodButton).setOnClickListener(this@NotCoveredAreaDialog::onGoFoodClicked)
            findViewById<LinearLayout>(ResourceIds.grabFoodButton).setOnClickListener(this@NotCoveredAreaDialog::onGrabFoodClicked)
        }
    }

    private fun onCloseClicked(view: View) {
        this.dismiss()
    }

    private fun onGoFoodClicked(view: View){
        // The host context must be a ChooseLocationActivity, or this cast throws.
        val packageManager = (context as ChooseLocationActivity).packageManager
        val packageName = "com.gojek.app"

        // When the app is not installed or is disabled, the user is sent to its store page instead
        // of the deep link.
        if (!AppUtils.isPackageEnabled(packageName, packageManager)) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e:ActivityNotFoundException) {
                // Used when no app handles the market scheme, so a browser shows the same listing.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        } else {
            openUrl("https://gojek.onelink.me/2351932542?pid=&c=&af_dp=gojek://gofood/brand/f432ab65-2e82-4848-b06b-29adacbb72ba&af_web_dp=&af_force_dp=true&is_retargeting=true")
        }

        // Runs on both paths, so the dialog closes whether the store or the app was opened.
        this.dismiss()
    }
    private fun onGrabFoodClicked(view: View){
        val packageManager = (context as ChooseLocationActivity).packageManager
        val grabPackageName = "com.grabtaxi.passenger"

        // Same flow as onGoFoodClicked, with the other app's package name and link.
        if (!AppUtils.isPackageEnabled(grabPackageName, packageManager)) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$grabPackageName")))
            } catch (e:ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$grabPackageName")))
            }
        } else {
            openUrl("https://grab.onelink.me/2695613898?pid=Instagram_Organic&c=BKPESTASPEKTA&is_retargeting=true&af_dp=grab%3A%2F%2Fopen%3FscreenType%3DGRABFOOD%26merchantIDs%3DIDGFSTI000002r7,IDGFSTI000004r0,IDGFSTI000000y5,IDGFSTI0000005a,IDGFSTI000004qz,IDGFSTI000004rc,6-CYVVHFBXAKNZKE,6-CYNAAEVHVNVCKE,IDGFSTI00001tjq,6-CYMFEK2WAVBAAA,IDGFSTI0000258l,6-CYVVHFDTJ243J2,IDGFSTI00001rm4,IDGFSTI0000209n,6-CYVVHFEJTKMBDE,6-CYVVHFKHNK4GMA,6-CYVVHFCUVTK1JT,IDGFSTI00003a9d,IDGFSTI000004r2,6-CYVVHFJHLVATLT,IDGFSTI000004qy,6-CYMWRXAZEF3HEA,IDGFSTI00002xon,IDGFSTI000004rf,IDGFSTI000004r1,IDGFSTI000004r4,6-CYLGEKTBL3KFC2,IDGFSTI000004ra,IDGFSTI000004rk,IDGFSTI000004r5,IDGFSTI00003g2q,6-CYNAAEM1T6KBEJ,6-CYNAAEWFFF5BLN,IDGFSTI00001n8c,6-CYLEHFB1AJ2ETX,IDGFSTI00001sft,IDGFSTI00000057,6-CYLH")
        }

        this.dismiss()
    }

    fun openUrl(url: String) {
        try {
            val theUri = Uri.parse(url)
            // URLs without a scheme are opened as http
            val website =
                if (url.startsWith("http://") || url.startsWith("https://")) theUri
                else Uri.parse("http://$url")
            val intent =
                Intent(
                    Intent.ACTION_VIEW,
                    website
                )
            // Only a SecurityException is turned into a short toast; any other failure from
            // startActivity propagates to the caller.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            startActivity(intent)
        } catch (e: SecurityException) {
            Toast.makeText(requireContext(), "Sorry, you don't have permission to processing the request.", Toast.LENGTH_SHORT).show()
        }
    }
}
