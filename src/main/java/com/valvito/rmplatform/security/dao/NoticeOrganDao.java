/*
 * Declares access to notice-organ link rows: reading them, or the linked OrganDTO views, by notice
 * id, saving one link, and deleting links for one or more notice ids.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.security.entity.NoticeOrgan;
import com.valvito.rmplatform.security.entity.OrganDTO;

import java.util.List;

public interface NoticeOrganDao {
	/**
	 * @方法功能说明：通过公告id获取机构名称
	 */
	public List<OrganDTO> selectOrganDTOByNoticeId(String noticeId);
	
	public List<NoticeOrgan> selectNoticeOrganByNoticeId(String noticeId);

	public NoticeOrgan insertOrUpdateNoticeOrgan(NoticeOrgan noticeOrgan);

	public void deleteNoticeOrganByNoticeId(String... noticeId);

}
