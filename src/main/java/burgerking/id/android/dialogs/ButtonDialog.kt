/*
 * Shows the update layout as a dialog whose single button runs a callback given to create. The
 * callback lives in the companion, so every ButtonDialog shares it, and the most recent create
 * call decides what any shown instance runs. A click reaches it through bindClickListener, which
 * onViewCreated calls once onCreateView has inflated the binding.
 */
package burgerking.id.android.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.DialogUpdateBinding

class ButtonDialog : androidx.fragment.app.DialogFragment() {

    private lateinit var binding: DialogUpdateBinding

    companion object Factory {
        /**
         * Held statically rather than per instance, so each create call replaces it.
         */
        private lateinit var onClickListener: () -> Unit

        private fun setOnClickListener(listener: () -> Unit) {
            onClickListener = listener
        }

        fun create(onClickListener: () -> Unit): ButtonDialog {
            setOnClickListener(onClickListener)
            return ButtonDialog()
        }
    }

    private fun bindClickListener() {
        binding.updateButton.setOnClickListener { onButtonClicked(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        binding = DialogUpdateBinding.inflate(layoutInflater)
        return binding.root
    }

    private fun onButtonClicked(view: View) {
        onClickListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
