/*
 * Struts action that serves operation logs to the web layer. It shows one log on a detail view,
 * and it writes a page of filtered logs as JSON with rows and total. It also writes the list of
 * log categories as JSON for a selection box. Category names come from MenuResUtil, which maps
 * each top-level menu code to its resource name. A log's logType is displayed through that same
 * map.
 */
package com.valvito.rmplatform.components.log.service.web;

import com.valvito.rmplatform.components.log.OperationLog;
import com.valvito.rmplatform.components.log.service.OperationLogService;
import com.valvito.rmplatform.components.security.cache.MenuResUtil;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts2.json.JSONException;

/**
 * 日志Action类
 */
public class OperationLogAction extends BaseAction {

	/**
	 * Resolved from the bean container when the action instance is created.
	 */
	private OperationLogService operationLogService = (OperationLogService) this
			.getBean("operationLogService");

	/**
	 * 根据日志ID获取日志信息
	 */
	public String findOperationLogByLogId() {
		String logId = this.getHttpRequest().getParameter("logId");
		OperationLog operationLog = operationLogService
				.findOperationLogById(logId);
		this.getHttpRequest().setAttribute("operationLog", operationLog);
		// The operationLog request attribute is null if no log has that id.
		return TO_DETAIL;
	}

	/**
	 * 根据条件查询所有日志信息
	 */
	public void findAllOperationLog() throws JSONException {
		HttpServletRequest request = super.getHttpRequest();
		// The rows and page parameters are required. If either is missing or not numeric, parseInt
		// throws NumberFormatException.
		int pageSize = Integer.parseInt(request.getParameter("rows"));
		int pageNo = Integer.parseInt(request.getParameter("page"));
		// All request parameters are passed through, and the service picks out the filter keys it
		// knows.
		Map params = super.getRequestParams();
		Page page = operationLogService.findAllOperationLogsPaged(params,
				pageNo, pageSize);
		JSONObject resultObj = new JSONObject();// 存放JSON结果对象

		List<OperationLog> operationLogList = (List<OperationLog>) page
				.getData();
		JSONArray jsonArray = new JSONArray();// 存放JSON结果集合
		JSONObject json = new JSONObject();// 单条记录对象
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Map map=MenuResUtil.getMenuName();
		for (OperationLog operationLog : operationLogList) {
			json.put("logName", operationLog.getLogName());// 日志名称
			json.put("userName", operationLog.getUserName());// 登录用户名称
			json.put("userRealName", operationLog.getUserRealName());// 真实名称
			json.put("userOrgName", operationLog.getUserOrgName());// 归属部门
			json.put("clientIp", operationLog.getClientIp());// 客户IP
			json.put("operateTime", sdf.format(operationLog.getOperateTime()));// 操作时间
			// Shows the category's display name rather than its code. This is null when the code
			// is not a top-level menu code.
			json.put("logType", map.get(operationLog.getLogType()));// 日志分类
			// Only audit logs (isAuditLog "1") expose their id for opening the detail view. All
			// other logs get an empty string.
			if ("1".equals(operationLog.getIsAuditLog())) {// 仅审计日志返回日志ID
				json.put("logId", operationLog.getLogId());
			} else {
				json.put("logId", "");
			}

			jsonArray.add(json);
		}

		resultObj.put("rows", jsonArray);
		// total is the count of all matches, not just this page. For example, 45 matches with
		// rows=20 gives three pages.
		resultObj.put("total", page.getTotalCount());
		// The JSON goes straight to the response writer, and the method returns void, so no view
		// is rendered.
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(resultObj);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 得到日志分类
	 */
	public String getdata(){
		Map map=MenuResUtil.getMenuName();
		Iterator<Map.Entry> ite=map.entrySet().iterator();
		Map.Entry en=null;
		JSONArray jsonArray = new JSONArray();// 存放JSON结果集合
		JSONObject json = new JSONObject();// 单条记录对象
		// The first option has an empty id and is preselected, letting the user choose "all
		// categories".
		json.put("id", "");
		json.put("text", "");
		json.put("selected", true);
		jsonArray.add(json);
		// Category order follows HashMap iteration, so it is not stable or sorted.
		while (ite.hasNext()) {
			en=ite.next();
			json.put("id", en.getKey());
			json.put("text", en.getValue());
			json.put("selected", false);
			jsonArray.add(json);
		}
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(jsonArray);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The response is already written before this result name is returned.
		return "getdata";
	}
}
