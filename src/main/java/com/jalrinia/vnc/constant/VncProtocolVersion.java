/*
 * RFB protocol versions. getText gives each one's 12-character handshake string, ending in a
 * newline, and gives null for RFB_INVALID.
 */
package com.jalrinia.vnc.constant;

public enum VncProtocolVersion {
    RFB_INVALID,
    RFB_003_003,
    RFB_003_007,
    RFB_003_008;

    public String getText() {
        switch (this) {
            case RFB_003_003:
                return "RFB 003.003\n";

            case RFB_003_007:
                return "RFB 003.007\n";

            case RFB_003_008:
                return "RFB 003.008\n";

            default:
                return null;
        }
    }

    /**
     * Looks up by ordinal, not by version number: 0 is RFB_INVALID and 3 is RFB_003_008.
     * Reordering the constants changes this mapping.
     */
    public static VncProtocolVersion getByValue(Integer value) {
        if (value == null) {
            return null;
        }

        for (VncProtocolVersion version : VncProtocolVersion.values()) {
            if (value.equals(version.ordinal())) {
                return version;
            }
        }

        return null;
    }
}
