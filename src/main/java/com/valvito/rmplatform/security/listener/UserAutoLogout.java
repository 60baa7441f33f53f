/*
 * When a session ends, reads the USER_ID and USER_PROJECT attributes, and only if both are
 * non-empty marks that user's project as not active. It then lowers the project's user count and
 * saves only the flag fields.
 */
package com.valvito.rmplatform.security.listener;

import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.security.entity.Project;
import com.valvito.rmplatform.security.entity.UserProject;
import com.valvito.rmplatform.security.service.ProjectService;
import com.valvito.rmplatform.security.service.UserProjectService;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.StringUtils;

public class UserAutoLogout implements HttpSessionListener {

	private static final Log log = LogFactory.getLog(UserAutoLogout.class);

	public UserAutoLogout() {

	}

	@Override
	public void sessionCreated(HttpSessionEvent se) {

	}

	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
		
		UserProjectService userProjectService = (UserProjectService) ContextHolder
				.getApplicationContext().getBean("userProjectService");
		
		HttpSession session = se.getSession();
		String userId = (String) session.getAttribute("USER_ID");
		String USER_PROJECT = (String) session.getAttribute("USER_PROJECT");
				
		if(StringUtils.hasLength(USER_PROJECT) 
				&& StringUtils.hasLength(userId)){
			
			// Drops the first three characters, e.g. "DS-7" yields "7"; the same id is taken again
			// below for the project lookup.
			String projectId = USER_PROJECT.substring(3);
			
			//更新活跃表 改为不活跃
			userProjectService.modifyActiveProject(userId, projectId, UserProject.IS_NOT_ACTIVE);
		
			
			//多人使用项目的状态修改
			ProjectService projectService= (ProjectService) ContextHolder
					.getApplicationContext().getBean("projectService");

			if(StringUtils.hasLength(USER_PROJECT)){
				
				Project project = projectService.findProjectById(USER_PROJECT.substring(3));
				
				// The project must exist and have a non-null useSum; going from 1 sets the count
				// to 0 and useFlg to "1", otherwise it just subtracts one, e.g. 3 becomes 2.
				if(project.getUseSum()==1){
					project.setUseFlg("1");
					project.setUseSum(0);
				} else {
					project.setUseSum(project.getUseSum()-1);
				}
				
				projectService.saveProjectFlagOnly(project);
			}
		}

	}

}
