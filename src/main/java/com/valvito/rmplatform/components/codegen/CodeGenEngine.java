/*
 * Generates source, mapping and JSP files for one metadata model by running FreeMarker templates
 * through CodeGenRender, choosing the templates from the option keys in the wrapper's genOptions.
 * First it swaps in any templates from the configured local template path. Then it resolves the
 * base output directories and walks the model's fields to find the logical key and fill in details
 * of referenced models. The shared static template paths hold across calls, and the field objects
 * are changed in place before any template sees them.
 */
package com.valvito.rmplatform.components.codegen;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngineFactory;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.IoStreamUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.util.Map;

/**
 * 代码生成引擎的core逻辑
 */
public class CodeGenEngine {

	/**
	 * Platform path separator, "\" on Windows and "/" elsewhere; used to build output paths and to
	 * split the manual query JSP path.
	 */
	private static String	FSP	                     = System.getProperty("file.separator");

	/**
	 * Template paths are classpath-relative, because CodeGenRender loads templates from the
	 * classpath root; all thirteen are static and writable, so an override stays in force for
	 * later calls in the same JVM.
	 */
	public static String	TEMPLATE_ENTITY_OR_MAPPING	= "com/valvito/rmplatform/components/codegen/template/entity.hbm.ftl";
	public static String	TEMPLATE_ENTITY	         = "com/valvito/rmplatform/components/codegen/template/entity.ftl";
	public static String	TEMPLATE_DAO_IMPL	     = "com/valvito/rmplatform/components/codegen/template/daoImpl.ftl";
	public static String	TEMPLATE_DAO_INTERFACE	 = "com/valvito/rmplatform/components/codegen/template/daoInterface.ftl";
	public static String	TEMPLATE_SERVICE_IMPL	 = "com/valvito/rmplatform/components/codegen/template/serviceImpl.ftl";
	public static String	TEMPLATE_SERVICE_INTERFACE= "com/valvito/rmplatform/components/codegen/template/serviceInterface.ftl";
	public static String	TEMPLATE_ACTION_CRUD	 = "com/valvito/rmplatform/components/codegen/template/actionCrud.ftl";
	public static String	TEMPLATE_CONTROLLER	 = "com/valvito/rmplatform/components/codegen/template/controller.ftl";
	public static String	TEMPLATE_JSP_FORM	     = "com/valvito/rmplatform/components/codegen/template/jspForm.jsp";
	public static String	TEMPLATE_JSP_DETAIL	     = "com/valvito/rmplatform/components/codegen/template/jspDetail.jsp";
	public static String	TEMPLATE_JSP_QUERY_METADATA	     = "com/valvito/rmplatform/components/codegen/template/jspQueryMetadata.jsp";
	public static String	TEMPLATE_CONTROLLER_META	     = "com/valvito/rmplatform/components/codegen/template/controllerMeta.ftl";
	public static String	TEMPLATE_JSP_QUERY	 = "com/valvito/rmplatform/components/codegen/template/jspQueryManual.jsp";

	/**
	 * 加载用户覆盖的模板
	 */
	private static void loadAppFtlToOverwrite() {
		// When localCodeTemplatePath is set, nine templates are taken from it; the controller,
		// controllerMeta, metadata query and manual query templates keep their defaults.
		String localSrcPath = MessageUtil.getSysMessage("localCodeTemplatePath");
		if (StringUtil.isNotNullOrEmpty(localSrcPath)) {
			TEMPLATE_ENTITY_OR_MAPPING = IoStreamUtil.getClasspathResourcePath(localSrcPath + "/entity.hbm.ftl");
			TEMPLATE_ENTITY = IoStreamUtil.getClasspathResourcePath(localSrcPath + "/entity.ftl");
			TEMPLATE_DAO_IMPL = IoStreamUtil.getClasspathResourcePath(localSrcPath + "/daoImpl.ftl");
			TEMPLATE_DAO_INTERFACE = IoStreamUtil.getClasspathResourcePath(localSrcPath + "/daoInterface.ftl");
			TEMPLATE_SERVICE_IMPL = IoStreamUtil.getClasspathResourcePath(localSrcPath + "/serviceImpl.ftl");
			TEMPLATE_SERVICE_INTERFACE = IoStreamUtil.getClasspathResourcePath(localSrcPath + "/serviceInterface.ftl");
			TEMPLATE_ACTION_CRUD = IoStreamUtil.getClasspathResourcePath(localSrcPath + "/actionCrud.ftl");
			TEMPLATE_JSP_FORM = IoStreamUtil.getClasspathResourcePath(localSrcPath + "/jspForm.ftl");
			TEMPLATE_JSP_DETAIL = IoStreamUtil.getClasspathResourcePath(localSrcPath + "/jspDetail.ftl");
		}
	}

	/** 生成代码 */
	public static void genCode(MetaModelGenWrapper modelWrapper) {
		// Overrides are reloaded on each call, before any template path is read.
		loadAppFtlToOverwrite();
		MetadataEngine metadataEngine = MetadataEngineFactory.getMetadataXmlService();
		String localProjectPath = MessageUtil.getSysMessage("localProjectPath");
		// Generation stops here, before any file is written, if localProjectPath is not
		// configured.
		if (StringUtil.isNullOrEmpty(localProjectPath)) {
			throw new RMPRuntimeException("sysconfig.properties中必须配置本地项目路径localProjectPath");
		}
		String localSrcPath = MetadataUtils.getSrcJavaPath();
		String localResourcePath = MetadataUtils.getMetadataConfigPath();
		String localJspPagePath = MetadataUtils.getJspPagePath();

		// Turns "/" into the platform separator and adds a trailing one, so "src/main/java"
		// becomes "src\main\java\" on Windows and can be prefixed directly to relative paths.
		localSrcPath = localSrcPath.replace("/", FSP) + FSP;
		localResourcePath = localResourcePath.replace("/", FSP) + FSP;
		localJspPagePath = localJspPagePath.replace("/", FSP) + FSP;

		try {
			// 初始化引用元模型对象
			String pk = null; // 逻辑主键
			// Only fields whose useFlag is "1" are examined; if several are marked as primary key,
			// the last one's property name becomes pk.
			for (MetaModelField field : (modelWrapper.getModel().getFields())) {
				if("1".equals(field.getUseFlag())) {
					if ("1".equals(field.getIsPrimaryKey())) {
						pk = field.getPropertyName();
					}
					// refType "2" marks the wrapper as having a referenced model even when the
					// metadata lookup below returns null.
					if ("2".equals(field.getRefType())) { // 代码，非关联展示
						modelWrapper.setHasRefModel(true);
						String refModelName = field.getRefModel();
						MetaModel refExamModel = new MetaModel();
						refExamModel.setModelName(refModelName);
						MetaModel refModelObj = metadataEngine.getMetaModelWithFieldAndView4Console(refExamModel);
						if (null != refModelObj) {
							field.setRefModelObj(refModelObj);
							// A referenced model needs either a primaryKey or a multiSql; with
							// neither, the whole generation fails with the class name in the
							// message.
							if (StringUtil.isNullOrEmpty(refModelObj.getPrimaryKey()) && StringUtil.isNullOrEmpty(refModelObj.getMultiSql())) {
								String className = refModelObj.getClassName();
								throw new RMPRuntimeException(className+"对应元数据模型的primaryKey不能为空");
							}
							// Short class name for templates, e.g. "com.x.User" gives "User"; a
							// class name without a dot leaves it unset.
							int idx = refModelObj.getClassName().lastIndexOf(".");
							if (idx != -1) {
								field.setRefModelClassShortName(refModelObj.getClassName().substring(idx + 1));
							}
							// A key property configured on the field is kept; otherwise the
							// referenced model's primaryKey is used, and the name property
							// likewise falls back to its uniqueNameColumn.
							if (StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())) { // 如果配置了外键名就用配置的
								field.setRefModelPkProp(field.getRefModelPkProp());
							} else {
								field.setRefModelPkProp(refModelObj.getPrimaryKey());
							}
							if (StringUtil.isNotNullOrEmpty(field.getRefModelNameProp())) { // 如果配置了名称就用配置的
								field.setRefModelNameProp(field.getRefModelNameProp());
							} else {
								field.setRefModelNameProp(refModelObj.getUniqueNameColumn());
							}
						}
					} else if ("1".equals(field.getRefType())) { // 关联展示字段
						// refType "1" fields are not resolved; their comment gets the referenced
						// model name appended, which templates then print.
						field.setComment(field.getComment() + "(关联数据字段:" + field.getRefModel() + ")");
					}
				}
			}

			// A model with no logical key is rejected unless it is built from multiSql.
			if (pk == null && StringUtil.isNullOrEmpty(modelWrapper.getModel().getMultiSql())) {
				throw new RMPRuntimeException("无逻辑主键，不能生成实体映射文件");
			}

			CodeGenRender render = new CodeGenRender();
			Map<String, String> genOptions = modelWrapper.getGenOptions();
			
			// 1生成实体代码
			if (StringUtil.isNullOrEmpty(modelWrapper.getModel().getMultiSql())) {
				// Entity class and its hbm mapping are generated together, and never for models
				// mapped to java.util.Map.
				if (genOptions.containsKey("entityMapping")
						&& !modelWrapper.getModel().getClassName().equals("java.util.Map")) {
					// 1.1生成实体代码
					render.render(modelWrapper, TEMPLATE_ENTITY, localSrcPath + modelWrapper.getEntityPath());
					render.render(modelWrapper, TEMPLATE_ENTITY_OR_MAPPING,
							localSrcPath + modelWrapper.getEntityHbmXmlPath());
				}
				// 2生成单表操作dao层代码
				if (genOptions.containsKey("daoImpl")) {
					render.render(modelWrapper, TEMPLATE_DAO_INTERFACE, localSrcPath + modelWrapper.getDaoPath());
					render.render(modelWrapper, TEMPLATE_DAO_IMPL, localSrcPath + modelWrapper.getDaoImpPath());
	
					// Spring configuration is produced only together with the DAO files.
					SpringXmlGenEngine.genCode(modelWrapper); // 生成spring配置代码
				}
				if (genOptions.containsKey("daoImpl_logic_delete")) {
				}
				// 3生成service层代码
				if (genOptions.containsKey("serviceImpl")) {
					render.render(modelWrapper, TEMPLATE_SERVICE_INTERFACE, localSrcPath + modelWrapper.getServicePath());
					render.render(modelWrapper, TEMPLATE_SERVICE_IMPL, localSrcPath + modelWrapper.getServiceImplPath());
				}
				// 4 生成action层代码
				if (genOptions.containsKey("actionCode")) {
					render.render(modelWrapper, TEMPLATE_ACTION_CRUD, localSrcPath + modelWrapper.getActionPath());
				}
				// 5生成controller代码
				if (genOptions.containsKey("controllerCode")) {
					render.render(modelWrapper, TEMPLATE_CONTROLLER, localSrcPath + modelWrapper.getControllerPath());
				}
				// 6生成jsp代码(含增改)
				if (genOptions.containsKey("jspForm")) {
					render.render(modelWrapper, TEMPLATE_JSP_FORM, localJspPagePath + modelWrapper.getJspFormPath());
				}
				// 7生成jsp详情代码
				if (genOptions.containsKey("jspDetail")) {
					render.render(modelWrapper, TEMPLATE_JSP_DETAIL, localJspPagePath + modelWrapper.getJspDetailPath());
				}
				if (genOptions.containsKey("jspQueryDefault")) {
				}
				if (genOptions.containsKey("jspEditQueryDefault")) {
				}
				// 10生成元数据查询jsp代码
				if (genOptions.containsKey("metadata_query")) {
					render.render(modelWrapper, TEMPLATE_JSP_QUERY_METADATA, localJspPagePath + modelWrapper.getJspQueryPath());
				}
				// 11生成手工查询jsp代码
				if (genOptions.containsKey("jspquery")) { 
					//jspquery重命名
					StringBuffer jspQueryPath = new StringBuffer();
					// Renames the query page to the query transaction id in the same folder, e.g.
					// with "/" as separator "sys/user/query.jsp" and id "T01" give
					// "sys/user/T01.jsp"; a path without a separator throws here and is reported
					// as a generation failure.
					jspQueryPath.append(modelWrapper.getJspQueryPath().substring(0, modelWrapper.getJspQueryPath().lastIndexOf(FSP)));
					jspQueryPath.append(FSP).append(modelWrapper.getQueryTrans().getTransId()).append(".jsp");
					// The wrapper is changed before rendering so the template sees the new path;
					// metadata_query above has already used the old one.
					modelWrapper.setJspQueryPath(jspQueryPath.toString());

					render.render(modelWrapper, TEMPLATE_JSP_QUERY, localJspPagePath + modelWrapper.getJspQueryPath());
				}
				if (genOptions.containsKey("metadata_EditQuery")) {
				}
			} else {
				// Models built from multiSql get only the entity class, with no mapping, DAO,
				// service or pages.
				if (genOptions.containsKey("entityMapping")
						&& !modelWrapper.getModel().getClassName().equals("java.util.Map")) {
					// 1.1生成实体代码
					render.render(modelWrapper, TEMPLATE_ENTITY, localSrcPath + modelWrapper.getEntityPath());
				}
			}
		} catch (RMPRuntimeException e) {
			// the model's own faults (no logical key, referenced model without key) reach the user
			throw e;
		} catch (Exception e) {
			// Other exceptions are wrapped with their message and cause; errors inside render are
			// printed there and never reach this point.
			e.printStackTrace();
			RMPRuntimeException ex = new RMPRuntimeException("代码生成失败:" + e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}
}
