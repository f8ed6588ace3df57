package com.teltevio.androidapp.tasks;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to pixels for the given context's display.
 */
public class DisplayUtils {

    public static float dpToPixels(float dp, Context context) {
        // On a display with density 2.0, 16 dp gives 32 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
