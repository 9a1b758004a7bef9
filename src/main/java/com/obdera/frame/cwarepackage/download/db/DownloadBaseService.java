/*
 * Declares the abstract contract for a download-record store built on BaseDBService. Every record
 * is keyed by a cwareID plus an id. Implementations insert rows (with or without ware_name), mark
 * a row finished, and record its total and downloaded sizes. They also read back a status flag and
 * the storage path, and delete rows, where the three-argument delete also removes files under the
 * given path.
 */
package com.obdera.frame.cwarepackage.download.db;

import android.content.Context;

import com.obdera.frame.db.BaseDBService;

/**
 * 下载服务(BaseService)
 */

public abstract class DownloadBaseService extends BaseDBService {
	/**
	 * Passes the Context unchanged to the BaseDBService constructor, so each concrete store must
	 * be built with a Context.
	 */
	public DownloadBaseService(Context context) {
		super(context);
	}

	/**
	 * 插入下载列表数据
	 */
	public abstract void insert(String cwareID, String id, String ware_name,
			int type_id, String file_url, String down_path);

	/**
	 * 插入下载列表数据
	 */
	public abstract void insert(String cwareID, String id, int type_id,
			String file_url, String down_path);

	/**
	 * 更新下载列表数据
	 */
	public abstract void updateDownloadFinished(String cwareID, String id);

	/**
	 * 更新下载文件的大小
	 */
	public abstract void updateSize(String cwareID, String id, int file_size);

	/**
	 * 更新下载的文件大小
	 */
	public abstract void updateDownloadedSize(String cwareID, String id,
			int downloaded_size);

	/**
	 * 删除下载数据
	 */
	public abstract void delete(String cwareID, String id);

	/**
	 * 查询文件状态
	 */
	public abstract int selectDownloadOpen(String cwareID, String id);

	/**
	 * 查询指定产品的存储路径
	 */
	public abstract String selectDownloadPath(String cwareID, String id);

	/**
	 * 删除文件,同时删除文件路径列表下的文件以及下载数据
	 */
	public abstract void delete(String cwareID, String id, String path);
}
