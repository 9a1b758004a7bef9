/*
 * Maps the first character of a command string to a command type number.
 */
package be.mirenia.swiftp.udp;

/**
 * 命令类型：数据包的第一个字符，0广播、1心跳、2断开、3开始上传课件、4上传完成
 */
public class CMDType {

	/**
	 * @return 命令类型0..4，不是命令时返回-1
	 */
	public static int parseCMDType(String data) {
		if (data == null || data.length() == 0) {
			return -1;
		}
		char c = data.charAt(0);
		// Only '0' to '4' count: "3abc" gives 3, while "7" or "a" gives -1.
		return c >= '0' && c <= '4' ? c - '0' : -1;
	}
}
