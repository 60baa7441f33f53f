/*
 * Wraps the rest of the Struts action chain and turns any exception it throws into a message for
 * the user. exception() picks the text and stores it both as the request attribute "message" and
 * as an action error. intercept() then reads that attribute back to answer Ajax requests with a
 * JSON array, and returns the "error" result for all other requests.
 */
package com.valvito.rmplatform.exception;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.ServletActionContext;

/**
 * ExceptionInteceptor Class
 */
public class ExceptionInteceptor extends AbstractInterceptor {

	private static final long serialVersionUID = -1556708265579220225L;

	protected final Log logger = LogFactory.getLog(ExceptionInteceptor.class);

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {

		String result = "";
		try {
			// Only exceptions thrown from invoke() are caught; a normal result string is returned
			// unchanged at the end.
			result = invocation.invoke();
		} catch (Exception ex) {
			ActionContext ctx = ActionContext.getContext();
			ActionSupport action = (ActionSupport) invocation.getAction();
			// This must run first because it sets the request attribute that the Ajax branch below
			// reads.
			exception(ex, action, ctx);
			
			
			// Ajax requests get the error as a JSON body instead of the error page
			boolean isAjaxRequest = (ServletActionContext.getRequest().getHeader("x-requested-with") != null);
			if(isAjaxRequest){
				HttpServletResponse response = ServletActionContext.getResponse();
				response.setCharacterEncoding("UTF-8");
				PrintWriter pWriter = response.getWriter();
				Object message = ServletActionContext.getRequest().getAttribute("message");
				// Backslashes are escaped first so the backslashes added for quotes and control
				// characters are not doubled; for example say "hi" is written as say \"hi\". A
				// null attribute becomes an empty string.
				String errorMessage = message == null ? "" : message.toString().replace("\\", "\\\\").replace("\"", "\\\"")
						.replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t").replace("\b", "\\b").replace("\f", "\\f");
				pWriter.append("[{\"errorState\":\"0\",\"errorMessage\":\"").append(errorMessage).append("\"}]");
				pWriter.flush();
				// Returning null renders no result, so the JSON written above is the whole
				// response body.
				return null;
			}
			return "error";
		}
		return result;
	}

	private void exception(Exception e, ActionSupport actionSupport, ActionContext ctx) throws Exception {
		String messageCn = null;
		String exceptionClassName = e.getClass().getName();
		
		// Matched by class name, so subclasses of this exception fall to the else branch; any
		// other message text falls back to the raw exception message.
		if (exceptionClassName.equalsIgnoreCase("org.hibernate.exception.GenericJDBCException")) {
			if (e.getMessage() != null && e.getMessage().contains("Cannot open connection")) {
				logger.error("Cannot open connection");
				
				// A fixed message takes the place of the driver's text here.
				messageCn = "\u4e0d\u80fd\u83b7\u53d6\u6570\u636e\u5e93\u8fde\u63a5\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458";
			} else {
				logger.error(e.getMessage(), e);
				messageCn = e.getMessage();
			}
		} else {
			// The lookup counts as a hit only when it gives non-empty text that differs from the
			// class name; otherwise the raw exception message, which may be null, is used.
			messageCn = MessageUtil.getMessage(exceptionClassName);
			if(! exceptionClassName.equals(messageCn) && ! StringUtil.isNullOrEmpty(messageCn)) {
				logger.error("=========found exception in ExceptionMessage=========");
				logger.error(e.getMessage());
				e.printStackTrace();
			} else {
				logger.error("=========found exception not in ExceptionMessage=========");
				logger.error(e.getMessage());
				messageCn = e.getMessage();
				e.printStackTrace();
			} 
		}	
		// intercept() reads this attribute after this method returns.
		ServletActionContext.getRequest().setAttribute("message", messageCn);
		actionSupport.addActionError(messageCn);
	}
}
