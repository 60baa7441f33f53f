/*
 * Describes one property of a MetaModel: its Java name and type, database column, validation and
 * key flags, and, for reference fields, the model, properties, filter and ordering used to fetch
 * the referenced data. Flags are kept as strings, and the derived getters compare them to "1" or
 * "2". The derived helpers build display values from propertyType and propertyName: short type
 * names, a capitalised name and a PK/FK/DICT tag. model points back to the owning MetaModel and
 * must be set before getPropertyTypeShortName is called, since that method reads the model's
 * className.
 */
package com.valvito.rmplatform.components.metadata;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MetaModelField {
	private String uuid;
	
	/**
	 * Owning model. getPropertyTypeShortName reads its className, so it must not be null there.
	 */
	private MetaModel model;
	
    private String propertyName;

    /**
     * Fully qualified type name, such as "java.math.BigDecimal". Most derived helpers here assume
     * it is non-null.
     */
    private String propertyType;

    private String comment;
	
    private String dbcolumn;

	private String dbtype;
	
	private String maxlength;

	private String scale;
	
	private String isNotNull;
	
	private String isUnique;
	
	private String defaultValue;
	
	private String isFlag;
	
	private String autogenFlag;
	
	private String autogenType;

	private String updateFlag;	
	
	private String exportFlag;

	/**
	 * The value "1" marks a key field. MetaModel.getPrimaryKey and getPkField take the first field
	 * so marked, and getPkOrFk reports it as "PK".
	 */
	private String isPrimaryKey;

    private String isBizKey;
	
	private String queryMode;
	
	/**
	 * In getPkOrFk, "2" gives "FK" and "1" gives "DICT". Any other value gives no tag unless the
	 * field is a key.
	 */
	private String refType;
	
	private String refModel;
	
	/**
	 * Parsed model of the reference, held next to the refModel string. Nothing in this class keeps
	 * the two in step.
	 */
	private MetaModel refModelObj;
	
	private String refModelClassShortName;
	
	private String refModelPkProp;
	
	private String refModelNameProp;
	
	private String refModelNameProp1;
	
	private String refModelOrderProp;
	
	private String refModelOrderMode;
	
	private String refModelOrderProp1;

	private String refModelOrderMode1;

    private String refModelParentProp;

    private String nonLeafSelectabled;

	private String refModelFilterSql;
	
	private String cascadeModel;

    private String cascadeModelFkProp;
	
	/**
	 * Raw list that starts empty with capacity 0, so callers can iterate it before any reference
	 * data has been loaded.
	 */
	private List refModelData = new ArrayList(0);

    private Object refObject;
	
	
	private String minValue;
	
	private String maxValue;
	
	private String multiple;
	
	private String currDelimFlag;
	
	private String suffex;

    private Integer orderSort;

    private String orderMode;

	private String refSqlOrUrl;
	
	private String leftjoin;
	
	private MetaModelFieldView view;
	
    /**
     * Only "1" counts in MetaModel's import-type scans. Fields with any other value are left out
     * of both import sets.
     */
    private String useFlag;
	
    private Date createTime;

	
	public String getExportFlag() {
		return exportFlag;
	}

	public void setExportFlag(String exportFlag) {
		this.exportFlag = exportFlag;
	}

	public String getRefModelOrderMode() {
		return refModelOrderMode;
	}

	public void setRefModelOrderMode(String refModelOrderMode) {
		this.refModelOrderMode = refModelOrderMode;
	}

	public String getRefModelNameProp1() {
		return refModelNameProp1;
	}

	public void setRefModelNameProp1(String refModelNameProp1) {
		this.refModelNameProp1 = refModelNameProp1;
	}

	/**
	 * Returns true when propertyType does not contain "java.lang" anywhere in its name. It has no
	 * null guard, so propertyType must be set first.
	 */
	public boolean isNotJavaLangPropertyType(){
        String propType = this.propertyType;
		if(propType.indexOf("java.lang")==-1){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * True only for exactly these three fully qualified names. A null type gives false, and
	 * primitive names such as "double" also give false.
	 */
	public boolean isFloatNumberPropertyType(){
        String propType = this.propertyType;
        if(propType==null) return false;
		if(propType.equals("java.math.BigDecimal") || propType.equals("java.lang.Double") || propType.equals("java.lang.Float")){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * The checks run in this order, so a key field that is also a reference reports "PK". A field
	 * that is neither a key nor a reference type "1" or "2" gets an empty string.
	 */
	public String getPkOrFk(){
		if("1".equals(getIsPrimaryKey())){
			return "PK";
		}else if("2".equals(getRefType())){
			return "FK";
		}else if("1".equals(getRefType())){
			return "DICT";
		}else
			return "";
	}

    /**
     * Same rule as in MetaModel: returns the text after the last dot, or the whole string when
     * there is no dot.
     */
    private String getTypeShortName(String type) {
        return type.substring(type.lastIndexOf(".") + 1);
    }

	/**
	 * Keeps the type fully qualified in two cases: when its short name clashes with the owning
	 * model's class, and for java.sql.Date, whose short name is shared with java.util.Date. For
	 * example, with model class com.a.Order, type com.b.Order returns "com.b.Order", while
	 * java.math.BigDecimal returns "BigDecimal". These are the same cases
	 * MetaModel.getAllImportTypes leaves out of its import set.
	 */
	public String getPropertyTypeShortName(){
		if(getTypeShortName(getPropertyType()).equals(getTypeShortName(getModel().getClassName()))){
			return getPropertyType();
		}
		else if(getPropertyType().equals("java.sql.Date")){
			return getPropertyType();
		}
		else{
			int idx = propertyType.lastIndexOf(".");
			return propertyType.substring(idx+1);	
		}
	}
	
	public String getUseFlag() {
		return useFlag;
	}

	public void setUseFlag(String useFlag) {
		this.useFlag = useFlag;
	}

	public MetaModel getModel() {
		return model;
	}

	public void setModel(MetaModel model) {
		this.model = model;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public MetaModelFieldView getView() {
		return view;
	}

	public void setView(MetaModelFieldView view) {
		this.view = view;
	}

	public MetaModel getRefModelObj() {
		return refModelObj;
	}

	public void setRefModelObj(MetaModel refModelObj) {
		this.refModelObj = refModelObj;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAutogenType() {
		return autogenType;
	}

	public void setAutogenType(String autogenType) {
		this.autogenType = autogenType;
	}

	public String getCascadeModel() {
		return cascadeModel;
	}

	public void setCascadeModel(String cascadeModel) {
		this.cascadeModel = cascadeModel;
	}

	public String getIsBizKey() {
		return isBizKey;
	}

	public void setIsBizKey(String isBizKey) {
		this.isBizKey = isBizKey;
	}

	public String getPropertyName() {
        return propertyName;
    }
	
	/**
	 * Capitalises only the first character, so "orderDate" becomes "OrderDate". An empty name
	 * makes substring(0,1) throw, so propertyName must be non-empty.
	 */
	public String getPropertyNameUpper(){
		StringBuffer buf = new StringBuffer();
		buf.append(propertyName.substring(0,1).toUpperCase()).append(propertyName.substring(1));
		return buf.toString();
	}

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

	public String getPropertyType() {
		return propertyType;
	}
    
    /**
     * Any type that contains the Branch class name, matched by substring, is shown in a shortened
     * form. Every other type is returned unchanged.
     */
    public String getPropertyTypeShow(){
		int root = propertyType.indexOf("com.valvito.rmplatform.components.security.model.Branch");
		if(root!=-1){
			return "...security.model.Branch";
		}
		else{
			return propertyType;
		}
    }

	public Object getRefObject() {
		return refObject;
	}

	public void setRefObject(Object refObject) {
		this.refObject = refObject;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(String updateFlag) {
		this.updateFlag = updateFlag;
	}

	public String getDbcolumn() {
		return dbcolumn;
	}

	public void setDbcolumn(String dbcolumn) {
		this.dbcolumn = dbcolumn;
	}

	public String getDbtype() {
		return dbtype;
	}

	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}

	public String getMaxlength() {
		return maxlength;
	}

	public void setMaxlength(String maxlength) {
		this.maxlength = maxlength;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getIsNotNull() {
		return isNotNull;
	}

	public void setIsNotNull(String isNotNull) {
		this.isNotNull = isNotNull;
	}

	public String getIsUnique() {
		return isUnique;
	}

	public void setIsUnique(String isUnique) {
		this.isUnique = isUnique;
	}

    public String getIsFlag() {
        return isFlag;
    }

    public void setIsFlag(String isFlag) {
        this.isFlag = isFlag;
    }

    public String getIsPrimaryKey() {
		return isPrimaryKey;
	}

	public void setIsPrimaryKey(String isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
	}

	public String getQueryMode() {
		return queryMode;
	}

	public void setQueryMode(String queryMode) {
		this.queryMode = queryMode;
	}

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

	public String getLeftjoin() {
		return leftjoin;
	}

	public void setLeftjoin(String leftjoin) {
		this.leftjoin = leftjoin;
	}

	public String getRefSqlOrUrl() {
		return refSqlOrUrl;
	}

	public void setRefSqlOrUrl(String refSqlOrUrl) {
		this.refSqlOrUrl = refSqlOrUrl;
	}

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

	public String getRefModelClassShortName() {
		return refModelClassShortName;
	}

	public void setRefModelClassShortName(String refModelClassShortName) {
		this.refModelClassShortName = refModelClassShortName;
	}

	public List getRefModelData() {
		return refModelData;
	}

	public void setRefModelData(List refModelData) {
		this.refModelData = refModelData;
	}

	public String getMultiple() {
		return multiple;
	}

	public void setMultiple(String multiple) {
		this.multiple = multiple;
	}

	public String getMaxValue() {
		return maxValue;
	}
	

	public String getCurrDelimFlag() {
		return currDelimFlag;
	}

	public void setCurrDelimFlag(String currDelimFlag) {
		this.currDelimFlag = currDelimFlag;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public String getMinValue() {
		return minValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public String getRefModelFilterSql() {
		return refModelFilterSql;
	}

	public void setRefModelFilterSql(String refModelFilterSql) {
		this.refModelFilterSql = refModelFilterSql;
	}

	public String getAutogenFlag() {
		return autogenFlag;
	}

	public void setAutogenFlag(String autogenFlag) {
		this.autogenFlag = autogenFlag;
	}

	public String getRefModelParentProp() {
		return refModelParentProp;
	}

	public void setRefModelParentProp(String refModelParentProp) {
		this.refModelParentProp = refModelParentProp;
	}

    public String getRefModelOrderProp() {
        return refModelOrderProp;
    }

    public void setRefModelOrderProp(String refModelOrderProp) {
        this.refModelOrderProp = refModelOrderProp;
    }

    public String getNonLeafSelectabled() {
		return nonLeafSelectabled;
	}

	public void setNonLeafSelectabled(String nonLeafSelectabled) {
		this.nonLeafSelectabled = nonLeafSelectabled;
	}

	public String getRefModelOrderProp1() {
		return refModelOrderProp1;
	}

	public void setRefModelOrderProp1(String refModelOrderProp1) {
		this.refModelOrderProp1 = refModelOrderProp1;
	}

    public Integer getOrderSort() {
        return orderSort;
    }

    public void setOrderSort(Integer orderSort) {
        this.orderSort = orderSort;
    }

    public String getOrderMode() {
        return orderMode;
    }

    public void setOrderMode(String orderMode) {
        this.orderMode = orderMode;
    }
}
