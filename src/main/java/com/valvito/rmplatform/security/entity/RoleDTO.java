/*
 * Carries one role's identity and text fields together with the roles it may manage and the mutex
 * rows that exclude it, so one object can feed a role screen. mgrRole nests RoleDTO inside
 * RoleDTO, forming a tree of manageable roles, while roleMutex holds RoleMutex pairs keyed by role
 * code rather than by id.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 角色及其可管理角色、互斥角色
 */
public class RoleDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String roleId;
	private String roleCode;
	private String roleName;
	private String roleDesc;
	private String supRoleId; // 管理角色 id
	/**
	 * Both lists start empty, so getMgrRole and getRoleMutex return a list that can be added to;
	 * only a setter call with null makes them null. The getters return the live list, so adding to
	 * the result changes this object.
	 */
	private List<RoleDTO> mgrRole = new ArrayList<RoleDTO>();
	private List<RoleMutex> roleMutex = new ArrayList<RoleMutex>();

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

	public String getSupRoleId() {
		return supRoleId;
	}

	public void setSupRoleId(String supRoleId) {
		this.supRoleId = supRoleId;
	}

	public List<RoleDTO> getMgrRole() {
		return mgrRole;
	}

	public void setMgrRole(List<RoleDTO> mgrRole) {
		this.mgrRole = mgrRole;
	}

	public List<RoleMutex> getRoleMutex() {
		return roleMutex;
	}

	public void setRoleMutex(List<RoleMutex> roleMutex) {
		this.roleMutex = roleMutex;
	}

}
