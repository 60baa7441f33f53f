/*
 * Declares user persistence. It covers lookups by id, with or without roles, by user name, with or
 * without detail, and by role or organ, optionally with a keyword. It also covers paged searches
 * of users or of users with roles, insert-or-update, batch deletion, a raw-list read of all users,
 * and UserDTO reads by organ.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.entity.UserDTO;

import java.util.List;
import java.util.Map;

public interface UserDao{
	public User selectUserById(String id);
	
    //查询用户的所有角色
	public User selectUserWithRolesById(String id);

	public Page selectUserByPage(Map<String, Object> queryMap, int pageNo,
			int sysPageSize, String orderByColumn, Boolean ascending);
	
	/**
	 * Same paging and sort arguments as selectUserByPage but a separate query that also pulls role
	 * data into the page.
	 */
	public Page selectUserAndRole(Map<String, Object> queryMap, int pageNo,
			int sysPageSize, String orderByColumn, Boolean ascending);

	public User insertOrUpdateUser(User user);

	public void deleteUserByIds(String[] userIds);

	/**
	 * Two user-name lookups are declared; this detail variant and selectUserByUserName below are
	 * separate queries.
	 */
	public User selectUserDetailByUserName(String username);

	public User selectUserByUserName(String username);

	public List<User> selectUserByRoleId(String roleId);

	public List<User> selectUserByOrgIdAndKeyWord(String parentId, String keyWord);

	public List<User> selectUserByOrgId(String orgId);

	/**
	 * Returns a raw List, so the element type is not fixed by this signature.
	 */
	public List selectExcelUserAll();

	/**
	 * 根据机构id查询所有用户
	 * @param orgId
	 * @return
	 */
	public List<UserDTO> selectUserDTOByOrgId(String orgId);
}
