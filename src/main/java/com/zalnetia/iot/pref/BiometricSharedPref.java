/*
 * Keeps the logins that have biometric sign-in enabled as one Gson JSON array under a single key.
 * Entries are matched on project and account together. putBiometric reads the whole list, adds,
 * replaces or removes the match, and writes the entire list back. isEnabled scans the same list.
 */
package com.zalnetia.iot.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnetia.iot.model.LoginInfoModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BiometricSharedPref {
    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences("com.zalnetia.iot", Context.MODE_PRIVATE);
    }

    //*****************************************************************//
    //*            生物特徵 已註冊 專案清單                              *//
    //*****************************************************************//
    private static final String KEY_BIOMETRIC = "biometric_list";

    public static boolean isEnabled(Context context, LoginInfoModel model) {
        // A null model counts as not enabled, and no preferences are read.
        if (model == null) return false;

        List<LoginInfoModel> list = getBiometric(context);
        for (LoginInfoModel m : list) {
            if (m.getProject().equals(model.getProject()) && m.getAccount().equals(model.getAccount())) {
                return true;
            }
        }

        return false;
    }

    public static void putBiometric(Context context, LoginInfoModel model, boolean enable) {
        List<LoginInfoModel> list = getBiometric(context);
        int size = list.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            LoginInfoModel m = list.get(i);
            // Only the first match is used. Duplicates are not created here, because a model is
            // added only when no entry matched.
            if (m.getProject().equals(model.getProject()) && m.getAccount().equals(model.getAccount())) {
                index = i;
                break;
            }
        }

        // Enabling with no match appends the model. Enabling with a match replaces the stored
        // entry with the new model. Disabling removes the match. Disabling with no match leaves
        // the list unchanged, but it is still rewritten.
        if (index == -1) {
            if (enable) list.add(model);
        }
        else {
            if (enable) list.set(index, model);
            else list.remove(index);
        }

        // The TypeToken carries the generic List<LoginInfoModel> type, so Gson serializes the
        // elements as LoginInfoModel.
        String json = new Gson().toJson(list, new TypeToken<List<LoginInfoModel>>() {}.getType());
        getPref(context)
                .edit()
                .putString(KEY_BIOMETRIC, json)
                .apply();
    }

    public static List<LoginInfoModel> getBiometric(Context context) {
        // This always returns a new ArrayList the caller may modify, as putBiometric does. It is
        // empty when the key was never written.
        List<LoginInfoModel> list = new ArrayList<>();

        String json = getPref(context).getString(KEY_BIOMETRIC, null);
        if (json == null) {
            return list;
        }

        list.addAll(new Gson().fromJson(json, new TypeToken<List<LoginInfoModel>>() {}.getType()));
        return list;
    }
}
