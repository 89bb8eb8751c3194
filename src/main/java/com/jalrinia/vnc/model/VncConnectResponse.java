/*
 * Holds the outcome of a VNC connect attempt: a VncCode, the DeviceController when it succeeds, or
 * a message when it fails. Instances come from the static factories, and isSuccess reads the
 * result back.
 */
package com.jalrinia.vnc.model;

import com.jalrinia.vnc.constant.VncCode;
import com.jalrinia.vnc.task.DeviceController;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class VncConnectResponse {
    VncCode code;
    DeviceController controller;
    String message;

    /**
     * A null response counts as failure. Otherwise VncCode.isSuccess on the stored code gives the
     * result.
     */
    public static boolean isSuccess(VncConnectResponse response) {
        if (response == null) {
            return false;
        }
        return VncCode.isSuccess(response.getCode());
    }

    /**
     * Only the code and controller are set, so message stays null on success.
     */
    public static VncConnectResponse success(DeviceController controller) {
        return VncConnectResponse
                .builder()
                .code(VncCode.SUCCESS)
                .controller(controller)
                .build();
    }

    public static VncConnectResponse error(VncCode errorCode) {
        return VncConnectResponse
                .builder()
                .code(errorCode)
                .message(errorCode.getMessage())
                .build();
    }

    public static VncConnectResponse error(VncCode errorCode, String message) {
        return VncConnectResponse
                .builder()
                .code(errorCode)
                .message(message)
                .build();
    }

    /**
     * The result code is errorCode, but the message text comes from P2pError for the numeric code
     * rather than from errorCode.
     */
    public static VncConnectResponse error(VncCode errorCode, int code) {
        return VncConnectResponse
                .builder()
                .code(errorCode)
                .message(P2pError.getMessage(code))
                .build();
    }
}
