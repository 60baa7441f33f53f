/*
 * Holds one role row, with code, name, description, admin flag, type, status and audit fields.
 * Equality is defined by roleId alone, so roles can be compared and stored in sets by id.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 角色 (SYS_SEC_ROLE)，按 roleId 判等
 */
public class Role implements Serializable {

	private static final long serialVersionUID = 1L;

	private String roleId; // 主键
	/**
	 * Stored as given; no prefix is added or checked here.
	 */
	private String roleCode; // 权限编码, 如 ROLE_xxx
	private String roleName;
	private String roleDesc;
	private String admFlg; // 0 系统管理员
	private String roleType;
	private String status; // 1 有效
	private Date createTime;
	private String createUser;
	private Date lastupTime;
	private String updator;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleDesc() {
		return roleDesc;
	}

	public void setRoleDesc(String roleDesc) {
		this.roleDesc = roleDesc;
	}

	public String getAdmFlg() {
		return admFlg;
	}

	public void setAdmFlg(String admFlg) {
		this.admFlg = admFlg;
	}

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getLastupTime() {
		return lastupTime;
	}

	public void setLastupTime(Date lastupTime) {
		this.lastupTime = lastupTime;
	}

	public String getUpdator() {
		return updator;
	}

	public void setUpdator(String updator) {
		this.updator = updator;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Role)) {
			return false;
		}
		String otherId = ((Role) obj).getRoleId();
		// An instance without a roleId equals only itself, so two new unsaved roles are never
		// equal. The instanceof test lets subclasses of Role compare by id too.
		return getRoleId() == null ? false : getRoleId().equals(otherId);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null id hashes to 0. If a role's roleId changes while it sits
		// in a HashSet or HashMap, it is filed under the wrong hash.
		return getRoleId() == null ? 0 : getRoleId().hashCode();
	}

}
