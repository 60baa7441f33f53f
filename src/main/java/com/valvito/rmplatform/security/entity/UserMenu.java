/*
 * Represents one node of the menu tree: a menu with its parent link, its child set and display
 * fields. Equality and hashing use menuId only, so the child HashSet removes duplicates by id,
 * while compareTo orders siblings by displayOrder and then menuId for sorted display. getpId
 * prefers an explicitly set parent id and otherwise falls back to the parent object's id, so both
 * loaded entities and projected rows report a parent.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 菜单 (SYS_SEC_MENU)，按 menuId 判等，按 displayOrder 排序
 */
public class UserMenu implements Serializable, Comparable<UserMenu> {

	private static final long serialVersionUID = 1L;

	private String menuId; // 主键
	private String menuName;
	private String menuUrl;
	private String menuCode;
	private String menuType; // 0 运营管理平台 1 公共
	private Integer menuLevel;
	private UserMenu parentMenu; // 上级菜单
	/**
	 * Starts empty, and membership relies on equals and hashCode by menuId; changing a child's
	 * menuId after adding it leaves it in the wrong HashSet bucket.
	 */
	private Set<UserMenu> childMenus = new HashSet<UserMenu>();
	private String pId; // 不映射, 投影结果用; 为空时取上级菜单 id
	private Long displayOrder;
	private Integer shortcutOrder;
	private String leafFlg; // 1 叶子
	private String openFlg; // 1 展开
	private String openMode;
	private String funcdesc;
	private String status; // 1 启用
	private String field1; // 菜单图标
	private String field2; // 1 顶部快捷菜单
	private String field3;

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

	public String getMenuUrl() {
		return menuUrl;
	}

	public void setMenuUrl(String menuUrl) {
		this.menuUrl = menuUrl;
	}

	public String getMenuCode() {
		return menuCode;
	}

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}

	public String getMenuType() {
		return menuType;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	public Integer getMenuLevel() {
		return menuLevel;
	}

	public void setMenuLevel(Integer menuLevel) {
		this.menuLevel = menuLevel;
	}

	public UserMenu getParentMenu() {
		return parentMenu;
	}

	public void setParentMenu(UserMenu parentMenu) {
		this.parentMenu = parentMenu;
	}

	public Set<UserMenu> getChildMenus() {
		return childMenus;
	}

	public void setChildMenus(Set<UserMenu> childMenus) {
		this.childMenus = childMenus;
	}

	public String getpId() {
		// Example: pId null with a parent whose menuId is "M10" gives "M10"; pId "M20" gives "M20"
		// whatever the parent; pId and parent both null give null.
		if (pId == null && parentMenu != null) {
			return parentMenu.getMenuId();
		}
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public Long getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Long displayOrder) {
		this.displayOrder = displayOrder;
	}

	public Integer getShortcutOrder() {
		return shortcutOrder;
	}

	public void setShortcutOrder(Integer shortcutOrder) {
		this.shortcutOrder = shortcutOrder;
	}

	public String getLeafFlg() {
		return leafFlg;
	}

	public void setLeafFlg(String leafFlg) {
		this.leafFlg = leafFlg;
	}

	public String getOpenFlg() {
		return openFlg;
	}

	public void setOpenFlg(String openFlg) {
		this.openFlg = openFlg;
	}

	public String getOpenMode() {
		return openMode;
	}

	public void setOpenMode(String openMode) {
		this.openMode = openMode;
	}

	public String getFuncdesc() {
		return funcdesc;
	}

	public void setFuncdesc(String funcdesc) {
		this.funcdesc = funcdesc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getField1() {
		return field1;
	}

	public void setField1(String field1) {
		this.field1 = field1;
	}

	public String getField2() {
		return field2;
	}

	public void setField2(String field2) {
		this.field2 = field2;
	}

	public String getField3() {
		return field3;
	}

	public void setField3(String field3) {
		this.field3 = field3;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UserMenu)) {
			return false;
		}
		String otherId = ((UserMenu) obj).getMenuId();
		// A menu with a null menuId equals only itself, even against another menu whose id is also
		// null; a null otherId makes the result false.
		return getMenuId() == null ? false : getMenuId().equals(otherId);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: the same id gives the same hash, and a null id hashes to 0.
		return getMenuId() == null ? 0 : getMenuId().hashCode();
	}

	// 同级菜单按 displayOrder 排序, 相同时按 menuId
	public int compareTo(UserMenu other) {
		// A missing order counts as 0, so an unordered menu sorts before one with order 5 and
		// after one with order -1.
		Long o1 = getDisplayOrder() == null ? Long.valueOf(0L) : getDisplayOrder();
		Long o2 = other.getDisplayOrder() == null ? Long.valueOf(0L) : other.getDisplayOrder();
		int c = o1.compareTo(o2);
		if (c != 0) {
			return c;
		}
		// The id tie-break keeps distinct menus with equal order from comparing as 0, so a sorted
		// set keeps both. Ids compare as strings: with order 3 on both, "A10" sorts before "A2".
		String id1 = getMenuId() == null ? "" : getMenuId();
		String id2 = other.getMenuId() == null ? "" : other.getMenuId();
		return id1.compareTo(id2);
	}

}
