/*
 * Checks that the script-tag check and the Referer check both report a request as legal, even for
 * a script tag and a foreign referer, and that main runs without throwing.
 */
package com.renvotro.core.filter;

import static org.junit.Assert.*;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SecurityUtilTest {

	@Test
	public void checksAreSwitchedOffByTheCode() throws Exception {
		assertFalse(SecurityUtil.isIllegalRequest("<script>alert('x')</script>"));
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("Referer", "http://elsewhere.example/");
		assertFalse(SecurityUtil.isIllegalReffer(request, new MockHttpServletResponse()));
		SecurityUtil.main(new String[0]);
	}
}
