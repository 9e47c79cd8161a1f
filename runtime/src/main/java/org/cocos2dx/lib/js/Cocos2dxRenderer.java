/*
 * Drives one launcher's game runtime from GL frame callbacks. onDrawFrame waits until the view is
 * resumed and its surface has been created and changed, or until more than MAX_WAIT_FRAMES frames
 * have passed. It then creates the native runtime once, starts the game when the helper reports
 * that startGame was invoked, and renders each frame, throttled to frameIntervalNanos when needed.
 * Touch, key, pause, resume and surface-size events are posted to the engine logic thread and
 * dropped there until gameStarted is set. A static map of weak references by launcher id lets the
 * static fps setter reach a live renderer.
 */
package org.cocos2dx.lib.js;

import android.text.TextUtils;

import com.yy.webgame.runtime.none.ARGameLauncher;
import com.yy.webgame.runtime.none.GameLauncher2;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.ICocos2dxLauncher;
import org.cocos2dx.lib.Log;
import org.cocos2dx.lib.js.ar.RendererLogic;

public class Cocos2dxRenderer implements GLViewManager.Renderer {

    public static final String TAG = "Cocos2dxRenderer";
    public static final long NANOS_PER_SECOND = 1000000000L;
    public static final long NANOS_PER_MILLI = 1000000L;
    public static final long FRAME_INTERVAL_60FPS_NANOS = 16666666L;
    public static final int MAX_WAIT_FRAMES = 8;

    /**
     * Holds one weak entry per launcher id, filled by the constructor, so a later renderer with
     * the same id replaces the earlier entry. handleDestroy removes the entry by id. finalize
     * removes it only if it still points to a collected object. The concurrent map allows lookups
     * and updates from several threads without external locking.
     */
    public static Map<Integer, WeakReference<Cocos2dxRenderer>> sCocos2dxRendererMap = new ConcurrentHashMap<>();

    public static native boolean nativeRender(long runtimePtr);
    public static native void nativeTouchesBegin(int launcherId, final int id, final float x, final float y);
    public static native void nativeTouchesEnd(int launcherId, final int id, final float x, final float y);
    public static native void nativeTouchesMove(int launcherId, final int[] ids, final float[] xs, final float[] ys);
    public static native void nativeTouchesCancel(int launcherId, final int[] ids, final float[] xs, final float[] ys);
    public static native boolean nativeKeyEvent(int launcherId, int keyCode, boolean isPressed);
    public static native void nativeInit(long runtimePtr, int w, int h);
    public static native void nativeStartGame(long runtimePtr, int w, int h);
    public static native void nativeInitForARGame(long runtimePtr, int videoWidth, int videoHeight, int windowWidth, int windowHeight, int renderWidth, int renderHeight, int viewX, int viewY);
    public static native void nativeStartGameForARGame(long runtimePtr, int videoWidth, int videoHeight, int windowWidth, int windowHeight, int renderWidth, int renderHeight, int viewX, int viewY);
    public static native void nativeDestroy(long runtimePtr);
    public static native void nativeOnSurfaceChanged(int launcherId, int w, int h);
    public static native void nativeOnPause(int launcherId);
    public static native void nativeOnResume(int launcherId);
    public static native boolean nativeIsDrawCommandCalled(long runtimePtr);
    public static native void nativeAsyncInitCallback(int launcherId);

    public static void setPreferredFramesPerSecondJNI(int gameLauncherID, int fps) {
        Log.i(TAG, "setPreferredFramesPerSecondJNI, gameLauncherID: " + gameLauncherID + ", fps: " + fps);
        // A zero fps has no interval and keeps the 60 fps one, which is unlimited. For example,
        // 30 fps gives 33,333,333 ns, and 60 fps gives 16,666,666 ns, which equals the unlimited
        // threshold.
        long frameIntervalNanos = fps != 0 ? (long)(1.0 / fps * NANOS_PER_SECOND) : FRAME_INTERVAL_60FPS_NANOS;
        // Only GameLauncher2 and ARGameLauncher are handled. For any other launcher type or an
        // unknown id, the call only logs. GameLauncher2 reaches its renderer through
        // sCocos2dxRendererMap, while an AR launcher keeps the interval on its RendererLogic
        // instead.
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            if (launcher instanceof GameLauncher2) {
                WeakReference<Cocos2dxRenderer> rendererRef = sCocos2dxRendererMap.get(gameLauncherID);
                if (rendererRef != null && rendererRef.get() != null) {
                    Cocos2dxRenderer renderer = rendererRef.get();
                    renderer.frameIntervalNanos = frameIntervalNanos;
                }
            } else if (launcher instanceof ARGameLauncher) {
                RendererLogic rendererLogic = ((ARGameLauncher) launcher).getRendererLogic();
                if (rendererLogic != null) {
                    rendererLogic.frameIntervalNanos = frameIntervalNanos;
                }
            }
        }
    }

    public int launcherId = 0;
    /**
     * Set once nativeInit has run. It decides whether handleDestroy calls nativeDestroy and lets
     * canHandleEvent accept events.
     */
    public boolean runtimeInited = false;
    /**
     * Set when nativeStartGame has run. Every posted input and lifecycle task checks it when it
     * runs, so events that arrive before start are discarded rather than queued.
     */
    public boolean gameStarted = false;
    public boolean destroyed = false;

    /**
     * Time base for throttling and init logging. It is reset at init, at start and after each
     * throttled sleep.
     */
    public long frameStartNanos;
    public long fpsStartNanos = 0;
    public boolean fpsLogEnabled = false;
    public long frameCount = 0;
    /**
     * onDrawFrame sleeps only when this is longer than the 60 fps interval or limitFrameRate is
     * set.
     */
    public long frameIntervalNanos = FRAME_INTERVAL_60FPS_NANOS;

    public int screenWidth;
    public int screenHeight;

    /**
     * After the first draw command is seen, a frame's buffers are swapped only when this result of
     * nativeRender is true.
     */
    public boolean lastRenderResult = false;
    /**
     * Stays false until native code reports its first draw command, and until then every frame is
     * swapped.
     */
    public boolean drawCommandSeen = false;

    public int frameCounter = 0;  // frames waited before start; -1 while waiting for the first draw command

    public boolean resumed = false;
    public boolean surfaceCreated = false;
    public boolean surfaceChanged = false;

    /**
     * Handle returned by Cocos2dxHelper.initOnGLThread and passed to every native call that takes
     * runtimePtr. It is zero until the runtime is initialized.
     */
    public long nativeRuntimePtr = 0;
    public boolean limitFrameRate = false;

    public boolean swapBuffers = false;

    // async init
    public boolean asyncInitDone = false;
    /**
     * Gates rendering on local storage init. If the helper data says local storage is not set up
     * on a sub thread, init counts as done at once. If it is and has finished, the native callback
     * is posted to the engine logic thread and true is returned, although asyncInitDone is only
     * set when that task runs. Otherwise, or with no helper data, false makes onDrawFrame skip
     * this frame.
     */
    private boolean checkAsyncInit() {
        if (asyncInitDone) {
            return true;
        }

        Cocos2dxHelperData cocos2dxHelperData = Cocos2dxHelper.getHelperData(launcherId);
        if (cocos2dxHelperData == null) {
            Log.i(TAG, "checkAsyncInit, cocos2dxHelperData is null");
            return false;
        }

        if (!cocos2dxHelperData.mIsLocalStorageInSubThread) {
            asyncInitDone = true;
            return true;
        }
        if (cocos2dxHelperData.mIsLocalStorageInited) {
            Cocos2dxHelper.runOnEngineLogic(launcherId, new Runnable() {
                @Override
                public void run() {
                    nativeAsyncInitCallback(launcherId);
                    asyncInitDone = true;
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * frameCounter is incremented before this check. Starting from 0, the ninth waiting frame
     * gives 9 > 8 and proceeds even if the resume or surface events never came.
     */
    private boolean isReadyToStart() {
        boolean ret = false;
        if ((resumed && surfaceCreated && surfaceChanged) || (frameCounter > MAX_WAIT_FRAMES)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Before the first draw command, every frame is swapped. Afterwards, a frame is swapped only
     * if nativeRender returned true; otherwise the listener is asked to yield or sleep.
     */
    private boolean shouldSwapBuffers() {
        if (!drawCommandSeen || lastRenderResult) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Registers the new renderer in the static map, replacing any earlier entry for the same
     * launcher id.
     */
    public Cocos2dxRenderer(int launcherId) {
        this.launcherId = launcherId;
        sCocos2dxRendererMap.put(launcherId, new WeakReference<Cocos2dxRenderer>(this));
        Log.i(TAG, "sCocos2dxRendererMap size: " + sCocos2dxRendererMap.size());
    }

    /**
     * Removes the map entry by id when the object is collected, unless a newer renderer holds the
     * id. handleDestroy removes it earlier on an explicit destroy.
     */
    @Override
    public void finalize() throws Throwable {
        WeakReference<Cocos2dxRenderer> rendererRef = sCocos2dxRendererMap.get(launcherId);
        if (rendererRef != null && rendererRef.get() == null) {
            sCocos2dxRendererMap.remove(launcherId, rendererRef);
        }
        super.finalize();
    }

    public int getLauncherId() {
        return launcherId;
    }

    /**
     * nativeInit and nativeStartGame read these fields once, so sizes set after init or start do
     * not reach them. The sizes are also copied into the helper data when it exists.
     */
    public void setScreenSize(int w, int h) {
        Log.i(TAG, "setScreenSize, w: " + w + " h:" + h);
        screenWidth = w;
        screenHeight = h;

        Cocos2dxHelperData cocos2dxHelperData = Cocos2dxHelper.getHelperData(launcherId);
        if (cocos2dxHelperData != null) {
            Log.i(TAG, "setScreenSize to Cocos2dxHelperData, w: " + w + " h:" + h);
            cocos2dxHelperData.mScreenWidth = w;
            cocos2dxHelperData.mScreenHeight = h;
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void enableFpsLog() {
        fpsLogEnabled = true;
    }

    public static boolean isDestroyed(Cocos2dxRenderer obj) {
        return obj.destroyed;
    }

    public static boolean isGameStarted(Cocos2dxRenderer obj) {
        return obj.gameStarted;
    }

    /**
     * Sets the flag and returns the new value. Setting false makes checkAsyncInit run its checks
     * again on the next frame.
     */
    public static boolean setAsyncInitDone(Cocos2dxRenderer obj, boolean asyncInitDone) {
        obj.asyncInitDone = asyncInitDone;
        return obj.asyncInitDone;
    }

    /**
     * Unlike handleResume, this sets the flag directly, so the next isReadyToStart sees it without
     * going through the engine logic thread.
     */
    public static boolean setResumed(Cocos2dxRenderer obj, boolean resumed) {
        obj.resumed = resumed;
        return obj.resumed;
    }

    public static int getRendererLauncherId(Cocos2dxRenderer obj) {
        return obj.launcherId;
    }


    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        // One of the three conditions that isReadyToStart waits for.
        surfaceCreated = true;
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        // The flag is set even after destroy. The size is forwarded only if the game has started
        // by the time the engine logic task runs, because destroyed and gameStarted are checked
        // again there.
        surfaceChanged = true;

        if (destroyed) {
            return;
        }
        Cocos2dxHelper.runOnEngineLogic(launcherId, new Runnable() {
            @Override
            public void run() {
                if (destroyed || !gameStarted) {
                    return;
                }
                nativeOnSurfaceChanged(launcherId, width, height);
            }
        });
    }

    @Override
    public boolean canHandleEvent() {
        // Events are accepted from runtime init on, but the posted handlers still drop them until
        // the game has started.
        return (runtimeInited || gameStarted) && !destroyed;
    }

    @Override
    public void onDrawFrame(final GL10 gl, GLViewManager.OnSwapBufferListener listener) {
        if (destroyed) {
            return;
        }

        // after start-game, wait for the first draw command before notifying success
        if (frameCounter == -1 && gameStarted) {
            // If the game was stopped, the frame is skipped entirely, with no render or swap.
            if (Cocos2dxHelper.isGameStopped(launcherId)) {
                return;
            }
            // An empty start error message means nothing has failed so far. Success is reported on
            // the first frame where native code says a draw command was issued, and setting
            // frameCounter to 0 leaves this block for good. If an error message is present,
            // failure is reported instead and frameCounter stays -1.
            if (TextUtils.isEmpty(Cocos2dxHelper.getStartGameErrorMsg(launcherId))) {
                if (nativeIsDrawCommandCalled(nativeRuntimePtr)) {
                    frameCounter = 0;
                    drawCommandSeen = true;
                    // Success is not reported again if a start callback was already invoked.
                    if (!Cocos2dxHelper.isStartGameCallbackInvoked(launcherId)) {
                        Cocos2dxHelper.notifyStartGameSuccessJNI(launcherId);
                    }
                }
            } else {
                Cocos2dxHelper.notifyStartGameFailure(launcherId);
            }
        }

        // Runs only before start. It counts waiting frames, creates the runtime on the first ready
        // frame, and starts the game on the first frame where startGame has been invoked, which
        // may be a later frame than init.
        if (!gameStarted) {
            ++frameCounter;
            if (!isReadyToStart()) {
                return;
            }
            if (!runtimeInited) {
                fpsStartNanos = System.nanoTime();
                frameStartNanos = fpsStartNanos;
                // The runtime handle from the helper is kept for all later native calls, and the
                // init time is logged from frameStartNanos.
                nativeRuntimePtr = Cocos2dxHelper.initOnGLThread(launcherId);
                nativeInit(nativeRuntimePtr, screenWidth, screenHeight);
                Log.i(TAG, "Initializing runtime wastes: " + ((System.nanoTime() - frameStartNanos) / NANOS_PER_MILLI) + "ms, js-instance: " + Cocos2dxHelper.getJsInstanceCount());
                runtimeInited = true;
            }

            if (Cocos2dxHelper.isStartGameInvoked(launcherId)) {
                fpsStartNanos = System.nanoTime();
                frameStartNanos = fpsStartNanos;
                // Starting resets the timing base, so throttling and fps logging count from game
                // start. Setting frameCounter to -1 then turns on the draw-command polling at the
                // top of this method.
                Cocos2dxHelper.reInitOnGLThread(nativeRuntimePtr, launcherId);
                nativeStartGame(nativeRuntimePtr, screenWidth, screenHeight);
                frameCounter = -1;
                gameStarted = true;
            }
        }

        // From here on the runtime is initialized, but the game may not have started yet, and
        // rendering still runs in that case once async init allows it.
        if (!checkAsyncInit()) {
            return;
        }

        // Render
        boolean noFrameLimit = !limitFrameRate && frameIntervalNanos <= FRAME_INTERVAL_60FPS_NANOS;
        if (noFrameLimit) {
            lastRenderResult = nativeRender(nativeRuntimePtr);
        } else {
            long curNanos = System.nanoTime();
            long elapsedNanos = curNanos - frameStartNanos;
            if (elapsedNanos < frameIntervalNanos) {
                try {
                    // Sleeps for the remainder, truncated to whole milliseconds. For example, a
                    // 33,333,333 ns interval with 10,000,000 ns elapsed sleeps 23 ms.
                    // frameStartNanos is taken after the sleep, so the next interval is measured
                    // from just before this render.
                    Thread.sleep((frameIntervalNanos - elapsedNanos) / NANOS_PER_MILLI);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            frameStartNanos = System.nanoTime();
            lastRenderResult = nativeRender(nativeRuntimePtr);
        }

        // Schedule
        swapBuffers = shouldSwapBuffers();
        if (swapBuffers) {
            listener.onSwapBuffer();
        } else {
            listener.onYieldOrSleep();
        }

        // FPS Log
        if (fpsLogEnabled && swapBuffers) {
            // Only swapped frames are counted. For example, 45 frames over 1.5 s reports 30.0
            // through the listener's onFpsChanged. The count then restarts.
            ++frameCount;
            long curNanos = System.nanoTime();
            long nanos = curNanos - fpsStartNanos;
            if (nanos > NANOS_PER_SECOND) {
                double fps = (double) frameCount * NANOS_PER_SECOND / nanos;
                Cocos2dxHelper.OnGameInfoUpdatedListener fpsListener = Cocos2dxHelper.getOnGameInfoUpdatedListener(launcherId);
                if (fpsListener != null) {
                    fpsListener.onFpsChanged((float) fps);
                }
                frameCount = 0L;
                fpsStartNanos = System.nanoTime();
            }
        }
    }


    // Render & handle events at engine thread(JSB)

    public void handleTouchesBegin(final int id, final float x, final float y) {
        // Each handler reads gameStarted inside the posted task, on the engine logic thread, not
        // at call time.
        Cocos2dxHelper.runOnEngineLogic(launcherId, new Runnable() {
            @Override
            public void run() {
                if (gameStarted) {
                    nativeTouchesBegin(launcherId, id, x, y);
                }
            }
        });
    }

    public void handleTouchesEnd(final int id, final float x, final float y) {
        Cocos2dxHelper.runOnEngineLogic(launcherId, new Runnable() {
            @Override
            public void run() {
                if (gameStarted) {
                    nativeTouchesEnd(launcherId, id, x, y);
                }
            }
        });
    }

    /**
     * The arrays are captured by the posted task, not copied, and reach native code only when the
     * task runs.
     */
    public void handleTouchesCancel(final int[] ids, final float[] xs, final float[] ys) {
        Cocos2dxHelper.runOnEngineLogic(launcherId, new Runnable() {
            @Override
            public void run() {
                if (gameStarted) {
                    nativeTouchesCancel(launcherId, ids, xs, ys);
                }
            }
        });
    }

    public void handleTouchesMove(final int[] ids, final float[] xs, final float[] ys) {
        Cocos2dxHelper.runOnEngineLogic(launcherId, new Runnable() {
            @Override
            public void run() {
                if (gameStarted) {
                    nativeTouchesMove(launcherId, ids, xs, ys);
                }
            }
        });
    }

    public void handleKeyDown(final int keyCode) {
        Cocos2dxHelper.runOnEngineLogic(launcherId, new Runnable() {
            @Override
            public void run() {
                if (gameStarted) {
                    nativeKeyEvent(launcherId, keyCode, true);
                }
            }
        });
    }

    public void handleKeyUp(final int keyCode) {
        Cocos2dxHelper.runOnEngineLogic(launcherId, new Runnable() {
            @Override
            public void run() {
                if (gameStarted) {
                    nativeKeyEvent(launcherId, keyCode, false);
                }
            }
        });
    }

    /**
     * Unlike handleResume, this changes no Java-side flag.
     */
    public void handlePause() {
        Cocos2dxHelper.runOnEngineLogic(launcherId, new Runnable() {
            @Override
            public void run() {
                if (gameStarted) {
                    nativeOnPause(launcherId);
                }
            }
        });
    }

    public void handleResume() {
        Cocos2dxHelper.runOnEngineLogic(launcherId, new Runnable() {
            @Override
            public void run() {
                // resumed is set inside the posted task, so isReadyToStart in onDrawFrame sees it
                // only after the engine logic thread has run the task.
                resumed = true;
                if (gameStarted) {
                    nativeOnResume(launcherId);
                }
            }
        });
    }

    /**
     * Repeated calls only log. nativeDestroy runs once the runtime was created by init, whether or
     * not the game was started.
     */
    public void handleDestroy() {
        if (!destroyed) {
            if (runtimeInited) {
                nativeDestroy(nativeRuntimePtr);
            } else {
                Log.w(TAG, "handleDestroy without nativeInit");
            }
            // Removal by id alone drops the entry whatever renderer it currently refers to.
            sCocos2dxRendererMap.remove(launcherId);
            destroyed = true;
        } else {
            Log.w(TAG, "handleDestroy was invoked");
        }
    }

    /**
     * With true, onDrawFrame throttles to frameIntervalNanos even at the default 60 fps interval.
     */
    public void setLimitFrameRate(boolean limit) {
        limitFrameRate = limit;
    }
}
