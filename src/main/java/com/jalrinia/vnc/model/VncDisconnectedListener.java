/*
 * Callback that receives a uuid together with the VncCode of its disconnection.
 */
package com.jalrinia.vnc.model;

import com.jalrinia.vnc.constant.VncCode;

public interface VncDisconnectedListener {
    void onDisconnected(String uuid, VncCode code);
}
