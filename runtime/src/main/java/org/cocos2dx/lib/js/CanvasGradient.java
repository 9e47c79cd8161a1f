package org.cocos2dx.lib.js;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * A canvas gradient: linear from (x0, y0) to (x1, y1), or radial from the circle (x0, y0, r0) to
 * the circle (x1, y1, r1), with colour stops (offsets in [0, 1], ARGB colours, at least two).
 */
public class CanvasGradient {
    public boolean radial;
    public float x0;
    public float y0;
    public float r0;
    public float x1;
    public float y1;
    public float r1;
    public float[] offsets;
    public int[] colors;

    /**
     * Linear gradient.
     */
    public CanvasGradient(float x0, float y0, float x1, float y1, float[] offsets, int[] colors) {
        this(false, x0, y0, 0, x1, y1, 0, offsets, colors);
    }

    /**
     * Radial gradient.
     */
    public CanvasGradient(float x0, float y0, float r0, float x1, float y1, float r1, float[] offsets, int[] colors) {
        this(true, x0, y0, r0, x1, y1, r1, offsets, colors);
    }

    private CanvasGradient(boolean radial, float x0, float y0, float r0, float x1, float y1, float r1, float[] offsets, int[] colors) {
        this.radial = radial;
        this.x0 = x0;
        this.y0 = y0;
        this.r0 = r0;
        this.x1 = x1;
        this.y1 = y1;
        this.r1 = r1;
        this.offsets = offsets;
        this.colors = colors;
    }

    /**
     * Copies the stops too, so the copy can be changed without touching this one.
     */
    public CanvasGradient cloneCanvasGradient() {
        return new CanvasGradient(radial, x0, y0, r0, x1, y1, r1, offsets.clone(), colors.clone());
    }

    /**
     * Sets the gradient as the paint's shader, with alpha (0 to 1) as the paint's alpha.
     */
    public void apply(Paint paint, float alpha) {
        Shader shader;
        if (radial) {
            // Android draws one circle, so the gradient is drawn around the end circle and each
            // stop is moved to its radius between r0 and r1. Exact when both circles share the
            // centre.
            float[] positions = new float[offsets.length];
            for (int i = 0; i < offsets.length; i++) {
                positions[i] = (r0 + offsets[i] * (r1 - r0)) / r1;
            }
            shader = new RadialGradient(x1, y1, r1, colors, positions, Shader.TileMode.CLAMP);
        } else {
            shader = new LinearGradient(x0, y0, x1, y1, colors, offsets, Shader.TileMode.CLAMP);
        }
        paint.setShader(shader);
        paint.setAlpha((int) (255 * alpha + 0.5f));
    }
}
