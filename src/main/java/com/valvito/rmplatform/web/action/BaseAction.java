/*
 * Base class for Struts2 actions that gives subclasses the current servlet request, response and
 * session through ServletActionContext, beans by name from ContextHolder, form binding through
 * BeanUtil, and paging fields whose default page size comes from the system messages. The
 * framework injects the request and session maps through the RequestAware and SessionAware
 * setters. addJsonUnitedColumn post-processes a JSON array for list widgets: for each textField or
 * valueField request parameter that joins column names with "$", it adds a column with that name
 * holding the joined values.
 */
package com.valvito.rmplatform.web.action;

import com.opensymphony.xwork2.ActionSupport;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.service.Service;
import com.valvito.rmplatform.util.HttpUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.RequestAware;
import org.apache.struts2.interceptor.SessionAware;

public class BaseAction extends ActionSupport implements RequestAware,SessionAware {
	 
	private static final long serialVersionUID = 3525445612504491307L;
	protected static String FSP=System.getProperty("file.separator");
	protected final Log logger = LogFactory.getLog(getClass());
	protected int pageNo =1;
	/**
	 * Read when each action instance is built; if "sys.pageSize" is missing the default "20" is
	 * used, and a non-numeric value makes parseInt throw during construction.
	 */
	protected int pageSize=Integer.parseInt(MessageUtil.getSysMessage("sys.pageSize", "20"));
	protected Map<String, String> request;    //请求参数
	protected Map<String, Object> session;
	
	public static String LIST="list";//跳转列表页面
	public static String TO_LIST="toList";//跳转到列表界面
	public static String TO_DETAIL="toDetail";//跳转到详情页面
	public static String TO_FORM="toForm";  //跳转到编辑页面
	public int getPageSize() {
		return pageSize;
	}
	
	public Service getService(){
		return (Service) getBean("baseService");
	}
	public Object getBean(String beanId){
		return ContextHolder.getBean(beanId);
	}
	public Object getFormObject(Class clazz){
		return BeanUtil.getObject(getHttpRequest(), clazz);
	}
	public Object getFormObject(Class clazz,String prefix){
		return BeanUtil.getObject(getHttpRequest(), clazz,prefix);
	}
	
	
	public Map<String, String> getRequestParams(){
		return HttpUtil.requestParam2Map(getHttpRequest());
	}
	
	/**
	 * The json argument is expected to be a JSON array of objects; the field names and the
	 * separator come from the current request, not from the arguments.
	 */
	public String addJsonUnitedColumn(String json){
		HttpServletRequest request=getHttpRequest();
		String textField=request.getParameter("textField");
		String valueField=request.getParameter("valueField");
		String innerSeparator=request.getParameter("innerSeparator");
		// Without an innerSeparator parameter the joined values use "|".
		innerSeparator=innerSeparator==null?"|":innerSeparator;
		String newjson="[";
		// An empty array, or a request with neither textField nor valueField, needs no new column,
		// so the input comes back as is, with null turned into "[]".
		if("[]".equals(json)||(StringUtil.isNullOrEmpty(textField)&&StringUtil.isNullOrEmpty(valueField))){
			return json==null?"[]":json;
			
		}else if((textField!=null&&textField.contains("$"))||(valueField!=null&&valueField.contains("$"))){
				try {
					// 按JSON读取每行，字段值中的冒号、逗号和括号不影响取值
					JSONArray list = JSONArray.fromObject(json);
					for(int i=0;i<list.size();i++){
						JSONObject obj=list.getJSONObject(i);
						if(textField!=null&&textField.contains("$")){//添加复合textField
							// Example: textField "code$name" and row {"code":"A1","name":"Bolt"}
							// add the key "code$name" with the value "A1|Bolt"; the original
							// columns stay.
							obj.put(textField, unitedValue(obj, textField, innerSeparator));
						}
						if(valueField!=null&&valueField.contains("$")){//添加复合valueField
							obj.put(valueField, unitedValue(obj, valueField, innerSeparator));
						}
					}
					// On success the whole array, with the added keys, replaces the "["
					// placeholder.
					newjson=list.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}

		}else{
			// Plain field names without "$" need no composite column, so the input is returned
			// unchanged.
			return json;
		}
		return newjson;
	}
	/** 复合字段(列名以$分隔)的值：各列的值以innerSeparator连接，值为null的列取空串 */
	private String unitedValue(JSONObject obj, String unitedField, String innerSeparator){
		// A column the row lacks adds neither a value nor a separator, but a separator is still
		// added after each column that is present except the last name. Example: "a$b$c" with a=1,
		// b=2 and no c gives "1|2|".
		String[]fieldCulumns=unitedField.split("\\$");
		String fieldColumnVlue="";
		for(int j=0;j<fieldCulumns.length;j++){
			if(obj.has(fieldCulumns[j])){//查找对应的列
				String value=obj.getString(fieldCulumns[j]);
				fieldColumnVlue+="null".equals(value)?"":value;
				if(j<fieldCulumns.length-1){
					fieldColumnVlue+=innerSeparator;
				}
			}
		}
		return fieldColumnVlue;
	}
	public HttpServletRequest getHttpRequest(){
		return ServletActionContext.getRequest();
	}
	public HttpServletResponse getHttpResponse(){
		return ServletActionContext.getResponse();
	}
	public HttpSession getHttpSession(){
		return getHttpRequest().getSession();
	}
	public String getMessage(String key,String defaultValue){
		return MessageUtil.getMessage(key,defaultValue);
	}
	public Log getLogger(){
		return	this.logger;
	}


	//由框架注入请求参数Map
	public void setRequest(Map request) {
		this.request=request;
		
	}

	public void setSession(Map session) {
		this.session=session;
	}
	public Map<String, String> getRequest() {
		return request;
	}

	public Map<String, Object> getSession() {
		return session;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}



	
}
