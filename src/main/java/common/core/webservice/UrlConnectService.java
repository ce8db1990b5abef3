/*
 * Fetches a URL with a default GET and returns the body as UTF-8 text. Any HTTP status of 400 or
 * more, and any I/O failure, is logged and answered with an empty string, so callers cannot tell a
 * failure from an empty body.
 */
package common.core.webservice;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * 以HTTP GET访问url并取回响应内容.
 */
public class UrlConnectService {
	private static Logger log = Logger.getLogger(UrlConnectService.class);

	/**
	 * @return 响应内容(UTF-8);无法连接或返回错误状态时为""
	 */
	public String getResult(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The status is checked before the body is read, so error responses never reach the
			// UTF-8 conversion.
			if (conn.getResponseCode() >= 400) {
				log.error("status:" + conn.getResponseCode() + " url:" + url);
				return "";
			}
			InputStream in = conn.getInputStream();
			try {
				return IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			log.error("url:" + url, e);
			return "";
		} finally {
			// The connection is released on every path, including both early returns.
			if (conn != null)
				conn.disconnect();
		}
	}
}
