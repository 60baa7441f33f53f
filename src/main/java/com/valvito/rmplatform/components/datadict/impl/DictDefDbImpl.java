/*
 * Mutable, serializable bean for one stored dictionary definition: its key, the dictionary id and
 * name, and a system flag kept as a string.
 */
package com.valvito.rmplatform.components.datadict.impl;

import com.valvito.rmplatform.components.datadict.DictDef;

import java.io.Serializable;

/**
 * 数据库中维护的字典定义(表 SYS_DICT_DEF)
 */
public class DictDefDbImpl implements DictDef, Serializable {

	private static final long serialVersionUID = 1L;

	/** 主键, 新增时为null */
	private String uuid;

	/** 字典ID */
	private String dictId;

	/** 字典名称 */
	private String dictName;

	/** 系统标志: "1"系统字典, "0"否 */
	private String sysFlag;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDictId() {
		return dictId;
	}

	public void setDictId(String dictId) {
		this.dictId = dictId;
	}

	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}

	public String getSysFlag() {
		return sysFlag;
	}

	/**
	 * Only "1" and "0" are documented, but the setter checks nothing and stores any string as
	 * given.
	 */
	public void setSysFlag(String sysFlag) {
		this.sysFlag = sysFlag;
	}
}
