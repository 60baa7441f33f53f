/*
 * Web action behind the console that manages metadata models stored as XML. It lists deployed
 * models as a page or as JSON, loads a model's columns from the database, edits and saves model
 * definitions, deploys models one at a time or in bulk, generates code with Spring/Struts XML
 * entries, and removes models. Methods that return a String set request attributes and return a
 * result name; the void methods write straight to the response or write nothing. All methods share
 * the three collaborators held in fields, which are obtained once when the action is built. A
 * repeated sequence saves a model, reads it back with fields and views, and saves that result
 * again through an engine obtained anew from the same factory.
 */
package com.valvito.rmplatform.components.console.web;

import com.valvito.rmplatform.components.codegen.CodeGenEngine;
import com.valvito.rmplatform.components.codegen.DBMetadataReader;
import com.valvito.rmplatform.components.codegen.MetaModelGenWrapper;
import com.valvito.rmplatform.components.codegen.SpringXmlGenEngine;
import com.valvito.rmplatform.components.codegen.StrutsXmlGenEngine;
import com.valvito.rmplatform.components.impl.codegen.DBMetadataReaderFactory;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngineFactory;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.service.RoleService;
import com.valvito.rmplatform.util.HttpUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;
import net.sf.json.util.PropertyFilter;

public class MetaModelXmlAction extends BaseAction{
	/**
	 * Engine used for every read and write of model XML in this action.
	 */
	private MetadataEngine metadataEngine = MetadataEngineFactory.getMetadataXmlService();
	/**
	 * Reader selected from the configured JDBC driver; here it is only used to list sequences for
	 * a schema.
	 */
	private DBMetadataReader dbReader =DBMetadataReaderFactory.getDBMetadataReaderByDriverClassName();
	/**
	 * Looked up by bean name from the application context when the action is constructed.
	 */
	private RoleService roleService = (RoleService) ContextHolder.getBean("roleService");
	/**
	 * Bound through the setter below; toForm, fieldList and save each declare a local modelName
	 * read from the request, which shadows this field.
	 */
	private String modelName;
	
	
	/**
	 * Rewrites stored view labels through the engine, then delegates to list() so the same paged
	 * list page is returned.
	 */
	public String reSaveViewLabel(){
		metadataEngine.saveMetaModelFieldViewLabelReload();
		return list();
	}

	/**
	 * 模型分页列表
	 * @return
	 */
	public String list(){
		// Page number defaults to 1 when the parameter is absent; pageSize is inherited from
		// BaseAction.
		int pageNo = HttpUtil.getInt(super.getHttpRequest(), "pageNo", 1);
		// Every request parameter is passed to the engine as a filter criterion.
		Map params = super.getRequestParams();
		//获取已经发布的模型，未发布的业务模型无意义
		Page page = metadataEngine.getMetaModelDeployedByPage(params, pageNo, pageSize);
		super.getHttpRequest().setAttribute("page", page);
		return "list";
	}

	/**
	 * 模型分页列表
	 */
	public void findAllMetaModelDeployed(){
		super.getHttpRequest();
		int pageNo = HttpUtil.getInt(super.getHttpRequest(), "pageNo", 1);
		Map params = super.getRequestParams();
		//获取已经发布的模型，未发布的业务模型无意义
		Page page = metadataEngine.getMetaModelDeployedByPage(params, pageNo, pageSize);
		// The current page's models become the JSON rows.
		List<MetaModel> metaModelList = page.getData();

		JSONObject resultObj = new JSONObject();
		JsonConfig config = new JsonConfig();
		// LENIENT makes json-lib drop cyclic references instead of throwing while serialising
		// model objects.
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		config.setJsonPropertyFilter(new PropertyFilter() {
			@Override
			public boolean apply(Object source, String name, Object value) {
				// In json-lib a filter returning true excludes the property, so only these five
				// properties reach the output; for example, a model's field list is left out.
				if(name.equals("modelName") || name.equals("className") ||  name.equals("comment") ||  name.equals("tableName") || name.equals("deployFlag")){
					return false;
				}
				return true;
			}
		});
		// Response shape is {"rows":[...],"total":n}, where total is the full match count rather
		// than the page size.
		resultObj.put("rows", JSONArray.fromObject(metaModelList,config));
		resultObj.put("total", page.getTotalCount());
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			// No content type is set here, and the writer is neither flushed nor closed by this
			// method.
			pw.write(resultObj.toString());
		} catch (IOException e) {
			// Write failures are only printed, so the client receives an empty or partial body.
			e.printStackTrace();
		}
	}
			
	/**
	 * 创建模型
	 * @return
	 */
	public String toAdd(){
		// The "isAdd" flag makes the shared detail page render in create mode.
		super.getHttpRequest().setAttribute("isAdd", "true");
		return "toDetail";
	}
	
	public String loadField(){
		super.getHttpRequest().setAttribute("isAdd", "true");
		List<MetaModelField> fields = null;
		// Model properties are bound from request parameters by BeanUtil.
		MetaModel model = (MetaModel) BeanUtil.getObject(getHttpRequest(), MetaModel.class);
		
		// The driver name decides which parameter names the other owner: "schema" by default,
		// "catalog" when the driver name contains "sqlserver".
		String driverClassName = MessageUtil.getSysMessage("jdbc.driverClassName");
		String otherUser = super.getHttpRequest().getParameter("schema");
		if(driverClassName != null && driverClassName.contains("sqlserver")){
			otherUser = super.getHttpRequest().getParameter("catalog");
		}
		// With no owner given, fields are loaded from the default owner; otherwise they are loaded
		// from the named schema or catalog.
		if(StringUtil.isNullOrEmpty(otherUser)){
			fields = metadataEngine.saveLoadFieldByModel(model);
		}else{
			//允许将其他用户的实体加入到平台中
			fields = metadataEngine.saveLoadFieldByModel(model,otherUser);
		}
		
		//注意这里从页面上加载的字段，字段类型肯定是英文的，指导xs文件中肯定也是英文的，这里重新查一遍显示出来的才是xml中的中文，
		//客制化和平台的不一样也是这里
		fields = metadataEngine.getFieldByModel(model);

		//添加后保存XML报的错误解决
		MetaModel param = new MetaModel(model.getModelName());
		// The read-back reflects the fields just stored, and that result is saved again through a
		// newly obtained engine.
		MetaModel modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
		MetadataEngine  metadataEngineDom4j = MetadataEngineFactory.getMetadataXmlService();
		metadataEngineDom4j.saveMetaModel(modelNew);

		//实体属于第1次创建状态
		if(!model.getClassName().contains("com.valvito.rmplatform")){
			// A model whose deploy flag is not "1" always gets entity code generated with
			// entityMapping set to "1".
			if(!"1".equals(model.getDeployFlag())){
				//重新从xml中读出最新的数据
				modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
				//实体生成代码
				MetaModelGenWrapper wrapper = new MetaModelGenWrapper(modelNew);
				Map<String, String> options = new HashMap<String, String>();
				options.put("entityMapping", "1");
				wrapper.setGenOptions(options);
				CodeGenEngine.genCode(wrapper);
			}else{
				// For an already deployed model, a non-empty entityMapping parameter skips
				// regeneration; the empty branch deliberately does nothing.
				String m = super.getHttpRequest().getParameter("entityMapping");
				if(StringUtil.isNotNullOrEmpty(m)){
				}else{
					//重新从xml中读出最新的数据
					modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
					//选择重新生成实体
					MetaModelGenWrapper wrapper = new MetaModelGenWrapper(modelNew);
					Map<String, String> options = new HashMap<String, String>();
					options.put("entityMapping", "1");
					wrapper.setGenOptions(options);
					CodeGenEngine.genCode(wrapper);
				}
			}
		}
		// The request-bound model is shown together with the field list re-read through
		// getFieldByModel.
		getHttpRequest().setAttribute("model", model);
		getHttpRequest().setAttribute("fields", fields);
		return "toDetail";
	}

	/**
	 * 打开字段编辑页面，编辑模型所有字段信息
	 * @return
	 */
	public String toForm(){
		String modelName = getHttpRequest().getParameter("modelName");
		
		MetaModel modelExample = new MetaModel();
		//根据名称获取XML模型的信息
		modelExample.setModelName(modelName);
		// Loads the model by name together with its fields and views for the edit form.
		MetaModel model = metadataEngine.getMetaModelWithFieldAndView4Console(modelExample);
		getHttpRequest().setAttribute("model", model);
		List<MetaModelField> fields = model.getFields();
		getHttpRequest().setAttribute("fields", fields);
		List<Role> roles = roleService.findRoleAll();
		getHttpRequest().setAttribute("roles", roles);
		
		// Sequences from the model's schema are offered as choices in the form.
		List<String> sequences = dbReader.getAllSequence(model.getSchema());
		super.getHttpRequest().setAttribute("sequences", sequences);
		
		String driverClassName = MessageUtil.getSysMessage("jdbc.driverClassName");
		// databaseName is only set for drivers containing "oracle" or "sqlserver"; other drivers
		// leave the attribute unset.
		if(driverClassName.contains("oracle")){
			super.getHttpRequest().setAttribute("databaseName", "oracle");
		}else if(driverClassName.contains("sqlserver")){
			super.getHttpRequest().setAttribute("databaseName", "sqlserver");
		}
		
		//是否启用国际化  
		getHttpRequest().setAttribute("i18n", MessageUtil.getSysMessage("meta.i18n","1"));
		return "toDetail";
		
	}
	
	/**
	 * 打开字段编辑页面，编辑模型所有字段信息
	 * @return
	 */
	public String fieldList(){
		String modelName = getHttpRequest().getParameter("modelName");
		// Reads the model by name through getMetaModelByModelName, not through the console variant
		// used by toForm.
		MetaModel model = metadataEngine.getMetaModelByModelName(modelName);
		// meta.i18n defaults to "1", so the model is re-saved unless the setting is exactly "0".
		if(!MessageUtil.getSysMessage("meta.i18n","1").equals("0")){//国际化使用
			MetadataEngine  metadataEngineDom4j = MetadataEngineFactory.getMetadataXmlService();
			//剔除脏数据
			metadataEngineDom4j.saveMetaModel(model);
		}
		getHttpRequest().setAttribute("model", model);
		List<MetaModelField> fields = model.getFields();
		getHttpRequest().setAttribute("fields", fields);
		// The field count is exposed to the page as pageConts.
		getHttpRequest().setAttribute("pageConts", fields.size());
		//是否启用国际化
		getHttpRequest().setAttribute("i18n", MessageUtil.getSysMessage("meta.i18n","1"));
		return "toFieldList";
	}
	/**
	 * @function 新增客制化结构模型
	 */
	public String save(){
		MetaModel model = (MetaModel) BeanUtil.getObject(getHttpRequest(), MetaModel.class);
		
		String moduleOld = super.getHttpRequest().getParameter("moduleOld");
		String module = super.getHttpRequest().getParameter("module");
		
		// The class is only relocated when an old module was submitted and differs from the new
		// one.
		if(StringUtil.isNotNullOrEmpty(moduleOld) && !module.equals(moduleOld)){

			String localAppRootPkg = MessageUtil.getSysMessage("localAppRootPkg"); 
			if(StringUtil.isNullOrEmpty(localAppRootPkg)){
				throw new RMPRuntimeException("sysconfig.properties文件中必须包含key：localAppRootPkg");
			}
			if(!model.getClassName().contains("com.valvito.rmplatform")){
				// Both slash styles become dots, so a path-style setting works as a package
				// prefix.
				localAppRootPkg = localAppRootPkg.replace("/", ".").replace("\\", ".");
				// Uses the first occurrence of "entity". For example, class "x.old.entity.Order"
				// with root "a/b" and module "sales" becomes "a.b.sales.entity.Order".
				int entityIndex = model.getClassName().indexOf("entity");
				if(entityIndex == -1){
					throw new RMPRuntimeException("className命名必须符合如下规则:"+localAppRootPkg+".模块关键字.entity.类名");
				}
				model.setClassName(localAppRootPkg+"."+module+"."+model.getClassName().substring(entityIndex));
			}else{
				// Platform classes keep their class name and only the module changes.
				model.setModule(module);
			}
		}
		
		String comment = model.getComment();//中文
		String commentNameOld = super.getHttpRequest().getParameter("commentNameOld");
		//修改了模型的[别名]，多语言文件也要修改
		if(StringUtil.isNotNullOrEmpty(commentNameOld) && !commentNameOld.equals(comment)){
			// The message file sits in a msg directory under the metadata config path.
			String localResourcePath = MetadataUtils.getMetadataConfigPath();
			String localJspMessageFile = localResourcePath + FSP + "msg" + FSP + MetadataConstants.META_DATA_PROPERTY_FILE; //实体多语言配置文件路径
			Map<String,String[]> props = new LinkedHashMap<String,String[]>();
			// Key is "model." plus the model name; for example, model Order gives "model.Order".
			String tableMessageKey = new StringBuilder("model.").append(model.getModelName()).toString();
			// The new comment is the first value written under that key.
			String[] ss = new String[]{comment, null};
			props.put(tableMessageKey, ss);
			MessageUtil.writeMessage(localJspMessageFile,props,null);
		}

		//从页面编辑了XML信息后，重新加载进去
		metadataEngine.saveMetaModel(model);
		// The table name is passed to the result page.
		super.getHttpRequest().setAttribute("tableName", model.getTableName());

		//添加后保存XML报的错误解决
		String modelName = super.getHttpRequest().getParameter("modelName");
		// The name for the read-back comes from the modelName request parameter, not from the
		// bound model.
		MetaModel param = new MetaModel(modelName);
		MetaModel modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
		MetadataEngine  metadataEngineDom4j = MetadataEngineFactory.getMetadataXmlService();
		metadataEngineDom4j.saveMetaModel(modelNew);
		return "toModelDetail";	
	}
	
	/**
	 * 发布实体，并按需生成实体代码
	 */
	public void deployToXml(){
		MetaModel model = (MetaModel) BeanUtil.getObject(getHttpRequest(), MetaModel.class);
		
		String moduleOld = super.getHttpRequest().getParameter("moduleOld");
		String module = super.getHttpRequest().getParameter("module");
		
		if(StringUtil.isNotNullOrEmpty(moduleOld) && !module.equals(moduleOld)){

			String localAppRootPkg = MessageUtil.getSysMessage("localAppRootPkg"); 
			if(StringUtil.isNullOrEmpty(localAppRootPkg)){
				throw new RMPRuntimeException("sysconfig.properties文件中必须包含key：localAppRootPkg");
			}
			if(!model.getClassName().contains("com.valvito.rmplatform")){
				localAppRootPkg = localAppRootPkg.replace("/", ".").replace("\\", ".");
				int entityIndex = model.getClassName().indexOf("entity");
				if(entityIndex == -1){
					throw new RMPRuntimeException("className命名必须符合如下规则:"+localAppRootPkg+".模块关键字.entity.类名");
				}
				model.setClassName(localAppRootPkg+"."+module+"."+model.getClassName().substring(entityIndex));
			}else{
				model.setModule(module);
			}
		}
		
		
		//已发布
		String deployFlagOld = model.getDeployFlag();
		// The submitted flag is kept in deployFlagOld before being forced to "1"; that old value
		// decides the generation below.
		model.setDeployFlag("1");
		metadataEngine.saveMetaModel(model);
		
		//实体生成代码
		 MetaModel param = new MetaModel(model.getModelName());
		 // Both generating branches re-read the model again before using it.
		 MetaModel modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
		 //实体属于第1次创建状态
		 if(!model.getClassName().contains("com.valvito.rmplatform")){
			 // A first-time deploy (old flag not "1") always generates entity code.
			 if(!"1".equals(deployFlagOld)){
					//重新从xml中读出最新的数据
					modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
					//实体生成代码
					MetaModelGenWrapper wrapper = new MetaModelGenWrapper(modelNew);
					Map<String, String> options = new HashMap<String, String>();
					options.put("entityMapping", "1");
					wrapper.setGenOptions(options);
					CodeGenEngine.genCode(wrapper);
				}else{
					// On a redeploy, a non-empty entityMapping parameter skips generation; the
					// empty branch does nothing.
					String m = super.getHttpRequest().getParameter("entityMapping");
					if(StringUtil.isNotNullOrEmpty(m)){
					}else{
						//重新从xml中读出最新的数据
						modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
						//选择重新生成实体
						MetaModelGenWrapper wrapper = new MetaModelGenWrapper(modelNew);
						Map<String, String> options = new HashMap<String, String>();
						options.put("entityMapping", "1");
						wrapper.setGenOptions(options);
						CodeGenEngine.genCode(wrapper);
					}
				}
		 }
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			// Writes a literal with an unquoted key, which a strict JSON parser would reject.
			pw.write("{msg:'实体已成功发布!'}");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 批量发布实体
	 */
	public void deployAll(){
		//获取复选框的值
		String model = super.getHttpRequest().getParameter("modelName2deploy");
		// Names are comma-separated; an empty parameter yields one empty name.
		String[] models = model.split(",");
		for(String modelName:models){
			MetaModel example = new MetaModel();
			example.setModelName(modelName);
            example = metadataEngine.getMetaModelWithFieldAndView4Console(example);

			List<MetaModelField> Fields = example.getFields();
            Iterator iterField = Fields.iterator();
            while(iterField.hasNext()) {
                MetaModelField field = (MetaModelField) iterField.next();
                //是否启用国际化
                if(!MessageUtil.getSysMessage("meta.i18n","1").equals("0")){
                    //列在多语言文件中key前缀
                    String columnViewMessageKey = new StringBuffer("field.").append(field.getPropertyName()).toString();
					// With i18n enabled, the label becomes the message key "field." plus the
					// property name; for example, orderNo gives "field.orderNo".
					field.getView().setLabel(columnViewMessageKey);
                }else{
					// With i18n disabled, the column comment is used directly as the label.
					field.getView().setLabel(field.getComment());
				}
            }//end of while
			//已发布
			example.setDeployFlag("1");
			// Each model is saved separately, and no response body is written.
			metadataEngine.saveMetaModel(example);
		}
	}
	
	/**
	 * 生成模型代码及相关配置
	 */
	public String codegen(){
		MetaModel modelExample = (MetaModel) BeanUtil.getObject(getHttpRequest(), MetaModel.class);
		// Platform classes are rejected before any generation happens.
		if(modelExample.getClassName().contains("com.valvito.rmplatform")){
			throw new RMPRuntimeException("平台系统实体，不提供代码生成功能，请使用平台提供的接口");
		}
		// All request parameters double as generation options; each XML step below runs only when
		// its option equals "1".
		Map<String, String> genOptions = super.getRequestParams();
		MetaModel model = metadataEngine.getMetaModelWithFieldAndView4Console(modelExample);
		MetaModelGenWrapper wrapper = new MetaModelGenWrapper(model);
		wrapper.setGenOptions(genOptions);
		// Source code is generated first, then the Spring and Struts XML registrations.
		CodeGenEngine.genCode(wrapper);
		//自动化部分：保存Spring XML各个配置
		String daoImpl = genOptions.get("daoImpl");
		String serviceImpl = genOptions.get("serviceImpl");
		String controllerCode = genOptions.get("controllerCode");
		if(StringUtil.isNotNullOrEmpty(daoImpl) && daoImpl.equals("1")){//[基础命名/生成Dao层路径查询部分] 自动化部分：保存applicationDao.xml中
			String path = SpringXmlGenEngine.BEAN_DAO_XML;
			// Registers the model's DAO in the Spring DAO configuration file.
			SpringXmlGenEngine.createApplicationDao(path, model);
		}
		
		if(StringUtil.isNotNullOrEmpty(serviceImpl) && serviceImpl.equals("1")){//[基础命名/生成Service层路径查询部分] 自动化部分：保存applicationService.xml中
			String path = SpringXmlGenEngine.BEAN_SERVICE_XML;
			// Registers the model's service in the Spring service configuration file.
			SpringXmlGenEngine.createApplicationService(path, model);
		}
		String actionCode = genOptions.get("actionCode");//自动化部分：创建action.xml文件
		if(StringUtil.isNotNullOrEmpty(actionCode) && actionCode.equals("1")){
			String path = StrutsXmlGenEngine.ACTION_XML;
			// Adds the model's action entries to the Struts action configuration file.
			StrutsXmlGenEngine.createaction_xml(path, model);
		}
		return "toModelDetail";

	}
	
	/**
	 * 删除模型(实体运维界面用)
	 */
	public void remove(){
		//获取复选框的值
		String model = super.getHttpRequest().getParameter("modelNames");
		// Names are comma-separated and each one is removed through the engine in turn; no
		// response body is written.
		String[] models = model.split(",");
		for(String modelName:models){
			MetaModel param = new MetaModel();
			param.setModelName(modelName);
			//删除此客制化实体
			metadataEngine.removeMetaModel(param);
		}
	}
	
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}
