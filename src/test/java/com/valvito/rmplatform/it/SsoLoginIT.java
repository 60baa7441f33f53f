package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The SSO redirect built from sys.sso.url (pointed at 127.0.0.1) and sys.sso.suffix; no user id fails. */
public class SsoLoginIT {

	@Test
	public void redirectsToTheSsoServerWithTheUserId() throws Exception {
		WebClient web = new WebClient();
		web.get("/ssoLogin.action?userid=zhang&sunfront_ticket=t1");
		assertEquals(302, web.status);
		// Only userid goes into the redirect; sunfront_ticket is left out of it.
		assertEquals("http://127.0.0.1/sso?userid=zhang", web.location);
		// With no userid there is no redirect: the failure page answers 200.
		web.get("/ssoLogin.action");
		assertEquals(200, web.status);
		assertTrue(web.body.contains("登录失败"));
	}
}
