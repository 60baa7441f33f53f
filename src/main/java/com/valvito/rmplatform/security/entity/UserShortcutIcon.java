/*
 * Records one shortcut a user pinned: the menu it opens, its position and a status flag, keyed by
 * uuid. The user is identified by login name rather than by user id.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 用户的快捷图标
 */
public class UserShortcutIcon implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;		//主键
	private String userName;		//用户名
	private String menuId;		//菜单编号
	private Integer shortcutOrder;		//顺序
	/**
	 * Status is text, so compare it with "1" and "0" as strings; UserShortcutIconDTO inherits this
	 * field.
	 */
	private String status;		//状态 1有效 0无效

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public Integer getShortcutOrder() {
		return shortcutOrder;
	}

	public void setShortcutOrder(Integer shortcutOrder) {
		this.shortcutOrder = shortcutOrder;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
