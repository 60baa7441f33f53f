/*
 * Flat list-view form of a notice. It has the Notice fields with the publishing User reduced to a
 * realName string, so each instance holds only strings and dates and serializes without a User.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 通知公告列表对象
 */
public class NoticeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Notice's key, which links a list row back to the full Notice and to its NoticeOrgan rows.
	 */
	private String noticeId;
	private String noticeType;
	private String noticeTitle;
	private String noticeContent;
	private Date startDate;
	private Date endDate;
	private Date pubDate;
	/**
	 * Same code as Notice.status, with "1" meaning published.
	 */
	private String status;
	/**
	 * A copy of the publisher's name in place of Notice.user; it does not follow later changes to
	 * that user.
	 */
	private String realName;		//发布人姓名

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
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
