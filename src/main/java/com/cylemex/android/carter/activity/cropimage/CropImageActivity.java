package com.cylemex.android.carter.activity.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.util.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪图片. Takes the picture named by the intent data (file or content URI) and the extras of the
 * system crop intent (see ActivityIntentHelper.getCropUserAvatarIntent): the picture is cut in the
 * middle to aspectX:aspectY and scaled to outputX x outputY. The result is shown; "确定" writes it
 * (JPEG unless outputFormat says otherwise) to the "output" URI and returns RESULT_OK, "取消" or
 * Back returns RESULT_CANCELED. Without an output URI the bitmap is returned in the "data" extra.
 */
public class CropImageActivity extends Activity {

	private static final String TAG = "CropImageActivity";

	private static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
	private static final String EXTRA_ASPECT_X = "aspectX";
	private static final String EXTRA_ASPECT_Y = "aspectY";
	private static final String EXTRA_OUTPUT_X = "outputX";
	private static final String EXTRA_OUTPUT_Y = "outputY";
	private static final String EXTRA_SCALE = "scale";
	private static final String EXTRA_SCALE_UP_IF_NEEDED = "scaleUpIfNeeded";
	private static final String EXTRA_RETURN_DATA = "data";

	private static final int OUTPUT_QUALITY = 90;
	/** Longest side decoded when no output size is given */
	private static final int MAX_DECODE_SIDE = 1024;

	private Uri mSrcUri;
	private Uri mOutputUri;
	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
	private int mAspectX;
	private int mAspectY;
	private int mOutputX;
	private int mOutputY;
	private boolean mScale;
	private boolean mScaleUpIfNeeded;

	private Bitmap mCroppedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_activity);

		readIntent(getIntent());

		mCroppedBitmap = cropImage();
		if (mCroppedBitmap == null) {
			ToastUtils.showPromptAlertShort(this, "无法读取图片");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		ImageView preview = (ImageView) findViewById(R.id.crop_image_preview_iv);
		preview.setImageBitmap(mCroppedBitmap);

		Button okBtn = (Button) findViewById(R.id.crop_image_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSave();
			}
		});
		Button cancelBtn = (Button) findViewById(R.id.crop_image_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void readIntent(Intent intent) {
		mSrcUri = intent.getData();
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		mOutputUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
		String format = extras.getString(EXTRA_OUTPUT_FORMAT);
		if (format != null) {
			try {
				mOutputFormat = Bitmap.CompressFormat.valueOf(format);
			} catch (IllegalArgumentException e) {
				mOutputFormat = Bitmap.CompressFormat.JPEG;
			}
		}
		mAspectX = extras.getInt(EXTRA_ASPECT_X);
		mAspectY = extras.getInt(EXTRA_ASPECT_Y);
		mOutputX = extras.getInt(EXTRA_OUTPUT_X);
		mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
		mScale = extras.getBoolean(EXTRA_SCALE, true);
		mScaleUpIfNeeded = extras.getBoolean(EXTRA_SCALE_UP_IF_NEEDED);
	}

	/**
	 * Decodes the source, cuts the middle part of the requested aspect, and scales it to the output
	 * size. Returns null if the picture can't be read.
	 */
	private Bitmap cropImage() {
		if (mSrcUri == null) {
			return null;
		}
		Bitmap src = null;
		try {
			src = decodeSource();
		} catch (Exception e) {
			Log.e(TAG, "decode error", e);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "decode out of memory", e);
		}
		if (src == null) {
			return null;
		}

		src = rotateByExif(src);

		int w = src.getWidth();
		int h = src.getHeight();
		int cropW = w;
		int cropH = h;
		if (mAspectX > 0 && mAspectY > 0) {
			// 居中裁剪: the widest (or tallest) part of the picture with the wanted aspect.
			if ((long) w * mAspectY > (long) h * mAspectX) {
				cropW = Math.max(1, (int) ((long) h * mAspectX / mAspectY));
			} else {
				cropH = Math.max(1, (int) ((long) w * mAspectY / mAspectX));
			}
		}
		Bitmap cropped = Bitmap.createBitmap(src, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);

		Bitmap result = cropped;
		if (mScale && mOutputX > 0 && mOutputY > 0
				&& (cropW != mOutputX || cropH != mOutputY)) {
			boolean isSmaller = cropW < mOutputX || cropH < mOutputY;
			if (!isSmaller || mScaleUpIfNeeded) {
				result = Bitmap.createScaledBitmap(cropped, mOutputX, mOutputY, true);
			}
		}
		if (cropped != src && cropped != result) {
			cropped.recycle();
		}
		if (src != result) {
			src.recycle();
		}
		return result;
	}

	/**
	 * Decodes with a sample size that still leaves at least the output size (or MAX_DECODE_SIDE).
	 */
	private Bitmap decodeSource() throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(mSrcUri);
		try {
			BitmapFactory.decodeStream(in, null, bounds);
		} finally {
			closeQuietly(in);
		}
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}

		int reqW = mOutputX > 0 ? mOutputX : MAX_DECODE_SIDE;
		int reqH = mOutputY > 0 ? mOutputY : MAX_DECODE_SIDE;
		int sampleSize = 1;
		while (bounds.outWidth / (sampleSize * 2) >= reqW && bounds.outHeight / (sampleSize * 2) >= reqH) {
			sampleSize *= 2;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		in = getContentResolver().openInputStream(mSrcUri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Camera pictures (file URIs) are turned upright by their EXIF orientation.
	 */
	private Bitmap rotateByExif(Bitmap src) {
		if (!"file".equals(mSrcUri.getScheme()) || mSrcUri.getPath() == null) {
			return src;
		}
		int degrees = 0;
		try {
			ExifInterface exif = new ExifInterface(mSrcUri.getPath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		} catch (Exception e) {
			degrees = 0;
		}
		if (degrees == 0) {
			return src;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		if (rotated != src) {
			src.recycle();
		}
		return rotated;
	}

	/**
	 * 确定: writes the picture to the output URI (ContentResolver, so TempFileProvider's URIs work)
	 * and returns RESULT_OK; a write error shows a toast and keeps the screen open.
	 */
	private void onSave() {
		if (mOutputUri == null) {
			Intent data = new Intent();
			data.putExtra(EXTRA_RETURN_DATA, mCroppedBitmap);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		boolean isSuccess = false;
		OutputStream out = null;
		try {
			out = getContentResolver().openOutputStream(mOutputUri);
			if (out != null) {
				isSuccess = mCroppedBitmap.compress(mOutputFormat, OUTPUT_QUALITY, out);
				out.flush();
			}
		} catch (Exception e) {
			Log.e(TAG, "save error", e);
			isSuccess = false;
		} finally {
			closeQuietly(out);
		}
		if (isSuccess) {
			setResult(RESULT_OK, new Intent().setData(mOutputUri));
			finish();
		} else {
			ToastUtils.showPromptAlertShort(this, "保存图片失败");
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				Log.w(TAG, "close error", e);
			}
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
