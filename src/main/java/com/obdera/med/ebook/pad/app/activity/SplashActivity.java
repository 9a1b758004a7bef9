/*
 * Shows the launch screen, then restores the last saved user, logs in when online, refreshes the
 * major-category data and opens either the guide or the bookshelf. Control runs through one
 * Handler: startUserLogin posts one of three message codes, and the handler either starts the
 * login request or goes straight to startMajorData. The login callbacks also end in
 * startMajorData, which either fetches majors through the Volley request queue or navigates at
 * once. A successful major fetch hands the list and the handler to MajorThread, and the handler's
 * MAJOR_SAVE_SUCCESS case then navigates. The user field, filled by checkLastUser, is read later
 * by the LOCAL and NET paths and by the login callback.
 */
package com.obdera.med.ebook.pad.app.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseSplashActivity;
import com.obdera.frame.cache.ApiCache;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.SDCardUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.app.config.Config;
import com.obdera.med.ebook.pad.app.config.Constants;
import com.obdera.med.ebook.pad.app.config.IConstants;
import com.obdera.med.ebook.pad.app.config.Preference;
import com.obdera.med.ebook.pad.app.entity.LeadMajor;
import com.obdera.med.ebook.pad.app.entity.MoreAppInfo;
import com.obdera.med.ebook.pad.app.entity.PageExtra;
import com.obdera.med.ebook.pad.app.entity.User;
import com.obdera.med.ebook.pad.app.service.MajorService;
import com.obdera.med.ebook.pad.app.service.UpdateService;
import com.obdera.med.ebook.pad.app.service.UserService;
import com.obdera.med.ebook.pad.app.task.LeadMajorRequest;
import com.obdera.med.ebook.pad.app.task.LoginRequest;
import com.obdera.med.ebook.pad.app.task.MoreAppRequest;
import com.obdera.med.ebook.pad.app.thread.MajorThread;
import com.obdera.med.ebook.pad.app.thread.MoreAppThread;
import com.obdera.med.ebook.pad.app.uitl.AppUtil;
import com.obdera.med.ebook.pad.app.uitl.PathUtil;
import com.obdera.med.ebook.pad.bookshelf.activity.BookshelfActivity;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 启动界面的实现类 */
public class SplashActivity extends AppBaseSplashActivity {

	/**
	 * These three values serve only as msg.what codes for the handler below.
	 */
	public static final int LOCAL_DELAY_TIME = 111;
	public static final int NET_DELAY_TIME = 110;
	public static final int NOUSER_DELAY_TIME = 112;

	private ModelApplication model;
	/**
	 * Holds this activity, so the anonymous listeners can pass it where a Context or the activity
	 * is needed.
	 */
	private SplashActivity context;
	private MajorService majorService;
	private UserService userService;
	// 用户
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Written to the shared static before super.onCreate, so anything the base class reads
		// during creation already sees 500.
		BaseSplashActivity.DELAY_TIME = 500;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void init() {
		context = this;
		// The cast throws ClassCastException unless the manifest's application class is
		// ModelApplication.
		model = (ModelApplication) getApplicationContext();
		majorService = new MajorService(context);
		userService = new UserService(context);
		PageExtra.setUserData(true);
		// Builds the handler before super.init, so it exists before the base class's setup runs.
		updateUI();
		super.init();
		updateDB(new UpdateService(mContext));
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void launchCompleteDoNext() {
		// The media scan runs right after the login routing and does not wait for it.
		startUserLogin();
		scanMedia();
	}

	@Override
	protected void handleMessage() {

	}

	private Handler handler;

	private void updateUI() {
		// The no-argument Handler binds to the looper of the thread running init, so messages sent
		// from other threads are handled there.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// 登录操作
				case NET_DELAY_TIME:
					startLoginTask();
					break;
				// 登录信息查询
				case LOCAL_DELAY_TIME:
					// Offline path: marks the session logged in from the stored uid and name with
					// no server check, which relies on checkLastUser having set user.
					PageExtra.setLogin(true);
					PageExtra.setUid(PageExtra.getLastUid());
					PageExtra.setUserName(user.getName());
					startMajorData();
					break;
				case NOUSER_DELAY_TIME:
					startMajorData();
					break;
				// Expected from MajorThread, which receives this handler; it is the only route
				// from a saved major download to navigation.
				case Config.MAJOR_SAVE_SUCCESS:
					Logger.i("main", "数据保存成功。");
					startGuideOrShelf();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/** 应用推荐数据请求监听器 */

	Response.Listener<List<MoreAppInfo>> appSuccessListener = new Response.Listener<List<MoreAppInfo>>() {

		@Override
		public void onResponse(List<MoreAppInfo> response) {
			// Null or empty recommendation lists are ignored, and non-empty ones are processed on
			// a new background thread.
			if (response != null && response.size() > 0) {
				new Thread(new MoreAppThread(context, response)).start();
			}
		}
	};
	/** 应用推荐失败返回监听器 */
	Response.ErrorListener appErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.e("SplashActivity", "应用推荐获取失败");
		}
	};

	/**
	 * Stored user decrypted and network usable without WAP gives NET; decrypted but offline or on
	 * WAP gives LOCAL; an empty uid, a missing record or a failed decrypt gives NOUSER.
	 */
	private void startUserLogin() {
		String uid = PageExtra.getLastUid();
		if (StringUtil.isNotNull(uid)) {
			boolean isOk = checkLastUser(uid);
			if (isOk) {
				if (NetUtil.detectAvailable(context)
						&& !NetUtil.detectWap(context)) {
					handler.sendEmptyMessage(NET_DELAY_TIME);
				} else {
					handler.sendEmptyMessage(LOCAL_DELAY_TIME);
				}
			} else {
				handler.sendEmptyMessage(NOUSER_DELAY_TIME);
			}
		} else {
			handler.sendEmptyMessage(NOUSER_DELAY_TIME);
		}
	}

	private void startMajorData() {
		// 缓存是否过期

		if (ApiCache
				.isUpdateCache(1, IConstants.MAJOR_TOPIC_INTERFACE)) {
			startDataTask();
			moreAppTask();
		} else if (!majorService.HasMajor()) {// 有缓存，但无数据也重新加载
			startDataTask();
		} else {
			startGuideOrShelf();
		}
	}

	private boolean checkLastUser(String uid) {
		boolean isOk = false;
		// Overwrites user even when the read returns null, so a later failed check leaves no stale
		// user behind.
		user = userService.readUser(uid);
		if (user != null) {
			try {
				// The password is decrypted in place with Constants.ANDROID_ID as the key; any
				// exception leaves isOk false, although user still holds the encrypted value.
				String psw = AES.decrypt(Constants.ANDROID_ID, user.getPsw());
				user.setPsw(psw);
				isOk = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isOk;
	}

	/** 根据版本跳转到引导页或书架 */
	private void startGuideOrShelf() {
		// Falls back to 1 if the package lookup fails.
		int version = 1;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		// Only when the stored version differs from the installed one does it open the guide. For
		// example, stored 3 and installed 4 opens the guide and writes 4, so the next launch goes
		// to the bookshelf.
		if (Preference.getInstance().readVersion() != version) {
			Preference.getInstance().writeVersion(version);
			intent.setClass(this, GuideActivity.class);
		} else {
			intent.setClass(this, BookshelfActivity.class);
		}
		startActivity(intent);
		// Finishing keeps the back key from returning to the splash screen.
		finish();
		context.overridePendingTransition(R.anim.activity_left_out,
				R.anim.activity_anim);
	}

	/** 返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			context.finish();
			// Back does more than close the activity: it kills the whole process, which drops any
			// pending requests and worker threads.
			android.os.Process.killProcess(android.os.Process.myPid());
			r = true;
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}

	/** 获取专业分类请求监听器 */
	Response.Listener<List<LeadMajor>> majorSuccessListener = new Response.Listener<List<LeadMajor>>() {

		@Override
		public void onResponse(List<LeadMajor> response) {
			if (response != null && !response.isEmpty()) {
				// Storing the majors happens on a new thread, while the cache timestamp is set at
				// once, before that save finishes.
				new Thread(new MajorThread(context, handler, response)).start();
				ApiCache.setNowCacheFlag(IConstants.MAJOR_TOPIC_INTERFACE);
			} else {
				// With an empty list there is nothing to save, so it warns the user and navigates
				// without waiting for the handler.
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.booklead_no_major);
				startGuideOrShelf();
			}
		}
	};
	/** 获取专业分类失败返回监听器 */
	Response.ErrorListener majorErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed request still lets the user move on, with the existing data.
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.booklead_no_major);
			startGuideOrShelf();
		}
	};

	/** 加载专业分类数据 */
	private void startDataTask() {
		// 判断网络
		if (NetUtil.detectAvailable(context) && !NetUtil.detectWap(context)) {
			String ptime = DateUtil.getString(new Date());
			// The key is the MD5 of the formatted current time plus the person key, and the same
			// time string is sent as the "time" parameter.
			String pkey = MD5.getMD5(ptime + PathUtil.getPersonkey());
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", ptime);
			String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
					+ IConstants.MAJOR_TOPIC_INTERFACE, map);
			BaseApplication.getInstance().getRequestQueue()
					.add(new LeadMajorRequest(url, majorSuccessListener, majorErrorListener));
		} else {
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
			startGuideOrShelf();
		}
	}

	/** 登录请求成功返回监听器 */
	Response.Listener<ContentValues> loginSuccessListener = new Response.Listener<ContentValues>() {

		@Override
		public void onResponse(ContentValues response) {
			if (response != null) {
				// Only code "0" sets the session fields; any other code still goes on to
				// startMajorData as a guest.
				String code = (String) response.get("code");
				if ("0".equals(code)) {
					PageExtra.setUserName(user.getName());
					PageExtra.setUid((String) response.get("uid"));
					PageExtra.setSid((String) response.get("sid"));
					PageExtra.setLogin(true);
				}
				startMajorData();
			}
		}

	};

	/** 登录请求失败返回监听器 */
	Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed login does not stop startup; major data is still loaded.
			AppUtil.showToast(context, R.drawable.tips_error, R.string.login_error);
			startMajorData();
		}
	};

	/** 登录操作 */
	private void startLoginTask() {
		// 判断网络
		if (NetUtil.detectAvailable(context) && !NetUtil.detectWap(context)) {

			// 加密程序和账号的用户名和密码，获得加密串的pkey
			String userName = user.getName();
			String userPsw = user.getPsw();
			String memberlevel = PathUtil.getMemberlever();
			// The key is the MD5 of username, domain, decrypted password, member level and login
			// key joined in that order.
			String pkey = MD5.getMD5(userName + PathUtil.getDoMain() + userPsw
					+ memberlevel + PathUtil.getLoginKey());
			Map<String, String> map = new HashMap<String, String>();
			// The device ID is sent as "mid".
			map.put("mid", PhoneUtil.getDeviceID(context));
			map.put("username", userName);
			map.put("passwd", userPsw);
			map.put("pkey", pkey);
			map.put("domain", PathUtil.getDoMain());
			map.put("memberlevel", memberlevel);
			map.put("memberkey", PathUtil.getMemberkey());
			String url = PathUtil.getUserApi() + IConstants.LOGIN_INTERFACE;
			BaseApplication.getInstance().getRequestQueue()
					.add(new LoginRequest(url, map, loginSuccessListener, loginErrorListener));
		} else {
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}

	}

	private void readHeight() {
		Rect r = new Rect();
		// 获取屏幕的尺寸
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
	}

	@Override
	protected void onPause() {

		readHeight();
		super.onPause();
	}

	/** 扫描手机中已经下载的图书 */
	private void scanMedia() {
		// Scans only when an SD card is present; the download folder sits under the external
		// storage root.
		if (SDCardUtil.detectAvailable()) {
			// 有SD卡就扫描SD卡
			String sdcardDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String downloadpath = PathUtil.getPathBook();
			// The explicit folder scan runs only below API level 16.
			if (Build.VERSION.SDK_INT < 16) {
				FileUtil.scanFolder(model, sdcardDir + File.separator
						+ downloadpath);
			}
			// Warns when detectStorage reports fewer than 20 of its units free.
			if (!SDCardUtil.detectStorage(20, sdcardDir)) {
				MyToast.show(mContext, "SD卡空间不足！");
			}
		}
	}

	/** 请求应用推荐数据 */
	private void moreAppTask() {

		if (NetUtil.detectAvailable(context) && !NetUtil.detectWap(context)) {
			String appKey = PhoneUtil.getAppKey(context);
			// The stored time of the previous recommendation fetch is sent unchanged as "preTime".
			String preTime = Preference.getInstance().readMoreAppTime();
			String ptime = DateUtil.getString(new Date());
			// The key is the MD5 of the current time, the app key and the login key.
			String pkey = MD5.getMD5(ptime + appKey + PathUtil.getLoginKey());
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", ptime);
			map.put("appKey", appKey);
			map.put("preTime", preTime);
			// Unlike the other requests, this endpoint is a fixed string and does not come from
			// PathUtil.
			String url = StringUtil.getRequestUrl("http://manage.mobile.example/analysisApi/getReccommendList.shtm", map);
			BaseApplication.getInstance().getRequestQueue()
					.add(new MoreAppRequest(url, appSuccessListener, appErrorListener));
		} else {
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}
}
