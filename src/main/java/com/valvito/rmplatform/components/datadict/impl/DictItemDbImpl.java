/*
 * Serializable bean for one stored dictionary entry. It refers to its owning definition as an
 * object, not by a definition id, and also carries the entry key and value, a numeric status, a
 * sort number and a system flag.
 */
package com.valvito.rmplatform.components.datadict.impl;

import com.valvito.rmplatform.components.datadict.DictItem;

import java.io.Serializable;

/**
 * 数据库中维护的字典项(表 SYS_DICT_ITEM)
 */
public class DictItemDbImpl implements DictItem, Serializable {

	private static final long serialVersionUID = 1L;

	/** 主键, 新增时为null */
	private String uuid;

	/** 所属字典定义 */
	private DictDefDbImpl dictDef;

	/** 字典项键 */
	private String dictKey;

	/** 字典项值 */
	private String dictValue;

	/** 状态: 1可用, 0停用 */
	private Integer status;

	/** 排序号 */
	private Integer sortNo;

	/** 系统标志 */
	private String sysFlag;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Returns the whole definition object; callers reach the dictionary id through it.
	 */
	public DictDefDbImpl getDictDef() {
		return dictDef;
	}

	public void setDictDef(DictDefDbImpl dictDef) {
		this.dictDef = dictDef;
	}

	public String getDictKey() {
		return dictKey;
	}

	public void setDictKey(String dictKey) {
		this.dictKey = dictKey;
	}

	public String getDictValue() {
		return dictValue;
	}

	public void setDictValue(String dictValue) {
		this.dictValue = dictValue;
	}

	public Integer getStatus() {
		return status;
	}

	/**
	 * Status is a nullable Integer, so an entry whose status was never set holds null, not 0.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getSortNo() {
		return sortNo;
	}

	/**
	 * sortNo is also nullable, and no default order is applied here.
	 */
	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	public String getSysFlag() {
		return sysFlag;
	}

	public void setSysFlag(String sysFlag) {
		this.sysFlag = sysFlag;
	}
}
