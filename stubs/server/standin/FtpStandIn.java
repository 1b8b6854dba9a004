// Stand-in FTP server (Apache FtpServer) on port 21 for the app's avatar, chat picture and voice files.
package standin;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpStandIn {

	public final File root;
	private FtpServer server;

	public FtpStandIn(File root) {
		this.root = root;
	}

	public void start(String user, String password) throws FtpException {
		root.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(password);
		account.setHomeDirectory(root.getAbsolutePath());
		account.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(account);
		factory.setFtplets(Collections.<String, Ftplet>singletonMap("mkdirs", new DefaultFtplet() {
			@Override
			public FtpletResult onUploadStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
				// STOR creates the folders the remote path names
				new File(root, request.getArgument()).getParentFile().mkdirs();
				return super.onUploadStart(session, request);
			}
		}));
		server = factory.createServer();
		server.start();
	}

	public void stop() {
		server.stop();
	}
}
