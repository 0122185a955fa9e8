/*
 * Runs the shake-to-win start screen: while it is resumed, accelerometer shakes are counted and
 * the fifth shake plays the game. On devices without an accelerometer, a button is shown instead.
 * Each onResume rebuilds the sensor listener, registers it and asks ParticipationHelper whether
 * play is allowed; an error or a reached limit unregisters it and sends the user back to
 * MainActivity. playGame vibrates, calls the "games/play" endpoint and hands the JSON response to
 * GameResultActivity. onPause unregisters the listener, and a RESULT_OK from the result screen
 * closes this one.
 */
package burgerking.id.android.activities.games

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import app.ids.ResourceIds
import app.network.ResponseListener
import app.util.AppConstants
import app.util.BaseApiRequest
import app.util.ParticipationHelper
import util.ShakeDetector
import app.util.gameStartPage

import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.dialogs.LoadingDialog

import com.androidnetworking.error.ANError
import com.facebook.drawee.view.SimpleDraweeView

import org.json.JSONObject

class ShakeToWinActivity : AppCompatActivity() {

    lateinit var sensorManager: SensorManager
    /**
     * Assigned only when an accelerometer exists, in the same branch that creates shakeListener.
     * Every registration checks that shakeListener is non-null, so this is never read before it is
     * assigned.
     */
    lateinit var sensor: Sensor
    private var shakeListener: ShakeDetector? = null

    lateinit var loadingDialog: LoadingDialog

    /**
     * Compared with ==, so the game plays only on the fifth counted shake: counts of 4 and 6 do
     * nothing.
     */
    private val shakeThreshold = 5

    fun findViewCached(id: Int): View? {
        if (viewCache[id] == null) {
            findViewById<View?>(id).also { view -> view?.let { viewCache.put(id, it) } }
        }
        return viewCache[id]
    }

    private val viewCache = LinkedHashMap<Int, View>()

    fun checkGameAvailability() {
        initSensors()

        // Registered before the participation check answers, so shakes are already counted while
        // the loading dialog is up.
        shakeListener?.let { sensorManager.registerListener(it, sensor, SensorManager.SENSOR_DELAY_UI) }

        loadingDialog.show()

        ParticipationHelper.checkCanParticipate(this, object : ParticipationHelper.ParticipationListener {
            // Only the loading dialog is dismissed here. The listener registered above stays
            // active, which is what lets shaking start a play.
            override fun onCanParticipate(response: JSONObject) {
                loadingDialog.dismissSafely()
            }

            override fun onError() {
                if (isFinishing) {
                    return
                }

                loadingDialog.dismissSafely()
                // No play: shakes behind the dialog count no more.
                shakeListener?.let { sensorManager.unregisterListener(it) }

                AlertDialog.Builder(this@ShakeToWinActivity)
                    .setMessage("Sorry, we had trouble to processing your request, please try again later.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { dialog, which ->
                        val intent = Intent(this@ShakeToWinActivity, MainActivity::class.java)
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    })
                    .show()
            }

            override fun onLimitReached() {
                if (isFinishing) {
                    return
                }

                loadingDialog.dismissSafely()
                // No play: shakes behind the dialog count no more.
                shakeListener?.let { sensorManager.unregisterListener(it) }

                AlertDialog.Builder(this@ShakeToWinActivity)
                    .setMessage("You can't participate to this game")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { dialog, which ->
                        val intent = Intent(this@ShakeToWinActivity, MainActivity::class.java)

                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    })
                    .show()
            }

        })
    }

    /**
     * Click handler for the fallback button that is shown when the device has no accelerometer.
     */
    fun getCouponOnclick(view: View) {
        playGame()
    }

    fun backOnClick(view: View) {
        finish()
    }

    fun playGame() {
        loadingDialog.show()
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // On API 26 and up a VibrationEffect gives a one-second pulse; older versions use the
        // millisecond overload, here two seconds.
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(2000)
            }
        }
        // loadingDialog stays visible until one of the two callbacks below dismisses it.
        val request = BaseApiRequest.buildGetRequest(this, "games/play")
        request.getAsJSONObject(object : ResponseListener{
            override fun onError(e: ANError?) {
                loadingDialog.dismissSafely()
                BaseApiRequest.handleError(this@ShakeToWinActivity, e!!)
            }

            override fun onResponse(response: JSONObject) {
                loadingDialog.dismissSafely()

                val intent = Intent(this@ShakeToWinActivity, GameResultActivity::class.java)
                intent.putExtra("data", response.toString())
                // The whole response is passed as a string in "data", and GameResultActivity
                // parses it back into a JSONObject.
                startActivityForResult(intent, AppConstants.gameResultRequestCode)
            }

        })
    }

    fun initSensors() {
        // init sensors
        // Get an instance of the SensorManager

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Without an accelerometer the coupon button is shown instead, so the game can still be
        // played by tapping.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            (findViewCached(ResourceIds.getCouponButton) as Button).visibility = View.GONE
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!!
            shakeListener = ShakeDetector()
            // the game starts once the shake count reaches the threshold
            shakeListener!!.setOnShakeCountListener { count ->
                if (count == shakeThreshold) {
                    playGame()
                }
            }
        } else {
            (findViewCached(ResourceIds.getCouponButton) as Button).visibility = View.VISIBLE
            Toast.makeText(
                this,
                "Sorry, there are no accelerometers on your device.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // GameResultActivity sets RESULT_OK only after a voucher detail screen returns RESULT_OK,
        // so only then does this screen close. Play Again there finishes without a result and
        // leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == AppConstants.gameResultRequestCode){
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_start)

        loadingDialog = LoadingDialog(this)

        (findViewCached(ResourceIds.backgroundImage) as SimpleDraweeView).setImageURI(gameStartPage)

        // onResume calls initSensors again through checkGameAvailability, which replaces the
        // listener created here before anything is registered.
        initSensors()
    }

    override fun onPause() {
        super.onPause()
        loadingDialog.dismissSafely()
        // Unregistering stops shake counting while the result screen or any other screen is in
        // front; onResume registers the listener again.
        shakeListener?.let { sensorManager.unregisterListener(it) }
    }

    override fun onResume() {
        super.onResume()
        checkGameAvailability()
    }
}
