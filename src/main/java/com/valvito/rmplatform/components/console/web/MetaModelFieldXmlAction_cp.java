/*
 * Serves the console's web requests for editing the fields of a metadata model, reading and
 * writing them through the metadata engine obtained from the factory's XML service. toForm and
 * Fields_List load a field, or a model with its fields, into request attributes together with
 * dictionary option lists, and return a result name that selects the page. save rebuilds a field
 * from the posted form, merges its display settings, may write i18n label entries, adjusts the
 * property type from the reference type, attaches the owning model and persists it. The
 * asynchronous handlers write JSON or plain text straight to the response and return no view. The
 * metaModel, refModels and refModelFields fields are set inside handlers and exposed through
 * getters.
 */
package com.valvito.rmplatform.components.console.web;

import com.valvito.rmplatform.components.datadict.DictDef;
import com.valvito.rmplatform.components.datadict.DictItem;
import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldView;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngineFactory;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;

@SuppressWarnings("serial")
public class MetaModelFieldXmlAction_cp extends BaseAction{
	
	/**
	 * Created once per action instance; every model and field lookup or write in this class goes
	 * through this engine.
	 */
	private MetadataEngine metadataEngine = MetadataEngineFactory.getMetadataXmlService();
	private String uuid;
	private String modelName;
	private String propertyName;
	private String propertyType;
	/**
	 * Filled as a side effect of the lookups in getPropertyTypeByModeName and ifOnlyNotPrimaryKey,
	 * and readable through getMetaModel.
	 */
	private MetaModel metaModel;
	private Map<String,String> refModels;
	private Map<String,String> refModelFields;
	
	/**
	 * Finds the field from all request parameters and stores it as "detail". It also stores every
	 * dictionary definition, the deployed models, and the items of five dictionaries that feed the
	 * form's selects.
	 */
	public String toForm(){
		Map<String, String> paramMap = super.getRequestParams();
		MetaModelField field = metadataEngine.getFieldByParams(paramMap);
		super.getHttpRequest().setAttribute("detail", field);
		List<DictDef> dictDefs = DictUtil.getAllDictDef();
		super.getHttpRequest().setAttribute("dictDefs", dictDefs);
		List<MetaModel> allModels = metadataEngine.getMetaModelDeployed();
		super.getHttpRequest().setAttribute("allModels", allModels);
		List<DictItem> sysBoolean = DictUtil.getDictItemsByDictId("sys.boolean");
		super.getHttpRequest().setAttribute("sysBoolean", sysBoolean);
		List<DictItem> refTypes = DictUtil.getDictItemsByDictId("meta.refType");
		super.getHttpRequest().setAttribute("refTypes", refTypes);
		
		List<DictItem> viewType = DictUtil.getDictItemsByDictId("meta.field.viewType");
		super.getHttpRequest().setAttribute("viewType", viewType);
		
		List<DictItem> validator = DictUtil.getDictItemsByDictId("meta.field.validator");
		super.getHttpRequest().setAttribute("validator", validator);
		
		List<DictItem> queryMode = DictUtil.getDictItemsByDictId("meta.field.queryMode");
		super.getHttpRequest().setAttribute("queryMode", queryMode);
		return "toForm";
	}
	
	public String save(){
		MetaModelField field = (MetaModelField)super.getFormObject(MetaModelField.class);
		String refModelNameProp = null;
		// The display property of the referenced model is built from up to two inputs. With "name"
		// and "code" it becomes "name,code", and with only "name" it stays "name". If the first
		// input is empty, the second is ignored and null is stored.
		if(StringUtil.isNotNullOrEmpty(field.getRefModelNameProp())){
			//显示的字段封装
			refModelNameProp=field.getRefModelNameProp();		
			if(StringUtil.isNotNullOrEmpty(field.getRefModelNameProp1())){
				refModelNameProp=field.getRefModelNameProp()+","+field.getRefModelNameProp1();
			}
		}
		field.setRefModelNameProp(refModelNameProp);		
		// The display settings are bound separately from the same request and attached to the
		// field below, after the label has been settled.
		MetaModelFieldView view = (MetaModelFieldView) BeanUtil
				.getObject(getHttpRequest(), MetaModelFieldView.class);
		
		// The i18n mode is read with "1" as the default. Only the value "0" makes the label the
		// raw labelName text.
		if(MessageUtil.getSysMessage("meta.i18n","1").equals("0")){
			//未启用国际化属性文件时，从request中获取label名称。
			String label = super.getHttpRequest().getParameter("labelName");
			view.setLabel(label);
		}
		
		field.setView(view);
		
		// An empty label falls back to the field comment, so from here on label holds the key used
		// for the message file.
		if(StringUtil.isNullOrEmpty(view.getLabel())){
			view.setLabel(field.getComment());
		}
		//更换i18n国际化标签对应的属性文件key
		String label = view.getLabel();
		String labelOld = super.getHttpRequest().getParameter("labelOld");
		
		//如果label名称有更改，则更新i18n文件
		String labelName = super.getHttpRequest().getParameter("labelName");
		String labelNameOld = super.getHttpRequest().getParameter("labelNameOld");
		// When the display text changed and i18n mode is "1", one entry mapping the label key to
		// the new text is written to the metadata message file in the config path's msg directory.
		// A comment that is empty or holds the "$NO_COMMENT" marker is then replaced by the new
		// text.
		if(!labelNameOld.equals(labelName)){
			//判断国际化设置模式
			if(MessageUtil.getSysMessage("meta.i18n","1").equals("1")){
				String localResourcePath = MetadataUtils.getMetadataConfigPath();
				String localJspMessageFile  = localResourcePath+ FSP+"msg"+FSP+MetadataConstants.META_DATA_PROPERTY_FILE;
				Map<String,String[]> props = new LinkedHashMap<String,String[]>();
				props.put(label, new String[]{labelName, null});
				MessageUtil.writeMessage(localJspMessageFile, props, null);
			}
			if(StringUtil.isNullOrEmpty(field.getComment())||field.getComment().equals("$NO_COMMENT")){
				//如果字段注释为空，则跟根据label名称设置注释。
				field.setComment(labelName);
			}
		}
		
		//更换i18n国际化标签对应的属性文件key
		if(!labelOld.equals(label)){
			//判断国际化设置模式
			if(MessageUtil.getSysMessage("meta.i18n","1").equals("1")){
				// When the label key itself changed, the same kind of entry is written under the
				// new key, so the current key carries the current text.
				String localResourcePath = MetadataUtils.getMetadataConfigPath();
				String localJspMessageFile  = localResourcePath+ FSP+"msg"+FSP+MetadataConstants.META_DATA_PROPERTY_FILE;
				Map<String,String[]> props = new LinkedHashMap<String,String[]>();
				props.put(label, new String[]{labelName, null});
				MessageUtil.writeMessage(localJspMessageFile, props, null);
			}
		}
		String refModelName;
		MetaModel param;
		MetaModel refModelObj;
		String className;

		// Reference type "1" (dictionary) forces java.lang.String. Type "2" loads the referenced
		// model, requires it to have a primary key, and replaces the posted type with that model's
		// class name when they differ. Any other reference type keeps the posted type.
		if("1".equals(field.getRefType())){
			//枚举类型
			field.setPropertyType("java.lang.String");
		}else if("2".equals(field.getRefType())){
			refModelName = field.getRefModel();
			param = new MetaModel();
			param.setModelName(refModelName);
			refModelObj = metadataEngine.getMetaModelWithFieldAndView4Console(param);
			if(StringUtil.isNullOrEmpty(refModelObj.getPrimaryKey()) ){
				className =refModelObj.getClassName();
				throw new RMPRuntimeException(className+"对应元数据模型的primaryKey不能为空");
			}else if(!field.getPropertyType().equals(refModelObj.getClassName())){
				field.setPropertyType(refModelObj.getClassName());
			}
		}
		
		//判断实体的设计是否有所改动
		boolean needModifyJava=false;
		
		String propertyName = super.getHttpRequest().getParameter("propertyName");
		String propertyNameOld = super.getHttpRequest().getParameter("propertyNameOld");
		String propertyTypeOld = super.getHttpRequest().getParameter("propertyTypeOld");
		//添加关联类型的判断
		String refTypeOld = super.getHttpRequest().getParameter("refTypeOld");
		
		// The comparison uses the property type after the adjustment above. For example, switching
		// a model reference to type "1" turns the type into java.lang.String, so it differs from
		// the old class name and the flag becomes true.
		if(!propertyName.equals(propertyNameOld)||!field.getPropertyType().equals(propertyTypeOld)||!refTypeOld.equals(field.getRefType())){
			//字段名称、数据类型或关联类型发生改变
			needModifyJava=true;
		}
		
		String modelName = super.getHttpRequest().getParameter("modelName");
		 // The owning model is reloaded by name with its fields and views and set on the field, so
		 // the engine saves the field together with its model.
		 param = new MetaModel(modelName);
		MetaModel modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
		field.setModel(modelNew);		
		metadataEngine.saveMetaModelField(field);
		
		return "toFieldDetail";
	}
	/**
	 * 异步获得下拉框
	 */
	public void getAllrefModelByrefType(){
		// Writes a JSON array of id/text options for the select chosen by refType. Type "4" or an
		// unknown value yields "[]". For dictionaries and query modes, serialized bean keys are
		// renamed by plain text replacement on the JSON string. LENIENT cycle detection lets
		// serialization go on past cyclic references.
		String refType = super.getHttpRequest().getParameter("refType");
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		String json = "[]";
		
		refModels = new HashMap<String, String>();
		if("1".equals(refType)){
			//数据字典下
			List<DictDef> dictDefs = DictUtil.getAllDictDef();
			json = JSONArray.fromObject(dictDefs,config).toString().replace("\"dictId\"", "\"id\"").replace("\"dictName\"", "\"text\"");
		}else if("2".equals(refType)){
			//元数据模型下
			List<MetaModel> allModels = metadataEngine.getMetaModelDeployed();
			json="[";
			// Model options are built by hand: id is the model name and text is "name-label", with
			// the label taken from message key "model."+name. For example, model "order" gives
			// text "order-" followed by the message for "model.order". A comma follows every entry
			// but the last.
			for(int i=0;i<allModels.size();i++){
				MetaModel model = allModels.get(i);
				json +="{\"id\":\""+model.getModelName()+"\",\"text\":\""+model.getModelName()+"-"+MessageUtil.getMessage(("model."+model.getModelName()))+"\"}";
				if(i<allModels.size()-1){
					json +=",";
				}
			}
			json +="]";
		}else if("3".equals(refType)){
			//配置查询参照下
			List<DictItem> queryMode = DictUtil.getDictItemsByDictId("meta.field.queryMode");
			
			json = JSONArray.fromObject(queryMode,config).toString().replace("\"dictKey\"", "\"id\"").replace("\"dictValue\"", "\"text\"");
		}else if("4".equals(refType)){
			//自定义关联类型下
		}

        PrintWriter pw=null;
        try {
            // On an IOException the stack trace is printed and no further output is sent.
            pw=this.getHttpResponse().getWriter();
            pw.write(json);
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	//异步获取propertyType（只针对关联元数据）
	public void getPropertyTypeByModeName() throws IOException{
		// Prints the class name of the named model. If the parameter is absent, empty or the
		// literal "null", it prints java.lang.String, the same type save assigns to dictionary
		// references.
		String modeName = this.getHttpRequest().getParameter("refModel");
		 PrintWriter pw= this.getHttpResponse().getWriter();
		String propertyType;
		if(null!=modeName&&!"null".equals(modeName)&&!"".equals(modeName)){
			metaModel = metadataEngine.getMetaModelByModelName(modeName);
			propertyType =metaModel.getClassName();
		}else{
			propertyType ="java.lang.String";
		}
		pw.print(propertyType);
	}
	
	//根据modelName判断元数据模型是否存在
		public void ifOnlyNotPrimaryKey() throws IOException{
			// The lookup is skipped for an absent, empty or "null" name. The reply is "1" when the
			// metaModel field holds a model and "0" otherwise.
			String modelName = this.getHttpRequest().getParameter("modelName");
			if(null!=modelName&&!"".equals(modelName)&&!"null".equals(modelName)){
				metaModel = metadataEngine.getMetaModelByModelName(modelName);
			}
			PrintWriter pw= this.getHttpResponse().getWriter();
			if(null!=metaModel){
				pw.print("1");//元数据模型存在
			}else{
				pw.print("0");//元数据模型不存在
			}
		}
	//显示的字段对应的元数据模型
	public String getRefModelProps(){
		// Replaced with a new empty map on each call and exposed through getRefModelFields.
		refModelFields = new HashMap<String, String>();
		
		String refModel = this.getHttpRequest().getParameter("refModel");
			MetaModel param = new MetaModel();	
			param.setModelName(refModel);	
		// Lists the fields the referenced model uses as JSON options, with the property name as id
		// and text resolved through MessageUtil from each field's view label key. The JSON is
		// written before the result name is returned.
		List<MetaModelField> refModelf = metadataEngine.getFieldUsedByModel(param);
			String json = "[";
			for(int i=0;i<refModelf.size();i++){
				MetaModelField refField = refModelf.get(i);
				json +="{\"id\":\""+refField.getPropertyName()+"\",\"text\":\""+MessageUtil.getMessage(refField.getView().getLabel())+"\"}";
				if(i<refModelf.size()-1){
					json +=",";
				}
			}
			 json += "]";

			PrintWriter pw=null;
	        try {
	            pw=this.getHttpResponse().getWriter();
	            
	            pw.write(json);
	            pw.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		return "getRefModelFields";
		
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}	
	
	public Map<String, String> getRefModels() {
		return refModels;
	}

	public void setRefModels(Map<String, String> obj) {
		this.refModels = obj;
	}

	public String removeField(){
		// Removes the field matched by all request parameters, which normally include the model
		// and property names, then returns to the field list.
		Map<String, String> paramMap = super.getRequestParams();
		metadataEngine.removeMetaModelFieldByparam(paramMap);
		return "toFieldList";
	}
	
	
	
	//批量删除字段
	public String removeFields() {
		String[] propertyNames = super.getHttpRequest().getParameterValues("propertyNames");

		// At least one propertyNames value is required; otherwise a runtime exception is raised
		// before anything is removed.
		if(StringUtil.isNullOrEmpty(propertyNames)){
			throw new RMPRuntimeException("至少要选择一个字段");
		}

		String modelName = this.getHttpRequest().getParameter("modelName");
	
		// Each selected property is removed by its own engine call with the shared modelName. The
		// model is then reloaded so the list shows only the fields that remain.
		for(String propertyName : propertyNames){			
			Map<String, String> params = new HashMap<String, String>();				
			params.put("propertyName", propertyName);
			params.put("modelName", modelName);
			metadataEngine.removeMetaModelFieldByparam(params);
		}			

		MetaModel modelExample = new MetaModel();
		modelExample.setModelName(modelName);
		MetaModel model = metadataEngine.getMetaModelWithFieldAndView4Console(modelExample);
		this.getHttpRequest().setAttribute("model", model);
		List<MetaModelField> fields = model.getFields();
		this.getHttpRequest().setAttribute("fields", fields);
		return "toFieldList";

	}
	/**
	 * 跳转到元数据字段列表。
	 */
	public String Fields_List() {
		// Loads the model with its fields and views, plus the boolean dictionary items the detail
		// page uses to display flag values.
		String modelName = this.getHttpRequest().getParameter("modelName");
		MetaModel modelExample = new MetaModel();
		modelExample.setModelName(modelName);
		MetaModel model = metadataEngine.getMetaModelWithFieldAndView4Console(modelExample);
		this.getHttpRequest().setAttribute("model", model);
		List<MetaModelField> fields = model.getFields();
		this.getHttpRequest().setAttribute("fields", fields);
		
		List<DictItem> sysBoolean = DictUtil.getDictItemsByDictId("sys.boolean");
		super.getHttpRequest().setAttribute("sysBoolean", sysBoolean);
		
		return "toModelDetail";
	}

	public Map<String, String> getRefModelFields() {
		return refModelFields;
	}
	public MetaModel getMetaModel() {
		return metaModel;
	}

	public void setMetaModel(MetaModel metaModel) {
		this.metaModel = metaModel;
	}

	public String getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	
}
