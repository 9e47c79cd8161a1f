package stubs.example;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import com.yy.webgame.ar.ARGameRenderer;
import com.yy.webgame.ar.IARGameRendererCallback;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The AR host's own GL thread ("js_ar"): it makes an EGL14 context current, creates and inits the
 * ARGameRenderer, reports the render target's and the camera view's sizes, and each frame hands the
 * game the frame data it asks for and renders the camera texture through it. Audio requests are
 * printed; the renderer is destroyed when the thread quits.
 */
public class ArHost extends Thread implements IARGameRendererCallback {
	public static final int RENDER_WIDTH = 720;
	public static final int RENDER_HEIGHT = 1280;
	public static final int VIEW_WIDTH = 1080;
	public static final int VIEW_HEIGHT = 1800;
	public static final int CAMERA_TEXTURE = 1;

	private final HostActivity host;
	private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<>();
	private volatile boolean running = true;
	private int lastAudioId;
	public volatile ARGameRenderer renderer;
	public volatile int frames;

	ArHost(HostActivity host) {
		super("ar-host-gl");
		setDaemon(true);
		this.host = host;
	}

	@Override
	public void run() {
		EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		EGL14.eglInitialize(display, version, 0, version, 1);
		EGLConfig[] configs = new EGLConfig[1];
		EGL14.eglChooseConfig(display, new int[] {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE}, 0,
				configs, 0, 1, new int[1], 0);
		EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
				new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
		EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
				new int[] {EGL14.EGL_WIDTH, RENDER_WIDTH, EGL14.EGL_HEIGHT, RENDER_HEIGHT, EGL14.EGL_NONE}, 0);
		EGL14.eglMakeCurrent(display, surface, surface, context);

		ARGameRenderer renderer = new ARGameRenderer();
		renderer.init(host, this);
		renderer.renderSizeChanged(RENDER_WIDTH, RENDER_HEIGHT);
		renderer.viewSizeChanged(VIEW_WIDTH, VIEW_HEIGHT);
		this.renderer = renderer;
		while (running) {
			for (Runnable event; (event = events.poll()) != null; ) {
				event.run();
			}
			int request = renderer.getFrameDataRequestType();
			if (request != ARGameRenderer.FRAME_DATA_REQUEST_NONE) {
				ARGameRenderer.FrameData data = renderer.getFrameData();
				data.width = RENDER_WIDTH;
				data.height = RENDER_HEIGHT;
				data.faceCount = (request & ARGameRenderer.FRAME_DATA_REQUEST_FACE_LAND_MARKER) != 0 ? 1 : 0;
				renderer.handleFrameData();
			}
			// The camera's texture in; the game draws over it into the current surface (0).
			renderer.render(new int[] {CAMERA_TEXTURE}, 0);
			EGL14.eglSwapBuffers(display, surface);
			frames++;
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				break;
			}
		}
		renderer.destroy();
		EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
		EGL14.eglDestroySurface(display, surface);
		EGL14.eglDestroyContext(display, context);
	}

	/** Runs the event on the GL thread before the next frame. */
	public void queueEvent(Runnable event) {
		events.add(event);
	}

	public void onResume() {
		queueEvent(() -> renderer.resume());
	}

	public void onPause() {
		queueEvent(() -> renderer.pause());
	}

	/** Stops rendering, destroys the renderer on the GL thread and waits for it. */
	public void quit() {
		running = false;
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public int onPlayAudio(String audioName, boolean loop) {
		host.print("onPlayAudio " + audioName + " " + loop);
		return ++lastAudioId;
	}

	@Override
	public void onStopAudio(int id) {
		host.print("onStopAudio " + id);
	}

	@Override
	public void onPauseAudio(int id) {
		host.print("onPauseAudio " + id);
	}

	@Override
	public void onResumeAudio(int id) {
		host.print("onResumeAudio " + id);
	}
}
