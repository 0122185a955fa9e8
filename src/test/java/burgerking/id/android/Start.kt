package burgerking.id.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.util.PreferenceStore
import backend.Backend
import burgerking.id.android.core.Server
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start (README): Robolectric is the host. Runs the backend stand-in, lets Robolectric create App from the
 * manifest, points Server's URLs at the stand-in, then launches the launcher activity (on a first run, then with
 * a logged-in session) and follows each activity it starts, printing its class and visible texts and saving a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val backend = Backend().start()
        val app = RuntimeEnvironment.getApplication()
        println("App created: ${app.javaClass.name}; environment ${Server.environmentType}")
        backend.pointAppHere()
        println("Server URLs point at the backend stand-in: ${backend.url}")
        println("First run:")
        launch(app, 0)
        // A second launch of an install where the seeded user has logged in before.
        PreferenceStore(app).putBoolean("close_intro_slider", true)
        TestSupport.logIn(app, backend)
        println("Launch with a logged-in session:")
        launch(app, 10)
        println("Requests that reached the backend: ${backend.log}")
        backend.stop()
    }

    private fun launch(app: android.app.Application, first: Int) {
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var step = first
        while (intent != null && step < first + 6) {
            if (intent.component == null) { println("Started outside the app: $intent"); return }
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
            show(activity, ++step)
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun show(activity: Activity, step: Int) {
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        println("Screen $step: ${activity.javaClass.name} ${texts}")
        try {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/$step-${activity.javaClass.simpleName}.png")
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  saved ${file.path}")
        } catch (e: Throwable) {
            println("  no PNG: $e")
        }
    }
}
