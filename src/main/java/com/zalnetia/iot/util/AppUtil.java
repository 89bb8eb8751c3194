/*
 * Static helpers with no state kept between calls. Image loading uses Glide with URLs built as
 * App.MainUrl plus a photo ID. Both color helpers map a three-state relay status to a color: null,
 * true or false. The rest cover start-of-day time, connectivity and system-feature checks, showing
 * or hiding the soft keyboard, launching a photo picker, random digit strings and case-insensitive
 * matching.
 */
package com.zalnetia.iot.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.zalnetia.iot.R;
import com.zalnetia.iot.base.App;

import java.util.Calendar;

public class AppUtil {

    /**
     * A null or empty photoId shows the default drawable without any request; otherwise the image
     * is loaded from App.MainUrl plus photoId and sized to 256 pixels by override.
     */
    public static void loadDevicePhoto(Context activity, @Nullable String photoId, ImageView imageView) {
        if (!TextUtils.isEmpty(photoId)) {
            Glide.with(activity).load(App.MainUrl + photoId).override(256).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.ic_device_default);
        }
    }

    /**
     * 以时间戳作为signature，每次都重新加载图片，不使用缓存
     */
    public static void loadUserPhoto(Context activity, @Nullable String photoId, ImageView imageView) {
        // String concatenation turns a null photoId into the text null in the URL; when the load
        // fails, the default device drawable is shown as the error image.
        Glide.with(activity).load(App.MainUrl + photoId)
                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                .override(512).error(R.drawable.ic_device_default).into(imageView);
    }

    /**
     * null maps to colorWaterBlue, true to colorOrange and false to colorGreen; getThemeColor uses
     * the same mapping but returns a resolved color int instead of a state list.
     */
    public static ColorStateList getColorStateList(Context context, @Nullable Boolean relayStatus) {
        return AppCompatResources.getColorStateList(context,
                relayStatus == null ? R.color.colorWaterBlue : (relayStatus ? R.color.colorOrange : R.color.colorGreen));
    }

    public static int getThemeColor(Context context, @Nullable Boolean relayStatus) {
        return context.getResources().getColor(relayStatus == null ? R.color.colorWaterBlue
                : (relayStatus ? R.color.colorOrange : R.color.colorGreen));
    }

    /**
     * Calendar.getInstance uses the default time zone, so the result is local midnight at the
     * start of the current day in epoch milliseconds.
     */
    public static long getTodayTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // 检查网络连接
    public static boolean isNetworkAvailable(Context activity){
        // Returns false when the connectivity service is unavailable or there is no active
        // network, otherwise whether the active network reports connected.
        ConnectivityManager mConnectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager!=null) {
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            return mNetworkInfo != null && mNetworkInfo.isConnected();
        }else{
            return false;
        }
    }

    // 检查APP功能
    public static boolean checkAppFeature(Context activity,String feature){
        return activity.getPackageManager().hasSystemFeature(feature);
    }

    /**
     * 打开键盘
     */
    public static void showKeyboard(Context activity,View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 关闭键盘
     */
    public static void hideKeyboard(Context activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * The intent is limited to the Google Photos package, so startActivityForResult throws the
     * declared ActivityNotFoundException when that app cannot handle it; the result arrives with
     * request code 2222.
     */
    public static void showChoosePhotoPicker(@NonNull Activity activity)
            throws ActivityNotFoundException {
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
        pickPhotoIntent.setPackage("com.google.android.apps.photos");
        pickPhotoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        pickPhotoIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        pickPhotoIntent.putExtra("return-data", true);
        pickPhotoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(pickPhotoIntent, 2222);
    }

    /**
     * Math.random() lies in [0, 1), so each appended value is a digit from 0 to 9; length 4 could
     * give 0382, and a length of 0 or less gives an empty string.
     */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append((int) (Math.random() * 10));
        }
        return sb.toString();
    }

    /**
     * Both strings are lowercased with the default locale before the substring test, and a null
     * argument throws NullPointerException.
     */
    public static boolean containsIgnoreCase(String str1, String str2) {
        return str1.toLowerCase().contains(str2.toLowerCase());
    }

}
