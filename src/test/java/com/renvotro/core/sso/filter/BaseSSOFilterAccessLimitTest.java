package com.renvotro.core.sso.filter;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** accessLimit is a static switch that init never sets back: Surefire runs this class in a JVM of its own. */
public class BaseSSOFilterAccessLimitTest extends SSOFilterFixture {

	@Before
	public void limitAccess() throws Exception {
		// accessLimit is set before init so that this instance's init reads it.
		config.addInitParameter("accessLimit", "true");
		filter.init(config);
	}

	private int status(String uri, String type) throws Exception {
		MockHttpServletRequest request = entry(uri, "u1", parentUrl);
		// systemId is only Base64-encoded, not URL-encoded like the entry parameters.
		request.setParameter("systemId", java.util.Base64.getEncoder().encodeToString("S1".getBytes()));
		if (type != null)
			request.setParameter("type", type);
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		// Ties the two outcomes together: the chain receives the request exactly when the status
		// is 200, so a refused page never reaches the next filter.
		assertEquals(chain.getRequest() != null, response.getStatus() == 200);
		return response.getStatus();
	}

	@Test
	public void pagesFollowTheRightsOfTheParent() throws Exception {
		// The users file grants index.do and denies admin.do. page.do with type=1 is denied by its
		// own entry, and type=2 has no entry and is allowed.
		assertEquals(200, status("/app/index.do", null));
		assertEquals(403, status("/app/admin.do", null));
		assertEquals(403, status("/app/page.do", "1"));
		assertEquals(200, status("/app/page.do", "2"));
	}
}
