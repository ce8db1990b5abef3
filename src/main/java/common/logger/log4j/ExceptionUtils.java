/*
 * Looks up message text by key in the sys-messages resource bundle and substitutes named
 * parameters into it. When a caller passes no locale, the static default is used; setLocale
 * changes it. The three shorter getMessage overloads all delegate to the full one, passing null
 * for what they omit. Any failure is logged and returned as an empty string.
 */
package common.logger.log4j;

import common.crms.util.StringUtil;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ExceptionUtils {

	private static Locale locale = Locale.getDefault();
	private static Logger log = Logger.getLogger(ExceptionUtils.class);

	public static void setLocale(Locale locale) {
		// A null argument is ignored, so the previous default stays in force.
		if (locale != null) {
			ExceptionUtils.locale = locale;
		}
	}

	public static String getMessage(String key, Map params, Locale locale) {
		String value = null;

		try {
			/** fall back to the class-wide default locale */
			if (locale == null) {
				locale = ExceptionUtils.locale;
			}

			ResourceBundle rb = ResourceBundle.getBundle("sys-messages", locale);
			// An absent key makes getString throw MissingResourceException, which the catch below
			// turns into an empty result.
			value = rb.getString(key);

			if (StringUtils.isEmpty(value)) {
				throw new IllegalArgumentException(new StringBuilder("ecc Message Key:[").append(key)
						.append("] is incorrect!").toString());
			}

			if (params != null && !params.isEmpty()) {
				for (Iterator it = params.keySet().iterator(); it.hasNext();) {
					String k = it.next().toString();
					// Each map key k is matched as the placeholder "$"+k. A null map value makes
					// toString throw, so the whole call then returns empty.
					value = StringUtil.replaceStr(value, "$" + k, params.get(k).toString());
				}
			}
		} catch (Throwable e) {
			log.error(
					new StringBuilder("log failed : key").append(key).append(" , param:").append(params)
							.append(" local:").append(locale).append(" ,will return empty msg . ").toString(),
					e);
			return "";
		}

		return value;
	}

	public static String getMessage(String key) {
		return getMessage(key, null, null);
	}

	public static String getMessage(String key, Locale locale) {
		return getMessage(key, null, locale);
	}

	public static String getMessage(String key, Map params) {
		return getMessage(key, params, null);
	}

}
