/*
 * Declares the persistence contract for attachments and their AttachmentMapp records. It covers
 * deletion by one or many ids, insert-or-update calls that return the saved entity, paged search
 * from a query map, and lookups by funcid or attachment id.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.Attachment;
import com.valvito.rmplatform.security.entity.AttachmentMapp;

import java.util.List;
import java.util.Map;

public interface AttachmentDao {
	public void deleteAttach(String... attachId);

	public Attachment insertOrUpdateAttach(Attachment attach);

	public Page<Attachment> selectAttachByPage(Map<String, Object> queryMap,
			int pageNo, int pageSize, String orderByColumn, Boolean ascending);

	public AttachmentMapp insertOrUpdateAttachMapp(AttachmentMapp attachMapp);
	
	public List<Attachment> selectAttachmentByFuncid(String funcid);
	
	/**
	 * Takes a raw List, so element types are not checked at compile time. The String overload
	 * below returns a single Attachment rather than a list.
	 */
	public List<Attachment> selectAttachmentByAttachId(List attachId);

	/**
	 * 按附件id查询附件信息
	 * @param attachId
	 * @return 附件信息
	 */
	public Attachment selectAttachmentByAttachId(String attachId);

}
