/*
 * Creates Android typefaces from an absolute file path or from an asset path, caching each by its
 * path string so later calls for the same path return the cached object.
 */
package org.cocos2dx.lib.lua;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class Cocos2dxTypefaces {
    public static final HashMap<String, Typeface> sTypefaceCache = new HashMap<>();

    public static synchronized Typeface get(final Context context, final String assetPath) {
        if (!sTypefaceCache.containsKey(assetPath)) {
            Typeface t;
            // A leading slash selects the file system; any other path is read through the app's
            // assets.
            if (assetPath.startsWith("/")) {
                t = Typeface.createFromFile(assetPath);
            } else {
                t = Typeface.createFromAsset(context.getAssets(), assetPath);
            }
            sTypefaceCache.put(assetPath, t);
        }
        return sTypefaceCache.get(assetPath);
    }
}
