/*
 * Declares role persistence and role-centred queries. It covers lookups by id, roleCode or user,
 * full and admin-only reads, and two paged searches. It also covers insert-or-update and batch
 * deletion, menus for a set of roles, and user-manager roles for a role. A further read returns a
 * role's granted menus, data rights and resource rights as string maps.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.entity.RoleDTO;
import com.valvito.rmplatform.security.entity.UserMenu;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface RoleDao{
	public Role selectRoleById(String id);

	public List<Role> selectRoleAll();
	
	public Role selectRoleByRoleCode(String roleCode);

	public Page selectRoleByPage(Map<String, Object> queryMap, int pageNo,
			int sysPageSize, String orderByColumn, Boolean ascending);
	
	/**
	 * Same arguments as the overload above plus a Set of Role objects passed into the paged query.
	 */
	public Page selectRoleByPage(Map<String, Object> queryMap, int pageNo,
			int sysPageSize, String orderByColumn, Boolean ascending,Set<Role> roles);

	public Role insertOrUpdateRole(Role role);

	public void deleteRoleByIds(String[] roleIds);

	public List<Role> selectRoleByUserId(String userId);
	
	public List<Role> selectAdminRoleAll();
	
	/**
	 * Returns a raw List, so the element type is not fixed by this signature, unlike
	 * selectRoleAll.
	 */
	public List selectExcelRoleAll();
	
	/**
	 * Takes an array of role ids, so menus for several roles are fetched in one call.
	 */
	public List<UserMenu> selectRoleMenu(String[] roleIds);

	/**
	 * 查询用户下角色权限分配用户管理员角色
	 * @param params
	 * @return
	 */
	public List<RoleDTO> selectUserMgrRole(String roleId, Map params);

	/**
	 * 角色授权，查询已拥有的菜单、数据权限、资源权限
	 * @return
	 */
	public List<Map<String, String>> selectResources(String roleId);

	/**
	 * A separate paged query from selectRoleByPage, taking the same query-map, paging and sort
	 * arguments.
	 */
	public Page selectRoleAndMgrRole(Map<String, Object> queryMap,
			int pageNo, int pageSize, String orderByColumn, Boolean ascending);
}
