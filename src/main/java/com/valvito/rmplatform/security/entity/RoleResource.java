/*
 * Grants one resource to one role. The id pair is the key, used by equals and hashCode, so
 * duplicate grants collapse in hash-based sets.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 角色-资源 (SYS_SEC_ROLE_RESOURCE)
 */
public class RoleResource implements Serializable {

	private static final long serialVersionUID = 1L;

	private String roleId;
	private String resId;

	public RoleResource() {
	}

	/**
	 * Builds a grant from two ids in one step, without setter calls.
	 */
	public RoleResource(String roleId, String resId) {
		this.roleId = roleId;
		this.resId = resId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	// 复合主键, 按键值判等
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RoleResource)) {
			return false;
		}
		RoleResource o = (RoleResource) obj;
		// Both ids must match; a null id matches only another null. Example: (R1,RES1) equals a
		// separate (R1,RES1) but not (R1,RES2).
		return eq(getRoleId(), o.getRoleId()) && eq(getResId(), o.getResId());
	}

	@Override
	public int hashCode() {
		// Equal pairs give equal hashes; a null id contributes 0.
		return hash(getRoleId()) * 31 + hash(getResId());
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private static int hash(Object a) {
		return a == null ? 0 : a.hashCode();
	}

}
