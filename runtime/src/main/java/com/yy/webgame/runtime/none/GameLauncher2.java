/*
 * Adapts one Cocos2d-x JS engine instance, keyed by launcherId, to the ICocos2dxLauncher interface
 * the host drives. init turns the params map into flags with defaults and checks four required
 * paths. It then passes the configuration to Cocos2dxHelper and builds the view tree: an inflated
 * layout holding a texture-backed or surface-backed render host, plus the renderer. startGame
 * later records the game path, and the lifecycle methods forward to audio focus, the accelerometer
 * and the render view. Teardown takes one of two routes. requestExit sets exiting, releases the
 * engine on the GL thread through RequestExitTask, then finishes on the UI thread; onDestroy,
 * which also runs when the view detaches, sets destroyed and releases the engine from the GL
 * thread's exit callback. Once either flag is set, onDestroy does nothing and every network or
 * download notification is dropped.
 */
package com.yy.webgame.runtime.none;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.webgame.runtime.GameLauncherConstants;
import com.yy.yyrt.lib.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxUtils;
import org.cocos2dx.lib.ICocos2dxLauncher;
import org.cocos2dx.lib.ICocos2dxLauncherCallback;
import org.cocos2dx.lib.Log;
import org.cocos2dx.lib.js.CanvasRenderingContext2DImpl;
import org.cocos2dx.lib.js.Cocos2dxAudioFocusManager;
import org.cocos2dx.lib.js.Cocos2dxEditBox;
import org.cocos2dx.lib.js.Cocos2dxHelper;
import org.cocos2dx.lib.js.Cocos2dxRenderer;
import org.cocos2dx.lib.js.UDPSocketHelper;

public class GameLauncher2 implements ICocos2dxLauncher {
	public static final String TAG = "Cocos2dxJSLauncher";
	
	/**
	 * Set by the host and read when a report is delivered, not when it is queued. It is set to
	 * null after an exit failure report, at the end of onDestroy and by RequestExitUiTask, so any
	 * report issued after that is dropped.
	 */
	public ICocos2dxLauncherCallback callback;
	/**
	 * Chosen in init; onDestroy and RequestExitUiTask set it to null, which is why lifecycle
	 * methods check it before use.
	 */
	public RenderHost glView;
	public ViewGroup gameView;
	/**
	 * Set to null by releaseEngine after handleDestroy, so the engine is destroyed once even if
	 * release runs twice.
	 */
	public Cocos2dxRenderer renderer;
	/**
	 * Always created in init; it receives view events only when separateThread is on.
	 */
	public LogicThreadQueue threadRunner;
	/**
	 * Six sizes handed to EglConfigChooser; on emulators setupRenderer overrides them with
	 * setEGLConfigBits(8, 8, 8, 8, 16, 0).
	 */
	public final int[] eglConfigBits = { 8, 8, 8, 8, 24, 8 };
	/**
	 * Set by requestExit only after its checks pass. It makes onDestroy a no-op, drops
	 * notifications and ends the FpsUpdateTask refresh chain.
	 */
	public boolean exiting = false;
	/**
	 * Set once by onDestroy; it has the same effects on notifications and the refresh chain as
	 * exiting.
	 */
	public boolean destroyed = false;
	public int launcherId = 0;
	/**
	 * Defaults to true and is overwritten from the useAudioFocus param in init. It gates every
	 * audio focus register and unregister call in this class.
	 */
	public boolean useAudioFocus = true;
	/**
	 * Created lazily by the debug overlay on the UI looper. onDestroy and requestExit clear its
	 * queue, which stops pending overlay refreshes.
	 */
	public Handler handler = null;
	
	/**
	 * Reached only through onGLThreadExit, from RequestExitTask or from the GL exit callback set
	 * in onDestroy. It reports a statistics event, destroys the renderer, closes this launcher's
	 * UDP sockets, releases all canvas contexts and logs how long this took.
	 */
	private void releaseEngine(){
      	// Called on the GL thread.
		String freeMemory = Cocos2dxHelper.getAvailableMemory(launcherId);
		Log.i(TAG, "[memory] releaseEngine: available memory: " + freeMemory);
		long start = System.nanoTime();
		
		// The JSON is built by hand as {"function_Id":"6","event_time":"<current millis>"}.
		String finalMessage = "{" + "\"function_Id\":\"6\"" + ",\"event_time\":\"" + System.currentTimeMillis() + "\"" + "}";
        if (callback != null){
        	callback.onStatisticEvent(Cocos2dxHelper.sGameStatisticsId, finalMessage);
        }
        
        if (renderer != null){
        	renderer.handleDestroy();
        	renderer = null; 
              
        }
        UDPSocketHelper.closeAllUDPSockets(launcherId);
        CanvasRenderingContext2DImpl.releaseAll();
		long end = System.nanoTime();
		// Integer division turns nanoseconds into whole milliseconds; for example, 3,700,000 ns
		// logs as 3 ms.
		long deltaTime = (end - start) / (1 * 1000 * 1000);
		Log.i(TAG, "Destroying engine wastes: " + deltaTime + "ms, js-instance: " + Cocos2dxHelper.getJsInstanceCount());
	}
	
	private void reportRuntimeFailure(final int code, final String message) {
		// The callback field is read inside the posted runnable, so a callback cleared before it
		// runs means the failure is not reported.
		Cocos2dxHelper.runOnUiThread(new Runnable() {
			public void run() {
				if(callback != null) {
					callback.onStartRuntimeFailure(code, message);
				}
			}
		});
	}

	private void reportStartGameFailure(final int code, final String message) {
		// Bumps the counter that onDestroy and requestExit log as the start fail count before the
		// failure is delivered.
		Cocos2dxHelper.incrementCocosInitCount();
		Cocos2dxHelper.runOnUiThread(new Runnable() {
			public void run() {
				if(callback != null) {
					callback.onStartGameFailure(code, message);
				}
			}
		});
	}

	private void reportExitGameFailure(final int code, final String message) {
		Cocos2dxHelper.runOnUiThread(new Runnable() {
			public void run() {
				if(callback != null) {
					callback.onExitGameFailure(code, message);
					// Clearing the callback here means nothing else from this launcher reaches the
					// host through it.
					callback = null;
				}
			}
		});
	}

	private Cocos2dxRenderer setupRenderer(boolean transparentGlView){
    	// The chooser, context factory and opacity are applied before glView.setRenderer, and the
    	// emulator override is applied after the chooser is set.
    	EglConfigChooser configChooser = new EglConfigChooser(eglConfigBits);
		GameView gameView = glView.getGameView();
		gameView.setEGLConfigChooser(configChooser);
		gameView.setEGLContextFactory(new EglContextFactory());
		if (isEmulator()) {
			gameView.setEGLConfigBits(8, 8, 8, 8, 16, 0);
		}
		if (transparentGlView) {
			Log.i(TAG, "Uses transparent gl view!");
			// Only the transparent case changes the view; the opaque case leaves the default as it
			// is.
			gameView.setGLViewOpaque(false);
		} else {
			Log.i(TAG, "Uses opaque gl view!");
		}
		Cocos2dxRenderer renderer = new Cocos2dxRenderer(launcherId);
		glView.setRenderer(renderer);
		return renderer; 
	}
	
	public static boolean isEmulator() {
		boolean isEmulator = false;
		if (Build.PRODUCT != null) {
			// For example, "sdk" matches exactly, "google_sdk" contains "_sdk" and
			// "sdk_gphone_x86" contains "sdk_", while "mysdk" matches none of them and gives
			// false.
			isEmulator = (Build.PRODUCT.equals("sdk") || Build.PRODUCT.contains("_sdk") || Build.PRODUCT.contains("sdk_"));
		}
		Log.i(TAG, "isEmulator=" + isEmulator);
		return isEmulator;
	}
	
    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
    
    @Override
    public boolean init(int launcherId, Activity activity, Map<String, Object> params) {
    	Log.i(TAG, "Cocos2dxJSLauncher init, launcherID: " + launcherId);
    	if (activity == null) {
    		return false;
    	}
    	
    	// Stored before validation, so even a failed init leaves the id set for later calls.
    	this.launcherId = launcherId;
    		
        String sharedDir = "runtime_shared";
        String sharedWritableDir = (String) params.get("sharedWritableDir");
        String gameResourcePath = (String) params.get("gameUrl");
        String gameResDir = (String) params.get("gamePath"); // 游戏目录
        String engineCacheDir = (String) params.get("gameCacheDir");
        String gameWritablePath = (String) params.get("gameWritablePath");
        // A Boolean key that is absent or null takes its default: fixLuaWebSocket, useAudioFocus,
        // localStorageInSubThread, asyncDestroySLObject and asyncWriteV8Bytecode default to true,
        // and the rest default to false.
        Boolean fixLuaWebSocketAdapter = (Boolean) params.get("fixLuaWebSocket");
        boolean enableLuaWebSocket = fixLuaWebSocketAdapter != null ? fixLuaWebSocketAdapter : true;
        Boolean transparentGLSurfaceViewObject = (Boolean) params.get("transparentGLSurfaceView");
        boolean transparentGLSurfaceView = transparentGLSurfaceViewObject != null ? transparentGLSurfaceViewObject : false;
        Boolean useTextureViewObject = (Boolean) params.get("useTextureView");
        boolean useTextureView = useTextureViewObject != null ? useTextureViewObject : false;
		Boolean switchAudioFocus = (Boolean) params.get("useAudioFocus");
		useAudioFocus = switchAudioFocus != null ? switchAudioFocus : true;
        Boolean switchUseWebAudio = (Boolean) params.get("useWebAudio");
        boolean useWebAudio = switchUseWebAudio != null ? switchUseWebAudio : false;
        // Stays -1 when the key is absent; a present value must be an Integer.
        int logLevel = -1;
        if(params.containsKey("logLevel")) {
        	logLevel = (Integer) params.get("logLevel");
        }
		Boolean separateThreadObject = (Boolean) params.get("separateThread");
		boolean separateThread = separateThreadObject != null ? separateThreadObject : false;
		Boolean enableInspectorObject = (Boolean) params.get("enableThreadInspector");
		boolean enableThreadInspector = enableInspectorObject != null ? enableInspectorObject : false;
        Boolean openDebugViewObject = (Boolean) params.get("isOpenDebugView");
        boolean isOpenDebugView = openDebugViewObject != null ? openDebugViewObject : false;

        Boolean localStorageInSubThreadObject = (Boolean) params.get("localStorageInSubThread");
        boolean localStorageInSubThread = localStorageInSubThreadObject != null ? localStorageInSubThreadObject : true;
		// A separate logic thread always overrides this setting: with separateThread true and no
		// localStorageInSubThread key, the flag goes true then false.
		if (separateThread && localStorageInSubThread) {
			localStorageInSubThread = false;
		}

        Boolean asyncDestroySLObjectObj = (Boolean) params.get("asyncDestroySLObject");
        boolean asyncDestroySLObject = asyncDestroySLObjectObj != null ? asyncDestroySLObjectObj : true;

        Boolean asyncWriteV8BytecodeObj = (Boolean) params.get("asyncWriteV8Bytecode");
        boolean asyncWriteV8Bytecode = asyncWriteV8BytecodeObj != null ? asyncWriteV8BytecodeObj : true;

    	// Inverted because initOnUiThread takes a disable flag, while the param enables the
    	// adapter.
    	boolean disableLuaWebSocketAdapter = !enableLuaWebSocket;
        int gameMode = -1;
        if(params.containsKey("gameMode")) {
        	// Any Number is accepted and truncated by intValue, so 2.9 becomes 2; the value stays
        	// -1 when the key is absent.
        	gameMode = ((Number) params.get("gameMode")).intValue();
        }

        // gamePath is not required here; startGame validates it.
        if(TextUtils.isEmpty(sharedWritableDir) ||
           TextUtils.isEmpty(gameResourcePath) ||
           TextUtils.isEmpty(engineCacheDir) ||
           TextUtils.isEmpty(gameWritablePath)) {
        	Log.e(TAG, "Invalid config object: sharedDir: " + sharedDir + ", sharedWritableDir: " + sharedWritableDir +
        			", gameUrl: " + gameResourcePath + ", gameCacheDir: " + engineCacheDir + ", gameWritablePath: " + gameWritablePath
					+ ", gameMode: " + gameMode);
        	
        	reportRuntimeFailure(GameLauncherConstants.ERROR_INVALID_CONFIG_OBJECT, "Invalid config object");
        	return false;
        }
        
        // All configuration goes to the helper before any view exists, and only past this point is
        // the battery receiver registered, which onDestroy depends on.
        Cocos2dxHelper.initOnUiThread(launcherId, activity, this, sharedDir, sharedWritableDir, gameResourcePath, gameResDir,
        		engineCacheDir, gameWritablePath, disableLuaWebSocketAdapter, gameMode , transparentGLSurfaceView, logLevel
				, useWebAudio, separateThread, enableThreadInspector, isOpenDebugView, localStorageInSubThread, asyncDestroySLObject, asyncWriteV8Bytecode, false);
       
        Cocos2dxHelper.registerBatteryLevelReceiver(activity);
        
        // Hardware volume keys then adjust the music stream while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Inflated with no parent; the host reads the result through getGameView.
        this.gameView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.cc_game_view_layout, null);
        if (useTextureView) {
            Log.i(TAG, "use GLTextureView");
            this.glView = new RenderHostView(activity);
        } else {
            Log.i(TAG, "use GLSurfaceView");
            this.glView = new GLSurfaceHost(activity);
        }
        // Removing the view from its window tears the launcher down; the flags in onDestroy make
        // this a no-op after requestExit or after an earlier detach.
        this.glView.getGameView().setDetachedFromWindowCallback(new Runnable() {
            @Override
            public void run() {
                onDestroy();
            }
        });
        glView.getGameView().setSeparateThread(separateThread);
        this.threadRunner = new LogicThreadQueue();
        if(separateThread){
        	// Only in separate-thread mode are view events routed into threadRunner; otherwise no
        	// poster is installed.
        	glView.getGameView().setEventPoster(new GameView.EventPoster() {
				@Override
				public void post(Runnable r) {
					GameLauncher2.this.threadRunner.post(r);
				}
			});
        }
        // setupRenderer reads glView, so the render host must already exist.
        this.renderer = setupRenderer(transparentGLSurfaceView);
        // Frame rate limiting is enabled only for the texture-backed host.
        renderer.setLimitFrameRate(useTextureView);
        // Index 0 keeps the GL view under any later child, such as the debug overlay.
        this.gameView.addView((View) this.glView.getGameView(), 0);
        new Cocos2dxEditBox(this.launcherId, gameView);
        if(this.useAudioFocus) {
        	Cocos2dxAudioFocusManager.registerAudioFocusListener(this.launcherId, activity);
        }
        
        Cocos2dxHelper.setOnGameInfoUpdatedListener(this.launcherId, new DebugViewCallback(this));
        
        return true;
    }

    /**
     * Drives the debug overlay. Every view change is posted to the UI thread, and the launcher is
     * held through a WeakReference so the listener does not keep it alive.
     */
    public static class DebugViewCallback implements Cocos2dxHelper.OnGameInfoUpdatedListener {
        /**
         * Black at alpha 128 of 255, about half transparent.
         */
        public static final int BACKGROUND_COLOR = Color.argb(128, 0, 0, 0);
        /**
         * Labels take these colors in creation order and wrap around, so the seventh label is red
         * again.
         */
        public static final int[] TEXT_COLORS = {Color.RED, Color.GREEN, Color.WHITE,
                Color.MAGENTA, Color.YELLOW, Color.CYAN};
        public static final int LABEL_TEXT_SIZE = 8;

        /**
         * Advanced by each createLabel call and never reset.
         */
        public int colorIndex = 0;
        public WeakReference<GameLauncher2> launcherRef;
        public TextView jsbView;
        public TextView fpsView;
        public TextView glOptView;
        public LinearLayout debugLayout;
        public int launcherId;
        /**
         * Created on first use and keyed by the labelId from onGameInfoTextChanged.
         */
        public HashMap<Integer, TextView> labelMap;

        public LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        public DebugViewCallback(GameLauncher2 launcher) {
            launcherRef = new WeakReference<>(launcher);
            // Copied here so UI runnables can look up the activity without the launcher.
            launcherId = GameLauncher2.getLauncherIdOf(launcher);
			// Margins are in pixels: 30 on the left, none elsewhere.
			labelLayoutParams.setMargins(30, 0, 0, 0);
		}

        public static TextView createLabelOf(DebugViewCallback callback, Activity activity) {
            return callback.createLabel(activity);
        }

        // Shows the frame rate.
        @Override
        public void onFpsChanged(final float fps) {
            final DebugViewCallback self = this;
            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (self.fpsView != null) {
                        // Rounded up, so 59.2 fps shows as "FPS: 60".
                        self.fpsView.setText("FPS: " + (int) Math.ceil(fps));
                    }
                }
            });
        }

        // Shows the JSB counter.
        @Override
        public void onJsbInvocationCountChanged(final int count) {
            final DebugViewCallback self = this;
            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (self.jsbView != null) {
                        self.jsbView.setText("JSB: " + count);
                    }
                }
            });
        }

        // Builds the debug overlay on top of the game view.
        @Override
        public void onOpenDebugView() {
            final DebugViewCallback self = this;
            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the launcher has been collected, nothing is built.
                    GameLauncher2 launcher = launcherRef.get();
                    if (launcher == null) {
                        Log.w(TAG, "onOpenDebugView: js launcher was destroyed");
                        return;
                    }
                    // The overlay is built once. A second call, or a call after the game view is
                    // cleared by teardown, takes the failure branch.
                    if (self.debugLayout == null && GameLauncher2.getGameViewOf(launcher) != null) {
                        Activity activity = Cocos2dxHelper.getActivity(launcherId);
                        if (activity == null) {
                            Log.e(TAG, "onOpenDebugView: activity is null");
                            return;
                        }
                        GameLauncher2.getRenderer(launcher).enableFpsLog();
                        self.debugLayout = new LinearLayout(activity);
                        self.debugLayout.setOrientation(LinearLayout.VERTICAL);
                        // Added after the GL view, which sits at index 0, so the overlay draws on
                        // top.
                        GameLauncher2.getGameViewOf(launcher).addView(self.debugLayout);
                        // Creation order fixes the colors: FPS red, JSB green, GL Opt white, FD
                        // magenta, Thread yellow, and the first info label cyan.
                        self.fpsView = self.createLabel(activity);
                        self.debugLayout.addView(self.fpsView, self.labelLayoutParams);
                        self.jsbView = self.createLabel(activity);
                        self.debugLayout.addView(self.jsbView, self.labelLayoutParams);
                        self.glOptView = self.createLabel(activity);
                        self.glOptView.setText("GL Opt: Enabled");
                        self.debugLayout.addView(self.glOptView, self.labelLayoutParams);
                        TextView fdView = self.createLabel(activity);
                        self.debugLayout.addView(fdView, self.labelLayoutParams);
                        TextView threadView = self.createLabel(activity);
                        self.debugLayout.addView(threadView, self.labelLayoutParams);
                        // Built once on the current looper and reused by every FpsUpdateTask
                        // round.
                        if (GameLauncher2.getHandler(launcher) == null) {
							GameLauncher2.setHandler(launcher, new Handler(Looper.myLooper()));
						}
                        // Starts the self-renewing refresh chain for the FD and thread labels.
                        new FpsUpdateTask(launcher, fdView, threadView).execute();
                    } else {
                        Log.e(TAG, "onOpenDebugView: failed!");
                    }
                }
            });
        }

		// Marks the GL optimization as disabled.
		@Override
		public void onDisableBatchGLCommands() {
			final DebugViewCallback self = this;
			Cocos2dxHelper.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (self.glOptView != null) {
						self.glOptView.setText("GL Opt: Disabled");
					}
				}
			});
		}

        // Shows a text line per label id, adding the label on first use.
        @Override
        public void onGameInfoTextChanged(final int labelId, final String text) {
            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Text that arrives before the overlay is opened is dropped, not buffered.
                    if (debugLayout == null) {
                        return;
                    }
                    Activity activity = Cocos2dxHelper.getActivity(launcherId);
                    if (activity == null) {
                        return;
                    }
                    TextView label = null;
                    if (labelMap == null) {
                        labelMap = new HashMap<>();
                    }
                    // The first text for an id appends a new label at the bottom; later text for
                    // that id reuses the same label.
                    if (!labelMap.containsKey(labelId)) {
                        label = createLabel(activity);
                        debugLayout.addView(label, labelLayoutParams);
                        labelMap.put(labelId, label);
                    } else {
                        label = labelMap.get(labelId);
                    }
                    if (label != null) {
                        label.setText(text);
                    }
                }
            });
        }


        private TextView createLabel(Activity activity) {
            TextView label = new TextView(activity);
            label.setBackgroundColor(DebugViewCallback.BACKGROUND_COLOR);
            // The color index is taken modulo the palette size, so the index never goes out of
            // range.
            label.setTextColor(TEXT_COLORS[colorIndex % TEXT_COLORS.length]);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LABEL_TEXT_SIZE);
            ++colorIndex;
            return label;
        }
    }

    /**
     * This refresh chain repeats about every 2000 ms until the launcher or either label is
     * collected, or until the launcher exits or is destroyed.
     */
    public static class FpsUpdateTask extends AsyncTask<Void, Void, Void> {
        /**
         * All three are weak, so a pending round keeps neither the launcher nor the labels alive.
         */
        public WeakReference<GameLauncher2> launcherRef;
        public WeakReference<TextView> fdView;
        public WeakReference<TextView> threadView;
        /**
         * Written in doInBackground and read in onPostExecute and its posted runnable; AsyncTask
         * makes the background writes visible there.
         */
        public int fdCount = 0;
        public int maxFd = 0;
        public int threadCount = 0;

        public FpsUpdateTask(GameLauncher2 launcher, TextView fdView, TextView threadView) {
            this.launcherRef = new WeakReference<GameLauncher2>(launcher);
            this.fdView = new WeakReference<TextView>(fdView);
            this.threadView = new WeakReference<TextView>(threadView);
        }

        // Reads the file descriptor and thread counters off the UI thread.
        @Override
        public Void doInBackground(Void... voids) {
            this.fdCount = Cocos2dxHelper.getOpenFileDescriptorCount();
            this.maxFd = Cocos2dxHelper.getMaxFileDescriptorCount();
            this.threadCount = Cocos2dxHelper.getUsedThreadCount();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A task still in the background when the handler's callbacks were removed ends here.
            if (launcherRef.get() != null && !launcherRef.get().exiting && !launcherRef.get().destroyed) {
                // Each round waits 2000 ms after the background read, so the real period is 2000
                // ms plus the read time. A round that reaches this point after teardown posts
                // nothing.
                GameLauncher2.getHandler(launcherRef.get()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (launcherRef.get() == null || fdView.get() == null || threadView.get() == null) {
                            return;
                        }
                        fdView.get().setText("FD: " + fdCount + ", max: " + maxFd);
                        threadView.get().setText("Thread: " + threadCount);
                        // A new task is created each round because an AsyncTask instance can
                        // execute only once.
                        new FpsUpdateTask(launcherRef.get(), fdView.get(), threadView.get()).execute();
                    }
                }, 2000);
            }
        }
    }
    
    /**
     * Static entry point into the private releaseEngine for RequestExitTask and the GL exit
     * callback.
     */
    public static void onGLThreadExit(GameLauncher2 gameLauncher) {
		gameLauncher.releaseEngine();
	}
    
	@Override
	public void startGame(Activity activity, Map<String, Object> params) {
		String gameResDir = (String) params.get("gamePath");
		if(TextUtils.isEmpty(gameResDir)) {
			Log.e(TAG, "Invalid config object: gamePath + :" + gameResDir);
			reportStartGameFailure(GameLauncherConstants.ERROR_INVALID_CONFIG_OBJECT, "Invalid config object");
			return;
		}

		Cocos2dxHelper.getHelperData(launcherId).mGamePath = gameResDir;
		
        Cocos2dxHelper.markStartGameInvoked(launcherId);
	}

	public RenderHost getGlView() {
		return this.glView;
	}

	public LogicThreadQueue getThreadRunner() {
		return this.threadRunner;
	}

	@Override
	public void setCocos2dxLauncherCallback(ICocos2dxLauncherCallback callback) {
		this.callback = callback;
	}

	@Override
	public ICocos2dxLauncherCallback getCocos2dxLauncherCallback() {
		return this.callback;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		Activity activity = Cocos2dxHelper.getActivity(launcherId);
		if(this.useAudioFocus) {
			Cocos2dxAudioFocusManager.registerAudioFocusListener(launcherId, activity);
        }
		Cocos2dxHelper.resumeAccelerometer(launcherId);
		// glView is null after either teardown path, so the view is not resumed then.
		if (this.glView != null) {
			this.glView.getGameView().onResume();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "onWindowFocusChanged() mHasFocus=" + hasFocus);
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		// Mirrors onResume in reverse: audio focus is released, the accelerometer is paused and
		// the view is paused.
		Activity activity = Cocos2dxHelper.getActivity(launcherId);
		if(this.useAudioFocus) {
			Cocos2dxAudioFocusManager.unregisterAudioFocusListener(launcherId, activity);
        }
		Cocos2dxHelper.pauseAccelerometer(launcherId);
		if (this.glView != null) {
			this.glView.getGameView().onPause();
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy: start fail count: " + Cocos2dxHelper.getCocosInitCount());
		// requestExit already owns teardown, so this path stays out of it.
		if(exiting) {
			return;
		}
		
		// destroyed之后部分callback就不会回调了。
		if(destroyed) {
			return;
		}
		// Set before any teardown step, so a later call, including the detach callback, returns at
		// the check above.
		destroyed = true;
		Log.i(TAG, "onDestroy begin ...");
		Activity activity = Cocos2dxHelper.getActivity(launcherId);
       
        if (this.handler != null) {
			// Removes pending FpsUpdateTask refreshes.
			this.handler.removeCallbacksAndMessages(null);
		}

        //Close audio focus manager
		if (this.useAudioFocus) {
			Cocos2dxAudioFocusManager.unregisterAudioFocusListener(launcherId, activity);
        }
        // Only an init that passed the config check registered the battery receiver.
        if (Cocos2dxHelper.isInitialized(launcherId)) {
            Cocos2dxHelper.unregisterBatteryLevelReceiver(activity);
        }
        if ( this.glView != null ) {
            GameView gameView = this.glView.getGameView();
        	// Stops continuous rendering before the render thread is asked to stop.
        	gameView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        	// The exit callback is installed before stopRenderThread so it is in place when the
        	// render thread ends and can release the engine there.
        	gameView.setGLThreadExitCallback(new Runnable() {
                @Override
                public void run() {
                    onGLThreadExit(GameLauncher2.this);
                }
            });
        	gameView.stopRenderThread();
        	this.glView = null;
        }
        Cocos2dxHelper.endGame(launcherId);
        Cocos2dxHelper.removeHelperData(launcherId);
        this.gameView = null;
        
        // This path reports onExitGameError with the detach code instead of onExitGameSuccess.
        if(this.callback != null) {
        	this.callback.onExitGameError(GameLauncherConstants.EXIT_ERROR_DETACH_GAME_VIEW);
        } else {
        	Log.e(TAG, "onDestroy: mLauncherCallback is null");
        }
        Cocos2dxUtils.pauseStrictMode();
        Log.i(TAG, "onDestroy end ...");
        // The callback is cleared only after the report above has been delivered.
        this.callback = null;
	}
	
	@Override
	public void requestExit(final Runnable exitCallback) {
		Log.i(TAG, "requestExit begin: start fail count: " + Cocos2dxHelper.getCocosInitCount());

		if (!Cocos2dxHelper.isInitialized(this.launcherId)) {
			Log.w(TAG, "requestExit: Cocos2dxHelper.isInitialized: false");
			reportExitGameFailure(GameLauncherConstants.ERROR_NOT_INITIALIZED, "Cocos2dxHelper is not initialized");
			return;
		}
		Activity activity = Cocos2dxHelper.getActivity(this.launcherId);
		if (activity == null) {
			Log.w(TAG, "requestExit: Cocos2dxHelper.getActivity(): null");
			reportExitGameFailure(GameLauncherConstants.ERROR_NULL_ACTIVITY, "Activity is null");
			return;
		}
		// Set only after the checks pass, so a failed request leaves the launcher usable and
		// onDestroy still able to run.
		this.exiting = true;

		Log.i(TAG, "requestExit: activity: " + activity);
		
        if (this.handler != null) {
			this.handler.removeCallbacksAndMessages(null);
		}

        //Close audio focus manager
		if (this.useAudioFocus) {
			Cocos2dxAudioFocusManager.unregisterAudioFocusListener(launcherId, activity);
        }
        // Unconditional here, unlike in onDestroy, because isInitialized was already checked
        // above.
        Cocos2dxHelper.unregisterBatteryLevelReceiver(activity);

		if ( this.glView != null ) {
			// The render thread is not stopped here; RequestExitUiTask stops it after the engine
			// is released on the GL thread.
			this.glView.getGameView().setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}

		// Captured now so both later stages log the count from the moment of the request.
		final int instanceCount = Cocos2dxHelper.getJsInstanceCount();
		Log.i(TAG, "requestExit before runOnGLThread");
		// The remaining work runs on the GL thread, then moves to the UI thread.
		Cocos2dxHelper.runOnGLThread(launcherId, new RequestExitTask(this, instanceCount, exitCallback));
		Log.i(TAG, "requestExit: " + this +  ", js-instance: " + instanceCount);
	}
	
	@Override
	public View getGameView() {
		return this.gameView;
	}

	@Override
	public View getSurfaceView() {
		return (View) this.glView.getGameView();
	}
	
	@Override
	public void sendMessage(String source, Map<String, Object> data, int requestId) {
		// Empty sources and null data are dropped without any report; the rest is queued for the
		// game with its requestId.
		if (TextUtils.isEmpty(source) || data == null) {
			return;
		}
		Cocos2dxHelper.queueSendMessageToGame(launcherId, source, data, requestId);
	}

	@Override
	public void evalString(String script) {
		// Empty scripts are ignored; the rest is queued, not run at once.
		if (TextUtils.isEmpty(script)) {
			return;
		}
		Cocos2dxHelper.queueEvalString(launcherId, script);
	}

	@Override
	public void addGameResource(String gameResPath) {
		// An empty path is logged and ignored; the rest is queued for the game.
		if (TextUtils.isEmpty(gameResPath)) {
			Log.e(TAG, "addGameResource : gameResPath is empty");
			return;
		}
		Cocos2dxHelper.queueAddGameResource(launcherId, gameResPath);
	}

	@Override
	public void runOnGLThread(Runnable transaction) {
		Cocos2dxHelper.runOnGLThread(launcherId, transaction);
	}

	@Override
	public void notifyReceiveDataFromNetProxy(String requestId, byte[] nativeByteHeaderData, byte[] nativeByteDataBuffer) {
        // This and every notify method below drop their input once exiting or destroyed is set, so
        // network and download results that arrive during teardown never reach the engine.
        if (this.exiting || this.destroyed) {
            return;
        }
		Cocos2dxHelper.notifyReceiveDataFromNetProxy(this.launcherId, requestId, nativeByteHeaderData, nativeByteDataBuffer);
	}
	
	@Override
	public void notifyWebSocketOnOpen(String connectionKey, int id) {
		if (this.exiting || this.destroyed) {
			return;
		}
		Cocos2dxHelper.queueWebSocketOnOpen(this.launcherId, connectionKey, id);
	}
	@Override
	public void notifyWebSocketOnStringMessage(String message, int id) {
		if (this.exiting || this.destroyed) {
			return;
		}
		Cocos2dxHelper.queueWebSocketOnStringMessage(this.launcherId, message, id);
	}
	@Override
	public void notifyWebSocketOnBinaryMessage(byte[] message, int id) {
		if (this.exiting || this.destroyed) {
			return;
		}
		Cocos2dxHelper.queueWebSocketOnBinaryMessage(this.launcherId, message, id);
	}
	@Override
	public void notifyWebSocketOnError(String errorInfo, int id) {
		if (this.exiting || this.destroyed) {
			return;
		}
		Cocos2dxHelper.queueWebSocketOnError(this.launcherId, errorInfo, id);
	}
	@Override
	public void notifyWebSocketOnClose(String message, int id) {
		if (this.exiting || this.destroyed) {
			return;
		}
		Cocos2dxHelper.queueWebSocketOnClose(this.launcherId, message, id);
	}
	
	@Override
	public void notifyHttpConnectionResponse(int id, String headers, byte[] data, int statusCode) {
		if (this.exiting || this.destroyed) {
			return;
		}
		Cocos2dxHelper.queueHttpConnectionResponse(this.launcherId, id, headers, data, statusCode);
	}

	@Override
	public void notifyHttpConnectionFailure(String url, int id) {
		if (this.exiting || this.destroyed) {
			return;
		}
		Cocos2dxHelper.queueHttpConnectionFailure(this.launcherId, url, id);
	}

	@Override
	public void notifyDownloadFileSuccess(String outputFilePath, boolean isPreload, int requestId) {
		if (this.exiting || this.destroyed) {
			return;
		}
		Cocos2dxHelper.queueDownloadFileSuccess(this.launcherId, outputFilePath, isPreload, requestId);
	}

	@Override
	public void notifyDownloadFileFailure(int requestId) {
		if (this.exiting || this.destroyed) {
			return;
		}
		Cocos2dxHelper.queueDownloadFileFailure(this.launcherId, requestId);
	}

	@Override
	public void notifyDownloadFileProgress(int requestID, int totalToDownload, int buffSize) {
		if (this.exiting || this.destroyed) {
			return;
		}
		Cocos2dxHelper.queueDownloadFileProgress(this.launcherId, requestID, totalToDownload, buffSize);
	}

	@Override
	public void notifyNotDownloadFileRequest(int requestId) {
		if (this.exiting || this.destroyed) {
			return;
		}
		Cocos2dxHelper.queueNotDownloadFileRequest(this.launcherId, requestId);
	}

	/**
	 * These static accessors give RequestExitUiTask, DebugViewCallback and FpsUpdateTask access to
	 * launcher state; each setter returns the value it was given.
	 */
	public static Handler getHandler(GameLauncher2 launcher) {
		return launcher.handler;
	}

	public static LogicThreadQueue getThreadRunnerOf(GameLauncher2 launcher) {
		return launcher.threadRunner;
	}

	public static ICocos2dxLauncherCallback getLauncherCallback(GameLauncher2 launcher) {
		return launcher.callback;
	}
	
	public static ICocos2dxLauncherCallback setLauncherCallback(GameLauncher2 launcher, ICocos2dxLauncherCallback callback) {
		launcher.callback = callback;
		return callback;
	}
	
	public static RenderHost getGlViewOf(GameLauncher2 launcher) {
		return launcher.glView;
	}

	public static int getLauncherIdOf(GameLauncher2 gameLauncher) {
		return gameLauncher.launcherId;
	}

	public static ViewGroup setGameView(GameLauncher2 launcher, ViewGroup gameView) {
		launcher.gameView = gameView;
		return gameView;
	}

	public static RenderHost setGlViewOf(GameLauncher2 launcher, RenderHost glView) {
		launcher.glView = glView;
		return glView;
	}

	public static ViewGroup getGameViewOf(GameLauncher2 launcher) {
		return launcher.gameView;
	}

	public static Cocos2dxRenderer getRenderer(GameLauncher2 launcher) {
		return launcher.renderer;
	}

	public static Handler setHandler(GameLauncher2 launcher, Handler handler) {
		launcher.handler = handler;
		return handler;
	}
}
