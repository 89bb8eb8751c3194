/*
 * Treats two hosts as one LAN when their first three dot-separated segments are equal strings.
 */
package com.jalrinia.vnc.util;

public class NetworkUtil {
	public static boolean isLan(String host1, String host2) {
		String[] hosts1 = host1.split("\\.");
		String[] hosts2 = host2.split("\\.");

		for (int i = 0; i < 3; i++) {
			if (!hosts1[i].equals(hosts2[i])) {
				return false;
			}
		}

		return true;
	}
}
