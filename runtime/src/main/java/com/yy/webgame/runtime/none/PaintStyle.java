/*
 * Describes one fill or stroke source: a solid color kept as an int and as its string, or a
 * gradient, or a pattern. Each setter keeps only one source active by clearing the others and
 * setting the color back to black. applyTo uses the gradient first, then the pattern, and
 * otherwise the color.
 */
package com.yy.webgame.runtime.none;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import org.cocos2dx.lib.js.CanvasGradient;
import org.cocos2dx.lib.js.CanvasPattern;

public class PaintStyle {
    /**
     * Stored as colorString whenever a gradient or pattern takes over or reset runs, so it matches
     * Color.BLACK.
     */
    public static final String DEFAULT_COLOR = "#000";

    public int color = Color.BLACK;
    public String colorString = DEFAULT_COLOR;
    public CanvasGradient gradient;
    public CanvasPattern pattern;

    public PaintStyle() {
    }

    public PaintStyle(PaintStyle other) {
        this.color = other.color;
        this.colorString = other.colorString;
        if (other.gradient != null) {
            this.gradient = other.gradient.cloneCanvasGradient();
        }
        if (other.pattern != null) {
            this.pattern = new CanvasPattern(other.pattern);
        }
    }

    /**
     * With a solid color, the given shader is set and the color's alpha is scaled and rounded. For
     * example, alpha 255 times 0.5 plus 0.5 gives 128.0, so 128 is used. The shader argument is
     * ignored when a gradient or pattern is active.
     */
    public void applyTo(Paint paint, float alpha, Shader shader) {
        if (gradient != null) {
            gradient.apply(paint, alpha);
        } else if (pattern != null) {
            pattern.apply(paint, alpha);
        } else {
            paint.setShader(shader);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            paint.setARGB((int) (Color.alpha(color) * alpha + 0.5f), r, g, b);
        }
    }

    /**
     * A new solid color clears any gradient or pattern, so applyTo falls through to the color
     * branch.
     */
    public void setColor(int color, String colorString) {
        this.color = color;
        this.colorString = colorString;
        gradient = null;
        pattern = null;
    }

    public int getColorInt() {
        return color;
    }

    public String getColorString() {
        return colorString;
    }

    public void setGradient(CanvasGradient gradient) {
        this.color = Color.BLACK;
        this.colorString = DEFAULT_COLOR;
        this.gradient = gradient;
        this.pattern = null;
    }

    public CanvasGradient getGradient() {
        return gradient;
    }

    public void setPattern(CanvasPattern pattern) {
        this.color = Color.BLACK;
        this.colorString = DEFAULT_COLOR;
        this.gradient = null;
        this.pattern = pattern;
    }

    public CanvasPattern getPattern() {
        return pattern;
    }

    public void reset() {
        this.color = Color.BLACK;
        this.colorString = DEFAULT_COLOR;
        this.gradient = null;
        this.pattern = null;
    }
}
