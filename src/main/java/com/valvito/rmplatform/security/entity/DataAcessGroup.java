/*
 * Tree node for data access rules: an op string, its DataAcessRule list and child groups, so
 * groups nest to any depth. Both lists start empty rather than null, and the setters replace them
 * by reference.
 */
package com.valvito.rmplatform.security.entity;

import java.util.ArrayList;
import java.util.List;

public class DataAcessGroup {

	private String op;
	private List<DataAcessRule> rules = new ArrayList<DataAcessRule>();
	private List<DataAcessGroup> groups = new ArrayList<DataAcessGroup>();

	public List<DataAcessRule> getRules() {
		return rules;
	}

	public void setRules(List<DataAcessRule> rules) {
		this.rules = rules;
	}

	public List<DataAcessGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<DataAcessGroup> groups) {
		this.groups = groups;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

}
