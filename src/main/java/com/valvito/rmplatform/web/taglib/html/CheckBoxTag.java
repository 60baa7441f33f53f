/*
 * Renders a checkbox input plus a label bound to it through the id. doStartTag clears the saved
 * body, doAfterBody stores the raw body text in element, and setDynamicAttribute gathers extra
 * attributes. doEndTag then writes the input and label to the page.
 */
package com.valvito.rmplatform.web.taglib.html;

import com.valvito.rmplatform.web.taglib.util.ResponseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;

public class CheckBoxTag extends BaseHtmlTag implements DynamicAttributes {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 复选框的值
	 */
	private String value;
	
	/**
	 * 复选框是否选中 
	 */
	private boolean checked;
	
	/**
	 * 复选框内容元素的text属性
	 */
	private String text;
	
	/**
	 * 复选框内容元素，eg:<input type="checkbox">element</input>
	 */
	private String element;
	
	/**
	 * Undeclared attributes keyed by name, rendered after the declared ones.
	 */
	private Map<String ,String> dynStr=new HashMap<String, String>();
	private ArrayList<String> attrStr=new ArrayList<String>();
	
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getElement() {
		return element;
	}
	public void setElement(String element) {
		this.element = element;
	}
	public int doStartTag() throws JspException {
		// Reset so that body text from an earlier use of this tag instance is not shown as the
		// label.
		element="";
		return super.doStartTag();
	}
	
	@Override
	public int doAfterBody() throws JspException {
		if(bodyContent !=null)
			element=bodyContent.getString();
		return super.doAfterBody();
	}
	
	@Override
	public int doEndTag() throws JspException {
		// The attribute text is rebuilt from dynStr on every render.
		attrStr.clear();
		String temp;
		String dynAttr="";
		for(Iterator<Map.Entry<String,String>> iter=dynStr.entrySet().iterator();iter.hasNext();){
			Map.Entry<String,String> value=iter.next();
			temp=value.getKey() + "=\"" + value.getValue()+"\" ";
			attrStr.add(temp);
			}
		if(attrStr.size()>0){
			for (int i = 0; i < attrStr.size(); i++) {
				dynAttr=dynAttr+attrStr.get(i);
			}
		}
		StringBuffer handlers=new StringBuffer();
		if(this.id=="" && this.value==""){
			try {
				throw new JspException("checkbox组件的id,value属性不能为空");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			handlers.append("<input type=\"checkbox\"");
			// A null id, value, name or title is simply left out.
			this.appendAttribute(handlers, "id", this.getId());
			this.appendAttribute(handlers, "value", this.getValue());
			this.appendAttribute(handlers, "name", this.getName());
			this.appendAttribute(handlers, "title", this.getTitle());
			if(this.isChecked()){
				handlers.append(" checked=\"checked\"");
			}
			handlers.append(prepareEventHandlers());
			handlers.append(" "+dynAttr+"></input>");
			// The label text comes from the text attribute when set, otherwise from the tag body;
			// e.g. text Agree gives a label containing Agree whose for attribute is the checkbox
			// id.
			if(this.getText()!=null){
				handlers.append(" <label for=\""+this.getId()+"\">"+this.getText()+"</label>");
			}else{
				handlers.append(" <label for=\""+this.getId()+"\">"+element+"</label>");
			}
		}
		ResponseUtil.write(this.pageContext,handlers.toString());
		return EVAL_PAGE;
	}
	public void setDynamicAttribute(String uri, String localName, Object value) throws JspException {
		dynStr.put(localName, value == null ? "" : value.toString());		
	}
}
