/*
 * States that role roleId may manage role managedRoleId. The directed pair is the key, so equals
 * and hashCode use both ids in order.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 角色管理关系 (SYS_SEC_ROLE_RELATION)：roleId 可管理 managedRoleId
 */
public class RoleRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String roleId; // 管理角色
	private String managedRoleId; // 被管理角色

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getManagedRoleId() {
		return managedRoleId;
	}

	public void setManagedRoleId(String managedRoleId) {
		this.managedRoleId = managedRoleId;
	}

	// 复合主键, 按键值判等
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RoleRelation)) {
			return false;
		}
		RoleRelation o = (RoleRelation) obj;
		// Direction counts: (A,B), meaning A manages B, is not equal to (B,A).
		return eq(getRoleId(), o.getRoleId()) && eq(getManagedRoleId(), o.getManagedRoleId());
	}

	@Override
	public int hashCode() {
		// 31 times the manager's hash plus the managed role's hash; null ids count as 0, so two
		// all-null relations share hash 0 and are equal.
		return hash(getRoleId()) * 31 + hash(getManagedRoleId());
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private static int hash(Object a) {
		return a == null ? 0 : a.hashCode();
	}

}
