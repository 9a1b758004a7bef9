/*
 * Tests the UDP pairing server on port 19570 against a real socket. Each test starts a fresh
 * server with a fixed device id, then sends commands with ask and reads the replies, and a handler
 * records the messages the server posts. The main test pairs, starts the FTP service from the
 * recorded intent, uploads a file, checks the heartbeat, download-state and done commands, then
 * stops everything. The others check that closeServer returns at once and that bad codes, unknown
 * commands and repeated failures are refused.
 */
package be.mirenia.swiftp.udp;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.cwarepackage.download.DownloadUtil;
import com.obdera.med.ebook.pad.download.DownloadService;
import com.obdera.test.Sandbox;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import be.mirenia.swiftp.FsService;
import be.mirenia.swiftp.FsSettings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UDPServerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A copy is kept because a Message is recycled once handleMessage returns.
			messages.add(Message.obtain(msg));
		}
	};
	private UDPServer server;
	private DatagramSocket client;

	@Before
	public void setUp() throws Exception {
		Sandbox.reset();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "pad123");
		// The id is set in both places; the pairing reply "0pad123" and the FTP password below
		// both use it.
		BaseApplication.android_id = "pad123";
		// "1001" is the same text that follows the captcha in every pairing command below.
		server = new UDPServer(app, handler, "1001");
		server.start();
		client = new DatagramSocket();
		// With this timeout ask returns null when the server stays silent, which the assertNull
		// checks rely on.
		client.setSoTimeout(1500);
	}

	@After
	public void tearDown() throws Exception {
		// closeServer runs on the server's own thread, as the "2" command does it
		if (server.isRunning) {
			// Pairs before sending "2", since the tests show that unpaired commands such as
			// "4done" get no answer.
			ask("0" + server.captchas + "1001");
			ask("2");
		}
		client.close();
	}

	private String ask(String msg) throws Exception {
		byte[] out = msg.getBytes();
		// Commands go to the loopback address, so no other host is involved.
		client.send(new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(), 19570));
		DatagramPacket in = new DatagramPacket(new byte[256], 256);
		try {
			// Blocks until a reply arrives or the 1500 ms timeout passes.
			client.receive(in);
		} catch (SocketTimeoutException e) {
			return null;
		}
		// Only the received length is read, and replies longer than 256 bytes are cut off.
		return new String(in.getData(), 0, in.getLength());
	}

	private void idle() throws Exception {
		// The sleep gives the server thread time to post its messages before Sandbox.idle is
		// called.
		Thread.sleep(200);
		Sandbox.idle();
	}

	private boolean received(int what) {
		for (Message m : messages) {
			if (m.what == what) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pairsStartsFtpTakesAnUploadAndStops() throws Exception {
		// A right captcha gets "0" followed by the device id.
		assertEquals("0pad123", ask("0" + server.captchas + "1001"));
		idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(FsService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records started services, so the test builds FsService from the
		// recorded intent and starts it itself.
		ServiceController<FsService> ftp = Robolectric.buildService(FsService.class, start).create().startCommand(0, 1);
		idle();
		assertTrue(received(0));

		FTPClient ftpClient = new FTPClient();
		ftpClient.connect("127.0.0.1", FsSettings.getPortNumber());
		// The FTP login uses BaseApplication.domain as user and the device id as password.
		assertTrue(ftpClient.login(BaseApplication.domain, "pad123"));
		ftpClient.enterLocalPassiveMode();
		assertTrue(ftpClient.storeFile("note.txt", new ByteArrayInputStream("讲义".getBytes("UTF-8"))));
		ftpClient.logout();
		ftpClient.disconnect();
		// The upload is expected in the download folder that DownloadUtil gives.
		File uploaded = new File(DownloadUtil.getAvalilableDownloadPath(), "note.txt");
		assertEquals("讲义", new String(Files.readAllBytes(uploaded.toPath()), "UTF-8"));

		assertEquals("1beat", ask("1beat"));
		DownloadService rows = new DownloadService(app);
		rows.insert("cw1", "v1", 0, "", "/tmp");
		rows.updateDownloadFinished("cw1", "v1");
		// A row marked finished is answered with "3DOWNLOADED".
		assertEquals("3DOWNLOADED", ask("3{\"CWareID\":\"cw1\",\"VideoID\":\"v1\"}"));
		String fresh = "{\"CWareID\":\"cw1\",\"VideoID\":\"v2\"}";
		// A video with no row gets no reply; the loop below checks that every message 3 carries
		// exactly this JSON.
		assertNull(ask("3" + fresh));
		assertEquals("4OK", ask("4done"));
		idle();
		assertTrue(received(4));
		for (Message m : messages) {
			if (m.what == 3) {
				assertEquals(fresh, m.obj);
			}
		}

		// "2" gets no reply, but message 2 is posted, the server stops and FsService is stopped.
		assertNull(ask("2"));
		idle();
		assertTrue(received(2));
		assertFalse(server.isRunning);
		assertEquals(FsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		ftp.destroy();
		assertTrue(FsSettings.getFTPAddress().matches("ftp://[0-9.]+:29570/|"));
	}

	@Test
	public void theCallersCloseServerReturnsAtOnceAndStopsTheFtpServer() throws Exception {
		assertEquals("0pad123", ask("0" + server.captchas + "1001"));
		idle();
		// closeServer is called from a thread of the test's own; the join with a 3 second limit
		// checks that it returns.
		Thread caller = new Thread(server::closeServer);
		caller.start();
		caller.join(3000);
		assertFalse(caller.isAlive());
		idle();
		assertEquals(FsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void ignoresAWrongCaptchaAndWhatIsNoCommand() throws Exception {
		// Picks a code that differs from the server's captcha.
		String wrong = "1000".equals(server.captchas) ? "1001" : "1000";
		assertNull(ask("0" + wrong + "1001"));
		assertNull(ask("x1001"));
		// "4done" before pairing gets no reply and posts no message.
		assertNull(ask("4done"));
		idle();
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(messages.isEmpty());
		// Any text that does not start with a known command digit, and the empty text, give -1.
		assertEquals(-1, CMDType.parseCMDType("9"));
		assertEquals(-1, CMDType.parseCMDType(""));
		assertEquals(3, CMDType.parseCMDType("3{}"));

		// five wrong codes for this reader: the right one is refused too, until a new server
		for (int i = 0; i < 4; i++) {
			// These four plus the wrong pairing sent above make five; the sends do not wait for
			// replies.
			byte[] out = ("0" + wrong + "1001").getBytes();
			client.send(new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(), 19570));
		}
		assertNull(ask("0" + server.captchas + "1001"));
		// After the lockout the server is not connected, and closeServer is called directly
		// because pairing is refused.
		assertFalse(server.isConnected);
		server.closeServer();
	}
}
