/*
 * Renders an HTML textarea at the end of the tag, with the tag body as its escaped initial
 * content. Standard attributes come from the base tag and this class's cols and rows, and dynamic
 * attributes are escaped and appended to the opening tag. When maxlength is set, length is counted
 * with characters above code 161 weighing two. Inline onpaste and onkeyup scripts trim the value
 * in the browser by that rule, and the same rule trims the body on the server before it is
 * written.
 */
package com.valvito.rmplatform.web.taglib.html;

import com.valvito.rmplatform.web.taglib.util.ResponseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;

public class TextAreaTag extends BaseHtmlTag implements DynamicAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Limit in weighted units, where a character above code 161 counts as two; null disables both
	 * the scripts and the body trim.
	 */
	private Integer maxlength = null;

	private String cols = null;
	private String rows = null;

	/**
	 * Dynamic attributes by local name, filled by setDynamicAttribute; attrStr is rebuilt from it
	 * on each render.
	 */
	private Map<String, String> dynStr = new HashMap<String, String>();
	private ArrayList<String> attrStr = new ArrayList<String>();

	@Override
	public int doEndTag() throws JspException {

		// 处理动态属性
		attrStr.clear();
		String dynAttr = "";
		Iterator<Map.Entry<String, String>> iter = dynStr.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> value = iter.next();
			attrStr.add(value.getKey() + "=\"" + escapeHtml(value.getValue())
					+ "\" ");
		}

		if (attrStr.size() > 0) {
			for (int i = 0; i < attrStr.size(); i++) {
				dynAttr += attrStr.get(i);
			}
		}

		// Read before truncation and escaping, so the length rule counts raw characters rather
		// than entities.
		String body = getBody();
		StringBuffer handlers = new StringBuffer("<textarea");
		appendAttribute(handlers, "cols", getCols());
		appendAttribute(handlers, "rows", getRows());
		appendAttribute(handlers, "id", this.getId());
		appendAttribute(handlers, "name", this.getName());
		// 是否只读
		if (this.isReadonly()) {
			appendAttribute(handlers, "readonly", "readonly");
		}
		// 是否禁用
		if (this.isDisabled()) {
			appendAttribute(handlers, "disabled", "disabled");
		}
		appendAttribute(handlers, "title", this.getTitle());
		appendAttribute(handlers, "tabindex", this.getTabindex());
		appendAttribute(handlers, "accesskey", this.getAccesskey());
		// 字符串最大长度限制
		Integer maxlengh = this.getMaxlength();
		if (maxlengh != null) {
			// In the script, n is the weighted length and j counts wide characters among the first
			// maxlength positions; if n exceeds the limit, the value is cut to maxlength - j
			// characters.
			appendAttribute(handlers, "onpaste",
					"var m=this.value.length;var n=m;var j=0;for(var i=0;i<m;i++)"
							+ "{if(this.value.charCodeAt(i)<0 || this.value.charCodeAt(i)>161)"
							+ " {n=n+1;if(i<" + maxlengh + "){j=j+1;}}}if(n>"
							+ maxlengh
							+ "){this.value=this.value.substring(0,"
							+ maxlengh + "-j);}");
			// Same script as onpaste, so typed input is trimmed by the same rule.
			appendAttribute(handlers, "onkeyup",
					"var m=this.value.length;var n=m;var j=0;for(var i=0;i<m;i++)"
							+ "{if(this.value.charCodeAt(i)<0 || this.value.charCodeAt(i)>161)"
							+ " {n=n+1;if(i<" + maxlengh + "){j=j+1;}}}if(n>"
							+ maxlengh
							+ "){this.value=this.value.substring(0,"
							+ maxlengh + "-j);}");

			int bodylenth = body.length();
			int charlenth = bodylenth;
			int chineselenth = 0;
			// Trimming is only considered when the raw character count exceeds the limit; with
			// limit 5, three wide characters (weight 6) stay whole.
			if (bodylenth > maxlengh) {
				for (int i = 1; i <= bodylenth; i++) {
					char ch = body.charAt(i - 1);
					if (ch < 0 || ch > 161) {
						charlenth++;
						// Counts a wide character only while its position plus the wide characters
						// already counted fits the limit, which keeps the cut index maxlength -
						// chineselenth at zero or above.
						if (i + chineselenth <= maxlengh) {
							chineselenth++;
						}
					}
				}
				if (charlenth > maxlengh) {
					// Example with limit 5 and body ab中文cd: charlenth reaches 8 and chineselenth
					// 2, so the body becomes ab中, weight 4.
					body = body.substring(0, maxlengh - chineselenth);
				}
			}
		}
		// Base-tag handler markup follows the maxlength handlers in the opening tag.
		handlers.append(this.prepareEventHandlers());
		handlers.append(" " + dynAttr + ">");
		handlers.append(escapeHtml(body));
		handlers.append("</textarea>");

		ResponseUtil.write(pageContext, handlers.toString());

		return super.doEndTag();
	}

	public void setDynamicAttribute(String uri, String localName, Object value)
			throws JspException {
		// The namespace uri is ignored and a repeated name replaces the earlier value. A null
		// value is stored as "".
		dynStr.put(localName, value == null ? "" : value.toString());
	}

	/**
	 * Replaces &, <, >, double and single quote with entities, e.g. a<b becomes a&lt;b, and
	 * returns null for null. Used for both dynamic attribute values and the body text.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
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

	public Integer getMaxlength() {
		return maxlength;
	}

	public void setMaxlength(Integer maxlength) {
		this.maxlength = maxlength;
	}

	public String getCols() {
		return cols;
	}

	public void setCols(String cols) {
		this.cols = cols;
	}

	public String getRows() {
		return rows;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}
}
