/*
 * Static helpers that read and set cookies and read the client address on servlet requests and
 * responses, keeping no state of their own.
 */
package com.renvotro.core.api.servlet;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet请求/响应工具类.
 */
public class ServletHelper {

	/**
	 * 取请求中名为name的cookie值,没有时返回null.
	 */
	public static String getCookieValue(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		// getCookies returns null when the request carries no cookies, so this check keeps the
		// loop from failing.
		if (cookies == null)
			return null;
		for (int i = 0; i < cookies.length; i++) {
			// When several cookies share the name, the first one in the array wins.
			if (name.equals(cookies[i].getName()))
				return cookies[i].getValue();
		}
		return null;
	}

	/**
	 * 写入cookie,路径为"/",应用的后续请求都会带回.
	 */
	public static void setCookie(HttpServletResponse response, String name, String value) {
		Cookie cookie = new Cookie(name, value);
		// Path "/" makes the browser send the cookie back for every path on the host.
		cookie.setPath("/");
		response.addCookie(cookie);
	}

	public static String getRemoteAddr(HttpServletRequest request) {
		return request.getRemoteAddr();
	}
}
