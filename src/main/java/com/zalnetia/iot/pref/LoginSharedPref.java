/*
 * Stores the current login as one Gson JSON object under login_info. getLoginInfo parses it on
 * each call and returns null when nothing is stored. The project, account and password getters go
 * through it, so each returns null in that case.
 */
package com.zalnetia.iot.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnetia.iot.model.LoginInfoModel;
import com.google.gson.Gson;

public class LoginSharedPref {
    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences("com.zalnetia.iot", Context.MODE_PRIVATE);
    }

    //*****************************************************************//
    //*             登入資訊                                            *//
    //*****************************************************************//
    private static final String KEY_LOGIN_INFO = "login_info";

    public static void putLoginInfo(Context context, LoginInfoModel model) {
        // The whole model is replaced on each put; there is no field-level update.
        String json = new Gson().toJson(model);
        getPref(context)
                .edit()
                .putString(KEY_LOGIN_INFO, json)
                .apply();
    }

    public static LoginInfoModel getLoginInfo(Context context) {
        LoginInfoModel model = null;
        String json = getPref(context).getString(KEY_LOGIN_INFO, null);
        if (json != null) {
            model = new Gson().fromJson(json, LoginInfoModel.class);
        }
        return model;
    }

    public static String getProject(Context context) {
        // Each getter parses the stored JSON again, so reading three fields costs three parses.
        LoginInfoModel model = getLoginInfo(context);
        return model != null ? model.getProject() : null;
    }

    public static String getAccount(Context context) {
        LoginInfoModel model = getLoginInfo(context);
        return model != null ? model.getAccount() : null;
    }

    public static String getPassword(Context context) {
        LoginInfoModel model = getLoginInfo(context);
        return model != null ? model.getPassword() : null;
    }
}
