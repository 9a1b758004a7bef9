/*
 * Handles command type 4, upload finished: getMsg yields the "4OK" acknowledgement, and parseMsg
 * only checks for empty input and stores nothing, so getExtra stays null.
 */
package be.mirenia.swiftp.udp;

import be.mirenia.swiftp.FsService;

import com.obdera.lib.utils.StringUtil;

/**
 * 课件完成类型
 */
public class CMDCwareComplete implements ICMD {

	private static final String TAG = FsService.class.getSimpleName();

	@Override
	public byte[] getMsg() {
		String msg = "4OK";
		return msg.getBytes();
	}

	@Override
	public void receiveMsg(byte[] data) {

	}

	/**
	 * 该类命令的回复为4OK
	 */
	@Override
	public void parseMsg(String str) {
		if (StringUtil.isEmpty(str)) {
			return;
		}
	}

	@Override
	public String getExtra() {
		return null;
	}

}
