/*
 * Handles pairing requests, command type 0. parseMsg splits the received text into a
 * four-character captcha and a uid, and getMsg builds the reply: "0" followed by the device's
 * android_id.
 */
package be.mirenia.swiftp.udp;

import be.mirenia.swiftp.FsService;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

/**
 * 广播命令类型
 */
public class CMDBroadcast implements ICMD {

	private String captchas;
	private String uid;
	private String android_id = BaseApplication.android_id;
	private static final String TAG = FsService.class.getSimpleName();

	@Override
	public byte[] getMsg() {
		String msg = "0" + android_id;
		return msg.getBytes();
	}

	@Override
	public void receiveMsg(byte[] data) {

	}

	/**
	 * 该类命令格式为：CmdType|captchas|uid
	 */
	@Override
	public void parseMsg(String str) {
		if (StringUtil.isEmpty(str)) {
			return;
		}
		int strLen = str.length();
		// The layout is fixed as type character, then captcha, then uid: "01234abc" gives captchas
		// "1234" and uid "abc", and shorter strings leave the fields null.
		if (strLen > 4) {
			setCaptchas(str.substring(1, 5));
			Logger.i(TAG, "captchas：" + captchas);
		}
		if (strLen > 5) {
			setUid(str.substring(5, strLen));
			Logger.i(TAG, "uid：" + uid);
		}
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCaptchas() {
		return captchas;
	}

	public void setCaptchas(String captchas) {
		this.captchas = captchas;
	}

	@Override
	public String getExtra() {
		return null;
	}

}
