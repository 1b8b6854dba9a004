// Starts the stand-in servers (CMS socket, web + HTTP proxy, FTP) once, on the ports that Configs names.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.net.ftp.FtpUtils;

public final class StandIns {

	private static StandIns sInstance;

	public final Store store;
	public final CmsServer cms = new CmsServer();
	public final WebServer web = new WebServer();
	public final FtpStandIn ftp = new FtpStandIn(new File("target/ftp"));

	private StandIns() throws Exception {
		store = new Store();
		String host = Configs.WEB_HOST_ADDRESS;
		AccountCms.register(cms, store);
		CarCms.register(cms, store);
		HomeWeb.register(web, store, host);
		ProfileArea.register(cms, web, store, host);
		MyCarArea.register(cms, web, store, host);
		ConditionArea.register(cms, web, store, host);
		TrackArea.register(cms, web, store, host);
		FriendsArea.register(cms, web, store, host);
		SecurityArea.register(cms, web, store, host);
		ServiceArea.register(cms, web, store, host);
		web.on("/img/", (q, body) -> new WebServer.Reply(200, "image/png", png(0x4a90d9)));
		// Every Baidu static-map request gets the same plain 16×16 PNG here, whatever it asks for,
		// unlike Baidu's static image service, which draws the requested map.
		web.on("api.map.baidu.com/staticimage/v2", (q, body) -> new WebServer.Reply(200, "image/png", png(0x9ccc65)));
		cms.start(Configs.SERVER_PORT_CMS);
		int webPort = URI.create(host).getPort();
		web.start(webPort);
		ftp.start(Configs.FTP_USERNAME, "<FTP_PASSWORD>");
		// the seeded users' avatars, where the app looks for them
		for (com.google.gson.JsonElement user : store.table("users")) {
			File avatar = new File(ftp.root, FtpUtils.getUserAvatarRemoteFilePath(user.getAsJsonObject().get("uid").getAsString()));
			avatar.getParentFile().mkdirs();
			java.nio.file.Files.write(avatar.toPath(), png(0xff8a65));
		}
		// the outside hosts the code names (Baidu, Juhe) are reached through the web stand-in as an HTTP proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(webPort));
	}

	public static synchronized StandIns get() throws Exception {
		if (sInstance == null) {
			sInstance = new StandIns();
		}
		return sInstance;
	}

	/** A small solid-colour PNG, the placeholder for every picture the servers hand out. */
	static byte[] png(int rgb) {
		int size = 16;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0;
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buf = new byte[raw.length + 64];
		byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(), 0, 4);
		crc.update(data, 0, data.length);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
		out.write(type.getBytes(), 0, 4);
		out.write(data, 0, data.length);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
	}
}
