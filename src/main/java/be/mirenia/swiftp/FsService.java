/*
 * Runs an embedded Apache FtpServer inside an Android Service. onStartCommand builds one listener
 * on the FsSettings port and one user from the FsSettings name, password and chroot folder, with
 * write permission. It then starts the server and broadcasts ACTION_STARTED. On any failure it
 * clears the field, broadcasts ACTION_FAILEDTOSTART and stops itself. onDestroy stops the server
 * and then sends ACTION_STOPPED, while the static getLocalInetAddress works apart from the server
 * state.
 */
package be.mirenia.swiftp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obdera.frame.log.Logger;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

/**
 * FTP服务：按FsSettings的端口、用户、密码和根目录运行FTP服务器，并广播其状态
 */
public class FsService extends Service {
	private static final String TAG = FsService.class.getSimpleName();
	public static final String ACTION_STARTED = "be.mirenia.swiftp.FTPSERVER_STARTED";
	public static final String ACTION_FAILEDTOSTART = "be.mirenia.swiftp.FTPSERVER_FAILEDTOSTART";
	public static final String ACTION_STOPPED = "be.mirenia.swiftp.FTPSERVER_STOPPED";
	/**
	 * Null until a successful start, and null again after a failed start or onDestroy; a server
	 * that exists but has stopped is rebuilt on the next start command.
	 */
	private FtpServer server;

	@Override
	public IBinder onBind(Intent intent) {
		// Only started use is supported; returning null means clients cannot bind.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// While a server runs, further start commands only return START_STICKY, so ACTION_STARTED
		// is sent only when a new server has really started.
		if (server == null || server.isStopped()) {
			try {
				File chroot = FsSettings.getChrootDir();
				// Without a chroot folder the user would have no home directory, so this goes
				// straight to the failure path.
				if (chroot == null) {
					throw new IllegalStateException("no chroot folder");
				}
				FtpServerFactory serverFactory = new FtpServerFactory();
				ListenerFactory listenerFactory = new ListenerFactory();
				listenerFactory.setPort(FsSettings.getPortNumber());
				serverFactory.addListener("default", listenerFactory.createListener());
				BaseUser user = new BaseUser();
				user.setName(FsSettings.getUserName());
				user.setPassword(FsSettings.getPassWord());
				user.setHomeDirectory(chroot.getAbsolutePath());
				user.setAuthorities(Collections.<Authority> singletonList(new WritePermission()));
				// The only account; clients must log in with these FsSettings credentials.
				serverFactory.getUserManager().save(user);
				server = serverFactory.createServer();
				server.start();
				sendBroadcast(new Intent(ACTION_STARTED));
			} catch (Exception e) {
				Logger.e(TAG, "FTP server failed to start: " + e);
				// Clearing the field lets the next start command try again from scratch.
				server = null;
				sendBroadcast(new Intent(ACTION_FAILEDTOSTART));
				// stopSelf leads to onDestroy, so ACTION_STOPPED follows ACTION_FAILEDTOSTART.
				stopSelf();
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (server != null) {
			server.stop();
			server = null;
		}
		// Sent even when no server was running.
		sendBroadcast(new Intent(ACTION_STOPPED));
		super.onDestroy();
	}

	/**
	 * 设备网卡的第一个非回环IPv4地址，没有时返回null
	 */
	public static InetAddress getLocalInetAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// The null check covers a null result from getNetworkInterfaces.
			while (interfaces != null && interfaces.hasMoreElements()) {
				for (InetAddress address : Collections.list(interfaces.nextElement().getInetAddresses())) {
					// Interfaces and addresses are taken in enumeration order, so with several
					// usable interfaces the first IPv4 match wins; IPv6 and loopback addresses are
					// skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address;
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a SocketException, is logged and the method falls through to
			// null.
			Logger.e(TAG, "getLocalInetAddress: " + e);
		}
		return null;
	}
}
