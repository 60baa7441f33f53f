/*
 * Declares Portal persistence: lookup by portalId, insert-or-update, varargs deletion, and reads
 * of all portals either as a plain list or paged.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.Portal;

import java.util.List;
import java.util.Map;

public interface PortalDao {
	
	public Portal selectPortalByPortalId(String portalId);

	/**
	 * Returns void, unlike most insertOrUpdate methods here, so callers get no saved entity back.
	 */
	public void insertOrUpdatePortal(Portal portal);
	
	public void deletePortal(String... portalId);
	
	public List<Portal> selectPortalAll();

	public Page selecePortalByPage(Map<String, Object> params, int pageNo,
			int pageSize, String sortField, Boolean isAsc);

}
