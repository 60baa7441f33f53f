/*
 * Serves the user-management screens: paged JSON user lists, the add/edit form, saving users,
 * role-grant changes, and locking, unlocking or deactivating users. Each handler reads request
 * parameters through BaseAction and delegates to the injected services. It writes its answer
 * straight to the response writer as JSON or as a short flag such as "1", "0" or a message. The
 * form and save handlers share one rule: toForm hides the stored password behind the literal
 * "password", and save treats that exact value as "unchanged". Operation and audit logs are
 * written only when the sys.sec.log.flg setting is "1".
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.components.log.LogConstants;
import com.valvito.rmplatform.components.log.LogUtil;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.entity.Organ;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.entity.RoleDTO;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.entity.UserDTO;
import com.valvito.rmplatform.security.service.OrganService;
import com.valvito.rmplatform.security.service.RoleService;
import com.valvito.rmplatform.security.service.UserProjectService;
import com.valvito.rmplatform.security.service.UserRoleService;
import com.valvito.rmplatform.security.service.UserService;
import com.valvito.rmplatform.util.HttpUtil;
import com.valvito.rmplatform.util.IpUtil;
import com.valvito.rmplatform.util.MD5Code;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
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

public class UserAction extends BaseAction {
	private final Log logger=LogFactory.getLog(UserAction.class);
	private static String LOG_NAME_PREFIX="系统管理-用户管理-";
	/**
	 * Read once when the class loads, with "0" as the default. Every logging branch below compares
	 * it with "1", so logging stays off unless the setting is explicitly "1".
	 */
	private static String LOG_FLG = MessageUtil.getSysMessage("sys.sec.log.flg", "0");//是否启用日志功能(默认不启用)
	/**
	 * The services are looked up by bean name while each action instance is built, so each handler
	 * uses the beans that exist when the action is created.
	 */
	private UserService userService = (UserService) getBean("userService");

	private OrganService organService = (OrganService) getBean("organService");
	private RoleService roleService = (RoleService) getBean("roleService");
	private UserRoleService userRoleService =(UserRoleService) getBean("userRoleService");
	private UserProjectService userProjectService =(UserProjectService) getBean("userProjectService");
	
	/**
	 * 分页查询用户信息
	 */
	public void findAllUsers(){
		// Both paging parameters are parsed with Integer.parseInt, so a missing or non-numeric
		// rows or page value throws NumberFormatException instead of falling back to a default.
		HttpServletRequest request = super.getHttpRequest();
		//取每页显示几条记录
		int pageSize = Integer.parseInt(request.getParameter("rows"));
		//获得当前第几页
		int pageNo = Integer.parseInt(request.getParameter("page"));
		
		Map params = super.getRequestParams();
		Page page = userService.findUserByPage(params, pageNo, pageSize, null, null);
		JSONObject resultObj = new JSONObject();
		List<User> userList = (List<User>)page.getData();
		
		JsonConfig config = new JsonConfig();
		// With LENIENT, json-lib emits an empty value for a cyclic reference instead of throwing,
		// which matters because a user refers to its organ and roles.
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);//冲掉JSON格式转换时出现的死循环
		// A json-lib filter drops a property when apply returns true. Here everything is dropped
		// except the names listed, so each row carries only those fields.
		config.setJsonPropertyFilter(new PropertyFilter(){//过滤属性

			@Override
			public boolean apply(Object source, String name, Object value) {
				return !"userId".equals(name) && !"userFlg".equals(name) && !name.equals("userName") && !name.equals("realName") && 
						!name.equals("orgName") && !name.equals("org") && !name.equals("email") && !name.equals("officePhone")&& 
						!name.equals("year")&&!name.equals("month")&&!name.equals("date")&&!name.equals("lockedTime");
			}});

		resultObj.put("rows", JSONArray.fromObject(userList,config));
		
		// total is the full match count from the Page, not the size of this page, so the grid can
		// compute its page count.
		resultObj.put("total", page.getTotalCount());
		
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(resultObj);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 分页查询用户与授权角色信息
	 */
	public void findAllUserAndMgrRoles(){
		HttpServletRequest request = super.getHttpRequest();
		//取每页显示几条记录
		int pageSize = Integer.parseInt(request.getParameter("rows"));
		//获得当前第几页
		int pageNo = Integer.parseInt(request.getParameter("page"));
		
		Map params = super.getRequestParams();
		Page page = userService.findUserAndRole(params, pageNo, pageSize, "realName", true);
		List<UserDTO> userList = (List<UserDTO>)page.getData();
		JSONObject resultObj = new JSONObject();
		 
		resultObj.put("rows", JSONArray.fromObject(userList));
		resultObj.put("total", page.getTotalCount());
		if("1".equals(LOG_FLG)){
			LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX+"查询",IpUtil.getIpAddr(ServletActionContext.getRequest()));
		}
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(resultObj);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 分页查询用户信息(工程授权模块)
	 */
	public void findAllUsersForProjectMgr(){
		HttpServletRequest request = super.getHttpRequest();
		// 取当前页码和每页显示几条纪录
		this.pageNo = HttpUtil.getInt(request, "page", this.pageNo);
		this.pageSize = HttpUtil.getInt(request, "rows", this.pageSize);
		Map params = super.getRequestParams();
		Page page = userService.findUserByPage(params, pageNo, pageSize, null, null);
		JSONObject resultObj = new JSONObject();
		List<User> userList = (List<User>)page.getData();
		
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);//冲掉JSON格式转换时出现的死循环
		config.setJsonPropertyFilter(new PropertyFilter(){//过滤属性

			@Override
			public boolean apply(Object source, String name, Object value) {
				// This whitelist is narrower than the one in findAllUsers: only id, login name,
				// real name and organ fields are kept.
				return !("userId".equals(name) || "userName".equals(name) || "realName".equals(name) || "org".equals(name) || "orgName".equals(name));
			}});

		JSONArray jsonArray=JSONArray.fromObject(userList,config);
		resultObj.put("rows", jsonArray);
		resultObj.put("total", page.getTotalCount());
		if("1".equals(LOG_FLG)){
			LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX+"工程授权",IpUtil.getIpAddr(ServletActionContext.getRequest()));
		}
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(resultObj);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * <p>
	 * Name：toForm
	 * </p>
	 * <p>
	 * Desc：修改和新增用户时的展示页面
	 * </p>
	 * 
	 * @return
	 */
	public String toForm(){
		String userId = getHttpRequest().getParameter("id");
		// Without an id the form opens empty for a new user. With an id, the user is loaded
		// together with its roles.
		if(userId != null){
			User user = userService.findUserWithRolesById(userId);
			// The stored password is replaced by the literal "password" on the displayed copy.
			// save recognizes that exact value and keeps the stored password when the form is
			// posted back.
			user.setPassword("password");
			super.getHttpRequest().setAttribute("user", user);
		}
		super.getHttpRequest().setAttribute("isLdap",MessageUtil.getSysMessage("sys.sso.ldapLogin"));//是否ldap登录
		return TO_FORM;
	}
	
	/**
	 * 检查用户名称是否存在(检查数据库用户是否存在)
	 */
	public void checkUserName(){
		HttpServletResponse response = super.getHttpResponse();
		super.getHttpRequest();
		response.setContentType("text/html");
		// The response is "1" when a user with that name is found and "0" otherwise.
		User user = userService.getUserDetailByUserName(getHttpRequest().getParameter("userName"));
		PrintWriter pw;
		try {
			pw = response.getWriter();
			if(user!=null){
				pw.print("1");//存在
			}else{
				pw.print("0");//不存在
			}
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存用户信息
	 * @throws RMPException 
	 */	
	public void save() throws RMPException{
		
		// The User is bound from the request parameters, so userId is null or empty for a new user
		// and set for an edit.
		User user = (User)BeanUtil.getObject(getHttpRequest(), User.class);
		User userpage = (User)BeanUtil.getObject(getHttpRequest(), User.class);
		// The raw password from the form is kept separately, because the user's password field is
		// replaced by a hash or the stored value before the local save, and the LDAP save below
		// needs the plain form value.
		String ldapPassword = getHttpRequest().getParameter("password");
		
		String userId = user.getUserId();
		String isLdap=getHttpRequest().getParameter("isLdap");
		String isLdapOld="0";//0:否
		String type ="新增";
		
		User user1;
		// When editing, roles and userName are copied from the stored record, so the form cannot
		// change either one. isLdapOld takes the stored flag for comparison in saveLdapUser.
		if(StringUtil.isNotNullOrEmpty(user.getUserId())){
			type= "修改";
			user1 = userService.findUserById(userId);
			user.setRoles(user1.getRoles());
			user.setUserName(user1.getUserName());
			isLdapOld=userService.findUserById(user.getUserId()).getIsLdap();
		}
		
		//组织机构处理
		String orgId = getHttpRequest().getParameter("orgId");
		// The organ check comes before any write, so a missing orgId aborts with no change made.
		if(StringUtil.isNullOrEmpty(orgId)){
			throw new RMPException("机构不能为空");
		}
		Organ organ = organService.findOrganById(orgId);
		user.setOrg(organ);
		
		//当前登录用户
		String currrentUserName = UserContext.getUserInfo().getUsername();
		Date date = new Date();
		if(StringUtil.isNotNullOrEmpty(user.getUserId())){//修改
			user.setUpdateTime(date);
			user.setUpdateUser(currrentUserName);
			//非可用状态记录锁定时间，可用状态锁定时间为空
			if(!user.getUserFlg().equals("1")){
				user.setLockedTime(date);
			}else{
				user.setLockedTime(null);
			}
			
			String password = user.getPassword();
			User us = userService.findUserById(user.getUserId());  
			// "password" is the placeholder set by toForm. Posting it back keeps the stored
			// password, and the history and modify-time fields are left as bound.
			if("password".equals(password)){//密码未修改，沿用原密码
				user.setPassword(us.getPassword());
				
			}else{
				//按配置对用户密码进行MD5加密
				String str = MessageUtil.getSysMessage("userPwdIsMD5");
				// Hashing on edit depends on the userPwdIsMD5 setting: "1" or unset gives a
				// lowercase MD5 hex. Any other value stores the password as entered.
				if("1".equals(str) || StringUtil.isNullOrEmpty(str)){
					user.setPassword(new MD5Code().getMD5ofStr(password).toLowerCase());
				}
				
				//设置修改密码的时间为当前时间
				user.setPwdModifyTime(date);//密码修改时间
				// oldPwd takes the stored password from before this change.
				user.setOldPwd(us.getPassword());//老密码
				//存入原来的历史密码中
				String hisPwd = user.getHisPwd();//历史密码,用户存历史密码
				if(StringUtil.isNotNullOrEmpty(hisPwd)){
					String[] hisPwds = hisPwd.split(",");
					// History is comma-separated. With six or more entries the oldest one, before
					// the first comma, is dropped before the previous password is appended. For
					// example, "a,b,c,d,e,f" becomes "b,c,d,e,f,g", which keeps the list at six.
					if(hisPwds.length>=6){//防止历史密码无限增长
						hisPwd = hisPwd.substring(hisPwd.indexOf(",") + 1);
					}
					user.setHisPwd(hisPwd+","+us.getPassword());
				}else{//第一次设置新密码
					// With no history yet, the history starts with the new (possibly hashed)
					// password, not the previous one.
					user.setHisPwd(user.getPassword());
				}
			}
		}else{//新增
			// New users are always MD5-hashed, whatever userPwdIsMD5 says. The same hash seeds
			// password, hisPwd and oldPwd.
			String pwdMd5 = new MD5Code(). getMD5ofStr(ldapPassword).toLowerCase();
			user.setPassword(pwdMd5);//密码
			user.setHisPwd(pwdMd5);//历史密码
			user.setOldPwd(pwdMd5);//上次密码
			user.setCreateTime(date);//创建时间
			user.setCreateUser(currrentUserName);//创建人
			user.setStatus("1");//处于在用状态
			user.setIsFirstLogin("1");//初次登录
		}
		
		try {
			// A ServiceException from the local save is rethrown as RMPException, so the LDAP step
			// below runs only after a successful local save.
			userService.saveUser(user);//--本地保存
		} catch (ServiceException e) {
			e.printStackTrace();
			throw new RMPException("保存用户信息时发生异常");
		}
		
		// The user is reloaded by userName so the LDAP save gets the persisted record, including a
		// newly generated id. The plain form password then replaces the stored hash on that
		// object.
		User ldapUser = userService.getUserDetailByUserName(user.getUserName());
		ldapUser.setPassword(ldapPassword);
		// userId is the request's original id, empty for a new user. Together with isLdap and
		// isLdapOld, this lets the service tell a create from an update and see a change in the
		// LDAP flag.
		userService.saveLdapUser(userId,ldapUser,isLdap,isLdapOld);
		
		//记录LOG日志
		if("1".equals(LOG_FLG)){
			// The audit log records the user under the "roles" and "org" property names along with
			// the user id and the client IP.
			String[] logProps = new String[]{"roles","org"};
			LogUtil.logAudit(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX+type, user, logProps, user.getUserId(), IpUtil.getIpAddr(ServletActionContext.getRequest()));
		}
		PrintWriter pw;
		try {
			pw = super.getHttpResponse().getWriter();
			pw.print("1");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 批量保存用户授权信息
	 */	
	public void saveMgrRoles() {
		String mgrIds = super.getHttpRequest().getParameter("mgrIds");
		mgrIds.split(",");
		
		String userId = super.getHttpRequest().getParameter("userId");
		String mgrCodes = super.getHttpRequest().getParameter("mgrCodes");
		String mgrNames = super.getHttpRequest().getParameter("mgrNames");
		
		String result = userService.isExistRoleMutex(mgrCodes,mgrNames);
		
		// An empty result means isExistRoleMutex found no mutually exclusive roles among the
		// chosen codes and names. Any other result skips the save and is sent back to the client
		// as-is.
		if("".equals(result)) {
			String mgrIdOlds = super.getHttpRequest().getParameter("mgrIdOlds");
			
			// The new and old id lists are compared as sets. For example, selected "a,b" against
			// stored "b,c" gives addIds {a} and removeIds {c}, and b is left untouched.
			String[] userIds = mgrIds.split(",");   //页面选中用户ID
			String[] userIdOlds = mgrIdOlds.split(",");   //数据库用户ID

			//把数组转换成set集合以获取唯一特性
			Set<String> setUserIds = new HashSet<String>(Arrays.asList(userIds)); 
			Set<String> setUserIdOlds = new HashSet<String>(Arrays.asList(userIdOlds));   

			Set<String> allIds = new HashSet<String>();
			allIds.addAll(setUserIds);
			allIds.addAll(setUserIdOlds);
			
			Set<String> addIds = new HashSet<String>();
			Set<String> removeIds = new HashSet<String>();
			for (String string : allIds) {
				//如果数据库中的用户在页面选中的用户中不存在，则为解除用户授权信息
				if(!setUserIds.contains(string)){
					removeIds.add(string);
				}
				//如果页面选中的用户在数据库中不存在，则为保存用户授权信息
				if(!setUserIdOlds.contains(string)){
					addIds.add(string);
				}
			}

			// Only the differences are passed on, so grants for ids that appear in both lists are
			// never rewritten.
			userService.saveUserMgrRoles(userId, addIds, removeIds);
		}
		
		if("1".equals(LOG_FLG)){
			LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX+"用户授权保存"+userId,IpUtil.getIpAddr(ServletActionContext.getRequest()));
		}
		PrintWriter pw;
		try {
			pw = super.getHttpResponse().getWriter();
			// The client gets the mutex check result: an empty body on success, or the conflict
			// text.
			pw.print(result);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * <p>
	 * Name：unlockUser
	 * </p>
	 * <p>
	 * Desc：解锁用户
	 * </p>
	 */
	public void unlockUser() throws RMPException {
		String str = super.getHttpRequest().getParameter("rowIds");
		// rowIds is a comma-separated list of user ids. Each user is reloaded and saved one at a
		// time, so a failure partway leaves the earlier users already unlocked.
		String[] userIds = str.split(",");
		User user = null;
		for (int i = 0; i < userIds.length; i++) {
			user = userService.findUserById(userIds[i]);
			user.setLockedTime(null);
			// Unlocking also resets the password error count to 0 and sets userFlg to "1", the
			// value that save treats as not locked.
			user.setPwdErrorNum(0L);
			user.setUpdateTime(new Date());
			user.setUpdateUser(UserContext.getUserInfo().getUsername());
			user.setUserFlg("1");
			userService.saveUser(user);
		}
		PrintWriter pw=null;
		if("1".equals(LOG_FLG)){
			LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX+"解锁："+str,IpUtil.getIpAddr(ServletActionContext.getRequest()));
		}
		try {
			pw = this.getHttpResponse().getWriter();
			pw.print("1");
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	 /**
     * 
     * <p>Name：cancelUsing</p>
     * <p>Desc：注销用户</p>
     * @throws ServiceException 
     */
    public void cancelUsing() throws ServiceException{
        String str = super.getHttpRequest().getParameter("rowIds");
        String[] userIds =str.split(",");
        User user=null;
        for(int i=0;i<userIds.length;i++){
            user=userService.findUserById(userIds[i]);
            // Deactivation sets status to "0" without deleting the row. It also removes the LDAP
            // entry and the user's role links.
            user.setStatus("0");//注销
            user.setUpdateTime(new Date());
            userService.saveUser(user);
            userService.removeLdapUser(user);//清除ldap上对应的用户
            
            //同时要删除用户角色表中的信息
            this.userRoleService.removeUserRoleByUserId(user.getUserId());
            //同时要删除用户工程表中的信息
            //因为UserProject表 可能没有，所以这儿要判断。
            try{
            	// Any exception from removing project links is caught per user, so the loop goes
            	// on to the remaining ids.
            	this.userProjectService.removeUserProjectByUser(user);
            }catch(Exception e){
            	System.out.println("系统中没有UserProject表");
			}
        }
        PrintWriter pw=null;
        if("1".equals(LOG_FLG)){
        	LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX+"注销："+str,IpUtil.getIpAddr(ServletActionContext.getRequest()));
        }
        try {
            pw = this.getHttpResponse().getWriter();
            pw.print("1");
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * 
	 * 动态加载角色查询结果
	 * @throws JSONException 
	 */
	public void queryRolesByRoleName() throws JSONException{
		//当前登录用户
		String username = UserContext.getUserInfo().getUsername();
		Map params = super.getRequestParams();
		List<RoleDTO> roleList = roleService.findUserMgrRole(username,params);
		String json = JSONArray.fromObject(roleList).toString();
		PrintWriter pw=null;
		if("1".equals(LOG_FLG)){
			LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX+"用户授权",IpUtil.getIpAddr(ServletActionContext.getRequest()));
		}
		try{
			pw = this.getHttpResponse().getWriter();
			pw.print(json);
			pw.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * 根据当前机构id和员工姓名信息求出用户数据
	 * @throws JSONException
	 */
	public void queryUsersByOrgIdAndKeyWord() throws JSONException{
		String orgId =this.getHttpRequest().getParameter("orgId");
		String keyWord=this.getHttpRequest().getParameter("keyWord");
		List<User> users=this.userService.findUserByOrgIdAndKeyWord(orgId, keyWord);
		JsonConfig config=new JsonConfig();
		config.setJsonPropertyFilter(new PropertyFilter(){
			@Override
			public boolean apply(Object source, String name, Object value) {
				//只返回userId和userName两个信息
				if(name.equals("userId") || name.equals("userName")){
					return false;
				}
				return true;
			}
			
		});
		String json=JSONArray.fromObject(users,config).toString();
		PrintWriter pw=null;
		try{
			pw=this.getHttpResponse().getWriter();
			pw.print(json);
			pw.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public void isCancelUsing() throws RMPException{
		 String flag = "0";
		 // The response is "1" if any selected user holds a role whose admFlg is "0". Otherwise
		 // nothing is written and the body is empty.
		 String[] userIds = super.getHttpRequest().getParameter("userIds").split(",");
		 new ArrayList<Role>();
		 for(String userId : userIds){
			 User user = this.userService.findUserWithRolesById(userId);
			 Set<Role> roles =  user.getRoles();
			 for(Role role : roles){
				 // The break exits only the current user's role loop. Later users are still
				 // loaded, but flag cannot return to "0".
				 if("0".equals(role.getAdmFlg())){
					 flag = "1";
					 break;
				 }
			 }
		 }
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
	 * 
	 * <p>Name：initRoleTree</p>
	 * <p>Desc：初始化角色树</p>
	 */
	public void initRoleTree() {
		List<Role> roleAll = this.roleService.findRoleAll();
		List ret = new ArrayList();
		
		for (int i = 0;i < roleAll.size();i++) {
			Map map = new HashMap();
			map.put("roleId", roleAll.get(i).getRoleId());
			map.put("roleName", roleAll.get(i).getRoleName());
			ret.add(map);
		}
		
		String json = JSONArray.fromObject(ret).toString();
		//提供请选择
		json = json.replace("[{", "[{\"roleId\":\"\",\"roleName\":\"--请选择--\"},{");
		PrintWriter pw=null;
		try {
			pw = this.getHttpResponse().getWriter();
			pw.print(json);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * <p>Name：lockUser</p>
	 * <p>Desc：锁定用户</p>
	 * @throws RMPException
	 */
	public void lockUser() throws RMPException {
		String str = super.getHttpRequest().getParameter("rowIds");
		String[] userIds = str.split(",");
		User user = null;
		for (int i = 0; i < userIds.length; i++) {
			user = this.userService.findUserById(userIds[i]);
			user.setLockedTime(new Date());
			user.setUpdateTime(new Date());
			user.setUpdateUser(UserContext.getUserInfo().getUsername());
			// Locking sets userFlg to "0" and stamps lockedTime. This matches the rule in save,
			// where any flag other than "1" records a lock time.
			user.setUserFlg("0");
			this.userService.saveUser(user);
		}
		PrintWriter pw=null;
		if("1".equals(LOG_FLG)){
			LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX+"锁定："+str,IpUtil.getIpAddr(ServletActionContext.getRequest()));
		}
		try {
			pw = this.getHttpResponse().getWriter();
			pw.print("1");
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
}
