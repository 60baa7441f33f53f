package com.valvito.rmplatform.web.action;

import com.opensymphony.xwork2.ActionSupport;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.service.Service;
import com.valvito.rmplatform.util.HttpUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.util.Map;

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
	 * Read once per action instance from sys.pageSize, defaulting to 20; a non-numeric setting
	 * makes construction throw NumberFormatException.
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
	 * For each object in a flat JSON array, adds a composite field when textField or valueField
	 * contains '$'. The value joins the named columns' values with innerSeparator. Example:
	 * textField "code$name" and {"code":"A1","name":"Pump"} adds "code$name":"A1|Pump".
	 */
	public String addJsonUnitedColumn(String json){
		HttpServletRequest request=getHttpRequest();
		String textField=request.getParameter("textField");
		String valueField=request.getParameter("valueField");
		String innerSeparator=request.getParameter("innerSeparator");
		// "|" is used only when the parameter is absent; an empty parameter joins the values with
		// nothing between them.
		innerSeparator=innerSeparator==null?"|":innerSeparator;
		String newjson="[";
		// A "[]" input, or no textField and no valueField, returns the input unchanged, and null
		// becomes "[]".
		if("[]".equals(json)||(StringUtil.isNullOrEmpty(textField)&&StringUtil.isNullOrEmpty(valueField))){
			return json==null?"[]":json;
			
		}else if((textField!=null&&textField.contains("$"))||(valueField!=null&&valueField.contains("$"))){
				try {
					// The outer brackets are stripped. Splitting on "}", "," and ":" requires flat
					// objects whose values hold none of those characters.
					json=json.substring(1, json.length()-1);
					
					String[] list = json.split("}");
					if(list!=null&&list.length>0){
						for(int i=0;i<list.length;i++){
							String	obj=list[i];
							// Drops the "," and "{" left in front of each object by the split on
							// "}".
							obj=obj.substring(obj.indexOf("{")+1);
							newjson +="{"+obj;
							if(textField!=null&&textField.contains("$")){//添加复合textField
								String[]textFieldCulumns=textField.split("\\$");
								String[]objColumns=obj.split(",");
								String textFieldColumnVlue="";
								for(int j=0;j<textFieldCulumns.length;j++){
									for(int k=0;k<objColumns.length;k++){//查找textField对应的列
										// Quotes are removed before comparing, so keys match bare
										// column names; a JSON null value becomes an empty string.
										String objColumn=objColumns[k].replace("\"", "");
										String[] entry=objColumn.split(":");
										String key=entry[0];
										String value="";
										if(entry.length>=2){
											value="null".equals(entry[1])?"":entry[1];
										}
										if(textFieldCulumns[j].equals(key)){
											textFieldColumnVlue+=value;
											// The separator is added only after a matched column
											// that is not the last one listed, so an absent column
											// adds neither value nor separator.
											if(j<textFieldCulumns.length-1){
												textFieldColumnVlue+=innerSeparator;
											}
										}
									}
									
								}
								newjson +=",\""+textField+"\":\""+textFieldColumnVlue+"\"";
							}
							if(valueField!=null&&valueField.contains("$")){//添加复合valueField
								String[]valueFieldCulumns=valueField.split("\\$");
								String[]objColumns=obj.split(",");
								String valueFieldColumnVlue="";
								for(int j=0;j<valueFieldCulumns.length;j++){
									for(int k=0;k<objColumns.length;k++){//查找valueField对应的列
										String objColumn=objColumns[k].replace("\"", "");
										String[] entry=objColumn.split(":");
										String key=entry[0];
										String value="";
										if(entry.length>=2){
											value="null".equals(entry[1])?"":entry[1];
										}
										if(valueFieldCulumns[j].equals(key)){
											valueFieldColumnVlue+=value;
											if(j<valueFieldCulumns.length-1){
												valueFieldColumnVlue+=innerSeparator;
											}
										}
									}
									
								}
								newjson+=",\""+valueField+"\":\""+valueFieldColumnVlue+"\"";
							}

							newjson+="}";
							// The closing "]" is appended only after the last object.
							if(i<list.length-1){
								newjson+=",";
							}else{
								newjson+="]";
							}
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

		}else{
			// With no '$' in either field there is nothing to combine, and the JSON is returned as
			// it is.
			return json;
		}
		return newjson;
	}
	public HttpServletRequest getHttpRequest(){
		// ServletActionContext is bound to the current thread, so these accessors work only while
		// a request is being handled.
		return ServletActionContext.getRequest();
	}
	public HttpServletResponse getHttpResponse(){
		return ServletActionContext.getResponse();
	}
	public HttpSession getHttpSession(){
		// getSession() creates a session when none exists.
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
