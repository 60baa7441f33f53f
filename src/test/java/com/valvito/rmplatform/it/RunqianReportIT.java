package com.valvito.rmplatform.it;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The report page from its menu, with the report named in the menu URL and the user's organ code. */
public class RunqianReportIT {

	@Test
	public void reportPageShowsTheReportAndTheOrganCode() throws Exception {
		WebClient web = new WebClient();
		String url = "/runqianReport_toReport.action?report=demo.raq";
		// The login reply must list this report URL as a menu. The report page then shows admin's
		// organ code, 001.
		assertTrue(web.login("admin", "admin").contains("\"menuUrl\":\"" + url + "\""));
		String page = web.get(url);
		assertTrue(page, page.contains("<span id=\"report\">demo.raq</span>") && page.contains("<span id=\"orgCode\">001</span>"));
	}
}
