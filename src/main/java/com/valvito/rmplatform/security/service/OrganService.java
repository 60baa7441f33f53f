package com.valvito.rmplatform.security.service;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.entity.Organ;
import com.valvito.rmplatform.security.entity.OrganDTO;

import java.util.List;
import java.util.Map;

/**
 * Organ lookup, including tree and sequence based queries.
 */
public interface OrganService {

	/**
	 * Returns a raw Page. isAsc sets sort direction with orderBy.
	 */
	public Page findOrganByPage(Map<String, Object> params, int PageNo,int PageSize, String orderBy, Boolean isAsc);
	
	public Organ findOrganById(String id);

	/**
	 * Loads the organ together with its parent.
	 */
	public Organ findOrganWithParentById(String id);
	
	public List<Organ> findOrganAll();
	
	/**
	 * 根据机构等级查询所有机构。
	 * @param orgLevel 机构等级（0：一级） 则忽略
	 * @return
	 */
	public List<Organ> findOrgansByOrgLevel(Integer orgLevel);
	
	/**
	 * 无汇总根据当前用户查找所有机构
	 * @return
	 */
	public List<Organ> findOrganAllByCurrentUser();
	
	public Organ saveOrgan(Organ organ) throws ServiceException;
	
	/**
	 * Fills the list supplied by the caller instead of returning one, so that list must be
	 * mutable.
	 */
	public void getChildrenOrgan(Organ organ,List<Organ> allChildrenOrgan);

	/**
	 * Returns a count for the given organ code as an int.
	 */
	public int findOrgCountByOrgCode(String orgCode);
	
	/**
	 * 获取机构ID的虚层层级编码
	 * @param orgId
	 * @return
	 */
	public String findOrgSeq(String orgId);
	
	/**
	 * 根据机构层级编码获取所有机构信息（树形机构）
	 * @param orgSeq
	 * @return
	 */
	public List<OrganDTO> findOrganAllWithChildByOrgSeq(String orgSeq);
	
	/**
	 * Direct children of the given parent id.
	 */
	public List<Organ> findOrganByParentId(String parentId);
	
	/**
	 * 仅需加载有机构关系的机构
	 * @return
	 */
	public List<OrganDTO> findOrganWithChildByCurrentUser();
}
