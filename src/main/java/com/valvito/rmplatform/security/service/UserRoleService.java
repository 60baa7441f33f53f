/*
 * Declares saving one user-role link, which may throw ServiceException, and removing links by user
 * id.
 */
package com.valvito.rmplatform.security.service;

import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.entity.UserRole;

public interface UserRoleService {

	public UserRole saveUserRole(UserRole userRole) throws ServiceException;

	public void removeUserRoleByUserId(String userId);
}
