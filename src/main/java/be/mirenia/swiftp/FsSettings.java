/*
 * Gives access to the FTP server's settings. Connection values come from the private "ftp_server"
 * SharedPreferences, with fallbacks taken from BaseApplication. The root directory comes from the
 * download path, and the address comes from the local network interface. Start and stop requests
 * go out as broadcasts, and a few tuning values live in static fields shared by the whole process.
 */
package be.mirenia.swiftp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.cwarepackage.download.DownloadUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;
import java.net.InetAddress;

public class FsSettings {

	/**
	 * When nothing is stored under "username", this falls back to BaseApplication.domain; the
	 * password getter below falls back to BaseApplication.android_id in the same way.
	 */
	public static String getUserName() {
		SharedPreferences sp = getSharedPreferences();
		return sp.getString("username", BaseApplication.domain);
	}

	public static String getPassWord() {
		SharedPreferences sp = getSharedPreferences();
		return sp.getString("password", BaseApplication.android_id);
	}

	/**
	 * Returns null when the download path is empty, does not exist, or is not a directory;
	 * otherwise returns a File for that path.
	 */
	public static File getChrootDir() {
		String dirName = DownloadUtil.getAvalilableDownloadPath();
		File chrootDir;
		if (StringUtil.isEmpty(dirName) || !new File(dirName).exists())
			chrootDir = null;
		else {
			chrootDir = new File(dirName);
			if (!chrootDir.isDirectory()) {
				Log.e(TAG, "getChrootDir: not a directory");
				chrootDir = null;
			}
		}
		return chrootDir;
	}

	public static int getPortNumber() {
		String portString;
		SharedPreferences sp;
		int port;
		sp = getSharedPreferences();

		portString = sp.getString("portNum", PORT_NUM);
		// The port is stored as a string: the default "29570" parses to 29570, and a non-numeric
		// stored value makes Integer.valueOf throw NumberFormatException.
		port = Integer.valueOf(portString);
		Log.v(TAG, "Using port: " + port);
		return port;
	}

	/** Return an ftp address from the WiFi interface and port number */
	public static String getFTPAddress() {
		String ftpAddress;
		InetAddress address = FsService.getLocalInetAddress();
		if (address == null) {
			Log.v(TAG, "Unable to retreive wifi ip address");
			return "";
		}
		ftpAddress = "ftp://" + address.getHostAddress() + ":"
				+ getPortNumber() + "/";
		return ftpAddress;
	}

	public static boolean shouldTakeFullWakeLock() {
		return getSharedPreferences().getBoolean("stayAwake", false);
	}

	public static void startServer(Context context) {
		// Asks for a start by broadcasting the action that FsStartStopReceiver declares, rather
		// than starting the service directly.
		Intent serverService = new Intent(FsStartStopReceiver.ACTION_START);
		context.sendBroadcast(serverService);
	}

	public static void stopServer(Context context) {
		Intent serverService = new Intent(FsStartStopReceiver.ACTION_STOP);
		context.sendBroadcast(serverService);
	}

	private static SharedPreferences getSharedPreferences() {
		// BaseApplication.mContext must be set before any preference getter runs.
		Context myContext = BaseApplication.mContext;
		return myContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	private static final String TAG = FsSettings.class.getSimpleName();

	private static final String SP_NAME = "ftp_server";
	private static final String PORT_NUM = "29570";

	/**
	 * These values are shared by the whole process; they change only through the setters below and
	 * are not saved to preferences.
	 */
	protected static int inputBufferSize = 256;
	protected static boolean allowOverwrite = false;
	protected static int dataChunkSize = 8192;
	protected static int sessionMonitorScrollBack = 10;
	protected static int serverLogScrollBack = 10;

	public static int getInputBufferSize() {
		return inputBufferSize;
	}

	public static void setInputBufferSize(int inputBufferSize) {
		FsSettings.inputBufferSize = inputBufferSize;
	}

	public static boolean isAllowOverwrite() {
		return allowOverwrite;
	}

	public static void setAllowOverwrite(boolean allowOverwrite) {
		FsSettings.allowOverwrite = allowOverwrite;
	}

	public static int getDataChunkSize() {
		return dataChunkSize;
	}

	public static void setDataChunkSize(int dataChunkSize) {
		FsSettings.dataChunkSize = dataChunkSize;
	}

	public static int getSessionMonitorScrollBack() {
		return sessionMonitorScrollBack;
	}

	public static void setSessionMonitorScrollBack(
			int sessionMonitorScrollBack) {
		FsSettings.sessionMonitorScrollBack = sessionMonitorScrollBack;
	}

	public static int getServerLogScrollBack() {
		return serverLogScrollBack;
	}

	/**
	 * Writes serverLogScrollBack, even though the setter's name is shorter.
	 */
	public static void setLogScrollBack(int logScrollBack) {
		FsSettings.serverLogScrollBack = logScrollBack;
	}

}
