/*
 * Manages one P2P session to a device through the PPCS native API. connect initializes the library
 * and opens a session to a UID. It then writes a fixed start packet and starts two threads: a read
 * thread and a monitor thread that checks the session every 2 s. Outgoing messages are framed by
 * prepareByteAry and written on channel 2. The read thread calls readMsg, which splits the byte
 * stream into packets, parses each body as JSON into P2pReadModel and hands the list to message
 * listeners. A failed connect, a failed session check or 30 s without parsed data are reported to
 * listeners.
 */
package com.p2p;

import android.os.Handler;
import android.util.Log;

import com.zalnetia.iot.api.ApiPost;
import com.google.android.gms.common.util.Hex;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_NetInfo;
import com.p2p.pppp_api.st_PPCS_Session;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * P2P连接管理（单例），负责连接、收发消息及通知监听者。
 */
public class SP2P {
    public interface OnReceivedOpCodeListener{
        void onReceiveMsg(List<String> opcodeList);
    }

    public interface OnReceivedMsgListener{
        void onReceiveMsg(List<P2pReadModel> p2pMsgList);
    }

    public interface OnDisconnectedListener{
        void onDisconnected(int errorCode);
    }

    public interface OnConnectTimeoutListener{
        void onTimeout();
    }
    /**
     * Timeout listeners sit in a plain list and are called on the handler's thread; disconnect and
     * message listeners use copy-on-write lists because the monitor and read threads iterate them
     * while callers may add or remove.
     */
    private final List<OnConnectTimeoutListener> onConnectTimeoutListeners = new ArrayList<>();
    private final List<OnDisconnectedListener> onDisconnectedListeners = new CopyOnWriteArrayList<>();
    private final List<OnReceivedMsgListener> onReceivedMsgListeners = new CopyOnWriteArrayList<>();

    /**
     * Created lazily by getInstance and set back to null by disconnect, so getInstance after a
     * disconnect returns a new object whose listener lists are empty.
     */
    private static SP2P instance = null;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs it, which is the
     * first caller of getInstance, so that thread needs a Looper; the 30 s timeout check runs
     * there.
     */
    protected Handler handler = new Handler();

    private SP2P() {
    }

    public static SP2P getInstance() {
        if (instance == null) {
            instance = new SP2P();
        }
        return instance;
    }

    /**
     * Adding a listener that is already registered is ignored; the other add methods behave the
     * same way.
     */
    public void addOnConnectTimeoutListener(OnConnectTimeoutListener connectTimeoutListener){
        if(!onConnectTimeoutListeners.contains(connectTimeoutListener)){
            onConnectTimeoutListeners.add(connectTimeoutListener);
        }
    }

    public void removeOnConnectTimeoutListener(OnConnectTimeoutListener connectTimeoutListener){
        onConnectTimeoutListeners.remove(connectTimeoutListener);
    }

    public void addOnDisconnectedListener(OnDisconnectedListener onDisconnectedListener){
        if(!onDisconnectedListeners.contains(onDisconnectedListener)){
            onDisconnectedListeners.add(onDisconnectedListener);
        }
    }
    public void removeOnDisconnectedListener(OnDisconnectedListener onDisconnectedListener){
        onDisconnectedListeners.remove(onDisconnectedListener);
    }

    public void addOnReceivedMsgListener(OnReceivedMsgListener onReceivedMsgListener){
        if(!onReceivedMsgListeners.contains(onReceivedMsgListener)){
            onReceivedMsgListeners.add(onReceivedMsgListener);
        }
    }

    public void removeOnReceivedMsgListener(OnReceivedMsgListener onReceivedMsgListener){
        onReceivedMsgListeners.remove(onReceivedMsgListener);
    }

    /**
     * A read thread keeps looping only while this equals the ID it was started with, so changing
     * it stops older read threads after their current round.
     */
    private String MainReadServiceID = "";
    /**
     * Holds -1 when there is no session; connect stores the PPCS_Connect handle here, and it stays
     * set even if the later session check or start packet fails.
     */
    private int connectHandleSession = -1;

    /**
     * Resetting the handle to -1 also ends the monitor thread's loop. PPCS_Close and
     * PPCS_DeInitialize run only when a handle is held.
     */
    public void disconnect() {
        MainReadServiceID = "";
        PPCS_APIs.PPCS_Connect_Break();
        if (connectHandleSession >= 0) {
            PPCS_APIs.PPCS_Close(connectHandleSession);
            PPCS_APIs.PPCS_DeInitialize();
            connectHandleSession = -1;
        }
        handler.removeCallbacksAndMessages(null);
        instance = null;
    }

    /**
     * Reports only that a handle is held; unlike checkSession, it does not query the live session
     * state.
     */
    public boolean isDeviceConnected(){
        return connectHandleSession>=0;
    }

    /**
     * With a handle already held, this only starts a read thread for ActivityID and rearms the 30
     * s timeout, without a second monitor thread. Otherwise the library is reinitialized, and the
     * connect goes ahead only if init returns 0 and network detection does not return 4.
     */
    public void connect(String initStr, String uid, String ActivityID) {
        final boolean wasConnected = connectHandleSession >= 0;
        if (wasConnected) {
            startReadService(connectHandleSession, ActivityID);
        } else if (initApi(initStr) == 0 && detectNetwork() != 4) {
            byte nReSend;
            nReSend = 126;
            // The start packet and the read thread follow only if PPCS_Check returns 0 and the
            // write returns more than 0. A failure at either step still leaves the handle set, so
            // the timeout and the monitor below are armed.
            connectHandleSession = PPCS_APIs.PPCS_Connect(uid, nReSend, 0);
            if (connectHandleSession >= 0) {
                st_PPCS_Session sessionInfo = new st_PPCS_Session();
                if (PPCS_APIs.PPCS_Check(connectHandleSession, sessionInfo) == 0) {
                    int result = sendStartMsg();
                    if (result > 0) {
                        startReadService(connectHandleSession, ActivityID);
                    }
                }
            }
        }

        // Whenever no handle was obtained, including a failed init or network detection,
        // ERROR_CONNECT_FAIL reaches disconnect listeners on the caller's thread.
        if (connectHandleSession < 0) {
            for (OnDisconnectedListener onDisconnectedListener : onDisconnectedListeners){
                onDisconnectedListener.onDisconnected(ERROR_CONNECT_FAIL);
            }
        }else {
            // The flag and any pending callbacks are cleared before posting, so only the latest
            // connect's 30 s check is live; readMsg sets the flag once packet text arrives.
            isReceivedData = false;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                if(!isReceivedData){
                    for (OnConnectTimeoutListener connectTimeoutListener : onConnectTimeoutListeners){
                        connectTimeoutListener.onTimeout();
                    }
                }
            },30000);
            // The monitor reports the first nonzero checkSession status to disconnect listeners
            // from this thread and then stops; the loop also ends once disconnect resets the
            // handle to -1.
            if (!wasConnected) new Thread(){
                @Override
                public void run() {
                    while (connectHandleSession != -1) {
                        int sessionStatus = checkSession();
                        if (sessionStatus != 0) {
                            for (OnDisconnectedListener onDisconnectedListener : onDisconnectedListeners){
                                onDisconnectedListener.onDisconnected(sessionStatus);
                            }
                            break;
                        }else {
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Returns -1 without a session, otherwise PPCS_Check's result, where 0 is what connect and the
     * monitor treat as a healthy session.
     */
    public int checkSession(){
        if(connectHandleSession==-1) return -1;
        st_PPCS_Session sessionInfo = new st_PPCS_Session();
        return PPCS_APIs.PPCS_Check(connectHandleSession, sessionInfo);
    }

    /**
     * Frames Msg with prepareByteAry and writes it on channel 2, the channel readMsg reads,
     * returning PPCS_Write's result unchanged.
     */
    public int sendMsg(int Cmd, String Msg) throws Exception {
        byte[] writeBuf = prepareByteAry(Cmd, Msg);
        return PPCS_APIs.PPCS_Write(connectHandleSession, (byte) 2, writeBuf, writeBuf.length);
    }

    private int sendStartMsg() {
        byte[] writeBuf = prepareStartByteAry();
        return PPCS_APIs.PPCS_Write(connectHandleSession, (byte) 2, writeBuf, writeBuf.length);
    }

    private int detectNetwork() {
        st_PPCS_NetInfo NetInfo = new st_PPCS_NetInfo();
        return PPCS_APIs.PPCS_NetworkDetect(NetInfo, 0);
    }

    /**
     * Deinitializing first means a repeated connect starts from a fresh library state; connect
     * treats 0 from PPCS_Initialize as success.
     */
    private int initApi(String initString) {
        PPCS_APIs.PPCS_DeInitialize();
        int ret = PPCS_APIs.PPCS_Initialize(initString.getBytes());
        return ret;
    }

    /**
     * Layout: AF A5, a 2-byte little-endian length of Cmd plus body, the 2-byte little-endian Cmd,
     * the UTF-8 body, then FA A5. Example: Cmd 0x0102 with body {} gives length 4 and bytes AF A5
     * 04 00 02 01 7B 7D FA A5.
     */
    private byte[] prepareByteAry(int Cmd, String MsgStr) throws Exception {
        byte[] process_byte_ary = MsgStr.getBytes("UTF-8");

        ArrayList<Byte> byteAL = new ArrayList<>();

        // 頭碼
        byteAL.addAll(IntToByteAL(0xAFA5));
        //Header封包長度
        int Length = 2 + process_byte_ary.length;
        // Padding only adds bytes and never cuts them, so a length above 0xFFFF would take three
        // bytes.
        byteAL.addAll(IntToByteAL(Length, 2, true));
        //Cmd
        byteAL.addAll(IntToByteAL(Cmd, 2, true));
        //data body
        for (int d : process_byte_ary) {
            byteAL.add((byte) d);
        }
        //尾碼
        byteAL.addAll(IntToByteAL(0xFAA5));

        byte[] result = new byte[byteAL.size()];
        for (int i = 0; i < byteAL.size(); i++) {
            result[i] = byteAL.get(i);
        }

        return result;
    }

    /**
     * Builds the fixed 10-byte packet AF A5 04 00 01 03 06 01 FA A5. The constants are written
     * high byte first, so the length field reads as 4 when taken little-endian, as in
     * prepareByteAry.
     */
    private byte[] prepareStartByteAry() {
        ArrayList<Byte> byteAL = new ArrayList<>();

        // 頭碼
        byteAL.addAll(IntToByteAL(0xAFA5));
        //Header封包長度
        int Length = 0X0400;
        byteAL.addAll(IntToByteAL(Length));
        //Cmd
        byteAL.addAll(IntToByteAL(0X0103));
        //data body
        byteAL.addAll(IntToByteAL(0x0601));
        //尾碼
        byteAL.addAll(IntToByteAL(0xFAA5));

        byte[] result = new byte[byteAL.size()];
        for (int i = 0; i < byteAL.size(); i++) {
            result[i] = byteAL.get(i);
        }

        return result;
    }

    private static final int TryReadTimesLimit = 20;

    /**
     * A call makes at most 20 reads, about 20 s at 1000 ms each. It stops after a read that
     * closes a packet and leaves no packet open.
     */
    private void readMsg(int session, int timeout_ms) {
        int TimesLimitCounter = 0;
        ArrayList<String> ReadMsg = new ArrayList<>();
        ArrayList<String> opCodeAL = new ArrayList<>();
        ArrayList<Byte> packetByteAL = new ArrayList<>();

        // 封包解析状态，跨多次读取保留
        boolean inPacket = false;
        byte prevByte = 0;
        int packetIndex = 0;

        while (true) {
            TimesLimitCounter += 1;
            byte[] readBuf = new byte[4096];
            int[] ReadSize = new int[1];
            ReadSize[0] = 4096;

            // PPCS_Read overwrites ReadSize[0] with the byte count it delivered. Data is parsed
            // whenever that count is positive, even if the result is negative; only a negative
            // result with no data counts as an empty attempt.
            int result = PPCS_APIs.PPCS_Read(session, (byte) 2, readBuf, ReadSize, timeout_ms);

            int DataSize = ReadSize[0];
            if (result < 0 && DataSize <= 0) {
                if (TimesLimitCounter >= TryReadTimesLimit) {
                    break;
                }
                continue;
            }
            boolean doneFg = false;
            for (int readBufDataIndex = 0; readBufDataIndex < DataSize; readBufDataIndex++) {
                byte b = readBuf[readBufDataIndex];
                // A packet opens on FA then A5 seen outside a packet and closes on AF then A5
                // inside one. prevByte carries over between reads, so a marker split across two
                // buffers is still found. All this state is local, so a packet still open when the
                // call returns is lost.
                if (!inPacket && prevByte == (byte) 0xFA && b == (byte) 0xA5) {
                    // 頭碼
                    inPacket = true;
                    packetIndex = 0;
                } else if (inPacket && prevByte == (byte) 0xAF && b == (byte) 0xA5) {
                    // 尾碼
                    byte[] packetByte = new byte[packetByteAL.size() - 1];
                    // The closing AF was stored as a body byte on the previous step, so the copy
                    // stops one byte short to leave it out.
                    for (int i = 0; i < packetByte.length; i++) {
                        packetByte[i] = packetByteAL.get(i);
                    }
                    packetByteAL.clear();
                    String packetString = new String(packetByte, 0, packetByte.length, Charset.forName("UTF-8"));
                    if (packetString.length() > 0) {
                        ReadMsg.add(packetString);
                    }
                    inPacket = false;
                    packetIndex = 0;
                    doneFg = true;
                } else if (inPacket) {
                    // packetIndex counts bytes after the opening A5. Index 3 is paired with index
                    // 2 in swapped order to form the opcode, so received 03 01 is logged as 0103,
                    // and bytes from index 4 on form the body.
                    if (packetIndex == 3) {
                        byte[] opCodeByte = new byte[2];
                        opCodeByte[0] = b;
                        opCodeByte[1] = prevByte;
                        Log.d("------------", "Val = " + Hex.bytesToStringUppercase(opCodeByte));
                        opCodeAL.add(Hex.bytesToStringUppercase(opCodeByte));
                    } else if (packetIndex > 3) {
                        packetByteAL.add(b);
                    }
                    packetIndex += 1;
                }
                prevByte = b;
            }
            if ((doneFg && !inPacket) || TimesLimitCounter >= TryReadTimesLimit) {
                break;
            }
        }

        //業務解析
        if (ReadMsg.size() > 0) {
            // Text that is not valid JSON is skipped. Listeners may then get fewer models than
            // packets, or an empty list, but isReceivedData is still set.
            List<P2pReadModel> readModels = new ArrayList<>();
            for (String msg : ReadMsg) {
                Log.d("-----------", "msg 1 = " + msg);
                try {
                    final JSONObject json = new JSONObject(msg);
                    readModels.add(ApiPost.getGson().fromJson(json.toString(), P2pReadModel.class));
                } catch (final JSONException ignored) {
                }
            }
            isReceivedData = true;
            for (OnReceivedMsgListener onReceivedMsgListener : onReceivedMsgListeners){
                onReceivedMsgListener.onReceiveMsg(readModels);
            }
        }
        // Opcodes are only logged here and are not passed to any listener.
        if (opCodeAL.size() > 0) {
            for (String opcode : opCodeAL){
                Log.d("-----------", "opCodeAL: " + opcode);
            }
        }
    }

    /**
     * Written by the read thread and checked by the 30 s timeout runnable; connect resets it to
     * false before posting that runnable.
     */
    private boolean isReceivedData;

    /**
     * ActivityID must be non-null because the loop calls equals on it. Each round calls readMsg
     * with a 1000 ms timeout per read and then sleeps 2 s. Exceptions from readMsg are printed and
     * the loop continues.
     */
    private void startReadService(int session, String ActivityID) {
        MainReadServiceID = ActivityID;
        Thread readMsgTh = new Thread() {
            @Override
            public void run() {
                super.run();
                while (ActivityID.equals(MainReadServiceID)) {
                    try {
                        readMsg(session, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(2000);
                    } catch (Exception e) {
                    }
                }

            }
        };
        readMsgTh.start();
    }

    /**
     * Bytes come out high first with no minimum length. For example, toByteArray gives [0x00,
     * 0xAF, 0xA5] for 0xAFA5, and dropping the leading zero yields AF A5.
     */
    private ArrayList<Byte> IntToByteAL(int val) {
        return IntToByteAL(val, 0, false);
    }

    /**
     * With goLeft, bytes are reversed to low byte first and zeros are padded after; otherwise
     * zeros go in front. In both cases the byte at index 0 of toByteArray is kept only when
     * positive, which removes BigInteger's zero sign byte. A value of 0 therefore yields only
     * padding: (0, 2, true) gives 00 00.
     */
    private ArrayList<Byte> IntToByteAL(int val, int AllLen, boolean goLeft) {
        ArrayList<Byte> al = new ArrayList<>();

        byte[] byteAry = BigInteger.valueOf(val).toByteArray();
        if (goLeft) {
            for (int i = byteAry.length - 1; i >= 0 ; i--) {
                byte b = byteAry[i];
                if (i == 0) {
                    if (b > 0) {
                        al.add(b);
                    }
                } else {
                    al.add(b);
                }
            }
            while (true) {
                if (al.size() >= AllLen) {
                    break;
                } else {
                    al.add((byte) 0);
                }
            }
        } else {
            for (int i = 0; i < byteAry.length; i++) {
                byte b = byteAry[i];
                if (i == 0) {
                    if (b > 0) {
                        al.add(b);
                    }
                } else {
                    al.add(b);
                }
            }
            while (true) {
                if (al.size() >= AllLen) {
                    break;
                } else {
                    al.add(0, (byte) 0);
                }
            }
        }

        return al;
    }

    /**
     * Passed to disconnect listeners when connect ends without a session handle; the monitor
     * thread passes PPCS_Check's own nonzero codes instead.
     */
    public static final int ERROR_CONNECT_FAIL = -99;

}
