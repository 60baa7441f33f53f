/*
 * Logs in through the form, then checks the main frame's user name, two administrator menus and
 * the maxTabs value of 10 taken from the parameter cache. After logout, or after a refused
 * password, a request for the main frame is redirected (302) instead of served.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Form login to the main frame with the administrator's menus, logout, and a refused password. */
public class LoginIT {

	@Test
	public void loginShowsTheMainFrameAndLogoutEndsTheSession() throws Exception {
		WebClient web = new WebClient();
		String frame = web.login("admin", "admin");
		assertEquals(200, web.status);
		assertTrue(frame.contains("<span id=\"userName\">admin</span>"));
		assertTrue(frame.contains("\"name\":\"用户管理\""));
		assertTrue(frame.contains("\"name\":\"角色管理\""));
		assertTrue("parameter cache", frame.contains("data-max-tabs=\"10\""));

		web.get("/logout.action");
		assertEquals(200, web.status);
		// The same client is used after logout, so the redirect shows that its session is no
		// longer accepted.
		web.get("/menu_toIndex.action");
		assertEquals(302, web.status);
		assertTrue(web.location, web.location.contains("/login.jsp"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "wrong");
		// A refused login redirects to login.jsp with error=1, and the page at that location shows
		// the refusal text.
		assertTrue(web.location, web.location.contains("login.jsp") && web.location.contains("error=1"));
		assertTrue(web.get(web.location).contains("Bad credentials"));
		web.get("/menu_toIndex.action");
		assertEquals(302, web.status);
	}
}
