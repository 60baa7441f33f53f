/*
 * Declares UserPortal persistence: lookup by id, insert-or-update with no return value, varargs
 * deletion, and UserPortalDTO reads for a user filtered by an isForPortal flag.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.security.entity.UserPortal;
import com.valvito.rmplatform.security.entity.UserPortalDTO;

import java.util.List;

public interface UserPortalDao {
	
	public UserPortal selectUserPortalById(String UserPortalId);

	public void insertOrUpdateUserPortal(UserPortal UserPortal);
	
	public void deleteUserPortal(String... UserPortalId);

	/**
	 * isForPortal is passed as a String, not a Boolean, so callers must send the form the query
	 * compares against.
	 */
	public List<UserPortalDTO> selectUserPortalByUserId(String userId, String isForPortal);
	


}
