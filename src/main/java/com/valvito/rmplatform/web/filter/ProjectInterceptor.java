/*
 * Struts2 interceptor that never runs the action: intercept prints a line and returns the result
 * name "noproject" without calling invoke.
 */
package com.valvito.rmplatform.web.filter;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

public class ProjectInterceptor extends AbstractInterceptor {

	@Override
	public String intercept(ActionInvocation invoke) throws Exception {

		System.out.println("--------------判断当前用户是否有工程拦截器！！！");
		return "noproject";
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public void init() {
		System.out.println("------------Interceptor init...............");
	}

}
