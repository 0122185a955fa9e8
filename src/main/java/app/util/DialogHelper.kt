/*
 * Shows request errors in the app's confirmation dialog, titled "Sorry", with only an OK button.
 */
package app.util

import androidx.appcompat.app.AppCompatActivity
import burgerking.id.android.R

object DialogHelper {

    /**
     * The app's confirmation dialog with the message and an OK button.
     */
    fun showErrorDialog(activity: AppCompatActivity, message: String) =
        activity.showConfirmationDialog("Sorry", message, positiveButtonText = activity.getString(R.string.ok))
}
