package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The webapp started by the jetty plugin, its startup beans having filled their caches from the seeded rows
 * (the menu and parameter caches are read by the main frame in LoginIT, the dictionary from XML by DictIT). */
public class StartIT {

	@Test
	public void startupCachesHoldTheSeededRows() throws Exception {
		WebClient web = new WebClient();
		// This page answers before any login, showing the webapp started at all.
		web.get("/login.jsp");
		assertEquals(200, web.status);
		web.login("admin", "admin");
		// checkDictId answers the bare text "true" for a known id, here one loaded from the
		// database.
		assertEquals("dictionary from the database", "true", web.get("/dictDef_checkDictId.action?dictId=meta.refType"));
	}
}
