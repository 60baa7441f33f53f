/*
 * Adds a page element under RES_ROLE of MENU_ROLE with a type unique to the run. checkPageEleType
 * answers 0 before the save and 1 after it. The element's id is found by scanning the menu's
 * resource rows for its resPath, and that id is then used for the rename and the removal.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** Resources of a menu from the resource page: page elements saved once per type, edited, removed. */
public class ResourceIT {

	@Test
	public void pageElementIsSavedCheckedEditedAndRemoved() throws Exception {
		// nanoTime in base 36 makes the type, and so the resPath, unique to this run.
		String type = "t" + Long.toString(System.nanoTime(), 36);
		WebClient web = new WebClient();
		web.login("admin", "admin");
		assertTrue(web.get("/resource_execute.action").contains("resource_listByMenu.action"));
		assertEquals("0", web.get("/resource_checkPageEleType.action?parentResId=RES_ROLE&pageEleType=" + type));
		assertEquals("1", web.post("/resource_save.action", "resId", "", "menuId", "MENU_ROLE", "parentResId", "RES_ROLE",
				"resName", "button " + type, "resPath", type + "Btn", "resType", "pageElement", "pageEleType", type, "transId", "SEC_ROLE"));
		assertEquals("1", web.get("/resource_checkPageEleType.action?parentResId=RES_ROLE&pageEleType=" + type));

		String resId = null;
		JSONArray rows = JSONObject.fromObject(web.get("/resource_listByMenu.action?menuId=MENU_ROLE")).getJSONArray("rows");
		// The loop keeps the last matching row. Because resPath is unique to this run, one row
		// matches.
		for (int i = 0; i < rows.size(); i++) {
			if ((type + "Btn").equals(rows.getJSONObject(i).getString("resPath"))) {
				resId = rows.getJSONObject(i).getString("resId");
				// _parentId must be RES_ROLE, the parentResId the element was saved with.
				assertEquals("RES_ROLE", rows.getJSONObject(i).getString("_parentId"));
			}
		}
		// The edit passes resId together with the other fields (except resType), so the save
		// renames the existing row.
		web.post("/resource_save.action", "resId", resId, "menuId", "MENU_ROLE", "parentResId", "RES_ROLE",
				"resName", "renamed " + type, "resPath", type + "Btn", "pageEleType", type, "transId", "SEC_ROLE");
		assertTrue(web.get("/resource_listByMenu.action?menuId=MENU_ROLE").contains("renamed " + type));
		// the administrator's roles hold the new element and roleDelBtn: the role page hides none of them
		assertFalse(web.get("/role_list.action").contains("display:none"));

		web.post("/resource_remove.action", "resId", resId);
		// After removal, no row of the menu contains the type.
		assertFalse(web.get("/resource_listByMenu.action?menuId=MENU_ROLE").contains(type));
	}
}
