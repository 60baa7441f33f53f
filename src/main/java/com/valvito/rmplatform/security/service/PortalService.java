package com.valvito.rmplatform.security.service;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.Portal;

import java.util.List;
import java.util.Map;

/**
 * @description 门户设置服务
 */
public interface PortalService {
    
	/**
	 * 通过PortalId查找portal对象
	 * @param portalId
	 * @return
	 */
	public Portal findPortalByPortalId(String portalId);
	
	/**
	 * 保存或修改 portal
	 * @param portal
	 */
	public void saveOrUpdatePortal(Portal portal);
	
	/**
	 * 删除portalId列表中的portal对象
	 * @param portalIds
	 */
	public void removePortal(String... portalIds);
	
	
	/**
	 * 查找所有portal对象
	 * @return
	 */
	public List<Portal> findPortalAll();
	
	/**
	 * 根据条件分页查找portal对象
	 * @param params
	 * @param pageNo
	 * @param pageSize
	 * @param orderBy
	 * @param asc
	 * @return
	 */
	public Page findPortalByPage(Map<String, Object> params,int pageNo, int pageSize, String orderBy, Boolean asc);
}
