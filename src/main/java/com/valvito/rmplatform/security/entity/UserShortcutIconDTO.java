/*
 * Extends the stored shortcut with display fields taken from its menu (name, URL, icons, parent
 * id, leaf flag, menu order), so one object can be saved through the parent's fields and also
 * shown on screen. compareTo sorts by the inherited shortcutOrder, not by the menu's displayOrder.
 */
package com.valvito.rmplatform.security.entity;

/**
 * 用户快捷图标展示对象；按实体名UserShortcutIcon保存，故继承UserShortcutIcon
 */
public class UserShortcutIconDTO extends UserShortcutIcon implements Comparable<UserShortcutIconDTO> {

	private static final long serialVersionUID = 1L;

	private String menuName;
	private String menuUrl;
	/**
	 * menuIcon is the shortcut's image, while icon is the menu's own, and the two can differ.
	 */
	private String menuIcon;		//快捷图标
	private String pId;		//上级菜单编号
	private String icon;		//菜单图标
	private String leafFlg;
	private Long displayOrder;		//菜单顺序

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenuUrl() {
		return menuUrl;
	}

	public void setMenuUrl(String menuUrl) {
		this.menuUrl = menuUrl;
	}

	public String getMenuIcon() {
		return menuIcon;
	}

	public void setMenuIcon(String menuIcon) {
		this.menuIcon = menuIcon;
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

	public Long getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Long displayOrder) {
		this.displayOrder = displayOrder;
	}

	/**
	 * 按快捷图标顺序比较，顺序为空的较小
	 */
	public int compareTo(UserShortcutIconDTO o) {
		Integer a = getShortcutOrder();
		Integer b = o.getShortcutOrder();
		// Two null orders compare as equal, and a null order sorts before any number; for example,
		// null against 2 gives -1.
		if (a == b) {
			return 0;
		}
		if (a == null) {
			return -1;
		}
		if (b == null) {
			return 1;
		}
		// Example: orders 4 and 1 give a positive result, so the shortcut with order 1 sorts
		// first.
		return a.compareTo(b);
	}
}
