package com.valvito.rmplatform.components.codegen;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;

import java.util.List;
import java.util.Map;

/**
 * 元数据库取值接口
 */
public interface DBMetadataReader {

	/**
	 * 获取所有的库实例, eg. [orcl, aa, bb]
	 */
	public List<String> getAllUsers();

	/**
	 * 获取所有的表(名), eg. [SYS_User, SYS_Role]
	 * 
	 * @param ownerName 库实例名
	 * @param excludePatten 排除表的正则表达式,eg. .*[e|E]mp.*
	 */
	public List<MetaModel> getAllTables(String ownerName, String... excludePatten);
	
	/**
	 * 获取所有用户的序列
	 * @param ownerNames
	 */
	public List<String> getAllSequence(String... ownerNames);
	
	/**
	 * 获取表的注解
	 * @param tableName
	 * @param ownerName
	 */
	public String getTableComment(String tableName, String... ownerName);
	
	/**
	 * 获取注解
	 * 
	 * @param tableName
	 * @param coulmnName
	 * @param ownerName
	 */
	public String getColumnComment(String tableName, String coulmnName, String ...ownerName);
	
	/**
	 * 获取某表的关联表及逻辑字段的键值对
	 * @param tabName
	 * @param ownerName
	 */
	public Map<String, Map<String, String>> getRelations(String tabName, String... ownerName);
	
	/**
	 * 获取当前用户
	 */
	public String getCurrentUser();
	
	/**
	 * 批量写入模型化xml
	 * @param modelNames
	 * @param ownerNames
	 */
	public void saveTablesToMetaModelXml(String [] modelNames,String ... ownerNames);
	
	/**
	 * 写入元数据配置文件
	 * 生成元数据配置(基本信息+模型)
	 * @param modelName
	 * @param ownerNames
	 */
	public MetaModel saveTableToMetaModelXml(String modelName,String ... ownerNames);
	
	/**
	 * 根据传来的单基本信息钟拿到models信息,生成模型配置文件
	 * @param model
	 * @param ownerNames
	 */
	public List<MetaModelField> addModelFieldByModel(MetaModel model, String... ownerNames);
}
