/*
 * Maps RFB rectangle encoding numbers to named constants; getByValue maps a number back by
 * scanning every constant and returns null for a null or unmatched number.
 */
package com.jalrinia.vnc.constant;

public enum EncodingType {
    RAW(0x00),
    COPY_RECT_ANGLE(0x01),
    RRE(0x02),
    CO_RRE(0x04),
    HEX_TILE(0x05),
    ;

    final Integer value;

    EncodingType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static EncodingType getByValue(Integer value) {
        if (value == null) {
            return null;
        }

        for (EncodingType encoding : EncodingType.values()) {
            // Compares with equals rather than == because both sides are boxed Integers.
            if (encoding.getValue().equals(value)) {
                return encoding;
            }
        }

        return null;
    }
}
