package com.teltevio.androidapp.tasks;

import android.text.format.DateUtils;

import com.teltevio.androidapp.CollectionneurApp;

/**
 * Formats a date with DateUtils flags, e.g. DateUtils.FORMAT_NO_YEAR (8) gives "March 3".
 */
public class DateFormatter {

    public static String format(long millis, int flags) {
        // Uses the application context, so the text follows the device's locale and settings.
        return DateUtils.formatDateTime(CollectionneurApp.getInstance(), millis, flags);
    }
}
