/*
 * Flat list-view form of a message. It has the same fields as Message, except that the publisher
 * is reduced to a realName string and the attachment links are left out, so an instance holds only
 * strings and dates.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息列表对象
 */
public class MessageDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries Message's key, which is how a list row points back to the full message.
	 */
	private String messId;
	private String messType;
	private String messTitle;
	private String messContent;
	private Date startDate;
	private Date endDate;
	private Date pubDate;
	/**
	 * Same code as Message.status; "1" means published.
	 */
	private String status;
	/**
	 * Takes the place of Message.user; it is a copy of the name and does not follow later changes
	 * to that user.
	 */
	private String realName;		//发布人姓名

	public String getMessId() {
		return messId;
	}

	public void setMessId(String messId) {
		this.messId = messId;
	}

	public String getMessType() {
		return messType;
	}

	public void setMessType(String messType) {
		this.messType = messType;
	}

	public String getMessTitle() {
		return messTitle;
	}

	public void setMessTitle(String messTitle) {
		this.messTitle = messTitle;
	}

	public String getMessContent() {
		return messContent;
	}

	public void setMessContent(String messContent) {
		this.messContent = messContent;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}
}
