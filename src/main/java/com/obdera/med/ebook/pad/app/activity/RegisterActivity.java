/*
 * Runs account sign-up on a screen: it checks the typed name, password and optional phone, then
 * sends a registration request through the app-wide Volley queue. When focus leaves the name
 * field, an availability check runs, and its answer sets the shared isCanUse flag, which
 * userRegister consults right after the non-empty check. A registration success code sends a
 * mobile-key request with the returned sid and then starts a login request. A successful login
 * fills PageExtra, records the uid in Preference, stores the user locally with an AES-encrypted
 * password and closes the screen. showZBDialog and hideZBDialog swap the form for a spinning
 * progress panel around registration and login.
 */
package com.obdera.med.ebook.pad.app.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.AUserRegister;
import com.obdera.frame.app.CheckUserNameRequset;
import com.obdera.frame.app.RegisterRequest;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.app.config.Constants;
import com.obdera.med.ebook.pad.app.config.IConstants;
import com.obdera.med.ebook.pad.app.config.Preference;
import com.obdera.med.ebook.pad.app.entity.PageExtra;
import com.obdera.med.ebook.pad.app.service.UserService;
import com.obdera.med.ebook.pad.app.task.LoginRequest;
import com.obdera.med.ebook.pad.app.task.SetMobileKeyRequest;
import com.obdera.med.ebook.pad.app.uitl.AppUtil;
import com.obdera.med.ebook.pad.app.uitl.PathUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click and focus listener; setListeners registers this instance on the button,
 * back button and name field.
 */
public class RegisterActivity extends AppBaseActivity implements
		OnFocusChangeListener {
	/**
	 * 返回button
	 */
	private Button backButton;
	/**
	 * 用户名EditTex
	 */
	private EditText userNameEditText;
	/**
	 * 用密码EditTex
	 */
	private EditText userPswEditText;
	/**
	 * 用户真实的姓名
	 */
	private EditText userTrueNameEditText;

	/**
	 * 用户 手机号码
	 */
	private EditText userPhoneEditText;

	/**
	 * 注册按钮
	 */
	private Button register_btn;

	private ProgressDialog progressDialog;
	/**
	 * Holds this activity once init runs; used both as the Context for utilities and as the
	 * listener object.
	 */
	private RegisterActivity context;
	/**
	 * These four values are copied from the fields in userRegister and kept, because login and
	 * insertUser reuse userName and userPsw after the asynchronous responses arrive.
	 */
	private String userName;
	private String userPsw;
	private String realname;
	private String callPhone;
	private UserService userService;
	/**
	 * Server value meaning the name is taken, compared both with the name-check reply and with the
	 * register response code.
	 */
	public static final String USERNAME_ISEXIST = "-2";
	/**
	 * Stays false until a name-check reply is something other than "-2"; being static, it keeps
	 * its value across instances of this screen.
	 */
	public static boolean isCanUse = false;

	private TextView msgTv;

	private ImageView iv_loading;
	private TextView tv_loading_text;
	private RelativeLayout registe_layout;
	private LinearLayout registe_progress;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_register_main);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.register_back:
			finish();
			break;
		// 注册
		case R.id.rigister_btn:
			userRegister();
			hideSoftInput(v.getWindowToken());
			break;
		}
		// The base class still receives every click after the cases here are handled.
		super.onClick(v);
	}

	/**
	 * 用户注册
	 */
	private void userRegister() {
		// All four inputs are trimmed before any check.
		userName = userNameEditText.getText().toString().trim();
		userPsw = userPswEditText.getText().toString().trim();
		realname = userTrueNameEditText.getText().toString().trim();
		callPhone = userPhoneEditText.getText().toString().trim();
		// 校验用户名
		if (!StringUtil.isNotNull(userName)) {
			userNameEditText.requestFocus();
			msgTv.setText(R.string.please_input_username);
		} else if (!isCanUse) {
			msgTv.setText("用户名已被占用，请更换用户名");
			if (userName != null && userName.length() > 0) {
				checkUserNameIsExist(userName);
			}
		} else if (!StringUtil.checkName(userName)) {
			userNameEditText.requestFocus();
			msgTv.setText(R.string.username_not_pattern);
		} else if (!StringUtil.isNotNull(userPsw)) {
			userPswEditText.requestFocus();
			msgTv.setText(R.string.please_input_psw);

		} else if (userPsw.length() < 6 || userPsw.length() > 15) {
			userPswEditText.requestFocus();
			msgTv.setText(R.string.passward_not_pattern);
		} else if (StringUtil.isNotNull(callPhone)) {
			if (!PhoneUtil.checkPhoneNumber(callPhone)) {
				userPhoneEditText.requestFocus();
				msgTv.setText(R.string.input_error_phone);
			} else {
				onlineRegister();
			}
		} else {
			onlineRegister();
		}
	}

	/**
	 * 注册
	 */
	private void onlineRegister() {
		// The progress panel is shown first; it is hidden again either in the no-network branch or
		// by the register listeners.
		showZBDialog("正在注册，请稍候...");
		// Requires an available network that is not WAP, using NetUtil classes from two packages.
		if (NetUtil.detectAvailable(context)
				&& !com.obdera.med.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
			// RegisterRequest takes the error listener before the success listener.
			BaseApplication.getInstance().getRequestQueue()
					.add(new RegisterRequest(mContext, userName, userPsw,
							realname, callPhone, registerErrorListener,
							registerSuccessListener));
		} else {
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
			hideZBDialog();
		}
	}

	Listener<ContentValues> registerSuccessListener = new Listener<ContentValues>() {
		@Override
		public void onResponse(ContentValues result) {
			hideZBDialog();
			// "0" means success, "-1" shows the auth error and "-2" the taken-name error; any
			// other code only hides the panel and leaves the message as it was.
			String code = (String) result.get("code");
			if ("0".equals(code)) {
				msgTv.setText(R.string.register_success);
				AppUtil.showToast(context, R.drawable.tips_smile,
						R.string.register_success);
				new AUserRegister(mContext).upload(
						(String) result.get("uid"), userName);
				// The mobile-key request is queued without waiting for its result, and login
				// starts right after.
				registerSuccess((String) result.get("sid"));
				onlineLogin();
			} else if ("-1".equals(code)) {
				msgTv.setText(R.string.login_error_auth);
			} else if (USERNAME_ISEXIST.equals(code)) {
				msgTv.setText(R.string.register_error_word);
			}
		}
	};
	ErrorListener registerErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Any Volley failure hides the panel and shows the generic register error.
			hideZBDialog();
			msgTv.setText(R.string.register_error);
		}
	};

	/**
	 * 登录
	 */
	private void onlineLogin() {
		showZBDialog("正在登录，请稍候...");
		if (NetUtil.detectAvailable(context)
				&& !com.obdera.med.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
			String memberlevel = PathUtil.getMemberlever();
			// pkey is the MD5 of userName, domain, password, member level and a fixed suffix
			// joined in that order; the same domain and level values are sent in the map.
			String pkey = MD5.getMD5(userName + PathUtil.getDoMain() + userPsw
					+ memberlevel + "YOUR_LOGIN_KEY");
			Map<String, String> map = new HashMap<String, String>();
			// mid carries this device's id.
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
			hideZBDialog();
		}
	}

	Listener<ContentValues> loginSuccessListener = new Listener<ContentValues>() {
		@Override
		public void onResponse(ContentValues result) {
			hideZBDialog();
			// "-4" and "-1" both show the auth error, "-5" the no-user error and "-12" the
			// third-device error; other codes leave the message unchanged.
			String code = (String) result.get("code");
			if ("0".equals(code)) {
				msgTv.setText(R.string.login_success);
				PageExtra.setUserName(userName);
				// The uid is stored in PageExtra before writeLastUID and insertUser, which both
				// read it back through getUid.
				PageExtra.setUid((String) result.get("uid"));
				PageExtra.setSid((String) result.get("sid"));
				PageExtra.setLogin(true);
				Preference.getInstance().writeLastUID(PageExtra.getUid());
				insertUser();
				startMain();
			} else if ("-4".equals(code)) {
				msgTv.setText(R.string.login_error_auth);
			} else if ("-1".equals(code)) {
				msgTv.setText(R.string.login_error_auth);
			} else if ("-5".equals(code)) {
				msgTv.setText(R.string.login_error_nouser);
			} else if ("-12".equals(code)) {
				msgTv.setText(R.string.login_error_third_device);
			}
		}
	};
	ErrorListener loginErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			hideZBDialog();
			msgTv.setText(R.string.login_error);
		}
	};

	/**
	 * 保存用户数据
	 */
	private void insertUser() {
		// Decides whether the local record is updated or newly inserted.
		boolean flag = userService.hasUser(PageExtra.getUid());
		// pws stays an empty string when the password is empty or encryption throws, and that
		// empty value is then stored.
		String pws = "";
		String key = Constants.ANDROID_ID;
		if (StringUtil.isNotNull(userPsw)) {
			try {
				pws = AES.encrypt(key, userPsw);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (flag) {
			userService.updateUser(PageExtra.getUid(), pws);
		} else {
			userService.insertUser(PageExtra.getUid(), userName, pws);
		}
		// The last-login time is stamped whether the user was inserted or updated.
		userService.updateUserLastLoginTime(PageExtra.getUid(),
				DateUtil.getString(new Date()));
	}

	/**
	 * 跳往首页
	 */
	private void startMain() {
		// Only finishes this screen, returning to whatever screen lies beneath it.
		finish();
	}

	/**
	 * 用户注册成功后，根据sid发送登录处理请求
	 * 
	 * @param sid
	 */
	private void registerSuccess(final String sid) {
		// Nothing is sent when the server returned no sid.
		if (!StringUtil.isEmpty(sid)) {
			if (NetUtil.detectAvailable(context)
					&& !com.obdera.med.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
				String ptime = DateUtil.getString(new Date());
				// pkey is MD5Asp of sid, then time, then the person key; the same time string goes
				// out as the "time" parameter.
				String pkey = MD5.getMD5Asp(sid + ptime
						+ PathUtil.getPersonkey());
				Map<String, String> map = new HashMap<String, String>();
				map.put("time", ptime);
				map.put("pkey", pkey);
				map.put("sid", sid);
				// The parameters are placed into the request URL rather than a body.
				String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
						+ IConstants.REGISTER_SUCCESS_INTERFACE, map);
				BaseApplication.getInstance().getRequestQueue()
						.add(new SetMobileKeyRequest(url, new Listener<String>() {
							@Override
							public void onResponse(String response) {
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						}));
			} else {
				AppUtil.showToast(context, R.drawable.tips_warning,
						R.string.please_online_fault);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back finishes with a slide-down exit animation and reports the key as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_down_out);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 取消软键盘
	 * 
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A null window token makes this a no-op.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void init() {
		// setListeners registers context, so it relies on this assignment having run first.
		context = this;
		userService = new UserService(context);
	}

	@Override
	protected void findViews() {
		backButton = (Button) findViewById(R.id.register_back);
		userNameEditText = (EditText) findViewById(R.id.userRegisterNameEditText);
		userPswEditText = (EditText) findViewById(R.id.userRegisterPswEditText);
		userTrueNameEditText = (EditText) findViewById(R.id.userTrueNameEditText);
		userPhoneEditText = (EditText) findViewById(R.id.userPhoneEditText);
		register_btn = (Button) findViewById(R.id.rigister_btn);
		msgTv = (TextView) findViewById(R.id.msg_tv);
		registe_progress = (LinearLayout) findViewById(R.id.registe_progress);
		registe_layout = (RelativeLayout) findViewById(R.id.registe_layout);
		tv_loading_text = (TextView) findViewById(R.id.tv_loading_text);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
	}

	@Override
	protected void setListeners() {
		register_btn.setOnClickListener(context);
		backButton.setOnClickListener(context);
		userNameEditText.setOnFocusChangeListener(context);
	}

	@Override
	protected void handleMessage() {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.userRegisterNameEditText:
			// The check runs only when the name field loses focus and holds text.
			if (!hasFocus) {
				// 用户名输入框失去焦点时，检查用户名是否可用
				String userName = userNameEditText.getText().toString();
				if (userName != null && userName.length() > 0) {
					checkUserNameIsExist(userName);
				}
			}
			break;
		}
	}

	/**
	 * 显示进度对话框
	 */
	private void showZBDialog(String tvText) {
		registe_progress.setVisibility(View.VISIBLE);
		registe_layout.setVisibility(View.GONE);
		tv_loading_text.setText(tvText);
		// Pivot is the image centre; each turn lasts 1000 ms at constant speed, and the huge
		// repeat count keeps it turning until hideZBDialog clears it.
		Animation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
		iv_loading.startAnimation(rotateAnimation);
	}

	/**
	 * 关闭进度对话框
	 */
	private void hideZBDialog() {
		// Reverses showZBDialog: form visible, panel gone, spinner stopped.
		registe_layout.setVisibility(View.VISIBLE);
		registe_progress.setVisibility(View.GONE);
		iv_loading.clearAnimation();
	}

	/**
	 * Asynchronous; the answer arrives only through the two listeners below.
	 */
	public void checkUserNameIsExist(String userName) {
		BaseApplication.getInstance().getRequestQueue()
				.add(new CheckUserNameRequset(userName, checkUserNameErrorListener,
						checkUserNameSuccessListener));
	}

	/**
	 * 检查注册用户名返回失败的处理
	 */
	ErrorListener checkUserNameErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed check shows the register error but leaves isCanUse unchanged.
			msgTv.setText(R.string.register_error);
		}
	};

	/**
	 * 检查注册用户名返回成功的处理
	 */
	Listener<String> checkUserNameSuccessListener = new Listener<String>() {
		@Override
		public void onResponse(String result) {
			// 用户名已存在
			if (USERNAME_ISEXIST.equals(result)) {
				msgTv.setText("用户名已被占用，请更换用户名");
				isCanUse = false;
			} else {
				msgTv.setText("");
				isCanUse = true;
			}
		}
	};

}
