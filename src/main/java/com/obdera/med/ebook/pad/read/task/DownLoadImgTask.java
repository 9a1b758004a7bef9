package com.obdera.med.ebook.pad.read.task;

import android.util.Log;

import com.obdera.lib.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class DownLoadImgTask {
	private static DownLoadImgTask mDownLoadImgTask;
	private List<ImgTask> tasks = new ArrayList<ImgTask>();
	DownLoadThread downLoadThread;
	DownLoadReadyListener mDownLoadReadyListener;



	boolean threadIsRunning = false;
	private DownLoadImgTask() {

	}

	public static DownLoadImgTask getInstanc() {
		if (mDownLoadImgTask == null) {
			mDownLoadImgTask = new DownLoadImgTask();

		}
		return mDownLoadImgTask;
	}

	public void addTask(String labelId,String downloadPath, String filePath) {
		boolean hasexi = false;
		if(tasks!=null){
			for (ImgTask task : tasks) {
				if(task.labelId.equals(labelId)){
					hasexi = true;
					break;
				}
			}
		}else{
			tasks = new ArrayList<ImgTask>();
		}
		
		if(!hasexi){
			tasks.add(new ImgTask(labelId,downloadPath, filePath));
			startDownLoad();
		}
	}
	
	
	
	private void startDownLoad() {
		if(threadIsRunning||(downLoadThread!=null&&downLoadThread.isAlive())){
			
		}else{
			downLoadThread = new DownLoadThread();
			downLoadThread.start();
		}		
		
		
	}
	
	public void clear(){
		tasks.clear();
		mDownLoadReadyListener = null;
	}
	
	class DownLoadThread extends Thread {
		@Override
		public void run() {
			Log.e("scc", "DownLoadThread start");
			threadIsRunning=true;
			while (tasks!=null&&tasks.size()>0) {
					try {
						ImgTask task = tasks.get(0);

						tasks.remove(task);

						boolean isSuccess = ImageUtil.download(
								task.downloadPath, task.filePath);
						if (mDownLoadReadyListener != null) {
							mDownLoadReadyListener.downLoadReady(isSuccess,task.labelId);
						}
					} catch (Exception e) {
						
					}
			}
			Log.e("scc", "DownLoadThread end");
			threadIsRunning = false;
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
