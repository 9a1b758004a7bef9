/*
 * Shared contract for UDP command types: reply bytes to send, parsing of received text into
 * fields, and extra data.
 */
package be.mirenia.swiftp.udp;

public interface ICMD {

	/**
	 * 获取待发送的数据块
	 */
	public byte[] getMsg();

	/**
	 * 处理接收到的数据包
	 */
	public void receiveMsg(byte[] buffers);

	/**
	 * 解析输入的数据包内容，将其设置到相应的字段内
	 */
	public void parseMsg(String str);

	/**
	 * 获取命令执行时所需要的额外数据
	 */
	public String getExtra();
}
