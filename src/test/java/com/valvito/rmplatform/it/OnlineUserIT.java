package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** Online users (sys.login.repeatflag=1): repeat logins listed, closed windows left out, kicked sessions turned away. */
public class OnlineUserIT {

	/**
	 * Never logs in: the login page's repeat check and kick are used without a session.
	 */
	private final WebClient anonymous = new WebClient();

	/** Logs the administrator in once more and returns the uid of that session, as the login page lists it. */
	private String loginAgain(WebClient web) throws Exception {
		// The uids listed before this login let the new session be found as the one not listed
		// yet.
		String before = anonymous.get("/isLogin_isLoginRepeat.action?username=admin");
		web.login("admin", "admin");
		for (Object o : JSONArray.fromObject(anonymous.get("/isLogin_isLoginRepeat.action?username=admin"))) {
			String id = ((JSONObject) o).getString("id");
			if (!before.contains(id)) {
				return id;
			}
		}
		throw new AssertionError("new session not listed");
	}

	@Test
	public void repeatLoginsAreListedAndKicked() throws Exception {
		String page = anonymous.get("/login.jsp");
		assertTrue(page.contains("'/rmplatform/isLogin_isLoginRepeat.action', data: {username: form.j_username.value}")
				&& page.contains("'/rmplatform/isLogin_loginkick.action', {id: s.id}"));
		WebClient first = new WebClient(), second = new WebClient(), third = new WebClient();
		// The first session's uid is not needed; this login only has to exist.
		loginAgain(first);
		// A part of the name lists no session.
		assertEquals("[]", anonymous.get("/isLogin_isLoginRepeat.action?username=adm"));
		String secondUid = loginAgain(second);
		assertTrue(first.get("/onLineUser_execute.action").contains("onLineUser_list.action"));
		assertTrue(first.get("/onLineUser_list.action?username=admin").contains(secondUid));

		// a closed window (closeOpen flag 0) is not a repeat login; reopened (flag 1) it is again
		second.get("/isLogin_closeOpen.action?flag=0");
		assertFalse(anonymous.get("/isLogin_isLoginRepeat.action?username=admin").contains(secondUid));
		second.get("/isLogin_closeOpen.action?flag=1");
		assertTrue(anonymous.get("/isLogin_isLoginRepeat.action?username=admin").contains(secondUid));

		// A uid holds "|", which is sent as %7C in the query.
		first.get("/onLineUser_kickOnLineUser.action?id=" + secondUid.replace("|", "%7C"));
		assertFalse(first.get("/onLineUser_list.action").contains(secondUid));
		second.get("/menu_toIndex.action");
		assertEquals(302, second.status);
		// A kicked session is sent to /logout, not to the login page.
		assertTrue(second.location, second.location.endsWith("/logout"));

		// the login page kicks a listed session itself (isLogin_loginkick), without a login
		anonymous.get("/isLogin_loginkick.action?id=" + loginAgain(third).replace("|", "%7C"));
		third.get("/menu_toIndex.action");
		assertEquals(302, third.status);
		first.get("/menu_toIndex.action");
		// The first session was never kicked and is still served.
		assertEquals(200, first.status);
	}
}
