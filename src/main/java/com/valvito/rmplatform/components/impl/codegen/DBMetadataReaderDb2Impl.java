/*
 * Builds table descriptions (MetaModel) for a DB2 database from its system catalog and JDBC
 * metadata, then stores them through the metadata engine and writes their display labels into a
 * message properties file. getAllTables lists the tables of a schema, leaving out those already
 * named in the meta config XML. saveTableToMetaModelXml turns one table into a model with fields,
 * keys, foreign-key references and default views, and it recursively saves any referenced table it
 * cannot find yet. addModelFieldByModel appends columns that are not yet in a model's config file.
 * Every method takes its schema from the first vararg, or else from the JDBC URL via
 * getCurrentUser, and opens its own connection that it closes in a finally block.
 */
package com.valvito.rmplatform.components.impl.codegen;

import com.valvito.rmplatform.components.codegen.DBMetadataReader;
import com.valvito.rmplatform.components.codegen.Sql2Java;
import com.valvito.rmplatform.components.impl.metadata.MetaModelLoader;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldView;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngineFactory;
import com.valvito.rmplatform.components.metadata.engine.MetadataTableDao;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.BeanUtils;
import com.valvito.rmplatform.util.IoStreamUtil;
import com.valvito.rmplatform.util.JdbcUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;

/**
 * DB2 implementation of the metadata reader. Several queries run only when the driver class name
 * contains "db2"; with another driver they throw, or return an empty or default result.
 */
public class DBMetadataReaderDb2Impl implements DBMetadataReader {

	private static final Log logger = LogFactory.getLog(DBMetadataReaderDb2Impl.class);

	/**
	 * Platform path separator. It joins the message-file path, and the same character is also
	 * stripped out of column comments.
	 */
	private static String FSP = System.getProperty("file.separator");

	/**
	 * These four connection settings are passed unchanged to JdbcUtil.getConnection.
	 * driverClassName is also checked for the substring "db2" before any catalog query runs.
	 */
	private String driverClassName;

	private String url;

	private String username;

	private String password;

	// web上下文环境
	public String contextPath;

	// 根包名
	public String rootPackageName;

	// 元数据表
	private MetadataTableDao metadataTableDao;

	// 当前线程中正在保存的表
	private static final ThreadLocal<Set<String>> savingTables = new ThreadLocal<Set<String>>() {
		// Each thread starts with its own empty set on its first get(). Recursive saves of
		// foreign-key targets therefore never see tables being saved on another thread.
		@Override
		protected Set<String> initialValue() {
			return new HashSet<String>();
		}
	};
	
	// 构造函数仅包内可见
	DBMetadataReaderDb2Impl() {
	}

	// 获取Connection
	private Connection getConnection() {
		// Opens a new connection on every call. The caller must close it, which every method here
		// does in a finally block.
		return JdbcUtil.getConnection(driverClassName, url, username, password);
	}

	// 获取当前数据库实例下所有的用户
	@Override
	public List<String> getAllUsers() {
		// Returns the names of user-owned schemas in ascending order. An empty list means the
		// catalog returned no rows.
		List<String> results = new ArrayList<String>();
		Connection con = getConnection();
		StringBuilder sql = new StringBuilder();
		// db2
		if (getDriverClassName().contains("db2")) {
			// ownertype 'U' limits the result to user schemas. Each name is trimmed before it is
			// added.
			sql = new StringBuilder("select c.name  from SYSIBM.SYSSCHEMATA c where c.ownertype='U'");
			sql.append(" order by c.name asc, c.create_time desc");
			PreparedStatement pstm = null;
			ResultSet rs = null;
			try {
				logger.debug("get all schema: " + sql.toString());
				pstm = con.prepareStatement(sql.toString());
				rs = pstm.executeQuery();
				String userName = null;
				while (rs.next()) {
					userName = rs.getString("name");
					results.add(userName.trim());
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RMPRuntimeException("获取当前数据库下所有schema时发生异常 ：" + e.getMessage());
			} finally {
				JdbcUtil.close(rs, pstm, con);
			}

		} else {
			// The finally block only covers the db2 branch, so the connection is closed here
			// before the exception is thrown.
			JdbcUtil.close(con);
			throw new RMPRuntimeException("当前数据库不是db2,请使用其他系统用户表的读取器");
		}
		return results;
	}

	// 获取该用户下所有表配置
	@Override
	public List<MetaModel> getAllTables(String tableNameParam, String... schemas) {
		// An empty schema vararg falls back to the schema parsed from the JDBC URL; only
		// schemas[0] is used.
		String schema;
		if (StringUtil.isNullOrEmpty(schemas)) {
			schema = this.getCurrentUser();
		} else {
			schema = schemas[0];
		}
		logger.debug("schema:" + schema);
		List<MetaModel> models = new ArrayList<MetaModel>();
		Connection con = this.getConnection();
		new SAXReader();
		// Tables already present in the meta config are excluded from the listing, so only tables
		// not yet configured are offered.
		List<String> deployedTableNames = getDeployedTableNames();
		// 已经配置中的表
		StringBuilder s = new StringBuilder();
		// Builds a quoted, comma-separated list for NOT IN. For example, names A and B give
		// 'A','B'. With no deployed tables the NOT IN clause is left out.
		if (deployedTableNames.size() > 0) {
			s.append("'");
			s.append(deployedTableNames.get(0));
			for (int i = 1; i < deployedTableNames.size(); i++) {
				s.append("','");
				s.append(deployedTableNames.get(i));
			}
			s.append("'");
		}
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT t.NAME TABLE_NAME,t.REMARKS COMMENTS, t.CREATOR OWNER FROM SYSIBM.SYSTABLES t");
		sql.append(" where CREATOR=?");
		// The name filter is optional. When it is present it becomes the second bind parameter.
		if (StringUtil.isNotNullOrEmpty(tableNameParam)) {
			sql.append("and t.name like ?");
		}
		if (s.length() > 0) {
			sql.append(" and t.name not in (" + s.toString() + ")");
		}
		sql.append(" order by t.NAME asc,t.ctime desc");
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			logger.debug(sql.toString());
			pstm = con.prepareStatement(sql.toString());
			pstm.setString(1, schema);
			if (StringUtil.isNotNullOrEmpty(tableNameParam)) {
				// The filter is trimmed, uppercased and wrapped for a contains match. For example,
				// " user " becomes "%USER%".
				pstm.setString(2, "%" + tableNameParam.trim().toUpperCase() + "%");
			}
			logger.debug("getAllOracleUserXmlsAsMetaModel:　" + sql);
			rs = pstm.executeQuery();
			String tableName = null;
			String comment = null;
			String owner = null;
			while (rs.next()) {
				tableName = rs.getString("TABLE_NAME");
				comment = rs.getString("COMMENTS");
				owner = rs.getString("OWNER");
				MetaModel m = new MetaModel();
				m.setTableName(tableName);
				if (StringUtil.isNullOrEmpty(comment)) {
					// A blank catalog remark is replaced by the default comment, so every listed
					// model has a comment.
					comment = MetadataConstants.COMMENT_DEFAULT;
				}
				m.setComment(comment);
				// 在多数据库schema的情况下，寄存owner
				m.setMultiSql(owner);
				models.add(m);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("获取当前用户" + schema + "下所有用户表时发生异常 ：" + e.getMessage());
		} finally {
			JdbcUtil.close(rs, pstm, con);
		}
		return models;
	}

	/**
	 * 从配置文件中获取已配置的表名
	 * 
	 * @return
	 */
	private List<String> getDeployedTableNames() {
		// Reads the meta config file and collects the table-name attribute of each configured
		// model node. An attribute that is missing is added as null. A parse failure is rethrown
		// as a runtime exception, and the stream is always closed.
		SAXReader saxReader = new SAXReader();
		List<String> deployedTableNames = new ArrayList<String>();
		InputStream in = null;
		try {
			in = IoStreamUtil.getLocalInputStream(MetadataConstants.META_CONFIG_PATH);
			Document document = saxReader.read(in);
			// 加载所有配置节点
			List meta = document.selectNodes(MetadataConstants.META_NODE_XPATH);
			for (Iterator iterMeta = meta.iterator(); iterMeta.hasNext();) {
				Element element = (Element) iterMeta.next();
				String tableName = element.attributeValue(MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_META);
				deployedTableNames.add(tableName);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("loadMetaConfigAll发生异常" + e.getMessage());
		} finally {
			IoStreamUtil.close(in);
		}
		return deployedTableNames;
	}

	// 保存多个用户表元数据配置
	@Override
	public void saveTablesToMetaModelXml(String[] tableNames, String... user) {
		// An empty or null array is rejected. Tables are saved one by one with the same schema
		// varargs. A failure stops the loop, and tables saved before it stay saved.
		if (StringUtil.isNullOrEmpty(tableNames)) {
			throw new RMPRuntimeException("至少要选择一张表");
		}
		for (String tableName : tableNames) {
			this.saveTableToMetaModelXml(tableName, user);
		}
	}

	// 保存一个用户表的元数据配置
	@Override
	public MetaModel saveTableToMetaModelXml(String tableName, String... schemas) {
		// Schema is schemas[0], or the URL schema when no vararg is given. Recursive calls for
		// referenced tables pass this schema along.
		String schema = null;
		if (StringUtil.isNullOrEmpty(schemas)) {
			schema = this.getCurrentUser();
		} else {
			schema = schemas[0];
		}
		logger.debug("schema:" + schema);

		// The dom4j metadata engine bean both persists the new model and looks up referenced
		// models by table name.
		MetadataEngine metadataEngineDom4j = (MetadataEngine) ContextHolder.getBean("metadataEngineDom4j");
		MetaModel model = new MetaModel();

		// 设置表名
		model.setTableName(tableName);
		// 设置表名中文注释
		String tableComment = null;
		// A missing or blank table remark becomes the default comment.
		tableComment = this.getTableComment(tableName, schema);
		if (StringUtil.isNullOrEmpty(tableComment)) {
			tableComment = MetadataConstants.COMMENT_DEFAULT;
		}

		// 拆分表名
		String tempTableName = tableName.toLowerCase();
		// 表名中下划线的个数
		int splitArgTimes = StringUtil.getIndexSum(tempTableName, "_");
		// 模块名
		String module = "";
		// 模块名和类名的分割模式说明
		String tableModuleIndex = MessageUtil.getSysMessage("tableModuleIndex");
		// The tableModuleIndex setting only changes tempTableName, and only in mode "2". The
		// module is worked out again below from tempTableName's first underscore, which overrides
		// what these branches assign.
		if (StringUtil.isNotNullOrEmpty(tableModuleIndex)) {
			// 1：1段代表module名 2：2段
			if ("1".equals(tableModuleIndex.trim())) {
				if (splitArgTimes > 1) {
					int firstIndex = tempTableName.indexOf("_");
					tempTableName = tableName.toLowerCase();
					module = tempTableName.substring(0, firstIndex);
				}
			} else if ("2".equals(tableModuleIndex.trim())) {
				if (splitArgTimes > 1) {
					int firstIndex = tempTableName.indexOf("_");
					if (firstIndex > 1) {
						// Mode "2" drops the first segment. For example, sys_user_role becomes
						// user_role, so the next step takes module "user" and leaves "role".
						tempTableName = tempTableName.substring(firstIndex + 1);
						firstIndex = tempTableName.indexOf("_");
						module = tempTableName.substring(0, firstIndex);
					}
				}
			} else {
				module = MetadataConstants.MODULE_DEFAULT;
			}

		} else {
			module = MetadataConstants.MODULE_DEFAULT;
		}
		// 表名的第一个下划线前为模块名
		int moduleIndex = tempTableName.indexOf("_");
		String modelName = "";
		String classShortName = "";
		if (moduleIndex != -1) {
			module = tempTableName.substring(0, moduleIndex).toLowerCase();
		} else {
			module = MetadataConstants.MODULE_DEFAULT;
		}
		// 去掉模块名部分
		tempTableName = tempTableName.substring(moduleIndex + 1);

		// The same remainder is camel-cased twice: with false for the model name and with true for
		// the short class name.
		modelName = BeanUtils.getCamelCaseString(tempTableName, false);
		classShortName = BeanUtils.getCamelCaseString(tempTableName, true);
		// Slashes in the root package become dots. For example, root com/acme with module sys
		// gives com.acme.sys.entity plus the short class name.
		model.setClassName(rootPackageName.replace("/", ".") + "." + module + ".entity." + classShortName);

		// 类的简单名
		model.setModelName(modelName);
		// 设置所属模块
		model.setModule(module);
		// 初始化部署标识
		model.setDeployFlag("0");

		// Insertion order is kept, so the table label key comes before the field keys when the
		// message file is written at the end.
		Map<String, String[]> props = new LinkedHashMap<String, String[]>();
		// 获取资源文件路径 msg
		String localResourcePath = MetadataUtils.getMetadataConfigPath();
		// 获取jsp的业务资源文件
		String localJspMessageFile = localResourcePath + FSP + "msg" + FSP + MetadataConstants.META_DATA_PROPERTY_FILE;
		// 分隔符为br选择br_and_comment
		String tableMessageKey = "model." + model.getModelName();
		props.put(tableMessageKey, new String[] { tableComment, "br_and_comment" });
		model.setComment(tableComment);

		Connection con = this.getConnection();
		// jdbc metadata
		ResultSet columnRs = null;
		List<String> pkNameList = new ArrayList<String>();
		try {
			// Marks the table as being saved on this thread before any reference is followed. A
			// cycle such as A to B to A therefore stops at B instead of recursing forever. The
			// finally block removes the mark.
			savingTables.get().add(tableName);
			DatabaseMetaData metaData = con.getMetaData();
			// 主键信息
			String catalog = metaData.getCatalogTerm();
			
			//当前用户schema
			model.setSchema(schema);
			model.setCatalog(catalog);
			
			// Column 4 of the JDBC primary-key result is COLUMN_NAME. Every key column is
			// collected, so composite keys work.
			columnRs = metaData.getPrimaryKeys(catalog, schema, tableName);
			while (columnRs.next()) {
				String pkname = columnRs.getString(4);
				pkNameList.add(pkname);
			}
			// 获取外键相关信息
			// key_column_name-> properties
			Map<String, Map<String, String>> fkInfoMap = this.getRelations(tableName, schema);

			List<MetaModelField> primaryKeyFields = new ArrayList<MetaModelField>();
			new ArrayList<MetaModelField>();
			// 循环列信息
			columnRs = metaData.getColumns(null, schema, tableName, "%");
			// 字段排序标志
			int orderFlag = 0;
			while (columnRs.next()) {

				MetaModelField field = new MetaModelField();
				field.setModel(model);
				// Column 6 of the JDBC column result is TYPE_NAME. It is stored as the field's
				// database type.
				String dbJdbcTypeName = columnRs.getString(6);
				// 列名
				String dbcolumn = columnRs.getString("COLUMN_NAME");
				int sqlType = columnRs.getInt("DATA_TYPE");
				String sqlTypeName = columnRs.getString("TYPE_NAME");
				// 注释
				columnRs.getString("REMARKS");
				// 默认值
				columnRs.getString("COLUMN_DEF");
				// 非空
				int nullableInt = columnRs.getInt("NULLABLE");
				// 长度
				int columnSize = columnRs.getInt("COLUMN_SIZE");
				// 精度
				int decimalDigits = columnRs.getInt("DECIMAL_DIGITS");

				// Maps the JDBC type, size and scale to a Java type name. A VARCHAR whose type
				// name is "date" is forced to java.sql.Date. A type name of "time" aborts the
				// whole save with an exception.
				String preferredJavaTypeName = Sql2Java.getPreferredJavaType(sqlType, columnSize, decimalDigits);
				if (sqlType == Types.VARCHAR && "date".equalsIgnoreCase(sqlTypeName)) {
					preferredJavaTypeName = "java.sql.Date";
				} else if (sqlType == Types.VARCHAR && "time".equalsIgnoreCase(sqlTypeName)) {
					throw new RMPRuntimeException("元数据引擎sqlserver版本尚不支持time类型字段");
				}
				// 字段注释，去除引号、分隔符和空格
				String columnCnName = this.getColumnComment(tableName, dbcolumn, schema);
				if (StringUtil.isNotNullOrEmpty(columnCnName)) {
					columnCnName = columnCnName.replace("\"", "").replace(FSP, "").replace("'", "").replace(" ", "");
				} else {
					columnCnName = MetadataConstants.COMMENT_DEFAULT;
				}
				// 1.dbcolumn
				field.setDbcolumn(dbcolumn);

				// 2.Property name
				String propertyName = BeanUtils.getCamelCaseString(dbcolumn, false);
				field.setPropertyName(propertyName);

				// Each property ending in "name" overwrites the previous one, so the last such
				// column becomes the model's unique name column.
				if (propertyName.toLowerCase().endsWith("name")) {
					model.setUniqueNameColumn(propertyName);
				}
				// 3.注释提取中文comment
				if (StringUtil.isNotNullOrEmpty(columnCnName)) {
					field.setComment(columnCnName);
				} else {
					field.setComment(MetadataConstants.COMMENT_DEFAULT);
				}
				// 4.设置propertyType（后续会被外键覆盖掉）
				field.setPropertyType(preferredJavaTypeName);
				// 5.数据库字段类型
				field.setDbtype(dbJdbcTypeName);
				// 6.字段长度
				field.setMaxlength(String.valueOf(columnSize));
				// 7.字段精度
				field.setScale(String.valueOf(decimalDigits));
				// 8.字段非空
				field.setIsNotNull(nullableInt == 1 ? "0" : "1");
				// 9.建立时间
				Date createTime = new Date();
				field.setCreateTime(createTime);

				// ============================================== 主键标记
				if (pkNameList.contains(dbcolumn)) {
					field.setIsPrimaryKey("1");
				}

				// ======================================= 外键/关联字段处理机制
				if (fkInfoMap.containsKey(field.getDbcolumn())) {
					Map<String, String> refInfo = fkInfoMap.get(field.getDbcolumn());
					// refType "2" marks the field as an association; this later turns its view
					// into a select box.
					field.setRefType("2");
					String pkTableName = refInfo.get("pkTableName");
					logger.debug("pkTableName is : " + pkTableName);
					// 因为外键实体是通过id表达的，所以去掉字段末尾的Id标志
					if (propertyName.toLowerCase().endsWith("id") || propertyName.toLowerCase().endsWith("_id")) {
						String temp = propertyName.replace("Id", "");
						field.setPropertyName(temp);
					}
					// When the referenced table already has a model, the field points to that
					// model's name and class. It keeps any PK property it already has, otherwise
					// it takes the referenced model's primary key.
					MetaModel modelRef = metadataEngineDom4j.getMetaModelByTableName(pkTableName);
					if (modelRef != null) {
						field.setRefModel(modelRef.getModelName());
						field.setPropertyType(modelRef.getClassName());
						if (StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())) {
							field.setRefModelPkProp(field.getRefModelPkProp());
						} else {
							field.setRefModelPkProp(modelRef.getPrimaryKey());
						}

						if (StringUtil.isNotNullOrEmpty(modelRef.getUniqueNameColumn())) {
							field.setRefModelNameProp(modelRef.getUniqueNameColumn());
						}
					} else {
						// Self reference: the field points to this model's own class. The PK
						// property comes from the referenced column name, camel-cased. The unique
						// name column is only known if a matching column came earlier in the loop.
						if (tableName.equals(pkTableName)) {
							// 自引用。
							field.setRefModel(model.getModelName());
							field.setPropertyType(model.getClassName());

							if (StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())) {
								field.setRefModelPkProp(field.getRefModelPkProp());
							} else {
								field.setRefModelPkProp(BeanUtils.getCamelCaseString(refInfo.get("pkColumnName"), false));
							}

							if (StringUtil.isNotNullOrEmpty(model.getUniqueNameColumn())) {
								field.setRefModelNameProp(model.getUniqueNameColumn());
							}
						} else if (!savingTables.get().contains(pkTableName)) {
							// 描述文件中不存在该配置文件，则新建立
							this.saveTableToMetaModelXml(pkTableName, schema);
							modelRef = metadataEngineDom4j.getMetaModelByTableName(pkTableName);
							if (modelRef != null) {
								field.setRefModel(modelRef.getModelName());
								field.setPropertyType(modelRef.getClassName());
								if (StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())) {
									field.setRefModelPkProp(field.getRefModelPkProp());
								} else {
									field.setRefModelPkProp(modelRef.getPrimaryKey());
								}

								if (StringUtil.isNotNullOrEmpty(modelRef.getUniqueNameColumn())) {
									field.setRefModelNameProp(modelRef.getUniqueNameColumn());
								}
							}
						}
					}
				}

				// 字段状态处理
				if (field.getDbcolumn().toLowerCase().indexOf("status") == -1 && field.getDbcolumn().toLowerCase().indexOf("flg") == -1
						&& field.getDbcolumn().toLowerCase().indexOf("flag") == -1) {
					// Flag is "1" when the lowercased column name contains status, flg or flag,
					// for example USER_STATUS; otherwise it is "0".
					field.setIsFlag("0");
				} else {
					field.setIsFlag("1");
				}
				// 字段生命周期
				field.setUseFlag("1");
				// 注释中包含有预留，则不启用
				if (field.getComment().indexOf("预留") != -1) {
					// For example, a comment containing 预留 marks the field as not in use ("0").
					field.setUseFlag("0");
				}
				// 创建默认视图
				MetaModelFieldView view = new MetaModelFieldView();
				// 按照字段属性类型设置queryMode,validator
				if (field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_STRING)) {
					// Query mode and view type follow the Java type. A type that matches no branch
					// leaves both unset here, and only the rules below can set them.
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
				} else if (field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_lONG)) {
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
				} else if (field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_INTEGER)) {
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
				} else if (field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_CURRENCY)) {
					field.setQueryMode(MetadataConstants.QUERY_MODE_BETWEEN);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
					view.setValidator(MetadataConstants.FIELD_VALIDATOR_CURRENCY);

				} else if (field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_DATE_OR_TIME)) {
					// The creation-time column gets a range query and a hidden, read-only view.
					// Other date/time columns get a date picker with date validation.
					if (field.getDbcolumn().equalsIgnoreCase(MetadataConstants.COLUMN_CREATE_TIME)) {
						field.setQueryMode(MetadataConstants.QUERY_MODE_BETWEEN);
						view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
						view.setIsReadonly("1");
					} else {
						field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
						view.setType(MetadataConstants.FIELD_VIEW_TYPE_DATE);
						view.setValidator(MetadataConstants.FIELD_VALIDATOR_DATE);
					}

				} else if (field.getPropertyType().equalsIgnoreCase("java.sql.Date")) {
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_DATE);
					view.setValidator(MetadataConstants.FIELD_VALIDATOR_DATE);
				}
				// 设置视图的type
				// 主键为id或uuid时，必须隐藏
				if ("1".equals(field.getIsPrimaryKey())
						&& (field.getDbcolumn().equalsIgnoreCase("id") || field.getDbcolumn().equalsIgnoreCase("uuid"))) {
					// Key columns named id or uuid are hidden, whatever type the earlier rules
					// gave them.
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
				}
				// 如果为关联属性，则为选择框
				if ("2".equals(field.getRefType())) {
					// This check runs after the hidden rule, so a foreign key named id still ends
					// up as a select.
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_SELECT);
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
				}
				view.setRequired(nullableInt == 1 ? "0" : "1");
				view.setModel(model);

				String columnViewMessageKey = "";
				// 使用字段名做键
				columnViewMessageKey = "field." + field.getPropertyName();
				// Message-key handling. With no existing message, field.<prop> is added. With an
				// existing message that differs and is not the default, the key becomes
				// field.<prop>1, for example field.userName1, so the old label is kept. With a
				// default old message, the same key is overwritten. With an equal message, nothing
				// is added.
				String oldMsg = MessageUtil.getMessage(columnViewMessageKey, "");
				// 如果找到，校验原来的内容是否一致
				if (StringUtil.isNotNullOrEmpty(oldMsg)) {
					// 与原来内容一致，不处理
					if (!oldMsg.equals(columnCnName) && columnCnName != null) {
						// 如果原来配置不是默认，则键后追加1
						if (!oldMsg.trim().equals(MetadataConstants.COMMENT_DEFAULT)) {
							columnViewMessageKey = columnViewMessageKey + "1";
							props.put(columnViewMessageKey, new String[] { field.getComment(), null });
						} else {
							// 如果原有的注释为默认值，则以表说明为准
							props.put(columnViewMessageKey, new String[] { field.getComment(), null });
						}
					}
				} else {
					props.put(columnViewMessageKey, new String[] { field.getComment(), null });
				}

				// meta.i18n defaults to "1". Only "0" stores the literal comment as the label;
				// otherwise the label is the message key, including any "1" suffix.
				if (MessageUtil.getSysMessage("meta.i18n", "1").equals("0")) {
					view.setLabel(field.getComment());
				} else {
					view.setLabel(columnViewMessageKey);
				}

				// Overwrites the required flag set above with isNotNull, which comes from the same
				// NULLABLE mapping and gives the same value.
				view.setRequired(field.getIsNotNull());
				orderFlag++;
				// Order flags start at 1 and follow the column order returned by getColumns.
				view.setOrderFlag(orderFlag);

				field.setView(view);
				// This list collects every column's field, not only key columns. The same list is
				// set on the model on every pass.
				primaryKeyFields.add(field);
				view.setField(field);
				// 设置List<Field>
				model.setFields(primaryKeyFields);
			}
			// Joins key properties with a leading comma, then drops it. For example, ",id,code"
			// becomes "id,code". A table without key columns gets no primary key set.
			StringBuffer pkString = new StringBuffer();
			for (MetaModelField pk : primaryKeyFields) {
				if ("1".equals(pk.getIsPrimaryKey())) {
					pkString.append(",").append(pk.getPropertyName());
				}
			}
			if (StringUtil.isNotNullOrEmpty(pkString.toString())) {
				try {
					// 设置多主键
					model.setPrimaryKey(pkString.substring(1));
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
			// load完了，保存到文件中去
			metadataEngineDom4j.saveMetaModel(model);
			MessageUtil.writeMessage(localJspMessageFile, props, null);
			return model;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("通过jdbc元数据读取主键、外键和字段时发生异常：" + e.getMessage());
		} finally {
			// The save mark is removed even on failure, so a later save of the same table on this
			// thread is not blocked.
			savingTables.get().remove(tableName);
			JdbcUtil.close(columnRs);
			JdbcUtil.close(con);
		}
	}

	// 获取某表的所有外建关联信息
	// 键
	// fkColumnName, properties
	// fkTableName:外建所在的表
	// fkColumnName:关联的字段名称
	// fkName:外建关系的名称
	// pkTableName:关联的表名
	// pkColumnName:与之对应的外建所在的字段名称PK_COLUMN_NAME
	@Override
	public Map<String, Map<String, String>> getRelations(String tableName, String... schemas) {
		// A blank table name is rejected before any connection is opened.
		if (StringUtil.isNullOrEmpty(tableName)) {
			throw new RMPRuntimeException("请指定要获取外键关联信息的系统表");
		}
		String schema = "";
		if (StringUtil.isNullOrEmpty(schemas)) {
			schema = this.getCurrentUser();
		} else {
			schema = schemas[0];
		}
		Map<String, Map<String, String>> columnFkInfos = new HashMap<String, Map<String, String>>();
		Connection con = this.getConnection();
		ResultSet importedKeyRs = null;
		try {
			DatabaseMetaData metaData = con.getMetaData();
			// One entry is stored per FK column. If a column appears in more than one imported-key
			// row, the last row read replaces the earlier ones.
			importedKeyRs = metaData.getImportedKeys(null, schema, tableName);
			while (importedKeyRs.next()) {
				Map<String, String> refInfo = new HashMap<String, String>();
				String fkTableName = importedKeyRs.getString("FKTABLE_NAME");
				String fkColumnName = importedKeyRs.getString("FKCOLUMN_NAME");
				String fkName = importedKeyRs.getString("FK_NAME");
				String pkTableName = importedKeyRs.getString("PKTABLE_NAME");
				String pkColumnName = importedKeyRs.getString("PKCOLUMN_NAME");
				refInfo.put("fkTableName", fkTableName);
				refInfo.put("fkColumnName", fkColumnName);
				refInfo.put("fkName", fkName);
				refInfo.put("pkTableName", pkTableName);
				refInfo.put("pkColumnName", pkColumnName);
				columnFkInfos.put(fkColumnName, refInfo);
			}
			importedKeyRs.close();
			return columnFkInfos;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("获取表： " + tableName + "外键时" + e.getMessage());
		} finally {
			JdbcUtil.close(importedKeyRs);
			JdbcUtil.close(con);
		}
	}

	// 向现有model当中加入新字段
	@Override
	public List<MetaModelField> addModelFieldByModel(MetaModel model, String... schemas) {
		// Unlike the other methods, this one checks for a given schema first. Either way it uses
		// schemas[0], or the URL schema when none is given.
		String schema;
		if (StringUtil.isNotNullOrEmpty(schemas)) {
			schema = schemas[0];
		} else {
			schema = getCurrentUser();
		}
		// The table name is uppercased for the catalog lookups. The model itself is not changed.
		String tableName = model.getTableName().toUpperCase();
		// New fields are registered with the XML engine from the factory, not the bean used by
		// saveTableToMetaModelXml.
		MetadataEngine mde = MetadataEngineFactory.getMetadataXmlEngine();
		Map<String, String[]> props = new LinkedHashMap<String, String[]>();
		// 获取资源文件路径 msg
		String localResourcePath = MetadataUtils.getMetadataConfigPath();
		// 获取jsp的业务资源文件
		String localJspMessageFile = localResourcePath + FSP + "msg" + FSP + MetadataConstants.META_DATA_PROPERTY_FILE;
		String tableComment = model.getComment();
		String tableMessageKey = "model." + model.getModelName();
		// 分隔符为br选择br_and_comment
		props.put(tableMessageKey, new String[] { tableComment, "br_and_comment" });
		List<MetaModelField> fields = new ArrayList<MetaModelField>();
		// 如果存在多sql，则通过该sql获取字段信息
		if (StringUtil.isNotNullOrEmpty(model.getMultiSql())) {
			Connection conn = this.getConnection();
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = conn.prepareStatement(model.getMultiSql());
				rs = ps.executeQuery();

				ResultSetMetaData rsmd = rs.getMetaData();
				int count = rsmd.getColumnCount();
				for (int i = 1; i <= count; i++) {
					int sqlType = rsmd.getColumnType(i);
					// 数据库字段类型
					String dbtype = rsmd.getColumnTypeName(i);
					int isNullable = rsmd.isNullable(i);
					// 精度
					int decimalDigits = rsmd.getScale(i);
					int columnSize = rsmd.getPrecision(i);
					String preferredJavaTypeName = Sql2Java.getPreferredJavaType(sqlType, columnSize, decimalDigits);
					String dbcolumn = rsmd.getColumnName(i);
					String propertyName = BeanUtils.getCamelCaseString(dbcolumn, false);
					// Only property names not yet found in the model's config file are added.
					// Columns that already exist are skipped and are not returned.
					if (!getModelFieldExists(model, propertyName)) {
						// 创建默认视图
						MetaModelFieldView view = new MetaModelFieldView();
						view.setModel(model);
						// In this branch the view order is the column's 1-based position in the
						// result set.
						view.setOrderFlag(i);
						view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
						MetaModelField field = new MetaModelField();
						String columnCnName = this.getColumnComment(tableName, dbcolumn);
						if (columnCnName != null) {
							field.setComment(columnCnName);
						} else {
							field.setComment("$待修改");
						}
						// 1.属性名
						field.setPropertyName(propertyName);
						// 2.数据库字段名
						field.setDbcolumn(dbcolumn);
						// 3.字段说明
						field.setComment(rsmd.getColumnLabel(i));
						field.setPropertyType(preferredJavaTypeName);
						// 5.数据库字段类型
						field.setDbtype(dbtype);
						// 6.字段长度
						field.setMaxlength(String.valueOf(columnSize));
						// 7.字段精度
						field.setScale(String.valueOf(decimalDigits));
						// 9.字段非空
						field.setIsNotNull(isNullable == 1 ? "0" : "1");
						// 10.所属模型
						field.setModel(model);
						// 11.添加精确查询
						field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
						// 12.使用标志
						field.setUseFlag("1");
						// 14.建立时间
						field.setCreateTime(new Date());
						// 13.view
						field.setView(view);
						view.setField(field);

						if (MessageUtil.getSysMessage("meta.i18n", "1").equals("0")) {
							view.setLabel(field.getComment());
						} else {
							String columnViewMessageKey = new StringBuffer("field.").append(field.getPropertyName()).toString();
							props.put(columnViewMessageKey, new String[] { field.getComment(), null });
							// The message file is rewritten once for each new field, and each
							// write carries every key collected so far.
							MessageUtil.writeMessage(localJspMessageFile, props, null);
							view.setLabel(columnViewMessageKey);
						}
						fields.add(field);
						// Adds the new field to the engine's loaded model, in addition to the
						// returned list.
						mde.loadMetaModelField(field);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				// ORA-00904 is rethrown as an invalid identifier; any other SQL error with its message.
				if (e.getMessage() != null && e.getMessage().indexOf("ORA-00904:") != -1) {
					throw new RMPRuntimeException("通过sql获取其字段时发生异常，请检查标识符字段是否有效");
				}
				throw new RMPRuntimeException("通过sql获取其字段时发生异常：" + e.getMessage());
			} finally {
				JdbcUtil.close(rs, ps, conn);
			}
		} else {
			List<String> pkNameList = new ArrayList<String>();
			new ArrayList<MetaModelField>();
			ResultSet columnRs = null;
			Connection conn = this.getConnection();
			try {
				DatabaseMetaData metaData = conn.getMetaData();
				// Column 4 of the primary-key result is COLUMN_NAME, as in
				// saveTableToMetaModelXml.
				columnRs = metaData.getPrimaryKeys(null, schema, tableName);
				while (columnRs.next()) {
					String pkname = columnRs.getString(4);
					pkNameList.add(pkname);
				}
				// 查看外键信息
				Map<String, Map<String, String>> fkInfoMap = this.getRelations(tableName, schema);
				/**
				 * 如果不是多sql，则使用系统内置的获取其字段方式（只取当前模型的）
				 */
				// 循环属性信息
				columnRs = metaData.getColumns(null, schema, tableName, "%");
				int orderFlag = 0;
				while (columnRs.next()) {
					MetaModelField field = new MetaModelField();
					field.setModel(model);
					String dbcolumn = columnRs.getString("COLUMN_NAME");
					String propertyName = BeanUtils.getCamelCaseString(dbcolumn, false);
					// Columns are matched against the config file by database column name, not
					// property name.
					if (!getModelFieldByColumnExists(model, dbcolumn)) {
						String dbJdbcTypeName = columnRs.getString(6);
						int sqlType = columnRs.getInt("DATA_TYPE");
						columnRs.getString("TYPE_NAME");
						// 注释
						columnRs.getString("REMARKS");
						// 默认值
						columnRs.getString("COLUMN_DEF");
						// 非空
						int nullableInt = columnRs.getInt("NULLABLE");
						
						int columnSize = columnRs.getInt("COLUMN_SIZE");
						// 精度
						int decimalDigits = columnRs.getInt("DECIMAL_DIGITS");
						String preferredJavaTypeName = Sql2Java.getPreferredJavaType(sqlType, columnSize, decimalDigits);
						// 字段注释，去除引号、分隔符和空格
						String columnCnName = 
							this.getColumnComment(tableName, dbcolumn, schema);
						// getColumnComment returns an empty string when no row matches. Only a
						// null becomes the default comment here, so an empty remark stays empty
						// after stripping.
						if (columnCnName == null) {
							columnCnName = MetadataConstants.COMMENT_DEFAULT;
						}
						columnCnName = columnCnName.replace("\"", "").replace(FSP, "").replace("'", "").replace(" ", "");
						// 1.dbcolumn
						field.setDbcolumn(dbcolumn);
						field.setPropertyName(propertyName);
						field.setComment(columnCnName);
						field.setPropertyType(preferredJavaTypeName);
						// 5.数据库字段类型
						field.setDbtype(dbJdbcTypeName);
						// 6.字段长度
						field.setMaxlength(String.valueOf(columnSize));
						// 7.字段精度
						field.setScale(String.valueOf(decimalDigits));
						// 9.字段非空
						field.setIsNotNull(nullableInt == 1 ? "0" : "1");
						// 10.建立时间
						Date createTime = new Date();
						field.setCreateTime(createTime);
						// 判断列是不是主键字段
						if (pkNameList.contains(dbcolumn)) {
							field.setIsPrimaryKey("1");
						}
						// ======================================= 外键/关联字段处理机制
						if (fkInfoMap.containsKey(field.getDbcolumn())) {
							Map<String, String> refInfo = fkInfoMap.get(field.getDbcolumn());
							field.setRefType("2");
							String pkTableName = refInfo.get("pkTableName");
							logger.debug("pkTableName is : " + pkTableName);
							// 属性名去掉末尾的Id后缀
							if (propertyName.toLowerCase().endsWith("id") || propertyName.toLowerCase().endsWith("_id")) {
								String temp = propertyName.replace("Id", "");
								field.setPropertyName(temp);
							}
							// The raw referenced table name is stored first and is replaced by the
							// model name only when a model is found or created.
							field.setRefModel(pkTableName);
							MetaModel modelRef = mde.getMetaModelByTableName(pkTableName);
							if (modelRef != null) {
								field.setRefModel(modelRef.getModelName());
								field.setPropertyType(modelRef.getClassName());
								logger.debug("modelRef.getClassName() is : " + modelRef.getClassName());
								// 设置refModel主键字段
								if (StringUtil.isNotNullOrEmpty(modelRef.getPrimaryKey())) {
									field.setRefModelPkProp(modelRef.getPrimaryKey());
								}
								// 设置refModel的nameColumn字段
								if (StringUtil.isNotNullOrEmpty(modelRef.getUniqueNameColumn())) {
									field.setRefModelNameProp(modelRef.getUniqueNameColumn());
								}
							} else {
								// 描述文件中不存在该配置文件，则新建立
								this.saveTableToMetaModelXml(pkTableName);
								modelRef = mde.getMetaModelByTableName(pkTableName);
								if (modelRef != null) {
									field.setRefModel(modelRef.getModelName());
									field.setPropertyType(modelRef.getClassName());
									// 设置refModel主键字段
									if (StringUtil.isNotNullOrEmpty(modelRef.getPrimaryKey())) {
										field.setRefModelPkProp(modelRef.getPrimaryKey());
									}
									// 设置refModel的nameColumn字段
									if (StringUtil.isNotNullOrEmpty(modelRef.getUniqueNameColumn())) {
										field.setRefModelNameProp(modelRef.getUniqueNameColumn());
									}
								}
							}
						}
						// Same flag rule as in saveTableToMetaModelXml: status, flg or flag in the
						// column name gives "1".
						if (field.getDbcolumn().toLowerCase().indexOf("status") == -1 && field.getDbcolumn().toLowerCase().indexOf("flg") == -1
								&& field.getDbcolumn().toLowerCase().indexOf("flag") == -1) {
							field.setIsFlag("0");
						} else {
							field.setIsFlag("1");
						}
						// 字段生命周期
						field.setUseFlag("1");
						field.getComment().indexOf("预留");
						// 创建默认视图
						MetaModelFieldView view = new MetaModelFieldView();
						if (field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_STRING)) {
							field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
						} else if (field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_lONG)) {
							field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
						} else if (field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_INTEGER)) {
							field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
						} else if (field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_CURRENCY)) {
							field.setQueryMode(MetadataConstants.QUERY_MODE_BETWEEN);
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
							view.setValidator(MetadataConstants.FIELD_VALIDATOR_CURRENCY);

						} else if (field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_DATE_OR_TIME)) {
							// The creation-time column is hidden, read-only and queried as a
							// range. Other date/time columns use a date view.
							if (field.getDbcolumn().equalsIgnoreCase(MetadataConstants.COLUMN_CREATE_TIME)) {
								field.setQueryMode(MetadataConstants.QUERY_MODE_BETWEEN);
								view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
								view.setIsReadonly("1");
							} else {
								field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
								view.setType(MetadataConstants.FIELD_VIEW_TYPE_DATE);
								view.setValidator(MetadataConstants.FIELD_VALIDATOR_DATE);
							}
						}
						// 设置视图的type，主键为uuid或id时隐藏
						if ("1".equals(field.getIsPrimaryKey())
								&& (field.getDbcolumn().equalsIgnoreCase("id") || field.getDbcolumn().equalsIgnoreCase("uuid"))) {
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
						}
						// 如果为关联属性，则为选择框
						if ("2".equals(field.getRefType())) {
							// Runs last, so an association always ends up as a select with exact
							// query mode.
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_SELECT);
							field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
						}
						view.setModel(model);
						if (MessageUtil.getSysMessage("meta.i18n", "1").equals("0")) {
							view.setLabel(field.getComment());
						} else {
							String columnViewMessageKey = new StringBuffer("field.").append(field.getPropertyName()).toString();
							props.put(columnViewMessageKey, new String[] { field.getComment(), null });
							view.setLabel(columnViewMessageKey);
						}
						view.setRequired(field.getIsNotNull());
						orderFlag++;
						view.setOrderFlag(orderFlag);
						field.setView(view);
						view.setField(field);
						mde.loadMetaModelField(field);
						// The message file is rewritten after each new field is loaded.
						MessageUtil.writeMessage(localJspMessageFile, props, null);
					}
					// This add is outside the existence check, so the result holds one field per
					// catalog column. Columns that already exist appear as bare fields with only
					// their model set.
					fields.add(field);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RMPRuntimeException("通过jdbc元数据读取字段时发生异常：" + e.getMessage());
			} finally {
				JdbcUtil.close(columnRs);
				JdbcUtil.close(conn);
			}
		}
		return fields;
	}

	// 获取列级注释
	@Override
	public String getColumnComment(String tableName, String columnName, String... schemas) {
		// Returns "" when no row matches or the driver is not DB2, so callers must check for empty
		// as well as null.
		String comments = "";
		String schema = "";
		if (StringUtil.isNotNullOrEmpty(schemas)) {
			schema = schemas[0];
		} else {
			schema = getCurrentUser();
		}

		Connection con = getConnection();
		String sql = "";
		if (getDriverClassName().contains("db2")) {
			sql = "select DISTINCT remarks";
			sql += " from SYSCAT.COLUMNS";
			sql += " where tabname= ?";
			sql += " and colname= ?";
			// The schema filter is only added when a schema is known, which keeps the bind
			// positions in line with the SQL text.
			if (StringUtil.isNotNullOrEmpty(schema)) {
				sql += " and TABSCHEMA= ?";
			}
			PreparedStatement psmt = null;
			ResultSet rs = null;
			try {
				logger.debug("getColumnComment: " + sql);
				psmt = con.prepareStatement(sql);
				psmt.setString(1, tableName);
				psmt.setString(2, columnName);
				if (StringUtil.isNotNullOrEmpty(schema)) {
					psmt.setString(3, schema);
				}
				rs = psmt.executeQuery();
				// With DISTINCT the query can still return several remarks; the last row read
				// wins.
				while (rs.next()) {
					comments = rs.getString("remarks");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RMPRuntimeException("通过表名和字段名称获取字段注释/说明时发生异常 " + e.getMessage());
			} finally {
				JdbcUtil.close(rs);
				JdbcUtil.close(psmt);
				JdbcUtil.close(con);
			}
		}
		return comments;
	}

	// 获得表注释
	@Override
	public String getTableComment(String tableName, String... schemas) {
		// Starts from the default comment, which is returned unchanged for non-DB2 drivers or when
		// no table row matches. A matching row with a null remark returns null.
		String comment = MetadataConstants.COMMENT_DEFAULT;
		String schema = "";
		if (StringUtil.isNotNullOrEmpty(schemas)) {
			schema = schemas[0];
		} else {
			schema = getCurrentUser();
		}
		// db2
		if (getDriverClassName().contains("db2")) {
			Connection con = getConnection();
			StringBuilder sql = new StringBuilder("select remarks from syscat.tables");
			// type 'T' limits the lookup to tables; a view with the same name returns the default
			// comment.
			sql.append(" where type = 'T' ");
			sql.append(" and TABNAME=?");
			if (StringUtil.isNotNullOrEmpty(schema)) {
				sql.append(" and TABSCHEMA=? ");
			}
			PreparedStatement psmt = null;
			ResultSet rs = null;
			try {
				logger.debug("getTableComment: " + sql);
				psmt = con.prepareStatement(sql.toString());
				psmt.setString(1, tableName);
				if (StringUtil.isNotNullOrEmpty(schema)) {
					psmt.setString(2, schema);
				}
				rs = psmt.executeQuery();
				while (rs.next()) {
					comment = rs.getString("remarks");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RMPRuntimeException("通过表名注释/说明时发生异常 " + e.getMessage());
			} finally {
				JdbcUtil.close(rs);
				JdbcUtil.close(psmt);
				JdbcUtil.close(con);
			}
		}
		return comment;
	}

	// 通过属性名，判断配置中是否存在字段
	private boolean getModelFieldExists(MetaModel model, String propertyName) {
		// Reads the model's own config file and looks for a field with this property name.
		SAXReader saxReader = new SAXReader();
		// 获取模型名
		String modelName = model.getModelName();
		String filePath = MetaModelLoader.getMetaConfigFilePathByModelName(modelName);
		new MetaModelField();
		InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
		try {
			Document document = saxReader.read(inputStream);
			// 查找匹配的字段节点
			XPath xpathSelector = DocumentHelper.createXPath("/metadata/model/field[@propertyName='" + propertyName + "']");
			List results = xpathSelector.selectNodes(document);
			if (results.size() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		// A parse failure returns true, so the column is treated as already present and is
		// skipped.
		return true;
	}

	// 通过数据库字段名，判断配置中是否存在字段
	private boolean getModelFieldByColumnExists(MetaModel model, String dbcolumn) {
		// Same check as getModelFieldExists, but it matches on the database column name.
		SAXReader saxReader = new SAXReader();
		// 获取模型名
		String modelName = model.getModelName();
		String filePath = MetaModelLoader.getMetaConfigFilePathByModelName(modelName);
		new MetaModelField();
		InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
		try {
			Document document = saxReader.read(inputStream);
			// 查找匹配的字段节点
			XPath xpathSelector = DocumentHelper.createXPath("/metadata/model/field[@dbcolumn='" + dbcolumn + "']");
			List results = xpathSelector.selectNodes(document);
			if (results.size() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		// As with the property check, a parse failure counts as existing.
		return true;
	}

	// 读取当前schema
	@Override
	public String getCurrentUser() {
		String url = this.getUrl();
		if (StringUtil.isNullOrEmpty(url)) {
			throw new RMPRuntimeException("获得sysconfig.properties中的jdbc.url为空");
		}
		// The schema is the text between the last '=' and the last ';', trimmed and uppercased.
		// For example, ...:currentSchema=app; gives APP. The URL must have a ';' after its last
		// '='.
		String schema = url.substring(url.lastIndexOf("=") + 1, url.lastIndexOf(";")).trim();
		return schema.toUpperCase();
	}

	public MetadataTableDao getMetadataTableDao() {
		return metadataTableDao;
	}

	public void setMetadataTableDao(MetadataTableDao metadataTableDao) {
		this.metadataTableDao = metadataTableDao;
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	/**
	 * The root package may use slashes; saveTableToMetaModelXml turns them into dots when building
	 * class names.
	 */
	public String getRootPackageName() {
		return rootPackageName;
	}

	public void setRootPackageName(String rootPackageName) {
		this.rootPackageName = rootPackageName;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	/**
	 * Catalog queries only run when this value contains the substring "db2".
	 */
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

	@Override
	public List<String> getAllSequence(String... schemas) {
		// The URL schema is parsed first even when a schema vararg is given, so an empty URL
		// throws either way.
		String schema = this.getCurrentUser();
		if(StringUtil.isNotNullOrEmpty(schemas)){
			schema = schemas[0];
		}
		List<String> results = new ArrayList<String>();
		Connection con = getConnection();
		StringBuilder sql = new StringBuilder();
		// db2
		if (getDriverClassName().contains("db2")) {
			// Lists user-owned sequences of one schema by name. The schema is uppercased before
			// binding, and a non-DB2 driver gets an empty list.
			sql = new StringBuilder("select sq.seqname seqname from sysibm.syssequences sq where sq.ownertype='U'");
			sql.append(" and sq.seqSchema=? ");
			sql.append(" order by sq.seqname ");
			PreparedStatement pstm = null;
			ResultSet rs = null;
			try {
				logger.debug("get all sequence: " + sql.toString());
				pstm = con.prepareStatement(sql.toString());
				pstm.setString(1, schema.toUpperCase());
				rs = pstm.executeQuery();
				String seqname = null;
				while (rs.next()) {
					seqname = rs.getString("seqname");
					results.add(seqname);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RMPRuntimeException("获取当前用户" + username + "下所有序列时发生异常 ：" + e.getMessage());
			} finally{
				JdbcUtil.close(rs,pstm,con);
			}

		}
		return results;
	}
}
