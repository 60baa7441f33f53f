/*
 * Declares message persistence: lookup and insert-or-update of Message entities, deletion of one
 * or many ids, filtered reads returning MessageDTO views either paged or whole, and a batch status
 * change.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.Message;
import com.valvito.rmplatform.security.entity.MessageDTO;

import java.util.List;
import java.util.Map;

public interface MessageDao {
	
	public Message selectMessageById(String messageId);

	public void deleteMessage(String... messageId);

	public Message insertOrUpdateMessage(Message message);

	public Page<MessageDTO> selectMessageByPage(Map<String, Object> queryMap,
			int pageNo, int pageSize, String orderByColumn, Boolean ascending);

	/**
	 * Takes the same filter and sort arguments as the paged variant above, without page bounds,
	 * and returns every matching MessageDTO as one list.
	 */
	public List<MessageDTO> selectMessage(Map<String, Object> queryMap, String orderByColumn, Boolean ascending);

	public void updateMessageStatus(String[] ids, String status);

}
