/*
 * Links one role to one menu by id. The two ids form the key, while menu and role are loaded
 * objects for the same columns and take no part in equality or hashing.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 角色-菜单 (SYS_SEC_ROLE_MENU)
 */
public class RoleMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	private String roleId;
	private String menuId;
	private UserMenu menu; // 只读, 同 MENU_ID
	private Role role; // 只读, 同 ROLE_ID

	public RoleMenu() {
	}

	/**
	 * Leaves menu and role null; only the ids are set, which is all that equals and hashCode read.
	 */
	public RoleMenu(String roleId, String menuId) {
		this.roleId = roleId;
		this.menuId = menuId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public UserMenu getMenu() {
		return menu;
	}

	public void setMenu(UserMenu menu) {
		this.menu = menu;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	// 复合主键, 按键值判等
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RoleMenu)) {
			return false;
		}
		RoleMenu o = (RoleMenu) obj;
		// Both ids must match, and a null id matches only another null. Example: (R1,M1) equals a
		// separate (R1,M1) instance but not (R1,M2).
		return eq(getRoleId(), o.getRoleId()) && eq(getMenuId(), o.getMenuId());
	}

	@Override
	public int hashCode() {
		// Equal keys give equal hashes, and a null part contributes 0, so (null,null) hashes to 0.
		return hash(getRoleId()) * 31 + hash(getMenuId());
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private static int hash(Object a) {
		return a == null ? 0 : a.hashCode();
	}

}
