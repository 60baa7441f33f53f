/*
 * Declares organ persistence: full, level-based, parent-based and paged lookups, a parent-aware
 * single lookup, insert-or-update, an orgCode count, and a child query keyed by orgSeq that
 * returns OrganDTO views.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.Organ;
import com.valvito.rmplatform.security.entity.OrganDTO;

import java.util.List;
import java.util.Map;

public interface OrganDao {
	public List<Organ> selectOrganAll();

	/**
	 * 根据机构等级查找机构
	 */
	public List<Organ> selectOrganByOrgLevel(Integer orgLevel);
	
	public Organ selectOrganById(String id);

	public Organ selectOrganWithParentById(String parentId);

	public List<Organ> selectOrganByParentId(String orgId);

	public Page selectOrganByPage(Map<String, Object> queryMap, int pageNo,
			int sysPageSize, String orderByColumn, Boolean ascending);

	public Organ insertOrUpdateOrgan(Organ organ);
	
	/**
	 * Returns an int count of organs with the given orgCode rather than the matching rows
	 * themselves.
	 */
	public int selectOrgCountByOrgCode(String orgCode);

	/**
	 * Returns a single String for a parent id, not an Organ or a list of children.
	 */
	public String selectMaxOrganByParentId(String parentId);
	
	public List<OrganDTO> selectOrganChildByOrgSeq(String orgSeq);
}
