/*
 * Saves a parameter under an id unique to this run and finds it by that id. It then edits a seeded
 * parameter and reads it back through the shortcut icon feed, and finally removes the first
 * parameter. Each row's uuid is cut from the list JSON with a regex, and later calls need that
 * uuid to address the same row.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The parameters page from the menu, a saved and changed parameter, and SysParamUtil reading it at once. */
public class ParamConfigIT {

	@Test
	public void listSaveChangeAndRemove() throws Exception {
		WebClient web = new WebClient();
		assertTrue(web.login("admin", "admin").contains("/paramConfig_execute.action"));
		assertTrue(web.get("/paramConfig_execute.action").contains("url:\"paramConfig_list.action\""));

		String key = "itParam" + System.nanoTime();
		assertEquals("ok", web.post("/paramConfig_saveParam.action", "uuid", "", "paramId", key, "paramValue", "one", "status", "1"));
		String rows = web.get("/paramConfig_list.action?page=1&rows=10&paramId=" + key);
		assertTrue(rows, rows.contains("\"total\":1") && rows.contains("\"paramValue\":\"one\""));
		// The filter on the unique id leaves exactly one row (total 1), so the capture is that
		// row's uuid.
		String uuid = rows.replaceAll(".*\"uuid\":\"([^\"]+)\".*", "$1");
		assertTrue(web.get("/paramConfig_toForm.action?uuid=" + uuid).contains("value=\"" + key + "\""));

		// userShortcutIconTotal is read through SysParamUtil by the shortcut icons
		String total = web.get("/paramConfig_list.action?page=1&rows=10&paramId=userShortcutIconTotal");
		String totalUuid = total.replaceAll(".*\"uuid\":\"([^\"]+)\".*", "$1");
		// Passing the existing uuid updates the seeded row instead of adding one. The icon feed
		// must show 7 at once.
		web.post("/paramConfig_saveParam.action", "uuid", totalUuid, "paramId", "userShortcutIconTotal", "paramValue", "7", "status", "1");
		assertTrue(web.get("/shortcutIcon_loadUserShortcutIcon.action").contains("\"userShortcutIconTotal\":\"7\""));
		// The test writes 8 after the check. It never reads the value the row held before, so 8 is
		// what it leaves behind.
		web.post("/paramConfig_saveParam.action", "uuid", totalUuid, "paramId", "userShortcutIconTotal", "paramValue", "8", "status", "1");

		web.post("/paramConfig_removeParam.action", "uuid", uuid);
		// After removal, the same filter finds no rows.
		assertTrue(web.get("/paramConfig_list.action?page=1&rows=10&paramId=" + key).contains("\"total\":0"));
	}
}
