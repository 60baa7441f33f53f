/*
 * Exercises the user page's feeds with an admin WebClient, using a nanoTime suffix so names never
 * collide with earlier runs. newRole, userId and canLogin are shared helpers, also used by the
 * Excel test; canLogin opens a fresh client so each check is a separate login. The steps run in
 * order and each leans on the state the earlier ones left: save two users, edit one, grant a role,
 * refuse a mutually exclusive pair, lock and unlock, cancel, then query the remaining lookup
 * feeds.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** Users from the list page's feeds: save, edit, role grant, lock/unlock, cancel, and the logins they allow. */
public class UserIT {

	/** Makes a normal role (admFlg 2) through the role page and returns its id. */
	static String newRole(WebClient web, String code) throws Exception {
		// The save's answer is ignored; the role is found afterwards by scanning the role list for
		// its code, so a failed save shows up as the AssertionError below.
		web.post("/role_save.action", "roleCode", code, "roleName", code, "admFlg", "2", "roleType", "1", "mgrRoleId", "ROLE_SYSADMIN");
		for (Object o : JSONArray.fromObject(web.get("/user_queryRolesByRoleName.action"))) {
			if (code.equals(((JSONObject) o).getString("roleCode"))) {
				return ((JSONObject) o).getString("roleId");
			}
		}
		throw new AssertionError("role " + code + " not saved");
	}

	/**
	 * Takes the first row of the first page for the name filter; with the unique suffix that is
	 * the user asked for, and an empty result makes getJSONObject(0) throw.
	 */
	static String userId(WebClient web, String userName) throws Exception {
		JSONObject page = JSONObject.fromObject(web.get("/user_findAllUsers.action?page=1&rows=10&userName=" + userName));
		return page.getJSONArray("rows").getJSONObject(0).getString("userId");
	}

	/**
	 * Counts as logged in only when the final page shows the user's name in the userName span, so
	 * a 200 answer that is the login page does not count.
	 */
	static boolean canLogin(String user, String password) throws Exception {
		WebClient web = new WebClient();
		web.login(user, password);
		return web.status == 200 && web.body.contains("<span id=\"userName\">" + user + "</span>");
	}

	@Test
	public void usersAreSavedGrantedLockedAndCancelled() throws Exception {
		String s = Long.toString(System.nanoTime(), 36);
		WebClient web = new WebClient();
		web.login("admin", "admin");
		assertTrue(web.get("/user_execute.action").contains("user_findAllUsers.action"));
		String roleId = newRole(web, "ROLE_u" + s);
		for (String name : new String[] { "ua" + s, "ub" + s }) {
			// checkUserName answers "0" for a free name and "1" once the name is taken, as checked
			// again after the saves.
			assertEquals("0", web.get("/user_checkUserName.action?userName=" + name));
			assertEquals("1", web.post("/user_save.action", "userId", "", "userName", name, "realName", "R" + name,
					"password", "pw" + s, "orgId", "ORG_ROOT", "userFlg", "1"));
		}
		assertEquals("1", web.get("/user_checkUserName.action?userName=ua" + s));
		// the form asks user_checkUserName as above before it saves, and refuses a taken name
		assertTrue(web.get("/user_toForm.action").contains("if (used == '1') { alert('用户名已存在'); return false; }"));
		// An empty orgId is refused with a message in the body rather than saved.
		assertTrue(web.post("/user_save.action", "userName", "uc" + s, "password", "x", "orgId", "", "userFlg", "1").contains("机构不能为空"));
		String ua = userId(web, "ua" + s), ub = userId(web, "ub" + s);

		// edit through the form: the hidden fields carry what the form does not show, "password" keeps the password
		String form = web.get("/user_toForm.action?id=" + ua);
		assertTrue(form.contains("value=\"ua" + s + "\""));
		// The literal "password" as the password value keeps the stored one, which the later
		// logins with "pw" + s rely on.
		assertEquals("1", web.post("/user_save.action", "userId", ua, "userName", "ua" + s, "realName", "edited", "password",
				"password", "orgId", "ORG_ROOT", "userFlg", "1", "status", "1", "isFirstLogin", "1", "email", "e@x.cn"));
		assertTrue(web.get("/user_findAllUsers.action?page=1&rows=10&realName=edited&userName=ua" + s).contains("e@x.cn"));

		// a user without a role cannot log in; with the role granted he can
		assertTrue(!canLogin("ua" + s, "pw" + s));
		// A successful grant answers an empty body; mgrIdOlds is empty because the user holds no
		// role yet.
		assertEquals("", web.post("/user_saveMgrRoles.action", "userId", ua, "mgrIds", roleId, "mgrIdOlds", "", "mgrCodes",
				"ROLE_u" + s, "mgrNames", "ROLE_u" + s));
		// This grant leaves codes and names empty, yet the roleId filter afterwards counts both
		// users, so the ids alone carry the grant.
		web.post("/user_saveMgrRoles.action", "userId", ub, "mgrIds", roleId, "mgrIdOlds", "", "mgrCodes", "", "mgrNames", "");
		assertEquals(2, JSONObject.fromObject(web.get("/user_findAllUsers.action?page=1&rows=10&roleId=" + roleId)).getInt("total"));
		assertTrue(web.get("/user_findAllUserAndMgrRoles.action?page=1&rows=10&userName=ua" + s).contains("ROLE_u" + s));
		assertTrue(canLogin("ua" + s, "pw" + s));

		// mutually exclusive roles are not granted together
		String m1 = newRole(web, "ROLE_m1" + s), m2 = newRole(web, "ROLE_m2" + s);
		web.post("/role_saveMutex.action", "mutexIds", m2, "mutexNames", "m2", "mutexCodes", "ROLE_m2" + s, "roleId", m1,
				"roleCode", "ROLE_m1" + s, "roleName", "m1");
		// The request adds m1 and m2 on top of the role already held; it is refused with a
		// message, and ub is then checked not to hold m1.
		assertTrue(web.post("/user_saveMgrRoles.action", "userId", ub, "mgrIds", roleId + "," + m1 + "," + m2, "mgrIdOlds",
				roleId, "mgrCodes", "ROLE_m1" + s + ",ROLE_m2" + s, "mgrNames", "m1,m2").contains("不允许同时授予同一用户"));
		assertTrue(!web.get("/user_findAllUserAndMgrRoles.action?page=1&rows=10&userName=ub" + s).contains("ROLE_m1" + s));

		// Locking shows up as userFlg 0 in the filtered query and blocks login until the unlock.
		assertEquals("1", web.post("/user_lockUser.action", "rowIds", ua));
		assertTrue(web.get("/user_findAllUsers.action?page=1&rows=10&userFlg=0&userName=ua" + s).contains("\"total\":1"));
		assertTrue(!canLogin("ua" + s, "pw" + s));
		assertEquals("1", web.post("/user_unlockUser.action", "rowIds", ua));
		assertTrue(canLogin("ua" + s, "pw" + s));

		// isCancelUsing answers "1" for a list holding USER_ADMIN and an empty body for ub alone;
		// only then is ub cancelled, after which the list feed no longer finds him and he cannot
		// log in.
		assertEquals("1", web.post("/user_isCancelUsing.action", "userIds", "USER_ADMIN," + ub));
		assertEquals("", web.post("/user_isCancelUsing.action", "userIds", ub));
		assertEquals("1", web.post("/user_cancelUsing.action", "rowIds", ub));
		assertTrue(web.get("/user_findAllUsers.action?page=1&rows=10&userName=ub" + s).contains("\"total\":0"));
		assertTrue(!canLogin("ub" + s, "pw" + s));

		assertTrue(web.post("/userPop_query.action", "userName", "ua" + s).contains("edited"));
		assertTrue(web.get("/user_queryUsersByOrgIdAndKeyWord.action?orgId=ORG_ROOT&keyWord=ua" + s).contains(ua));
		assertTrue(web.get("/user_findAllUsersForProjectMgr.action?page=1&rows=10&userName=ua" + s).contains(ua));
		// The role tree starts with an empty-id placeholder entry ahead of the real roles.
		assertTrue(web.get("/user_initRoleTree.action").startsWith("[{\"roleId\":\"\",\"roleName\":\"--请选择--\"}"));
	}
}
