/*
 * Serializable key and value pair for a dictionary entry read from configuration. It has no key
 * field for storage, no status and no ordering.
 */
package com.valvito.rmplatform.components.datadict.impl;

import com.valvito.rmplatform.components.datadict.DictItem;

import java.io.Serializable;

/**
 * 字典XML配置文件中定义的字典项
 */
public class DictItemXmlImpl implements DictItem, Serializable {

	private static final long serialVersionUID = 1L;

	private String dictKey;

	private String dictValue;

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
}
