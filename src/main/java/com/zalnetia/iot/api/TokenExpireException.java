package com.zalnetia.iot.api;

/**
 * A reply with errorcode 4: the login token is no longer valid.
 */
public class TokenExpireException extends Exception {

    public TokenExpireException() {
        super();
    }
}
