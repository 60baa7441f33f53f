package com.valvito.rmplatform.security.service;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.Project;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.entity.UserProject;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**用户与项目信息
 */
public interface UserProjectService {

	/**根据分页条件查询用户与项目信息
	 * @param params
	 * @param pageNo
	 * @param pageSize
	 * @param orderBy
	 * @param asc
	 */
	public Page<UserProject> findUserProjectByPage(Map<String, Object> params, int pageNo, int pageSize, String orderBy, Boolean asc );
	
	/**创建 项目与用户关联信息  (单用户创建时)
	 * @param project
	 * @param userIds
	 * @return
	 */
	public void saveUserProject(Project project, String userIds);
	
	/**查询拥有此项目权限的用户
	 * @param project
	 */
	public List<User> findUserByProject(Project project);
	
	/**
	 * Returns an int count of affected rows, as the other remove methods here do.
	 */
	public int removeUserProject(Project project);
	
	/**移除项目权限 
	 * @param ids
	 * @return
	 */
	public int removeUserProjectByProjectIds(String[] ids);
	
	
	/**增加单个用户的项目权限
	 * @param project
	 * @param userId
	 */
	public void saveProjectGrantUser(Project project, String userId);
	
	/**根据用户删除用户与项目信息
	 * @param user
	 */
	public int removeUserProjectByUser(User user);
	
	/**修改激活项目
	 * @param userId
	 * @param projectId
	 * @param active
	 */
	public void modifyActiveProject(String userId, String projectId, Integer active);
	
	/**保存与更新用户与项目的关联信息
	 * @param project
	 * @param addUserIds
	 * @param removeUserIds
	 */
	public void saveProjectGrantUser(Project project, Set<String> addUserIds,
			Set<String> removeUserIds);
	
	/**
	 * 将项目授权信息同步至下级库中
	 */
	public void  syncToLowerDataBase(Project project, Set<String> userIds);
	
}
