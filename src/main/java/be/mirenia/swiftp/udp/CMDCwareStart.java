/*
 * Handles command type 3, upload start. parseMsg keeps the text after the type character as
 * courseware JSON for getExtra, and three getters build the replies "3OK", "3NOSPACE" and
 * "3DOWNLOADED".
 */
package be.mirenia.swiftp.udp;

import be.mirenia.swiftp.FsService;

import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

public class CMDCwareStart implements ICMD {

	private String cware;

	private static final String TAG = FsService.class.getSimpleName();

	public static final String OK = "OK";
	public static final String NOSPACE = "NOSPACE";

	public static final String DOWNLOADED = "DOWNLOADED";// 课件已下载

	@Override
	public byte[] getMsg() {
		String msg = "3OK";
		return msg.getBytes();
	}

	public byte[] getNoSpaceMsg() {
		String msg = "3NOSPACE";
		return msg.getBytes();
	}

	public byte[] getDownloadedMsg() {
		String msg = "3DOWNLOADED";
		return msg.getBytes();
	}

	@Override
	public void receiveMsg(byte[] data) {

	}

	/**
	 * 该类命令格式为：CmdType+课件JSON(CWareID、VideoID)
	 */
	@Override
	public void parseMsg(String str) {
		if (StringUtil.isEmpty(str)) {
			return;
		}
		int strLen = str.length();
		if (strLen > 0) {
			// Drops only the leading type character: "3{...}" gives "{...}", and a one-character
			// string gives an empty string.
			cware = str.substring(1, strLen);
			Logger.i("cware", cware);
		}
	}

	@Override
	public String getExtra() {
		return cware;
	}
}
