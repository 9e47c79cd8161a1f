/*
 * Holds per-launcher runtime state as public fields that other classes read and write directly:
 * paths, mode flags, weak references to the activity, launcher and edit box, local-storage
 * settings and two vibration controllers. The local-storage code in Cocos2dxLocalStorage reads
 * mIsLocalStorageInSubThread and creates and clears mDatabase under its shared lock.
 * getVibratorInterface picks one controller according to mVibratorInThread and builds it on first
 * use. endVibrator cancels and drops both controllers.
 */
package org.cocos2dx.lib.js;

import android.app.Activity;
import android.os.Vibrator;

import com.yy.webgame.runtime.none.Accelerometer;
import com.yy.webgame.runtime.none.LocalStorageDatabase;
import com.yy.webgame.runtime.none.PatternVibrator;
import com.yy.webgame.runtime.none.SystemVibrator;
import com.yy.webgame.runtime.none.VibrationController;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.ICocos2dxLauncher;

public class Cocos2dxHelperData {
    public String mStartGameErrorMsg;

    public Cocos2dxHelper.OnGameInfoUpdatedListener mOnGameInfoUpdatedListener;
    public String mSharedDir;
    public String mSharedWritableDir;
    public String mGamePath;
    public String mGameUrl;
    public String mWritablePath;
    public long mGLThreadID = -1;

    public boolean mIsLocalStorageInited = false;
    /**
     * Set by Cocos2dxLocalStorage.initJNI and nulled by destroyJNI, always while holding
     * Cocos2dxLocalStorage.LOCK.
     */
    public LocalStorageDatabase mDatabase;
    /**
     * When true, init, destroy, setItem, removeItem and clear run on the shared storage thread.
     * Reads always run on the calling thread.
     */
    public boolean mIsLocalStorageInSubThread = true;
    public boolean mIsAsyncDestroySLObject = true;
    public boolean mIsAsyncWriteV8Bytecode = true;

    public int mGameMode = -1;

    public WeakReference<Cocos2dxEditBox> mEditBox;
    public WeakReference<ICocos2dxLauncher> mLauncher;
    public boolean mUseWebSocketProxy = false;
    public boolean mIsARGame;

    public boolean mIsTransparentGLSurfaceView = false;
    public boolean mUseWebAudio = false;

    public WeakReference<Activity> mActivity;
    public boolean mIsInitialized = false;

    /**
     * for accelerometer
     */
    public boolean mAccelerometerEnabled;
    public Accelerometer mCocos2dxAccelerometer;
    /**
     * for device Motion
     */
    public float[] mDeviceMotionValues= new float[9];

    public boolean mCloseLoadingViewByGame = false;
    public String mGameCacheDir;
    public String mGameWritablePath;

    public boolean mIsStartGameCallbackInvoked = false;
    public boolean mIsSeparateThread = false;
    public boolean mVibratorInThread = true;
    public VibrationController mVibratorInterfaceNormal = null;
    public VibrationController mVibratorInterfaceThread = null;
    public boolean mIsThreadInspectorEnabled = false;
    public boolean mIsStartGameInvoked = false;
    public boolean mIsOpenDebugView = false;

    public int mScreenWidth = 0;
    public int mScreenHeight = 0;

    public boolean mStopHandleTouchAndKeyEvents = false;
    /**
     * Nulling each field after cancel matters because getVibratorInterface only builds a
     * controller when its field is null. The next call then gets a new, started controller instead
     * of a cancelled one.
     */
    public void endVibrator() {
        if(mVibratorInterfaceNormal != null){
            mVibratorInterfaceNormal.cancel();
            mVibratorInterfaceNormal = null;
        }
        if(mVibratorInterfaceThread != null){
            mVibratorInterfaceThread.cancel();
            mVibratorInterfaceThread = null;
        }

    }

    public VibrationController getVibratorInterface(int gameLauncherID, Vibrator vibrator) {
        // The flag is checked on every call, so changing it switches between the two cached
        // controllers without cancelling the other one.
        if (mVibratorInThread) {
            if (mVibratorInterfaceThread == null) {
                // start() is called only here, once per new PatternVibrator, so a cached
                // thread-mode controller has always been started already.
                mVibratorInterfaceThread = new PatternVibrator(vibrator);
                ((PatternVibrator)mVibratorInterfaceThread).start();
            }
            return mVibratorInterfaceThread;
        } else {
            if(mVibratorInterfaceNormal == null){
                mVibratorInterfaceNormal = new SystemVibrator(vibrator);
            }
            return mVibratorInterfaceNormal;
        }
    }

    public void setGamePath(String gamePath){
        this.mGamePath = gamePath;
    }
}
