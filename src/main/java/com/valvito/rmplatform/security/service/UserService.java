package com.valvito.rmplatform.security.service;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.entity.User;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 * @description 用户服务
 */ 
public interface UserService {

	/**
	 * Loads the user without roles. Use findUserWithRolesById when roles are needed.
	 */
	public User findUserById(String id);

	/**
	 * 获取User和Role对象的树
	 * @param userId
	 * @return
	 */
	public User findUserWithRolesById(String userId);
	
	/**
	 * Returns a raw Page. isAsc sets sort direction with orderBy.
	 */
	public Page findUserByPage(Map<String, Object> params, int PageNo,int PageSize, String orderBy, Boolean isAsc);
	
	/**
	 * Same paging arguments as findUserByPage, but returns users together with roles.
	 */
	public Page findUserAndRole(Map<String, Object> params, int PageNo,int PageSize, String orderBy, Boolean isAsc);
	
	/**
	 * 保存用户，Ldap用户则不保存密码信息。
	 * @param user
	 */
	public User saveUser(User user) throws ServiceException;
	
	/**
	 * Deletes every user id in the array.
	 */
	public void removeUserByIds(String[] userIds);
	
	/**
	 * 获取用户的详细信息，与getUserByUserNameWithLdap方法类似。
	 * 主要的区别是，此方法不向ldap中添加，只是更新，并且密码通过md5加密后保存到数据库中。
	 * 与getUserByUserName的区别是，此方法还会改变用户的上次登录时间并保存到数据库中与
	 * 验证此用户在当前登录用户管理的角色中是否可添加。
	 * @param userName
	 * @return
	 */
	public User getUserDetailByUserName(String userName);

	/**
	 * 获取<code>User<code/>的所有角色名称
	 * @param user
	 * @return 角色名称列表
	 */
	public String getAllRoleNameByUser(User user);

	/**
	 * 获取<code>User<code/>的所有角色编码
	 * @param user
	 * @return 角色编码列表
	 */
	public String getAllRoleCodeByUser(User user);

	/**
	 * 获取<code>User<code/>的所有角色ID
	 * @param user
	 * @return 角色ID列表
	 */
	public String getAllRoleIdByUser(User user);

	/**
	 * Saves the user and links every role id in the array. May throw ServiceException.
	 */
	public void saveUserAndUserRole(User user, String[] roleIds) throws ServiceException;

	/**
	 * Ldap用户新增功能，域用户如果不存在，则逻辑同Dap用户和普通用户一样（第一次登陆需要记录登陆时间）；
	 * 如果用户存在，因为用户表、Ldap、用户角色表中都已经有记录，为防止意外的数据一致性问题，
	 * 需要对用户表、用户角色中数据做严格的验证，确保用户有操作权限，并且用户角色中有默认角色记录，
	 * 如果不存在，则新增。
	 * @param userName 域用户账号或者Ldap默认账号（admin、guest等）
	 * @param password 域用户或者Ldap默认账号（admin、guest等）
	 * @param currentRoleId
	 */
	public void saveLdapUser(String userName, User user, String password, String currentRoleId);

	/**
	 * Takes the whole User rather than an id.
	 */
	public void removeLdapUser(User user);

	/**
	 * Looks up the LDAP password by user name.
	 */
	public String findLdapUserPasswordByUserName(String userName);

	/**
	 * Users holding the given role.
	 */
	public List<User> findUserByRoleId(String roleId);

	/**
	 * Users belonging to the given organ.
	 */
	public List<User> findUserByOrgId(String orgId);

	/**
	 * Narrows the organ's users by a keyword.
	 */
	public List<User> findUserByOrgIdAndKeyWord(String orgId, String keyWord);
	
	/**
	 * Array overload. The Set overload below takes separate sets of role ids to add and to remove.
	 */
	public void saveUserMgrRoles(String userId, String[] roleIds);

	/**
	 * 获取表格汇总报表的用户信息
	 * @return
	 */
	public List findExcelUserAll();

	/**
	 * 通过角色code关联用户
	 * @param userId已授权用户id，roleCodes授权角色code
	 * @return
	 */
	public void saveUserMgrRoleByCodes(String userId, List<String> roleCodes);

	/**
	 * 检查选中用户相关角色是否和没选用户的相关角色有互斥
	 * @param roleId已选择角色Id，roleMutexId互斥角色Id
	 * @return
	 */
	public String isExistRoleMutex(String roleId, String roleMutexId);

	/**
	 * 保存用户的管理角色
	 * @param userId
	 * @param addRoleIds
	 * @param removeRoleIds
	 */
	public void saveUserMgrRoles(String userId, Set<String> addRoleIds,
			Set<String> removeRoleIds);
}
