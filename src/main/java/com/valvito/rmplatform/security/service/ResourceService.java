package com.valvito.rmplatform.security.service;

import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.entity.Resource;

import java.util.List;

/**
 * Resource nodes and role permissions on menus and page elements.
 */
public interface ResourceService {

	/**
	 * 判断指定角色在指定菜单和指定页面元素上的权限
	 * @param roleId
	 * @param menuId
	 * @param resourceId
	 * @return
	 */
	public boolean getTransPageElementRight(String roleId, String menuId, String resourceId);
	
	/**
	 * 通过菜单id，查询此菜单下已分配的资源节点
	 * @param menuId 菜单ID
	 * @return
	 */
	public Resource findResourceById(String menuId);
	
	/**
	 * 根据页面元素类型与父ID获取资源节点
	 * @param pageEleType
	 * @param parentId
	 * @return
	 */
	Resource findResourceByPageEleTypeAndPId(String pageEleType, String parentId);
	
	/**
	 * Saves a resource and may throw ServiceException.
	 */
	public Resource saveResource(Resource resource) throws ServiceException;
	
	/**
	 * 保存功能点，并均分配给管理员角色。
	 * @param resource 需要保存的功能点或者功能点子节点
	 * @return
	 */
	public Resource saveResourceAndToAdminRole(Resource resource) throws ServiceException;
	
	/**
	 * Removes one resource by id.
	 */
	public void removeResourceById(String id);
	
	/**
	 * Takes both a menu id and a page id to locate the resource.
	 */
	public Resource findResourceAllByMenuIdAndParent(String menuId, String pageId);
	
	/**
	 * Direct children of the given parent id.
	 */
	public List<Resource> findResourceByParentId(String parentId);
	
	/**根据菜单ID加载功能点
	 * @param menuId
	 * @return
	 */
	public List<Resource> findResourceByMenuId(String menuId);
	
	/**加载所有功能点
	 * @return
	 */
	public List<Resource> findResource();

	/**
	 * Returns resources as a list, like findResource.
	 */
	public List<Resource> findResourceWithcode();
}
