/*
 * Declares menu operations: lookups by id, code, parent, role or type, saving and reordering,
 * removal, moving a node to a new parent, and building RightDTO rows from role and menu ids for
 * role authorization. Callers receive menus as UserMenu entities and rights as RightDTO values.
 */
package com.valvito.rmplatform.security.service;

import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.entity.RightDTO;
import com.valvito.rmplatform.security.entity.UserMenu;

import java.util.List;

public interface MenuService {

	public UserMenu findMenuById(String id);
	
	public List<UserMenu> findMenuAll();

	public List<UserMenu> findShortcutMenu();
	
	/**
	 * saveMenu, saveMenuByIds and saveMenuAndToAdminRole are the only members here that declare
	 * the checked ServiceException, so callers of these three must handle it.
	 */
	public UserMenu saveMenu(UserMenu menu) throws ServiceException;
	
	public void saveMenuByIds(Integer[] menuOrders, String[] ids) throws ServiceException;
	
	public Long findMaxOrder(UserMenu menu);
	
	public void removeMenuById(String id);
	
	public List<UserMenu> findMenuAllByParentId(String parentId);
	
	/**
	 * 根据角色ID获取菜单权限结构
	 * @param roleId
	 * @return
	 */
	public List<UserMenu> findMenusByRoleId(String roleId);
	
	/**
	 * 根据菜单编码获取菜单
	 * @param menuCodem
	 * @return
	 */
	public UserMenu findMenuByMenuCode(String menuCodem );

	public UserMenu saveMenuAndToAdminRole(UserMenu parentMenu) throws ServiceException;

	public void saveMoveMenu(String focusNodeId, String parentNodeId, String originalNodeId);
	
	/**
	 * 根据角色和菜单获取权限数据，用于角色授权
	 * @param roleIds
	 * @param menuIds
	 * @param userId
	 * @return
	 */
	public List<RightDTO> findRightOrCheck(List<String> roleIds, List<String> menuIds, String userId);
	
	public List<UserMenu> findMenusByMenuType(String menuType);

	public String findAsOfDate();
}
