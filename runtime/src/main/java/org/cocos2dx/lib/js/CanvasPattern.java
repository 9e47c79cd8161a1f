package org.cocos2dx.lib.js;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * A canvas pattern: an image tiled along x and y as its tile modes say.
 */
public class CanvasPattern {
    public Bitmap bitmap;
    public Shader.TileMode tileModeX;
    public Shader.TileMode tileModeY;

    public CanvasPattern(Bitmap bitmap, Shader.TileMode tileModeX, Shader.TileMode tileModeY) {
        this.bitmap = bitmap;
        this.tileModeX = tileModeX;
        this.tileModeY = tileModeY;
    }

    /**
     * The copy shares the bitmap, which a pattern never changes.
     */
    public CanvasPattern(CanvasPattern other) {
        this(other.bitmap, other.tileModeX, other.tileModeY);
    }

    /**
     * Sets the pattern as the paint's shader, with alpha (0 to 1) as the paint's alpha.
     */
    public void apply(Paint paint, float alpha) {
        paint.setShader(new BitmapShader(bitmap, tileModeX, tileModeY));
        paint.setAlpha((int) (255 * alpha + 0.5f));
    }
}
