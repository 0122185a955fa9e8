/*
 * Reads the stored profile fields from PreferenceStore by key. It also builds a masked mobile
 * number that shows only the last four digits.
 */
package app.util

import android.content.Context

object UserProfile {

    fun maskedMobileNumber(context: Context): String {
        val mobileNumber = getMobileNumber(context)
        // For "081234567890" the result is "XXXXXXXX7890", always with eight X's. A number shorter
        // than four characters makes substring throw.
        val last4 = mobileNumber.substring(mobileNumber.length - 4, mobileNumber.length)
        return "XXXXXXXX$last4"
    }

    fun getEmail(context: Context): String? = PreferenceStore(context).getString("email")

    fun getGender(context: Context): String = PreferenceStore(context).getString("gender")

    fun getMobileNumber(context: Context): String = PreferenceStore(context).getString("mobile_number")

    fun getStamps(context: Context): Int = PreferenceStore(context).getInt("stamps")

    fun getName(context: Context): String? = PreferenceStore(context).getString("name")

}
