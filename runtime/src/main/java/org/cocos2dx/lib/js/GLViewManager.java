package org.cocos2dx.lib.js;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;

import com.yy.webgame.runtime.none.EglConfigChooser;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Log;

/**
 * The GL thread of a game view, kept apart from any View so that a SurfaceView and a TextureView
 * share it: one thread that owns an EGL context and window surface and runs the renderer's
 * callbacks, the queued events and the end-of-frame events. The view forwards its surface and
 * lifecycle calls here.
 */
public class GLViewManager {

    public static final String TAG = "GLViewManager";
    /**
     * How long the GL thread sleeps after a frame that swapped nothing, so that continuous
     * rendering does not spin.
     */
    public static final long NO_SWAP_SLEEP_MILLIS = 4L;

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config);
        void onSurfaceChanged(GL10 gl, int width, int height);
        /**
         * Polled on the GL thread: queued events are held while this is false.
         */
        boolean canHandleEvent();
        /**
         * The renderer calls at most one method of the listener per frame: onSwapBuffer when it
         * drew something new, onYieldOrSleep when it did not. Without onSwapBuffer nothing is
         * swapped.
         */
        void onDrawFrame(GL10 gl, OnSwapBufferListener listener);
    }

    public interface OnSwapBufferListener {
        void onSwapBuffer();
        void onYieldOrSleep();
    }

    public interface OnGetNativeWindowListener {
        /**
         * The window the EGL surface is made for: a SurfaceHolder, Surface or SurfaceTexture.
         */
        Object onGetNativeWindow();
    }

    public interface EGLConfigChooser {
        EGLConfig chooseConfig(EGLDisplay display);
    }

    public interface EGLContextFactory {
        EGLContext createContext(EGLDisplay display, EGLConfig config);
        void destroyContext(EGLDisplay display, EGLContext context);
    }

    private OnGetNativeWindowListener nativeWindowListener;
    private Renderer renderer;
    private EGLConfigChooser configChooser;
    private EGLContextFactory contextFactory;
    private int eglContextClientVersion = 0;
    private boolean preserveEGLContextOnPause = false;
    private boolean separateThread = false;
    private Runnable detachedFromWindowCallback;
    private boolean detached = false;

    // Shared with the GL thread and guarded by this object.
    private GLThread glThread;
    private Runnable glThreadExitCallback;
    private boolean hasSurface = false;
    private int width = 0;
    private int height = 0;
    private boolean sizeChanged = false;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean renderRequested = true;
    private boolean paused = false;
    private final ArrayList<Runnable> eventQueue = new ArrayList<Runnable>();
    private final ArrayList<Runnable> endEventQueue = new ArrayList<Runnable>();
    private volatile boolean swapEnable = true;

    public GLViewManager() {
    }

    public void setOnGetNativeWindowListener(OnGetNativeWindowListener listener) {
        nativeWindowListener = listener;
    }

    public void setEGLConfigChooser(EGLConfigChooser configChooser) {
        this.configChooser = configChooser;
    }

    /**
     * Replaces any chooser set before with one asking for at least these sizes.
     */
    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize,
                                    int alphaSize, int depthSize, int stencilSize) {
        setEGLConfigChooser(new EglConfigChooser(new int[] {redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize}));
    }

    public void setEGLContextFactory(EGLContextFactory factory) {
        contextFactory = factory;
    }

    /**
     * Used when no context factory is set.
     */
    public void setEGLContextClientVersion(int version) {
        eglContextClientVersion = version;
    }

    public void setPreserveEGLContextOnPause(boolean preserveOnPause) {
        preserveEGLContextOnPause = preserveOnPause;
    }

    /**
     * Only stored: in separate-thread mode the engine logic runs on LogicThreadQueue, not here.
     */
    public void setSeparateThread(boolean separateThread) {
        this.separateThread = separateThread;
    }

    public void setDetachedFromWindowCallback(Runnable detachedFromWindowCallback) {
        this.detachedFromWindowCallback = detachedFromWindowCallback;
    }

    public synchronized void setGLThreadExitCallback(Runnable glThreadExitCallback) {
        this.glThreadExitCallback = glThreadExitCallback;
    }

    /**
     * Starts the GL thread. The chooser, factory and version must be set before.
     */
    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        startThread();
    }

    private synchronized void startThread() {
        glThread = new GLThread();
        glThread.start();
    }

    /**
     * As in GLSurfaceView: a GL thread that a detach stopped is started again.
     */
    public void onAttachedToWindow() {
        if (detached && renderer != null) {
            startThread();
        }
        detached = false;
    }

    /**
     * Runs the detached callback on the calling thread first, then stops the GL thread. The
     * callback may stop the thread itself, after setting its exit callback.
     */
    public void onDetachedFromWindow() {
        if (detachedFromWindowCallback != null) {
            detachedFromWindowCallback.run();
        }
        requestExitAndWait();
        detached = true;
    }

    public synchronized void surfaceCreated() {
        hasSurface = true;
        notifyAll();
    }

    public synchronized void surfaceChanged(int w, int h) {
        width = w;
        height = h;
        sizeChanged = true;
        renderRequested = true;
        notifyAll();
    }

    /**
     * Returns once the GL thread has let go of the window surface, or has ended.
     */
    public synchronized void surfaceDestroyed() {
        hasSurface = false;
        notifyAll();
        while (glThread != null && !glThread.exited && glThread.eglSurface != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void surfaceRedrawNeeded() {
        requestRender();
    }

    public synchronized void requestRender() {
        renderRequested = true;
        notifyAll();
    }

    public synchronized void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        notifyAll();
    }

    /**
     * Stops drawing. Queued events still run.
     */
    public synchronized void onPause() {
        paused = true;
        notifyAll();
    }

    public synchronized void onResume() {
        paused = false;
        renderRequested = true;
        notifyAll();
    }

    /**
     * Runs the event on the GL thread, in order, once the renderer can handle events. Queuing wakes
     * the thread, so events also run without frames, e.g. while paused.
     */
    public synchronized void queueEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        eventQueue.add(r);
        notifyAll();
    }

    /**
     * Runs the event on the GL thread after the draw of the next frame.
     */
    public synchronized void queueEndEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        endEventQueue.add(r);
    }

    /**
     * Logs the events still waiting in both queues. They stay queued.
     */
    public synchronized void dumpQueueEvent() {
        Log.i(TAG, "dumpQueueEvent, events: " + eventQueue.size() + ", end events: " + endEventQueue.size());
        for (Runnable r : eventQueue) {
            Log.i(TAG, "event: " + r);
        }
        for (Runnable r : endEventQueue) {
            Log.i(TAG, "end event: " + r);
        }
    }

    /**
     * When false, frames are drawn but not swapped.
     */
    public void setSwapEnable(boolean swapEnable) {
        this.swapEnable = swapEnable;
    }

    /**
     * Makes the GL thread end without calling the renderer or running queued events again. Its
     * exit callback still runs.
     */
    public synchronized void interrupteGLThread() {
        if (glThread != null) {
            glThread.interruptRequested = true;
            notifyAll();
        }
    }

    /**
     * Asks the GL thread to end and waits until it has, its exit callback included. Returns at
     * once when there is no thread or it has already ended.
     */
    public synchronized void requestExitAndWait() {
        if (glThread == null) {
            return;
        }
        glThread.exitRequested = true;
        notifyAll();
        while (!glThread.exited) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * The EGL objects are made and released with the manager locked.
     */
    private class GLThread extends Thread implements OnSwapBufferListener {
        // Guarded by the manager.
        boolean exitRequested = false;
        boolean interruptRequested = false;
        boolean exited = false;
        EGLSurface eglSurface = null;

        // GL thread only.
        EGLDisplay eglDisplay = null;
        EGLConfig eglConfig = null;
        EGLContext eglContext = null;
        boolean swapped = false;

        @Override
        public void run() {
            setName("GLThread " + getId());
            try {
                guardedRun();
            } catch (InterruptedException e) {
                Log.w(TAG, "GL thread interrupted");
            } finally {
                try {
                    Runnable exitCallback;
                    synchronized (GLViewManager.this) {
                        exitCallback = glThreadExitCallback;
                        // The window may be gone already: the context is then made current on a
                        // 1x1 pbuffer, so the callback still runs with it.
                        if (exitCallback != null && eglContext != null && eglSurface == null) {
                            eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig,
                                    new int[] {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
                            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
                        }
                    }
                    // Runs before the EGL teardown, so the context is still there.
                    if (exitCallback != null) {
                        exitCallback.run();
                    }
                } finally {
                    synchronized (GLViewManager.this) {
                        destroySurface();
                        destroyContext();
                        if (eglDisplay != null) {
                            EGL14.eglTerminate(eglDisplay);
                            eglDisplay = null;
                        }
                        eventQueue.clear();
                        endEventQueue.clear();
                        exited = true;
                        GLViewManager.this.notifyAll();
                    }
                }
            }
        }

        private void guardedRun() throws InterruptedException {
            while (true) {
                Runnable event = null;
                boolean contextCreated = false;
                boolean surfaceSizeChanged = false;
                int w = 0;
                int h = 0;
                synchronized (GLViewManager.this) {
                    while (true) {
                        if (exitRequested || interruptRequested) {
                            return;
                        }
                        // The window is gone: its EGL surface is let go, which surfaceDestroyed
                        // waits for.
                        if (!hasSurface && eglSurface != null) {
                            destroySurface();
                            GLViewManager.this.notifyAll();
                        }
                        if (paused && !preserveEGLContextOnPause && eglContext != null) {
                            destroySurface();
                            destroyContext();
                            GLViewManager.this.notifyAll();
                        }
                        if (!eventQueue.isEmpty() && renderer.canHandleEvent()) {
                            event = eventQueue.remove(0);
                            break;
                        }
                        if (!paused && hasSurface && width > 0 && height > 0
                                && (renderRequested || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
                            renderRequested = false;
                            surfaceSizeChanged = sizeChanged;
                            sizeChanged = false;
                            w = width;
                            h = height;
                            // Made here, so that surfaceDestroyed cannot come in between.
                            if (eglContext == null) {
                                createContext();
                                contextCreated = true;
                            }
                            if (eglSurface == null) {
                                createSurface();
                                surfaceSizeChanged = true;
                            }
                            break;
                        }
                        GLViewManager.this.wait();
                    }
                }

                if (event != null) {
                    event.run();
                    continue;
                }

                if (contextCreated) {
                    renderer.onSurfaceCreated(null, null);
                }
                if (surfaceSizeChanged) {
                    renderer.onSurfaceChanged(null, w, h);
                }

                swapped = false;
                renderer.onDrawFrame(null, this);
                if (!swapped) {
                    Thread.sleep(NO_SWAP_SLEEP_MILLIS);
                }

                ArrayList<Runnable> endEvents;
                synchronized (GLViewManager.this) {
                    endEvents = new ArrayList<Runnable>(endEventQueue);
                    endEventQueue.clear();
                }
                for (Runnable r : endEvents) {
                    r.run();
                }
            }
        }

        @Override
        public void onSwapBuffer() {
            if (swapEnable) {
                if (!EGL14.eglSwapBuffers(eglDisplay, eglSurface)) {
                    Log.e(TAG, "eglSwapBuffers failed: " + EGL14.eglGetError());
                }
                swapped = true;
            }
        }

        @Override
        public void onYieldOrSleep() {
            // Nothing new was drawn: no swap, and the frame loop sleeps briefly.
        }

        private void createContext() {
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
                throw new RuntimeException("eglInitialize failed: " + EGL14.eglGetError());
            }
            // Without a chooser, GLSurfaceView's default: RGB 888 with a 16 bit depth buffer.
            EGLConfigChooser chooser = configChooser != null ? configChooser : new EglConfigChooser(new int[] {8, 8, 8, 0, 16, 0});
            eglConfig = chooser.chooseConfig(eglDisplay);
            if (contextFactory != null) {
                eglContext = contextFactory.createContext(eglDisplay, eglConfig);
            } else {
                int[] attribs = eglContextClientVersion != 0
                        ? new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, eglContextClientVersion, EGL14.EGL_NONE}
                        : new int[] {EGL14.EGL_NONE};
                eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, attribs, 0);
            }
            if (eglContext == null || eglContext.equals(EGL14.EGL_NO_CONTEXT)) {
                eglContext = null;
                throw new RuntimeException("createContext failed: " + EGL14.eglGetError());
            }
        }

        private void createSurface() {
            EGLSurface surface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig,
                    nativeWindowListener.onGetNativeWindow(), new int[] {EGL14.EGL_NONE}, 0);
            if (surface == null || surface.equals(EGL14.EGL_NO_SURFACE)) {
                throw new RuntimeException("eglCreateWindowSurface failed: " + EGL14.eglGetError());
            }
            if (!EGL14.eglMakeCurrent(eglDisplay, surface, surface, eglContext)) {
                throw new RuntimeException("eglMakeCurrent failed: " + EGL14.eglGetError());
            }
            eglSurface = surface;
        }

        private void destroySurface() {
            if (eglSurface != null) {
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
                eglSurface = null;
            }
        }

        private void destroyContext() {
            if (eglContext != null) {
                if (contextFactory != null) {
                    contextFactory.destroyContext(eglDisplay, eglContext);
                } else {
                    EGL14.eglDestroyContext(eglDisplay, eglContext);
                }
                eglContext = null;
            }
        }
    }
}
