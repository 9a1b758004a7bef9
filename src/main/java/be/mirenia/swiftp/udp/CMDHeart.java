/*
 * Heartbeat type with no state; getMsg and getExtra return null, and UDPServer.send skips null
 * messages.
 */
package be.mirenia.swiftp.udp;

/**
 * 心跳命令类型
 */
public class CMDHeart implements ICMD {

	@Override
	public byte[] getMsg() {
		return null;
	}

	@Override
	public void receiveMsg(byte[] data) {

	}

	@Override
	public void parseMsg(String str) {

	}

	@Override
	public String getExtra() {
		return null;
	}

}
