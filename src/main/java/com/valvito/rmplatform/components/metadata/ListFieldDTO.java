/*
 * Extends ListField with flat display values: model name, property name, trans id, comment, row id
 * and checked flag. These are carried beside the entity data; only getListFieldView adds logic.
 * propertyName here is held separately from the linked field's.
 */
package com.valvito.rmplatform.components.metadata;

import com.valvito.rmplatform.util.StringUtil;

public class ListFieldDTO extends ListField {
	private String modelName;
	private String fieldComment;
	private String propertyName;
	private String transId;
	private String fieldViewType;
	
	private String row_Id;
	
	private String ischecked;
	public String getIschecked() {
		return ischecked;
	}
	public void setIschecked(String ischecked) {
		this.ischecked = ischecked;
	}
	/**
	 * The inherited getViewType already falls back to the field view's type, so fieldViewType is
	 * returned only when both are empty. A field with a view must be set before this is called.
	 */
	public String getListFieldView(){
		if(StringUtil.isNotNullOrEmpty(getViewType())){
			return getViewType();
		}else{
			return getFieldViewType();
		}
	}
	public String getFieldViewType() {
		return fieldViewType;
	}
	public void setFieldViewType(String fieldViewType) {
		this.fieldViewType = fieldViewType;
	}
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public String getFieldComment() {
		return fieldComment;
	}
	public void setFieldComment(String fieldComment) {
		this.fieldComment = fieldComment;
	}
	public String getPropertyName() {
		return propertyName;
	}
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
	public String getTransId() {
		return transId;
	}
	public void setTransId(String transId) {
		this.transId = transId;
	}
	public String getRow_Id() {
		return row_Id;
	}
	public void setRow_Id(String rowId) {
		row_Id = rowId;
	}
	
	
}
