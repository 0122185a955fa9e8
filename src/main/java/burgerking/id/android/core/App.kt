/*
 * Sets up the app process at launch and holds the push-token flow that screens call later.
 * onCreate picks the server environment from the saved "serverType" before anything reads Server's
 * URLs, then starts attribution, Places, the Realm database, networking, image loading, crash and
 * analytics collection, and the payment SDK. For a logged-in user it also refreshes push and
 * analytics identity. In the companion, requestFcmToken fetches the token asynchronously,
 * saveFcmToken stores it under "fcmToken", and registerNotificationKey reads that stored value
 * back to send it to the backend, so a token only reaches the backend after it has been saved.
 */
package burgerking.id.android.core

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.android.libraries.places.api.Places
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.midtrans.sdk.corekit.core.SdkCoreFlowBuilder
import app.data.realm.SchemaMigration
import app.util.AnalyticsTracker
import app.util.AppConstants
import app.util.PreferenceStore
import app.util.StampsApiRequest
import app.util.UserSessionHelper
import androidx.core.app.NotificationManagerCompat
import io.branch.referral.Branch
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.exceptions.RealmMigrationNeededException
import org.json.JSONObject
import com.google.android.gms.tasks.Task
import java.io.File

class App: Application() {
    companion object {
        /**
         * Saves the token only when task.isSuccessful is true and task.result is non-null.
         * Otherwise the stored token stays as it was and nothing is registered.
         */
        fun saveFcmToken(context: Context, task: Task<String>) {
            if (task.isSuccessful && task.result != null) {
                val token = task.result!!
                val preferenceStore = PreferenceStore(context)
                preferenceStore.putString("fcmToken", token)
                registerNotificationKey(context)
            }
        }
        /**
         * Returns right away; the token arrives later on the completion listener, which passes the
         * task to saveFcmToken whether or not it succeeded.
         */
        fun requestFcmToken(context: Context) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                saveFcmToken(context, task)
            }
        }

        /**
         * Does nothing unless the user is logged in and a non-empty token is stored, so calling it
         * before login or before a token exists is harmless.
         */
        fun registerNotificationKey(context: Context) {
            val fcmToken = PreferenceStore(context).getString("fcmToken")
            if (UserSessionHelper.isLoggedIn(context) && fcmToken.isNotEmpty()) {
                // Sends the current system setting, so calling this again after the user changes
                // notification permission updates the backend.
                val notificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                val postParams = JSONObject().apply {
                    put("push_notification_key", fcmToken)
                    put("platform", 2)
                    // The version is sent as "name (code)", for example "2.4.1 (57)".
                    put(
                        "version",
                        "${packageInfo.versionName} (${packageInfo.versionCode})"
                    )
                    put("notification_enabled", notificationEnabled)
                }
                StampsApiRequest
                    .createRequest(context, "devices/register-notification-key", postParams)
                    .getAsJSONObject(object : JSONObjectRequestListener {
                        override fun onError(e: ANError) {}
                        // CleverTap receives the token only after the backend accepts it. A failed
                        // request leaves CleverTap unchanged, and nothing retries.
                        override fun onResponse(response: JSONObject) {
                            val clevertap = CleverTapAPI.getDefaultInstance(context)!!
                            clevertap.pushFcmRegistrationId(fcmToken, true)
                        }
                    })
            }
        }

        /**
         * Reads Server.paymentsUrl at the moment of the call, so it must run after the environment
         * is chosen; a later server switch does not affect the SDK unless this runs again.
         */
        fun initPaymentSdk(context: Context) {
            SdkCoreFlowBuilder.init(
                context,
                "YOUR_MIDTRANS_CLIENT_KEY",
                Server.paymentsUrl
            ).setContext(context)
                .setClientKey("YOUR_MIDTRANS_CLIENT_KEY")
                .setMerchantBaseUrl(Server.paymentsUrl)
                .enableLog(false)
                .buildSDK()
        }

        /** The main screen last created; weak, so a finished one is not kept alive. */
        private var mainActivity: java.lang.ref.WeakReference<burgerking.id.android.MainActivity>? = null
        fun setMainActivity(activity: burgerking.id.android.MainActivity) { mainActivity = java.lang.ref.WeakReference(activity) }
    }

    override fun onCreate() {
        super.onCreate()
        CleverTapAPI.createNotificationChannel(this, AppConstants.brandKey, AppConstants.brandName, AppConstants.promotionsCategory, NotificationManager.IMPORTANCE_DEFAULT, true)
        val preferenceStore = PreferenceStore(this)
        // If a value is saved, only an exact match selects a server; any other value calls neither
        // method, so Server keeps its initial field values. With no saved value, production is
        // chosen and saved.
        if (preferenceStore.getPreferences().contains("serverType")) {
            when (preferenceStore.getString("serverType")) {
                Server.EnvironmentType.PRODUCTION.value -> Server.useProductionServer(this)
                Server.EnvironmentType.DEVELOPMENT.value -> Server.useDevelopmentServer(this)
            }
        } else {
            Server.useProductionServer(this)
        }

        val branch = Branch.getAutoInstance(this)
        val clevertap = CleverTapAPI.getDefaultInstance(this)!!
        // Attaches CleverTap's attribution id to Branch requests so both services can match the
        // same install.
        branch.setRequestMetadata("\$clevertap_attribution_id", clevertap.cleverTapAttributionIdentifier)
        // The guard stops Places from being initialized a second time if onCreate runs again in
        // the same process.
        if (!Places.isInitialized()) {
            Places.initialize(this, AppConstants.googleApiKey)
            Places.createClient(this)
        }

        Realm.init(this)
        // Files written with an older schema version are upgraded by SchemaMigration; raising 32
        // requires a matching migration step.
        val configuration = RealmConfiguration.Builder()
            .schemaVersion(32)
            .migration(SchemaMigration())
            .allowWritesOnUiThread(true)
            .build()
        try {
            // Opening and closing once here forces the migration check at startup instead of at
            // the first database use on some screen.
            Realm.getInstance(configuration).close()
        } catch (e: RealmMigrationNeededException) {
            // Stored schema is incompatible: drop the database and the saved preferences
            e.printStackTrace()
            Realm.deleteRealm(configuration)
            PreferenceStore(this).clearAll()
        }
        // Set after the possible delete, so later default instances create a fresh file with this
        // configuration.
        Realm.setDefaultConfiguration(configuration)

        AndroidNetworking.initialize(this)
        Fresco.initialize(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        Firebase.analytics.setAnalyticsCollectionEnabled(true)

        // Runs after server selection because it copies paymentsUrl.
        initPaymentSdk(this)

        if (UserSessionHelper.isLoggedIn(this)) {
            UserSessionHelper.updatePushUserIdentity(this)
            UserSessionHelper.updateAnalyticsUserProperties(this)
            // The profile is created only while "cleverTapInitialized" is false.
            if (!preferenceStore.getBoolean("cleverTapInitialized")) {
                AnalyticsTracker.initializeProfile(this)
            }
        }

        // Delete these cached data files once; the "fixed" flag marks it as done
        try {
            val pref =
                getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE)
            if (!pref.contains("fixed")) {
                with(File(filesDir, "ZoomTables.data")) { if (exists()) delete() }
                with(File(filesDir, "SavedClientParameters.data.cs")) { if (exists()) delete() }
                with(
                    File(
                        filesDir,
                        "DATA_ServerControlledParametersManager.data.v1.$packageName"
                    )
                ) { if (exists()) delete() }
                // Written after the deletes, so if one of them throws, the empty catch skips this
                // line and the cleanup runs again on the next launch.
                pref.edit().putBoolean("fixed", true).apply()
            }
        } catch (e: Exception) { }
        ActivityLifecycleCallback.register(this)
        CleverTapAPI.setDebugLevel(CleverTapAPI.LogLevel.DEBUG)
    }
}
