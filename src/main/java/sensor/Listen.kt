/*
 * Shake detector over the accelerometer. start registers this object with the sensor manager once
 * and stop releases it, so a start after a stop registers again. onSensorChanged counts strong
 * readings within a time window and calls the listener.
 */
package sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Watches the accelerometer and tells the listener when the device is shaken: three readings
 * above SHAKE_G within SHAKE_WINDOW_MS. After a trigger it stays quiet for SHAKE_WINDOW_MS.
 */
class Listen(private val listener: Listener) : SensorEventListener {

    interface Listener {
        fun onSensorTriggered()
    }

    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var firstShakeTime = 0L
    private var lastTriggerTime = 0L
    private var shakeCount = 0

    /** Returns false when there is no sensor manager or the device has no accelerometer. */
    fun start(sensorManager: SensorManager?, sensorDelay: Int): Boolean {
        // If already started, this returns true without registering again, so a new sensorDelay is
        // ignored until stop.
        if (accelerometer != null) {
            return true
        }
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return false
        this.sensorManager = sensorManager
        accelerometer = sensor
        sensorManager.registerListener(this, sensor, sensorDelay)
        return true
    }

    fun stop() {
        val sensor = accelerometer ?: return
        sensorManager?.unregisterListener(this, sensor)
        sensorManager = null
        accelerometer = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        // The acceleration magnitude in units of gravity, so a device at rest reads about 1. A
        // reading of exactly SHAKE_G still counts.
        val gForce = Math.sqrt((x * x + y * y + z * z).toDouble()) / SensorManager.GRAVITY_EARTH
        if (gForce < SHAKE_G) {
            return
        }
        val now = System.currentTimeMillis()
        if (now - lastTriggerTime < SHAKE_WINDOW_MS) {
            return
        }
        // The window runs from the first counted reading. Readings at 0, 400 and 800 ms trigger;
        // readings at 0 and 1200 ms restart the count, with 1200 becoming the first of a new
        // window.
        if (shakeCount == 0 || now - firstShakeTime > SHAKE_WINDOW_MS) {
            firstShakeTime = now
            shakeCount = 0
        }
        shakeCount++
        if (shakeCount >= SHAKE_COUNT) {
            shakeCount = 0
            lastTriggerTime = now
            listener.onSensorTriggered()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    companion object {
        private const val SHAKE_G = 2.5
        private const val SHAKE_WINDOW_MS = 1000L
        private const val SHAKE_COUNT = 3
    }
}
