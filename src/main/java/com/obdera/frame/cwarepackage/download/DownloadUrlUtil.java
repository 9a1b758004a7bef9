/*
 * Chooses a BaseVideo source URL by media type and HD flag and appends the sid parameter.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.cwarepackage.BaseVideo;
import com.obdera.lib.utils.StringUtil;

/**
 * 下载地址
 */
public class DownloadUrlUtil {

	/**
	 * 按下载类型（视频/压缩包，高清）取地址并带上sid；sid或地址为空时返回空串
	 */
	public static String getDownloadZipUrl(BaseVideo video, int mediaType,
			String sid) {
		String url;
		if (mediaType == BaseVideo.MEDIA_ZIP) {
			url = video.getZipUrl();
		} else if (video.isHD() && StringUtil.isNotNull(video.getVideoHDUrl())) {
			url = video.getVideoHDUrl();
		} else {
			url = video.getVideoUrl();
		}
		if (StringUtil.isEmpty(sid) || StringUtil.isEmpty(url)) {
			return "";
		}
		// "?" or "&" depends on whether a query already exists: "v.mp4" gives "v.mp4?sid=ab" and
		// "v.mp4?a=1" gives "v.mp4?a=1&sid=ab"; sid is appended as given.
		return url + (url.contains("?") ? "&" : "?") + "sid=" + sid;
	}
}
