/*
 * Holds the shared string values for the metadata component: match modes, Java type names,
 * autogeneration and filter codes, view and validator kinds, and the element, attribute and XPath
 * names used to read the metadata XML and the meta config file. Every member is a public static
 * String with no logic, so other code reads and compares these values directly. Several groups
 * reuse the same text, so a value means something only together with the group it was taken from.
 */
package com.valvito.rmplatform.components.metadata;

public class MetadataConstants {
    /**
     * These are plain strings. Text parsed from XML or a request is a new String object, so
     * compare with equals rather than ==. Case matters as well: "exact" does not match EXACT.
     */
    public static String QUERY_MODE_EXACT = "EXACT";
    public static String QUERY_MODE_END = "END";
    public static String QUERY_MODE_START = "START";
    public static String QUERY_MODE_ANYWHERE = "ANYWHERE";
    public static String QUERY_MODE_BETWEEN = "BETWEEN";

    /**
     * Both markers start with "$" and are compared as whole strings, so an empty or null module or
     * comment does not equal them.
     */
    public static String MODULE_DEFAULT = "$NO_MODULE";
    public static String COMMENT_DEFAULT = "$NO_COMMENT";
    /**
     * Each type value is a fully qualified class name in the form Class.getName() returns; for
     * example, String.class.getName() gives "java.lang.String". PROPERTY_TYPE_ENTITY names an
     * interface, so a concrete entity class will not equal it by name.
     */
    public static String PROPERTY_TYPE_STRING = "java.lang.String";
    public static String PROPERTY_TYPE_lONG = "java.lang.Long";
    public static String PROPERTY_TYPE_INTEGER = "java.lang.Integer";
    public static String PROPERTY_TYPE_CURRENCY = "java.math.BigDecimal";
    public static String PROPERTY_TYPE_ENTITY = "com.valvito.rmplatform.entity.IModel";
    public static String PROPERTY_TYPE_DATE_OR_TIME = "java.util.Date";


    /**
     * The autogeneration codes are the strings "1" to "9". The DATA_VIEW, FILTER and REF_TYPE
     * groups below also start from "1", so "1" alone may mean VLD_FLAG, CREATOR, FILTER_VLD_FLAG
     * or DICT_REF, depending on which group is read.
     */
    public static String AUTOGEN_TYPE_VLD_FLAG = "1";
    public static String AUTOGEN_TYPE_CREATE_DATE = "2";
    public static String AUTOGEN_TYPE_CREATE_TIME = "3";
    public static String AUTOGEN_TYPE_CREATE_USER = "4";
    public static String AUTOGEN_TYPE_LAST_MODIFY_DATE = "5";
    public static String AUTOGEN_TYPE_LAST_MODIFY_TIME = "6";
    public static String AUTOGEN_TYPE_LAST_MODIFY_USER = "7";
    public static String AUTOGEN_TYPE_AUDIT_USER = "8";
    public static String AUTOGEN_TYPE_AUDIT_TIME = "9";

    /**
     * PROP_ names are camel-case Java property names and COLUMN_ names are snake-case column
     * names, as createTime beside create_time shows.
     */
    public static String PROP_VLD_FLAG = "vldFlag";
    public static String COLUMN_CREATE_TIME = "create_time";
    public static String COLUMN_UPDATE_TIME = "update_time";
    public static String PROP_CREATE_TIME = "createTime";

    public static String PROP_LEAF_FLAG = "leafFlag";

    
    /**
     * View type values are case-sensitive, so "popLazyTree" and "poplazytree" differ.
     * FIELD_VIEW_TYPE_DATE shares the text "date" with FIELD_VALIDATOR_DATE below.
     */
    public static String FIELD_VIEW_TYPE_HIDDEN = "hidden";
    public static String FIELD_VIEW_TYPE_TEXT = "text";
    public static String FIELD_VIEW_TYPE_SELECT = "select";
    public static String FIELD_VIEW_TYPE_DATE = "date";
    public static String FIELD_VIEW_TYPE_DATETIME = "datetime";
    public static String FIELD_VIEW_TYPE_POPLAZYTREE = "popLazyTree";
    public static String FIELD_VIEW_TYPE_POPTREE = "popTree";
    public static String FIELD_VIEW_TYPE_COMBOTREE = "comboTree";
    public static String FIELD_VIEW_TYPE_TEXTAREA = "textArea";
    public static String FIELD_VIEW_TYPE_FLAG = "flag";

    public static String FIELD_VALIDATOR_DATE = "date";
    public static String FIELD_VALIDATOR_CURRENCY = "curency";
    public static String LOGIC_TYPE_AND = "AND";
    public static String LOGIC_TYPE_OR = "OR";

    public static String META_DATA_PROPERTY_FILE = "jsp_message_zh_CN.properties";

    public static String PROP_BRANCH_NAME = "branch";
    public static String PROP_BRANCH_PARENT_BRANCH = "parentBranch";
    public static String PROP_CREATE_USER = "createUser";
    
    
    public static String DATA_VIEW_CREATOR = "1";
    public static String DATA_VIEW_SELF_BRANCH = "2";
    public static String DATA_VIEW_CHILD_BRANCH = "3";
    public static String DATA_VIEW_ALL = "4";



    //XML
    public static String MODEL_XPATH = "metadata/model";
    /**
     * These XPaths have no leading "/", so they are relative. Evaluated with the Document as the
     * context node, they step into a root element named metadata, then model, then multiSql or
     * field. Each selects every matching node, not only the first.
     */
    public static String MULTI_SQL_XPATH = "metadata/model/multiSql";
    public static String FIELD_XPATH = "metadata/model/field";
    /**
     * These are names read off a model element and its children. They must match the XML text
     * exactly, including case, as in tableName and uniqueNameColumn.
     */
    public static String MODEL_IN_METADATA = "model";
    public static String DEPLOY_FLOG_ELEMENT_IN_METADATA = "deployFlag";
    public static String TABLE_NAME_ATTRIBUTE_IN_METADATA = "tableName";
    public static String CLASS_NAME_ATTRIBUTE_IN_METADATA = "className";
    public static String COMMENT_ATTRIBUTE_IN_METADATA = "comment";
    public static String UNIQUE_NAME_COLUMN_ATTRIBUTE_IN_METADATA = "uniqueNameColumn";
    public static String CATALOG_IN_METADATA = "catalog";
    public static String SCHEMA_IN_METADATA = "schema";
    public static String PK_GEN_MODE_IN_METADATA = "pkGenMode";
    public static String SEQUENCE_NAME_IN_METADATA = "sequenceName";
    public static String LOG_FLAG_IN_METADATA = "logFlag";

    public static String MODEL_NAME_ATTRIBUTE_IN_METADATA = "modelName";
    public static String MULTI_SQL_ATTRIBUTE_IN_METADATA = "multiSql";
    public static String MODULE_IN_METADATA = "module";
    public static String AUDIT_ROLE_CODE_IN_METADATA = "auditRoleCode";
    public static String PARENT_COLUMN_IN_METADATA = "parentColumn";
    public static String STATUS_COLUMN_IN_METADATA = "statusColumn";


    //META Config
    public static String META_CONFIG_PATH = "metaConfig.xml";
    public static String META_NODE_XPATH = "metaconfig/meta";
    public static String META_TABLE_NAME_XPATH = "metaconfig/meta/@tableName";
    public static String META_CLASS_NAME_XPATH = "metaconfig/meta/@className";
    public static String META_MODEL_NAME_XPATH = "metaconfig/meta/@modelName";
    /**
     * These are attribute names read from one meta node after it is selected. tableName, className
     * and modelName repeat the names inside the @ steps above and must stay in step with them.
     */
    public static String FILE_ATTRIBUTE_IN_META = "file";
    public static String TABLE_NAME_ATTRIBUTE_IN_META = "tableName";
    public static String CLASS_NAME_ATTRIBUTE_IN_META = "className";
    public static String MODEL_NAME_ATTRIBUTE_IN_META = "modelName";
    public static String DEPLOY_FLAG_ATTRIBUTE_IN_META = "deployFlag";
    public static String COMMENT_ATTRIBUTE_IN_META = "comment";


    public static String FIELD = "field";
    public static String MODEL = "model";
    public static String QUERY = "query";
    public static String VIEW = "view";

    public static String QUERY_ATTRIBUTE_MODE = "mode";
    public static String QUERY_ATTRIBUTE_ORDER_SORT = "orderSort";
    public static String QUERY_ATTRIBUTE_ORDER_MODE = "orderMode";


    /**
     * Field attribute keys mix all-lowercase forms such as dbcolumn and maxlength with camel-case
     * forms such as isPrimaryKey, so each must be written exactly as given.
     */
    public static String PROPERTY_NAME = "propertyName";
    public static String PROPERTY_TYPE = "propertyType";
    public static String COMMENT = "comment";
    public static String DB_COLUMN = "dbcolumn";
    public static String DB_TYPE = "dbtype";
    public static String MAX_LENGTH = "maxlength";
    public static String SCALE = "scale";
    public static String IS_UNIQUE = "isUnique";
    public static String REF_TYPE = "refType";
    public static String REF_MODEL = "refModel";
    public static String LEFT_JOIN = "leftjoin";
    public static String REF_SQL_OR_URL = "refSqlOrUrl";
    public static String IS_FLAG = "isFlag";
    public static String UPDATE_FLAG = "updateFlag";
    public static String AUTO_GEN_FLAG = "autogenFlag";
    public static String AUTO_GEN_TYPE = "autogenType";
    public static String IS_PRIMARYKEY = "isPrimaryKey";
    public static String IS_BIZ_KEY = "isBizKey";
    public static String IS_NOT_NULL = "isNotNull";
    public static String USE_FLAG = "useFlag";
    public static String REF_MODELNAME_PROP = "refModelNameProp";
    public static String REF_MODELPK_PROP = "refModelPkProp";
    public static String REF_MODELORDER_PROP = "refModelOrderProp";
    public static String REF_MODELORDER_MODE = "refModelOrderMode";

    public static String LABEL = "label";
    public static String VALIDATOR = "validator";
    public static String REQUIRED = "required";
    public static String DESCN = "descn";
    public static String CSSCLASS = "cssclass";
    public static String ORDERFLAG = "orderflag";
    public static String TYPE = "type";
    public static String MINVALUE = "minValue";
    public static String MAXVALUE = "maxValue";
    public static String MULTIPLE = "multiple";

    public static String CURR_DELIM_FLAG = "currDelimFlag";
    public static String FRACT_DIGITS = "fractDigits";
    
    public static String OPER_TYPE_SYS_META_PARAM = "51";
    

    public static String FILTER_VLD_FLAG = "1";	//只取有效标志为有效的记录
    public static String FILTER_LAST_TIME = "2"; //只取最近时间的一记录
    public static String FILTER_CURR_ORG = "3"; //只取当前机构的记录
    public static String FILTER_CHILD_ORG = "4"; //只取当前机构及其子机构的记录
    public static String FILTER_CREATE_USER = "5"; //只取当前用户的记录
    
    public static String REF_TYPE_DICT_REF = "1"; //字典项引用
    public static String REF_TYPE_OBJECT_REF = "2"; //对象引用
}
