/*
 * Hosts a Cocos2dxRenderer in a GL texture view and turns Android input and lifecycle calls into
 * renderer calls on the render thread. Touch and key data are copied into final locals on the UI
 * thread and wrapped in Runnables, which postToRender hands to the render side. There they call
 * the renderer's handle methods. Pause and resume switch the render mode and post handlePause or
 * handleResume. A launcher callback found through Cocos2dxHelper can veto each touch before
 * dispatch. setCocos2dxRenderer must be called before touches or resizes reach the view, because
 * those paths dereference renderer directly.
 */
package com.yy.webgame.runtime.none;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.ICocos2dxLauncher;
import org.cocos2dx.lib.ICocos2dxLauncherCallback;
import org.cocos2dx.lib.js.Cocos2dxEditBox;
import org.cocos2dx.lib.js.Cocos2dxHelper;
import org.cocos2dx.lib.js.Cocos2dxHelperData;
import org.cocos2dx.lib.js.Cocos2dxRenderer;

public class Cocos2dxTextureView extends GLTextureViewBase {

    public static final String TAG = "Cocos2dxGLTextureView";

    /**
     * {@link ICocos2dxLauncher} that corresponding to this view.
     */
    public WeakReference<ICocos2dxLauncher> launcherRef = null;

    /**
     * Null until setCocos2dxRenderer runs; shouldIgnoreInput tolerates null, but the touch, key
     * and resize paths use it directly.
     */
    public Cocos2dxRenderer renderer;

    public Cocos2dxTextureView(Context context) {
        super(context);
        init();
    }

    public Cocos2dxTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Returns true only when a renderer is set and Cocos2dxHelper has helper data for its launcher
     * id with mStopHandleTouchAndKeyEvents set. Missing renderer or missing data means input is
     * handled. Only the two down actions consult it; key events never do.
     */
    private boolean shouldIgnoreInput() {
        if (renderer == null) {
            return false;
        }
        Cocos2dxHelperData helperData = Cocos2dxHelper.getHelperData(renderer.getLauncherId());
        if (helperData == null) {
            return false;
        }
        return helperData.mStopHandleTouchAndKeyEvents;
    }

    private void init() {
        // Both EGL settings are applied in the constructor, so they are in place before
        // setCocos2dxRenderer can hand a renderer to setRenderer.
        this.setEGLContextClientVersion(Cocos2dxHelper.getGLESVersion());
        setPreserveEGLContextOnPause(true);

        setFocusableInTouchMode(true);
    }

    public void setCocos2dxRenderer(final Cocos2dxRenderer renderer) {
        // The field is stored before setRenderer, so getCocos2dxRenderer and the posted Runnables
        // see the same renderer the base class was given.
        this.renderer = renderer;
        setRenderer(this.renderer);
    }

    /**
     * Get the {@link Cocos2dxRenderer} attached with this view.
     * @return the {@link Cocos2dxRenderer}
     */
    public Cocos2dxRenderer getCocos2dxRenderer() {
        return renderer;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Continuous rendering is set only after the base resume. onPause does the reverse: it
        // posts its renderer call first, then switches to render-when-dirty.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        postToRender(new Runnable() {
            @Override
            public void run() {
                Cocos2dxTextureView.this.renderer.handleResume();
            }
        });
    }

    @Override
    public void onPause() {
        postToRender(new Runnable() {
            @Override
            public void run() {
                Cocos2dxTextureView.this.renderer.handlePause();
            }
        });
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The launcher is looked up lazily by the renderer's launcher id. While the lookup returns
        // null, launcherRef stays null and the lookup repeats on the next dispatch. The weak
        // reference does not keep the launcher reachable; once it is collected, get() returns null
        // and touches pass straight through.
        if (this.launcherRef == null) {
            ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(this.renderer.getLauncherId());
            if (launcher != null) {
                this.launcherRef = new WeakReference<ICocos2dxLauncher>(launcher);
            }
        }
        // Defaults to true, so a touch reaches the base dispatch unless a launcher callback exists
        // and returns false. In that case the event is dropped and reported as not handled.
        boolean handle = true;
        if (this.launcherRef != null && this.launcherRef.get() != null) {
            ICocos2dxLauncherCallback callback = this.launcherRef.get().getCocos2dxLauncherCallback();
            if (callback != null) {
                handle = callback.onPreHandleTouchEvent(event);
            }
        }
        if (handle) {
            return super.dispatchTouchEvent(event);
        } else {
            return false;
        }
    }

    public boolean onTouchEvent(final MotionEvent event) {
        // Every pointer's id and position are copied up front into arrays that are new for each
        // event. The MOVE and CANCEL Runnables capture these arrays, so later events cannot change
        // what they send.
        final int pointerNumber = event.getPointerCount();
        final int[] ids = new int[pointerNumber];
        final float[] xs = new float[pointerNumber];
        final float[] ys = new float[pointerNumber];

        for (int i = 0; i < pointerNumber; i++) {
            ids[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // While input is stopped, down events are consumed and go to Cocos2dxEditBox.dismiss
                // instead of the renderer. Up, move and cancel are still forwarded.
                if (shouldIgnoreInput()) {
                    Cocos2dxEditBox.dismiss(renderer.getLauncherId());
                    return true;
                }
                // Shifting the action right by ACTION_POINTER_ID_SHIFT gives the index of the
                // pointer that changed. For example, action 0x0105 masks to ACTION_POINTER_DOWN
                // (5) and shifts to index 1, so pointer 1's id and coordinates are sent.
                final int indexPointerDown = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                final int idPointerDown = event.getPointerId(indexPointerDown);
                final float xPointerDown = event.getX(indexPointerDown);
                final float yPointerDown = event.getY(indexPointerDown);

                postToRender(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxTextureView.this.renderer.handleTouchesBegin(idPointerDown,
                                xPointerDown, yPointerDown);
                    }
                });
                break;

            case MotionEvent.ACTION_DOWN:
                // This is the same gate as for POINTER_DOWN: while input is stopped, the first
                // finger down dismisses the edit box for this launcher and never reaches the
                // renderer.
                if (shouldIgnoreInput()) {
                    Cocos2dxEditBox.dismiss(renderer.getLauncherId());
                    return true;
                }
                // there are only one finger on the screen
                final int idDown = event.getPointerId(0);
                final float xDown = xs[0];
                final float yDown = ys[0];

                postToRender(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxTextureView.this.renderer.handleTouchesBegin(idDown, xDown, yDown);
                    }
                });
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Pointer-up uses the same index decoding as pointer-down, but it is never gated,
                // so ends still reach the renderer while input is stopped.
                final int indexPointerUp = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                final int idPointerUp = event.getPointerId(indexPointerUp);
                final float xPointerUp = event.getX(indexPointerUp);
                final float yPointerUp = event.getY(indexPointerUp);

                postToRender(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxTextureView.this.renderer.handleTouchesEnd(idPointerUp, xPointerUp, yPointerUp);
                    }
                });
                break;

            case MotionEvent.ACTION_UP:
                // there are only one finger on the screen
                final int idUp = event.getPointerId(0);
                // For ACTION_UP only one pointer remains, so index 0 holds the lifting finger.
                final float xUp = xs[0];
                final float yUp = ys[0];

                postToRender(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxTextureView.this.renderer.handleTouchesEnd(idUp, xUp, yUp);
                    }
                });
                break;

            case MotionEvent.ACTION_MOVE:
                // A MOVE event does not name a single pointer, so all current pointers are sent in
                // one handleTouchesMove call.
                postToRender(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxTextureView.this.renderer.handleTouchesMove(ids, xs, ys);
                    }
                });
                break;

            case MotionEvent.ACTION_CANCEL:
                // On cancel, all pointers present in the event are sent so the renderer can end
                // every active touch.
                postToRender(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxTextureView.this.renderer.handleTouchesCancel(ids, xs, ys);
                    }
                });
                break;

            default:
                break;
        }

        // Every action, including ignored ones in the default branch, reports the event as
        // consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // In the layout editor the resize is not passed on; at runtime the renderer gets the new
        // width and height, and the old size is unused.
        if (!isInEditMode()) {
            renderer.setScreenSize(w, h);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // These nine keys are posted to the renderer with only the key code and are consumed by
        // returning true. Every other key goes to the base view's handling.
        switch (keyCode) {
            // handle back, menu, enter, play/pause and the d-pad keys
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                postToRender(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxTextureView.this.renderer.handleKeyDown(keyCode);
                    }
                });
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        // This is the same nine-key set as onKeyDown, so each forwarded press also gets a matching
        // forwarded release.
        switch (keyCode) {
            // handle back, menu, enter, play/pause and the d-pad keys
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                postToRender(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxTextureView.this.renderer.handleKeyUp(keyCode);
                    }
                });
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }
}
