package com.valvito.rmplatform.security.service;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.Attachment;
import com.valvito.rmplatform.security.entity.AttachmentMapp;

import java.util.List;
import java.util.Map;

/**
 * 附件服务
 */
public interface AttachmentService {

	/**
	 * 保存附件
	 * @param attachment
	 * @return
	 */
	public Attachment saveAttach(Attachment attachment);
	
	/**
	 * 根据条件查询附件列表
	 * @param params
	 * @param pageNo
	 * @param pageSize
	 * @param orderBy
	 * @param asc
	 * @return
	 */
	public Page<Attachment> findAttachByPage(Map<String, Object> params,int pageNo, int pageSize, String orderBy, Boolean asc);
	
	/**
	 * 删除附件
	 * @param attachIds
	 */
	public void removeAttach(String... attachIds);
	
	/**
	 * 保存附件关联
	 * @param attachmentMapp
	 * @return
	 */
	public AttachmentMapp saveAttachMapp(AttachmentMapp attachmentMapp);
	
	/**
	 * 根据功能id查询附件
	 * @param functionId
	 * @return
	 */
	public List<Attachment> findAttachmentByFuncid(String functionId);
	
	/**
	 * Overload that takes a raw List of attachment ids and returns every matching attachment.
	 */
	public List<Attachment> findAttachmentByAttachId(List attachId);
	
	/**
	 * Single-id overload. A bare null argument matches both this and the List overload, so it will
	 * not compile without a cast.
	 */
	public Attachment findAttachmentByAttachId(String attachId);
}
