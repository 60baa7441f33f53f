/*
 * Records that the role with roleCode excludes the role with roleMutexCode. Equality and hashing
 * use both codes in order, so each direction of one exclusion is a separate object, matching the
 * two stored rows.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 角色互斥 (SYS_SEC_ROLE_MUTEX)，双向各存一行
 */
public class RoleMutex implements Serializable {

	private static final long serialVersionUID = 1L;

	private String roleCode;
	private String roleMutexCode;

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getRoleMutexCode() {
		return roleMutexCode;
	}

	public void setRoleMutexCode(String roleMutexCode) {
		this.roleMutexCode = roleMutexCode;
	}

	// 复合主键, 按键值判等
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RoleMutex)) {
			return false;
		}
		RoleMutex o = (RoleMutex) obj;
		// Order matters: (A,B) and (B,A) are not equal. A null code matches only another null.
		return eq(getRoleCode(), o.getRoleCode()) && eq(getRoleMutexCode(), o.getRoleMutexCode());
	}

	@Override
	public int hashCode() {
		// 31 times the first code's hash plus the second's; a null code contributes 0.
		return hash(getRoleCode()) * 31 + hash(getRoleMutexCode());
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private static int hash(Object a) {
		return a == null ? 0 : a.hashCode();
	}

}
