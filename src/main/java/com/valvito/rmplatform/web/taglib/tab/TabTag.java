/*
 * Renders a tab container as an inline jQuery script followed by a div. The body of the tag,
 * expected to be card markup, is captured in doAfterBody and placed inside the div. Tag attributes
 * go into the script's tabs() options, and any undeclared attribute is copied onto the div.
 * doStartTag clears the captured body, doAfterBody fills it, and doEndTag writes both parts.
 */
package com.valvito.rmplatform.web.taglib.tab;

import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;
import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.DynamicAttributes;

public class TabTag extends BaseBodyTagSupport implements DynamicAttributes {
	private static final long serialVersionUID = 1L;
	private String id;
	private Integer width;
	private Integer height;
	private Integer scrollDistance;
	private Integer scrollSpeed;
	private String tools;
	private boolean fit;
	private String onLoad;
	private String onSelect;
	private String onBeforeClose;
	private String onClose;
	private String onAdd;
	private String onUpdate;
	private String onContextMenu;
	private String cards;
	/**
	 * Undeclared tag attributes keyed by local name; a repeated name keeps the last value, and a
	 * HashMap gives no fixed output order.
	 */
	private Map<String, String> dynStr = new HashMap<String, String>();
	/**
	 * Scratch list of rendered name="value" pairs; it is rebuilt by every outHtml call.
	 */
	private ArrayList<String> attrStr = new ArrayList<String>();

	/**
	 * Clears the captured body so that a reused tag instance does not render cards from an earlier
	 * use.
	 */
	public int doStartTag() throws JspException {
		this.cards = "";
		return super.doStartTag();
	}

	/**
	 * Stores the whole buffered body as the card markup each time it runs; with no buffered body
	 * the tag fails rather than rendering an empty container.
	 */
	public int doAfterBody() throws JspException {
		if (this.bodyContent != null) {
			this.cards = this.bodyContent.getString();
			return super.doAfterBody();
		}
		throw new JspException("必须是配置card标签！");
	}

	/**
	 * The script is written before the div. This works because the tabs() call sits inside a
	 * jQuery ready handler and runs only once the div exists. An IOException from the writer is
	 * rethrown as a JspException.
	 */
	public int doEndTag() throws JspException {
		StringBuilder result = new StringBuilder();
		result.append(outScript());
		result.append(outHtml());
		JspWriter writer = this.pageContext.getOut();
		try {
			writer.print(result.toString());
		} catch (IOException e) {
			throw new JspException("EditGridTag标签输出错误");
		}
		return super.doEndTag();
	}

	/**
	 * Builds the container div, e.g. id "t1" and dynamic attribute style=x give <div id="t1"
	 * style="x" >, with the cards on the next line.
	 */
	private String outHtml() {
		// Cleared first so pairs from an earlier render are not appended twice.
		this.attrStr.clear();
		String dynAttr = "";
		Iterator iter = this.dynStr.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			this.attrStr.add((String) entry.getKey() + "=\"" + entry.getValue()
					+ "\" ");
		}
		if (this.attrStr.size() > 0) {
			for (int i = 0; i < this.attrStr.size(); i++) {
				dynAttr = dynAttr + (String) this.attrStr.get(i);
			}
		}
		StringBufferUtil sbHtml = new StringBufferUtil(new StringBuffer());
		sbHtml.appendln("<div id=\"" + getId() + "\" " + dynAttr + ">");
		sbHtml.appendln(this.cards);
		sbHtml.appendln("</div>");
		return sbHtml.toString();
	}

	private String outScript() {
		StringBufferUtil sbScript = new StringBufferUtil(new StringBuffer());
		sbScript.appendln("<script type=\"text/javascript\">");
		sbScript.appendln("$(function(){");
		sbScript.appendln("$(\"#" + getId() + "\").tabs({");
		// Each option is passed by name with its getter value; fit is a primitive, so it is always
		// passed as true or false.
		appendScriptAttribute(sbScript, "width", getWidth());
		appendScriptAttribute(sbScript, "height", getHeight());
		appendScriptAttribute(sbScript, "scrollDistance", getScrollDistance());
		appendScriptAttribute(sbScript, "scrollSpeed", getScrollSpeed());
		appendScriptAttribute(sbScript, "tools", getTools());
		appendScriptAttribute(sbScript, "fit", isFit());

		appendEventAttribute(sbScript, "onLoad", getOnLoad());
		appendEventAttribute(sbScript, "onSelect", getOnSelect());
		appendEventAttribute(sbScript, "onBeforeClose", getOnBeforeClose());
		appendEventAttribute(sbScript, "onClose", getOnClose());
		appendEventAttribute(sbScript, "onAdd", getOnAdd());
		appendEventAttribute(sbScript, "onUpdate", getOnUpdate());
		appendEventAttribute(sbScript, "onContextMenu", getOnContextMenu());
		// The returned buffer replaces sbScript, so the option list must be complete before this
		// call and the closing braces are added only after it.
		sbScript = deleteEndSymbol(sbScript);
		sbScript.appendln("});");
		sbScript.appendln("});");
		// The id serves as both the element id and a global JavaScript variable name, so it must
		// also be a valid identifier; for example, "main-tabs" would break this line.
		sbScript.appendln("var " + getId() + " = new Tab();");
		sbScript.appendln(getId() + ".init(\"" + getId() + "\");");
		sbScript.appendln("</script>");
		return sbScript.toString();
	}

	/**
	 * A null value is stored as an empty string, so the attribute still renders as name="".
	 */
	public void setDynamicAttribute(String uri, String localName, Object value)
			throws JspException {
		this.dynStr.put(localName, value == null ? "" : value.toString());
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getWidth() {
		return this.width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return this.height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getScrollDistance() {
		return this.scrollDistance;
	}

	public void setScrollDistance(Integer scrollDistance) {
		this.scrollDistance = scrollDistance;
	}

	public Integer getScrollSpeed() {
		return this.scrollSpeed;
	}

	public void setScrollSpeed(Integer scrollSpeed) {
		this.scrollSpeed = scrollSpeed;
	}

	public String getCards() {
		return this.cards;
	}

	public void setCards(String cards) {
		this.cards = cards;
	}

	public String getTools() {
		return this.tools;
	}

	public void setTools(String tools) {
		this.tools = tools;
	}

	public boolean isFit() {
		return this.fit;
	}

	public void setFit(boolean fit) {
		this.fit = fit;
	}

	public String getOnLoad() {
		return this.onLoad;
	}

	public void setOnLoad(String onLoad) {
		this.onLoad = onLoad;
	}

	public String getOnSelect() {
		return this.onSelect;
	}

	public void setOnSelect(String onSelect) {
		this.onSelect = onSelect;
	}

	public String getOnBeforeClose() {
		return this.onBeforeClose;
	}

	public void setOnBeforeClose(String onBeforeClose) {
		this.onBeforeClose = onBeforeClose;
	}

	public String getOnClose() {
		return this.onClose;
	}

	public void setOnClose(String onClose) {
		this.onClose = onClose;
	}

	public String getOnAdd() {
		return this.onAdd;
	}

	public void setOnAdd(String onAdd) {
		this.onAdd = onAdd;
	}

	public String getOnUpdate() {
		return this.onUpdate;
	}

	public void setOnUpdate(String onUpdate) {
		this.onUpdate = onUpdate;
	}

	public String getOnContextMenu() {
		return this.onContextMenu;
	}

	public void setOnContextMenu(String onContextMenu) {
		this.onContextMenu = onContextMenu;
	}
}
