package com.renvotro.core.sso.filter;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import usys.UsysStub;

public class BaseSSOFilterTest extends SSOFilterFixture {

	@Test
	public void firstEntryOfAKnownUser() throws Exception {
		MockHttpServletRequest request = entry("/app/index.do", "u1", parentUrl);
		filter.doFilter(request, response, chain);
		// The chain gets the very same request object, so the filter passed it on unwrapped.
		assertSame(request, chain.getRequest());
		assertEquals("u1", filter.loggedIn);
		assertEquals("u1", request.getSession().getAttribute(BaseSSOFilter.SSO_SESSION_USER_ID));
		// Entry stores the decoded user id in the session and in a cookie along with the parent
		// URL, and the cookies use path "/".
		assertEquals("u1", response.getCookie(BaseSSOFilter.SSO_COOKIE_USER_ID).getValue());
		assertEquals(parentUrl, response.getCookie(BaseSSOFilter.SSO_COOKIE_PARENT_INNER_URL).getValue());
		assertEquals("/", response.getCookie(BaseSSOFilter.SSO_COOKIE_PARENT_URL).getPath());
	}

	@Test
	public void unknownUserGetsTheFaultPage() throws Exception {
		filter.doFilter(entry("/app/index.do", "nobody", parentUrl), response, chain);
		assertEquals(403, response.getStatus());
		assertNull(chain.getRequest());
		assertNull(filter.loggedIn);
		// The fault page sends the top window to the configured parent, with slashes escaped for a
		// JavaScript string.
		assertTrue(response.getContentAsString().contains(
				"window.top.location.href='http:\\/\\/127.0.0.1:" + usys.getPort() + "\\/usys'"));
	}

	@Test
	public void parentOutsideTheSettingsIsNotAskedNorShown() throws Exception {
		UsysStub other = new UsysStub(0, users);
		try {
			filter.doFilter(entry("/app/index.do", "u1", "http://127.0.0.1:" + other.getPort() + "/usys"), response, chain);
		} finally {
			other.stop();
		}
		assertEquals(403, response.getStatus());
		assertNull(filter.loggedIn);
		// With no allowed parent to return to, the page points the top window at about:blank.
		assertTrue(response.getContentAsString().contains("window.top.location.href='about:blank'"));
	}

	@Test
	public void cookieUserWithANewSessionLogsInAgain() throws Exception {
		// There are no entry parameters, so isSysEntry is false and the filter works from the
		// cookies alone. The mock request's session starts without the user, which leads to
		// reLogin.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/index.do");
		request.setCookies(new Cookie(BaseSSOFilter.SSO_COOKIE_USER_ID, "u1"),
				new Cookie(BaseSSOFilter.SSO_COOKIE_PARENT_INNER_URL, parentUrl));
		filter.doFilter(request, response, chain);
		assertSame(request, chain.getRequest());
		assertEquals("u1", filter.loggedIn);
		assertEquals("u1", request.getSession().getAttribute(BaseSSOFilter.SSO_SESSION_USER_ID));
	}

	@Test
	public void requestWithoutSSOCookiePasses() throws Exception {
		// Without the SSO cookies the filter lets the request through and never calls reLogin.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/index.do");
		filter.doFilter(request, response, chain);
		assertSame(request, chain.getRequest());
		assertNull(filter.loggedIn);
	}

	@Test
	public void oldParentModeChecksTheParentLoginId() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/index.do");
		// The useOldUsys attribute selects the mode where the parent is asked about the
		// SSO_USYS_LOGINID cookie, while reLogin still receives the local user id.
		request.setAttribute("useOldUsys", "true");
		request.setCookies(new Cookie(BaseSSOFilter.SSO_COOKIE_USER_ID, "local7"),
				new Cookie("SSO_USYS_LOGINID", "u1"), new Cookie(BaseSSOFilter.SSO_COOKIE_PARENT_INNER_URL, parentUrl));
		filter.doFilter(request, response, chain);
		assertEquals("local7", filter.loggedIn);
	}

	@Test
	public void unreachableParentRejectsTheUser() throws Exception {
		// Binding to port 0 and closing at once yields a port that was free a moment ago, so a
		// connection to it is most likely refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		String unreachable = "http://127.0.0.1:" + socket.getLocalPort() + "/usys";
		// The unreachable URL is added to parentUrls so that the rejection comes from the failed
		// call, not from an unlisted parent.
		config.addInitParameter("parentUrls", parentUrl + "," + unreachable);
		filter.init(config);
		filter.doFilter(entry("/app/index.do", "u1", unreachable), response, chain);
		assertEquals(403, response.getStatus());
		assertNull(chain.getRequest());
	}
}
