/*
 * Stores messages with their attachment links and forwards lookups, paging, deletion and status
 * changes to MessageDao. saveMessage fills in the publish date and sender of a new message through
 * UserContext and UserService, and turns a comma-separated attachment id string into
 * AttachmentMapp entries before the DAO save. Both collaborators are injected through setters.
 */
package com.valvito.rmplatform.security.service.impl;

import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.dao.MessageDao;
import com.valvito.rmplatform.security.entity.AttachmentMapp;
import com.valvito.rmplatform.security.entity.Message;
import com.valvito.rmplatform.security.entity.MessageDTO;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.service.MessageService;
import com.valvito.rmplatform.security.service.UserService;
import com.valvito.rmplatform.util.StringUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageServiceImpl implements MessageService {
	private MessageDao messageDao;
	
	private UserService userService;

	@Override
	public Message findMessageById(String messId) {
		
		return messageDao.selectMessageById(messId);
	}

	@Override
	public Page<MessageDTO> findMessageByPage(
			Map<String, Object> params, int pageNo, int pageSize, String orderBy,
			Boolean isAsc) {
		
		return messageDao.selectMessageByPage(params,pageNo,pageSize,orderBy,isAsc);
	}
	

	@Override
	public void removeMessage(String... messIds) {
		messageDao.deleteMessage(messIds);
		
	}

	@Override
	public Message saveMessage(Message message,String functype,String attachids) {
		// When StringUtil.isNullOrEmpty reports the message as null or empty, nothing is saved and
		// null is returned.
		if(StringUtil.isNullOrEmpty(message)){
			return null;
		}
		// A message without an id is new: its pub date is set to now and its sender is the user
		// found by the context's user id. Existing messages keep their date and sender.
		if(StringUtil.isNullOrEmpty(message.getMessId())){
			message.setPubDate(new Date());
			String userId = UserContext.getUserInfo().getUserId();		
			User user = userService.findUserById(userId);
			message.setUser(user);
		}
	
		// The set always replaces the message's mappings, so an empty attachids leaves an empty
		// set. For example, "a1,a2" gives two mappings with the given functype.
		Set attachmentMappSet = new HashSet();		
		//保存附件信息
		if(StringUtil.isNotNullOrEmpty(attachids)){
			String[] attachid = attachids.split(",");
			for(int i=0;i<attachid.length;i++){
				AttachmentMapp attachmentMapp = new AttachmentMapp();
				attachmentMapp.setFuncType(functype);				
				attachmentMapp.setAttachId(attachid[i]);		
				attachmentMappSet.add(attachmentMapp);
			}
		}
		
		message.setAttachmentMapp(attachmentMappSet);
		return messageDao.insertOrUpdateMessage(message);
	}

	@Override
	public void modifyMessageStatus(String[] messId, String status) {
		messageDao.updateMessageStatus(messId, status);
		
	}

	@Override
	public List<MessageDTO> findMessage(Map<String, Object> params,	String orderBy, Boolean isAsc) {
		
		return messageDao.selectMessage(params,orderBy,isAsc);
	}


	public MessageDao getMessageDao() {
		return messageDao;
	}

	public void setMessageDao(MessageDao messageDao) {
		this.messageDao = messageDao;
	}

	public UserService getUserService() {
		return userService;
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}
	
	
	
	
}
