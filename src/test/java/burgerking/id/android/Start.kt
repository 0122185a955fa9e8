/*
 * Runs the app end to end under Robolectric. It makes two launch walks of at most six screens
 * each, numbered from 1 and from 11, and prints what each screen shows. It asserts nothing: it
 * only fails if creating an activity throws. A failure to draw a PNG is printed and the walk goes
 * on. The same Backend serves both walks, and its request log is printed at the end.
 */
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start (README): Robolectric is the host. Runs the backend stand-in, lets Robolectric create App from the
 * manifest, points Server's URLs at the stand-in, then launches the launcher activity (on a first run, then with
 * a logged-in session) and follows each activity it starts, printing its class and visible texts (its dialogs' too) and saving a PNG of each screen, dialogs drawn over it, under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        // Started without TestSupport.startBackend, so the environment printed next is the one App
        // chose before the URLs are redirected.
        val backend = Backend().start()
        val app = RuntimeEnvironment.getApplication()
        println("App created: ${app.javaClass.name}; environment ${Server.environmentType}")
        backend.pointAppHere()
        println("Server URLs point at the backend stand-in: ${backend.url}")
        println("First run:")
        // first = 0 numbers the screens 1 to 6. The second walk passes 10 (screens 11 to 16), so
        // the PNG names of the two walks never clash.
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
        // The manifest's launcher intent. The !! fails the run if the package has none.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var step = first
        // At most six screens per walk, which ends a loop of activities that keep starting one
        // another.
        while (intent != null && step < first + 6) {
            // An intent with no component, such as one resolved by another app, ends the walk.
            if (intent.component == null) { println("Started outside the app: $intent"); return }
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            // Idles 3 s of looper time, so delayed main-thread tasks such as timed navigation run
            // before the screen is read.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
            // Answers and images come on other threads: a second for them to arrive.
            repeat(40) { Thread.sleep(25); ShadowLooper.idleMainLooper() }
            show(activity, ++step)
            // nextStartedActivity removes the intent it returns. When it is null the walk ends.
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun show(activity: Activity, step: Int) {
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            // A GONE or INVISIBLE view is skipped together with its whole subtree.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        // The dialogs it shows are windows of their own, drawn over the screen.
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing && it.ownerActivity == activity }.map { it.window!!.decorView }
        dialogs.forEach { walk(it) }
        println("Screen $step: ${activity.javaClass.name} ${texts}")
        try {
            // The window is drawn at exactly 1080 × 1920 px, whatever its own size.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            root.draw(canvas)
            for (dialog in dialogs) {
                // Dialogs get exactly 1000 px of width and up to 1920 px of height.
                dialog.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
                dialog.layout(0, 0, dialog.measuredWidth, dialog.measuredHeight)
                // Semi-transparent black over the screen, drawn once for each dialog.
                canvas.drawColor(0x99000000.toInt())
                canvas.save()
                // Centered: (1080 − 1000) / 2 = 40 px from the left. A 600 px tall dialog starts
                // at (1920 − 600) / 2 = 660.
                canvas.translate(40f, (1920f - dialog.measuredHeight) / 2)
                dialog.draw(canvas)
                // Undoes the translate, so the next dialog is placed from the origin again.
                canvas.restore()
            }
            val file = File("target/screens/$step-${activity.javaClass.simpleName}.png")
            // The path is relative to the working directory of the test run. mkdirs creates
            // target/screens on the first save.
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  saved ${file.path}")
        } catch (e: Throwable) {
            println("  no PNG: $e")
        }
    }
}
