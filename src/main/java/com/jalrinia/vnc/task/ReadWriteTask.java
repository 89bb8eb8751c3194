/*
 * Runs a peer-to-peer read/write tester on a background thread. ReadWriteThread initialises the
 * P2P library, records the device ID in the local history and connects, retrying up to three
 * times. It then reads one handshake byte on channel 0, replies with a packed options word, and
 * runs the file, stream or packet test chosen by mode. The task object and the thread share
 * volatile flags, so stopTester, called from another thread, can break a pending connect or
 * force-close an open session. On the normal exit path the thread closes a still-valid session,
 * clears its flags and sends message 2 to the handler.
 */
package com.jalrinia.vnc.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Holds the session handle and phase flags that the worker thread writes and stopTester reads.
 * startReadWriteTester must run before stopTester, because stopTester reads mReadWriteThread
 * without a null check.
 */
public class ReadWriteTask extends BaseTask {
    public static final String TAG = "ReadWriteTask";

    private ReadWriteThread mReadWriteThread;

    private volatile boolean mConnectRunFlag = false;  //  PPCS_Connect() running..
    /**
     * True from the handshake read on channel 0 until the end of the test, so stopTester knows a
     * session is open and must be force-closed.
     */
    private volatile boolean mReadWriteDataFlag = false;
    /**
     * Starts negative, so the final close in run is skipped when no connection was made.
     */
    private int mSessionHandle = -99;

    public ReadWriteTask(Context context, Handler handle) {
        super(context, handle);
    }

    /**
     * Each call builds and starts a new ReadWriteThread. The field keeps only the latest thread,
     * and that is the one stopTester acts on.
     */
    public void startReadWriteTester(String did, int mode, String initString, int threadNumSize, int buffSizeOpt, int readWriteMode) {
        Log.i(TAG, String.format("startReadWriteTester, deviceID:%s\nmode:%d\ninitString:%s\nthreadNum:%d\nsizeOption:%d\nsirectionMode:%d",
                                       did, mode, initString, threadNumSize, buffSizeOpt, readWriteMode));
        mReadWriteThread = new ReadWriteThread(did, initString, mode, threadNumSize, buffSizeOpt, readWriteMode);
        mReadWriteThread.start();
    }

    /**
     * Updates the init string of known DIDs in the stored history, or appends a new DIDInfo when
     * none matches, then saves the whole list back.
     */
    private void updateLocalHistoryList(String did, String initString) {
        Log.d(TAG, String.format("updateLocalHistoryList(DID: %s, InitString: %s)..", did, initString));
        List<DIDInfo> list = getHistoryDIDInfo();
        boolean isSameDID = false;
        // The loop does not stop at the first match, so every entry that isSameDID accepts gets
        // the new init string.
        for (int i = 0; i < list.size(); i++) {
            DIDInfo info = list.get(i);
            if (isSameDID(info.getDid(), did)) {
                info.setInitString(initString);
                list.set(i, info);
                isSameDID = true;
            }
        }
        if (isSameDID == false ) {
            DIDInfo newDDID = new DIDInfo(did, initString);
            list.add(newDDID);
        }
        saveHistoryDIDInfo(list);
        Log.d(TAG, "updateLocalHistoryList done, exit size: " + list.size());
    }

    @Override
    public void stopTester() {
        Log.d(TAG, "stopTester");
        // Runs only once per thread. It sets stopRun, calls PPCS_Connect_Break if a connect call
        // may be blocking, and force-closes the session if the data phase has started.
        if (mReadWriteThread.stopRun != true) {
            mReadWriteThread.stopRun = true;
            if (mConnectRunFlag) {
                PPCS_APIs.PPCS_Connect_Break();
                updateLog("i", "\nStopTester call PPCS_Connect_Break()..\n");
            }
            if (mReadWriteDataFlag) {
                // Cleared before the force-close so that the worker's final cleanup skips its 300
                // ms wait.
                mReadWriteDataFlag = false;
                int ret = PPCS_APIs.PPCS_ForceClose(mSessionHandle);
                if (ret == 0) {
                    updateLog("i", String.format("\nStopTester call PPCS_ForceClose(%d) success!\n", mSessionHandle));
                } else {
                    updateLog("i", String.format("\nStopTester call PPCS_ForceClose(%d) %s\n", mSessionHandle, getP2PErrorMessage(ret)));
                }
            }
        }
        Log.d(TAG, "stopTester done.");
    }

    /**
     * Receives a file on channel 1 into the external cache directory until a read fails, then logs
     * the size, the elapsed time and the throughput.
     */
    private void fileTransferTest(SessionInfo SInfo) {
        updateLog("i", String.format("[%s] FileTransferTest start..\n", getTimeString()));

        File path = mContext.getExternalCacheDir();
        File tmpFile = new File(path, "2.7z");
        if (tmpFile.exists()) tmpFile.delete();

        // watch the data channel's buffer while the file is received
        CheckBufferThread check_buffer = new CheckBufferThread(SInfo.session, (byte) 1);
        check_buffer.start();

        FileOutputStream fos = null;
        try {
            tmpFile.createNewFile();
            fos = new FileOutputStream(tmpFile, true);

            long startTime = getTimes();
            byte[] buf = new byte[1024 * 256];
            int[] rSize = new int[1];
            int totalReadByte = 0;

            while (true) {
                // rSize is reset before every call because PPCS_Read overwrites it with the number
                // of bytes actually read.
                rSize[0] = buf.length;
                int ret = PPCS_APIs.PPCS_Read(SInfo.session, (byte) 1, buf, rSize, -1);

                // Bytes are counted whenever rSize is positive and ret is neither -5 nor -11, so
                // data returned together with -3 is still kept.
                if (ret != -5 && ret != -11 && rSize[0] > 0) {
                    totalReadByte += rSize[0];
                    fos.write(buf, 0, rSize[0]);
                }

                // A -3 return lets the loop keep reading; any other negative value ends the
                // transfer.
                if (ret < 0 && ret != -3) {
                    if (ret == -13) {
                        updateLog("e", "\nSession Close TimeOut!!\n");
                    } else if (ret == -12) {
                        Log.e(TAG, "\nSession Remote Close!!\n");
                    } else {
                        updateLog("e", String.format("\nPPCS_Read failed(%d) [%s]\n", ret, getP2PErrorMessage(ret)));
                    }
                    break;
                }

                // A dot is printed only when the running total lands exactly on a MiB boundary,
                // for example after every fourth full 256 KiB read. A -3 with nothing read is
                // excluded, so an idle read does not repeat the dot at the same total.
                if (!(ret == -3 && rSize[0] == 0) && totalReadByte % (1024 * 1024) == 0) {
                    updateLog("i", ". ");
                }
            }
            long costTime = getTimes() - startTime;
            // Bytes per millisecond, printed as KByte/sec. For example, 10485760 bytes in 5000 ms
            // gives 2097.15, which is above 1024, so it prints 2.05 MByte/sec.
            double speed = 1.0 * totalReadByte / costTime;

            // Stops the buffer watcher only after the read loop has ended.
            check_buffer.stopCheck = true;

            updateLog("i", String.format("\n[%s] File Transfer done!! RemoteAddr=%s:%d, Mode=%s ReadSize=%d Byte(%.2f MByte), Time:%.3f sec",
                    getTimeString(), SInfo.remote_ip, SInfo.remote_port, SInfo.mode,
                    totalReadByte, totalReadByte / (1024.0 * 1024.0), costTime / 1000.0));
            if (speed > 1024)
                updateLog("i", String.format("(%.2f MByte/sec)\n", speed / 1024.0));
            else
                updateLog("i", String.format("(%.2f KByte/sec)\n", speed));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "fileTransferTest exit ...");
    }

    /**
     * Receives fixed 1024-byte packets on channel 1 and checks their size and sequence tag. It
     * refuses TCP relay sessions and ends on the first negative PktRecv result.
     */
    private void pktTransferTest(SessionInfo SInfo) {

        if (SInfo.mode.equals("TCP")) {
            updateLog("e", "PPCS_PktSend()/PPCS_PktRecv() is not supported in TCP Relay connection mode\uff01\n");
            return;
        }

        updateLog("i", String.format("[%s] pktTransferTest start ...\n", getTimeString()));
        int expPktTag = 0;
        int cnt = 0;
        while (true) {
            byte[] pkt = new byte[1024];
            int[] nPktSize = {1024};
            int ret = PPCS_APIs.PPCS_PktRecv(SInfo.session, (byte) 1, pkt, nPktSize, -1);
            if (ret < 0) {
                if (ret == -13)
                    Log.d(TAG, "Session Close TimeOut!!");
                else if (ret == -12)
                    Log.d(TAG, "Session Remote Close!!");
                else
                    Log.d(TAG, String.format("PPCS_PktRecv failed ret=%d[%s]", ret, getP2PErrorMessage(ret)));

                updateLog("d", String.format("[%s] PktTransferTest done!", getTimeString()));
                break;
            }

            // A wrong size is only logged; the packet is still checked and counted.
            if (nPktSize[0] != 1024) {
                updateLog("e", String.format("Packet size error!! PktSize=%d, should be %d\n", nPktSize[0], 1024));
            }

            // The first byte is a tag cycling 0 to 99. A mismatch is reported, and the next
            // expected tag is then resynced from the received one.
            if (expPktTag != pkt[0]) {
                updateLog("i", String.format("Packet lost detect!! value=%d(should be: %d)\n", pkt[0], expPktTag));
            }
            // For example, a tag of 99 makes the next expected tag 0.
            expPktTag = (pkt[0] + 1) % 100;

            // cnt starts at 0, so the count is logged after packets 100, 200 and so on.
            if (cnt % 100 == 99)
                updateLog("i", String.format("----->Recv %d packets. (1 packets=%d byte)\n", cnt + 1, 1024));
            cnt++;
        }
    }

    public class ReadWriteThread extends Thread {

        String deviceID;
        String initString;
        int threadNum;
        int sizeOption;
        int directionMode;
        int mode;

        /**
         * Set by stopTester and, at the end of run, by the thread itself. It is checked before
         * each connect attempt.
         */
        public volatile boolean stopRun;

        ReadWriteThread(String did, String init_string, int _mode, int threadNumSize, int buffSizeOpt, int readWriteMode) {
            deviceID = did;
            // A NUL terminator is appended, and this terminated string is what gets saved to
            // history and passed to the connect calls.
            initString = init_string + '\0';
            mode = _mode;
            threadNum = threadNumSize;
            sizeOption = buffSizeOpt;
            directionMode = readWriteMode;
            stopRun = false;
        }

        @Override
        public void run() {
            super.run();

            Log.d(TAG, "readWriteThread start...");

            // The connect option byte depends on ENABLE_TCP_RELAY and is the same on every
            // attempt.
            byte byOption = ENABLE_TCP_RELAY ? (byte) 0x7A : (byte) 0x7E;
            int initRet = initializeP2P(initString);
            boolean isConnectByServer = false;
            // A -2 result does not abort; it switches to PPCS_ConnectByServer with this init
            // string. Any other nonzero result notifies the handler and ends the thread before any
            // flag is set.
            if (initRet == -2) {
                updateLog("i", "Already init with different initString!");
                isConnectByServer = true;
            } else if (initRet != 0) {
                mHandle.sendEmptyMessage(2);
                Log.d(TAG, "readWriteThread exit...");
                return;
            }

            mTesterRunFlag = true;

            updateLocalHistoryList(deviceID, initString);

            SessionInfo SInfo = null;

            if (isConnectByServer) {
                networkDetectByServer(initString);
                updateLog("i", String.format("[%s] PPCS_ConnectByServer(%s, 0x%02X, %d, %s)...\n\n", getTimeString(), deviceID, byOption, 0, initString));
            } else {
                networkDetect();
                updateLog("i", String.format("[%s] PPCS_Connect(%s, 0x%02X, %d)...\n\n", getTimeString(), deviceID, byOption, 0));
            }

            // only a connect timeout (-3) is retried
            for (int i = 0; i < 3; i++) {
                // The flag is raised before stopRun is checked. If stopTester sets stopRun after
                // this check, it still sees the flag and calls PPCS_Connect_Break on the call
                // below.
                mConnectRunFlag = true;
                if (stopRun) {
                    mConnectRunFlag = false;
                    break;
                }
                if (isConnectByServer) {
                    mSessionHandle = PPCS_APIs.PPCS_ConnectByServer(deviceID, byOption, 0, initString);
                }
                else {
                    mSessionHandle = PPCS_APIs.PPCS_Connect(deviceID, byOption, 0);
                }
                mConnectRunFlag = false;

                //if ret < 0
                if (mSessionHandle < 0) {
                    updateLog("e", String.format("[%s] PPCS_Connect failed ret=%d [%s]\n", getTimeString(), mSessionHandle, getP2PErrorMessage(mSessionHandle)));
                    // Only this code loops again. Any other negative handle ends the attempts with
                    // SInfo still null.
                    if (mSessionHandle == -3) continue;
                    break;
                } else {
                    st_PPCS_Session Sinfo = new st_PPCS_Session();
                    int nRet = PPCS_APIs.PPCS_Check(mSessionHandle, Sinfo);
                    if (nRet == 0) {
                        SInfo = new SessionInfo(mSessionHandle, Sinfo);

                        // A UDP ping thread is started only for LAN sessions whose remote IP
                        // differs from the local LAN IP.
                        if (SInfo.mode.equals("LAN") && !SInfo.my_lan_ip.equals(SInfo.remote_ip)) {
                            UdpPingThread pingThread = new UdpPingThread(SInfo.remote_ip);
                            pingThread.start();
                        }

                        updateLog("i", String.format("----------- Session info: %s -----------\n", mSessionHandle));
                        updateLog("i", String.format("Socket: %d\n", SInfo.skt));
                        updateLog("i", String.format("Remote Addr: %s:%d\n", SInfo.remote_ip, SInfo.remote_port));
                        updateLog("i", String.format("My Lan Addr: %s:%d\n", SInfo.my_lan_ip, SInfo.my_lan_port));
                        updateLog("i", String.format("My Wan Addr: %s:%d\n", SInfo.my_wan_ip, SInfo.my_wan_port));
                        updateLog("i", String.format("Connection time: %d second before\n", SInfo.connect_time));
                        updateLog("i", String.format("DID: %s\n", SInfo.did));
                        updateLog("i", String.format("I am %s\n", (SInfo.is_device ? "Device" : "Client")));
                        updateLog("i", String.format("Connection mode: %s\n", SInfo.mode));
                        updateLog("i", "---------- End of Session info ----------\n");
                        break;
                    } else {
                        updateLog("e", String.format("[%s] Session=%d, RemoteAddr=Unknown(PPCS_Check:%d)\n", getTimeString(), mSessionHandle, nRet));
                        // The session is closed here. Storing nRet in the handle means the final
                        // close is skipped whenever that result is negative.
                        closeSession(mSessionHandle);
                        mSessionHandle = nRet;
                        break;
                    }
                }
            }

            // The handshake timeout is 3500 ms for TCP relay and 1000 ms otherwise. The value 1
            // for a null SInfo is never used, because the loop breaks at once.
            int nTimeout = 1000;
            if (SInfo == null) {
                nTimeout = 1;
            } else if (SInfo.mode.equals("TCP")) {
                nTimeout = 500 * 7;
            } else {
                nTimeout = 1000;
            }

            // wait for the handshake byte on the system channel, then reply with the test options
            for (int i = 0; i < 2; i++) {
                if (SInfo == null) break;

                byte[] btBuf = new byte[1];
                int[] nReadSize = {1};
                mReadWriteDataFlag = true;
                long startTime = getTimes();
                int ret = PPCS_APIs.PPCS_Read(SInfo.session, (byte) 0, btBuf, nReadSize, nTimeout);
                // A negative ret counts as failure only when no byte arrived, so a byte delivered
                // with an error code is still treated as the handshake.
                if (ret < 0 && nReadSize[0] == 0) {
                    if (ret == -13)
                        Log.e(TAG, String.format("%02d-Session Close TimeOut!!", i));
                    else if (ret == -12)
                        Log.e(TAG, String.format("%02d-Session Remote Close!!", i));
                    else if (ret == -3)
                        continue;
                    else
                        Log.e(TAG, String.format("%02d-PPCS_Read failed ret=%d[%s]", i, ret, getP2PErrorMessage(ret)));

                    mReadWriteDataFlag = false;
                    break;
                } else {
                    // Bit 0 is always set, mode goes at bit 1, threadNum at bit 3, sizeOption at
                    // bit 7 and directionMode at bit 9. For example, threadNum 4, sizeOption 2,
                    // directionMode 1 and mode 1 give 32|256|512|2|1 = 803.
                    if (ret != -5 && ret != -11 && nReadSize[0] > 0) {
                        Log.d(TAG, String.format("%02d-PPCS_Read: ret=%d,Session=%d,CH=%d,ReadSize=%d => [%d]", i, ret, SInfo.session, (byte) 0, nReadSize[0], btBuf[0]));
                        // pack the test options into the ACK word
                        int word =  ((((byte) (threadNum & 0xFF)) << 3) |
                                (((byte) (sizeOption & 0xFF)) << 7) |
                                (((byte) (directionMode & 0xFF)) << 9) |
                                (mode << 1) |
                                (1));
                        byte[] byValue = intToByteArray(word);
                        int ret2 = PPCS_APIs.PPCS_Write(SInfo.session, (byte) 0, byValue, byValue.length);
                        long endTime = getTimes();
                        if (ret2 < 0) {
                            Log.d(TAG,
                                    String.format("PPCS_Write: Session=%d,CH=%d,SendSize=%d,Data:[%d],ret=%d [%s]",
                                            SInfo.session,
                                            (byte) 0,
                                            byValue.length,word, ret2, getP2PErrorMessage(ret2)));
                            // If the ACK write fails, no test runs and the loop ends.
                            break;
                        } else {
                            long costTime = endTime - startTime;
                            Log.d(TAG, "ReadWrite ACK done, time=" + costTime + "ms.");
                        }

                        Log.d(TAG, String.format("PPCS_Write: ret=%d,Session=%d,CH=%d,SendSize=%d => [%d]", ret2, SInfo.session, (byte) 0, byValue.length, word));

                        Log.d(TAG, "read write tester mode: " + mode);
                        // Each test blocks until its own loop ends. A mode outside 0 to 2 runs
                        // nothing.
                        switch (mode) {

                            case 0:
                                fileTransferTest(SInfo);
                                break;
                            case 1:
                                readWriteTester(SInfo, threadNum, sizeOption, directionMode);
                                break;
                            case 2:
                                pktTransferTest(SInfo);
                                break;
                        }
                        // After one handshake and test, the second read attempt is not made.
                        break;
                    } else {
                        Log.d(TAG, String.format("%02d-PPCS_Read: Session=%d,CH=%d,ReadSize=%d,ret=%d [%s]", i, mSessionHandle, (byte) 0, nReadSize[0], ret, getP2PErrorMessage(ret)));
                    }
                }
            }

            // Still true only if stopTester did not clear it. In that case the thread waits 300 ms
            // before closing the session.
            if (mReadWriteDataFlag) {
                Log.d(TAG, "sleep 300ms.");
                try {
                    mSleep(300);
                } catch (InterruptedException e) {
                    Log.e(TAG, "sleep 300ms InterruptedException: " + e.getMessage());
                }
                mReadWriteDataFlag = false;
            }

            // Skipped when no session was opened, or after a failed PPCS_Check has stored a
            // negative result in the handle.
            if (mSessionHandle >= 0) {
                closeSession(mSessionHandle);
            }

            mTesterRunFlag = false;
            stopRun = true;
            // Message 2 is sent both here and on the early init-failure return.
            mHandle.sendEmptyMessage(2);
            Log.d(TAG, "readWriteThread exit...");
        }
    }


}
