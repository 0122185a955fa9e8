/*
 * Scans a QR code with the camera, takes a store id from its text, syncs that store's inventory
 * and then opens the order home screen. onCreate wires a QR-only barcode detector to a camera
 * source drawn on cameraView. The preview starts once the surface exists and camera permission is
 * held. Detection batches are posted to the main thread, where the scanned flag lets only the
 * first code reach onQrCodeScanned. That method stops the camera and starts the sync behind a
 * loading dialog. The view callbacks then close the dialog and either open the next screen or,
 * after an error, restart the preview.
 */
package burgerking.id.android.activities

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.SurfaceHolder
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.data.realm.ProductVariant
import app.orders.InventorySyncPresenter
import app.util.BaseApiRequest
import app.util.DialogHelper
import burgerking.id.android.R
import burgerking.id.android.activities.orders.OrderHomeActivity
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.models.Order
import com.androidnetworking.error.ANError
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import kotlinx.android.synthetic.main.activity_scan_qr_store.*

class ScanQRStoreActivity : AppCompatActivity(), InventorySyncPresenter.InventorySyncView {

    lateinit var alert: AlertDialog.Builder
    lateinit var cameraSource : CameraSource
    lateinit var loadingDialog : LoadingDialog
    lateinit var presenter : InventorySyncPresenter
    lateinit var orderType : Order.Type
    // Becomes true once toggleFlash has turned the torch or flash on, and false once it has turned
    // it off. It starts false, so the first tap turns the light on.
    private var flashOff = false
    private var camera: Camera? = null
    // Read once from the launching intent. When it is null or empty, no variant id is passed on.
    private var variantCode: String? = null
    // Set by the first scanned frame, so the frames queued behind it start no second sync; cleared
    // when the preview starts again.
    private var scanned = false

    companion object {
        const val ARG_ORDER_TYPE = "orderType"
        const val ARG_VARIANT_CODE = "variantCode"
        const val ARG_GROUP_ID = "groupId"
        const val REQUEST_PERMISSION_CAMERA = 50
    }

    // Runs when the sync succeeds. It closes the dialog and opens the order home screen, adding a
    // variant id and group id when they can be found. finish is not called, so this screen stays
    // in the back stack.
    override fun onSyncFinished() {
        loadingDialog.dismissSafely()
        val intent = Intent(this, OrderHomeActivity::class.java)

        variantCode?.let {
            if (it.isNotEmpty()) {
                // An unknown code leaves the variantID extra out instead of failing.
                val variant = ProductVariant.findByCode(it)

                if (variant != null) {
                    intent.putExtra("variantID", variant.id)
                }
            }
        }

        getGroupId()?.let {
            intent.putExtra("groupId", it)
        }

        startActivity(intent)
    }

    // The Camera is read again on every tap. If none is found, or reading or writing its
    // parameters throws, a toast is shown and flashOff keeps its value. Turning the light on
    // prefers torch mode and falls back to flash-on. If neither mode is supported, nothing is
    // changed but flashOff still flips.
    private fun toggleFlash() {
        camera = findCameraField(cameraSource)

        camera?.let {
            try {
                val parameters = it.parameters

                if (!flashOff) {
                    val modes = parameters.supportedFlashModes

                    if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                    } else if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                        parameters.flashMode = Camera.Parameters.FLASH_MODE_ON
                    }
                } else {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                }

                camera?.parameters = parameters
                flashOff = !flashOff

            } catch (ex : Exception) {
                Toast.makeText(this, "Maaf, kami tidak dapat mengakses flash Anda.", Toast.LENGTH_SHORT).show()
            }
        } ?: Toast.makeText(this, "Maaf, kami tidak dapat mengakses flash Anda.", Toast.LENGTH_SHORT).show()
    }

    // Reads the Camera instance held by the camera source through reflection
    private fun findCameraField(source: CameraSource) : Camera? {
        // Looks for a declared field of type Camera. The return inside forEach leaves the whole
        // method, so only the first such field is read. The result is null when no such field
        // exists or the field holds null.
        CameraSource::class.java.declaredFields
                .filter { it.type == Camera::class.java }
                .forEach { field ->
                    field.isAccessible = true
                    return try {
                        val result = field[source]
                        if (result == null || result is Camera) result as Camera? else null
                    } catch (ex : IllegalAccessException) {
                        Toast.makeText(this, "Maaf, kami tidak dapat mengakses camera Anda.", Toast.LENGTH_SHORT).show()
                        null
                    }
                }

        return null
    }

    // Closes the dialog and passes the error to the shared API error handler before scanning
    // resumes.
    override fun onSyncError(anError: ANError) {
        loadingDialog.dismissSafely()
        BaseApiRequest.handleError(this@ScanQRStoreActivity, anError)

        // The preview restarts 2000 ms after the error so scanning can resume once the error has
        // been handled, unless the screen has been left by then.
        Handler(Looper.getMainLooper()).postDelayed({
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) showCameraPreview()
        }, 2000)
    }

    // Bundle.getInt gives 0 when the extras exist but lack the key, so a groupId of 0 is passed on
    // in that case. It is left out only when the intent has no extras.
    private fun getGroupId(): Int? {
        return intent.extras?.getInt(ARG_GROUP_ID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qr_store)

        val orderTypeInt = intent.getIntExtra(ARG_ORDER_TYPE, Order.Type.DINEIN.value)
        // Maps the int extra back to its Order.Type by value. A missing extra defaults to DINEIN.
        // An int that matches no type makes the !! throw.
        orderType = Order.Type.values().associateBy(Order.Type::value)[orderTypeInt]!!
        variantCode = intent.getStringExtra(ARG_VARIANT_CODE)

        presenter = InventorySyncPresenter(this, this)
        loadingDialog = LoadingDialog(this)

        alert = AlertDialog.Builder(this).apply {
            setPositiveButton("OK") { dialog, _ ->
                dialog.cancel()
                showCameraPreview()
            }

            setOnDismissListener {
                showCameraPreview()
            }
        }

        val barcodeDetector = BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build()

        cameraSource = CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(640, 480)
                .setAutoFocusEnabled(true)
                .build()

        cameraView.apply {
            holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) { }

                // The preview can only start once the surface exists, so permission is checked
                // here. On API 23 and later a missing permission is requested, and
                // onRequestPermissionsResult starts the preview. Older versions only show an error
                // dialog.
                override fun surfaceCreated(holder: SurfaceHolder) {
                    if (ContextCompat.checkSelfPermission(this@ScanQRStoreActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION_CAMERA)
                        } else {
                            DialogHelper.showErrorDialog(this@ScanQRStoreActivity, "Anda harus memperbolehkan akses kamera sebelum menggunakan fitur ini.")
                        }
                    } else {
                        showCameraPreview()
                    }
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) { }
            })
        }

        toggleFlashButton.setOnClickListener {
            toggleFlash()
        }

        barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() { }

            // Called off the main thread for each processed frame, and detections is assumed
            // non-null. Only the first detected code is used. The handling is posted through
            // scanQRTitle, so scanned is read and written on the main thread.
            override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
                val qrCodes = detections!!.detectedItems

                if (qrCodes.size() != 0) {
                    scanQRTitle.post {
                        if (scanned) return@post
                        scanned = true
                        val value = qrCodes.valueAt(0).displayValue
                        onQrCodeScanned(value)
                    }
                }
            }
        })

        backButton.setOnClickListener {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        loadingDialog.dismissSafely()
        cameraSource.stop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first result is checked, because a single permission is requested. A denial
        // only shows a toast and no preview starts.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showCameraPreview()
        } else {
            Toast.makeText(this, "Please grant the camera permission before to use the QR Scanner",
                    Toast.LENGTH_LONG).show()
        }
    }

    // Each start clears scanned, so the first code read after a restart is handled again. A
    // RuntimeException from start shows a toast and closes the screen.
    private fun showCameraPreview() {
        scanned = false
        try {
            cameraSource.start(cameraView.holder)
        } catch (ex: RuntimeException) {
            Toast.makeText(this, "Maaf, kami tidak dapat mengakses kamera Anda.", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    // Stops the camera first so no more frames arrive during the sync. It then vibrates for 1000
    // ms, using VibrationEffect on API 26 and later.
    fun onQrCodeScanned(result: String) {
        cameraSource.stop()

        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(1000)
            }
        }

        // The store id sits between "/dine-in/" and "/menus" in the scanned text
        val storeId = result.substringAfter("/dine-in/").substringBefore("/menus")

        // The dialog stays up until onSyncFinished, onSyncError or onPause closes it.
        loadingDialog.show()
        presenter.syncInventory(storeId, orderType)
    }
}
