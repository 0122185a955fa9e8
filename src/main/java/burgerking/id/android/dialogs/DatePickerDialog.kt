/*
 * Shows a date picker in a dialog and reports the chosen date back through DateSelectedListener.
 * The picker starts from a Calendar the caller supplies and cannot go past the current moment. The
 * dialog must be built with newInstance, which sets the date and listener that onCreateView and
 * onDoneClicked read. Pressing Done writes the picked day, month and year into that same Calendar,
 * dismisses the dialog, then calls the listener; the close area only dismisses it.
 */
package burgerking.id.android.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import burgerking.id.android.R
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.Date

class DatePickerDialog: DialogFragment() {
    companion object Factory {
        /**
         * Both values are kept only in fields, not in the arguments, so they belong to this
         * instance alone.
         */
        fun newInstance(initialDate: Calendar, handler: DateSelectedListener): DatePickerDialog {
            val dialog = DatePickerDialog()
            dialog.initialDate = initialDate
            dialog.handler = handler
            return dialog
        }
    }

    private lateinit var initialDate: Calendar
    private lateinit var handler: DateSelectedListener
    private lateinit var datePicker: DatePicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (e.g. a rotation) without newInstance: the date and listener are
        // gone, so it closes, and the caller's field opens a new one.
        if (!::handler.isInitialized) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.date_picker_dialog,container)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        datePicker = view.findViewById(R.id.date_picker)
        // Calendar.MONTH and DatePicker months are both zero-based, so the month passes straight
        // through: 5 March gives MONTH 2 and the picker shows March. The null listener means
        // changes are read only when Done is pressed.
        datePicker.init(initialDate.get(YEAR),initialDate.get(MONTH),initialDate.get(DAY_OF_MONTH),null)
        // Dates after now cannot be chosen.
        datePicker.maxDate = Date().time

        view.findViewById<Button>(R.id.done_button).setOnClickListener {this.onDoneClicked(it)}
        view.findViewById<RelativeLayout>(R.id.close_layout).setOnClickListener {this.onCloseClicked(it)}

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onDoneClicked(view: View) {
        // The caller's own Calendar is changed in place and keeps its time of day; the listener
        // receives that same object.
        initialDate.set(DAY_OF_MONTH,datePicker.dayOfMonth)
        initialDate.set(MONTH,datePicker.month)
        initialDate.set(YEAR,datePicker.year)

        this.dismiss()

        handler.onDateSelected(initialDate)
    }

    private fun onCloseClicked(view: View) {
        this.dismiss()
    }

    interface DateSelectedListener { fun onDateSelected(date : Calendar) }
}
