/*
 * Hosts the engine's GL rendering surface and turns Android touch, key, text and accelerometer
 * input into Runnables queued onto the GL thread. Each queued Runnable checks again that the
 * engine is still active before it calls the renderer. A single static instance is set by initView
 * and again on attach. Static helpers read that instance for system UI visibility, notch and
 * network queries, accelerometer events and keyboard control. Resume and pause switch rendering
 * between continuous and on demand, and teardown runs in two steps: clearBeforeNative first, then
 * clearAfterNative, which finishes on the UI thread and ends by running the caller's callback.
 */
package org.cocos2dx.lib.lua;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Log;
import org.cocos2dx.lib.NetworkUtils;

/**
 * GL view hosting the cocos2d-x Lua engine. Touch, key and text input is forwarded
 * to the renderer on the GL thread.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceViewEx {

    public static final String TAG = Cocos2dxGLSurfaceView.class.getSimpleName();

	/**
	 * Fallback attribute array handed to Cocos2dxEGLConfigChooser when the native
	 * getGLContextAttrs returns null.
	 */
	public static final int[] DEFAULT_GL_CONTEXT_ATTRS = {8, 8, 8, 8, 24, 8, 0};

    /**
     * Shared static instance that the static methods go through. initView and onAttachedToWindow
     * set it to the current view, so the last view initialised or attached wins, and
     * clearAfterNative resets it to null.
     */
    public static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView = null;

    /**
     * Text input wrapper shared by all instances. The keyboard helpers do nothing while it is
     * null, and clearAfterNative drops it.
     */
    public static Cocos2dxTextInputWrapper sCocos2dxTextInputWraper = null;

    public Cocos2dxRenderer renderer;

    public Cocos2dxEditBox editBox;

    /**
     * While true, the next touch hides the soft keyboard and resets this flag to false before the
     * touch is forwarded.
     */
    public boolean softKeyboardShown = false;
    /**
     * When false, only pointer index 0 is forwarded for pointer down and pointer up, and only
     * pointer id 0 is forwarded for move and cancel.
     */
    public boolean multipleTouchEnabled = true;
    /**
     * A value of 0 means nothing is saved. restoreSystemUiVisibility skips the restore in that
     * case and writes 0 back after it restores.
     */
    public int savedSystemUiVisibility = 0;
    /**
     * Pixel height read from the platform's navigation_bar_height dimension, or 0 when that
     * resource is not found.
     */
    public int navHeight=0;

    public static final int GAME_LOG_LEVEL_DEBUG = 0;
    public static final int GAME_LOG_LEVEL_INFO = 1;
    public static final int GAME_LOG_LEVEL_ERROR = 2;

    public static String mStatisticsID = "YOUR_STATISTICS_ID";

    public static native int[] getGLContextAttrs();
    public static native void nativeSetLogFPSInfo(boolean start);
    public static native void nativeSetShaderCacheEnabled(boolean enabled);

    /**
     * The context is cast straight to Activity, so a non-Activity context throws a
     * ClassCastException. Nothing is saved while no static instance exists.
     */
    public static void saveSystemUiVisibility(Context context) {
        if (context == null) {
            return;
        }
        
        Activity activity = (Activity) context;
        if (activity != null && mCocos2dxGLSurfaceView != null) {
            View decorView = activity.getWindow().getDecorView();
            mCocos2dxGLSurfaceView.savedSystemUiVisibility = decorView.getSystemUiVisibility();
        }
    }

    /**
     * Because 0 also marks "nothing saved", a saved value of 0 is never written back. Resetting
     * the field after the restore makes a second call a no-op until the next save.
     */
    public static void restoreSystemUiVisibility(Context context) {
        if (context == null) {
            return;
        }
        
        Activity activity = (Activity) context;
        if (activity != null && mCocos2dxGLSurfaceView != null) {
            if (mCocos2dxGLSurfaceView.savedSystemUiVisibility != 0) {
                View decorView = activity.getWindow().getDecorView();
                decorView.setSystemUiVisibility(mCocos2dxGLSurfaceView.savedSystemUiVisibility);
                mCocos2dxGLSurfaceView.savedSystemUiVisibility = 0;
            }
        }
    }

    /**
     * Returns false when the launcher reports it cannot work normally, when there is no static
     * instance, or when the helper has no activity. Otherwise it asks AndroidHelper about the
     * helper's activity, not this view's context.
     */
    public static boolean isSupportNotch() {
        if(!Cocos2dxLuaLauncher.isCanWorkNormal()){
            return false;
        }
        boolean notch = false;
        Activity activity = null;
        if (null != mCocos2dxGLSurfaceView) {
            activity = Cocos2dxHelper.getActivity();
            if (null != activity) {
                notch = AndroidHelper.hasNotch(activity);
            }
        }
        return notch;
    }

    // Returns the device's network type
    public static int getNetworkType() {
		// Returns 0 on the same early exits as isSupportNotch. Otherwise the value comes from
		// NetworkUtils for the helper's activity.
		if(!Cocos2dxLuaLauncher.isCanWorkNormal()){
			return 0;
        }
        
		Activity activity = null;
		int network = 0;
		if(null != mCocos2dxGLSurfaceView) {
			activity = Cocos2dxHelper.getActivity();
			if (null != activity) {
				network = NetworkUtils.getNetworkType(activity);
			}
		}
        
		return network;
	}

    public static Cocos2dxGLSurfaceView getInstance() {
        return mCocos2dxGLSurfaceView;
    }

    /**
     * Called from outside the GL thread. The sensor reading is copied into final locals so the
     * queued Runnable carries it to the GL thread.
     */
    public static void queueAccelerometer(final float x, final float y, final float z, final long timestamp) {

        // This first check avoids queueing work for an engine that is not running. The static
        // instance is dereferenced right after it.
        if(!Cocos2dxLuaLauncher.isEngineActive()){
            Log.w(TAG, "queueAccelerometer, engine is not active");
            return;
        }

        mCocos2dxGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The engine can stop between queueing and execution, so the check runs again on
                // the GL thread.
                if(!Cocos2dxLuaLauncher.isEngineActive()){
                    Log.w(TAG, "queueAccelerometer, engine is not active");
                    return;
                }
                Cocos2dxAccelerometer.onSensorChanged(x, y, z, timestamp);
            }
        });
    }
    
	/**
	 * Does nothing while no text input wrapper is set. closeIMEKeyboard below behaves the same
	 * way.
	 */
	public static void openIMEKeyboard() {
		if (null != sCocos2dxTextInputWraper) {
			sCocos2dxTextInputWraper.open();
		}
	}

	public static void closeIMEKeyboard() {
		if (null != sCocos2dxTextInputWraper) {
			sCocos2dxTextInputWraper.close();
		}
	}

    // ===========================================================
    // Constructors
    // ===========================================================
    public Cocos2dxGLSurfaceView(final Context context) {
        super(context);

        this.initView();
    }

    // ===========================================================
    // Setter & Getter
    // ===========================================================

    public boolean isSoftKeyboardShown() {
        return this.softKeyboardShown;
    }

    public void setSoftKeyboardShown(final boolean softKeyboardShown) {
        this.softKeyboardShown = softKeyboardShown;
    }

    public boolean isMultipleTouchEnabled() {
        return this.multipleTouchEnabled;
    }

    public void setMultipleTouchEnabled(final boolean multipleTouchEnabled) {
        this.multipleTouchEnabled = multipleTouchEnabled;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    public void initView() {

        // Publishing the instance first lets the static helpers reach this view during the rest of
        // setup. The view asks for an OpenGL ES 2 context and becomes focusable in touch mode so
        // it can receive key events.
        mCocos2dxGLSurfaceView = this;
        this.setEGLContextClientVersion(2);
        this.setFocusableInTouchMode(true);
        {
            // The view's context is cast to Activity, so the view must be built with an Activity.
            Activity activity = (Activity)this.getContext();
            Resources resources = activity.getResources();
            // getIdentifier returns 0 when the resource does not exist, which leaves navHeight at
            // 0.
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            navHeight = 0;
            if (id != 0) {
                navHeight = resources.getDimensionPixelSize(id);
            }
            Cocos2dxHelper.init(activity);
        }
    }

    /**
     * @param logFPSInfo
     *            true for open logging FPS information. vise versa
     */
    public void setLogFPSInfo(boolean logFPSInfo) {
        //call native interface
        nativeSetLogFPSInfo(logFPSInfo);
    }

    /**
     * @param enabled
     *            true for enable shader cache.
     */
    public void setShaderCacheEnabled(boolean enabled) {
        nativeSetShaderCacheEnabled(enabled);
    }

    public void initEGLConfigChooser() {
        // The native side may supply its own attribute array. A null result falls back to the
        // defaults.
        int[] configs = getGLContextAttrs();
        if (configs == null) {
            configs = DEFAULT_GL_CONTEXT_ATTRS;
        }

        this.setEGLConfigChooser(new Cocos2dxEGLConfigChooser(configs));

        // On an emulator the chooser is set a second time with fixed component sizes. This happens
        // after the native or default attributes were applied.
        if (AndroidHelper.isAndroidEmulator()) {
            this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }
    }

    /**
     * Stores the renderer before handing it to the view. onSizeChanged and every queued input
     * Runnable read this field.
     */
    public void setCocos2dxRenderer(final Cocos2dxRenderer renderer) {
        this.renderer = renderer;
        this.setRenderer(this.renderer);
    }

    @Override
    public boolean startGLThread() {
        return super.startGLThread();
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public String getContentText() {
        return this.renderer.getContentText();
    }

    public Cocos2dxEditBox getCocos2dxEditText() {
        return this.editBox;
    }

    public void setCocos2dxEditText(final Cocos2dxEditBox pCocos2dxEditText) {
        this.editBox = pCocos2dxEditText;
        if (null != this.editBox && null != sCocos2dxTextInputWraper) {
            this.editBox.setOnEditorActionListener(sCocos2dxTextInputWraper);
            this.requestFocus();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Rendering goes back to continuous after super.onResume. The renderer's own resume runs
        // later on the GL thread, and only if the engine is active.
        this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                if(Cocos2dxLuaLauncher.isEngineActive()){
                    renderer.handleOnResume();
                }
            }
        });
    }

    @Override
    public void onPause() {

        Log.d(TAG, "onPause");
        // The renderer's pause is queued before rendering drops to on-demand mode. It runs on the
        // GL thread and only if the engine is active.
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                if(Cocos2dxLuaLauncher.isEngineActive()){
                    renderer.handleOnPause();
                }
            }
        });
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent pMotionEvent) {
        // Returning true even when the engine is inactive consumes the touch, so it is dropped
        // rather than passed on.
        if(!Cocos2dxLuaLauncher.isEngineActive()){
            Log.w(TAG, "onTouchEvent, engine is not active");
            return true;
        }

        // these data are used in ACTION_MOVE and ACTION_CANCEL
        final int pointerNumber = pMotionEvent.getPointerCount();
        // New arrays are allocated for every event and are not written after the loop below. The
        // move and cancel Runnables can therefore pass them to the GL thread as this event's
        // snapshot.
        final int[] ids = new int[pointerNumber];
        final float[] xs = new float[pointerNumber];
        final float[] ys = new float[pointerNumber];

        // Any touch while the keyboard is shown hides it for the focused view, takes focus back to
        // this view and clears the flag. The touch is still forwarded afterwards.
        if (this.softKeyboardShown) {
            InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = ((Activity)this.getContext()).getCurrentFocus();
            if(currentFocus != null)
            {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }

            this.requestFocus();
            this.softKeyboardShown = false;
        }

        for (int i = 0; i < pointerNumber; i++) {
            ids[i] = pMotionEvent.getPointerId(i);
            xs[i] = pMotionEvent.getX(i);
            ys[i] = pMotionEvent.getY(i);
        }

		// The raw action packs the pointer index above ACTION_POINTER_INDEX_SHIFT and the action
		// in the low byte. For example, a second finger going down gives 0x0105, so idx = 0x0105
		// >> 8 = 1 and 0x0105 & 0xff = 5, which is ACTION_POINTER_DOWN.
		int action = pMotionEvent.getAction();
		int idx = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		action = pMotionEvent.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN:
			// idx is a pointer index, not a pointer id. With multitouch off, only a pointer-down
			// at index 0 gets through.
			if (!multipleTouchEnabled && idx != 0) {
				break;
			}
			final int indexPointerDown = idx;
			final int idPointerDown = pMotionEvent.getPointerId(indexPointerDown);
			final float xPointerDown = pMotionEvent.getX(indexPointerDown);
			final float yPointerDown = pMotionEvent.getY(indexPointerDown);

			this.queueEvent(new Runnable() {
				@Override
				public void run() {
					if(Cocos2dxLuaLauncher.isEngineActive()){
						renderer.handleActionDown(idPointerDown, xPointerDown, yPointerDown);
					}
				}
			});
			break;
			case MotionEvent.ACTION_DOWN:
			// there are only one finger on the screen
			final int idDown = pMotionEvent.getPointerId(0);
			final float xDown = xs[0];
			final float yDown = ys[0];

			this.queueEvent(new Runnable() {
				@Override
				public void run() {
					if(Cocos2dxLuaLauncher.isEngineActive()){
						renderer.handleActionDown(idDown, xDown, yDown);
					}
				}
			});
			break;

			case MotionEvent.ACTION_MOVE:
			if (!multipleTouchEnabled) {
				// only the pointer with id 0 is forwarded
				for (int i = 0; i < ids.length; i++) {
					// The inner break only leaves the for loop after the first match. If no
					// pointer has id 0, nothing is sent for this move.
					if (ids[i] == 0) {
						final int[] finalIds = new int[1];
						finalIds[0] = 0;

						final float[] finalX = new float[1];
						finalX[0] = xs[i];

						final float[] finalY = new float[1];
						finalY[0] = ys[i];
						this.queueEvent(new Runnable() {
							@Override
							public void run() {
								if(Cocos2dxLuaLauncher.isEngineActive()){
									renderer.handleActionMove(finalIds, finalX, finalY);
								}
							}
						});
						break;
					}
				}
			} else {
				// With multitouch on, every pointer's id and position from this event go to the
				// renderer in one call.
				this.queueEvent(new Runnable() {
					@Override
					public void run() {
						if(Cocos2dxLuaLauncher.isEngineActive()){
							renderer.handleActionMove(ids, xs, ys);
						}
					}
				});
			}
			break;

			case MotionEvent.ACTION_UP:
			// there are only one finger on the screen
			final int idUp = pMotionEvent.getPointerId(0);
			final float xUp = xs[0];
			final float yUp = ys[0];
			this.queueEvent(new Runnable() {
				@Override
				public void run() {
					if(Cocos2dxLuaLauncher.isEngineActive()){
						renderer.handleActionUp(idUp, xUp, yUp);
					}
				}
			});
			break;
			case MotionEvent.ACTION_POINTER_UP:
			// The same index-0 filter as pointer down applies, so with multitouch off a secondary
			// finger lifting is ignored.
			if (!multipleTouchEnabled && idx != 0) {
				break;
			}

			final int indexPointUp = idx;

			// The lifted pointer's id and position are read at idx, not at index 0.
			final int idPointUp = pMotionEvent.getPointerId(indexPointUp);
			final float xPointUp = pMotionEvent.getX(indexPointUp);
			final float yPointUp = pMotionEvent.getY(indexPointUp);

			this.queueEvent(new Runnable() {
				@Override
				public void run() {
					if(Cocos2dxLuaLauncher.isEngineActive()){
						renderer.handleActionUp(idPointUp, xPointUp, yPointUp);
					}
				}
			});
			break;

			case MotionEvent.ACTION_CANCEL:
			// Cancel uses the same id-0 filter as move, so with multitouch off at most one pointer
			// is reported.
			if (!multipleTouchEnabled) {
				for (int i = 0; i < ids.length; i++) {
					if (ids[i] == 0) {
						final int[] finalIds = new int[1];
						finalIds[0] = 0;

						final float[] finalX = new float[1];
						finalX[0] = xs[i];

						final float[] finalY = new float[1];
						finalY[0] = ys[i];
						this.queueEvent(new Runnable() {
							@Override
							public void run() {
								if(Cocos2dxLuaLauncher.isEngineActive()){
									renderer.handleActionCancel(finalIds, finalX, finalY);
								}
							}
						});
						break;
					}
				}
			} else {
				this.queueEvent(new Runnable() {
					@Override
					public void run() {
						if(Cocos2dxLuaLauncher.isEngineActive()){
							renderer.handleActionCancel(ids, xs, ys);
						}
					}
				});
			}
			break;
		}

        // Actions not matched above, and filtered pointers, are still reported as consumed.
        return true;
    }

    @Override
    public void onSizeChanged(final int pNewSurfaceWidth, final int pNewSurfaceHeight, final int pOldSurfaceWidth, final int pOldSurfaceHeight) {
        // In a layout editor preview the renderer is not touched. Otherwise the new surface size
        // goes to the renderer, which must already be set.
        if (!this.isInEditMode()) {
              Log.i("cocos2dglsurfaceview", "pNewSurfaceWidth:" + pNewSurfaceWidth + "," + pNewSurfaceHeight + " old=" + pOldSurfaceWidth + "," + pOldSurfaceHeight);
              renderer.setScreenWidthAndHeight(pNewSurfaceWidth, pNewSurfaceHeight);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // Only the listed keys are queued to the renderer and reported as handled. All other keys
        // fall through to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                this.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if(Cocos2dxLuaLauncher.isEngineActive()){
                            renderer.handleKeyDown(keyCode);
                        }
                    }
                });
                return true;
            default:
                return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent keyEvent) {
        // Mirrors onKeyDown, so each listed key's down and up both reach the renderer and every
        // other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                this.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if(Cocos2dxLuaLauncher.isEngineActive()){
                            renderer.handleKeyUp(keyCode);
                        }
                    }
                });
                return true;
            default:
                return super.onKeyUp(keyCode, keyEvent);
        }
    }

    /**
     * Text is handed to the GL thread and is dropped if the engine is inactive when the Runnable
     * runs. deleteBackward below works the same way.
     */
    public void insertText(final String insertText) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                if(Cocos2dxLuaLauncher.isEngineActive()){
                    renderer.handleInsertText(insertText);
                }
            }
        });
    }

    public void deleteBackward() {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                if(Cocos2dxLuaLauncher.isEngineActive()){
                    renderer.handleDeleteBackward();
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        // Re-publishing on attach makes the view being attached the shared instance again, even if
        // another instance ran initView later.
        mCocos2dxGLSurfaceView = this;

        super.onAttachedToWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // While the engine is active, audio focus is registered each time the window gains focus.
        // clearBeforeNative unregisters it.
        if(!Cocos2dxLuaLauncher.isEngineActive()){
            return;
        }

        if (hasFocus) {
            Cocos2dxAudioFocusManager.registerAudioFocusListener(getContext());
        }
    }
    public void setBottomMargin(int margin){
        // Casting to FrameLayout.LayoutParams requires this view's parent to be a FrameLayout. The
        // margin is in pixels.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
        // The edit box's layout listener calls this on every layout pass: setting unchanged
        // params would request yet another layout, forever.
        if (params.bottomMargin != margin) {
            params.bottomMargin = margin;
            this.setLayoutParams(params);
        }
    }
    public int getNavHeight(){
        return navHeight;
    }

    /**
     * First teardown step. It releases audio focus, stops the view taking focus or input, and
     * stops continuous rendering.
     */
    public void clearBeforeNative(){
        Log.i(TAG, "clearView part1");

        Cocos2dxAudioFocusManager.unregisterAudioFocusListener(this.getContext());

        this.setFocusable(false);
        this.setEnabled(false);
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Second teardown step. If the helper has no activity it logs and returns without running the
     * callback.
     */
    public void clearAfterNative(final Runnable callback){
        Log.i(TAG, "clearView part2");

        Activity activity = Cocos2dxHelper.getActivity();
        if (null == activity) {
            Log.e(TAG, "clearView part2, activity is null");
            return;
        }

        AndroidHelper.printMemoryUsage("stopGame end");

        // The clean-up runs later on the UI thread, so this method returns before the callback has
        // run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.i(TAG, "clearAfterNative UI begin");

                Cocos2dxEditBoxHelper.clear();

                if (null != sCocos2dxTextInputWraper) {
                    sCocos2dxTextInputWraper = null;
                }
                Cocos2dxBitmap.clear();
                Cocos2dxHelper.clear();

				// Native callbacks are cleared before the GL thread is asked to exit.
				Cocos2dxLuaLauncher.getLauncher().clearNativeCallback(0);
				Log.i(TAG, "clearAfterNative 02");
				// Exit is requested on the shared static instance, which can be a different object
				// from this view, and the reference is then dropped so the static helpers see no
				// view.
				if (null != mCocos2dxGLSurfaceView) {
					mCocos2dxGLSurfaceView.requestExitAndWait();
					mCocos2dxGLSurfaceView = null;
				}
				Log.i(TAG, "clearAfterNative 03");
                // The caller's callback runs last, after the helpers, the GL thread and the shared
                // instance have been cleared.
                if (null != callback) {
                    callback.run();
                }

                Log.i(TAG, "clearAfterNative UI end");
            }
        });
    }
}
