/*
 * Runs the listen side of a PPCS peer-to-peer test on a background thread. The thread initializes
 * the library, saves the device credentials to the history list, then repeatedly calls
 * PPCS_Listen; for each accepted session it does a handshake and runs the file, read/write or
 * packet test that the client's reply selects. A second thread polls login status with the server
 * and breaks a pending listen when the server stops answering. stopTester, called from another
 * thread, shares mListenRunFlag, mReadWriteDataFlag and mSessionHandle with the listen thread, and
 * both close sessions under the task's monitor. startListenTester must run before stopTester,
 * because stopTester reads both thread fields; message 2 on the handler signals the end of a run.
 */
package com.jalrinia.vnc.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenTask extends BaseTask {
    public static final String TAG = "ListenTask";

    /**
     * True while an accepted session is open for the handshake or a test; stopTester force-closes
     * the session only when it is set, and both threads clear it under the task's monitor right
     * before closing.
     */
    private boolean mReadWriteDataFlag = false;
    /**
     * True only for the duration of the blocking PPCS_Listen call, so stopTester calls
     * PPCS_Listen_Break only when a listen is actually pending.
     */
    private boolean mListenRunFlag = false;
    /**
     * Holds the handle returned by the latest PPCS_Listen; negative values are error codes, and
     * stopTester reads it to force-close.
     */
    private int mSessionHandle = -99;
    private ListenTesterThread mListenTesterThread;
    private LoginStatusCheckThread mLoginStatusCheckThread;

    private static final boolean ENABLE_INTERNET = true;

    public ListenTask(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * Creates a fresh login-check thread without starting it, because the listen thread starts it
     * only after initialization succeeds. It then starts a new listen thread that does all the
     * work and returns at once; count is the number of PPCS_Listen rounds.
     */
    public void startListenTester(
            String did,
            String apiLicense,
            String crckey,
            String initString,
            int count
    ){
        Log.d(TAG, String.format(
                "startListen(did: %s, license: %s, crcKey: %s, repeat: %d)...",
                did, apiLicense, crckey, count
        ));
        this.mLoginStatusCheckThread = new LoginStatusCheckThread();
        this.mListenTesterThread = new ListenTesterThread(
                did, apiLicense, crckey, initString, count
        );
        this.mListenTesterThread.start();
    }

    /**
     * Updates the first history entry whose DID matches per isSameDID with the new license, CRC
     * key and init string, or appends a new entry if none matches. The whole list is then saved;
     * entries that were already duplicates stay as they are.
     */
    private void updateLocalHistoryList(
            String did,
            String apiLicense,
            String CRCKey,
            String InitString
    ){
        Log.d(TAG, String.format(
                "updateLocalHistoryList(did: %s, apiLicense: %s, CRCKey: %s, InitString: %s)",
                did, apiLicense, CRCKey, InitString
        ));

        List<DIDInfo> historyDIDInfo = getHistoryDIDInfo();
        boolean replaced = false;
        for(int i=0; i < historyDIDInfo.size(); i++) {
            DIDInfo mDIDInfo = historyDIDInfo.get(i);
            if(this.isSameDID(mDIDInfo.getDid(), did)){
                mDIDInfo.setLicense(apiLicense);
                mDIDInfo.setCrckey(CRCKey);
                mDIDInfo.setInitString(InitString);
                historyDIDInfo.set(i, mDIDInfo);
                replaced = true;
                break;
            }
        }
        if(!replaced) {
            DIDInfo exit = new DIDInfo(
                    did, apiLicense, CRCKey, InitString
            );
            historyDIDInfo.add(exit);
        }
        saveHistoryDIDInfo(historyDIDInfo);

        Log.d(TAG, "updateLocalHistoryList done, exit size: " + historyDIDInfo.size());
    }

    /**
     * Only the first call after a run starts does anything, because it sets stopRun before acting.
     * It unblocks a pending PPCS_Listen, then force-closes the open session under the same monitor
     * the listen thread uses when it closes.
     */
    @Override
    public void stopTester(){
        Log.d(TAG, "stopTester..");
        if(!this.mListenTesterThread.stopRun){
            this.mListenTesterThread.stopRun = true;
            // Interrupting wakes the login-check thread from its one-second sleep so it exits at
            // once instead of at its next tick.
            this.mLoginStatusCheckThread.interrupt();
            if(this.mListenRunFlag){
                PPCS_APIs.PPCS_Listen_Break();
                this.updateLog("d", "\nStopTester call PPCS_Listen_Break()..\n");
            }
            // The listen thread clears the flag and closes inside this same lock, so this check
            // never force-closes a handle that thread has already closed.
            synchronized (this) {
            if(this.mReadWriteDataFlag) {
                this.mReadWriteDataFlag = false;
                int ret = PPCS_APIs.PPCS_ForceClose(this.mSessionHandle);
                if(ret == 0){
                    this.updateLog("i", String.format(
                            "\nStopTester call PPCS_ForceClose(%d) success!\n", this.mSessionHandle
                    ));
                }else{
                    this.updateLog("i", String.format(
                            "\nStopTester call PPCS_ForceClose(%d) %s\n",
                            this.mSessionHandle, getP2PErrorMessage(ret)
                    ));
                }
            }
            }
        }
        Log.d(TAG, "stopTester done.");
    }

    /**
     * Streams the asset 1.7z to the client on channel 1 in reads of up to 1024 bytes, keeping at
     * most about 1 MiB queued in the send buffer. It finishes when the file is exhausted and
     * PPCS_Check_Buffer reports an empty buffer, then reports size, time and speed. A negative
     * PPCS_Check_Buffer result ends it without a report.
     */
    private void fileTransferTest(SessionInfo info) {
        updateLog("d", String.format(
                "[%s] FileTransferTest start..\n", getTimeString()
        ));
        InputStream mInput = null;
        int ret;
        int checkLen;

        try {
            AssetManager assets = this.mContext.getAssets();
            mInput = assets.open("1.7z");

            // Runs alongside the send loop on this session's channel 1 and is told to stop through
            // stopCheck once the transfer completes.
            CheckBufferThread mThread = new CheckBufferThread(info.session, (byte) 1);
            mThread.start();

            byte[] sendByte = new byte[1024];
            double Speed;
            int[] writeSize = new int[1];

            long start = getTimes();
            int sendTotal = 0;

            while (true) {
                int[] pnSizeArray = new int[1];
                ret = PPCS_APIs.PPCS_Check_Buffer(info.session, (byte) 1, pnSizeArray, null);
                if (ret < 0) {
                    Log.d(TAG, String.format("PPCS_Check_Buffer ret=%d[%s]",
                            ret, getP2PErrorMessage(ret)));
                    break;
                } else if (pnSizeArray[0] > 1024 * 1024) {//Do not send too much data to cache
                    try {
                        mSleep(1);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Taken before the read so the drained test below uses this pass's buffer level;
                // after end of file the loop keeps polling until the level reaches zero.
                checkLen = pnSizeArray[0];

                // Read file block to sendByte
                Arrays.fill(sendByte, (byte) 0);
                writeSize[0] = mInput.read(sendByte);

                if(writeSize[0] != -1 ) {
                    PPCS_APIs.PPCS_Write(info.session, (byte) 1, sendByte, writeSize[0]);
                    sendTotal += writeSize[0];
                    // Prints only when the total lands exactly on a MiB boundary, e.g. after 1024
                    // full reads of 1024 bytes = 1048576; a short read moves the total off the
                    // 1024-byte grid, so later boundaries can be missed.
                    if((sendTotal % (1024 * 1024)) == 0) {
                        // progress mark every MByte
                        updateLog("i", "* ");
                    }
                }else if ( checkLen == 0){
                    // whole file read and send buffer drained
                    mThread.stopCheck = true;

                    long end = getTimes();
                    double sec = (double)(end - start) / 1000;

                    // Speed is in KByte/sec; e.g. 10485760 bytes in 2.0 s gives 10240 / 2 = 5120
                    // KB/s, which is over 1024 and so is reported as 5.0 MByte/sec.
                    Speed= (double)sendTotal/1024/sec;

                    // Logs the counters mSleep keeps, as a breakdown of how long the 1 ms waits
                    // actually took.
                    Log.d(TAG,
                            "Sleep 1ms count:" + mSleepCount
                                    + ", Actual sleep (1~2) ms:" + (mSleepCount-mSleepWrongCount-mSleepErrorCount)
                                    + ", (3~10) ms:" + mSleepWrongCount
                                    + ", (>10) ms:" + mSleepErrorCount + "\n");

                    String Result = String.format("\n[%s] File Transfer Done! RemoteAddr=%s:%d,\nMode=%s,  fileSize: %dByte",
                            getTimeString(), info.remote_ip, info.remote_port, info.mode, sendTotal)
                            + String.format("(%.2f MByte)",(double)sendTotal / 1024 /1024);
                    Result += String.format(", Time:%.3f sec, ",sec);
                    if(Speed>1024) {
                        Result += String.format("%.1f MByte/sec\n",Speed/1024);
                    } else {
                        Result += String.format("%.1f KByte/sec\n",Speed);
                    }
                    updateLog("i", Result);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(mInput != null) {
                try {
                    mInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "FileTransferTest exit.");
    }

    /**
     * Sends 100 zero-filled 1024-byte packets on channel 1 with PPCS_PktSend, 5 ms apart, and
     * stops at the first negative return. It refuses to run on TCP relay sessions.
     */
    private void pktTransferTest(SessionInfo info){
        Log.d(TAG, "fileTransferTest start...");
        if(info.mode.equals("TCP")) {
            updateLog("e", "PPCS_PktSend()/PPCS_PktRecv() is not supported in TCP Relay connection mode！\n");
            return;
        }
        for (int i = 0; i < 100; i++) {
            byte[] sendByte = new byte[1024];
            Arrays.fill(sendByte, (byte) 0);
            int ret = PPCS_APIs.PPCS_PktSend(info.session, (byte) 1, sendByte, 1024);
            if (ret >= 0) {
                // With 100 iterations this holds only at i = 99, so a single summary line is
                // printed.
                if ((i % 100) == 99) {
                    updateLog("i", String.format("----->Send %d packets. (1 packets=%d Byte)\n",
                            i + 1, 1024));
                }
                // sleep 5ms between packets
                try {
                    mSleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else{
                // Only -13 and -12 get a user-visible message; every failure code is logged and
                // ends the loop.
                if (ret == -13) {
                    updateLog("e", "Session Closed TimeOUT!!\n");
                } else if (ret == -12) {
                    updateLog("e", "Session Remote Close!!\n");
                }
                Log.e(TAG, "PPCS_PktSend ret=" + ret);
                break;
            }
        }
        Log.d(TAG, "fileTransferTest exit.");
    }

    /**
     * Performs one listen run: one-time library setup, then up to repeatTimes rounds of accept,
     * handshake, test and close, then a final message to the handler.
     */
    public class ListenTesterThread extends Thread {
        /**
         * Set by stopTester from another thread; volatile so this loop and the login-check thread
         * see it without locking.
         */
        public volatile boolean stopRun;
        /**
         * Not final because run appends ':' and the CRC key before calling PPCS_Listen.
         */
        private String apiLicense;
        private final int repeatTimes;
        private final String deviceID;
        private final String crcKey;
        private final String initString;

        public ListenTesterThread(String deviceID, String apiLicense, String crcKey, String initString, int repeatTimes) {
            super();
            this.deviceID = deviceID;
            this.crcKey = crcKey;
            // A NUL terminator is appended for the init call; this terminated string is also what
            // gets stored in the history list.
            this.initString = initString + '\0';
            this.repeatTimes = repeatTimes;
            this.apiLicense = apiLicense;
        }

        @Override
        public void run() {
            super.run();
            Log.d(TAG, "ListenThread run()..");
            // Channel 0 carries the handshake; the tests themselves use channel 1.
            Byte nChannelNo = 0;
            this.stopRun = false;
            int ret;
            int nTimeout = 120;
            byte mode = ENABLE_TCP_RELAY ? (byte) 2 : (byte) 1;
            // A return of 0 means success; -2 is reported as another test holding a different init
            // string. Any non-zero result sends message 2 and ends the thread without saving
            // history or starting the login check.
            ret = initializeP2P(initString);

            if(ret == -2){
                updateLog("i", "Different InitString,  Waiting for other tests to end.\n");
            }
            if(ret != 0){
                mHandle.sendEmptyMessage(2);
                // Stop Listen
                Log.e(TAG, "ListenThread exit...");
                return;
            }

            mTesterRunFlag = true;//Listen has been successfully initialized

            // Saved with the license as given, before the CRC key is appended below.
            updateLocalHistoryList(deviceID, apiLicense, crcKey, initString);

            networkDetect();

            // E.g. license L and key K become "L:K", the string passed to PPCS_Listen and shown in
            // the log.
            if(this.crcKey != null) {
                this.apiLicense += ":" + crcKey;
            }
            //start login check
            if((mode > 0) && mLoginStatusCheckThread.stopCheck) {
                if(!mLoginStatusCheckThread.isAlive())
                    mLoginStatusCheckThread.start();
            }

            String Result = String.format("[%s] PPCS_Listen(%s, %d, %d, %d, %s)...\n\n",
                    getTimeString(), this.deviceID, nTimeout, 0, mode, this.apiLicense);

            updateLog("i", Result);

            // Each round blocks in PPCS_Listen for one client, and failed listens or checks still
            // use up a round. stopRun is checked only between rounds, which is why stopTester also
            // breaks the listen and force-closes the session.
            for (int i = 0; !this.stopRun && i < this.repeatTimes; i++) {
                if (i > 0) {
                    Log.e(TAG, (i + 1) + "-" + Result);
                }
                // Brackets the blocking call so stopTester only calls PPCS_Listen_Break while a
                // listen is pending.
                mListenRunFlag = true;
                mSessionHandle = PPCS_APIs.PPCS_Listen(this.deviceID, nTimeout, 0, mode, this.apiLicense);
                mListenRunFlag = false;
                if (mSessionHandle < 0) {
                    // -3 is reported as a timeout with no client, and any other negative handle is
                    // reported with its error text; either way the next round starts.
                    if (mSessionHandle == -3) {
                        updateLog("e", String.format("[%s] %02d-PPCS_Listen timeout, no client connect.\n",
                                getTimeString(), i + 1));
                    } else {
                        updateLog("e", String.format("[%s] %02d-PPCS_Listen failed ret=%d [%s]\n",
                                getTimeString(), i + 1, mSessionHandle, getP2PErrorMessage(mSessionHandle)));
                    }
                    continue;
                }

                st_PPCS_Session Sinfo =new st_PPCS_Session();
                ret = PPCS_APIs.PPCS_Check(mSessionHandle, Sinfo);

                // Without session details the round is abandoned and the handle closed.
                if (ret != 0) {
                    updateLog("e", String.format("[%s] %02d-Session=%d, RemoteAddr=Unknown(PPCS_Check:%d)\n",
                            getTimeString(), i + 1, mSessionHandle, ret));
                    closeSession(mSessionHandle);
                    updateLog("e", String.format("[%s] %02d-PPCS_Close(%d)\n",
                            getTimeString(), i + 1, mSessionHandle));
                    continue;
                }
                SessionInfo mSessionInfo=new SessionInfo(mSessionHandle, Sinfo);
                updateLog("i", String.format("[%s] %02d-Session=%d, RemoteAddr=%s:%d, Mode=%s",
                        getTimeString(), i + 1, mSessionHandle, mSessionInfo.remote_ip, mSessionInfo.remote_port, mSessionInfo.mode));
                //Handshake
                Random rnd = new Random();
                // A random value in 4..127 is sent as the 4 bytes from intToByte; the log shows
                // only its first byte.
                int block_size = 4 + rnd.nextInt(128-4);
                byte[] tmpbuf = intToByte(block_size);

                // Set before the write so that stopTester force-closes the session if it stops the
                // run during the handshake or the test that follows.
                mReadWriteDataFlag = true;
                long start = getTimes();
                ret = PPCS_APIs.PPCS_Write(mSessionHandle, nChannelNo, tmpbuf, tmpbuf.length);

                if (ret < 0) {
                    Log.d(TAG, (i + 1) + "-PPCS_Write failed(" + ret + ") " + getP2PErrorMessage(ret));
                    // Clears the flag and closes under the task's monitor so stopTester cannot
                    // force-close the same handle at the same moment.
                    synchronized (ListenTask.this) {
                        mReadWriteDataFlag = false;
                        closeSession(mSessionHandle);
                    }
                    continue;
                }else {
                    Log.d(TAG, String.format("%02d-PPCS_Write: ret=%d,session=%d,ch=%d,sendSize=%d ==>[%d]",
                            i + 1, ret, mSessionHandle, nChannelNo, tmpbuf.length, tmpbuf[0]));
                }

                // The reply wait is 3500 ms for TCP relay sessions and 1000 ms otherwise.
                int nTimeoutMs = mSessionInfo.mode.equals("TCP") ? 3500 : 1000;//TCP
                boolean firstPacket = true;
                // At most two reads of the 4-byte reply: a -3 result is retried once, and every
                // other outcome ends the loop after that read.
                for (int j = 0; j < 2; j++) { // Read
                    byte[] nReadSizeBuffer = new byte[4];
                    int nSizeBuffLength = 4;
                    int[] pnWritesize = new int[1];
                    pnWritesize[0] = nSizeBuffLength;
                    ret = PPCS_APIs.PPCS_Read(mSessionHandle, nChannelNo, nReadSizeBuffer, pnWritesize, nTimeoutMs);
                    long end = getTimes();
                    // Entered when the read succeeded or returned bytes despite an error code; -5,
                    // -11 or an empty read abort the handshake.
                    if (ret >= 0 || pnWritesize[0] != 0) {
                        if ((ret == -5 || ret == -11) || (pnWritesize[0] <= 0)) {
                            updateLog("i", "\n");
                            Log.d(TAG,
                                    String.format("%02d-PPCS_Read: Session=%d,CH=%d,ReadSize=%d,ret=%d[%s]\n",
                                            i + 1, mSessionHandle, nChannelNo, pnWritesize[0], ret, getP2PErrorMessage(ret)));
                            mReadWriteDataFlag = false;
                            break;
                        }else if (pnWritesize[0] > 0) {

                            if(firstPacket) { //Handshake
                                Log.d(TAG, "ReadWrite ACK done, time=" + (end - start) + "ms.");
                                updateLog("i","."+"\n");
                                firstPacket =false;

                                // Builds a 16-bit control word from the first two reply bytes, low
                                // byte first; e.g. bytes 0x0B, 0x00 give 11.
                                int nSizeBuff=  (nReadSizeBuffer[0] & 0xff) + (nReadSizeBuffer[1] << 8);
                                Log.d(TAG, String.format("%02d PPCS_Read: ret=%d,Session=%d,CH=%d,ReadSize=%d =>[%d]",
                                        i + 1, ret, mSessionHandle, nChannelNo, pnWritesize[0], nSizeBuff));

                                // Bit 0 set means the client requests a test. E.g. 11 (binary
                                // 1011) gives mode (11>>1)&3 = 1, block size (11>>3)&0xF = 1, and
                                // header and speed 0, so readWriteTester runs. With bit 0 clear no
                                // test runs and the session is simply closed.
                                if ((nReadSizeBuffer[0] & 0xff & 0x01) == 0x01) {
                                    // For a LAN session whose remote address differs from our own
                                    // LAN address, a UDP ping thread to the remote address runs
                                    // alongside the test.
                                    if (mSessionInfo.mode.equals("LAN") && !mSessionInfo.my_lan_ip.equals(mSessionInfo.remote_ip)) {
                                        new UdpPingThread(mSessionInfo.remote_ip).start();
                                    }
                                    // bits 1-2: test mode, 3-6: block size, 7-8: header size, 9-10: speed limit
                                    int testMode = (nSizeBuff >> 1) & 0x3;
                                    Log.d(TAG, "get test mode: " + testMode);
                                    int testBlockSize = ((nSizeBuff >> 3) & 0xF);
                                    int testHeaderSize = (nSizeBuff>>7) & 0x3;
                                    int testSpeedLimit = (nSizeBuff>>9) & 0x3;
                                    // The test runs synchronously on this thread; the session is
                                    // closed only after it returns.
                                    switch (testMode){
                                        case 0:
                                            fileTransferTest(mSessionInfo);
                                            break;
                                        case 1:
                                            readWriteTester(mSessionInfo, testBlockSize, testHeaderSize, testSpeedLimit);
                                            break;
                                        case 2:
                                            pktTransferTest(mSessionInfo);
                                            break;
                                        default:
                                            Log.d(TAG, String.format("the Mode(%d) Unknown!!", testMode));
                                            break;
                                    }
                                } else {
                                    mReadWriteDataFlag = false;
                                }
                                // Only the first reply is interpreted, so the read loop ends here.
                                break;
                            }
                        }
                    } else if (ret == -3) {
                        continue;
                    }else if (ret == -13) {
                        Log.e(TAG, String.format("%02d-Session Close TimeOut!!", i + 1));
                    } else if (ret == -12) {
                        Log.e(TAG, String.format("%02d-Session Remote Close!!", i + 1));
                    } else  { //ret < 0 PPCS_Read
                        Log.e(TAG, String.format("%02d-PPCS_Read failed ret=%d[%s]", i + 1, ret, getP2PErrorMessage(ret)));
                    }
                    // Close codes and other read errors reach this point and end the handshake.
                    updateLog("i","\n");
                    mReadWriteDataFlag = false;
                    break;
                }
                // Still set after a test has run or after two read timeouts: wait 300 ms before
                // closing, unless stopTester has already cleared it and force-closed the session.
                if(mReadWriteDataFlag){
                    try {
                        mSleep(300);
                    } catch (InterruptedException e) {
                        Log.e(TAG,"sleep 300ms InterruptedException: " + e.getMessage());
                    }
                    mReadWriteDataFlag = false;
                }
                // Final close for the round, under the monitor shared with stopTester.
                synchronized (ListenTask.this) {
                    mReadWriteDataFlag = false;
                    closeSession(mSessionHandle);
                }
            }

            // Reached after all rounds or after a stop; the login-check thread is woken so it
            // exits, and message 2 reports the end, the same message as the early-failure path.
            mTesterRunFlag = false;
            mLoginStatusCheckThread.interrupt();

            mHandle.sendEmptyMessage(2);
            Log.d(TAG, "ListenThread exit...");
        }
    }

    /**
     * Watches the login state with the server while the listen thread runs, and calls
     * PPCS_Listen_Break when it judges the login lost so that a blocked PPCS_Listen returns.
     */
    public class LoginStatusCheckThread extends Thread{
        /**
         * True before the thread runs and after it exits, false while it runs; the listen thread
         * checks it before starting this thread.
         */
        public boolean stopCheck;

        public LoginStatusCheckThread(){
            this.stopCheck = true;
        }

        @Override
        public void run() {
            super.run();

            this.stopCheck = false;
            Log.d(TAG, "LoginCheckThread start...");
            int nCount = 0;
            int nWrongCount = 0;
            boolean havException = false;
            // The loop ends on its own stop flag, the listen thread's stopRun, an interrupt during
            // the sleep, or a lost-login decision below.
            while(!this.stopCheck && !mListenTesterThread.stopRun) {
                try {
                    mSleep(1000);
                } catch (InterruptedException e) {
                    Log.d(TAG, "LoginCheckThread sleep InterruptedException");
                    break;
                }
                nCount++;
                // The counter ticks about once a second, so with nCount % 60 == 10 checks fall
                // near 10 s, 70 s, 130 s and so on.
                if(!this.stopCheck && !mListenTesterThread.stopRun && ((nCount % 60) == 10)) {
                    if (ENABLE_INFO_CHECK) {
                        try {
                            JSONObject json = new JSONObject(PPCS_APIs.PPCS_GetAPIInformation());
                            Log.d(TAG, "LoginCheckThread get json:" + json.toString(4));
                            int LastLoginAck = json.getInt("LastLoginAck");
                            updateLog("i", String.format(
                                    "[%s] LastLoginAck: %d Sec.\n",
                                    getTimeString(), LastLoginAck
                            ));
                            // More than 60 s since the last login acknowledgement breaks any
                            // pending listen and ends this thread; JSON errors are logged and
                            // checking continues.
                            if (LastLoginAck > 60) {
                                PPCS_APIs.PPCS_Listen_Break();
                                break;
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.getMessage());
                        }
                    } else{
                        byte[] RespArray = new byte[1];
                        int ret = PPCS_APIs.PPCS_LoginStatus_Check(RespArray);
                        // A negative status byte counts as a miss, and a non-negative one resets
                        // the miss count. 'Get Server response' is printed only when the previous
                        // check also succeeded, and havException records that some reply has come.
                        if (ret == 0) {
                            if (RespArray[0] < 0) {
                                nWrongCount++;
                            } else {
                                if (nWrongCount == 0)
                                    updateLog("i", "[" + getTimeString() + "]Get Server response！\n");
                                nWrongCount = 0;
                                havException = true;
                            }
                            // Four consecutive misses, the first and last about three minutes
                            // apart at the 60 s spacing, break the listen and end the thread. 'No
                            // Server response' prints only if no reply has come since the thread
                            // started.
                            if (nWrongCount > 3) {
                                if (!havException)
                                    updateLog("i", "[" + getTimeString() + "]No Server response！\n");
                                PPCS_APIs.PPCS_Listen_Break();
                                break;
                            }
                        } else {
                            // A failing status call ends the checker without breaking the listen.
                            Log.d(TAG, "PPCS_LoginStatus_Check fail, ret=" + ret + getP2PErrorMessage(ret));
                            break;
                        }
                    }
                }
            }
            // Marks the thread as finished whichever way the loop ended.
            this.stopCheck = true;
            Log.d(TAG, "LoginCheckThread exit...");
        }
    }
}
