/*
 * Hands a video label to a separate player app. launchOhterApp checks in turn that the package is
 * installed, that its version code is at least the required minimum and that a network is
 * available. Only then does it start the player with the label's ids. A failed version or network
 * check, or a failed start, ends in a toast, while a missing package brings up a download dialog
 * instead.
 */
package com.obdera.med.ebook.pad.read.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.NetUtil;
import com.obdera.med.ebook.pad.read.label.VideoLabel;

/**
 * 启动视频播放器
 * 
 */
@SuppressWarnings("deprecation")
public class LaunchOhterAppService {
	private Context mContext;
	private AlertDialog downloadApp;
	private static final int REQUEST_VERSION_CODE = 4;// 所需最低版本号
	private static final String APP_PACKAGENAME = "com.obdera.med.mobileClass.pad";
	private static final String APP_DOWNLOAD = "https://downloads.example/android/mobileClass-pad.apk";

	private VideoLabel videoLabel;

	public LaunchOhterAppService(Context Context) {
		this.mContext = Context;
	}

	public void launchOhterApp(VideoLabel videoLabel) {
		this.videoLabel = videoLabel;
		PackageManager manager = mContext.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// A missing package throws NameNotFoundException, which leaves packageInfo null and
			// leads to the install dialog.
			packageInfo = manager.getPackageInfo(APP_PACKAGENAME, 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		if (packageInfo == null) {
			Logger.d("LaunchOhterAppService", "packageInfo==null");
			showInstallAppAlert();
		} else {
			int versionCode = packageInfo.versionCode;
			Logger.d("versionCode", "-----versionCode:   " + versionCode);
			if (versionCode < REQUEST_VERSION_CODE) {
				Toast.makeText(mContext, "您安装的《移动班》应用版本过低，请先升级该应用！", Toast.LENGTH_LONG)
						.show();
			} else {
				try {
					if (NetUtil.detectAvailable(mContext)) {
						// The player is reached by a custom action, not a class name. cwid,
						// videoId and pointId travel, in that order, as one string array extra. If
						// nothing handles the action, the catch below shows a failure toast.
						Intent intent = new Intent("android.intent.action.chinaacc.ebook.pad");
						String[] videoinfo = { videoLabel.cwid, videoLabel.videoId,
								videoLabel.pointId };
						intent.putExtra("extra_string_array", videoinfo);
						mContext.startActivity(intent);
					} else {
						Toast.makeText(mContext, "连接网络失败，请检查是否已连接网络！", Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "启动《移动班》应用失败！", Toast.LENGTH_LONG)
							.show();
				}
			}
		}

	}

	private void showInstallAppAlert() {
		// The dialog is built and shown once per service instance and then reused. The check below
		// only reshows it after it was dismissed.
		if (downloadApp == null) { // 弹出提示框
			downloadApp = new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("您好，是否下载移动班听课 ？")
					.setPositiveButton("是", new onInstallListener())
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		if (!downloadApp.isShowing()) {
			downloadApp.show();
		}
	}

	private class onInstallListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Hands the download address to whatever app handles ACTION_VIEW for it.
			Uri uri = Uri.parse(APP_DOWNLOAD);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		}
	}

}
