/*
 * Holds one system parameter and implements Cacheable: cacheable decides whether the row goes into
 * the cache, getKey gives paramId as its key and getValue gives paramValue.
 */
package com.valvito.rmplatform.security.entity;

import com.valvito.rmplatform.components.security.cache.Cacheable;
import java.io.Serializable;

/**
 * 系统参数；status为1的参数放入缓存（paramId为键，paramValue为值）
 */
public class ParamConfig implements Serializable, Cacheable {

	private static final long serialVersionUID = 1L;

	private String uuid;		//主键
	private String paramId;		//参数编号
	private String paramValue;		//参数值
	private String status;		//状态 1有效

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getParamId() {
		return paramId;
	}

	public void setParamId(String paramId) {
		this.paramId = paramId;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean cacheable() {
		// For example, status "1" with a null paramId is not cached, and neither is status "0";
		// the status test is exact, so " 1" also fails.
		return "1".equals(status) && paramId != null && paramId.length() > 0;
	}

	public Serializable getKey() {
		return paramId;
	}

	public String getValue() {
		return paramValue;
	}
}
