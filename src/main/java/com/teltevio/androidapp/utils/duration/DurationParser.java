package com.teltevio.androidapp.utils.duration;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an ISO-8601 duration, PnYnMnDTnHnMnS (any part may be left out, letters in any case), for
 * example "PT1H30M".
 */
public class DurationParser {

    /**
     * Every part is optional, so "P" and "PT" match too; parse rejects them by checking that some
     * group was found. Weeks and fractions are not accepted.
     */
    private static final Pattern ISO_DURATION = Pattern.compile(
            "P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?",
            Pattern.CASE_INSENSITIVE);

    /**
     * @throws ParseException when the text is not such a duration or holds no part at all ("P", "PT")
     */
    public static Duration parse(String text) throws ParseException {
        // Outer spaces are trimmed before matching.
        Matcher m = ISO_DURATION.matcher(text.trim());
        if (!m.matches()) {
            throw new ParseException("Not an ISO-8601 duration: " + text, 0);
        }
        int[] values = new int[6];
        boolean found = false;
        for (int i = 0; i < values.length; i++) {
            // Groups 1 to 6 are years, months, days, hours, minutes and seconds, in that order.
            String group = m.group(i + 1);
            if (group != null) {
                try {
                    // The group holds only digits, so this fails only past Integer.MAX_VALUE.
                    values[i] = Integer.parseInt(group);
                } catch (NumberFormatException e) {
                    // The offset is where the number starts in the trimmed text.
                    throw new ParseException("Duration value too large: " + text, m.start(i + 1));
                }
                found = true;
            }
        }
        if (!found) {
            throw new ParseException("Empty ISO-8601 duration: " + text, 0);
        }
        return new Duration(values[0], values[1], values[2], values[3], values[4], values[5]);
    }
}
