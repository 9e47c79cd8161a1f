/*
 * Creates and destroys GL contexts for GLViewManager, asking for the client version that
 * Cocos2dxHelper reports.
 */
package com.yy.webgame.runtime.none;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

import org.cocos2dx.lib.js.Cocos2dxHelper;
import org.cocos2dx.lib.js.GLViewManager;

/**
 * Creates the GL context with the GLES version of Cocos2dxHelper.getGLESVersion() (2 or 3).
 */
public class EglContextFactory implements GLViewManager.EGLContextFactory {
    public EglContextFactory() {
    }

    @Override
    public EGLContext createContext(EGLDisplay display, EGLConfig config) {
        int[] attribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, Cocos2dxHelper.getGLESVersion(), EGL14.EGL_NONE};
        // EGL_NO_CONTEXT makes the new context share no objects with any other context.
        return EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, attribs, 0);
    }

    @Override
    public void destroyContext(EGLDisplay display, EGLContext context) {
        EGL14.eglDestroyContext(display, context);
    }
}
