/*
 * A thread that takes one text command per datagram on UDP port 19570 and uses it to drive the FTP
 * server. Pairing needs a type-0 packet carrying this instance's random four-digit captcha and the
 * given uid; a match sends a reply, broadcasts an FTP start and records the sender as the client.
 * Stop, upload-start and upload-complete packets are then accepted only from that address. Results
 * reach the caller's Handler as message codes 0 (FTP started), 2 (stopped), 3 (courseware JSON)
 * and 4 (upload complete), and closeServer undoes the receiver registration made by the
 * constructor.
 */
package be.mirenia.swiftp.udp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import be.mirenia.swiftp.FsService;
import be.mirenia.swiftp.FsStartStopReceiver;

import com.obdera.frame.cwarepackage.download.DownloadUtil;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * udp命令服务：开启或断开FTP服务
 */
public class UDPServer extends Thread {

	private static final String TAG = UDPServer.class.getSimpleName();

	/**
	 * The port is fixed; if binding fails in the constructor, serverSocket stays null and run
	 * returns at once.
	 */
	private int udp_port = 19570;
	/**
	 * closeServer clears isRunning to end the run loop; isConnected marks a completed pairing and
	 * gates the client-only commands.
	 */
	public boolean isRunning = true;
	public boolean isConnected = false;

	private DatagramSocket serverSocket;

	private int packetPort;
	private Handler handler;
	private Context context;
	private int packetLength;
	private int cmdType;

	public String captchas;

	private String uid;

	private InetAddress clientAddress;

	// 验证码最多可错几次，之后本次服务不再接受连接（需重新开启以得到新验证码）
	private static final int MAX_FAILED_CAPTCHAS = 5;
	/**
	 * Counts wrong captchas sent with the right uid; a packet for another uid uses up no attempts.
	 * Once the count reaches MAX_FAILED_CAPTCHAS, pairing is refused for the rest of this
	 * instance's life.
	 */
	private int failedCaptchas;


	// 监听FTP服务是否启动成功广播
	private BroadcastReceiver mFsActionsReceiver = new BroadcastReceiver() {

		// Only ACTION_STARTED is passed on, as Handler message 0; failure and stop are only
		// logged.
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.v(TAG, "接收到 action: " + intent.getAction());

			if (intent.getAction().equals(
					FsService.ACTION_FAILEDTOSTART)) {
				Logger.v(TAG, "FTP 服务启动失败");
			} else if (intent
					.getAction().equals(FsService.ACTION_STARTED)) {
				Logger.v(TAG, "FTP 服务启动");
				handler.sendEmptyMessage(0);

			} else if (intent
					.getAction().equals(FsService.ACTION_STOPPED)) {
				Logger.v(TAG, "FTP 服务停止");
			}
		}
	};

	@SuppressWarnings("deprecation")
	public UDPServer(Context context, Handler handler, String uid) {
		super("UDPServer");
		this.context = context;
		this.handler = handler;
		this.uid = uid;

		captchas = getCaptchas();

		try {
			serverSocket = new DatagramSocket(udp_port);
			// A timeout of 0 makes receive block with no limit, so the loop wakes only on a packet
			// or when closing the socket makes receive throw.
			serverSocket.setSoTimeout(0);
			Logger.i(TAG, "UDP Socket启动且运行中...");
		} catch (SocketException e) {
			Logger.e(TAG, "无法创建UPD Socket，" + e.toString());
		}

		// The receiver is registered even when the socket could not be created, so closeServer is
		// still needed to unregister it.
		registerFTPServer();

	}

	// 注册FTP服务广播
	private void registerFTPServer() {
		Logger.d(TAG, "正在注册 FTP server actions");
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(FsService.ACTION_STARTED);
		intentfilter.addAction(FsService.ACTION_STOPPED);
		intentfilter.addAction(FsService.ACTION_FAILEDTOSTART);
		context.registerReceiver(mFsActionsReceiver, intentfilter);
	}

	// 取消注册FTP服务广播
	private void unregisterFTPServer() {
		Logger.v(TAG, "取消注册 FTPServer actions");
		// Android throws IllegalArgumentException for a receiver that is not registered, so
		// closeServer should run only once per instance.
		context.unregisterReceiver(mFsActionsReceiver);
	}

	private void startFTPServer() {
		Intent serverService = new Intent(FsStartStopReceiver.ACTION_START);
		context.sendBroadcast(serverService);
	}

	private void stopFTPServer() {
		Intent serverService = new Intent(FsStartStopReceiver.ACTION_STOP);
		context.sendBroadcast(serverService);
	}

	@Override
	public void run() {
		if (serverSocket != null) {
			while (isRunning) {
				Logger.i(TAG, "serverSocket is running");

				try {
					// A new 256-byte buffer is used for each packet; a longer datagram is cut to
					// 256 bytes.
					byte[] inBuff = new byte[256];
					DatagramPacket inPacket = new DatagramPacket(inBuff,
							inBuff.length);
					serverSocket.receive(inPacket);
					Logger.i(TAG, "准备接收数据...");
					InetAddress hostIPAdress = inPacket.getAddress();
					packetPort = inPacket.getPort();
					packetLength = inPacket.getLength();
					// 取出字符串
					if (packetLength > 0) {
						String receviedData = new String(inPacket.getData(), 0,
								packetLength);
						Logger.i(TAG, "接收到数据Received Data:" + receviedData);
						Logger.i(TAG, "接收到数据长度Length:" + packetLength);
						Logger.i(TAG, "数据的Offset:" + inPacket.getOffset());
						Logger.i(TAG, "接收端口Port:" + packetPort);
						Logger.i(TAG, "接收地址Address:" + hostIPAdress);

						// 解析数据
						cmdType = CMDType.parseCMDType(receviedData);
						// A negative type from CMDType.parseCMDType means the text was not
						// recognised; the packet is dropped with no reply.
						if (cmdType < 0) {
							Logger.e(TAG, "解析包数据出错");
							continue;
						}
						switch (cmdType) {
						case 0: {
							Logger.i(TAG, "广播包类型");

							CMDBroadcast cmd = new CMDBroadcast();
							cmd.parseMsg(receviedData);
							// The lockout is checked first, so after five failures even the
							// correct captcha is refused.
							if (failedCaptchas >= MAX_FAILED_CAPTCHAS) {
								Logger.e(TAG, "验证码错误次数过多，不再接受连接");
							} else if (captchas.equals(cmd.getCaptchas())
									&& uid.equals(cmd.getUid())) {

								// Replies with "0" plus android_id before asking for the FTP
								// start; from then on, the sender is the only accepted client.
								send(cmd.getMsg(), hostIPAdress, packetPort);

								// 启动FTP服务
								startFTPServer();
								clientAddress = hostIPAdress;
								isConnected = true;
							} else if (uid.equals(cmd.getUid())) {
								failedCaptchas++;
							}
							break;
						}
						// Heartbeats are echoed byte for byte to any sender, with no pairing
						// check.
						case 1:
							Logger.i(TAG, "心跳包类型");
							// 原样回发心跳包
							send(receviedData.getBytes(), hostIPAdress, packetPort);
							break;
						case 2: {
							Logger.i(TAG, "断开包类型");
							if (!isFromClient(hostIPAdress)) {
								break;
							}
							// closeServer clears isRunning, so the loop ends after the Handler
							// gets code 2.
							closeServer();
							handler.sendEmptyMessage(2);
							break;
						}
						case 3: {
							Logger.i(TAG, "开始上传课件包类型");
							if (!isFromClient(hostIPAdress)) {
								break;
							}

							CMDCwareStart cmd = new CMDCwareStart();
							cmd.parseMsg(receviedData);
							// 判断课件是否已下载
							String cware = cmd.getExtra();
							// The download check comes before the space check. An already
							// downloaded course gets "3DOWNLOADED", and an empty download path
							// gets "3NOSPACE". In any other case no reply is sent here, and the
							// JSON goes to the Handler as message 3.
							if (isDownload(cware)) {// 已下载
								Logger.i(TAG, "课件已下载，中断传输");

								byte[] msg = cmd.getDownloadedMsg();
								send(msg, hostIPAdress, packetPort);
							} else if (StringUtil.isEmpty(DownloadUtil
									.getAvalilableDownloadPath())) {// 空间不足
								Logger.i(TAG, "空间不足，中断传输");

								byte[] msg = cmd.getNoSpaceMsg();
								send(msg, hostIPAdress, packetPort);
							} else {
								handler.sendMessage(handler.obtainMessage(3,
										cware));
							}
							break;
						}
						case 4: {
							Logger.i(TAG, "上传完成课件包类型");
							if (!isFromClient(hostIPAdress)) {
								break;
							}
							ICMD cmd = new CMDCwareComplete();
							cmd.parseMsg(receviedData);

							// Acknowledges with "4OK" before telling the Handler with code 4.
							send(cmd.getMsg(), hostIPAdress, packetPort);

							handler.sendEmptyMessage(4);
							break;
						}
						default:
							break;
						}
					}
				} catch (Exception e) {
					// Catching every exception keeps the thread alive after a bad packet or a
					// closed socket; the loop then goes on only while isRunning holds.
					Logger.e(TAG, "Exception: " + e);
					e.printStackTrace();
				}
			}
		}
	}

	// 判断数据包是否来自已通过验证码连接的客户端
	private boolean isFromClient(InetAddress address) {
		// True only after a successful pairing, and only for packets from the address that paired.
		return isConnected && clientAddress != null
				&& clientAddress.equals(address);
	}

	/**
	 * Expects JSON such as {"CWareID":"12","VideoID":"7"}; a missing key or invalid JSON throws
	 * JSONException, and the method returns false.
	 */
	private boolean isDownload(String cware) {

		try {
			JSONObject object = new JSONObject(cware);

			String cwareId = object.getString("CWareID");
			String videoId = object.getString("VideoID");

			if (StringUtil.isEmpty(cwareId) || StringUtil.isEmpty(videoId)) {
				return false;
			}

			SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
			String[] arg = { cwareId, videoId };
			String sql = "select isDownload from download where  CwareID = ? and _id = ?";
			Cursor cursor = mDB.rawQuery(sql, arg);
			boolean isDown = false;
			// Only the first matching row is read, and it counts as downloaded when its isDownload
			// column holds "1".
			if (cursor.moveToNext() && "1".equals(cursor.getString(0))) {
				isDown = true;
			}
			cursor.close();
			return isDown;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 发送数据包
	private void send(byte[] message, InetAddress serverIPAdress, int packetPort) {
		// Null or empty messages, such as the null from CMDHeart.getMsg, are skipped without
		// sending.
		if (message == null || message.length == 0) {
			return;
		}
		DatagramPacket sendPack = new DatagramPacket(message, message.length,
				serverIPAdress, packetPort);
		try {
			serverSocket.send(sendPack);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Logger.i(TAG, "向PC客户端发送消息：" + new String(message));
	}

	// 关闭Socket
	public void closeServer() {
		// isRunning is cleared before the socket closes, so the receive that fails makes the loop
		// exit instead of waiting again.
		isRunning = false;
		isConnected = false;
		if (serverSocket != null) {
			serverSocket.close();
		}
		serverSocket = null;
		// 关闭FTP服务
		stopFTPServer();
		// 取消注册FTP服务
		unregisterFTPServer();
	}

	// 生成1000到9999之间的四位验证码
	private String getCaptchas() {
		// nextInt(9000) gives 0 to 8999, so the result runs from 1000 to 9999: a draw of 0 gives
		// "1000", and 8999 gives "9999".
		int randNum = 1000 + new SecureRandom().nextInt(9000);
		return String.valueOf(randNum);
	}
}
