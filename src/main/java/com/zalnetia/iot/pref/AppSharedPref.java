/*
 * Static accessors for two app-wide settings: whether the terms of service were accepted, and the
 * FCM token. Each put writes with apply(), which updates the in-memory preferences at once and
 * writes to disk in the background.
 */
package com.zalnetia.iot.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSharedPref {
    /**
     * AppSharedPref, BiometricSharedPref and LoginSharedPref all open the same "com.zalnetia.iot"
     * file. Keys must stay distinct across all three classes.
     */
    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences("com.zalnetia.iot", Context.MODE_PRIVATE);
    }

    //*****************************************************************//
    //*            是否同意『服務條款』                                  *//
    //*****************************************************************//
    private static final String KEY_AGREE_TERMS = "member_agree_terms";

    public static void putAgreeTerms(Context context, boolean agreed) {
        getPref(context)
                .edit()
                .putBoolean(KEY_AGREE_TERMS, agreed)
                .apply();
    }

    public static boolean isAgreeTerms(Context context) {
        // This defaults to false, so terms count as not accepted until putAgreeTerms(true) has
        // run.
        return getPref(context).getBoolean(KEY_AGREE_TERMS, false);
    }

    //*****************************************************************//
    //*            FCM Token                                            *//
    //*****************************************************************//
    private static final String KEY_FCM_TOKEN = "member_fcm_token";

    public static void putFcmToken(Context context, String token) {
        getPref(context)
                .edit()
                .putString(KEY_FCM_TOKEN, token)
                .apply();
    }

    public static String getFcmToken(Context context) {
        // This returns null until putFcmToken has stored a token.
        return getPref(context).getString(KEY_FCM_TOKEN, null);
    }
}
