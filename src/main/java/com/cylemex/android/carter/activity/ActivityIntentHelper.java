/*
 * Builds intents for picking an existing image, taking a photo into a temporary provider URI, and
 * cropping an image through CropImageActivity. Car and user avatars share the same square crop
 * settings.
 */
package com.cylemex.android.carter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import cn.mitenix.kartor.content.TempFileProvider;

import com.cylemex.android.carter.activity.cropimage.CropImageActivity;

public final class ActivityIntentHelper {

	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final String IMAGE_JPEG = "image/jpeg";
	/**
	 * Width and height are equal, so the crop ratio is 1:1 and the output is 192 by 192 pixels.
	 */
	private static final int CONFIG_CROPIMAGE_USER_AVATAR_WIDTH = 192;
	private static final int CONFIG_CROPIMAGE_USER_AVATAR_HEIGHT = 192;

	public static Intent getSelectImageIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(IMAGE_UNSPECIFIED);
		// A null title lets the chooser use its default heading.
		return Intent.createChooser(intent, null);
	}

	public static Intent getCaptureImageIntent(Context context) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full photo to this URI instead of returning a
		// small bitmap in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				TempFileProvider.CONTENT_URI_CAPTURE_IMAGE);
		return Intent.createChooser(intent, null);
	}

	public static Intent getCropCarAvatarIntent(Context context, Uri src,
			Uri output) {
		return getCropUserAvatarIntent(context, src, output);
	}

	public static Intent getCropUserAvatarIntent(Context context, Uri src,
			Uri output) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.setData(src);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// The format travels as the enum name, here "JPEG".
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.name());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("aspectX",
				CONFIG_CROPIMAGE_USER_AVATAR_WIDTH);
		intent.putExtra("aspectY",
				CONFIG_CROPIMAGE_USER_AVATAR_HEIGHT);
		intent.putExtra("outputX",
				CONFIG_CROPIMAGE_USER_AVATAR_WIDTH);
		intent.putExtra("outputY",
				CONFIG_CROPIMAGE_USER_AVATAR_HEIGHT);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		return intent;
	}

}
