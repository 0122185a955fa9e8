/*
 * Displays a voucher code as text beside a QR image generated from it. newInstance stores the code
 * and a brightness flag in the arguments bundle, onCreate copies them into fields, and
 * onActivityCreated fills the views, so the arguments must be set before the fragment is created.
 * When the flag is true, onPause calls AppUtils.restoreBrightness if settings can be written.
 */
package burgerking.id.android.dialogs

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import app.ids.ResourceIds
import net.glxn.qrgen.android.QRCode
import app.util.AppUtils
import burgerking.id.android.R

class VoucherQrDialog : DialogFragment() {
    companion object {
        fun newInstance(code: String, restoreBrightnessOnExit: Boolean = false): VoucherQrDialog {
            val dialog = VoucherQrDialog()
            val args = Bundle()
            args.putString("code", code)
            args.putBoolean("restoreBrightnessOnExit", restoreBrightnessOnExit)
            dialog.arguments = args
            return dialog
        }
    }

    private var code: String? = ""
    private var restoreBrightnessOnExit: Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // transparent background
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // This runs after onCreate, so code already holds the argument value rather than the
        // initial empty string.
        view!!.findViewById<TextView>(ResourceIds.promoCodeTextView).text = code
        view!!.findViewById<CardView>(ResourceIds.closeIcon).setOnClickListener { this.onCloseClick(this, it) }

        // generate qr code
        val bitmap = QRCode.from(code).withSize(800, 800).bitmap()
        view!!.findViewById<ImageView>(ResourceIds.qrCodeImage).setImageBitmap(bitmap)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // arguments!! throws if the fragment was built with the bare constructor instead of
        // newInstance.
        code = arguments!!.getString("code")
        restoreBrightnessOnExit = arguments!!.getBoolean("restoreBrightnessOnExit")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.voucher_qr_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        // Checked on every pause, not only on close, so sending the app to the background also
        // triggers the restore.
        if (restoreBrightnessOnExit) {
            val context = context!!
            if (AppUtils.canWriteSettings(context)) {
                AppUtils.restoreBrightness(context as Activity)
            }
        }

        super.onPause()
    }

    private fun onCloseClick(dialog: VoucherQrDialog, view: View) {
        dialog.dismiss()
    }
}
