/*
 * Reads SQL Server catalog data over JDBC and turns user tables into MetaModel entries for the
 * metadata engine. getAllTables lists user tables with their descriptions, getAllUsers lists
 * non-system databases, and getTableComment and getColumnComment fetch single descriptions.
 * saveMetaModelInfoWithFieldsGen builds a full model: it derives module and class names from the
 * table name, reads keys and columns through DatabaseMetaData, maps each column to a field and
 * view, then saves the model through the metadataEngineDom4j bean and writes label messages. Every
 * query opens its own connection through getConnection and closes it before returning. A
 * per-thread set of tables being built keeps foreign-key recursion from looping.
 */
package com.valvito.rmplatform.components.impl.codegen;

import com.valvito.rmplatform.components.codegen.DBMetadataReader;
import com.valvito.rmplatform.components.codegen.Sql2Java;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldView;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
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
import java.sql.SQLException;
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
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * SQLServer 获取数据库元数据信息实现类
 * 
 */
public class DBMetadataInfoReaderSQLServerImpl implements DBMetadataReader {

	private static final Log logger = LogFactory
			.getLog(DBMetadataInfoReaderOracleImpl.class);
	/**
	 * Platform file separator; used to build the message file path and stripped out of column
	 * comments.
	 */
	private static String FSP = System.getProperty("file.separator");
	private static String TAB_COMMENTS = "user_tab_comments";
	/**
	 * JDBC settings passed to JdbcUtil.getConnection on every query; username also serves as the
	 * default database (catalog) name and is compared against sa.
	 */
	private String driverClassName;
	private String url;
	private String username;
	private String password;
	public String contextPath;
	/**
	 * Base package for generated class names; any '/' in it is turned into '.' when the class name
	 * is built.
	 */
	public String rootPackageName;

	private MetadataTableDao metadataTableDao;

	/**
	 * Names of the tables whose models are being built on the current thread. A name is added
	 * before the metadata reads and removed in a finally block, so a foreign-key cycle such as A
	 * to B to A stops at the second visit instead of recursing without end. initialValue gives
	 * each thread its own empty set on first use.
	 */
	private static final ThreadLocal<Set<String>> TABLES_IN_PROGRESS = new ThreadLocal<Set<String>>() {
		@Override
		protected Set<String> initialValue() {
			return new HashSet<String>();
		}
	};

	/** get all table for current user */
	@Override
	public List<MetaModel> getAllTables(String tableNameParam, String... otherUser) {
		logger.debug(new StringBuilder("user:").append(otherUser).toString());
		// The first otherUser entry names the database whose tables are listed; without one, the
		// login name is used.
		String currentUser;
		if (StringUtil.isNullOrEmpty(otherUser)){
			currentUser = this.getUsername();
		}else{
			currentUser = otherUser[0];
		}

		List<MetaModel> models = new ArrayList<MetaModel>();
		SAXReader saxReader = new SAXReader();
		List<String> deployedTableNames = new ArrayList<String>();
		InputStream in = null;
		try {
			in = IoStreamUtil
					.getLocalInputStream(MetadataConstants.META_CONFIG_PATH);
			Document document = saxReader.read(in);
			List meta = document.selectNodes(MetadataConstants.META_NODE_XPATH);
			Iterator iterMeta = meta.iterator();
			while (iterMeta.hasNext()) {
				Element element = (Element) iterMeta.next();
				String tableName = element
						.attributeValue(MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_META);
				deployedTableNames.add(tableName);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			throw new RMPRuntimeException(
					"loadMetaConfigAll发生异常" + e.getMessage());
		} finally {
			IoStreamUtil.close(in);
		}

		StringBuilder s = new StringBuilder();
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
		// For the sa login, the database comes from the etlvp.dbName system message, with etl_vp
		// when that is empty.
		if(currentUser.equals("sa")){
			//login user is sa系统管理员账号,使用约定表空间
			currentUser = MessageUtil.getSysMessage("etlvp.dbName");
			if(StringUtil.isNullOrEmpty(currentUser)){
				currentUser = "etl_vp";
			}
		}
		// The owner is emitted as a SQL string literal, so single quotes are doubled: a database
		// named o'k becomes 'o''k'.
		sql.append(new StringBuilder(" select t.name TABLE_NAME, CAST(ep.value AS varchar(100)) COMMENTS, '").append(String.valueOf(currentUser).replace("'", "''")).append("' as OWNER  ").toString());
		// quoteCatalog brackets the database name so the three-part name [db].sys.sysobjects still
		// parses for names with spaces or ']'.
		sql.append(new StringBuilder(" from ").append(quoteCatalog(currentUser)).append(".sys.sysobjects t ").toString());
		sql.append(new StringBuilder(" left join ").append(quoteCatalog(currentUser)).append(".sys.extended_properties ep ").toString());
		// minor_id 0 picks the table-level description rather than a column's; the left join keeps
		// tables without one, whose COMMENTS is then null.
		sql.append(" on t.id = ep.major_id and ep.minor_id='0' ");
		// xtype 'U' restricts the rows to user tables.
		sql.append(" where t.xtype='U' ");
		// The name filter is added only when a pattern is given, which keeps the single bind
		// parameter in step with the setString call below.
		if(StringUtil.isNotNullOrEmpty(tableNameParam)){
			sql.append(" and t.name like ?");
		}

		Connection con = getConnection();
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			logger.debug(sql.toString());
			pstm = con.prepareStatement(sql.toString());
			if(StringUtil.isNotNullOrEmpty(tableNameParam)){
				// The pattern is trimmed and wrapped in wildcards for a substring match: " ord "
				// becomes "%ord%".
				pstm.setString(1, new StringBuilder("%").append(tableNameParam.trim()).append("%").toString());
			}
			logger.debug("getAllOracleUserXmlsAsMetaModel:　" + sql);
			rs = pstm.executeQuery();
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				String comment = rs.getString("COMMENTS");
				String owner = rs.getString("OWNER");
				MetaModel m = new MetaModel();
				m.setTableName(tableName);
				// A null or empty description is replaced by the $NO_COMMENT marker.
				if(StringUtil.isNullOrEmpty(comment)){
					comment = ("$NO_COMMENT");
				}
				m.setComment(comment);
				// The database name travels in the model's multiSql property.
				m.setMultiSql(owner);
				models.add(m);
			}
			return models;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("获取当前用户" + username
					+ "下所有用户表时发生异常 ：" + e.getMessage());
		} finally {
			JdbcUtil.close(rs, pstm, con);
		}
	}
	
	@Override
	public List<String> getAllUsers(){
		List<String> results = new ArrayList<String>();
		Connection con = getConnection();
		StringBuilder sql = new StringBuilder();
		// Each database counts as a user here; the four system databases are left out and the
		// newest are listed first by crdate.
		sql = new StringBuilder("select t.name USERNAME from sys.sysdatabases t ");
		sql.append("where t.name not in('master','tempdb','model','msdb') ");
		sql.append("order by t.crdate desc");
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			logger.debug(new StringBuilder("get all db: ").append(sql.toString()).toString());
			pstm = con.prepareStatement(sql.toString());
			rs = pstm.executeQuery();
			while (rs.next()) {
				String userName = rs.getString("USERNAME");
				results.add(userName);
			}
			return results;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("获取当前用户" + username
					+ "下所有用户表时发生异常 ：" + e.getMessage());
		} finally {
			JdbcUtil.close(rs, pstm, con);
		}
	}

	/**
	 * 根据表名和字段名称获取字段注释
	 * 
	 */
	@Override
	public String getColumnComment(String tableName, String columnName, String... otherUser) {
		// Returns "" when no row matches, null when the matching column has no description, and
		// the last row's value when several match.
		String comments = "";
		Connection con = getConnection();
		String sql = "";
		// The default database maps sa to the configured name; an otherUser entry overrides it,
		// and the result is bracket-quoted.
		String catalog = this.getDefaultUserName();
		if(StringUtil.isNotNullOrEmpty(otherUser)){
			catalog= otherUser[0];
		}
		catalog = quoteCatalog(catalog);
		sql += "SELECT CAST(g.value AS varchar(100)) COLUMN_COMMENTS ";
		sql += "FROM " +catalog+ ".sys.syscolumns a ";
		sql += "left join "+catalog+".sys.systypes b on a.xusertype=b.xusertype "; 
		sql += "inner join "+catalog+".sys.sysobjects d on a.id=d.id and d.xtype='U' and d.name<>'dtproperties' ";
		sql += "left join "+catalog+".sys.syscomments e on a.cdefault=e.id ";
		// Only alias g, matched on the table id and the column's colid, supplies the selected
		// description; d limits the table to user tables other than dtproperties.
		sql += "left join "+catalog+".sys.extended_properties g on a.id=g.major_id and a.colid=g.minor_id ";
		sql += "left join "+catalog+".sys.extended_properties f on d.id=f.major_id and f.minor_id=0 ";
		sql += "where d.name=? ";
		sql += "and a.name=?";

		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			logger.debug(new StringBuilder("sql:").append(sql).toString());
			psmt = con.prepareStatement(sql);
			psmt.setString(1, tableName);
			psmt.setString(2, columnName);
			rs = psmt.executeQuery();
			while (rs.next()) {
				comments = rs.getString("COLUMN_COMMENTS");
			}
			return comments;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("通过表名和字段名称获取字段注释/说明时发生异常 "
					+ e.getMessage());
		} finally {
			JdbcUtil.close(rs);
			JdbcUtil.close(psmt);
			JdbcUtil.close(con);
		}
	}

	@Override
	public String getTableComment(String tableName, String... otherUser) {
		// Returned as is when no row matches; the inner join means a table without a table-level
		// description yields no row.
		String comment = "$NO COMMENTS";
		// The raw login name is the default catalog here, without the sa mapping used by the other
		// lookups.
		String catalog = username;
		if(StringUtil.isNotNullOrEmpty(otherUser)){
			catalog = otherUser[0];
		}
		Connection con = getConnection();

		StringBuilder sql = new StringBuilder();
		sql.append(" select CAST(ep.value AS varchar(100)) COMMENTS ");
		sql.append(" from ").append(quoteCatalog(catalog)).append(".").append("sys.sysobjects t ");
		sql.append(" join ").append(quoteCatalog(catalog)).append(".").append("sys.extended_properties ep ");
		sql.append(" on t.id = ep.major_id ");
		sql.append(" where t.xtype='U' and t.name<>'dtproperties' ");
		sql.append(" and ep.minor_id='0' ");
		sql.append(" and t.name = ?");

		System.out.println(new StringBuilder("sql").append(sql).toString());

		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			psmt = con.prepareStatement(sql.toString());
			psmt.setString(1, tableName);
			rs = psmt.executeQuery();
			while (rs.next()) {
				comment = rs.getString("COMMENTS");
			}
			return comment;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("通过表名注释/说明时发生异常 " + e.getMessage());
		} finally {
			JdbcUtil.close(rs);
			JdbcUtil.close(psmt);
			JdbcUtil.close(con);
		}
	}

	
	
	/**
	 * Needs at least one table name; each is built in turn, and a build may recursively build the
	 * tables it references.
	 */
	public void saveSelectedTableToMetaModelXml(String[] tableNames, String... otherUser) {
		if (StringUtil.isNullOrEmpty(tableNames)) {
			throw new RMPRuntimeException("至少要选择一张表");
		}

		for (String tableName : tableNames) {
			saveMetaModelInfoWithFieldsGen(tableName, otherUser);
		}
	}

	/**
	 * Wraps a name in brackets and doubles any ']': "a]b" becomes "[a]]b]". String.valueOf turns
	 * null into "[null]".
	 */
	private static String quoteCatalog(String name) {
		return "[" + String.valueOf(name).replace("]", "]]") + "]";
	}

	/**
	 * For the sa login returns the etlvp.dbName system message, or etl_vp when it is empty;
	 * otherwise the login name.
	 */
	private String getDefaultUserName() {
		if(this.getUsername().equals("sa")){
			String userNameDef = MessageUtil.getSysMessage("etlvp.dbName");
			if(StringUtil.isNullOrEmpty(userNameDef)){
				userNameDef = "etl_vp";
			}
			return userNameDef;
		}else{
			return this.getUsername();
		}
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

	public String getRootPackageName() {
		return rootPackageName;
	}

	public void setRootPackageName(String rootPackageName) {
		this.rootPackageName = rootPackageName;
	}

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


	@Override
	public String getCurrentUser() {
		return null;
	}

	/**
	 * Opens a new connection from the four settings on each call; callers are responsible for
	 * closing it.
	 */
	private Connection getConnection() {
		return JdbcUtil.getConnection(driverClassName, url, username, password);
	}

	/**
	 * 通过jdbc元数据读取主键、外键和字段
	 * @param tableName
	 */
	public MetaModel saveMetaModelInfoWithFieldsGen(String tableName, String... otherUser) {
		// The engine bean is fetched from the context on each call; it is used both to look up
		// referenced models and to save the result.
		MetadataEngine metadataEngineDom4j = (MetadataEngine) ContextHolder
				.getBean("metadataEngineDom4j");

		MetaModel model = new MetaModel();

		model.setTableName(tableName); //set table name
		String tableComment = null;
		if (StringUtil.isNotNullOrEmpty(otherUser)) {
			String user = otherUser[0];
			tableComment = getTableComment(tableName, user);
		} else {
			tableComment = getTableComment(tableName);
		}

		// A missing table description is stored as the $NO_COMMENT marker.
		if (StringUtil.isNullOrEmpty(tableComment)) {
			tableComment = ("$NO_COMMENT");
		}
		String tempTableName = tableName.toLowerCase();
		int splitArgTimes = StringUtil.getIndexSum(tempTableName, "_");
		String module = "";
		String tableModuleIndex = MessageUtil
				.getSysMessage("tableModuleIndex");
		if (StringUtil.isNotNullOrEmpty(tableModuleIndex)) {
			// The tableModuleIndex setting controls prefix handling. In mode 2, a name whose first
			// underscore is past index 1 loses its first segment, so "ab_sys_user" becomes
			// "sys_user"; a name like "t_sys_user" is left alone because its first underscore is
			// at index 1.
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
						tempTableName = (tempTableName.substring(firstIndex + 1));
						int secondIndex = tempTableName.indexOf("_");
						module = tempTableName.substring(0, secondIndex);
					}
				}
			} else {
				module = MetadataConstants.MODULE_DEFAULT;
			}
		} else {
			module = MetadataConstants.MODULE_DEFAULT;
		}

		// The module is finally the text before the first underscore of the possibly shortened
		// name, and the rest names the model. "ab_sys_user" in mode 2 gives module "sys" and rest
		// "user"; in other modes it gives module "ab" and rest "sys_user". Without an underscore
		// the module is the default and substring(0) keeps the whole name.
		int moduleIndex = tempTableName.indexOf("_"); //get module name
		String modelName = "";
		String classShortName = "";
		if (moduleIndex != -1) {
			module = tempTableName.substring(0, moduleIndex).toLowerCase();
		} else {
			module = MetadataConstants.MODULE_DEFAULT;
		}
		tempTableName = tempTableName.substring(moduleIndex + 1);
		modelName = BeanUtils.getCamelCaseString(tempTableName, false); // modelName
		classShortName = BeanUtils.getCamelCaseString(tempTableName, true);
		// For root "com/x", module "sys" and short name S, the class name becomes
		// com.x.sys.entity.S.
		model.setClassName(rootPackageName.replace("/", ".") + "." + module + ".entity." + classShortName); // classFullName
		model.setModelName(modelName); //set modelName in xml like AddressBook
		model.setModule(module); //set moduleName in xml like rim
		model.setDeployFlag("0"); //default is no deployed
		// Insertion order is kept, so the model label comes first and field labels follow in
		// column order when the file is written at the end.
		Map<String,String[]> props = new LinkedHashMap();
		String localResourcePath = MetadataUtils.getMetadataConfigPath();
		// Message file path: metadata config path, then msg, then the property file name, joined
		// by the platform separator.
		String localJspMessageFile = new StringBuilder(String.valueOf(localResourcePath)).append(FSP).append("msg").append(FSP).append(MetadataConstants.META_DATA_PROPERTY_FILE).toString();
		String tableMessageKey = new StringBuilder("model.").append(model.getModelName()).toString();
		props.put(tableMessageKey, new String[]{tableComment,"br_and_comment"});
		model.setComment(tableComment); //set comment to model
		Connection con = this.getConnection();
		ResultSet columnRs = null;
		List<String> pkNameList = new ArrayList<String>();
		// Uppercased login name, or uppercased first otherUser entry; passed on to the column
		// comment and foreign-key lookups.
		String dbuser = username.toUpperCase();
		// Registered before the try so that the finally block's removal always pairs with it, even
		// when a read fails.
		TABLES_IN_PROGRESS.get().add(tableName);
		try {
			DatabaseMetaData metaData = con.getMetaData();
			if (StringUtil.isNotNullOrEmpty(otherUser)) {
				dbuser = otherUser[0].toUpperCase();
			}
			
			String catalog = null;
			String schema = "dbo";
			catalog = StringUtil.isNotNullOrEmpty(otherUser) ? otherUser[0] : this.getDefaultUserName();
			// The schema is looked up by table name in sys.objects of the catalog and may be null
			// when nothing matches.
			schema = this.getSqlServerSchema(catalog, tableName);
			model.setSchema(schema);
			model.setCatalog(catalog);
			// The catalog is the first otherUser entry, or the login's default database without one.
			columnRs = metaData.getPrimaryKeys(catalog, schema, tableName);
			while (columnRs.next()){
				String pkname = columnRs.getString(4);
				pkNameList.add(pkname);
			}
			
			//add relations of table
			Map<String,Map<String,String>> fkInfoMap = null;
			// Foreign keys are keyed by the referencing column name, so the column loop can test
			// membership directly.
			if (StringUtil.isNullOrEmpty(otherUser)) {
				fkInfoMap = addRelations(tableName);
			} else {
				fkInfoMap = addRelations(tableName, dbuser);
			}
			
			List<MetaModelField> primaryKeyFields = new ArrayList<MetaModelField>();
			columnRs = metaData.getColumns(null, dbuser, tableName, "%");
			// "%" matches every column of the table in the resolved catalog and schema.
			columnRs = metaData.getColumns(catalog, schema, tableName, "%");
			// Gives each view a 1-based display order that follows column order.
			int orderFlag = 0;
			while (columnRs.next()) {
				MetaModelField field = new MetaModelField();
				field.setModel(model);
				// Column 6 of getColumns is TYPE_NAME in JDBC; it is stored as the field's dbtype.
				String dbJdbcTypeName = columnRs.getString(6);
				String dbcolumn = columnRs.getString("COLUMN_NAME");
				int sqlType = columnRs.getInt("DATA_TYPE");
				String sqlTypeName = columnRs.getString("TYPE_NAME");
				String remarks = columnRs.getString("REMARKS");
				String columnDef = columnRs.getString("COLUMN_DEF");
				int nullableInt = columnRs.getInt("NULLABLE");
				int columnSize = columnRs.getInt("COLUMN_SIZE");
				int decimalDigits = columnRs.getInt("DECIMAL_DIGITS");
				// Java type from Sql2Java by JDBC type, size and scale; the date override below
				// can replace it.
				String preferredJavaTypeName = Sql2Java.getPreferredJavaType(sqlType, columnSize, decimalDigits);
				
				// date and time columns are reported as VARCHAR with their real type name
				if(sqlType==java.sql.Types.VARCHAR&&"date".equalsIgnoreCase(sqlTypeName)){
					preferredJavaTypeName = "java.sql.Date";
				}else if(sqlType==java.sql.Types.VARCHAR&&"time".equalsIgnoreCase(sqlTypeName)){
					// A time column aborts the whole table with an exception, so no partial model
					// is saved.
					throw new RMPRuntimeException("元数据引擎sqlserver版本尚不支持time类型字段");
				}
				
				// Each column makes its own query and connection; the uppercased dbuser is passed
				// as the catalog.
				String columnCnName = getColumnComment(tableName, dbcolumn, dbuser);
				if (StringUtil.isNotNullOrEmpty(columnCnName)) {
					// Double quotes, the file separator, single quotes and spaces are removed:
					// User 'name' becomes Username.
					columnCnName = columnCnName.replace("\"", "").replace(FSP, "").replace("'", "").replace(" ", "");
				} else {
					columnCnName = "$NO_COMMENT";
				}
				
				field.setDbcolumn(dbcolumn);
				String propertyName = BeanUtils.getCamelCaseString(dbcolumn,false);
				field.setPropertyName(propertyName);
				// Any property ending in "name" becomes the unique name column, so the last such
				// column in table order wins.
				if(propertyName.toLowerCase().endsWith("name")){
					model.setUniqueNameColumn(propertyName);
				}
				if (StringUtil.isNotNullOrEmpty(columnCnName)) { //columnCnName for Chinese name
					field.setComment(columnCnName);
				}else{
					field.setComment("$NO_COMMENT");
				}
				field.setPropertyType(preferredJavaTypeName);
				field.setDbtype(dbJdbcTypeName);
				field.setMaxlength(String.valueOf(columnSize));
				field.setScale(String.valueOf(decimalDigits));
				// NULLABLE 1 means nullable, giving isNotNull "0"; any other value, including 2
				// for unknown, gives "1".
				field.setIsNotNull(nullableInt == 1 ? "0": "1");
				Date createTime = new Date();
				field.setCreateTime(createTime);
				
				// Primary key membership uses an exact, case-sensitive column name match.
				if(pkNameList.contains(dbcolumn)){
					field.setIsPrimaryKey("1");
				}
				if(fkInfoMap.containsKey(field.getDbcolumn())){ //for Foreign Key
					Map<String,String> refInfo = fkInfoMap.get(field.getDbcolumn());
					// refType "2" marks a reference field; further down it also forces a select
					// view and exact query mode.
					field.setRefType("2");
					String pkTableName = refInfo.get("pkTableName");
					logger.debug(new StringBuilder("pkTableName is : ").append(pkTableName).toString());
						// Every "Id" in the property name is removed, so roleId becomes role.
						if(propertyName.toLowerCase().endsWith("id")||propertyName.toLowerCase().endsWith("_id")){
							String temp = propertyName.replace("Id", "");
							field.setPropertyName(temp);
						}
						//判断当前主键表是否生成
						MetaModel modelRef = metadataEngineDom4j.getMetaModelByTableName(pkTableName);
						if(modelRef!=null){
							field.setRefModel(modelRef.getModelName()); //设置引用模型modelname
							field.setPropertyType(modelRef.getClassName());
							if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())){
								field.setRefModelPkProp(field.getRefModelPkProp());
							}else{
								field.setRefModelPkProp(modelRef.getPrimaryKey());
							}
							if(StringUtil.isNotNullOrEmpty(modelRef.getUniqueNameColumn())){
								field.setRefModelNameProp(modelRef.getUniqueNameColumn());
							}	
						}else{
							//当前表与关联表不同实体同一表结构,直接从内存中取即可
							if(tableName.equals(pkTableName)){
								//自身
								field.setRefModel(model.getModelName()); //设置引用模型modelname
								field.setPropertyType(model.getClassName());
								if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())){
									field.setRefModelPkProp(field.getRefModelPkProp());
								}else{
									field.setRefModelPkProp(BeanUtils.getCamelCaseString(refInfo.get("pkColumnName"), false));
								}
								if(StringUtil.isNotNullOrEmpty(model.getUniqueNameColumn())){
									field.setRefModelNameProp(model.getUniqueNameColumn());
								}		
							}else{
								// A table already in progress on this thread is not rebuilt. For
								// A.b_id to B and B.a_id to A, building A builds B, and B's lookup
								// of A can then find nothing, since A has not been saved yet, so
								// B's field keeps its plain column type.
								if(TABLES_IN_PROGRESS.get().contains(pkTableName)){
									logger.debug(new StringBuilder("table already being generated: ").append(pkTableName).toString());
								}else if(StringUtil.isNullOrEmpty(otherUser)){
									saveMetaModelInfoWithFieldsGen(pkTableName);
								}else{
									saveMetaModelInfoWithFieldsGen(pkTableName, otherUser);
								}	
								modelRef = metadataEngineDom4j.getMetaModelByTableName(pkTableName);
								if(modelRef!=null){
									field.setRefModel(modelRef.getModelName()); //设置引用模型modelname
									field.setPropertyType(modelRef.getClassName());
									if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())){
										field.setRefModelPkProp(field.getRefModelPkProp());
									}else{
										field.setRefModelPkProp(modelRef.getPrimaryKey());
									}
									if(StringUtil.isNotNullOrEmpty(modelRef.getUniqueNameColumn())){
										field.setRefModelNameProp(modelRef.getUniqueNameColumn());
									}	
								}
							}
							
						}
				}//end foreign key info added
				// Columns whose names contain status, flg or flag, such as del_flag, are marked as
				// flags.
				if(field.getDbcolumn().toLowerCase().indexOf("status")!=-1||field.getDbcolumn().toLowerCase().indexOf("flg")!=-1||field.getDbcolumn().toLowerCase().indexOf("flag")!=-1){
					field.setIsFlag("1");
				}else{
					field.setIsFlag("0");
				}
				field.setUseFlag("1");
				// A comment containing 预留 marks the field unused.
				if(field.getComment().indexOf("预留")!=-1){
					field.setUseFlag("0");
				}
				
				MetaModelFieldView view = new MetaModelFieldView();
				// The Java type picks the query mode and view type; types not listed here leave
				// both unset. The key and reference checks below override the view type
				// afterwards.
				if(field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_STRING)){
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
				}else if(field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_lONG)){
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
				}else if(field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_INTEGER)){
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
				}else if(field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_CURRENCY)){
					field.setQueryMode(MetadataConstants.QUERY_MODE_BETWEEN);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
					view.setValidator(MetadataConstants.FIELD_VALIDATOR_CURRENCY);
				}else if(field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_DATE_OR_TIME)){
					// The creation-time column is hidden and read-only and queried by range; other
					// date or time columns get a date picker.
					if(field.getDbcolumn().equalsIgnoreCase(MetadataConstants.COLUMN_CREATE_TIME)){
						field.setQueryMode(MetadataConstants.QUERY_MODE_BETWEEN);
						view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
						view.setIsReadonly("1");
					}else{
						field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
						view.setType(MetadataConstants.FIELD_VIEW_TYPE_DATE);
						view.setValidator(MetadataConstants.FIELD_VALIDATOR_DATE);
					}
				}else if(field.getPropertyType().equalsIgnoreCase("java.sql.Date")){
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_DATE);
					view.setValidator(MetadataConstants.FIELD_VALIDATOR_DATE);
				}
				
				if("1".equals(field.getIsPrimaryKey())){
					// Only key columns named id or uuid are hidden, regardless of case.
					if(field.getDbcolumn().equalsIgnoreCase("id")||field.getDbcolumn().equalsIgnoreCase("uuid")){
						view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
					}
				}
				if("2".equals(field.getRefType())){
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_SELECT);
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
				}
				
				view.setRequired(nullableInt == 1? "0": "1");
				view.setModel(model);
				String columnViewMessageKey = "";
				columnViewMessageKey = new StringBuffer("field.").append(field.getPropertyName()).toString();
				// With no existing label, the comment is added under field.<property>. If the
				// existing label differs and is the $NO_COMMENT marker, the same key is
				// overwritten; otherwise a new key with suffix 1, such as field.name1, is added
				// and the old label is kept. A matching label adds nothing.
				String oldMsg = MessageUtil.getMessage(columnViewMessageKey,"");
				if(StringUtil.isNotNullOrEmpty(oldMsg)){
					if(!oldMsg.equals(columnCnName)){
						if(columnCnName!=null){
							if(!oldMsg.trim().equals("$NO_COMMENT")){
								columnViewMessageKey+="1";
								props.put(columnViewMessageKey, new String[]{field.getComment(), null});
							}else{
								props.put(columnViewMessageKey, new String[]{field.getComment(), null});
							}
						}
						
					}
				}else{
					props.put(columnViewMessageKey, new String[]{field.getComment(), null});
				}
				// With meta.i18n set to 0 the label is the comment text itself; otherwise, the
				// default, it is the message key.
				if(MessageUtil.getSysMessage("meta.i18n","1").equals("0")){
					view.setLabel(field.getComment());
				}else{
					view.setLabel(columnViewMessageKey);
				}
				// Required ends up equal to isNotNull: "1" unless NULLABLE was 1.
				view.setRequired(field.getIsNotNull());
				orderFlag++;
				view.setOrderFlag(orderFlag);
				field.setView(view);
				// The list collects every column's field, keys or not, and the model is handed the
				// same list on each pass.
				primaryKeyFields.add(field);
				view.setField(field);
				model.setFields(primaryKeyFields);
			}
			
			// The string joins the property names of the primary key fields, with a leading comma
			// that is then cut off. For key fields id and name, this gives ",id,name" and then
			// "id,name".
			StringBuffer pkString = new StringBuffer();
			for(MetaModelField pk : primaryKeyFields){
				if("1".equals(pk.getIsPrimaryKey())){
					pkString.append(",").append(pk.getPropertyName());
				}
			}
			if(StringUtil.isNotNullOrEmpty(pkString.toString())){
				try{
					model.setPrimaryKey(pkString.substring(1));
				}catch(StringIndexOutOfBoundsException e){
					e.printStackTrace();
				}
			}
			// The model is saved before the message file is written, so a failure while writing
			// leaves the model saved without its labels.
			metadataEngineDom4j.saveMetaModel(model);
			MessageUtil.writeMessage(localJspMessageFile, props, null);
			return model;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("通过jdbc元数据读取主键、外键和字段时发生异常："
					+ e.getMessage());
		} finally {
			TABLES_IN_PROGRESS.get().remove(tableName);
			JdbcUtil.close(columnRs);
			JdbcUtil.close(con);
		}
	}

	/**
	 * A null catalog returns null without a query. Otherwise, when no object matches, the result
	 * is null, and when the name exists in several schemas, the last row returned wins.
	 */
	private String getSqlServerSchema(String catalog, String tableName) {
		if(catalog==null){
			return null;
		}
		String schema = null;
		StringBuffer schemaBuff = new StringBuffer();
		schemaBuff.append("select t.name tableName, s.name schemaName ");
		schemaBuff.append("from ").append(quoteCatalog(catalog)).append(".sys.objects t, ").append(quoteCatalog(catalog)).append(".sys.schemas s ");
		schemaBuff.append("where t.schema_id = s.schema_id ");
		schemaBuff.append("and t.name = ? ");
		Connection con = this.getConnection();
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try{
			logger.debug(schemaBuff.toString());
			psmt = con.prepareStatement(schemaBuff.toString());
			psmt.setString(1, tableName);
			rs = psmt.executeQuery();
			while(rs.next()){
				schema = rs.getString("schemaName");
			}
			return schema;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("通过表名返回sqlserver的schema时发生异常 " + e.getMessage());
		}finally{
			JdbcUtil.close(rs);
			JdbcUtil.close(psmt);
			JdbcUtil.close(con);
		}
	}

	/***
	 * Reads the imported foreign keys of a table.
	 * @param tableName
	 * @return Map<String,Map<String,String>> keyed by foreign-key column name,
	 * each value holding fkTableName, fkColumnName, fkName, pkTableName and pkColumnName
	 */
	private Map<String,Map<String,String>> addRelations(String tableName, String ... otherUser) {
		// Column name to reference details; a column that appears in several foreign keys keeps
		// only the last row read.
		Map<String,Map<String,String>> columnFkInfos = new HashMap<String,Map<String,String>>();
		Connection con = this.getConnection();
		ResultSet importedKeyRs = null;
		try {
			DatabaseMetaData metaData = con.getMetaData();
			String dbuser = null;
			// With an Oracle driver the schema pattern is the uppercased user; for any other
			// driver it stays null, so the schema does not narrow the search.
			if (this.getDriverClassName().contains("oracle")) {
				dbuser = username.toUpperCase();
				if (StringUtil.isNotNullOrEmpty(otherUser)) {
					dbuser = otherUser[0].toUpperCase();
				}
			}
			// A catalog is passed only for non-Oracle drivers with an otherUser entry. The caller
			// passes the uppercased database name here.
			String catalog = (!this.getDriverClassName().contains("oracle") && StringUtil.isNotNullOrEmpty(otherUser)) ? otherUser[0] : null;
			importedKeyRs = metaData.getImportedKeys(catalog, dbuser, tableName);
			while(importedKeyRs.next()){
				Map<String,String> refInfo = new HashMap<String,String>();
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
			throw new RMPRuntimeException("获取表："+" "+tableName+"外键时"+e.getMessage());
		}finally {
			JdbcUtil.close(importedKeyRs);
			JdbcUtil.close(con);
		}
	}

	@Override
	public MetaModel saveTableToMetaModelXml(String tableName, String... otherUser) {
		return null;
	}

	@Override
	public void saveTablesToMetaModelXml(String[] tableNames, String... otherUser) {
		
	}

	public List<MetaModelField> saveLoadFieldByModel(MetaModel model, String... otherUser) {
		return null;
	}

	@Override
	public List<MetaModelField> addModelFieldByModel(MetaModel model, String... otherUser) {
		return null;
	}

	public List<String> getAllSequenceByUser(String ...user) {
		return null;
	}

	@Override
	public List<String> getAllSequence(String ... user) {
		return null;
	}

	@Override
	public Map<String, Map<String, String>> getRelations(String tableName,
			String... user) {
		return null;
	}

}
