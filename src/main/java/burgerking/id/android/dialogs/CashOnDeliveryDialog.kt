/*
 * Collects a cash tender amount in a dialog and hands it to a TenderListener as a Double. The
 * listener is set by create, and onActivityCreated wires the views. A text watcher rewrites the
 * input as the user types, a proceed button parses the amount, calls the listener and closes, and
 * a close icon dismisses. Dots are dropped before every parse, so the typed text and the final
 * amount agree.
 */
package burgerking.id.android.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.cardview.widget.CardView
import app.ids.ResourceIds
import app.util.AppUtils
import burgerking.id.android.R

/**
 * A simple [Fragment] subclass.
 *
 */
class CashOnDeliveryDialog : androidx.fragment.app.DialogFragment() {

    /**
     * This is only set by create; a dialog built any other way closes in onCreate.
     */
    lateinit var callback: TenderListener

    /**
     * Receives the entered amount once, just before the dialog dismisses itself.
     */
    interface TenderListener {
        fun onAmountEntered(amount: Double)
    }

    companion object Factory {
        fun create(callback: TenderListener): CashOnDeliveryDialog {
            val cashOnDeliveryDialog = CashOnDeliveryDialog()
            cashOnDeliveryDialog.callback = callback
            return cashOnDeliveryDialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (e.g. a rotation) without create: the callback is gone, so it
        // closes, and the host's cash option opens a new one.
        if (!::callback.isInitialized) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.cash_on_delivery_dialog, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        requireView().findViewById<EditText>(ResourceIds.tenderEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                if (editable.equals("")) {
                    return
                }

                val amountText: String
                // A leading dot or a leading zero (other than "0.") clears the input
                if (editable.startsWith(".")) {
                    requireView().findViewById<EditText>(ResourceIds.tenderEditText).setText("")
                    return
                } else if (editable.startsWith("0") && !editable.startsWith("0.")) {
                    requireView().findViewById<EditText>(ResourceIds.tenderEditText).setText("")
                    return
                }

                // Detached while the text is rewritten, because setText would otherwise fire
                // afterTextChanged again and recurse.
                requireView().findViewById<EditText>(ResourceIds.tenderEditText).removeTextChangedListener(this)
                try {
                    // Dots are removed before parsing, so "12.500" becomes "12500" and parses as
                    // 12500.0, which AppUtils.formatWholeAmount turns back into the shown text;
                    // the cursor then moves to the end.
                    amountText = editable.toString().replace(".", "")
                    requireView().findViewById<EditText>(ResourceIds.tenderEditText).setText(AppUtils.formatWholeAmount(amountText.toDouble()).toString())
                    requireView().findViewById<EditText>(ResourceIds.tenderEditText).setSelection(requireView().findViewById<EditText>(ResourceIds.tenderEditText).text.length)
                } catch (nfe: NumberFormatException) {
                    nfe.printStackTrace()
                }

                // Re-attached on every path past the early returns, so later edits are watched
                // again.
                requireView().findViewById<EditText>(ResourceIds.tenderEditText).addTextChangedListener(this)
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        })

        requireView().findViewById<RelativeLayout>(ResourceIds.proceedButton).setOnClickListener {
            if (requireView().findViewById<EditText>(ResourceIds.tenderEditText).text.isNotEmpty()) {
                // Parsed the same way as in the watcher, with dots dropped, so "0.5" yields 5.0;
                // an empty field never reaches here and shows a toast instead.
                callback.onAmountEntered(requireView().findViewById<EditText>(ResourceIds.tenderEditText).text.toString().replace(".", "").toDouble())
                dismiss()
            } else {
                Toast.makeText(context!!, "Tender amount cannot be empty", Toast.LENGTH_LONG).show()
            }
        }

        // The close icon dismisses without calling the listener.
        requireView().findViewById<CardView>(ResourceIds.closeIcon).setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
