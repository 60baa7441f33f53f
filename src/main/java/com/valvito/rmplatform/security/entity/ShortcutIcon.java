/*
 * Holds one shortcut icon for a menu: its own uuid key, the menu id, the icon and a position among
 * shortcuts. The menu link appears twice, as the raw menuId and as the loaded userMenu object.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 快捷图标（菜单对应的图标）
 */
public class ShortcutIcon implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;		//主键
	private String menuId;		//菜单编号
	private String menuIcon;		//图标
	/**
	 * Integer rather than int, so a missing position stays null instead of becoming 0.
	 */
	private Integer shortcutOrder;		//顺序
	private UserMenu userMenu;		//菜单（只读，与menuId同列）

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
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

	public UserMenu getUserMenu() {
		return userMenu;
	}

	public void setUserMenu(UserMenu userMenu) {
		this.userMenu = userMenu;
	}
}
