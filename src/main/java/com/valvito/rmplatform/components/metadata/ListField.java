/*
 * Holds one Trans's list column settings for a MetaModelField, with local overrides for label,
 * type, width, order and reference-model properties. getRefModelPkProp, getRefModelNameProp and
 * getViewType fall back to the linked field when the local value is empty, so a field must be set
 * before they are called. compareTo orders by the local viewOrderFlag, then by the field view's
 * orderFlag, then by the field's creation time. getViewWidthValue strips the unit from viewWidth.
 */
package com.valvito.rmplatform.components.metadata;

import com.valvito.rmplatform.util.StringUtil;

import java.util.List;

/**
 * 实体类对应哪些显示的字段
 */
public class ListField implements Comparable<ListField> {
	
	/** 唯一标识符UUID */
	private String uuid;
	
	/** 所属Trans */
	private Trans trans;
	
	/** 元数据属性字段 */
	private MetaModelField field;
	
	/** 显示名称 */
	private String viewLabel;
	
	/** 禁用 启用 */
	private String editFlag;
	
	/** 显示类型 */
	private String viewType;
	
	/** 宽度 */
	private String viewWidth;
	/** 显示顺序 */
	private Integer viewOrderFlag;
	/** JS样式名称 */
	private String viewCssClass;

	/**
	 * Has no initializer, so it stays null until set; TransEngineHibernateImpl leaves it unset
	 * when the referenced table is empty.
	 */
	private List refModelData;
	/** 参照子模型主键属性 */
	private String refModelPkProp;
	/** 参照子模型名称属性 */
	private String refModelNameProp;
	/** 参照子模型名称属性1 */
	private String refModelNameProp1;
	/** 是否合并 */
	private String distinctFlag;
	
	/** 是否分组 */
	private String groupFlag;
	/** 排序方式 */
	private String orderMode;
	/** 排序顺序 */
	private Integer orderSort;
	/** 是否排序 */
	private String sortFlag;
	
	private String hiddenFlag;
	/** 超链接 */
	private String href;
	
	/**
	 * 根据配置得到该字段的显示顺序
	 * 1、两者都有本地配置的显示顺序时，以本地配置的为准
	 * 2、否则以字段视图的显示顺序为准，再否则按字段创建时间
	 */
	@Override
	public int compareTo(ListField o) {
		// If either side lacks a local order, both fall to the field level, even when the other
		// side has one.
		if(viewOrderFlag==null || o.viewOrderFlag == null){
			// Without a field and view on both sides the two are treated as equal.
			if(this.getField()==null || this.getField().getView()==null
					|| o.getField()==null || o.getField().getView()==null){
				return 0;
			}else{
				if(this.getField().getView().getOrderFlag()!=null && o.getField().getView().getOrderFlag()!=null){
					// Subtraction gives the sign: view orders 2 and 7 return -5, so this entry
					// sorts first.
					return this.getField().getView().getOrderFlag()-o.getField().getView().getOrderFlag();
				}else{
					// Both fields must have a non-null creation time here.
					return this.getField().getCreateTime().compareTo(o.getField().getCreateTime());
				}
			}
		}else{
			// Local orders 3 and 1 return 2, so this entry sorts after the other.
			return this.viewOrderFlag-o.viewOrderFlag;
		}
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public List getRefModelData() {
		return refModelData;
	}

	public void setRefModelData(List refModelData) {
		this.refModelData = refModelData;
	}

	public String getRefModelPkProp() {
		// An empty string counts as unset, so setting "" restores the field's value.
		if(StringUtil.isNotNullOrEmpty(refModelPkProp)){
			return refModelPkProp;
		}else{
			return this.getField().getRefModelPkProp();
		}
	}

	public void setRefModelPkProp(String refModelPkProp) {
		this.refModelPkProp = refModelPkProp;
	}

	public String getRefModelNameProp() {
		// Uses the same empty-means-fallback rule as getRefModelPkProp.
		if(StringUtil.isNotNullOrEmpty(refModelNameProp)){
			return refModelNameProp;
		}else{
			return this.getField().getRefModelNameProp();
		}
	}

	public void setRefModelNameProp(String refModelNameProp) {
		this.refModelNameProp = refModelNameProp;
	}

	public Trans getTrans() {
		return trans;
	}

	public void setTrans(Trans trans) {
		this.trans = trans;
	}

	public MetaModelField getField() {
		return field;
	}

	public void setField(MetaModelField field) {
		this.field = field;
	}

	public Integer getViewOrderFlag() {
		return viewOrderFlag;
	}

	public void setViewOrderFlag(Integer viewOrderFlag) {
		this.viewOrderFlag = viewOrderFlag;
	}

	public String getDistinctFlag() {
		return distinctFlag;
	}

	public void setDistinctFlag(String distinctFlag) {
		this.distinctFlag = distinctFlag;
	}

	public Integer getOrderSort() {
		return orderSort;
	}

	public void setOrderSort(Integer orderSort) {
		this.orderSort = orderSort;
	}

	public String getGroupFlag() {
		return groupFlag;
	}

	public void setGroupFlag(String groupFlag) {
		this.groupFlag = groupFlag;
	}

	public String getHiddenFlag() {
		return hiddenFlag;
	}

	public void setHiddenFlag(String hiddenFlag) {
		this.hiddenFlag = hiddenFlag;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getEditFlag() {
		return editFlag;
	}

	public void setEditFlag(String editFlag) {
		this.editFlag = editFlag;
	}

	public String getOrderMode() {
		return orderMode;
	}

	public void setOrderMode(String orderMode) {
		this.orderMode = orderMode;
	}

	public String getSortFlag() {
		return sortFlag;
	}

	public void setSortFlag(String sortFlag) {
		this.sortFlag = sortFlag;
	}

	public String getViewType() {
		// The fallback needs both a field and its view to be non-null.
		if(StringUtil.isNullOrEmpty(viewType)){
			return getField().getView().getType();
		}else{
			return viewType;
		}
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public String getViewWidth() {
		return viewWidth;
	}

	/**
	 * 去掉单位（%或px）后的宽度数值，未设置时为"40"
	 */
	public String getViewWidthValue(){
		// Examples: null or "" gives "40", "25%" gives "25", "120px" gives "120", and "120" with
		// no unit gives "0". "%" is checked before "px".
		if(StringUtil.isNullOrEmpty(viewWidth)){
			return "40";
		}else if(viewWidth.contains("%")){
			return viewWidth.replace("%", "");
		}else if(viewWidth.contains("px")){
			return viewWidth.replace("px", "");
		}
		return "0";
	}
	
	public void setViewWidth(String viewWidth) {
		this.viewWidth = viewWidth;
	}

	public String getViewLabel() {
		return viewLabel;
	}

	public void setViewLabel(String viewLabel) {
		this.viewLabel = viewLabel;
	}

	public String getViewCssClass() {
		return viewCssClass;
	}

	public void setViewCssClass(String viewCssClass) {
		this.viewCssClass = viewCssClass;
	}

	/**
	 * Unlike the other two reference properties, this one has no fallback to the field.
	 */
	public String getRefModelNameProp1() {
		return refModelNameProp1;
	}

	public void setRefModelNameProp1(String refModelNameProp1) {
		this.refModelNameProp1 = refModelNameProp1;
	}
	
}
