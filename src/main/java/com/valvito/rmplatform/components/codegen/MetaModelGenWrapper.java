/*
 * Derives, from one MetaModel, the package names, file names and relative output paths that code
 * generation needs for the entity, Hibernate mapping, DAO, service, action, web controller and JSP
 * layers. The constructor computes every derived string once, from the configured root package,
 * the model's module and its short class name. Later changes through setModel or the setters
 * replace single values and do not recompute the others. A few helpers compute on demand from the
 * current model's full class name and fields. The genOptions map, hasRefModel flag and queryTrans
 * are only stored and returned here.
 */
package com.valvito.rmplatform.components.codegen;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.MessageUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MetaModelGenWrapper {
	/**
	 * Paths use the platform separator, so the same model yields "sys\User.java"-style paths on
	 * Windows and "sys/User.java" on Unix.
	 */
	private static String FSP = System.getProperty("file.separator");
	
	private String localAppRootPkg;
	private String author;
	
	private MetaModel model;	
	
	private QueryTrans queryTrans;
	
	private String entityPkg;
	private String entityHbmXmlPkg;
	private String daoPkg;
	private String daoImpPkg;
	private String daoInterfaceClassName;
	private String daoImplClassName;
	
	private String servicePkg;
	private String serviceImplPkg;
	private String actionPkg;
	private String controllerPkg;
	/**
	 * voPkg and voPath are not derived by the constructor, so they stay null until their setters
	 * are called; the same holds for daoInterfaceClassName and serviceInterfaceClassName.
	 */
	private String voPkg;	
	private String jspDir;
	private String serviceInterfaceClassName;
	private String serviceImplClassName;

	private String entityPath;
	private String entityHbmXmlPath;
	private String daoPath;
	private String daoImpPath;
	private String servicePath;
	private String serviceImplPath;
	private String actionPath;
	private String controllerPath;
	private String voPath;	
	private String jspFormPath;
	private String jspDetailPath;
	private String jspQueryPath;	
	private String actionClassName;
	
	/**
	 * 是否有被其它实体引用的实体字段
	 */
	private boolean hasRefModel;
	
	/**
	 * Starts as an empty, non-null map, but setGenOptions can replace it with any map, including
	 * null.
	 */
	private Map<String, String> genOptions = new HashMap<String, String>();

	public MetaModelGenWrapper(MetaModel model) {
		// The configured root may be given with slashes, for example "com/valvito/demopkg", which
		// becomes "com.valvito.demopkg".
		localAppRootPkg = MessageUtil.getSysMessage("localAppRootPkg","com/valvito/demopkg").replace("/",".");
		author = MessageUtil.getSysMessage("author","AUTO_GEN");		
		this.model = model;
		// The check runs before anything is derived, so a model without a comment yields no
		// wrapper at all.
		if(model.getComment() == null){
			throw new RMPRuntimeException("表注释信息不能为空");
		}
		// A comment containing a dot is treated as a message key and replaced by its looked-up
		// text; this changes the caller's model object, not a copy held here.
		if(model.getComment().indexOf(".") != -1){
			model.setComment(MessageUtil.getMessage(model.getComment()));
		}	
		// These two names keep the ".java" suffix, for example "UserDaoImpl.java", unlike a plain
		// class name.
		this.daoImplClassName = model.getClassShortName()+"DaoImpl.java";
		this.serviceImplClassName = model.getClassShortName()+"ServiceImpl.java";
		// Packages follow root.module.layer. With module "sys", this gives
		// "com.valvito.demopkg.sys.entity".
		entityPkg = localAppRootPkg + "."+model.getModule()+".entity";
		entityHbmXmlPkg = localAppRootPkg  + "."+model.getModule()+".entity.map";
		daoPkg = localAppRootPkg + "."+model.getModule()+".dao";
		daoImpPkg = localAppRootPkg + "."+model.getModule()+".dao.impl";
		servicePkg = localAppRootPkg + "."+model.getModule()+".service";
		serviceImplPkg = localAppRootPkg + "."+model.getModule()+".service.impl";
		actionPkg = localAppRootPkg + "."+model.getModule()+".action";
		controllerPkg = localAppRootPkg + "."+model.getModule()+".web";
		// JSP paths sit under the bare module name rather than the package tree, so module "sys"
		// and class "User" give "sys/UserForm.jsp".
		jspDir = model.getModule();
		
		// The paths are relative and built by turning package dots into separators. With module
		// "sys" and class "User", this gives "com/valvito/demopkg/sys/entity/User.java" on Unix.
		entityPath =entityPkg.replace(".",FSP)+FSP+ model.getClassShortName()+".java";
		entityHbmXmlPath =entityHbmXmlPkg.replace(".",FSP)+FSP+ model.getClassShortName()+".hbm.xml";
		daoPath =daoPkg.replace(".",FSP)+FSP+ model.getClassShortName()+"Dao.java";
		daoImpPath = daoImpPkg.replace(".",FSP)+FSP+model.getClassShortName()+"DaoImpl.java";
		servicePath =servicePkg.replace(".",FSP)+FSP+model.getClassShortName()+"Service.java";
		serviceImplPath = serviceImplPkg.replace(".",FSP)+FSP+model.getClassShortName()+"ServiceImpl.java";
		actionPath =actionPkg.replace(".",FSP)+FSP+model.getClassShortName()+"Action.java";
		controllerPath =controllerPkg.replace(".",FSP)+FSP+model.getClassShortName()+"Controller.java";
		
		// Dotted package plus file suffix, for example
		// "com.valvito.demopkg.sys.action.UserAction.java", not a loadable class name.
		actionClassName = actionPkg + "."+model.getClassShortName()+"Action.java";
		
		jspFormPath = jspDir +FSP+model.getClassShortName()+"Form.jsp";	
		jspQueryPath = jspDir +FSP+model.getClassShortName()+"Query.jsp";
		jspDetailPath = jspDir +FSP+model.getClassShortName()+"Detail.jsp";		
	}
	public String getActionClassName() {
		return actionClassName;
	}

	public void setActionClassName(String actionClassName) {
		this.actionClassName = actionClassName;
	}
	/**
	 * 获取实体字段中需要导入的类型（不含java.lang下的类型）
	 */
	public Set<String> getAllImportTypes(){
		// A HashSet drops duplicate types and gives no particular order; a model with no fields
		// yields an empty set.
		Set<String> types = new HashSet<String>();
		for(MetaModelField field : model.getFields()){
			// The test is a substring match, so "java.lang.String" is skipped while
			// "java.util.Date" is kept.
			if(field.getPropertyType().indexOf("java.lang") == -1){
				types.add(field.getPropertyType());
			}
		}
		return types;
	}
	
	/**
	 * 获取实体所在模块标识
	 */
	public String getModuleKey(){
		String pkg = null;
		// Takes the last segment of the model's package; for "com.valvito.demopkg.sys.entity.User"
		// the package is "com.valvito.demopkg.sys.entity" and the result is "entity".
		int moduleSplitIndex = getPackage().lastIndexOf(".");
		// With a one-segment package such as "sys" in "sys.User", or no package at all, there is
		// no dot and the method returns null.
		if(moduleSplitIndex != -1){
			pkg = getPackage().substring(moduleSplitIndex + 1);
		}
		return pkg;
	}

	/**
	 * 获取当前Model名的包名
	 */
	private String getPackage() {
		String pkg = "";
		// A class name without a dot gives the empty string, which getModuleKey then turns into
		// null.
		int idx = model.getClassName().lastIndexOf(".");
		if (idx != -1) {
			pkg = model.getClassName().substring(0, idx);
		}
		return pkg;
	}
	
	public Map<String, String> getGenOptions() {
		return genOptions;
	}

	public void setGenOptions(Map<String, String> genOptions) {
		this.genOptions = genOptions;
	}

	public boolean isHasRefModel() {
		return hasRefModel;
	}

	public void setHasRefModel(boolean hasRefModel) {
		this.hasRefModel = hasRefModel;
	}



	public String getEntityPath() {
		return entityPath;
	}

	public void setEntityPath(String entityPath) {
		this.entityPath = entityPath;
	}

	public String getEntityHbmXmlPath() {
		return entityHbmXmlPath;
	}

	public void setEntityHbmXmlPath(String entityHbmXmlPath) {
		this.entityHbmXmlPath = entityHbmXmlPath;
	}

	public String getDaoPath() {
		return daoPath;
	}

	public void setDaoPath(String daoPath) {
		this.daoPath = daoPath;
	}

	public String getDaoImpPath() {
		return daoImpPath;
	}

	public void setDaoImpPath(String daoImpPath) {
		this.daoImpPath = daoImpPath;
	}

	public String getServicePath() {
		return servicePath;
	}

	public void setServicePath(String servicePath) {
		this.servicePath = servicePath;
	}

	public String getServiceImplPath() {
		return serviceImplPath;
	}

	public String getControllerPkg() {
		return controllerPkg;
	}

	public void setControllerPkg(String controllerPkg) {
		this.controllerPkg = controllerPkg;
	}

	public String getControllerPath() {
		return controllerPath;
	}

	public void setControllerPath(String controllerPath) {
		this.controllerPath = controllerPath;
	}

	public void setServiceImplPath(String serviceImplPath) {
		this.serviceImplPath = serviceImplPath;
	}
	public String getActionPath() {
		return actionPath;
	}
	public void setActionPath(String actionPath) {
		this.actionPath = actionPath;
	}
	
	public String getVoPath() {
		return voPath;
	}
	public void setVoPath(String voPath) {
		this.voPath = voPath;
	}
	public String getClassShortName() {
		// When the name has no dot, lastIndexOf gives -1 and substring(0) returns the whole name.
		// This reads model.getClassName(), while the constructor built its paths from
		// model.getClassShortName().
		int idx = model.getClassName().lastIndexOf(".");
		return model.getClassName().substring(idx + 1);
	}
	public String getEntityHbmXmlPkg() {
		return entityHbmXmlPkg;
	}
	public void setEntityHbmXmlPkg(String entityHbmXmlPkg) {
		this.entityHbmXmlPkg = entityHbmXmlPkg;
	}
	public MetaModel getModel() {
		return model;
	}
	/**
	 * Replacing the model leaves every package, path and class name built from the old model in
	 * place.
	 */
	public void setModel(MetaModel model) {
		this.model = model;
	}
	public String getEntityPkg() {
		return entityPkg;
	}
	/**
	 * Changing a package here does not update the matching path, so entityPath still points at the
	 * package computed in the constructor.
	 */
	public void setEntityPkg(String entityPkg) {
		this.entityPkg = entityPkg;
	}
	public String getActionPkg() {
		return actionPkg;
	}
	public void setActionPkg(String actionPkg) {
		this.actionPkg = actionPkg;
	}
	public String getDaoPkg() {
		return daoPkg;
	}
	public void setDaoPkg(String daoPkg) {
		this.daoPkg = daoPkg;
	}
	public String getDaoImpPkg() {
		return daoImpPkg;
	}
	public void setDaoImpPkg(String daoImpPkg) {
		this.daoImpPkg = daoImpPkg;
	}
	public String getServicePkg() {
		return servicePkg;
	}
	public String getJspDetailPath() {
		return jspDetailPath;
	}
	public void setJspDetailPath(String jspDetailPath) {
		this.jspDetailPath = jspDetailPath;
	}
	public void setServicePkg(String servicePkg) {
		this.servicePkg = servicePkg;
	}
	public String getServiceImplPkg() {
		return serviceImplPkg;
	}
	public void setServiceImplPkg(String serviceImplPkg) {
		this.serviceImplPkg = serviceImplPkg;
	}
	public String getVoPkg() {
		return voPkg;
	}
	public void setVoPkg(String voPkg) {
		this.voPkg = voPkg;
	}

	public String getJspFormPath() {
		return jspFormPath;
	}
	public void setJspFormPath(String jspFormPath) {
		this.jspFormPath = jspFormPath;
	}
	public String getJspQueryPath() {
		return jspQueryPath;
	}
	public void setJspQueryPath(String jspQueryPath) {
		this.jspQueryPath = jspQueryPath;
	}

	public String getDaoInterfaceClassName() {
		return daoInterfaceClassName;
	}
	public void setDaoInterfaceClassName(String daoInterfaceClassName) {
		this.daoInterfaceClassName = daoInterfaceClassName;
	}
	public String getServiceInterfaceClassName() {
		return serviceInterfaceClassName;
	}
	public void setServiceInterfaceClassName(String serviceInterfaceClassName) {
		this.serviceInterfaceClassName = serviceInterfaceClassName;
	}
	public String getServiceImplClassName() {
		return serviceImplClassName;
	}
	public void setServiceImplClassName(String serviceImplClassName) {
		this.serviceImplClassName = serviceImplClassName;
	}
	public String getDaoImplClassName() {
		return daoImplClassName;
	}
	public void setDaoImplClassName(String daoImplClassName) {
		this.daoImplClassName = daoImplClassName;
	}
	/**
	 * Stays null unless set, since the constructor never assigns it.
	 */
	public void setQueryTrans(QueryTrans queryTrans) {
		this.queryTrans = queryTrans;
	}
	public QueryTrans getQueryTrans() {
		return queryTrans;
	}
 
}
