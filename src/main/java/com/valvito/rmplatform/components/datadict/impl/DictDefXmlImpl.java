/*
 * Serializable dictionary definition that holds only an id and a name. Both are set through the
 * constructor and can still be changed through setters; unlike the stored variant, it has no key
 * and no system flag.
 */
package com.valvito.rmplatform.components.datadict.impl;

import com.valvito.rmplatform.components.datadict.DictDef;

import java.io.Serializable;

/**
 * 字典XML配置文件中定义的字典
 */
public class DictDefXmlImpl implements DictDef, Serializable {

	private static final long serialVersionUID = 1L;

	private String dictId;

	private String dictName;

	public DictDefXmlImpl(String dictId, String dictName) {
		this.dictId = dictId;
		this.dictName = dictName;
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
}
