package cn.mitenix.kartor.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 临时文件: one fixed file per id in the app's cache dir (拍照 101, 裁剪 102, 图表分享 103).
 * Other activities (the camera, the crop screen) write them through a content URI of this
 * provider; the app itself reads them back by path with getTempFilePath. The URIs depend on the
 * authority, so they are built by init, which BMapApplication calls before any screen starts.
 */
public class TempFileProvider extends ContentProvider {

	/** 拍照图片 */
	public static final int TEMP_FILE_ID_CAPTURE_IMAGE = 101;
	/** 裁剪图片 */
	public static final int TEMP_FILE_ID_CROP_IMAGE = 102;
	/** 统计图表分享图片 */
	public static final int TEMP_FILE_ID_CHART_IMAGE = 103;

	private static final String PATH_CAPTURE_IMAGE = "capture_image";
	private static final String PATH_CROP_IMAGE = "crop_image";
	private static final String PATH_CHART_IMAGE = "chart_image";

	private static final String TEMP_FILE_DIR = "temp";
	private static final String MIME_TYPE_JPEG = "image/jpeg";

	private static UriMatcher sUriMatcher;

	/** content://authority/capture_image, the camera's EXTRA_OUTPUT; file of id 101 */
	public static Uri CONTENT_URI_CAPTURE_IMAGE;
	/** content://authority/crop_image, the crop screen's output; file of id 102 */
	public static Uri CONTENT_URI_CROP_IMAGE;
	/** content://authority/chart_image; file of id 103 */
	public static Uri CONTENT_URI_CHART_IMAGE;

	/**
	 * Must be called with the authority the manifest registers for this provider
	 * (R.string.app_temp_file_provider_authorities) before any CONTENT_URI_* is used.
	 */
	public static synchronized void init(String authority) {
		Uri base = Uri.parse("content://" + authority);
		CONTENT_URI_CAPTURE_IMAGE = Uri.withAppendedPath(base, PATH_CAPTURE_IMAGE);
		CONTENT_URI_CROP_IMAGE = Uri.withAppendedPath(base, PATH_CROP_IMAGE);
		CONTENT_URI_CHART_IMAGE = Uri.withAppendedPath(base, PATH_CHART_IMAGE);

		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(authority, PATH_CAPTURE_IMAGE, TEMP_FILE_ID_CAPTURE_IMAGE);
		matcher.addURI(authority, PATH_CROP_IMAGE, TEMP_FILE_ID_CROP_IMAGE);
		matcher.addURI(authority, PATH_CHART_IMAGE, TEMP_FILE_ID_CHART_IMAGE);
		sUriMatcher = matcher;
	}

	/**
	 * The path of the temp file for an id (101 capture, 102 crop, 103 chart): always the same file
	 * for the same id, in the app's cache dir. Its folder is created; the file may not exist yet.
	 */
	public static String getTempFilePath(Context context, int id) {
		return getTempFile(context, id).getPath();
	}

	private static File getTempFile(Context context, int id) {
		File dir = new File(context.getCacheDir(), TEMP_FILE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, "temp_" + id + ".jpg");
	}

	/**
	 * The temp file id a URI of this provider names, or -1.
	 */
	private static int matchId(Uri uri) {
		if (sUriMatcher == null || uri == null) {
			return -1;
		}
		return sUriMatcher.match(uri);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Opens the file behind the URI in the given mode ("r", "w", "rw", "wt" ...); writing creates
	 * it and "w" truncates it.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int id = matchId(uri);
		if (id < 0) {
			throw new FileNotFoundException("Unknown temp file uri: " + uri);
		}
		File file = getTempFile(getContext(), id);
		// A read of a file not written yet throws FileNotFoundException from open.
		int fileMode = ParcelFileDescriptor.parseMode(mode == null ? "r" : mode);
		return ParcelFileDescriptor.open(file, fileMode);
	}

	@Override
	public String getType(Uri uri) {
		return matchId(uri) < 0 ? null : MIME_TYPE_JPEG;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * Deletes the temp file behind the URI; returns 1 if a file was removed.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int id = matchId(uri);
		if (id < 0) {
			return 0;
		}
		File file = getTempFile(getContext(), id);
		return file.exists() && file.delete() ? 1 : 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
