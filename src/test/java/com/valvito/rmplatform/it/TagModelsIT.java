/*
 * Queries the tag_getModels feed over the menu service as admin: findMenuAll must answer the menus
 * with the id, text and parent fields asked for, a method that takes a parameter must answer only
 * the children of a given parent, and naming a DAO instead of a service must be refused.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** tag_getModels.action, the combotree's feed, answers the service method's rows with the asked fields. */
public class TagModelsIT {

	/**
	 * textField, idField and parentField name the properties each row carries in the JSON.
	 */
	private static final String FEED = "/tag_getModels.action?service=menuService&textField=menuName&idField=menuId"
			+ "&parentField=parentMenu";

	@Test
	public void feedAnswersTheRowsWithTheirParentIds() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		String all = web.get(FEED + "&method=findMenuAll");
		assertEquals(200, web.status);
		assertTrue(all, all.contains("{\"menuId\":\"MENU_SEC\",\"menuName\":\"安全管理\",\"parentMenu\":\"MENU_ROOT\"}"));
		// A menu with no parent shows parentMenu as null.
		assertTrue(all.contains("\"parentMenu\":null"));

		// serviceParam decodes to java.lang.String||parentId: the method's argument type and the
		// request parameter that supplies it.
		String param = "&method=findMenuAllByParentId&serviceParam=java.lang.String%7C%7CparentId&parentId=";
		String children = web.get(FEED + param + "MENU_SEC");
		assertTrue(children, children.contains("\"menuId\":\"MENU_USER\"") && !children.contains("MENU_ROOT"));
		// An unknown parent answers an empty array.
		assertEquals("[]", web.get(FEED + param + "NO_SUCH_MENU"));
		// only a service bean answers: the menu DAO behind it does not
		String dao = web.get("/tag_getModels.action?service=menuDao&method=selectMenuAll&textField=menuName");
		assertTrue(dao, dao.contains("service参数不是服务Bean") && !dao.contains("安全管理"));
	}
}
