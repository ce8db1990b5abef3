/*
 * Lenient Base64 decoding that filters the input down to alphabet characters and hands the rest to
 * the JDK decoder.
 */
package common.crms.util.encode;

/**
 * Base64解码.
 */
public class Base64 {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * 跳过Base64字母表以外的字符,遇到填充符'='结束,不完整的末尾字符被丢弃.
	 */
	public static byte[] decode(String data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length() && data.charAt(i) != '='; i++) {
			if (ALPHABET.indexOf(data.charAt(i)) != -1)
				sb.append(data.charAt(i));
		}
		// A length of 4n+1 leaves one character that cannot form a full byte. Dropping it lets the
		// JDK decoder accept the unpadded rest, e.g. 5 characters become 4 and decode to 3 bytes.
		if (sb.length() % 4 == 1)
			sb.setLength(sb.length() - 1);
		return java.util.Base64.getDecoder().decode(sb.toString());
	}
}
