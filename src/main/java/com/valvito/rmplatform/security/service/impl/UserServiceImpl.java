/*
 * Service layer for user accounts: lookups and paging go to a UserDao, user-to-role links are
 * written through a UserRoleDao, and account changes are copied into an LDAP directory through
 * UserDaoLdap when the sys.sso.ldapLogin setting is "1". Role assignment either replaces a user's
 * links outright (delete all, then insert) or applies a diff (insert additions, then delete
 * removals). The three role-string getters join a user's roles into a comma-separated string and
 * reload the user by name when the given object has no roles. A DataAccessException during a user
 * save is turned into a ServiceException.
 */
package com.valvito.rmplatform.security.service.impl;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.dao.RoleDao;
import com.valvito.rmplatform.security.dao.UserDao;
import com.valvito.rmplatform.security.dao.UserRoleDao;
import com.valvito.rmplatform.security.dao.ldap.UserDaoLdap;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.entity.UserRole;
import com.valvito.rmplatform.security.service.RoleService;
import com.valvito.rmplatform.security.service.UserService;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.dao.DataAccessException;

public class UserServiceImpl implements UserService {
	private UserDao userDao;
	
	private RoleDao roleDao;

	private UserRoleDao userRoleDao;
	
	/**
	 * Used only by the LDAP methods; the writes through it happen only when sys.sso.ldapLogin is
	 * "1".
	 */
	private UserDaoLdap userDaoLdap;
	
	private RoleService roleService;
	
	public UserDaoLdap getUserDaoLdap() {
		return userDaoLdap;
	}

	public void setUserDaoLdap(UserDaoLdap userDaoLdap) {
		this.userDaoLdap = userDaoLdap;
	}

	public RoleService getRoleService() {
		return roleService;
	}

	public void setRoleService(RoleService roleService) {
		this.roleService = roleService;
	}

	@Override
	public User findUserById(String userId) {
		return userDao.selectUserById(userId);
	}
	
	@Override
	public User findUserWithRolesById(String userId){
		return userDao.selectUserWithRolesById(userId);
	}

	@Override
	public Page findUserByPage(Map<String, Object> params, int pageNo, int pageSize,
			String orderBy, Boolean isAsc) {
		return userDao.selectUserByPage(params, pageNo, pageSize, orderBy,
				isAsc);
	}
	
	@Override
	public Page findUserAndRole(Map<String, Object> params, int pageNo,
			int pageSize, String orderBy, Boolean isAsc){
		return userDao.selectUserAndRole(params, pageNo, pageSize, orderBy, isAsc);
	}

	/**
	 * Returns the same object it was given once insertOrUpdateUser has run; a DataAccessException
	 * is printed and replaced by a ServiceException built from a message only.
	 */
	@Override
	public User saveUser(User user) throws ServiceException {
		try {
			userDao.insertOrUpdateUser(user);
			return user;
		} catch (DataAccessException e) {
			e.printStackTrace();
			throw new ServiceException("保存用户表时发生异常");
		}
	}

	@Override
	public void removeUserByIds(String[] userIds) {
		userDao.deleteUserByIds(userIds);
	}

	@Override
	public User getUserDetailByUserName(String userName) {
		return userDao.selectUserDetailByUserName(userName);
	}
	
	/**
	 * 获取用户角色名称
	 * @param user
	 * @return
	 */
	@Override
	public String getAllRoleNameByUser(User user){
		// Throws only when both name and id are empty strings; null values pass this check.
		if("".equals(user.getUserName()) && "".equals(user.getUserId())){
			throw new RMPRuntimeException();
		}
		String roleNames = "";
		// A user with an empty role set is reloaded by user name, so the name must be set for this
		// fallback to find the roles.
		if(!user.getRoles().isEmpty()){
			Iterator<Role> it = user.getRoles().iterator();
			while(it.hasNext()){
				Role role = it.next();
				roleNames+=role.getRoleName()+",";
			}
		} else {
			user = userDao.selectUserDetailByUserName(user.getUserName());
			Iterator<Role> it = user.getRoles().iterator();
			while(it.hasNext()){
				Role role = it.next();
				roleNames+=role.getRoleName()+",";
			}
		}
		// Drops the trailing comma: roles Admin and Audit build "Admin,Audit," and return
		// "Admin,Audit"; no roles returns the empty string.
		if(roleNames!=null && roleNames.trim().length()>0){
			roleNames = roleNames.trim().substring(0,roleNames.length()-1);
		}
		return roleNames;
	}
	
	/**
	 * 获取用户角色ID
	 * @param user
	 * @return
	 */
	@Override
	public String getAllRoleIdByUser(User user){
		// Same flow as getAllRoleNameByUser, joining role ids instead of names.
		if("".equals(user.getUserName()) && "".equals(user.getUserId())){
			throw new RMPRuntimeException();
		}
		String roleId = "";
		if(!user.getRoles().isEmpty()) {
			Iterator<Role> it = user.getRoles().iterator();
			while(it.hasNext()){
				Role role = it.next();
				roleId += role.getRoleId() + ",";
			}
		} else{
			user = userDao.selectUserDetailByUserName(user.getUserName());
			Iterator<Role> it = user.getRoles().iterator();
			while(it.hasNext()){
				Role role = it.next();
				roleId += role.getRoleId() + ",";
			}
		}
		if(roleId != null && roleId.trim().length()>0){
			roleId = roleId.trim().substring(0, roleId.length()-1);
		}
		return roleId;
	}
	
	/**
	 * Same flow again, joining role codes into the comma-separated form that isExistRoleMutex
	 * splits.
	 */
	@Override
	public String getAllRoleCodeByUser(User user){
		if("".equals(user.getUserName()) && "".equals(user.getUserId())){
			throw new RMPRuntimeException();
		}
		String roleCode = "";
		if(!user.getRoles().isEmpty()) {
			Iterator<Role> it = user.getRoles().iterator();
			while(it.hasNext()){
				Role role = it.next();
				roleCode += role.getRoleCode() + ",";
			}
		} else{
			user = userDao.selectUserDetailByUserName(user.getUserName());
			Iterator<Role> it = user.getRoles().iterator();
			while(it.hasNext()){
				Role role = it.next();
				roleCode += role.getRoleCode() + ",";
			}
		}
		
		if(roleCode != null && roleCode.trim().length()>0){
			roleCode = roleCode.trim().substring(0, roleCode.length()-1);
		}
		return roleCode;
	}

	/**
	 * Saves the user, then replaces all its role links with the given ids, skipping null or empty
	 * entries; the links use the id on the object insertOrUpdateUser returns.
	 */
	@Override
	public void saveUserAndUserRole(User user, String[] role)
			throws ServiceException {
		try {
			User nowUser = userDao.insertOrUpdateUser(user);

			// Existing links go first, so the array becomes the user's whole role set; an array
			// holding only empty ids leaves the user with no roles.
			userRoleDao.deleteUserRoleByUserId(nowUser.getUserId());

			for(String roleId : role) {
				if(StringUtil.isNotNullOrEmpty(roleId)) {
					UserRole userRole = new UserRole();
					userRole.setUserId(nowUser.getUserId());
					userRole.setRoleId(roleId);
					
					userRoleDao.insertOrUpdateUserRole(userRole);
				}
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
			throw new ServiceException("保存用户表时发生异常");
		}
	}
	
	public UserDao getUserDao() {
		return userDao;
	}

	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	public UserRoleDao getUserRoleDao() {
		return userRoleDao;
	}

	public void setUserRoleDao(UserRoleDao userRoleDao) {
		this.userRoleDao = userRoleDao;
	}
	
	@Override
	public void saveLdapUser(String userId,User ldapUser,String isLdap,String isLdapOld) {
		
		// Nothing below writes to LDAP unless this setting is "1".
		String ldapLogin = MessageUtil.getSysMessage("sys.sso.ldapLogin");
		// One fixed password value is swapped for another before the LDAP write; the caller's
		// object is changed in place.
		if("password".equals(ldapUser.getPassword())){                //如果密码为默认密码，则将该用户的默认密码存入到LDAP
			ldapUser.setPassword("000000");
		}
		if("1".equals(ldapLogin)){
			// A non-empty userId means an update: the old and new isLdap flags choose update (1 to
			// 1), delete (1 to 0) or insert (0 to 1), and 0 to 0 does nothing.
			if(!StringUtil.isNullOrEmpty(userId) && userId != ""){  //更新用户时更新LDAP
				if("1".equals(isLdapOld)&& "1".equals(isLdap)){
					userDaoLdap.updateUser(ldapUser);
				}else if("1".equals(isLdapOld)&& "0".equals(isLdap)){
					userDaoLdap.deleteUserById(userId);
				}else if("0".equals(isLdapOld)&& "1".equals(isLdap)){
					userDaoLdap.insertUser(ldapUser);
				}
			}else{              //添加用户时添加LDAP
				if("1".equals(isLdap)){
					userDaoLdap.insertUser(ldapUser);
				}
				 
			}
		}
	}

	
	@Override
	public void removeLdapUser(User user){    //删除用户时删除Ldap中该用户数据
		// Deletes the LDAP entry only when LDAP login is on and the user is flagged as an LDAP
		// user.
		String ldapLogin = MessageUtil.getSysMessage("sys.sso.ldapLogin");
		if("1".equals(ldapLogin) && "1".equals(user.getIsLdap())){
			userDaoLdap.deleteUserById(user.getUserId());
		}
	}
	
	/**
	 * 根据用户名获得LDAP中的密码
	 */
	@Override
	public String findLdapUserPasswordByUserName(String userName){
		return userDaoLdap.selectUserPasswordByUserName(userName);
	}

	@Override
	public List<User> findUserByRoleId(String roleId) {
		return userDao.selectUserByRoleId(roleId);
	}

	@Override
	public List<User> findUserByOrgId(String orgId) {
		return userDao.selectUserByOrgId(orgId);
	}
	
	@Override
	public List<User> findUserByOrgIdAndKeyWord(String orgId,String keyWord){
		return userDao.selectUserByOrgIdAndKeyWord(orgId,keyWord);
	}

	/**
	 * Deletes all existing links, then inserts one link per non-empty id; the user row itself is
	 * not touched.
	 */
	@Override
	public void saveUserMgrRoles(String userId, String[] roleIds) {
		userRoleDao.deleteUserRoleByUserId(userId);
		for(String roleId : roleIds) {
			if(StringUtil.isNotNullOrEmpty(roleId)) {
				UserRole userRole = new UserRole();
				userRole.setUserId(userId);
				userRole.setRoleId(roleId);
				userRoleDao.insertOrUpdateUserRole(userRole);
			}
		}
	}

	/**
	 * Inserts run before deletes, so a role id found in both sets ends up removed; empty ids are
	 * skipped on insert, but every removeIds entry is passed on as given.
	 */
	@Override
	public void saveUserMgrRoles(String userId, Set<String> addIds,
			Set<String> removeIds) {

		// 先插入新角色
		for (String roleId : addIds) {
			if (StringUtil.isNotNullOrEmpty(roleId)) {
				UserRole userRole = new UserRole();
				userRole.setUserId(userId);
				userRole.setRoleId(roleId);
				userRoleDao.insertOrUpdateUserRole(userRole);
			}
		}
		// 再删除旧角色
		for (String roleId : removeIds) {
			userRoleDao.deleteUserRoleByUserIdAndRoleId(userId, roleId);
		}

	}

	@Override
	public List findExcelUserAll() {
		return userDao.selectExcelUserAll();
	}
	
	/**
	 * 根据用户名和角色代码为用户分配角色
	 */
	@Override
	public void saveUserMgrRoleByCodes(String userName, List<String> roleCodes) {
		// Replaces all role links of the user found by name; each code is turned into a role id
		// through RoleDao.
		User user = userDao.selectUserByUserName(userName);
		userRoleDao.deleteUserRoleByUserId(user.getUserId());
		for (String roleCode : roleCodes) {
			Role role = roleDao.selectRoleByRoleCode(roleCode);
			UserRole userRole = new UserRole();
			userRole.setUserId(user.getUserId());
			userRole.setRoleId(role.getRoleId());
			userRoleDao.insertOrUpdateUserRole(userRole);
		}
	}

	public void setRoleDao(RoleDao roleDao) {
		this.roleDao = roleDao;
	}

	public RoleDao getRoleDao() {
		return roleDao;
	}
	
	/**
	 * Returns one warning line per conflicting pair, or an empty string; names[i] labels codes[i],
	 * so the two lists must match by position.
	 */
	@Override
	public String isExistRoleMutex(String roleCodes, String roleNames) {
		String[] codes = roleCodes.split(",");
		String[] names = roleNames.split(",");
		Map<String, Map<String, String>> rmMap = roleService.findRoleMutexAll();
		StringBuffer sb = new StringBuffer();
		if(rmMap!=null && rmMap.size()>0){
			// Checks each unordered pair once: codes A,B,C test (A,B), (A,C) and (B,C).
			for(int i=0;i<codes.length-1;i++){
				for(int j=i+1;j<codes.length;j++){
					// Only the earlier code's row is read, so a conflict is found when the table
					// lists the later code under the earlier one.
					Map<String, String> map = rmMap.get(codes[i]);
					if(map!=null && map.get(codes[j])!=null){
						sb.append("【"+names[i]+"】与【"+names[j]+"】不允许同时授予同一用户！\n");
					}
				}
			}
		}
		return sb.toString();
	}

}
