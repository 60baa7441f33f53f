/*
 * Holds one notice: type, title, content, validity window, publication date, status and the
 * publishing User. It mirrors Message but has no attachment set; the organs a notice goes to are
 * kept apart, in NoticeOrgan rows that carry its noticeId.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 通知公告
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String noticeId;		//主键
	private String noticeType;		//类型
	private String noticeTitle;		//标题
	private String noticeContent;		//内容
	/**
	 * The setters do not check that startDate comes before endDate.
	 */
	private Date startDate;		//开始时间
	private Date endDate;		//结束时间
	private Date pubDate;		//发布日期
	/**
	 * A string code, so compare it as a string, as in "1".equals(status).
	 */
	private String status;		//状态 1发布
	/**
	 * A full User reference, stored as given; NoticeDTO keeps only the name.
	 */
	private User user;		//发布人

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

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
