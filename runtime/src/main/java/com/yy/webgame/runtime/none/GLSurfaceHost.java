/*
 * A SurfaceView game view that acts as its own RenderHost. It keeps the Cocos2dxRenderer and
 * forwards size, lifecycle, touch and key input to it. Handlers run on the UI thread, copy what
 * they need, and post runnables through postToRender so the renderer's methods run on the render
 * thread. setRenderer must be called before any size, input or lifecycle event, because every
 * handler dereferences the renderer. Touches are first offered to the launcher's callback, which
 * is found lazily by the renderer's launcher id and held weakly.
 */
package com.yy.webgame.runtime.none;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.ICocos2dxLauncher;
import org.cocos2dx.lib.ICocos2dxLauncherCallback;
import org.cocos2dx.lib.js.Cocos2dxEditBox;
import org.cocos2dx.lib.js.Cocos2dxHelper;
import org.cocos2dx.lib.js.Cocos2dxHelperData;
import org.cocos2dx.lib.js.Cocos2dxRenderer;

/**
 * RenderHost that is itself the SurfaceView game view. On top of Cocos2dxSurfaceView it gives the
 * renderer its size, input and pause/resume, the way Cocos2dxTextureView does. The GLES version
 * comes from EglContextFactory.
 */
public class GLSurfaceHost extends Cocos2dxSurfaceView implements RenderHost {

    /**
     * Stays null until a launcher is found, so the lookup is retried on each touch until then.
     * Being weak, it does not keep the launcher reachable.
     */
    private WeakReference<ICocos2dxLauncher> launcherRef = null;

    /**
     * Set only by setRenderer, and read by every handler below.
     */
    private Cocos2dxRenderer renderer;

    public GLSurfaceHost(Context context) {
        super(context);
        // Keeps key events coming after the user touches the view.
        setFocusableInTouchMode(true);
    }

    @Override
    public GameView getGameView() {
        // The host and the game view are one object.
        return this;
    }

    @Override
    public void setRenderer(Cocos2dxRenderer renderer) {
        // Stored first: the input and size handlers read the field.
        this.renderer = renderer;
        super.setRenderer(renderer);
    }

    @Override
    public Cocos2dxRenderer getRenderer() {
        return renderer;
    }

    @Override
    public void onResume() {
        // Continuous rendering is restored before the renderer's resume is posted to the render
        // thread.
        super.onResume();
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        postToRender(new Runnable() {
            @Override
            public void run() {
                renderer.handleResume();
            }
        });
    }

    /**
     * As in Cocos2dxTextureView, the GL thread is not paused: the renderer's pause is posted, then
     * rendering switches to on demand.
     */
    @Override
    public void onPause() {
        // The renderer's pause runs on the render thread and is posted before rendering switches
        // to on demand.
        postToRender(new Runnable() {
            @Override
            public void run() {
                renderer.handlePause();
            }
        });
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // isInEditMode is true in the layout editor, where no renderer exists.
        if (!isInEditMode()) {
            renderer.setScreenSize(w, h);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The launcher's callback may take the touch before the game gets it.
        if (launcherRef == null) {
            // Returns null while no launcher is registered for the id, which leaves launcherRef
            // null.
            ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(renderer.getLauncherId());
            if (launcher != null) {
                launcherRef = new WeakReference<ICocos2dxLauncher>(launcher);
            }
        }
        if (launcherRef != null && launcherRef.get() != null) {
            ICocos2dxLauncherCallback callback = launcherRef.get().getCocos2dxLauncherCallback();
            // A false answer drops the touch, so onTouchEvent never sees it and dispatch reports
            // it as not handled.
            if (callback != null && !callback.onPreHandleTouchEvent(event)) {
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Copied now, because the event is recycled after dispatch.
        final int pointerNumber = event.getPointerCount();
        // The runnables capture these arrays, not the event.
        final int[] ids = new int[pointerNumber];
        final float[] xs = new float[pointerNumber];
        final float[] ys = new float[pointerNumber];
        for (int i = 0; i < pointerNumber; i++) {
            ids[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }
        // The finger that went down or up; 0 for ACTION_DOWN and ACTION_UP.
        final int index = event.getActionIndex();

        // For example, a second finger touching down gives ACTION_POINTER_DOWN with index 1, so
        // ids[1], xs[1] and ys[1] are posted as a touch begin.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // While the edit box stops input, a down only dismisses it.
                Cocos2dxHelperData helperData = Cocos2dxHelper.getHelperData(renderer.getLauncherId());
                // Only downs are checked here, so an up for a finger already down is still posted.
                if (helperData != null && helperData.mStopHandleTouchAndKeyEvents) {
                    Cocos2dxEditBox.dismiss(renderer.getLauncherId());
                    return true;
                }
                postToRender(new Runnable() {
                    @Override
                    public void run() {
                        renderer.handleTouchesBegin(ids[index], xs[index], ys[index]);
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                postToRender(new Runnable() {
                    @Override
                    public void run() {
                        renderer.handleTouchesEnd(ids[index], xs[index], ys[index]);
                    }
                });
                break;
            // Moves and cancels pass every pointer, not one index.
            case MotionEvent.ACTION_MOVE:
                postToRender(new Runnable() {
                    @Override
                    public void run() {
                        renderer.handleTouchesMove(ids, xs, ys);
                    }
                });
                break;
            case MotionEvent.ACTION_CANCEL:
                postToRender(new Runnable() {
                    @Override
                    public void run() {
                        renderer.handleTouchesCancel(ids, xs, ys);
                    }
                });
                break;
            default:
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * The keys the game gets, the same in onKeyDown and onKeyUp.
     */
    private static boolean isGameKey(int keyCode) {
        // Any other key returns false and goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        if (!isGameKey(keyCode)) {
            return super.onKeyDown(keyCode, event);
        }
        postToRender(new Runnable() {
            @Override
            public void run() {
                renderer.handleKeyDown(keyCode);
            }
        });
        // Consuming a game key keeps it from the Activity's own key handling, so BACK does not
        // close the Activity by default.
        return true;
    }

    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        if (!isGameKey(keyCode)) {
            return super.onKeyUp(keyCode, event);
        }
        postToRender(new Runnable() {
            @Override
            public void run() {
                renderer.handleKeyUp(keyCode);
            }
        });
        return true;
    }
}
