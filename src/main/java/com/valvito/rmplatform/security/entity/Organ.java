/*
 * Holds one organ of the institution tree, with a parent reference, a set of children, level,
 * sequence, contact details, validity dates and audit fields. Parent and child links are plain
 * fields: setting one side never updates the other, so code that builds the tree must set both.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 机构 (SYS_SEC_ORGAN)
 */
public class Organ implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orgId; // 主键
	private String orgCode;
	private String orgName;
	/**
	 * Integer rather than int, so an unset level is null and must be checked before unboxing.
	 */
	private Integer orgLevel; // 0 总行 1 分行 2 支行
	/**
	 * With three digits per level, each step down the tree lengthens orgSeq by three characters.
	 */
	private String orgSeq; // 机构序号, 每级3位
	private Organ parentOrgan; // 上级机构
	/**
	 * Starts as an empty HashSet, so a new organ can take children at once. Organ does not
	 * override equals or hashCode, so the set compares by identity: two instances with the same
	 * orgId count as two entries.
	 */
	private Set<Organ> childOrgans = new HashSet<Organ>(); // 下级机构
	/**
	 * A string flag, so compare it with "1". Nothing here derives it from whether childOrgans is
	 * empty, so keep the two consistent.
	 */
	private String leafFlag; // 1 叶子
	/**
	 * Also a string code, "1" or "0"; the setter does not reject other values.
	 */
	private String status; // 1 有效 0 无效
	private String orgType;
	private String orgDegree;
	private String orgAddr;
	private String zipCode;
	private String linkman;
	private String linktel;
	private String email;
	private String weburl;
	private String remark;
	/**
	 * Validity window; the setters do not check that startDate comes before endDate.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Audit fields: createTime, createUser, lastupTime and updator are stored as given, and
	 * nothing in this class fills or updates them.
	 */
	private Date createTime;
	private String createUser;
	private Date lastupTime;
	private String updator;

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

	public Integer getOrgLevel() {
		return orgLevel;
	}

	public void setOrgLevel(Integer orgLevel) {
		this.orgLevel = orgLevel;
	}

	public String getOrgSeq() {
		return orgSeq;
	}

	public void setOrgSeq(String orgSeq) {
		this.orgSeq = orgSeq;
	}

	public Organ getParentOrgan() {
		return parentOrgan;
	}

	public void setParentOrgan(Organ parentOrgan) {
		this.parentOrgan = parentOrgan;
	}

	public Set<Organ> getChildOrgans() {
		return childOrgans;
	}

	/**
	 * Replaces the set reference; passing null makes getChildOrgans return null.
	 */
	public void setChildOrgans(Set<Organ> childOrgans) {
		this.childOrgans = childOrgans;
	}

	public String getLeafFlag() {
		return leafFlag;
	}

	public void setLeafFlag(String leafFlag) {
		this.leafFlag = leafFlag;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrgType() {
		return orgType;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	public String getOrgDegree() {
		return orgDegree;
	}

	public void setOrgDegree(String orgDegree) {
		this.orgDegree = orgDegree;
	}

	public String getOrgAddr() {
		return orgAddr;
	}

	public void setOrgAddr(String orgAddr) {
		this.orgAddr = orgAddr;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getLinktel() {
		return linktel;
	}

	public void setLinktel(String linktel) {
		this.linktel = linktel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getLastupTime() {
		return lastupTime;
	}

	public void setLastupTime(Date lastupTime) {
		this.lastupTime = lastupTime;
	}

	public String getUpdator() {
		return updator;
	}

	public void setUpdator(String updator) {
		this.updator = updator;
	}

}
