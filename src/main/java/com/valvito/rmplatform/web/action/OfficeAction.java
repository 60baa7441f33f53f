/*
 * Copies a fixed list of document parameters from the request into request attributes of the same
 * names, then returns the getFile result so the target page can read them as attributes.
 */
package com.valvito.rmplatform.web.action;

import javax.servlet.http.HttpServletRequest;

/**
 * 文档控件页面：officeControlButton标签跳转到 office_getFile.action，
 * 把文档参数放入request，由页面上的officeControl标签读取并打开文档。
 */
public class OfficeAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	/**
	 * officeControl标签读取的参数，与officeControlButton标签拼接的参数同名
	 */
	private static final String[] PARAMS = { "id", "mode", "docType", "url", "localFilePath", "filename",
			"fileparam", "jumpMode", "scriptstr" };

	public String getFile() {
		HttpServletRequest request = getHttpRequest();
		for (String param : PARAMS) {
			// A missing parameter gives a null attribute, which under the servlet API removes any
			// attribute of that name.
			request.setAttribute(param, request.getParameter(param));
		}
		return "getFile";
	}
}
