package com.jalrinia.vnc.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_NetInfo;
import com.p2p.pppp_api.st_PPCS_Session;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseTask {

    public static final String TAG = "BaseTask";

    public static final int MSG_LOG = 0;
    public static final int MSG_ENABLE_EDIT = 2;

    public static final boolean ENABLE_STOP_TESTER = true;
    private static final double P2P_API_VERSION = (0xFF & (PPCS_APIs.ms_verAPI>>24)) + 0.1*(0xFF & (PPCS_APIs.ms_verAPI>>16));
    public static final boolean ENABLE_TCP_RELAY = (P2P_API_VERSION >= 4.1);
    public static final boolean ENABLE_INFO_CHECK = P2P_API_VERSION >= 3.5;
    public static final boolean ENABLE_CHECK_BUFFER_THREAD = false;

    public static boolean mTesterRunFlag = false;

    private static boolean mP2PInitFlag = false;
    private static String mP2PInitString;

    Context mContext;
    Handler mHandle;

    private static String getAPIVersion() {
        int ver = PPCS_APIs.ms_verAPI;
        return String.format("%d.%d.%d.%d", 0xFF&(ver>>24), 0xFF&(ver>>16), 0xFF&(ver>>8), 0xFF&(ver>>0));
    }

    public static String getAPIInfo() {
        String version = getAPIVersion();
        if(ENABLE_INFO_CHECK) {
            String info = PPCS_APIs.PPCS_GetAPIInformation();
            return "Information(" + info.length() + " byte): " + info;
        } else {
            return "Version: " + version;
        }
    }

    BaseTask(Context context, Handler handle) {
        mContext = context;
        mHandle = handle;
    }

    int initializeP2P(String initString) {
        long time;
        int ret;
        synchronized(this) {
            if(initString == null) return -1;
            updateLog("i", "InitString=" + initString + "\n");
            if (mP2PInitFlag) {
                if (mP2PInitString.equals(initString)) {
                    updateLog("i", "P2P API Already Initialize." + "\n");
                    return 0;
                } else {
                    if (mTesterRunFlag || !ENABLE_STOP_TESTER || !isEnableDeInit()) {
                        return -2;
                    } else {
                        deInitializeP2P();
                    }
                }
            }

            time = getTimes();
            ret = PPCS_APIs.PPCS_Initialize(initString.getBytes());
            time = (getTimes() - time);
            if (ret != 0) {
                updateLog("e", String.format("PPCS_Initialize failed time:%d ms ret=%d[%s]\n", time, ret, getP2PErrorMessage(ret)));
                mP2PInitFlag = false;
            } else {
                updateLog("i", String.format("PPCS_Initialize done! time: %d ms\n", time));
                mP2PInitString = initString;
                mP2PInitFlag = true;
            }
        }

        return ret;
    }

    public void closeSession(int sessionHandle) {
        int ret;
        if (sessionHandle < 0) return;

        try {
            mSleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ret = PPCS_APIs.PPCS_Close(sessionHandle);
        if (ret != 0) {
            updateLog("i", String.format("[%s] PPCS_Close(%d) %s\n", getTimeString(), sessionHandle, getP2PErrorMessage(ret)));
        }
    }

    public void deInitializeP2P() {
        synchronized(this) {
            if (!ENABLE_STOP_TESTER || !isEnableDeInit()) return;

            long time = getTimes();
            int ret = PPCS_APIs.PPCS_DeInitialize();
            mP2PInitFlag = false;
            time = (getTimes() - time);
            updateLog("i", String.format("PPCS_DeInitialize done! ret=%d\n", ret));
            Log.d(TAG, "PPCS_DeInitialize time=" + time + "ms.");
        }
    }

    boolean isEnableDeInit() {
        try {
            String strInfo = PPCS_APIs.PPCS_GetAPIInformation();
            JSONObject json = new JSONObject(strInfo);
            int NumSess = json.optInt("NumSess");
            int NumRunningListen = json.optInt("NumRunningListen");
            int NumRunningConnect = json.optInt("NumRunningConnect");
            if (NumSess == 0 && NumRunningListen == 0 && NumRunningConnect == 0) {
                return true;
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        return false;
    }

    void networkDetect() {
        long time = getTimes();
        st_PPCS_NetInfo NetInfo = new st_PPCS_NetInfo();
        int ret = PPCS_APIs.PPCS_NetworkDetect(NetInfo, 0);
        time = getTimes() - time;
        if (ret != 0) {
            updateLog("e", String.format("PPCS_NetworkDetect failed! ret=%d[%s]\n", ret, getP2PErrorMessage(ret)));
        } else {
            updateLog("i", String.format("PPCS_NetworkDetect done! time: %d ms\n", time));
            updateLog("i", getNetworkInfo(NetInfo));
        }
    }

    void networkDetectByServer(String server) {
        server += '\0';//!!! Important
        long time = getTimes();
        st_PPCS_NetInfo NetInfo = new st_PPCS_NetInfo();
        int ret = PPCS_APIs.PPCS_NetworkDetectByServer(NetInfo, 0, server);
        time = getTimes() - time;
        if (ret != 0) {
            updateLog("e", String.format("PPCS_NetworkDetectByServer failed! ret=%d[%s]\n", ret, getP2PErrorMessage(ret)));
        } else {
            updateLog("i", String.format("PPCS_NetworkDetectByServer done! time: %d ms\n", time));
            updateLog("i", getNetworkInfo(NetInfo));
        }
    }

    String getNetworkInfo(st_PPCS_NetInfo NetInfo) {
        StringBuilder sb = new StringBuilder();
        String format = "------------ NetInfo: ------------\n";
        sb.append(format);

        format = "Internet Reachable        : %s\n";
        sb.append(String.format(format, NetInfo.getbFlagInternet()==1? "YES":"NO"));

        format = "P2P Server IP resolved    : %s\n";
        sb.append(String.format(format, NetInfo.getbFlagHostResolved()==1? "YES":"NO"));

        format = "P2P Server Hello Ack      : %s\n";
        sb.append(String.format(format, NetInfo.getbFlagServerHello()==1? "YES":"NO"));

        //Check if the Cone Type of NAT (Network Address Translation)
        int nat = NetInfo.getNAT_Type();
        switch(nat){
            case 0:
                format = "Local NAT Type            : UnKnow\n";
                sb.append(format);
                break;
            case 1:
                format = "Local NAT Type            : IP-Restricted Cone\n";
                sb.append(format);
                break;
            case 2:
                format = "Local NAT Type            : Port-Restricted Cone\n";
                sb.append(format);
                break;
            case 3:
                format = "Local NAT Type            : Symmetric\n";
                sb.append(format);
                break;
            case 4:
                format = "Local NAT Type            : Different Wan IP Detected!!\n";
                sb.append(format);
                break;

        }

        format = "My Wan IP  : %s\nMy Lan IP  : %s\n";
        sb.append(String.format(format, NetInfo.getMyWanIP(), NetInfo.getMyLanIP()));

        format = "-------------------------------\n";
        sb.append(format);

        return sb.toString();
    }

    boolean isSameDID(String did1, String did2){
        did1 = did1.replaceAll("-", "");
        did2 = did2.replaceAll("-", "");

        return did1.contentEquals(did2);
    }

    private final String DID_INFO_NAME = "DIDInfo";
    private final String DID_KEY = "did";
    private final String LICENSE_KEY = "api_license";
    private final String CRC_KEY_KEY = "crc_key";
    private final String INIT_STRING_KEY = "init_string";
    private final String WAKEUP_KEY_KEY = "wakeup_key";
    private final String SERVER_IP1_KEY = "ip1";
    private final String SERVER_IP2_KEY = "ip2";
    private final String SERVER_IP3_KEY = "ip3";

    private final List<RWInfo> RWINFO_LIST = new ArrayList<>();

    public class SessionInfo {
        public String did;
        public int session;
        public int skt;
        public String remote_ip;
        public String mode;
        public int connect_time;
        public String my_lan_ip;
        public String my_wan_ip;
        public int remote_port;
        public int my_lan_port;
        public int my_wan_port;
        public boolean is_device;

        SessionInfo(int session, st_PPCS_Session SInfo){
            did = SInfo.getDID();
            this.session = session;
            skt = SInfo.getSkt();
            connect_time = SInfo.getConnectTime();
            remote_ip = SInfo.getRemoteIP();
            my_lan_ip = SInfo.getMyLocalIP();
            my_wan_ip = SInfo.getMyWanIP();
            remote_port = SInfo.getRemotePort();
            my_lan_port = SInfo.getMyLocalPort();
            my_wan_port = SInfo.getMyWanPort();
            is_device = SInfo.getCorD() == 1;

            if(SInfo.getMode() == 0){
                if(checkIsLanIP(SInfo.getMyLocalIP(), SInfo.getRemoteIP())){
                    mode = "LAN";
                } else {
                    mode = "P2P";
                }
            } else if(SInfo.getMode() == 1){
                mode = "RLY";
            } else if(SInfo.getMode() == 2){
                mode = "TCP";
            }
        }
    }

    int mSleepCount = 0;
    int mSleepWrongCount = 0;
    int mSleepErrorCount = 0;
    void mSleep(long nSec) throws InterruptedException {
        if(nSec < 0)return;
        long time = getTimes();
        Thread.sleep(nSec);
        time = getTimes() - time;
        if(nSec == 1){
            synchronized(this) {
                if(time > nSec + 10) mSleepErrorCount++;
                else if(time > nSec + 2) mSleepWrongCount++;

                mSleepCount++;
            }
        }
    }

    void updateLog(String level, String log){
        Message msg = new Message();
        msg.what = MSG_LOG;
        msg.obj = log;
        mHandle.sendMessage(msg);
        switch (level) {
            case "e":
                Log.e(TAG, log);
                break;
            case "i":
                Log.i(TAG, log);
                break;
            case "d":
                Log.d(TAG, log);
                break;
            default:
                break;
        }
    }

    public static int getValidLength(byte[] buffer){
        int len = 0;
        if (buffer == null || buffer.length == 0){
            return len;
        } else {
            for (byte b:buffer) {
                if(b == '\u0000')break;
                len++;
            }
        }
        return len;
    }

    public static class RWInfo {
        long writeTimes;
        long readTimes;
        int totalReadSize;
        int totalWriteSize;
    }

    String getTimeString(){
        return new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(getTimes());
    }

    static long getTimes(){
        return System.currentTimeMillis();
    }

    byte[] intToByte(int i) {
        byte[] bytes = new byte[1];
        for (int k = 0; k >= 0; k--) {
            bytes[k] = (byte) (i % 256);
            i = i / 256;
        }
        return bytes;
    }

    boolean checkIsLanIP(String myIp, String remoteIp) {
        Log.d(TAG, "checkIsLanIP " + myIp + " " + remoteIp);
        String[] strings = myIp.split("\\.");
        String[] strings2 = remoteIp.split("\\.");
        for (int i = 0; i < 3; i++) {
            if (!strings[i].equals(strings2[i])) {
                return false;
            }
        }
        return true;
    }

    public String[] getDIDList(){
        List<DIDInfo> didinfo_list = getHistoryDIDInfo();
        int size = didinfo_list.size();
        String[] infoList = new String[size];
        if(didinfo_list.isEmpty())
            return null;
        for (int i = 0; i < size; i++) {
            infoList[i] = didinfo_list.get(i).getDid();
        }
        return infoList;
    }

    public List<DIDInfo> getHistoryDIDInfo() {
        String json = readHistoryData();
        List<DIDInfo> list = new ArrayList<>();
        if (json != null && !json.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(getDIDInfo(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                Log.e(TAG,"getHistoryDIDInfo JSONException:" + e.getMessage());
            }
        } else {
            return list;
        }
        return list;
    }

    public void saveHistoryDIDInfo(List<DIDInfo> list) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (DIDInfo didInfo : list) {
                jsonArray.put(getJsonObject(didInfo));
            }
        } catch (JSONException e) {
            Log.e(TAG,"saveHistoryDIDInfo JSONException:" + e.getMessage());
        }
        saveHistoryData(jsonArray.toString());
    }

    private JSONObject getJsonObject(DIDInfo didInfo) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(DID_KEY, didInfo.getDid());
        jsonObject.put(LICENSE_KEY, didInfo.getLicense());
        jsonObject.put(CRC_KEY_KEY, didInfo.getCrckey());
        jsonObject.put(INIT_STRING_KEY, didInfo.getInitString());
        jsonObject.put(WAKEUP_KEY_KEY, didInfo.getWakeupKey());
        jsonObject.put(SERVER_IP1_KEY, didInfo.getIp1());
        jsonObject.put(SERVER_IP2_KEY, didInfo.getIp2());
        jsonObject.put(SERVER_IP3_KEY, didInfo.getIp3());
        return jsonObject;
    }

    private DIDInfo getDIDInfo(JSONObject jsonObject) {
        return new DIDInfo(
                jsonObject.optString(DID_KEY),
                jsonObject.optString(LICENSE_KEY),
                jsonObject.optString(CRC_KEY_KEY),
                jsonObject.optString(INIT_STRING_KEY),
                jsonObject.optString(WAKEUP_KEY_KEY),
                jsonObject.optString(SERVER_IP1_KEY),
                jsonObject.optString(SERVER_IP2_KEY),
                jsonObject.optString(SERVER_IP3_KEY));
    }

    private String readHistoryData() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(DID_INFO_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(DID_INFO_NAME, "");
    }

    private void saveHistoryData(String content) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(DID_INFO_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DID_INFO_NAME, content);
        editor.commit();
    }

    public static class DIDInfo {
        String did;
        String license;
        String crcKey;
        String initString;
        String wakeupKey;
        String ip1;
        String ip2;
        String ip3;

        DIDInfo(String did, String initString) {
            this.did = did;
            this.initString = initString;
        }

        DIDInfo(String did, String license, String crckey, String initString) {
            this.did = did;
            this.license = license;
            this.crcKey = crckey;
            this.initString = initString;
        }

        DIDInfo(String did, String initString, String wakeup_key, String ip1, String ip2, String ip3) {
            this.did = did;
            this.initString = initString;
            this.wakeupKey = wakeup_key;
            this.ip1 = ip1;
            this.ip2 = ip2;
            this.ip3 = ip3;
        }

        DIDInfo(String did, String license, String crcKey, String initString, String wakeup_key, String ip1, String ip2, String ip3) {
            this.did = did;
            this.license = license;
            this.crcKey = crcKey;
            this.initString = initString;
            this.wakeupKey = wakeup_key;
            this.ip1 = ip1;
            this.ip2 = ip2;
            this.ip3 = ip3;
        }

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getLicense() {
            return license;
        }

        void setLicense(String license) {
            this.license = license;
        }

        public String getCrckey() {
            return crcKey;
        }

        void setCrckey(String crckey) {
            this.crcKey = crckey;
        }

        public String getInitString() {
            return initString;
        }

        void setInitString(String initString) {
            this.initString = initString;
        }

        public String getWakeupKey() {
            return wakeupKey;
        }

        void setWakeupKey(String wakeupKey) {
            this.wakeupKey = wakeupKey;
        }

        public String getIp1() {
            return ip1;
        }

        void setIp1(String ip1) {
            this.ip1 = ip1;
        }

        public String getIp2() {
            return ip2;
        }

        void setIp2(String ip2) {
            this.ip2 = ip2;
        }

        public String getIp3() {
            return ip3;
        }

        void setIp3(String ip3) {
            this.ip3 = ip3;
        }

    }

    public final byte CH_CMD = (byte)0;
    public final byte CH_DATA = (byte)1;

    int mOneWriteSize = 128512;
    public final int WRITE_THRESHOLD = 1048576;
    private final int WRITE_SIZE_1 = mOneWriteSize*8;
    private final int WRITE_SIZE_10 = mOneWriteSize*88;
    private final int WRITE_SIZE_100 = mOneWriteSize*880;
    private final int WRITE_SIZE_1000 = mOneWriteSize*8192;
    private int mTotalWriteSize = WRITE_SIZE_100;

    void readWriteTester(SessionInfo SInfo, int count, int size, int directMode){
        updateLog("i", String.format("[%s] ReadWriteTester start...\n", getTimeString()));
        Log.d(TAG, "ReadWriteTester sizeOption=" + size + " directionMode=" + directMode);
        switch (size) {
            case 0:
                mTotalWriteSize = WRITE_SIZE_1;
                break;
            case 1:
                mTotalWriteSize = WRITE_SIZE_10;
                break;
            case 2:
                mTotalWriteSize = WRITE_SIZE_100;
                break;
            case 3:
                mTotalWriteSize = WRITE_SIZE_1000;
                break;
            default:
                break;
        }
        Log.d(TAG, "TOTAL_WRITE_SIZE=" + mTotalWriteSize);

        boolean isWrite = true;
        boolean isRead = true;
        switch (directMode) {
            case 0:
                isWrite = true;
                isRead = true;

                break;
            case 1:
                isWrite = SInfo.is_device;
                isRead = !SInfo.is_device;

                break;
            case 2:
                isWrite = !SInfo.is_device;
                isRead = SInfo.is_device;

                break;
            default:
                break;
        }

        List<Thread> rThreadList = new ArrayList<>();
        List<Thread> wThreadList = new ArrayList<>();
        Thread t1, t2;
        CheckBufferThread cbt=null;

        try {
            byte[] connectCHs = new byte[count];

            for(int i=0;i<count;i++) {
                RWINFO_LIST.add(new RWInfo());

                if(isWrite) {
                    Log.d(TAG, "create write thread " + i + "...\n");
                    t1 = new Thread(new ThreadWrite(SInfo.session, i));
                    t1.start();
                    wThreadList.add(t1);
                }

                if(isRead){
                    Log.d(TAG, "create read thread " + i + "...\n");
                    t2 = new Thread(new ThreadRead(SInfo.session, i));
                    t2.start();
                    rThreadList.add(t2);
                }

                connectCHs[i] = (byte) i;

                mSleep(2);
            }


            cbt = new CheckBufferThread(SInfo.session, connectCHs);
            cbt.start();

            for(int i = 0;i<count;i++){
                if(isWrite) wThreadList.get(i).join();
                if(isRead) rThreadList.get(i).join();
            }

            cbt.stopCheck = true;
            updateLog("i", String.format("\n[%s] ReadWriteTester done.\n", getTimeString()));

            if(mSleepErrorCount > 5){
                updateLog("i", "Sleep 1ms count:" + mSleepCount
                        + ", Actual sleep (1~2) ms:" + (mSleepCount-mSleepWrongCount-mSleepErrorCount)
                        + ", (3~10) ms:" + mSleepWrongCount + ", (>10) ms:" + mSleepErrorCount + "\n");
            } else {
                Log.d(TAG, "Sleep 1ms count:" + mSleepCount
                        + ", Actual sleep (1~2) ms:" + (mSleepCount-mSleepWrongCount-mSleepErrorCount)
                        + ", (3~10) ms:" + mSleepWrongCount + ", (>10) ms:" + mSleepErrorCount + "\n");
            }

            for(int i = 0; i<count; i++) {
                RWInfo ri = RWINFO_LIST.get(i);

                if(ri != null) {
                    String s;
                    double wSpeed, rSpeed;
                    rSpeed = ri.totalReadSize==0? 0: ri.totalReadSize/(1.0*ri.readTimes);
                    s = String.format("Read Channel %d RemoteAddr=%s:%d,\nMode=%s, TotalSize: %d Byte(%.2f MByte),\nTime:%.2f sec, ",
                            i, SInfo.remote_ip, SInfo.remote_port, SInfo.mode, ri.totalReadSize, ri.totalReadSize/1048576., ri.readTimes/1000.);

                    if(rSpeed > 1024) {
                        s += String.format("%.2f MBytes/Sec.\n", rSpeed/1024);
                    } else {
                        s += String.format("%.2f KBytes/Sec.\n", rSpeed);
                    }

                    wSpeed = ri.totalWriteSize==0? 0: ri.totalWriteSize/(1.0*ri.writeTimes);
                    String s2 = String.format("Write Channel %d RemoteAddr=%s:%d,\nMode=%s, TotalSize: %d Byte(%.2f MByte),\nTime:%.2f sec, ",
                            i, SInfo.remote_ip, SInfo.remote_port, SInfo.mode, ri.totalWriteSize, ri.totalWriteSize/1048576., ri.writeTimes/1000.);

                    if(wSpeed > 1024) {
                        s2 += String.format("%.2f MBytes/Sec.\n", wSpeed/1024);
                    } else {
                        s2 += String.format("%.2f KBytes/Sec.\n", wSpeed);
                    }

                    if(isRead && !isWrite) {
                        updateLog("i", s);
                    } else {
                        Log.d(TAG, s);
                    }
                    if(isWrite) {
                        updateLog("i", s2);
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public class CheckBufferThread extends Thread{
        private final int session;
        private byte[] channelList;
        private byte channel;
        public boolean stopCheck = true;

        CheckBufferThread(int SessionHandle, byte channel) {
            session = SessionHandle;
            this.channel = channel;
        }

        CheckBufferThread(int SessionHandle, byte[] channelList) {
            session = SessionHandle;
            this.channelList = channelList;
        }

        @Override
        public void run() {
            super.run();
        }

        void checkBuffer(byte ch, int[] wSize, int[] rSize) {
            rSize[0] = 0;
            wSize[0] = 0;
            int ret = PPCS_APIs.PPCS_Check_Buffer(session, ch, wSize, rSize);
            if (ret != 0) {
                Log.e(TAG, "ThreadCheckBuffer error, ret=" + ret + " " + getP2PErrorMessage(ret));
                return;
            } else {
                updateLog("i", "CheckBuffer(" + ch + ") rSize:" + rSize[0] + " wSize:" + wSize[0] + "\n");
            }
        }
    }

    public class ThreadWrite implements Runnable {
        private final int session;
        private final int channel;

        ThreadWrite(int SessionHandle, int ch) {
            this.session = SessionHandle;
            this.channel = ch;
        }

        @Override
        public void run() {
            int ret = 0;
            int[] WSize = new int[1];
            byte[] TestData_Write = new byte[mOneWriteSize];
            int sizeSendTotal = 0;
            long time;


            for (int i = 0; i < TestData_Write.length; i++) {
                TestData_Write[i] = (byte) (i % 251);
            }

            updateLog("i", String.format("ThreadWrite Channel %d running...\n", channel));
            time = getTimes();

            while (true) {
                ret = PPCS_APIs.PPCS_Check_Buffer(session, (byte) channel, WSize, null);
                if (ret != 0) {
                    updateLog("e", String.format("PPCS_Check_Buffer CH=%d, ret=%d [%s]\n", channel, ret, getP2PErrorMessage(ret)));
                    break;
                }

                if (WSize[0] < WRITE_THRESHOLD && sizeSendTotal < mTotalWriteSize) {
                    ret = PPCS_APIs.PPCS_Write(session, (byte) channel, TestData_Write, mOneWriteSize);
                    if (ret < 0) {
                        switch (ret) {
                            case -13://SESSION_CLOSED_TIMEOUT
                                updateLog("e", String.format("ThreadWrite CH=%d, ret=%d, Session Closed TimeOUT!!\n", channel, ret));
                                break;
                            case -12://SESSION_CLOSED_REMOTE
                                updateLog("e", String.format("ThreadWrite CH=%d, ret=%d, Session Remote Close!!\n", channel, ret));
                                break;
                            default:
                                updateLog("e", String.format("ThreadWrite CH=%d, ret=%d [%s]\n", channel, ret, getP2PErrorMessage(ret)));
                                break;
                        }
                    } else {
                        sizeSendTotal += ret;
                    }
                } else {
                    if (WSize[0] == 0) break;
                    try {
                        mSleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            time = (getTimes() - time);
            RWInfo ri = RWINFO_LIST.get(this.channel);
            ri.writeTimes = time;
            ri.totalWriteSize = sizeSendTotal;
            Log.d(TAG, String.format("ThreadWrite %d done, TotalSize: %d, TotalTime: %.2f sec", channel, sizeSendTotal, time/1000.));
        }
    }

    public class ThreadRead implements Runnable {
        private final int channel;
        private final int session;

        ThreadRead(int SessionHandle, int ch) {
            this.session = SessionHandle;
            this.channel = ch;
        }

        @Override
        public void run() {
            int readSize_Target = 0x40000;//256KB
            int ret = 0;
            long time;
            int[] RSize = new int[1];
            byte[] TEST_BYTES = new byte[readSize_Target];
            byte[] BUF = new byte[readSize_Target];
            int byteCountTotal = 0, data_sum=0;
            time = getTimes();
            updateLog("i", String.format("ThreadRead Channel %d running...\n", channel));

            while (true) {
                int byteCount = 0;
                Arrays.fill(BUF,(byte)0);
                while (true) {
                    Arrays.fill(TEST_BYTES,(byte)0);
                    RSize[0] = readSize_Target - byteCount;
                    ret = PPCS_APIs.PPCS_Read(session, (byte) channel, TEST_BYTES,RSize, 800);

                    // -5: INVALID_PARAMETER, -11: INVALID_SESSION_HANDLE
                    if (ret != -5 && ret != -11 && RSize[0] != 0) {
                        System.arraycopy(TEST_BYTES, 0, BUF, byteCount, RSize[0]);
                        byteCount += RSize[0];
                        byteCountTotal += RSize[0];
                    }

                    if (readSize_Target == byteCount || mTotalWriteSize == byteCountTotal) {
                        break;
                    }
                    if (ret >= 0 || ret == -3 /*TIME_OUT*/) {
                        continue;
                    }
                    if (ret == -13) {
                        updateLog("e", String.format("ThreadRead CH=%d, ret=%d, Session Closed TimeOUT!!\n", channel, ret));
                    } else if (ret == -12) {
                        updateLog("e", String.format("ThreadRead CH=%d, ret=%d, Session Remote Close!!\n", channel, ret));
                    }
                    updateLog("e", String.format("PPCS_Read ret=%d, CH=%d, ReadSize=%d byte, TotalSize=%d byte\n",
                            ret, channel, RSize[0], byteCountTotal));
                    break;
                }


                // Sample about 100 positions of the block; the step is at least 1 byte
                int step = Math.max(1, byteCount / 100);
                for (int i = 0; i < byteCount; i += step) {
                    int received = BUF[i] & 0xFF;
                    int expected =  data_sum % 251;
                    if (expected != received) {
                        updateLog("e", String.format("@@@ Read %d ret=%d, sizeCount=%d, totalSize=%d, check=%d, i=%d, j=%d\n", channel, ret, byteCount, byteCountTotal, received, expected, i));
                        break;
                    }
                    data_sum += step;
                }

                if (byteCountTotal%0x40000 == byteCountTotal%0x100000) {
                    updateLog("i", channel + " ");
                }
                if (byteCountTotal == mTotalWriteSize || (ret != 0 && ret != -3)) {
                    break;
                }
                data_sum = byteCountTotal;
            }

            time = (getTimes() - time);
            RWInfo ri = RWINFO_LIST.get(this.channel);
            ri.readTimes = time;
            ri.totalReadSize = byteCountTotal;
            Log.d(TAG, String.format("Thread Read %d done, TotalSize: %d, TotalTime: %.2f sec", channel, byteCountTotal, time / 1000.));
        }
    }

    public class UdpPingThread extends Thread{

        private final String remoteIP;

        public UdpPingThread(String remoteIP) {
            this.remoteIP = remoteIP;
        }

        @Override
        public void run() {
            super.run();
            InetAddress packetAddr;
            DatagramSocket udpClientSocket;
            try {
                packetAddr = InetAddress.getByName(this.remoteIP);
            } catch (UnknownHostException e) {
                Log.e(TAG, "UDP_PING_THREAD UnknownHostException: " + e.getMessage());
                return;
            }
            try {
                udpClientSocket = new DatagramSocket();
                udpClientSocket.setSoTimeout(500);
            } catch (SocketException e) {
                Log.e(TAG, "UDP_PING_THREAD SocketException: " + e.getMessage());
                return;
            }
            try {
                DatagramPacket packet;
                Log.d(TAG,"$$$ UDP_PING_THREAD start..\n");
                String time = String.valueOf(getTimes());
                String strSend = String.format("index=%d,Tick_mSec=%s&", 0, time);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(strSend.getBytes());
                byte[] buff = new byte[1024];
                Arrays.fill(buff,(byte)0);
                int size = inputStream.read(buff);
                Log.d(TAG, "inputStream read size=" + size);
                packet = new DatagramPacket(buff, 1024, packetAddr, 8899);
                udpClientSocket.send(packet);

                DatagramPacket receivePacket = new DatagramPacket(buff,buff.length);
                udpClientSocket.receive(receivePacket);
                long time2 = getTimes();
                String strRecv = new String(receivePacket.getData(),0,getValidLength(receivePacket.getData()));
                time = strRecv.split("Sec=")[1].split("&")[0];
                updateLog("i", String.format("[%s] UDP_PING: from %s:%d, Size=%dByte, time=%dms\n",
                        getTimeString(),
                        receivePacket.getAddress().getHostName(),
                        receivePacket.getPort(),
                        receivePacket.getLength(),
                        (time2-Long.parseLong(time)))
                );

                Log.d(TAG, "$$$ UDP_PING_THREAD packet:" + new String(packet.getData(), 0, getValidLength(packet.getData())));
                Log.d(TAG, "$$$ UDP_PING_THREAD receive packet:" + new String(receivePacket.getData(), 0, getValidLength(receivePacket.getData())));
                Log.d(TAG, "$$$ UDP_PING_THREAD done, time:" + time2);
            } catch (SocketException e) {
                Log.e(TAG, "UDP_PING_THREAD SocketException, e: " + e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "UDP_PING_THREAD IOException, e: " + e.getMessage());
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                Log.e(TAG, "UDP_PING_THREAD invalid reply, e: " + e.getMessage());
            } finally {
                udpClientSocket.close();
            }
        }
    }

    public void stopTester() {

    }

    String getP2PErrorMessage(int err) {
        switch (err) {
            case 0:
                return "ERROR_PPCS_SUCCESSFUL";
            case -1:
                return "ERROR_PPCS_NOT_INITIALIZED";
            case -2:
                return "ERROR_PPCS_ALREADY_INITIALIZED";
            case -3:
                return "ERROR_PPCS_TIME_OUT";
            case -4:
                return "ERROR_PPCS_INVALID_ID";
            case -5:
                return "ERROR_PPCS_INVALID_PARAMETER";
            case -6:
                return "ERROR_PPCS_DEVICE_NOT_ONLINE";
            case -7:
                return "ERROR_PPCS_FAIL_TO_RESOLVE_NAME";
            case -8:
                return "ERROR_PPCS_INVALID_PREFIX";
            case -9:
                return "ERROR_PPCS_ID_OUT_OF_DATE";
            case -10:
                return "ERROR_PPCS_NO_RELAY_SERVER_AVAILABLE";
            case -11:
                return "ERROR_PPCS_INVALID_SESSION_HANDLE";
            case -12:
                return "ERROR_PPCS_SESSION_CLOSED_REMOTE";
            case -13:
                return "ERROR_PPCS_SESSION_CLOSED_TIMEOUT";
            case -14:
                return "ERROR_PPCS_SESSION_CLOSED_CALLED";
            case -15:
                return "ERROR_PPCS_REMOTE_SITE_BUFFER_FULL";
            case -16:
                return "ERROR_PPCS_USER_LISTEN_BREAK";
            case -17:
                return "ERROR_PPCS_MAX_SESSION";
            case -18:
                return "ERROR_PPCS_UDP_PORT_BIND_FAILED";
            case -19:
                return "ERROR_PPCS_USER_CONNECT_BREAK";
            case -20:
                return "ERROR_PPCS_SESSION_CLOSED_INSUFFICIENT_MEMORY";
            case -21:
                return "ERROR_PPCS_INVALID_APILICENSE";
            case -22:
                return "ERROR_PPCS_FAIL_TO_CREATE_THREAD";
            case -23:
                return "ERROR_PPCS_INVALID_DSK";
            case -24:
                return "ERROR_PPCS_FAILED_TO_CONNECT_TCP_RELAY";
            default:
                break;
        }
        return "Unknown, something is wrong!";
    }

    byte[] intToByteArray(int i) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (0xff & i);
        bytes[1] = (byte) ((0xff00 & i) >> 8);
        bytes[2] = (byte) ((0xff0000 & i) >> 16);
        bytes[3] = (byte) ((0xff000000 & i) >> 24);
        return bytes;
    }
}
