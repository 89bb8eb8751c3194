package com.jalrinia.vnc.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jalrinia.vnc.constant.HexTileSubEncodingMask;
import com.jalrinia.vnc.model.ServerSetting;
import com.jalrinia.vnc.util.ByteUtil;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class P2pTask extends BaseTask {
    public static final String TAG = "P2pTask";
    private final Executor executor = Executors.newSingleThreadExecutor();
    public static final byte CHANNEL_VNC = 4;
    public static final byte CHANNEL_FIRMWARE = 2;

    private boolean connecting = false;
    private boolean mReadWriteDataFlag = false;
    private int sessionId = -99;
    private ReadWriteThread thread;

    public P2pTask(Context context, Handler handle) {
        super(context, handle);
    }

    public void checkNetwork(String initString) {
        Log.d(TAG, "checkNetwork: " + initString);
        int ret = initializeP2P(initString);
        if (ret != 0) {
            mHandle.sendEmptyMessage(2);
            Log.d(TAG, "checkNetwork exit...");
            return;
        }
        networkDetect();
        mHandle.sendEmptyMessage(2);
    }

    public void start(String did, String initString) {
        Log.d(TAG, String.format("startConnect(did: %s, initString: %s)..", did, initString));
        thread = new ReadWriteThread(did, initString);
        thread.start();
    }

    @Override
    public void stopTester() {
        Log.d(TAG, "stopTester");
        if (!thread.stopRun) {
            thread.stopRun = true;
            if (connecting) {
                PPCS_APIs.PPCS_Connect_Break();
                updateLog("i", "\nStopTester call PPCS_Connect_Break()..\n");
            }
            if (mReadWriteDataFlag) {
                mReadWriteDataFlag = false;
                int ret = PPCS_APIs.PPCS_ForceClose(sessionId);
                if (ret == 0)
                    updateLog("i", String.format("\nStopTester call PPCS_ForceClose(%d) success!\n", sessionId));
                else
                    updateLog("i", String.format("\nStopTester call PPCS_ForceClose(%d) %s\n", sessionId, getP2PErrorMessage(ret)));
            }
        }
        Log.d(TAG, "stopTester done.");
    }

    private void pktTransferTest(SessionInfo si) {
        if (si.mode.equals("TCP")) {
            updateLog("e", "PPCS_PktSend()/PPCS_PktRecv() is not supported in TCP Relay connection mode\uff01\n");
            return;
        } else {
            updateLog("i", String.format("[%s] pktTransferTest start ...\n", getTimeString()));
            int total = 0;
            int pktSendCount = 0;
            while (true) {
                byte[] Buffer = new byte[1024];
                int[] PktSize = new int[1];
                PktSize[0] = 1024;
                byte Channel = 1;
                int timeout = -1;
                int ret = PPCS_APIs.PPCS_PktRecv(si.session, Channel, Buffer, PktSize, timeout);
                if (ret < 0) {
                    // -13: session closed by timeout, -12: session closed by remote
                    if (ret == -13)
                        Log.d(TAG, "Session Close TimeOut!!");
                    else if (ret == -12)
                        Log.d(TAG, "Session Remote Close!!");
                    else
                        Log.d(TAG, String.format("PPCS_PktRecv failed ret=%d[%s]", ret, getP2PErrorMessage(ret)));
                    break;
                }
                if (PktSize[0] != 1024)
                    updateLog("e", String.format("Packet size error!! PktSize=%d, should be 1024\n", PktSize[0]));
                if (total != Buffer[0])
                    updateLog("i", String.format("Packet lost detect!! value=%d(should be: %d)\n", Buffer[0], total));
                total = (Buffer[0] + 1) % 100;

                if (pktSendCount % 100 == 99)
                    updateLog("i", String.format("----->Recv %d packets. (1 packets=%d byte)\n", (pktSendCount + 1), 1024));
                pktSendCount++;
            }
        }
        updateLog("d", String.format("[%s] PktTransferTest done!", getTimeString()));
    }

    public class ReadWriteThread extends Thread {
        public boolean stopRun;
        int threadNum, mode, directionMode, sizeOption;
        String deviceID, initString;
        ServerSetting serverSetting;

        ReadWriteThread(String id, String str) {
            deviceID = id;
            initString = str + '\0';
            stopRun = false;
        }

        SessionInfo connect() {
            int ret, tryCount;
            byte channel;
            tryCount = 0;
            channel = (byte) (ENABLE_TCP_RELAY ? 0x7a : 0x7e);
            SessionInfo session = null;
            while (tryCount++ < 3) {
                connecting = true;
                sessionId = PPCS_APIs.PPCS_Connect(deviceID, channel, 0);
                connecting = false;
                if (sessionId < 0) {
                    updateLog("e", String.format("[%s] PPCS_Connect failed ret=%d [%s]\n", getTimeString(), sessionId, getP2PErrorMessage(sessionId)));
                    // -3: connect timed out, try again
                    if (sessionId == -3)
                        continue;
                    else
                        return null;
                }
                st_PPCS_Session sInfo = new st_PPCS_Session();
                ret = PPCS_APIs.PPCS_Check(sessionId, sInfo);
                if (ret != 0) {
                    updateLog("e", String.format("[%s] Session=%d, RemoteAddr=Unknown(PPCS_Check:%d)\n", getTimeString(), sessionId, ret));
                    closeSession(sessionId);
                    sessionId = ret;
                    return null;
                }

                session = new SessionInfo(sessionId, sInfo);
                if (session.mode.equals("LAN"))
                    if ((!session.my_lan_ip.equals(session.remote_ip))) {
                        new UdpPingThread(session.remote_ip).start();
                    }
                updateLog("i", String.format("----------- Session info: %s -----------\n", sessionId));
                updateLog("i", String.format("Socket: %d\n", session.skt));
                updateLog("i", String.format("Remote Addr: %s:%d\n", session.remote_ip, session.remote_port));
                updateLog("i", String.format("My Lan Addr: %s:%d\n", session.my_lan_ip, session.my_lan_port));
                updateLog("i", String.format("My Wan Addr: %s:%d\n", session.my_wan_ip, session.my_wan_port));
                updateLog("i", String.format("Connection time: %d second before\n", session.connect_time));
                updateLog("i", String.format("DID: %s\n", session.did));
                updateLog("i", String.format("I am %s\n", session.is_device ? "Device" : "Client"));
                updateLog("i", String.format("Connection mode: %s\n", session.mode));
                updateLog("i", "---------- End of Session info ----------\n");
                break;
            }
            return session;
        }

        boolean protocolHandshake() {
            byte channel = CHANNEL_VNC;
            byte[] buf = new byte[12];
            int[] size = {12};

            int ret = PPCS_APIs.PPCS_Read(sessionId, channel, buf, size, -1);
            Log.d(TAG, "protocol handshake read ret:" + ret);
            if (ret < 0) {
                return false;
            }
            String text = new String(buf, StandardCharsets.UTF_8);
            Log.d(TAG, "protocol handshake text:" + text);

            byte[] defaultText = "RFB 003.003\n".getBytes(StandardCharsets.UTF_8);
            ret = PPCS_APIs.PPCS_Write(sessionId, channel, defaultText, defaultText.length);
            Log.d(TAG, "protocol handshake reply ret:" + ret);
            return true;
        }

        boolean securityHandshake() {
            byte channel = CHANNEL_VNC;
            byte[] buf = new byte[4];
            int[] size = {4};
            int ret = PPCS_APIs.PPCS_Read(sessionId, channel, buf, size, -1);
            Log.d(TAG, "security handshake read ret:" + ret);
            int authType = ByteUtil.toInt(buf, true);
            Log.d(TAG, "security handshake auth type:" + authType);

            return sendClientInit() && receiveServerInit() && receiveName();
        }

        boolean sendClientInit() {
            byte[] b = new byte[]{1};
            byte channel = CHANNEL_VNC;
            int ret = PPCS_APIs.PPCS_Write(sessionId, channel, b, 1);
            Log.d(TAG, "client init ret:" + ret);
            return true;
        }

        boolean receiveServerInit() {
            byte channel = CHANNEL_VNC;
            byte[] buf = new byte[2];
            int[] size = {2};

            int ret = PPCS_APIs.PPCS_Read(sessionId, channel, buf, size, -1);
            Log.d(TAG, "receive server init width ret:" + ret);
            int width = ByteUtil.toInt16(buf, true);
            Log.d(TAG, "receive server init width:" + width);

            ret = PPCS_APIs.PPCS_Read(sessionId, channel, buf, size, -1);
            Log.d(TAG, "receive server init height ret:" + ret);
            int height = ByteUtil.toInt16(buf, true);
            Log.d(TAG, "receive server init height:" + height);

            buf = new byte[16];
            size[0] = buf.length;
            ret = PPCS_APIs.PPCS_Read(sessionId, channel, buf, size, -1);
            Log.d(TAG, "receive server init setting ret:" + ret);
            if (ret < 0) {
                return false;
            }

            Log.d(TAG, "receive service init bytes: " + Arrays.toString(buf));
            int shift = 0;
            byte bitPerPixel = buf[shift++];
            byte depth = buf[shift++];
            byte isBigEndian = buf[shift++];
            byte isTrueColor = buf[shift++];
            int redMax = ByteUtil.toInt16(buf, shift, 2, true);
            shift += 2;
            int greenMax = ByteUtil.toInt16(buf, shift, 2, true);
            shift += 2;
            int blueMax = ByteUtil.toInt16(buf, shift, 2, true);
            shift += 2;

            byte redShift = buf[shift++];
            byte greenShift = buf[shift++];
            byte blueShift = buf[shift];

            Log.d(TAG, String.format("receive server init bit per pixel: %d, depth: %d, is big endian: %d, is true color: %d, red max: %d, green max: %d, blue max: %d, red shift: %d, green shift: %d, blue shift: %d", bitPerPixel, depth, isBigEndian, isTrueColor, redMax, greenMax, blueMax, redShift, greenShift, blueShift));

            serverSetting = ServerSetting.builder()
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

            return true;
        }

        boolean receiveName() {
            byte channel = CHANNEL_VNC;
            byte[] buf = new byte[4];
            int[] size = {4};
            int ret = PPCS_APIs.PPCS_Read(sessionId, channel, buf, size, -1);
            Log.d(TAG, "receive name length ret:" + ret);
            int length = ByteUtil.toInt(buf, true);
            Log.d(TAG, "receive name length value:" + length);
            if (length < 0) {
                return false;
            }

            ByteArrayOutputStream nameBytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[Math.min(length, 4096)];
            int remaining = length;
            while (remaining > 0) {
                int requested = Math.min(remaining, chunk.length);
                size = new int[]{requested};
                ret = PPCS_APIs.PPCS_Read(sessionId, channel, chunk, size, -1);
                int received = Math.min(size[0], requested);
                if (ret < 0 || received <= 0) {
                    break;
                }
                nameBytes.write(chunk, 0, received);
                remaining -= received;
            }
            Log.d(TAG, "receive name ret:" + ret);

            String name = new String(nameBytes.toByteArray(), StandardCharsets.UTF_8);
            Log.d(TAG, "receive name value:" + name);
            return true;
        }

        boolean startFrameBufferUpdate() {
            return sendEncoding() && sendPixelFormat() && requestFrameUpdate();
        }

        boolean sendEncoding() {
            byte channel = CHANNEL_VNC;
            byte[] buf = new byte[12];
            int shift = 0;
            buf[shift++] = 0x02;
            buf[shift++] = 0;
            byte[] encodingSize = ByteUtil.fromInt16(0x02, true);
            buf[shift++] = encodingSize[0];
            buf[shift++] = encodingSize[1];
            byte[] encoding1 = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(5).array();
            buf[shift++] = encoding1[0];
            buf[shift++] = encoding1[1];
            buf[shift++] = encoding1[2];
            buf[shift++] = encoding1[3];
            byte[] encoding2 = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(0).array();
            buf[shift++] = encoding2[0];
            buf[shift++] = encoding2[1];
            buf[shift++] = encoding2[2];
            buf[shift++] = encoding2[3];
            int ret = PPCS_APIs.PPCS_Write(sessionId, channel, buf, buf.length);
            Log.d(TAG, "send encoding req:" + Arrays.toString(buf));
            Log.d(TAG, "send encoding ret:" + ret);
            return true;
        }

        boolean sendPixelFormat() {
            byte channel = CHANNEL_VNC;
            byte[] buf = new byte[20];
            int shift = 0;
            buf[shift++] = 0x00;
            buf[shift++] = 0;
            buf[shift++] = 0;
            buf[shift++] = 0;

            buf[shift++] = 24;
            buf[shift++] = 24;
            buf[shift++] = 0;
            buf[shift++] = 1;

            byte[] redMax = ByteUtil.fromInt16(0x00ff, true);
            buf[shift++] = redMax[0];
            buf[shift++] = redMax[1];

            byte[] greenMax = ByteUtil.fromInt16(0x00ff, true);
            buf[shift++] = greenMax[0];
            buf[shift++] = greenMax[1];

            byte[] blueMax = ByteUtil.fromInt16(0x00ff, true);
            buf[shift++] = blueMax[0];
            buf[shift++] = blueMax[1];

            buf[shift++] = 0x10;
            buf[shift++] = 0x08;
            buf[shift++] = 0x00;
            buf[shift++] = 0x00;
            buf[shift++] = 0x00;
            buf[shift++] = 0x00;

            int ret = PPCS_APIs.PPCS_Write(sessionId, channel, buf, buf.length);
            Log.d(TAG, "send pixel format req:" + Arrays.toString(buf));
            Log.d(TAG, "send pixel format ret:" + ret);
            return true;
        }

        boolean requestFrameUpdate() {
            byte channel = CHANNEL_VNC;
            byte[] buf = new byte[10];
            int shift = 0;
            buf[shift++] = 0x03;
            buf[shift++] = 0x01;
            buf[shift++] = 0;
            buf[shift++] = 0;
            buf[shift++] = 0;
            buf[shift++] = 0;

            byte[] width = ByteUtil.fromInt16(800, true);
            buf[shift++] = width[0];
            buf[shift++] = width[1];

            byte[] height = ByteUtil.fromInt16(480, true);
            buf[shift++] = height[0];
            buf[shift++] = height[1];

            int ret = PPCS_APIs.PPCS_Write(sessionId, channel, buf, buf.length);
            Log.d(TAG, "request frame req:" + Arrays.toString(buf));
            Log.d(TAG, "request frame update ret:" + ret);
            return true;
        }

        int readMessageType() {
            byte channel = CHANNEL_VNC;
            byte[] buf = new byte[1];
            int[] size = {1};
            int ret = PPCS_APIs.PPCS_Read(sessionId, channel, buf, size, -1);
            Log.d(TAG, "read message type ret:" + ret);
            if (ret < 0) {
                return -1;
            }

            Log.d(TAG, "read message type bytes:" + Arrays.toString(buf));
            int messageType = buf[0] & 0xff;
            Log.d(TAG, "read message type value:" + messageType);
            return messageType;
        }

        int readRectCount() {
            byte channel = CHANNEL_VNC;
            byte[] buf = new byte[1];
            int[] size = {1};
            int ret = PPCS_APIs.PPCS_Read(sessionId, channel, buf, size, -1);
            Log.d(TAG, "read padding ret:" + ret);
            Log.d(TAG, "read padding bytes:" + Arrays.toString(buf));

            buf = new byte[2];
            size = new int[]{2};
            ret = PPCS_APIs.PPCS_Read(sessionId, channel, buf, size, -1);
            Log.d(TAG, "read rect count ret:" + ret);
            if (ret < 0) {
                return -1;
            }

            int rectCount = ByteUtil.toInt16(buf, true);
            Log.d(TAG, "read rect count value:" + rectCount);
            return rectCount;
        }

        byte[] readBytes(int length) {
            byte channel = CHANNEL_VNC;
            byte[] buf = new byte[length];
            int[] size = new int[]{buf.length};
            int ret = PPCS_APIs.PPCS_Read(sessionId, channel, buf, size, -1);
            if (ret < 0) {
                return null;
            }

            return buf;
        }

        boolean readFrame(int rectCount) {
            byte channel = CHANNEL_VNC;
            byte[] headerBuf = new byte[12];
            int[] headerSize = {headerBuf.length};
            byte[] subEncodingBuf = new byte[1];
            int[] subEncodingSize = {subEncodingBuf.length};
            int shift = 0;

            int bytesPerPixel = 24 >> 3;
            byte[] background = new byte[bytesPerPixel];
            byte[] foreground = new byte[bytesPerPixel];

            for (int i = 0; i < rectCount; i++) {
                int ret = PPCS_APIs.PPCS_Read(sessionId, channel, headerBuf, headerSize, -1);
                Log.d(TAG, "read frame header ret:" + ret);
                if (ret < 0) {
                    return false;
                }
                Log.d(TAG, "read frame bytes:" + Arrays.toString(headerBuf));

                shift = 0;
                int offsetX = ByteUtil.toInt16(headerBuf, shift, 2, true);
                shift += 2;
                int offsetY = ByteUtil.toInt16(headerBuf, shift, 2, true);
                shift += 2;

                int areaWidth = ByteUtil.toInt16(headerBuf, shift, 2, true);
                shift += 2;
                int areaHeight = ByteUtil.toInt16(headerBuf, shift, 2, true);
                shift += 2;

                int encoding = ByteUtil.toInt(headerBuf, shift, 4, true);
                shift += 4;

                Log.d(TAG, String.format("read frame header x pos: %s, y pos: %d, width: %d, height: %s, encoding type: %d",
                        offsetX,
                        offsetY,
                        areaWidth,
                        areaHeight,
                        encoding));

                Log.d(TAG, String.format("read frame width: %02x, height: %02x",
                        headerBuf[5],
                        headerBuf[7]));

                if (encoding == 0) {
                    if (readBytes(areaWidth * areaHeight * bytesPerPixel) == null) {
                        return false;
                    }
                    continue;
                }

                // the rectangle is split into tiles of at most 16x16 pixels
                for (int y = 0; y < areaHeight; ) {
                    for (int x = 0; x < areaWidth; ) {
                        int rawSize = Math.min(16, areaWidth - x) * Math.min(16, areaHeight - y) * bytesPerPixel;
                        int tileRet = PPCS_APIs.PPCS_Read(sessionId, channel, subEncodingBuf, subEncodingSize, -1);
                        Log.d(TAG, String.format("read frame tile x: %d, y: %d, ret: %d",
                                x,
                                y,
                                ret));
                        if (tileRet < 0) {
                            return false;
                        }
                        shift = 0;
                        int subEncoding = subEncodingBuf[shift++];
                        int result = HexTileSubEncodingMask.RAW.getValue() & subEncoding;
                        Log.d(TAG, String.format("read frame tile x: %d, y: %d, value: %d, result: %d",
                                x,
                                y,
                                ret,
                                result));
                        if ((HexTileSubEncodingMask.RAW.getValue() & subEncoding) > 0) {
                            byte[] raw = readBytes(rawSize);
                            Log.d(TAG, String.format("read frame raw size: %d", bytesPerPixel));
                        } else {
                            if ((HexTileSubEncodingMask.BACKGROUND_SPEC.getValue() & subEncoding) > 0) {
                                byte[] backgroundBuf = readBytes(bytesPerPixel);
                                Log.d(TAG, String.format("read frame background size: %d", bytesPerPixel));
                            }
                            if ((HexTileSubEncodingMask.FOREGROUND_SPEC.getValue() & subEncoding) > 0) {
                                byte[] foregroundBuf = readBytes(bytesPerPixel);
                                Log.d(TAG, String.format("read frame foreground size: %d", bytesPerPixel));
                            }
                            if ((HexTileSubEncodingMask.ANY_SUB_RECT.getValue() & subEncoding) > 0) {
                                int subRectCount = readBytes(1)[0] & 0xff;
                                if ((subEncoding & HexTileSubEncodingMask.SUB_RECTANGLES_COLOR.getValue()) > 0) {
                                    for (int j = 0; j < subRectCount; j++) {
                                        byte[] colorBuf = readBytes(bytesPerPixel);
                                        byte[] xyBuf = readBytes(2);
                                        int xy = ByteUtil.toInt(xyBuf, true);
                                    }
                                } else {
                                    for (int j = 0; j < subRectCount; j++) {
                                        byte[] xyBuf = readBytes(2);
                                        int xy = ByteUtil.toInt(xyBuf, true);
                                    }
                                }
                            }
                        }
                        x += 16;
                    }
                    y += 16;
                }
                Log.d(TAG, "read frame ret:" + ret);
            }

            return true;
        }

        @Override
        public void run() {
            super.run();
            int ret;
            Log.d(TAG, "readWriteThread start...");

            ret = initializeP2P(initString);
            // -2: already initialized
            if (ret == -2) {
                updateLog("i", "Already init with different initString!");
            } else if (ret != 0) {
                mHandle.sendEmptyMessage(2);
                Log.d(TAG, "readWriteThread exit...");
                return;
            }
            mTesterRunFlag = true;
            networkDetect();
            SessionInfo session = connect();
            if (session == null)
                return;
            mReadWriteDataFlag = true;
            try {
                byte[] unlockCommand = ByteUtil.decodeHexString("afa5040001030701faa5");
                int unlockRet = PPCS_APIs.PPCS_Write(sessionId, CHANNEL_FIRMWARE, unlockCommand, unlockCommand.length);
                Log.d(TAG, String.format("send hex string ret code: %s", unlockRet));
                byte[] vncCommand = {1};
                unlockRet = PPCS_APIs.PPCS_Write(sessionId, CHANNEL_VNC, vncCommand, 1);
                Log.d(TAG, String.format("send 0x01 ret code: %s", unlockRet));
                if (!protocolHandshake()) {
                    return;
                }
                if (!securityHandshake()) {
                    return;
                }
                if (!startFrameBufferUpdate()) {
                    return;
                }
                int messageType = readMessageType();
                if (messageType == 0) {
                    int rectCount = readRectCount();
                    readFrame(rectCount);
                }
            } finally {
                if (mReadWriteDataFlag) {
                    mReadWriteDataFlag = false;
                    closeSession(sessionId);
                }
            }
        }
    }
}
