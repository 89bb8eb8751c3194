/*
 * Connection states, listed from disconnected through connecting to connected.
 */
package com.jalrinia.vnc.constant;

public enum VncConnectState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
