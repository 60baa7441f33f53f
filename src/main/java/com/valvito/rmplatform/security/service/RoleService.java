/*
 * Declares role management: lookups by id, code or user, paged searches, save and delete, and
 * granting menus and resources to a role from RightDTO check states. It also covers role-to-role
 * relations and mutual exclusions. Several members use raw Page, List or Map types, so callers
 * cast element types themselves. Only saveRole and saveRoleAndToCurrentAdminRole declare the
 * checked ServiceException.
 */
package com.valvito.rmplatform.security.service;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.entity.RightDTO;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.entity.RoleDTO;
import com.valvito.rmplatform.security.entity.RoleMutex;
import com.valvito.rmplatform.security.entity.RoleRelation;
import com.valvito.rmplatform.security.entity.UserMenu;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface RoleService {
	
	public Role findRoleById(String id);
	
	public List<Role> findRoleAll();
	
	/**
	 * 根据角色编码加载角色信息
	 * @param roleCode
	 * @return
	 */
	public Role findRoleByRoleCode(String roleCode);
	

	/**
	 * Paged search without a role restriction; the overload that follows takes the same arguments
	 * plus a set of managed roles.
	 */
	public Page findRoleByPage(Map<String, Object> params,int pageNo, int pageSize, String orderBy, Boolean asc);
	
	/**
	 * 根据当前登录用户的权限来查询用户管理员管理的角色查询角色信息
	 * @param params
	 * @param pageNo
	 * @param pageSize
	 * @param orderBy
	 * @param asc
	 * @return
	 */
	public Page findRoleByPage(Map<String, Object> params,int pageNo, int pageSize, String orderBy, Boolean asc, Set<Role> managedRoles);
	
	/**
	 * 保存角色数据
	 * @param role
	 * @return
	 */
	public Role saveRole(Role role) throws ServiceException;

	public void removeRoleByIds(String[] roleIds);

	/**
	 * 根据角色ID加载其对应的角色信息
	 * @param roleId
	 * @return
	 */
	public List<Role> findRoleByRoleId(String roleId);
	
	/**
	 * 根据用户ID加载其对应的角色信息
	 * @param userId
	 * @return
	 */
	public List<Role> findRoleByUserId(String userId);
	
	/**
	 * 保存角色授权
	 * @param checkeds 此角色的所有权限数据的选中状态
	 * @param roleId
	 * @return
	 */
	public void saveRight(List<RightDTO> checkeds, String roleId);
	
	/**
	 * Takes only a parent menu id and a role id, without the RightDTO argument that
	 * saveRightToDefaultRole takes.
	 */
	public void saveDefaultRight(String parentMenuId, String roleId);
	
	/**
	 * 保存权限到默认角色角色中
	 * @param parentMenuId 需要保存的功能点的父级菜单节点或者功能点的id
	 * @param right
	 */
	public void saveRightToDefaultRole(String parentMenuId, RightDTO right);
	
	/**
	 * saveRoleRelation and saveRoleRelationOnly share one signature, an array of role ids plus one
	 * role id, so the method name alone selects the behaviour.
	 */
	public void saveRoleRelation(String[] roleIds, String roleId);
	
	public void saveRoleRelationOnly(String[] roleIds, String roleId);
	
	/**
	 * Same array-plus-role-id shape as the relation savers; RoleMutex data is read back by role
	 * code through findRoleMutexByRoleCode, findRoleMutex and findRoleMutexAll.
	 */
	public void saveRoleMutex(String[] roleIds, String roleId);
	
	public List<RoleRelation> findRoleRelationByRoleId(String roleId);
	
	/**
	 * Returns bare id strings rather than menu objects; findResourceIdByRoleId does the same for
	 * resources.
	 */
	public List<String> findMenuIdByRoleId(String roleId);
	
	public List<String> findResourceIdByRoleId(String roleId);
	/**
	 * 查询当前用户管理的角色信息（通过授权）
	 * @return
	 */
	public Set<Role> findCurrentUserRelationRoles();
	
	/**
	 * 根据用户userId,管理角色roleId查询用户管理的角色信息（通过授权）
	 * @return
	 */
	public Set<Role> findCurrentUserRelationRoles(String userId, String roleId);
	
	/**
	 * 根据用户当前管理角色ID加载直接管理角色信息
	 * @param currentRoleId
	 * @return
	 */
	public List<RoleDTO> findUserMgrRole(String currentRoleId, Map params);
	
	public Role saveRoleAndToCurrentAdminRole(Role role) throws ServiceException;

	public List findExcelRoleAll();
	
	/**
	 * 通过角色Code授权角色
	 * @param roleIds
	 * @param roleId
	 * @return
	 */
	public void saveRoleRelationByCode(List<String> roleIds, String roleId);


	/**
	 * 根据角色ID查询菜单（包含递归）
	 * @param roleId
	 * @return
	 */
	public List<UserMenu> findRoleMenu(String[] roleId);


	public List<RoleMutex> findRoleMutexByRoleCode(String roleCode);
	
	public RoleMutex findRoleMutex(String roleCode, String roleCode1);
	
	/**
	 * Answers with a String rather than a boolean, taking the user id, the current role id, a role
	 * code and fromtype as given.
	 */
	public String isExistRoleAccredit(String userId, String currentRoleId,String roleCode, String fromtype);
	
	/**
	 * Result is keyed by String at two levels, unlike the list and single-pair mutex lookups
	 * above.
	 */
	public Map<String, Map<String, String>> findRoleMutexAll();
	/**
	 * 根据角色ID查询资源权限
	 * @param roleId
	 * @return
	 */
	public List<Map<String, String>> findResource(String roleId);

	public Page findRoleAndMgrRole(Map<String, Object> params, int pageNo, int pageSize, String orderBy,Boolean asc);

	public Map<String, String> findResources();
	
}
