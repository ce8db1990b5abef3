package com.renvotro.core.sso.filter;

import java.io.File;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import usys.UsysStub;

/** The parent stand-in on a free port, a subsystem filter and the parameters as a parent sends them. */
public abstract class SSOFilterFixture {

	/** The subsystem's part: entry when the parent passes userId; reLogin records the user. */
	static class TestSSOFilter extends BaseSSOFilter {
		/**
		 * Set only by reLogin, so null after a request means the filter never logged a user in.
		 */
		String loggedIn;

		public int reLogin(HttpServletRequest request, HttpServletResponse response, String cUserId) {
			loggedIn = cUserId;
			return 0;
		}

		public boolean isSysEntry(HttpServletRequest request, HttpServletResponse response) {
			// Entry is recognised by the presence of the userId parameter alone.
			return request.getParameter("userId") != null;
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	UsysStub usys;
	File users;
	String parentUrl;
	/**
	 * JUnit creates a new instance for each test, so every test gets a new filter, config,
	 * response and chain.
	 */
	TestSSOFilter filter = new TestSSOFilter();
	MockFilterConfig config = new MockFilterConfig();
	MockHttpServletResponse response = new MockHttpServletResponse();
	MockFilterChain chain = new MockFilterChain();

	@Before
	public void startParent() throws Exception {
		users = folder.newFile();
		FileUtils.writeStringToFile(users, "u1 index.do=true admin.do=false page.do?type=1=false\n", "UTF-8");
		// Port 0 lets the system choose a free port, and getPort reports the one chosen.
		usys = new UsysStub(0, users);
		parentUrl = "http://127.0.0.1:" + usys.getPort() + "/usys";
		config.addInitParameter("parentUrls", parentUrl);
		filter.init(config);
	}

	@After
	public void stopParent() {
		usys.stop();
	}

	/** Base64, then URL-encoded once more than the container decodes, as a parent sends them. */
	static String encode(String value) throws Exception {
		// For example, "u1" becomes "dTE=" in Base64 and then "dTE%3D" after URL encoding.
		return URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(value.getBytes("UTF-8")), "UTF-8");
	}

	static MockHttpServletRequest entry(String uri, String userId, String parentUrl) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		// userId and loginId carry the same id.
		request.setParameter("userId", encode(userId));
		request.setParameter("loginId", encode(userId));
		request.setParameter("parentUrl", encode(parentUrl));
		return request;
	}
}
