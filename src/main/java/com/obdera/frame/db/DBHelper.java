/*
 * Lazily created singleton that finds one SQLite file, opens it read-write, and copies it between
 * external storage and the app's private files directory. getDatabase builds the path from the
 * "dbpath" and "dbname" config properties, preferring external storage when it is mounted. If the
 * file is missing, hasDB and copyDBFile seed it from the private copy or a classpath resource.
 * closeDatabase copies the external file back into private storage, so private storage keeps a
 * backup. init must supply a Context first, because the private-path branches and the copies
 * dereference mContext.
 */
package com.obdera.frame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.SDCardUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 数据库助手
 * */
public class DBHelper {
	private static String TAG = "DBHelper";
	private static final String DEFAULT_DB = "chinaacc.db";
	protected Context mContext;
	protected String mDBPath;
	protected String mDBName;
	/**
	 * Absolute path of the current database file; while it is empty, getDatabase re-resolves it
	 * from config.
	 */
	protected String mDbPathName; // 绝对路径
	protected SQLiteDatabase mDB = null;
	private static DBHelper instance;
	/**
	 * True when mDbPathName points at external storage; openSDDatabase uses it to skip
	 * re-resolving.
	 */
	public boolean mIsonsd = true;

	public String getmDbPathName() {
		return mDbPathName;
	}

	public void setmDbPathName(String mDbPathName) {
		this.mDbPathName = mDbPathName;
	}

	public String getmDbname() {
		return mDBName;
	}

	public void setmDbname(String mDbname) {
		this.mDBName = mDbname;
	}

	/**
	 * Reads and writes mDbPathName, the same field as getmDbPathName, not mDBPath.
	 */
	public String getmDbpath() {
		return mDbPathName;
	}

	public void setmDbpath(String mDbpath) {
		this.mDbPathName = mDbpath;
	}

	private DBHelper() {
	}

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static DBHelper getInstance() {
		if (instance == null) {
			instance = new DBHelper();
		}
		return instance;
	}

	// 保存上下文
	public void init(Context context) {
		this.mContext = context;
	}

	/**
	 * Acts only on an open handle; after closing, copySDdbToData copies the external file over the
	 * private one, and does nothing when the current path already is the private one.
	 */
	public void closeDatabase() {
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
			mDB = null;
			copySDdbToData();
			Logger.i(TAG, "数据库已关闭!");
		}

	}

	/**
	 * 获取数据库实例
	 * 
	 * @return
	 */
	public SQLiteDatabase getDatabase() {
		// Resolves only once: a path already set by an earlier call or by a setter is reused. When
		// config is absent, mDBPath and mDBName keep their previous values.
		if (StringUtil.isEmpty(mDbPathName)) {
			Properties prop = BaseConfig.getInstance().getConfig();
			if (prop != null) {
				mDBPath = prop.getProperty("dbpath");
				mDBName = prop.getProperty("dbname");
			}

			if (SDCardUtil.detectEXTSDMounted()) {
				String path = Environment.getExternalStorageDirectory()
						+ File.separator + mDBPath;
				mIsonsd = true;
				FileUtil.createFolder(path);
				mDbPathName = path + File.separator + mDBName;
			} else {
				mDbPathName = mContext.getFilesDir().getAbsolutePath()
						+ File.separator + mDBName;
				mIsonsd = false;
			}
		}
		File dbFile = new File(mDbPathName);
		if (dbFile.exists()) {
			if (mDB == null || !mDB.isOpen() || mDB.isReadOnly()) {
				openDB();
			}
		} else {
			// The file is gone, so the path is rebuilt from the current storage state. Any old
			// handle is then closed, which backs it up. Last, hasDB seeds the new file before it
			// is opened.
			if (SDCardUtil.detectEXTSDMounted()) {
				String path = Environment.getExternalStorageDirectory()
						+ File.separator + mDBPath;
				mIsonsd = true;
				FileUtil.createFolder(path);
				mDbPathName = path + File.separator + mDBName;
			} else {
				mDbPathName = mContext.getFilesDir().getAbsolutePath()
						+ File.separator + mDBName;
				mIsonsd = false;
			}
			closeDatabase();
			if (hasDB()) {
				openDB();
			}
			if (mDB != null && mDB.isOpen()) {
				Logger.i(TAG, "打开了data数据库实例");
			}

		}
		// Only logs; the returned mDB can still be null, so callers must check it.
		if (mDB == null || !mDB.isOpen() || mDB.isReadOnly()) {
			Logger.w(TAG, "数据库实例为空或只读模式!");
		}
		return mDB;
	}

	/**
	 * 打开手机内部存储中的数据库
	 * */
	public void openPrivateDatabase() {

		// Switches to the private file; if it is absent, hasDB seeds it from a bundled resource,
		// because copyDBFile reads the private copy only when the target path differs.
		mDbPathName = mContext.getFilesDir().getAbsolutePath() + File.separator
				+ mDBName;
		mIsonsd = false;
		closeDatabase();
		if (hasDB()) {
			openDB();
		}
		if (mDB != null && mDB.isOpen()) {
			Logger.i(TAG, "打开了data数据库实例");
		}
	}

	/**
	 * 打开SD卡中的数据库
	 */
	public void openSDDatabase() {
		// Needs mDBPath, which getDatabase loads from config, so getDatabase must have run first.
		if (!mIsonsd) {
			String path = Environment.getExternalStorageDirectory()
					+ File.separator + mDBPath;
			mIsonsd = true;
			FileUtil.createFolder(path);
			mDbPathName = path + File.separator + mDBName;

			closeDatabase();
			if (hasDB()) {
				openDB();
			}
			if (mDB != null && mDB.isOpen()) {
				Logger.i(TAG, "打开了SD卡数据库实例");
			}
		}
	}

	// 判断数据库文件是否存在，不存在时尝试复制
	private boolean hasDB() {
		// Returns false when the path is empty or the copy fails, and true once a file exists at
		// the path.
		boolean flag = false;
		if (StringUtil.isNotNull(mDbPathName)) {
			File dbFile = new File(mDbPathName);
			if (dbFile.exists()) {
				flag = true;
			} else {
				flag = copyDBFile();
			}
		}
		return flag;
	}

	/**
	 * 以读写权限打开数据库
	 */
	private void openDB() {
		if (mDB == null || !mDB.isOpen()) {
			if (StringUtil.isNotNull(mDbPathName)) {
				// Opens read-write, never creating the file, which is why hasDB must make sure it
				// exists beforehand.
				mDB = SQLiteDatabase.openDatabase(mDbPathName, null,
						SQLiteDatabase.OPEN_READWRITE);
				Logger.i(TAG, "数据库实例已打开");
			}
		}
	}

	// 复制内部存储或内置的数据库到当前路径
	private boolean copyDBFile() {
		boolean flag = false;
		InputStream is = null;
		try {
			if (StringUtil.isNotNull(mDbPathName)) {
				OutputStream os = null;
				// 本地内部路径
				String dataPathName = mContext.getFilesDir()
						.getAbsolutePath()
						+ File.separator
						+ mDBName;
				// Picks the source: the private copy when the target lies elsewhere and that copy
				// exists; otherwise the classpath resource named mDBName, then DEFAULT_DB.
				if (!dataPathName.equals(mDbPathName)
						&& new File(dataPathName).exists()) {
					// 复制本地数据库到SD卡
					is = new FileInputStream(dataPathName);
				} else {
					is = mContext.getClass().getClassLoader()
							.getResourceAsStream(mDBName);
					if (is == null) {
						// 找不到时使用默认的db文件
						is = mContext.getClass().getClassLoader()
								.getResourceAsStream(DEFAULT_DB);
					}
				}
				try {
					os = new FileOutputStream(mDbPathName);
					// Copies in 7168-byte chunks until read returns -1 at end of stream.
					byte[] buffer = new byte[7168];

					int count = 0;
					while ((count = is.read(buffer)) > 0) {
						os.write(buffer, 0, count);
					}
				} finally {
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
				}
				// Set only after a complete copy; if neither resource is found, is stays null,
				// is.read throws, and the catch returns false.
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "拷贝数据库失败!");
		}
		return flag;
	}

	// 复制SD卡数据库到本地内部路径
	private boolean copySDdbToData() {
		boolean flag = false;
		InputStream is = null;

		try {
			if (StringUtil.isNotNull(mDbPathName)) {
				OutputStream os = null;
				// 本地内部路径
				String dataPathName = mContext.getFilesDir()
						.getAbsolutePath()
						+ File.separator
						+ mDBName;
				// Backs up only when the current file is outside private storage and exists; the
				// private file is overwritten.
				if (!dataPathName.equals(mDbPathName)
						&& new File(mDbPathName).exists()) {
					// 复制SD卡的数据库到本地
					is = new FileInputStream(mDbPathName);
					try {
						os = new FileOutputStream(dataPathName);
						byte[] buffer = new byte[7168];

						int count = 0;
						while ((count = is.read(buffer)) > 0) {
							os.write(buffer, 0, count);
						}
					} finally {
						if (os != null) {
							os.close();
						}
						is.close();
					}
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "备份数据库失败!");
		}
		return flag;
	}

}
