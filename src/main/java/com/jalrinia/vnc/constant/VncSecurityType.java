/*
 * RFB security type numbers; INVALID is 0, and the other constants carry their listed numbers.
 */
package com.jalrinia.vnc.constant;

public enum VncSecurityType {
    INVALID(0),
    NONE(1),
    VNC_AUTH(2),
    TIGHT(16),
    VEN_CRYPT(19);

    final Integer value;

    VncSecurityType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Scans every constant; for example 2 yields VNC_AUTH, while null or an unlisted number such
     * as 5 yields null.
     */
    public static VncSecurityType getByValue(Integer value) {
        if (value == null) {
            return null;
        }

        for (VncSecurityType vncSecurityType : VncSecurityType.values()) {
            if (vncSecurityType.getValue().equals(value)) {
                return vncSecurityType;
            }
        }

        return null;
    }
}
