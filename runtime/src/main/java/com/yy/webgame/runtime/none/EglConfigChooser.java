package com.yy.webgame.runtime.none;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;

import org.cocos2dx.lib.js.GLViewManager;

/**
 * Picks a GLES 2 renderable config with at least the given sizes: {red, green, blue, alpha,
 * depth, stencil}.
 */
public class EglConfigChooser implements GLViewManager.EGLConfigChooser {
    public final int[] configBits;

    public EglConfigChooser(int[] bits) {
        configBits = bits;
    }

    /**
     * The attribute list handed to eglChooseConfig, ending with EGL_NONE.
     */
    protected int[] getConfigSpec() {
        return new int[] {
                EGL14.EGL_RED_SIZE, configBits[0],
                EGL14.EGL_GREEN_SIZE, configBits[1],
                EGL14.EGL_BLUE_SIZE, configBits[2],
                EGL14.EGL_ALPHA_SIZE, configBits[3],
                EGL14.EGL_DEPTH_SIZE, configBits[4],
                EGL14.EGL_STENCIL_SIZE, configBits[5],
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
    }

    @Override
    public EGLConfig chooseConfig(EGLDisplay display) {
        // eglChooseConfig treats the sizes as minimums and sorts the best match first.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, getConfigSpec(), 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] <= 0) {
            throw new IllegalArgumentException("No EGL config matches the sizes");
        }
        return configs[0];
    }
}
