/*
 * Extends QueryField with flat values for display and transfer: model name, field comment,
 * property name, transaction id, the field's own view type, a row id and a checked marker.
 * getQueryFieldView chooses between the inherited viewType and fieldViewType.
 */
package com.valvito.rmplatform.components.metadata;

import com.valvito.rmplatform.util.StringUtil;

public class QueryFieldDTO extends QueryField {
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
	 * Returns the query field's own view type when StringUtil.isNotNullOrEmpty accepts it.
	 * Otherwise it falls back to fieldViewType, so a per-query setting wins over the field's
	 * setting.
	 */
	public String getQueryFieldView(){
		if (StringUtil.isNotNullOrEmpty(this.getViewType())){
			return this.getViewType();
		} else{
			return this.getFieldViewType();
		}    	
    } 

	public String getFieldViewType() {
		return fieldViewType;
	}

	public void setFieldViewType(String fieldViewType) {
		this.fieldViewType = fieldViewType;
	}

	public String getRow_Id() {
		return row_Id;
	}

	public void setRow_Id(String row_Id) {
		this.row_Id = row_Id;
	}

    /**
     * getModelname/setModelname and getModelName/setModelName read and write the same modelName
     * field, so a value set through either pair is seen by both. They form two separate bean
     * properties, modelname and modelName.
     */
    public String getModelname() {
		return modelName;
	}

	public void setModelname(String modelname) {
		this.modelName = modelname;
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
    
    /**
     * getRowId/setRowId share the row_Id field with getRow_Id/setRow_Id in the same way.
     */
    public String getRowId(){
		return row_Id;
	}

	public void setRowId(String row_Id){
		this.row_Id = row_Id;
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
}
