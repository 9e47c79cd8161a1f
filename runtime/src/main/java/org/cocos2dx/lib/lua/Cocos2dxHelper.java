/*
 * Static bridge between an Android activity and the native engine, used through class-level state
 * rather than instances. init records the activity and, on its first call since the last clear,
 * sets up the audio, bitmap and vibrator helpers and hands the context and asset manager to native
 * code; clear undoes that setup and resets the flag so the next init repeats it. User defaults
 * live in one private SharedPreferences file, and each getter converts a value stored under
 * another type instead of failing. Work is routed to the GL thread through the static surface
 * view's queues, or to the UI thread through the current activity. WebSocket events are queued to
 * native code, and the JNI-named request methods go to the launcher's callback.
 */
package org.cocos2dx.lib.lua;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.cocos2dx.lib.ICocos2dxLauncher;
import org.cocos2dx.lib.ICocos2dxLauncherCallback;
import org.cocos2dx.lib.Log;

public class Cocos2dxHelper {
    public static final String TAG = "Cocos2dxHelper";
    public static final String PREFS_NAME = "Cocos2dxPrefsFile";
    public static Activity sActivity;

    public static Set<PreferenceManager.OnActivityResultListener> onActivityResultListeners = new LinkedHashSet<PreferenceManager.OnActivityResultListener>();

    public static Vibrator sVibrateService = null;

    /**
     * Guards the one-time setup in init; only clear sets it back to false.
     */
    public static boolean sInited = false;
    /**
     * Counts init calls and is never reset, so after init, clear, init the log reports instance 2.
     */
    public static int sInstanceIndex = 0;

    /**
     * Native methods need the engine library loaded before any call, or the JVM throws
     * UnsatisfiedLinkError.
     */
    public static native void nativeSetEditTextDialogResult(byte[] bytes);

    public static native void nativeSetAudioDeviceInfo(boolean isSupportLowLatency, int sampleRate, int bufferSize);

    public static native String nativeAddTextureByBytes(String path, byte[] data);

    public static native String nativeGetLZ4FileOffsetAndLength(String path, int[] offsetAndLength);

    public static native void nativeNotifyWebSocketOnOpen(String response, int id);

    public static native void nativeNotifyWebSocketOnStringMessage(String text, int id);

    public static native void nativeNotifyWebSocketOnBinaryMessage(byte[] data, int id);

    public static native void nativeNotifyWebSocketOnError(String error, int id);

    public static native void nativeNotifyWebSocketOnClose(String reason, int id);

    /**
     * Replaces the activity without running the one-time setup or bumping sInstanceIndex.
     */
    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static void init(Activity activity) {
        sActivity = activity;
        ++sInstanceIndex;
        Log.i(TAG, "init: activity: " + activity + ", lua-instance: " + sInstanceIndex);

        // A second init without clear in between only swaps sActivity; helpers and the native
        // context keep what the first call gave them.
        if (!sInited) {
            AndroidHelper.init(activity);

            AudioHelper.initAudioDeviceInfo(activity);
            AudioHelper.initAudio(activity);

            Cocos2dxBitmap.setContext(activity);
            sVibrateService = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);

            // AndroidHelper.init has run above, so the asset manager read here comes from the
            // helper set up for this activity.
            nativeSetContext(activity, AndroidHelper.getAssetManager());

            sInited = true;
        }
    }

    /**
     * After this, sActivity and sVibrateService are null, so preference methods and vibrate must
     * wait until init or setActivity supplies an activity again.
     */
    public static void clear() {
        AudioHelper.cleanAudio();
        Cocos2dxAccelerometerHelper.cleanAccelerometer();

        sActivity = null;
        sVibrateService = null;
        sInited = false;

        AndroidHelper.clear();

        Log.i(TAG, "clear-end, lua-instance: " + sInstanceIndex);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public static Activity getActivity() {
        return sActivity;
    }

    public static int getInstanceIndex() {
        return sInstanceIndex;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public static void setKeepScreenOn(boolean value) {
    	// Kept as an entry point but does nothing except log; the flag is ignored.
    	Log.e(TAG, "setKeepScreenOn was removed!");
    }
    
    /**
     * Duration is in seconds and is cast to whole milliseconds, e.g. 0.25 gives 250 and 0.0004
     * gives 0; requires init to have fetched the vibrator service.
     */
    public static void vibrate(float duration) {
    	sVibrateService.vibrate((long)(duration * 1000));
    }

	public static void onResume() {
		// Forwards the activity lifecycle to the accelerometer helper; onPause below is its
		// counterpart.
		Cocos2dxAccelerometerHelper.onEnterForeground();
	}

	public static void onPause() {
		Cocos2dxAccelerometerHelper.onEnterBackground();
	}

	public static native void nativeSetContext(final Context pContext, final AssetManager pAssetManager);
	
	public static void showDialog(final String title, final String message) {
		// Only logs; the title and message are not shown.
		Log.e(TAG, "showDialog was removed!");
	}
	
	public static void setEditTextDialogResult(final String pResult) {
		try {
			// The string is encoded on the calling thread and only the bytes cross to the GL
			// thread; if no surface view exists, runOnGLThread drops the result.
			final byte[] bytesUTF8 = pResult.getBytes("UTF8");
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxHelper.nativeSetEditTextDialogResult(bytesUTF8);
				}
			});
		} catch (UnsupportedEncodingException e) {
		}
	}

	// ===========================================================
    // User Defaults
    // ===========================================================

    public static boolean getBoolForKey(String key, boolean defaultValue) {
		// getBoolean throws when the key was stored under another type, so the fallback reads the
		// raw value: Integer 2 gives true, Float 0.0 gives false, String "TRUE" gives true because
		// parseBoolean ignores case, and any other type keeps defaultValue.
		SharedPreferences p = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        boolean value = defaultValue;
        try {
            value = p.getBoolean(key, defaultValue);
        } catch (Exception e) {
        	e.printStackTrace();
        	Object v = p.getAll().get(key);
        	if (v instanceof String)
			value = Boolean.parseBoolean(v.toString());
        	else if (v instanceof Integer)
			value = ((Integer)v).intValue() != 0;
        	else if (v instanceof Float)
			value = (Float)v != 0.f;
        }
		return value;
	}

    public static int getIntegerForKey(String key, int defaultValue) {
		SharedPreferences p = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        int value = defaultValue;
        try {
            // A missing key returns defaultValue without throwing; the fallback only handles a
            // mismatched stored type.
            value = p.getInt(key, defaultValue);
        } catch (Exception e) {
        	e.printStackTrace();
        	Object v = p.getAll().get(key);
        	// Float 3.9 truncates to 3, String "12" parses to 12 while "1.5" keeps defaultValue,
        	// Boolean true gives 1, and Boolean false keeps defaultValue rather than 0.
        	if (v instanceof String) {
        		try {
        			value = Integer.parseInt(v.toString());
        		} catch (NumberFormatException notANumber) {
        			// Not a whole number: defaultValue stays.
        		}
        	}
        	else if (v instanceof Float)
			value = ((Float)v).intValue();
        	else if (v instanceof Boolean && ((Boolean)v).booleanValue())
			value = 1;
        }
		return value;
	}

    public static float getFloatForKey(String key, float defaultValue) {
		SharedPreferences p = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        float value = defaultValue;
        try {
            // Integer 7 becomes 7.0, String "2.5" parses to 2.5, Boolean true gives 1.0, and
            // Boolean false or an unparsable string keeps defaultValue.
            value = p.getFloat(key, defaultValue);
        } catch (Exception e) {
        	e.printStackTrace();
        	Object v = p.getAll().get(key);
        	if (v instanceof String) {
        		try {
        			value = Float.parseFloat(v.toString());
        		} catch (NumberFormatException notANumber) {
        			// Not a number: defaultValue stays.
        		}
        	}
        	else if (v instanceof Integer)
			value = ((Integer)v).floatValue();
        	else if (v instanceof Boolean && ((Boolean)v).booleanValue())
          value = 1.f;
        }
		return value;
	}

    public static double getDoubleForKey(String key, double defaultValue) {
        // Doubles are stored and read as floats, so a saved 0.1 reads back as about 0.10000000149,
        // and the default is narrowed the same way.
        return getFloatForKey(key, (float)defaultValue);
	}

    public static String getStringForKey(String key, String defaultValue) {
		SharedPreferences p = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String value = defaultValue;
        try {
            value = p.getString(key, defaultValue);
        } catch (Exception e) {
        	e.printStackTrace();
        	// A mismatched stored value is returned as its toString text, e.g. Integer 5 gives
        	// "5".
        	value = p.getAll().get(key).toString();
        }
		return value;
	}

    public static void setBoolForKey(String key, boolean value) {
    	SharedPreferences p = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = p.edit();
		ed.putBoolean(key, value);
		// apply updates the in-memory preferences at once, so a following get sees the value,
		// while the disk write finishes in the background; every setter below does the same.
		ed.apply();
	}

    public static void setIntegerForKey(String key, int value) {
    	SharedPreferences p = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = p.edit();
		ed.putInt(key, value);
		ed.apply();
	}

    public static void setFloatForKey(String key, float value) {
    	SharedPreferences p = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = p.edit();
		ed.putFloat(key, value);
		ed.apply();
	}

    public static void setDoubleForKey(String key, double value) {
    	SharedPreferences p = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = p.edit();
        // Narrowed to float so getDoubleForKey, which reads through getFloat, finds a matching
        // type.
        ed.putFloat(key, (float)value);
		ed.apply();
	}

    public static void setStringForKey(String key, String value) {
    	SharedPreferences p = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = p.edit();
		ed.putString(key, value);
		ed.apply();
	}
  
    public static void deleteValueForKey(String key) {
        SharedPreferences preferences = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        // After removal, every getter returns its defaultValue for this key.
        ed.remove(key);
        ed.apply();
    }
	
    /**
     * Decodes with fromCharset, then re-encodes with toCharset, so "é" as two UTF-8 bytes becomes
     * one ISO-8859-1 byte; an unknown charset name logs and returns null.
     */
    public static byte[] conversionEncoding(byte[] text, String fromCharset, String toCharset){
        try {
            String str = new String(text, fromCharset);
            return str.getBytes(toCharset);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "conversionEncoding failed ,exception is " + e.toString());
            return null;
        }
    }

    public static void runOnGLThread(Runnable runnable)
    {
        // A null runnable or a missing surface view is logged and dropped, so the runnable never
        // runs.
        if (runnable == null)
        {
            Log.w(TAG, "runOnGLThread, runnable is null");
            return;
        }
        GLSurfaceViewEx view = Cocos2dxGLSurfaceView.mCocos2dxGLSurfaceView;
        if (view == null)
        {
            Log.w(TAG, "runOnGLThread, glView is null");
            return;
        }
        // Queued to the surface view, which runs it later on its GL thread.
        view.queueEvent(runnable);
    }
    
    public static void runOnGLThreadInEndQueue(Runnable runnable)
    {
    	if (runnable == null)
        {
            Log.w(TAG, "runOnGLThreadInEndQueue, runnable is null");
            return;
        }
    	GLSurfaceViewEx view = Cocos2dxGLSurfaceView.mCocos2dxGLSurfaceView;
        if (view == null)
        {
            Log.w(TAG, "runOnGLThreadInEndQueue, glView is null");
            return;
        }
        // Uses the view's end queue instead of queueEvent; null handling matches runOnGLThread.
        view.queueEndEvent(runnable);
    }
    
    public static void runOnUiThread(final Runnable r){
        if (r == null)
        {
            Log.w(TAG, "runOnUiThread, r is null");
            return;
        }
        final Activity activity = getActivity();
        if (activity == null)
        {
            Log.w(TAG, "runOnUiThread activity is null");
            return;
        }
        // Activity.runOnUiThread runs the runnable at once when called on the UI thread, otherwise
        // it posts it.
        activity.runOnUiThread(r);
    }

    public static void notifyWebSocketOnOpen(final String response,final int id){
        // Every WebSocket notification goes through the end queue, and the native call runs on the
        // GL thread with the captured arguments; with no surface view the event is lost.
        Cocos2dxHelper.runOnGLThreadInEndQueue(new Runnable(){
                @Override
                public void run() {
                Cocos2dxHelper.nativeNotifyWebSocketOnOpen(response,id);
            }
        });
        
    }
    public static void notifyWebSocketOnStringMessage(final String text,final int id){
        Cocos2dxHelper.runOnGLThreadInEndQueue(new Runnable(){
                @Override
                public void run() {
                Cocos2dxHelper.nativeNotifyWebSocketOnStringMessage(text,id);
            }
        });
    }
    public static void notifyWebSocketOnBinaryMessage(final byte[] data,final int id){
        Cocos2dxHelper.runOnGLThreadInEndQueue(new Runnable(){
                @Override
                public void run() {
                Cocos2dxHelper.nativeNotifyWebSocketOnBinaryMessage(data,id);
            }
        });
    }
    public static void notifyWebSocketOnError(final String error,final int id){
        Cocos2dxHelper.runOnGLThreadInEndQueue(new Runnable(){
                @Override
                public void run() {
                Cocos2dxHelper.nativeNotifyWebSocketOnError(error,id);
            }
        });
    }
    public static void notifyWebSocketOnClose(final String reason,final int id){
        Cocos2dxHelper.runOnGLThreadInEndQueue(new Runnable(){
                @Override
                public void run() {
                Cocos2dxHelper.nativeNotifyWebSocketOnClose(reason,id);
            }
        });
    }
    
    //requestWebSocket to be opened in java
    public static void onWebSocketRequestOpenJNI(final String url, final String socketid,final int luaid){
    	// With no launcher the request is dropped silently; with a launcher but no callback it is
    	// logged and dropped; the three methods below follow the same pattern.
    	ICocos2dxLauncher launcher = Cocos2dxLuaLauncher.getLauncher();
    	if (launcher != null){
    		ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
    		if(callback != null){
    			callback.onWebSocketRequestOpen(url, socketid, luaid);
    		}else{
    			Log.e(TAG, "onWebSocketRequestOpenJNI, ICocos2dxLauncherCallback is null!");
    		}
    	}
    }
    //request websocket string data to be send in java
    public static void onWebSocketRequestSendStringJNI(final String text, final int luaid){
    	ICocos2dxLauncher launcher = Cocos2dxLuaLauncher.getLauncher();
    	if (launcher != null){
    		ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
    		if(callback != null){
    			callback.onWebSocketRequestSendString(text, luaid);
    		}else{
    			Log.e(TAG, "onWebSocketRequestOpenJNI, ICocos2dxLauncherCallback is null!");
    		}
    	}
    }
    //request websocket binary data to be sent in java
    public static void onWebSocketRequestSendBinaryJNI(final byte[] data, final int luaid){
    	ICocos2dxLauncher launcher = Cocos2dxLuaLauncher.getLauncher();
    	if (launcher != null){
    		ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
    		if(callback != null){
    			callback.onWebSocketRequestSendBinary(data, luaid);
    		}else{
    			Log.e(TAG, "onWebSocketRequestOpenJNI, ICocos2dxLauncherCallback is null!");
    		}
    	}
    }
    //request websocket to be close in java
    public static void onWebSocketRequestCloseJNI(final int luaid){
    	ICocos2dxLauncher launcher = Cocos2dxLuaLauncher.getLauncher();
    	if (launcher != null){
    		ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
    		if(callback != null){
    			callback.onWebSocketRequestClose(luaid);
    		}else{
    			Log.e(TAG, "onWebSocketRequestOpenJNI, ICocos2dxLauncherCallback is null!");
    		}
    	}
    }
    
    /**
     * Does nothing when no surface view exists.
     */
    public static void dumpQueueEvent(){
    	GLSurfaceViewEx view = Cocos2dxGLSurfaceView.mCocos2dxGLSurfaceView;
    	if (view != null)
        {
            view.dumpQueueEvent();
        }
    }
}
