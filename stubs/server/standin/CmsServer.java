// Stand-in for the CMS socket server (no such server can be had here): frames requests and replies, answers from the Store.
package standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Packet: 3 head bytes, int len (= body length + 5) at offset 3, 3 fixed bytes, short msg id at 10, body from 12.
 * One request a connection, or several in a row on a kept-open connection; each reply goes out in one write.
 */
public class CmsServer {

	/** Answers one request body; returns the reply body, or null for no reply. */
	public interface Handler {
		byte[] handle(Request request) throws Exception;
	}

	public static class Request {
		public final int msgId;
		public final byte[] body;

		Request(int msgId, byte[] body) {
			this.msgId = msgId;
			this.body = body;
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		public JsonElement json() {
			return JsonParser.parseString(text());
		}
	}

	private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
	/** Every request received, in order: tests read what the app sent. */
	public final List<Request> received = new ArrayList<Request>();
	private ServerSocket serverSocket;

	public void on(Handler handler, int... msgIds) {
		for (int id : msgIds) {
			handlers.put(id, handler);
		}
	}

	public int start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					Thread worker = new Thread(() -> serve(socket), "cms-conn");
					worker.setDaemon(true);
					worker.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "cms-accept");
		accept.setDaemon(true);
		accept.start();
		return serverSocket.getLocalPort();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] head = new byte[12];
				try {
					in.readFully(head);
				} catch (EOFException e) {
					return;
				}
				ByteBuffer h = ByteBuffer.wrap(head);
				byte[] body = new byte[h.getInt(3) - 5];
				in.readFully(body);
				Request request = new Request(h.getShort(10), body);
				synchronized (received) {
					received.add(request);
				}
				Handler handler = handlers.get(request.msgId);
				byte[] reply = handler == null ? "{\"ret\":2}".getBytes(StandardCharsets.UTF_8) : handler.handle(request);
				if (reply != null) {
					out.write(frame(request.msgId, reply));
					out.flush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static byte[] frame(int msgId, byte[] body) {
		ByteBuffer b = ByteBuffer.allocate(12 + body.length);
		b.put(new byte[3]).putInt(body.length + 5).put(new byte[] { 2, 0, 1 }).putShort((short) msgId).put(body);
		return b.array();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}
}
