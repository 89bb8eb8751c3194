/*
 * UI helpers that map the device locale to a short language code and show SweetAlert dialogs: a
 * one-button message, or a non-cancellable loading spinner that the caller must dismiss.
 */
package com.zalnetia.iot.SFunc;

import android.content.Context;

import androidx.annotation.StringRes;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;

import java.util.Locale;

public class SMethods {
    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String code = language + "-" + country;
        // Checked before zh so Traditional regions win: zh-TW gives cht, zh-CN gives chs, and any
        // other language, such as fr-FR, gives en.
        if (code.contains("TW") || code.contains("HK")) return "cht";
        if (code.contains("zh")) return "chs";
        return "en";
    }

    public static void showAlert(Context context, @StringRes int message, int alertType, SweetAlertDialog.OnSweetClickListener listener) {
        showAlert(context, context.getString(message), alertType, listener);
    }

    /**
     * The dialog can't be cancelled and has only the OK button. With no listener, OK just
     * dismisses it; otherwise the listener must dismiss it itself.
     */
    public static void showAlert(Context context, String message, int alertType, SweetAlertDialog.OnSweetClickListener listener) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, alertType);
        dialog.setTitleText(" ");
        dialog.showContentText(true);
        dialog.setContentText(message);
        dialog.setCancelable(false);
        dialog.showCancelButton(false);
        dialog.setConfirmText(context.getString(R.string.ok));
        dialog.setConfirmClickListener(sweetAlertDialog -> {
            if (listener == null) {
                sweetAlertDialog.dismissWithAnimation();
            } else {
                listener.onClick(sweetAlertDialog);
            }
        });
        dialog.show();
    }

    /**
     * Returned so the caller can close it later, since back presses and outside taps can't.
     */
    public static SweetAlertDialog showProgressDialog(Context context) {
        SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText(context.getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        return progressDialog;
    }
}
