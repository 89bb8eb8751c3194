/*
 * Bit flags of a hextile sub-encoding byte; each is a distinct power of two, so several can share
 * one byte.
 */
package com.jalrinia.vnc.constant;

public enum HexTileSubEncodingMask {

    RAW(0x01), BACKGROUND_SPEC(0x02), FOREGROUND_SPEC(0x04), ANY_SUB_RECT(0x08), SUB_RECTANGLES_COLOR(0x10);

    final int value;

    HexTileSubEncodingMask(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
