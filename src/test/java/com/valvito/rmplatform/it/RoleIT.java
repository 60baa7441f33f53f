/*
 * Creates a role through RoleUsers.newRole, which reads the new id from the save page. The role is
 * then driven through the list and detail pages, a form edit, rights, managed roles, a mutex role
 * and deletion. checkRoleCode answers 0 before the save, 1 while the role exists and 0 again after
 * deletion, which brackets the role's life.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Roles from the role menu: list, form, save with code check, rights tree, managed and mutex roles, delete. */
public class RoleIT {

	@Test
	public void roleIsMadeGrantedAndRemovedFromItsPages() throws Exception {
		// nanoTime in base 36 keeps the role code unique for each run.
		String code = "ROLE_r" + Long.toString(System.nanoTime(), 36);
		WebClient web = new WebClient();
		web.login("admin", "admin");
		assertTrue(web.get("/role_list.action").contains("role_asyFindRoleAndMgrRoles.action"));
		assertTrue(web.get("/role_toForm.action").contains("action=\"/rmplatform/role_save.action\""));
		assertEquals("0", web.get("/role_checkRoleCode.action?roleCode=" + code));
		String roleId = RoleUsers.newRole(web, code);
		assertEquals("1", web.get("/role_checkRoleCode.action?roleCode=" + code));
		assertTrue(web.get("/role_asyFindRoleAndMgrRoles.action?page=1&rows=10&roleCode=" + code).contains(roleId));
		assertTrue(web.get("/role_toDetail.action?uuid=" + roleId).contains(code));
		// an edit through the form posts the creator back
		assertTrue(web.get("/role_toForm.action?id=" + roleId).contains("name=\"createUser\" value=\"admin\""));
		// The edit repeats the code with roleId and createUser. The detail page then still names
		// admin as the creator.
		web.post("/role_save.action", "roleId", roleId, "roleCode", code, "roleName", "edited", "admFlg", "2", "createUser", "admin");
		assertTrue(web.get("/role_toDetail.action?uuid=" + roleId).contains("<td>创建人</td><td>admin</td>"));

		RoleUsers.grant(web, roleId, "RES_ROLE");
		// The regex needs "checked":true before "id":"RES_ROLE" within the same object of the
		// rights tree.
		assertTrue(web.get("/role_toRight.action?roleId=" + roleId).matches("(?s).*\\{\"checked\":true[^}]*\"id\":\"RES_ROLE\".*"));
		// The role is saved as a managed role of itself, and the answer is 1.
		assertEquals("1", web.post("/role_saveMgr.action", "roleId", roleId, "mgrIds", roleId));
		// saveMutex answers with an empty string here, and the list row then carries the mutex
		// role's code.
		assertEquals("", web.post("/role_saveMutex.action", "roleId", roleId, "roleCode", code, "roleName", code,
				"mutexIds", "ROLE_SYSADMIN", "mutexCodes", "ROLE_sysadmin", "mutexNames", "admin"));
		assertTrue(web.get("/role_asyFindRoleAndMgrRoles.action?page=1&rows=10&roleCode=" + code)
				.contains("\"roleMutexCode\":\"ROLE_sysadmin\""));

		// isDelete answers with an empty string for this role before the removal returns 1.
		assertEquals("", web.post("/role_isDelete.action", "roleIds", roleId));
		assertEquals("1", web.post("/role_removeSelectedRoles.action", "roleIds", roleId));
		assertEquals("0", web.get("/role_checkRoleCode.action?roleCode=" + code));
		assertTrue(!web.get("/role_asyFindRoleAndMgrRoles.action?page=1&rows=50").contains(code));
	}
}
