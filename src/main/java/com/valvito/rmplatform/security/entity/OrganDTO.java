/*
 * Light organ node for tree views: id, code, name, sequence and a checked flag, with the parent
 * given as an id string rather than as an Organ object.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 机构树节点
 */
public class OrganDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orgId;
	private String orgCode;
	private String orgName;
	private String orgSeq;
	/**
	 * Only the parent's id is kept, so linking nodes means matching it against another node's
	 * orgId.
	 */
	private String parentId;
	/**
	 * Primitive, so it is false until set.
	 */
	private boolean checked; // 树节点是否勾选

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgSeq() {
		return orgSeq;
	}

	public void setOrgSeq(String orgSeq) {
		this.orgSeq = orgSeq;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
