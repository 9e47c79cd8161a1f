/*
 * Drives GLViewManager's GL thread with a scripted renderer over a recording EGL14 shadow,
 * checking that queued events wait for the renderer, that only frames calling onSwapBuffer are
 * swapped, and that a detach runs before the exit callback.
 */
package stubs.js;

import static org.junit.Assert.assertEquals;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;

import org.cocos2dx.lib.js.GLViewManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import stubs.Window;

/** GLViewManager's rules that the JS engine rests on: the held event queue, the swap, the exit order. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GLViewManagerTest.RecordingEGL14.class)
public class GLViewManagerTest {
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	/** Robolectric's EGL14, which also keeps the swaps and the context current on each thread. */
	@Implements(EGL14.class)
	public static class RecordingEGL14 extends ShadowEGL14 {
		static final ThreadLocal<EGLContext> current = new ThreadLocal<>();
		static volatile int swaps;

		/**
		 * Returns true for any arguments and only records the context for the calling thread,
		 * whereas EGL14 itself can fail and return false.
		 */
		@Implementation
		protected static boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
			current.set(context);
			return true;
		}

		/**
		 * Only counts the call and returns true, whereas EGL14 itself posts the surface's buffer.
		 */
		@Implementation
		protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
			swaps++;
			return true;
		}
	}

	/** Its first frame makes it ready for events; frame n swaps, yields or does neither as n % 3 says. */
	private class Renderer implements GLViewManager.Renderer {
		volatile boolean ready;
		int frames;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			log.add("created");
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			log.add("changed " + width + "x" + height);
		}

		@Override
		public boolean canHandleEvent() {
			return ready;
		}

		@Override
		public void onDrawFrame(GL10 gl, GLViewManager.OnSwapBufferListener listener) {
			frames++;
			log.add("frame " + frames);
			ready = true;
			if (frames % 3 == 1) {
				listener.onSwapBuffer();
			} else if (frames % 3 == 2) {
				listener.onYieldOrSleep();
			}
		}
	}

	private GLViewManager start(Renderer renderer) {
		GLViewManager manager = new GLViewManager();
		manager.setOnGetNativeWindowListener(() -> new SurfaceTexture(0));
		manager.setEGLContextClientVersion(2);
		manager.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		manager.setRenderer(renderer);
		return manager;
	}

	@Test
	public void eventsWaitForTheRendererAndRunWithoutFrames() {
		Renderer renderer = new Renderer();
		GLViewManager manager = start(renderer);
		manager.queueEvent(() -> log.add("event 1"));
		JsHost.settle();
		assertEquals(Collections.emptyList(), log);

		manager.surfaceCreated();
		manager.surfaceChanged(64, 32);
		Window.waitFor(() -> log.contains("event 1"));
		manager.queueEvent(() -> log.add("event 2"));
		Window.waitFor(() -> log.contains("event 2"));
		manager.requestExitAndWait();
		assertEquals(Arrays.asList("created", "changed 64x32", "frame 1", "event 1", "event 2"), log);
	}

	@Test
	public void swapsOnlyTheFramesTheRendererDrew() {
		RecordingEGL14.swaps = 0;
		Renderer renderer = new Renderer();
		GLViewManager manager = start(renderer);
		manager.surfaceCreated();
		manager.surfaceChanged(64, 32);
		Window.waitFor(() -> log.contains("frame 1"));
		for (int frame = 2; frame <= 4; frame++) {
			final String expected = "frame " + frame;
			manager.requestRender();
			Window.waitFor(() -> log.contains(expected));
		}
		manager.requestExitAndWait();
		assertEquals(4, renderer.frames);
		assertEquals(2, RecordingEGL14.swaps);
	}

	@Test
	public void aDetachRunsItsCallbackThenTheExitCallbackOnTheGlThreadWithAContextCurrent() {
		final GLViewManager manager = start(new Renderer());
		manager.surfaceCreated();
		manager.surfaceChanged(64, 32);
		Window.waitFor(() -> log.contains("frame 1"));
		manager.setDetachedFromWindowCallback(() -> {
			log.add("detached");
			manager.setGLThreadExitCallback(() -> log.add("exit on " + JsHost.where()
					+ (RecordingEGL14.current.get() != null ? " with a context" : "")));
			manager.requestExitAndWait();
			log.add("stopped");
		});
		// The window's surface went first, as when a host ends its activity after it stopped.
		manager.surfaceDestroyed();
		manager.onDetachedFromWindow();
		manager.requestExitAndWait();
		assertEquals(Arrays.asList("created", "changed 64x32", "frame 1", "detached", "exit on GL with a context", "stopped"),
				log);
	}
}
