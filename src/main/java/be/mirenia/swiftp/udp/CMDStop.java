/*
 * Disconnect command, type 2: getMsg builds the "2STOP" message, and the other methods do nothing
 * or return null.
 */
package be.mirenia.swiftp.udp;

/**
 * 断开命令
 */
public class CMDStop implements ICMD {

	@Override
	public void receiveMsg(byte[] data) {

	}

	@Override
	public byte[] getMsg() {
		String msg = "2STOP";
		return msg.getBytes();
	}

	@Override
	public void parseMsg(String str) {

	}

	@Override
	public String getExtra() {
		return null;
	}

}
