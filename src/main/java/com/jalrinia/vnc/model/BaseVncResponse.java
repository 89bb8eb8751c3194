/*
 * Data holder pairing a VncCode with a message; Lombok generates its accessors and builder.
 */
package com.jalrinia.vnc.model;

import com.jalrinia.vnc.constant.VncCode;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class BaseVncResponse {
    VncCode code;
    String message;
}
