/*
 * Holds app-wide constants: distinct integer request codes, shared date formats, and a lookup from
 * numeric lid error codes to string resource ids.
 */
package com.zalnetia.iot;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppConstants {
    /**
     * Each code has its own value, so a caller matching on them can tell them apart; a new code
     * needs a value not already listed.
     */
    public static final int REQUEST_PERMISSION = 1111;
    public static final int REQUEST_PHOTO = 2222;
    public static final int REQUEST_CAMERA = 3333;
    public static final int REQUEST_TIME_SELECT = 4444;
    public static final int REQUEST_QR_CODE_SCAN = 5555;
    public static final int REQUEST_SEARCH_RESULT = 6666;

    /**
     * Every format uses Locale.US, so digits and separators don't follow the device locale.
     * SimpleDateFormat keeps internal state while formatting or parsing, so each shared instance
     * is meant for one thread at a time.
     */
    public static final SimpleDateFormat FORMAT_TIME_SELECT = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
    public static final SimpleDateFormat FORMAT_DATE_TIME = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat FORMAT_DATE_ONLY = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    public static final SimpleDateFormat FORMAT_TIME_ONLY = new SimpleDateFormat("HH:mm:ss", Locale.US);
    /**
     * Uses a literal 'T' separator and three-digit milliseconds, with no zone field, so values are
     * read in the format's default time zone.
     */
    public static final SimpleDateFormat FORMAT_TIME_TS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

    /**
     * Filled by an initialiser block of an anonymous HashMap subclass. get returns null for an
     * unlisted code such as -7, so callers must handle that before using the result as a resource
     * id.
     */
    public static final Map<Integer, Integer> LID_ERROR_ID = new HashMap<Integer, Integer>() {{
        put(0, R.string.lid_error_0);
        put(-1, R.string.lid_error_minus1);
        put(-2, R.string.lid_error_minus2);
        put(-3, R.string.lid_error_minus3);
        put(-4, R.string.lid_error_minus4);
        put(-5, R.string.lid_error_minus5);
        put(-6, R.string.lid_error_minus6);

        put(-100, R.string.lid_error_minus100);

        put(-200, R.string.lid_error_minus200);
        put(-201, R.string.lid_error_minus201);
        put(-202, R.string.lid_error_minus202);

        put(-305, R.string.lid_error_minus305);
        put(-306, R.string.lid_error_minus306);
        put(-307, R.string.lid_error_minus307);
    }};
}
