/*
 * Plain holder for one data access restriction: its id, the class name it applies to, and a rule
 * string described as SQL.
 */
package com.valvito.rmplatform.security.entity;

/**
 * 数据访问限制设定表
 * 
 *
 */
public class DataAcess {
	
	private String dataAcessId; //主键
	private String className;   //类名
	private String rule;        //SQL
	
	public String getDataAcessId() {
		return dataAcessId;
	}
	public void setDataAcessId(String dataAcessId) {
		this.dataAcessId = dataAcessId;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getRule() {
		return rule;
	}
	public void setRule(String rule) {
		this.rule = rule;
	} 
	

	
	
	
}
