/*
 * Manages the menu tree and its links to roles and resources through five injected DAOs, and
 * builds the flat node list a permission tree page draws. Save, lookup and delete calls go to
 * MenuDao, and RoleMenuDao is updated when a menu is deleted or granted to every admin role.
 * saveMoveMenu re-parents or reorders a dragged menu, using findMaxOrder to get the next display
 * order. findRightOrCheck walks every menu, emitting resource nodes under leaf menus plus one node
 * per menu, with checked and disabled states taken from role ids and flags.
 */
package com.valvito.rmplatform.security.service.impl;

import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.dao.MenuDao;
import com.valvito.rmplatform.security.dao.ResourceDao;
import com.valvito.rmplatform.security.dao.RoleDao;
import com.valvito.rmplatform.security.dao.RoleMenuDao;
import com.valvito.rmplatform.security.dao.UserDao;
import com.valvito.rmplatform.security.entity.Resource;
import com.valvito.rmplatform.security.entity.RightDTO;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.entity.RoleMenu;
import com.valvito.rmplatform.security.entity.UserMenu;
import com.valvito.rmplatform.security.service.MenuService;
import com.valvito.rmplatform.util.JdbcUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;
import org.springframework.dao.DataAccessException;

public class MenuServiceImpl implements MenuService {
	
	private MenuDao menuDao;
	
	private ResourceDao resourceDao;
	
	private RoleDao roleDao;
	
	private RoleMenuDao roleMenuDao;
	
	private UserDao userDao;
	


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

	public RoleDao getRoleDao() {
		return roleDao;
	}

	public void setRoleDao(RoleDao roleDao) {
		this.roleDao = roleDao;
	}

	public MenuDao getMenuDao() {
		return menuDao;
	}

	public void setMenuDao(MenuDao menuDao) {
		this.menuDao = menuDao;
	}

	
	public ResourceDao getResourceDao() {
		return resourceDao;
	}

	public void setResourceDao(ResourceDao resourceDao) {
		this.resourceDao = resourceDao;
	}

	/* (non-Javadoc)
	 * @see com.valvito.rmplatform.security.service.MenuService#findMenuById(java.lang.String)
	 */
	@Override
	public UserMenu findMenuById(String uuid) {
		
		return menuDao.selectMenuById(uuid);
	}

	/* (non-Javadoc)
	 * @see com.valvito.rmplatform.security.service.MenuService#saveMenu(com.valvito.rmplatform.security.entity.UserMenu)
	 */
	@Override
	public UserMenu saveMenu(UserMenu menu) throws ServiceException {
		// Only DataAccessException is caught; it is printed and rethrown as a checked
		// ServiceException whose fixed message does not carry the cause.
		try{
			menuDao.insertOrUpdateMenu(menu);
		}catch(DataAccessException e){
			e.printStackTrace();
			throw new ServiceException("保存菜单表时发生异常");
		}
		return menu;
	}
	//保存菜单快捷菜单
	@Override
	public void saveMenuByIds(Integer[] shortcutOrders, String[] menuIds) throws ServiceException{
		try{
			// The arrays are paired by index, so shortcutOrders must be at least as long as
			// menuIds; otherwise the index exception escapes uncaught. Ids with no menu found are
			// skipped. For example, ids [a,b] with orders [2,1] give a order 2 and b order 1.
			for(int i=0; i<menuIds.length;i++){
				UserMenu menu  = menuDao.selectMenuById(menuIds[i]);
				if(menu !=null){
					menu.setShortcutOrder(shortcutOrders[i]);
					System.out.println("保存菜单图标"+menu+"顺序为："+shortcutOrders[i]);
					menuDao.insertOrUpdateMenu(menu);
				}
			}
		}catch(DataAccessException e){
			e.printStackTrace();
			throw new ServiceException("保存菜单表时发生异常");
		}
	}

	@Override
	public UserMenu saveMenuAndToAdminRole(UserMenu menu)
			throws ServiceException {
		try{
			menuDao.insertOrUpdateMenu(menu);
		}catch(DataAccessException e){
			e.printStackTrace();
			throw new ServiceException("保存菜单表时发生异常");
		}
		// Reached only if the save did not throw. Each admin role gets one RoleMenu built from
		// menu.getMenuId() as read after the save, and exceptions in this loop are not wrapped.
		List<Role> adminRoles = roleDao.selectAdminRoleAll();
		for(Role role : adminRoles){
			RoleMenu roleMenu = new RoleMenu(role.getRoleId(),menu.getMenuId());
			roleMenuDao.insertOrUpdateRoleMenu(roleMenu);
		}
		return menu;
	}

	/* (non-Javadoc)
	 * @see com.valvito.rmplatform.security.service.MenuService#removeMenuById(java.lang.String)
	 */
	@Override
	public void removeMenuById(String uuid) {
		menuDao.deleteMenuById(uuid);
		roleMenuDao.deleteByMenuId(uuid);
	}

	/* (non-Javadoc)
	 * @see com.valvito.rmplatform.security.service.MenuService#findMenuAll()
	 */
	@Override
	public List<UserMenu> findMenuAll() {
		
		return menuDao.selectMenuAll();
	}
	
	@Override
	public List<UserMenu> findShortcutMenu() {
		
		return menuDao.selectShortcutMenu();
	}
	

	@Override
	public void saveMoveMenu(String menuId, String toId, String type) {
		// A type of "inner" drops the menu inside toId; any other value places it beside toId and
		// is passed on to upNode or downNode.
		UserMenu fromMenu = findMenuById(menuId);
		UserMenu toMenu = findMenuById(toId);
		Long toMax = findMaxOrder(toMenu);//被移动到的子节点的最大顺序号
		// A menu with no parent is a root and is never moved by this method.
		if(fromMenu.getParentMenu()==null){
			return;
		}
		Long fromMenuOrder = fromMenu.getDisplayOrder();
		Long toMenuOrder = toMenu.getDisplayOrder();
		if("inner".equals(type)){
			//如果移动进了节点中
			menuDao.moveNode(fromMenu);
			fromMenu.setParentMenu(toMenu);
			// The moved menu goes after the target's last child. With toMax 5 it gets order 6;
			// with null or 0 it gets 1.
			if(toMax!=null&&toMax>0){
				fromMenu.setDisplayOrder(toMax+1);
			}else{
				fromMenu.setDisplayOrder(1l);
			}
			menuDao.insertOrUpdateMenu(fromMenu);
			
		}else{//如果移动到节点的前面或者后面。
			// Parents are compared with UserMenu.equals. Between siblings only orders shift:
			// moving from 5 to 2 goes to upNode, from 2 to 5 to downNode, and equal orders change
			// nothing.
			if(fromMenu.getParentMenu().equals(toMenu.getParentMenu())){
				//如果具有相同的父节点
				if(fromMenuOrder>toMenuOrder){
					menuDao.upNode(fromMenu, toMenu, fromMenuOrder,
							toMenuOrder, type);
				}else if(fromMenuOrder<toMenuOrder){
					menuDao.downNode(fromMenu, toMenu, fromMenuOrder,
							toMenuOrder, type);
				}else{
					//不用动
				}
			}else{
				//如果不具有相同的父节点。
				menuDao.moveNode(fromMenu);
				fromMenu.setParentMenu(toMenu.getParentMenu());
				// The menu is first appended after the new parent's last child (order 8 if the max
				// is 7), and then upNode moves it from there to the target's position.
				toMax = findMaxOrder(toMenu.getParentMenu());
				if(toMax!=null&&toMax>0){
					fromMenu.setDisplayOrder(toMax+1);
					fromMenuOrder = toMax+1;
				}else{
					fromMenu.setDisplayOrder(1l);
					fromMenuOrder = 1l;
				}
				menuDao.insertOrUpdateMenu(fromMenu);
				menuDao.upNode(fromMenu, toMenu, fromMenuOrder,
						toMenuOrder, type);
			}
			
		}
		
		
		
	}

	/* (non-Javadoc)
	 * @see com.valvito.rmplatform.security.service.MenuService#findMaxOrder(com.valvito.rmplatform.security.entity.UserMenu)
	 */
	@Override
	public Long findMaxOrder(UserMenu menu) {
		return menuDao.findMaxOrder(menu);
	}

	/* (non-Javadoc)
	 * @see com.valvito.rmplatform.security.service.MenuService#findMenuAllByParentId(java.lang.String)
	 */
	@Override
	public List<UserMenu> findMenuAllByParentId(String pId) {
		return menuDao.selectMenuAllByParentId(pId);
	}

	/**
	 * Resource nodes, built only for leaf menus, come before their menu's own node, and all nodes
	 * are linked by pId. A node's checked state is set only when the matching id list is
	 * non-empty. A node is disabled when menuType is 1, or when both menuType and adminFlg are 0.
	 */
	@Override
	public List<RightDTO> findRightOrCheck(List<String> roleMenuIds,List<String> roleResourceIds,String adminFlg) {
		
		List<UserMenu> menuList = findMenuAll();
		List<RightDTO> rightList = new LinkedList<RightDTO>();
		for(UserMenu menu : menuList){
			//如果是最小节点，则需要把操作(resource)映射出来。
			if("1".equals(menu.getLeafFlg())){	//是叶子节点
				List<Resource> resources = resourceDao.selectResourceByMenuId(menu.getMenuId());
				if(resources!=null&&resources.size()>0){
					// The root resource hangs under the menu; every other resource hangs under its
					// parentResId.
					Resource parentResource = findParentResource(resources);
					for(Resource resource : resources){
						RightDTO dto = createRight(resource);
						if(roleResourceIds!=null&&roleResourceIds.size()>0){
							if(roleResourceIds.contains(resource.getResId())){
								dto.setChecked(true);
							}else{
								dto.setChecked(false);
							}
						}
						/**
						 * {id:612071,name:'我自己'.pId:'唯一pid',type:'动作或URL',icon:'/css/zTreeStyle/img/diy/01.png',isParent:false,open:false},
						 */
						//如果是parent的resource
						if(resource.getResId()==parentResource.getResId()){
							dto.setpId(menu.getMenuId());
						}else{
							dto.setpId(resource.getParentResId());
						}
						dto.setChkDisabled(false);
						if("0".equals(adminFlg) && "0".equals(menu.getMenuType())){
							dto.setChkDisabled(true);
						}
						if("1".equals(menu.getMenuType())){
							dto.setChkDisabled(true);
						}
						rightList.add(dto);
					}
				}
			}
			//最后加入菜单
			//其左边就是一个checkbox用来赋予操作权限。
			/**
			 * 
			 * {id:6122110, pId: 'pId', type:'menu',name:'菜单名称',isParent:true,open:true,icon:'/css/zTreeStyle/img/diy/02.png',checked:true,chkDisabled:true},
			 * 
			 */
			RightDTO rightMenu = new RightDTO();
			rightMenu.setId(menu.getMenuId());
			rightMenu.setName(menu.getMenuName());
			// Every menu node, leaf or not, is marked as a parent and open; leaves and non-leaves
			// differ only in icon.
			rightMenu.setpId(menu.getpId());
			rightMenu.setType("menu");
			rightMenu.setIsParent(true);
			rightMenu.setOpen(true);
			if("1".equals(menu.getLeafFlg())){	//是叶子节点
				rightMenu.setIcon("/css/zTreeStyle/img/diy/01.png");
			}else{
				//非叶子节点
				rightMenu.setIcon("/css/zTreeStyle/img/diy/02.png");
			}
			//赋予checkbox
			if(roleMenuIds!=null&&roleMenuIds.size()>0){
				if(roleMenuIds.contains(menu.getMenuId())){
					rightMenu.setChecked(true);
				}else{
					rightMenu.setChecked(false);
				}
			}
			rightMenu.setChkDisabled(false);
			if("0".equals(adminFlg) && "0".equals(menu.getMenuType())){
				rightMenu.setChkDisabled(true);
			}
			if("1".equals(menu.getMenuType())){
				rightMenu.setChkDisabled(true);
			}
			rightList.add(rightMenu);
		}
		return rightList;
	}
	
	/**
	 * Returns the first resource with no parentResId, in list order, or null if every resource has
	 * one.
	 */
	public Resource findParentResource(List<Resource> resources){
		Resource parentResource = null;
		for(Resource resource : resources){
			if(resource.getParentResId()==null){
				parentResource = resource;
				break;
			}
		}
		return parentResource;
	}
	
	/**
	 * The type is copied as is; only URL and pageElement also get an icon. A resource with child
	 * resources is a parent node, shown collapsed.
	 */
	public RightDTO createRight(Resource resource){
		RightDTO rightDTO = new RightDTO();
		rightDTO.setId(resource.getResId());
		rightDTO.setName(resource.getResName());
		
		rightDTO.setType(resource.getResType());
		if("URL".equals(resource.getResType())){
			rightDTO.setType("URL");
			rightDTO.setIcon("/css/zTreeStyle/img/diy/03.png");
		}else if("pageElement".equals(resource.getResType())){
			rightDTO.setType("pageElement");
			rightDTO.setIcon("/css/zTreeStyle/img/diy/04.png");
		}
		if(resource.getChildResources().size()>0){
			rightDTO.setIsParent(true);
		}else{
			rightDTO.setIsParent(false);
		}
		rightDTO.setOpen(false);
		return rightDTO;
	}
	
	public static String getWebRootAbsolutePath(String realPath) {
		ApplicationContext context = ContextHolder.getApplicationContext();
		org.springframework.core.io.Resource resource = context
				.getResource(realPath);
		File file = null;
		try {
			file = resource.getFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath().replace("\\", "//");
	}

	@Override
	public List<UserMenu> findMenusByRoleId(String roleId) {
		return menuDao.selectMenusByRoleId(roleId);
	}

	@Override
	public UserMenu findMenuByMenuCode(String menuCode) {
		return menuDao.selectMenuByMenuCode(menuCode);
	}

	@Override
	public List<UserMenu> findMenusByMenuType(String menuType) {
		return menuDao.selectMenusByMenuType(menuType);
	}

	@Override
	public String findAsOfDate() {
		DataSource ds = (DataSource) ContextHolder.getBean("dataSource");		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String asOfDate = null;
		// Reads the as_of_date parameter: if several rows match, the last one read wins, and if
		// none match, null is returned. A SQLException becomes an unchecked RMPRuntimeException.
		try {
			conn = ds.getConnection();	

			String sql = " select t.param_value from etl_param_common t where t.param_name='as_of_date'";

			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				asOfDate = rs.getString("param_value");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("获取初始化数据日期出错");
		}finally {			
			JdbcUtil.close(null, pstmt, conn);
		}	
		
		return asOfDate;
		
	}
	
}
