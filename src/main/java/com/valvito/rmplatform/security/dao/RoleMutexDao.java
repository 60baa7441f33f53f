/*
 * Declares persistence for RoleMutex pairs: insert-or-update, deletion by either side's code, and
 * lookups by roleCode, by one pair, or of all pairs.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.security.entity.RoleMutex;

import java.util.List;

public interface RoleMutexDao {
	
	public void insertOrUpdateRoleMutex(RoleMutex roleMutex);

	public void deleteRoleMutexByRoleCode(String roleCode);

	public void deleteRoleMutexByRoleMutexCode(String roleCode);
		
	public List<RoleMutex> findRoleMutexByRoleCode(String roleCode);

	/**
	 * Takes both codes and returns one RoleMutex, for checking a single pair.
	 */
	public RoleMutex findRoleMutex(String roleCode, String roleMutexCode);

	public List<RoleMutex> findRoleMutexAll();
	
}
