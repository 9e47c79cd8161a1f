/*
 * Static helpers for the Android host. The StrictMode methods enable, pause and resume a thread
 * policy through two shared static flags, and pause and resume do nothing until initStrictMode has
 * run. reLayoutChildren forces a view to re-measure and re-lay out at its current size. The
 * remaining methods probe display traits: whether a navigation bar is shown, how tall the system
 * bar is, and whether the screen has a notch. These probes use reflection and catch every
 * exception, so a missing class or method yields false or 0 instead of a crash.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class Cocos2dxUtils {
    public static final String TAG = "Cocos2dxUtils";
    /**
     * Set once by initStrictMode and never cleared here; pause and resume both check it before
     * doing anything.
     */
    public static boolean sIsStrictModeEnabled = false;
    /**
     * True from a pauseStrictMode until the next resumeStrictMode, so a second pause or a second
     * resume in a row is ignored.
     */
    public static boolean sIsStrictModePaused = false;

    public static void initStrictMode() {
        // A repeated init call only undoes a pause, so the policies are not rebuilt while
        // StrictMode is already enabled.
        if (sIsStrictModeEnabled) {
            resumeStrictMode();
            return;
        }
        Log.d(TAG, "initStrictMode ...");
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .penaltyDialog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
        sIsStrictModeEnabled = true;
    }

    public static void pauseStrictMode() {
        if (!sIsStrictModeEnabled) {
            return;
        }

        if (sIsStrictModePaused) {
            return;
        }

        Log.d(TAG, "pauseStrictMode");

        // Builder(threadPolicy) starts from the current policy, and permitAll then turns off all
        // detection on this thread; the VM policy stays active.
        StrictMode.ThreadPolicy threadPolicy =  StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy)
                .permitAll()
                .build());

        sIsStrictModePaused = true;
    }

    public static void resumeStrictMode() {
        if (!sIsStrictModeEnabled) {
            return;
        }

        if (!sIsStrictModePaused) {
            return;
        }

        Log.d(TAG, "resumeStrictMode");

        // Rebuilds the same thread policy initStrictMode set rather than restoring the one read at
        // pause, so a policy changed elsewhere in between is replaced.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .penaltyDialog()
                .build());

        sIsStrictModePaused = false;
    }

    public static void reLayoutChildren(View view) {
        if (null == view) return;

        // EXACTLY specs equal to the last measured size make the view keep its size, while measure
        // and layout still run again over its children.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));

        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * 判断设备是否含有底部navigation bar
     * @param context
     * @return true: 含有
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        if (context == null) return false;

        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // The framework boolean resource is looked up by name; an id of 0 means it does not exist,
        // and the default of false stands.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is reached by reflection. A value of "1" forces false and "0"
            // forces true, overriding the resource, while any other value keeps the resource
            // result.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    public static int getVirtualBarHeight(Context context, boolean isLandscape) {
        int virtualBarHeight = 0;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // getRealMetrics fills dm with the full display size, while getSize gives the area left
        // for the app, and their difference is the bar size. For example, a real height of 2340
        // and a usable height of 2208 in portrait give 132.
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            Point outPoint = new Point();
            windowManager.getDefaultDisplay().getSize(outPoint);
            // In landscape the bar is taken to lie along a side, so widths are compared; in
            // portrait, heights are compared.
            virtualBarHeight = isLandscape ? (screenWidth - outPoint.x) : (screenHeight - outPoint.y);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return virtualBarHeight;
    }
    public static boolean hasNotch(Context context) {
        // The || short-circuits, so a later probe runs only if every earlier one returned false,
        // and each probe returns false on any exception.
        return hasNotchInHuawei(context) || hasNotchInOppo(context) || hasNotchInVivo(context);
    }
    public static boolean hasNotchInOppo(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            return false;
        }
    }
    public static boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            if (ftFeature != null) {
                Method get = ftFeature.getMethod("isFeatureSupport", int.class);
                if (get != null) {
                    Object valObj = get.invoke(ftFeature, 0x00000020);
                    if (valObj != null) {
                        // The reflective result is boxed, so it is unboxed to boolean here; a null
                        // result leaves ret false.
                        ret = (boolean) valObj;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if (hwNotchSizeUtil != null) {
                Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
                if (get != null) {
                    Object valObj = get.invoke(hwNotchSizeUtil);
                    if (valObj != null) {
                        ret = (boolean) valObj;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
