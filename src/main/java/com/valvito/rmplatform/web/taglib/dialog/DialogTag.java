/*
 * JSP body tag that renders an easyui dialog. doEndTag writes a div around the tag body, then a
 * script that calls .dialog() with the options set on the tag and creates a page object bound to
 * the same id. Buttons reach the tag through the bars list, exposed by getBars and setBars. Both
 * doStartTag and doEndTag reset the list, so a reused tag instance starts without the previous
 * page's buttons. Undeclared attributes are collected in dynStr and copied onto the div.
 */
package com.valvito.rmplatform.web.taglib.dialog;

import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;
import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;

/**
 * easyui对话框标签：输出包住标签体的div和初始化dialog的脚本，
 * 子标签dialogToolbar登记的按钮作为对话框的toolbar。
 */
public class DialogTag extends BaseBodyTagSupport implements DynamicAttributes {

	private static final long serialVersionUID = 1L;

	private String id = null;
	private String title = null;
	private String iconCls = null;
	private String width = null;
	private String height = null;
	private String href = null;
	private String style = null;
	private String styleClass = null;
	private Boolean modal = null;
	private Boolean closed = null;
	private Boolean collapsible = null;
	private Boolean minimizable = null;
	private Boolean maximizable = null;
	private Boolean resizable = null;
	private String onBeforeOpen = null;
	private String onOpen = null;
	private String onBeforeClose = null;
	private String onClose = null;
	private String onLoad = null;

	/**
	 * 子标签DialogToolbarTag登记的按钮
	 */
	private List<Toolbar> bars = null;

	/**
	 * Holds attributes the tag does not declare, keyed by local name.
	 */
	private Map<String, String> dynStr = new HashMap<String, String>();

	public int doStartTag() throws JspException {
		// The id is required because it names the div, the jQuery selector and the global script
		// variable.
		if (StringUtil.isNullOrEmpty(getId())) {
			throw new JspException("dialog标签必须配置id属性");
		}
		// 每次使用重新收集按钮
		bars = null;
		return super.doStartTag();
	}

	public int doEndTag() throws JspException {
		StringBuilder result = new StringBuilder();
		result.append(outHtml());
		result.append(outScript());
		// Output happens only at the end tag, after any toolbar entries have been collected into
		// bars.
		ResponseUtil.write(pageContext, result.toString(), "dialog");
		// Cleared again after output so a pooled instance does not carry these buttons into its
		// next use.
		bars = null;
		return super.doEndTag();
	}

	private String outHtml() {
		StringBuffer html = new StringBuffer("<div");
		appendAttribute(html, "id", getId());
		appendAttribute(html, "class", getStyleClass());
		appendAttribute(html, "style", getStyle());
		// Dynamic attributes follow id, class and style in HashMap order, not the order written in
		// the JSP.
		Iterator<Map.Entry<String, String>> iter = dynStr.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			html.append(" " + entry.getKey() + "=\"" + entry.getValue() + "\"");
		}
		html.append(">\r\n");
		html.append(getBody());
		html.append("\r\n</div>\r\n");
		return html.toString();
	}

	private String outScript() {
		StringBuffer buffer = new StringBuffer();
		StringBufferUtil sbu = new StringBufferUtil(buffer);
		sbu.appendln("<script type=\"text/javascript\">");
		sbu.appendln("$(function(){");
		// The id goes into a jQuery selector and later a JavaScript variable name, so characters
		// such as - or . would break the generated script.
		sbu.appendln("$('#" + getId() + "').dialog({");
		appendScriptAttribute(sbu, "title", getTitle());
		appendScriptAttribute(sbu, "iconCls", getIconCls());
		// 宽高：300px→300，80%→'80%'
		if (StringUtil.isNotNullOrEmpty(getWidth())) {
			sbu.appendln("\twidth:" + handleLength(getWidth()) + ",");
		}
		if (StringUtil.isNotNullOrEmpty(getHeight())) {
			sbu.appendln("\theight:" + handleLength(getHeight()) + ",");
		}
		appendScriptAttribute(sbu, "href", getHref());
		appendScriptAttribute(sbu, "modal", getModal());
		appendScriptAttribute(sbu, "closed", getClosed());
		appendScriptAttribute(sbu, "collapsible", getCollapsible());
		appendScriptAttribute(sbu, "minimizable", getMinimizable());
		appendScriptAttribute(sbu, "maximizable", getMaximizable());
		appendScriptAttribute(sbu, "resizable", getResizable());
		// The toolbar option is written only when at least one button was collected.
		if (bars != null && bars.size() > 0) {
			sbu.appendln("\ttoolbar:" + outToolbar() + ",");
		}
		appendEventAttribute(sbu, "onBeforeOpen", getOnBeforeOpen());
		appendEventAttribute(sbu, "onOpen", getOnOpen());
		appendEventAttribute(sbu, "onBeforeClose", getOnBeforeClose());
		appendEventAttribute(sbu, "onClose", getOnClose());
		appendEventAttribute(sbu, "onLoad", getOnLoad());
		// Each option line ends in a comma, and the last one is stripped so the object literal
		// closes cleanly. When no option was set, the buffer ends in "({" and nothing is removed.
		removeEndComma(buffer);
		sbu.appendln("});");
		sbu.appendln("});");
		// 与其它easyui标签一样，以id为名的页面对象
		sbu.appendln("var " + getId() + " = new Dialog();");
		sbu.appendln(getId() + ".init(\"" + getId() + "\");");
		sbu.appendln("</script>");
		return buffer.toString();
	}

	/**
	 * 按钮数组，如：[{text:"保存",iconCls:"icon-save",handler:function(){save();}},'-']
	 */
	private String outToolbar() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < bars.size(); i++) {
			Toolbar bar = bars.get(i);
			if (i > 0) {
				sb.append(",");
			}
			sb.append("{");
			// text is always written, as "" when null, while iconCls and handler are written only
			// when non-empty. Buttons A and B, with hasSeparator on A, give
			// [{text:"A"},'-',{text:"B"}].
			sb.append("text:\"").append(jsString(bar.getText())).append("\"");
			if (StringUtil.isNotNullOrEmpty(bar.getIconCls())) {
				sb.append(",iconCls:\"").append(jsString(bar.getIconCls())).append("\"");
			}
			if (bar.isDisabled()) {
				sb.append(",disabled:true");
			}
			if (StringUtil.isNotNullOrEmpty(bar.getOnClick())) {
				// onClick is inserted as raw script, without jsString, inside a function body
				// followed by a semicolon.
				sb.append(",handler:function(){").append(bar.getOnClick()).append(";}");
			}
			sb.append("}");
			if (bar.isHasSeparator()) {
				sb.append(",'-'");
			}
		}
		sb.append("]");
		return sb.toString();
	}

	private static String jsString(String text) {
		if (text == null) {
			return "";
		}
		// Backslashes are escaped first so the ones added later are not doubled. CR is dropped and
		// LF becomes \n; for example a"b becomes a\"b.
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "").replace("\n", "\\n");
	}

	/**
	 * 去掉选项末尾多余的逗号
	 */
	private static void removeEndComma(StringBuffer buffer) {
		int i = buffer.length() - 1;
		// Skips trailing whitespace such as line breaks, so only a comma that ends the last option
		// is removed.
		while (i >= 0 && Character.isWhitespace(buffer.charAt(i))) {
			i--;
		}
		if (i >= 0 && buffer.charAt(i) == ',') {
			buffer.deleteCharAt(i);
		}
	}

	public void setDynamicAttribute(String uri, String localName, Object value) throws JspException {
		// A null value is stored as an empty string, and a repeated name overwrites the earlier
		// value. The uri is ignored, so same-named attributes from different namespaces collide.
		dynStr.put(localName, value == null ? "" : value.toString());
	}

	public List<Toolbar> getBars() {
		return bars;
	}

	public void setBars(List<Toolbar> bars) {
		this.bars = bars;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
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

	public Boolean getModal() {
		return modal;
	}

	public void setModal(Boolean modal) {
		this.modal = modal;
	}

	public Boolean getClosed() {
		return closed;
	}

	public void setClosed(Boolean closed) {
		this.closed = closed;
	}

	public Boolean getCollapsible() {
		return collapsible;
	}

	public void setCollapsible(Boolean collapsible) {
		this.collapsible = collapsible;
	}

	public Boolean getMinimizable() {
		return minimizable;
	}

	public void setMinimizable(Boolean minimizable) {
		this.minimizable = minimizable;
	}

	public Boolean getMaximizable() {
		return maximizable;
	}

	public void setMaximizable(Boolean maximizable) {
		this.maximizable = maximizable;
	}

	public Boolean getResizable() {
		return resizable;
	}

	public void setResizable(Boolean resizable) {
		this.resizable = resizable;
	}

	public String getOnBeforeOpen() {
		return onBeforeOpen;
	}

	public void setOnBeforeOpen(String onBeforeOpen) {
		this.onBeforeOpen = onBeforeOpen;
	}

	public String getOnOpen() {
		return onOpen;
	}

	public void setOnOpen(String onOpen) {
		this.onOpen = onOpen;
	}

	public String getOnBeforeClose() {
		return onBeforeClose;
	}

	public void setOnBeforeClose(String onBeforeClose) {
		this.onBeforeClose = onBeforeClose;
	}

	public String getOnClose() {
		return onClose;
	}

	public void setOnClose(String onClose) {
		this.onClose = onClose;
	}

	public String getOnLoad() {
		return onLoad;
	}

	public void setOnLoad(String onLoad) {
		this.onLoad = onLoad;
	}
}
