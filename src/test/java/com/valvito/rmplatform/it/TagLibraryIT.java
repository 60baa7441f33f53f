/*
 * Logs in, checks that the login answer lists the tag example page as a menu URL, loads that page
 * and checks a fixed set of markup fragments for the tags. It then fetches every absolute js or
 * css URL the page references, expecting exactly four, and checks that the office file page builds
 * its open-document script from the percent-encoded parameters.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The tag library's example page (menu 标签示例) renders every tag, and its scripts and styles are served. */
public class TagLibraryIT {

	@Test
	public void examplePageRendersTheTagsAndItsScriptsAndStylesAnswer() throws Exception {
		WebClient web = new WebClient();
		// login answers the menu JSON, which must link to the example page.
		assertTrue(web.login("admin", "admin").contains("\"menuUrl\":\"/tagExample.jsp\""));
		String page = web.get("/tagExample.jsp");
		assertEquals(200, web.status);
		String[] markup = { "<form id=\"exampleForm\"", "var exampleForm = new Form();", "class=\"easyui-combotree\"",
				"url:\"tag_getModels.action?service=menuService&method=findMenuAll&textField=menuName&idField=menuId",
				"$('#exampleDate').datebox(", "$('#exampleDialog').dialog(", "text:\"关闭\"", "$('#exampleGrid').datagrid(",
				"{title:'操作人',colspan:2}", "type:'numberZoom'", "type:'popTree'", "type:'combobox'", "panelWidth:200}}", ">2026-01-02</label>", "class=\"easyui-menu\"",
				"$('#exampleAccordion').accordion(", "$(\"#exampleTab\").tabs(", "new Upload();", "demoPopUp('office_getFile.action?",
				"<option value=\"1\" selected=\"selected\">是</option>", "<h2>是 / 否</h2>" };
		for (String m : markup) {
			assertTrue(m, page.contains(m));
		}
		// Only absolute http URLs ending in .js or .css are matched; relative ones are not
		// fetched.
		Matcher m = Pattern.compile("(?:src|href)=\"(http[^\"]+\\.(?:js|css))\"").matcher(page);
		int found = 0;
		// found counts matches; the for header adds one after each URL is fetched.
		for (; m.find(); found++) {
			web.get(m.group(1));
			assertEquals(m.group(1), 200, web.status);
		}
		assertEquals(4, found);
		// web.body holds the last resource fetched, so that script must define demoPopUp.
		assertTrue(web.body.contains("function demoPopUp("));

		web.get("/office_getFile.action?id=doc1&mode=1&docType=1&url=file.action%3Fx%3D1&filename=a%20b%26c.doc&jumpMode=1&scriptstr=caption:x");
		assertEquals(200, web.status);
		// url=file.action%3Fx%3D1 arrives as file.action?x=1, and filename a b&c.doc is appended
		// as a+b%26c.doc; the script must end with SetReadOnly(true).
		assertTrue(web.body, web.body.contains("TANGER_OCX_OpenAttatchDoc('file.action?x=1&filename=a+b%26c.doc','1');SetReadOnly(true);"));
		// scriptstr caption:x becomes a param element named caption with value x.
		assertTrue(web.body.contains("<param name='caption' value='x'>"));
	}
}
