/*
 * Reads and maintains a tree of UserMenu entities, where each menu points to its parentMenu and
 * holds a displayOrder among its siblings. Queries return menus with status "1", shortcut menus,
 * the children of a parent, the menus linked to a role, and menus found by code or type.
 * Reordering uses HQL bulk updates. Siblings are first shifted by one, and only then is the moved
 * node's own displayOrder written, so the shift must run before that final assignment.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.security.dao.MenuDao;
import com.valvito.rmplatform.security.entity.UserMenu;
import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * 菜单信息DAO
 * 
 */

public class MenuDaoImpl extends BaseDao<UserMenu> implements MenuDao {
	
	public UserMenu selectMenuById(String uuid){
		return super.get(uuid);
	}
	
	/**
	 * 查询所有启用的菜单
	 * */
	public List<UserMenu> selectMenuAll(){
		Criteria c = getCriteria(UserMenu.class);
		c.add(Restrictions.eq("this.status", "1"));	
		c.addOrder(Order.asc("this.displayOrder"));
		return c.list();
	}
	
	public List<UserMenu> selectShortcutMenu(){
		Criteria c = getCriteria(UserMenu.class);
		c.add(Restrictions.eq("this.status", "1"));	
		c.add(Restrictions.eq("this.field2", "1"));	
		c.addOrder(Order.asc("this.shortcutOrder"));
		return c.list();
	}
	
	public UserMenu insertOrUpdateMenu(UserMenu menu){
		super.insertOrUpdate(menu);
		return menu;
	}
	
	public void deleteMenuById(String uuid){
		super.removeById(uuid);		
	}

	@Override
	public Long findMaxOrder(UserMenu menu) {
		Criteria c = super.getCriteria(UserMenu.class);
		c.add(Restrictions.eq("parentMenu", menu));
		// max over no child rows yields null, so a parent without children returns null rather
		// than zero.
		c.setProjection(Projections.max("displayOrder"));
		return (Long) c.uniqueResult();
	}

	@Override
	public void moveNode(UserMenu fromMenu) {
		StringBuffer hql = new StringBuffer("update com.valvito.rmplatform.security.entity.UserMenu m set m.displayOrder=m.displayOrder-1 where m.parentMenu = ?");
		   Long fromMenuOrder = fromMenu.getDisplayOrder();
		   List paramsList = new ArrayList();
		   paramsList.add(fromMenu.getParentMenu());
	        // Only siblings after fromMenu move up one place: with orders 1 to 5 and fromMenu at
	        // 3, the nodes at 4 and 5 become 3 and 4. A null or non-positive order decrements
	        // every child of the parent.
	        if(fromMenuOrder!=null&&fromMenuOrder>0){
				hql.append(" and m.displayOrder > ? ");				
				paramsList.add(fromMenuOrder);
			}
			Object[] params = paramsList.toArray();
			super.bulkUpdate(hql.toString(), params);
		
	}

	@Override
	public void downNode(UserMenu fromMenu, UserMenu toMenu,
			Long fromMenuOrder, Long toMenuOrder, String type) {
		StringBuffer hql = new StringBuffer("update com.valvito.rmplatform.security.entity.UserMenu m set m.displayOrder=m.displayOrder-1 where m.parentMenu = ?");
	
		   List paramsList = new ArrayList();
		   paramsList.add(fromMenu.getParentMenu());
	        if(fromMenuOrder!=null&&fromMenuOrder>0){
				hql.append(" and m.displayOrder > ? ");				
				paramsList.add(fromMenuOrder);
			}
			// When moving toward a later position, 'prev' shifts the siblings strictly between the
			// two orders, and 'next' also shifts toMenu itself. Example from 2 to 5: 'prev' turns
			// 3,4 into 2,3 and puts fromMenu at 4; 'next' turns 3,4,5 into 2,3,4 and puts fromMenu
			// at 5.
			if(toMenuOrder!=null&&toMenuOrder>0){
				if("prev".equals(type)){
					hql.append(" and m.displayOrder < ? ");
				}
				if("next".equals(type)){
					hql.append(" and m.displayOrder <= ? ");
				}
				paramsList.add(toMenuOrder);
			}
			
			
			Object[] params = paramsList.toArray();
			super.bulkUpdate(hql.toString(), params);
			
			// toMenu.getDisplayOrder() is read from the object passed in, not from the row just
			// bulk-updated, so it still holds the order from before the shift.
			StringBuffer xhql = new StringBuffer();
			if("prev".equals(type)){
				xhql.append("update com.valvito.rmplatform.security.entity.UserMenu m set m.displayOrder = "+(toMenu.getDisplayOrder()-1)+" where id = ?");
			}
			if("next".equals(type)){
				xhql.append("update com.valvito.rmplatform.security.entity.UserMenu m set m.displayOrder = "+(toMenu.getDisplayOrder())+" where id = ?");
			}
			super.bulkUpdate(xhql.toString(),  new Object[] { fromMenu.getMenuId() });
		
		
	}

	@Override
	public void upNode(UserMenu fromMenu, UserMenu toMenu, Long fromMenuOrder,
			Long toMenuOrder, String type) {
		
		StringBuffer hql = new StringBuffer("update com.valvito.rmplatform.security.entity.UserMenu m set m.displayOrder=m.displayOrder+1 where m.parentMenu = ?");
		   List<Object> paramsList = new ArrayList<Object>();
		   paramsList.add(fromMenu.getParentMenu());
	        if(fromMenuOrder!=null&&fromMenuOrder>0){
				hql.append(" and m.displayOrder < ? ");				
				paramsList.add(fromMenuOrder);
			}
			// Moving to an earlier position makes room by adding one to the siblings from the
			// target up to fromMenu. Example from 5 to 2: 'prev' turns 2,3,4 into 3,4,5 and
			// fromMenu takes 2; 'next' turns 3,4 into 4,5 and fromMenu takes 3.
			if(toMenuOrder!=null&&toMenuOrder>0){
				if("prev".equals(type)) hql.append(" and m.displayOrder >= ? ");
				if("next".equals(type)) hql.append(" and m.displayOrder > ? ");
				paramsList.add(toMenuOrder);
			}
			
			Object[] params = paramsList.toArray();
			super.bulkUpdate(hql.toString(), params);
			
			StringBuffer xhql = new StringBuffer();
			if("prev".equals(type)) xhql.append("update com.valvito.rmplatform.security.entity.UserMenu m set m.displayOrder = "+(toMenu.getDisplayOrder())+" where id = ?");
			if("next".equals(type)) xhql.append("update com.valvito.rmplatform.security.entity.UserMenu m set m.displayOrder = "+(toMenu.getDisplayOrder()+1)+" where id = ?");
			super.bulkUpdate(xhql.toString(),  new Object[] { fromMenu.getMenuId() });
		
		
	}

	public List<UserMenu> selectMenuAllByParentId(String pId) {
		Criteria c = getCriteria(UserMenu.class);
		// An empty pId selects top-level menus, those whose parent id is null.
		if(StringUtil.isNotNullOrEmpty(pId)){
			c.add(Restrictions.eq("parentMenu.menuId", pId));
		}else{
			c.add(Restrictions.isNull("parentMenu.menuId"));
		}
		
		return c.list();
	}
	
	public List<UserMenu> selectMenusByRoleId(String roleId){
		// Theta join: a menu is returned once for each RoleMenu row linking it to the role.
		String hql = "select um from UserMenu um, RoleMenu rm where rm.menuId = um.menuId and rm.roleId = ?";
		Query query = this.createQuery(hql, roleId);
		return query.list();
	}

	public UserMenu selectMenuByMenuCode(String menuCode) {
		List<UserMenu> menus=this.getHibernateTemplate().find("from UserMenu um where um.menuCode=?", menuCode);
		// Returns the first menu with that code, or null when none exists.
		if(menus.size() !=0 ){
			return menus.get(0);
		}
		return null;
	}
	
	public List<UserMenu> selectMenusByMenuType(String menuType)
	{
		String hql = "select menu from UserMenu menu where menu.menuType = ?";
		Query query = super.createQuery(hql,menuType);
		return query.list();
	}
}
