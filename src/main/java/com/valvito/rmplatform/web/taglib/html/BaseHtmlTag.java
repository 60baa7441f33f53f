/*
 * Base for form-control tags: it holds common HTML attributes and event-handler code, and turns
 * style, class and every event attribute into one attribute string for subclasses to embed in
 * their element. prepareEventHandlers calls the group methods in a fixed order on one buffer, each
 * group can be overridden separately, and release returns every field to its default.
 */
package com.valvito.rmplatform.web.taglib.html;

import javax.servlet.jsp.JspException;

/**
 * Html表单类标签的基类：保存通用的html属性（name、样式、title等）和事件属性，
 * 并提供把它们拼接成属性串的方法。
 */
public class BaseHtmlTag extends BaseBodyTagSupport {

	private static final long serialVersionUID = 1L;

	/**
	 * 控件名称
	 */
	protected String name = null;

	// 通用属性
	private String style = null;
	private String styleClass = null;
	private String title = null;
	private String alt = null;
	private String accesskey = null;
	/**
	 * Kept as the text given on the tag, with no numeric check.
	 */
	private String tabindex = null;
	/**
	 * Plain booleans defaulting to false, so an attribute left unset cannot be told apart from one
	 * set to false.
	 */
	private boolean disabled = false;
	private boolean readonly = false;

	// 鼠标事件
	private String onclick = null;
	private String ondblclick = null;
	private String onmouseover = null;
	private String onmouseout = null;
	private String onmousemove = null;
	private String onmousedown = null;
	private String onmouseup = null;
	private String oncontextmenu = null;

	// 键盘事件
	private String onkeydown = null;
	private String onkeypress = null;
	private String onkeyup = null;

	// 文本及焦点事件
	private String onchange = null;
	private String onblur = null;
	private String onfocus = null;

	/**
	 * 拼接样式和全部事件属性，返回形如 ' style="…" class="…" onclick="…"' 的串
	 */
	protected String prepareEventHandlers() throws JspException {
		// The output order is style, class, mouse events, key events, change, blur, focus. None of
		// these methods writes name, title, alt, accesskey, tabindex, disabled or readonly.
		StringBuffer handlers = new StringBuffer();
		prepareStyles(handlers);
		prepareMouseEvents(handlers);
		prepareKeyEvents(handlers);
		prepareTextEvents(handlers);
		prepareFocusEvents(handlers);
		return handlers.toString();
	}

	/**
	 * 样式：style、class
	 */
	protected void prepareStyles(StringBuffer handlers) {
		// The class attribute is taken from styleClass.
		appendAttribute(handlers, "style", getStyle());
		appendAttribute(handlers, "class", getStyleClass());
	}

	/**
	 * 鼠标事件
	 */
	protected void prepareMouseEvents(StringBuffer handlers) {
		// Mouse handlers are written in the order click, double click, over, out, move, down, up,
		// context menu.
		appendAttribute(handlers, "onclick", getOnclick());
		appendAttribute(handlers, "ondblclick", getOndblclick());
		appendAttribute(handlers, "onmouseover", getOnmouseover());
		appendAttribute(handlers, "onmouseout", getOnmouseout());
		appendAttribute(handlers, "onmousemove", getOnmousemove());
		appendAttribute(handlers, "onmousedown", getOnmousedown());
		appendAttribute(handlers, "onmouseup", getOnmouseup());
		appendAttribute(handlers, "oncontextmenu", getOncontextmenu());
	}

	/**
	 * 键盘事件
	 */
	protected void prepareKeyEvents(StringBuffer handlers) {
		// Written in the order keydown, keyup, keypress, which differs from the field order.
		appendAttribute(handlers, "onkeydown", getOnkeydown());
		appendAttribute(handlers, "onkeyup", getOnkeyup());
		appendAttribute(handlers, "onkeypress", getOnkeypress());
	}

	/**
	 * 文本事件
	 */
	protected void prepareTextEvents(StringBuffer handlers) {
		appendAttribute(handlers, "onchange", getOnchange());
	}

	/**
	 * 焦点事件
	 */
	protected void prepareFocusEvents(StringBuffer handlers) throws JspException {
		// Declares JspException so that overrides may throw it, which is why prepareEventHandlers
		// declares it too.
		appendAttribute(handlers, "onblur", getOnblur());
		appendAttribute(handlers, "onfocus", getOnfocus());
	}

	/**
	 * 清空全部属性
	 */
	public void release() {
		// Parent state is released first; every field then goes back to its declared default, so a
		// reused handler starts like a new one.
		super.release();
		// name is protected, so subclasses can also read it directly, not only through getName.
		name = null;
		style = null;
		styleClass = null;
		title = null;
		alt = null;
		accesskey = null;
		tabindex = null;
		disabled = false;
		readonly = false;
		onclick = null;
		ondblclick = null;
		onmouseover = null;
		onmouseout = null;
		onmousemove = null;
		onmousedown = null;
		onmouseup = null;
		oncontextmenu = null;
		onkeydown = null;
		onkeypress = null;
		onkeyup = null;
		onchange = null;
		onblur = null;
		onfocus = null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getAccesskey() {
		return accesskey;
	}

	public void setAccesskey(String accesskey) {
		this.accesskey = accesskey;
	}

	public String getTabindex() {
		return tabindex;
	}

	public void setTabindex(String tabindex) {
		this.tabindex = tabindex;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public String getOndblclick() {
		return ondblclick;
	}

	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}

	public String getOnmouseover() {
		return onmouseover;
	}

	public void setOnmouseover(String onmouseover) {
		this.onmouseover = onmouseover;
	}

	public String getOnmouseout() {
		return onmouseout;
	}

	public void setOnmouseout(String onmouseout) {
		this.onmouseout = onmouseout;
	}

	public String getOnmousemove() {
		return onmousemove;
	}

	public void setOnmousemove(String onmousemove) {
		this.onmousemove = onmousemove;
	}

	public String getOnmousedown() {
		return onmousedown;
	}

	public void setOnmousedown(String onmousedown) {
		this.onmousedown = onmousedown;
	}

	public String getOnmouseup() {
		return onmouseup;
	}

	public void setOnmouseup(String onmouseup) {
		this.onmouseup = onmouseup;
	}

	public String getOncontextmenu() {
		return oncontextmenu;
	}

	public void setOncontextmenu(String oncontextmenu) {
		this.oncontextmenu = oncontextmenu;
	}

	public String getOnkeydown() {
		return onkeydown;
	}

	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}

	public String getOnkeypress() {
		return onkeypress;
	}

	public void setOnkeypress(String onkeypress) {
		this.onkeypress = onkeypress;
	}

	public String getOnkeyup() {
		return onkeyup;
	}

	public void setOnkeyup(String onkeyup) {
		this.onkeyup = onkeyup;
	}

	public String getOnchange() {
		return onchange;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public String getOnblur() {
		return onblur;
	}

	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}

	public String getOnfocus() {
		return onfocus;
	}

	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}
}
