/*
 * Checks that application start chooses the server environment from the stored serverType,
 * defaulting to production and writing that choice back. It also checks that, once logged in,
 * requestFcmToken sends the push token stored in preferences to the backend.
 */
package burgerking.id.android.core

import app.util.PreferenceStore
import burgerking.id.android.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun appInitChoosesTheStoredEnvironmentAndRegistersThePushToken() {
        val app = RuntimeEnvironment.getApplication()
        // The tests run with the app's own App class as the application.
        assertTrue(app is App)
        val prefs = PreferenceStore(app)
        // No stored choice: production, written back for the next launch.
        assertEquals(Server.EnvironmentType.PRODUCTION, Server.environmentType)
        // The first launch has written its default back as the string "Production".
        assertEquals("Production", prefs.getString("serverType"))
        prefs.putString("serverType", "Development")
        // Calling onCreate again re-reads the stored choice, which now selects development.
        app.onCreate()
        assertEquals(Server.EnvironmentType.DEVELOPMENT, Server.environmentType)

        val backend = TestSupport.startBackend()
        try {
            TestSupport.logIn(app, backend)
            App.requestFcmToken(app)
            val user = backend.users().first()
            // The token reaches the backend asynchronously, so the test waits until the user
            // record has the key.
            TestSupport.waitUntil { user.has("push_notification_key") }
            assertEquals(prefs.getString("fcmToken"), user.optString("push_notification_key"))
            assertTrue(prefs.getString("fcmToken").isNotEmpty())
        } finally {
            backend.stop()
        }
    }
}
