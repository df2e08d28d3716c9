/*
 * Digests the UTF-8 bytes and writes each of the 16 digest bytes as two lowercase hex digits,
 * giving 32 characters.
 */
package com.elvarex.partner.utils;

import java.security.MessageDigest;

/**
 * Passwords are sent as the lowercase hex MD5 of their UTF-8 bytes.
 */
public class MD5 {

	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns a negative byte such as -1 into 255, so it prints as "ff" with no
				// sign extension.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
