package com.zalnetia.iot.util;

/**
 * Number parsing. The one-argument forms throw on bad input (NumberFormatException, or
 * NullPointerException for parseFloat(null)); the two-argument forms return the default instead.
 */
public class StringParserUtil {

    public static float parseFloat(String s) {
        return Float.parseFloat(s);
    }

    public static int parseInt(String s) {
        return Integer.parseInt(s);
    }

    public static long parseLong(String s) {
        return Long.parseLong(s);
    }

    public static float parseFloat(String s, float defaultValue) {
        try {
            return Float.parseFloat(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(String s, long defaultValue) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
