/*
 * Edits name, birthday and gender, starting from stored preferences and the session birthday, and
 * posts the result to auth/update-profile. The birthday lives in a Calendar that the date picker
 * replaces. Gender is held as a server code string, set by populateFields and by the gender
 * buttons, which also change the highlight colors. On success the returned user is saved, the
 * analytics profile is pushed, RESULT_OK is set for AccountActivity and the screen closes. On
 * error the shared handler reports the failure and the form stays open.
 */
package burgerking.id.android.activities.auth

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_edit_profile.*

import app.util.AnalyticsTracker
import app.util.BaseApiRequest
import app.util.DateUtils
import app.util.DialogHelper
import app.util.FormValidator
import app.util.PreferenceStore
import app.util.UserSessionHelper

import burgerking.id.android.R
import burgerking.id.android.dialogs.DatePickerDialog
import burgerking.id.android.dialogs.LoadingDialog

import com.androidnetworking.error.ANError

import app.network.ResponseListener

import org.json.JSONObject

import java.util.Calendar

class EditProfileActivity : AppCompatActivity() {
    lateinit var loadingDialog: LoadingDialog
    lateinit var preferences: PreferenceStore
    /**
     * populateFields sets it to the stored gender and a gender button replaces it, so saving
     * without a tap sends the stored one (empty when none is stored).
     */
    var gender: String = ""
    /**
     * Starts as the current time, but onCreate sets it to the stored birthday before the picker is
     * built.
     */
    var birthday: Calendar = Calendar.getInstance()
    lateinit var datePickerDialog: DatePickerDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        loadingDialog = LoadingDialog(this)
        preferences = PreferenceStore(this)
        // Must run before the picker is created, so the picker opens on the stored date.
        birthday.time = UserSessionHelper.getBirthday(this)

        datePickerDialog = DatePickerDialog.Factory.newInstance(birthday, object: DatePickerDialog.DateSelectedListener {
            override fun onDateSelected(dateSelected: Calendar) {
                // Replaces the Calendar reference instead of changing it in place; saveOnClick
                // reads this latest one.
                birthday = dateSelected
                birthdayTextView.text = DateUtils.formatDate(birthday.time, "dd MMM yyyy")
            }
        })

        populateFields()
    }

    /**
     * Exactly one gender is highlighted: the selected side turns orange and the other turns grey.
     */
    fun highlightFemale() {
        borderMale.setBackgroundResource(R.drawable.border_radius_grey)
        textMale.setTextColor(resources.getColor(R.color.grey))
        iconMale.setColorFilter(resources.getColor(R.color.grey))

        borderFemale.setBackgroundResource(R.drawable.border_radius_orange)
        textFemale.setTextColor(resources.getColor(R.color.orange))
        iconFemale.setColorFilter(resources.getColor(R.color.orange))
    }

    fun highlightMale() {
        borderMale.setBackgroundResource(R.drawable.border_radius_orange)
        textMale.setTextColor(resources.getColor(R.color.orange))
        iconMale.setColorFilter(resources.getColor(R.color.orange))

        borderFemale.setBackgroundResource(R.drawable.border_radius_grey)
        textFemale.setTextColor(resources.getColor(R.color.grey))
        iconFemale.setColorFilter(resources.getColor(R.color.grey))
    }

    fun populateFields() {
        fullNameEditText.setText(preferences.getString("name"))
        birthdayTextView.text = DateUtils.formatDate(UserSessionHelper.getBirthday(this), "dd MMM yyyy")

        // Maps the stored "male" to "1" and "female" to "2"; any other stored value leaves gender
        // empty.
        gender = when (preferences.getString("gender")) { "male" -> Gender.MALE.value; "female" -> Gender.FEMALE.value; else -> "" }
        if (preferences.getString("gender") == "male") {
            highlightMale()
        } else {
            highlightFemale()
        }
    }

    fun backOnClick(view: View) {
        finish()
    }

    fun birthdayOnClick(view: View) {
        // The isAdded check stops a quick second tap from adding the same dialog fragment again
        // while it is showing.
        if (!datePickerDialog.isAdded) {
            datePickerDialog.show(supportFragmentManager, datePickerDialog.tag)
        }
    }

    fun femaleButtonOnClick(view: View) {
        gender = Gender.FEMALE.value
        highlightFemale()
    }

    fun maleButtonOnClick(view: View) {
        gender = Gender.MALE.value
        highlightMale()
    }

    fun saveOnClick(view: View) {
        // A new dialog is made for each save and dismissed in whichever callback runs.
        val savingDialog = LoadingDialog(this)

        // Name is checked first, then age. Only the first failure is shown, and the request is
        // sent only when both checks pass.
        if (!FormValidator.hasNonEmptyText(fullNameEditText)) {
            DialogHelper.showErrorDialog(this, "Please fill your Full Name.")
        } else if (!FormValidator.isAdult(birthday)) {
            DialogHelper.showErrorDialog(this, "Minimum age must be 12 years old.")
        }  else {
            savingDialog.show()

            val params = JSONObject()
            params.put("name", fullNameEditText.text.toString())
            params.put("birthday", DateUtils.formatIsoDate(birthday.time))
            // Sends the stored gender code unless a gender button was tapped; this is empty when
            // no known gender is stored.
            params.put("gender", gender)

            BaseApiRequest.buildPostRequest(this, "auth/update-profile", params).getAsJSONObject(object : ResponseListener {
                override fun onResponse(response: JSONObject) {
                    savingDialog.dismissSafely()
                    // The response must contain a "user" object; org.json's getJSONObject throws
                    // if it is missing.
                    val user = response.getJSONObject("user")
                    UserSessionHelper.saveUserData(this@EditProfileActivity, user)
                    AnalyticsTracker.pushProfile(this@EditProfileActivity)
                    // Set before finish so AccountActivity's onActivityResult reloads the profile
                    // header.
                    setResult(RESULT_OK)
                    Toast.makeText(this@EditProfileActivity, "Profile has been updated.", Toast.LENGTH_LONG).show()
                    finish()
                }

                override fun onError(error: ANError) {
                    // The activity stays open, so the user can change the form and save again.
                    BaseApiRequest.handleError(this@EditProfileActivity, error)
                    savingDialog.dismissSafely()
                }
            })
        }
    }

    /**
     * value is the string sent as the gender parameter; populateFields maps the stored "male" and
     * "female" to MALE and FEMALE.
     */
    enum class Gender(val value: String) {
        NULL("null"),
        MALE("1"),
        FEMALE("2");
    }
}
