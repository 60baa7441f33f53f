/*
 * Assigns one role to one user by id. The two ids make the key, and equals and hashCode use both,
 * so duplicate assignments collapse in hash-based sets.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 用户-角色 (SYS_SEC_USER_ROLE)
 */
public class UserRole implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String roleId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	// 复合主键, 按键值判等
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UserRole)) {
			return false;
		}
		UserRole o = (UserRole) obj;
		// Example: (U1,R1) equals another (U1,R1) but not (U1,R2); a null id matches only another
		// null.
		return eq(getUserId(), o.getUserId()) && eq(getRoleId(), o.getRoleId());
	}

	@Override
	public int hashCode() {
		return hash(getUserId()) * 31 + hash(getRoleId());
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private static int hash(Object a) {
		return a == null ? 0 : a.hashCode();
	}

}
