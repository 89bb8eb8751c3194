/*
 * Unchecked exception that carries a VncCode. Its message comes either from that code or from
 * P2pError for a numeric value.
 */
package com.jalrinia.vnc.model;

import com.jalrinia.vnc.constant.VncCode;

import java.io.Serializable;

import lombok.Data;

@Data
public class VncException extends RuntimeException implements Serializable {
    VncCode code;

    public VncException(VncCode code) {
        super(code.getMessage());
        this.code = code;
    }

    public VncException(VncCode code, int pssValue) {
        super(P2pError.getMessage(pssValue));
        this.code = code;
    }
}
