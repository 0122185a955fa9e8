// Accessors for layout activity_scan_qr_store, as the removed kotlin-android-extensions plugin generated them: views by findViewById.
package kotlinx.android.synthetic.main.activity_scan_qr_store

import android.app.Activity
import android.view.SurfaceView
import android.view.View
import burgerking.id.android.R

/**
 * backButton also exists in the pre-order stores accessors with the same ID.
 */
val Activity.backButton: View get() = findViewById(R.id.backButton)
/**
 * cameraView is typed SurfaceView, so the layout must use that class; each read looks it up again.
 */
val Activity.cameraView: SurfaceView get() = findViewById(R.id.cameraView)
val Activity.scanQRTitle: View get() = findViewById(R.id.scanQRTitle)
val Activity.toggleFlashButton: View get() = findViewById(R.id.toggleFlashButton)
