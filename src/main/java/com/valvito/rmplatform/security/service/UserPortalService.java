package com.valvito.rmplatform.security.service;

import com.valvito.rmplatform.security.entity.UserPortal;
import com.valvito.rmplatform.security.entity.UserPortalDTO;

import java.util.Collection;
import java.util.List;

/**
 * @description 用户门户服务
 */
public interface UserPortalService {

	/**
	 * 根据主键ID获取<code>userPortal</code>对象
	 * @param id 主键
	 * @return
	 */
	public UserPortal findUserPortalById(String id);
	
	/**
	 * 保存或修改<code>userPortal</code>对象
	 * @param userPortal <code>userPortal</code>对象
	 */
	public void saveOrUpdateUserPortal(UserPortal userPortal);
	
	/**
	 * 删除多个 <code>userPortal</code>对象
	 * @param ids 主键ID数组
	 */
	public void removeUserPortal(String... ids);
	
	/**
	 * 通过用户ID获取当前用户的门户设置（用于个人设置界面）
	 * <p>说明：用户第一次登陆，会去portal表中查找“最后登入”，并且objOnlyId = UserId 如果不存在“最后登入”，则按照初始默认显示门户设置，objOnlyId = -99999设置
	 * @param userId 用户Id
	 * @return
	 */
	public List<UserPortalDTO> findUserPortalDTOByUserId(String userId, String isHostOrgId);
	
	/**
	 * 通过用户ID和门户ID查找门户信息，最终返回<code>UserPortalDTO</code>对象列表
	 * <p>查找定制门户的门户信息和门户子设置的信息，然后根据查询结果转换为<code>UserPortalDTO</code>对象列表
	 * @param userId 用户ID
	 * @param portalId 门户ID
	 * @return
	 */
	public List<UserPortalDTO> findUserPortalAndPortalAsDTO(String userId, String portalId);
	
	/**
	 * 通过用户ID查找门户信息，最终返回<code>UserPortalDTO</code>对象列表
	 * <p>查找定制门户的门户信息和门户子设置的信息，然后根据查询结果转换为<code>UserPortalDTO</code>对象列表
	 * @param userId 用户ID
	 * @return
	 */
	public List<UserPortalDTO> findUserPortalAndPortalAsDTO(String userId);
	
	/**
	 * 对传输进来的门户布局进行整理
	 * <p>传进来的门户布局有“更多资源”、门户子设置表中有记录、报表设计种有自定义报表和新增报表
	 * <p>需要删除“更多资源”，修改门户子设置表中的portlet的标题，去掉已经被删除、隐藏的报表
	 * @param userPortals
	 * @return
	 */
	public void saveOrUpdateUserPortalDTOList(List<UserPortalDTO> userPortals);

	
	/**
	 * 对传输进来的门户布局进行整理
	 * <p>传进来的门户布局有“更多资源”、门户子设置表中有记录、报表设计种有自定义报表和新增报表
	 * <p>需要删除“更多资源”，修改门户子设置表中的portlet的标题，去掉已经被删除、隐藏的报表
	 * @param reports
	 * @return
	 */
	public void modifyUserPortalCollection(Collection<UserPortal> reports);
}
