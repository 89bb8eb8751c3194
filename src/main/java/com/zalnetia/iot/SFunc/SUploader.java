package com.zalnetia.iot.SFunc;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Uploads a picture as multipart/form-data. Blocks the calling thread, so call it off the main
 * thread.
 */
public class SUploader {

    private static final MediaType JPEG = MediaType.get("image/jpeg");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Sends the bitmap as a JPEG (quality 90) in the part "file" under fileName. Returns null when
     * the reply's errorcode is 0 (or missing), otherwise the text to show: the reply's message, or
     * the HTTP or I/O error.
     */
    public String SUpload(Context context, String url, String fileName, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(out.toByteArray(), JPEG))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            String content = responseBody == null ? "" : responseBody.string();
            JSONObject json;
            try {
                json = new JSONObject(content);
            } catch (JSONException e) {
                return response.isSuccessful() ? e.getMessage() : "HTTP " + response.code() + " " + response.message();
            }
            int errorcode = json.optInt("errorcode");
            if (errorcode == 0) return null;
            String message = json.optString("message");
            return message.isEmpty() ? "errorcode " + errorcode : message;
        } catch (Exception e) {
            return e.toString();
        }
    }
}
