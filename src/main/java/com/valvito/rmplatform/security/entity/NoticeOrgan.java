/*
 * Links one notice to one organ it is published to, holding both ids and the Notice and Organ
 * objects they point to.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 通知公告发布到的机构
 */
public class NoticeOrgan implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;		//主键
	private String noticeId;		//公告编号
	private String orgId;		//机构编号
	/**
	 * setNotice and setOrgan do not touch noticeId or orgId, so keep each object and its id
	 * matching when building a link.
	 */
	private Notice notice;		//公告（只读，与noticeId同列）
	private Organ organ;		//机构（只读，与orgId同列）

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public Notice getNotice() {
		return notice;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}

	public Organ getOrgan() {
		return organ;
	}

	public void setOrgan(Organ organ) {
		this.organ = organ;
	}
}
