/*
 * Sends one request frame over a TCP socket to the configured CMS server and can read back one
 * length-prefixed reply. execute opens the socket and writes the bytes. It then reads a 12-byte
 * header and the body the header announces, and hands the joined frame to onTransactionResponse.
 * It then always closes the socket and calls onTransactionComplete once, with null or the failure.
 * Socket and timeout errors are turned into NetworkUnavailableException.
 */
package com.cylemex.android.carter.network.cms;

import android.util.Log;

import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.util.ByteUtil;

import com.cylemex.android.carter.network.NetworkUnavailableException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

final class CmsSocketTransaction {

	private final static boolean DEBUG_ENABLED = true;

	private static final int SOCKET_TIMEOUT = 20000;
	private static final int SOCKET_CONNECT_TIMEOUT = 10000;

	private final CmsSocketTransactionListener mListener;

	private Socket mSocket;
	private InetSocketAddress mSocketAddress;
	private final boolean mIsLongLived;
	private final int mTimeout;
	private final boolean mNeedResponse;

	public interface CmsSocketTransactionListener {

		void onTransactionResponse(final byte[] data) throws Exception;

		void onTransactionComplete(final Exception exception);
	}

	private static String buildTag() {
		return CmsSocketTransaction.class.getSimpleName();
	}

	public CmsSocketTransaction(CmsSocketTransactionListener listener, boolean isLongLived, int timeout,boolean needResponse) {
		mIsLongLived = isLongLived;
		mListener = listener;
		mTimeout = timeout;
		mNeedResponse =needResponse;
	}

	/**
	 * A timeout below 1 falls back to a 20000 ms read timeout; connecting always waits at most
	 * 10000 ms. A long-lived socket is reused while still open and connected; otherwise any old
	 * socket is closed and a new one connected.
	 */
	private void initSocket() throws Exception {
		mSocketAddress = new InetSocketAddress(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
		int timeout;
		if (mTimeout < 1) {
			timeout = SOCKET_TIMEOUT;
		} else {
			timeout = mTimeout;
		}
		if (mIsLongLived) {
			if (mSocket == null || mSocket.isClosed() || !mSocket.isConnected()) {
				mSocket = new Socket();
				mSocket.setSoTimeout(timeout);
				mSocket.connect(mSocketAddress, SOCKET_CONNECT_TIMEOUT);
			}
		} else {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch (Exception e) {

				}
			}
			mSocket = new Socket();
			mSocket.setSoTimeout(timeout);
			mSocket.connect(mSocketAddress, SOCKET_CONNECT_TIMEOUT);
		}
	}

	public void execute(byte[] msg) {
		Exception exception = null;
		byte[] result = null;
		try {
			initSocket();
			OutputStream _outputStream = mSocket.getOutputStream();
			_outputStream.write(msg);
			_outputStream.flush();
			if(mNeedResponse){
				InputStream _inputStream = mSocket.getInputStream();
				byte[] _head = new byte[12];
				_head = readStream(_inputStream, _head.length);
				// Reads the announced length from offset 3 of the header; it counts the bytes
				// after the first 7, so the whole frame is that value plus 7 and the body is the
				// frame minus the 12 header bytes.
				int _contentLength = ByteUtil.getInt(_head, 3);

				int _len = _contentLength + 7;
				int _bodyLen = _len - 12;
				// Example: a length of 25 gives a 32-byte frame and a 20-byte body; a length below
				// 5, or one so large that adding 7 overflows, makes a length negative and fails
				// the read.
				if (_contentLength < 0 || _len < 0 || _bodyLen < 0) {
					throw new IOException("Invalid packet length: " + _contentLength);
				}

				byte[] _body = readStream(_inputStream, _bodyLen);

				int _size = _head.length + _body.length;

				result = new byte[_size];
				System.arraycopy(_head, 0, result, 0, _head.length);
				System.arraycopy(_body, 0, result, _head.length, _body.length);
				if (mListener != null) {
					mListener.onTransactionResponse(result);
				}
			}
		} catch (SocketException e) {
			exception = new NetworkUnavailableException("SocketException");
			if (DEBUG_ENABLED) {
				Log.e(buildTag(), "execute error", e);
			}
		} catch (SocketTimeoutException e) {
			exception = new NetworkUnavailableException("SocketTimeoutException");
			if (DEBUG_ENABLED) {
				Log.e(buildTag(), "execute error", e);
			}
		} catch (ConnectTimeoutException e) {
			exception = new NetworkUnavailableException("ConnectTimeoutException");
			if (DEBUG_ENABLED) {
				Log.e(buildTag(), "execute error", e);
			}
		} catch (Exception e) {
			exception = e;
		} finally {
			// Closing here means each execute ends with no open socket, even after an error.
			this.close();
		}

		if (exception != null && DEBUG_ENABLED) {
			Log.e(buildTag(), buildTag() + " error", exception);
		}
		if (mListener != null) {
			mListener.onTransactionComplete(exception);
		}
	}

	/**
	 * Closes quietly and drops the socket so the next initSocket opens a new one.
	 */
	public void close() {
		try {
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 从输入流中读取数据
	 * 
	 * @param inStream
	 * @return 输入流中的数据
	 * @throws Exception
	 */
	private static final byte[] readStream(InputStream inStream, int len) throws Exception {
		// Reads exactly len bytes in chunks of up to 8192, e.g. 20000 bytes as 8192, 8192 and 3616
		// when each read fills its request; a len of 0 returns an empty array.
		if (len < 0) {
			throw new IOException("Invalid packet length: " + len);
		}
		int chunk = Math.min(len, 8192);
		byte[] buffer = new byte[chunk];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		int count = 0;
		while (count < len) {
			int temp = inStream.read(buffer, 0, Math.min(buffer.length, len - count));
			// the stream ended before the whole packet arrived
			if (temp < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, temp);
			count += temp;
		}
		return out.toByteArray();
	}

}
