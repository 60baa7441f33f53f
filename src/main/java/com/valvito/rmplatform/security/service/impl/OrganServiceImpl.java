/*
 * Manages the organ tree through OrganDao. Each organ has an orgSeq string, and findOrgSeq builds
 * a child's value by appending a three-digit segment to its parent's. A subtree is fetched in two
 * ways: by orgSeq through the DAO, or by walking parent ids recursively in getChildrenOrgan. In
 * both cases the starting point can be the current user's organ, read from UserContext. saveOrgan
 * turns a DataAccessException into a ServiceException.
 */
package com.valvito.rmplatform.security.service.impl;

import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.dao.OrganDao;
import com.valvito.rmplatform.security.entity.Organ;
import com.valvito.rmplatform.security.entity.OrganDTO;
import com.valvito.rmplatform.security.service.OrganService;
import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

public class OrganServiceImpl implements OrganService {

    private OrganDao organDao;

    public Organ findOrganById(String uuid) {
        return organDao.selectOrganById(uuid);
    }

    public Organ findOrganWithParentById(String uuid) {
        return organDao.selectOrganWithParentById(uuid);
    }

    public List<Organ> findOrganAll() {
        return organDao.selectOrganAll();
    }

    public List<OrganDTO> findOrganAllWithChildByOrgSeq(String parentOrgId) {
        // The parent is loaded first so that its orgSeq can select the descendants; an unknown id
        // gives a null organ and a NullPointerException.
        Organ currentUserOrgan = findOrganById(parentOrgId);
        return organDao.selectOrganChildByOrgSeq(currentUserOrgan.getOrgSeq());
    }

    @Override
    public List<Organ> findOrganAllByCurrentUser() {
        // The result begins with the user's own organ, followed by its active descendants in
        // depth-first order.
        Organ currentUserOrgan = findOrganById(UserContext.getUserInfo().getUserOrganId());
        List<Organ> allChildren = new ArrayList<Organ>();
        getChildrenOrgan(currentUserOrgan,allChildren);
        return allChildren;
    }

    /**
     * 获取机构所有子机构信息
     * 递归
     * @param organ
     * @param allChildren
     */
    public void getChildrenOrgan(Organ organ,List<Organ> allChildren){
    	// The organ is added before its children are fetched, so every parent comes before its
    	// subtree. The starting organ is added whatever its status.
    	allChildren.add(organ);
        List<Organ> childrens = organDao.selectOrganByParentId(organ.getOrgId());
        if(childrens.size()>0){
        	Iterator<Organ> iterator = childrens.iterator();
        	while(iterator.hasNext()){
        		Organ o = iterator.next();
        		// Only children whose status is "1" are descended into, so a child with any other
        		// status, or a null status, is left out together with its whole subtree.
        		if("1".equals(o.getStatus())){
        			getChildrenOrgan(o,allChildren);
        		}
        	}
        }
    }


    public Organ saveOrgan(Organ organ) throws ServiceException {
        try {
            // The same object that was passed in is returned, not a copy reloaded from the
            // database.
            organDao.insertOrUpdateOrgan(organ);
            return organ;
        } catch (DataAccessException e) {
            // The stack trace is printed and the DataAccessException is then replaced, so callers
            // receive only the ServiceException message and not the original cause.
            e.printStackTrace();
            throw new ServiceException("保存机构表时发生异常");
        }
    }

    public void setOrganDao(OrganDao organDao) {
        this.organDao = organDao;
    }

    public int findOrgCountByOrgCode(String Code) {
        return this.organDao.selectOrgCountByOrgCode(Code);
    }

    public Page findOrganByPage(Map<String, Object> params, int pageNo, int pageSize, String orderBy,
            Boolean isAsc) {
        return this.organDao.selectOrganByPage(params, pageNo, pageSize, orderBy, isAsc);
    }

    public List<Organ> findOrgansByOrgLevel(Integer orgLevel) {
        return this.organDao.selectOrganByOrgLevel(orgLevel);
    }

    public String findOrgSeq(String parentOrganId) {
        // 获取父机构下最后一个同级机构
        String maxOrgSeq = organDao.selectMaxOrganByParentId(parentOrganId);
        // No sibling, or a stored maximum of "0", starts a new run: the parent's orgSeq followed
        // by "001". For example, parent "001002" gives "001002001", and no parent id gives "001".
        if (maxOrgSeq == null || "0".equals(maxOrgSeq)) {
            StringBuffer orgSeqBuffer = new StringBuffer();
            if (StringUtil.isNotNullOrEmpty(parentOrganId)) {
                orgSeqBuffer.append(organDao.selectOrganById(parentOrganId).getOrgSeq());
            }
            orgSeqBuffer.append("001");
            return orgSeqBuffer.toString();
        } else {
            // Otherwise the largest sibling value is increased by one and zero-padded back to its
            // own length. For example, "001002005" becomes 1002006, which is formatted with "%09d"
            // to give "001002006". A value that is not numeric makes Long.valueOf throw
            // NumberFormatException.
            long maxOrgSeqNumber = Long.valueOf(maxOrgSeq);
            int digit = maxOrgSeq.length();
            String format = "%0" + digit + "d";
            return String.format(format, (maxOrgSeqNumber + 1));
        }
    }

    public List<Organ> findOrganByParentId(String orgId) {
        return this.organDao.selectOrganByParentId(orgId);
    }

    @Override
    public List<OrganDTO> findOrganWithChildByCurrentUser() {
        String orgId = UserContext.getUserInfo().getUserOrganId();
        // Returns the subtree rooted at the current user's organ, selected by orgSeq instead of by
        // recursion.
        return findOrganAllWithChildByOrgSeq(orgId);
    }
}
