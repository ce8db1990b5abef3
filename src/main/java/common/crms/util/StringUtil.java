/*
 * Wraps a literal, non-regex string replacement from Commons Lang.
 */
package common.crms.util;

import org.apache.commons.lang.StringUtils;

/**
 * 字符串工具类.
 */
public class StringUtil {

	/**
	 * 将src中每一处from按字面替换为to(不作正则解释).
	 */
	public static String replaceStr(String src, String from, String to) {
		// Commons Lang returns null for a null src and returns src unchanged when from is empty or
		// null.
		return StringUtils.replace(src, from, to);
	}
}
