/*
 * Holds one user account as a plain bean: identity and login name, hashed password and password
 * history, account flags, counters and timestamps for logins and lockout, contact details, audit
 * fields, the owning organ and the set of roles. Each accessor reads or writes its field directly,
 * with no checks or conversion, so rules such as when an account counts as locked are not enforced
 * here.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 用户 (SYS_SEC_USER)
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * String key; nothing in this class generates or checks it.
	 */
	private String userId; // 主键
	private String userName; // 用户名
	private String password; // 密码(MD5)
	private String realName; // 姓名
	private Organ org; // 所属机构
	/**
	 * Kept as String, so it must be compared with "1" and "0" as text; a null value is neither.
	 */
	private String userFlg; // 1 可用 0 锁定
	private String status; // 1 在用 0 注销
	/**
	 * Starts as an empty set, so getRoles is non-null unless setRoles(null) is called. Membership
	 * uses Role's equals and hashCode, and getRoles returns the live set, so changes to it change
	 * this user.
	 */
	private Set<Role> roles = new HashSet<Role>(); // 角色(经 SYS_SEC_USER_ROLE)
	private String email;
	private String officePhone;
	private String mobilePhone;
	private String famliyPhone;
	private String deptId;
	private String empNo;
	private String idcard;
	private String remark;
	private String isLdap; // 1 LDAP 用户
	private String isFirstLogin; // 1 首次登录
	/**
	 * Long wrappers let the counters be null before first use; any code that increments them must
	 * handle null first.
	 */
	private Long loginNum; // 登录次数
	private Long pwdErrorNum; // 密码错误次数
	/**
	 * The Date fields store and return the same mutable Date instances, so changing a returned
	 * Date changes the user.
	 */
	private Date lockedTime; // 锁定时间
	private Date lastLoginTime;
	private Date pwdModifyTime; // 密码修改时间
	/**
	 * oldPwd holds a single previous password, while hisPwd holds several in one String.
	 */
	private String oldPwd; // 上次密码
	private String hisPwd; // 历史密码,逗号分隔
	private Date createTime;
	private String createUser;
	private Date updateTime;
	private String updateUser;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public Organ getOrg() {
		return org;
	}

	public void setOrg(Organ org) {
		this.org = org;
	}

	public String getUserFlg() {
		return userFlg;
	}

	public void setUserFlg(String userFlg) {
		this.userFlg = userFlg;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Set<Role> getRoles() {
		return roles;
	}

	public void setRoles(Set<Role> roles) {
		this.roles = roles;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getFamliyPhone() {
		return famliyPhone;
	}

	public void setFamliyPhone(String famliyPhone) {
		this.famliyPhone = famliyPhone;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getEmpNo() {
		return empNo;
	}

	public void setEmpNo(String empNo) {
		this.empNo = empNo;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIsLdap() {
		return isLdap;
	}

	public void setIsLdap(String isLdap) {
		this.isLdap = isLdap;
	}

	public String getIsFirstLogin() {
		return isFirstLogin;
	}

	public void setIsFirstLogin(String isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public Long getLoginNum() {
		return loginNum;
	}

	public void setLoginNum(Long loginNum) {
		this.loginNum = loginNum;
	}

	public Long getPwdErrorNum() {
		return pwdErrorNum;
	}

	public void setPwdErrorNum(Long pwdErrorNum) {
		this.pwdErrorNum = pwdErrorNum;
	}

	public Date getLockedTime() {
		return lockedTime;
	}

	public void setLockedTime(Date lockedTime) {
		this.lockedTime = lockedTime;
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public Date getPwdModifyTime() {
		return pwdModifyTime;
	}

	public void setPwdModifyTime(Date pwdModifyTime) {
		this.pwdModifyTime = pwdModifyTime;
	}

	public String getOldPwd() {
		return oldPwd;
	}

	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}

	public String getHisPwd() {
		return hisPwd;
	}

	public void setHisPwd(String hisPwd) {
		this.hisPwd = hisPwd;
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

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

}
