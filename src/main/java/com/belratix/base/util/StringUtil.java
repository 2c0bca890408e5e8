package com.belratix.base.util;

import java.util.Locale;

/** Formats of amounts and time spans as the screens show them. */
public class StringUtil {

    /** 12345 becomes "12,345". */
    public static String stringWithAmount(long amount) {
        return String.format(Locale.ENGLISH, "%,d", amount);
    }

    /** A countdown: "1:02:03", or "2:03" under an hour. */
    public static String stringWithTimeFormat(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds % 60);
    }

    /** The largest whole unit: "2d", "3h", "15m" or "30s". */
    public static String shortFriendlyStringForTimeInterval(int seconds) {
        if (seconds >= 86400) {
            return seconds / 86400 + "d";
        }
        if (seconds >= 3600) {
            return seconds / 3600 + "h";
        }
        if (seconds >= 60) {
            return seconds / 60 + "m";
        }
        return Math.max(0, seconds) + "s";
    }

    /** The two largest units left: "1d 4h left", "2h 5m left", "3m 10s left". */
    public static String shortTimeRemainingString(double seconds) {
        int total = (int) Math.ceil(Math.max(0, seconds));
        if (total >= 86400) {
            return String.format(Locale.ENGLISH, "%dd %dh left", total / 86400, total / 3600 % 24);
        }
        if (total >= 3600) {
            return String.format(Locale.ENGLISH, "%dh %dm left", total / 3600, total / 60 % 60);
        }
        return String.format(Locale.ENGLISH, "%dm %ds left", total / 60, total % 60);
    }
}
