/*
 * Manages roles and everything linked to them: role rows, grants of menus and resources to roles,
 * the relation in which one role manages other roles, and two-way mutual-exclusion pairs keyed by
 * role code. Most methods pass straight through to the injected DAOs. The compound save methods
 * usually clear a role's existing links first and then insert the new set, so a save replaces the
 * old links instead of merging with them. Queries scoped to the current user read the user from
 * UserContext, load that user's roles, and expand them through the manage relation. findResources
 * turns URL grants into a map from URL pattern to role codes and stores it in the shared secRight
 * cache.
 */
package com.valvito.rmplatform.security.service.impl;

import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.dao.MenuDao;
import com.valvito.rmplatform.security.dao.ResourceDao;
import com.valvito.rmplatform.security.dao.RoleDao;
import com.valvito.rmplatform.security.dao.RoleMenuDao;
import com.valvito.rmplatform.security.dao.RoleMgrDao;
import com.valvito.rmplatform.security.dao.RoleMutexDao;
import com.valvito.rmplatform.security.dao.RoleResourceDao;
import com.valvito.rmplatform.security.dao.UserDao;
import com.valvito.rmplatform.security.dao.UserRoleDao;
import com.valvito.rmplatform.security.entity.Resource;
import com.valvito.rmplatform.security.entity.RightDTO;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.entity.RoleDTO;
import com.valvito.rmplatform.security.entity.RoleMenu;
import com.valvito.rmplatform.security.entity.RoleMutex;
import com.valvito.rmplatform.security.entity.RoleRelation;
import com.valvito.rmplatform.security.entity.RoleResource;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.entity.UserMenu;
import com.valvito.rmplatform.security.entity.UserRole;
import com.valvito.rmplatform.security.service.RoleService;
import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.springframework.dao.DataAccessException;

public class RoleServiceImpl implements RoleService {
	
	private RoleDao roleDao;
	private RoleMgrDao mgrDao;
	private RoleMenuDao roleMenuDao;
	private RoleResourceDao roleResourceDao;
	private UserRoleDao userRoleDao;
	private UserDao userDao;
	private ResourceDao resourceDao;
	private RoleMutexDao roleMutexDao;
	/**
	 * Shared cache that findResources refreshes under the key "right" with the map from URL
	 * pattern to role codes.
	 */
	private Cache secRight;
	private MenuDao menuDao ;
	
	public Cache getSecRight() {
		return secRight;
	}

	public void setSecRight(Cache secRight) {
		this.secRight = secRight;
	}

	public ResourceDao getResourceDao() {
		return resourceDao;
	}

	public void setResourceDao(ResourceDao resourceDao) {
		this.resourceDao = resourceDao;
	}

	public MenuDao getMenuDao() {
		return menuDao;
	}

	public void setMenuDao(MenuDao menuDao) {
		this.menuDao = menuDao;
	}

	public UserDao getUserDao() {
		return userDao;
	}

	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	public RoleMenuDao getRoleMenuDao() {
		return roleMenuDao;
	}

	public void setRoleMenuDao(RoleMenuDao roleMenuDao) {
		this.roleMenuDao = roleMenuDao;
	}

	public RoleResourceDao getRoleResourceDao() {
		return roleResourceDao;
	}

	public void setRoleResourceDao(RoleResourceDao roleResourceDao) {
		this.roleResourceDao = roleResourceDao;
	}

	public RoleMgrDao getMgrDao() {
		return mgrDao;
	}

	public void setMgrDao(RoleMgrDao mgrDao) {
		this.mgrDao = mgrDao;
	}

	public RoleDao getRoleDao() {
		return roleDao;
	}
	
	public UserRoleDao getUserRoleDao() {
		return userRoleDao;
	}

	public void setUserRoleDao(UserRoleDao userRoleDao) {
		this.userRoleDao = userRoleDao;
	}

	public RoleMutexDao getRoleMutexDao() {
		return roleMutexDao;
	}

	public void setRoleMutexDao(RoleMutexDao roleMutexDao) {
		this.roleMutexDao = roleMutexDao;
	}

	@Override
	public Role findRoleById(String uuid) {
		return roleDao.selectRoleById(uuid);
	}
	@Override
	public List<Role> findRoleAll() {
		return roleDao.selectRoleAll();
	}
	
	@Override
	public Page findRoleAndMgrRole(Map<String, Object> params, int pageNo, int pageSize, String orderBy, Boolean isAsc) {
		return  roleDao.selectRoleAndMgrRole(params, pageNo, pageSize,orderBy, isAsc);
	}
	
    @Override
    public Page findRoleByPage(Map<String, Object> params, int pageNo, int pageSize, String orderBy, Boolean isAsc) {			
    	return roleDao.selectRoleByPage(params, pageNo, pageSize,orderBy, isAsc);
    }
    
    @Override
    public Page findRoleByPage(Map<String, Object> params, int pageNo, int pageSize, String orderBy, Boolean isAsc,Set<Role> roleModels) {			
    	return roleDao.selectRoleByPage(params, pageNo, pageSize,orderBy, isAsc,roleModels);
    }
    
	/**
	 * Inserts or updates the role through the DAO and returns the same object. A
	 * DataAccessException is printed and rethrown as a ServiceException; other runtime exceptions
	 * propagate unchanged.
	 */
	@Override
	public Role saveRole(Role role) throws ServiceException {
		try {
			roleDao.insertOrUpdateRole(role);
		} catch (DataAccessException e) {
			e.printStackTrace();
			throw new ServiceException("保存角色表时发生异常");
		}
		return role;
	}

	/**
	 * 保存自定义角色并关联给管理员角色
	 */
	@Override
	public Role saveRoleAndToCurrentAdminRole(Role role) throws ServiceException{
		// The role ID is read only after saveRole runs, so any ID set while saving is the one that
		// gets linked.
		saveRole(role);
		String[] relationRoleIds = {role.getRoleId()};//新增角色的id，关联给所有管理员角色
		List<Role> adminRoles = roleDao.selectAdminRoleAll();
		// Uses the append-only saveRoleRelationOnly, so each admin role keeps its current managed
		// roles and also gains the new one.
		for(Role adminRole:adminRoles){
			saveRoleRelationOnly(relationRoleIds,adminRole.getRoleId());
		}
		return role;
	}
	
	/**
	 * Deletes in dependency order. First the user assignments for all the IDs in one call. Then,
	 * for each role, its menu grants, resource grants, manage relations and mutex rows on both
	 * sides. The role rows themselves go last, after every link table that refers to them has been
	 * cleared.
	 */
	@Override
	public void removeRoleByIds(String[] roleIds) {		
		
		userRoleDao.deleteUserRoleByRoleIds(roleIds);//将用户角色关联表中对应的角色删除
		//将角色关联的资源、功能及角色关联关系删除
		for(String roleId:roleIds){
			roleMenuDao.deleteByRoleId(roleId);
			roleResourceDao.deleteByRoleId(roleId);
			mgrDao.deleteRoleRelationByRoleId(roleId);
			// The role row must be read before deleteRoleByIds runs, because its code is needed to
			// find the mutex rows. An unknown ID skips the mutex cleanup.
			Role role = findRoleById(roleId);//互斥关系按角色代码保存
			if(role!=null){
				roleMutexDao.deleteRoleMutexByRoleCode(role.getRoleCode());
				roleMutexDao.deleteRoleMutexByRoleMutexCode(role.getRoleCode());
			}
		}
		roleDao.deleteRoleByIds(roleIds);
		
	}

	public void setRoleDao(RoleDao roleDao) {
		this.roleDao = roleDao;
	}
	
	/**
	 * 保存管理员指定的角色对应的菜单或资源
	 */
	@Override
	public void saveRight(List<RightDTO> rightDTOs,String roleId) {
		// A null or empty roleId does nothing. Otherwise all resource and menu grants of the role
		// are wiped first, so the DTO list becomes the complete new grant set, and an empty list
		// revokes every grant.
		if(roleId!=null&&!"".equals(roleId)){			
			roleResourceDao.deleteByRoleId(roleId);
			roleMenuDao.deleteByRoleId(roleId);
			for(RightDTO dto:rightDTOs){
				// Type "URL" or "pageElement" goes to the resource table, and any other type goes
				// to the menu table. Each DTO must have a non-null type because equals is called
				// on it.
				if(dto.getType().equals("URL")||dto.getType().equals("pageElement")){
					RoleResource roleResource = new RoleResource();
					roleResource.setResId(dto.getId());
					roleResource.setRoleId(roleId);	
					// Each insert failure is printed and swallowed, so one bad row does not stop
					// the remaining grants from being saved.
					try{
						roleResourceDao.insertOrUpdateRoleResource(roleResource);
					}catch(Exception e) {
						e.printStackTrace();
					} 
				}else{
					RoleMenu roleMenu = new RoleMenu();
					roleMenu.setMenuId(dto.getId());
					roleMenu.setRoleId(roleId);
					try{
						roleMenuDao.insertOrUpdateRoleMenu(roleMenu);
					}catch(Exception e) {
						e.printStackTrace();
					} 
				}
			}
		}
		
	}

	/**
	 * 为新增的角色默认添加该角色所属平台的菜单和资源
	 */
	@Override
	public void saveDefaultRight(String adminFlg, String roleId) {
		List<UserMenu> comResources = new LinkedList<UserMenu>();
		List<UserMenu> comMenus = menuDao.selectMenusByMenuType("1");//公共菜单		
		if("0".equals(adminFlg)){//如果是系统管理员，将运营管理的菜单也添加默认权限
			List<UserMenu> sysMenus = menuDao.selectMenusByMenuType("0");//运营管理平台的菜单
			comMenus.addAll(sysMenus);
		}
		// With adminFlg "0", the list holds the type "1" menus followed by the type "0" menus.
		// Every menu is granted. When a menu's leafFlg is "1", each resource under that menu is
		// granted as well, so a non-leaf menu adds only its menu grant.
		for(UserMenu userMenu:comMenus){
			RoleMenu roleMenu = new RoleMenu();
			roleMenu.setMenuId(userMenu.getMenuId());
			roleMenu.setRoleId(roleId);
			roleMenuDao.insertOrUpdateRoleMenu(roleMenu);	
	
			//叶子菜单下的资源也一并授权
			if("1".equals(userMenu.getLeafFlg())){
				List<Resource> comResources1 = resourceDao.selectResourceByMenuId(userMenu.getMenuId());
				for(Resource resource:comResources1){
					RoleResource roleResource = new RoleResource();
					roleResource.setResId(resource.getResId());
					roleResource.setRoleId(roleId);
					roleResourceDao.insertOrUpdateRoleResource(roleResource);
				}
			}
		}
	}

	/**
	 * 为所有角色（或运营管理平台角色）添加公共资源和菜单
	 * 参照：saveDefaultRight()
	 */
	@Override
	public void saveRightToDefaultRole(String menuType,RightDTO rightDTO) {
		// menuType "1" targets all roles and "0" targets only admin roles. Any other value leaves
		// the list empty, so nothing is written.
		List<Role> DefaultRoles = new ArrayList<Role>();//要添加默认权限的角色组
		if("1".equals(menuType)){//如果是公共菜单，则为所有角色添加权限
			List<Role> roles = roleDao.selectRoleAll();
			DefaultRoles.addAll(roles);
		}else if("0".equals(menuType)){//如果是运营管理平台菜单，则为管理员角色添加权限
			List<Role> roles = roleDao.selectAdminRoleAll();
			DefaultRoles.addAll(roles);
		}
		for(Role role:DefaultRoles){
			// Here only type "menu" goes to the menu table and every other type is treated as a
			// resource. saveRight instead routes by URL and pageElement.
			if("menu".equals(rightDTO.getType())){
				RoleMenu roleMenu = new RoleMenu();
				roleMenu.setMenuId(rightDTO.getId());
				roleMenu.setRoleId(role.getRoleId());
				roleMenuDao.insertOrUpdateRoleMenu(roleMenu);
			}else{
					RoleResource roleResource = new RoleResource();
					roleResource.setResId(rightDTO.getId());
					roleResource.setRoleId(role.getRoleId());
					roleResourceDao.insertOrUpdateRoleResource(roleResource);
			}
		}
		
	}
	
	
	/**
	 * Adds a manage link from roleId to each non-empty ID without deleting the existing links. An
	 * empty roleId does nothing.
	 */
	@Override
	public void saveRoleRelationOnly(String[] roleIds, String roleId) {		
		if(roleId!=null&&!"".equals(roleId)){			
			for(String id:roleIds){
				if(StringUtil.isNotNullOrEmpty(id)) {
					RoleRelation mgr = new RoleRelation();
					mgr.setRoleId(roleId);
					mgr.setManagedRoleId(id);
					mgrDao.insertOrUpdateRoleRelation(mgr);
				}				
			}
		}
	}

	/**
	 * Does the same insertion as saveRoleRelationOnly, but first calls
	 * deleteLeftRoleRelationByRoleId so that the submitted set replaces the role's current links.
	 * The delete runs before the roleId check.
	 */
	@Override
	public void saveRoleRelation(String[] roleIds, String roleId) {
		mgrDao.deleteLeftRoleRelationByRoleId(roleId);//先把该角色原有的角色关联删除，再根据页面传递过来的角色组重新关联
		if(roleId!=null&&!"".equals(roleId)){			
			for(String id:roleIds){
				if(StringUtil.isNotNullOrEmpty(id)) {
					RoleRelation mgr = new RoleRelation();
					mgr.setRoleId(roleId);
					mgr.setManagedRoleId(id);
				    mgrDao.insertOrUpdateRoleRelation(mgr);
				}
				
			}
		}
	}

	/**
	 * Rebuilds every mutex pair involving roleCode: rows where it appears on either side are
	 * deleted, then each given code is stored in both directions. Example: roleCode A with codes
	 * [B, C] leaves the rows A-B, B-A, A-C and C-A. Null or empty codes only clear A's mutexes.
	 */
	@Override
	public void saveRoleMutex(String[] roleCodes, String roleCode) {
		roleMutexDao.deleteRoleMutexByRoleCode(roleCode);
		//同时删除该角色作为互斥角色的记录
		roleMutexDao.deleteRoleMutexByRoleMutexCode(roleCode);
		if(roleCodes != null && roleCodes.length > 0) {
			RoleMutex rm = null;
			for(String code : roleCodes) {
				rm = new RoleMutex();
				rm.setRoleCode(roleCode);
				rm.setRoleMutexCode(code);
				roleMutexDao.insertOrUpdateRoleMutex(rm);
				//互斥是双向的
				rm = new RoleMutex();
				rm.setRoleMutexCode(roleCode);
				rm.setRoleCode(code);
				roleMutexDao.insertOrUpdateRoleMutex(rm);
			}
		}
	}
	
	@Override
	public List<RoleRelation> findRoleRelationByRoleId(String roleId) {
		return mgrDao.selectRoleRelationByRoleId(roleId);
	}
	
	@Override
	public List<String> findMenuIdByRoleId(String roleId) {
		 return roleMenuDao.selectMenuIdByRoleId(roleId);
	}

	
	@Override
	public List<String> findResourceIdByRoleId(String roleId) {
		 return roleResourceDao.selectResourceIdByRoleId(roleId);
	}
	
	/**
	 * Does one relation lookup, then one findRoleById per relation, and adds each lookup result
	 * unchanged in relation order.
	 */
	@Override
	public List<Role> findRoleByRoleId(String roleId) {
		 
		 List<RoleRelation> RoleRelations = findRoleRelationByRoleId(roleId);
		 List<Role> roles = new ArrayList<Role>();
		 for(RoleRelation mgr : RoleRelations){
			 Role role = findRoleById(mgr.getManagedRoleId());
			 roles.add(role);
		 }
		 return roles;
	}

	@Override
	public List<Role> findRoleByUserId(String userId) {
		return roleDao.selectRoleByUserId(userId);
	    
	}
	
	/**
	 * Returns the union, across the current user's roles, of the roles each one manages, plus any
	 * of the user's own roles whose admFlg is "0". The HashSet removes duplicates only as far as
	 * Role's equals and hashCode allow.
	 */
	@Override
	public Set<Role> findCurrentUserRelationRoles() {
		Set<Role> roles = getCurrentUserRoles();
		Set<Role> roleModels = new HashSet<Role>();
		for(Role r:roles){
			List<RoleRelation> roleRelation = findRoleRelationByRoleId(r.getRoleId());
			for(RoleRelation roleRel:roleRelation){
				Role role = findRoleById(roleRel.getManagedRoleId());
				roleModels.add(role);
			}
			
			if("0".equals(r.getAdmFlg())){//管理员角色自身也加入结果
				roleModels.add(r);
			}
		}
		 return roleModels;
	}

	//获取当前用户的角色组
	private Set<Role> getCurrentUserRoles() {
		// Needs UserContext to hold the current user's info. The user is reloaded together with
		// the roles.
		String currentUserId = UserContext.getUserInfo().getUserId();
		User user = userDao.selectUserWithRolesById(currentUserId);
		return user.getRoles();
	}
	
	/**
	 * Applies a name-substring filter and an exact-type filter, each only when its argument is
	 * non-empty. Without an admin role, the candidates are the roles managed by the user's roles.
	 * Once a role with admFlg "0" is seen, the loop stops and all roles become candidates.
	 */
	@Override
	public Set<Role> findCurrentUserRelationRoles(String roleName, String roleType) {
		Set<Role> roles = getCurrentUserRoles();
		Set<Role> roleModels = new HashSet<Role>();
		boolean adminFlag = false;
		for(Role r:roles){//拥有管理员角色时可查看所有角色
			if("0".equals(r.getAdmFlg())){
				adminFlag = true;
				// Stopping early is enough because the admin branch below rescans every role,
				// which covers anything the managed-role scan could add.
				break;
			}
			
			List<RoleRelation> roleRelation = findRoleRelationByRoleId(r.getRoleId());
			for(RoleRelation roleRel:roleRelation){
				Role role = findRoleById(roleRel.getManagedRoleId());
				// Example: roleName "fin" and roleType "X" keep only roles whose name contains
				// "fin" and whose type equals "X". With both arguments empty, every candidate is
				// kept.
				if(StringUtil.isNotNullOrEmpty(roleName)&&StringUtil.isNotNullOrEmpty(roleType)){
					if(role.getRoleName().contains(roleName)&&roleType.equals(role.getRoleType())){
						roleModels.add(role);
					}
				}else if(StringUtil.isNotNullOrEmpty(roleName)){
					if(role.getRoleName().contains(roleName)){
						roleModels.add(role);
					}
				}else if(StringUtil.isNotNullOrEmpty(roleType)){
					if(roleType.equals(role.getRoleType())){
						roleModels.add(role);
					}
				}else{
					roleModels.add(role);
				}				
			}			
		}
		
		if(adminFlag){
			// Rescans all roles with the same filters; the set absorbs roles already added by the
			// loop above.
			List<Role> allRoles =  roleDao.selectRoleAll();
			for(Role role:allRoles){
				if(StringUtil.isNotNullOrEmpty(roleName)&&StringUtil.isNotNullOrEmpty(roleType)){
					if(role.getRoleName().contains(roleName)&&roleType.equals(role.getRoleType())){
						roleModels.add(role);
					}
				}else if(StringUtil.isNotNullOrEmpty(roleName)){
					if(role.getRoleName().contains(roleName)){
						roleModels.add(role);
					}
				}else if(StringUtil.isNotNullOrEmpty(roleType)){
					if(roleType.equals(role.getRoleType())){
						roleModels.add(role);
					}
				}else{
					roleModels.add(role);
				}
			}
		}
		 return roleModels;
	}

	@Override
	public List<RoleDTO> findUserMgrRole(String username,Map params) {
		return roleDao.selectUserMgrRole(username, params);
	}

	@Override
	public Role findRoleByRoleCode(String roleCode) {
		return roleDao.selectRoleByRoleCode(roleCode);
	}

	/**
	 * Excel查询角色集合
	 */
	@Override
	public List findExcelRoleAll() {
		return roleDao.selectExcelRoleAll();
	}
	
	
	
	/**
	 * Code-based counterpart of saveRoleRelation. It resolves the managing role and each listed
	 * code to IDs, clears the managing role's links, and relinks it to every listed role except
	 * itself.
	 */
	@SuppressWarnings("unused")
	@Override
	public void saveRoleRelationByCode(List<String> roleList, String roleCode) {
		Role role = roleDao.selectRoleByRoleCode(roleCode);
		mgrDao.deleteLeftRoleRelationByRoleId(role.getRoleId());
		
		if(StringUtil.isNotNullOrEmpty(role.getRoleId())){
			for(String code:roleList){
				Role role1 = roleDao.selectRoleByRoleCode(code);
				// Skips a code that resolves to the managing role, so this path never makes a role
				// manage itself.
				if(!role.getRoleId().equals(role1.getRoleId())){
					RoleRelation mgr = new RoleRelation();
					mgr.setRoleId(role.getRoleId());
					mgr.setManagedRoleId(role1.getRoleId());
				    mgrDao.insertOrUpdateRoleRelation(mgr);
				}				
			}
		}
	}

	/**
	 * Checks whether roleId and any role in the comma-separated roleIds are granted to the same
	 * user. User-role rows are grouped by user. The first user found holding both roleId and
	 * ids[i] produces a message naming roleName and names[i]; with no conflict, an empty string is
	 * returned. names must match ids by position. Example: roleId R1, roleIds "R2,R3" and a user
	 * holding R1 and R3 give the message for names[1].
	 */
	@Override
	public String isExistRoleAccredit(String roleIds, String roleNames,String roleId,String roleName) {
		String[] ids = roleIds.split(",");
		String[] names = roleNames.split(",");
		StringBuffer sb = new StringBuffer();
		
		List<UserRole> urLst = userRoleDao.findUserRoleAll();
		if(urLst != null && urLst.size() > 0) {
			// 转换格式便于查找
			Map<String, Map<String, String>> urMap = conversionListToMap(urLst, "getUserId", "getRoleId");
			for(Map.Entry<String, Map<String, String>> e : urMap.entrySet()) {
				Map<String, String> map = e.getValue();
				// Only users holding roleId are checked against the other IDs.
				if(map.get(roleId) != null) {
					for(int i = 0; i < ids.length; i++) {
						if(map.get(ids[i]) != null) {
							sb.append("【"+ roleName + "】与【"+ names[i] + "】已授予同一用户,不允许执行互斥操作！\n");
							// Returns at the first conflict, so at most one message is produced
							// even if several users or roles clash.
							return sb.toString();
						}
					}
				}
			}
		}

		return sb.toString();
	}
	
	/**
	 * 将list格式转换为Map便于查找
	 * @param lst
	 * @param field1
	 * @param field2
	 * @return
	 */
	private Map<String, Map<String, String>> conversionListToMap(List lst, String field1, String field2) {
		// Groups objects by the value of the no-argument getter named field1. For each group it
		// records the values of the field2 getter in a map whose keys and values are the same
		// string, used as a lookup set. An object whose getter call fails, or whose field1 getter
		// returns null, is printed and skipped. Example: rows (u1,r1), (u1,r2) and (u2,r1) give
		// {u1:{r1,r2}, u2:{r1}}.
		Map<String, Map<String, String>> rmMap = new HashMap<String, Map<String, String>>();
		Map<String, String> map = null;
		Object obj = null;
		for(int i = 0; i < lst.size(); i++) {
			obj = lst.get(i);
			try {
				Object key = obj.getClass().getMethod(field1).invoke(obj);
				map = (Map<String, String>)rmMap.get(key.toString());
				if(map == null) {
					map = new HashMap<String, String>();
				}
				Object value = obj.getClass().getMethod(field2).invoke(obj);
	        	map.put(value.toString(), value.toString());
	        	rmMap.put(key.toString(), map);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return rmMap;
	}

	/**
	 * Returns a map from role code to its set of mutex codes. When no mutex rows exist it returns
	 * null rather than an empty map, so callers must check for null.
	 */
	@Override
	public Map<String, Map<String, String>> findRoleMutexAll() {
		List<RoleMutex> rmLst = roleMutexDao.findRoleMutexAll();
		if(rmLst != null && rmLst.size() > 0) {
			// 转换格式便于查找
			return conversionListToMap(rmLst, "getRoleCode", "getRoleMutexCode");
		}
		return null;
	}

	@Override
	public List<UserMenu> findRoleMenu(String[] roleIds) {		
		return roleDao.selectRoleMenu(roleIds);
	}

	@Override
	public List<RoleMutex> findRoleMutexByRoleCode(String roleCode) {
		return roleMutexDao.findRoleMutexByRoleCode(roleCode);
	}

	@Override
	public RoleMutex findRoleMutex(String roleCode, String roleMutexCode) {
		return roleMutexDao.findRoleMutex(roleCode, roleMutexCode);
	}

	/**
	 * Passes the SQL text to the DAO unchanged and returns one map per result row.
	 */
	@Override
	public List<Map<String, String>> findResource(String resourceSql) {
		return roleDao.selectResources(resourceSql);
	}

	@SuppressWarnings("unused")
	@Override
	public Map<String, String> findResources() {
		//查询URL资源对应角色的集合SQL
		String RESOURCE_QUERY = "SELECT DISTINCT ro.ROLE_CODE,r.RES_PATH FROM SYS_SEC_resource r,SYS_SEC_ROLE_RESOURCE re,SYS_SEC_ROLE ro WHERE re.role_id=ro.role_id AND re.res_id=r.res_id AND r.RES_TYPE='URL' AND ro.STATUS='1'";
		// Built from URL grants of roles with STATUS '1'. Each path gets a trailing *, and rows
		// for the same pattern append their role code. Example: rows (ADMIN,/a) and (OPS,/a) give
		// "/a*" -> "ADMIN,OPS". The LinkedHashMap keeps query order, and rows with an empty code
		// or path are dropped.
		Map<String,String> resourceMap =new LinkedHashMap<String,String>();
		List<Map<String, String>> resources = this.findResource(RESOURCE_QUERY);
		for(Map<String, String> map:resources){
			String role =(String)map.get("ROLE_CODE");
			String url =(String)map.get("RES_PATH");
			if(StringUtil.isNotNullOrEmpty(url)&&StringUtil.isNotNullOrEmpty(role)){
				//资源的path改为拦截字符串的格式 如：/professional* 方便之间查找需要的角色组
				url = url+"*";
				if(resourceMap.containsKey(url)){
					String value = resourceMap.get(url);
					resourceMap.put(url, value+","+role);
				}else{
					resourceMap.put(url, role);
				}
			}
		}
		//将资源信息及其对应的角色放到缓存里，先删除原有的权限缓存
		secRight.remove("right");
		// The whole map is stored as a single element, so readers get the complete pattern table
		// through the key "right".
		secRight.put(new Element("right",resourceMap));
		return resourceMap;
	}

}
