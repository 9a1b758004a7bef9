/*
 * Static checks that decide whether a download may proceed, and resolve the directory where
 * downloads are saved. Permission depends on two things: there must be a network, and if the
 * Wi-Fi-only preference is set the device must be on Wi-Fi. The save directory is the configured
 * "downloadpath" under external storage, resolved through DownloadPreference. It is created and
 * then checked. Before API 19 an unusable directory falls back to another available SD card. Some
 * variants show a toast explaining a refusal, and others return silently.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.os.Environment;

import com.obdera.R;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.cwarepackage.download.model.DownloadPreference;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.SDCardUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;

public class DownloadUtil {

	/**
	 * 检查网络并获取下载路径
	 * 
	 * @return 下载路径
	 */
	public static String checkAvalilableDownloadPath(Context context) {
		// A null result means downloading is not allowed; the toast tells the user why.
		String downloadPath = null;
		if (!NetUtil.detectAvailable(context)) {
			MyToast.showAtCenter(context, R.string.no_internet);
		} else if (!NetUtil.detectWifi(context)
				&& DownloadPreference.getInstance().readDownLoadCheck()) {
			MyToast.showAtCenter(context, R.string.global_please_use_wifi);
		} else {
			downloadPath = getDownloadPath(context);
		}
		return downloadPath;
	}

	/**
	 * 获取下载保存路径
	 * @param context
	 */
	public static String getDownloadPath(Context context) {
		String downloadPath = null;
		// Without mounted external storage the user is asked to insert a card, and null is
		// returned.
		if (SDCardUtil.detectEXTSDMounted()) {
			String directory = BaseConfig.getInstance().getConfig()
					.getProperty("downloadpath");
			 String sdcardpath =
			 Environment.getExternalStorageDirectory().getPath();
			 // For example, a storage root "/storage/emulated/0" and a downloadpath of "app/dl"
			 // give "/storage/emulated/0/app/dl".
			 directory=sdcardpath+File.separator+directory;
			downloadPath = DownloadPreference.getInstance().readDownloadPath(
					directory);
			FileUtil.createFolder(downloadPath);
			// On API 19 and above there is no fallback, and null is returned without a toast.
			if (!SDCardUtil.detectAvailableDirectory(downloadPath)) {
				if (PhoneUtil.isKitkat()) {//SDK>=19
					return null;
				}
				// Tries the configured subfolder on another available SD card; if that is not
				// usable either, a no-space toast is shown and null is returned.
				if (StringUtil.isNotNull(SDCardUtil.getAvailableSD())) {
					downloadPath = SDCardUtil.getAvailableSD()
							+ File.separator
							+ BaseConfig.getInstance().getConfig()
									.getProperty("downloadpath");
					FileUtil.createFolder(downloadPath);
					if (SDCardUtil.detectAvailableDirectory(downloadPath)) {
						return downloadPath;
					} else {
						MyToast.showAtCenter(context, R.string.global_no_space);
						return null;
					}
				}
				MyToast.showAtCenter(context, R.string.global_no_space);
				return null;
			}
		} else {
			MyToast.showAtCenter(context,R.string.global_please_insert_sdcard);
			return null;
		}
		return downloadPath;
	}

	/**
	 * 获取下载保存路径
	 */
	public static String getAvalilableDownloadPath() {
		// Shows no toasts. When storage is not mounted the external directory is not built, and
		// the preference lookup alone decides the path.
		String directory="";
		String downloadPath = null;
		if (SDCardUtil.detectEXTSDMounted()) {
			directory = BaseConfig.getInstance().getConfig()
					.getProperty("downloadpath");
			String sdcardpath = Environment.getExternalStorageDirectory().getPath();
			directory = sdcardpath + File.separator + directory;
		}
		downloadPath = DownloadPreference.getInstance().readDownloadPath(
				directory);
		FileUtil.createFolder(downloadPath);
		if (!SDCardUtil.detectAvailableDirectory(downloadPath)) {
			if (PhoneUtil.isKitkat()) {//SDK>=19
				return null;
			}
			String sdPath = SDCardUtil.getAvailableSD();
			if (StringUtil.isNotNull(sdPath)) {
				downloadPath = sdPath + File.separator
						+ BaseConfig.getInstance().getConfig()
								.getProperty("downloadpath");
				FileUtil.createFolder(downloadPath);
				if (SDCardUtil.detectAvailableDirectory(downloadPath)) {
					return downloadPath;
				} else {
					return null;
				}
			}
			return null;
		}
		return downloadPath;
	}
	
	/**
	 * 检查可不可以下载
	 * 
	 * @param context
	 * @param downloadPath
	 * @return true可以下载，否则false
	 */
	public static boolean checkAvalilableDownload(Context context,
			String downloadPath) {
		// Same network and Wi-Fi rules as above, plus a usable target directory, with no toasts.
		// DownloadService calls it before each queue item.
		if (!NetUtil.detectAvailable(context)) {
			return false;
		}
		if (!NetUtil.detectWifi(context)
				&& DownloadPreference.getInstance().readDownLoadCheck()) {
			return false;
		}
		if (!SDCardUtil.detectAvailableDirectory(downloadPath)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断文件的状态是否能用
	 * 
	 * @param context
	 *            上下文
	 * @param filePath
	 *            需要判断的文件的路径
	 */
	public static boolean CheckFileState(Context context, String filePath) {
		// 如果当前课件的路径名为空,则提示错误
		if (!StringUtil.isNotNull(filePath)) {
			// A courseware path is usable only if it is an existing folder containing a
			// "videofile.mp4" file.
			MyToast.showAtCenter(context, R.string.read_error);
			return false;
		}
		// 如果当前课件的路径是文件夹
		File file = new File(filePath);
		if (!file.exists() || !file.isDirectory()) {
			MyToast.showAtCenter(context, R.string.file_notexists);
			return false;
		}
		// 如果当前课件的文件不存在或不合法
		File mediaFile = new File(filePath + File.separator
				+ "videofile.mp4");
		if (!mediaFile.exists() || !mediaFile.isFile()) {
			MyToast.showAtCenter(context, R.string.file_notexists);
			return false;
		}
		return true;
	}

	/**
	 * 检查网络状态，判断网络是否可用，用于接收广播
	 * 
	 * @param context
	 */
	public static boolean checkAvalilableDownloadByNetwork(Context context) {
		// The toast-showing check that DownloadService's connectivity receiver uses.
		if (!NetUtil.detectAvailable(context)) {
			MyToast.showAtCenter(context, R.string.no_internet);
			return false;
		} else if (!NetUtil.detectWifi(context)
				&& DownloadPreference.getInstance().readDownLoadCheck()) {
			MyToast.showAtCenter(context, R.string.global_please_use_wifi);
			return false;
		} else {
			return true;
		}
	}

}
