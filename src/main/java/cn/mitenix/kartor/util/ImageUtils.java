/*
 * Prepares images for chat: small list thumbnails from files, and a short-side downscale into a
 * JPEG under a byte limit. It also converts between dp and pixels, rotates a drawable resource and
 * compresses a bitmap to bytes. BitmapBoundsInfo reads only an image's dimensions, and both
 * file-based methods use it first to reject unreadable images before decoding pixels.
 * scaleImageByShortSide hands the sizes to getResizedImageData, which decodes, shrinks and
 * recompresses in bounded retry loops, then writes the result with FileUtils.writeBytes.
 */
package cn.mitenix.kartor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class provides image utils.
 * 
 */
public final class ImageUtils {
	private static final int CHAT_IMAGE_SHORT_SIDE_SIZE_LIMIT = 800;
	private static final int CHAT_IMAGE_BYTE_LIMIT = 80 * 1024;
	private static final int CHAT_IMAGE_THUMBNAIL_WIDTH_LIMIT_DP = 75;
	private static final int NUMBER_OF_RESIZE_ATTEMPTS = 4;
	private static final int IMAGE_COMPRESSION_QUALITY = 95;
	private static final int MINIMUM_IMAGE_COMPRESSION_QUALITY = 50;

	/**
	 * Returns null if the file is missing, its bounds can't be read, or memory runs out. At
	 * density 2.0, a 1500x1000 image gets newWidth 150, scaleFactor 0.1 and newHeight 100, and is
	 * cropped to 150x100.
	 */
	public static Bitmap getChatListImageThumbnail(Context context, String filePath) {
		Bitmap result = null;
		try {
			File file = new File(filePath);
			if (!file.exists())
				return null;
			
			Uri uri = Uri.fromFile(file);
			BitmapBoundsInfo bitmapBoundsInfo = new BitmapBoundsInfo(context, uri);
			double width = bitmapBoundsInfo.getWidth();
			double height = bitmapBoundsInfo.getHeight();
			
			if (width < 1 || height < 1) {
				return null;
			}
			double newWidth = dip2px(context, CHAT_IMAGE_THUMBNAIL_WIDTH_LIMIT_DP);
			double scaleFactor = newWidth / width;
			double newHeight = height * scaleFactor;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The cast truncates, so any image wider than the target gets a sample size of 0,
			// which BitmapFactory treats as 1, a full-size decode.
			options.inSampleSize = (int) scaleFactor;
			Bitmap bitmapTmp = BitmapFactory.decodeFile(filePath, options);
			result = ThumbnailUtils.extractThumbnail(bitmapTmp,
					(int) newWidth, (int) newHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		}
		return result;
	}

	/**
	 * Scale the image file by its short side.
	 * @param context the context
	 * @param srcPath the absolute path of the source image
	 * @param desPath the absolute path of the scaled image
	 * @return true if successful
	 */
	public static boolean scaleImageByShortSide(Context context,
			String srcPath, String desPath) {
		boolean result = false;
		File file = new File(srcPath);
		if (!file.exists())
			return false;
		
		Uri uri = Uri.fromFile(file);
		BitmapBoundsInfo bitmapBoundsInfo = new BitmapBoundsInfo(context, uri);
		int width = bitmapBoundsInfo.getWidth();
		int height = bitmapBoundsInfo.getHeight();
		
		if (width < 1 || height < 1) {
			return false;
		}
		
		// Only the shorter side is capped at 800 pixels; the other side gets Integer.MAX_VALUE so
		// it never forces shrinking. A square image caps its width.
		boolean widthBiggerThanHeight = (bitmapBoundsInfo.getWidth() > bitmapBoundsInfo.getHeight());
		int numResizedWidth = (widthBiggerThanHeight) ? Integer.MAX_VALUE : CHAT_IMAGE_SHORT_SIDE_SIZE_LIMIT;
		int numResizedHeight = (widthBiggerThanHeight) ? CHAT_IMAGE_SHORT_SIDE_SIZE_LIMIT : Integer.MAX_VALUE;
		
		byte[] imageData = getResizedImageData(bitmapBoundsInfo.getWidth(), bitmapBoundsInfo.getHeight(),
				numResizedWidth, numResizedHeight, CHAT_IMAGE_BYTE_LIMIT, uri, context);
		result = (imageData != null) && FileUtils.writeBytes(new File(desPath), imageData);
		return result;
	}

	private static byte[] getResizedImageData(int origWidth, int origHeight,
			int numResizedWidth, int numResizedHeight, int numBytes, Uri uri,
			Context context) {
		float resizeScale = 1.0F;
		// Each step multiplies the scale by 0.75 until both sides fit. For 3000x2000 with a height
		// cap of 800, three steps still leave 844 rows, so four steps give a 949x632 target.
		while (origWidth * resizeScale > numResizedWidth || origHeight * resizeScale > numResizedHeight) {
			resizeScale *= 0.75F;
		}
		try {
			Bitmap sampledBitmap = null;
			InputStream imageStream = null;
			int sampleSize = 1;
			
			int currAttempts = 1;
			
			BitmapFactory.Options options = new BitmapFactory.Options();

			ByteArrayOutputStream compressedOutputStream = null;
			int currJpgQuality = IMAGE_COMPRESSION_QUALITY;
			// Decode with a growing sample size until the bitmap fits in memory
			while (true) {
				// The stream is reopened on each pass because a decode consumes it.
				imageStream = context.getContentResolver().openInputStream(uri);
				options.inSampleSize = sampleSize;
				try {
					sampledBitmap = BitmapFactory.decodeStream(imageStream, null, options);
					if (sampledBitmap == null) {
						return null;
					}
				} catch (OutOfMemoryError oome) {
					oome.printStackTrace();
					// With the attempt limit of 4, decoding is tried at sample sizes 1, 2 and 4
					// before null is returned.
					sampleSize *= 2;
					currAttempts++;
				} finally {
					if (imageStream != null) {
						try {
							imageStream.close();
						}
						catch (IOException localIOException) {
						}
					}
				}
				if ((sampledBitmap != null) || (currAttempts >= NUMBER_OF_RESIZE_ATTEMPTS)) {
					break;
				}
			}

			if (sampledBitmap == null) {
				return null;
			}

			currAttempts = 1;
			while (true) {
				try {
					// outWidth and outHeight hold the sampled size. The bitmap is rescaled from
					// the original size times resizeScale while a side is over its cap or the last
					// JPEG exceeded the byte limit.
					if ((options.outWidth > numResizedWidth) || (options.outHeight > numResizedHeight)
							|| ((compressedOutputStream != null) && (compressedOutputStream.size() > numBytes))) {

						int finalWidth = (int) (origWidth * resizeScale);
						int finalHeight = (int) (origHeight * resizeScale);

						Bitmap localBitmap = Bitmap.createScaledBitmap(sampledBitmap, finalWidth, finalHeight, false);
						sampledBitmap = localBitmap;
						if (localBitmap == null)
							return null;
					}

					compressedOutputStream = new ByteArrayOutputStream();

					sampledBitmap.compress(Bitmap.CompressFormat.JPEG,
							currJpgQuality, compressedOutputStream);
					int jpgFileSize = compressedOutputStream.size();
					if (jpgFileSize > numBytes) {
						// Quality drops in proportion to the overshoot, never below 50, and
						// carries into later rounds. For example, 95 at 122880 bytes against 81920
						// gives 63.
						currJpgQuality = currJpgQuality * numBytes / jpgFileSize;
						if (currJpgQuality < MINIMUM_IMAGE_COMPRESSION_QUALITY) {
							currJpgQuality = MINIMUM_IMAGE_COMPRESSION_QUALITY;
						}

						compressedOutputStream = new ByteArrayOutputStream();
						sampledBitmap.compress(Bitmap.CompressFormat.JPEG,
								currJpgQuality, compressedOutputStream);
					}
				} catch (OutOfMemoryError oome) {
					oome.printStackTrace();
				}
				// The attempt counter starts at 1 and the limit is 4, so at most three rounds run.
				// The bitmap is then recycled, and null is returned if the JPEG is still too big.
				resizeScale *= 0.75F;
				currAttempts++;
				boolean isResultTooBig = (compressedOutputStream == null) || (compressedOutputStream.size() > numBytes);
				if ((isResultTooBig) && (currAttempts < NUMBER_OF_RESIZE_ATTEMPTS)) {
					continue;
				}
				sampledBitmap.recycle();
				return (isResultTooBig) ? null : compressedOutputStream.toByteArray();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		}
		return null;
	}
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values, so 75 dp at density 1.5 gives 113.
		return (int) (dpValue * scale + 0.5f);
	}
	
	public static int px2dip(Context context, float pxValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    public static Drawable rotateImage(Resources res, int imgDrawable, float orient){
    	Drawable drawable = null;
        // Orientations below 1, negatives included, return the resource unrotated. Otherwise the
        // resource is decoded, rotated by orient degrees and the source recycled. Out-of-memory
        // errors return null silently.
        if (orient < 1)
        	try {
        		drawable = res.getDrawable(imgDrawable);
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
        else {
        	try {
        		Bitmap img = BitmapFactory.decodeResource(res, imgDrawable);
        		int w = img.getWidth();
        		int h = img.getHeight();
        		Matrix matrix = new Matrix();
        		matrix.setRotate(orient);
        		Bitmap resizedBitmap = Bitmap.createBitmap(img, 0, 0, w, h, matrix, true);
        		drawable = new BitmapDrawable(res, resizedBitmap);
        		try {
        			img.recycle();
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
					e.printStackTrace();
				}
        	} catch (OutOfMemoryError e) {
			} catch (Exception e) {
				e.printStackTrace();
			}	    
    	}
        return drawable;
    }
    
	public static byte[] bitmap2Bytes(Bitmap bm, Bitmap.CompressFormat cf) {  
	      ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	      bm.compress(cf, 95, baos);  
	      return baos.toByteArray();  
	 }
	
	public final static class BitmapBoundsInfo {
		private int mWidth;

		public int getWidth() {
			return this.mWidth;
		}

		private int mHeight;

		public int getHeight() {
			return this.mHeight;
		}

		public BitmapBoundsInfo(Context context, Uri uri) {
			decodeBoundsInfo(context, uri);
		}

		/**
		 * With inJustDecodeBounds only the dimensions are read. An unopenable stream leaves them 0
		 * and a failed decode reports -1; the callers' below-1 checks reject both.
		 */
		private void decodeBoundsInfo(Context context, Uri uri) {
			InputStream input = null;
			try {
				input = context.getContentResolver().openInputStream(uri);
				BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
				onlyBoundsOptions.inJustDecodeBounds = true;

				BitmapFactory.decodeStream(input, null, onlyBoundsOptions);

				mWidth = onlyBoundsOptions.outWidth;
				mHeight = onlyBoundsOptions.outHeight;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (input != null)
					try {
						input.close();
					} catch (IOException localIOException) {
					}
			}
		}
	}
}
