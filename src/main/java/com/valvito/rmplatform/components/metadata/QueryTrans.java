/*
 * Query transaction definition. It adds to Trans five operation switches stored as strings, along
 * with two lists: the condition fields and the result fields. All of these stay null until a
 * setter assigns them.
 */
package com.valvito.rmplatform.components.metadata;

import java.util.List;

/**
 * 查询交易: 交易抬头加上操作开关、查询条件字段和查询结果字段
 */
public class QueryTrans extends Trans {

	/** 新增 */
	private String addFlag;

	/** 修改 */
	private String editFlag;

	/** 删除 */
	private String removeFlag;

	/** 导出 */
	private String exportFlag;

	/** 导入 */
	private String importFlag;

	/** 查询条件字段, filled by the engines after loading */
	private List<QueryField> queryFields;

	/** 查询结果字段, filled by the engines after loading */
	private List<ListField> listFields;

	/**
	 * Nothing here supplies defaults: the flags are null strings and the field lists are null, not
	 * empty.
	 */
	public QueryTrans() {
	}

	public String getAddFlag() {
		return addFlag;
	}

	public void setAddFlag(String addFlag) {
		this.addFlag = addFlag;
	}

	public String getEditFlag() {
		return editFlag;
	}

	public void setEditFlag(String editFlag) {
		this.editFlag = editFlag;
	}

	public String getRemoveFlag() {
		return removeFlag;
	}

	public void setRemoveFlag(String removeFlag) {
		this.removeFlag = removeFlag;
	}

	public String getExportFlag() {
		return exportFlag;
	}

	public void setExportFlag(String exportFlag) {
		this.exportFlag = exportFlag;
	}

	public String getImportFlag() {
		return importFlag;
	}

	public void setImportFlag(String importFlag) {
		this.importFlag = importFlag;
	}

	/**
	 * Returns the list itself, not a copy, so changes made through it change this transaction.
	 */
	public List<QueryField> getQueryFields() {
		return queryFields;
	}

	public void setQueryFields(List<QueryField> queryFields) {
		this.queryFields = queryFields;
	}

	/**
	 * May return null if no result fields were assigned; callers iterating it must check first.
	 */
	public List<ListField> getListFields() {
		return listFields;
	}

	public void setListFields(List<ListField> listFields) {
		this.listFields = listFields;
	}

}
