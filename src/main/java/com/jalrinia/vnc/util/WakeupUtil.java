/*
 * Asks a list of hosts over UDP for a LastLogin value and reports the smallest valid one. For each
 * host, Wakeup_Query sends the caller's packet to port 12305 and waits up to two seconds for a
 * reply. It decodes the reply with P2P_StringEncDec and the key, then parses the &-separated
 * name=value items into the static lastLogin array at that host's index. getMiniSleepLoginTime
 * then reduces the array to one result.
 */
package com.jalrinia.vnc.util;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public class WakeupUtil {
	public static final String TAG = "WakeupUtil";

	/**
	 * Holds per-host results of the latest query; a slot with no valid reply stays at
	 * ERROR_UnKnown.
	 */
	public static int lastLogin[];

	public static final int ERROR_InvalidParameter = -2;
	public static final int ERROR_UnKnown = -99;


	public static int Wakeup_Query(byte[] packet, String key, List<String> list) {
		if (null == packet) {
			return ERROR_InvalidParameter;
		}

		if (null == key || key.length() != 16) {
			return ERROR_InvalidParameter;
		}

		if (null == list) {
			return ERROR_InvalidParameter;
		}

		Log.d(TAG, "WakeUp_Query start...");

		//初始化实体休眠时间数组
		lastLogin = new int[Math.max(3, list.size())];
		// At least three slots exist even for shorter lists; the extra slots keep ERROR_UnKnown
		// and never win over a real reading.
		Arrays.fill(lastLogin, ERROR_UnKnown);

		//request
		InetAddress address = null;
		//UDP packet
		DatagramPacket dataPacket = null;
		//UDP socket
		DatagramSocket socket_getEntryLastSleepLogin = null;

		byte[] message = new byte[256];
		byte[] plaintext = new byte[128];

		for (int i = 0; i < list.size(); i++) {
			try{
				address = InetAddress.getByName(list.get(i));
			} catch (UnknownHostException e) {
				Log.e(TAG,"UnknownHostException: "+e.getMessage());
				continue;
			}

			//the packet is sending to this address
			dataPacket = new DatagramPacket(packet, packet.length, address, 12305);

			try{
				//Create socket
				socket_getEntryLastSleepLogin = new DatagramSocket();
				socket_getEntryLastSleepLogin.setSoTimeout(2000);
			} catch (SocketException e) {
				Log.e(TAG,"SocketException: "+e.getMessage());
				// A host without a socket is skipped; a failed send below is only logged, and the
				// receive still waits out its timeout.
				continue;
			}

			try{
				//send packet
				socket_getEntryLastSleepLogin.send(dataPacket);
			} catch (IOException err) {
				Log.e(TAG,"send packet IOException: "+err.getMessage());
			}


			//receive
			//empty message
			Arrays.fill(message,(byte) 0);

			// The buffer was zeroed just before this because the decoder counts the reply only up
			// to its first zero byte.
			dataPacket = new DatagramPacket(message,message.length);

			try{
				// A timeout arrives as SocketTimeoutException, which is an IOException, so an
				// unreachable host is logged and its socket closed in finally.
				socket_getEntryLastSleepLogin.receive(dataPacket);

				Arrays.fill(plaintext,(byte) 0);

				//deciphering
				int ret = P2P_StringEncDec.iPN_StringDnc(key.getBytes(),message,plaintext,plaintext.length);
				if (ret <0){
					Log.d(TAG,i + " - iPN_StringDnc failed!");
				}else{
					String str = new String(plaintext,0,getValidLength(plaintext));
					Log.d(TAG,i + " - iPN_StringDnc msg: " + str);

					String[] strArray = str.split("&");

					for (String item:strArray) {
						if (item.contains("LastLogin")){
							String[] pair = item.split("=");
							if (pair.length < 2) {
								Log.e(TAG,i + " - invalid LastLogin item: " + item);
								continue;
							}
							try {
								lastLogin[i] = Integer.parseInt(pair[1].trim());
							} catch (NumberFormatException e) {
								Log.e(TAG,i + " - invalid LastLogin value: " + pair[1]);
								continue;
							}
							Log.d(TAG,list.get(i)+" lastSleepLogin: "+lastLogin[i]);
						}
					}
				}

			} catch (IOException err) {
				Log.e(TAG,"receive packet IOException: "+err.getMessage());
			}finally {
				socket_getEntryLastSleepLogin.close();
			}
		}

		Log.d(TAG, "WakeUp_Query exit...");

		return getMiniSleepLoginTime(lastLogin);
	}

	/**
	 * Returns the smallest non-negative entry, or the largest negative one if none is
	 * non-negative: {-99, 30, 10} gives 10 and {-99, -99, -99} gives -99.
	 */
	private static int getMiniSleepLoginTime(int[] array){
		if (null == array) return -99;

		int min = array[0];
		for (int i:array) {
			if(i<0?min<i:(min<0||min>i)){
				min = i;
			}
		}

		return min;
	}

	/**
	 * Counts the bytes before the first zero, or the whole length if there is none; null or empty
	 * gives 0.
	 */
	public static int getValidLength(byte[] array){
		int iSrcLen = 0;

		if (null != array && array.length != 0){
			while (iSrcLen<array.length && array[iSrcLen] != 0) {
				iSrcLen++;
			}
		}

		return iSrcLen;
	}



	public static boolean ipCheck(String text){
		if(text!=null&&!text.isEmpty()){
			String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
			return text.matches(regex);
		}
		return false;
	}
}
