/*
 * Outcomes of the RFB security handshake, keyed by the number the server sends: 0 OK, 1 FAILED, 2
 * MANY_ATTEMPTS.
 */
package com.jalrinia.vnc.constant;

public enum VncSecurityResult {
    OK(0),
    FAILED(1),
    MANY_ATTEMPTS(2);

    final Integer value;

    VncSecurityResult(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Returns null for a null or unknown number, such as 3, so callers must handle a result
     * outside these three.
     */
    public static VncSecurityResult getByValue(Integer value) {
        if (value == null) {
            return null;
        }

        for (VncSecurityResult result : VncSecurityResult.values()) {
            if (result.getValue().equals(value)) {
                return result;
            }
        }

        return null;
    }
}
