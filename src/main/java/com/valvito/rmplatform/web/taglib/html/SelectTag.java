/*
 * Renders an HTML select element when the tag ends. Fixed attributes come from the base tag's
 * getters plus this class's size and multiple settings. Extra attributes collected through
 * setDynamicAttribute are escaped and appended to the opening tag. An optional empty-valued first
 * option comes from nullText, then the tag body is copied in before the closing tag. The markup is
 * written through ResponseUtil before base end-tag processing runs.
 */
package com.valvito.rmplatform.web.taglib.html;

import com.valvito.rmplatform.web.taglib.util.ResponseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;

/**
 * 标签处理器类
 * 
 */
public class SelectTag extends BaseHtmlTag implements DynamicAttributes {
	private static final long serialVersionUID = 1L;

	/**
	 * Label for a leading option whose value is empty; when null, no such option is rendered.
	 */
	private String nullText = null;

	// 是否支持多选
	private Boolean multiple = false;

	private String size = null;

	/**
	 * Dynamic attributes keyed by local name, filled by setDynamicAttribute before doEndTag reads
	 * them.
	 */
	private Map<String, String> dynStr = new HashMap<String, String>();
	/**
	 * Scratch list of rendered name="value" fragments, cleared at the start of each doEndTag so
	 * fragments from an earlier render are not repeated.
	 */
	private ArrayList<String> attrStr = new ArrayList<String>();

	@Override
	public int doEndTag() throws JspException {
		// 处理动态属性
		attrStr.clear();
		String dynAttr = "";
		// HashMap iteration order is unspecified, so dynamic attributes may appear in a different
		// order than they were written in the JSP.
		Iterator<Map.Entry<String, String>> iter = dynStr.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> value = iter.next();
			// For example, key data-x with value a"b becomes the fragment data-x="a&quot;b"
			// followed by a space.
			attrStr.add(value.getKey() + "=\"" + escapeHtml(value.getValue())
					+ "\" ");
		}

		if (attrStr.size() > 0) {
			for (int i = 0; i < attrStr.size(); i++) {
				// With no dynamic attributes, dynAttr stays empty and only a space precedes the
				// closing >.
				dynAttr += attrStr.get(i);
			}
		}

		StringBuffer results = new StringBuffer();
		results.append("<select");
		appendAttribute(results, "id", getId());
		appendAttribute(results, "name", getName());
		appendAttribute(results, "class", getStyleClass());
		// Disabled is only emitted when true, and the boolean itself is passed as the value.
		if (this.isDisabled()) {
			appendAttribute(results, "disabled", this.isDisabled());
		}

		// Emitted as multiple="multiple" only when the flag is true; the default false gives a
		// single-select list.
		if (this.isMultiple()) {
			appendAttribute(results, "multiple", "multiple");
		}
		appendAttribute(results, "size", getSize());

		appendAttribute(results, "tabindex", getTabindex());
		appendAttribute(results, "title", getTitle());
		appendAttribute(results, "style", getStyle());

		appendAttribute(results, "onblur", getOnblur());
		appendAttribute(results, "onchange", getOnchange());
		appendAttribute(results, "onclick", getOnclick());
		appendAttribute(results, "ondblclick", getOndblclick());
		appendAttribute(results, "onfocus", getOnfocus());
		appendAttribute(results, "onkeydown", getOnkeydown());
		appendAttribute(results, "onkeypress", getOnkeypress());
		appendAttribute(results, "onkeyup", getOnkeyup());
		appendAttribute(results, "onmousedown", getOnmousedown());
		appendAttribute(results, "onmousemove", getOnmousemove());
		appendAttribute(results, "onmouseout", getOnmouseout());
		appendAttribute(results, "onmouseover", getOnmouseover());
		appendAttribute(results, "onmouseup", getOnmouseup());
		results.append(" " + dynAttr + ">\r\n");

		// Appended before the body so the empty option is first in the list.
		if (this.getNullText() != null) {
			results.append("\t<option value=\"\">" + this.getNullText()
					+ "</option>");
		}

		// The body is inserted as is between the opening tag and </select>.
		results.append(getBody());

		results.append("\r\n</select>");

		ResponseUtil.write(pageContext, results.toString());

		return super.doEndTag();
	}

	public void setDynamicAttribute(String uri, String localName, Object value)
			throws JspException {
		// The namespace uri is ignored, and a repeated name replaces the earlier value. A null
		// value is stored as "".
		dynStr.put(localName, value == null ? "" : value.toString());
	}

	/**
	 * Escapes the five characters that could end a quoted attribute or start markup, so a"b
	 * becomes a&quot;b. Null stays null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		// Every other character, including non-ASCII, is copied unchanged.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public Boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(Boolean multiple) {
		this.multiple = multiple;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getNullText() {
		return nullText;
	}

	public void setNullText(String nullText) {
		this.nullText = nullText;
	}
}
