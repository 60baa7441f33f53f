/*
 * When an HTTP session ends, removes the session's user from the online-user cache. If the project
 * feature flag is on, it also releases the project that user had active. sessionDestroyed is the
 * entry point and calls destoryProject only after a cache entry was found and removed. A session
 * without user_name, or a user with no cache entry, leaves project records untouched.
 */
package com.valvito.rmplatform.web.listener;

import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.dao.support.DynamicDataSourceContext;
import com.valvito.rmplatform.security.entity.Project;
import com.valvito.rmplatform.security.entity.UserProject;
import com.valvito.rmplatform.security.service.ProjectService;
import com.valvito.rmplatform.security.service.UserProjectService;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.util.HashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * 
 * 在线用户统计
 * 
 */

public class OnlineUserListener implements HttpSessionListener {

	public static final HashMap<String, HttpSession> sessionMap=new HashMap<String, HttpSession>();
	
	@Override
	public void sessionCreated(HttpSessionEvent event) {
	
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		Cache onlineUser = (Cache) ContextHolder.getBean("onlineUser");
		HttpSession session = event.getSession();
		String user_name = (String) session.getAttribute("user_name");
		if(StringUtil.isNotNullOrEmpty(user_name)){
			// The get-then-remove check means a second session with the same user name finds no
			// element, unless the name was re-added, and skips the project release.
			Element e = onlineUser.get(user_name);
			if(null != e) {
				onlineUser.remove(user_name);
				// The flag is compared with the string "1"; any other value skips the project
				// release.
				if(MessageUtil.getSysMessage("sys.project.flag").equals("1")){
					destoryProject(session);
				}
			}	
		}
		
	}
	/**
	 * 监听用户注销时，删除活动项目，减少引用次数
	 */
	public synchronized void destoryProject(HttpSession session){
		// 工程的使用记录在主数据源中（退出请求的线程上仍是该工程的数据源）
		DynamicDataSourceContext.clear();
		// The method is synchronized so that the read, decrement and save of useSum cannot
		// interleave between sessions this listener destroys at the same time.
		UserProjectService userProjectService = (UserProjectService) ContextHolder.getApplicationContext().getBean("userProjectService");
		String userId = (String) session.getAttribute("USER_ID");
		String USER_PROJECT = (String)session.getAttribute("USER_PROJECT");
		if(StringUtil.isNotNullOrEmpty(USER_PROJECT) && StringUtil.isNotNullOrEmpty(USER_PROJECT)){
			// The first three characters are dropped to get the project id, so a value "xyz42"
			// yields "42". A value shorter than three characters throws
			// StringIndexOutOfBoundsException.
			String projectId = USER_PROJECT.substring(3);//移除活动项目
			userProjectService.modifyActiveProject(userId, projectId, UserProject.IS_NOT_ACTIVE);
			ProjectService projectService = (ProjectService) ContextHolder.getApplicationContext().getBean("projectService");
			Project project = projectService.findProjectById(projectId);//减少项目使用次数
			// The count is clamped at zero. A useSum of 1 becomes 0 and the project gets useFlg
			// "1"; a useSum of 3 becomes 2 and the flag is left as it was.
			int sum = project.getUseSum() - 1;
			sum = sum < 0 ? 0 : sum;
			project.setUseSum(sum);
			if(sum==0){
				project.setUseFlg("1");//没有正在使用此项目的用户时，更改项目使用标记
			}
			projectService.saveProjectFlagOnly(project);
		}
	}
}
