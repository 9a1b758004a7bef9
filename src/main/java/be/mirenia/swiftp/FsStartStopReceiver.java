/*
 * Turns two broadcast actions into starting or stopping FsService and ignores every other action;
 * FsService reports the outcome through its own broadcasts.
 */
package be.mirenia.swiftp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到ACTION_START_FTPSERVER / ACTION_STOP_FTPSERVER时启动或停止FsService
 */
public class FsStartStopReceiver extends BroadcastReceiver {
	public static final String ACTION_START = "be.mirenia.swiftp.ACTION_START_FTPSERVER";
	public static final String ACTION_STOP = "be.mirenia.swiftp.ACTION_STOP_FTPSERVER";

	@Override
	public void onReceive(Context context, Intent intent) {
		// An explicit intent, so start and stop reach the same service.
		Intent service = new Intent(context, FsService.class);
		if (ACTION_START.equals(intent.getAction())) {
			context.startService(service);
		} else if (ACTION_STOP.equals(intent.getAction())) {
			// Stopping the service runs its onDestroy, which stops the FTP server.
			context.stopService(service);
		}
	}
}
