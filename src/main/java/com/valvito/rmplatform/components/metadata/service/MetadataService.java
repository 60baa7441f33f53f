package com.valvito.rmplatform.components.metadata.service;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.exception.ServiceException;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Entry point for metadata-model operations: queries, import and export, saving and deleting, and
 * tree or combo data. Its implementations are looked up by bean name through
 * MetadataServiceFactory.
 */
public interface MetadataService {
	
	public MetaModel getMetaModel(String fileName);

	/**
	 * 获取所有excel模板文件
	 * @return
	 */
	public Map<String, File> getAllExcelModel();
	
	/**
	 * Resolves the entity class behind a metadata model name.
	 */
	public Class getClassByModelName(String modelName);
	
	/**
	 * 查询<br/>
	 * select c from Party c where c.partyName=?<br/>	
	 * @param trans
	 * @param params
	 * @param pageNo
	 * @param pageSize
	 * @param orderPropNames
	 * @param isAscs
	 * @param dataViewRights
	 * @return
	 */
	public Page query(QueryTrans trans, Map<String, Object> params, int pageNo, int pageSize, String[] orderPropNames, Boolean[] isAscs, String... dataViewRights);	
	
	/**
	 * 
	 * 介绍：分页查询，单个排序字段
	 * @param trans
	 * @param params
	 * @param pageNo
	 * @param pageSize
	 * @param orderPropName
	 * @param isAsc
	 * @param dataViewRights
	 * @return
	 */
	public Page query(QueryTrans trans, Map<String, Object> params, int pageNo, int pageSize, String orderPropName, Boolean isAsc, String... dataViewRights);
	/**
	 * 执行配置在元数据中的sql得到结果集<br/>	
	 * @param trans
	 * @param params
	 * @param pageNo
	 * @param pageSize
	 * @param orderPropNames
	 * @param isAscs
	 * @param dataViewRights
	 * @return
	 */
	public Page sqlQuery(QueryTrans trans, Map<String, Object> params, int pageNo, int pageSize, String[] orderPropNames, Boolean[] isAscs, String... dataViewRights);
	/**
	 * 查询<br/>
	 * select c from Party c where c.partyName=?<br/>
	 * 不带分页，直接返回结果list<br/>	
	 * @param trans
	 * @param params
	 * @param orderPropNames
	 * @param isAscs
	 * @param dataViewRights
	 * @return
	 */
	public List query(QueryTrans trans, Map<String, Object> params, String[] orderPropNames, Boolean[] isAscs, String... dataViewRights);	
	
	/**
	 * 不通过查询交易，直接按模型名查询，返回结果list
	 * @param modelName
	 * @param params
	 * @param orderPropNames
	 * @param isAscs
	 * @param dataViewRights
	 * @return
	 */
	public List query(String modelName, Map<String, Object> params, String[] orderPropNames, Boolean[] isAscs, String... dataViewRights);	
	
	/**
	 * 执行配置在元数据中的sql得到结果集<br/>	
	 * @param trans
	 * @param params
	 * @param orderPropNames
	 * @param isAscs
	 * @param dataViewRights
	 * @return
	 */
	public List sqlQuery(QueryTrans trans, Map<String, Object> params, String[] orderPropNames, Boolean[] isAscs, String... dataViewRights);
	
	/**
	 * 模型数据统计
	 * @param modelName
	 * @param args
	 * @return
	 */
	public Map<String, Object> getModelDataCount(String modelName, Map<String, String> args);
	
	/**
	 * 通用数据导入
	 * @param modelName
	 * @param fileName
	 * @return
	 */
	public String importData(String modelName, String fileName);
	
	/**
	 * 	通过表头，配置自动实现导入，同时可对中文描述尝试做code翻译
	 * @param modelName
	 * @param workbook
	 * @param params
	 * @param args
	 */
	public String importData(String modelName, HSSFWorkbook workbook, Map<String, Object> params,String... args) throws RMPException;
	
	/**
	 * 通用数据导出
	 * @param trans
	 * @param params
	 * @param orderPropNames
	 * @param isAscs
	 * @param columnNames
	 * @param fileName
	 * @return
	 */
	public InputStream exportData(QueryTrans trans, Map<String, Object> params, String[] orderPropNames, Boolean[] isAscs, String[] columnNames, String fileName);

	/**
	 * 父子结构的树
	 * @param trans
	 * @param params
	 * @param orderPropNames
	 * @param isAscs
	 * @param columnNames
	 * @param fileName
	 * @return
	 */
	public InputStream exportData2(QueryTrans trans, Map<String, Object> params, String[] orderPropNames, Boolean[] isAscs, String[] columnNames, String fileName);
	
	/**
	 * Exports into the given workbook instead of creating a new one.
	 */
	public InputStream exportData3(QueryTrans trans, HSSFWorkbook  workbook, Map<String, Object> params, String[] orderPropNames, Boolean[] isAscs, String[] columnNames, String fileName);
	
	/**
	 * 导出可导入的数据模板excel文件
	 * @param trans
	 * @param fileName
	 * @return
	 */
	public InputStream exportExcelTemplate(QueryTrans trans, String fileName);

	/**
	 * Writes the import template into the given workbook.
	 */
	public InputStream exportExcelTemplate3(QueryTrans trans, HSSFWorkbook workbook, String fileName);
	
	/**
	 * 查询<br/>
	 * select c from Party c where c.partyName=?<br/>	
	 * @param clazz
	 * @param params
	 * @param pageNo
	 * @param pageSize
	 * @param orderPropName
	 * @param isAsc
	 * @return
	 */
	public Page query(Class clazz, Map<String, Object> params, int pageNo, int pageSize, String orderPropName, Boolean isAsc);	

	/**
	 * 介绍：保存模型数据
	 * @param clazz
	 * @param params 表单数据
	 * @param options
	 * @return
	 */
	public Object saveModelData(Class clazz, Map<String, Object> params, Boolean... options) throws ServiceException;	

	/**
	 * 直接保存对象
	 * @param object
	 * @return
	 */
	public Object saveModelData(Object object);
	
	/**
	 * 删除模型数据
	 * @param clazz
	 * @param ids
	 * @param options
	 */
	public void removeEntityData(Class clazz, String[] ids, Boolean... options);	

	/**
	 * 批量删除
	 * @param clazz
	 * @param ids
	 * @param isVersion
	 * @param version,版本描述表的属性名
	 */
	public void removeEntityData(Class clazz, String[] ids,boolean isVersion, String version);
	
	/**
	 * 删除所有的模型数据
	 * @param clazz
	 * @param options
	 */
	public void removeAll(Class clazz, boolean... options);
	
	/**
	 * 返回查询交易
	 * @param modelName
	 * @return
	 */
	public QueryTrans getQueryTrans(String modelName);
	
	/**
	 * 返回表单唯一查询交易
	 * @param clazz
	 * @return
	 */
	public QueryTrans getQueryTransUnique(Class clazz);
	
	/**
	 * 获得表单所有非list字段信息
	 * @param modelName
	 * @return
	 */
	public List<MetaModelField> getFormField(String modelName);
	
	/**
	 * 查询多个实体
	 * @param entityClassName
	 * @param property_1
	 * @param title_1
	 * @param property_2
	 * @return
	 */
	public List<Object> getModelsObject(String entityClassName,
			String property_1, String title_1, String property_2);

	/**
	 * Returns the root object of a tree-shaped model.
	 */
	public Object getTreeModelRootObject(String entityClassName);

	/**
	 * Returns the root object together with the children held in the property childsName.
	 */
	public Object getTreeModelRootObjectAndChild(String entityClassName, String childsName);

	public Object getTreeModelRootObjectAndChild(String entityClassName, String childsShowProperty,
			String childsName);

	/**
	 * Supplies the rows for a combo grid over the entity, filtered by filterMap.
	 */
	public List getComboxGridData(String entityClassName, Map<String, String> filterMap, String pkPropName, boolean refType);
	
	/**
	 * 带条件获取根节点
	 * @param entityClassName
	 * @param rootKey
	 * @param rootValue
	 * @return
	 */
	public List<Object> getTreeModelRootListObject(String entityClassName,String rootKey,String rootValue);
	
	/**
	 * 带条件获取根节点的子节点
	 * @param entityClassName
	 * @param rootKey
	 * @param rootValue
	 * @param childKey
	 * @param childValue
	 * @return
	 */
	public List<Object>  getTreeModelRootListObjectAndChild(String entityClassName,String rootKey,String rootValue,String childKey,String childValue);
	
	/**
	 * 带条件获取根节点的子节点
	 * @param entityClassName
	 * @param rootKey
	 * @param rootValue
	 * @param childKey
	 * @return
	 */
	public List<Object> getTreeModelRootListObjectAndChild(String entityClassName,String rootKey,String rootValue,String childKey);

	/**
	 * Returns the tree roots without a filter condition.
	 */
	public List<Object> getTreeModelRootListObject(String entityClassName);
	
	public List<Object> getTreeModelRootListObjectAndChild(String entityClassName,String childKey,String childValue);
	
	public List<Object> getTreeModelRootListObjectAndChild(String entityClassName,String childKey);
	
	/**
	 * Audits the data of the given class, using the request parameters.
	 */
	public void auditData(Class clazz, Map<String, String> params);

	/**
	 * Tells whether the current user may access the entity with this id.
	 */
	public boolean checkPermission(Class clazz, Serializable id);
	
}
