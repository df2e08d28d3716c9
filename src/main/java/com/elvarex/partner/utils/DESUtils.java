/*
 * Every call builds a fresh cipher from the fixed key and encrypts the decimal millisecond time.
 * It returns the Base64 text. Any checked exception from the crypto calls is rethrown unchecked.
 */
package com.elvarex.partner.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The sign form field sent with every request: the current time in ms, DES-encrypted
 * (DES/ECB/PKCS5Padding) under the shared key, then Base64 (NO_WRAP). The server decrypts it with
 * the same key and refuses a sign that does not decrypt.
 */
public class DESUtils {

	private static final String KEY = "pArtn3r!";

	public static String encryptSign() {
		try {
			// DESKeySpec uses the first eight bytes of the key and throws if there are fewer.
			DESKeySpec keySpec = new DESKeySpec(KEY.getBytes("UTF-8"));
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(keySpec));
			// A 13-digit time is 13 bytes. PKCS5 padding fills it to 16 bytes, so the Base64
			// result is 24 characters.
			byte[] data = cipher.doFinal(String.valueOf(System.currentTimeMillis()).getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
