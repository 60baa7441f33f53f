/*
 * Creates a project whose database user has the project's name, checks the data source XML written
 * for its id, and grants admin to it. A second session then activates it. The admin session reads
 * the shared grid through row(), which finds the project's JSON object by name and pulls one field
 * from it. The second session's activation and logout change useFlg as the admin sees it, so the
 * steps must stay in this order.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * A project made by the create script gets its data source DS-id and XML; a granted user who activates it is
 * answered from the project's own database user; its use is released at logout; deleting drops data source and XML.
 */
public class ProjectIT {

	private static final String LIST = "/project_findAllAndUserNames.action?page=1&rows=1000";

	@Test
	public void projectIsCreatedGrantedActivatedReleasedAndDeleted() throws Exception {
		// Example: a millis value of 123456789 % 100000000 = 23456789 gives "pit23456789", at most
		// eleven chars.
		String name = "pit" + System.currentTimeMillis() % 100000000;
		WebClient admin = new WebClient();
		admin.login("admin", "admin");
		String id = create(admin, name);
		// The path is relative, so the test has to run from the project root.
		File xml = new File("src/main/webapp/WEB-INF/config/dataSource/applicationContext-dataSource-DS-" + id + ".xml");
		assertTrue(xml.exists());
		assertEquals("1", admin.get("/project_checkDbUserName.action?dbUserName=" + name));
		// The name just used answers 1 and RMP answers 2.
		assertEquals("2", admin.get("/project_checkDbUserName.action?dbUserName=RMP"));
		assertTrue(admin.post("/project_saveForm.action", "projectName", "dup", "projectType", "0", "dbUserName", name,
				"dbUserPwd", "pw1").contains("already exists"));
		assertEquals("1", admin.post("/project_saveMgrUsers.action", "projectId", id, "mgrIds", "USER_ADMIN", "mgrIdOlds", ""));
		assertEquals("admin", row(admin, name, "userNames"));
		// This project is made after the grant, and the user's list must not show it.
		String later = create(admin, name + "b");

		WebClient user = new WebClient();
		user.login("admin", "admin");
		assertTrue(user.get("/project_showProjects.action").contains("\"projectId\":" + id));
		assertEquals("1", user.post("/project_activeProject.action", "projectId", id));
		String inProject = user.get(LIST);
		assertTrue(inProject.contains("\"projectName\":\"" + name + "\""));
		// The trailing comma pins the whole id, so an id of 12 does not match inside
		// "projectId":123.
		assertFalse(inProject.contains("\"projectId\":" + later + ","));
		assertEquals("0", row(admin, name, "useFlg"));
		user.get("/logout.action");
		assertEquals("1", row(admin, name, "useFlg"));

		assertEquals("1", admin.post("/project_removeSelectedProjects.action", "projectIds", id + "," + later));
		assertFalse(xml.exists());
		assertFalse(admin.get(LIST).contains("\"projectName\":\"" + name));
		WebClient late = new WebClient();
		late.login("admin", "admin");
		// In a fresh session, activating the deleted id leaves the list with no rows key.
		late.post("/project_activeProject.action", "projectId", id);
		assertFalse(late.get(LIST).contains("\"rows\""));
	}

	private static String create(WebClient web, String name) throws Exception {
		assertEquals("1", web.post("/project_saveForm.action", "projectId", "", "projectName", name, "projectType", "0",
				"parentProject", "", "dbUserName", name, "dbUserPwd", "pw1"));
		return row(web, name, "projectId");
	}

	/** a field of the project's row in the grid with the granted users */
	private static String row(WebClient web, String name, String field) throws Exception {
		// [^}]* keeps the match inside one flat JSON object. A nested object in a row would end
		// the match early.
		Matcher m = Pattern.compile("\\{[^}]*\"projectName\":\"" + name + "\"[^}]*}").matcher(web.get(LIST));
		assertTrue(m.find());
		// The optional quote lets this read both numbers and strings: "projectId":42 gives 42, and
		// "userNames":"admin" gives admin. Reading stops at a quote or a comma.
		m = Pattern.compile("\"" + field + "\":\"?([^\",]*)").matcher(m.group());
		assertTrue(m.find());
		return m.group(1);
	}
}
