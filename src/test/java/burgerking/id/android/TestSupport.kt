/*
 * Holds the helpers the tests share. startBackend starts a local Backend and redirects the app's
 * URLs to it. logIn stores a session the way the app stores one. settles and waitUntil drive
 * Robolectric's main looper so that queued or newly arrived callbacks run.
 */
package burgerking.id.android

import android.content.Context
import app.util.PreferenceStore
import app.util.UserSessionHelper
import backend.Backend
import org.robolectric.shadows.ShadowLooper

/** Shared by the tests: the backend stand-in, a logged-in session, and waiting for answers that come on the main looper. */
object TestSupport {
    const val MOBILE = "+6281234567890"
    const val PASSWORD = "rahasia123"

    /** Starts the stand-in and points the app's URLs at it (App.onCreate has already chosen an environment). */
    fun startBackend(): Backend = Backend().start().also { it.pointAppHere() }

    /** The seeded user, logged in with the server's own check, stored as the app stores a login. */
    fun logIn(context: Context, backend: Backend) {
        // backend.login returns null for a rejected login, and the !! then ends the test.
        PreferenceStore(context).putString("sessionKey", backend.login(MOBILE, PASSWORD)!!)
        // first throws NoSuchElementException if the Backend has no user with this number.
        UserSessionHelper.saveUserData(context, backend.users().first { it.getString("mobile_number") == MOBILE })
    }

    /** Runs the main looper's due tasks one at a time, at most 100 (idling could run forever); true when none is left. */
    fun settles(): Boolean {
        val looper = ShadowLooper.shadowMainLooper()
        // Runs at most 100 tasks. A looper that keeps queueing work leaves this returning false
        // instead of hanging.
        repeat(100) { if (!looper.isIdle) looper.runOneTask() }
        return looper.isIdle
    }

    /** Idles the main looper until the condition holds (HTTP answers arrive from OkHttp's threads), at most 5 s. */
    fun waitUntil(condition: () -> Boolean): Boolean {
        // Polls every 20 ms, idling the looper each time, so answers posted from other threads get
        // run.
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (condition()) return true
            Thread.sleep(20)
        }
        // One last check after the deadline. The result is returned rather than thrown, so callers
        // must assert it.
        return condition()
    }
}
