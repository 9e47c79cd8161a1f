/*
 * Registers this one listener with the system sensor manager for the accelerometer and the
 * magnetic sensor at the game rate. Each reading is copied into the public three-element arrays,
 * and accelerometer readings also go with their event timestamp to
 * Cocos2dxGLSurfaceView.queueAccelerometer. enableAccel, enableCompass and setInterval each
 * register, and disable unregisters the listener from both sensors at once.
 */
package org.cocos2dx.lib.lua;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and the magnetic sensor. The last values are kept for native
 * polling, and accelerometer events are also queued to the engine on the GL thread.
 */
public class Cocos2dxAccelerometer implements SensorEventListener {
    public static final String TAG = "Cocos2dxAccelerometer";

    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private final Sensor mCompass;

    public float[] accelValues = new float[3];
    public float[] compassValues = new float[3];

    public static native void onSensorChanged(final float x, final float y, final float z, final long timestamp);

    public Cocos2dxAccelerometer(final Context context) {
        this.mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.mAccelerometer = this.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.mCompass = this.mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void enableAccel() {
        this.mSensorManager.registerListener(this, this.mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void enableCompass() {
        this.mSensorManager.registerListener(this, this.mCompass, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * The interval is in seconds; the sensor rate is given in microseconds.
     */
    public void setInterval(float interval) {
        // The float is scaled and truncated to an int, e.g. 0.5 s gives 500000 µs.
        this.mSensorManager.registerListener(this, this.mAccelerometer, (int) (interval * 1000000));
    }

    public void disable() {
        // With no sensor argument this stops both the accelerometer and the compass; there is no
        // way to stop just one.
        this.mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(final SensorEvent sensorEvent) {
        // One listener serves both sensors, so the event's sensor type picks which array is
        // updated.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            this.accelValues[0] = sensorEvent.values[0];
            this.accelValues[1] = sensorEvent.values[1];
            this.accelValues[2] = sensorEvent.values[2];

            // The arrays are filled before forwarding, so a native poll sees the same values that
            // are queued.
            Cocos2dxGLSurfaceView.queueAccelerometer(sensorEvent.values[0], sensorEvent.values[1],
                    sensorEvent.values[2], sensorEvent.timestamp);
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            this.compassValues[0] = sensorEvent.values[0];
            this.compassValues[1] = sensorEvent.values[1];
            this.compassValues[2] = sensorEvent.values[2];
        }
    }

    /**
     * Accuracy changes are ignored; readings are stored whatever their accuracy.
     */
    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
}
