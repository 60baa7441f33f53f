/*
 * Declares notice persistence: lookup and insert-or-update of Notice entities, varargs deletion,
 * NoticeDTO reads either paged or as a full list from a query map, and a batch status change.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.Notice;
import com.valvito.rmplatform.security.entity.NoticeDTO;

import java.util.List;
import java.util.Map;

public interface NoticeDao {
	
	public Notice selectNoticeById(String noticeId);

	public void deleteNotice(String... noticeId);

	public Notice insertOrUpdateNotice(Notice notice);

	public Page<NoticeDTO> selectNoticeByPage(Map<String, Object> queryMap,
			int pageNo, int pageSize, String orderByColumn, Boolean ascending);

	public List<NoticeDTO> selectNotice(Map<String, Object> queryMap, String orderByColumn, Boolean ascending);

	/**
	 * One status value is given for a whole array of notice ids, so a batch of notices changes in
	 * one call.
	 */
	public void updateNoticeStatus(String[] ids, String status);

}
