/*
 * Runs a repeated connection test against one device ID over the PPCS peer-to-peer library and
 * reports results through updateLog and a message to the handler. A start method builds a
 * ConnectionTesterThread, which initialises P2P, saves the device in the local history list, runs
 * network detection, then connects repeatedly, exchanging one byte per session and closing it.
 * Timings and session modes are collected into a summary. stopTester runs on another thread and
 * relies on the volatile flags and session handle set by the tester thread to break a pending
 * connect or force-close a session in use.
 */
package com.jalrinia.vnc.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jalrinia.vnc.util.P2P_StringEncDec;
import com.jalrinia.vnc.util.WakeupUtil;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectionTask extends BaseTask {

	public final static String TAG = "ConnectionTask";
	/**
	 * True only while PPCS_Connect or PPCS_ConnectByServer is in progress, so stopTester knows
	 * whether to call PPCS_Connect_Break.
	 */
	private volatile boolean mConnectRunFlag = false;
	/**
	 * True only during the read/write exchange on an open session, so stopTester knows whether to
	 * force-close mSessionHandle; stopTester clears it before closing.
	 */
	private volatile boolean mReadWriteDataFlag = false;
	/**
	 * Written by the tester thread and read by stopTester, so it is volatile; it holds a negative
	 * error code after a failed connect.
	 */
	private volatile int mSessionHandle = -99;
	/**
	 * Holds the most recently started tester; stopTester reads its stopRun flag, so a start method
	 * must run before stopTester.
	 */
	private ConnectionTesterThread mConnectionThread;

	public ConnectionTask(Context context, Handler handle) {
		super(context, handle);
	}

	/**
	 * Handler message 2 is sent whether or not initialisation succeeds, so the caller gets the
	 * same completion signal on both paths.
	 */
	public void checkNetwork(String initString) {
		Log.d(TAG, "checkNetwork: " + initString);
		int ret;
		ret = initializeP2P(initString);
		if (ret != 0) {
			mHandle.sendEmptyMessage(2);
			Log.d(TAG, "checkNetwork exit...");
			return;
		}
		networkDetect();
		mHandle.sendEmptyMessage(2);
	}

	public void startConnectionTester(final String DID, final String InitString, final int EnableLanSearch, final int delaySec,
			final int repeat) {

		Log.d(TAG, String.format("startConnect(did: %s, initString: %s, mode: %d, delaySec: %d, repeat: %d)..", DID, InitString, EnableLanSearch,
				delaySec, repeat));

		mConnectionThread = new ConnectionTesterThread(DID, InitString, EnableLanSearch, delaySec, repeat);
		mConnectionThread.start();
	}

	/**
	 * Unlike the five-argument form, this form adds wakeup queries to each attempt and stores the
	 * key and IPs in the history list.
	 */
	public void startConnectionTester(final String DID, final String InitString, final int EnableLanSearch, final int delaySec, final int repeat,
			final String wakeupKey, final String ip1, final String ip2, final String ip3) {

		Log.d(TAG, String.format("startConnect(did: %s, initString: %s, mode: %d, delaySec: %d, repeat: %d, wakeupKey: %s, ip1: %s, ip2: %s, ip3: %s)..",
				DID, InitString, EnableLanSearch, delaySec, repeat, wakeupKey, ip1, ip2, ip3));

		mConnectionThread = new ConnectionTesterThread(DID, InitString, EnableLanSearch, delaySec, repeat, wakeupKey, ip1, ip2, ip3);
		mConnectionThread.start();
	}

	public class ConnectionTesterThread extends Thread {

		private final String deviceID;
		private final String initString;
		private final int mode;
		private final int delaySec;
		private final int repeat;
		private String wakeupKey, ip1, ip2, ip3;
		/**
		 * Set by stopTester from another thread; the loop checks it before each attempt and before
		 * sleeping, so a stop takes effect after the current attempt.
		 */
		public volatile boolean stopRun;

		ConnectionTesterThread(String did, String initString, int EnableLanSearch, int delaySec, int repeat) {
			this.deviceID = did;
			this.initString = initString;
			this.mode = EnableLanSearch;
			this.delaySec = delaySec;
			this.repeat = repeat;
		}

		ConnectionTesterThread(String did, String initString, int EnableLanSearch, int delaySec, int repeat, String wakeupKey, String ip1,
				String ip2, String ip3) {
			this.deviceID = did;
			// Only this constructor appends a NUL terminator; that terminated string is what
			// initializeP2P, ConnectByServer and the history list receive.
			this.initString = initString + '\0';
			this.mode = EnableLanSearch;
			this.delaySec = delaySec;
			this.repeat = repeat;
			this.wakeupKey = wakeupKey;
			this.ip1 = ip1;
			this.ip2 = ip2;
			this.ip3 = ip3;
		}

		@Override
		public void run() {

			super.run();
			Log.d(TAG, "ConnectionThread start...");

			final int INITIAL_DATA_LEN = 60;
			Byte CH = 0;
			String wakeup_log = "";
			stopRun = false;
			byte[] initial_data = new byte[INITIAL_DATA_LEN];
			Arrays.fill(initial_data, (byte) 0);
			int ret, bEnableLanSearch = 0;

			// Maps the user mode to the flag byte passed to the connect call; any other mode
			// leaves it 0, and modes 5, 7 and 8 depend on ENABLE_TCP_RELAY.
			switch (mode) {
			case 1:
				bEnableLanSearch = 1;
				break;
			case 2:
				bEnableLanSearch = 0x1E;
				break;
			case 3:
				bEnableLanSearch = 0x1F;
				break;
			case 4:
				bEnableLanSearch = 4;
				break;
			case 5:
				bEnableLanSearch = (ENABLE_TCP_RELAY ? 0x7A : 0x7E);
				break;
			case 6:
				bEnableLanSearch = 0x5E;
				break;
			case 7:
				bEnableLanSearch = (ENABLE_TCP_RELAY ? 0x7B : 0x7E);
				break;
			case 8:
				bEnableLanSearch = (ENABLE_TCP_RELAY ? 0x7C : 0x5E);
				break;
			}
			Log.d(TAG, "bEnableLanSearch: " + bEnableLanSearch);

			// StringEnc
			List<String> list = new ArrayList<String>();
			// The wakeup query payload is encoded once here and reused on every attempt; the IP
			// list is only filled on this path.
			if (wakeupKey != null && bEnableLanSearch != 4) {

				String dataStr = "DID=" + this.deviceID + "&";
				// Encodes "DID=<id>&" with the wakeup key into the 60-byte zero-filled buffer; a
				// negative result ends the thread before P2P is initialised.
				ret = P2P_StringEncDec.iPN_StringEnc(wakeupKey.getBytes(), dataStr.getBytes(), initial_data, initial_data.length);
				if (ret < 0) {
					updateLog("i", "***WakeUp Query Cmd StringEncode failed!\n");
					mHandle.sendEmptyMessage(2);
					Log.d(TAG, "ConnectionThread exit...");
					return;
				}

				if (this.ip1 != null)
					list.add(ip1);
				if (this.ip2 != null)
					list.add(ip2);
				if (this.ip3 != null)
					list.add(ip3);
			}

			boolean bNetworkConnectByServer = false;

			// Init
			ret = initializeP2P(this.initString);
			// A -2 result is not fatal: the library is already initialised with another string, so
			// this run switches to the ByServer detect and connect calls, which take the init
			// string explicitly.
			if (ret == -2) {
				updateLog("i", "Already init with different initString!");
				bNetworkConnectByServer = true;
			} else if (ret != 0) {
				mHandle.sendEmptyMessage(2);
				Log.d(TAG, "ConnectionThread exit...");
				return;
			} else {
				bNetworkConnectByServer = false;
			}

			mTesterRunFlag = true;

			// Save History device list
			updateLocalHistoryList(deviceID, initString, wakeupKey, ip1, ip2, ip3);

			// NetworkDetect
			if (bNetworkConnectByServer)
				networkDetectByServer(this.initString);
			else
				networkDetect();

			// Mode 4 only performs network detection, so the thread stops here without any connect
			// attempt.
			if (bEnableLanSearch == 4) {
				mTesterRunFlag = false;
				mHandle.sendEmptyMessage(2);
				Log.d(TAG, "ConnectionThread exit...");
				return;
			}

			// Times and Time bracket each connect call; the later division by 1000 to print
			// seconds shows these values are milliseconds.
			long Times = 0, Time = 0, Max = 0, Min = 0, Average = 0, read_write_time = 0;

			long LAN = 0, P2P = 0, RLY = 0, TCP = 0, Success = 0;

			int i;
			// i ends as the number of attempts actually started, which may be below repeat after a
			// stop, and the summary divides by it.
			for (i = 0; i < repeat && !stopRun; ++i) {

				// Copied per attempt because a TCP-mode session raises it for this attempt only.
				int delaySec = this.delaySec;
				read_write_time = 0;

				// UDP_WakeUp
				if (wakeupKey != null) {

					updateLog("i", String.format("[%s] Wakeup_Query(DID=%s)...\n", getTimeString(), this.deviceID));

					// -99 is logged as no server response and -2 adds nothing; any other value is
					// printed with the three lastLogin entries WakeupUtil keeps.
					ret = WakeupUtil.Wakeup_Query(initial_data, this.wakeupKey, list);
					if (ret == -99) {

						wakeup_log = "LastSleepLogin=(NoRespFromServer), ";

					} else if (ret == -2) {

						wakeup_log = "";

					} else {

						wakeup_log = String.format("LastSleepLogin=%d(%d,%d,%d)", ret, WakeupUtil.lastLogin[0], WakeupUtil.lastLogin[1],
								WakeupUtil.lastLogin[2]);
					}
				}

				String log = "";
				if (bNetworkConnectByServer) {
					log = String.format("PPCS_ConnectByServer(%s, 0x%02X, 0, %s)...\n\n", this.deviceID, (byte) bEnableLanSearch, this.initString);
				} else {
					log = String.format("PPCS_Connect(%s, 0x%02X, 0)...\n\n", this.deviceID, (byte) bEnableLanSearch);
				}

				// Only the first attempt's connect line goes to the user log; later ones go to
				// logcat alone to keep the visible log short.
				if (i == 0) {
					updateLog("i", "[" + getTimeString() + "] " + log);
				} else {
					Log.d(TAG, "[" + getTimeString() + "]" + (i + 1) + " - " + log);
				}

				// Connect
				mConnectRunFlag = true;
				// Runs inside the mConnectRunFlag window, so a stop during this blocking call can
				// break it.
				if (bNetworkConnectByServer) {
					Times = getTimes();
					mSessionHandle = PPCS_APIs.PPCS_ConnectByServer(this.deviceID, (byte) bEnableLanSearch, 0, this.initString);
					Time = getTimes();
				} else {
					Times = getTimes();
					mSessionHandle = PPCS_APIs.PPCS_Connect(this.deviceID, (byte) bEnableLanSearch, 0);
					Time = getTimes();
				}
				mConnectRunFlag = false;

				// Connect failed
				String timeString = getTimeString();
				if (mSessionHandle < 0) {
					updateLog("e", String.format("[%s] %02d-%sConnect failed Time=%.2f sec ret=%d[%s]\n", timeString, (i + 1), wakeup_log,
							(double) (Time - Times) / 1000, mSessionHandle, getP2PErrorMessage(mSessionHandle)));
				} else // Connect succeed
				{
					// The first success seeds Min, since Min starts at 0 and would otherwise never
					// be lowered.
					if (Success == 0)
						Min = Time - Times;

					if ((Time - Times) > Max) {
						Max = Time - Times;
					}
					if ((Time - Times) < Min) {
						Min = Time - Times;
					}

					// Success and Average count every non-negative handle, including those whose
					// PPCS_Check fails, so the LAN, P2P, RLY and TCP counts can add up to less
					// than Success.
					Success++;
					Average += (Time - Times);

					st_PPCS_Session session = new st_PPCS_Session();

					// get session status
					if ((ret = PPCS_APIs.PPCS_Check(mSessionHandle, session)) == 0) {
						// Mode 0 is split into LAN or P2P by checkIsLanIP on the local and remote
						// IPs; 1 is RLY and any other value is TCP.
						String mode;
						if (session.getMode() == 0) {
							if (checkIsLanIP(session.getMyLocalIP(), session.getRemoteIP())) {
								mode = "LAN";
								++LAN;
							} else {
								mode = "P2P";
								++P2P;
							}
						} else if (session.getMode() == 1) {
							mode = "RLY";
							++RLY;
						} else {
							mode = "TCP";
							++TCP;
							// TCP sessions wait at least 3 seconds before the next attempt, e.g.
							// delaySec 1 becomes 3.
							delaySec = Math.max(3, this.delaySec);
						}

						// Show session info
						updateLog(
								"i",
								String.format("[%s] %02d-%sSession=%d, RemoteAddr=%s:%d, Mode=%s, Time=%.2f sec", timeString, (i + 1), wakeup_log,
										mSessionHandle, session.getRemoteIP(), session.getRemotePort(), mode, (double) (Time - Times) / 1000));

						byte[] data = new byte[1];
						int[] length = new int[1];
						int timeout;

						// TCP sessions get a 3500 ms read timeout, others 1000 ms.
						if (mode.equals("TCP"))
							timeout = 3500;
						else
							timeout = 1000;

						read_write_time = getTimes();
						// At most two reads; a timeout (-3) or an empty -5 or -11 read moves to
						// the second try, while -12, -13, other errors or any completed write end
						// the exchange.
						for (int j = 0; j < 2; ++j) {

							mReadWriteDataFlag = true;

							// length is in/out: set to the one byte wanted before each read, then
							// the read stores how much actually arrived.
							length[0] = 1;
							ret = PPCS_APIs.PPCS_Read(mSessionHandle, CH, data, length, timeout);
							if (ret < 0 && length[0] == 0) {
								if (ret == -3) {
									// Read timed out, try again
								} else if (ret == -13) {
									Log.d(TAG, String.format("%02d-Session Close TimeOut!!", (i + 1)));
									break;
								} else if (ret == -12) {
									Log.d(TAG, String.format("%02d-Session Remote Close!!", (i + 1)));
									break;
								} else {
									Log.d(TAG, String.format("%02d-PPCS_Read failed ret=%d[%s]", (i + 1), ret, getP2PErrorMessage(ret)));
									break;
								}
							} else if (ret == -5 || ret == -11 || length[0] <= 0) {
								Log.d(TAG,
										String.format("%02d PPCS_Read: Session=%d,CH=%d,ReadSize=%d,ret=%d [%s]", (i + 1), mSessionHandle, CH,
												length[0], ret, getP2PErrorMessage(ret)));
							} else {
								updateLog("i", ".");
								Log.d(TAG,
										String.format("%02d PPCS_Read: ret=%d,Session=%d,CH=%d,ReadSize=%d => [%d]", (i + 1), ret, mSessionHandle,
												CH, length[0], data[0]));

								// Echoes the received byte with its lowest bit cleared, e.g. 7 is
								// sent back as 6.
								int value = data[0] & 0xfe;
								byte[] send = intToByteArray(value);
								ret = PPCS_APIs.PPCS_Write(mSessionHandle, CH, send, send.length);

								if (ret >= 0) {
									Log.d(TAG, String.format("%02d PPCS_Write: ret=%d,session=%d,ch=%d, sendSize=%d ==>[%d]", (i + 1), ret,
											mSessionHandle, CH, send.length, value));
									break;
								} else {
									Log.e(TAG, "PPCS_Write failed ret=" + ret + " " + getP2PErrorMessage(ret));
									break;
								}
							}
						}
						// read_write_time becomes the time spent on the exchange and is later
						// subtracted from the delay.
						mReadWriteDataFlag = false;
						read_write_time = getTimes() - read_write_time;
						Log.d(TAG, String.format("read/write ack done. time = %d ms.", read_write_time));

						updateLog("d", "\n");
						closeSession(mSessionHandle); // Close device and release connect
														// channel.

					} else // get sesstion status failed
					{
						// continue skips the inter-attempt sleep, so the next attempt starts at
						// once.
						updateLog("e", String.format("[%s] %02d-Session=%d,RemoteAddr=Unknown(PPCS_Check:%d)\n", timeString, (i + 1), mSessionHandle,
								ret));
						closeSession(mSessionHandle); // Close device and release connect
								// channel.
						continue;
					}
				}

				// Sleeps the delay minus the exchange time, e.g. delaySec 2 and a 300 ms exchange
				// give 1700 ms; there is no sleep after the last attempt or once stopped.
				if ((delaySec * 1000 - read_write_time) > 0 && !stopRun && (i + 1) < this.repeat) {
					try {
						Log.d(TAG, "sleep time(ms): " + (delaySec * 1000 - read_write_time));
						mSleep(delaySec * 1000 - read_write_time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.d(TAG, "sleep done.");
				}
			}

			mTesterRunFlag = false;

			updateLog("i", "---------------------------------------------\n");
			updateLog("i", String.format("Total Connection times: %d, Success: %d", i, Success));
			// Success greater than 0 implies i greater than 0, so the percentage and average
			// divisions have non-zero divisors; e.g. connects of 800 and 1200 ms average 1.00 sec.
			if (Success > 0) {
				updateLog("i",
						String.format("(%.2f%%, max=%.2f sec average=%.2f sec min=%.2f sec)\n", (double) Success * 100 / i,
								(double) Max / 1000, (double) Average / 1000 / Success, (double) Min / 1000));

				updateLog("i", String.format("LAN: %d (%.2f%%), P2P: %d (%.2f%%), RLY: %d (%.2f%%), TCP: %d (%.2f%%)\n", LAN,
						(double) (LAN) * 100 / Success, P2P, (double) (P2P) * 100 / Success, RLY, (double) (RLY) * 100 / Success, TCP, (double) (TCP)
								* 100 / Success));
			} else {
				updateLog("i", "\nLAN: 0 (0.00%), P2P: 0 (0.00%), RLY: 0 (0.00%), TCP: 0 (0.00%)\n");
			}

			mHandle.sendEmptyMessage(2);
			Log.d(TAG, "ConnectionThread exit...");
		}
	}

	/**
	 * Updates the entry whose DID matches or appends a new one, then saves the whole list.
	 */
	private void updateLocalHistoryList(String did, String initString, String wakeupKey, String ip1, String ip2, String ip3) {

		Log.d(TAG, String.format("updateLocalHistoryList(DID: %s, InitString: %s, WakeupKey: %s, IP1: %s, IP2: %s, IP3: %s)..", did, initString,
				wakeupKey, ip1, ip2, ip3));

		boolean bFound = false;

		List<DIDInfo> DIDInfos = getHistoryDIDInfo();
		for (int i = 0; i < DIDInfos.size(); ++i) {
			DIDInfo info = DIDInfos.get(i);
			if (isSameDID(info.getDid(), did)) {
				info.setInitString(initString);
				// Without a wakeup key the stored key and IPs are kept, so a plain connect does
				// not erase earlier wakeup settings.
				if (wakeupKey != null) {
					info.setWakeupKey(wakeupKey);
					info.setIp1(ip1);
					info.setIp2(ip2);
					info.setIp3(ip3);
				}
				DIDInfos.set(i, info);
				bFound = true;
				break;
			}
		}

		if (!bFound) {
			DIDInfos.add(new DIDInfo(did, initString, wakeupKey, ip1, ip2, ip3));
		}

		saveHistoryDIDInfo(DIDInfos);

		Log.d(TAG, "updateLocalHistoryList done, exit size: " + DIDInfos.size());
	}

	@Override
	public void stopTester() {

		Log.d(TAG, "stopTester");

		// The stopRun check makes repeated calls do the break and force-close only once per
		// tester.
		if (!mConnectionThread.stopRun) {
			mConnectionThread.stopRun = true;
			int ret;
			// Interrupts a blocking connect so the tester thread can reach its stop check.
			if (mConnectRunFlag) {
				ret = PPCS_APIs.PPCS_Connect_Break();
				updateLog("i", "\nStopTester call PPCS_Connect_Break()..\n");
			}
			// Clearing the flag first means a second stopTester does not force-close the same
			// handle again.
			if (mReadWriteDataFlag) {
				mReadWriteDataFlag = false;
				ret = PPCS_APIs.PPCS_ForceClose(mSessionHandle);
				if (ret == 0) {
					updateLog("i", String.format("\nStopTester call PPCS_ForceClose(%d) success!\n", mSessionHandle));
				} else {
					updateLog("i", String.format("\nStopTester call PPCS_ForceClose(%d) %s\n", mSessionHandle, getP2PErrorMessage(ret)));
				}
			}
		}

		Log.d(TAG, "stopTester done.");
	}

}
