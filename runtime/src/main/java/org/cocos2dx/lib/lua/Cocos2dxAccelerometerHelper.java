/*
 * Keeps one shared Cocos2dxAccelerometer and two flags recording whether the accelerometer and
 * compass were requested. The lifecycle handlers use the flags to turn sensors off in the
 * background and turn the requested ones back on in the foreground. getAccelerometer creates the
 * instance lazily from Cocos2dxHelper's activity. cleanAccelerometer clears both flags, disables
 * the instance and drops it.
 */
package org.cocos2dx.lib.lua;

import android.app.Activity;
import android.content.Context;

import org.cocos2dx.lib.Log;

public class Cocos2dxAccelerometerHelper {
    public static final String TAG = "Cocos2dxAccelerometerHelper";

    public static Cocos2dxAccelerometer sCocos2dxAccelerometer;
    public static boolean sAccelerometerEnabled = false;
    public static boolean sCompassEnabled = false;

    public static void initAccelerometer(Context context) {
        if (Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer == null) {
            Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer = new Cocos2dxAccelerometer(context);
        }
    }

    public static void cleanAccelerometer() {
        if (Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer == null) return;

        // Flags are cleared before the instance is dropped, so an instance created later starts
        // with no sensors requested.
        sAccelerometerEnabled = false;
        sCompassEnabled = false;

        Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer.disable();
        Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer = null;
    }

    public static Cocos2dxAccelerometer getAccelerometer() {
        if (Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer != null) {
            return Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer;
        }

        // Returns null, with an error log, when no instance exists and there is no activity to
        // build one from.
        final Activity activity = Cocos2dxHelper.getActivity();
        if (activity == null) {
            Log.e(TAG, "getAccelerometer activity is null");
            return null;
        }

        initAccelerometer(activity);
        return Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer;
    }

    // Enter background  &  Enter foreground
    public static void onEnterForeground() {
        if (Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer == null) return;
        if (sAccelerometerEnabled) {
            Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer.enableAccel();
        }

        if (sCompassEnabled) {
            Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer.enableCompass();
        }
    }

    public static void onEnterBackground() {
        if (Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer == null) return;

        // Disables the sensors but keeps the flags, which onEnterForeground reads to restore
        // exactly what was enabled.
        if (sAccelerometerEnabled || sCompassEnabled) {
            getAccelerometer().disable();
        }
    }

    public static float[] getAccelValue() {
        // Returns the instance's array field itself rather than a copy.
        return getAccelerometer().accelValues;
    }

    public static float[] getCompassValue() {
        return getAccelerometer().compassValues;
    }

    public static void enableAccelerometer() {
        // The flag is set before enabling so the request survives a background/foreground cycle.
        sAccelerometerEnabled = true;
        Cocos2dxAccelerometerHelper.getAccelerometer().enableAccel();
    }

    public static void disableAccelerometer() {
        sAccelerometerEnabled = false;
        Cocos2dxAccelerometerHelper.getAccelerometer().disable();
    }

    public static void enableCompass() {
        sCompassEnabled = true;
        Cocos2dxAccelerometerHelper.getAccelerometer().enableCompass();
    }

    public static void setAccelerometerInterval(float interval) {
        Cocos2dxAccelerometerHelper.getAccelerometer().setInterval(interval);
    }
}
