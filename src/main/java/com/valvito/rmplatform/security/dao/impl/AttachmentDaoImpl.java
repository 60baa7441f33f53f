/*
 * Stores, deletes and looks up attachment records and the AttachmentMapp rows that link attachment
 * ids to a funcId, using the generic operations of BaseDao. Lookups by funcId run in two steps. An
 * HQL query first collects attachIds from AttachmentMapp. A second query then loads the matching
 * Attachment entities with an IN condition. Writes pass the entity to BaseDao and return the same
 * instance the caller passed in.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.dao.AttachmentDao;
import com.valvito.rmplatform.security.entity.Attachment;
import com.valvito.rmplatform.security.entity.AttachmentMapp;
import com.valvito.rmplatform.security.entity.Message;
import com.valvito.rmplatform.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * 附件信息DAO
 * 
 */

public class AttachmentDaoImpl extends BaseDao<Message> implements AttachmentDao {

	/**
	 * A null or empty id list returns before reaching BaseDao, so no delete is attempted.
	 */
	public void deleteAttach(String... uuids) {
		if(StringUtil.isNullOrEmpty(uuids)){
			return;
		}
		super.deleteByIds(Attachment.class, uuids);
	}

	
	public Attachment insertOrUpdateAttach(Attachment attachment) {
		if(attachment!=null){
			super.insertOrUpdate(attachment);
		}
		return attachment;
	}

	public Page<Attachment> selectAttachByPage(Map<String, Object> params, int pageNo,
			int pageSize, String orderBy, Boolean isAsc) {
		Criteria c=getCriteria(Attachment.class);
		//添加业务编号
		String funcid=(String)params.get("funcid");
		String hql="";
		Query query;
		// Without a funcid, every AttachmentMapp row contributes its attachId, so the page covers
		// all mapped attachments. With a funcid, only that function's attachments are paged.
		if(StringUtil.isNullOrEmpty(funcid)){
			hql="select am.attachId from AttachmentMapp am ";
			query=this.createQuery(hql);
		}else{
			hql="select am.attachId from AttachmentMapp am where am.funcId=?";
			query=this.createQuery(hql, funcid);
		}
		List<String> attachIds=query.list();
		//如果当前没有业务相关的附件
		if(attachIds ==null || attachIds.size()==0){
			//设置字段为空
			attachIds.add("");
		}
		c.add(Restrictions.in("attachId", attachIds));
		// Sorting is added only when both orderBy and isAsc are given; if either is null, the rows
		// stay in database order.
		if(orderBy!=null && isAsc !=null){
			if(isAsc){
				c.addOrder(Order.asc(orderBy));
			}else{				
				c.addOrder(Order.desc(orderBy));
			}
		}
		return pagedQuery(c, pageNo, pageSize);
	}

	
	public AttachmentMapp insertOrUpdateAttachMapp(AttachmentMapp attachmentMapp) {
		if(attachmentMapp!=null){
			super.insertOrUpdate(attachmentMapp);
		}
		return attachmentMapp;
	}

	public List<Attachment> selectAttachmentByFuncid(String funcid) {
		if(StringUtil.isNullOrEmpty(funcid)){
			return null;
		}
		String hql="select am.attachId from AttachmentMapp am where am.funcId=?";
		Query query=this.createQuery(hql, funcid);
		List<String> attachIds=query.list();
		// Builds a quoted, comma-separated id list for the IN clause. For example, ids a and b
		// become 'a','b' once the substring call drops the trailing comma. With no ids, the list
		// is a single empty literal, so the IN clause is never empty.
		String ids="";
		if(attachIds!=null&&attachIds.size()!=0){
			for(int i=0;i<attachIds.size();i++){
				ids+="'"+attachIds.get(i)+"',";
			}
			ids = ids.substring(0, ids.length()-1);
			
		}else{
			ids="''";
		}
		// This selects whole entities, so each element of the list is an Attachment.
		String hql1="select am from Attachment am where am.attachId in ("+ids+")";
		query=this.createQuery(hql1);
		List<Attachment> list = (List<Attachment>)query.list();
		return list;
	}


	public List<Attachment> selectAttachmentByAttachId(List attachid) {
		Criteria c = getCriteria(Attachment.class);
		if(StringUtil.isNullOrEmpty(attachid)){
			return null;
		}
		c.add(Restrictions.in("attachId", attachid));
		return c.list();
	}


	public Attachment selectAttachmentByAttachId(String attachid) {
		if(StringUtil.isNullOrEmpty(attachid)){
			return null;
		}
		return super.get(Attachment.class, attachid);
	}
}
