/*
 * Flat view of a menu joined with its shortcut icon. It pairs menu fields (id, name, parent id,
 * menu icon, leaf flag) with the shortcut's uuid, icon and order, and holds no logic and no links
 * to other objects.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 菜单及其快捷图标
 */
public class ShortcutIconDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String menuId;
	private String menuName;
	/**
	 * The accessors are getpId and setpId with a lower-case p, so bean-property tools see the
	 * property as pId.
	 */
	private String pId;		//上级菜单编号
	private String icon;		//菜单图标
	private String leafFlg;
	/**
	 * uuid, menuIcon and shortcutOrder mirror ShortcutIcon's fields of the same names; icon is the
	 * menu's own image, a separate value.
	 */
	private String uuid;
	private String menuIcon;		//快捷图标
	private Integer shortcutOrder;

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLeafFlg() {
		return leafFlg;
	}

	public void setLeafFlg(String leafFlg) {
		this.leafFlg = leafFlg;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMenuIcon() {
		return menuIcon;
	}

	public void setMenuIcon(String menuIcon) {
		this.menuIcon = menuIcon;
	}

	public Integer getShortcutOrder() {
		return shortcutOrder;
	}

	public void setShortcutOrder(Integer shortcutOrder) {
		this.shortcutOrder = shortcutOrder;
	}
}
