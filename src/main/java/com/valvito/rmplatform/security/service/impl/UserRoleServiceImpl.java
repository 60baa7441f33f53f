/*
 * Saves user-role rows through UserRoleDao and deletes all roles of a user by user id. The DAO is
 * set by a setter.
 */
package com.valvito.rmplatform.security.service.impl;

import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.dao.UserRoleDao;
import com.valvito.rmplatform.security.entity.UserRole;
import com.valvito.rmplatform.security.service.UserRoleService;

import org.springframework.dao.DataAccessException;

public class UserRoleServiceImpl implements UserRoleService
{
	private UserRoleDao userRoleDao;

	@Override
	public UserRole saveUserRole(UserRole userRole) throws ServiceException
	{
		// Returns the same object it was given. A DataAccessException is printed and rethrown as a
		// ServiceException without its cause, while other runtime exceptions pass through
		// unchanged.
		try
		{
			userRoleDao.insertOrUpdateUserRole(userRole);

			return userRole;
		}
		catch (DataAccessException e)
		{
			e.printStackTrace();

			throw new ServiceException("保存用户角色表时发生异常");
		}
	}

	public void setUserRoleDao(UserRoleDao userRoleDao)
	{
		this.userRoleDao = userRoleDao;
	}

	@Override
	public void removeUserRoleByUserId(String userId)
	{
		userRoleDao.deleteUserRoleByUserId(userId);
	}

}
