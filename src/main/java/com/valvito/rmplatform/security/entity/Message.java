/*
 * Holds one message: type, title, content, a validity window from startDate to endDate,
 * publication date, status, the publishing User and the attachment links. Each accessor reads or
 * writes its field directly, with no checks and no copying of dates or sets.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * 消息
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private String messId;		//主键
	private String messType;		//类型
	private String messTitle;		//标题
	private String messContent;		//内容
	private Date startDate;		//开始时间
	private Date endDate;		//结束时间
	private Date pubDate;		//发布日期
	/**
	 * Kept as a string, so test with "1".equals(status) rather than parsing a number.
	 */
	private String status;		//状态 1发布
	/**
	 * Holds the whole User; MessageDTO keeps only that user's real name.
	 */
	private User user;		//发布人
	/**
	 * Has no default set, unlike Organ.childOrgans, so it is null until set and must be checked
	 * before iterating.
	 */
	private Set<AttachmentMapp> attachmentMapp;		//附件关联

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

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Set<AttachmentMapp> getAttachmentMapp() {
		return attachmentMapp;
	}

	public void setAttachmentMapp(Set<AttachmentMapp> attachmentMapp) {
		this.attachmentMapp = attachmentMapp;
	}
}
