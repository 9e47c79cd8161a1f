package com.yy.webgame.runtime.none;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.cocos2dx.lib.Log;
import org.cocos2dx.lib.js.Cocos2dxHelper;

/**
 * Device motion for one launcher. The sensors are reached through the launcher's activity, so
 * enable does nothing while that activity is gone. Sensor callbacks write the values and
 * getDeviceMotion hands them to the engine thread.
 */
public class Accelerometer implements SensorEventListener {
    public static final String TAG = "Accelerometer";

    public static class Acceleration {
        public float x;
        public float y;
        public float z;
    }

    public static class RotationRate {
        public float alpha;
        public float beta;
        public float gamma;
    }

    public static class DeviceMotion {
        public final Acceleration acceleration = new Acceleration();
        public final Acceleration accelerationIncludingGravity = new Acceleration();
        /**
         * Degrees per second, as in the W3C DeviceMotionEvent.
         */
        public final RotationRate rotationRate = new RotationRate();
    }

    public final DeviceMotion deviceMotion = new DeviceMotion();
    /**
     * Non-null only while the listeners are registered.
     */
    public SensorManager sensorManager;
    public int samplingPeriodUs = SensorManager.SENSOR_DELAY_GAME;

    public Accelerometer() {
    }

    public void enable(int launcherId) {
        if (sensorManager != null) {
            return;
        }
        Activity activity = Cocos2dxHelper.getActivity(launcherId);
        if (activity == null) {
            Log.w(TAG, "enable, activity is null, launcherId: " + launcherId);
            return;
        }
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), samplingPeriodUs);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), samplingPeriodUs);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), samplingPeriodUs);
    }

    public void disable(int launcherId) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    /**
     * interval is in seconds. Below 10 ms the game rate (SENSOR_DELAY_GAME) is used. Enabled
     * listeners are registered again with the new period.
     */
    public void setInterval(int launcherId, float interval) {
        samplingPeriodUs = interval < 0.01f ? SensorManager.SENSOR_DELAY_GAME : (int) (interval * 1000000);
        if (sensorManager != null) {
            disable(launcherId);
            enable(launcherId);
        }
    }

    public DeviceMotion getDeviceMotion() {
        return deviceMotion;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_LINEAR_ACCELERATION) {
            deviceMotion.acceleration.x = event.values[0];
            deviceMotion.acceleration.y = event.values[1];
            deviceMotion.acceleration.z = event.values[2];
        } else if (type == Sensor.TYPE_ACCELEROMETER) {
            deviceMotion.accelerationIncludingGravity.x = event.values[0];
            deviceMotion.accelerationIncludingGravity.y = event.values[1];
            deviceMotion.accelerationIncludingGravity.z = event.values[2];
        } else if (type == Sensor.TYPE_GYROSCOPE) {
            // The sensor gives rad/s.
            deviceMotion.rotationRate.alpha = (float) Math.toDegrees(event.values[0]);
            deviceMotion.rotationRate.beta = (float) Math.toDegrees(event.values[1]);
            deviceMotion.rotationRate.gamma = (float) Math.toDegrees(event.values[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
