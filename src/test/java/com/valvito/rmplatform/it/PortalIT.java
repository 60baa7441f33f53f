/*
 * Walks one portlet through the admin list, the console, a user layout edit and deletion. The
 * portlet's id is cut from the list JSON by a regex anchored on the unique title, so every later
 * step depends on the save.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A portlet kept by the administrator, shown on the console, retitled and moved by the user, deleted. */
public class PortalIT {

	@Test
	public void keepPortletShowItOnTheConsoleAndChangeIt() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		assertTrue(web.get("/portal_execute.action").contains("url:\"portal_asyFindPortal.action\""));

		String title = "itPortal" + System.nanoTime();
		assertTrue(web.post("/portal_save.action", "portalId", "", "title", title, "content", "<b>x</b>", "height", "100px",
				"rowIndex", "1", "columnIndex", "1", "iconCls", "").contains("id=\"saved\""));
		String rows = web.get("/portal_asyFindPortal.action?page=1&rows=100");
		// The HTML content comes back escaped in the list JSON, so the check looks for the entity
		// form of <b>x</b>.
		assertTrue(rows, rows.contains("&lt;b&gt;x&lt;/b&gt;"));
		// The capture needs portalId, rowIndex 1 and title to sit next to each other in this
		// order. If they don't, no replacement happens and id holds the whole page.
		String id = rows.replaceAll(".*\"portalId\":\"([^\"]+)\",\"rowIndex\":1,\"title\":\"" + title + "\".*", "$1");
		assertTrue(web.get("/portal_toEditForm.action?portalId=" + id).contains("value=\"" + title + "\""));

		String console = web.get("/portal_toConsole.action");
		assertTrue(console.contains("url:\"notice_currentNoticeList.action\"") && console.contains("<h4>" + title + "</h4>"));
		// The layout edit is posted for USER_ADMIN with an empty uuid and the title "mine". The
		// server answers with a redirect back to the console, checked through web.location.
		String json = "[{\"uuid\":\"\",\"userId\":\"USER_ADMIN\",\"portalId\":\"" + id + "\",\"title\":\"mine\",\"rowIndex\":1,"
				+ "\"columnIndex\":1,\"display\":\"true\"}]";
		web.post("/portal_savePortalEdit.action", "json", json);
		assertTrue(web.location, web.location.endsWith("/portal_toConsole.action"));
		String layout = web.get("/portal_listPortal.action");
		assertTrue(layout, layout.contains("\"portalId\":\"" + id + "\"") && layout.contains("\"title\":\"mine\""));

		// The portlet id is posted under the name portals.
		web.post("/portal_delete.action", "portals", id);
		assertFalse(web.get("/portal_asyFindPortal.action?page=1&rows=100").contains(title));
	}
}
