/*
 * Callback that delivers a VncCode result together with a Bitmap.
 */
package com.jalrinia.vnc.model;

import android.graphics.Bitmap;

import com.jalrinia.vnc.constant.VncCode;

public interface VncFrameListener {
    void onResult(VncCode result, Bitmap bitmap);
}
