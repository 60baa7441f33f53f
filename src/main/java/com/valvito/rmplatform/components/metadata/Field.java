/*
 * Holds the settings of one metadata field: property name and type, query mode and default,
 * reference-model properties for dropdowns, numeric and currency formatting, view layout,
 * validation and list sorting and grouping flags. Each member is a private field with a getter and
 * setter that store and return the value unchanged. Nothing is validated or derived. refModelData
 * starts as an empty list; every other field starts null. Flags and numbers are kept as strings,
 * and viewOrderFlag is the only Integer.
 */
package com.valvito.rmplatform.components.metadata;

import java.util.ArrayList;
import java.util.List;

/** 
 * 元数据实体类属性
 */
public class Field {

	/** 属性(字段)名称 */
	private String propertyName;
	/** 属性类型,数据库字段类型 */	
	private String propertyType;
	/** 查询模式 */
	private String queryMode;
	/** 默认值 */
	private String defaultValue;
	/** 多对一关联类型 */
	private String refType;
	/** 关联元数据模型名称 */
	private String refModel;
	/** 参照模型（下拉框）主键属性 */
	private String refModelPkProp;
	/** 参照模型（下拉框）名称属性 */
	private String refModelNameProp;
	/** 参照模型（下拉框）名称属性1 */
	private String refModelNameProp1;
	/** 参照模型（下拉框）排序属性 */
	private String refModelOrderProp;
	/** 参照模型（下拉框）排序方式 */
	private String refModelOrderMode;
	/** 引用的子模型 */
	private MetaModel refModelObj;
	/** 子模型数据 */
	private List refModelData = new ArrayList(0);
	/** 最小值，数字区间 */
	private String minValue;
	/** 最大值，数字区间 */
	private String maxValue;
	/** 金额 千分位 */
	private String multiple;
	/** 货币标识 */
	private String currDelimFlag;
	/** 小数位长度 */
	private String fractDigits;
	
	// View
	/** UI显示名称 */
	private String viewLabel;
	/** UI显示类型 */
	private String viewType;
	/** 显示宽度 */
	private String viewWidth;
	/** 背景色 */
	private String viewBgColor;
	/** 是否单行显示 */
	private String viewSingleFlag;
	/** 显示顺序 */
	private Integer viewOrderFlag;
	/** 描述 */
	private String viewDescn;
	/** JS样式名称 */
	private String viewClass;
	/** 校验表达式 */
	private String validator;
	/** 是否必输 */
	private String required;
	
	/** 启用/禁用 修改标识 */
	private String updateFlag;
	
	/** 最大长度 */
	private String maxlength;
	
	/** 唯一性标识 */
	private String uniqueFlag;
	
	/** 是否分组 */
	private String groupFlag;
	
	/** 排序方式 */
	private String orderMode;
	
	/** 是否排序 */
	private String sortFlag;
	
	/** 超链接  */
	private String href;
	
	public String getPropertyName() {
		return propertyName;
	}
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
	public String getPropertyType() {
		return propertyType;
	}
	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}
	
	/**
	 * Stored as given; no set of allowed modes is checked here.
	 */
	public String getQueryMode() {
		return queryMode;
	}
	public void setQueryMode(String queryMode) {
		this.queryMode = queryMode;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	/**
	 * Kept as a raw string; no allowed values are enforced in this class.
	 */
	public String getRefType() {
		return refType;
	}
	public void setRefType(String refType) {
		this.refType = refType;
	}
	public String getRefModel() {
		return refModel;
	}
	public void setRefModel(String refModel) {
		this.refModel = refModel;
	}
	/**
	 * The key and name properties are set independently, and neither is checked against refModel.
	 */
	public String getRefModelPkProp() {
		return refModelPkProp;
	}
	public void setRefModelPkProp(String refModelPkProp) {
		this.refModelPkProp = refModelPkProp;
	}
	public String getRefModelNameProp() {
		return refModelNameProp;
	}
	public void setRefModelNameProp(String refModelNameProp) {
		this.refModelNameProp = refModelNameProp;
	}
	public String getRefModelNameProp1() {
		return refModelNameProp1;
	}
	public void setRefModelNameProp1(String refModelNameProp1) {
		this.refModelNameProp1 = refModelNameProp1;
	}
	public String getRefModelOrderProp() {
		return refModelOrderProp;
	}
	public void setRefModelOrderProp(String refModelOrderProp) {
		this.refModelOrderProp = refModelOrderProp;
	}
	public String getRefModelOrderMode() {
		return refModelOrderMode;
	}
	public void setRefModelOrderMode(String refModelOrderMode) {
		this.refModelOrderMode = refModelOrderMode;
	}
	/**
	 * This MetaModel reference and the refModel name are set separately and are not kept in step.
	 */
	public MetaModel getRefModelObj() {
		return refModelObj;
	}
	public void setRefModelObj(MetaModel refModelObj) {
		this.refModelObj = refModelObj;
	}
	
	/**
	 * Returns the empty list from the initializer until a setter call replaces it. The list itself
	 * is returned, not a copy. After setRefModelData(null) this getter returns null.
	 */
	public List getRefModelData() {
		return refModelData;
	}
	public void setRefModelData(List refModelData) {
		this.refModelData = refModelData;
	}
	/**
	 * Minimum and maximum are plain strings, and no ordering between them is checked.
	 */
	public String getMinValue() {
		return minValue;
	}
	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}
	public String getMaxValue() {
		return maxValue;
	}
	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}
	public String getMultiple() {
		return multiple;
	}
	public void setMultiple(String multiple) {
		this.multiple = multiple;
	}
	public String getCurrDelimFlag() {
		return currDelimFlag;
	}
	public void setCurrDelimFlag(String currDelimFlag) {
		this.currDelimFlag = currDelimFlag;
	}
	/**
	 * Kept as text and not parsed into a number here.
	 */
	public String getFractDigits() {
		return fractDigits;
	}
	public void setFractDigits(String fractDigits) {
		this.fractDigits = fractDigits;
	}
	public String getViewLabel() {
		return viewLabel;
	}
	public void setViewLabel(String viewLabel) {
		this.viewLabel = viewLabel;
	}
	public String getViewType() {
		return viewType;
	}
	public void setViewType(String viewType) {
		this.viewType = viewType;
	}
	/**
	 * Stored with any unit text; this class does no parsing, unlike ListField.getViewWidthValue.
	 */
	public String getViewWidth() {
		return viewWidth;
	}
	public void setViewWidth(String viewWidth) {
		this.viewWidth = viewWidth;
	}
	public String getViewBgColor() {
		return viewBgColor;
	}
	public void setViewBgColor(String viewBgColor) {
		this.viewBgColor = viewBgColor;
	}
	public String getViewSingleFlag() {
		return viewSingleFlag;
	}
	public void setViewSingleFlag(String viewSingleFlag) {
		this.viewSingleFlag = viewSingleFlag;
	}
	/**
	 * Null when unset, since it is an Integer rather than a flag string.
	 */
	public Integer getViewOrderFlag() {
		return viewOrderFlag;
	}
	public void setViewOrderFlag(Integer viewOrderFlag) {
		this.viewOrderFlag = viewOrderFlag;
	}
	public String getViewDescn() {
		return viewDescn;
	}
	public void setViewDescn(String viewDescn) {
		this.viewDescn = viewDescn;
	}
	public String getViewClass() {
		return viewClass;
	}
	public void setViewClass(String viewClass) {
		this.viewClass = viewClass;
	}
	/**
	 * The expression is kept as raw text and is not compiled or checked here.
	 */
	public String getValidator() {
		return validator;
	}
	public void setValidator(String validator) {
		this.validator = validator;
	}
	public String getRequired() {
		return required;
	}
	public void setRequired(String required) {
		this.required = required;
	}
	public String getUpdateFlag() {
		return updateFlag;
	}
	public void setUpdateFlag(String updateFlag) {
		this.updateFlag = updateFlag;
	}
	/**
	 * Held as a string, so no numeric range is enforced.
	 */
	public String getMaxlength() {
		return maxlength;
	}
	public void setMaxlength(String maxlength) {
		this.maxlength = maxlength;
	}
	public String getUniqueFlag() {
		return uniqueFlag;
	}
	public void setUniqueFlag(String uniqueFlag) {
		this.uniqueFlag = uniqueFlag;
	}
	public String getGroupFlag() {
		return groupFlag;
	}
	public void setGroupFlag(String groupFlag) {
		this.groupFlag = groupFlag;
	}
	public String getOrderMode() {
		return orderMode;
	}
	public void setOrderMode(String orderMode) {
		this.orderMode = orderMode;
	}
	/**
	 * sortFlag and orderMode are set independently; neither requires the other.
	 */
	public String getSortFlag() {
		return sortFlag;
	}
	public void setSortFlag(String sortFlag) {
		this.sortFlag = sortFlag;
	}
	public String getHref() {
		return href;
	}
	public void setHref(String href) {
		this.href = href;
	}
	
}
