/*
 * Extension helpers for dismissing dialogs, reading the app's own version, reading nullable JSON
 * values, parsing an OkHttp response body as JSON and showing long toasts.
 */
package app.util

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import okhttp3.Response
import org.json.JSONObject

/**
 * Dismissal is skipped when the owner activity is finishing. It also happens only while the dialog
 * is showing, and a null ownerActivity does not block it.
 */
fun Dialog.dismissSafely() {
    if (ownerActivity?.isFinishing == true) {
        return
    }
    if (isShowing) {
        dismiss()
    }
}

fun Context.getAppVersion(): AppVersion {
    val packageInfo = packageManager.getPackageInfo(packageName, 0)
    // From API 28 the long version code is read. toInt keeps only its low 32 bits.
    val versionCode: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        packageInfo.longVersionCode.toInt()
    } else {
        packageInfo.versionCode
    }

    val versionName: String = packageInfo.versionName

    return AppVersion(versionName, versionCode)
}

fun JSONObject.getDoubleOrNull(key: String): Double? {
    // A missing key or JSON null gives null instead of a JSONException. A value that cannot be
    // read as a double still throws from getDouble.
    if (!this.has(key) || this.isNull(key)) {
        return null
    }
    return this.getDouble(key)
}

fun JSONObject.getStringOrNull(key: String): String? {
    if (!this.has(key) || this.isNull(key)) {
        return null
    }
    return this.getString(key)
}

fun Response.parseResponseJson(): JSONObject {
    // The body must be non-null. string() consumes the body, so it can be read only once, and text
    // that is not a JSON object throws JSONException.
    val body = this.body!!.string()
    return JSONObject(body)
}



fun FragmentActivity.showToast(text: String) =
    Toast.makeText(
        this,
        text,
        Toast.LENGTH_LONG
    ).show()
