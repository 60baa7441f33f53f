/*
 * Flattened user row for display: ids, names, the lock flag and the organ's name as text instead
 * of an Organ object, plus the user's roles as RoleDTO entries.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户及其角色
 */
public class UserDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String realName;
	private String userFlg;
	private String orgName;
	/**
	 * Starts as an empty list, and getRole returns that live list, so callers can append roles
	 * directly.
	 */
	private List<RoleDTO> role = new ArrayList<RoleDTO>();

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getUserFlg() {
		return userFlg;
	}

	public void setUserFlg(String userFlg) {
		this.userFlg = userFlg;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public List<RoleDTO> getRole() {
		return role;
	}

	public void setRole(List<RoleDTO> role) {
		this.role = role;
	}

}
