/*
 * Logged-in user principal that extends Spring Security's User with account details: user id, real
 * name, state, first-login marker, organisation, comma-separated role ids, codes and names, login
 * address and time, an online identifier and a session flag. The constructor passes the
 * credentials and authorities to User and also copies the username into a field of its own, which
 * the overriding getUsername returns, so setUsername can later change the name this object
 * reports. Instances are serializable.
 */
package com.valvito.rmplatform.components.security.userdetails;

import java.io.Serializable;

import org.springframework.security.GrantedAuthority;
import org.springframework.security.userdetails.User;

/**
 * 登录用户信息(Spring Security的principal), 保存在会话和在线用户缓存中
 */
public class UserInfo extends User implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 用户ID */
	private String userId;

	/** 用户名 */
	private String username;

	/** 用户真实姓名 */
	private String userRealName;

	/** 用户状态 */
	private String userState;

	/** 是否首次登录, "1"为首次登录 */
	private String isFirstLogin;

	/** 所属机构ID */
	private String userOrganId;

	/** 所属机构代码 */
	private String userOrgCode;

	/** 所属机构名称 */
	private String userOrganName;

	/** 角色ID, 逗号分隔 */
	private String userRoleIds;

	/** 角色代码, 逗号分隔 */
	private String userRoleCodes;

	/** 角色名称, 逗号分隔 */
	private String userRoleNames;

	/** 登录时附带的密码部分 */
	private String pwd;

	/** 在线用户标识: 用户名|UUID */
	private String uid;

	/** 登录IP */
	private String ip;

	/** 登录时间 */
	private String lastTime;

	/** 会话标志: "0"在线, "1"已关闭或被强制下线 */
	private String sessionFlag;

	/** 项目激活状态 */
	private String projectHasActiveStatus;

	public UserInfo(String username, String password, boolean enabled, boolean accountNonExpired,
			boolean credentialsNonExpired, boolean accountNonLocked, GrantedAuthority[] authorities)
			throws IllegalArgumentException {
		// The User constructor may throw the declared IllegalArgumentException for values it does
		// not accept.
		super(username, password, enabled, accountNonExpired, credentialsNonExpired, accountNonLocked,
				authorities);
		// Needed because getUsername is overridden to read this field; without the copy it would
		// return null until setUsername was called.
		this.username = username;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Reads the local field, not the value kept by User, so a name set through setUsername is what
	 * this getter reports.
	 */
	@Override
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getUserState() {
		return userState;
	}

	public void setUserState(String userState) {
		this.userState = userState;
	}

	public String getIsFirstLogin() {
		return isFirstLogin;
	}

	public void setIsFirstLogin(String isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public String getUserOrganId() {
		return userOrganId;
	}

	public void setUserOrganId(String userOrganId) {
		this.userOrganId = userOrganId;
	}

	public String getUserOrgCode() {
		return userOrgCode;
	}

	public void setUserOrgCode(String userOrgCode) {
		this.userOrgCode = userOrgCode;
	}

	public String getUserOrganName() {
		return userOrganName;
	}

	public void setUserOrganName(String userOrganName) {
		this.userOrganName = userOrganName;
	}

	/**
	 * Role ids, codes and names are each kept as one comma-separated string, and nothing here
	 * splits them.
	 */
	public String getUserRoleIds() {
		return userRoleIds;
	}

	public void setUserRoleIds(String userRoleIds) {
		this.userRoleIds = userRoleIds;
	}

	public String getUserRoleCodes() {
		return userRoleCodes;
	}

	public void setUserRoleCodes(String userRoleCodes) {
		this.userRoleCodes = userRoleCodes;
	}

	public String getUserRoleNames() {
		return userRoleNames;
	}

	public void setUserRoleNames(String userRoleNames) {
		this.userRoleNames = userRoleNames;
	}

	public String getPwd() {
		return pwd;
	}

	/**
	 * pwd is separate from the password handed to User; setting it does not change that password.
	 */
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * lastTime is a String, not a Date, so its format is whatever the caller stored.
	 */
	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getSessionFlag() {
		return sessionFlag;
	}

	/**
	 * This only stores the flag; setting it does not by itself end a session.
	 */
	public void setSessionFlag(String sessionFlag) {
		this.sessionFlag = sessionFlag;
	}

	public String getProjectHasActiveStatus() {
		return projectHasActiveStatus;
	}

	public void setProjectHasActiveStatus(String projectHasActiveStatus) {
		this.projectHasActiveStatus = projectHasActiveStatus;
	}
}
