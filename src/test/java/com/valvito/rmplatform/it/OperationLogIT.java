/*
 * Logs in as admin, then checks the log pages against the rows that the login and a role save
 * leave behind. Each check looks for exact JSON fragments in a page body, so the server's key
 * order and quoting matter. The role save must come before the audit query, because that query
 * reads only the first row of page one.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;

/** Login, a menu click (IsLogin) and an audited save leave log rows; the list filters them and shows the audit detail. */
public class OperationLogIT {

	@Test
	public void loginMenuClickAndAuditedSaveAreLogged() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		assertTrue(web.get("/operationLog_execute.action").contains("url:\"operationLog_findAllOperationLog.action\""));
		assertTrue(web.get("/operationLog_getdata.action").contains("{\"id\":\"SYS_NOTICE\",\"text\":\"通知公告\",\"selected\":false}"));

		String rows = web.get("/operationLog_findAllOperationLog.action?page=1&rows=10&logType=SYS_LOG&userName=admin");
		assertTrue(rows, rows.contains("\"logName\":\"操作日志\"") && rows.contains("\"logType\":\"操作日志\""));
		assertTrue(web.get("/operationLog_findAllOperationLog.action?page=1&rows=10&logName=" + URLEncoder.encode("用户登录", "UTF-8")).contains("\"userName\":\"admin\""));

		// nanoTime keeps the role code distinct from run to run, so the detail check matches only
		// this run's save.
		String code = "ROLE_itlog" + System.nanoTime();
		web.post("/role_save.action", "roleId", "", "roleCode", code, "roleName", "log", "admFlg", "2");
		String audit = web.get("/operationLog_findAllOperationLog.action?page=1&rows=1&isAuditLog=1");
		// The leading .* is greedy, so with several logIds the last one would be kept. rows=1
		// leaves one. For example, ...{"logId":"L9",...} yields L9.
		String logId = audit.replaceAll(".*\"logId\":\"([^\"]+)\".*", "$1");
		assertTrue(web.get("/operationLog_findOperationLogByLogId.action?logId=" + logId).contains("roleCode:" + code));
	}
}
