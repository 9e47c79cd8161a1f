/*
 * Checks that save pushes a deep copy of the canvas drawing state, so changing the copy's
 * gradient, path or alpha leaves the saved state intact, that restore refuses to pop the last
 * state, and how a style sets a Paint's colour or shader.
 */
package stubs.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.yy.webgame.runtime.none.DrawingState;
import com.yy.webgame.runtime.none.DrawingStateManager;

import org.cocos2dx.lib.js.CanvasGradient;
import org.cocos2dx.lib.js.CanvasPattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawing state of the engine's 2D canvas: save / restore, copies, and styles applied to a Paint. */
@RunWith(RobolectricTestRunner.class)
public class DrawingStateTest {

	@Test
	public void saveCopiesTheStateAndRestoreBringsTheSavedOneBack() {
		DrawingStateManager states = new DrawingStateManager();
		DrawingState first = states.current();
		first.fillStyle.setColor(Color.RED, "red");
		first.fillStyle.setGradient(new CanvasGradient(0, 0, 10, 0, new float[] {0, 1}, new int[] {Color.RED, Color.BLUE}));
		first.path.addRect(new RectF(0, 0, 5, 5), android.graphics.Path.Direction.CW);
		first.globalAlpha = 0.5f;

		states.save();
		DrawingState copy = states.current();
		assertNotSame(first, copy);
		assertEquals(0.5f, copy.globalAlpha, 0);
		copy.fillStyle.getGradient().colors[0] = Color.GREEN;
		copy.path.reset();
		copy.globalAlpha = 1;
		assertEquals(Color.RED, first.fillStyle.getGradient().colors[0]);
		assertFalse(first.path.isEmpty());

		assertTrue(states.restore());
		assertSame(first, states.current());
		assertFalse(states.restore());
		assertSame(first, states.current());
	}

	@Test
	public void aStyleAppliesItsColourGradientOrPatternToAPaint() {
		DrawingState state = new DrawingState();
		Paint paint = new Paint();
		state.fillStyle.setColor(Color.argb(200, 10, 20, 30), "rgba(10,20,30,0.78)");
		state.fillStyle.applyTo(paint, 0.5f, null);
		assertEquals(Color.argb(100, 10, 20, 30), paint.getColor());
		assertNull(paint.getShader());

		state.fillStyle.setGradient(new CanvasGradient(0, 0, 10, 0, new float[] {0, 1}, new int[] {Color.RED, Color.BLUE}));
		assertEquals("#000", state.fillStyle.getColorString());
		state.fillStyle.applyTo(paint, 0.5f, null);
		assertTrue(paint.getShader() instanceof LinearGradient);
		assertEquals(128, paint.getAlpha());
		state.fillStyle.setGradient(new CanvasGradient(5, 5, 1, 5, 5, 9, new float[] {0, 1}, new int[] {Color.RED, Color.BLUE}));
		state.fillStyle.applyTo(paint, 1, null);
		assertTrue(paint.getShader() instanceof RadialGradient);

		Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		state.strokeStyle.setPattern(new CanvasPattern(image, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
		DrawingState copy = new DrawingState(state);
		copy.strokeStyle.applyTo(paint, 1, null);
		assertTrue(paint.getShader() instanceof BitmapShader);
		assertNull(copy.strokeStyle.getGradient());
	}
}
