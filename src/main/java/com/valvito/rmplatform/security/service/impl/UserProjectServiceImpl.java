/*
 * Manages user-project links through UserProjectDao and loads each User by id through UserDao when
 * creating links. Granting works in one of two ways: either all links of a project are replaced
 * from a comma-separated id string, or add and remove id sets are applied. New links start as
 * UserProject.IS_NOT_ACTIVE, and modifyActiveProject changes that flag later. syncToLowerDataBase
 * copies users into the sys_sec_user table of the schema named by the project's dbUserName, using
 * the "dataSource" bean from ContextHolder.
 */
package com.valvito.rmplatform.security.service.impl;

import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.security.dao.ProjectDao;
import com.valvito.rmplatform.security.dao.UserDao;
import com.valvito.rmplatform.security.dao.UserProjectDao;
import com.valvito.rmplatform.security.entity.Project;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.entity.UserProject;
import com.valvito.rmplatform.security.service.UserProjectService;
import com.valvito.rmplatform.util.JdbcUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserProjectServiceImpl implements UserProjectService {

	private final Log logger = LogFactory.getLog(UserProjectServiceImpl.class);
	
	private UserProjectDao userProjectDao;
	
	private ProjectDao projectDao;
	
	private UserDao userDao;
	
	@Override
	public Page findUserProjectByPage(Map<String, Object> params, int pageNo, int pageSize, String orderBy, Boolean isAsc) {
		return userProjectDao.selectUserProjectByPage(params, pageNo, pageSize, orderBy, isAsc);
	}

	@Override
	public void saveUserProject(Project project, String userIds) {
		 // Ids are split on commas exactly as given, without trimming. Example: "u1,u2" creates
		 // two links.
		 this.saveUserProject(project, userIds.split(","));
		
	}
	
	@Override
	public List<User> findUserByProject(Project project) {
		return userProjectDao.selectUserByProjectId(project.getProjectId());
	}

	@Override
	public int removeUserProject(Project project) {
		return userProjectDao.removeUserProjectByProjectId(project.getProjectId());
	}
	
	@Override
	public int removeUserProjectByProjectIds(String[] ids) {
		int rs=0;
		for(String projectId : ids)
		{
			// Each id is parsed as an int, so a non-numeric id throws NumberFormatException.
			// Example: ids ["3","7"] deleting 2 and 1 rows returns 3.
			rs+=userProjectDao.removeUserProjectByProjectId(Integer.parseInt(projectId));
		}
		return rs;
	
	}

	@Override
	public void saveProjectGrantUser(Project project, String userIds) {
		//授权之前先删除所有和项目相关联的用户
		this.removeUserProject(project);
		
		// The removal above runs before this check, so a null or empty userIds leaves the project
		// with no users at all.
		if("".equals(userIds) == false && null != userIds){
			this.saveUserProject(project, userIds);
		}
	}

	@Override
	public int removeUserProjectByUser(User user) {
		return userProjectDao.removeUserProjectByUserId(user.getUserId());
	}
	
	private void saveUserProject(Project project, String[] array) {
		List<UserProject> userProjects = new ArrayList<UserProject>();
		// Builds one link per id and inserts them all in a single batch call.
		for (String userId : array) {
			UserProject userProject = new UserProject();
			userProject.setUser(userDao.selectUserById(userId));
			userProject.setProject(project);
			userProject.setActiveFlag(UserProject.IS_NOT_ACTIVE);
			userProjects.add(userProject);
		}
		userProjectDao.insertUserProjects(userProjects);
	}

	@Override
	public void saveProjectGrantUser(Project project, Set<String> addIds, Set<String> removeIds) {
		// Blank ids are skipped. All adds are inserted before any removal, so an id present in
		// both sets ends up removed.
		for(String userId : addIds){
			if(StringUtil.isNotNullOrEmpty(userId)){
				UserProject userProject = new UserProject();
				userProject.setUser(userDao.selectUserById(userId));
				userProject.setProject(project);
				userProject.setActiveFlag(UserProject.IS_NOT_ACTIVE);
				userProjectDao.insertUserProject(userProject);
			}
		}
		
		for(String userId :removeIds){
			if(StringUtil.isNotNullOrEmpty(userId)){
				userProjectDao.removeUserProjectByProjectIdAndUserId(project.getProjectId(), userId);
			}	
		}
	}
	
	public void setProjectDao(ProjectDao projectDao) {
		this.projectDao = projectDao;
	}

	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	public void setUserProjectDao(UserProjectDao userProjectDao) {
		this.userProjectDao = userProjectDao;
	}

	@Override
	public void modifyActiveProject(String userId, String projectId, Integer flag) {
		// projectId is parsed as an int and throws NumberFormatException if it is not numeric.
		userProjectDao.updateUserProjectActiveFlag(userId, Integer.parseInt(projectId), flag);
	}

	@Override
	public void syncToLowerDataBase(Project project, Set<String> addIds) {
		DataSource ds=(DataSource) ContextHolder.getBean("dataSource");
		String dbUserName = project.getDbUserName();
		Connection conn=null;
		PreparedStatement pstmt=null;
		// Each user gets its own connection, which is closed in finally on every pass. A missing
		// schema throws RMPRuntimeException, which the SQLException handler does not catch, so the
		// loop stops there.
		for(String userId : addIds){
			if(StringUtil.isNotNullOrEmpty(userId)){
				User user=userDao.selectUserById(userId);
				// The schema name is concatenated into the SQL because a bind parameter cannot
				// name a schema. schemaExists matches it against the database metadata before the
				// statement is prepared.
				String sql="insert into "+dbUserName+
						".sys_sec_user (user_id,user_name,password,real_name,org_id,user_flg,status) values(?,?,?,?,?,?,?)";
				try{
					conn=ds.getConnection();
					if(!schemaExists(conn, dbUserName)){
						throw new RMPRuntimeException("下级数据库用户不存在:"+dbUserName);
					}
					pstmt=conn.prepareStatement(sql);
					pstmt.setString(1, user.getUserId());
					pstmt.setString(2, user.getUserName());
					pstmt.setString(3, user.getPassword());
					pstmt.setString(4, user.getRealName());
					// The user must have a non-null org; otherwise this line throws.
					pstmt.setString(5, user.getOrg().getOrgId());
					pstmt.setString(6, user.getUserFlg());
					pstmt.setString(7, user.getStatus());
					pstmt.executeUpdate();
					logger.info(" sync user:"+userId+" to dbuser:"+dbUserName+" ok");
				}catch (SQLException e) {
					logger.error(" sync user:"+userId+" to dbuser:"+dbUserName+" error");
					e.printStackTrace();
					// An error whose message contains the unique-constraint text is logged as the
					// user already existing, and the loop goes on. Any other SQL error is rethrown
					// wrapped.
					if(e.getMessage().contains("违反唯一约束条件")){
						logger.info("sync user:"+userId+" exists in dbuser:"+dbUserName);
					} else {
						 throw new RMPRuntimeException("同步关系用户信息到下级数据库出错"+e.getMessage());		
					}
				}finally{
					JdbcUtil.close(null, pstmt, conn);
				}
			}	
		}
	}

	/**
	 * Returns false for a null or empty name without querying. Otherwise it matches TABLE_SCHEM
	 * case-insensitively and closes the result set on every path.
	 */
	private boolean schemaExists(Connection conn, String schema) throws SQLException {
		if (StringUtil.isNullOrEmpty(schema)) {
			return false;
		}
		ResultSet rs = conn.getMetaData().getSchemas();
		try {
			while (rs.next()) {
				if (schema.equalsIgnoreCase(rs.getString("TABLE_SCHEM"))) {
					return true;
				}
			}
		} finally {
			rs.close();
		}
		return false;
	}
	
	
}
