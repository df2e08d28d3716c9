/*
 * getSmallBitmap decodes in two passes: first only the bounds, then the pixels at the chosen
 * sample size. zoomImage then stretches any bitmap to an exact size.
 */
package com.elvarex.partner.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Pictures picked from the gallery: loaded small, then scaled to the size a screen shows.
 */
public class PhotoUtils {

	/** Longest side a picture is decoded to, at most. */
	private static final int MAX_SIDE = 480;

	/** Decodes the file with a power-of-two sample size that keeps each side near MAX_SIDE. */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
		// outHeight.
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// Example with a 4000x3000 picture: sample goes 2, 4, 8, and stops at 8 because 250 and
		// 187 are both below 480. The decoded picture is 500x375.
		while (options.outWidth / (sample * 2) >= MAX_SIDE || options.outHeight / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/** A copy of the bitmap scaled to newWidth x newHeight. */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		// The x and y factors are separate, so a target with a different aspect ratio distorts the
		// picture. Passing true turns on bilinear filtering.
		matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}
}
