package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** URL resources granted to a role reach its users, others are refused; new grants count from the next login. */
public class UrlRightIT {

	@Test
	public void grantedUrlAnswersOthersAreRefusedUntilGrantedAndLoggedInAgain() throws Exception {
		// A base-36 nanoTime suffix keeps the role and user names new on every run against the
		// same database.
		String suffix = Long.toString(System.nanoTime(), 36);
		WebClient admin = new WebClient();
		admin.login("admin", "admin");
		String roleId = RoleUsers.newRole(admin, "ROLE_url" + suffix);
		RoleUsers.grant(admin, roleId, "RES_ORGAN_LIST");
		RoleUsers.newUser(admin, "url" + suffix, "pw" + suffix, roleId, "ROLE_url" + suffix);

		WebClient user = new WebClient();
		user.login("url" + suffix, "pw" + suffix);
		assertEquals(200, user.status);
		user.get("/organ_asyFindOrgans.action?page=1&rows=10");
		assertEquals(200, user.status);
		assertTrue(user.body.contains("\"total\""));
		user.get("/role_list.action");
		// Roles are granted only RES_ORGAN_LIST so far, so the role page is refused.
		assertEquals(403, user.status);

		RoleUsers.grant(admin, roleId, "RES_ORGAN_LIST", "RES_ROLE");
		// The session that logged in before the grant keeps its old rights.
		user.get("/role_list.action");
		assertEquals(403, user.status);
		// Only a fresh login picks up the new grant.
		WebClient again = new WebClient();
		again.login("url" + suffix, "pw" + suffix);
		again.get("/role_list.action");
		assertEquals(200, again.status);
		// The role does not hold the page element roleDelBtn, so the page hides that button
		assertTrue(again.body.contains("$('#roleDelBtn').attr('style','display:none')"));
		// The admin's page writes no hiding script for that button.
		assertFalse(admin.get("/role_list.action").contains("$('#roleDelBtn').attr"));
	}
}
