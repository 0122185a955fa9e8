/*
 * Shows a confirmation popup whose title, description, highlighted part of the description and two
 * button labels come from a ConfirmationData passed as a serialized fragment argument. newInstance
 * packs the data into the arguments bundle, onCreateView inflates the layout and clears the window
 * background, onStart widens the window, and onViewCreated reads the data back and fills the
 * views. Each text view or button is hidden when its text is null or empty, and either button only
 * closes the dialog.
 */
package burgerking.id.android.dialogs

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import app.databinding.ConfirmationDialogBinding
import app.util.highlightTexts
import java.io.Serializable

class ConfirmationDialog : DialogFragment() {

    companion object {
        fun newInstance(confirmationData: ConfirmationData, listener: DialogMarker?): ConfirmationDialog {
            val dialog = ConfirmationDialog()
            val bundle = Bundle()
            // Stored under the key that onViewCreated reads back; fragment arguments are kept when
            // the system recreates the fragment, so the content survives recreation.
            bundle.putSerializable("confirmationData", confirmationData)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Assigned in onCreateView and used only in onViewCreated, which runs after it.
     */
    lateinit var binding: ConfirmationDialogBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ConfirmationDialogBinding.inflate(inflater, container, false)
        // The !! assumes the fragment is shown as a dialog; when it is added as a plain fragment,
        // dialog is null and this throws.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // this removes the black bg
        return binding.root 
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart, which shows the dialog, so this full-width, content-height
        // size replaces the window's default size.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The typed overload exists only from API 33; older versions use the untyped call with a
        // nullable cast, and a missing key yields null in both branches.
        val confirmationData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getSerializable("confirmationData", ConfirmationData::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getSerializable("confirmationData") as ConfirmationData?
        }
        // Missing data closes the dialog rather than showing empty views.
        if (confirmationData == null) {
            dismiss()
            return
        }

        binding.titleTextView.text = confirmationData.titleText
        // For example, a titleText of "" sets an empty text and hides the view.
        binding.titleTextView.isVisible = !(confirmationData.titleText.isNullOrEmpty())

        binding.descriptionTextView.text = confirmationData.descriptionText
        binding.descriptionTextView.isVisible = !(confirmationData.descriptionText.isNullOrEmpty())

        if (!(confirmationData.highlitedDescriptionText.isNullOrEmpty())) {
            // Below API 28 the description is shown without highlighting; the !! below holds
            // because the text was just checked to be non-empty.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
                binding.descriptionTextView.highlightTexts(confirmationData.highlitedDescriptionText!!)
            }
        }

        binding.positiveButton.text = confirmationData.positiveButtonText
        binding.positiveButton.isVisible = !(confirmationData.positiveButtonText.isNullOrEmpty())

        binding.negativeButton.text = confirmationData.negativeButtonText
        binding.negativeButton.isVisible = !(confirmationData.negativeButtonText.isNullOrEmpty())

        // Neither button reports a result; both only close the dialog.
        binding.positiveButton.setOnClickListener {
            dismiss()
        }
        binding.negativeButton.setOnClickListener {
            dismiss()
        }
    }

    data class ConfirmationData (
            val titleText: String?,
            val descriptionText: String?,
            val highlitedDescriptionText: String?,
            val positiveButtonText: String?,
            val negativeButtonText: String?,
            val isCancelable: Boolean
    ) : Serializable
}
