/*
 * Static helpers that expose Android device, package, memory, display and asset information to the
 * engine runtime. init stores the activity, its package name and the application AssetManager in
 * static fields. Most other methods read those fields, so init must run first, and clear resets
 * them, including the cached assets path. Lookups that can fail, such as the reflection-based
 * notch checks, package info and memory info, catch exceptions and return a fallback value (false,
 * an empty string, a message string, null or -1) instead of propagating.
 */
package org.cocos2dx.lib.lua;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.Locale;

import org.cocos2dx.lib.Log;

public final class AndroidHelper {

    public static final String TAG = "AndroidHelper";
    /**
     * Cached result of getAssetsPath. The empty string marks it as not yet resolved, and clear()
     * puts it back to that state so the next call searches again.
     */
    public static String sAssetsPath = "";
    public static AssetManager sAssetManager;
    public static boolean sCompassEnabled;
    public static String sPackageName;
    public static Activity sActivity;

    /**
     * The package name comes from the application info and the asset manager from the Application,
     * not the Activity. Must run before getAssetsPath, getVersion, getCocos2dxWritablePath or
     * getDPI can give real results.
     */
    public static void init(final Activity activity) {
        sActivity = activity;
        sPackageName = activity.getApplicationInfo().packageName;
        sAssetManager = activity.getApplication().getAssets();
    }

    public static void clear() {
        sAssetsPath = "";
        sAssetManager = null;
        sPackageName = null;
        sActivity = null;
    }


    /**
     * Returns free system memory as a loggable line. With no activity, or if the ActivityManager
     * query throws, it returns a fixed message instead of numbers.
     */
    public static String getAvailableMemory() {
        if (sActivity == null) {
            return "getAvailableMemory: null activity";
        }

        try {
            ActivityManager am = (ActivityManager) sActivity
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);

            // availMem is in bytes, and integer division by 1048576 (1024*1024) truncates to whole
            // MB, e.g. 3,221,225,472 bytes gives 3072MB.
            return "AvailMemory: " + mi.availMem / 1048576L + "MB ," + "IsLowMemory: "
                    + mi.lowMemory;
        } catch (Exception ex) {
            ex.printStackTrace();

        }


        return "getAvailableMemory: exception occur";
    }

    public static void printMemoryUsage(String label) {
        try {
            Runtime rt = Runtime.getRuntime();
            long MBSize = 1024 * 1024;
            // Used heap is the allocated heap minus its free part. Available is measured against
            // maxMemory, not the current heap size. Both are truncated to MB first, so
            // heapAvailableMB can be one MB off.
            long memUsed = (rt.totalMemory() - rt.freeMemory()) / MBSize;
            long heapLimitMB = rt.maxMemory() / MBSize;
            long heapAvailableMB = heapLimitMB - memUsed;

            // The system memory line is logged before the heap line, and both carry the caller's
            // label so entries from different call sites can be told apart.
            Log.i(TAG, label + "[MemoryInfo]" + getAvailableMemory());
            Log.i(TAG, label + "[HeapInfo]Used heap: " + memUsed + "MB" + ", max heap size: "
                    + heapLimitMB + "MB" + ", available heap size: " + heapAvailableMB + "MB");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks vendor-specific notch signals in a fixed order and stops at the first that reports
     * true. Each check returns false on any failure, so a device lacking all of them yields false.
     */
    public static boolean hasNotch(Context context) {
        return hasNotchInHuawei(context) || hasNotchInOppo(context) || hasNotchInVivo(context);
    }

    /**
     * OPPO判断是否有刘海屏.
     */
    public static boolean hasNotchInOppo(Context context) {
        try {
            // A device that does not declare this feature name returns false, and any exception
            // also maps to false.
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * VIVO判断是否有刘海屏.
     */
    public static boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        try {
            // The feature class is loaded by name, so on devices without it loadClass throws, the
            // catch logs the stack trace and ret stays false.
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            if (ftFeature != null) {
                Method get = ftFeature.getMethod("isFeatureSupport", int.class);
                if (get != null) {
                    // Calls isFeatureSupport with the flag 0x20 and unboxes the returned Boolean;
                    // a null return leaves ret false.
                    Object o = get.invoke(ftFeature, 0x00000020);
                    if (o != null) {
                        ret = (boolean) o;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 华为判断是否有刘海屏.
     */
    public static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // Same reflection pattern as hasNotchInVivo, but the queried method takes no
            // arguments.
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if (hwNotchSizeUtil != null) {
                Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
                if (get != null) {
                    Object o = get.invoke(hwNotchSizeUtil);
                    if (o != null) {
                        ret = (boolean) o;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns versionName from the package info. If sActivity is unset, the NullPointerException
     * is caught like any lookup failure and the empty string is returned.
     */
    public static String getVersion() {
        String version = "";
        try {
            PackageInfo pInfo = sActivity.getPackageManager().getPackageInfo(
                    sActivity.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getCocos2dxPackageName() {
        return sPackageName;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Resolves once and then serves the cached value. It prefers a main.*.obb expansion file in
     * <external storage>/Android/obb/<package>, otherwise the installed APK path from
     * ApplicationInfo.sourceDir. Example: with main.3.<package>.obb present there, the result is
     * that file's full path.
     */
    public static String getAssetsPath() {
        if (sAssetsPath.equals("")) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + getCocos2dxPackageName();
            // list returns null when the directory is missing or unreadable, which the null and
            // length check below handles.
            String[] filenames = new File(path).list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith("main.") && name.endsWith(".obb");
                }
            });

            String mainObb = "";
            if(filenames != null && filenames.length > 0) {
                // Only the first matching name is used. File.list gives no ordering guarantee, so
                // with several main OBB files the choice is not defined.
                mainObb = path + "/" + filenames[0];
            }

            // The OBB path is kept only if that file exists; in every other case the APK's
            // sourceDir becomes the assets path, which needs sActivity set.
            if(new File(mainObb).exists()){
                sAssetsPath = mainObb;
            }else{
                // use APK as assets.
                sAssetsPath = getActivity().getApplicationInfo().sourceDir;
            }
        }

        return sAssetsPath;
    }

    /**
     * Lists entry names under a path relative to the assets root. Returns null when init has
     * supplied no AssetManager or when listing throws, so callers must handle null.
     */
    public static String[] getAssetList(String path) {
        String[] assetList = null;
        if (getAssetManager() != null) {
            try {
                assetList = getAssetManager().list(path);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return assetList;
    }

    /**
     * Internal files directory of the app; requires init, since sActivity is dereferenced without
     * a check.
     */
    public static String getCocos2dxWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath();
    }

    public static AssetManager getAssetManager() {
        return sAssetManager;
    }

    public static boolean getCompassEnabled() {
        return sCompassEnabled;
    }

    public static void terminateProcess() {
        // Kills the current process by its own pid at once, so no further Activity lifecycle
        // callbacks run in this process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns -1 when the activity, window manager or default display is unavailable.
     */
    public static int getDPI() {
        int dpi = -1;

        // The do/while(false) block lets each missing dependency break straight to the return with
        // dpi still -1.
        do {
            if (sActivity == null)
                break;

            final DisplayMetrics dm = new DisplayMetrics();
            final WindowManager windowManager =
                    sActivity.getWindowManager();
            if (windowManager == null)
                break;

            final Display display = windowManager.getDefaultDisplay();
            if (display == null)
                break;

            display.getMetrics(dm);
            // Rebuilds a DPI value from the scale factor relative to the 160 dpi baseline,
            // truncated: density 2.75 gives 440, density 1.5 gives 240.
            dpi = (int) (160 * dm.density);

        } while (false);

        return dpi;
    }

    public static int getSDKVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 通过Build.PRODUCT判断是否是模拟器: PRODUCT为sdk或者包含_sdk、sdk_
     *
     * @return 返回true则为模拟器,反之为真机
     */
    public static final boolean isAndroidEmulator() {
        final String model = android.os.Build.MODEL;
        Log.d(TAG, "model=" + model);
        final String product = android.os.Build.PRODUCT;
        Log.d(TAG, "product=" + product);
        boolean isEmulator = false;
        if (product != null) {
            // PRODUCT counts as an emulator build when it is exactly sdk or contains _sdk or sdk_,
            // e.g. sdk_gphone_x86 matches. A null PRODUCT counts as a real device.
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        }
        Log.d(TAG, "isEmulator=" + isEmulator);
        return isEmulator;
    }
}
