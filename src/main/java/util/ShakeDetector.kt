/*
 * Turns raw accelerometer readings into a running shake count. The caller sets the listener first
 * and registers the detector with a SensorManager. Each onSensorChanged call then drops the
 * reading, starts a new count or adds to the current one. The time and count of the last shake are
 * kept between events.
 */
package util

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import kotlin.math.sqrt

/**
 * Counts shakes from accelerometer events: a reading above SHAKE_THRESHOLD_GRAVITY g is one shake,
 * readings closer than SHAKE_SLOP_TIME_MS to the last shake belong to it, and a pause longer than
 * SHAKE_COUNT_RESET_TIME_MS starts the count again from 1. The listener gets the running count.
 */
class ShakeDetector : SensorEventListener {

    private var onShakeCount: ((count: Int) -> Unit)? = null
    // Far in the past, so the first strong reading always counts.
    private var shakeTimestamp = Long.MIN_VALUE
    private var shakeCount = 0

    fun setOnShakeCountListener(listener: (count: Int) -> Unit) {
        onShakeCount = listener
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent) {
        // With no listener set, readings are dropped and nothing is counted, so shakes before
        // setOnShakeCountListener are lost.
        val listener = onShakeCount ?: return

        // Each axis in units of g; about 1 at rest, whichever way the device lies.
        val gX = event.values[0] / SensorManager.GRAVITY_EARTH
        val gY = event.values[1] / SensorManager.GRAVITY_EARTH
        val gZ = event.values[2] / SensorManager.GRAVITY_EARTH
        // The vector length in g. For example, a flat device reads (0, 0, 9.81), which gives 1.0.
        // A jolt reading (20, 15, 9.81) gives sqrt(2.04² + 1.53² + 1²) ≈ 2.74, which is above 2.7
        // and counts.
        val gForce = sqrt(gX * gX + gY * gY + gZ * gZ)

        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            val now = SystemClock.elapsedRealtime()
            // A dropped reading does not move shakeTimestamp. A strong reading every 100 ms
            // therefore counts once per 500 ms.
            if (shakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                return
            }
            // With shakes at 1000, 1600 and 5000 ms the counts are 1, 2 and then 1, since 5000 >
            // 1600 + 3000. Long.MIN_VALUE + 3000 is below any elapsedRealtime, so the first shake
            // takes this branch.
            if (shakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                shakeCount = 0
            }
            shakeTimestamp = now
            shakeCount++
            listener(shakeCount)
        }
    }

    companion object {
        private const val SHAKE_THRESHOLD_GRAVITY = 2.7f
        private const val SHAKE_SLOP_TIME_MS = 500
        private const val SHAKE_COUNT_RESET_TIME_MS = 3000
    }
}
