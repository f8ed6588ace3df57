/*
 * Immutable value holding six separate calendar and clock fields. They are compared field by field
 * with no normalisation, so 60 minutes and 1 hour are different values. Only days, hours and
 * minutes have getters.
 */
package com.teltevio.androidapp.utils.duration;

public class Duration {

    private final int years;

    private final int months;

    private final int days;

    private final int hours;

    private final int minutes;

    private final int seconds;

    public Duration(int years, int months, int days, int hours, int minutes, int seconds) {
        this.years = years;
        this.months = months;
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public int getDays() {
        return days;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    /**
     * Equal only when all six fields match, including years, months and seconds, which have no
     * getters.
     */
    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj != null && obj instanceof Duration) {
            Duration d2 = (Duration) obj;
            ret = (this.years == d2.years)
                    && (this.months == d2.months)
                    && (this.days == d2.days)
                    && (this.hours == d2.hours)
                    && (this.minutes == d2.minutes)
                    && (this.seconds == d2.seconds);
        }
        return ret;
    }

    /**
     * Folds the fields in order with a multiplier of 31 from a seed of 217, so equal objects hash
     * equally. Large values wrap around in int arithmetic.
     */
    @Override
    public int hashCode() {
        return ((((((this.years + 217)
                * 31 + this.months)
                * 31 + this.days)
                * 31 + this.hours)
                * 31 + this.minutes)
                * 31 + this.seconds);
    }
}
