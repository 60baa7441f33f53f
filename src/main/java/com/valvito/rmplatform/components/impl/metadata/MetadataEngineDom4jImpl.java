/*
 * Keeps the platform's metadata in XML files and edits them with dom4j. A registry file lists meta
 * entries that carry modelName, className, tableName and file attributes, and each file attribute
 * names a model document laid out as metadata/model/field/view. Read methods find a model's
 * document through MetaModelLoader, either by scanning the registry entries or by asking for a
 * path by model name, and then parse it or let the loader build the MetaModel. Write methods parse
 * the registry or model document with a fresh SAXReader, change the tree directly or through
 * MetaModelCreator, and write it back with IoStreamUtil.outPutStream. No parsed document is kept
 * in fields between calls. Removing a model needs queryTransEngine and transEngine to be injected
 * first, and saveLoadFieldByModel needs reader.
 */
package com.valvito.rmplatform.components.impl.metadata;

import com.valvito.rmplatform.components.codegen.DBMetadataReader;
import com.valvito.rmplatform.components.metadata.MetaConfig;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldView;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.QueryTransEngine;
import com.valvito.rmplatform.components.metadata.engine.TransEngine;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.IoStreamUtil;
import com.valvito.rmplatform.util.JdbcUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.jaxen.SimpleVariableContext;

public class MetadataEngineDom4jImpl implements MetadataEngine {
	private static Log logger = LogFactory
			.getLog(MetadataEngineDom4jImpl.class);
	private static String FSP = System.getProperty("file.separator");

	public static String DATADICT_CONFIG_PATH = "config/datadict.xml";

	/**
	 * Relative XPath evaluated from the Document node, so it selects every field element under the
	 * model elements of a metadata root.
	 */
	public static String FIELD_XPATH = "metadata/model/field";
	/**
	 * Path of the registry document that saveMetaModel, removeMetaModel and saveMetaConfig read,
	 * edit and write back as a whole.
	 */
	public static String META_CONFIG_PATH = "metaConfig.xml";
	
	/**
	 * Selects every meta entry under the registry root; removeMetaModel and saveMetaConfig match
	 * these elements on their modelName attribute.
	 */
	public static String META_NODE_XPATH = "metaconfig/meta";
	public static String META_TABLE_NAME_XPATH = "metaconfig/meta/@tableName"; //tableName
	public static String TABLE_NAME_ATTRIBUTE_IN_META = "tableName";//meta节点的属性tableName
	public static String CLASS_NAME_ATTRIBUTE_IN_META = "className";
	public static String MODEL_NAME_ATTRIBUTE_IN_META = "modelName";
	public static String FILE_ATTRIBUTE_IN_META = "file";
	public static String MODEL = "model";
	public static String PROPERTY_NAME = "propertyName";
	
	/**
	 * Used by removeMetaModel to find and delete the trans definitions tied to a model before the
	 * model's files are removed.
	 */
	private QueryTransEngine queryTransEngine;
	private TransEngine transEngine;
	private MetaModelLoader metaModelLoader;

	/**
	 * Connection settings kept through the setters; getConnection passes all four to JdbcUtil each
	 * time it is called.
	 */
	private String driverClassName;
	private String url;
	private String username;
	private String password;
	/**
	 * saveLoadFieldByModel forwards its calls to this reader.
	 */
	private DBMetadataReader reader;
	public String getDriverClassName() {
		return driverClassName;
	}
	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public DBMetadataReader getReader() {
		return reader;
	}
	public void setReader(DBMetadataReader reader) {
		this.reader = reader;
	}
	
	private Connection getConnection(){
		return JdbcUtil.getConnection(driverClassName,url,username,password);
	}	

	@Override
	public String saveMetaModelFieldOrderFlag(String uuid,String orderFlag,String modelName,boolean orUnder) {
		return null;
	}
	
	@Override
	public void saveMetaModelFieldViewLabelReload() {
	}
	
	/**
	 * <p>
	 * 函数说明：导入数据中选择班表时，根据元数据视图中label查找字段并构建复杂类型数据传给页面
	 */
	@Override
	public MetaModelField getField4Import(String modelName, String fieldLabel) {
		// 首先校验获取mesage资源文件中的value值，若不存在信息提示

		String fieldMsgKey = MessageUtil.getJspMessageByValue(fieldLabel);
		// The label shown on the page is first mapped back to its message key, because the view
		// elements are matched on that key rather than on the displayed text; an unknown label
		// stops here before any file is opened.
		if (StringUtil.isNullOrEmpty(fieldMsgKey)) {
			throw new RMPRuntimeException(fieldLabel + "在消息文件jsp_message_zh_CN.properties中不存在，请联系管理员");		
		}
		SAXReader saxReader = new SAXReader();
		// 获取指定model对应的元数据文件路径
		String filePath = MetaModelLoader.getMetaConfigFilePathByModelName(modelName);
		MetaModelField field = new MetaModelField();
		try {
			InputStream inputStream = IoStreamUtil
					.getLocalInputStream(filePath);
			Document document = saxReader.read(inputStream);			
			XPath xpathSelector = DocumentHelper
					.createXPath("/metadata/model/field/view[@label='"+ fieldMsgKey+"']");
			List results = xpathSelector.selectNodes(document);
			//若元数据中不存在，则抛出错误信息
			if (results.isEmpty()){
				throw new RMPRuntimeException(fieldLabel + "与元数据模型" + modelName + ".meta.xml的视图label：" + fieldMsgKey + "不一致，请确认导入时未选错表或导出的excel模板标题未被修改");
			}
			// Only the first matching view is used when several fields share the same label key.
			Element viewElement=(Element)results.get(0);
			//若results非空，但viewElement为空
			if (viewElement == null) {
				throw new RMPRuntimeException(fieldLabel + "在元数据模型的view标签中未找到，请确认" + modelName + ".meta.xml文件格式有效");
			}
			Element fieldElement = viewElement.getParent();//获取view元素的parent，及field元素
			// Copies the field's attributes one by one; an attribute missing from the element
			// leaves null on the MetaModelField.
			field.setPropertyName(fieldElement.attributeValue(MetadataConstants.PROPERTY_NAME));
			field.setPropertyType(fieldElement.attributeValue(MetadataConstants.PROPERTY_TYPE));
			field.setDbcolumn(fieldElement.attributeValue(MetadataConstants.DB_COLUMN));
			field.setCurrDelimFlag(fieldElement.attributeValue(MetadataConstants.CURR_DELIM_FLAG));
			field.setIsBizKey(fieldElement.attributeValue(MetadataConstants.IS_BIZ_KEY));
			field.setIsFlag(fieldElement.attributeValue(MetadataConstants.IS_FLAG));
			field.setIsNotNull(fieldElement.attributeValue(MetadataConstants.IS_NOT_NULL));
			field.setIsPrimaryKey(fieldElement.attributeValue(MetadataConstants.IS_PRIMARYKEY));
			field.setIsUnique(fieldElement.attributeValue(MetadataConstants.IS_UNIQUE));
			field.setMaxlength(fieldElement.attributeValue(MetadataConstants.MAX_LENGTH));
			field.setMaxValue(fieldElement.attributeValue(MetadataConstants.MAXVALUE));
			field.setMinValue(fieldElement.attributeValue(MetadataConstants.MINVALUE));
			field.setMultiple(fieldElement.attributeValue(MetadataConstants.MULTIPLE));
			field.setRefModel(fieldElement.attributeValue(MetadataConstants.REF_MODEL));
			field.setRefType(fieldElement.attributeValue(MetadataConstants.REF_TYPE));
			field.setScale(fieldElement.attributeValue(MetadataConstants.SCALE));
			field.setUpdateFlag(fieldElement.attributeValue(MetadataConstants.UPDATE_FLAG));
			field.setUseFlag(fieldElement.attributeValue(MetadataConstants.USE_FLAG));
			// The view part carries only the six view attributes read here, and the returned field
			// gets no model reference.
			MetaModelFieldView view=new MetaModelFieldView();
			view.setType(viewElement.attributeValue(MetadataConstants.TYPE));
			view.setLabel(viewElement.attributeValue(MetadataConstants.LABEL));
			view.setValidator(viewElement.attributeValue((MetadataConstants.VALIDATOR)));
			view.setMaxValue(viewElement.attributeValue(MetadataConstants.MAXVALUE));
			view.setMinValue(viewElement.attributeValue(MetadataConstants.MINVALUE));
			view.setMultiple(viewElement.attributeValue(MetadataConstants.MULTIPLE));
			field.setView(view);
		} catch (RMPRuntimeException e) {
			e.printStackTrace();
			throw new RMPRuntimeException(e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			throw new RMPRuntimeException("getField4Import方法解析xml发生异常");
		}
		return field;
	}	


	/**
	 * <p>
	 * 函数说明：根据参数获取字段
	 * </p>
	 * @param params
	 * @return  模型字段
	 *
	 */
	@Override
	public MetaModelField getFieldByParams(Map<String, String> params) {
		// Expects the keys 'modelName' and 'propertyName' in params.
		String modelName = params.get(MODEL_NAME_ATTRIBUTE_IN_META);
		String propertyName = params.get(PROPERTY_NAME);
		SAXReader saxReader=new SAXReader();
		String filePath =  MetaModelLoader.getMetaConfigFilePathByModelName(modelName);
		MetaModelField field = new MetaModelField();
		try {
			InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
			Document document = saxReader.read(inputStream);
			// Scans every field element. When several carry the same propertyName, the last match
			// wins because the loop does not stop.
			List fields = document.selectNodes(FIELD_XPATH);		
			Iterator iterField = fields.iterator();
			while(iterField.hasNext()){
				Element fieldElement =  (Element)iterField.next();
				if(fieldElement.attributeValue(PROPERTY_NAME).equals(propertyName)){
					field = 	  MetaModelLoader.loadFieldWithView(fieldElement);
					// The owning model is loaded from the same file path and attached, so the
					// returned field carries its model.
					field.setModel( MetaModelLoader.loadMetaModel(filePath));
				}
				}
		} catch (DocumentException e1) {
			e1.printStackTrace();
			logger.info("读取指定位置xml文件出错，或者"+filePath+"路径下的xml文件不存在");
		}
		// With no matching propertyName, or after a logged read error, this is the blank field
		// built before the try.
		return field;
	}

	@Override
	public List<MetaModel> getMetaModelByModule(String moduleKey) {
		return null;
	}

	@Override
	public List<MetaModelField> getHiddenFieldByModel(MetaModel model) {
		return null;
	}

	@Override
	public List<MetaModelField> saveLoadFieldByModel(MetaModel model,
			String... otherUser) {
		// Delegates to the injected reader and passes otherUser through unchanged.
		return	 reader.addModelFieldByModel(model, otherUser);
	}
	
	/**
	 * <p>
	 * 函数说明：
	 * </p>
	 * 获取所有部署的和未部署的元数据模型列表
	 * @return
	 *
	 */	
	@Override
	public List<MetaModel> getMetaModelDeployed() {
		// Returns the list the loader builds for all models; no filtering by deploy state happens
		// here.
		return MetaModelLoader.getMetaModelAll();
	}

	public Page getMetaModelDeployedPaged(Map params, int pageNo, int pagesize) {
		return null;
	}

	/**
	 * <p>
	 * 函数说明：分页
	 * </p>
	 * @param params
	 * @param pageNo
	 * @param pagesize
	 * @return
	 *
	 */
		@Override
	public Page getMetaModelDeployedByPage(Map params,int pageNo, int pagesize) {
		Page page = new Page();
		List<MetaModel> allMetaModel = MetaModelLoader.getMetaModelAll();
		//获得查询名并匹配
		String modelName = (String)params.get("modelName");
		String tableName = (String)params.get("tableName");
		String comment = (String)params.get("comment");
		String deployFlag = (String)params.get("deployFlag");
		List<MetaModel> metaModelByParams = new ArrayList<MetaModel>();
		// Filtering runs only when at least one of the four criteria is non-empty; otherwise the
		// full list is returned at the end.
		if(!StringUtil.isNullOrEmpty(modelName) 
					|| !StringUtil.isNullOrEmpty(tableName) || !StringUtil.isNullOrEmpty(comment) 
					|| !StringUtil.isNullOrEmpty(deployFlag) ){
			// For each criterion, relParams records the matched value, 'notEqual' or 'none'. It is
			// keyed by the criterion's own text and overwritten for each model, so it only holds
			// the current model's results.
			Map<String,String> relParams = new HashMap<String,String>();
			for(MetaModel metaModel : allMetaModel){
				if(StringUtil.isNotNullOrEmpty(modelName)){
					// Name, table and comment match case-insensitively by substring after the
					// criterion is trimmed. For example, modelName ' emp' becomes 'emp', which is
					// contained in 'employee', the lowered form of 'Employee'.
					if(metaModel.getModelName().toLowerCase().contains(modelName.toLowerCase().trim())){
						relParams.put(modelName, metaModel.getModelName());
					}
					else{
						relParams.put(modelName, "notEqual");
					} 
				}
				else{
					relParams.put(modelName, "none");
				}
				
				if(StringUtil.isNotNullOrEmpty(tableName)){
					if(metaModel.getTableName().toLowerCase().contains(tableName.toLowerCase().trim())){
						relParams.put(tableName, metaModel.getTableName());
					}
					else{
						relParams.put(tableName, "notEqual");
					}
				}
				else{
					relParams.put(tableName, "none");
				}
				
				if(StringUtil.isNotNullOrEmpty(comment)){
					if(metaModel.getComment().toLowerCase().contains(comment.toLowerCase().trim())){
						relParams.put(comment, metaModel.getComment());
					}
					else{
						relParams.put(comment, "notEqual");
					}
				}
				else{
					relParams.put(comment, "none");
				}
				
				if(StringUtil.isNotNullOrEmpty(deployFlag)){
					// Unlike the other three, the deploy flag must equal the trimmed criterion
					// exactly, with case kept.
					if(metaModel.getDeployFlag().equals(deployFlag.trim())){
						relParams.put(deployFlag, metaModel.getDeployFlag());
					}
					else{
						relParams.put(deployFlag, "notEqual");
					}
				}
				else{
					relParams.put(deployFlag, "none");
				}
				//每个参数全部进行匹配后，任一参数集合为notEqual，不放入参数查询结果中
				if((!relParams.get(modelName).equals("notEqual"))&&(!relParams.get(tableName).equals("notEqual"))&&
					(!relParams.get(comment).equals("notEqual"))&&(!relParams.get(deployFlag).equals("notEqual"))){
					metaModelByParams.add(metaModel);
				}
				}
			// Only the filtered list is set; the page's other fields stay as a new Page leaves
			// them.
			page.setData(metaModelByParams);
		return page;
		}
		page.setData(allMetaModel);
		return page;
	}
	/**
	 * <p>
	 * 函数说明：通过类名获取元数据模型完整信息
	 * </p>
	 * @param className
	 * @return
	 *
	 */
	@Override
	public MetaModel getMetaModelByClassName(String className) {

		// Scans the registry entries in order and stops at the first whose className equals the
		// argument exactly.
		List<MetaConfig> metaConfig = MetaModelLoader.loadMetaConfigAll();
		String filePath = new String();
		Iterator iterClassName = metaConfig.iterator();			
		while(iterClassName.hasNext()){
			MetaConfig meta = (MetaConfig) iterClassName.next();
			//根据ClassName在MetaConfig中查询
			if(meta.getClassName().equals(className)){
				filePath = meta.getFile();
				break;
			}
		}
		// When no entry matches, the empty path is handed to the loader as is.
		return MetaModelLoader.loadMetaModelWithFieldView(filePath);
	}
	

	@Override
	public MetaModel getMetaModelByTableName(String tableName) {
		String filePath = new String();
		List<MetaConfig> metaConfig = MetaModelLoader.loadMetaConfigAll();
		Iterator iterTableName = metaConfig.iterator();	
		while(iterTableName.hasNext()){
			MetaConfig meta= (MetaConfig) iterTableName.next();
			// Same scan as the lookup by class name, but an unmatched table name returns null
			// instead of loading.
			if(meta.getTableName().equals(tableName)){
				filePath = meta.getFile();
				break;
				}
			}
		if(StringUtil.isNullOrEmpty(filePath)){
			return null;
		}
		else{
			return MetaModelLoader.loadMetaModelWithFieldView(filePath);
		}
		
	}
	@Override
	public MetaModel getMetaModelByClass(Class clazz) {
		// Uses the fully qualified name from Class.getName, so registry entries must store
		// className in that form to match.
		return getMetaModelByClassName(clazz.getName());
	}
	
	/**
	 * 获取元数据所有字段，包含视图
	 */
	@Override
	public List<MetaModelField> getFieldByModel(MetaModel model) {
		String tableName = model.getTableName();
		String className = model.getClassName();
		// A non-empty table name takes precedence, and the class name is used only when the table
		// name is empty. The argument is replaced by the fully loaded model.
		if(!StringUtil.isNullOrEmpty(tableName)){
		    model =  getMetaModelByTableName(tableName);
		}
		else{
			model =  getMetaModelByClassName(className);
		}
		return model.getFields();
	}

	@Override
	public void saveMetaModel(MetaModel model) {
		List<MetaModelField> fieldList = model.getFields();
		String statusColumn = model.getStatusColumn();
		// The status column is marked only when both it and the field list are set. Only the first
		// field whose propertyName equals it is changed, which is why the loop breaks.
		if(StringUtil.isNotNullOrEmpty(statusColumn)&&
				StringUtil.isNotNullOrEmpty(fieldList)){
			for (MetaModelField field : fieldList) {
				if(statusColumn.equals(field.getPropertyName())){
					//设置状态字段为 1 
					field.setAutogenFlag("1");
					field.setUseFlag("1");
					field.setAutogenType(MetadataConstants.AUTOGEN_TYPE_VLD_FLAG);
					break;
				}
			}
		}
		MetaConfig metaConfig = new MetaConfig();		
		metaConfig.setClassName(model.getClassName());
		// The model document path is derived from the model name: modelName 'Order' gives
		// 'metadata/Order.meta.xml'.
		metaConfig.setFile("metadata/"+model.getModelName()+".meta.xml");
		metaConfig.setModelName(model.getModelName());
		metaConfig.setTableName(model.getTableName());
		metaConfig.setDeployFlag(model.getDeployFlag());
		metaConfig.setComment(model.getComment());
		SAXReader saxReader=new SAXReader();
		// An empty path means the model is not registered yet, which selects the create branch;
		// otherwise both existing documents are edited.
		String filePath = MetaModelLoader.getMetaConfigFilePathByModel(model);
		try {
			if(StringUtil.isNullOrEmpty(filePath)){

				InputStream inputStream = IoStreamUtil.getLocalInputStream(META_CONFIG_PATH);
				Document document = saxReader.read(inputStream);			
				Element root = document.getRootElement();	
				// A new model first has a meta entry appended to the registry root and the
				// registry written. Then a fresh document with root metadata is built and written
				// to the derived path.
				MetaModelCreator.createMetaConfig(metaConfig,root);
				IoStreamUtil.outPutStream(document, META_CONFIG_PATH);		
				
				filePath=metaConfig.getFile();				
				Document newDocument=DocumentHelper.createDocument();
				Element metadata=newDocument.addElement("metadata");
				MetaModelCreator.creteMetaModel(model,metadata);
				IoStreamUtil.outPutStream(newDocument, filePath);
			}
			else{
				// Both documents are read before either is written. Each is then changed by
				// MetaModelCreator and written back to the place it was read from.
				InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
				Document newdocument = saxReader.read(inputStream);		
				InputStream inputS = IoStreamUtil.getLocalInputStream(META_CONFIG_PATH);
				Document document = saxReader.read(inputS);	
				MetaModelCreator.modifyMetaConfig(metaConfig,document);
				MetaModelCreator.modifyMetaModel(model,newdocument);
				IoStreamUtil.outPutStream(document, META_CONFIG_PATH);
				IoStreamUtil.outPutStream(newdocument, filePath);
			}

	} catch (DocumentException e1) {
		e1.printStackTrace();
		logger.info("读取指定位置xml文件出错，或者"+filePath+"路径下的xml文件不存在");
		throw new RMPRuntimeException("读取指定位置xml文件出错，或者"+filePath+"路径下的xml文件不存在");
	}

		
	}

	@Override
	public void removeMetaModel(MetaModel model) {
		//删除model之前先删除所有相关的实体trans文件		
		List<QueryTrans> qts = queryTransEngine.getQueryTransByModelName(model.getModelName());
		for (QueryTrans qt : qts) {
			transEngine.removeTrans(qt.getTransId());
		}
		SAXReader saxReader=new SAXReader();
		String modelName = model.getModelName();
		try {
			InputStream inputStream = IoStreamUtil.getLocalInputStream(META_CONFIG_PATH);
			Document document = saxReader.read(inputStream);	
			Element metaConfig = document.getRootElement();
			// Every meta entry whose modelName matches, not only the first, has its model file
			// deleted and its element removed from the registry root.
			List metas = document.selectNodes(META_NODE_XPATH);		
			Iterator iterMeta = metas.iterator();
			while(iterMeta.hasNext()){
				Element metaElement =  (Element)iterMeta.next();
				if(metaElement.attributeValue(MODEL_NAME_ATTRIBUTE_IN_META).equals(modelName)){
					String modelFilePath = metaElement.attributeValue(FILE_ATTRIBUTE_IN_META);
					IoStreamUtil.removeLocalFile(modelFilePath);
					metaConfig.remove(metaElement);			
				}
				}
			// The registry is written back even when no entry matched.
			IoStreamUtil.outPutStream(document, META_CONFIG_PATH);	
		} catch (DocumentException e) {
			// A read error is only printed, and by then the trans removals above have already
			// happened.
			e.printStackTrace();
		}
	}

	@Override
	public void saveMetaModelField(MetaModelField field) {
		
		SAXReader saxReader=new SAXReader();
		MetaModel model = field.getModel();
		String modelName = model.getModelName();
		String properytName = field.getPropertyName();
		// Choosing the valid-flag autogen type makes this field the model's status column and
		// saves the whole model first. saveMetaModel therefore marks the field and rewrites the
		// registry and model documents before this method reads the model file again.
		if(MetadataConstants.AUTOGEN_TYPE_VLD_FLAG.equals(field.getAutogenType())){//设置data status 为有效标志
			model.setStatusColumn(field.getPropertyName());
			this.saveMetaModel(model);
		}
		String filePath = MetaModelLoader.getMetaConfigFilePathByModelName(modelName);
		try {
			InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
			Document document = saxReader.read(inputStream);
			// For each field element whose propertyName matches, MetaModelCreator receives the
			// whole document and the field, not the matched element.
			List fields = document.selectNodes(FIELD_XPATH);		
			Iterator iterField = fields.iterator();
			while(iterField.hasNext()){
				Element fieldElement =  (Element)iterField.next();
				if(fieldElement.attributeValue(PROPERTY_NAME).equals(properytName)){
					fieldElement.getParent();
					MetaModelCreator.modifyMetaModelField(document,field);
				}
				}
			// The document is written back even when no field matched.
			IoStreamUtil.outPutStream(document, filePath);	
		} catch (DocumentException e1) {
			e1.printStackTrace();
			logger.info("读取指定位置xml文件出错，或者"+filePath+"路径下的xml文件不存在");
			throw new RMPRuntimeException("读取指定位置xml文件出错，或者"+filePath+"路径下的xml文件不存在");
		}
		
	
		
	}
	@Override
	public MetaModel getMetaModelByModelName(String modelName) {
		String filePath = new String();
		List<MetaConfig> metaConfig = MetaModelLoader.loadMetaConfigAll();
		Iterator iterModelName = metaConfig.iterator();			
		while(iterModelName.hasNext()){
			MetaConfig meta = (MetaConfig) iterModelName.next();				
			//根据ModelName在MetaConfig中查询
			if(meta.getModelName().equals(modelName)){
				filePath = meta.getFile();
				break;
			}
		}
		if(StringUtil.isNullOrEmpty(filePath)){
			throw new RMPRuntimeException("modelName:"+modelName +"对应元数据模型信息在metaConfig.xml中不存在，请检查modelName是否正确");
		}
		return MetaModelLoader.loadMetaModelWithFieldView(filePath);

	}
	@Override
	public MetaModel getMetaModelWithFieldAndView4Console(MetaModel example) {
		MetaModel metaModel = new MetaModel();
		String modelName = example.getModelName();
		String filePath = new String();
		// Takes the registry entry straight from the loader by model name; a null file, like an
		// empty one, leads to the exception below.
		MetaConfig metaConfig = MetaModelLoader.getMetaConfigByModelName(modelName);
		if(metaConfig.getFile()!=null){
			filePath = metaConfig.getFile();
		}
		if(StringUtil.isNullOrEmpty(filePath)){
			throw new RMPRuntimeException("modelName:"+example.getModelName() +"对应的元数据信息尚未发布或者元数据xml已被删除");
		}
		metaModel = MetaModelLoader.loadMetaModelWithFieldView(filePath);
		// The loaded model is checked as well, so a registered file that yields nothing is
		// reported with the same message.
		if(StringUtil.isNullOrEmpty(metaModel)){
			throw new RMPRuntimeException("modelName:"+example.getModelName() +"对应的元数据信息尚未发布或者元数据xml已被删除");
		}
		return metaModel;
	}
		@Override
	public MetaModel getMetaModelWithFieldUsedAndView(MetaModel example) {
		MetaModel metaModel = new MetaModel();
		List<MetaConfig> metaConfig = MetaModelLoader.loadMetaConfigAll();
		Iterator iterMetaConfig = metaConfig.iterator();	
		String modelName = example.getModelName();
		String className = example.getClassName();
		String filePath = new String();
		while(iterMetaConfig.hasNext()){
			MetaConfig meta = (MetaConfig) iterMetaConfig.next();
			// modelName is preferred whenever it is non-empty, and className is consulted only
			// when it is empty. The loop does not break, so with duplicate entries the last
			// matching entry's file is used.
			if(StringUtil.isNotNullOrEmpty(modelName)){
				//根据modelName在MetaConfig中查询
				if(meta.getModelName().equals(modelName)){
					filePath = meta.getFile();
				}
			}
			else if(StringUtil.isNotNullOrEmpty(className)){
				//根据ClassName在MetaConfig中查询
				if(meta.getClassName().equals(className)){
					filePath = meta.getFile();
				}				
			}
		}
		if(StringUtil.isNullOrEmpty(filePath)){
			throw new RMPRuntimeException("modelName:"+example.getModelName() +"对应的元数据信息尚未发布或者元数据xml已被删除");
		}		
		metaModel = MetaModelLoader.loadMetaModelwithUseFlag(filePath);
		return metaModel;
	}
	@Override
	public List<MetaModelField> getFieldUsedByModel(MetaModel model) {
		// Lookup priority is modelName, then tableName, then className. When all three are empty,
		// the argument's own field list is filtered.
		if(StringUtil.isNotNullOrEmpty(model.getModelName())){
			model =  getMetaModelByModelName(model.getModelName());
		}
		else if(StringUtil.isNotNullOrEmpty(model.getTableName())){
			model = getMetaModelByTableName(model.getTableName());
		}
		else if(StringUtil.isNotNullOrEmpty(model.getClassName())){
			model =  getMetaModelByClassName(model.getClassName());
		}
		List<MetaModelField> fields = model.getFields();
		//去掉用户未选择字段
		Iterator iterFields = fields.iterator();
		while(iterFields.hasNext()){
			MetaModelField field = (MetaModelField) iterFields.next();		
			if(!field.getUseFlag().equals("1")){
				iterFields.remove();
			}
		}
		return fields;
	}
	
	/**
	 * <p>函数说明：获取上传数据业务主键 </p>
	 * @param model
	 * @return
	 */
	@Override
	public List<MetaModelField> getBizFieldByModel(MetaModel model) {
		String tableName = model.getTableName();
		String className = model.getClassName();
		if(!StringUtil.isNullOrEmpty(tableName)){
		    model =  getMetaModelByTableName(tableName);
		}
		else{
			model =  getMetaModelByClassName(className);
		}
		List<MetaModelField> fields = model.getFields();
		// Collects into a new list, leaving the model's list untouched. A field qualifies only
		// when both useFlag and isBizKey are '1', and putting the constant first lets null flags
		// simply fail the test.
		List<MetaModelField> useFlagFields = new ArrayList<MetaModelField>();
		Iterator iterFields = fields.iterator();
		while(iterFields.hasNext()){
			MetaModelField field = (MetaModelField) iterFields.next();		
			if("1".equals(field.getUseFlag()) && "1".equals(field.getIsBizKey())) {
				useFlagFields.add(field);
			}
		}
		return useFlagFields;	
	}

	/**
	 * Each entry read from the registry is compared by modelName, matching entries are removed, and
	 * createMetaConfig appends the given meta to the root once.
	 */
	public void saveMetaConfig(MetaConfig meta) {
		String modelName = meta.getModelName();
		// The registry is read twice: once through the loader to check whether the model name is
		// already known, and once as a dom4j document to edit.
		List<MetaConfig> metaConfig = MetaModelLoader.loadMetaConfigAll();
		Iterator iterMetaConfig = metaConfig.iterator();
		SAXReader saxReader = new SAXReader();		
		InputStream inputStream = IoStreamUtil
				.getLocalInputStream(META_CONFIG_PATH);
		try {
			Document document = saxReader.read(inputStream);
	      	Element metaRoot = document.getRootElement();	
		while(iterMetaConfig.hasNext()){
			MetaConfig metaConfigList = (MetaConfig) iterMetaConfig.next();
			//比对当前类型的Model是否存在
			if(metaConfigList.getModelName().equals(modelName)){
				//直接将原结构删除后，再创建元素
				for (Object node : document.selectNodes(META_NODE_XPATH)) {
					Element metaConfigElement = (Element) node;
					if (modelName.equals(metaConfigElement.attributeValue(MODEL_NAME_ATTRIBUTE_IN_META))) {
						metaRoot.remove(metaConfigElement);
					}
				}
				
			}
			
		  }
		  // The new entry is appended whether or not an old one was removed, so saving an unknown
		  // model adds it.
		  MetaModelCreator.createMetaConfig(meta,metaRoot);
		  IoStreamUtil.outPutStream(document, META_CONFIG_PATH);	
		} catch (DocumentException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("保存MetaConfig.xml发生异常，请检查该文件是否存在");
		}
	}
	
	public void setQueryTransEngine(QueryTransEngine queryTransEngine) {
		this.queryTransEngine = queryTransEngine;
	}
	public void setTransEngine(TransEngine transEngine) {
		this.transEngine = transEngine;
	}
	/**
	 * <p>函数说明：移除元数据字段信息</p>
	 * @param params 参数列表
	 */
	@Override
	public void removeMetaModelFieldByparam(Map<String,String> params) {
	 
		// Expects the keys 'modelName' and 'propertyName' in params, the same keys that
		// getFieldByParams reads.
		String modelName =params.get(MODEL_NAME_ATTRIBUTE_IN_META);//modelName
		String propertyName = params.get(PROPERTY_NAME);//propertyName
		SAXReader saxReader=new SAXReader();
		String filePath = MetaModelLoader.getMetaConfigFilePathByModelName(modelName);
		InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
		try {
			Document document = saxReader.read(inputStream);
			Element metaConfig = document.getRootElement();

			// The first model child of the root holds the field elements selected below, so the
			// removal goes through it.
			Element modelElement = metaConfig.element(MODEL);
			// propertyName is bound as an XPath variable instead of being concatenated into the expression
			XPath xpathSelector = DocumentHelper
					.createXPath("/metadata/model/field[@propertyName=$propertyName]");
			SimpleVariableContext variables = new SimpleVariableContext();
			variables.setVariableValue("propertyName", String.valueOf(propertyName));
			xpathSelector.setVariableContext(variables);
			List results = xpathSelector.selectNodes(document);
			// Only the first matching field is removed. With no match, the document is still
			// written back unchanged.
			if(results!=null&&results.size()>0){
				Element element=(Element)results.get(0);
				modelElement.remove(element);
			}
			IoStreamUtil.outPutStream(document, filePath);
		} catch (DocumentException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("删除"+filePath+"中的字段发生异常，请检查该文件是否存在");
		}

		
	}
	/**
	 * <p>函数说明：载入字段视图信息 </p>
	 * @param field
	 */
	@Override
	public void loadMetaModelField(MetaModelField field){
		//遍历xml文件，根据modelName和propertyName对应获取到field，更新view节点信息
		SAXReader saxReader=new SAXReader();
		MetaModel model = field.getModel();
		String modelName = model.getModelName();
		field.getPropertyName();
		// The model document is found by the field's model name.
		String filePath = MetaModelLoader.getMetaConfigFilePathByModelName(modelName);
		//write to file
		try {
			InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
			Document document = saxReader.read(inputStream);
			Element rootElement = document.getRootElement();
			// MetaModelCreator works under the first model element of the root, and the document
			// it changes is then written back.
			Element fatherElement = rootElement.element(MODEL);
			MetaModelCreator.loadMetaModelField(fatherElement, field);
			IoStreamUtil.outPutStream(document, filePath);	
		} catch (DocumentException e1) {
			// A read failure is only logged and not rethrown, so the caller is not told that the
			// view was left unchanged.
			e1.printStackTrace();
			logger.info("读取指定位置xml文件出错，或者"+filePath+"路径下的xml文件不存在");
		}

		
	}
	
	
}
