/*
 * Uploads files to an FTP server with Apache Commons Net, using the host, port and credentials
 * fixed at construction. Each upload logs in, changes to the given directory, and switches to
 * binary passive mode. It then stores each file as its name plus ".bak" and renames it to the real
 * name. Both methods return 1 on success and -1 otherwise, disconnecting in a finally block once a
 * client session has started.
 */
package cn.mitenix.kartor.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class ReportFile {
	private String ftpUrl;
	private int ftpPort;
	private String ftpUser;
	private String ftpPasswd;
	private static final String TAG = "ReportFile";

	public ReportFile(String url, int port, String user, String passwd) {
		ftpUrl = url;
		ftpPort = port;
		ftpUser = user;
		ftpPasswd = passwd;
	}

	public int ftpUpload(File file, String dir) {
		boolean flag = false;
		int re = -1;

		FileInputStream in = null;
		FTPClient ftpClient = new FTPClient();

		// Returns -1 before connecting when external storage isn't mounted; the multi-file variant
		// has no such check.
		if (!(Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED))) {
			Log.d(TAG, "sdcard不可用！");
			return re;
		}

		try {
			ftpClient.connect(ftpUrl, ftpPort);
			ftpClient.setSoTimeout(15000);
			flag = ftpClient.login(ftpUser, ftpPasswd);
			int reply = ftpClient.getReplyCode();
			// A false login or a reply code outside 2xx ends the call with -1, and the finally
			// block still disconnects.
			if (!flag || !FTPReply.isPositiveCompletion(reply)) {
				return re;
			}

			ftpClient.changeWorkingDirectory(dir);

			ftpClient.setBufferSize(1024);
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.setFileType(ftpClient.BINARY_FILE_TYPE);
			String fileName = file.getName();
			ftpClient.enterLocalPassiveMode();
			in = new FileInputStream(file);
			// Storing under the .bak name first means the file shows up under its real name only
			// after the whole transfer; the rename result is not checked.
			if (!ftpClient.storeFile(fileName + ".bak", in)) {
				return re;
			}
			ftpClient.rename(fileName + ".bak", fileName);
			Log.i(TAG, "fileName : " + fileName + "  dir: " + dir);			
			re = 1;
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.toString(), e);
			}
			try {

				ftpClient.disconnect();

			} catch (Exception e) {

				Log.e(TAG, e.toString(), e);

			}
		}
		return re;
	}
	/**
	 * state needs at least file.length slots; state[i] becomes 1 as each file is stored, so after
	 * a -1 return the entries already set show which files went through.
	 */
	public int ftpUpload(File[] file, String dir, int [] state) {
		boolean flag = false;
		int re = -1;

		FileInputStream in = null;
		FTPClient ftpClient = new FTPClient();

		try {

			ftpClient.connect(ftpUrl, ftpPort);
			flag = ftpClient.login(ftpUser, ftpPasswd);
			int reply = ftpClient.getReplyCode();
			if (!flag || !FTPReply.isPositiveCompletion(reply)) {
				return re;
			}

			ftpClient.changeWorkingDirectory(dir);
			ftpClient.setBufferSize(1024);
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.setFileType(ftpClient.BINARY_FILE_TYPE);
			for(int i = 0; i< file.length;i++){
				String fileName = file[i].getName();
				ftpClient.enterLocalPassiveMode();
				in = new FileInputStream(file[i]);
				boolean stored = ftpClient.storeFile(fileName + ".bak", in);
				// Each stream is closed right after its transfer, so the finally close only covers
				// a stream left open by an exception.
				in.close();
				if (!stored) {
					return re;
				}
				ftpClient.rename(fileName + ".bak", fileName);
				state[i] = 1;
			}	
			re = 1;
		} catch (IOException e) {
			
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			try {
				ftpClient.disconnect();
			} catch (IOException e) {
			}
		}
		return re;
	}
}
