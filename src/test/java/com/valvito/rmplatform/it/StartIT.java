package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J01: the webapp started by the jetty plugin, its startup beans having filled their caches from the seeded rows. */
public class StartIT {

	@Test
	public void startupCachesHoldTheSeededRows() throws Exception {
		WebClient web = new WebClient();
		web.get("/login.jsp");
		assertEquals(200, web.status);
		String frame = web.login("admin", "admin");
		assertTrue("menu cache", frame.contains("\"menuUrl\":\"/user_execute.action\""));
		assertTrue("parameter cache", frame.contains("data-max-tabs=\"10\""));
		assertEquals("dictionary from config/datadict.xml", "true", web.get("/dictDef_checkDictId.action?dictId=sys.boolean"));
		assertEquals("dictionary from the database", "true", web.get("/dictDef_checkDictId.action?dictId=meta.refType"));
		assertEquals("false", web.get("/dictDef_checkDictId.action?dictId=no.such.dict"));
	}
}
