/*
 * Bottom sheet that lists categories in a two-column grid, reports the tapped category's id to a
 * listener, logs an analytics event and closes. newInstance stores the list and the listener in
 * companion fields shared by every instance, and setupDialog reads them, so newInstance must run
 * before the sheet is built. onCreateDialog adds a show listener that opens the sheet fully
 * expanded instead of at its default height.
 */
package burgerking.id.android.dialogs

import app.adapters.GroupSelectionAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import burgerking.id.android.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.data.realm.Category
import app.ids.ResourceIds
import io.realm.RealmList
import app.util.AnalyticsTracker

class GroupSelectionDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * Reading either field before newInstance assigns it throws
         * UninitializedPropertyAccessException; each newInstance call replaces the values for any
         * sheet built afterwards.
         */
        lateinit var groupList: RealmList<Category>
        lateinit var dialogListener: GroupSelectionListener

        fun newInstance(groups: RealmList<Category>, listener: GroupSelectionListener): BottomSheetDialogFragment {
            val dialog = GroupSelectionDialog()
            groupList = groups
            dialogListener = listener
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        val bottomSheetDialog = dialog as BottomSheetDialog
        // Expansion waits for the show event, when the sheet's container view exists.
        bottomSheetDialog.setOnShowListener(DialogInterface.OnShowListener { dialog ->
            expandBottomSheet(dialog)
        })
        return bottomSheetDialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        dialog.setContentView(View.inflate(context, R.layout.group_selection_dialog, null))

        dialog.findViewById<CardView>(ResourceIds.closeIcon)
            .setOnClickListener {
                dismiss()
            }

        dialog.findViewById<RecyclerView>(ResourceIds.recyclerView).layoutManager =
            GridLayoutManager(context, 2)
        dialog.findViewById<RecyclerView>(ResourceIds.recyclerView)
            .adapter = GroupSelectionAdapter(context!!, groupList) {
            dialogListener.onGroupSelected(it.getCategoryId())
            AnalyticsTracker.viewCategoryEvent(context!!, it.getCategoryName()!!) // log viewing of each category
            dismiss()
        }
    }

    private fun expandBottomSheet(dialog: DialogInterface) {
        // design_bottom_sheet is the Material library's container for the sheet content;
        // BottomSheetBehavior.from needs that view to set the expanded state.
        val parent = (dialog as BottomSheetDialog).findViewById<FrameLayout>(
            R.id.design_bottom_sheet
        )!!
        val behaviour = BottomSheetBehavior.from(parent)
        behaviour.state = BottomSheetBehavior.STATE_EXPANDED
    }

    interface GroupSelectionListener {
        fun onGroupSelected(categoryId: Int)
    }
}
