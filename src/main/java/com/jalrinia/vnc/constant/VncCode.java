/*
 * Result codes, each pairing a number (0 for success, negative otherwise) with a Chinese
 * user-facing message. getByValue turns a number back into its code, and isSuccess tests for
 * SUCCESS.
 */
package com.jalrinia.vnc.constant;

public enum VncCode {
    SUCCESS(0, "成功"),

    UNDEFINED_ERROR(-10001, "未定義錯誤"),
    CONNECT_FAIL(-10002, "連線失敗"),
    EMPTY_SESSION_INFO(-10003, "無法取得連線資訊"),
    /**
     * Shares its message with CONNECT_FAIL and SECURITY_HANDSHAKE_ERROR, so the message alone
     * cannot tell these codes apart; use the value.
     */
    PROTOCOL_HANDSHAKE_ERROR(-10004, "連線失敗"), // Protocol Handshake(RFB)
    SECURITY_HANDSHAKE_ERROR(-10005, "連線失敗"), // Security Handshake(RFB)
    INVALID_PARAMETER(-10006, "參數錯誤"),
    DEVICE_NOT_CONNECTED(-10007, "裝置未連線"),
    SEND_FAIL(-10008, "發送失敗"),
    REQUEST_FAIL(-10009, "請求失敗"),
    INVALID_MESSAGE_TYPE(-10010, "訊息類型不正確"),
    INIT_SETTING_ERROR(-10011, "初始化設定失敗"),
    INVALID_PASSWORD(-10012, "密碼錯誤"),
    AUTH_TYPE_NOT_SUPPORT(-10013, "目前不支援"),
    UPDATE_FRAME_FAIL(-10014, "更新畫面失敗"),
    DISCONNECT_BY_CLIENT(-10015, "使用者關閉連線"),
    DISCONNECT_BY_DEVICE(-10016, "裝置斷線"),
    DISCONNECT_BY_REMOTE(-10017, "裝置強制斷線"),
    READ_FAIL(-10018, "讀取失敗"),
    INVALID_ENCODING_TYPE(-10019, "不支援的編碼類型");

    final Integer value;
    final String message;

    VncCode(Integer value, String message) {
        this.value = value;
        this.message = message;
    }

    public Integer getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Scans every constant in turn; for example -10012 yields INVALID_PASSWORD, while null or an
     * unlisted number such as -20000 yields null.
     */
    public static VncCode getByValue(Integer value) {
        if (value == null) {
            return null;
        }

        for (VncCode vncCode : VncCode.values()) {
            if (vncCode.getValue().equals(value)) {
                return vncCode;
            }
        }

        return null;
    }

    /**
     * Calls equals on the SUCCESS constant, so a null argument gives false instead of throwing.
     */
    public static boolean isSuccess(VncCode vncCode) {
        return VncCode.SUCCESS.equals(vncCode);
    }
}
