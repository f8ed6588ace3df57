/*
 * Hands out shared Typeface objects by name. Each is created from its asset file on the first
 * request and kept in a static map afterwards. The method is synchronized so that concurrent first
 * calls don't race on the plain HashMap.
 */
package com.teltevio.androidapp.util;

import android.graphics.Typeface;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.CollectionneurApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the assets once and kept by key: "ROBOTO_LIGHT", "ROBOTO_REGULAR" and
 * "FONT_AWESOME". An unknown key or a font that cannot be loaded gives Typeface.DEFAULT.
 */
public class FontCache {

    private static final Map<String, String> ASSET_PATHS = new HashMap<String, String>();

    static {
        ASSET_PATHS.put("ROBOTO_LIGHT", "fonts/Roboto-Light.ttf");
        ASSET_PATHS.put("ROBOTO_REGULAR", "fonts/Roboto-Regular.ttf");
        ASSET_PATHS.put("FONT_AWESOME", "fonts/fontawesome-webfont.ttf");
    }

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static synchronized Typeface getTypeface(String key) {
        // A cached DEFAULT also counts as a hit, so a font that failed to load is tried and logged
        // only once per key rather than on every call.
        Typeface typeface = cache.get(key);
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
            String path = ASSET_PATHS.get(key);
            if (path != null) {
                try {
                    typeface = Typeface.createFromAsset(CollectionneurApp.getInstance().getAssets(), path);
                } catch (Exception e) {
                    AppLog.logError("Font not loaded: " + path, e);
                }
            }
            cache.put(key, typeface);
        }
        return typeface;
    }
}
