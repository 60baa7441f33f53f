/*
 * Holds one attachment's metadata: the original file name, the stored file name, the storage path,
 * the size in bytes, and who created and last updated it and when. It also keeps a set of
 * AttachmentMapp links. The class does no checks, so any field, including filesize and the link
 * set, may be null until it is set.
 */
package com.valvito.rmplatform.security.entity;

import java.util.Date;
import java.util.Set;

/**
 *ATTACHMENT附件信息表
 */
public class Attachment {
	private String attachId; 				//编号，UUID
	private String sfilename;				//原文件名
	private String tfilename; 				//目的文件名，UUID
	private String temppath;				//存放路径
	private Long filesize;					//文件大小，单位：字节
	private String createUser; 				//登录人员编号
	private Date createTime; 				//创建时间
	private String updateUser; 				//最终更新人
	private Date updateTime; 				//最终更新时间
	
	
	/**
	 * Starts as null, not an empty set; the getter returns the same set instance, so callers that
	 * change it change this attachment.
	 */
	private Set<AttachmentMapp> attachmentMapp;

	public String getAttachId() {
		return attachId;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}

	public String getSfilename() {
		return sfilename;
	}

	public void setSfilename(String sfilename) {
		this.sfilename = sfilename;
	}

	public String getTfilename() {
		return tfilename;
	}

	public void setTfilename(String tfilename) {
		this.tfilename = tfilename;
	}

	public String getTemppath() {
		return temppath;
	}

	public void setTemppath(String temppath) {
		this.temppath = temppath;
	}

	public Long getFilesize() {
		return filesize;
	}

	public void setFilesize(Long filesize) {
		this.filesize = filesize;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Set<AttachmentMapp> getAttachmentMapp() {
		return attachmentMapp;
	}

	public void setAttachmentMapp(Set<AttachmentMapp> attachmentMapp) {
		this.attachmentMapp = attachmentMapp;
	}
	
	
}
