/*
 * Backs the console pages that edit, list and delete metadata model fields, working against the
 * engine returned by MetadataEngineFactory.getMetadataXmlService(). toForm and Fields_List put a
 * field or model and dictionary option lists into request attributes for views. save binds the
 * field from the form, handles labels according to the meta.i18n system setting, and persists the
 * field with its reloaded model attached. Several methods answer by writing JSON or plain text
 * straight to the response: reference option lists, the fields of a referenced model, a model's
 * class name, and whether a model has a primary key. The metaModel field is shared between
 * getPropertyTypeByModeName and ifOnlyNotPrimaryKey, so the latter can fall back to a model left
 * by an earlier call on the same instance.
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

/**
 * 元数据模型字段查询
 */
public class MetaModelFieldXmlAction extends BaseAction {
	
	/**
	 * Obtained from the factory when the action is constructed; every lookup and save in this
	 * class goes through it.
	 */
	private MetadataEngine metadataEngine = MetadataEngineFactory.getMetadataXmlService();
	private String uuid;
	private String modelName;	//模型全名
	private String propertyName;	//字段名
	private String propertyType;
	
	/**
	 * Set by getPropertyTypeByModeName, ifOnlyNotPrimaryKey and setMetaModel. ifOnlyNotPrimaryKey
	 * reads whatever value is left here when the request has no usable model name.
	 */
	private MetaModel metaModel;
	
	/**
	 * Reset to an empty map by getAllrefModelByrefType, which writes its result to the response as
	 * JSON instead of filling this map.
	 */
	private Map<String,String>  refModels;
	/**
	 * Reset to an empty map by getRefModelProps. That method writes its JSON to the response and
	 * stores nothing here.
	 */
	private Map<String,String>  refModelFields; 
	
	/**
	 * 元数据模型字段编辑
	 * @return String
	 */
	public String toForm(){
		Map<String,String> paramMap = super.getRequestParams();
		MetaModelField field = metadataEngine.getFieldByParams(paramMap);
		super.getHttpRequest().setAttribute("detail", field);
		
		List<DictDef> dictDefs = DictUtil.getAllDictDef();
		super.getHttpRequest().setAttribute("dictDefs", dictDefs);
		
		List<MetaModel> allModels = metadataEngine.getMetaModelDeployed();
		super.getHttpRequest().setAttribute("allModels", allModels);
		
		List<DictItem> sysBoolean  =  DictUtil.getDictItemsByDictId("sys.boolean");
		super.getHttpRequest().setAttribute("sysBoolean", sysBoolean);
		
		List<DictItem> refTypes  =  DictUtil.getDictItemsByDictId("meta.refType");
		super.getHttpRequest().setAttribute("refTypes", refTypes);
		
		List<DictItem> viewType  =  DictUtil.getDictItemsByDictId("meta.field.viewType");
		super.getHttpRequest().setAttribute("viewType", viewType);
		
		List<DictItem> validator  =  DictUtil.getDictItemsByDictId("meta.field.validator");
		super.getHttpRequest().setAttribute("validator", validator);
		
		List<DictItem> queryMode  =  DictUtil.getDictItemsByDictId("meta.field.queryMode");
		super.getHttpRequest().setAttribute("queryMode", queryMode);

		// The meta.i18n system message, defaulting to "1", tells the form whether labels are kept
		// in the language pack; save checks the same setting.
		super.getHttpRequest().setAttribute("i18n", MessageUtil.getSysMessage("meta.i18n", "1"));
		return "toForm";
	}
	
	/**
	 * 保存元数据模型字段
	 * @return String
	 */
	public String save(){
		MetaModelField field = (MetaModelField) super.getFormObject(MetaModelField.class);
		// Joins the two reference display properties as "p,p1" when both are given, so name and
		// code give name,code. If the first is empty, the result is null even when the second is
		// set.
		String refModelNameProp = null;
		if(StringUtil.isNotNullOrEmpty(field.getRefModelNameProp())){
			refModelNameProp = field.getRefModelNameProp();
			if(StringUtil.isNotNullOrEmpty(field.getRefModelNameProp1())){
				refModelNameProp = field.getRefModelNameProp() + "," + field.getRefModelNameProp1();
			}
		}
		field.setRefModelNameProp(refModelNameProp);
				
		MetaModelFieldView view = (MetaModelFieldView) BeanUtil.getObject(getHttpRequest(), MetaModelFieldView.class);
		// With meta.i18n set to "0", the submitted labelName becomes the label directly and no
		// message file is written. Any other value, with a default of "1", takes the branch below.
		if(MessageUtil.getSysMessage("meta.i18n", "1").equals("0")) {//单语言则直接得到页面数据
			String label = super.getHttpRequest().getParameter("labelName");
			view.setLabel(label);
		}
		field.setView(view);
		//多语言维护情况下，写入语言包
		if(!MessageUtil.getSysMessage("meta.i18n", "1").equals("0")) {
			// An empty label falls back to the comment, and the label then serves as the message
			// key.
			if(StringUtil.isNullOrEmpty(view.getLabel())){
				view.setLabel(field.getComment());
			}
			//写进语言包
			String label = view.getLabel();
			String labelOld = super.getHttpRequest().getParameter("labelOld");
			String labelName = super.getHttpRequest().getParameter("labelName");
			String labelNameOld = super.getHttpRequest().getParameter("labelNameOld");
			
			// A changed display text writes label -> labelName into the metadata message file. It
			// also fills an empty or $NO_COMMENT comment with the new text.
			if (!labelNameOld.equals(labelName)) {
				String localResourcePath = MetadataUtils.getMetadataConfigPath();
				String localJspMessageFile = localResourcePath+ FSP +  "msg" + FSP
						+ MetadataConstants.META_DATA_PROPERTY_FILE;
				Map<String, String[]> props = new LinkedHashMap<String, String[]>();
				props.put(label, new String[] {labelName, null});
	
				MessageUtil.writeMessage(localJspMessageFile, props,null);
				if(StringUtil.isNullOrEmpty(field.getComment())||field.getComment().equals("$NO_COMMENT")){
					field.setComment(labelName);
				}
			}
	
			 
			// A changed key writes the same pair again, so the new key exists even when the text
			// is unchanged.
			if(!labelOld.equals(label)) {
				String localResourcePath = MetadataUtils.getMetadataConfigPath();
				String localJspMessageFile = localResourcePath+ FSP +  "msg" + FSP
						+ MetadataConstants.META_DATA_PROPERTY_FILE;
				Map<String, String[]> props = new LinkedHashMap<String, String[]>();
				props.put(label, new String[] {labelName, null});
	
				MessageUtil.writeMessage(localJspMessageFile, props,null);
			}
		}
		

		// refType "1" forces java.lang.String. "2" replaces propertyType with the referenced
		// model's class name, and a referenced model without a primary key throws instead.
		if("1".equals(field.getRefType())){
			//如果为字典字段，则设置propertyType
			field.setPropertyType("java.lang.String");
		}else if("2".equals(field.getRefType())){
			String refModelName = field.getRefModel();
			MetaModel param = new MetaModel();
			param.setModelName(refModelName);
			MetaModel refModelObj = metadataEngine.getMetaModelWithFieldAndView4Console(param);
			if(StringUtil.isNullOrEmpty(refModelObj.getPrimaryKey())){
				String className = refModelObj.getClassName();
				throw new RMPRuntimeException(className+"对应元数据模型的primaryKey不能为空");
			}
			if(!field.getPropertyType().equals(refModelObj.getClassName())){
				field.setPropertyType(refModelObj.getClassName());
			}
		}
		
		
		//判断字段名称、类型或引用类型是否有变化
		boolean needModifyJava = false;
		String propertyName = super.getHttpRequest().getParameter("propertyName");
		String propertyNameOld = super.getHttpRequest().getParameter("propertyNameOld");
		String propertyTypeOld = super.getHttpRequest().getParameter("propertyTypeOld");
		String refTypeOld = super.getHttpRequest().getParameter("refTypeOld");
		// Compares the submitted name, the possibly adjusted propertyType and refType with the
		// values the form was opened with.
		if(!propertyName.equals(propertyNameOld)||!field.getPropertyType().equals(propertyTypeOld)
			|| !refTypeOld.equals(field.getRefType())){
			needModifyJava = true;
		}
		String modelName=super.getHttpRequest().getParameter("modelName");
		MetaModel param = new MetaModel(modelName);
		// The owning model is reloaded by the modelName parameter and attached to the field before
		// saveMetaModelField receives it.
		MetaModel modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
		field.setModel(modelNew);
		metadataEngine.saveMetaModelField(field);
		return "toFieldDetail";
	}
	
	
	/*
	 *  根据选择不同的refType填充所有对应数据
	 */
	public void getAllrefModelByrefType(){
		String refType = super.getHttpRequest().getParameter("refType");
		// LENIENT cycle detection lets json-lib serialize beans with back-references instead of
		// throwing on a cycle.
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		// The default "[]" is what gets written for refType "4" or any unmatched value.
		String json = "[]";
		refModels = new HashMap<String,String>();
        if("1".equals(refType)){
        	List<DictDef> dictDefs = DictUtil.getAllDictDef();
        	// Dictionary definitions are serialized, then the dictId and dictName keys are renamed
        	// to id and text by replacing text across the whole JSON string.
        	json = JSONArray.fromObject(dictDefs,config).toString().replace("\"dictId\"", "\"id\"").replace("\"dictName\"", "\"text\"");
        	
        }else if("2".equals(refType)){
        	List<MetaModel> allModels = metadataEngine.getMetaModelDeployed();
        	json = "[";
        	for(int i= 0; i<allModels.size();i++){
        		MetaModel model = allModels.get(i);
        		String tableComment = model.getComment();
        		// The text is the model comment, or, when meta.i18n is "1" (the default here is
        		// "0"), the message under model.<modelName>. For example, model Order with comment
        		// orders yields {"id":"Order","text":"Order-orders"}.
        		if(MessageUtil.getSysMessage("meta.i18n", "0").equals("1")){//多语言
        			tableComment = MessageUtil.getMessage("model." + allModels.get(i).getModelName());
        		}
        		json += "{\"id\":\""+ model.getModelName() +"\",\"text\":\"" +model.getModelName()+"-"+ tableComment + "\"}";
        		// A comma goes only between items, so an empty model list produces "[]".
        		if(i < allModels.size()-1){
        			json += ",";
        		}
            }
        	json += "]";
        }else if("3".equals(refType)){
        	List<DictItem> queryMode  =  DictUtil.getDictItemsByDictId("meta.field.queryMode");
        	// Query-mode dictionary items get dictKey and dictValue renamed to id and text in the
        	// same way.
        	json = JSONArray.fromObject(queryMode, config).toString().replace("\"dictKey\"", "\"id\"").replace("\"dictValue\"", "\"text\"");
        }else if("4".equals(refType)){
        	
        }
        
        PrintWriter pw = null;
		try {
			// The JSON is written and the writer closed; an IOException is only printed.
			pw = getHttpResponse().getWriter();
			pw.write(json);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//通过所填refModel获取propertyType的值
	public void getPropertyTypeByModeName() throws IOException{
		
	    String modeName = super.getHttpRequest().getParameter("refModel");
	    PrintWriter pw = super.getHttpResponse().getWriter();
	    
	        String propertyType;
			// A null, empty or literal "null" refModel answers java.lang.String. Otherwise the
			// model's className is printed and the loaded model stays in metaModel.
			if(modeName == null || "null".equals(modeName) || "".equals(modeName)){
				propertyType = "java.lang.String";
			}else{
				 metaModel = metadataEngine.getMetaModelByModelName(modeName);
				 propertyType=metaModel.getClassName();
			}
			
	    pw.print(propertyType);
	}
	
	//输出模型是否有主键：有则输出1，否则输出0
	public void ifOnlyNotPrimaryKey () throws IOException{
	    String modelName = super.getHttpRequest().getParameter("modelName");
	    // When modelName is blank or "null", the earlier metaModel is checked instead, and with
	    // none set the answer is "0".
	    if(modelName != null && !"".equals(modelName)&& !"null".equals(modelName)){//模型名非空时按模型名加载模型
			 metaModel = metadataEngine.getMetaModelByModelName(modelName);
		}
	    PrintWriter pw = super.getHttpResponse().getWriter();
	    if((metaModel!=null)&&StringUtil.isNotNullOrEmpty(metaModel.getPrimaryKey())){
	        	pw.print("1");
	        }else{
	        	pw.print("0");
	        }
	}
	/*
	 * 获取当前REFMODEL的propertyName
	 */
	public String getRefModelProps(){
		refModelFields = new HashMap<String,String>();
		String refModel = super.getHttpRequest().getParameter("refModel");
		MetaModel param = new MetaModel();
		param.setModelName(refModel);
		// Each returned field becomes an id/text pair: the id is propertyName and the text is the
		// message found with the field view's label as key, so each field needs a view.
		List<MetaModelField> refModelf = metadataEngine.getFieldUsedByModel(param);
		String json = "[";
    	for(int i= 0; i<refModelf.size();i++){
    		MetaModelField refField = refModelf.get(i);
    		json += "{\"id\":\""+ refField.getPropertyName() +"\",\"text\":\"" + MessageUtil.getMessage(refField.getView().getLabel()) + "\"}";
    		if(i < refModelf.size()-1){
    			json += ",";
    		}
        }
    	json +="]";

		 PrintWriter pw = null;
			try {
				pw = getHttpResponse().getWriter();
				pw.write(json);
				pw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		// The JSON has already been written to the response before this result name is returned.
		return "getRefModelFields";
	}

 

	/**
	 * @return uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @param uuid
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @return modelName
	 */
	public String getModelName() {
		return modelName;
	}

	/**
	 * @param modelName
	 */
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	/**
	 * @return propertyName
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * @param propertyName
	 */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
	public Map<String, String> getRefModels() {
		return refModels;
	}

	public void setRefModels(Map<String, String> obj) {
		this.refModels = obj;
	}
	
	
	
	/**
	 * 删除元数据模型字段
	 * @return String
	 */
	public String removeField(){
		Map<String,String> paramMap = super.getRequestParams();
		// All request parameters are passed as the criteria for deleting the field.
		metadataEngine.removeMetaModelFieldByparam(paramMap);
		return "toFieldList";
	}
	
	/**
	 * 删除多个元数据模型字段
	 * @return String
	 */
	public String removeFields(){
		String[] propertyNames = super.getHttpRequest().getParameterValues("propertyNames");
		// At least one propertyNames value is required. Each name is deleted under the same
		// modelName with one engine call per name, then the reloaded model and its fields go to
		// the list view.
		if(StringUtil.isNullOrEmpty(propertyNames)){
			throw new RMPRuntimeException("至少要选择一个字段");
		}
		String modelName = this.getHttpRequest().getParameter("modelName");
		//循环删除对应字段
		for(String propertyName:propertyNames){
			Map<String,String> params = new HashMap<String, String>();
			params.put("propertyName", propertyName);
			params.put("modelName",modelName);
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
	 * Loads the model by the modelName parameter and exposes it, its fields and the sys.boolean
	 * items to the model detail view.
	 */
	public String Fields_List(){		
		String modelName = this.getHttpRequest().getParameter("modelName");
		MetaModel modelExample = new MetaModel();
		modelExample.setModelName(modelName);
		MetaModel model = metadataEngine.getMetaModelWithFieldAndView4Console(modelExample);
		this.getHttpRequest().setAttribute("model", model);
		List<MetaModelField> fields = model.getFields();
		this.getHttpRequest().setAttribute("fields", fields);
		List<DictItem> sysBoolean  =  DictUtil.getDictItemsByDictId("sys.boolean");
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
