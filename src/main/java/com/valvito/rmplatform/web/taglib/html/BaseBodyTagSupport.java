/*
 * Shared helpers for JSP body tags. They write HTML attributes, JavaScript object-literal entries,
 * function wrappers and URL query parameters into buffers the caller passes in. Null values fall
 * back to an optional first default argument, and type errors are caught and printed, so the
 * caller just sees no output.
 */
package com.valvito.rmplatform.web.taglib.html;

import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class BaseBodyTagSupport extends BodyTagSupport {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 将属性扩展主要用于Html页面标签	
	 * @param handlers
	 * @param name
	 * @param value
	 */
	protected void appendAttribute(StringBuffer handlers, String name, Object value,Object... defaultValue) {
		// Writes name="value" after a space, using defaultValue[0] only when value is null. A
		// value that is neither String nor Boolean appends nothing, because the check runs before
		// any append and its exception is caught below.
		try {
			if (value != null){
				if (!(value instanceof String) && !(value instanceof Boolean)){
					throw new JspException("参数异常，appendAttribute只允许拼接String和Boolean类型的属性");
				}
				handlers.append(" " + name + "=\"");
				handlers.append(value);
				handlers.append("\"");
			}else if( defaultValue.length>0 && defaultValue[0]!=null){
				if (!(defaultValue[0] instanceof String) && !(defaultValue[0] instanceof Boolean)){
					throw new JspException("参数异常，appendAttribute只允许拼接String和Boolean类型的属性");
				}
				handlers.append(" " + name + "=\"");
				handlers.append(defaultValue[0]);
				handlers.append("\"");
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}
	
	/**
	 * 取函数调用两个()之间的参数列表,没有()时为空
	 */
	protected String getArgs(String fn){
		// Uses the first "(" and the first ")": "save(a,b)" gives "a,b", while "f)(" gives ""
		// because end must follow begin.
		int begin=fn.indexOf("(");
		int end=fn.indexOf(")");
		return (begin!=-1 && end>begin) ? fn.substring(begin+1, end) : "";
	}

	/**
	 * 主要将JavaScript的属性扩展
	 */
	protected void appendScriptAttribute(StringBufferUtil handlers, String name, Object value,Object... defaultValue) {
		try {
			// Strings are quoted and other values are written via toString, e.g. width with value
			// 100 gives a tab, then width:100, on its own line; only the default argument is
			// type-checked.
			if (value != null){
				if (value instanceof String){
					handlers.appendln("\t"+name + ":\"" + value + "\",");
				}else{
					handlers.appendln("\t"+name + ":" + value + ",");
				}
			}else if (defaultValue.length>0 && defaultValue[0]!=null){
				if (defaultValue[0] instanceof String){
					handlers.appendln("\t"+name + ":\"" + defaultValue[0] + "\",");
				}else{
					if (!(defaultValue[0] instanceof Boolean) && !(defaultValue[0] instanceof Number)){
						throw new JspException("参数异常，appendAttribute只允许拼接String、Boolean和Number类型的属性");
					}
					handlers.appendln("\t"+name + ":" + defaultValue[0] + ",");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();		
		}	
	}

	/**
	 * 主要将JavaScript中事件进行扩展，包括事件参数
	 * @param handlers
	 * @param name
	 * @param value
	 */
	protected void appendEventAttribute(StringBufferUtil handlers,String name, String value){
		// Value "save(id, row)" under name onclick becomes onclick:function(id,row){ then return
		// save(id, row) and },; the arguments are the trimmed comma-separated pieces between the
		// first ( and the first ).
		if (value!=null && !"".equals(value)){
			handlers.append("\t"+name + ":function(");
			if (value != null){			
				if (value.indexOf("(")!=-1 && value.indexOf(")")!=-1 && (value.indexOf("(")+1)<value.indexOf(")")){				
					String strArg = value.substring(value.indexOf("(")+1, value.indexOf(")")).trim();
					if (!"".equals(strArg)){
						String[] arg = strArg.split(",");
						for (int i = 0; i < arg.length; i++) {
							handlers.append(arg[i].trim()+",");				
						}
						// Removes the comma after the last argument; this is reached only once an
						// argument, and so a comma, has been appended.
						deleteEndSymbol(handlers);
					}
				}
			}
			handlers.appendln("){");	
			handlers.appendln("\t\treturn "+value+"\r\n\t},");				
		}
	}
	
	/**
	 * 设置url地址的参数
	 * 
	 * @param url
	 *            原有url地址
	 * @param name
	 *            参数名称
	 * @param value
	 *            参数值
	 * @return url处理参数后url地址
	 * @throws Exception 
	 */
	public String setParameter2Url(String url, String name, String value) throws Exception {
		// A null name returns url unchanged and a null value becomes "". Example: "a.jsp?x=1&y=2"
		// with y=3 gives "a.jsp?x=1&y=3", with z=3 gives "a.jsp?x=1&y=2&z=3", and "a.jsp" with y=3
		// gives "a.jsp?y=3".
		if (name != null) {
			if (value == null) value = "";
			if (url == null) {
				throw new Exception("参数异常，url不能为空");
			}
			int index = url.indexOf("?");
			if (index != -1 && index != url.length() - 1) {
				String paramterStr = url.substring(index + 1);
				url = url.substring(0, index + 1);
				String[] paramters = paramterStr.split("&");
				if (paramters != null && paramters.length > 0) {
					boolean found = false;
					for (int i = 0; i < paramters.length; i++) {
						String paramter = paramters[i];
						String[] ss = paramter.split("=");
						if (name.equals(ss[0])) {
							found = true;
							url += name + "=" + value + "&";
						} else {
							url += paramter + "&";
						}
					}
					if (!found) {
						url += name + "=" + value + "&";
					}
					url = url.substring(0, url.length() - 1);
					return url;
				}
			} else {
				url += "?" + name + "=" + value;
			}
		}
		return url;
	}
	
	public StringBufferUtil deleteEndSymbol(StringBufferUtil sbu){
		// With no comma, lastIndexOf returns -1 and deleteCharAt throws
		// StringIndexOutOfBoundsException, so callers must have appended one.
		int endIndex = sbu.getStringBuffer().lastIndexOf(",");
		sbu = new StringBufferUtil(sbu.getStringBuffer().deleteCharAt(endIndex));
		return sbu;
	}
	
	/**
	 * 完成一些基本属性的处理操作
	 * @param length
	 * @return
	 */
	public String handleLength(String length){
		// "100px" becomes "100" (cut at the first p) and "50%" becomes the quoted script string
		// '50%'; null and other text pass through unchanged.
		if(length!=null){
			if(length.endsWith("px"))
				//按px进行处理
				length=length.substring(0,length.indexOf("p"));
			else if(length.endsWith("%"))
				//按%计算
				length="'"+length+"'";
		}
		return length;
	}

	protected String getBody() {
		if (bodyContent == null) {
			return "";
		}
		String body = bodyContent.getString();
		if (body == null) {
			return "";
		}
		return body.trim();
	}
}
