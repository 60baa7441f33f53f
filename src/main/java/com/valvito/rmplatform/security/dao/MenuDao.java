package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.security.entity.UserMenu;

import java.util.List;

/**
 * Persistence contract for the menu tree, where siblings under a parent are kept in order by a
 * tree order value.
 */
public interface MenuDao{
	public UserMenu selectMenuById(String id);

	public List<UserMenu> selectMenuAll();
	
	public List<UserMenu> selectShortcutMenu();

	public UserMenu insertOrUpdateMenu(UserMenu menu);

	public void deleteMenuById(String id);

	/**
	 * Returns a Long object, so callers must handle a null result when the target has no children.
	 */
	public Long findMaxOrder(UserMenu toTreeEntity);
	
	/**
	 * 移动节点
	 * @param srcTreeEntity
	 */
	public void moveNode(UserMenu srcTreeEntity);
	
	/**
	 * 向下移动节点
	 * @param srcTreeEntity
	 * @param tgtTreeEntity
	 * @param treeOrder
	 * @param targetOrder
	 * @param parentId
	 */
	public void downNode(UserMenu srcTreeEntity,UserMenu tgtTreeEntity,Long treeOrder,Long targetOrder,String parentId);
	/**
	 * 向上移动节点
	 * @param srcTreeEntity
	 * @param tgtTreeEntity
	 * @param treeOrder
	 * @param targetOrder
	 * @param parentId
	 */
	public void upNode(UserMenu srcTreeEntity,UserMenu tgtTreeEntity,Long treeOrder,Long targetOrder,String parentId);
	/**
	 * 根据父节点查询所有的菜单
	 * @param parentId
	 * @return
	 */
	public List<UserMenu> selectMenuAllByParentId(String parentId);
	//根据角色ID查询菜单集合
	public List<UserMenu> selectMenusByRoleId(String roleId);

	/**
	 * 根据menuCode查询菜单
	 * @param menuCode
	 * @return
	 */
	public UserMenu selectMenuByMenuCode(String menuCode);

	public List<UserMenu> selectMenusByMenuType(String type);
}
