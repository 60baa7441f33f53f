/*
 * Queries and maintains Role rows through BaseDao helpers, Criteria and hand-built HQL. A static
 * setting decides whether administrator roles (admFlg '0') are hidden from listings. Several
 * queries branch on isAdminUser: administrators see every role, while other users see only the
 * roles their own roles manage through RoleRelation.managedRoleId. selectRoleAndMgrRole runs a
 * count query, then a page query, and can then attach managed roles and mutex codes to the page
 * rows in memory.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.dao.RoleDao;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.entity.RoleDTO;
import com.valvito.rmplatform.security.entity.RoleMenu;
import com.valvito.rmplatform.security.entity.RoleMutex;
import com.valvito.rmplatform.security.entity.RoleRelation;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.entity.UserMenu;
import com.valvito.rmplatform.security.entity.UserRole;
import com.valvito.rmplatform.security.util.RestrictionsUtils;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.AliasToBeanResultTransformer;
import org.hibernate.transform.Transformers;

/**
 * @Description : 查询角色表Dao(Role)实现
 */
public class RoleDaoImpl extends BaseDao<Role> implements RoleDao {

	/**
	 * The setting is read once, when the class loads. Admin roles are hidden only when the value
	 * is exactly "0"; any other value, or null, shows them.
	 */
	private static String SYS_ADMIN_DISPLAY = MessageUtil.getSysMessage("sys.admin.isDisplay");
	
	/**
	 * 是否显示管理员角色
	 * @param c Criteria
	 */
	private void adminDisplayFlag(Criteria c) {
		//"0"：不显示管理员角色
		if ("0".equals(SYS_ADMIN_DISPLAY)) {
			//管理员标示：0为管理员
			c.add(Restrictions.ne("admFlg", "0"));
		}
	}

	/**
	 * 是否显示管理员角色
	 * @param hql
	 */
	private void adminDisplayFlag(String hql) {
		//"0"：不显示管理员角色
		if ("0".equals(SYS_ADMIN_DISPLAY)) {
			hql += "r.adminFlg <> '0'";
		}
	}

	/**
	 * 根据id查询角色表Dao(Role)
	 */
	@Override
	public Role selectRoleById(String uuid) {
		// Loads by primary key through BaseDao.get.
		return (Role) super.get(uuid);
	}

	/**
	 * 查询所有有效角色
	 */
	@Override
	public List<Role> selectRoleAll() {
		// Returns only active roles, with status "1", filtered by the admin display setting.
		Criteria c = this.getCriteria(Role.class, new Criterion[0]);
		c.add(Restrictions.eq("status", "1"));
		//是否显示管理员角色
		adminDisplayFlag(c);
		return c.list();
	}
	
	/**
	 * 分页查询角色，可附带管理角色和互斥角色
	 */
	@Override
	public Page selectRoleAndMgrRole(Map<String, Object> params, int pageNo, int pageSize, String orderBy, Boolean isAsc) {
		// All keys are optional. The two Boolean switches default to false when they are absent.
		String roleName = (String) params.get("roleName");
		String roleCode = (String) params.get("roleCode");
		String selectedRoleId = (String) params.get("selectedRoleId");
		Boolean isDisplayMgrRole = (Boolean) params.get("isDisplayMgrRole");
		if (isDisplayMgrRole == null)
			isDisplayMgrRole = false;
		Boolean isDisplayRoleMutex = (Boolean) params.get("isDisplayRoleMutex");
		if (isDisplayRoleMutex == null)
			isDisplayRoleMutex = false;
		// UserContext must hold a logged-in user. The username drives both the admin check and the
		// join used for non-admin users.
		String username = UserContext.getUserInfo().getUsername();
		
		StringBuilder sb = new StringBuilder();
		List<Object> parameters = new ArrayList<Object>();
		boolean adminUser = isAdminUser(username);
		// Roles are counted as distinct because the non-admin join can reach one role several
		// times. For example, a user whose two roles both manage role R yields R twice.
		sb.append("select count(distinct r.roleId) ");
		if (adminUser) {
			// 管理员查询所有角色
			sb.append("from " + Role.class.getName() + " as r ");
			// "1=1" lets every optional filter below begin with "and".
			sb.append("where 1=1 ");
			if ("0".equals(SYS_ADMIN_DISPLAY)) {
				sb.append("and r.admFlg <> '0' ");
			}
		} else {
			//非管理员，只查询所管理的角色
			sb.append("from " + User.class.getName() + " as u ");
			sb.append(", " + UserRole.class.getName() + " as ur ");
			sb.append(", " + RoleRelation.class.getName() + " as rr ");
			sb.append(", " + Role.class.getName() + " as r ");
			// The join chain runs from the user, to their roles, to the relations of those roles,
			// to the managed roles.
			sb.append("where u.userName = ? ");
			sb.append("and ur.userId = u.userId ");
			sb.append("and ur.roleId = rr.roleId ");
			sb.append("and r.roleId = rr.managedRoleId ");
			parameters.add(username);
		}
		if (StringUtil.isNotNullOrEmpty(roleName)) {
			sb.append("and upper(r.roleName) like ? ");
			// Name and code filters are case-insensitive substring matches. Input "adm" becomes
			// "%ADM%", which is compared against upper(r.roleName).
			parameters.add("%" + roleName.toUpperCase() + "%");
		}
		if (StringUtil.isNotNullOrEmpty(roleCode)) {
			sb.append("and upper(r.roleCode) like ? ");
			parameters.add("%" + roleCode.toUpperCase() + "%");
		}
		if (StringUtil.isNotNullOrEmpty(selectedRoleId)) {
			// The role given as selectedRoleId is left out of the results.
			sb.append("and r.roleId <> ?");
			parameters.add(selectedRoleId);
		}
		//查询总记录数
		Query query = super.createQuery(sb.toString(), new Object[0]);
		for (int i = 0; i < parameters.size(); i++)
			query.setParameter(i, parameters.get(i));
		Long count = (Long) query.uniqueResult();
		// A null or zero count returns an empty Page and skips the page and enrichment queries.
		if (count == null || count == 0)
			return new Page();
		
		//查询分页数据
		sb.delete(0, sb.length());
		parameters = new ArrayList<Object>();
		sb.append("select distinct r.roleId as roleId ");
		sb.append(", r.roleCode as roleCode ");
		sb.append(", r.roleName as roleName ");
		sb.append(", r.roleDesc as roleDesc ");
		if (adminUser) {
			// 管理员查询所有角色
			sb.append("from " + Role.class.getName() + " as r ");
			sb.append("where 1=1 ");
			if ("0".equals(SYS_ADMIN_DISPLAY)) {
				sb.append("and r.admFlg <> '0' ");
			}
		} else {
			//非管理员，只查询所管理的角色
			sb.append("from " + User.class.getName() + " as u ");
			sb.append(", " + UserRole.class.getName() + " as ur ");
			sb.append(", " + RoleRelation.class.getName() + " as rr ");
			sb.append(", " + Role.class.getName() + " as r ");
			sb.append("where u.userName = ? ");
			sb.append("and ur.userId = u.userId ");
			sb.append("and ur.roleId = rr.roleId ");
			sb.append("and r.roleId = rr.managedRoleId ");
			parameters.add(username);
		}
		if (StringUtil.isNotNullOrEmpty(roleName)) {
			sb.append("and upper(r.roleName) like ? ");
			parameters.add("%" + roleName.toUpperCase() + "%");
		}
		if (StringUtil.isNotNullOrEmpty(roleCode)) {
			sb.append("and upper(r.roleCode) like ? ");
			parameters.add("%" + roleCode.toUpperCase() + "%");
		}
		if (StringUtil.isNotNullOrEmpty(selectedRoleId)) {
			sb.append("and r.roleId <> ?");
			parameters.add(selectedRoleId);
		}
		// Sorting happens only when both orderBy and isAsc are given. orderBy is appended as a
		// property of r, so it must name a Role property.
		if(orderBy != null && isAsc != null){
			if(isAsc){
				sb.append("order by r."+orderBy+" asc ");
			}else{
				sb.append("order by r."+orderBy+" desc ");
			}
		}
		query = super.createQuery(sb.toString(), new Object[0]);
		for (int i = 0; i < parameters.size(); i++)
			query.setParameter(i, parameters.get(i));
		// Each alias is mapped onto the RoleDTO property of the same name, so the select aliases
		// must match RoleDTO properties.
		query.setResultTransformer(Transformers.aliasToBean(RoleDTO.class));
		// The row offset from Page.getStartOfPage is used both to limit the query and to build the
		// returned Page.
		int startIndex = Page.getStartOfPage(pageNo, pageSize);
		List<RoleDTO> roleList = query.setFirstResult(startIndex)
									  .setMaxResults(pageSize)
									  .list();
		
		//管理角色
		if (isDisplayMgrRole && !roleList.isEmpty()) {
			List<String> roleIds = new ArrayList<String>();
			for (RoleDTO roleDTO : roleList)
				roleIds.add(roleDTO.getRoleId());
			
			sb.delete(0, sb.length());
			sb.append("select r.roleId as roleId ");
			sb.append(", r.roleName as roleName ");
			// supRoleId carries the id of the managing role, so each result can be matched back to
			// its page row.
			sb.append(", rr.roleId as supRoleId ");
			sb.append("from " + RoleRelation.class.getName() + " as rr ");
			sb.append(", " + Role.class.getName() + " as r ");
			sb.append("where rr.roleId in (:roleIds) ");
			sb.append("and rr.managedRoleId = r.roleId ");
			query = super.createQuery(sb.toString(), new Object[0]);
			query.setParameterList("roleIds", roleIds);
			query.setResultTransformer(Transformers.aliasToBean(RoleDTO.class));
			List<RoleDTO> mgrRoleList = query.list();
			
			// Each page row collects the managed roles whose supRoleId equals its roleId. The work
			// grows with page size times the number of managed-role rows.
			for (RoleDTO roleDTO : roleList) {
				for (RoleDTO r : mgrRoleList) {
					if (roleDTO.getRoleId().equals(r.getSupRoleId()))
						roleDTO.getMgrRole().add(r);
				}
			}
		}
		
		//角色互斥
		if (isDisplayRoleMutex && !roleList.isEmpty()) {
			List<String> roleCodes = new ArrayList<String>();
			for (RoleDTO roleDTO : roleList)
				roleCodes.add(roleDTO.getRoleCode());
			
			sb.delete(0, sb.length());
			sb.append("select rm.roleCode as roleCode ");
			sb.append(", rm.roleMutexCode as roleMutexCode ");
			sb.append("from " + RoleMutex.class.getName() + " as rm ");
			sb.append("where rm.roleCode in (:roleCodes) ");
			query = super.createQuery(sb.toString(), new Object[0]);
			query.setParameterList("roleCodes", roleCodes);
			// RoleMutex is filled as a plain bean from the roleCode and roleMutexCode aliases.
			query.setResultTransformer(Transformers.aliasToBean(RoleMutex.class));
			List<RoleMutex> roleMutexList = query.list();
			
			for (RoleDTO roleDTO : roleList) {
				for (RoleMutex rm : roleMutexList) {
					if (roleDTO.getRoleCode().equals(rm.getRoleCode()))
						roleDTO.getRoleMutex().add(rm);
				}
			}
		}
		// The Page combines the total from the count query with the rows of the current page.
		return new Page(startIndex, count.longValue(), pageSize, roleList);
	}

	/**
	 * 根据参数Map查询角色表Dao(Role),返回Page
	 */
	@Override
	public Page selectRoleByPage(Map<String, Object> params, int pageNo, int pageSize, String orderBy, Boolean isAsc) {
		Criteria criteria = getCriteria(Role.class, new Criterion[0]);
		// Every filter, including status "1", is applied only when params is non-empty. A null or
		// empty map returns roles of any status, with only the admin display filter.
		if (params != null && params.size() > 0) {
			String admFlg = (String)params.get("admFlg");
			String roleType = (String)params.get("roleType");
			String roleName = (String) params.get("roleName");
			String roleCode = (String) params.get("roleCode");
			if(StringUtil.isNotNullOrEmpty(roleName)){
				// Matches are case-insensitive and may occur anywhere in the value.
				criteria.add(Restrictions.ilike("roleName", roleName,MatchMode.ANYWHERE));
			}
			if(StringUtil.isNotNullOrEmpty(roleCode)){
				criteria.add(Restrictions.ilike("roleCode", roleCode,MatchMode.ANYWHERE));
			}
			//管理员标志
			if(StringUtil.isNotNullOrEmpty(admFlg))
				criteria.add(Restrictions.eq("admFlg", admFlg));
			if(StringUtil.isNotNullOrEmpty(roleType)){
				criteria.add(Restrictions.eq("roleType", roleType));
			}
			criteria.add(Restrictions.eq("status", "1"));
		}
		if(orderBy != null && isAsc != null){
			if(isAsc){
				// orderBy is passed directly to Order, so it must name a Role property.
				criteria.addOrder(Order.asc(orderBy));
			}else{
				criteria.addOrder(Order.desc(orderBy));
			}
		}
		//是否显示管理员角色
		adminDisplayFlag(criteria);
		// The criteria, page number and page size are handed to BaseDao.pagedQuery.
		return pagedQuery(criteria, pageNo, pageSize);
	}
	
	/**
	 * 根据参数Map和所管理的角色查询角色表Dao(Role)
	 */
	@Override
	public Page selectRoleByPage(Map<String, Object> params, int pageNo, int pageSize, String orderBy, Boolean isAsc, Set<Role> roleModels) {
		// Unlike the overload above, this one always applies status "1" and can limit results to
		// the ids of the given roles.
		Criteria criteria = getCriteria(Role.class, new Criterion[0]);
		if (params != null && params.size() > 0) {
			String admFlg = (String)params.get("admFlg");
			String roleType = (String)params.get("roleType");
			String roleName = (String) params.get("roleName");
			String roleCode = (String) params.get("roleCode");
			if(StringUtil.isNotNullOrEmpty(roleName)){
				criteria.add(RestrictionsUtils.ilike("roleName", roleName,MatchMode.ANYWHERE));
			}
			if(StringUtil.isNotNullOrEmpty(roleCode)){
				criteria.add(RestrictionsUtils.ilike("roleCode", roleCode,MatchMode.ANYWHERE));
			}
			//管理员标志
			if(StringUtil.isNotNullOrEmpty(admFlg))
				criteria.add(Restrictions.eq("admFlg", admFlg));
			if(StringUtil.isNotNullOrEmpty(roleType)){
				criteria.add(Restrictions.eq("roleType", roleType));
			}
		}
		criteria.add(Restrictions.eq("status", "1"));
		// A null or empty set adds no id restriction, so every active role is eligible.
		if(roleModels != null && roleModels.size() != 0 && !roleModels.isEmpty()){
				String[] roleIds = new String[roleModels.size()];
				int i=0;
				for(Iterator<Role> iterator = roleModels.iterator();iterator.hasNext();){
					Role role=iterator.next();
					// Null entries in the set are skipped and do not advance the index.
					if(role!=null){
						roleIds[i]=role.getRoleId();
						i++;
					}
				}
				criteria.add(Restrictions.in("roleId", roleIds));
			}
		if(orderBy != null && isAsc != null){
			if(isAsc){
				criteria.addOrder(Order.asc(orderBy));
			}else{
				criteria.addOrder(Order.desc(orderBy));
			}
		}
		//是否显示管理员角色
		adminDisplayFlag(criteria);
		return pagedQuery(criteria, pageNo, pageSize);
	}

	/**
	 * 插入或更新角色表Dao(Role)
	 */
	@Override
	public Role insertOrUpdateRole(Role role) {
		// Returns the same instance that was passed in, after BaseDao saves or updates it.
		super.insertOrUpdate(role);
		return role;
	}

	/**
	 * 根据id删除角色表Dao(Role)
	 */
	@Override
	public void deleteRoleByIds(String[] uuids) {
		// The statement has one positional parameter, and the id array is passed to
		// BaseDao.bulkDelete as its values.
		super.bulkDelete("delete from Role r where r.roleId = ?", uuids);
	}
	
	/**
	 * 根据用户id查询所有角色表Dao(Role) 
	 */
	@Override
	public List<Role> selectRoleByUserId(String userId){
		// Returns the user's active roles, joined through UserRole.
		String hql = "select  r from Role r, UserRole ur where ur.roleId = r.roleId and r.status = '1' and ur.userId = ? ";
		Query query = createQuery(hql, new Object[] { userId });
		return query.list();
	}

	/**
	 * 查询所有有效管理员角色
	 */
	@Override
	public List<Role> selectAdminRoleAll() {
		// Admin roles are returned here whatever the admin display setting says.
		String hql = "select r from Role r where r.admFlg = '0' and r.status = '1'";
		Query query = createQuery(hql, new Object[] { });
		return query.list();
	}
	
	/**
	 * 根据角色编码获取角色
	 */
	@Override
	public Role selectRoleByRoleCode(String roleCode) {
		// Role codes are not assumed to be unique. The first match is returned, or null when there
		// is none.
		List<Role> roles = this.getHibernateTemplate().find(
				"from Role r where r.roleCode=?", roleCode);
		
		if (roles.size() != 0)
			return roles.get(0);
		return null;
	}

	@Override
	public List selectExcelRoleAll() {
		// Applies the same status and admin display filters as selectRoleAll.
		Criteria c = this.getCriteria(Role.class, new Criterion[0]);
		c.add(Restrictions.eq("status", "1"));
		if ("0".equals(SYS_ADMIN_DISPLAY)) {
			//管理员标示：0为管理员
			c.add(Restrictions.ne("admFlg", "0"));
		}
		return c.list();
	}

	@Override
	public List<UserMenu> selectRoleMenu(String[] roleIds) {
		// If StringUtil reports the array null or empty, an empty list is returned without any
		// query.
		if (StringUtil.isNullOrEmpty(roleIds))
			return Collections.emptyList();
		
		Criteria c = super.getCriteria(RoleMenu.class, new Criterion[0]);
		// The menu association is aliased as "m". Menus with no parent menu are excluded, so root
		// menus never appear.
		c.createAlias("this.menu", "m");
		c.add(Restrictions.in("this.roleId", roleIds));
		c.add(Restrictions.isNotNull("m.parentMenu"));
		// distinct applies to the whole projected row. Each alias fills the UserMenu property of
		// the same name, and pId takes the parent menu's id.
		c.setProjection(Projections.projectionList()
			.add(Projections.distinct(Projections.alias(Projections.property("m.menuId"), "menuId")))
			.add(Projections.alias(Projections.property("m.menuName"), "menuName"))
			.add(Projections.alias(Projections.property("m.parentMenu.menuId"), "pId"))
			.add(Projections.alias(Projections.property("m.openFlg"), "openFlg"))
			.add(Projections.alias(Projections.property("m.menuLevel"), "menuLevel"))
			.add(Projections.alias(Projections.property("m.displayOrder"), "displayOrder"))
			.add(Projections.alias(Projections.property("m.field1"), "field1"))
			.add(Projections.alias(Projections.property("m.leafFlg"), "leafFlg"))
			.add(Projections.alias(Projections.property("m.menuUrl"), "menuUrl"))
		);
		c.setResultTransformer(new AliasToBeanResultTransformer(UserMenu.class));
		// Rows are sorted by level and then by display order, so shallower menus come before their
		// children.
		c.addOrder(Order.asc("m.menuLevel"));
		c.addOrder(Order.asc("m.displayOrder"));
		return c.list();
	}

	@Override
	public List<RoleDTO> selectUserMgrRole(String username, Map param) {
		// An empty username returns an empty list. param must not be null, because selectedRoleId
		// is read from it.
		if (StringUtil.isNullOrEmpty(username))
			return Collections.emptyList();
		String selectedRoleId = (String) param.get("selectedRoleId");
		
		StringBuilder sb = new StringBuilder();
		Query query = null;
		List<String> parameters = new ArrayList<String>();
		// Administrators get every role, subject to the display setting. Other users get the
		// distinct roles managed by their own roles.
		if (this.isAdminUser(username)) {
			// 管理员
			sb.append("select r.roleId as roleId ");
			sb.append(", r.roleCode as roleCode ");
			sb.append(", r.roleName as roleName ");
			sb.append("from " + Role.class.getName() + " as r ");
			sb.append("where 1=1 ");
			if ("0".equals(SYS_ADMIN_DISPLAY))
				sb.append("and r.admFlg <> '0' ");
		} else {
			// 非管理员
			sb.append("select distinct r.roleId as roleId ");
			sb.append(", r.roleCode as roleCode ");
			sb.append(", r.roleName as roleName ");
			sb.append("from " + User.class.getName() + " as u ");
			sb.append(", " + UserRole.class.getName() + " as ur ");
			sb.append(", " + RoleRelation.class.getName() + " as rr ");
			sb.append(", " + Role.class.getName() + " as r ");
			sb.append("where u.userName = ? ");
			sb.append("and ur.userId = u.userId ");
			sb.append("and rr.roleId = ur.roleId ");
			sb.append("and rr.managedRoleId = r.roleId ");
			parameters.add(username);
		}
		if (StringUtil.isNotNullOrEmpty(selectedRoleId)) {
			sb.append("and r.roleId <> ?");
			parameters.add(selectedRoleId);
		}
		// Results are sorted by role name. The selectedRoleId exclusion, if present, comes before
		// the ordering.
		sb.append("order by r.roleName asc ");
		
		query = super.createQuery(sb.toString(), new Object[0]);
		for (int i = 0; i < parameters.size(); i++)
			query.setParameter(i, parameters.get(i));
		query.setResultTransformer(Transformers.aliasToBean(RoleDTO.class));
		return query.list();
	}

	/**
	 * 该用户是否管理员
	 * @param username
	 * @return
	 */
	public boolean isAdminUser(String username) {
		// Counts the admin roles (admFlg '0') linked to the user through UserRole, with the
		// username bound by name.
		if (StringUtil.isNullOrEmpty(username))
			return false;
		
		StringBuilder sb = new StringBuilder();
		sb.append("select count(r.roleId) ");
		sb.append("from " + User.class.getName() + " as u ");
		sb.append(", " + UserRole.class.getName() + " as ur ");
		sb.append(", " + Role.class.getName() + " as r ");
		sb.append("where u.userName = :username ");
		sb.append("and r.admFlg = '0' ");
		sb.append("and u.userId = ur.userId ");
		sb.append("and r.roleId = ur.roleId ");
		Query query = super.createQuery(sb.toString(), new Object[0]);
		query.setParameter("username", username);
		Long count = (Long) query.uniqueResult();
		// Any positive count marks the user as an administrator. A null count counts as not an
		// administrator.
		return !(count == null || count == 0);
	}

	@Override
	public List<Map<String,String>> selectResources(String resourceSql) {
		// The SQL text is run as given. Each row becomes a map keyed by column alias.
		Query query = this.getSession().createSQLQuery(resourceSql).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);		
		return query.list();
	}

}
