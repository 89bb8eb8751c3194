package com.zalnetia.iot.api;

/**
 * A reply whose errorcode is not 0 (and not 4): the code, the server's message and the name of
 * the offending property (may be empty).
 */
public class ApiException extends Exception {

    private final int code;
    private final String property;

    public ApiException(int code, String message, String property) {
        super(message);
        this.code = code;
        this.property = property;
    }

    public int getCode() {
        return code;
    }

    public String getProperty() {
        return property;
    }
}
