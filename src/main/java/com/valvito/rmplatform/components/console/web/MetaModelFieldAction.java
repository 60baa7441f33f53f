/*
 * Serves the console form for editing one metadata model field and saves that edit. toForm loads
 * the field chosen by the request parameters, along with dictionary and deployed-model lists, into
 * request attributes for the form view. save binds the field and its view from the form, writes
 * changed labels to the metadata message file and aligns propertyType with the reference type. It
 * then persists the field through the metadataEngine bean and re-saves the model through the
 * metadataEngineDom4j bean when the model's deploy flag is "1". getAllrefModelByrefType fills the
 * obj map, which is read back through getObj.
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
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 元数据模型字段查询
 */
public class MetaModelFieldAction extends BaseAction {
	
	
	
	/**
	 * Looked up by bean name once per action instance. Every method here reads and writes metadata
	 * through it, while save also fetches a second engine bean for deployed models.
	 */
	private MetadataEngine metadataEngine = (MetadataEngine)getBean("metadataEngine");
	
	
	private String uuid;
	private String modelName;	//模型全名
	private String propertyName;	//字段名
	
	/**
	 * Option map built by getAllrefModelByrefType: the key is a dictionary id or model name and
	 * the value is the text shown. It stays null until that method runs.
	 */
	private Map<String,String>  obj ;
	
	public Map<String, String> getObj() {
		return obj;
	}


	public void setObj(Map<String, String> obj) {
		this.obj = obj;
	}


	/**
	 * 元数据模型字段编辑
	 * @return String
	 */
	public String toForm(){
		Map<String,String> paramMap = super.getRequestParams();
		// The whole request parameter map is passed as the lookup criteria, so which field is
		// found depends on the keys the request carries.
		MetaModelField field = metadataEngine.getFieldByParams(paramMap);
		super.getHttpRequest().setAttribute("detail", field);
		
		// Each list goes into a request attribute under a fixed name for the form view to read.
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
		return "toForm";
	}
	
	/**
	 * 保存元数据模型字段
	 * @return String
	 */
	public String save(){
		// The field is bound from the submitted form, and the check below rejects it unless its
		// uuid is set.
		MetaModelField field = (MetaModelField) super.getFormObject(MetaModelField.class);
		//界面元数据参数保存前校验
		
				if(StringUtil.isNullOrEmpty(field.getUuid())){
					throw new RMPRuntimeException("保存元数据模型字段时，uuid不能为空");
				}
		// The view is bound separately from the same request, then given the uuid of the view
		// bound on the field so that the existing view record is the one updated. field.getView()
		// must therefore be non-null here.
		MetaModelFieldView view = (MetaModelFieldView) BeanUtil.getObject(getHttpRequest(), MetaModelFieldView.class);
		view.setUuid(field.getView().getUuid());
		field.setView(view);
		// An empty label falls back to the field comment, which then serves as the message key
		// written below.
		if(StringUtil.isNullOrEmpty(view.getLabel())){
			view.setLabel(field.getComment());
		}
		//写进语言包
		String label = view.getLabel();
		String labelOld = super.getHttpRequest().getParameter("labelOld");
		String labelName = super.getHttpRequest().getParameter("labelName");
		String labelNameOld = super.getHttpRequest().getParameter("labelNameOld");
		
		// The *Old parameters carry the values the form was opened with. A change of display text
		// writes the pair label -> labelName into the metadata message file under the config path.
		if (!labelNameOld.equals(labelName)) {
			String localResourcePath = MetadataUtils.getMetadataConfigPath();
			String localJspMessageFile = localResourcePath+ FSP +  "msg" + FSP
					+ MetadataConstants.META_DATA_PROPERTY_FILE;
			Map<String, String[]> props = new LinkedHashMap<String, String[]>();
			props.put(label, new String[] {labelName, null});

			MessageUtil.writeMessage(localJspMessageFile, props,null);
			// A field with no real comment takes the new display text as its comment.
			if(StringUtil.isNullOrEmpty(field.getComment())||field.getComment().equals("$NO_COMMENT")){
				field.setComment(labelName);
			}
		}

		 
		// A changed key writes the same label -> labelName pair, so the new key gets the current
		// text even when the text itself did not change.
		if(!labelOld.equals(label)) {
			String localResourcePath = MetadataUtils.getMetadataConfigPath();
			String localJspMessageFile = localResourcePath+ FSP +  "msg" + FSP
					+ MetadataConstants.META_DATA_PROPERTY_FILE;
			Map<String, String[]> props = new LinkedHashMap<String, String[]>();
			props.put(label, new String[] {labelName, null});

			MessageUtil.writeMessage(localJspMessageFile, props,null);
		}
		

		// refType "1" forces String. refType "2" loads the referenced model and copies its class
		// name, so a reference to a model whose className is a.b.Order sets propertyType to
		// a.b.Order.
		if("1".equals(field.getRefType())){
			//如果为字典字段，则设置propertyType
			field.setPropertyType("java.lang.String");
		}else if("2".equals(field.getRefType())){
			String refModelName = field.getRefModel();
			MetaModel param = new MetaModel();
			param.setModelName(refModelName);
			MetaModel refModelObj = metadataEngine.getMetaModelWithFieldAndView4Console(param);
			// A referenced model without a primary key aborts before the field is persisted, and
			// the exception message names that model's class.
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
		// Compares the submitted name, the possibly adjusted propertyType and refType against the
		// original values sent by the form.
		if(!propertyName.equals(propertyNameOld)||!field.getPropertyType().equals(propertyTypeOld)|| !refTypeOld.equals(field.getRefType())){
			needModifyJava = true;
		}
		
		// The field is persisted first so that the model reloaded below already includes it.
		metadataEngine.saveMetaModelField(field);
		
		//重新获取模型
		String modelName = super.getHttpRequest().getParameter("modelName");
		MetaModel param = new MetaModel(modelName);
		MetaModel modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
		
		//模型已部署时，重新保存已部署的元数据文件
		if("1".equals(modelNew.getDeployFlag())){
			 MetadataEngine metadataEngineDom4j = (MetadataEngine)getBean("metadataEngineDom4j");
			 metadataEngineDom4j.saveMetaModel(modelNew);
		}
		
		return "toFieldDetail";
	}
	/*
	 *  根据选择不同的refType填充所有对应数据
	 */
	public String getAllrefModelByrefType(){
		String refType = super.getHttpRequest().getParameter("refType");
		// obj is replaced on every call, so any refType other than "1" or "2" leaves it empty.
		// Every path returns "success".
		obj = new HashMap<String,String>();
        if("1".equals(refType)){
        	List<DictDef> dictDefs = DictUtil.getAllDictDef();
        	for(int  i= 0; i<dictDefs.size();i++){
        		 // Keyed by dictId, so a duplicate id keeps the last name.
        		 obj.put(dictDefs.get(i).getDictId(), dictDefs.get(i).getDictName());
        	 	}
            return "success";
        	
        }else if("2".equals(refType)){
        	List<MetaModel> allModels = metadataEngine.getMetaModelDeployed();
        	super.getRequestParams();
        	for(int  i= 0; i<allModels.size();i++){
       		 // The value is modelName-message, where the message is looked up under "model." +
       		 // modelName; for example, model Order is looked up as model.Order.
       		 obj.put(allModels.get(i).getModelName(), allModels.get(i).getModelName()+ "-" + MessageUtil.getMessage("model." + allModels.get(i).getModelName()));
            }
           return "success";
        }
		return "success";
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
	
	
}
