/*
 * Spring Security UserDetailsService that turns a login string into a UserInfo. It splits an
 * optional password off the name, strips a configured SSO suffix, loads the user through
 * UserService, and derives authorities and an admin flag from the roles. For non-admins it locks
 * the account once six errors are stored. Before it returns, it updates the login and error
 * counters and saves the user, fills in organisation and role strings, and may take the password
 * from LDAP.
 */
package com.valvito.rmplatform.security.userdetails.impl;

import com.valvito.rmplatform.components.security.userdetails.UserInfo;
import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.dao.ldap.UserDaoLdap;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.service.UserService;
import com.valvito.rmplatform.util.MessageUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.GrantedAuthorityImpl;
import org.springframework.security.userdetails.UserDetailsService;
import org.springframework.security.userdetails.UsernameNotFoundException;
import org.springframework.transaction.CannotCreateTransactionException;

/**
 * 用于自定义 UserDetails 的获取方式
 */
public class UserDetailsHibernateImpl implements UserDetailsService {
	private static Log logger = LogFactory.getLog(UserDetailsHibernateImpl.class);

	private UserDaoLdap userDaoLdap;
	
	private UserService userService = null;
	
	public UserDaoLdap getUserDaoLdap() {
		return userDaoLdap;
	}

	public void setUserDaoLdap(UserDaoLdap userDaoLdap) {
		this.userDaoLdap = userDaoLdap;
	}

	/**
	 * Each failure to build an account (empty name, no database connection, unknown user, no
	 * roles) is raised as UsernameNotFoundException.
	 */
	@Override
	public UserInfo loadUserByUsername(String usernameAndPwd) throws UsernameNotFoundException, DataAccessException {
		String username = null;
		String pwd = null;
		// "u1&%&%&pw" gives username u1 and pwd pw; with no separator the whole string is the
		// username and pwd stays null.
		String[] split = usernameAndPwd.split("&%&%&");
		if (split.length>=2) {
			username = split[0];
			pwd = split[1];
		} else if (split.length>=1) {
			username = split[0];
		}
		
		String newUserName = username;
		String pass = MessageUtil.getSysMessage("sys.sso.suffix");
		if(StringUtils.isEmpty(username)){
			throw new UsernameNotFoundException("用户名不能为空！");
		}
		// From the last occurrence of the configured suffix on, the name is cut off for the
		// lookup; the unstripped username is kept for the password and uid steps below.
		if (username.endsWith(pass)) {
			newUserName = username.substring(0, username.lastIndexOf(pass));
		}
		User user = null;
		// Failing to start a transaction is reported as not-found with a connection message.
		try{
			user = userService.getUserDetailByUserName(newUserName);
		}catch(CannotCreateTransactionException e1){
			throw new UsernameNotFoundException("当前无法获取数据库连接，请联系管理员");
		}
		
		if (user == null) {
			throw new UsernameNotFoundException("用户名<" + newUserName + ">不存在！");
		}
		
		// Slot 0 holds the GrantedAuthority array and slot 1 the Boolean admin flag.
		Object[] grantedRight = obtainGrantedAuthorities(user);

		GrantedAuthority[] grantedAuths = (GrantedAuthority[])grantedRight[0];
		boolean isAdmin = (Boolean)grantedRight[1];
		
		if(grantedAuths.length == 0){
			throw new UsernameNotFoundException("用户<" + newUserName + ">没有任何权限！");
		}
		
		String isFirstLogin = user.getIsFirstLogin();
		// 是否启用，默认为true
		boolean enabled = true;
		// 是否过期, 默认为true并不过期
		boolean accountNonExpired = true;
		// 密码是否不过期, 默认为true并且密码不过期
		boolean credentialsNonExpired = true;
		// 用户是否没被锁定　默认为true并且没被锁定
		boolean accountNonLocked = true;
		
		// Admins skip both the lock check and the disabled flag, so userFlg never disables them.
		if(!isAdmin){
			if(user.getPwdErrorNum()==null){
				user.setPwdErrorNum(0L);
			}
			// At six or more stored errors the account is flagged "0", its counter reset and the
			// lock time stamped; a failed save is only printed, and the account is still returned
			// disabled from the in-memory flag.
			if(user.getPwdErrorNum()>=6){
				user.setUserFlg("0");
				user.setPwdErrorNum(0L);
				user.setLockedTime(new Date());
				try {
					userService.saveUser(user);
				} catch (ServiceException e) {
					e.printStackTrace();
				}
			}
			
			if ("0".equals(user.getUserFlg())) {
				enabled = false;
			}
		}
		
		
		// 构造UserDetails对象
		UserInfo userInfo = null;
		String password = user.getPassword();
		
		// 登录配置为1且为LDAP用户时，从LDAP中获取密码
		String ldapLogin = MessageUtil.getSysMessage("sys.sso.ldapLogin");
		// For LDAP users the password is read from the directory, using the suffix-stripped name.
		if("1".equals(ldapLogin) && "1".equals(user.getIsLdap())){
			password =  userDaoLdap.selectUserPasswordByUserName(newUserName);
		}
		
		if (username.endsWith(pass)) {
			userInfo =  new UserInfo(user.getUserName(), password + pass, enabled, accountNonExpired, credentialsNonExpired, accountNonLocked, grantedAuths);
		} else {
			userInfo =  new UserInfo(user.getUserName(), password, enabled, accountNonExpired, credentialsNonExpired, accountNonLocked, grantedAuths);
		}
		userInfo.setUserId(user.getUserId());
		userInfo.setUsername(user.getUserName());
		// 登录次数处理
		memoryLoginNum(user);
		
		userInfo.setUserRealName(user.getRealName());
		userInfo.setUserState(user.getStatus());
		userInfo.setIsFirstLogin(isFirstLogin);
		userInfo.setUserOrganId(user.getOrg().getOrgId());
		userInfo.setUserOrgCode(user.getOrg().getOrgCode());
		userInfo.setUserOrganName(user.getOrg().getOrgName());
		
		// 设置角色代码和ID相关信息
		setUserInfoRoleInfo(user, userInfo);
		
		userInfo.setPwd(pwd);
		
		// uid is the raw login name, suffix included, then "|" and a random UUID, so each load
		// gives a new value.
		StringBuilder str = new StringBuilder();
		str.append(username).append("|").append(UUID.randomUUID().toString());
		userInfo.setUid(str.toString());
		
		return userInfo;
	}

	/**
	 * Ids, codes and names come from one loop, so they line up by position; a user with no roles
	 * leaves all three unset.
	 */
	private void setUserInfoRoleInfo(User user, UserInfo userInfo) {
		StringBuilder roleIds = new StringBuilder();
		StringBuilder roleCodes = new StringBuilder();
		StringBuilder roleNames = new StringBuilder();
		for(Role role : user.getRoles()) {
			roleIds.append(role.getRoleId()).append(",");
			roleCodes.append(role.getRoleCode()).append(",");
			roleNames.append(role.getRoleName()).append(",");
		}
		
		if(roleIds.length() > 0) {
			userInfo.setUserRoleIds(roleIds.substring(0, roleIds.length() - 1));
		}
		if(roleCodes.length() > 0) {
			userInfo.setUserRoleCodes(roleCodes.substring(0, roleCodes.length() - 1));
		}
		if(roleNames.length() > 0) {
			userInfo.setUserRoleNames(roleNames.substring(0, roleNames.length() - 1));
		}
	}
	
	/**
	 * Roles reloaded here stay local, so the caller's User keeps its empty role set.
	 */
	private Object[] obtainGrantedAuthorities(User user) {
		Object[] grantRight = new Object[2];

		Set<GrantedAuthority> authSet = new HashSet<GrantedAuthority>();
		
		Set<Role> list = null;
		boolean isAdmin = false;
		
		// 用户对象未带角色时重新查询用户详情
		if ((user.getRoles() != null) && user.getRoles().size() > 0) {
			list = user.getRoles();
		} else {
			user = this.userService.getUserDetailByUserName(user.getUserName());
			list = user.getRoles();
		}
		
		for (Role ur : list) {
			authSet.add(new GrantedAuthorityImpl(ur.getRoleCode()));
			// An admFlg of "0" or "1" marks an admin; any other value, null included, does not.
			if("0".equals(ur.getAdmFlg()) || "1".equals(ur.getAdmFlg())){//角色中包含管理员角色时，视为管理员
				isAdmin = true;
			}
		}
		
		// The array comes from a HashSet, so its order is not fixed.
		grantRight[0] = authSet.toArray(new GrantedAuthority[authSet.size()]);
		grantRight[1] = isAdmin;
		
		return grantRight;
	}

	private void memoryLoginNum(User user) {
		Long loginNum = user.getLoginNum();
		// When isFirstLogin is "0" the count goes up by one, staying null if it was null; any
		// other value sets it to 1.
		if ("0".equals(user.getIsFirstLogin())) {
			if (loginNum != null) {
				loginNum = loginNum + 1;
			}
		} else {
			loginNum = 1L;
		}

		// 当密码第一次输入错误之后，错误次数为１
		if (user.getPwdErrorNum() != null && user.getPwdErrorNum() != 0) {
			// Each load raises the error counter (null or 0 becomes 1, otherwise plus one), and
			// the lock check reads it on the next load.
			user.setPwdErrorNum(user.getPwdErrorNum() + 1);
		} else {
			user.setPwdErrorNum(1L);
		}

		user.setLoginNum(loginNum);
		user.setLastLoginTime(new Date());

		// A failed save is only printed, so the login still goes ahead with the counters changed
		// in memory only.
		try {
			this.userService.saveUser(user);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}
	
	public void setUserService(UserService userService) {
		this.userService = userService;
	}
	
	public UserService getUserService() {
		return userService;
	}
}
