/*
 * Declares message operations: lookup by id, varargs removal, saving a message together with a
 * message type and an organ id, paged and per-user queries that return MessageDTO views, and bulk
 * status updates over an id array.
 */
package com.valvito.rmplatform.security.service;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.Message;
import com.valvito.rmplatform.security.entity.MessageDTO;

import java.util.List;
import java.util.Map;

/** 
 * @description 消息
 */ 
public interface MessageService {

	public Message findMessageById(String msgId);

	public void removeMessage(String... msgIds);

	public Message saveMessage(Message notice,String msgType, String accesorganId);
	
	public Page<MessageDTO> findMessageByPage(Map<String, Object> params,int pageNo, int pageSize, String orderBy, Boolean asc);
	
	public List<MessageDTO> findMessage(Map<String, Object> params, String userId,Boolean isTop);

	public void modifyMessageStatus(String[] ids, String status);
	
}
