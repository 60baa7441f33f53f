/*
 * Serves the menu-administration requests of a Struts2 action. It lists every menu as JSON for a
 * tree editor, creates or updates a menu along with its URL resource and default-role rights, and
 * deletes a menu with its resources. It also records drag moves and shortcut ordering, and answers
 * code-existence and icon-file queries. Service beans are fetched into fields when the action
 * instance is built, and every handler shares them. toIndex builds the current user's menu JSON
 * and caches it in the session under a key that holds the user id, so loadMenuTree depends on
 * toIndex having run earlier in the same session. Each handler that changes data writes its audit
 * or operation log only when LOG_FLG is "1".
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.components.log.LogConstants;
import com.valvito.rmplatform.components.log.LogUtil;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.entity.Resource;
import com.valvito.rmplatform.security.entity.RightDTO;
import com.valvito.rmplatform.security.entity.UserMenu;
import com.valvito.rmplatform.security.entity.UserShortcutIconDTO;
import com.valvito.rmplatform.security.listener.ProjectFirstStart;
import com.valvito.rmplatform.security.service.MenuService;
import com.valvito.rmplatform.security.service.ProjectService;
import com.valvito.rmplatform.security.service.ResourceService;
import com.valvito.rmplatform.security.service.RoleService;
import com.valvito.rmplatform.security.service.ShortcutIconService;
import com.valvito.rmplatform.security.util.SysParamUtil;
import com.valvito.rmplatform.util.IpUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;
import net.sf.json.util.PropertyFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.ServletActionContext;

@SuppressWarnings({ "serial","unchecked" })
public class MenuAction extends BaseAction {
	private final Log logger = LogFactory.getLog(MenuAction.class);
	// Title prefix for audit and operation log entries; each handler appends its own action word,
	// such as 新增, 修改 or 删除.
	private static String LOG_NAME_PREFIX = "系统管理-菜单管理-";
	// Resolved once when the class loads; the default "0" leaves logging off unless the
	// sys.sec.log.flg message is set to "1".
	private static String LOG_FLG = MessageUtil.getSysMessage(
			"sys.sec.log.flg", "0");

	// Service beans are looked up by name through BaseAction.getBean when each action instance is
	// constructed.
	private MenuService menuService = (MenuService) this.getBean("menuService");
	private RoleService roleService = (RoleService) this.getBean("roleService");
	private ResourceService resourceService = (ResourceService) this
			.getBean("resourceService");
	private ShortcutIconService shortcutIconService = (ShortcutIconService) this
			.getBean("shortcutIconService");
	private ProjectService projectService = (ProjectService) this
			.getBean("projectService");

	public void findAllMenus() throws IOException {
		HttpServletResponse response = super.getHttpResponse();
		response.setContentType("text/xml; charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache");
		List<UserMenu> lsMenu = menuService.findMenuAll();
		// LENIENT cycle detection writes a reference cycle as an empty value instead of throwing,
		// which matters because menus link to parents and children.
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		// In json-lib a property is skipped when apply returns true, so only the ten listed
		// properties are serialized; name, url, id, isParent, open and icon are then added by
		// hand.
		config.setJsonPropertyFilter(new PropertyFilter() {
			public boolean apply(Object source, String name, Object value) {
				if (name.equals("menuType") || name.equals("pId")
						|| name.equals("leafFlg") || name.equals("openFlg")
						|| name.equals("field1") || name.equals("field2")
						|| name.equals("field3") || name.equals("openMode")
						|| name.equals("funcdesc") || name.equals("menuCode")) {
					return false;
				}
				return true;
			}
		});
		JSONArray jsonArray = new JSONArray();
		StringBuffer iconUrl = new StringBuffer();
		// With context path "/app" this gives "/app/common/menuIcon/", so a Field1 of "a.png"
		// becomes the icon "/app/common/menuIcon/a.png".
		iconUrl.append(this.getHttpRequest().getContextPath()).append("/")
				.append("common").append("/").append("menuIcon").append("/");
		for (UserMenu menu : lsMenu) {
			JSONObject jsonObj = new JSONObject();
			jsonObj = JSONObject.fromObject(menu, config);
			jsonObj.put("name", menu.getMenuName());
			jsonObj.put("url", menu.getMenuUrl());
			jsonObj.put("id", menu.getMenuId());
			// A leafFlg of "0" marks a folder node; for leaves isParent is left out rather than
			// written as false.
			if ("0".equals(menu.getLeafFlg())) {
				jsonObj.put("isParent", true);
			}
			if ("1".equals(menu.getOpenFlg())) jsonObj.put("open", true);
			else jsonObj.put("open", false);
			if (StringUtil.isNotNullOrEmpty(menu.getField1())) jsonObj.put("icon", iconUrl.toString() + menu.getField1());
			jsonArray.add(jsonObj);
		}
		PrintWriter pw = response.getWriter();
		pw.print(jsonArray.toString());
		pw.close();
	}

	public void save() {
		// Request parameters are bound onto a new UserMenu; a missing or empty menuId selects the
		// create branch, and any other value selects edit.
		UserMenu menu = (UserMenu) BeanUtil.getObject(super.getHttpRequest(), UserMenu.class);
		String pId = super.getHttpRequest().getParameter("pId"); 
		String menuId = super.getHttpRequest().getParameter("menuId");
		String type = "";
		if (StringUtil.isNullOrEmpty(menuId)) {
			type = "新增";
			menu.setStatus("1"); // 状态 1启用
			UserMenu parentMenu = menuService.findMenuById(pId);
			menu.setParentMenu(parentMenu);
			// New menus go to the end of their siblings: if the parent's largest order is 4 the
			// menu gets 5, and a parent with no children yields null and therefore 1.
			Long NodeMaxOrder = menuService.findMaxOrder(parentMenu);
			if (NodeMaxOrder != null) {
				NodeMaxOrder += 1;
			} else {
				NodeMaxOrder = 1L;
			}
			menu.setDisplayOrder(NodeMaxOrder);
			
			// A Field2 of "1" marks the menu as a top shortcut, so it is appended after the
			// current last shortcut.
			if ("1".equals(menu.getField2())) {
				menu.setShortcutOrder(getShortcutOrder4NewMenu());
			}
			
			// On a ServiceException the handler returns without creating a resource, logging or
			// writing a response.
			try {
				menuService.saveMenuAndToAdminRole(menu);
				RightDTO rightDTO = new RightDTO();
				rightDTO.setId(menu.getMenuId());
				rightDTO.setType("menu");
				// The new menu is granted to the default role chosen by its menuType, as a right
				// of type "menu".
				roleService.saveRightToDefaultRole(menu.getMenuType(),rightDTO);
			} catch (ServiceException e) {
				e.printStackTrace();
				return;
			}
		} else {
			type = "修改";
			// On edit, status, parent, order, code, leaf flag and type are copied from the stored
			// record, so request values for these fields are replaced.
			UserMenu menuOld = menuService.findMenuById(menuId);
			menu.setStatus(menuOld.getStatus());
			menu.setParentMenu(menuOld.getParentMenu());
			menu.setDisplayOrder(menuOld.getDisplayOrder());
			menu.setMenuCode(menuOld.getMenuCode());
			menu.setLeafFlg(menuOld.getLeafFlg());
			menu.setMenuType(menuOld.getMenuType());
			
			// Turning the shortcut flag on appends the menu after the last shortcut, and turning
			// it off clears its order; in any other case the order bound from the request stays.
			if (!"1".equals(menuOld.getField2()) && "1".equals(menu.getField2())) {
				menu.setShortcutOrder(getShortcutOrder4NewMenu());
			} else if ("1".equals(menuOld.getField2()) && !"1".equals(menu.getField2())) {
				menu.setShortcutOrder(null);
			}
			
			try {
				menuService.saveMenu(menu);
			} catch (ServiceException e) {
				e.printStackTrace();
				return;
			}
		}
		Resource resource = new Resource();
		// A resource is kept only for menus with a URL; it carries the menu code as both transId
		// and menuCode.
		if (StringUtil.isNotNullOrEmpty(menu.getMenuUrl())) {
			resource.setResName(menu.getMenuName());
			resource.setTransId(menu.getMenuCode());
			resource.setMenuCode(menu.getMenuCode());
			resource.setResType("URL");
			resource.setResPath(menu.getMenuUrl());
			resource.setParentResId(null);
			resource.setMenuId(menu.getMenuId());
			Resource rootResource = null;
			// On edit the root resource is the one with no parent for this menu; reusing its id
			// turns the save into an update.
			if (StringUtil.isNotNullOrEmpty(menuId)) { // 修改
				rootResource = resourceService.findResourceAllByMenuIdAndParent(menuId, null);
				if (rootResource != null) {
					resource.setResId(rootResource.getResId());
					List<Resource> resources = resourceService.findResourceByParentId(resource.getResId());
					resources.add(resource);
					// The root and its child resources are saved again so every one carries the
					// current menu code as transId; one failed save is printed and the loop goes
					// on.
					for (Resource res : resources) {
						res.setTransId(menu.getMenuCode());
						try {
							resourceService.saveResource(res);
						} catch (ServiceException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Runs for a new menu, or for an edited menu that had no root resource yet: a resource
			// is created and granted to the default role as type "URL".
			if (rootResource == null) {
				resource.setTransId(menu.getMenuCode());
				try {
					resourceService.saveResourceAndToAdminRole(resource);
					RightDTO rightDTO = new RightDTO();
					rightDTO.setId(resource.getResId());
					rightDTO.setType("URL");
					roleService.saveRightToDefaultRole(menu.getMenuType(),rightDTO);
				} catch (ServiceException e) {
					e.printStackTrace();
				}
			}
		}
		if ("1".equals(LOG_FLG)) {
			// The parentMenu and childMenus property names are passed along with the menu snapshot
			// to the audit call.
			LogUtil.logAudit(LogConstants.LOG_TYPE_BUSINESS, null,
					LOG_NAME_PREFIX + type, menu,
					new String[] { "parentMenu", "childMenus" }, menu.getMenuId(),
					IpUtil.getIpAddr(ServletActionContext.getRequest()));
		}
		try {
			PrintWriter pw = this.getHttpResponse().getWriter();
			// The client reads "1" as success; failure paths return earlier and write nothing.
			pw.print("1");
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void removeMenuById() {
		String menuId = super.getHttpRequest().getParameter("menuId");
		// The menu is read before deletion so the audit entry still has its data.
		UserMenu menu = menuService.findMenuById(menuId);
		menuService.removeMenuById(menuId);
		// Resources are looked up by menu id after the menu is removed, then deleted one by one.
		List<Resource> resources = resourceService.findResourceByMenuId(menuId);
		for (Iterator iterator = resources.iterator(); iterator.hasNext();) {
			Resource resource = (Resource) iterator.next();
			resourceService.removeResourceById(resource.getResId());
		}
		if ("1".equals(LOG_FLG)) {
			LogUtil.logAudit(LogConstants.LOG_TYPE_BUSINESS, null,
					LOG_NAME_PREFIX + "删除", menu,
					new String[] { "parentMenu", "childMenus" }, menu.getMenuId(),
					IpUtil.getIpAddr(ServletActionContext.getRequest()));
		}
	}

	public void moveMenu() {
		String menuId = super.getHttpRequest().getParameter("cId");
		String toId = super.getHttpRequest().getParameter("toId");
		String type = super.getHttpRequest().getParameter("type");

		/** 拖拽类型：prev、next、inner */
		menuService.saveMoveMenu(menuId, toId, type);
		String moveType = "";
		if ("prev".equals(type)) {
			moveType = "之上";
		} else if ("next".equals(type)) {
			moveType = "之下";
		} else if ("inner".equals(type)) {
			moveType = "之中";
		}
		
		if ("1".equals(LOG_FLG)) {
			LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS,
					null,
					LOG_NAME_PREFIX + "拖拽：" + menuId
							+ "拖拽到" + toId + moveType,
					IpUtil.getIpAddr(ServletActionContext.getRequest()));
		}
	}

	/**
	 * 跳转首页
	 */
	public String toIndex() throws IOException {
		HttpServletResponse response = super.getHttpResponse();
		HttpServletRequest request = super.getHttpRequest();
		request.setAttribute("maxTabsNum", SysParamUtil.getSysParam("maxTabsNum"));
		response.setContentType("text/xml; charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache");
		request.setAttribute("userName", UserContext.getUserInfo().getUsername());
		request.setAttribute("userOrgName", UserContext.getUserInfo().getUserOrganName());
		request.setAttribute("userOrgId", UserContext.getUserInfo().getUserOrgCode());
		String flag = request.getParameter("flag");
		String title = "";
		// flag "0" asks a first-time user to change the initial password and "2" flags a password
		// older than 180 days; other values set no title.
		if ("0".equals(flag)) {
			title = "您好，首次登录用户需修改初始密码";
			request.setAttribute("title", title);
		}
		if ("2".equals(flag)) {
			title = "您好，用户密码使用已超过180天，请修改密码";
			request.setAttribute("title", title);
		}
		request.setAttribute("flag", request.getParameter("flag"));
		request.setAttribute("userId", UserContext.getUserInfo().getUserId());
		request.setAttribute("oldPassword", UserContext.getUserInfo().getPassword());
		UserContext.getUserInfo().getUserRoleCodes();
		String userRoleIds = UserContext.getUserInfo().getUserRoleIds();
		// Role ids are comma-separated, so "3,7" becomes ["3","7"], and menus granted to any of
		// those roles are loaded.
		String[] roleId = userRoleIds.split(",");
		String userName = UserContext.getUserInfo().getUsername();
		List<UserMenu> userMenu = roleService.findRoleMenu(roleId);
		List<UserShortcutIconDTO> topMenu = shortcutIconService.findUserTopIcon(userName);
		JSONArray json = new JSONArray();
		StringBuffer iconUrl = new StringBuffer();
		iconUrl.append(this.getHttpRequest().getContextPath()).append("/")
			.append("common").append("/").append("menuIcon").append("/");
		// Entries are written flat with a pId, so the client can build the tree from parent links.
		for (UserMenu menu : userMenu) {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("id", menu.getMenuId());
			jsonObj.put("name", menu.getMenuName());
			jsonObj.put("menuUrl", menu.getMenuUrl());
			if ("1".equals(menu.getOpenFlg())) {
				jsonObj.put("open", true);
			} else {
				jsonObj.put("open", false);
			}
			if (StringUtil.isNotNullOrEmpty(menu.getField1())) jsonObj.put("icon", iconUrl.toString() + menu.getField1());
			jsonObj.put("pId", menu.getpId());
			json.add(jsonObj);
		}
		
		request.setAttribute("menuData", json.toString());
		// Cached per user id so loadMenuTree can return the same JSON without querying again.
		session.put("USER_MENU_USERID_" + UserContext.getUserInfo().getUserId(), json.toString());
		request.setAttribute("topMenu", topMenu);
		
		String projectStatus= UserContext.getUserInfo().getProjectHasActiveStatus();
		request.setAttribute("projectStatus", projectStatus);
		
		// Called on every visit to the index view, before the view name is returned.
		ProjectFirstStart.IsProjectFirst();
		return "toIndex";
	}

	/**
	 * 加载快捷菜单
	 */
	public void loadShortcutMenu() {
		String userRoleIds = UserContext.getUserInfo().getUserRoleIds();
		String[] roleId = userRoleIds.split(",");
		roleService.findRoleMenu(roleId);
	}

	/**
	 * 加载菜单树
	 */
	public void loadMenuTree() {
		// Prints the JSON cached by toIndex for the current user id.
		String userRoleCodes = UserContext.getUserInfo().getUserRoleCodes();
		userRoleCodes.split(",");
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print((String)session.get("USER_MENU_USERID_"
					+UserContext.getUserInfo().getUserId()));
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载顶部快捷菜单
	 */
	public String loadTopMenu() throws IOException {
		HttpServletRequest request = super.getHttpRequest();
		String userRoleCodes = UserContext.getUserInfo().getUserRoleCodes();
		userRoleCodes.split(",");
		List<UserMenu> topMenu = menuService.findShortcutMenu();
		request.setAttribute("topMenu", topMenu);
		return "shortcutsort";
	}

	/**
	 * 保存快捷菜单排序结果
	 * @throws RMPException 
	 */
	public void saveTopMenuOrder() throws RMPException {
		HttpServletRequest request = super.getHttpRequest();
		String menuIds = request.getParameter("menuIds");
		// Positions follow the list order: "12,5,9" gives menu 12 order 1, menu 5 order 2 and menu
		// 9 order 3.
		String[] s = menuIds.split(",");
		Integer[] shortcutOrders = new Integer[s.length];
		for (int i = 0; i < s.length; i++)
			shortcutOrders[i] = i+1;
		menuService.saveMenuByIds(shortcutOrders, s);
		if ("1".equals(LOG_FLG)) {
			LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS,
					null,
					LOG_NAME_PREFIX + "快捷菜单排序结果保存",
					IpUtil.getIpAddr(ServletActionContext.getRequest()));
		}
		try {
			PrintWriter pw = this.getHttpResponse().getWriter();
			pw.print("1");
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查编码是否存在
	 */
	public void checkMuneCode() {
		// Prints "1" when a menu with the given code already exists, else "0".
		String flag =  "0";
		String menuCode =  super.getHttpRequest().getParameter("menuCode");
		UserMenu menu = menuService.findMenuByMenuCode(menuCode);
		if (menu != null) 	{
			flag = "1";
		}
		try {
			PrintWriter pw = this.getHttpResponse().getWriter();
			pw.print(flag);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 递归设置当前菜单下属于currentMenus的子菜单(有序)
	 */
	private UserMenu getChildMenus(UserMenu menu, Set<UserMenu> currentMenus) {
		// Recursive: children are kept only if they are in currentMenus, so a null or empty set
		// gives each node an empty child set; recursion stops at menus with no stored children.
		List<UserMenu> childMenus = menuService
				.findMenuAllByParentId(menu.getMenuId());
		if (childMenus.size() != 0) {
			// A TreeSet orders the kept children by UserMenu's natural ordering.
			Set<UserMenu> childSetMenus = new TreeSet<UserMenu>();
			for (Iterator childIterator = childMenus.iterator(); childIterator
					.hasNext();) {
				UserMenu childMenu = (UserMenu) childIterator.next();
				if (currentMenus != null && currentMenus.size() > 0
						&& currentMenus.contains(childMenu)) {
					childSetMenus.add(childMenu);
				}
			}
			menu.setChildMenus(childSetMenus);
			for (Iterator childSetIterator = childSetMenus.iterator(); childSetIterator
					.hasNext();) {
				UserMenu childSetMenu = (UserMenu) childSetIterator.next();
				// Each kept child has its own filtered children set in place.
				childSetMenu = getChildMenus(childSetMenu, currentMenus);
			}
		}
		return menu;
	}
	
	public String getFileNames(String... params) {
		StringBuffer path = new StringBuffer();
		StringBuffer names = new StringBuffer();
		// For ("common","menuIcon") the path is the web root plus common and menuIcon, each
		// followed by a separator; the last separator is then trimmed off.
		path.append(getHttpSession().getServletContext().getRealPath(File.separator));
		path.append(File.separator);
		for (String param : params) {
			path.append(param).append(File.separator);
		}
		String realPath = path.substring(0, path.lastIndexOf(File.separator));
		File file = new File(realPath);
		String[] filelist = file.list();
		// 目录不存在时返回空列表
		if (filelist == null) {
			return names.toString();
		}
		// Only plain files are listed, each followed by a comma, as in "a.png,b.png,";
		// subdirectories are skipped.
		for (int i = 0; i < filelist.length; i++) {
			File readfile = new File(realPath + File.separator + filelist[i]);
			if (!readfile.isDirectory()) {
				names.append(readfile.getName()).append(",");
			}
		}
		return names.toString();
	}
	
	/**
	 * 查询菜单栏所有图标集合、顶部快捷图标集合用于选择
	 */
	public void IconSum() {

		String treeIconNames = this.getFileNames("common","menuIcon");
		String topIconNames = this.getFileNames("common","shortcutIcon");

		StringBuffer fileNames = new StringBuffer();
		// Tree icons and top icons are joined by "||", for example "a.png,||s.png,", and the
		// client splits on that marker.
		fileNames.append(treeIconNames).append("||").append(topIconNames);
		try {
			PrintWriter pw = this.getHttpResponse().getWriter();
			pw.print(fileNames);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private Integer getShortcutOrder4NewMenu() {
		// Scans from the end of the service's list for the last shortcut with an order and returns
		// that order plus one; for orders [1, 2, null] the result is 3, and an empty list or one
		// with no orders gives 1.
		List<UserMenu> topMenu = menuService.findShortcutMenu();
		if (topMenu.size() > 0) {
			int maxIndex = topMenu.size() - 1; 
			while (maxIndex >= 0) {
				if (topMenu.get(maxIndex).getShortcutOrder() != null) {
					break;
				}
				maxIndex--;
			}
			return maxIndex >= 0 ? topMenu.get(maxIndex).getShortcutOrder().intValue() + 1 : 1;
		}
		return 1;
	}
	
}
