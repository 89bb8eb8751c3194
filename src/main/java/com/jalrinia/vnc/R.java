package com.jalrinia.vnc;

public final class R {

	private R() {
		super();
	}
}
