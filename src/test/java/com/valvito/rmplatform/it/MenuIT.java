/*
 * Runs a menu's lifetime in one logged-in client. Two menus with unique codes are saved under
 * MENU_BIZ and looked up by code through menuId. They are checked in the resource list, main frame
 * and menu tree. They are then reordered as top menus and moved in the tree, and one is removed
 * together with its resource.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** Menus from the menu page: saved with icons and URL resource, shown in the main frame, moved, shortcut order, removed. */
public class MenuIT {

	/**
	 * Shared by menuId and save, so both run in the session the test logs in.
	 */
	private final WebClient web = new WebClient();

	/**
	 * Fetches the full menu list as a JSON array and returns the id of the first entry whose
	 * menuCode equals code, or null if none matches. Each call makes a fresh request.
	 */
	private String menuId(String code) throws Exception {
		JSONArray menus = JSONArray.fromObject(web.get("/menu_findAllMenus.action"));
		for (int i = 0; i < menus.size(); i++) {
			JSONObject m = menus.getJSONObject(i);
			if (code.equals(m.getString("menuCode"))) {
				return m.getString("id");
			}
		}
		return null;
	}

	/**
	 * Saves a new leaf menu (blank menuId) under MENU_BIZ whose URL embeds the code, so its
	 * resource can be found by path; field1 carries the icon file name shown later in the frame.
	 */
	private void save(String code, String icon) throws Exception {
		web.post("/menu_save.action", "menuId", "", "pId", "MENU_BIZ", "menuName", "menu " + code, "menuCode", code,
				"menuUrl", "/role_list.action?m=" + code, "menuType", "0", "leafFlg", "1", "field1", icon, "field2", "1");
	}

	@Test
	public void menusAreSavedShownOrderedAndRemoved() throws Exception {
		// Base-36 nanoTime keeps the codes short and unique per run, and b is derived from a so
		// the two stay related.
		String a = "M" + Long.toString(System.nanoTime(), 36);
		String b = a + "b";
		web.login("admin", "admin");
		assertTrue(web.get("/menu_execute.action").contains("menu_findAllMenus.action"));
		// Menu icon names come first, then "||", then shortcut icon names; (?s) lets .* match
		// across line breaks.
		assertTrue(web.get("/menu_IconSum.action").matches("(?s).*menu01\\.png.*\\|\\|.*shortcut01\\.png.*"));
		web.get("/common/menuIcon/menu01.png");
		assertEquals(200, web.status);
		save(a, "menu01.png");
		save(b, "menu02.png");
		// The code check answers "1" for a code that already exists.
		assertEquals("1", web.get("/menu_checkMuneCode.action?menuCode=" + a));
		String aId = menuId(a), bId = menuId(b);
		assertTrue(web.get("/resource_listByMenu.action?menuId=" + aId).contains("\"resPath\":\"/role_list.action?m=" + a + "\""));

		String frame = web.get("/menu_toIndex.action");
		assertTrue(frame.contains("\"name\":\"menu " + a + "\""));
		assertTrue(frame.contains("/rmplatform/common/menuIcon/menu02.png"));
		assertTrue(web.get("/menu_loadMenuTree.action").contains("\"name\":\"menu " + b + "\""));

		String top = web.get("/menu_loadTopMenu.action");
		// Positions in the answer give the order: a, saved first, comes before b. Posting the ids
		// as b,a must reverse that order.
		assertTrue(top.indexOf(aId) < top.indexOf(bId));
		assertEquals("1", web.post("/menu_saveTopMenuOrder.action", "menuIds", bId + "," + aId));
		top = web.get("/menu_loadTopMenu.action");
		assertTrue(top.indexOf(bId) < top.indexOf(aId));

		// With "prev", b is placed before a; with "inner", b becomes a child of a, so some menu
		// then has pId equal to aId.
		web.post("/menu_moveMenu.action", "cId", bId, "toId", aId, "type", "prev");
		String menus = web.get("/menu_findAllMenus.action");
		assertTrue(menus.indexOf("\"menuCode\":\"" + b + "\"") < menus.indexOf("\"menuCode\":\"" + a + "\""));
		web.post("/menu_moveMenu.action", "cId", bId, "toId", aId, "type", "inner");
		assertTrue(web.get("/menu_findAllMenus.action").contains("\"pId\":\"" + aId + "\""));

		// Removing b drops it from the code lookup, empties its resource list and takes it out of
		// the main frame.
		web.post("/menu_removeMenuById.action", "menuId", bId);
		assertEquals(null, menuId(b));
		assertEquals("{\"total\":0,\"rows\":[]}", web.get("/resource_listByMenu.action?menuId=" + bId));
		assertFalse(web.get("/menu_toIndex.action").contains("\"name\":\"menu " + b + "\""));
	}
}
