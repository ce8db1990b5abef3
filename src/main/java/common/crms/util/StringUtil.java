package common.crms.util;

/**
 * 字符串工具类.
 */
public class StringUtil {

	/**
	 * 将src中每一处from按字面替换为to(不作正则解释).
	 */
	public static String replaceStr(String src, String from, String to) {
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int i;
		while ((i = src.indexOf(from, start)) != -1) {
			sb.append(src.substring(start, i)).append(to);
			start = i + from.length();
		}
		sb.append(src.substring(start));
		return sb.toString();
	}
}
