/*
 * Declares user-role link persistence: saving one link, deleting by user, by several roles or by a
 * user and role pair, listing user ids for a role, and reading all links.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.security.entity.UserRole;

import java.util.List;

public interface UserRoleDao{

	public UserRole insertOrUpdateUserRole(UserRole userRole);
	

	public void deleteUserRoleByUserId(String userId);
	
	/**
	 * Takes an array, so links for many roles are removed in one call.
	 */
	public void deleteUserRoleByRoleIds(String[] roleId);
	
	/**
	 * Returns a list of String values rather than UserRole entities; the extra roleRText argument
	 * is passed into the query.
	 */
	public List<String> findUserRoleByRoleId(String roleId, String roleRText);
    
	public List<UserRole> findUserRoleAll();
       
	public void deleteUserRoleByUserIdAndRoleId(String userId, String roleId);
}
