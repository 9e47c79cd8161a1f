package org.cocos2dx.lib.lua;

import android.content.Context;

/**
 * Holds the context used for text bitmaps while the engine runs.
 */
public class Cocos2dxBitmap {
    private static Context sContext;

    public static void setContext(final Context context) {
        Cocos2dxBitmap.sContext = context;
    }

    public static void clear() {
        Cocos2dxBitmap.sContext = null;
    }
}
