/*
 * Download front end for one courseware. Starting a video builds its URL, records its save path in
 * the database once, turns it into a Queue entry for DownloadQueueManager and starts
 * DownloadService. Pausing broadcasts cmd 4 only when the video is the current entry, and always
 * removes it from the queue. Each action sets a status on the video: 0 after deletion, 3 while
 * queued or downloading, 4 when paused. The constructor hands the database service to
 * DownloadQueueManager, where DownloadService later reads it, and re-syncs the in-progress list.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.content.Intent;

import com.obdera.frame.cwarepackage.BaseVideo;
import com.obdera.frame.cwarepackage.download.db.DownloadBaseService;
import com.obdera.frame.cwarepackage.download.model.DownloadPreference;
import com.obdera.frame.cwarepackage.download.model.Index;
import com.obdera.frame.cwarepackage.download.model.Queue;
import com.obdera.frame.download1.BaseDownloader;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;

public class Downloader extends BaseDownloader<Index, BaseVideo> {
	private String uid, cwID, cwareID, cwareUrl, sid;
	private DownloadBaseService downloadDBService;

	public Downloader(Context context, String uid, String cwID, String cwareID,
			String cwareUrl, String sid, DownloadBaseService downloadDBService) {
		this.context = context;
		this.uid = uid;
		this.cwID = cwID;
		this.cwareID = cwareID;
		this.cwareUrl = cwareUrl;
		this.sid = sid;
		this.downloadDBService = downloadDBService;

		DownloadQueueManager.setBaseService(downloadDBService);
		// 更新重新添加下载队列
		DownloadQueueManager.updateDownloadings(getDownloadings(), cwareID);
	}

	/**
	 * 删除视频文件
	 * 
	 * @param video
	 *            课件
	 */
	@Override
	public void deleteDownloadFile(BaseVideo video) {
		// A null video is ignored.
		if (video == null) {
			return;
		}
		// 如果课件信息的路径不为空 则删除相关的文件信息
		String videoPath = video.getPath();
		if (StringUtil.isNotNull(videoPath)) {
			FileUtil.delete(videoPath);
		}
		// The database row is deleted even when no file path was stored.
		downloadDBService.delete(cwareID, video.getVID());
		// 设置新状态
		video.setDownloadStatus(0);
	}

	@Override
	protected void broadcastDownload(Index index, BaseVideo video) {
		// Copies the fields that DownloadService.startDownloadFile reads. startService is called
		// for each item, and a running worker picks up the new entry when it next reads the queue.
		Queue q = new Queue();
		q.setCwareUrl(cwareUrl);
		q.setCwId(cwID);
		q.setCwareID(cwareID);
		q.setIndex(index);
		q.setMediaType(video.getMediaType());
		q.setVID(video.getVID());
		q.setName(video.getTitle());
		q.setDownloadUrl(video.getDownloadUrl());
		DownloadQueueManager.addQueue(q);
		addDownloadings(index);
		Intent intent = new Intent(context, DownloadService.class);
		context.startService(intent);
	}

	/**
	 * 开始下载
	 */
	@Override
	public void startDownload(Index index, BaseVideo video, int mediaType) {
		// An empty URL aborts with a toast; nothing is saved or queued.
		String downUrl = DownloadUrlUtil.getDownloadZipUrl(video, mediaType,
				sid);
		if (StringUtil.isEmpty(downUrl)) {
			MyToast.showAtCenter(context, "请下拉列表刷新数据重试，不行则注销重新登录后再下拉刷新列表数据");
			return;
		}
		video.setDownloadUrl(downUrl);
		video.setMediaType(mediaType);
		String vid = video.getVID();
		// 保存到数据库
		if (StringUtil.isEmpty(video.getPath())) {
			String path = downloadPath + File.separator + cwareID
					+ File.separator + StringUtil.formatVid(vid);
			downloadDBService.insert(cwareID, vid, mediaType, uid, path);
			video.setPath(path);
		}
		broadcastDownload(index, video);
		video.setDownloadStatus(3);
	}

	/**
	 * 暂停下载
	 * 
	 * @param video
	 *            课件
	 */
	@Override
	public void pauseDownload(Index index, BaseVideo video) {
		// Broadcasts a pause only when this video is the entry currently downloading; otherwise it
		// is just removed from the queue.
		Queue queue = DownloadQueueManager.getCurrentQueue();
		if (queue != null && queue.getCwareID().equals(cwareID)
				&& queue.getIndex().equals(index)) {
			Intent intent = new Intent();
			intent.putExtra("cmd", 4);
			intent.putExtra("cwareID", cwareID);
			intent.putExtra("index", index);
			intent.setAction(DownloadService.DOWNLOAD_UPDATE);
			context.sendBroadcast(intent);
			downloadDBService.updateDownloadedSize(cwareID, video.getVID(),
					video.getDownloadSize());// 不管正不正确，还是记录下载文件的大小
		}
		DownloadQueueManager.removeQueue(cwareID, index);
		removeDownloadings(index);
		// 设置新状态
		video.setDownloadStatus(4);
	}

	/**
	 * 继续下载
	 * 
	 * @param video
	 *            课件
	 */
	@Override
	public void continueDownload(Index index, BaseVideo video, int mediaType) {
		// Only a paused video (status 4) is queued again with a fresh URL built from its stored
		// media type; any other status is only set to 3.
		if (video.getDownloadStatus() == 4) {
			String downUrl = DownloadUrlUtil.getDownloadZipUrl(video, video.getMediaType() , sid);
			if (StringUtil.isEmpty(downUrl)) {
				MyToast.showAtCenter(context, "请下拉列表刷新数据重试，不行则注销重新登录后再下拉刷新列表数据");
				return;
			}
			video.setDownloadUrl(downUrl);
			broadcastDownload(index, video);
		}
		// 设置新状态
		video.setDownloadStatus(3);
	}

	/**
	 * Returns the media type from the preference, and marks the video HD when the preference for
	 * that definition reads "1".
	 */
	public int getMeidaType(BaseVideo video,String videoDefinition){
		int type = DownloadPreference.getInstance().readDownloadMediaCheck();
		if("1".equals(DownloadPreference.getInstance().readDownloadVideoType(videoDefinition))){//下载高清
			video.setHD(true);
		}
		return type;
	}
}
