/*
 * Service for security resources (menu and page element permissions) that delegates queries to
 * ResourceDao. It uses RoleResourceDao and RoleDao to keep role-resource links in step with saves
 * and deletes. Save failures of type DataAccessException are printed and rethrown as
 * ServiceException. saveResourceAndToAdminRole links a saved resource to each role that
 * roleDao.selectAdminRoleAll returns, and removeResourceById deletes the resource and then its
 * links.
 */
package com.valvito.rmplatform.security.service.impl;

import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.dao.ResourceDao;
import com.valvito.rmplatform.security.dao.RoleDao;
import com.valvito.rmplatform.security.dao.RoleResourceDao;
import com.valvito.rmplatform.security.entity.Resource;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.entity.RoleResource;
import com.valvito.rmplatform.security.service.ResourceService;

import java.util.Iterator;
import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * 安全资源表Server实现类
 * 
 */
public class ResourceServiceImpl implements ResourceService {

	private ResourceDao resourceDao;
	private RoleResourceDao roleResourceDao;
	private RoleDao roleDao;
	
	public RoleDao getRoleDao() {
		return roleDao;
	}

	public void setRoleDao(RoleDao roleDao) {
		this.roleDao = roleDao;
	}

	public RoleResourceDao getRoleResourceDao() {
		return roleResourceDao;
	}

	public void setRoleResourceDao(RoleResourceDao roleResourceDao) {
		this.roleResourceDao = roleResourceDao;
	}

	public void setResourceDao(ResourceDao resourceDao) {
		this.resourceDao = resourceDao;
	}

	/**
	 * 查询安全资源表
	 * 
	 * @param uuid
	 *            主键
	 * @return Resource
	 */
	public Resource findResourceById(String uuid) {
		return  resourceDao.selectResourceById(uuid);
	}

	/**
	 * 保存安全资源表
	 * 
	 */
	public Resource saveResource(Resource resource) throws ServiceException {    	
        try {        		
        		// The same object that was passed in is returned, and the DAO's result is not
        		// used.
        		resourceDao.insertOrUpdateResource(resource);        		
            return resource;
        } catch (DataAccessException e) {
        	e.printStackTrace();
            // Only DataAccessException is wrapped; other runtime exceptions pass through
            // unchanged.
            throw new ServiceException("保存安全资源表时发生异常");
        }
	}


	/**
	 * 保存安全资源，并将其授予所有管理员角色
	 */
	public Resource saveResourceAndToAdminRole(Resource resource) throws ServiceException  {
		
		try {        		
    		resourceDao.insertOrUpdateResource(resource);        		
        } catch (DataAccessException e) {
        	e.printStackTrace();
            throw new ServiceException("保存安全资源表时发生异常");
        }
	
        //重新将所有管理员的权限加上这个值
		List<Role> adminRoles = roleDao.selectAdminRoleAll();
		for (Iterator iterator = adminRoles.iterator(); iterator.hasNext();) {
			Role role = (Role) iterator.next();
			// Uses the resource's resId as it stands after the save call. insertOrUpdate keeps
			// repeat calls for an existing role-resource pair from adding duplicates.
			RoleResource roleResource = new RoleResource(role.getRoleId(),resource.getResId());
			roleResourceDao.insertOrUpdateRoleResource(roleResource);
		}
		
		return resource;
	
	}

	/**
	 * 删除安全资源表
	 * 
	 */
	public void removeResourceById(String uuid) {		
		//删除资源及资源角色关联信息
		resourceDao.deleteResourceById( uuid ) ;
        // Runs after the resource delete as a separate DAO call, so a failure here leaves links to
        // a resource that is already gone.
        roleResourceDao.deleteByResourceId( uuid );
	}

	/**
	 * 根据参数查找唯一资源记录
	 */
	public Resource findResourceAllByMenuIdAndParent(String menuId, String parentResId) {		
		return resourceDao.selectResourceAllByMenuIdAndParent(menuId, parentResId);
	}

	/**
	 * 根据父资源id查所有资源列表
	 */
	public List<Resource> findResourceByParentId(String resId) {
		return resourceDao.selectResourceByParentId(resId);
	}

	/**
	 * 根据菜单id查所有资源列表
	 */
	public List<Resource> findResourceByMenuId(String menuId) {
		return resourceDao.selectResourceByMenuId(menuId);
	}

	/**
	 * 获得某交易某页面元素的权限
	 */
	public boolean getTransPageElementRight(String transId,String pageElementId, String roleIds) {
    	// roleIds is one string passed to the DAO unchanged, and the answer says whether those
    	// roles may use the element on that transaction page.
    	return resourceDao.getTransPageElementRight(transId,pageElementId, roleIds);
	}
	
	/**
	 * 根据页面元素类型和父资源id查询资源
	 */
	public Resource findResourceByPageEleTypeAndPId(String pageEleType,String parentResId){
    	return resourceDao.selectResourceByPageEleTypeAndPId(pageEleType, parentResId);
	}

	public List<Resource> findResource() {		
		return resourceDao.selectResource();
	}

	public List<Resource> findResourceWithcode() {		
		return resourceDao.selectResourceWithcode();
	}
    
}
