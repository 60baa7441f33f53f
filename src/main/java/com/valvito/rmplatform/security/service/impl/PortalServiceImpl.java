/*
 * Handles portal records by passing every call straight to PortalDao. Arguments are not checked or
 * changed, so null values and ids reach the DAO as given.
 */
package com.valvito.rmplatform.security.service.impl;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.dao.PortalDao;
import com.valvito.rmplatform.security.entity.Portal;
import com.valvito.rmplatform.security.service.PortalService;

import java.util.List;
import java.util.Map;

public class PortalServiceImpl implements PortalService {
	
	private PortalDao portalDao;
	
	public List<Portal> findPortalAll() {
		return this.portalDao.selectPortalAll();
	}

	@Override
	public Portal findPortalByPortalId(String portalId) {
		return this.portalDao.selectPortalByPortalId(portalId);
	}

	@Override
	public void removePortal(String... portalIds) {
		this.portalDao.deletePortal(portalIds);
	}

	@Override
	public void saveOrUpdatePortal(Portal userPortal) {
		this.portalDao.insertOrUpdatePortal(userPortal);
	}

	public PortalDao getPortalDao() {
		return portalDao;
	}

	public void setPortalDao(PortalDao portalDao) {
		this.portalDao = portalDao;
	}

	@Override
	public Page findPortalByPage(Map<String, Object> params, int pageNo, int pageSize, String orderBy, Boolean isAsc) {
		// The DAO returns a raw Page, which is passed through unchanged, so callers cast its
		// contents to Portal.
		return this.portalDao.selecePortalByPage(params, pageNo, pageSize, orderBy, isAsc);
	}

}
