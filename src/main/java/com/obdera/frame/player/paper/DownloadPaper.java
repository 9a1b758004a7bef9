/*
 * Fetches a video's handout page with ImageUtil.download and saves it as paper.htm in the given
 * folder.
 */
package com.obdera.frame.player.paper;

import android.content.Context;

import com.obdera.lib.utils.ImageUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;

/**
 * 下载视频的讲义，保存在视频旁（paper.htm）
 */
public class DownloadPaper {
	public static final String PAPER_FILE = "paper.htm";
	private final String cwareUrl, vid, path, android_id;

	public DownloadPaper(Context context, String cwareID, String cwareUrl,
			String vid, String path, String android_id) {
		this.cwareUrl = cwareUrl;
		this.vid = vid;
		this.path = path;
		this.android_id = android_id;
	}

	/**
	 * 讲义地址：课件地址/paper/视频ID.htm
	 */
	public boolean requestNewPaper() {
		// Returns false without any request when cwareUrl or path is empty.
		if (StringUtil.isEmpty(cwareUrl) || StringUtil.isEmpty(path)) {
			return false;
		}
		// cwareUrl "c" and vid "v1" give "c/paper/v1.htm?mid=" followed by the device id; the
		// result of ImageUtil.download is returned.
		String url = cwareUrl + "/paper/" + vid + ".htm?mid=" + android_id;
		return ImageUtil.download(url, path + File.separator + PAPER_FILE);
	}
}
