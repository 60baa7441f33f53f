/*
 * Renders an easyui accordion container. doStartTag fills a missing width or height from Global
 * settings. doEndTag then writes the opening div, the body, the closing div and a script block.
 * When an id is set, the script calls the jQuery accordion plugin with size, flag and event
 * options and creates an Accordion object named after the id, on which it calls init. setWidth and
 * setHeight normalize units so their values can go straight into the script.
 */
package com.valvito.rmplatform.web.taglib.accordion;

import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;
import com.valvito.rmplatform.web.taglib.util.Global;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;
import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;

public class AccordionTag extends BaseBodyTagSupport implements DynamicAttributes {
	private static final long serialVersionUID = 1L;
	
	private String style = null;
	private String styleClass = null;
	private String width = null;
	private String height = null;
	/**
	 * Defaults passed to the script when the page leaves these flags unset.
	 */
	private Boolean fit = false;
	private Boolean border = true;
	private Boolean animate = true;
	private String onSelect = null;
	private String onAdd = null;
	private String onBeforeRemove = null;
	private String onRemove = null;
	/**
	 * Undeclared attributes by local name, copied onto the container div.
	 */
	private Map<String,String> dynStr = new HashMap<String, String>();
	private ArrayList<String> attrStr = new ArrayList<String>();
	
	/**
	 * The defaults go through the setters, so configured values get the same px and percent
	 * handling as page values.
	 */
	public int doStartTag() throws JspException {
		if(StringUtil.isNullOrEmpty(width)){
			setWidth(Global.getString("accordion.width"));
		}
		if(StringUtil.isNullOrEmpty(height)){
			setHeight(Global.getString("accordion.height"));
		}
		return super.doStartTag();
	}
	
	public int doEndTag() throws JspException {
		// The opening markup, body and closing markup are concatenated in this order and written
		// as one string.
		String start = this.starttag();
		String body = this.getBody();
		String end = this.endtag();
		ResponseUtil.write(pageContext, start+body+end,"accordion");
		return super.doEndTag();
	}
	
	/**
	 * Builds the plugin call; with no id it returns an empty string, so only the Accordion
	 * creation lines follow.
	 */
	private  String addAccordionScript(){
		StringBuffer buffer = new StringBuffer();
		StringBufferUtil sbu = new StringBufferUtil(buffer);
		if(StringUtil.isNotNullOrEmpty(getId())){
			sbu.appendln("\t$('#"+getId()+"').accordion({");
			// width and height are appended unquoted because the setters have already stripped px
			// or quoted percentages, e.g. height:300.
			if(getHeight()!= null) buffer.append("\t\t\theight:" + getHeight() + ",\n");
			if(getWidth()!= null) buffer.append("\t\t\twidth:" + getWidth() + ",\n");
			appendScriptAttribute(sbu,"fit", isFit());
			appendScriptAttribute(sbu, "border", isBorder());
			appendScriptAttribute(sbu, "animate", isAnimate());
			appendEventAttribute(sbu,"onSelect",getOnSelect());
			appendEventAttribute(sbu,"onAdd",getOnAdd());
			appendEventAttribute(sbu,"onBeforeRemove",getOnBeforeRemove());
			appendEventAttribute(sbu,"onRemove",getOnRemove());
			// Removes the final three characters of the options written so far, the end of the
			// last option line, before the closing brace is appended.
			buffer.delete(buffer.length()-3, buffer.length());
			sbu.appendln("\r\n\t});");
		}
		return buffer.toString();
	}

	private String starttag(){
		attrStr.clear();
		String dynAttr = "";
		Iterator<Map.Entry<String, String>> iter = dynStr.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, String> value = iter.next();
			attrStr.add(value.getKey()+"=\""+value.getValue()+"\" ");
		}
		if(attrStr.size()>0){
			for(int i=0;i<attrStr.size();i++){
				dynAttr+=attrStr.get(i);
			}
		}
		String accordionStart = "<div";
		if(StringUtil.isNotNullOrEmpty(getId())){
			accordionStart+=" id=\""+getId()+"\"";
		}
		// easyui-accordion is always the first class; styleClass is appended after it, e.g.
		// class="easyui-accordion menu".
		if (StringUtil.isNotNullOrEmpty(getStyleClass())) {
			accordionStart+=" class=\"easyui-accordion "+getStyleClass()+"\"";
		}else{
			accordionStart+=" class=\"easyui-accordion\"";
		}
		if (StringUtil.isNotNullOrEmpty(getStyle())) {
			accordionStart+=" style=\""+getStyle()+"\"";
		}
		// Same dynamic attribute handling as the panel tag, leaving a space before the closing
		// bracket.
		accordionStart+=" "+dynAttr+">";
		return accordionStart.toString();
	}
	
	private String endtag(){
		StringBuffer accordionEnd = new StringBuffer("\r\n</div>");
		// The plugin call is wrapped in $(function(){...}), so it runs once the DOM is ready.
		accordionEnd.append("<script type=\"text/javascript\">\r\n");
		accordionEnd.append("$(function(){\r\n");
		accordionEnd.append(addAccordionScript());
		accordionEnd.append("});\r\n");
		// Declares a page-level script variable whose name is the id, so the id must also be a
		// valid script identifier.
		accordionEnd.append("var "+getId()+" = new Accordion();\r\n");
		accordionEnd.append(getId()+".init(\""+getId()+"\");\r\n");
		accordionEnd.append("</script>\r\n");
		return accordionEnd.toString();
	}
	
	@Override
	public void setDynamicAttribute(String uri, String localName, Object value)
			throws JspException {
		// A repeated name keeps only its last value, and a null value is stored as "".
		dynStr.put(localName, value == null ? "" : value.toString());
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public String getWidth() {
		return width;
	}

	// "px" values lose their unit, percentages are quoted for the script
	public void setWidth(String width) {
		if (width != null) {
			if (width.endsWith("px")) {
				// The cut is at the first "p", so "300px" becomes "300". "50%" becomes "'50%'".
				// Any other value, including null, is stored unchanged.
				this.width = width.substring(0, width.indexOf("p"));
			} else if (width.endsWith("%")) {
				this.width = "'" + width + "'";
			} else {
				this.width = width;
			}
		} else {
			this.width = width;
		}
	}

	public String getHeight() {
		return height;
	}

	/**
	 * Same rules as setWidth, e.g. "200px" becomes "200" and "40%" becomes "'40%'".
	 */
	public void setHeight(String height) {
		if (height != null) {
			if (height.endsWith("px")) {
				this.height = height.substring(0, height.indexOf("p"));
			} else if (height.endsWith("%")) {
				this.height = "'" + height + "'";
			} else {
				this.height = height;
			}
		} else {
			this.height = height;
		}
	}

	public Boolean isFit() {
		return fit;
	}

	public void setFit(Boolean fit) {
		this.fit = fit;
	}

	public Boolean isBorder() {
		return border;
	}

	public void setBorder(Boolean border) {
		this.border = border;
	}

	public Boolean isAnimate() {
		return animate;
	}

	public void setAnimate(Boolean animate) {
		this.animate = animate;
	}

	public String getOnSelect() {
		return onSelect;
	}

	public void setOnSelect(String onSelect) {
		this.onSelect = onSelect;
	}

	public String getOnAdd() {
		return onAdd;
	}

	public void setOnAdd(String onAdd) {
		this.onAdd = onAdd;
	}

	public String getOnBeforeRemove() {
		return onBeforeRemove;
	}

	public void setOnBeforeRemove(String onBeforeRemove) {
		this.onBeforeRemove = onBeforeRemove;
	}

	public String getOnRemove() {
		return onRemove;
	}

	public void setOnRemove(String onRemove) {
		this.onRemove = onRemove;
	}
}
