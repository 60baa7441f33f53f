package com.valvito.rmplatform.security.service;

import com.valvito.rmplatform.components.security.userdetails.UserInfo;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.Project;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** 
 * @description 项目
 */ 
public interface ProjectService {
	
	/**根据条件分页查询
	 * @param params
	 * @param pageNo
	 * @param pageSize
	 * @param orderBy
	 * @param asc
	 */
	public Page<Project> findProjectByPage(Map<String, Object> params,int pageNo, int pageSize, String orderBy, Boolean asc );
	
	/**查询所有项目
	 * @return
	 */
	public List<Project> findAllProject();
	
	/**根据项目id查询项目信息
	 * @param id
	 * @return
	 */
	public Project findProjectById(String id);
	
	/**根据项目id查询项目信息（密码已解密）
	 * @param id
	 * @return
	 */
	public Project findProjectByIdWithDecode(String id);
	
	/**保存或修改项目（项目对象）
	 * @param project
	 * @return
	 */
	public Project saveProject(Project project);
	
	/**判断（勾选的）删除项目中是否有父项目
	 * @param ids
	 * @return
	 */
	public boolean findHasParentProject(String[] ids);
	
	/**删除项目(根据id)并进行表空间、用户删除，状态设为失效
	 * @param ids
	 * @return
	 */
	public int removeProjectByIds(String[] ids);
	
	/**保存项目后执行，配置数据库、创建项目、创建用脚本（InsertScript）
	 * @param project
	 * @param currUser 
	 */
	public void invokeInsertScript(Project project, UserInfo currUser);
	
	/**根据用户id查询项目
	 * @param userId
	 * @return
	 */
	public List<Project> findProjectByUserId(String userId, Boolean active, String orderBy);
	
	/**根据条件分页查询项目(构建树) 
	 * @param params
	 * @param pageNo
	 * @param pageSize
	 * @param orderBy
	 * @param asc
	 * @param userId 
	 */
	public Page findProjectByUserAndPage(Map params, int pageNo, int pageSize, String asc, Boolean orderBy, 
			String userId);
	
	/**项目删除  
	 * @param ids
	 * @return
	 */
	public void removeSelectedProjects(String[] ids);
	
	/**同步数据库管理账号
	 */
	public void invokeSynchronousAdminScript();
	
	/**同步项目数据库账号与密码
	 */
	public void invokeSynchronousUserScript(Project project);
	
	
	/**查询主项目信息
	 * @return
	 */
	public List<Project> findMasterProject();

	/**根据项目用户账号查询项目（某一个）
	 * @param username
	 * @return
	 */
	public Project getProjectByDbUserName(String username);
	
	
	/**更新项目中数据库账号密码
	 * @param project
	 */
	public void modifyDbPwd(Project project);
	
	/**仅保存项目信息
	 * @param project
	 * 
	 */
	public void saveProjectFlagOnly(Project project);
	
	/**执行项目删除脚本
	 * @param projectId (已保存项目id)
	 * 
	 */
	public void invokeRemoveScript(String projectId);
	
	/**执行创建脚本后，更新项目信息、机构信息、创建数据库账号
	 * @param project
	 * 
	 */
	public void saveProjectAfter(String dbUsername, Project project, UserInfo currUser);
	
	/**获取项目时间
	 * @param projectId
	 */
	public Date findProjectAsOfDate(String projectId);
}
