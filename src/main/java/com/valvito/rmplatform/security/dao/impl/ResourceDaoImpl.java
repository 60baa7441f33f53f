/*
 * Reads and writes Resource rows through the BaseDao Hibernate helpers and keeps an injected
 * MenuCache in step with each resource's path. insertOrUpdateResource and deleteResourceById first
 * load the stored row by id, so the cache entry under the old path can be dropped before the
 * database changes. The insert path then puts the saved resource back into the cache. The other
 * methods look resources up by menu, parent, page element type or id. getTransPageElementRight
 * checks a page element against RoleResource rows for a comma-separated role list. setMenuCache
 * must be called before insertOrUpdateResource runs.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.components.security.cache.MenuCache;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.security.dao.ResourceDao;
import com.valvito.rmplatform.security.entity.Resource;
import com.valvito.rmplatform.security.entity.RoleResource;
import com.valvito.rmplatform.util.StringUtil;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/**
 * @Description : 功能资源表Dao(Resource)实现
 */
public class ResourceDaoImpl extends BaseDao<Resource> implements ResourceDao {

	//spring注入菜单的缓存类
	private MenuCache menuCache;
	
	public MenuCache getMenuCache() {
		return menuCache;
	}

	public void setMenuCache(MenuCache menuCache) {
		this.menuCache = menuCache;
	}

	/**
	 * 查询功能资源表Dao(Resource)
	 */
	@Override
	public Resource selectResourceById(String uuid) {
		// The id is bound positionally. In Hibernate, uniqueResult returns null when no row
		// matches and throws when more than one does.
		Query query = super.createQuery("select re from Resource re where re.resId = ? ", new Object[] { uuid });
		return (Resource) query.uniqueResult();
	}

	/**
	 * 插入或更新功能资源表Dao(Resource)
	 */
	@Override
	public Resource insertOrUpdateResource(Resource resource) {
		/*从数据库获取原始菜单数据，若菜单url已被更改，需要把菜单url和菜单id的键值对从开发缓存中移除*/
		String uuid = resource.getResId();
		// The stored row must be read before the save, while it still holds the old path. After
		// the save only the new path could be removed, and the old key would stay in the cache.
		Resource res = selectResourceById(uuid);
		// A resource with no stored row, or a stored row with no path, has no cache entry to drop.
		if(null != res && null != res.getResPath()){
			/*移除开发缓存*/
			this.menuCache.removeMenuResource(res.getResPath());
		}
		// The saved resource is cached again under its current path. A path change from "/a" to
		// "/b" therefore removes "/a" and adds "/b".
		super.insertOrUpdate(resource);
		/*将修改后的键值对重新放入缓存*/
		this.menuCache.putMenuResource(resource);
		return resource;
	}

	/**
	 * 删除功能资源表Dao(Resource)
	 */
	@Override
	public void deleteResourceById(String uuid) {
		/*从数据库获取原始菜单数据，若存在菜单url则将菜单url和菜单id的键值对从开发缓存中移除*/
		Resource res = selectResourceById(uuid);
		// The cache entry is removed only when the stored row had a path. The database row is
		// deleted by id in either case.
		if(null != res.getResPath()){
			this.menuCache.removeMenuResource(res.getResPath());
		}
		super.removeById(uuid);
	}

	/*
	 * (non-Javadoc)
	 * @see com.valvito.rmplatform.security.dao.ResourceDao#selectResourceAllByMenuIdAndParent(java.lang.String, java.lang.String)
	 */
	@Override
	public Resource selectResourceAllByMenuIdAndParent(String menuId, String parentResId){
		// menuId is always matched. A null parentResId selects rows with no parent, using isNull
		// instead of an equality test.
		Criteria c = getCriteria(Resource.class, new Criterion[0]);
		c.add(Restrictions.eq("menuId", menuId));
		if(parentResId!=null){
			c.add(Restrictions.eq("parentResId", parentResId));
		}
		else{
			c.add(Restrictions.isNull("parentResId"));
		}
		// When several rows match, the first one in database order is returned; when none match,
		// null is returned. The list is fetched once for the size check and again for the element.
		if(c.list().size()>0){
			return (Resource)c.list().get(0);
		}
		else{
			return null;
		}
	}
	
	/**
	 * 通过父资源id来获取子列表
	 */
	@Override
	public List<Resource> selectResourceByParentId(String resId) {
		// A null resId returns the top-level resources, those with no parent.
		Criteria c = getCriteria(Resource.class, new Criterion[0]);
		if (resId != null) {
			c.add(Restrictions.eq("parentResId", resId));
		} else {
			c.add(Restrictions.isNull("parentResId"));
		}
		return c.list();
	}
	
	/**
	 * 根据菜单id查询资源列表
	 */
	@Override
	public List<Resource> selectResourceByMenuId(String menuId) {
		Criteria c = getCriteria(Resource.class, new Criterion[0]);
		// With a null menuId no restriction is added, so every resource is returned.
		if (menuId != null) {
			c.add(Restrictions.eq("menuId", menuId));
		}
		return c.list();
	}
	
	/**
	 * 判断交易下页面操作按钮是否需要权限校验，若需要权限校验，判断用户是否有操作权限
	 */
	@Override
	public boolean getTransPageElementRight(String transId,String pageElementId,String roleIds) {
  		//transId,pageElementId 判断是否是属于页面按钮
  		List<Resource> resources=this.getHibernateTemplate().find("from Resource r where r.transId=? and r.resPath=? and r.resType='pageElement'", new Object[]{transId, pageElementId});
  		// A page element is matched on transId plus resPath equal to the element id, with type
  		// pageElement. No match means the element is not under access control, so access is
  		// granted.
  		if(resources.size()==0){
  			//transId,pageElementId与resource表中transId,resPath无关联，则说明不是页面按钮，直接return true
  			return true;
  		}
		/*判断用户角色是否有传进来的页面按钮资源权限
		把roleId字符串拆分成数组，用来判断用户是否有操作权限*/
  		String[] roleIdSplit = null;
  		// A null or empty roleIds string leaves roleIdSplit null, which leads to the false result
  		// at the end.
  		if(StringUtil.isNotNullOrEmpty(roleIds)){
  			roleIdSplit = roleIds.split(",");
  		}
  		StringBuffer hql = new StringBuffer();
  		hql.append("from RoleResource rr where rr.resId=? ");
  		if(roleIdSplit != null){
  			// Slot 0 holds the id of the first matching resource, followed by one slot per role.
  			// For roleIds "r1,r2" the query ends "rr.roleId in (?,?)" and the values are [resId,
  			// "r1", "r2"].
  			Object[] values = new Object[roleIdSplit.length + 1];
  			values[0] = resources.get(0).getResId();
  			hql.append(" and rr.roleId in (");
  			for(int i=0;i<roleIdSplit.length;i++){
  				values[i + 1] = roleIdSplit[i];
  	  		if(i==0){
  	  			hql.append("?");
  	  		}else{
	  			hql.append(",?");
	  			}
  	  		// The parenthesis is closed after the last placeholder only.
  	  		if(i == roleIdSplit.length-1){
	  				hql.append(")");
  	  		}
  			}
  			// Access is granted if any RoleResource row links one of the roles to the resource.
  			List<RoleResource> roleResources = this.getHibernateTemplate().find(hql.toString(), values);
  			if(roleResources.size() != 0){
  				return true;
  			}else{
  				return false;
  			}
  		}else{
  			return false;
  		}
	}
	
	/**
	 * 通过按钮类型和parentResId获取按钮
	 */
	@Override
	public Resource selectResourceByPageEleTypeAndPId(String pageEleType,String parentResId) {
		String hql = "from Resource r where r.pageEleType=? and parentResId=?";
		Query query = createQuery(hql, new Object[] {pageEleType,parentResId});
		// Returns the first match or null. The query runs once for the size check and once for the
		// element.
		if(query.list().size() != 0){
			return (Resource)query.list().get(0);
		}
		return null;
	}

	@Override
	public List<Resource> selectResource() {
		Criteria c = getCriteria(Resource.class, new Criterion[0]);
		return c.list();
	}
	
	@Override
	public List<Resource> selectResourceWithcode(){
		// Resources are joined to UserMenu on menuId and limited to resType 'URL'. Resources
		// without a matching menu drop out. Each row is an Object[] holding the Resource and its
		// menu code.
		String hql = "select re,um.menuCode as menuCode from Resource re,UserMenu um "+
				" where re.menuId=um.menuId and re.resType = 'URL' ";			
		Query query = createQuery(hql, new Object[] {});
		return query.list();
	}
}
