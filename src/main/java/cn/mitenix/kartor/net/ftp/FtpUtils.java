/*
 * Moves chat media and avatar files over FTP. Each transfer method creates its own FTPClient and
 * calls connectServer to connect, log in, and switch to binary passive mode. It then does a single
 * store or retrieve and hands the client to closeConnect in a finally block. Failures come back as
 * false or null, not exceptions. Chat helpers pair a fixed local image or voice directory with a
 * caller-given remote directory, using the same file name on both sides; avatar helpers build a
 * sharded remote path from an MD5 of the id.
 */
package cn.mitenix.kartor.net.ftp;

import android.util.Log;

import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.util.FileUtils;

import com.cylemex.android.carter.util.MyMD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.http.util.ByteArrayBuffer;

public final class FtpUtils {

	private static String TAG = "FtpUtils";

	private static final String HOSTNAME = Configs.FTP_HOSTNAME;
	private static final String USERNAME = Configs.FTP_USERNAME;
	private static final String PASSWORD = "<FTP_PASSWORD>";
	private static final String ENCODING = "UTF-8";

	private static final int CONNECT_TIMEOUT = 12000;
	private static final int DATA_TIMEOUT = 60000;
	private static final int BUFFER_SIZE = 2048;
	private static final int PORT = 21;

	/**
	 * Shared by every client through configure; the static block sets its language code before
	 * first use.
	 */
	private static final FTPClientConfig FTP_CONFIG = new FTPClientConfig("UNIX");

	static {
		FTP_CONFIG.setServerLanguageCode("ISO-8859-1");
	}

	private static final File CHAT_MSG_DIR_IMAGE = new File(Configs.CHAT_MSG_DIR_PATH_IMAGE);
	private static final File CHAT_MSG_DIR_VOICE = new File(Configs.CHAT_MSG_DIR_PATH_VOICE);

	private FtpUtils() {
	}

	/**
	 * A null id returns null. For example, a hex digest starting "ab12" gives
	 * "USER_AVATAR/AB/12/AB12….JPG"; the first four hex characters form two directory levels. The
	 * whole path, prefix and extension included, is upper-cased.
	 */
	public static String getUserAvatarRemoteFilePath(String userId) {
		String outPath = null;

		if (userId == null) {
			outPath = null;

		} else {
			String md5Sting = MyMD5Utils.md5Hex(userId);
			outPath = "user_avatar/" + md5Sting.substring(0, 2) + "/" + md5Sting.substring(2, 4) + "/" + md5Sting + ".jpg";
			outPath = outPath.toUpperCase(Locale.ENGLISH);
		}

		return outPath;
	}

	/**
	 * Same layout as user avatars, under a CAR_AVATAR prefix.
	 */
	public static String getCarAvatarRemoteFilePath(String carId) {
		String outPath = null;

		if (carId == null) {
			outPath = null;

		} else {
			String md5Sting = MyMD5Utils.md5Hex(carId);
			outPath = "car_avatar/" + md5Sting.substring(0, 2) + "/" + md5Sting.substring(2, 4) + "/" + md5Sting + ".jpg";
			outPath = outPath.toUpperCase(Locale.ENGLISH);
		}
		return outPath;
	}

	public static boolean uploadChatMsgImageFile(String localFileName, String remoteDirPath) {
		String localFilePath = CHAT_MSG_DIR_IMAGE.getPath() + File.separator + localFileName;
		// File.separator, which is "/" on Android, also joins the remote path.
		String remoteFilePath = remoteDirPath + File.separator + localFileName;
		return uploadFile(localFilePath, remoteFilePath);
	}

	public static boolean uploadChatMsgVoiceFile(String localFileName, String remoteDirPath) {
		String localFilePath = CHAT_MSG_DIR_VOICE.getPath() + File.separator + localFileName;
		String remoteFilePath = remoteDirPath + File.separator + localFileName;
		return uploadFile(localFilePath, remoteFilePath);
	}

	/**
	 * Returns true only when connect, login and storeFile all succeed. A missing local file throws
	 * FileNotFoundException, which is caught and yields false.
	 */
	public static boolean uploadFile(String localFilePath, String remoteFilePath) {
		boolean flag = false;

		FTPClient ftpClient = new FTPClient();
		InputStream iStream = null;

		try {
			// 0.connect and login
			if (connectServer(ftpClient)) {
				// 1.read local file
				iStream = new FileInputStream(localFilePath);
				// 2.upload file to server
				flag = ftpClient.storeFile(remoteFilePath, iStream);
				ftpClient.noop();
				if (flag) {
					Log.i(TAG, "upload file success @localFilePath:" + localFilePath + " @remoteFilePath:" + remoteFilePath);
				} else {
					Log.i(TAG, "upload file failed @localFilePath:" + localFilePath + " @remoteFilePath:" + remoteFilePath);
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "upload file error", e);
			flag = false;

		} finally {
			// 3.close connect
			closeConnect(ftpClient);
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException e) {
				}
			}
		}

		return flag;
	}

	public static boolean loadChatMsgImageFile(String remoteDirPath, String remoteFileName) {
		String localFilePath = CHAT_MSG_DIR_IMAGE.getPath() + File.separator + remoteFileName;
		String remoteFilePath = remoteDirPath + File.separator + remoteFileName;
		return loadFile(remoteFilePath, localFilePath);
	}

	public static boolean loadChatMsgVoiceFile(String remoteDirPath, String remoteFileName) {
		String localFilePath = CHAT_MSG_DIR_VOICE.getPath() + File.separator + remoteFileName;
		String remoteFilePath = remoteDirPath + File.separator + remoteFileName;
		return loadFile(remoteFilePath, localFilePath);
	}

	/**
	 * Opens the local file for writing before the retrieve, so the file exists, possibly empty or
	 * partial, even when false is returned. FileUtils.createDir receives the target file before it
	 * is opened.
	 */
	public static boolean loadFile(String remoteFilePath, String localFilePath) {
		boolean flag = false;

		FTPClient ftpClient = new FTPClient();
		OutputStream oStream = null;

		try {
			// 0.connect and login
			if (connectServer(ftpClient)) {
				// 1.create locale dir and file
				File localFile = new File(localFilePath);
				FileUtils.createDir(localFile);
				// 2.read remote file
				oStream = new FileOutputStream(localFilePath);
				flag = ftpClient.retrieveFile(remoteFilePath, oStream);
				ftpClient.noop();
				if (flag) {
					Log.i(TAG, "load file success @remoteFilePath:" + remoteFilePath + " @localFilePath:" + localFilePath);
				} else {
					Log.i(TAG, "load file failed @remoteFilePath:" + remoteFilePath + " @localFilePath:" + localFilePath);
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "load file error", e);
			flag = false;

		} finally {
			// 3.close connect
			closeConnect(ftpClient);
			if (oStream != null) {
				try {
					oStream.close();
				} catch (IOException e) {
				}
			}
		}

		return flag;
	}

	public static byte[] loadFile(String remoteFilePath) {
		byte[] bs = null;

		FTPClient ftpClient = new FTPClient();
		InputStream iStream = null;

		try {
			// 0.connect and login
			if (connectServer(ftpClient)) {
				// 1.read remote file
				iStream = ftpClient.retrieveFileStream(remoteFilePath);
				// toByteArray reads and closes the data stream; a null stream, meaning the server
				// gave none, yields null.
				bs = toByteArray(iStream);
				ftpClient.noop();

				// 2.finish the pending transfer and check the data
				if (!ftpClient.completePendingCommand() || bs == null) {
					bs = null;
					ftpClient.logout();
					// closeConnect runs again in finally, and any error from that second logout is
					// swallowed.
					ftpClient.disconnect();
					Log.i(TAG, "load file failed @remoteFilePath:" + remoteFilePath);
				} else {
					Log.i(TAG, "load file success @remoteFilePath:" + remoteFilePath + " @dataLength:" + (bs == null ? 0 : bs.length));
				}
			}

		} catch (Exception e) {
			bs = null;
			Log.e(TAG, "load file error", e);

		} finally {
			// 3.close connect
			closeConnect(ftpClient);
		}

		return bs;
	}

	private static boolean connectServer(FTPClient ftpClient) {
		boolean flag = false;

		// Timeouts, config and default port must be set before connect. The socket timeout can
		// only be set after connect, once the socket exists.
		ftpClient.setConnectTimeout(CONNECT_TIMEOUT);
		ftpClient.setDataTimeout(DATA_TIMEOUT);
		ftpClient.configure(FTP_CONFIG);
		ftpClient.setDefaultPort(PORT);

		try {
			ftpClient.connect(HOSTNAME);
			ftpClient.setSoTimeout(CONNECT_TIMEOUT);
			final int reply = ftpClient.getReplyCode();
			// Any non-2xx greeting disconnects and returns false.
			if (!FTPReply.isPositiveCompletion(reply) || reply > 400) {
				ftpClient.disconnect();
				Log.e(TAG, "FTP server refused connection.");
				return flag;
			}

		} catch (Exception e) {
			Log.e(TAG, "connectServer connect error", e);
			return flag;
		}

		try {
			// Transfer settings apply only after a successful login. Passive mode makes the client
			// open data connections to the server, and the control channel uses UTF-8 for file
			// names.
			if (ftpClient.login(USERNAME, PASSWORD)) {
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();
				ftpClient.setBufferSize(BUFFER_SIZE);
				ftpClient.setControlEncoding(ENCODING);
				Log.i(TAG, "connectServer success");
				flag = true;
			} else {
				// On a rejected login the connection stays open and is closed later by the
				// caller's closeConnect.
				ftpClient.logout();
				Log.e(TAG, "FTP server login failed.");
			}

		} catch (Exception e) {
			Log.e(TAG, "connectServer login error", e);
		}

		return flag;
	}

	/**
	 * Tolerates any state: logout errors are ignored, and disconnect runs only while the client is
	 * still connected.
	 */
	private static void closeConnect(FTPClient ftpClient) {
		if (ftpClient != null) {
			try {
				ftpClient.logout();
			} catch (Exception e) {
			}

			if (ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (Exception e) {
				}
			}

			Log.i(TAG, "closeConnect");
		}
	}

	/**
	 * available() only sizes the buffer's starting capacity; a negative value falls back to 2048.
	 * The loop runs until read returns -1. A zero-length read falls back to reading one byte,
	 * stopping at end of stream. OutOfMemoryError yields null, while an IOException propagates
	 * after the stream is closed.
	 */
	private static byte[] toByteArray(final InputStream instream) throws IOException {
		byte[] bs = null;

		if (instream == null) {
			bs = null;

		} else {
			int bufferSize = BUFFER_SIZE;
			byte[] buffer = new byte[bufferSize];

			int len = 0;
			try {
				len = instream.available();
			} catch (Exception e) {
			}
			if (len < 0) {
				len = bufferSize;
			}
			ByteArrayBuffer dataBuffer = new ByteArrayBuffer(len);

			try {
				while ((len = instream.read(buffer)) != -1) {
					if (len != 0) {
						dataBuffer.append(buffer, 0, len);
					} else {
						// nothing read into the buffer, try a single byte
						if ((len = instream.read()) >= 0) {
							// append(int) adds the single byte just read.
							dataBuffer.append(len);
						} else {
							break;
						}
					}
				}
				bs = dataBuffer.toByteArray();

			} catch (OutOfMemoryError o) {
				bs = null;
				Log.e(TAG, "toByteArray error", o);

			} finally {
				instream.close();
			}
		}

		return bs;
	}

}
