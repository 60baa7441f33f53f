/*
 * Renders one accordion panel as a div when the tag ends. Title, iconCls, selected and style
 * become attributes only when they are set, and any undeclared attributes collected by
 * setDynamicAttribute are added after them. The panel's content is the content attribute or, when
 * that is null or empty, the tag body. The markup is written through ResponseUtil before the
 * superclass end handling runs.
 */
package com.valvito.rmplatform.web.taglib.accordion;

import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;

public class AccordionItemTag extends BaseBodyTagSupport implements DynamicAttributes {
	private static final long serialVersionUID = 1L;
	private Boolean selected = false;
	private String title = null;
	private String iconCls = null;
	private String content = null;
	private String style = null;

	/**
	 * Undeclared attributes keyed by local name; being a HashMap, they are emitted in hash order,
	 * not page order.
	 */
	private Map<String,String> dynStr = new HashMap<String, String>();
	private ArrayList<String> attrStr = new ArrayList<String>();
	
	public int doEndTag() throws JspException {
		// Cleared first so that a reused tag instance does not repeat the attributes built on an
		// earlier call.
		attrStr.clear();
		String dynAttr = "";
		Iterator<Map.Entry<String, String>> iter = dynStr.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, String> value = iter.next();
			// Each entry becomes key="value" with a trailing space, e.g. data-x="1" followed by a
			// space.
			attrStr.add(value.getKey()+"=\""+value.getValue()+"\" ");
		}
		if(attrStr.size()>0){
			for(int i=0;i<attrStr.size();i++){
				dynAttr+=attrStr.get(i);
			}
		}
		String bass = "<div";
		if(StringUtil.isNotNullOrEmpty(getTitle())){
			bass+=" title=\""+getTitle()+"\"";
		}
		if(StringUtil.isNotNullOrEmpty(getIconCls())){
			bass+=" iconCls=\""+getIconCls()+"\"";
		}
		// selected is a Boolean that the setter may make null, so it is checked before unboxing;
		// false and null both omit the attribute.
		if(isSelected()!=null && isSelected()){
			bass+=" selected=\"true\"";
		}
		if(StringUtil.isNotNullOrEmpty(getStyle())){
			bass+=" style=\""+getStyle()+"\"";
		}
		// With no dynamic attributes this still adds a space, giving e.g. <div title="A" >.
		bass+=" "+dynAttr+">";
		String context = getContent();
		// A non-empty content attribute takes precedence over the body text.
		if(StringUtil.isNullOrEmpty(context)){
			context = getBody();
		}
		bass+=context+"</div>";
		ResponseUtil.write(pageContext, bass);
		return super.doEndTag();
	}
	
	@Override
	public void setDynamicAttribute(String uri, String localName, Object value)
			throws JspException {
		// A repeated attribute name keeps only the last value; a null value is stored as "".
		dynStr.put(localName, value == null ? "" : value.toString());
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public Boolean isSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}
}
