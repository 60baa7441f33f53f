/*
 * Declares notice operations: lookup by id, varargs removal, saving, paged and per-user DTO
 * queries, and bulk status changes. The link between a notice and organs is written by
 * saveNoticeOrgan from an array of organ ids and one notice id. It is read back either as
 * NoticeOrgan link rows or as OrganDTO views.
 */
package com.valvito.rmplatform.security.service;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.Notice;
import com.valvito.rmplatform.security.entity.NoticeDTO;
import com.valvito.rmplatform.security.entity.NoticeOrgan;
import com.valvito.rmplatform.security.entity.OrganDTO;

import java.util.List;
import java.util.Map;

/** 
 * @description 公告
 */ 
public interface NoticeService {

	public List<OrganDTO> findOrganDTOByNoticeId(String noticeId);

	public List<NoticeOrgan> findNoticeOrganByNoticeId(String noticeId);

	public Notice findNoticeById(String noticeId);

	public void removeNotice(String... noticeIds);

	public Notice saveNotice(Notice notice);
	
	public Page<NoticeDTO> findNoticeByPage(Map<String, Object> params,int pageNo, int pageSize, String orderBy, Boolean asc);
	
	public List<NoticeDTO> findNotice(Map<String, Object> params, String userId,Boolean isTop);

	public void modifyNoticeStatus(String[] noticeIds, String asRead);

	public void saveNoticeOrgan(String[] organIds, String noticeId);
}
