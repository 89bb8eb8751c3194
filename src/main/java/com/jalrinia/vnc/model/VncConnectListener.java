/*
 * Single-method callback handed a VncConnectResponse; it can be written as a lambda.
 */
package com.jalrinia.vnc.model;

public interface VncConnectListener {
    void onResponse(VncConnectResponse response);
}
