package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's window system under Robolectric, where nobody creates a surface: gives a
 * game view its surface, and waits on the main thread for the engine's threads to report back.
 */
public final class Window {
	private Window() {
	}

	/** Creates the surface of a SurfaceView or TextureView game view, with the given size. */
	public static void createSurface(View view, int width, int height) {
		if (view instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
			}
		} else if (view instanceof TextureView) {
			// As the device's window does, the view holds its texture before its listener hears of it.
			TextureView textureView = (TextureView) view;
			textureView.setSurfaceTexture(new SurfaceTexture(0));
			textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(textureView.getSurfaceTexture(), width, height);
		}
	}

	/** Runs the main looper until the condition holds or about ten seconds of real time pass. */
	public static boolean waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}
}
