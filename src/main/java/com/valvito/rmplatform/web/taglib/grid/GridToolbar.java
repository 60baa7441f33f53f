/*
 * Serializable holder for one grid toolbar button: its id, label, tooltip, icon class, disabled
 * and separator flags, click handler and menu value. GridToolbarTag fills one instance per tag
 * from its attributes and appends it to the grid's bar list. Both boolean flags default to false,
 * so a button is enabled and has no separator unless set.
 */
package com.valvito.rmplatform.web.taglib.grid;

import java.io.Serializable;

public class GridToolbar implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String 			id 				= null;
	private String 			text 			= null;
	private String 			tip 			= null;
	private String			iconCls 		= null;
	private boolean			disabled 		= false;
	private boolean 		hasSeparator 	= false;
	private String			onClick			= null;
	private String			showMenu		= null;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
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
	
	public String getShowMenu() {
		return showMenu;
	}
	public void setShowMenu(String showMenu) {
		this.showMenu = showMenu;
	}
}
