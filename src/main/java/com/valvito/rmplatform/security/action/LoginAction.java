/*
 * Web action for the login lifecycle. After authentication, frameTo records the user in the shared
 * onlineUser cache, reloads the security interceptor's definition source, resets the password
 * error count and picks a userFlag for the page. logout invalidates the session. Each onlineUser
 * entry is keyed by uid and holds a map: key "0" is the UserInfo and key "1" is a Boolean marking
 * the entry active. isLoginRepeat, closeOpen and loginkick read or rewrite these entries, and
 * ssoLogin builds a redirect address from configured messages.
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.components.log.LogConstants;
import com.valvito.rmplatform.components.log.LogUtil;
import com.valvito.rmplatform.components.security.userdetails.UserInfo;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.service.UserService;
import com.valvito.rmplatform.util.IpUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.security.intercept.web.FilterInvocationDefinitionSource;
import org.springframework.security.intercept.web.FilterSecurityInterceptor;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class LoginAction extends BaseAction {
	
	protected final Log logger = LogFactory.getLog(getClass());
	/**
	 * The service and both caches are fetched through getBean while fields initialise, so each
	 * LoginAction instance looks them up when it is constructed.
	 */
	private UserService userService = (UserService) getBean("userService");
	private Cache onlineUser=(Cache)getBean("onlineUser");
	private Cache secRight = (Cache)getBean("secRight");
	
	/**
	 * SimpleDateFormat is not thread-safe, and this instance is static and shared across requests,
	 * which is why frameTo formats inside synchronized(sdf).
	 */
	private static SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	//跳转报表地址
	private String reportUrl;
	//单点登录跳转地址
	private String ssoUrl;
	
	
	public String loginTo(){
		return "login";
	}
	/**
	 * Set by frameTo to "0" for a first login, "2" when the password is 180 or more days old or
	 * its change time is unavailable, and "1" otherwise.
	 */
	private String userFlag ;
	
	
	public String getUserFlag() {
		return userFlag;
	}
	public void setUserFlag(String userFlag) {
		this.userFlag = userFlag;
	}
	/**
	 * Writes a JSON array of active sessions for the requested username. The array is empty when
	 * the sys.login.repeatflag message is not "1" or no username is given.
	 */
	public void isLoginRepeat(){
		HttpServletResponse response = super.getHttpResponse();
		JSONArray  jsonArray    = new JSONArray();
		String repeatflag = MessageUtil.getSysMessage("sys.login.repeatflag");
		if("1".equals(repeatflag)) {
			String username=super.getHttpRequest().getParameter("username");
			List<UserInfo> userinfos = new ArrayList<UserInfo>();
			List<String> keys = this.onlineUser.getKeys();
			if(StringUtil.isNotNullOrEmpty(username)){
			for(String key : keys){
				// Keys are first filtered by containing the username. An entry is reported only if
				// its Boolean is true, its sessionFlag is "0" and its UserInfo has exactly that
				// username.
				if(key.contains(username)){
					Element e = this.onlineUser.get(key);//获得value
					if(e!=null){
						boolean b = (Boolean)((Map)e.getObjectValue()).get("1");
						if(b)
						{
							UserInfo user = (UserInfo)((Map)e.getObjectValue()).get("0");
							if(user.getSessionFlag().equals("0") && username.equals(user.getUsername())){
								userinfos.add(user);
							}
							
						}
					}
				}
			}
			}
			for(UserInfo uinfo : userinfos){
				JSONObject jobj = new JSONObject();
				jobj.put("id", uinfo.getUid());
				jobj.put("username", uinfo.getUsername());
				jobj.put("realname",uinfo.getUserRealName());
				jobj.put("userIp",uinfo.getIp());
				jobj.put("createTime", uinfo.getLastTime());
				jsonArray.add(jobj);
			}
		}
		PrintWriter pw;
		try {
			// The array is printed even when empty, so the caller receives "[]" rather than an
			// empty body when nothing matches.
			pw = response.getWriter();
			pw.print(jsonArray.toString());
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns "fail" when UserContext cannot supply the current user id; any exception there
	 * counts as failure. Otherwise it registers the login and returns "success".
	 */
	public String frameTo(){
		HttpServletRequest request = super.getHttpRequest();
		String userId;
		try{
		    userId = UserContext.getUserInfo().getUserId();
		}
		catch(Exception e)
		{
			return "fail";
		}
		User user = this.userService.findUserWithRolesById(userId);
		HttpSession session=super.getHttpRequest().getSession();
		UserContext.getUserInfo().getUsername();
		String uid=UserContext.getUserInfo().getUid();
		Map<String,Object> map = new HashMap<String,Object>();
		UserContext.getUserInfo().setIp(IpUtil.getIpAddr(request));
		String lastTime;
		synchronized(sdf){
			lastTime=sdf.format(new Date(session.getCreationTime()));
		}
		UserContext.getUserInfo().setLastTime(lastTime);
		UserContext.getUserInfo().setSessionFlag("0");
		map.put("0", UserContext.getUserInfo());
		map.put("1", true);
	    
		// Replaces any earlier entry for this uid, so repeated logins by one uid leave a single
		// entry that is active with sessionFlag "0".
		onlineUser.put(new Element(uid,map));
		session.setAttribute("user_name", uid);
		ApplicationContext ctx = WebApplicationContextUtils.getWebApplicationContext(this.getHttpSession().getServletContext());
		// The & prefix asks Spring for the FactoryBean itself rather than its product, so
		// getObject produces the definition source again. If that throws, fids stays null and the
		// interceptor keeps its current source.
		FactoryBean factoryBean = (FactoryBean)ctx.getBean("&filterInvocationDefinitionSource");
		FilterInvocationDefinitionSource fids = null;
		try {
			fids = (FilterInvocationDefinitionSource)factoryBean.getObject();
		} catch (Exception e) {
		}
		FilterSecurityInterceptor filter = (FilterSecurityInterceptor)ctx.getBean("filterSecurityInterceptor");
		if(fids!=null){
			filter.setObjectDefinitionSource(fids);
		}
	    
		// Resets the failed-password counter after a successful login; a ServiceException from
		// saving is swallowed and the login continues.
		user.setPwdErrorNum(0L);
		try {
			userService.saveUser(user);
		} catch (ServiceException e) {

		}
		
	    //将用户ID保存到会话
	   this.getHttpSession().setAttribute("USER_ID", userId);
	   //判断用户密码修改的时间
	   String isFirstLogin=UserContext.getUserInfo().getIsFirstLogin();
	   Long passwordModifyTime=null;
	   try{
		   // Whole days since the last password change: the millisecond difference divided by
		   // 86,400,000 and truncated, so a change 200.5 days ago gives 200. A missing change time
		   // throws and is treated as 180, which leads to userFlag "2".
		   passwordModifyTime=(new Date().getTime()-user.getPwdModifyTime().getTime())/(1000 * 3600 * 24);
	   }catch(Exception e){
		   passwordModifyTime=180l;
	   };
		
	   // A first login takes precedence over password age.
	   if("1".equals(isFirstLogin)){
		   userFlag = "0";
	   }else if(passwordModifyTime>=180l){
		   userFlag = "2";
	   }else{
		   userFlag = "1";
	   }
	   LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS,
				LogConstants.OPER_TYPE_LOGIN, "用户登录");
		return "success";

	}

	
	/**
	 * 用户退出系统
	 * @return
	 * @throws Exception
	 */
	public String logout() throws Exception {
		try{
			LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS,
					"1", "用户退出");
			// Logging happens before invalidate, and an RMPRuntimeException from either step is
			// rethrown as the checked RMPException.
			super.getHttpSession().invalidate();
		    return "tologout";
        }catch(RMPRuntimeException e){
		   throw new RMPException(e.getMessage());
        }
	}

	/**
	 * 单点登录：生成跳转地址
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String ssoLogin(){
		String check_url="";
		String userid = "";
		String sunfront_ticket = "";
		userid = getHttpRequest().getParameter("userid"); 
		sunfront_ticket = getHttpRequest().getParameter("sunfront_ticket");
		if(StringUtil.isNullOrEmpty(userid))return "fail";
		// The configured suffix is appended to userid, and the result replaces every "{0}" in the
		// trimmed sys.sso.url. For example, userid "u1", suffix "@x" and template "sso?u={0}" give
		// "sso?u=u1@x". If the URL message is empty, ssoUrl is left as returned.
		userid = userid+MessageUtil.getSysMessage("sys.sso.suffix");
		ssoUrl = MessageUtil.getSysMessage("sys.sso.url");
		if(StringUtil.isNotNullOrEmpty(ssoUrl)){	
			ssoUrl=ssoUrl.trim().replace("{0}", userid);
		}
		return "ssoLogin";
	}
	
	
	public String getSsoUrl() {
		return ssoUrl;
	}
	
	public String getReportUrl() {
		return reportUrl;
	}
	
	/**
	 * A flag of "1" sets sessionFlag "0"; any other value, including a missing flag, sets "1". In
	 * both cases the entry is rebuilt with its Boolean set to true, replacing the map stored for
	 * this uid.
	 */
	public void closeOpen(){
		HttpServletRequest request = super.getHttpRequest();
		String flag = request.getParameter("flag");
		String uid = UserContext.getUserInfo().getUid();
		if("1".equals(flag)){
			UserContext.getUserInfo().setSessionFlag("0");
		}else{
			UserContext.getUserInfo().setSessionFlag("1");		
		}
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("0", UserContext.getUserInfo());
		map.put("1", true);
		this.onlineUser.remove(uid);
		onlineUser.put(new Element(uid,map));	
	}
	/**
	 * For each requested id that exactly matches an onlineUser key, sets the stored UserInfo's
	 * sessionFlag to "1" and the entry's Boolean to false, so isLoginRepeat stops listing it. The
	 * entry stays in the cache rather than being deleted.
	 */
	public void  loginkick() {
		HttpServletRequest request = super.getHttpRequest();
		String[] ids=request.getParameterValues("id");
		if(StringUtil.isNullOrEmpty(ids)){
			return;
		}
		for(String id:ids){
			List<String> names =this.onlineUser.getKeys();
			if(StringUtil.isNotNullOrEmpty(id)){
			for(String name:names){
			if(name.equals(id)){
				Element e = this.onlineUser.get(name);
				if(e!=null){
					// The cached map is modified in place and then stored again under the same
					// key.
					Map map = (Map)e.getObjectValue();
					UserInfo user = (UserInfo)((Map)e.getObjectValue()).get("0");
					user.setSessionFlag("1");
					map.put("0", user);
					map.put("1", false);
					this.onlineUser.remove(name);
					onlineUser.put(new Element(name,map));
               }
			}
			}
			}
		}	
	}
	
}
