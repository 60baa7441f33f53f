/*
 * Reads XML metadata with dom4j and turns it into MetaModel, MetaModelField, MetaModelFieldView
 * and MetaConfig objects. A master config file lists each model as a meta node with its model
 * name, class, table and per-model file. The lookup methods scan that file to map a model name to
 * its file, and the loaders then parse the per-model file. loadMetaModelByModelElement, loadField
 * and loadViewByViewElement each copy attributes from one element, and the whole-file loaders
 * combine them, linking each field back to its model and picking the primary key. Every method is
 * static, the only fields are the config path and the logger, and each file-reading method opens
 * its own SAXReader, so every call rereads its file.
 */
package com.valvito.rmplatform.components.impl.metadata;

import com.valvito.rmplatform.components.metadata.MetaConfig;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldView;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.IoStreamUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.jaxen.SimpleVariableContext;

/**
 * 从xml配置文件中加载和读取查询参数对象
 * 
 *
 */
public class MetaModelLoader {
	/**
	 * Master config path read only by getMetaConfigByModelName; the other master-file readers use
	 * MetadataConstants.META_CONFIG_PATH or the literal name, so reassigning this public,
	 * non-final field does not redirect them.
	 */
	public static String META_CONFIG_PATH = "metaConfig.xml";//元数据总文件的路径
	private static Log logger = LogFactory.getLog(MetaModelLoader.class);
	/**
	 * 加载元数据模型
	 * @param filePath
	 * @return
	 */
	public static MetaModel loadMetaModel(String filePath) {
		MetaModel model = new MetaModel();
		SAXReader saxReader = new SAXReader();
		// This blank model is returned unchanged when parsing fails, because the DocumentException
		// is only printed and not rethrown.
		MetaModel metaModel = new MetaModel();
		try {
			// The path is resolved by IoStreamUtil.getLocalInputStream, and the stream goes
			// straight to the SAXReader.
			InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
			Document document = saxReader.read(inputStream);
			Element metaData = document.getRootElement();
			// Only the first child named MODEL_IN_METADATA under the root is read; the field
			// definitions in the file are not parsed here.
			Element modelElement = metaData.element(MetadataConstants.MODEL_IN_METADATA);
			metaModel = loadMetaModelByModelElement(modelElement);
			// Fields and primary-key fields are cleared, so the caller receives model-level
			// attributes only; loadMetaModelWithFieldView is the loader that fills fields.
			metaModel.setFields(null);
			metaModel.setPrimaryKeyFields(null);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		
		return metaModel;
		
	}
	
	/**
	 * Extends the attribute of MetaModelField,加载带视图信息的元数据模型字段
	 * @param fieldElement
	 * @return
	 */
	public static MetaModelField loadFieldWithView(Element fieldElement) {
		// Combines loadField with loadViewByViewElement, so the element needs both the query child
		// that loadField reads and a view child, since the view is read without a null check.
		MetaModelField field = loadField(fieldElement);
		Element viewElement = fieldElement.element(MetadataConstants.VIEW);
		MetaModelFieldView view = loadViewByViewElement(viewElement);
		///读取.properties文件中的配置项
		if(!MessageUtil.getSysMessage("meta.i18n","1").equals("0")){
			String columnViewMessageKey = new StringBuffer("field.").append(field.getPropertyName()).toString();
			view.setLabel(columnViewMessageKey);
		}
		field.setView(view);
		return field;
	}
	
	/**
	 * 加载元数据模型的信息项
	 * @param fieldElement
	 * @return
	 */
	public static MetaModelField loadField(Element fieldElement) {
		// Starts from a blank field and copies attributes one by one. The query child is fetched
		// up front because the query mode and ordering settings at the end come from it, so every
		// field element must carry a query child.
		MetaModelField field = new MetaModelField();
		Element queryElement = fieldElement.element(MetadataConstants.QUERY);
		// Most attributes missing from the element are set to null explicitly; every value stays a
		// string except orderSort.
		if (fieldElement.attribute(MetadataConstants.PROPERTY_NAME) == null) {
			field.setPropertyName(null);
		} else {
			field.setPropertyName(fieldElement.attributeValue(MetadataConstants.PROPERTY_NAME));
		}
		//propertyType
		if (fieldElement.attributeValue(MetadataConstants.PROPERTY_TYPE) == null) {
			field.setPropertyType(null);
		} else {
			field.setPropertyType(fieldElement.attributeValue(MetadataConstants.PROPERTY_TYPE));
		}
		//comment
		if (fieldElement.attributeValue(MetadataConstants.COMMENT) == null) {
			field.setComment(null);
		} else {
			field.setComment(fieldElement.attributeValue(MetadataConstants.COMMENT));
		}
		//dbcolumn
		if (fieldElement.attributeValue(MetadataConstants.DB_COLUMN) == null) {
			field.setDbcolumn(null);
		} else {
			field.setDbcolumn(fieldElement.attributeValue(MetadataConstants.DB_COLUMN));
		}
		//dbtype
		if (fieldElement.attributeValue(MetadataConstants.DB_TYPE) == null) {
			field.setDbtype(null);
		} else {
			field.setDbtype(fieldElement.attributeValue(MetadataConstants.DB_TYPE));
		}
		//maxlength
		if (fieldElement.attributeValue(MetadataConstants.MAX_LENGTH) == null) {
			field.setMaxlength(null);
		} else {
			field.setMaxlength(fieldElement.attributeValue(MetadataConstants.MAX_LENGTH));	
		}
		//scale
		if (fieldElement.attributeValue(MetadataConstants.SCALE) == null) {
			field.setScale(null);
		} else {
			field.setScale(fieldElement.attributeValue(MetadataConstants.SCALE));		
		}
		//isNotNull
		if (fieldElement.attributeValue(MetadataConstants.IS_NOT_NULL) == null) {
			field.setIsNotNull(null);
		} else {
			field.setIsNotNull(fieldElement.attributeValue(MetadataConstants.IS_NOT_NULL));	
		}
		//是否不可重复
		if (fieldElement.attributeValue(MetadataConstants.IS_UNIQUE) == null) {
			field.setIsUnique(null);
		} else {
			field.setIsUnique(fieldElement.attributeValue(MetadataConstants.IS_UNIQUE));		
		}
		//引用类型
		if (fieldElement.attributeValue(MetadataConstants.REF_TYPE) == null) {
			field.setRefType(null);
		} else {
			field.setRefType(fieldElement.attributeValue(MetadataConstants.REF_TYPE));		
		}
		//引用表
		if (fieldElement.attributeValue(MetadataConstants.REF_MODEL) == null) {
			field.setRefModel(null);
		} else {
			field.setRefModel(fieldElement.attributeValue(MetadataConstants.REF_MODEL));		
		}
		//是否左联接
		if (fieldElement.attributeValue(MetadataConstants.LEFT_JOIN) == null) {
			field.setLeftjoin(null);
		} else {
			field.setLeftjoin(fieldElement.attributeValue(MetadataConstants.LEFT_JOIN));		
		}
		//refSqlOrUrl
		if (fieldElement.attributeValue(MetadataConstants.REF_SQL_OR_URL) == null) {
			field.setRefSqlOrUrl(null);
		} else {
			field.setRefSqlOrUrl(fieldElement.attributeValue(MetadataConstants.REF_SQL_OR_URL));		
		}
		
		//isFlag
		if (fieldElement.attributeValue(MetadataConstants.IS_FLAG) == null) {
			field.setIsFlag(null);
		} else {
			field.setIsFlag(fieldElement.attributeValue(MetadataConstants.IS_FLAG));		
		}
		
		//更新标志位
		if (StringUtil.isNotNullOrEmpty(fieldElement.attributeValue(MetadataConstants.UPDATE_FLAG))) {
			// From here on, several attributes are copied only when StringUtil.isNotNullOrEmpty
			// accepts them and are otherwise left untouched, so an empty attribute keeps the
			// field's default value instead of writing null or an empty string.
			field.setUpdateFlag(fieldElement.attributeValue(MetadataConstants.UPDATE_FLAG));		
		} 

		//自动生成
		if (StringUtil.isNotNullOrEmpty(fieldElement.attributeValue(MetadataConstants.AUTO_GEN_FLAG))) {
			field.setAutogenFlag(fieldElement.attributeValue(MetadataConstants.AUTO_GEN_FLAG));		
		}
		//自动生成方式
		if (StringUtil.isNotNullOrEmpty(fieldElement.attributeValue(MetadataConstants.AUTO_GEN_TYPE))) {
			field.setAutogenType(fieldElement.attributeValue(MetadataConstants.AUTO_GEN_TYPE));		
		}
		//updateFlag
		if (StringUtil.isNotNullOrEmpty(fieldElement.attributeValue(MetadataConstants.UPDATE_FLAG))) {
			field.setUpdateFlag(fieldElement.attributeValue(MetadataConstants.UPDATE_FLAG));		
		}
		//是否主键
		if (fieldElement.attributeValue(MetadataConstants.IS_PRIMARYKEY) == null) {
			field.setIsPrimaryKey(null);
		} else {
			field.setIsPrimaryKey(fieldElement.attributeValue(MetadataConstants.IS_PRIMARYKEY));	
		}
		// bizKey属性
		if (StringUtil.isNotNullOrEmpty(fieldElement.attributeValue(MetadataConstants.IS_BIZ_KEY))) {
			field.setIsBizKey(fieldElement.attributeValue(MetadataConstants.IS_BIZ_KEY));
		}
		//maxValue
		if (StringUtil.isNotNullOrEmpty(fieldElement.attributeValue(MetadataConstants.MAXVALUE))){
			field.setMaxValue(fieldElement.attributeValue(MetadataConstants.MAXVALUE));
		}
		//minValue
		if (StringUtil.isNotNullOrEmpty(fieldElement.attributeValue(MetadataConstants.MINVALUE))){
			field.setMinValue(fieldElement.attributeValue(MetadataConstants.MINVALUE));
		}
		//multiple
		if (StringUtil.isNotNullOrEmpty(fieldElement.attributeValue(MetadataConstants.MULTIPLE))){
			field.setMultiple(fieldElement.attributeValue(MetadataConstants.MULTIPLE));
		}
		//currDelimFlag
		if (StringUtil.isNotNullOrEmpty(fieldElement.attributeValue(MetadataConstants.CURR_DELIM_FLAG))){
			field.setCurrDelimFlag(fieldElement.attributeValue(MetadataConstants.CURR_DELIM_FLAG));
		}
		//导出标志位
		if (fieldElement.attributeValue("exportFlag") == null) {
			field.setExportFlag(null);
		} else {
			field.setExportFlag(fieldElement.attributeValue("exportFlag"));
		}
		//useFlag
		if (fieldElement.attributeValue(MetadataConstants.USE_FLAG) == null) {
			field.setUseFlag(null);
		} else {
			field.setUseFlag(fieldElement.attributeValue(MetadataConstants.USE_FLAG));
		}
		//引用的model的主键
		if (StringUtil.isNotNullOrEmpty(fieldElement.attributeValue(MetadataConstants.REF_MODELPK_PROP))) {
			field.setRefModelPkProp(fieldElement.attributeValue(MetadataConstants.REF_MODELPK_PROP));
		} else {
			field.setRefModelPkProp(null);
		}
		//引用的model的name
		if (StringUtil.isNotNullOrEmpty(fieldElement.attributeValue(MetadataConstants.REF_MODELNAME_PROP))) {
			// Only the first comma splits the value: "name,code" gives refModelNameProp name and
			// refModelNameProp1 code, while "a,b,c" gives a and b,c. Without a comma,
			// refModelNameProp1 is left untouched.
			int index=fieldElement.attributeValue(MetadataConstants.REF_MODELNAME_PROP).indexOf(",");
			if(index!=-1){//含逗号时拆分为两个属性名
				String refModelNameProp = fieldElement
						.attributeValue(MetadataConstants.REF_MODELNAME_PROP)
						.substring(0, index);
				String refModelNameProp1 = fieldElement
						.attributeValue(MetadataConstants.REF_MODELNAME_PROP)
						.substring(index + 1);
				field.setRefModelNameProp(refModelNameProp);
				field.setRefModelNameProp1(refModelNameProp1);
			}else{
				field.setRefModelNameProp(fieldElement.attributeValue(MetadataConstants.REF_MODELNAME_PROP));		
			}
		} else {
			field.setRefModelNameProp(null);
		}
		//引用的model的order方式
		if (StringUtil.isNotNullOrEmpty(fieldElement.attributeValue(MetadataConstants.REF_MODELORDER_MODE))) {
			field.setRefModelOrderMode(fieldElement.attributeValue(MetadataConstants.REF_MODELORDER_MODE));		
		}
		//引用的model的order属性
		if (StringUtil.isNotNullOrEmpty(fieldElement.attributeValue(MetadataConstants.REF_MODELORDER_PROP))) {
			field.setRefModelOrderProp(fieldElement.attributeValue(MetadataConstants.REF_MODELORDER_PROP));
		}
		//refModelPkProp
		if (StringUtil.isNotNullOrEmpty(fieldElement.attributeValue(MetadataConstants.REF_MODELPK_PROP))) {
			field.setRefModelPkProp(fieldElement.attributeValue(MetadataConstants.REF_MODELPK_PROP));
		} else {
			field.setRefModelPkProp(null);
		}
		//queryMode
		if (queryElement.attributeValue(MetadataConstants.QUERY_ATTRIBUTE_MODE) == null) {
			// queryElement is read without a null check, so a field element lacking a query child
			// cannot be loaded.
			field.setQueryMode(null);
		} else {
			field.setQueryMode(queryElement.attributeValue(MetadataConstants.QUERY_ATTRIBUTE_MODE));
		}
		//orderMode
		if (queryElement.attributeValue(MetadataConstants.QUERY_ATTRIBUTE_ORDER_MODE) == null) {
			field.setOrderMode(null);
		} else {
			field.setOrderMode(queryElement.attributeValue(MetadataConstants.QUERY_ATTRIBUTE_ORDER_MODE));
		}
		//orderSort
		if (queryElement.attributeValue(MetadataConstants.QUERY_ATTRIBUTE_ORDER_SORT) == null) {
			field.setOrderSort(null);
		} else {
			// orderSort is the one numeric value; a non-integer text throws NumberFormatException,
			// which is unchecked and so passes through the DocumentException handlers of the
			// calling loaders.
			field.setOrderSort(Integer.parseInt(queryElement.attributeValue(MetadataConstants.QUERY_ATTRIBUTE_ORDER_SORT)));
		}
		return field;
	}
	
	/**
	 * 加载视图信息
	 * @param viewElement
	 * @return
	 */
	public static MetaModelFieldView loadViewByViewElement(Element viewElement){
		// Copies display attributes from the view element and, as loadField does, sets null for
		// absent ones; viewElement itself must not be null.
		MetaModelFieldView fieldView = new MetaModelFieldView();
		if (viewElement.attributeValue(MetadataConstants.TYPE) == null) {
			fieldView.setType(null);
		} else {
			fieldView.setType(viewElement.attributeValue(MetadataConstants.TYPE));
		}
		//label
		if (viewElement.attributeValue(MetadataConstants.LABEL) == null) {
			fieldView.setLabel(null);
		} else {
			fieldView.setLabel(viewElement.attributeValue(MetadataConstants.LABEL));
		}
		//validator
		if (viewElement.attributeValue(MetadataConstants.VALIDATOR) == null) {
			fieldView.setValidator(null);
		} else {
			fieldView.setValidator(viewElement.attributeValue(MetadataConstants.VALIDATOR));
		}
		//required
		if (viewElement.attributeValue(MetadataConstants.REQUIRED) == null) {
			fieldView.setRequired(null);
		} else {
			fieldView.setRequired(viewElement.attributeValue(MetadataConstants.REQUIRED));
		}
		//descn
		if (viewElement.attributeValue(MetadataConstants.DESCN) == null) {
			fieldView.setDescn(null);
		} else {
			fieldView.setDescn(viewElement.attributeValue(MetadataConstants.DESCN));
		}
		//cssclass
		if (viewElement.attributeValue(MetadataConstants.CSSCLASS) == null) {
			fieldView.setCssclass(null);
		} else {
			fieldView.setCssclass(viewElement.attributeValue(MetadataConstants.CSSCLASS));
		}
		//orderflag
		if (viewElement.attributeValue(MetadataConstants.ORDERFLAG) == null) {
			fieldView.setOrderFlag(null);
		} else {
			// orderFlag is parsed to int, so a non-numeric value throws NumberFormatException out
			// of this method.
			int orderFlag = Integer.parseInt(viewElement.attributeValue(MetadataConstants.ORDERFLAG));
			fieldView.setOrderFlag(orderFlag);
		}
		//fractDigits
		if (StringUtil.isNotNullOrEmpty(viewElement.attributeValue(MetadataConstants.FRACT_DIGITS))){
			// fractDigits is copied only when non-empty; otherwise the view keeps its default.
			fieldView.setFractDigits(viewElement.attributeValue(MetadataConstants.FRACT_DIGITS));
		}
		return fieldView;
	}
	
	/**
	 * 加载元数据模型的信息项
	 * @param modelElement
	 * @return
	 */
	public  static MetaModel loadMetaModelByModelElement(Element modelElement) {
		// Reads model-level attributes only; fields and multi-SQL are handled by the whole-file
		// loaders. module, set last, is copied without a presence check, and
		// loadMetaModelWithFieldView may overwrite it from the class name.
		MetaModel model = new MetaModel();
		//modelName
		if (modelElement.attribute(MetadataConstants.MODEL_NAME_ATTRIBUTE_IN_METADATA) == null) {
			model.setModelName(null);
		} else {
			model.setModelName(modelElement.attributeValue(MetadataConstants.MODEL_NAME_ATTRIBUTE_IN_METADATA));
		}
		//tableName
		if (modelElement.attribute(MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_METADATA) == null) {
			model.setTableName(null);
		} else {
			model.setTableName(modelElement.attributeValue(MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_METADATA));
		}
		//className
		if (modelElement.attribute(MetadataConstants.CLASS_NAME_ATTRIBUTE_IN_METADATA) == null) {
			model.setClassName(null);
		} else {
			model.setClassName(modelElement.attributeValue(MetadataConstants.CLASS_NAME_ATTRIBUTE_IN_METADATA));
		}
		//comment
		if(modelElement.attribute(MetadataConstants.COMMENT_ATTRIBUTE_IN_METADATA) == null){
			model.setComment(null);
		}else{
			model.setComment(modelElement.attributeValue(MetadataConstants.COMMENT_ATTRIBUTE_IN_METADATA));
		}
		//uniqueNameColumn
		if (modelElement.attribute(MetadataConstants.UNIQUE_NAME_COLUMN_ATTRIBUTE_IN_METADATA) == null) {
			model.setUniqueNameColumn(null);
		} else {
			model.setUniqueNameColumn(modelElement.attributeValue(MetadataConstants.UNIQUE_NAME_COLUMN_ATTRIBUTE_IN_METADATA));
		}
		//catalog
		if (modelElement.attribute(MetadataConstants.CATALOG_IN_METADATA) == null) {
			model.setCatalog(null);
		} else {
			model.setCatalog(modelElement.attributeValue(MetadataConstants.CATALOG_IN_METADATA));
		}
		//schema
		if (modelElement.attribute(MetadataConstants.SCHEMA_IN_METADATA) == null) {
			model.setSchema(null);
		} else {
			model.setSchema(modelElement.attributeValue(MetadataConstants.SCHEMA_IN_METADATA));
		}
		//defaultFilterProp
		if (modelElement.attribute("defaultFilterProp") == null) {
			// defaultFilterProp and defaultFilterMode are looked up by literal attribute names
			// rather than MetadataConstants entries.
			model.setDefaultFilterProp(null);
		} else {
			model.setDefaultFilterProp(modelElement.attributeValue("defaultFilterProp"));
		}
		//defaultFilterMode
		if (modelElement.attribute("defaultFilterMode") == null) {
			model.setDefaultFilterMode(null);
		} else {
			model.setDefaultFilterMode(modelElement.attributeValue("defaultFilterMode"));
		}
		//pkGenMode
		if (modelElement.attribute(MetadataConstants.PK_GEN_MODE_IN_METADATA) == null) {
			model.setPkGenMode(null);
		} else {
			model.setPkGenMode(modelElement.attributeValue(MetadataConstants.PK_GEN_MODE_IN_METADATA));
		}
		//sequenceName
		if (modelElement.attribute(MetadataConstants.SEQUENCE_NAME_IN_METADATA) == null) {
			model.setSequenceName(null);
		} else {
			model.setSequenceName(modelElement.attributeValue(MetadataConstants.SEQUENCE_NAME_IN_METADATA));
		}
		//logFlag
		if (modelElement.attribute(MetadataConstants.LOG_FLAG_IN_METADATA) == null) {
			model.setLogFlag(null);
		} else {
			model.setLogFlag(modelElement.attributeValue(MetadataConstants.LOG_FLAG_IN_METADATA));
		}
		//auditRoleCode
		if (modelElement.attribute(MetadataConstants.AUDIT_ROLE_CODE_IN_METADATA) == null) {
			model.setAuditRoleCode(null);
		} else {
			model.setAuditRoleCode(modelElement.attributeValue(MetadataConstants.AUDIT_ROLE_CODE_IN_METADATA));
		}
		//statusColumn
		if (modelElement.attribute(MetadataConstants.STATUS_COLUMN_IN_METADATA) == null) {
			model.setStatusColumn(null);
		} else {
			model.setStatusColumn(modelElement.attributeValue(MetadataConstants.STATUS_COLUMN_IN_METADATA));
		}
		//parentColumn
		if (modelElement.attribute(MetadataConstants.PARENT_COLUMN_IN_METADATA) == null) {
			model.setParentColumn(null);
		} else {
			model.setParentColumn(modelElement.attributeValue(MetadataConstants.PARENT_COLUMN_IN_METADATA));
		}
		//部署标志位
		if (modelElement.attribute(MetadataConstants.DEPLOY_FLOG_ELEMENT_IN_METADATA) == null) {
			model.setDeployFlag(null);
		} else {
			model.setDeployFlag(modelElement.attributeValue(MetadataConstants.DEPLOY_FLOG_ELEMENT_IN_METADATA));
		}
		//module
		model.setModule(modelElement.attributeValue(MetadataConstants.MODULE_IN_METADATA));
		return model;
	}
	
	/**
	 * 加载元数据模型和带视图的元数据字段
	 * @param filePath
	 * @return
	 */
	public static MetaModel loadMetaModelWithFieldView(String filePath) {
		// Builds the complete model: model attributes, a derived module, optional multi-SQL text
		// and every field with its view. Fields are collected in document order into a new list
		// that is set on the model at the end.
		SAXReader saxReader = new SAXReader();
		MetaModel metaModel = new MetaModel();
		List<MetaModelField> fields = new ArrayList<MetaModelField>();
		List<MetaModelField> primaryKeyFields = new ArrayList<MetaModelField>();
		Document document=null;
		try {
			
			InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
			// A stream that StringUtil.isNotNullOrEmpty rejects is reported as metadata not yet
			// published or already deleted, failing with RMPRuntimeException before the parser
			// runs.
			if(!StringUtil.isNotNullOrEmpty(inputStream)){//文件不存在的时，直接返回错误信息
				throw new RMPRuntimeException("filepath:"+filePath+"对应的元数据信息尚未发布或者元数据xml已被删除");
			}
			document = saxReader.read(inputStream);

			Element metaData = document.getRootElement();
			Element moduleElement = metaData.element(MetadataConstants.MODEL_IN_METADATA);
			//加载元数据模型
			metaModel = loadMetaModelByModelElement(moduleElement);
			
			// For class names outside the platform package, the module is derived from the package
			// path. This needs a className attribute on the model and a localAppRootPkg key in the
			// system config.
			if (!metaModel.getClassName().contains("com.valvito.rmplatform")) {
				String localAppRootPkg = MessageUtil.getSysMessage("localAppRootPkg");
				if (StringUtil.isNullOrEmpty(localAppRootPkg))
					throw new RMPRuntimeException("sysconfig.properties文件中必须包含key：localAppRootPkg");
				String module = null;
				int entityIndex = metaModel.getClassName().indexOf("entity");
				if (entityIndex == -1) {
					throw new RMPRuntimeException("元数据模型的className必须包含entity关键字");
				}
				// The module is the text between the root package plus its dot and the dot before
				// entity. With localAppRootPkg com.example.app and className
				// com.example.app.sales.entity.Order, the start is 15 + 1 = 16 and entity sits at
				// 22, so substring(16, 21) yields sales. The class name must therefore begin with
				// the root package followed by a dot.
				module = metaModel.getClassName().substring(
						localAppRootPkg.length() + 1, entityIndex - 1);
				// 设置模块名
				metaModel.setModule(module);
			}
			
			// A model still without a module after both steps gets the placeholder $NO MODULE, so
			// the returned model carries a non-empty module.
			if (StringUtil.isNullOrEmpty(metaModel.getModule())) {
				metaModel.setModule("$NO MODULE");
			}
			
			// Only the first node matched by MULTI_SQL_XPATH is used; its text becomes the model's
			// multi-SQL, and with no match it is set to null.
			List metaModelMultiSql = document.selectNodes(MetadataConstants.MULTI_SQL_XPATH);
			Iterator iterMultiSql =metaModelMultiSql.iterator();
			
			//元数据模型语句
			if (metaModelMultiSql.size() == 0) {
				metaModel.setMultiSql(null);
			} else {
				Element multiSql = (Element) iterMultiSql.next();
				metaModel.setMultiSql(multiSql.getText());
			}
			
			
			// FIELD_XPATH is evaluated against the whole document, so that expression alone
			// decides which elements count as fields.
			List metaModelField = document.selectNodes(MetadataConstants.FIELD_XPATH);
			Iterator iterField =metaModelField.iterator();
			//加载带视图的数据字段
			while(iterField.hasNext()){
				MetaModelField field = new MetaModelField(); 
				MetaModelFieldView fieldView = new MetaModelFieldView();
				MetaModelField primaryKeyField = new MetaModelField();
				Element fieldElement = (Element) iterField.next();
				Element queryElement = fieldElement.element(MetadataConstants.QUERY);
				Element viewElement = fieldElement.element(MetadataConstants.VIEW);
				//field
				field = loadField(fieldElement);
				// Each field keeps a reference to the shared metaModel instance that is being
				// filled in.
				field.setModel(metaModel);

				// A field without a view element is still added, but with a null view, and it is
				// not checked for the primary-key flag.
				if (viewElement == null){
					//view
					field.setView(null);
				}else{
					fieldView.setModel(metaModel);
					fieldView= loadViewByViewElement(viewElement);
					///读取.properties文件中的配置项
					if(!MessageUtil.getSysMessage("meta.i18n","1").equals("0")){
						// Here any meta.i18n value except "0" swaps the label for the key
						// field.<propertyName>; the use-flag and used-view loaders switch only on
						// exactly "1".
						String columnViewMessageKey = new StringBuffer("field.").append(field.getPropertyName()).toString();
						fieldView.setLabel(columnViewMessageKey);
					}
					field.setView(fieldView);
				    // isPrimaryKey must be the string "1"; if several fields carry it, each
				    // overwrites the model's primary key, so the last one in document order wins.
				    if ("1".equals(field.getIsPrimaryKey())){
				    	primaryKeyField=field;
				    	//设置主键
			            metaModel.setPrimaryKey(field.getPropertyName());
				    }
				}
				fields.add(field);
				primaryKeyFields.add(primaryKeyField);
				
			}
			
			metaModel.setFields(fields);
			

		} catch (DocumentException e) {
			// Parse failures are printed and rethrown as RMPRuntimeException carrying the parser
			// message, so a malformed document surfaces as a runtime exception rather than a
			// partly loaded model.
			e.printStackTrace();
			throw new RMPRuntimeException("loadMetaModelWithFieldView"+"发生异常"+e.getMessage());
		}
		return metaModel;
	}
	
	/**
	 * 加载useFlag=1的metaModel元数据信息
	 * @param filePath
	 * @return
	 */public static MetaModel loadMetaModelwithUseFlag(String filePath) {
		// Follows the same steps as loadMetaModelWithFieldView but skips the module derivation and
		// keeps only field elements whose useFlag attribute is exactly "1".
		SAXReader saxReader = new SAXReader();
		MetaModel metaModel = new MetaModel();
		List<MetaModelField> fields = new ArrayList<MetaModelField>();
		List<MetaModelField> primaryKeyFields = new ArrayList<MetaModelField>();
		try {
			InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
			Document document = saxReader.read(inputStream);
			Element metaData = document.getRootElement();
			Element model = metaData.element(MetadataConstants.MODEL_IN_METADATA);
			//加载元数据模型
			metaModel = loadMetaModelByModelElement(model);
			
			List metaModelMultiSql = document.selectNodes(MetadataConstants.MULTI_SQL_XPATH);
			Iterator iterMultiSql =metaModelMultiSql.iterator();
			
			//元数据模型语句
			if (metaModelMultiSql.size() == 0) {
				metaModel.setMultiSql(null);
			} else {
				Element multiSql = (Element) iterMultiSql.next();
				metaModel.setMultiSql(multiSql.getText());
			}
			
			
			List metaModelField = document.selectNodes(MetadataConstants.FIELD_XPATH);
			Iterator iterField =metaModelField.iterator();
			//加载带视图的数据字段
			while(iterField.hasNext()){
				MetaModelField field = new MetaModelField(); 
				MetaModelFieldView fieldView = new MetaModelFieldView();
				MetaModelField primaryKeyField = new MetaModelField();
				Element fieldElement = (Element) iterField.next();
				
				// Fields whose useFlag is absent or has any other value are skipped entirely, so
				// they appear neither in the field list nor as primary-key candidates.
				if ("1".equals(fieldElement.attributeValue(MetadataConstants.USE_FLAG))){
					Element queryElement = fieldElement.element(MetadataConstants.QUERY);
					Element viewElement = fieldElement.element(MetadataConstants.VIEW);
					//field
					field = loadField(fieldElement);
					field.setModel(metaModel);
	
					if (viewElement == null){
						//view
						field.setView(null);
					}else{
						fieldView.setModel(metaModel);
						fieldView= loadViewByViewElement(viewElement);
						///读取.properties文件中的配置项
						if(MessageUtil.getSysMessage("meta.i18n","1").equals("1")){
							// Labels become message keys only when meta.i18n is exactly "1", which
							// is its default when unset.
							String columnViewMessageKey = new StringBuffer("field.").append(field.getPropertyName()).toString();
							fieldView.setLabel(columnViewMessageKey);
						}
						field.setView(fieldView);
					    if ("1".equals(field.getIsPrimaryKey())){
					    	primaryKeyField=field;
					    	//设置主键
				            metaModel.setPrimaryKey(field.getPropertyName());
					    }
					}
					fields.add(field);
					primaryKeyFields.add(primaryKeyField);
				}
				
				
			}
			
			// When no field has useFlag 1, the model gets an empty list, not null.
			metaModel.setFields(fields);
			

		} catch (DocumentException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("loadMetaModelwithUseFlag"+"发生异常"+e.getMessage());
		}
	    
		return metaModel;
	}
	
	
	
	/**
	 * 加载元数据模型和带视图使用字段的元数据信息
	 * @param filePath
	 * @return
	 */
	public static MetaModel loadMetaModelWithFieldUsedView(String filePath) {
		// Loads every field element regardless of useFlag, like loadMetaModelWithFieldView, but
		// keeps the module as read from the model element and applies the exactly-"1" meta.i18n
		// rule.
		SAXReader saxReader = new SAXReader();
		MetaModel metaModel = new MetaModel();
		List<MetaModelField> fields = new ArrayList<MetaModelField>();
		List<MetaModelField> primaryKeyFields = new ArrayList<MetaModelField>();
		try {
			InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
			Document document = saxReader.read(inputStream);
			Element metaData = document.getRootElement();
			Element model = metaData.element(MetadataConstants.MODEL_IN_METADATA);
			//加载元数据模型
			metaModel = loadMetaModelByModelElement(model);
			
			List metaModelMultiSql = document.selectNodes(MetadataConstants.MULTI_SQL_XPATH);
			Iterator iterMultiSql =metaModelMultiSql.iterator();
			
			//元数据模型语句
			if (metaModelMultiSql.size() == 0) {
				metaModel.setMultiSql(null);
			} else {
				Element multiSql = (Element) iterMultiSql.next();
				metaModel.setMultiSql(multiSql.getText());
			}
			
			
			List metaModelField = document.selectNodes(MetadataConstants.FIELD_XPATH);
			Iterator iterField =metaModelField.iterator();
			//加载带视图的数据字段
			while(iterField.hasNext()){
				MetaModelField field = new MetaModelField(); 
				MetaModelFieldView fieldView = new MetaModelFieldView();
				MetaModelField primaryKeyField = new MetaModelField();
				Element fieldElement = (Element) iterField.next();
				
				Element queryElement = fieldElement.element(MetadataConstants.QUERY);
				Element viewElement = fieldElement.element(MetadataConstants.VIEW);
				//field
				field = loadField(fieldElement);
				field.setModel(metaModel);

				if (viewElement == null){
					//view
					field.setView(null);
				}else{
					fieldView.setModel(metaModel);
					fieldView= loadViewByViewElement(viewElement);
					///读取.properties文件中的配置项
					if(MessageUtil.getSysMessage("meta.i18n","1").equals("1")){
						String columnViewMessageKey = new StringBuffer("field.").append(field.getPropertyName()).toString();
						fieldView.setLabel(columnViewMessageKey);
					}
					field.setView(fieldView);
				    if ("1".equals(field.getIsPrimaryKey())){
				    	primaryKeyField=field;
				    	//设置主键
			            metaModel.setPrimaryKey(field.getPropertyName());
				    }
				}
				fields.add(field);
				primaryKeyFields.add(primaryKeyField);
				
			}
			
			metaModel.setFields(fields);
			

		} catch (DocumentException e) {
			// The rethrown message names this method, so the failing loader can be told apart from
			// the others in logs.
			e.printStackTrace();
			throw new RMPRuntimeException("loadMetaModelWithFieldUsedView"+"发生异常"+e.getMessage());
		}
	    
		return metaModel;
	}
	
	/**
	 * 加载元数据总文件
	 * @return
	 */
	public static List<MetaConfig> loadMetaConfigAll() {
		// Parses the master config and turns each node matched by META_NODE_XPATH into a
		// MetaConfig holding table name, class name, per-model file and model name, in document
		// order.
		SAXReader saxReader = new SAXReader();
		List metas =new ArrayList();
		try {
			InputStream in = IoStreamUtil.getLocalInputStream(MetadataConstants.META_CONFIG_PATH);
			Document document = saxReader.read(in);
			List meta = document.selectNodes(MetadataConstants.META_NODE_XPATH);
			Iterator iterMeta =meta.iterator();
			
			while(iterMeta.hasNext()){
				MetaConfig metaModel = new MetaConfig();
				Element element = (Element) iterMeta.next();
				// 加载表名
				metaModel.setTableName(element
						.attributeValue(MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_META));
				// 加载类名
				metaModel.setClassName(element
						.attributeValue(MetadataConstants.CLASS_NAME_ATTRIBUTE_IN_META));
				// 加载文件名
				metaModel.setFile(element
						.attributeValue(MetadataConstants.FILE_ATTRIBUTE_IN_META));
				// 加载元数据模型名
				metaModel
						.setModelName(element
								.attributeValue(MetadataConstants.MODEL_NAME_ATTRIBUTE_IN_META));
				metas.add(metaModel);
			}
			
		} catch (DocumentException e) {
			// Unlike loadMetaConfigByParam, a parse failure here is rethrown, so
			// getMetaConfigFilePathByModelName and the field lookups built on it fail as well.
			e.printStackTrace();
			throw new RMPRuntimeException("loadMetaConfigAll"+"发生异常"+e.getMessage());
		}
		return metas;
	}
	
	/**
	 * 根据条件加载元数据总文件
	 * @return
	 */
	public static List<MetaConfig> loadMetaConfigByParam(MetaModel param) {
		// Builds one MetaConfig per meta node, in document order, with the same four attributes as
		// loadMetaConfigAll.
		SAXReader saxReader = new SAXReader();
		List<MetaConfig> metas =new ArrayList<MetaConfig>();
		try {
			InputStream in = IoStreamUtil.getLocalInputStream(MetadataConstants.META_CONFIG_PATH);
			Document document = saxReader.read(in);
			List meta = document.selectNodes(MetadataConstants.META_NODE_XPATH);
			Iterator iterMeta =meta.iterator();
			
			while(iterMeta.hasNext()){
				MetaConfig metaModel = new MetaConfig();
				Element element = (Element) iterMeta.next();
				// 加载表名
				metaModel.setTableName(element
						.attributeValue(MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_META));
				// 加载类名
				metaModel.setClassName(element
						.attributeValue(MetadataConstants.CLASS_NAME_ATTRIBUTE_IN_META));
				// 加载文件名
				metaModel.setFile(element
						.attributeValue(MetadataConstants.FILE_ATTRIBUTE_IN_META));
				// 加载元数据模型名
				metaModel
						.setModelName(element
								.attributeValue(MetadataConstants.MODEL_NAME_ATTRIBUTE_IN_META));
				metas.add(metaModel);
			}
		} catch (DocumentException e) {
			// A parse failure is only logged at debug level, and the list gathered so far is
			// returned, which is empty when the read itself failed.
			e.printStackTrace();
			logger.debug("metaConfig.xml文件不存在，请重新配置路径");
		}
		return metas;
	}
	
	/**
	 * 根据条件加载元数据模型字段
	 * @param modelName
	 * @param propertyName
	 * @return
	 */
	public static MetaModelField loadFieldByUniqueParam(String modelName,String propertyName) {
		// Resolves the model's file through getMetaConfigFilePathByModelName, then scans every
		// field element for one whose property name equals propertyName.
		SAXReader saxReader = new SAXReader();
		String filePath = MetaModelLoader.getMetaConfigFilePathByModelName(modelName);
		
		MetaModelField field = new MetaModelField();
		try {
			InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
			Document document = saxReader.read(inputStream);
				List fields = document.selectNodes(MetadataConstants.FIELD_XPATH);
				Iterator iterField = fields.iterator(); 
				while (iterField.hasNext()) {
					Element fieldElement = (Element) iterField.next();
					// Every field element must have the property-name attribute, since equals is
					// called on it. All matches are loaded and the last one wins; with no match,
					// the blank MetaModelField created above is returned.
					if (fieldElement.attributeValue(MetadataConstants.PROPERTY_NAME).equals(propertyName)) {
						field = loadField(fieldElement);
					}
				}

		} catch (DocumentException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("读取指定位置xml文件出错，或者"
					+ filePath + "路径下的xml文件不存在");
		}
		return field;

	}
	
	/**
	 * 根据条件加载带视图的元数据模型字段
	 * @param modelName
	 * @param propertyName
	 * @return
	 */
	public static MetaModelField loadFieldWithViewByUniqueParam(String modelName,String propertyName) {
		// Performs the same lookup as loadFieldByUniqueParam but loads the match through
		// loadFieldWithView, so the matching element also needs a view child.
		SAXReader saxReader = new SAXReader();
		String filePath = MetaModelLoader.getMetaConfigFilePathByModelName(modelName);
		MetaModelField field = new MetaModelField();
		try {
			InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
			Document document = saxReader.read(inputStream);
			List fields = document.selectNodes(MetadataConstants.FIELD_XPATH);
			Iterator iterField = fields.iterator(); 
			while (iterField.hasNext()) {
				Element fieldElement = (Element) iterField.next();
				if (fieldElement.attributeValue(MetadataConstants.PROPERTY_NAME).equals(propertyName)) {
					field = loadFieldWithView(fieldElement);
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("读取指定位置xml文件出错，或者"
					+ filePath + "路径下的xml文件不存在");
		}
		return field;

	}
	
	/**
	 * 根据元数据模型获取元数据总文件路径
	 * @return
	 */
	public static String getMetaConfigFilePathByModel(MetaModel model){
		//根据model获取modelName
		String modelName = model.getModelName();
		
		// Walks two node lists from the master config side by side: the meta nodes and their
		// modelName attributes. The iterators advance one step each per attribute, which keeps
		// them aligned only while every meta node has a modelName attribute.
		SAXReader saxReader = new SAXReader();
		String filePath=null;
		Document document = null;
		Iterator iterElement = null;
		 Element element =null;
		try {
			  document = saxReader.read(IoStreamUtil.getLocalInputStream(MetadataConstants.META_CONFIG_PATH));
			  //根据model的modelName找文件名
			  List metaElement = document.selectNodes(MetadataConstants.META_NODE_XPATH);
			  List metaModelNameElement = document.selectNodes(MetadataConstants.META_MODEL_NAME_XPATH);
			  iterElement = metaElement.iterator();
			  Iterator iterModelName = metaModelNameElement.iterator();
			  
			  while(iterModelName.hasNext()){
				  Attribute attribute = (Attribute)iterModelName.next();
				  // On the first equal name, the matching meta element's file attribute is taken
				  // and the loop stops; without a match, filePath stays null.
				  if(attribute.getValue().equals(modelName)){
					  element = (Element) iterElement.next();
					  filePath = element.attributeValue(MetadataConstants.FILE_ATTRIBUTE_IN_META);
					  break;
				  }else{
					  iterElement.next();
				  }   
			  }
		} catch (DocumentException e) {
			// Parse failures are printed and the method returns null, the same result as an
			// unknown model name.
			e.printStackTrace();
		}
		return filePath;
	}
	
	/**
	 * Scans the list from loadMetaConfigAll without stopping, so if two entries share a model
	 * name, the later file wins; with none, the empty string created up front is returned. Each
	 * entry's model name must be non-null, because equals is called on it.
	 */
	public static String getMetaConfigFilePathByModelName(String modelName){
		String fieldPath = new String();
		List<MetaConfig> metaConfig = MetaModelLoader.loadMetaConfigAll();
		Iterator iterMetaConfig = metaConfig.iterator();
		while(iterMetaConfig.hasNext()){
			MetaConfig meta = (MetaConfig) iterMetaConfig.next();
			if(meta.getModelName().equals(modelName)){
				fieldPath = meta.getFile();
			}
		}
		return fieldPath;
	}
	
	
	/**
	 * Builds lightweight MetaModel objects straight from the master config's meta nodes, copying
	 * only the listed attributes; no per-model file is opened, so fields and module stay unset.
	 */
	public static List getMetaModelAll(){
		List list=new ArrayList();
		SAXReader saxReader = new SAXReader();
		try {
			InputStream in = IoStreamUtil.getLocalInputStream("metaConfig.xml");
			Document document = saxReader.read(in);
				List querys = document.selectNodes("metaconfig/meta");
				Iterator iterQuery =querys.iterator();
				while(iterQuery.hasNext()){
					MetaModel meta = new MetaModel();
					Element element = (Element) iterQuery.next();
					meta.setModelName(element.attributeValue("modelName"));
					meta.setClassName(element.attributeValue("className"));
					meta.setTableName(element.attributeValue("tableName"));
			        meta.setComment(element.attributeValue("comment"));
			        meta.setUniqueNameColumn(element.attributeValue("uniqueNameColumn"));
			        meta.setCatalog(element.attributeValue("catalog"));
			        meta.setSchema(element.attributeValue("schema"));
			        meta.setDeployFlag(element.attributeValue("deployFlag"));//设置部署标志
					list.add(meta);
				}
		} catch (DocumentException e) {
			e.printStackTrace();
			// A parse failure is logged at info level, and sorting still runs on whatever was
			// collected.
			logger.info("metaConfig.xml文件不存在，请重新配置路径");
		}
		// Sort order: a direct comparison of the two models comes first; if that yields 2, meaning
		// not comparable, entries are ordered by deployFlag and then by model name. A null
		// deployFlag against "1" gives -1, so entries without a flag come first, and equal flags
		// fall through to the model-name order.
		Collections.sort(list, new Comparator<MetaModel>() {
			@Override
			public int compare(MetaModel o1, MetaModel o2) {
				int result = MetaModelLoader.comparator(o1, o2);
				
				if (result != 2) {
					return result;
				}
				
				result = MetaModelLoader.comparator(o1.getDeployFlag(),
						o2.getDeployFlag());
				
				if (result != 0) {
					return result;
				}
				
				return MetaModelLoader.comparator(o1.getModelName(),
						o2.getModelName());
			}
		});

		return list;
		}
	
	/**
	 * 比较两个对象；无法比较时返回2
	 */
	private static int comparator(Object o1, Object o2) {
		// Identical references, including two nulls, compare as 0; a null sorts before any
		// non-null value.
		if (o1 == o2) {
			return 0;
		} else if (o1 == null) {
			return -1;
		} else if (o2 == null) {
			return 1;
		} else if (Comparable.class.isInstance(o1)
				&& Comparable.class.isInstance(o2)) {
			// When both values are Comparable, their own compareTo decides, e.g. the strings "0"
			// and "1" give a negative result.
			return Comparable.class.cast(o1).compareTo(o2);
		}
		// 2 signals values that this method cannot order, and getMetaModelAll uses it to fall back
		// to the other sort keys.
		return 2;
	}
	
	/**
	 * 根据modelName获取元数据总文件
	 * @param modelName
	 * @return
	 */
	public static MetaConfig getMetaConfigByModelName(String modelName) {
		// Returns a blank MetaConfig when nothing matches or parsing fails, so callers get an
		// object to inspect rather than null.
		MetaConfig metaConfig = new MetaConfig();
		Element metaelement = null;
		// Opens the file named by this class's META_CONFIG_PATH field, before the try block.
		InputStream inputStream = IoStreamUtil.getLocalInputStream(META_CONFIG_PATH);
		
		SAXReader saxReader = new SAXReader();
		try {
			Document document = saxReader.read(inputStream);
			// 模型名以变量绑定，不拼接进XPath表达式
			XPath xpathSelector = DocumentHelper.createXPath("/metaconfig/meta[@modelName=$modelName]");
			SimpleVariableContext variableContext = new SimpleVariableContext();
			variableContext.setVariableValue("modelName", String.valueOf(modelName));
			xpathSelector.setVariableContext(variableContext);
			List results = xpathSelector.selectNodes(document);
			// Only the first matching meta node is used; unlike loadMetaConfigAll, this also reads
			// deployFlag and comment.
			if (results != null && results.size() > 0) {
				metaelement = (Element) results.get(0);
				// 加载表名
				metaConfig.setTableName(
						metaelement.attributeValue(MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_META));
				// 加载类名
				metaConfig.setClassName(
						metaelement.attributeValue(MetadataConstants.CLASS_NAME_ATTRIBUTE_IN_META));
				// 加载文件名
				metaConfig.setFile(
						metaelement.attributeValue(MetadataConstants.FILE_ATTRIBUTE_IN_META));
				// 加载元数据模型名
				metaConfig.setModelName(
						metaelement.attributeValue(MetadataConstants.MODEL_NAME_ATTRIBUTE_IN_META));
				metaConfig.setDeployFlag(
						metaelement.attributeValue(MetadataConstants.DEPLOY_FLAG_ATTRIBUTE_IN_META));
				metaConfig.setComment(metaelement.attributeValue(MetadataConstants.COMMENT_ATTRIBUTE_IN_META));
			}
		} catch (DocumentException e) {
			// Parse errors are printed and swallowed, leaving the blank MetaConfig to be returned.
			e.printStackTrace();
		}
		return metaConfig;
	}
   
}
