/*
 * Thin service layer over AttachmentDao: each method forwards its arguments unchanged to one DAO
 * call and returns that call's result. It covers saving attachments and their mappings, paged and
 * id or funcid lookups, and deletion. The DAO is injected through the setter and must be set
 * before any other method runs, since none of them checks it for null.
 */
package com.valvito.rmplatform.security.service.impl;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.dao.AttachmentDao;
import com.valvito.rmplatform.security.entity.Attachment;
import com.valvito.rmplatform.security.entity.AttachmentMapp;
import com.valvito.rmplatform.security.service.AttachmentService;

import java.util.List;
import java.util.Map;

public class AttachmentServiceImpl implements AttachmentService {
	private AttachmentDao attachmentDao;

	public AttachmentDao getAttachmentDao() {
		return attachmentDao;
	}

	public void setAttachmentDao(AttachmentDao attachmentDao) {
		this.attachmentDao = attachmentDao;
	}

	@Override
	public Attachment saveAttach(Attachment attachment) {
		return attachmentDao.insertOrUpdateAttach(attachment);
	}

	@Override
	public Page<Attachment> findAttachByPage(Map<String, Object> params,
			int pageNo, int pageSize, String orderBy, Boolean isAsc) {
		return attachmentDao.selectAttachByPage(params, pageNo, pageSize,
				orderBy, isAsc);
	}

	/**
	 * Varargs lets callers pass one id, several, or an array; a call with no ids still reaches the
	 * DAO, with a zero-length array.
	 */
	@Override
	public void removeAttach(String... uuids) {
		attachmentDao.deleteAttach(uuids);
	}

	@Override
	public AttachmentMapp saveAttachMapp(AttachmentMapp attachmentMapp) {
		return attachmentDao.insertOrUpdateAttachMapp(attachmentMapp);
	}
	
	@Override
	public List<Attachment> findAttachmentByFuncid(String funcid){
		return attachmentDao.selectAttachmentByFuncid(funcid);
	}

	@Override
	public List<Attachment> findAttachmentByAttachId(List attachId){
		return attachmentDao.selectAttachmentByAttachId(attachId);
	}

	@Override
	public Attachment findAttachmentByAttachId(String attachId) {
		return attachmentDao.selectAttachmentByAttachId(attachId);
	}

}
