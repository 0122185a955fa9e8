/*
 * Change-password screen. Save shows the loading dialog and passes the three fields to
 * AuthPresenter. The presenter answers through the AuthView callbacks, and each one dismisses the
 * dialog before storing the new key and finishing, or handing the failure to
 * BaseApiRequest.handleError.
 */
package burgerking.id.android.activities.auth.changePassword

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.util.BaseApiRequest
import app.util.PreferenceStore
import burgerking.id.android.R
import burgerking.id.android.activities.auth.AuthPresenter
import burgerking.id.android.dialogs.LoadingDialog
import com.androidnetworking.error.ANError

/**
 * Old, new and confirmed password go to the server as typed; the server checks them. The new
 * session key it answers with replaces the stored one.
 */
class ChangePasswordActivity : AppCompatActivity(), AuthPresenter.AuthView {

    lateinit var loadingDialog: LoadingDialog
    lateinit var authPresenter: AuthPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        loadingDialog = LoadingDialog(this)
        authPresenter = AuthPresenter(this, this)

        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        // No local checks run, so empty or mismatched fields still reach the presenter.
        findViewById<View>(R.id.saveButton).setOnClickListener {
            loadingDialog.show()
            authPresenter.changePassword(
                findViewById<EditText>(R.id.oldPasswordEditText).text.toString(),
                findViewById<EditText>(R.id.newPasswordEditText).text.toString(),
                findViewById<EditText>(R.id.confirmPasswordEditText).text.toString()
            )
        }
    }

    /**
     * The dialog is closed when the screen leaves the foreground; a late callback dismisses it
     * again.
     */
    override fun onPause() {
        loadingDialog.dismissSafely()
        super.onPause()
    }

    override fun onSessionKey(sessionKey: String?) {
        loadingDialog.dismissSafely()
        // A null key leaves the stored key unchanged, yet the screen still reports success and
        // closes.
        if (sessionKey != null) PreferenceStore(this).putString("sessionKey", sessionKey)
        Toast.makeText(this, "Password changed", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onServerError(responseCode: Int, response: String?) {
        loadingDialog.dismissSafely()
        BaseApiRequest.handleError(this, responseCode, response)
    }

    override fun onError(error: ANError) {
        loadingDialog.dismissSafely()
        BaseApiRequest.handleError(this, error)
    }
}
