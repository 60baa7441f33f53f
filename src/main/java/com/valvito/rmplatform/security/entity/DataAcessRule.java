/*
 * Holds one condition of a data access rule as plain strings: the field to test, the operator, the
 * value to compare and a type hint, such as date or number, for reading that value.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 数据访问规则（DataAcess.rule中的一条）
 */
public class DataAcessRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String field;		//字段
	private String op;		//操作符
	private String value;		//值
	private String type;		//类型 date/number/...

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
