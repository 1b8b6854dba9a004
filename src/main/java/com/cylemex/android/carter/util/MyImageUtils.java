/*
 * Decodes image bytes into Bitmaps, picks a downsampling factor that brings an image near a target
 * size, and encodes Bitmaps back to JPEG bytes or to a file. getResizeBitmapSampleSize reads only
 * the image bounds, and its result is meant for resizeBitmap, which decodes the same bytes at that
 * sample size. compressBitmap then turns a Bitmap into JPEG bytes and recycles it. Every decode
 * goes through decodeByteArrayToBitmap, so an OutOfMemoryError becomes a null result and a log
 * entry instead of a crash.
 */
package com.cylemex.android.carter.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class MyImageUtils {

	private static final boolean DEBUG_ENABLED = true;
	/**
	 * Quality used by the one-argument compressBitmap; JPEG quality ranges from 0 to 100.
	 */
	private static int DEFAULT_JPEG_QUALITY = 90;

	/**
	 * Log tag shared by every log call in this class.
	 */
	private static String buildTag() {
		final String tag = "MyImageUtils";
		return tag;
	}

	/**
	 * Returns null when BitmapFactory cannot decode the bytes or when decoding runs out of memory,
	 * so callers must check for null.
	 */
	public static Bitmap decodeByteArrayToBitmap(byte[] data, int offset,
			int length) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		} catch (OutOfMemoryError e) {
			Log.e(buildTag(), "threw an OOME", e);
		}
		return bitmap;
	}

	/**
	 * Passes opts through, so a bounds-only decode (inJustDecodeBounds) also returns null while
	 * still filling opts.
	 */
	public static Bitmap decodeByteArrayToBitmap(byte[] data, int offset,
			int length, BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(data, offset, length, opts);
		} catch (OutOfMemoryError e) {
			Log.e(buildTag(), "threw an OOME", e);
		}
		return bitmap;
	}

	/**
	 * Divides the larger axis ratio into a whole number n and picks n or n+1, whichever lands
	 * nearer the target. Example: 1000x600 to 300x300 gives widthSample 3 and heightSample 2, so
	 * width is used; |1000/3-300|=33 against |1000/4-300|=50, so the result is 3. The result is 1
	 * when the image already fits.
	 */
	public static int getResizeBitmapSampleSize(byte[] data, int scaleWidth,
			int scaleHeight) {
		if (data == null) {
			throw new NullPointerException();
		}
		if (scaleWidth < 1 || scaleHeight < 1) {
			throw new IllegalArgumentException();
		}

		int sampleSize = 1;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read: the decode returns null but fills outWidth and outHeight, so no
		// pixel memory is allocated.
		options.inJustDecodeBounds = true;
		decodeByteArrayToBitmap(data, 0, data.length, options);
		final int width = options.outWidth;
		final int height = options.outHeight;

		if (width > scaleWidth || height > scaleHeight) {
			int widthSample = width / scaleWidth;
			int heightSample = height / scaleHeight;
			// The divisor is never 0: the chosen axis ratio is at least as large as the other one,
			// and at least one axis exceeds its target.
			if (widthSample >= heightSample) {
				if (Math.abs(width / widthSample - scaleWidth) <= Math
						.abs(width / (widthSample + 1) - scaleWidth)) {
					sampleSize = widthSample;
				} else {
					sampleSize = widthSample + 1;
				}
			} else {
				if (Math.abs(height / heightSample - scaleHeight) <= Math
						.abs(height / (heightSample + 1) - scaleHeight)) {
					sampleSize = heightSample;
				} else {
					sampleSize = heightSample + 1;
				}
			}
		}

		Log.d(buildTag(), "getResizeBitmapSampleSize: original: " + width
				+ "x" + height + ", resize to: " + scaleWidth + "x"
				+ scaleHeight + ", sampleSize:" + sampleSize);

		return sampleSize;
	}

	public static Bitmap resizeBitmap(byte[] data, int sampleSize) {
		Log.d(buildTag(), "resizeBitmap sampleSize:" + sampleSize);

		final Bitmap thumbnail;
		// A sample size of 1 or less means full resolution, so the plain decode is used;
		// sampleSize 4 would give a quarter of the width and height.
		if (sampleSize > 1) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			thumbnail = decodeByteArrayToBitmap(data, 0, data.length, options);
		} else {
			thumbnail = decodeByteArrayToBitmap(data, 0, data.length);
		}
		return thumbnail;
	}

	public static byte[] compressBitmap(Bitmap bitmap) {
		return compressBitmap(bitmap, DEFAULT_JPEG_QUALITY);
	}

	/**
	 * Encodes to JPEG in memory and then recycles the input bitmap, so the caller must not draw or
	 * reuse it after this call.
	 */
	public static byte[] compressBitmap(Bitmap bitmap, int quality) {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		byte[] compressedByteArray = null;
		try {
			baos.flush();
			compressedByteArray = baos.toByteArray();
		} catch (Exception e) {
			Log.d(buildTag(), "compressBitmap Exception:" + e);
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
			}
		}

		Log.d(buildTag(), "compressBitmap:Image size:"
				+ compressedByteArray.length);

		bitmap.recycle();
		return compressedByteArray;
	}

	/**
	 * Saves the drawing cache of the given ImageView as a JPEG file.
	 */
	public static boolean saveImageViewBitmapToFile(ImageView imageView,
			String filePath) {
		// Returns true only after the file has been written and closed. Any exception, including a
		// null drawing cache, is logged and yields false.
		boolean isSuccess = false;
		try {
			File file = new File(filePath);
			// getDrawingCache returns a bitmap only while the cache is enabled; the finally block
			// disables it again so the view does not keep that cache.
			imageView.setDrawingCacheEnabled(true);
			BufferedOutputStream bos = null;
			try {
				Bitmap bitmap = imageView.getDrawingCache();
				bos = new BufferedOutputStream(
						new FileOutputStream(file));
				// Uses a fixed quality of 80 here, not DEFAULT_JPEG_QUALITY.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
				isSuccess = true;
			} finally {
				imageView.setDrawingCacheEnabled(false);
				if (bos != null) {
					bos.close();
				}
			}
		} catch (Exception e) {
			Log.d(buildTag(), "saveImageViewBitmapToFile error:", e);
		}
		return isSuccess;
	}

}
