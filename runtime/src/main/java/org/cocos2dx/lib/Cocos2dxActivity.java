package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import org.cocos2dx.lib.lua.AndroidHelper;
import org.cocos2dx.lib.lua.Cocos2dxEditBox;
import org.cocos2dx.lib.lua.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.lua.Cocos2dxLuaLauncher;
import org.cocos2dx.lib.lua.Cocos2dxRenderer;
import org.cocos2dx.lib.lua.Cocos2dxTextInputWrapper;
import org.cocos2dx.lib.lua.EngineData;

import java.util.HashMap;
import java.util.Map;

/**
 * An Activity that runs one Lua game. Its game view comes from onCreateView(); the engine state,
 * the game container and the exit go through the Cocos2dxLuaLauncher singleton.
 */
public class Cocos2dxActivity extends Activity {
    public static final String TAG = "Cocos2dxActivity";

    /**
     * Intent extra with the game's path (a directory or package file).
     */
    public static final String EXTRA_GAME_PATH = "gamePath";

    private Cocos2dxLuaLauncher mLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EngineData must be set before the first Cocos2dxGLSurfaceView is built.
        Map<String, Object> config = new HashMap<String, Object>();
        config.put(EngineData.CONF_KEY_NAME, getPackageName());
        config.put(EngineData.CONF_KEY_LANGUAGE, AndroidHelper.getCurrentLanguage());
        config.put(EngineData.CONF_KEY_SHARED_WRITE_PATH, getFilesDir().getAbsolutePath());
        config.put(EngineData.CONF_KEY_PATH, getIntent().getStringExtra(EXTRA_GAME_PATH));

        // init builds the game container with the edit-box helper.
        mLauncher = Cocos2dxLuaLauncher.getLauncher();
        mLauncher.init(0, this, config);

        Cocos2dxGLSurfaceView glSurfaceView = onCreateView();
        glSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        Cocos2dxGLSurfaceView.sCocos2dxTextInputWraper = new Cocos2dxTextInputWrapper(glSurfaceView);
        glSurfaceView.setCocos2dxEditText(new Cocos2dxEditBox(this, (FrameLayout) mLauncher.gameContainer));
        glSurfaceView.setDetachedFromWindowCallback(new Runnable() {
            @Override
            public void run() {
                mLauncher.onDestroy();
            }
        });
        mLauncher.glSurfaceView = glSurfaceView;
        mLauncher.gameContainer.addView(glSurfaceView);
        setContentView(mLauncher.getGameView());

        // ES_RUNNING follows when the engine answers initNativeCallback(0).
        if (glSurfaceView.startGLThread()) {
            Cocos2dxLuaLauncher.setEngineState(Cocos2dxLuaLauncher.ES_RUNTIME_INITED);
        } else {
            Log.e(TAG, "startGLThread failed.");
        }
    }

    /**
     * Builds the game view; the default one takes its EGL config from the engine.
     */
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        glSurfaceView.initEGLConfigChooser();
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLauncher.onResume();
    }

    @Override
    protected void onPause() {
        mLauncher.onPause();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mLauncher.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        mLauncher.onDestroy();
        super.onDestroy();
    }
}
