/*
 * Runs a VNC (RFB) viewer session to a device over a PPCS peer-to-peer link. connect initialises
 * the P2P library and opens and checks a session. It then writes a fixed byte sequence on the
 * firmware channel and a single byte 1 on the VNC channel, and runs the RFB version handshake, the
 * security handshake and the ClientInit/ServerInit exchange. After connect succeeds, each
 * updateFrame call sends SetEncodings, SetPixelFormat and a full-screen FramebufferUpdateRequest,
 * decodes one FramebufferUpdate of Raw or Hextile rectangles into the shared bitmap, and hands
 * that bitmap to a listener. All reads go through readBytes, which throws VncException; connect
 * and updateFrame catch it and call disconnect, so sessionId, currentState, serverSetting and
 * bitmap are shared state that connect must fill before frames or pointer events are used.
 */
package com.jalrinia.vnc.task;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;

import com.jalrinia.vnc.constant.EncodingType;
import com.jalrinia.vnc.constant.HexTileSubEncodingMask;
import com.jalrinia.vnc.constant.VncCode;
import com.jalrinia.vnc.constant.VncConnectState;
import com.jalrinia.vnc.constant.VncProtocolVersion;
import com.jalrinia.vnc.constant.VncSecurityResult;
import com.jalrinia.vnc.constant.VncSecurityType;
import com.jalrinia.vnc.model.P2pError;
import com.jalrinia.vnc.model.ServerSetting;
import com.jalrinia.vnc.model.SessionInfo;
import com.jalrinia.vnc.model.VncConnectResponse;
import com.jalrinia.vnc.model.VncDisconnectedListener;
import com.jalrinia.vnc.model.VncException;
import com.jalrinia.vnc.model.VncFrameListener;
import com.jalrinia.vnc.util.ByteUtil;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Lombok generates the getters and setters, including the setCurrentState used by the connection
 * methods; equals, hashCode and toString read the fields directly instead of going through those
 * getters.
 */
@Data
@ToString(doNotUseGetters = true)
@EqualsAndHashCode(doNotUseGetters = true)
public class DeviceController {
    public static final String TAG = "DeviceController";
    public static final int MSG_LOG = 0;
    public static final int MSG_ENABLE_EDIT = 2;
    public final static int DEFAULT_READ_TIMEOUT = -1;
    public static final byte CHANNEL_VNC = 4;
    public static final byte CHANNEL_FIRMWARE = 2;
    public static final boolean ENABLE_STOP_TESTER = true;
    /**
     * Builds a decimal version from the top two bytes of the library's API version word, the
     * highest byte as the whole part and the next as tenths; for example, bytes 4 and 1 give 4 +
     * 0.1 = 4.1, which turns on ENABLE_TCP_RELAY below.
     */
    private static final double P2P_API_VERSION = ((PPCS_APIs.ms_verAPI >> 24) & 0xFF) + ((PPCS_APIs.ms_verAPI >> 16) & 0xFF) * 0.1;

    /**
     * true: 强制使用tcp连接
     */
    public static final boolean ENABLE_TCP_RELAY = P2P_API_VERSION >= 4.1;
    /**
     * true: 检查设备
     */
    public static final boolean ENABLE_INFO_CHECK = P2P_API_VERSION >= 3.5;
    /**
     * 校验图片缓冲区逻辑
     */
    public static final boolean ENABLE_CHECK_BUFFER_THREAD = false;
    /**
     * VNC协议的校验正则
     */
    public static final Pattern protocolPattern = Pattern.compile("^RFB (\\d{3})\\.(\\d{3})\\n*$");

    /**
     * Null means no session is held; getSessionInfo assigns it, and on a failed connect it may
     * hold the negative library code instead of an id, and disconnect sets it back to null after
     * closing.
     */
    public Integer sessionId;
    String deviceID;
    String initString;
    String password;
    /**
     * 模式
     */
    int mode;
    int threadNum;
    /**
     * 大小选项
     */
    int sizeOption;
    /**
     * 方向模式
     */
    int directionMode;
    /**
     * vnc协议版本
     */
    VncProtocolVersion protocolVersion;
    /**
     * Goes to CONNECTING in getSessionInfo and becomes CONNECTED only after init succeeds in
     * connect; closeSession resets it to DISCONNECTED, and connected() gates updateFrame and
     * sendPointerEvent on it.
     */
    VncConnectState currentState = VncConnectState.DISCONNECTED;
    /**
     * Stored only after the whole connect sequence, handshakes included, has succeeded.
     */
    SessionInfo sessionInfo;
    /**
     * 服务端设置
     */
    ServerSetting serverSetting;
    /**
     * 图片位图
     */
    Bitmap bitmap;
    /**
     * Invoked by disconnect outside the lock, so a listener may call back into this object without
     * deadlocking on it.
     */
    VncDisconnectedListener disconnectListener;

    /**
     * A NUL terminator is appended so that initP2p hands PPCS_Initialize a C-style string of
     * bytes.
     */
    public DeviceController(String deviceID, String initString) {
        this.deviceID = deviceID;
        this.initString = initString + '\0';
    }

    /**
     * Serialised on this object so concurrent connect calls do not initialise the library at the
     * same time; connect treats a return of -2 as an earlier successful initialisation and any
     * other non-zero value as failure.
     */
    int initP2p() {
        synchronized (this) {
            if (initString == null) {
                return -1;
            }
            return PPCS_APIs.PPCS_Initialize(initString.getBytes());
        }
    }

    /**
     * 获取sessionInfo
     *
     * @return 如果连接或者校验失败，返回null
     */
    private SessionInfo getSessionInfo() {
        // The loop runs at most three times and only a -3 result from PPCS_Connect starts another
        // pass; any other negative result, or a failed check, ends it at once with null.
        int trialCount = 0;
        // ENABLE_TCP_RELAY picks between two connect-mode bytes for PPCS_Connect; the values are
        // passed through unchanged.
        byte mode = (byte) (ENABLE_TCP_RELAY ? 122 : 126);
        // 最多尝试连接失败的次数
        while (trialCount < 3) {
            setCurrentState(VncConnectState.CONNECTING);
            // A negative value is an error code, not a session; it stays in the field, and connect
            // reports it when this method returns null.
            sessionId = PPCS_APIs.PPCS_Connect(deviceID, mode, 0);
            if (sessionId < 0) {
                Log.e(TAG, String.format("[getSessionInfo] failed, session id: %d, message: %s", sessionId, P2pError.getMessage(sessionId)));
                // Only -3 is retried; three -3 results in a row fall out of the loop and reach the
                // DISCONNECTED reset below.
                if (sessionId == -3) {
                    trialCount++;
                    continue;
                } else {
                    // 错误手动把设备状态置为断开连接
                    setCurrentState(VncConnectState.DISCONNECTED);
                    return null;
                }
            }
            st_PPCS_Session pSInfo = new st_PPCS_Session();
            // PPCS_Check fills pSInfo and returns 0 on success; the filled structure is kept
            // inside the returned SessionInfo.
            int ret = PPCS_APIs.PPCS_Check(sessionId, pSInfo);
            if (ret != 0) {
                Log.e(TAG, String.format("[connect] check p2p failed, session id: %d, ret: %d", sessionId, ret));
                // closeSession also moves the state back to DISCONNECTED, so no separate reset is
                // needed on this path.
                closeSession(sessionId);
                return null;
            }
            return new SessionInfo(sessionId, pSInfo);
        }
        // Reached only after three -3 results from PPCS_Connect.
        setCurrentState(VncConnectState.DISCONNECTED);
        return null;
    }

    public boolean connected() {
        return VncConnectState.CONNECTED.equals(currentState);
    }

    public void disconnect() {
        // A disconnect the client asks for is reported to the listener as DISCONNECT_BY_CLIENT.
        disconnect(VncCode.DISCONNECT_BY_CLIENT);
    }

    public void disconnect(VncCode code) {
        synchronized (this) {
            // Once one caller has cleared sessionId, later calls return here, so the close and the
            // listener call happen once for each session that was held.
            if (sessionId == null) {
                return;
            }
            Log.d(TAG, String.format("[disconnect] session id: %d", sessionId));
            // 关闭连接
            closeSession(sessionId);
            // Cleared inside the lock before the listener runs, so readers of sessionId see no
            // session from then on.
            sessionId = null;
        }
        // The listener is notified after the lock is released, and any exception it throws is
        // logged and swallowed so disconnect itself does not fail.
        try {
            if (disconnectListener == null) {
                return;
            }
            disconnectListener.onDisconnected(deviceID, code);
        } catch (Exception e) {
            Log.e(TAG, "[disconnect] dispatch event error: ", e);
        }
    }

    /**
     * 检查会话
     *
     * @return true: 检查成功，false: 检查失败
     */
    public boolean checkSession() {
        // Returns false without probing when no session is held; a failed probe also disconnects,
        // with a code from getDisconnectCode.
        if (sessionId == null) {
            return false;
        }
        st_PPCS_Session pSInfo = new st_PPCS_Session();
        int ret = PPCS_APIs.PPCS_Check(sessionId, pSInfo);
        if (ret == 0) {
            return true;
        }
        Log.i(TAG, String.format("[checkSession] error, ret: %d", ret));
        disconnect(getDisconnectCode(ret));
        return false;
    }

    /**
     * Maps a PPCS_Check result to a disconnect reason: -12 is reported as a remote close, and
     * every other failure code as a device-side disconnect.
     */
    private VncCode getDisconnectCode(int ret) {
        if (ret == -12) {
            // 远程设备主动关闭
            return VncCode.DISCONNECT_BY_REMOTE;
        }
        return VncCode.DISCONNECT_BY_DEVICE;
    }

    public void closeSession(int sessionId) {
        // The state is reset before the id check, so even a negative id, which has no session to
        // close, leaves the controller DISCONNECTED.
        setCurrentState(VncConnectState.DISCONNECTED);
        if (sessionId < 0) {
            return;
        }
        // Blocks the calling thread for one second before PPCS_Close; disconnect calls this while
        // holding the lock, so other synchronized calls wait that long too.
        sleep(1000);
        int ret = PPCS_APIs.PPCS_Close(sessionId);
        if (ret != 0) {
            Log.e(TAG, String.format("[closeSession] check p2p failed, session id: %d, ret: %d", this.sessionId, ret));
        }
    }

    /**
     * sleep
     *
     * @param millis 时间
     */
    boolean sleep(long millis) {
        // Zero or negative durations return true at once; an interrupt during the wait is logged
        // and reported as false.
        if (millis <= 0) {
            return true;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log.e(TAG, "sleep failed", e);
            return false;
        }
        return true;
    }

    /**
     * 握手协议
     */
    boolean protocolHandshake() {
        // Reads the server's 12-byte ProtocolVersion message, records the parsed version and
        // writes back the reply version; the write result is only logged, and the method returns
        // false only when the version cannot be parsed or mapped to a reply.
        Log.d(TAG, "[protocolHandshake] read");
        byte[] buf = readBytes(12);
        // RFB 003.008
        // 52 46 42 20 30 30 33 2E 30 30 38 0A
        String text = new String(buf, StandardCharsets.UTF_8);
        Log.d(TAG, "[protocolHandshake] text:" + text);
        // Returns RFB_INVALID for anything other than major 3 with minor 3, 7 or 8, which stops
        // the handshake here.
        VncProtocolVersion protocolVersion = getProtocolVersion(text);
        if (VncProtocolVersion.RFB_INVALID.equals(protocolVersion)) {
            Log.e(TAG, "[protocolHandshake] protocol version invalid");
            return false;
        }
        // The field keeps the server's announced version even when a lower version is sent back.
        this.protocolVersion = protocolVersion;
        // 发的是协议对应版本的最小版本
        Integer version = Math.min(VncProtocolVersion.RFB_003_003.ordinal(), protocolVersion.ordinal());
        if (VncProtocolVersion.getByValue(version) == null) {
            Log.e(TAG, "[protocolHandshake] reply version null");
            return false;
        }
        String replyText = VncProtocolVersion.getByValue(version).getText();
        if (replyText == null) {
            Log.e(TAG, "[protocolHandshake] reply text invalid");
            return false;
        }
        byte[] bytes = replyText.getBytes(StandardCharsets.UTF_8);
        Log.d(TAG, "[protocolHandshake] write reply: " + replyText);
        int ret = PPCS_APIs.PPCS_Write(sessionId, CHANNEL_VNC, bytes, bytes.length);
        Log.d(TAG, "[protocolHandshake] reply ret: " + ret);
        return true;
    }

    /**
     * 获取协议版本
     *
     * @param text 文本
     * @return 版本
     */
    VncProtocolVersion getProtocolVersion(String text) {
        if (text == null) {
            return VncProtocolVersion.RFB_INVALID;
        }
        // The pattern needs exactly three digits on each side of the dot and allows trailing
        // newlines; for example, "RFB 003.008\n" gives major 3 and minor 8, which maps to
        // RFB_003_008, while "RFB 003.005\n" and "RFB 004.001\n" both end as RFB_INVALID.
        Matcher matcher = protocolPattern.matcher(text);
        boolean ok = matcher.matches();
        Log.d(TAG, String.format("[getProtocolVersion] value: %s, ok: %s", text, ok));
        if (!ok || matcher.groupCount() < 2) {
            return VncProtocolVersion.RFB_INVALID;
        }
        try {
            String majorValue = matcher.group(1);
            String minorValue = matcher.group(2);
            Integer major = Integer.valueOf(majorValue);
            Integer minor = Integer.valueOf(minorValue);
            if (major == null || major != 3 || minor == null) {
                return VncProtocolVersion.RFB_INVALID;
            }
            switch (minor) {
                case 3:
                    return VncProtocolVersion.RFB_003_003;
                case 7:
                    return VncProtocolVersion.RFB_003_007;
                case 8:
                    return VncProtocolVersion.RFB_003_008;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "[getProtocolVersion] error: ", e);
        }
        return VncProtocolVersion.RFB_INVALID;
    }

    /**
     * 安全握手
     *
     * @return 操作码
     */
    VncCode securityHandshake() {
        Log.d(TAG, "[securityHandshake] read");
        // RFB 3.3 has the server pick the security type and send it as a 4-byte big-endian
        // integer, and this read expects that form.
        int size = 4;
        byte[] buf = readBytes(size);
        int authType = ByteUtil.toInt(buf, true);
        Log.d(TAG, "[securityHandshake] auth type: " + authType);
        VncSecurityType securityType = VncSecurityType.getByValue(authType);
        // An unknown value or INVALID fails the handshake; only NONE lets connect continue, and
        // VNC authentication is answered with AUTH_TYPE_NOT_SUPPORT.
        if (securityType == null || VncSecurityType.INVALID.equals(securityType)) {
            return VncCode.SECURITY_HANDSHAKE_ERROR;
        }
        if (VncSecurityType.NONE.equals(securityType)) {
            return VncCode.SUCCESS;
        }
        if (VncSecurityType.VNC_AUTH.equals(securityType)) {
            // vnc协议
            return VncCode.AUTH_TYPE_NOT_SUPPORT;
        }
        return VncCode.AUTH_TYPE_NOT_SUPPORT;
    }

    /**
     * 验证密码
     *
     * @return 操作码
     */
    VncCode validatePassword() {
        if ((password == null) || (password.isEmpty())) {
            return VncCode.INVALID_PASSWORD;
        }
        byte[] bytes = readBytes(16);
        if (bytes == null) {
            return VncCode.SECURITY_HANDSHAKE_ERROR;
        }
        byte[] passwordBytes = desHash(bytes, password);
        if (passwordBytes == null) {
            return VncCode.SECURITY_HANDSHAKE_ERROR;
        }
        PPCS_APIs.PPCS_Write(sessionId, CHANNEL_VNC, passwordBytes, passwordBytes.length);
        bytes = readBytes(4);
        if (bytes == null) {
            return VncCode.SECURITY_HANDSHAKE_ERROR;
        }
        int value = ByteUtil.toInt(bytes, true);
        VncSecurityResult result = VncSecurityResult.getByValue(value);
        if (VncSecurityResult.OK.equals(result)) {
            return VncCode.SUCCESS;
        }

        if (VncSecurityResult.FAILED.equals(result) || VncSecurityResult.MANY_ATTEMPTS.equals(result)) {
            if (protocolVersion == null || protocolVersion.ordinal() < VncProtocolVersion.RFB_003_008.ordinal()) {
                return VncCode.SECURITY_HANDSHAKE_ERROR;
            }
            // 错误信息长度
            int size = 4;
            bytes = readBytes(size);
            int len = ByteUtil.toInt(bytes, true);
            readBytes(len);
        }
        return VncCode.SECURITY_HANDSHAKE_ERROR;
    }

    /**
     * DES 加密
     *
     * @param bytes    字节
     * @param password 密码
     * @return DES加密的密码
     */
    byte[] desHash(byte[] bytes, String password) {
        byte[] passwordBytes = password.getBytes(StandardCharsets.ISO_8859_1);
        byte[] key = new byte[8];

        for (int i = 0; i < 8; i++) {
            if (i < passwordBytes.length)
                key[i] = passwordBytes[i];
            else
                key[i] = 0;

        }
        desKey(key, "");
        return null;
    }

    String desKey(byte[] bytes, String key) {
        try {
            // base64Decoded: 解码BASE64字符串
            byte[] base64Decoded = Base64.decode(ByteUtil.toHexString(bytes), Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
            SecretKey desKey = keyFactory.generateSecret(desKeySpec);
            IvParameterSpec iv = new IvParameterSpec(key.getBytes(StandardCharsets.UTF_8));

            // 解密
            cipher.init(Cipher.DECRYPT_MODE, desKey, iv);
            byte[] decryptedBuffer = cipher.doFinal(base64Decoded);
            String decryptedText = new String(decryptedBuffer);

            return decryptedText;
        } catch (Exception e) {
            Log.e(TAG, "[desKey] error: ", e);
            return null;
        }
    }

    String des(byte[] bytes) {
        try {
            // base64Decoded: 解码BASE64字符串
            byte[] base64Decoded = Base64.decode(ByteUtil.toHexString(bytes), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey desKey = keyFactory.generateSecret(new DESKeySpec(bytes));
            // 解密
            cipher.init(Cipher.DECRYPT_MODE, desKey);
            byte[] decryptedBuffer = cipher.doFinal(base64Decoded);
            String decryptedText = new String(decryptedBuffer);

            return decryptedText;
        } catch (Exception e) {
            Log.e(TAG, "[des] error: ", e);
            return null;
        }
    }

    boolean initSettings() {
        // The calls short-circuit in protocol order: ClientInit must be written before ServerInit
        // can be read, and the desktop name follows the ServerInit fields on the stream.
        return sendClientInit() && receiveServerInit() && receiveName();
    }

    /**
     * 发送客户端初始化消息
     *
     * @return true: 成功，false: 失败
     */
    boolean sendClientInit() {
        // ClientInit carries only the shared flag, and 1 asks the server to share the desktop with
        // other clients; the write result is only logged.
        byte[] bytes = new byte[1];
        bytes[0] = 1;
        int ret = PPCS_APIs.PPCS_Write(sessionId, CHANNEL_VNC, bytes, bytes.length);
        Log.d(TAG, "[sendClientInit] ret: " + ret);
        return true;
    }

    /**
     * 接收服务端初始化消息
     *
     * @return true: 成功，false: 失败
     */
    boolean receiveServerInit() {
        // Reads the ServerInit fields in wire order: 2-byte width, 2-byte height, then the 16-byte
        // pixel format; the results become serverSetting and a bitmap sized to the framebuffer.
        Log.d(TAG, "[receiveServerInit] read width");
        int sizeWidth = 2;
        byte[] bytes = readBytes(sizeWidth);
        int width = ByteUtil.toInt16(bytes, true);
        Log.d(TAG, "[receiveServerInit] width: " + width);
        Log.d(TAG, "[receiveServerInit] read height");
        int sizeHeight = 2;
        bytes = readBytes(sizeHeight);
        int height = ByteUtil.toInt16(bytes, true);
        Log.d(TAG, "[receiveServerInit] height: " + height);
        Log.d(TAG, "[receiveServerInit] read settings");
        // 0-15
        int size = 16;
        bytes = readBytes(size);
        // Pixel format layout: bytes 0 to 3 are bits per pixel, depth, big-endian flag and
        // true-colour flag; 4 to 9 hold three 2-byte channel maxima; 10 to 12 hold the channel
        // shifts.
        byte bitPerPixel = bytes[0];
        byte depth = bytes[1];
        byte isBigEndian = bytes[2];
        byte isTrueColor = bytes[3];
        int redMax = ByteUtil.toInt16(bytes, 4, 2, true);
        int greenMax = ByteUtil.toInt16(bytes, 6, 2, true);
        int blueMax = ByteUtil.toInt16(bytes, 8, 2, true);
        byte redShift = bytes[10];
        byte greenShift = bytes[11];
        byte blueShift = bytes[12];
        // 13-15没用，可以忽略掉
        Log.d(TAG, String.format("[receiveServerInit] bit per pixel: %d, depth: %d, is big endian: %d, is true color: %d, red max: %d, green max: %d, blue max: %d, red shift: %d, green shift: %d, blue shift: %d",
                bitPerPixel, depth, isBigEndian, isTrueColor, redMax, greenMax, blueMax, redShift, greenShift, blueShift));
        // This object is shared later: sendPixelFormat overwrites its depth fields, and the
        // drawing methods clip against its width and height.
        serverSetting = ServerSetting.builder()
                .width(width)
                .height(height)
                .bitPerPixel(bitPerPixel)
                .depth(depth)
                .isBigEndian(isBigEndian)
                .isTrueColor(isTrueColor)
                .redMax(redMax)
                .greenMax(greenMax)
                .blueMax(blueMax)
                .redShift(redShift)
                .greenShift(greenShift)
                .blueShift(blueShift)
                .build();
        try {
            // The bitmap is ARGB_8888 at the full framebuffer size; running out of memory is
            // caught and returns false, which connect reports as INIT_SETTING_ERROR.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, String.format("[receiveServerInit] create bitmap failed, width: %d, height: %d", width, height), e);
            return false;
        }
        return true;
    }

    /**
     * 接收名称
     */
    boolean receiveName() {
        Log.d(TAG, "[receiveName] read name length");
        // The name is a 4-byte length followed by that many bytes; a length above 10000 makes
        // readBytes throw, and the name is only logged.
        int size = 4;
        byte[] bytes = readBytes(size);
        int nameLen = ByteUtil.toInt(bytes, true);
        Log.d(TAG, "[receiveName] name length: " + nameLen);
        Log.d(TAG, "[receiveName] read name");
        bytes = readBytes(nameLen);
        String name = new String(bytes, StandardCharsets.UTF_8);
        Log.d(TAG, "[receiveName] name: " + name);
        return true;
    }

    /**
     * 开始更新画面
     *
     * @return true: 更新成功，false: 更新失败
     */
    boolean startFrameBufferUpdate() {
        // Encodings and pixel format are sent again on every frame request, and in this order,
        // before the FramebufferUpdateRequest.
        return sendEncoding() && sendPixelFormat() && requestFrameUpdate();
    }

    boolean sendEncoding() {
        // SetEncodings is 4 header bytes (type 2, one padding byte, 2-byte count) plus 4 bytes for
        // each encoding, so two encodings make 12 bytes.
        byte[] bytes = new byte[12];
        // 消息类型
        bytes[0] = 2;
        // padding
        bytes[1] = 0;
        // The count of 2 must match the two 4-byte encoding entries that follow.
        byte[] bytes1 = ByteUtil.fromInt16(2, true);
        bytes[2] = bytes1[0];
        bytes[3] = bytes1[1];

        // encoding 1：hex tile
        bytes1 = ByteUtil.fromInt(EncodingType.HEX_TILE.getValue(), true);
        // Encodings are listed in order of preference, so Hextile is asked for ahead of Raw.
        bytes[4] = bytes1[0];
        bytes[5] = bytes1[1];
        bytes[6] = bytes1[2];
        bytes[7] = bytes1[3];

        // encoding 2：default
        bytes1 = ByteUtil.fromInt(EncodingType.RAW.getValue(), true);
        bytes[8] = bytes1[0];
        bytes[9] = bytes1[1];
        bytes[10] = bytes1[2];
        bytes[11] = bytes1[3];

        int ret = PPCS_APIs.PPCS_Write(sessionId, CHANNEL_VNC, bytes, bytes.length);
        Log.d(TAG, "[sendEncoding] write bytes:" + Arrays.toString(bytes));
        Log.d(TAG, "[sendEncoding] ret: " + ret);
        return true;
    }

    /**
     * 发送像素格式
     *
     * @return true: 成功，false: 失败
     */
    boolean sendPixelFormat() {
        // SetPixelFormat is the type byte 0, three padding bytes, then the same 16-byte pixel
        // format layout that ServerInit uses.
        byte[] bytes = new byte[20];
        // 消息类型
        bytes[0] = 0;
        // padding
        bytes[1] = 0;
        bytes[2] = 0;
        bytes[3] = 0;
        // Forces 24 bits per pixel in the shared serverSetting, so readFrame and the drawing
        // methods use 24 >> 3 = 3 bytes per pixel; the maxima, shifts and flags are sent back as
        // the server gave them.
        serverSetting.setBitPerPixel(24);
        serverSetting.setDepth(24);
        bytes[4] = (byte) serverSetting.getBitPerPixel();
        bytes[5] = (byte) serverSetting.getDepth();
        bytes[6] = (byte) serverSetting.getIsBigEndian();
        bytes[7] = (byte) serverSetting.getIsTrueColor();
        // Each channel maximum is written as a 2-byte value, matching how receiveServerInit read
        // it.
        byte[] bigEndianBytes = ByteUtil.fromInt16(serverSetting.getRedMax(), true);
        bytes[8] = bigEndianBytes[0];
        bytes[9] = bigEndianBytes[1];
        bigEndianBytes = ByteUtil.fromInt16(serverSetting.getGreenMax(), true);
        bytes[10] = bigEndianBytes[0];
        bytes[11] = bigEndianBytes[1];
        bigEndianBytes = ByteUtil.fromInt16(serverSetting.getBlueMax(), true);
        bytes[12] = bigEndianBytes[0];
        bytes[13] = bigEndianBytes[1];
        bytes[14] = (byte) serverSetting.getRedShift();
        bytes[15] = (byte) serverSetting.getGreenShift();
        bytes[16] = (byte) serverSetting.getBlueShift();
        // 17-19 padding
        bytes[17] = 0;
        bytes[18] = 0;
        bytes[19] = 0;
        int ret = PPCS_APIs.PPCS_Write(sessionId, CHANNEL_VNC, bytes, bytes.length);
        Log.d(TAG, "[sendPixelFormat] write bytes:" + Arrays.toString(bytes));
        Log.d(TAG, "[sendPixelFormat] ret: " + ret);
        return true;
    }

    /**
     * 请求获取帧图像数据
     *
     * @return true: 成功，false: 失败
     */
    boolean requestFrameUpdate() {
        // FramebufferUpdateRequest is 10 bytes: type 3, the incremental flag, then x, y, width and
        // height as 2-byte values.
        byte[] bytes = new byte[10];
        // 消息类型
        bytes[0] = 3;
        // 增量模式
        bytes[1] = 1;

        // x, y
        bytes[2] = 0;
        bytes[3] = 0;
        bytes[4] = 0;
        bytes[5] = 0;

        // The request always covers the whole screen from (0, 0) out to the ServerInit width and
        // height.
        byte[] bytes1 = ByteUtil.fromInt16(serverSetting.getWidth(), true);
        bytes[6] = bytes1[0];
        bytes[7] = bytes1[1];
        bytes1 = ByteUtil.fromInt16(serverSetting.getHeight(), true);
        bytes[8] = bytes1[0];
        bytes[9] = bytes1[1];
        int ret = PPCS_APIs.PPCS_Write(sessionId, CHANNEL_VNC, bytes, bytes.length);
        Log.d(TAG, "[requestFrameUpdate] write bytes:" + Arrays.toString(bytes));
        Log.d(TAG, "[requestFrameUpdate] ret: " + ret);
        return true;
    }

    /**
     * 读取消息类型
     *
     * @return 消息类型
     */
    Integer readMessageType() {
        Log.d(TAG, "[readMessageType] read message type");
        int size = 1;
        // One byte holds the server message type; readImage accepts only 0, the FramebufferUpdate
        // message.
        byte[] buf = readBytes(size);
        int type = ByteUtil.toInt8(buf);
        Log.d(TAG, "[readMessageType] value:" + type);
        return type;
    }

    /**
     * 读取 rect 数量
     *
     * @return rect 数量
     */
    Integer readRectCount() {
        Log.d(TAG, "[readRectCount] read padding");
        byte[] bytes;
        int size = 1;
        // FramebufferUpdate has one padding byte after the type; it is read only to move past it.
        bytes = readBytes(size);
        Log.d(TAG, "[readRectCount] read rect count");
        // Then comes a 2-byte rectangle count, which readFrame uses as its loop bound.
        bytes = readBytes(2);
        int rectCount = ByteUtil.toInt16(bytes, true);
        Log.d(TAG, "[readRectCount] rect count: " + rectCount);
        return rectCount;
    }

    /**
     * 读取字节数组，读取失败时抛出异常
     *
     * @param size 字节数组大小
     * @return 字节数组
     */
    byte[] readBytes(int size) throws VncException {
        // Allocates a fresh buffer on each call, so callers may keep the returned array.
        byte[] b = new byte[size];
        return readBytes(b, new int[]{size});
    }

    byte[] readBytes(byte[] buf, int[] size) throws VncException {
        // Reads above 10000 bytes are refused, so updateForRaw splits large rectangles into chunks
        // of at most this size.
        if (size[0] > 10000) {
            Log.e(TAG, "[readBytes] invalid read size: " + size[0]);
            throw new VncException(VncCode.INVALID_PARAMETER);
        }
        // The size goes in a one-element array, the form PPCS_Read takes; DEFAULT_READ_TIMEOUT
        // (-1) is passed as the timeout.
        int ret = PPCS_APIs.PPCS_Read(sessionId, CHANNEL_VNC, buf, size, DEFAULT_READ_TIMEOUT);
        if (ret < 0) {
            Log.e(TAG, "[readBytes] invalid ret: " + ret);
            // A negative library result becomes a VncException carrying READ_FAIL and the code;
            // connect and updateFrame turn it into a disconnect.
            throw new VncException(VncCode.READ_FAIL, ret);
        }
        return buf;
    }

    /**
     * 读取帧图像
     *
     * @param rectCount rect数量
     */
    void readFrame(int rectCount) {
        // 帧头内容
        byte[] frameHeader = new byte[12];
        // The header buffer and size holder are reused for every rectangle, so the size is reset
        // to 12 before each read.
        int[] headerSize = new int[1];
        // After sendPixelFormat this is 24 >> 3 = 3; the value is passed to both decoders so each
        // knows how many bytes make a pixel.
        int bytesPerPixel = (byte) serverSetting.getBitPerPixel() >> 3;
        for (int i = 0; i < rectCount; i++) {
            headerSize[0] = 12;
            readBytes(frameHeader, headerSize);
            // Each rectangle header holds x, y, width and height as 2-byte values, then a 4-byte
            // encoding type.
            int x = ByteUtil.toInt16(frameHeader, 0, 2, true);
            int y = ByteUtil.toInt16(frameHeader, 2, 2, true);
            int width = ByteUtil.toInt16(frameHeader, 4, 2, true);
            int height = ByteUtil.toInt16(frameHeader, 6, 2, true);
            int encodingTypeValue = ByteUtil.toInt(frameHeader, 8, 4, true);
            EncodingType encodingType = EncodingType.getByValue(encodingTypeValue);
            // An unknown or unhandled encoding throws, because the length of the rectangle body
            // cannot be known and the stream cannot be read past it.
            if (encodingType == null) {
                Log.e(TAG, String.format("[readFrame] invalid encoding type: %d", encodingTypeValue));
                throw new VncException(VncCode.INVALID_ENCODING_TYPE);
            }
            switch (encodingType) {
                case RAW:
                    updateForRaw(width, height, x, y, bytesPerPixel);
                    break;
                case HEX_TILE:
                    updateForHexTile(width, height, x, y, bytesPerPixel);
                    break;
                default:
                    Log.w(TAG, String.format("[readFrame] unsupported encoding type: %d", encodingTypeValue));
                    throw new VncException(VncCode.INVALID_ENCODING_TYPE);
            }
        }
    }

    public void updateForRaw(int width, int height, int x, int y, int bytesPerPixel) {
        // Raw data is width × height × bytesPerPixel bytes, read in pieces because readBytes
        // refuses more than 10000 bytes at once; for example, 100 × 50 at 3 bytes is 15000 bytes,
        // read as 10000 and then 5000.
        int bufferLength = width * height * bytesPerPixel;
        byte[] buffer = new byte[bufferLength];
        byte[] chunk = new byte[Math.min(bufferLength, 10000)];
        int[] chunkSize = new int[1];
        for (int offset = 0; offset < bufferLength; offset += chunkSize[0]) {
            // The last piece is cut to what is left, so no bytes of the next rectangle are
            // consumed.
            chunkSize[0] = Math.min(chunk.length, bufferLength - offset);
            readBytes(chunk, chunkSize);
            System.arraycopy(chunk, 0, buffer, offset, chunkSize[0]);
        }
        onDrawRect(x, y, width, height, buffer);
    }

    public void updateForHexTile(int width, int height, int startX, int startY, int bytesPerPixel) {
        int x;
        int y;
        int currentWidth;
        int currentHeight;
        int subEncodingMask;
        byte[] bufferOne = new byte[1];
        int[] sizeOne = new int[1];
        // Background and foreground are declared outside the tile loops, so a colour set by one
        // tile carries over to later tiles that do not specify it; until one is set it stays null
        // and onFillRect skips the fill.
        byte[] background = null;
        byte[] foreground = null;
        // Tiles are 16 × 16, read row by row from left to right; edge tiles shrink, so a width of
        // 40 gives tiles at x = 0, 16 and 32 with widths 16, 16 and 8.
        for (y = 0; y < height; y += 16) {
            for (x = 0; x < width; x += 16) {
                currentWidth = Math.min(16, (width - x));
                currentHeight = Math.min(16, (height - y));
                sizeOne[0] = 1;
                readBytes(bufferOne, sizeOne);
                // Each tile opens with a subencoding mask byte whose bits choose how the rest of
                // the tile is read.
                subEncodingMask = ByteUtil.toInt8(bufferOne);
                // When the Raw bit is set, the tile is plain pixel data and every other bit is
                // ignored.
                if ((subEncodingMask & HexTileSubEncodingMask.RAW.getValue()) > 0) {
                    int bufferLength = currentWidth * currentHeight * bytesPerPixel;
                    byte[] buffer = readBytes(bufferLength);
                    int startXNew = startX + x;
                    int startYNew = startY + y;
                    onDrawRect(startXNew, startYNew, currentWidth, currentHeight, buffer);
                } else {
                    if ((subEncodingMask & HexTileSubEncodingMask.BACKGROUND_SPEC.getValue()) > 0) {
                        background = readBytes(bytesPerPixel);
                    }
                    if ((subEncodingMask & HexTileSubEncodingMask.FOREGROUND_SPEC.getValue()) > 0) {
                        foreground = readBytes(bytesPerPixel);
                    }
                    int startXNew = startX + x;
                    int startYNew = startY + y;
                    // The whole tile is filled with the current background first; subrectangles
                    // are then painted over it.
                    onFillRect(startXNew, startYNew, currentWidth, currentHeight, background);
                    if ((subEncodingMask & HexTileSubEncodingMask.ANY_SUB_RECT.getValue()) > 0) {
                        // 读取子矩形
                        bufferOne = readBytes(1);
                        // A 1-byte count gives how many subrectangles follow.
                        int subCoordinateCount = ByteUtil.toInt8(bufferOne);
                        // When subrectangles are coloured, each one carries its own pixel before
                        // its 2 position bytes; otherwise all of them use the current foreground.
                        if ((subEncodingMask & HexTileSubEncodingMask.SUB_RECTANGLES_COLOR.getValue()) > 0) {
                            for (int m = 0; m < subCoordinateCount; m++) {
                                byte[] subRectColor = readBytes(bytesPerPixel);
                                byte[] subCoordinate = readBytes(2);
                                byte x2 = subCoordinate[0];
                                byte y2 = subCoordinate[1];
                                // The first byte packs x in the high nibble and y in the low one;
                                // the second packs width − 1 and height − 1, so bytes 0x21 and
                                // 0x3F give x 2, y 1, width 4, height 16 within the tile.
                                int startX2 = (x2 >> 4) & 0xF;
                                int startY2 = x2 & 0xF;
                                int width2 = ((y2 >> 4) & 0xF) + 1;
                                int height2 = (y2 & 0xF) + 1;
                                onFillRect(startXNew + startX2, startYNew + startY2, width2, height2, subRectColor);
                            }
                        } else {
                            for (int m = 0; m < subCoordinateCount; m++) {
                                byte[] subCoordinate = readBytes(2);
                                byte x2 = subCoordinate[0];
                                byte y2 = subCoordinate[1];
                                int startX2 = (x2 >> 4) & 0xF;
                                int startY2 = x2 & 0xF;
                                int width2 = ((y2 >> 4) & 0xF) + 1;
                                int height2 = (y2 & 0xF) + 1;
                                onFillRect(startXNew + startX2, startYNew + startY2, width2, height2, foreground);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * 绘制矩形
     *
     * @param x      x
     * @param y      y
     * @param width  宽
     * @param height 高
     * @param bytes  字节数组
     */
    public void onDrawRect(int x, int y, int width, int height, byte[] bytes) {
        // Reads the bytes per pixel from the shared serverSetting rather than taking it as an
        // argument; the buffer must hold at least width × height of those pixels, or nothing is
        // drawn.
        int bytesPerPixel = serverSetting.getBitPerPixel() >> 3;
        if (bytes == null || bytes.length < width * height * bytesPerPixel) {
            Log.d(TAG, String.format("[onDrawRect] invalid bytes, x: %d, y: %d, width: %d, height: %d, size: %d", x, y, width, height, bytes == null ? 0 : bytes.length));
            return;
        }
        int xAppend;
        int yAppend;
        int index = 0;
        int color;
        for (int i = 0; i < height; i++) {
            for (int k = 0; k < width; k++) {
                xAppend = x + k;
                yAppend = y + i;
                // The third byte of each pixel is red, the second green and the first blue, so
                // bytes {0x10, 0x20, 0x30} become Color.rgb(0x30, 0x20, 0x10); any bytes past the
                // third are skipped by the stride.
                color = Color.rgb(bytes[index + 2] & 0xFF, bytes[index + 1] & 0xFF, bytes[index] & 0xFF);
                index += bytesPerPixel;
                // Pixels outside the framebuffer are skipped after the index has advanced, so the
                // following pixels still line up with their source bytes.
                if (xAppend < 0 || yAppend < 0 || xAppend >= serverSetting.getWidth() || yAppend >= serverSetting.getHeight()) {
                    continue;
                }
                bitmap.setPixel(xAppend, yAppend, color);
            }
        }
    }

    /**
     * 绘制矩形
     *
     * @param x      x
     * @param y      y
     * @param width  宽
     * @param height 高
     * @param bytes  字节数组
     */
    public void onFillRect(int x, int y, int width, int height, byte[] bytes) {
        int bytesPerPixel = serverSetting.getBitPerPixel() >> 3;
        // A null colour, such as a Hextile background that no tile has set yet, is logged and
        // nothing is drawn.
        if (bytes == null || bytes.length < bytesPerPixel) {
            Log.d(TAG, String.format("[onFillRect] invalid bytes, x: %d, y: %d, width: %d, height: %d, size: %d", x, y, width, height, bytes == null ? 0 : bytes.length));
            return;
        }
        int xAppend;
        int yAppend;
        // One colour is built from the first three bytes, in the same blue-green-red order as
        // onDrawRect, and written to every pixel of the rectangle that lies inside the
        // framebuffer.
        int color = Color.rgb(bytes[2] & 0xFF, bytes[1] & 0xFF, bytes[0] & 0xFF);
        for (int i = 0; i < height; i++) {
            for (int k = 0; k < width; k++) {
                xAppend = x + k;
                yAppend = y + i;
                if (xAppend < 0 || yAppend < 0 || xAppend >= serverSetting.getWidth() || yAppend >= serverSetting.getHeight()) {
                    continue;
                }
                bitmap.setPixel(xAppend, yAppend, color);
            }
        }
    }

    /**
     * 初始化
     *
     * @return 操作码
     */
    private VncCode init() {
        // A fixed byte sequence sent on the firmware channel before any VNC traffic; it is written
        // exactly as given.
        String s = "afa5040001030701faa5";
        byte[] bytes = ByteUtil.decodeHexString(s);
        int ret = PPCS_APIs.PPCS_Write(sessionId, CHANNEL_FIRMWARE, bytes, bytes.length);
        Log.d(TAG, String.format("send hex string ret code: %s", ret));
        bytes = new byte[1];
        bytes[0] = 1;
        // A single byte 1 is written on the VNC channel before the server's version message is
        // read; as with the write above, the result is only logged.
        ret = PPCS_APIs.PPCS_Write(sessionId, CHANNEL_VNC, bytes, 1);
        Log.d(TAG, String.format("send 0x01 ret code: %s", ret));
        if (!protocolHandshake()) {
            return VncCode.PROTOCOL_HANDSHAKE_ERROR;
        }
        VncCode code = securityHandshake();
        // Any non-success result from the security step, including an unsupported auth type, is
        // reported as SECURITY_HANDSHAKE_ERROR.
        if (!VncCode.SUCCESS.equals(code)) {
            return VncCode.SECURITY_HANDSHAKE_ERROR;
        }
        if (!initSettings()) {
            return VncCode.INIT_SETTING_ERROR;
        }
        return VncCode.SUCCESS;
    }


    /**
     * 连接设备
     *
     * @return 连接响应
     */
    public VncConnectResponse connect() {
        Log.d(TAG, "[connect] start");
        try {
            // A return of -2 is taken as the library being initialised already, so a second
            // connect goes on to open a session.
            int ret = initP2p();
            if (ret == -2) {
                Log.d(TAG, "[connect] already initialized");
            } else if (ret != 0) {
                Log.d(TAG, String.format("[connect] failed, ret: %d", ret));
                return VncConnectResponse.error(VncCode.CONNECT_FAIL, ret);
            }
            SessionInfo sessionInfo = getSessionInfo();
            if (sessionInfo == null) {
                // The session id passed here may be the negative error code that getSessionInfo
                // left in the field.
                return VncConnectResponse.error(VncCode.EMPTY_SESSION_INFO, sessionId);
            }
            // A VncException thrown by any read inside init is handled by the catch blocks below
            // instead of by this check.
            VncCode code = init();
            if (!VncCode.isSuccess(code)) {
                // 初始化失败按照断开连接处理
                disconnect(code);
                return VncConnectResponse.error(code);
            }
            // 初始化成功后记录连接状态
            setCurrentState(VncConnectState.CONNECTED);
            // sessionInfo is kept only once the handshakes have passed, after the state has been
            // set to CONNECTED.
            this.sessionInfo = sessionInfo;
            return VncConnectResponse.success(this);
        } catch (VncException e) {
            Log.i(TAG, "[connect] vnc error", e);
            disconnect(e.getCode());
            return VncConnectResponse.error(e.getCode(), e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "[connect] error", e);
            disconnect(VncCode.CONNECT_FAIL);
            return VncConnectResponse.error(VncCode.CONNECT_FAIL);
        }
    }

    public void updateFrame(VncFrameListener listener) {
        if (listener == null) {
            return;
        }
        try {
            // The listener receives CONNECT_FAIL with a null bitmap only in this not-connected
            // case; the failure paths below disconnect and report through the disconnect listener
            // instead.
            if (!connected()) {
                Log.d(TAG, "[updateFrame] device is not connected");
                listener.onResult(VncCode.CONNECT_FAIL, null);
                return;
            }
            if (!startFrameBufferUpdate()) {
                Log.d(TAG, "[updateFrame] request updating frame failed");
                disconnect(VncCode.REQUEST_FAIL);
                return;
            }
            // Reads a single FramebufferUpdate; the listener receives the same shared bitmap
            // object each time, updated in place.
            VncCode code = readImage();
            if (VncCode.isSuccess(code)) {
                listener.onResult(VncCode.SUCCESS, bitmap);
                return;
            }
            Log.i(TAG, String.format("[updateFrame] failed, code: %d", code.getValue()));
            disconnect(VncCode.UPDATE_FRAME_FAIL);
        } catch (VncException e) {
            Log.e(TAG, "[updateFrame] vnc error: ", e);
            disconnect(e.getCode());
        } catch (Exception e) {
            Log.e(TAG, "[updateFrame] error: ", e);
            disconnect(VncCode.UPDATE_FRAME_FAIL);
        }
    }

    private VncCode readImage() {
        long start = System.currentTimeMillis();
        // 读取消息类型，暂不作任何处理，因为后面只需要处理 framebuffer update
        Integer messageType = readMessageType();
        if (messageType == null) {
            return VncCode.UPDATE_FRAME_FAIL;
        }
        // Any server message other than FramebufferUpdate ends the update without reading the rest
        // of it, and updateFrame then disconnects.
        if (messageType != 0) {
            return VncCode.INVALID_MESSAGE_TYPE;
        }
        // read rect count
        Integer rectCount = readRectCount();
        if (rectCount == null) {
            return VncCode.UPDATE_FRAME_FAIL;
        }
        // read frame
        readFrame(rectCount);
        // Logs how long reading and drawing one frame took, measured from the message type read.
        Log.d(TAG, String.format("[updateFrame] millis: %d", System.currentTimeMillis() - start));
        return VncCode.SUCCESS;
    }

    /**
     * 发送指针事件
     *
     * @param button 按钮
     * @param x      x
     * @param y      y
     * @return 操作码
     */
    public VncCode sendPointerEvent(int button, int x, int y) {
        if (!connected()) {
            Log.d(TAG, "[sendPointerEvent] device is not connected");
            return VncCode.DEVICE_NOT_CONNECTED;
        }
        // PointerEvent is 6 bytes: type 5, a button mask, then x and y as 2-byte values.
        byte[] bytes = new byte[6];
        bytes[0] = 5;
        bytes[1] = 0;
        // Only the lowest mask bit is used: button 1 sends mask 0 (nothing pressed) and any other
        // value, such as 0, sends mask 1 (first button pressed).
        bytes[1] = 1 != button ? (byte) 1 : 0;
        byte[] bytes1;
        bytes1 = ByteUtil.fromInt16(x, true);
        bytes[2] = bytes1[0];
        bytes[3] = bytes1[1];
        bytes1 = ByteUtil.fromInt16(y, true);
        bytes[4] = bytes1[0];
        bytes[5] = bytes1[1];
        Log.d(TAG, String.format("[sendPointerEvent] x: %d, y: %d, write bytes: %s", x, y, Arrays.toString(bytes)));
        int ret = PPCS_APIs.PPCS_Write(sessionId, CHANNEL_VNC, bytes, bytes.length);
        // Negative write results fail the call, except -2, which is counted as success.
        if (isError(ret) && ret != -2) {
            Log.d(TAG, String.format("[sendPointerEvent] failed, ret: %d", ret));
            return VncCode.SEND_FAIL;
        }
        return VncCode.SUCCESS;
    }

    public void setDisconnectListener(VncDisconnectedListener disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    /**
     * Any negative library return counts as an error; zero and positive values do not.
     */
    public static boolean isError(int ret) {
        return ret < 0;
    }
}
