/*
 * Base for database services, holding the given context and the shared DBHelper instance.
 */
package com.obdera.frame.db;

import android.content.Context;

/**
 * 数据库服务的基类，使用DBHelper的数据库
 */
public class BaseDBService {
	protected Context mContext;
	protected DBHelper dbHelper;

	public BaseDBService(Context context) {
		this.mContext = context;
		this.dbHelper = DBHelper.getInstance();
	}
}
