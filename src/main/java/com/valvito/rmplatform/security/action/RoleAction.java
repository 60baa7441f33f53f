/*
 * Serves the role management screens. Some methods answer AJAX requests by writing JSON or a short
 * flag string straight to the response writer and return nothing. Others put data into request
 * attributes and return a result name for page navigation. Role, menu and user services are looked
 * up by bean name when the action is created, and the methods share them. Logging happens only
 * when LOG_FLG equals "1"; it is read once at class load with a default of "0". After save and
 * saveRight, the affected role id is left in the id field.
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.components.log.LogConstants;
import com.valvito.rmplatform.components.log.LogUtil;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.entity.RightDTO;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.entity.RoleDTO;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.service.MenuService;
import com.valvito.rmplatform.security.service.RoleService;
import com.valvito.rmplatform.security.service.UserService;
import com.valvito.rmplatform.util.HttpUtil;
import com.valvito.rmplatform.util.IpUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import org.apache.struts2.json.JSONException;

public class RoleAction extends BaseAction {
	
	private final Log logger = LogFactory.getLog(RoleAction.class);
	/**
	 * 日志名称前缀
	 */
	private static String LOG_NAME_PREFIX = "系统管理-角色管理-";
	/**
	 * 日志开关标识
	 */
	private static String LOG_FLG = MessageUtil.getSysMessage("sys.sec.log.flg", "0");
	
    /**
     * All three services are fetched through getBean in field initializers, so they are in place
     * before any action method runs.
     */
    private RoleService roleService = (RoleService)getBean("roleService");
    private MenuService menuService = (MenuService)getBean("menuService");
    private UserService userService = (UserService) getBean("userService");
    
    /**
     * Written by save and saveRight with the id of the role just stored or authorised, and read
     * back through getId.
     */
    private String id;
    
    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/*
     * 异步查询角色的数据,根据Post过来的参数现在在requst域中
     * 分页返回
     */
    @Deprecated
    public void asyFindRoles() {
    	// Page size comes from rows and the page number from page, with newpage taking over when
    	// present; for rows=10, page=2, newpage=5 the fifth page of ten rows is fetched.
    	// Integer.parseInt throws when rows or page is missing or not numeric.
    	HttpServletRequest request = super.getHttpRequest();
		int pageSize = Integer.parseInt(request.getParameter("rows"));
		int currentIndex = Integer.parseInt(request.getParameter("page"));
		if(request.getParameter("newpage")!=null){
			currentIndex=Integer.parseInt(request.getParameter("newpage"));
		}
    	Map params = super.getRequestParams();	//转换为map自动添加到查询条件中
    	Set<Role> currentUserRoles = roleService.findCurrentUserRelationRoles();      // 当前用户可管理的角色列表
		JSONObject resultObj = new JSONObject();    //返回给前台的数据对象
		// With no manageable roles the paging query is skipped, and rows is sent as an empty
		// string rather than an empty array, with total 0.
		if(currentUserRoles.size()==0){
			resultObj.put("rows", "");    //添加返回给前台的值,分别是角色集合,总共几个
			resultObj.put("total", 0);
		} else {
	    	// The current user's manageable role set goes to the paging query together with the
	    	// request parameter map.
	    	Page page = roleService.findRoleByPage(params,currentIndex,pageSize,null, null, currentUserRoles); //page对象
	    	List<Role> roleList = page.getData();
	    	
			resultObj.put("rows", JSONArray.fromObject(roleList));    //添加返回给前台的值,分别是角色集合,总共几个
			resultObj.put("total", page.getTotalCount());
		}
    	// A write failure is only printed, so the client then receives no body.
    	try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(resultObj.toString());
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 异步查询角色的数据,根据Post过来的参数现在在requst域中
     * 显示可管理和互斥关系
     */
	public void asyFindRoleAndMgrRoles() {
		HttpServletRequest request = super.getHttpRequest();
		// pageSize and pageNo are inherited fields; each is passed as the third argument to
		// HttpUtil.getInt and overwritten with the result, so later use of these fields on this
		// action sees the request values.
		pageSize = HttpUtil.getInt(request, "rows", pageSize);
		pageNo = HttpUtil.getInt(request, "page", pageNo);
		Map params = super.getRequestParams();
		// Both display flags are set to true in the parameter map handed to the service; the
		// result is sorted on roleName, with the last argument true.
		params.put("isDisplayMgrRole", true);
		params.put("isDisplayRoleMutex", true);
		Page page = roleService.findRoleAndMgrRole(params, pageNo, pageSize, "roleName", true);
		List roleList = page.getData();
		JSONObject resultObj = new JSONObject();
		resultObj.put("rows", JSONArray.fromObject(roleList));
		resultObj.put("total", page.getTotalCount());
    	// The list view is logged before the response is written, and only when LOG_FLG is "1".
    	if("1".equals(LOG_FLG)){
    		LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "查看列表", IpUtil.getIpAddr(ServletActionContext.getRequest()));
    	}
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(resultObj.toString());
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * 异步加载当前用户的可管理角色,用来设置角色的可管理角色
     *
     */
	@SuppressWarnings("unchecked")
	public void asyFindRolesOutSelf() {
		HttpServletRequest request = super.getHttpRequest();
		// selectedRoleName only feeds the log text; the query itself is driven by the logged-in
		// username and the request parameters.
		String selectedRoleName = request.getParameter("selectedRoleName");
		String username = UserContext.getUserInfo().getUsername();
		Map params = super.getRequestParams();
		// UserContext.getUserInfo() must return the current user here, otherwise getUsername()
		// throws.
		List<RoleDTO> roleList = roleService.findUserMgrRole(username,params);    //根据条件查询用户的可管理角色
		if("1".equals(LOG_FLG)){
    		LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "可管理角色配置：" + selectedRoleName, IpUtil.getIpAddr(ServletActionContext.getRequest()));
    	}
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			// The result is written as a bare JSON array, not wrapped in a rows/total object as
			// the paged endpoints do.
			pw.print(JSONArray.fromObject(roleList));
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据id查询数据,用来编辑
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public String toForm() throws UnsupportedEncodingException{
		// Without an id parameter no role attribute is set and TO_FORM is returned as is; an empty
		// id is still looked up.
		String uuid = this.getHttpRequest().getParameter("id");   //获取主建
		if(uuid!=null){   //新建的话不会传值进来
			Role detail = roleService.findRoleById(uuid);
			
			super.getHttpRequest().setAttribute("role", detail);   //detail 前台页面显示对象的值
		}
		return TO_FORM;
	}
	
	/**
	 * 根据id删除角色时判断是否该角色已经关联用户
	 */
	public void isDelete() throws RMPException {
		String flag = "0";
		// roleIds must be present; for "r1,r2" each id is checked separately, and every role that
		// has users is recorded.
		String[] roleIds = super.getHttpRequest().getParameter("roleIds").split(",");
		List<String> roleList = new ArrayList<String>();
		for(String roleId : roleIds){
			List<User> users = userService.findUserByRoleId(roleId);
			if(users!=null && users.size()>0){
	        	flag="1";
	        	roleList.add(roleId);
			}
		}
		// The response is "1" only when at least one role has users; otherwise nothing is written
		// and the client gets an empty body.
		if("1".equals(flag)){
	    	try {
				PrintWriter pw = super.getHttpResponse().getWriter();
				pw.print("1");
				pw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 根据id删除角色
	 */
	public void removeSelectedRoles(){		
		// No user link check is done here; isDelete does that as a separate request. For roleIds
		// "r1,r2" both roles are removed, and "1" is written once removeRoleByIds returns.
		String selectedRolesId = super.getHttpRequest().getParameter("roleIds");
		String[] rolesIds = selectedRolesId.split(",");
		roleService.removeRoleByIds(rolesIds);
		if("1".equals(LOG_FLG)){
    		LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "删除：" + selectedRolesId, IpUtil.getIpAddr(ServletActionContext.getRequest()));
    	}
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print("1");
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 授权方面编辑当前角色的权限
	 * @return
	 */
	@Deprecated
	public String toRightPage(){
		// roleId is only passed through as a request attribute for the returned page.
		String roleId=super.getHttpRequest().getParameter("roleId");
		this.getHttpRequest().setAttribute("roleId", roleId);
		return "toRightPage";
	}
	/**
	 * 授权方面添加角色的可管理角色的值
	 * @return
	 */
	@Deprecated
	public String toMgrPage(){
		String roleId=super.getHttpRequest().getParameter("roleId");
		this.getHttpRequest().setAttribute("roleId", roleId);
		// The selected roles are removed from the set of all roles by equality, so roleList ends
		// up holding only the roles not yet chosen.
		Set<Role> roleList = roleService.findCurrentUserRelationRoles(null, null); //所有角色
		List<Role> selectList = roleService.findRoleByRoleId(roleId);  //选中的角色  
		roleList.removeAll(selectList);
		this.getHttpRequest().setAttribute("roleList", roleList);
		this.getHttpRequest().setAttribute("selectList", selectList);
		return "toMgrPage";
	}
	
	/**
	 * 加载该角色的树角色权限信息;1.id为空表示新增角色 2.不为空表示编辑权限
	 */		
    public void toRight(){
    	// A null or empty roleId stands for a new role: the lookup is still made and may yield
    	// null, and roleMenus and roleResources stay null.
    	String roleId=super.getHttpRequest().getParameter("roleId");
    	Role role=roleService.findRoleById(roleId);
    	List<String> roleMenus = null;
    	List<String> roleResources = null;
    	if(roleId!=null&&!"".equals(roleId)){   //编辑权限
         roleMenus = roleService.findMenuIdByRoleId(roleId); //根据角色查询绑定单权限菜单
         roleResources = roleService.findResourceIdByRoleId(roleId); //根据角色查询绑定的资源
    	}
    	HttpServletResponse response = super.getHttpResponse();
    	response.setContentType("text/xml; charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache");
		// The role's admin flag is passed only when the role was found; otherwise null.
		List<RightDTO> lsMenu = menuService.findRightOrCheck(roleMenus,roleResources,role==null?null:role.getAdmFlg());
		JsonConfig config = new JsonConfig();
        // LENIENT makes json-lib skip cyclic references instead of throwing while serialising the
        // menu tree.
        config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);			//防止循环引用 
        String json = JSONArray.fromObject(lsMenu,config).toString();
        // A plain text replace prefixes every string icon value with the context path: with
        // context "/app", "icon":"/img/a.png" becomes "icon":"/app/img/a.png".
        json=json.replace("\"icon\":\"", "\"icon\":\""+super.getHttpRequest().getContextPath());   //替换icon的路径
		PrintWriter pw = null;
		// The log uses the role name, or an empty name when no role was found.
		if("1".equals(LOG_FLG)){
    		LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX +"角色授权：" + (role==null?"":role.getRoleName()), IpUtil.getIpAddr(ServletActionContext.getRequest()));
    	}
		try {
			pw = response.getWriter();
			pw.print(json);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 可管理角色json
	 */
	public void queryRolesByRoleName()throws JSONException{
		// Both parameters may be absent and are then passed on as null.
		String roleName=getHttpRequest().getParameter("roleName");
		String roleType=getHttpRequest().getParameter("roleType");
		
		Set<Role> currentUserRoles = roleService.findCurrentUserRelationRoles(roleName,roleType);
		JsonConfig config = new JsonConfig();
        // In json-lib a filter that returns true drops the property, so only roleId and roleName
        // appear in each serialised role.
        config.setJsonPropertyFilter(new PropertyFilter() {
			public boolean apply(Object source, String name, Object value) {
				if (name.equals("roleId") || name.equals("roleName")) {
					return false;
				} else {
					return true;
				}
			}
        });
        String json = JSONArray.fromObject(currentUserRoles, config).toString();
        PrintWriter pw = null;
		try {
			pw = getHttpResponse().getWriter();
			pw.print(json);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存添加角色
	 * @return
	 * @throws Exception 
	 */
	public String save() throws Exception {
		// Request parameters are bound onto a new Role, so roleId is filled only when the form
		// sent one.
		Role detail = (Role)BeanUtil.getObject(this.getHttpRequest(), Role.class);
		// An empty admin flag is stored as "2", an ordinary role; "1" marks a system administrator
		// role.
		if(StringUtil.isNullOrEmpty(detail.getAdmFlg())){  //系统管理员标识(1 系统管理员 2 普通角色)
			detail.setAdmFlg("2");  //默认普通角色
		}
		String roleId=detail.getRoleId();
		String type = "";
		try {
			// A non-empty roleId means update: createTime and status are copied from the stored
			// role so the form values cannot change them, and the updater and update time are set.
			// The role must exist, since roleOld is used without a null check.
			if (StringUtil.isNotNullOrEmpty(roleId)) {
				type = "修改";
				Role roleOld = roleService.findRoleById(roleId); //查询数据库中对应的旧的角色
				detail.setCreateTime(roleOld.getCreateTime());
				detail.setStatus(roleOld.getStatus());
				detail.setUpdator(UserContext.getUserInfo().getUsername());
				detail.setLastupTime(new Date());
				roleService.saveRole(detail);
			} else {
				type = "新增";
				detail.setCreateUser(UserContext.getUserInfo().getUsername());
				detail.setCreateTime(new Date());
				detail.setStatus("1"); //有效 ,1有效 ,0 无效
				roleService.saveRoleAndToCurrentAdminRole(detail);
				roleService.saveRoleRelationOnly(new String[]{detail.getRoleId()},super.getHttpRequest().getParameter("mgrRoleId")); //保存修改角色和系统管理员的可管理关系
				roleService.saveDefaultRight(detail.getAdmFlg(),detail.getRoleId());//给新建权的限添加页面导航权限
			}
			id = detail.getRoleId();
		} catch (ServiceException e) {
			e.printStackTrace();
			throw new RMPException("保存角色表时发生异常");
		}
		// The audit entry records the whole role object and its id, under the operation type
		// chosen above.
		if("1".equals(LOG_FLG)){
    		LogUtil.logAudit(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + type, detail, null, detail.getRoleId(), IpUtil.getIpAddr(ServletActionContext.getRequest()));
    	}
		// findResources is called after every successful save, whether or not logging is on; its
		// result is not used here.
		roleService.findResources();
		return "save";
	}
	
	/**
	 * 弹出模态窗口后，保存可管理角色信息
	 */
	public void saveMgr() {
		// mgrIds must be present; for "r2,r3" both ids are passed with roleId to saveRoleRelation,
		// then "1" is written.
		String mgrIds = super.getHttpRequest().getParameter("mgrIds");
		String[] roleIds = mgrIds.split(",");
		String roleId = super.getHttpRequest().getParameter("roleId");
		roleService.saveRoleRelation(roleIds, roleId);
		if("1".equals(LOG_FLG)){
    		LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "保存可管理角色："+roleId, IpUtil.getIpAddr(ServletActionContext.getRequest()));
    	}
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print("1");
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存角色可互斥角色
	 */
	public void saveMutex() {
		String mutexIds = super.getHttpRequest().getParameter("mutexIds");
		String mutexNames = super.getHttpRequest().getParameter("mutexNames");
		String mutexCodes = super.getHttpRequest().getParameter("mutexCodes");
		String[] roleCodes = null;
		// An empty mutexCodes leaves roleCodes null, which is what saveRoleMutex then receives; a
		// missing parameter fails on split.
		if(!"".equals(mutexCodes)){
			roleCodes = mutexCodes.split(",");
		}
		String roleId = super.getHttpRequest().getParameter("roleId");
		String roleCode = super.getHttpRequest().getParameter("roleCode");
		String roleName = super.getHttpRequest().getParameter("roleName");
		// An empty result means the check found nothing in the way, and only then are the mutex
		// links saved. Any other text is written back to the client unchanged. The log entry is
		// written in both cases.
		String result = roleService.isExistRoleAccredit(mutexIds, mutexNames, roleId, roleName);
		if("".equals(result)){
			roleService.saveRoleMutex(roleCodes, roleCode);
		}
		if("1".equals(LOG_FLG)){
    		LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "保存可互斥角色："+roleCode, IpUtil.getIpAddr(ServletActionContext.getRequest()));
    	}
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(result);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存角色的权限,json参数中每个权限以"=="分隔
	 * @return
	 */
	public String saveRight(){
		// The json parameter holds one JSON object per right, joined with "=="; for
		// {"a":1}=={"b":2} two RightDTO beans are built. When json is missing or empty, saveRight
		// is not called and the role's rights are left untouched.
		String json = getHttpRequest().getParameter("json");
		String roleId = getHttpRequest().getParameter("roleId");
			List<RightDTO> rightDTOs = new LinkedList<RightDTO>();
			if(json!=null&&!"".equals(json)){
				String ids[] = json.split("==");
				for (String id : ids) {
					JSONObject js = JSONObject.fromObject(id);
					RightDTO bean = (RightDTO)JSONObject.toBean(js, RightDTO.class);
					rightDTOs.add(bean);
				}
				roleService.saveRight(rightDTOs, roleId);
			}
		if("1".equals(LOG_FLG)){
    		LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "角色授权保存："+roleId, IpUtil.getIpAddr(ServletActionContext.getRequest()));
    	}
		// findResources runs on every call, and id is set to the role id before the saveRight
		// result is returned.
		roleService.findResources();
		id = roleId;
		return "saveRight";
	}
	
	/**
	 * 校验角色代码是否已存在,存在返回1,否则返回0
	 */
	public void checkRoleCode() {
		String flag ="0";
		String roleCode = getHttpRequest().getParameter("roleCode");
		Role role = roleService.findRoleByRoleCode(roleCode);
		if(role!=null){
			flag="1";
		}
		try {
			PrintWriter pw = getHttpResponse().getWriter();
			pw.print(flag);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 角色管理列表界面
	 * @return
	 */
	public String list(){
		// This local pageNo shadows the inherited field and is read from the pageNo parameter with
		// 1 as the third argument; pageSize is the inherited field.
		int pageNo=HttpUtil.getInt(super.getHttpRequest(), "pageNo", 1);      // 获取当前是第几页
    	Map params = super.getRequestParams();
    	Page page = roleService.findRoleByPage(params,pageNo,pageSize,null, null);
    	super.getHttpRequest().setAttribute("page", page);
    	
    	// The user's role names, a comma-separated string, become selectList; getUserRoleNames
    	// must not return null.
    	String roleIds = UserContext.getUserInfo().getUserRoleNames();
		String[] role = roleIds.split(",");
	    List<String> selectList = new ArrayList<String>(Arrays.asList(role)); 
		super.getHttpRequest().setAttribute("selectList", selectList);
		return LIST;
	}
	
	public String lists(){
		// roleId must be present; its comma-separated values become selectList, shown against the
		// full role list under the same LIST result as list.
		String roleId = getHttpRequest().getParameter("roleId");
		String[] role = roleId.split(",");
	    List<String> selectList = new ArrayList<String>(Arrays.asList(role)); 
	    for(int i=0;i<selectList.size();i++){
	    	
	    }
		super.getHttpRequest().setAttribute("selectList", selectList);
		List<Role> roleList = roleService.findRoleAll();
		super.getHttpRequest().setAttribute("roleList", roleList);
		return LIST;
	}
	
	public String toDetail(){
		// Looks up by the uuid parameter, not id as toForm does; the result is set as detail
		// whether or not it was found.
		String uuid = getHttpRequest().getParameter("uuid");   //获取主建
		Role detail = roleService.findRoleById(uuid);
		super.getHttpRequest().setAttribute("detail", detail);   //detail 前台页面显示对象的值
		return TO_DETAIL;
		}
	
	   /**
	    * 加载当前用户的角色列表,返回角色id和名称
	    */
	   public void initMgrRoleTree(){
		   	// Each of the current user's roles is reduced to a map holding only roleId and
		   	// roleName, in the order findRoleByUserId returns them, and the list is written as a
		   	// JSON array.
		   	String userId = UserContext.getUserInfo().getUserId();
			List<Role> roles = roleService.findRoleByUserId(userId);
		    List ret = new ArrayList();
		    for(int i=0;i<roles.size();i++){
		    	 Map map = new HashMap();
		    	 map.put("roleId", roles.get(i).getRoleId());
		    	 map.put("roleName", roles.get(i).getRoleName());
		    	 ret.add(map);
		    }
	       String json = JSONArray.fromObject(ret).toString();
	       PrintWriter pw = null;
		   try {
				pw = super.getHttpResponse().getWriter();
				pw.print(json);
				pw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	   }
	
}
