/*
 * Serializable holder for one dialog toolbar button: its label, icon class, disabled flag, click
 * script and whether a separator follows. DialogTag.outToolbar turns each instance into one easyui
 * button object. It adds a '-' entry after the button when hasSeparator is true.
 */
package com.valvito.rmplatform.web.taglib.dialog;

import java.io.Serializable;

/**
 * 对话框工具栏按钮，由DialogToolbarTag的属性复制而来，保存在DialogTag的按钮列表中。
 */
public class Toolbar implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String 			text 			= null;
	private String			iconCls 		= null;
	/**
	 * When false, the generated button object carries no disabled option.
	 */
	private boolean			disabled 		= false;
	/**
	 * 按钮后是否跟一条分割线
	 */
	private boolean 		hasSeparator 	= false;
	/**
	 * Script placed verbatim inside the generated handler function. When null or empty, the button
	 * gets no handler.
	 */
	private String			onClick			= null;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getIconCls() {
		return iconCls;
	}
	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}
	public boolean isDisabled() {
		return disabled;
	}
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	public boolean isHasSeparator() {
		return hasSeparator;
	}
	public void setHasSeparator(boolean hasSeparator) {
		this.hasSeparator = hasSeparator;
	}
	public String getOnClick() {
		return onClick;
	}
	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}
}
