/*
 * Queues image downloads keyed by label id and runs them one at a time on a single background
 * thread, reporting each result to one listener. addTask appends a task and starts the worker when
 * none is alive. The worker takes tasks from the head under this object's lock, downloads outside
 * it and exits once the queue is empty.
 */
package com.obdera.med.ebook.pad.read.task;

import android.util.Log;

import com.obdera.lib.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class DownLoadImgTask {
	private static DownLoadImgTask mDownLoadImgTask;
	private List<ImgTask> tasks = new ArrayList<ImgTask>();
	DownLoadThread downLoadThread;
	/**
	 * Volatile so the worker sees a new listener, or the null set by clear(), without taking the
	 * lock.
	 */
	volatile DownLoadReadyListener mDownLoadReadyListener;



	boolean threadIsRunning = false;
	private DownLoadImgTask() {

	}

	public static DownLoadImgTask getInstance() {
		if (mDownLoadImgTask == null) {
			mDownLoadImgTask = new DownLoadImgTask();

		}
		return mDownLoadImgTask;
	}

	public synchronized void addTask(String labelId,String downloadPath, String filePath) {
		boolean hasTask = false;
		if(tasks!=null){
			for (ImgTask task : tasks) {
				// Only tasks still queued are checked, so a label whose task the worker has
				// already taken can be queued again.
				if(task.labelId.equals(labelId)){
					hasTask = true;
					break;
				}
			}
		}else{
			tasks = new ArrayList<ImgTask>();
		}
		
		if(!hasTask){
			tasks.add(new ImgTask(labelId,downloadPath, filePath));
			startDownLoad();
		}
	}
	
	
	
	private void startDownLoad() {
		// threadIsRunning becomes true only once run() starts, so isAlive covers the gap between
		// start() and that point.
		if(threadIsRunning||(downLoadThread!=null&&downLoadThread.isAlive())){
			
		}else{
			downLoadThread = new DownLoadThread();
			downLoadThread.start();
		}		
		
		
	}
	
	/**
	 * A download already in progress still finishes, but no one is notified unless a listener is
	 * set again before it ends.
	 */
	public synchronized void clear(){
		tasks.clear();
		mDownLoadReadyListener = null;
	}
	
	class DownLoadThread extends Thread {
		@Override
		public void run() {
			Log.e("scc", "DownLoadThread start");
			threadIsRunning=true;
			while (true) {
					ImgTask task;
					// 取任务与结束标记同在锁内：addTask不会错过一个正在退出的线程
					synchronized (DownLoadImgTask.this) {
						if (tasks == null || tasks.size() == 0) {
							threadIsRunning = false;
							downLoadThread = null;
							break;
						}
						task = tasks.remove(0);
					}
					try {
						boolean isSuccess = false;
						try {
							isSuccess = ImageUtil.download(
									task.downloadPath, task.filePath);
						} catch (Exception e) {
							Log.e("scc", "download " + task.downloadPath, e);
						}
						// Read once into a local so a concurrent clear() cannot null it between
						// the check and the call. A download that threw is reported as false.
						DownLoadReadyListener listener = mDownLoadReadyListener;
						if (listener != null) {
							listener.downLoadReady(isSuccess,task.labelId);
						}
					} catch (Exception e) {
						Log.e("scc", "downLoadReady " + task.labelId, e);
					}
			}
			Log.e("scc", "DownLoadThread end");
		}
	}

	public class ImgTask {
		String labelId = "";
		String downloadPath;
		String filePath;



		public ImgTask(String labelId,String downloadPath, String filePath) {
			super();
			this.labelId = labelId;
			this.downloadPath = downloadPath;
			this.filePath = filePath;
		}

	}
	
	public interface DownLoadReadyListener{
		public abstract void downLoadReady(boolean isSuccess,String labelId);
	}

	public void setDownLoadReadyListener(
			DownLoadReadyListener mDownLoadReadyListener) {
		this.mDownLoadReadyListener = mDownLoadReadyListener;
	}
}
