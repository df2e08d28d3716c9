/*
 * An immutable carrier: the message is fixed when the event is built and is only read afterwards.
 */
package com.elvarex.partner.utils;

/**
 * The event the first calculator page posts to the second: msg carries the monthly figure.
 */
public class FirstEvent {

	private String mMsg;

	public FirstEvent(String msg) {
		mMsg = msg;
	}

	public String getMsg() {
		return mMsg;
	}
}
