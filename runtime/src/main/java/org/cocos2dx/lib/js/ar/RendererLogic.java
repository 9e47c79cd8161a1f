/*
 * Drives one AR game instance from the render side: render hands the input and output textures to
 * native code, while renderImplJNI steps a state machine that waits for resume, size and a start
 * request, creates and starts the native engine, waits for async local-storage init, drains queued
 * tasks and then renders, optionally throttled and FPS-counted. Touch, key, pause, resume and
 * resize callbacks are mapped into render-target coordinates and posted to the engine logic
 * thread, where each is dropped until gameStarted is true. The volatile flags engineInited,
 * gameStarted and destroyed are the state read across those threads.
 */
package org.cocos2dx.lib.js.ar;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.yy.webgame.runtime.none.ARGameLauncher;
import com.yy.webgame.runtime.none.QueueEventHandler;

import org.cocos2dx.lib.ICocos2dxLauncher;
import org.cocos2dx.lib.Log;
import org.cocos2dx.lib.js.Cocos2dxEditBox;
import org.cocos2dx.lib.js.Cocos2dxHelper;
import org.cocos2dx.lib.js.Cocos2dxHelperData;
import org.cocos2dx.lib.js.Cocos2dxRenderer;

/**
 * Holds the state of one launcher; every Cocos2dxHelper lookup goes through gameLauncherId.
 */
public class RendererLogic {
    public static final String TAG = "RendererLogic";
    public static final long NANOS_PER_SECOND = 1000000000L;
    public static final long NANOS_PER_MILLI = 1000000L;
    /**
     * Integer division gives 16,666,666 ns; a frameIntervalNanos at or below this value turns
     * throttling off in renderImplJNI.
     */
    public static final long FRAME_INTERVAL_60FPS_NANOS = NANOS_PER_SECOND / 60;
    /**
     * frameCounter must exceed this, so the ninth waiting call initializes the engine even if
     * resume, active or size never arrived.
     */
    public static final int MAX_WAIT_FRAMES = 8;
    /**
     * Target spacing between native renders; only values above the 60fps interval make
     * renderImplJNI sleep.
     */
    public long frameIntervalNanos = FRAME_INTERVAL_60FPS_NANOS;
    /**
     * Set at engine init and refreshed only in the throttled branch, so it feeds both the
     * startup-time log and the sleep computation.
     */
    public long lastRenderNanos;
    /**
     * Start of the current FPS window; reset after each report, together with frameCount.
     */
    public long fpsStartNanos = 0;
    public long frameCount = 0;
    /**
     * Has three roles: counts waiting calls before the game starts, is -1 from start until the
     * first draw command is seen, then stays 0.
     */
    public int frameCounter=0;
    public int gameLauncherId=0;
    /**
     * Volatile because these are also read inside runnables posted to the engine logic thread.
     */
    public volatile boolean engineInited=false;
    public volatile boolean gameStarted=false;
    public volatile boolean destroyed=false;
    public boolean fpsLogEnabled=false;
    /**
     * Together with drawCommandCalled decides rendered; see isFrameReady.
     */
    public boolean lastRenderResult=false;
    public boolean drawCommandCalled=false;
    /**
     * Set only by markCanRender; one of the four conditions of isRenderReady.
     */
    public boolean canRender=false;
    /**
     * Guards the one-time class loader setup and nativeInit in render.
     */
    public boolean nativeInited=false;
    public boolean resumed=false;
    public boolean active=true;
    public boolean sizeChanged=false;
    public boolean rendered=false;

    /**
     * Handle from initOnGLThread; 0 means not yet created or creation failed.
     */
    public long nativeEngine = 0;
    /**
     * Drained in renderImplJNI; becomes null after destroy, from then on postToRenderThread drops
     * tasks.
     */
    public QueueEventHandler taskQueue = new QueueEventHandler();
    /**
     * Render target size, set through onRenderSizeChanged; a zero value blocks render and
     * updateScale.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Size of the view that shows the render target, in device pixels.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * updateScale sets both to the same value, the larger of the two view-to-target ratios.
     */
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public Viewport screenViewport = new Viewport();   // relative to device screen
    public Viewport safeArea = new Viewport();         // render target safe area (no blank zone)
    /**
     * Set by both size callbacks and cleared only after updateScale succeeds.
     */
    public boolean scaleDirty=true;
    /**
     * Shared output buffer for screenToRender; callers copy its values out before the next
     * conversion.
     */
    public float[] scratchCoords=new float[2];

    private native void nativeInit(int screenWidth, int screenHeight);
    private native void nativeRender(long nativeEngine, int inTexture, int outTexture);

    public RendererLogic(int gameLauncherId){
        Log.i(TAG,"constructor: "+this+", gameLauncherID: "+gameLauncherId);
        this.gameLauncherId=gameLauncherId;
    }

    /**
     * Also mirrors the size into the launcher's helper data when it exists; without helper data
     * only the local fields change.
     */
    public void setScreenSize(int screenWidth, int screenHeight) {
        Log.i(TAG,"setScreenSize, w: "+screenWidth+" h:"+screenHeight);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        Cocos2dxHelperData helperData = Cocos2dxHelper.getHelperData(gameLauncherId);
        if(helperData != null){
            helperData.mScreenWidth = screenWidth;
            helperData.mScreenHeight = screenHeight;
        }
    }

    public boolean asyncInitDone =false;

    public void enableFpsLog() {
        fpsLogEnabled = true;
    }

    /**
     * The frameCounter escape lets startup proceed after MAX_WAIT_FRAMES calls even if a lifecycle
     * callback was missed.
     */
    private boolean isEngineReady() {
        return ((resumed && active && sizeChanged) || frameCounter>MAX_WAIT_FRAMES);
    }

    /**
     * Returns true at once unless local storage is set up on a sub-thread; then it waits for that
     * init and posts the native async-init callback to the engine logic thread.
     */
    private boolean checkAsyncInit() {
        if(asyncInitDone){
            return true;
        }
        final Cocos2dxHelperData cocos2dxHelperData= Cocos2dxHelper.getHelperData(gameLauncherId);
        if(cocos2dxHelperData == null) {
            Log.i(TAG,"checkAsyncInit, cocos2dxHelperData is null");
            return false;
        }
        if(!cocos2dxHelperData.mIsLocalStorageInSubThread) {
            asyncInitDone =true;
            return true;
        }
        if(!cocos2dxHelperData.mIsLocalStorageInited) {
            return false;
        }
        // The callback is posted, so true is returned before asyncInitDone is set; until the
        // runnable runs, later calls reach this point again.
        Cocos2dxHelper.runOnEngineLogic(gameLauncherId, new Runnable() {
            @Override
            public void run() {
                Cocos2dxRenderer.nativeAsyncInitCallback(gameLauncherId);
                asyncInitDone =true;
            }
        });
        return true;
    }

    /**
     * True before any draw command was seen, so startup frames count as rendered; afterwards it
     * follows the last nativeRender result.
     */
    private boolean isFrameReady(){
        return !drawCommandCalled || lastRenderResult;
    }

    /**
     * All four must hold: started, not destroyed, async init done and marked renderable.
     */
    public boolean isRenderReady(){
        return gameStarted && !destroyed && asyncInitDone && canRender;
    }

    /**
     * Order per call: start-result polling, engine init and start, async-init gate, task drain,
     * then the actual render and FPS counting; any gate that fails returns early.
     */
    private void renderImplJNI(int frameWidth, int frameHeight) {
        // Active only in the window after start: keeps polling until the native side reports a
        // draw command or a start error is stored.
        if(frameCounter==-1 && gameStarted) {
            if(Cocos2dxHelper.isGameStopped(gameLauncherId)){
                return;
            }
            // A non-empty error means start failed; frameCounter stays -1, so this branch is
            // entered again on the next call.
            if(!TextUtils.isEmpty(Cocos2dxHelper.getStartGameErrorMsg(gameLauncherId))) {
                Cocos2dxHelper.notifyStartGameFailure(gameLauncherId);
            }else {
                // The first draw command ends the startup window: frameCounter drops to 0 and
                // success is reported once, guarded by the callback flag.
                if(Cocos2dxRenderer.nativeIsDrawCommandCalled(nativeEngine)) {
                    frameCounter = 0;
                    drawCommandCalled = true;
                    if(!Cocos2dxHelper.isStartGameCallbackInvoked(gameLauncherId)) {
                        Cocos2dxHelper.notifyStartGameSuccessJNI(gameLauncherId);
                    }
                }
            }
        }
        if(!gameStarted) {
            frameCounter++;
            final boolean runtimeActive= Cocos2dxHelper.isStartGameInvoked(gameLauncherId);
            if(isEngineReady()) {
                // Engine creation happens once; the timestamps set here are the baseline for the
                // startup log and the FPS window.
                if(!engineInited) {
                    lastRenderNanos = fpsStartNanos = System.nanoTime();
                    nativeEngine = Cocos2dxHelper.initOnGLThread(gameLauncherId);
                    // On failure engineInited stays false, so the next ready call tries creation
                    // again.
                    if(nativeEngine==0) {
                        Log.e(TAG,"initOnGLThread failed, mGameLauncherID: "+gameLauncherId);
                        return;
                    }
                    Cocos2dxRenderer.nativeInitForARGame(nativeEngine, screenWidth, screenHeight,
                            safeArea.left, safeArea.top, safeArea.width, safeArea.height, frameWidth, frameHeight);
                    engineInited = true;
                }
                // The game starts only once launch was requested; if the request comes later, the
                // engine already created is reused.
                if(runtimeActive) {
                    // lastRenderNanos still holds the engine-init time here, so this measures
                    // creation to start in milliseconds.
                    long startupWastedMs = (System.nanoTime() - lastRenderNanos) / NANOS_PER_MILLI;
                    Log.i(TAG,"Initializing engine wastes: "+startupWastedMs+"ms, js-instance: "+Cocos2dxHelper.getJsInstanceCount());
                    Log.i(TAG,"[memory] Available memory: "+ Cocos2dxHelper.getAvailableMemory(gameLauncherId)+", start fail count: "+Cocos2dxHelper.getCocosInitCount());
                    Cocos2dxHelper.reInitOnGLThread(nativeEngine, gameLauncherId);
                    Cocos2dxRenderer.nativeStartGameForARGame(nativeEngine, screenWidth, screenHeight,
                            safeArea.left, safeArea.top, safeArea.width, safeArea.height, frameWidth, frameHeight);
                    // -1 arms the draw-command check at the top of the next call.
                    frameCounter = -1;
                    gameStarted = true;
                }
            }
            // Once start is requested, the starting call and every call still waiting for
            // readiness return here without rendering; with no request, control falls through so a
            // launcher exit or destroy can still be drained.
            if(runtimeActive)
                return;
        }
        if(!checkAsyncInit()){
            return;
        }
        // Before the start, queued tasks wait for it; an exit or destroy that the launcher queued
        // meanwhile is carried out at once.
        if(!Cocos2dxHelper.isStartGameInvoked(gameLauncherId) && !isLauncherEnding())
            return;
        // run on GL thread
        if(taskQueue!=null) {
            // destroyed is checked after the drain, so tasks queued before destruction still run
            // before the queue is cleared and dropped.
            taskQueue.drain();
            if(destroyed) {
                taskQueue.clear();
                taskQueue=null;
                return;
            }
        }
        // Reached without a start request only in the ending case: tasks were drained but nothing
        // is rendered.
        if(!Cocos2dxHelper.isStartGameInvoked(gameLauncherId))
            return;
        // At the default interval the engine renders as often as it is called. Example with a
        // larger interval: at 33,333,333 ns with 10,000,000 ns elapsed, the thread sleeps 23 ms.
        if(frameIntervalNanos<=FRAME_INTERVAL_60FPS_NANOS) {
            lastRenderResult = Cocos2dxRenderer.nativeRender(nativeEngine);
        }else {
            // fps intervals
            long renderWasted = System.nanoTime() - lastRenderNanos;
            if (renderWasted < frameIntervalNanos) {
                try {
                    Thread.sleep((frameIntervalNanos - renderWasted) / NANOS_PER_MILLI);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Stamped before nativeRender, so the next elapsed time includes this render's
            // duration.
            lastRenderNanos = System.nanoTime();
            lastRenderResult = Cocos2dxRenderer.nativeRender(nativeEngine);
        }
        rendered = isFrameReady();
        if(fpsLogEnabled && rendered) {
            frameCount++;
            long currentNanos = System.nanoTime();
            long duration = (currentNanos - fpsStartNanos);
            if (duration > NANOS_PER_SECOND) {
                // Example: 45 rendered frames over 1,500,000,000 ns gives 30.0 fps.
                double fps = frameCount * NANOS_PER_SECOND / (double) duration;
                Cocos2dxHelper.OnGameInfoUpdatedListener listener=Cocos2dxHelper.getOnGameInfoUpdatedListener(gameLauncherId);
                if(listener!=null)
                    listener.onFpsChanged((float) fps);
                frameCount = 0;
                fpsStartNanos = System.nanoTime();
            }
        }
    }

    /**
     * True only for an ARGameLauncher that has an exit request or a destroy call pending.
     */
    private boolean isLauncherEnding() {
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherId);
        return launcher instanceof ARGameLauncher
                && (((ARGameLauncher) launcher).exitRequested || ((ARGameLauncher) launcher).destroyCalled);
    }

    /**
     * Skips work after destroy or before a render size is known; negative texture ids are logged
     * and replaced by 0 before the native call.
     */
    public void render(final int[] inTextures, int outTexture){
        if(destroyed || screenWidth==0 || screenHeight==0)
            return;
        // Only the first input texture is used; a null or empty array gives 0.
        int inTex=inTextures!=null&&inTextures.length>0?inTextures[0]:0;
        if(inTex<0){
            Log.w(TAG,"render, invalid inTextures[0]="+inTex);
            inTex=0;
        }
        if(outTexture<0){
            Log.w(TAG,"render, invalid outTexture="+outTexture);
            outTexture=0;
        }
        // Done lazily on the first render, after the size guard above, because nativeInit takes
        // the screen size.
        if(!nativeInited){
            Cocos2dxHelper.nativeSetClassLoader(RendererLogic.class.getClassLoader());
            nativeInit(screenWidth, screenHeight);
            nativeInited=true;
        }
        nativeRender(nativeEngine, inTex, outTexture);
    }

    /**
     * Returns true without work when nothing changed; returns false with scaleDirty still set when
     * any size is zero, so a later call retries.
     */
    private boolean updateScale() {
        if(!scaleDirty)
            return true;
        if(viewWidth==0 || viewHeight==0 || screenWidth==0 || screenHeight==0){
            Log.w(TAG,"updateScale failed, mViewWidth: "+viewWidth+", mViewHeight: "+viewHeight+", mScreenWidth: "+screenWidth+", mScreenHeight: "+screenHeight);
            return false;
        }
        scaleX = (viewWidth * 1.0f) / screenWidth;
        scaleY = (viewHeight * 1.0f) / screenHeight;
        // Cover fit: the larger ratio makes the scaled target fill the view on both axes and
        // overflow on one.
        scaleX = scaleY = Math.max(scaleX, scaleY);
        // screenViewport in device screen space
        int renderTargetViewWidth=(int)(screenWidth*scaleX);
        int renderTargetViewHeight=(int)(screenHeight*scaleY);
        // Centered, so left or top is negative on the overflowing axis. Example: view 1080x2340
        // and target 720x1280 give scale 1.828125, a scaled target of 1316x2340 and viewport
        // (-118, 0, 1316, 2340).
        screenViewport.set((viewWidth-renderTargetViewWidth)/2, (viewHeight-renderTargetViewHeight)/2,
                renderTargetViewWidth, renderTargetViewHeight);
        Log.i(TAG,"set device viewport("+screenViewport.left+", "+screenViewport.top+", "+screenViewport.width+", "+screenViewport.height+")");
        // safeArea in render target space
        int x=(int)(-screenViewport.left/scaleX);
        int y=(int)(-screenViewport.top/scaleY);
        int w=screenWidth-x*2;
        int h=screenHeight-y*2;
        safeArea.set(x, y, w, h);
        Log.i(TAG,"set render safe area("+safeArea.left+", "+safeArea.top+", "+safeArea.width+", "+safeArea.height+")");
        scaleDirty =false;
        return true;
    }

    /**
     * convert point from device screen to render target
     */
    private void screenToRender(float screenX, float screenY, float[] retPoint){
        // Inverse of the viewport mapping: in the example above, device x 0 gives 118/1.828125 ≈
        // 64.5, the left edge of the safe area.
        retPoint[0] = (screenX - screenViewport.left) / scaleX;
        retPoint[1] = (screenY - screenViewport.top) / scaleY;
    }

    /**
     * Converts in place; ys must be at least as long as xs.
     */
    private void convertTouchCoords(final float[] xs, final float[] ys){
        int n=xs.length;
        for(int i=0;i<n;i++) {
            screenToRender(xs[i], ys[i], scratchCoords);
            xs[i] = scratchCoords[0];
            ys[i] = scratchCoords[1];
        }
    }

    /**
     * x and y are captured by value, so reusing scratchCoords does not alter the queued event; the
     * event is dropped if the game has not started when it runs.
     */
    private void dispatchTouchBegin(final int id, float x, float y) {
        Cocos2dxHelper.runOnEngineLogic(gameLauncherId, new Runnable() {
            @Override
            public void run() {
                if (gameStarted) {
                    Cocos2dxRenderer.nativeTouchesBegin(gameLauncherId, id, x, y);
                }
            }
        });
    }

    private void dispatchTouchEnd(final int id, float x, float y) {
        Cocos2dxHelper.runOnEngineLogic(gameLauncherId, new Runnable() {
            @Override
            public void run() {
                if (gameStarted) {
                    Cocos2dxRenderer.nativeTouchesEnd(gameLauncherId, id, x, y);
                }
            }
        });
    }

    /**
     * The arrays are created per event in onTouchEvent, so the runnable is their only later user.
     */
    private void dispatchTouchCancel(final int[] ids, final float[] xs, final float[] ys) {
        Cocos2dxHelper.runOnEngineLogic(gameLauncherId, new Runnable() {
            @Override
            public void run() {
                if (gameStarted) {
                    Cocos2dxRenderer.nativeTouchesCancel(gameLauncherId, ids, xs, ys);
                }
            }
        });
    }

    private void dispatchTouchMove(final int[] ids, final float[] xs, final float[] ys) {
        Cocos2dxHelper.runOnEngineLogic(gameLauncherId, new Runnable() {
            @Override
            public void run() {
                if (gameStarted) {
                    Cocos2dxRenderer.nativeTouchesMove(gameLauncherId, ids, xs, ys);
                }
            }
        });
    }

    /**
     * Returns false only while the scale cannot be computed, leaving the event unconsumed;
     * otherwise it consumes every event, even when nothing is dispatched.
     */
    public boolean onTouchEvent(final MotionEvent event) {
        if(!updateScale())
            return false;
        final int n=event.getPointerCount();
        final int[] ids=new int[n];
        final float[] xs=new float[n];
        final float[] ys=new float[n];
        for(int i=0;i<n;i++){
            ids[i]=event.getPointerId(i);
            xs[i]=event.getX(i);
            ys[i]=event.getY(i);
        }
        final int action=event.getAction() & MotionEvent.ACTION_MASK;
        switch (action){
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:{
                // Only down events check the stop flag; a touch that began while it was clear
                // still sends its moves and up.
                if(shouldIgnoreTouch()){
                    dismissEditBox();
                    return true;
                }
                if(action==MotionEvent.ACTION_DOWN) {
                    int i=0;
                    screenToRender(xs[i], ys[i], scratchCoords);
                    dispatchTouchBegin(ids[i], scratchCoords[0], scratchCoords[1]);
                }else {
                    // The pointer index is read from the unmasked action bits.
                    int i = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    screenToRender(event.getX(i), event.getY(i), scratchCoords);
                    dispatchTouchBegin(event.getPointerId(i), scratchCoords[0], scratchCoords[1]);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:{
                if(action==MotionEvent.ACTION_UP) {
                    int i=0;
                    screenToRender(xs[i], ys[i], scratchCoords);
                    dispatchTouchEnd(ids[i], scratchCoords[0], scratchCoords[1]);
                }else {
                    int i = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    screenToRender(event.getX(i), event.getY(i), scratchCoords);
                    dispatchTouchEnd(event.getPointerId(i), scratchCoords[0], scratchCoords[1]);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves and cancels report every pointer, converted in place.
                convertTouchCoords(xs, ys);
                dispatchTouchMove(ids, xs, ys);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                convertTouchCoords(xs, ys);
                dispatchTouchCancel(ids, xs, ys);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Forwards only the listed navigation and media keys and reports them handled; other keys
     * return false for the caller to process.
     */
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                dispatchKeyDown(keyCode);
                return true;
            }
            default:
                break;
        }
        return false;
    }

    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                dispatchKeyUp(keyCode);
                return true;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Key events are posted like touches and ignored until the game has started.
     */
    private void dispatchKeyDown(final int keycode) {
        Cocos2dxHelper.runOnEngineLogic(gameLauncherId, new Runnable() {
            @Override
            public void run() {
                if (gameStarted) {
                    Cocos2dxRenderer.nativeKeyEvent(gameLauncherId, keycode, true);
                }
            }
        });
    }

    private void dispatchKeyUp(final int keycode) {
        Cocos2dxHelper.runOnEngineLogic(gameLauncherId, new Runnable() {
            @Override
            public void run() {
                if (gameStarted) {
                    Cocos2dxRenderer.nativeKeyEvent(gameLauncherId, keycode, false);
                }
            }
        });
    }

    /**
     * Does not clear resumed, so a pause before start leaves the resume condition of isEngineReady
     * met.
     */
    public void onPause() {
        Log.w(TAG,"handleOnPause");
        Cocos2dxHelper.runOnEngineLogic(gameLauncherId, new Runnable() {
            @Override
            public void run() {
                if (gameStarted) {
                    Cocos2dxRenderer.nativeOnPause(gameLauncherId);
                }
            }
        });
    }

    /**
     * resumed feeds isEngineReady; the native resume is forwarded only once the game has started.
     */
    public void onResume() {
        Log.w(TAG,"handleOnResume");
        resumed =true;
        Cocos2dxHelper.runOnEngineLogic(gameLauncherId, new Runnable() {
            @Override
            public void run() {
                if (gameStarted) {
                    Cocos2dxRenderer.nativeOnResume(gameLauncherId);
                }
            }
        });
    }

    /**
     * Recomputes the mapping right away; if the render size is still zero, the scale stays dirty
     * until onRenderSizeChanged.
     */
    public void onViewSizeChanged(final int viewWidth, final int viewHeight){
        Log.w(TAG,"viewSizeChanged, w: "+viewWidth+", h: "+viewHeight);
        this.viewWidth=viewWidth;
        this.viewHeight=viewHeight;
        scaleDirty =true;
        updateScale();
    }

    /**
     * sizeChanged is set even after destroy; the posted surface change checks destroyed again
     * because destruction may happen before it runs.
     */
    public void onRenderSizeChanged(final int width, final int height) {
        Log.w(TAG,"renderSizeChanged, w: "+width+", h: "+height);
        setScreenSize(width, height);
        sizeChanged =true;
        if(destroyed)
            return;
        Cocos2dxHelper.runOnEngineLogic(gameLauncherId, new Runnable() {
            @Override
            public void run() {
                if(!destroyed && gameStarted) {
                    Cocos2dxRenderer.nativeOnSurfaceChanged(gameLauncherId, width, height);
                }
            }
        });
        // The target size changed, so the viewport and safe area are recomputed; after destroy the
        // early return skips this.
        scaleDirty =true;
        updateScale();
    }

    public void onDestroy() {
        Log.w(TAG,"handleDestroy ...");
        // Runs only once. The native engine is destroyed once it was created, whether or not the
        // game was started; otherwise only the flag is set.
        if(!destroyed) {
            if(engineInited)
                Cocos2dxRenderer.nativeDestroy(nativeEngine);
            else
                Log.w(TAG,"handleDestroy without nativeInit");
            destroyed=true;
        }else{
            Log.w(TAG,"handleDestroy was invoked");
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Without helper data touches are not ignored.
     */
    public boolean shouldIgnoreTouch() {
        Cocos2dxHelperData cocos2dxHelperData=Cocos2dxHelper.getHelperData(gameLauncherId);
        if(cocos2dxHelperData==null)
            return false;
        return cocos2dxHelperData.mStopHandleTouchAndKeyEvents;
    }

    /**
     * Called when a touch is swallowed, so an open edit box of this launcher is closed.
     */
    public void dismissEditBox(){
        Cocos2dxEditBox.dismiss(gameLauncherId);
    }

    /**
     * Tasks run at the next drain in renderImplJNI; once the queue is dropped after destroy, posts
     * are ignored.
     */
    public void postToRenderThread(final Runnable runnable) {
        if(taskQueue!=null)
            taskQueue.enqueue(runnable);
    }

    /**
     * One-way switch; nothing in this class clears canRender.
     */
    public void markCanRender() {
        canRender =true;
    }

    /**
     * Mutable rectangle; left and top may be negative, as screenViewport is when the target
     * overflows the view.
     */
    public static class Viewport{
        public int left, top;
        public int width;
        public int height;

        public void set(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }
}
