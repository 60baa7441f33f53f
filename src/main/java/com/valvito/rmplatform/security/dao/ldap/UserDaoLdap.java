package com.valvito.rmplatform.security.dao.ldap;

import com.valvito.rmplatform.security.entity.User;

import java.util.List;

/**
 * Ldap用户管理数据访问接口
 * 
 *
 */
public interface UserDaoLdap {
	
	/**
	 * 通过用户Id查询用户详细信息
	 * @param UserId
	 * @return User
	 */
	public User selectUserById(String UserId);

	
	/**
	 * 在LDAP中插入一条用户信息
	 * @param user
	 * @return User
	 */
	public User insertUser(User user);
	
	/**
	 * 在LDAP中修改一条用户信息
	 * @param user
	 * @return User
	 */
	public User updateUser(User user);
	
	
	/**
	 * 在LDAP中删除一条用户信息
	 * @param uuids
	 */
	public void deleteUserByIds(String[] uuids);
	
	/**
	 * 通过用户Id在LDAP中删除一条用户信息
	 * @param userId
	 */
	public void deleteUserById(String userId);

	
	/**
	 * 验证用户名和用户全名是否重复
	 * @param userName
	 * @return
	 */
	public List<User> selectUserDetailByUserName(String userName);

	/**
	 * 用户认证
	 * @param userName
	 * @return  String
	 */
	public String selectUserPasswordByUserName(String userName);
}
