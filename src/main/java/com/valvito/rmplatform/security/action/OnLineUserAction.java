/*
 * Lists users held in the onlineUser Ehcache cache and forces them to sign out. Each cache entry
 * is keyed by a string name and holds a Map whose "0" key is the UserInfo and whose "1" key is a
 * Boolean active flag. list reports only entries whose flag is true, and kickOnLineUser sets it to
 * false, so a signed-out user drops out of later lists.
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.components.security.userdetails.UserInfo;
import com.valvito.rmplatform.security.service.UserService;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.concurrent.SessionRegistry;

public class OnLineUserAction extends BaseAction {

	private static final long serialVersionUID = 1L;
	private final Log logger = LogFactory.getLog(OnLineUserAction.class);
	private static String LOG_NAME_PREFIX = "系统管理-柜员管理-强制签退";
	private static String LOG_FLG = MessageUtil.getSysMessage("sys.sec.log.flg", "0");//是否记录系统日志
	
	private UserService userService = (UserService) getBean("userService");
	private SessionRegistry sessionRegistry = (SessionRegistry) getBean("sessionRegistry");
	/**
	 * Entry values must be a Map holding a Boolean under "1", since list unboxes it without a null
	 * check.
	 */
	private Cache onlineUser = (Cache) getBean("onlineUser");  

	/**
	 * 加载符合条件的在线柜员列表
	 * 
	 * @throws IOException
	 */
	public void list() throws IOException {

		HttpServletResponse response = super.getHttpResponse();
		HttpServletRequest request = super.getHttpRequest();
		String username = request.getParameter("username");
		JSONArray jsonArray = new JSONArray();
		Map<String, UserInfo> map = new HashMap<String, UserInfo>();
		List<UserInfo> userinfos = new ArrayList<UserInfo>();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// With a username filter, keys are matched by substring, so "li" selects both "li" and
		// "lily"; without it every key is checked. A key whose element has expired comes back null
		// from get and is skipped.
		List<String> names = onlineUser.getKeys();
		if(StringUtil.isNotNullOrEmpty(username)){
			for(String name : names){
				if(name.contains(username)){
					Element e = onlineUser.get(name);  
					if (e != null) {  
						boolean b = (Boolean)((Map)e.getObjectValue()).get("1");
						if(b){
							userinfos.add((UserInfo) ((Map)e.getObjectValue()).get("0"));  
						}
					}
				}
			}
		}else{
			for(String name : names){
				Element e = onlineUser.get(name);  
				if (e != null) {
					boolean b = (Boolean)((Map)e.getObjectValue()).get("1");
					if(b){
						userinfos.add((UserInfo) ((Map)e.getObjectValue()).get("0"));  
					}
				}
			}
		}
		// Each active user becomes one JSON object; createTime carries getLastTime as returned.
		for(UserInfo uinfo :userinfos){			
			JSONObject jobj = new JSONObject();
			jobj.put("id", uinfo.getUid()  );
			jobj.put("username", uinfo.getUsername());
			jobj.put("realname", uinfo.getUserRealName());
			jobj.put("userIp", uinfo.getIp());
			jobj.put("createTime", uinfo.getLastTime());
			jobj.put("sessionstatus", uinfo.getSessionFlag());
			jsonArray.add(jobj);
		}
		PrintWriter pw = response.getWriter();
		pw.print(jsonArray.toString());
		pw.close();
	}
	
	/**
	 * 在线柜员强制签退方法
	 */
	public void kickOnLineUser() {
		
		HttpServletRequest request = super.getHttpRequest();
		String[] ids = request.getParameterValues("id");
		// An absent or empty id list ends the call without changes.
		if(StringUtil.isNullOrEmpty(ids))
			return;
		
		for(String id : ids) {
			List<String> names = onlineUser.getKeys();
			if(StringUtil.isNotNullOrEmpty(id)){
				for(String name : names){
					// Ids are matched against cache keys exactly, unlike the substring search in
					// list.
					if(name.equals(id)){
						Element e = onlineUser.get(name);  
						if (e != null) {
							Map map = (Map) e.getObjectValue();
							UserInfo user = (UserInfo) ((Map)e.getObjectValue()).get("0");
							// Session flag "1" marks a forced sign-out by account, and "1" set to
							// false in the map hides the entry from list; the map is then stored
							// back under the same key as a new Element.
							user.setSessionFlag("1");//在线按账号强制下线标识
							map.put("0", user);
							map.put("1", false);
							onlineUser.remove(name);
							onlineUser.put(new Element(name, map));
						}
					}
				}
			}
		}
	}
}
