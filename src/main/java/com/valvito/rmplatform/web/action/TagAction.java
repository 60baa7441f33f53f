/*
 * Serves a JSON list to a selection widget. getModels looks up the bean named by the "service"
 * parameter, calls its List-returning method named by "method", and passes arguments described by
 * "serviceParam" whose values come from the cleaned request parameters. It projects each element
 * onto the properties named in textField, valueField, idField and parentField. It adds composite
 * columns through the inherited addJsonUnitedColumn and writes the JSON to the response.
 */
package com.valvito.rmplatform.web.action;

import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

public class TagAction extends BaseAction {


	private static final long serialVersionUID = 1L;

	/** 服务方法参数可用的类型：getValue能转换的类型及参数Map */
	private static final List<String> PARAM_CLASSES = Arrays.asList("java.lang.String", "java.lang.Integer",
			"java.lang.Long", "java.lang.Double", "java.lang.Boolean", "java.util.Map");
	
	/**
	 * Returns nothing to Struts; the result is written straight to the response, and reflection or
	 * conversion failures propagate as exceptions.
	 */
	public void  getModels() throws Exception{
		HttpServletRequest request=getHttpRequest();
		// The cleaned map holds only query parameters, without the control parameters that steer
		// this method.
		Map<String, String[]>paramMap=getClearMap();
		String serviceShortName=request.getParameter("service");
		// 只调用服务Bean(名称以Service结尾)中返回List的方法
		if(serviceShortName==null||!serviceShortName.endsWith("Service")){
			throw new RMPRuntimeException("service参数不是服务Bean: "+serviceShortName);
		}
		Object service=ContextHolder.getBean(serviceShortName);
		String methodName=request.getParameter("method");
		String serviceParam=request.getParameter("serviceParam");
	    List list = null;
	    Method method;
	    if(StringUtil.isNotNullOrEmpty(serviceParam)){
	    	// 参数格式: 类名||参数名$类名||参数名
	    	String[] serviceParams=serviceParam.replace("||", " ").split("\\$");
	    	List<Class> serviceParamClass=new ArrayList<Class>();
	    	List<String> serviceParamNames=new ArrayList<String>();
	    	List<Object> serviceParamValues=new ArrayList<Object>();
	    	for(String param:serviceParams){
	    		// Example: "java.lang.String||name$java.util.Map||p" becomes "java.lang.String
	    		// name" and "java.util.Map p", and each part splits into a class name and a
	    		// parameter name.
	    		String[] params=param.trim().split(" ");
	    		// Checked against the whitelist before Class.forName, so only the listed types can
	    		// be loaded.
	    		if(!PARAM_CLASSES.contains(params[0])){
	    			throw new RMPRuntimeException("不支持的服务方法参数类型: "+params[0]);
	    		}
	    		Class paramClass=Class.forName(params[0]);
	    		serviceParamClass.add(paramClass);
	    		serviceParamNames.add(params[1]);
	    	
		    	// A Map parameter receives the whole cleaned map of String arrays, and its
		    	// parameter name is not used.
		    	if(paramClass.isAssignableFrom(Map.class)){
		    		serviceParamValues.add(paramMap);
		    	}else{
		    		String paramValueStr = null;
		    		// Only the first value of a repeated parameter is used; a missing parameter
		    		// gives null.
		    		String[] paramValueStrs=paramMap.get(params[1]);
		    		if(paramValueStrs!=null&&paramValueStrs.length>0){
		    			paramValueStr=paramValueStrs[0];
		    		}
		    		Class paramValueClass=Class.forName(params[0]);
		    		Object paramValue=getValue(paramValueClass,paramValueStr);
		    		serviceParamValues.add(paramValue);
		    	}
	    	}
	    	Class[]serviceParamClassArray=new Class[serviceParamClass.size()];
	    	for(int i=0;i<serviceParamClass.size();i++){
	    		serviceParamClassArray[i]=serviceParamClass.get(i);
	    	}
	    	Object[]serviceParamValueArray=serviceParamValues.toArray();
	    	// getMethod needs a public method whose declared parameter types match these classes
	    	// exactly, otherwise NoSuchMethodException is thrown.
	    	method =service.getClass().getMethod(methodName, serviceParamClassArray);
	    	list=(List)listMethod(method).invoke(service, serviceParamValueArray);
	    }else{
	   	 method =service.getClass().getMethod(methodName);
	     list=(List)listMethod(method).invoke(service);
	    }

		
		if(list!=null) System.err.println(list.size());
		// An empty or null list is written as "[]".
		String json="[]";
		if(list!=null&&list.size()>0){
			// Getters are resolved once against the first element's class and then invoked on
			// every element.
			Class entityClass=list.get(0).getClass();
			Set<String> propertiesFilters=getPropertiesFilter(request);
			List<Map<String,Object>> resultList=new ArrayList<Map<String,Object>>();
			for(Object obj:list){
				Map<String,Object> reslutmap=new HashMap<String, Object>();
			
				Iterator<String> iterator=propertiesFilters.iterator();
				while(iterator.hasNext()){
					String property=iterator.next();
					// Example: property "name" looks up "getName".
					String getfilterName="get"+property.substring(0,1).toUpperCase()+property.substring(1);
					Method entitymethod=entityClass.getMethod(getfilterName);
				    Object propertyValue=entitymethod.invoke(obj);
					// A property whose name starts with "parent" holds an object, so only that
					// object's idField value is written. The id getter comes from the element's
					// class, so the parent must be of that class. Example: parentField
					// "parentMenu" with idField "id" gives parentMenu = parent.getId().
					if(property.startsWith("parent")){
							// 父对象只输出其id
							if(propertyValue!=null){
								String idField=request.getParameter("idField");
								entitymethod=entityClass.getMethod("get"+idField.substring(0,1).toUpperCase()+idField.substring(1));
								Object parentIdValue=entitymethod.invoke(propertyValue);
								reslutmap.put(property, parentIdValue);
							}else{
								reslutmap.put(property, null);
							}
					
					}else{
						reslutmap.put(property, propertyValue);
					}
				}
				
				resultList.add(reslutmap);
			}
			json=JSONArray.fromObject(resultList).toString();
			// Composite columns are added after serialization, since they come from the projected
			// values.
			json=addJsonUnitedColumn(json);
			System.err.println(json);
		}
		try {
			PrintWriter pw=getHttpResponse().getWriter();
			pw.write(json);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	
	}
	
	


	private Method listMethod(Method method){
		if(!List.class.isAssignableFrom(method.getReturnType())){
			throw new RMPRuntimeException("服务方法"+method.getName()+"不返回List");
		}
		return method;
	}

	/**
	 * Converts a request string to the parameter type: null or empty gives null, String stays as
	 * is, numbers are parsed and throw NumberFormatException on bad input, and Boolean accepts
	 * only exactly "true" or "false", with anything else giving null.
	 */
	private Object getValue(Class type,String value){
		Object obj=null;
		if(StringUtil.isNotNullOrEmpty(value)){
			obj=value;
			if(type.isAssignableFrom(Integer.class)){
				obj=Integer.parseInt(value);
			}
			if(type.isAssignableFrom(Long.class)){
				obj=Long.parseLong(value);
			}
			if(type.isAssignableFrom(Double.class)){
				obj=Double.parseDouble(value);
			}
			if(type.isAssignableFrom(Boolean.class)){
				if("true".equals(value)){
					obj=true;
				}else if("false".equals(value)){
					obj=false;
				}else{
					obj=null;
				}
			}
		}
		return obj;
	}

	private Map<String,String[]> getClearMap(){

		HttpServletRequest request=getHttpRequest();
		Map<String,String[]> paramMap=new HashMap<String, String[]>();
		// Copied into a new HashMap because the servlet parameter map cannot be modified.
		Map map=request.getParameterMap();
		paramMap.putAll(map);
		paramMap.remove("service");
		paramMap.remove("method");
		// The widget's search text "q" is moved under the textField name. Example: q=bo and
		// textField=name give name=["bo"], so a service Map parameter can filter on that property.
		if(paramMap.containsKey("q")){
			String q=request.getParameter("q");
			String textField=request.getParameter("textField");
			paramMap.remove("q");
			paramMap.put(textField, new String[]{q});
		}
		if(paramMap.containsKey("textField")){
			paramMap.remove("textField");
		}
		if(paramMap.containsKey("valueField")){
			paramMap.remove("valueField");
		}
		if(paramMap.containsKey("idField")){
			paramMap.remove("idField");
		}
		if(paramMap.containsKey("parentField")){
			paramMap.remove("parentField");
		}
		if(paramMap.containsKey("innerSeparator")){
			paramMap.remove("innerSeparator");
		}
		return paramMap;
	}

	
	/**
	 * Collects the property names to output, with duplicates removed. Example: textField
	 * "code$name" and valueField "code" give {code, name}.
	 */
	private  Set<String> getPropertiesFilter(HttpServletRequest request){
		Set<String> propertyFilters=new HashSet<String>();
		String textFieldStr=request.getParameter("textField");//get textFieldProperties
		addFieldFilter(propertyFilters, textFieldStr);
		String valueFieldStr=request.getParameter("valueField");//get valueFieldProperties
		addFieldFilter(propertyFilters, valueFieldStr);
		String idField=request.getParameter("idField");//get idField Properties
		addFieldFilter(propertyFilters, idField);
		String parentField=request.getParameter("parentField");
		addFieldFilter(propertyFilters, parentField);
		return propertyFilters;
	}

	/**
	 * Splits "$"-joined names and trims each one, so composite fields output each of their
	 * columns.
	 */
	private void addFieldFilter(Set<String> set,String propertyName) {
		if(StringUtil.isNotNullOrEmpty(propertyName)){
			String[] propertyNames=propertyName.split("\\$");
			for(String property:propertyNames){
				set.add(property.trim());
			}
		}
	}

}
