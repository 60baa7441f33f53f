/*
 * Renders a form element plus a script block that, on page ready, calls form() on it with options
 * built from the tag's attributes. The body is buffered in doAfterBody, and doEndTag writes the
 * script first and the form markup after it, with the body as the form's inner HTML. Callback
 * attributes are JavaScript expressions wrapped into generated functions, and undeclared
 * attributes collected by setDynamicAttribute are copied onto the form element.
 */
package com.valvito.rmplatform.web.taglib.html;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.DynamicAttributes;

public class FormTag extends BaseHtmlTag implements DynamicAttributes{
private static final long serialVersionUID = 1L;
	
	//url
	private String url=null; 
	
	private String method = null;//提交方法，默认post
	
	//支持自定义提交时验证表单或者做些其他的操作。
	private String onSubmit=null;
	
	//提交表单成功后，后台的返回值 
	private String success=null;
	
	//onBeforeLoad回调
	private String onBeforeLoad=null;
	
	//onLoadSuccess回调
	private String onLoadSuccess=null;
	
	//onLoadError回调
	private String onLoadError=null;
	
	//form表单元素内容
	private String element=null;
	
	//提交按钮
	private String submitBtn=null;
	
	//这里收集action表单标签中的动态属性
	private Map<String,String> dynStr=new HashMap<String,String>();
	
	/**
	 * Rebuilt from dynStr on every outHtml call, which clears it first so pairs from an earlier
	 * render of this instance are not repeated.
	 */
	private ArrayList<String> attrStr=new ArrayList<String>();

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getOnSubmit() {
		return onSubmit;
	}

	public void setOnSubmit(String onSubmit) {
		this.onSubmit = onSubmit;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	
	public String getOnBeforeLoad() {
		return onBeforeLoad;
	}

	public void setOnBeforeLoad(String onBeforeLoad) {
		this.onBeforeLoad = onBeforeLoad;
	}

	public String getOnLoadSuccess() {
		return onLoadSuccess;
	}

	public void setOnLoadSuccess(String onLoadSuccess) {
		this.onLoadSuccess = onLoadSuccess;
	}

	public String getOnLoadError() {
		return onLoadError;
	}

	public void setOnLoadError(String onLoadError) {
		this.onLoadError = onLoadError;
	}

	public String getElement() {
		return element;
	}

	public void setElement(String element) {
		this.element = element;
	}

	public String getSubmitBtn() {
		return submitBtn;
	}

	public void setSubmitBtn(String submitBtn) {
		this.submitBtn = submitBtn;
	}

	public int doStartTag() throws JspException{
		
		// Reset here so a use with an empty body, or a reused instance, does not write an earlier
		// body.
		element="";
		
		return super.doStartTag();
	}
	
	public int doAfterBody() throws JspException{
		
		// bodyContent can be null when nothing was buffered; element then keeps its empty value.
		if(bodyContent!=null){
			
			element=bodyContent.getString();
		}
		
		return super.doAfterBody();
	}
	
	public int doEndTag() throws JspException {
		
		
		String result =outScript()+outHtml();
		
		JspWriter jw=pageContext.getOut();
		
	    try {
			jw.write(result);
		} catch (IOException e) {
			throw new JspException("标签输出错误！",e);
		}
	   
		
	    return super.doEndTag();
	}

	@SuppressWarnings("static-access")
	private String outScript(){
		StringBuffer script=new StringBuffer();
		script.append("<script>\n");
		script.append("\t\t$(function(){\n");
		script.append("\t\t\t$(\"#"+getId()+"\").form({\n");
		script.append("\t\t\t\turl:\""+getUrl()+"\",\n");
		if(getOnSubmit()!=null){
			script.append("\t\t\t\tonSubmit:function(){\n");
			script.append("\t\t\t\t\treturn "+getOnSubmit()+";\n");
			script.append("\t\t\t\t},\n");
		}
		// With a submit button id, success also removes 'disabled' from that button. A given
		// success expression is evaluated first into _r_s_, so it runs before the button is
		// re-enabled and its result is still returned; the parameter list is taken from getArgs of
		// the same string.
		if(this.submitBtn!=null){
			if(getSuccess()!=null){
				//获取字符串中截取两个()之间的字符作为参数列表
				
			    script.append("\t\t\t\tsuccess:function("+getArgs(getSuccess())+"){\n");
				script.append("\t\t\t\t\tvar _r_s_ = "+getSuccess()+";\n");
				script.append("\t\t\t\t\t$(\"#"+this.submitBtn+"\").removeAttr('disabled');\n");
				script.append("\t\t\t\t\treturn _r_s_ ;\n");
				script.append("\t\t\t\t},\n");
			}else{
				script.append("\t\t\t\tsuccess:function(){\n");
				script.append("\t\t\t\t\t$(\"#"+this.submitBtn+"\").removeAttr('disabled');\n");
				script.append("\t\t\t\t},\n");
			}
		}else{
			if(getSuccess()!=null){
				//获取字符串中截取两个()之间的字符
				
			    script.append("\t\t\t\tsuccess:function("+getArgs(getSuccess())+"){\n");
				script.append("\t\t\t\t\treturn "+getSuccess()+";\n");
				script.append("\t\t\t\t},\n");
			}
		}
		
		if(this.getOnBeforeLoad()!=null){
			script.append("\t\t\t\tonBeforeLoad:function("+getArgs(getOnBeforeLoad())+"){\n");
			script.append("\t\t\t\t\treturn "+getOnBeforeLoad()+";\n");
			script.append("\t\t\t\t},\n");
		}
		if(this.getOnLoadSuccess()!=null){
			script.append("\t\t\t\tonLoadSuccess:function("+getArgs(getOnLoadSuccess())+"){\n");
			script.append("\t\t\t\t\treturn "+getOnLoadSuccess()+";\n");
			script.append("\t\t\t\t},\n");
		}
		if(this.getOnLoadError()!=null){
			script.append("\t\t\t\tonLoadError:function(){\n");
			script.append("\t\t\t\t\treturn "+getOnLoadError()+";\n");
			script.append("\t\t\t\t},\n");
		}
		// Every option line ends with a comma and a newline, and the url line is always written,
		// so the last comma in the buffer is always the one after the final option; removing it
		// leaves no trailing comma. Example: with only url set, url:"/save", followed by a newline
		// becomes url:"/save" followed by the newline.
		if(script.lastIndexOf(",")!=-1){
			script.deleteCharAt(script.lastIndexOf(","));
		}
		
		script.append("\n\t\t\t});\n");
		script.append("\t\t});\n");

		// Declares a page variable named after the form id, so the id has to be a valid JavaScript
		// identifier.
		script.append("\t\tvar "+getId()+" = new Form();\n");
		script.append("\t\t"+getId()+".init(\""+getId()+"\");\n");
		script.append("\t</script>\n");
		
		return script.toString();
	}
	private String outHtml() throws JspException{
		attrStr.clear();
		String dynAttr="";
		
		Iterator<Entry<String, String>> iter=dynStr.entrySet().iterator();
	    while(iter.hasNext()){
   		 Entry<String, String> value = iter.next();
   		 // Values are inserted as given. Example: a dynamic attribute class=box becomes
   		 // class="box" with a trailing space that separates it from the next pair.
   		 attrStr.add(value.getKey()+"=\""+value.getValue()+"\" ");
	    }
		if(attrStr.size()>0){
			for(int i=0;i<attrStr.size();i++){
				dynAttr+=attrStr.get(i);
			}
		}
	
		StringBuffer sbhtml=new StringBuffer();
		sbhtml.append("<form");
		appendAttribute(sbhtml, "id", getId());
		appendAttribute(sbhtml, "name", getName());
		
		if(getMethod()!=null ){
			appendAttribute(sbhtml, "method", getMethod());
		}else{
			appendAttribute(sbhtml,"method", "post");
		}
		sbhtml.append(this.prepareEventHandlers());
		sbhtml.append(" "+dynAttr+">");
		sbhtml.append(this.element);
		sbhtml.append("</form>");
		
		return sbhtml.toString();
	}

	/**
	 * Collects whatever prepareStyles appends into a fresh buffer; outHtml places it after the
	 * method attribute and before the dynamic attributes.
	 */
	protected String prepareEventHandlers() throws JspException{
		StringBuffer handlers = new StringBuffer();
		prepareStyles(handlers);
		return (handlers.toString());
	}

	public void setDynamicAttribute(String uri, String localName, Object value)throws JspException {
		
         // The namespace uri is ignored; a null value is stored as an empty string, and a repeated
         // local name replaces the earlier value.
         this.dynStr.put(localName, value == null ? "" : value.toString());
	}


}
