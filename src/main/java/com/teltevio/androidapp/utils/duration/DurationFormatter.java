/*
 * Turns a duration string into readable text with localized plural units, using DurationParser for
 * strings that start with P or p.
 */
package com.teltevio.androidapp.utils.duration;

import android.content.res.Resources;

import com.teltevio.androidapp.R;

import java.text.ParseException;

/**
 * Format a duration string
 */
public class DurationFormatter {

    /**
     * Returns null for null or empty input. It returns the input itself when it does not start
     * with P or p or fails to parse. Otherwise it returns the non-zero days, hours and minutes.
     */
    public static String format(String duration, Resources res) {
        String ret = duration;
        if (duration == null || duration.length() == 0)
            ret = null;
        else {
            switch (duration.charAt(0)) {
                case 'P':
                case 'p':
                    try {
                        Duration d = DurationParser.parse(duration);
                        StringBuilder buffer = new StringBuilder();
                        // Zero parts are skipped, so an all-zero duration gives an empty string,
                        // not the input. Parts are separated by a space; years, months and seconds
                        // are never shown.
                        if (d.getDays() != 0) {
                            // Each part is the number, a space and the plural form that res
                            // chooses for that number.
                            buffer.append(d.getDays()).append(" ");
                            buffer.append(res.getQuantityString(R.plurals.days, d.getDays()));
                        }
                        if (d.getHours() != 0) {
                            // The separator is added only after an earlier part, so the result has
                            // no leading space.
                            if (buffer.length() > 0) {
                                buffer.append(" ");
                            }
                            buffer.append(d.getHours()).append(" ");
                            buffer.append(res.getQuantityString(R.plurals.hours, d.getHours()));
                        }
                        if (d.getMinutes() != 0) {
                            if (buffer.length() > 0) {
                                buffer.append(" ");
                            }
                            buffer.append(d.getMinutes()).append(" ");
                            buffer.append(res.getQuantityString(R.plurals.minutes, d.getMinutes()));
                        }
                        // Example: if the parser yields 0 days, 1 hour and 30 minutes, the result
                        // is "1 " plus the hours plural for 1, a space, then "30 " plus the
                        // minutes plural for 30.
                        ret = buffer.toString();
                    } catch (ParseException e) {
                        // keep the original string
                    }
                    break;
            }
        }
        return ret;
    }
}
