/*
 * Saves MENU_LOG as an offered shortcut icon and then as one of the admin's own icons, checking
 * each list feed after its save. Both saves post a JSON array whose single entry has an empty
 * uuid.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A menu offered as a shortcut icon, then chosen as one of the user's icons. */
public class ShortcutIconIT {

	@Test
	public void offerAMenuThenChooseIt() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		assertTrue(web.get("/shortcutIcon_execute.action").contains("shortcutIcon_loadShortcutIcon.action"));

		String saved = web.post("/shortcutIcon_saveShortcutIcon.action", "shortcutIcon",
				"[{\"uuid\":\"\",\"menuId\":\"MENU_LOG\",\"menuIcon\":\"log.png\",\"shortcutOrder\":1}]");
		// The answer to the first save carries MENU_LOG followed by a uuid field.
		assertTrue(saved, saved.contains("\"menuId\":\"MENU_LOG\",\"uuid\":\""));
		String all = web.get("/shortcutIcon_loadShortcutIcon.action");
		assertTrue(all, all.contains("\"menuIcon\":\"log.png\",\"menuId\":\"MENU_LOG\""));

		web.post("/shortcutIcon_saveUserShortcutIcon.action", "shortcutIcon", "[{\"uuid\":\"\",\"menuId\":\"MENU_LOG\",\"shortcutOrder\":1}]");
		String mine = web.get("/shortcutIcon_loadUserShortcutIcon.action");
		// The user's icon row comes back with status 1.
		assertTrue(mine, mine.contains("\"menuId\":\"MENU_LOG\"") && mine.contains("\"status\":\"1\""));
	}
}
