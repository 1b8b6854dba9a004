/*
 * Sends one request per call over a new TCP connection and can read back a length-framed reply.
 * send connects with a 10 s connect timeout and a 20 s read timeout, then writes the whole
 * request. If a reply is wanted, it reads a 12-byte header, derives the packet length from it,
 * reads the remainder with readStream, and returns header and body joined. The socket and
 * socketAddress fields are reassigned on every call; host and port come from the constructor.
 */
package cn.mitenix.kartor.message;

import android.util.Log;

import cn.mitenix.kartor.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class TCPUtil {
	private static final String TAG = "TCPUtil";

	private Socket socket = null;
	private InetSocketAddress socketAddress = null;
	private int serverPort = 6001; // port 服务器端口
	private String serverIpAddress = "192.168.1.200"; // server Ip地址

	public TCPUtil(String serverIpAddress, int serverPort) throws SocketException {
		this.serverPort = serverPort;
		this.serverIpAddress = serverIpAddress;
	}

	/** 发送字节数组 **/
	/** param1: 是否需要返回报文？true要返回，param2:完整的请求报文 **/
	public byte[] send(boolean needReceive, byte[] info) throws IOException {
		socket = new Socket();
		byte[] read = null;
		byte[] head = new byte[12];
		try {
			socket.setSoTimeout(1000 * 20);
			socketAddress = new InetSocketAddress(serverIpAddress, serverPort);
			socket.connect(socketAddress, 1000 * 10);
			Log.d(TAG, "连接server成功 " + serverIpAddress + "---" + serverPort);
			
			OutputStream os = socket.getOutputStream();
			os.write(info);
			os.flush();
		} catch (IOException e) {
			// Connect or write failures close the socket and are rethrown to the caller.
			socket.close();
			throw e;
		}
		
		if (needReceive) {
			InputStream in = socket.getInputStream();
			// head[0-11]响应头
			byte[] back = null;
			try {
				head = readStream(in, 12);
				// The int at header offset 3, plus 7, is the whole packet length including the
				// header. For example, a field of 20 gives 27 bytes, so 15 more are read. A total
				// below 12 makes readStream throw, and send then returns null.
				int length = ByteUtil.getInt(head, 3) + 7;// 包的总长度(3为长度字段位置)
				back = readStream(in, length - 12);// head 已经读了12位，所以要-12
			} catch (Exception e) {
				socket.close();
				e.printStackTrace();
				return null;
			}
			// The header stays at the front so callers get the complete packet.
			read = new byte[back.length + 12];
			System.arraycopy(head, 0, read, 0, 12);
			System.arraycopy(back, 0, read, 12, back.length);
		}
		socket.close();
		return read;
	}

	/**
	 * 读取指定长度的字节
	 */
	public byte[] readStream(InputStream inStream, int length) throws Exception {
		// Reads exactly length bytes, looping because a single read may return fewer. Chunks are
		// at most 8192 bytes, so 20000 bytes takes at least three reads. Length 0 returns an empty
		// array without reading.
		if (length < 0) {
			throw new IOException("invalid length: " + length);
		}
		int count = length;
		int readCount = 0; // 已经成功读取的字节的个数
		byte[] chunk = new byte[Math.min(count, 8192)];
		ByteArrayOutputStream buffers = new ByteArrayOutputStream(chunk.length);
		while (readCount < count) {
			int n = inStream.read(chunk, 0, Math.min(chunk.length, count - readCount));
			if (n < 0) {
				throw new EOFException("stream ended after " + readCount + " of " + count + " bytes");
			}
			buffers.write(chunk, 0, n);
			readCount = readCount + n;
		}
		return buffers.toByteArray();

	}

	/**
	 * Loops on available() until it is nonzero, then reads exactly that many bytes. It returns
	 * whatever had arrived at that moment, not a framed packet.
	 */
	public byte[] read(InputStream inStream) throws Exception {
		int count = 0;
		while (count == 0) {
			count = inStream.available();
		}
		byte[] buffers = new byte[count];
		Log.d(TAG, "count 长度   : " + count);
		int readCount = 0;
		while (readCount < count) {
			readCount = readCount + inStream.read(buffers, readCount, count - readCount);
		}
		Log.d(TAG, "readCount 长度   : " + readCount);
		return buffers;

	}

}
