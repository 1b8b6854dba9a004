package cn.mitenix.kartor.util;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class contains file utils.
 * 
 */
public final class FileUtils {

	/**
	 * Save bitmap to file.
	 * @param bitmap the bitmap to save
	 * @param path a absolute path to save
	 * @return true if successful
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
		// Always writes JPEG at quality 90, whatever extension the path has. Out-of-memory errors
		// are caught as well and give false.
		boolean result = false;
		try {
			File f = new File(path);
			if (!f.exists()) {
				// Only the parent directory is created here. If that fails, opening the stream
				// throws, and the method returns false.
				createDir(f);
			}
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
					new FileOutputStream(f));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90,
						bufferedOutputStream);
				bufferedOutputStream.flush();
			} finally {
				bufferedOutputStream.close();
			}
			result = true;
		} catch (java.lang.Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Write bytes to file.
	 * @param f the file
	 * @param data the bytes
	 * @return true if successful
	 */
	public static boolean writeBytes(File f, byte[] data) {
		boolean result = false;
		try {
			if (f != null) {
				if (!f.exists()) {
					createDir(f);
					// A null file, or a file that cannot be created, returns false and nothing is
					// written.
					if (!f.createNewFile()) {
						return false;
					}
				}
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
						new FileOutputStream(f));
				try {
					bufferedOutputStream.write(data);
					bufferedOutputStream.flush();
				} finally {
					bufferedOutputStream.close();
				}
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Create the parent directory of the file if it doesn't exist.
	 * @param file the file
	 * @return true if the parent directory exists or was created
	 */
	public static boolean createDir(File file) {
		// Returns false for a null file or a bare name with no parent path.
		boolean result = false;
		if (file != null) {
			String parent = file.getParent();
			if (parent != null) {
				File dirFile = new File(parent);
				if (dirFile.exists() || initDir(dirFile)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Create the directory.
	 * @param dir the directory
	 * @return true if successful
	 */
	public static boolean initDir(File dir) {
		// mkdirs also creates any missing ancestor directories.
		return !dir.exists() ? dir.mkdirs() : true;
	}
}
