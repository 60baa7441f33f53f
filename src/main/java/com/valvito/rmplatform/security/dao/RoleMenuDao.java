/*
 * Stores role-menu links one at a time, lists menu ids for a role, and removes links by role id or
 * by menu id.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.security.entity.RoleMenu;

import java.util.List;

public interface RoleMenuDao {
	
	public RoleMenu insertOrUpdateRoleMenu(RoleMenu roleMenu);
	
	public List<String> selectMenuIdByRoleId(String roleId);
    
	public void deleteByRoleId(String roleId);

	public void deleteByMenuId(String menuId);

	
	
}
