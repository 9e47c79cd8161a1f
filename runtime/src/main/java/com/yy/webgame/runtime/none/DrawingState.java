/*
 * Holds one snapshot of canvas drawing state: the current path and transform, an optional clip,
 * the fill and stroke styles, and line, shadow, text, image-smoothing and compositing settings.
 * Many settings are stored twice, as an Android value or int index and as a matching string name.
 * The copy constructor builds new Path, Matrix and PaintStyle objects, so a saved copy and the
 * live state do not share them. reset puts every field back to the same values the field
 * initializers give.
 */
package com.yy.webgame.runtime.none;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

/**
 * A structure that holds all drawing-related states.
 */
public class DrawingState {
    // Text align (horizontal) enums for quick compare/lookup instead of strings.
    public static final int TEXT_ALIGN_START = 0;
    public static final int TEXT_ALIGN_END = 1;
    public static final int TEXT_ALIGN_LEFT = 2;
    public static final int TEXT_ALIGN_CENTER = 3;
    // Text align (vertical) enums for quick compare/lookup instead of strings.
    public static final int TEXT_BASELINE_TOP = 0;
    public static final int TEXT_BASELINE_MIDDLE = 1;
    public static final int TEXT_BASELINE_BOTTOM = 2;
    // Line cap enums.
    public final static int LINE_CAP_BUTT = 0;
    public final static int LINE_CAP_ROUND = 1;
    public final static int LINE_CAP_SQUARE = 2;

    /**
     * Never null by default. reset clears this same object in place instead of replacing it, so
     * anyone holding the reference sees the cleared path.
     */
    public Path path = new Path();
    /**
     * Null means no clip; the copy constructor copies it only when present, and reset sets it back
     * to null.
     */
    public Path clipPath;

    public Matrix matrix = new Matrix();
    /**
     * Stays null until a clip transform is stored; like clipPath, it is copied only when non-null
     * and nulled by reset.
     */
    public Matrix clipMatrix = null;
    /**
     * Not carried over by the copy constructor, which always starts the copy with false.
     */
    public boolean pathOpen = false;
    public PaintStyle fillStyle = new PaintStyle();
    public PaintStyle strokeStyle = new PaintStyle();
    public float globalAlpha = 1.0f;
    public float lineScale = 1.0f;
    public Paint.Cap lineCap = Paint.Cap.BUTT;
    public Paint.Join lineJoin = Paint.Join.MITER;
    public float miterLimit = 10;
    public float shadowOffsetX = 0.0f;
    public float shadowOffsetY = 0.0f;
    public float shadowBlur = 0.0f;
    public float shadowColorAlpha = 0.0f;
    public int shadowColor = 0;
    public PorterDuff.Mode compositeMode = PorterDuff.Mode.SRC_OVER;
    public String fontFamily = "sans-serif";
    public float fontSize = 10.0f;
    public boolean shadowEnabled = false;
    public int textAlignIndex = TEXT_ALIGN_START;
    public int fontWeight = 3;
    public int textBaselineIndex = TEXT_BASELINE_BOTTOM;
    public boolean imageSmoothingEnabled = true;
    /**
     * The string names sit next to the enum and index fields. The copy constructor and reset
     * handle both sets, so the pairs stay consistent only if whoever sets one also sets its
     * partner.
     */
    public String lineJoinName = "miter";
    public String lineCapName = "butt";
    public String textAlignName = "start";
    public String textBaselineName = "alphabetic";
    public String compositeOperation = "source-over";

    /**
     * Create a new DrawingState with default values.
     */
    public DrawingState() {
    }

    /**
     * Copy constructor, create a {@link DrawingState} from the given state.
     * @param other The state to copy from.
     */
    public DrawingState(DrawingState other) {
        // Copy Path.
        if (null != other.path) {
            // If the source has no path, the copy keeps the fresh empty Path from its field
            // initializer rather than ending up with null.
            path = new Path(other.path);
        }
        // The matrix is copied without a null check, so the source state must have a non-null
        // matrix.
        matrix = new Matrix(other.matrix);
        if (null != other.clipPath) {
            clipPath = new Path(other.clipPath);
        }
        if (null != other.clipMatrix) {
            clipMatrix = new Matrix(other.clipMatrix);
        }

        pathOpen = false;
        // Copy Paint.
        fillStyle = new PaintStyle(other.fillStyle);
        strokeStyle = new PaintStyle(other.strokeStyle);
        globalAlpha = other.globalAlpha;
        lineScale = other.lineScale;
        // Enum constants and Strings are immutable, so assigning the reference is enough for these
        // fields.
        lineCap = other.lineCap;
        lineJoin = other.lineJoin;
        miterLimit = other.miterLimit;
        // Copy other stats.
        shadowOffsetX = other.shadowOffsetX;
        shadowOffsetY = other.shadowOffsetY;
        shadowBlur = other.shadowBlur;
        shadowColorAlpha = other.shadowColorAlpha;
        shadowColor = other.shadowColor;
        compositeMode = other.compositeMode;
        fontFamily = other.fontFamily;
        fontSize = other.fontSize;
        shadowEnabled = other.shadowEnabled;
        textAlignIndex = other.textAlignIndex;
        fontWeight = other.fontWeight;
        textBaselineIndex = other.textBaselineIndex;
        imageSmoothingEnabled = other.imageSmoothingEnabled;
        lineJoinName = other.lineJoinName;
        lineCapName = other.lineCapName;
        textAlignName = other.textAlignName;
        textBaselineName = other.textBaselineName;
        compositeOperation = other.compositeOperation;
    }

    /**
     * Reset this DrawingState to default values.
     */
    public void reset() {
        // path, matrix, fillStyle and strokeStyle are cleared in place, while both clip fields are
        // dropped to null.
        path.reset();
        matrix.reset();
        clipPath = null;
        clipMatrix = null;
        pathOpen = false;
        fillStyle.reset();
        strokeStyle.reset();
        globalAlpha = 1.0f;
        lineScale = 1.0f;
        lineCap = Paint.Cap.BUTT;
        lineJoin = Paint.Join.MITER;
        miterLimit = 10.0f;
        shadowOffsetX = 0.0f;
        shadowOffsetY = 0.0f;
        shadowBlur = 0.0f;
        shadowColorAlpha = 0.0f;
        shadowColor = 0;
        compositeMode = PorterDuff.Mode.SRC_OVER;
        fontFamily = "sans-serif";
        fontSize = 10.0f;
        shadowEnabled = false;
        textAlignIndex = TEXT_ALIGN_START;
        fontWeight = 3;
        textBaselineIndex = TEXT_BASELINE_BOTTOM;
        imageSmoothingEnabled = true;
        lineJoinName = "miter";
        lineCapName = "butt";
        textAlignName = "start";
        textBaselineName = "alphabetic";
        compositeOperation = "source-over";
    }
}
