package com.valvito.rmplatform.it;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** Roles and users made by the administrator through the role and user actions, for the rights tests. */
class RoleUsers {

	/** role_save of an ordinary role; returns its id as role/save.jsp shows it. */
	static String newRole(WebClient admin, String code) throws Exception {
		// No roleId is sent, so a new role is made, with ROLE_SYSADMIN as its manager role.
		String page = admin.post("/role_save.action", "roleCode", code, "roleName", code, "roleDesc", "it", "admFlg", "2",
				"mgrRoleId", "ROLE_SYSADMIN");
		// If the span is missing, the whole page comes back in place of an id.
		return page.replaceAll("(?s).*<span id=\"roleId\">([^<]*)</span>.*", "$1");
	}

	/** role_saveRight: the role's rights become exactly these URL or page-element resources. */
	static void grant(WebClient admin, String roleId, String... resIds) throws Exception {
		StringBuilder json = new StringBuilder();
		for (String resId : resIds) {
			// Entries are joined by "==", each typed URL. For example, two ids give {...}=={...},
			// and no ids posts an empty json.
			json.append(json.length() == 0 ? "" : "==").append("{\"id\":\"" + resId + "\",\"type\":\"URL\"}");
		}
		admin.post("/role_saveRight.action", "roleId", roleId, "json", json.toString());
	}

	/** user_save of a user of the root organ, then user_saveMgrRoles giving it the role. */
	static void newUser(WebClient admin, String name, String password, String roleId, String roleCode) throws Exception {
		admin.post("/user_save.action", "userName", name, "realName", name, "password", password, "orgId", "ORG_ROOT",
				"userFlg", "1");
		JSONArray rows = JSONObject.fromObject(admin.get("/user_findAllUsers.action?page=1&rows=10&userName=" + name))
				.getJSONArray("rows");
		// The first row of the userName search is taken as the new user.
		String userId = rows.getJSONObject(0).getString("userId");
		admin.post("/user_saveMgrRoles.action", "userId", userId, "mgrIds", roleId, "mgrCodes", roleCode, "mgrNames",
				roleCode, "mgrIdOlds", "");
	}
}
