/*
 * Holds the description of one persistent model: its class and table names, key and filter
 * settings, and the MetaModelField entries it owns. Most members are plain accessors. The derived
 * ones compute values from className (package, module key, short class name) or scan the fields
 * for the flagged primary key or the parent column. getModule, getPrimaryKey and getPkField write
 * the value they derive back into the stored field, so later changes to className or to the fields
 * do not show up until that field is cleared. getClazz loads the class only when deployFlag is
 * "1".
 */
package com.valvito.rmplatform.components.metadata;

import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MetaModel {
	private String uuid;
	
	private String modelName;
	
    private String className;
    
    private String tableName;
	
	private String uniqueNameColumn;

    private String comment;
    
    private String multiSql;
    
    /**
     * Property name of the key. When left empty, getPrimaryKey and getPkField fill it from the
     * first field whose isPrimaryKey is "1".
     */
    private String primaryKey;

    /**
     * When empty, getModule fills it from the module key derived from className.
     */
    private String module;

    private String parentColumn;

    private String auditRoleCode;

    private String statusColumn;

    private String catalog;
    
    private String schema;
    
    private String pkGenMode;
    
    private String sequenceName;
    
    private String logFlag;
    
    private String bizLogFlag;
    
    private String defaultFilterSql;
    
    private String defaultFilterProp;
    
    private String defaultFilterMode;
    		
    /**
     * Only the value "1" lets getClazz try to load the class.
     */
    private String deployFlag;  
    
    /**
     * Read and written only through its accessors. getPkField scans fields and does not consult
     * this list.
     */
    private List<MetaModelField> primaryKeyFields;
    
    /**
     * Starts as an empty list, so the field scans can run before setFields is called. setFields
     * can replace it with null, which the key and parent scans check for.
     */
    private List<MetaModelField> fields = new ArrayList<MetaModelField>();
    
    private List<MetaModelFieldView> views;
    

	public MetaModel() {
	}
	
	public MetaModel(String modelName) {
		this.modelName = modelName;
	}

	public String getDefaultFilterProp() {
		return defaultFilterProp;
	}

	public void setDefaultFilterProp(String defaultFilterProp) {
		this.defaultFilterProp = defaultFilterProp;
	}

	public String getDefaultFilterMode() {
		return defaultFilterMode;
	}

	public void setDefaultFilterMode(String defaultFilterMode) {
		this.defaultFilterMode = defaultFilterMode;
	}

	/**
	 * Gathers the property types, among fields whose useFlag is "1", that need an import. It skips
	 * any type whose name contains "java.lang", any type whose short name equals the model class's
	 * short name, and java.sql.Date. For example, with className com.a.Order, a field typed
	 * com.b.Order is skipped because both short names are "Order".
	 * MetaModelField.getPropertyTypeShortName keeps exactly these two cases fully qualified. The
	 * HashSet removes duplicates and does not keep field order.
	 */
	public Set<String> getAllImportTypes() {
        Set<String> types = new HashSet<String>();
        for (MetaModelField field : getFields()) {
        	if("1".equals(field.getUseFlag())){
                if (field.getPropertyType().indexOf("java.lang") != -1) continue;
                if (getTypeShortName(field.getPropertyType()).equals(getTypeShortName(getClassName()))) continue;
                if (field.getPropertyType().equals("java.sql.Date")) continue;
                types.add(field.getPropertyType());        		
        	}

        }
        return types;
    }

    public String getBizLogFlag() {
		return bizLogFlag;
	}

	public void setBizLogFlag(String bizLogFlag) {
		this.bizLogFlag = bizLogFlag;
	}

	/**
	 * Returns the text after the last dot. When there is no dot, lastIndexOf gives -1 and the
	 * whole string comes back, so "java.util.Date" gives "Date" and "int" gives "int".
	 */
	private String getTypeShortName(String type) {
        return type.substring(type.lastIndexOf(".") + 1);
    }

    /**
     * Applies the same useFlag "1" filter but with different exclusions. It drops types containing
     * "java.lang", "java.util" or "java.math.BigDecimal". Unlike getAllImportTypes, it keeps the
     * model's own short name and java.sql.Date.
     */
    public Set<String> getAllImportRefTypes() {
        Set<String> types = new HashSet<String>();
        for (MetaModelField field : getFields()) {
        	if("1".equals(field.getUseFlag())){
	        	if (field.getPropertyType().indexOf("java.lang") != -1) continue;
	        	if (field.getPropertyType().indexOf("java.util") != -1) continue;
	        	if (field.getPropertyType().indexOf("java.math.BigDecimal") != -1) continue;
                types.add(field.getPropertyType());   	
        	}
        }
        return types;
    }

    /**
     * Returns everything before the last dot of className, so "com.a.sales.Order" gives
     * "com.a.sales". A name without a dot gives an empty string, and only a null className gives
     * null.
     */
    public String getPackage() {
        if (getClassName() == null) return null;
        String pkg = "";
        int idx = getClassName().lastIndexOf(".");
        if (idx != -1) {
            pkg = getClassName().substring(0, idx);
        }
        return pkg;
    }

    /**
     * Returns the last segment of the package, so "com.a.sales" gives "sales". A package with no
     * dot returns null: "a.Order" gives package "a" and so no module key, and so does an empty
     * package.
     */
    public String getModuleKey() {
        if (getPackage() == null) return null;
        String pkg = null;
        int moduleSplitIndex = getPackage().lastIndexOf(".");
        if (moduleSplitIndex != -1) {
            pkg = getPackage().substring(moduleSplitIndex + 1);
        }
        return pkg;
    }

    /**
     * For a name without a dot, idx is -1, so the whole name is returned.
     */
    public String getClassShortName() {
        if (getClassName() == null) return null;
        int idx = getClassName().lastIndexOf(".");
        return getClassName().substring(idx + 1);
    }

    /**
     * Returns null whenever no module key can be derived, even when module was set explicitly.
     * Otherwise an empty module is replaced and stored for good. For example, module "" with
     * className "com.a.sales.Order" becomes "sales".
     */
    public String getModule() {
        if (getModuleKey() == null) return null;
        if (StringUtil.isNullOrEmpty(module)) {
            module = getModuleKey();
        }
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public List<MetaModelFieldView> getViews() {
		return views;
	}

	public void setViews(List<MetaModelFieldView> views) {
		this.views = views;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<MetaModelField> getFields() {
		return fields;
	}

	public void setFields(List<MetaModelField> fields) {
		this.fields = fields;
	}
	
	public List<MetaModelField> getPrimaryKeyFields() {
		return primaryKeyFields;
	}

	

	public void setPrimaryKeyFields(List<MetaModelField> primaryKeyFields) {
		this.primaryKeyFields = primaryKeyFields;
	}

	public String getClassName() {
		return className;
	}
	
    /**
     * Any exception from BeanUtil.getClass is swallowed and turned into null. A caller therefore
     * sees null both for a model that is not deployed and for a class that fails to load.
     */
    public Class getClazz() {
        if (!"1".equals(getDeployFlag())) return null;
        Class c = null;
        try {
            c = BeanUtil.getClass(getClassName());
        } catch (Exception e) {
            c = null;
        }
        return c;
    }

	public void setClassName(String className) {
		this.className = className;
	}

	public String getDeployFlag() {
		return deployFlag;
	}

	public void setDeployFlag(String deployFlag) {
		this.deployFlag = deployFlag;
	}

	public String getMultiSql() {
		return multiSql;
	}

	public void setMultiSql(String multiSql) {
		this.multiSql = multiSql;
	}

	/**
	 * When no key is stored, finds the first field flagged "1", stores its property name and
	 * returns it. The labeled break ends the scan at that first match. If no field is flagged, the
	 * empty or null stored value comes back unchanged.
	 */
	public String getPrimaryKey() {
        if (StringUtil.isNullOrEmpty(primaryKey)) {
            if (getFields() != null && !getFields().isEmpty()) {
                loop:
	        for (MetaModelField field : getFields()) {
                    if ("1".equals(field.getIsPrimaryKey())) {
                        setPrimaryKey(field.getPropertyName());
                        break loop;
                    }
	        }
            }

        }
        return primaryKey;
    }
	
	/**
	 * Whether or not primaryKey is already set, scans for the first field whose isPrimaryKey is
	 * "1". It stores that field's property name as primaryKey, replacing any name given to
	 * setPrimaryKey, and returns the field. Returns null when the list is null, empty or has no
	 * flagged field.
	 */
	public MetaModelField getPkField() {
        if (StringUtil.isNullOrEmpty(primaryKey)) {
            if (getFields() != null && !getFields().isEmpty()) {
                for (MetaModelField field : getFields()) {
                    if ("1".equals(field.getIsPrimaryKey())) {
                    	setPrimaryKey(field.getPropertyName());
                        return field;
                    }
                }
            }
        }else{
            if (getFields() != null && !getFields().isEmpty()) {
                for (MetaModelField field : getFields()) {
                    if ("1".equals(field.getIsPrimaryKey())) {
                    	setPrimaryKey(field.getPropertyName());
                        return field;
                    }
                }
            }
        	
        }
        return null;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getUniqueNameColumn() {
		return uniqueNameColumn;
	}

	public void setUniqueNameColumn(String uniqueNameColumn) {
		this.uniqueNameColumn = uniqueNameColumn;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getDefaultFilterSql() {
		return defaultFilterSql;
	}

	public void setDefaultFilterSql(String defaultFilterSql) {
		this.defaultFilterSql = defaultFilterSql;
	}

	public String getPkGenMode() {
		return pkGenMode;
	}

	public void setPkGenMode(String pkGenMode) {
		this.pkGenMode = pkGenMode;
	}

	public String getSequenceName() {
		return sequenceName;
	}

	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}

	public String getLogFlag() {
		return logFlag;
	}

	public void setLogFlag(String logFlag) {
		this.logFlag = logFlag;
	}

	public String getParentColumn() {
        return parentColumn;
    }

    /**
     * Matches parentColumn against each field's propertyName, not its dbcolumn. Returns the first
     * match, or null when parentColumn is empty or no field matches.
     */
    public MetaModelField getParentColumnField() {
        if (!StringUtil.isNullOrEmpty(parentColumn)) {
            if (getFields() != null && !getFields().isEmpty()) {
                for (MetaModelField field : getFields()) {
                    if (parentColumn.equals(field.getPropertyName())) {
                        return field;
                    }
                }
            }
        }
        return null;
    }

    public void setParentColumn(String parentColumn) {
        this.parentColumn = parentColumn;
    }

    public String getAuditRoleCode() {
        return auditRoleCode;
    }

    public void setAuditRoleCode(String auditRoleCode) {
        this.auditRoleCode = auditRoleCode;
    }

    public String getStatusColumn() {
        return statusColumn;
    }

    public void setStatusColumn(String statusColumn) {
        this.statusColumn = statusColumn;
    }

}
