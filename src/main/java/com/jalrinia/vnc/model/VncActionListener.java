/*
 * Single-method callback that receives the VncCode outcome of an action.
 */
package com.jalrinia.vnc.model;

import com.jalrinia.vnc.constant.VncCode;

public interface VncActionListener {
    void onResult(VncCode vncCode);
}
