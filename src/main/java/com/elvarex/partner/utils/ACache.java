/*
 * get creates the directory when needed and wraps it. put overwrites the key's file with the
 * value's bytes, and getAsString reads the whole file back. Both go through newFile, so a key maps
 * to the same file across instances and runs. I/O failures are printed and swallowed: put may
 * leave no file or a partial one, and getAsString gives null.
 */
package com.elvarex.partner.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A small file cache under the app's cache dir: one file per key holding its value as UTF-8 text.
 * The SMS code screens put the code under "phone_code"; Verify reads it back.
 */
public class ACache {

	private final File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		// mkdirs returns false when the directory already exists, which is the usual case; the
		// result is not needed.
		dir.mkdirs();
		return new ACache(dir);
	}

	public void put(String key, String value) {
		try {
			// FileOutputStream truncates any earlier value stored under the key.
			FileOutputStream out = new FileOutputStream(newFile(key));
			try {
				out.write(value.getBytes("UTF-8"));
			} finally {
				// Closing in finally releases the file even when write throws; that IOException
				// still reaches the catch below.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The value stored under key, or null when there is none. */
	public String getAsString(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
				return new String(bytes.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private File newFile(String key) {
		// The file name is the key's hashCode in decimal, so "a" gives "97". Keys with equal
		// hashes share one file. A null key throws here.
		return new File(mCacheDir, String.valueOf(key.hashCode()));
	}
}
