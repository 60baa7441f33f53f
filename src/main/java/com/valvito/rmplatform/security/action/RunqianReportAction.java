/*
 * Action that, on toReport, copies the logged-in user's org code into orgCode, exposed through its
 * getter, and returns "toReport"; report is a plain property with no logic here.
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.web.action.BaseAction;

public class RunqianReportAction extends BaseAction {

	private static final long serialVersionUID = 1L;
	/**
	 * 机构代码
	 */
	private String orgCode;
	
	private String report;
	
	/**
	 * 跳转到报表界面
	 * @return
	 */
	public String toReport() {
		orgCode = UserContext.getUserInfo().getUserOrgCode();
		return "toReport";
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}
	
}
