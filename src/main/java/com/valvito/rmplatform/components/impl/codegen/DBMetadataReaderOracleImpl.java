/*
 * Reads table, column, key, sequence and comment metadata over JDBC and turns database tables into
 * MetaModel definitions saved through a MetadataEngine. The driver class name chooses the SQL:
 * Oracle dictionary views when it contains "oracle", with a few SQL Server branches when it
 * contains "sqlserver". Each query method opens its own connection from the four connection
 * properties and closes it in a finally block, so nested calls never share one.
 * saveTableToMetaModelXml derives names from the table, builds a field and view per column,
 * imports referenced tables recursively and writes label messages; addModelFieldByModel appends
 * new fields to an existing model.
 */
package com.valvito.rmplatform.components.impl.codegen;

import static com.valvito.rmplatform.components.metadata.MetadataConstants.*;

import com.valvito.rmplatform.components.codegen.DBMetadataReader;
import com.valvito.rmplatform.components.codegen.Sql2Java;
import com.valvito.rmplatform.components.impl.metadata.MetaModelLoader;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldView;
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

public class DBMetadataReaderOracleImpl implements DBMetadataReader {
	private static final Log logger = LogFactory.getLog(DBMetadataReaderOracleImpl.class);

	/**
	 * Platform file separator, used to build the message file path and also stripped out of column
	 * comments, so "/" is removed on Unix-like systems and "\" on Windows.
	 */
	private static String FSP = System.getProperty("file.separator");

	/**
	 * Connection settings read by getConnection on every call; all four must be set before any
	 * query method runs. The driver class name also selects the SQL dialect by substring match.
	 */
	private String driverClassName;
	private String url;
	private String username;
	private String password;
	public String contextPath;
	/**
	 * With "/" replaced by ".", this becomes the prefix of every generated entity class name.
	 */
	public String rootPackageName;
	private MetadataTableDao metadataTableDao;

	// Tables currently being imported by saveTableToMetaModelXml on this thread.
	private final ThreadLocal<Set<String>> importingTables = new ThreadLocal<Set<String>>() {
		@Override
		protected Set<String> initialValue() {
			// Each thread starts with its own empty set, so imports running on different threads
			// never see each other's in-progress tables.
			return new HashSet<String>();
		}
	};

	/**
	 * Package-private, so code outside this package cannot call it directly; all settings come
	 * through the setters.
	 */
	DBMetadataReaderOracleImpl() {
	}

	@Override
	public List<String> getAllUsers() {
		List<String> results = new ArrayList();
		Connection con = getConnection();
		StringBuilder sql = new StringBuilder();
		if (getDriverClassName().contains("oracle")) {
			sql = new StringBuilder("select t.USERNAME from all_users t ");
			// 增加排序
			sql.append("order by t.username asc, t.created desc ");
			PreparedStatement pstm = null;
			ResultSet rs = null;
			try {
				logger.debug(new StringBuilder("get all user: ").append(sql.toString()).toString());
				pstm = con.prepareStatement(sql.toString());
				rs = pstm.executeQuery();
				while (rs.next()) {
					String userName = rs.getString("USERNAME");
					results.add(userName);
				}

			} catch (SQLException e) {
				// Any SQL failure becomes an RMPRuntimeException that carries the configured
				// username and the driver message.
				e.printStackTrace();
				throw new RMPRuntimeException(
								new StringBuilder("获取当前用户").append(this.username).append("下所有用户表时发生异常 ：").append(e.getMessage()).toString());

			} finally {
				// Closes the result set, statement and connection on both the success and the
				// failure path.
				JdbcUtil.close(rs, pstm, con);
			}
		} else {
			JdbcUtil.close(con);
		}
		return results;
	}

	/**
	 * 根据表名称查找表
	 */
	@Override
	public List<MetaModel> getAllTables(String tableNameParam, String... otherUser) {
		// The configured username is the default; the first vararg, when present, replaces it and
		// any further ones are ignored.
		String user = getUsername();
		if (StringUtil.isNotNullOrEmpty(otherUser)) {
			user = otherUser[0];
		}
		logger.debug(new StringBuilder("user:").append(user).toString());

		List<MetaModel> models = new ArrayList();
		Connection con = getConnection();

		// Deployed names come from the meta config XML and are inlined as quoted literals:
		// ["A","B"] becomes 'A','B'. An empty list adds no NOT IN clause at all.
		List<String> deployedTableNames = getDeployedTableNames();
		StringBuilder s = new StringBuilder();
		if (deployedTableNames.size() > 0) {
			// 拼接NOT IN中的表名列表
			s.append("'");
			s.append(deployedTableNames.get(0));
			for (int i = 1; i < deployedTableNames.size(); i++) {
				s.append("','");
				s.append(deployedTableNames.get(i));
			}
			s.append("'");
		}
		StringBuilder sql = new StringBuilder();
		if (getDriverClassName().contains("oracle")) {
			sql.append("SELECT DISTINCT a.TABLE_NAME TABLE_NAME,b.COMMENTS COMMENTS,a.owner OWNER ");
			sql.append("FROM all_tables a  JOIN all_tab_comments b   ");
			sql.append("ON a.TABLE_NAME=b.TABLE_NAME  ");
			if (StringUtil.isNullOrEmpty(user))
				user = getUsername();
			// Both owner placeholders, on all_tables and all_tab_comments, receive the same
			// upper-cased user as parameters 1 and 2.
			sql.append("WHERE a.owner = ? ");
			sql.append("AND b.owner = ? ");

			// 按表名模糊过滤
			if (StringUtil.isNotNullOrEmpty(tableNameParam))
				sql.append("AND a.TABLE_NAME like ? ");

			// 过滤掉已经部署的表
			if (deployedTableNames.size() > 0) {
				// With the example above, this appends AND a.TABLE_NAME NOT IN ('A','B').
				sql.append("AND a.TABLE_NAME NOT IN (").append(s.toString()).append(")");
			}
			sql.append(" order by a.TABLE_NAME asc ");
		}

		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			logger.debug(sql.toString());
			pstm = con.prepareStatement(sql.toString());
			if (getDriverClassName().contains("oracle")) {
				// Upper-cased because the Oracle dictionary stores unquoted names in upper case.
				// The optional LIKE filter becomes parameter 3 and is only bound when it was added
				// to the SQL: "user" is bound as "%USER%".
				pstm.setString(1, user.toUpperCase());
				pstm.setString(2, user.toUpperCase());
				// 按表名模糊过滤
				if (StringUtil.isNotNullOrEmpty(tableNameParam))
					pstm.setString(3,
									new StringBuilder("%").append(tableNameParam.trim().toUpperCase()).append("%").toString());

			}
			logger.debug(
							new StringBuilder("getAllOracleUserXmlsAsMetaModel:　").append(sql).toString());
			rs = pstm.executeQuery();
			// Each row yields a model holding only table name, comment and owner; a null or empty
			// comment becomes COMMENT_DEFAULT.
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				String comment = rs.getString("COMMENTS");
				String owner = rs.getString("OWNER");
				MetaModel m = new MetaModel();
				m.setTableName(tableName);
				if (StringUtil.isNullOrEmpty(comment))
					comment = COMMENT_DEFAULT;
				m.setComment(comment);
				m.setMultiSql(owner); // 用multisql定义表的所有者
				models.add(m);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException(
							new StringBuilder("获取当前用户").append(this.username).append("下所有用户表时发生异常 ：").append(e.getMessage()).toString());

		} finally {
			JdbcUtil.close(rs, pstm, con);
		}
		return models;
	}

	/**
	 * Collects the table-name attribute of every meta node found by META_NODE_XPATH in the local
	 * META_CONFIG_PATH file. Order follows the document.
	 */
	private List<String> getDeployedTableNames() {
		SAXReader saxReader = new SAXReader();
		List<String> deployedTableNames = new ArrayList();
		InputStream in = null;
		try {
			in = IoStreamUtil.getLocalInputStream(META_CONFIG_PATH);
			Document document = saxReader.read(in);
			List meta = document.selectNodes(META_NODE_XPATH);

			Iterator iterMeta = meta.iterator();
			while (iterMeta.hasNext()) {
				Element element = (Element) iterMeta.next();
				String tableName = element.attributeValue(TABLE_NAME_ATTRIBUTE_IN_META);
				deployedTableNames.add(tableName);
			}

		} catch (DocumentException e) {
			e.printStackTrace();
			// An XML parse failure aborts the caller with an RMPRuntimeException.
			throw new RMPRuntimeException(new StringBuilder("loadMetaConfigAll发生异常").append(e.getMessage()).toString());

		} finally {
			// The stream is closed whether parsing succeeded or not.
			IoStreamUtil.close(in);
		}

		return deployedTableNames;
	}

	/**
	 * 根据用户查找序列
	 */
	@Override
	public List<String> getAllSequence(String... otherUser) {
		String user = getUsername();
		if (StringUtil.isNotNullOrEmpty(otherUser)) {
			user = otherUser[0];
		}
		List<String> results = new ArrayList();
		Connection con = getConnection();
		StringBuilder sql = new StringBuilder();
		if (getDriverClassName().contains("oracle")) {
			sql = new StringBuilder("select t.sequence_name sequence_name from all_sequences t ");
			sql.append("where t.sequence_owner=? ");
			sql.append("order by t.sequence_name ");
			PreparedStatement pstm = null;
			ResultSet rs = null;
			try {
				logger.debug(new StringBuilder("get all sequence: ").append(sql.toString()).toString());
				pstm = con.prepareStatement(sql.toString());
				// The owner is upper-cased to match the dictionary; the configured username is
				// used unless a vararg overrides it.
				pstm.setString(1, user.toUpperCase());
				rs = pstm.executeQuery();
				while (rs.next()) {
					String seqname = rs.getString("sequence_name");
					results.add(seqname);
				}

			} catch (SQLException e) {
				e.printStackTrace();
				throw new RMPRuntimeException(
								new StringBuilder("获取当前用户").append(this.username).append("下所有序列时发生异常 ：").append(e.getMessage()).toString());

			} finally {
				JdbcUtil.close(rs, pstm, con);
			}
		}
		return results;
	}

	/**
	 * 通过表名获得注释/说明
	 */
	@Override
	public String getTableComment(String tableName, String... user) {
		// Starts as COMMENT_DEFAULT and is kept only when no row comes back. The loop keeps the
		// last row, and a row whose COMMENTS is null makes the result null, so callers check for
		// empty themselves.
		String comment = COMMENT_DEFAULT;
		if (getDriverClassName().contains("oracle")) {
			Connection con = getConnection();
			StringBuilder sql = new StringBuilder("SELECT DISTINCT b.COMMENTS COMMENTS ");
			sql.append("FROM all_tables a,all_tab_comments b ");
			sql.append("WHERE a.TABLE_NAME = b.TABLE_NAME ");
			sql.append("AND a.TABLE_NAME=? ");
			// Owner filters are added only when a user is given; the same value is bound to both
			// placeholders (2 and 3) exactly as passed, without upper-casing.
			if (StringUtil.isNotNullOrEmpty(user)) {
				sql.append("AND b.owner = ? ");
				sql.append("AND a.owner = ? ");
			}
			PreparedStatement psmt = null;
			ResultSet rs = null;
			try {
				logger.debug(
								new StringBuilder("getTableComment: ").append(sql).toString());
				psmt = con.prepareStatement(sql.toString());
				psmt.setString(1, tableName);
				if (StringUtil.isNotNullOrEmpty(user)) {
					psmt.setString(2, user[0]);
					psmt.setString(3, user[0]);
				}
				rs = psmt.executeQuery();
				while (rs.next()) {
					comment = rs.getString("COMMENTS");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RMPRuntimeException(
								new StringBuilder("通过表名注释/说明时发生异常 ").append(e.getMessage()).toString());

			} finally {
				JdbcUtil.close(rs);
				JdbcUtil.close(psmt);
				JdbcUtil.close(con);
			}
		} else {
			// SQL Server branch: the catalog, the configured username or the first vararg, is used
			// as the database prefix of the system views.
			String catalog = this.username;
			if (StringUtil.isNotNullOrEmpty(user)) {
				catalog = user[0];
			}
			Connection con = getConnection();
			// The catalog cannot be a bind parameter because it is part of the object name, so it
			// is bracket-quoted instead: a name like db]x becomes [db]]x].
			String quotedCatalog = quoteSqlServerIdentifier(catalog);
			StringBuilder sql = new StringBuilder();
			sql.append(" select CAST(ep.value AS varchar(100)) COMMENTS ");
			sql.append(" from ").append(quotedCatalog).append(".").append("sys.sysobjects t ");
			sql.append(" join ").append(quotedCatalog).append(".").append("sys.extended_properties ep ");
			sql.append(" on t.id = ep.major_id ");
			// Restricts the join to user tables and skips dtproperties; minor_id 0 selects the
			// property attached to the table itself rather than to one of its columns.
			sql.append(" where t.xtype='U' and t.name<>'dtproperties' ");
			sql.append(" and ep.minor_id='0' ");
			sql.append(" and t.name = ?");

			PreparedStatement psmt = null;
			ResultSet rs = null;
			try {
				psmt = con.prepareStatement(sql.toString());
				psmt.setString(1, tableName);
				rs = psmt.executeQuery();
				while (rs.next()) {
					comment = rs.getString("COMMENTS");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RMPRuntimeException(
								new StringBuilder("通过表名注释/说明时发生异常 ").append(e.getMessage()).toString());

			} finally {
				JdbcUtil.close(rs);
				JdbcUtil.close(psmt);
				JdbcUtil.close(con);
			}
		}
		return comment;
	}

	/**
	 * 通过表名和字段名称获取字段注释/说明
	 */
	@Override
	public String getColumnComment(String tableName, String columnName, String... user) {
		// Returns "" for a non-Oracle driver or when no row matches; a matching row with a null
		// comment yields null. When several rows match, the last one wins.
		String comments = "";
		Connection con = getConnection();

		String sql = "";
		if (getDriverClassName().contains("oracle")) {
			sql = "select distinct comments";
			sql = new StringBuilder(String.valueOf(sql)).append(" from All_COL_COMMENTS").toString();
			sql = new StringBuilder(String.valueOf(sql)).append(" where table_name= ?")
							.toString();
			sql = new StringBuilder(String.valueOf(sql)).append(" and column_name= ?")
							.toString();
			// The owner filter is optional and becomes parameter 3; table and column names are
			// bound as given, so they must already match the stored case.
			if (StringUtil.isNotNullOrEmpty(user)) {
				sql = new StringBuilder(String.valueOf(sql)).append(" and owner= ?").toString();
			}
			PreparedStatement psmt = null;
			ResultSet rs = null;
			try {
				logger.debug(new StringBuilder("getColumnComment: ").append(sql).toString());
				psmt = con.prepareStatement(sql);
				psmt.setString(1, tableName);
				psmt.setString(2, columnName);
				if (StringUtil.isNotNullOrEmpty(user)) {
					psmt.setString(3, user[0]);
				}
				rs = psmt.executeQuery();
				while (rs.next()) {
					comments = rs.getString("comments");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RMPRuntimeException(
								new StringBuilder("通过表名和字段名称获取字段注释/说明时发生异常 ").append(e.getMessage()).toString());

			} finally {
				JdbcUtil.close(rs);
				JdbcUtil.close(psmt);
				JdbcUtil.close(con);
			}
		} else {
			JdbcUtil.close(con);
		}
		return comments;
	}

	/**
	 * 通过表名获得外键信息
	 * 
	 * @param tableName
	 * @param otherUser
	 * @return 以外键字段名为键的外键信息
	 */
	@Override
	public Map<String, Map<String, String>> getRelations(String tableName, String... otherUser) {
		// Keyed by foreign-key column name; if one column appears in several imported keys, the
		// later row replaces the earlier entry.
		Map<String, Map<String, String>> columnFkInfos = new HashMap();

		Connection con = getConnection();

		ResultSet importedKeyRs = null;
		try {
			DatabaseMetaData metaData = con.getMetaData();
			String dbuser = null;
			// For a non-Oracle driver the schema stays null, which JDBC treats as "do not filter
			// by schema".
			if (getDriverClassName().contains("oracle")) {
				dbuser = this.username.toUpperCase();
				if (StringUtil.isNotNullOrEmpty(otherUser)) {
					dbuser = otherUser[0].toUpperCase();
				}
			}
			// Imported keys are the foreign keys declared on this table, each pointing at a
			// primary-key column of another or the same table.
			importedKeyRs = metaData.getImportedKeys(null, dbuser, tableName);
			while (importedKeyRs.next()) {

				Map<String, String> refInfo = new HashMap();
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
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException(
							new StringBuilder("获取表： ").append(tableName).append("外键时").append(e.getMessage()).toString());

		} finally {
			JdbcUtil.close(importedKeyRs);
			JdbcUtil.close(con);
		}

		return columnFkInfos;
	}

	/**
	 * 通过表名获得所有字段和主外键描述xml
	 */
	@Override
	public void saveTablesToMetaModelXml(String[] tableNames, String... user) {
		// A null or empty array fails before anything is imported; tables are then imported in
		// array order, and an exception stops the remaining ones.
		if (StringUtil.isNullOrEmpty(tableNames)) {
			throw new RMPRuntimeException("至少要选择一张表");
		}

		for (String tableName : tableNames) {
			saveTableToMetaModelXml(tableName, user);
		}
	}

	@Override
	public MetaModel saveTableToMetaModelXml(String tableName, String... otherUser) {
		// The engine bean is fetched from the context on every call; both the referenced-model
		// lookups and the final save go through it.
		MetadataEngine metadataEngine = (MetadataEngine) ContextHolder.getBean("metadataEngineDom4j");

		MetaModel model = new MetaModel();

		model.setTableName(tableName);

		String tableComment = null;
		// Only the first vararg is forwarded as owner; without it the comment query runs without
		// an owner filter.
		if (StringUtil.isNotNullOrEmpty(otherUser)) {
			String user = otherUser[0];
			tableComment = getTableComment(tableName, new String[] { user });
		} else {
			tableComment = getTableComment(tableName, new String[0]);
		}
		if (StringUtil.isNullOrEmpty(tableComment)) {
			tableComment = COMMENT_DEFAULT;
		}
		// tempTableName is the lower-cased table name that the steps below cut down to the class
		// and model name. The count from StringUtil.getIndexSum is what the two modes below
		// compare against 1.
		String tempTableName = tableName.toLowerCase();
		int splitArgTimes = StringUtil.getIndexSum(tempTableName, "_");

		String module = "";

		// Configured mode "2" can drop the first underscore segment when it is longer than one
		// character: ab_sys_user becomes sys_user here. Any other value, or no value, uses
		// MODULE_DEFAULT.
		String tableModuleIndex = MessageUtil.getSysMessage("tableModuleIndex");
		if (StringUtil.isNotNullOrEmpty(tableModuleIndex)) {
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
						tempTableName = tempTableName.substring(firstIndex + 1);
						int secondIndex = tempTableName.indexOf("_");

						module = tempTableName.substring(secondIndex + 1);
					}
				}
			} else {
				module = MODULE_DEFAULT;
			}
		} else {
			module = MODULE_DEFAULT;
		}
		// The module is taken from the text before the first remaining underscore. Example:
		// sys_user_role gives module "sys" and remainder "user_role"; a name with no underscore
		// gives MODULE_DEFAULT, and substring(0) keeps the whole name.
		int moduleIndex = tempTableName.indexOf("_");

		String modelName = "";
		String classShortName = "";
		if (moduleIndex != -1) {
			module = tempTableName.substring(0, moduleIndex).toLowerCase();
		} else {
			module = MODULE_DEFAULT;
		}
		tempTableName = tempTableName.substring(moduleIndex + 1);
		// The remainder is passed to BeanUtils.getCamelCaseString with false for the model name
		// and true for the class short name.
		modelName = BeanUtils.getCamelCaseString(tempTableName, false);

		classShortName = BeanUtils.getCamelCaseString(tempTableName, true);
		// The class name is root package + "." + module + ".entity." + short name, so the module
		// chosen above decides the package.
		model.setClassName(new StringBuilder(String.valueOf(this.rootPackageName.replace("/", ".")))
						.append(".").append(module)
						.append(".entity.").append(classShortName).toString());

		model.setModelName(modelName);
		model.setModule(module);

		// A schema is recorded only when an owner was passed and it differs from the upper-cased
		// configured username; the comparison is case-sensitive, so "hr" and "HR" differ.
		if (StringUtil.isNotNullOrEmpty(otherUser)) {
			String userSchema = otherUser[0];
			if (!userSchema.equals(this.username.toUpperCase())) {
				// 设置属主schema
				model.setSchema(userSchema);
			}
		}
		// New models start with deploy flag "0".
		model.setDeployFlag("0");

		// 待写入消息资源文件的键值
		Map<String, String[]> props = new LinkedHashMap();

		// Label messages for the table and each column collect in props, in insertion order, and
		// are written to this file after the model is saved.
		String localResourcePath = MetadataUtils.getMetadataConfigPath();
		String localJspMessageFile = new StringBuilder(String.valueOf(localResourcePath)).append(FSP).append("msg")
						.append(FSP)
						.append(META_DATA_PROPERTY_FILE).toString();

		// The table label key is "model." plus the model name, stored with the extra
		// "br_and_comment" marker.
		String tableMessageKey = new StringBuilder("model.").append(model.getModelName()).toString();
		props.put(tableMessageKey, new String[] { tableComment, "br_and_comment" });
		model.setComment(tableComment);

		Connection con = getConnection();
		// Marks this table as in progress for the current thread before any foreign-key recursion;
		// the finally block removes it again.
		importingTables.get().add(tableName);

		ResultSet columnRs = null;

		List<String> pkNameList = new ArrayList();

		// The upper-cased owner used for key and column lookups; an owner vararg replaces the
		// configured username.
		String dbuser = this.username.toUpperCase();
		try {
			DatabaseMetaData metaData = con.getMetaData();
			if (StringUtil.isNotNullOrEmpty(otherUser)) {
				dbuser = otherUser[0].toUpperCase();
			}

			// Used only in the SQL Server branch, where the catalog defaults to a configured
			// database name and the schema to "dbo".
			String catalog = MessageUtil.getSysMessage("etlvp.dbName", "etl_vp");
			String schema = "dbo";
			// Primary keys are read only for non-SQL Server drivers; a failure is printed and
			// columnRs stays null, leaving the key list empty.
			if (!getDriverClassName().contains("sqlserver"))
				try {
					columnRs = metaData.getPrimaryKeys(null, dbuser, tableName);
				} catch (Exception e) {
					e.printStackTrace();
				}

			while (columnRs != null && columnRs.next()) {
				// Column 4 of a getPrimaryKeys row is COLUMN_NAME in JDBC.
				String pkname = columnRs.getString(4);

				pkNameList.add(pkname);
			}
			Map<String, Map<String, String>> fkInfoMap = null;

			if (StringUtil.isNullOrEmpty(otherUser)) {
				fkInfoMap = getRelations(tableName);
			} else {
				// Foreign keys are fetched with the upper-cased owner when one was passed,
				// otherwise with the configured user.
				fkInfoMap = getRelations(tableName, new String[] { dbuser });
			}

			List<MetaModelField> primaryKeyFields = new ArrayList();

			List<String> notNullColumns = new ArrayList();
			try {
				// sqlserver的方式
				if (getDriverClassName().contains("sqlserver")) {
					if (StringUtil.isNotNullOrEmpty(otherUser) && StringUtil.isNotNullOrEmpty(otherUser[0])) {
						catalog = otherUser[0];
					}
					// For SQL Server the first owner vararg, when non-empty, is taken as the
					// catalog instead of a schema.
					columnRs = metaData.getColumns(catalog, schema, tableName, "%");
				} else {
					columnRs = metaData.getColumns(null, dbuser, tableName, "%");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Counts columns in result order; each view receives the running value, so the first
			// column gets 1.
			int orderFlag = 0;
			while (columnRs.next()) {
				MetaModelField field = new MetaModelField();
				field.setModel(model);
				// Column 6 of a getColumns row is TYPE_NAME in JDBC; it is stored as the field's
				// database type.
				String dbJdbcTypeName = columnRs.getString(6);
				String dbcolumn = columnRs.getString("COLUMN_NAME");
				int sqlType = columnRs.getInt("DATA_TYPE");
				String sqlTypeName = columnRs.getString("TYPE_NAME");
				String columnDesc = columnRs.getString("REMARKS");
				String columnDefaultValue = columnRs.getString("COLUMN_DEF");
				int nullableInt = columnRs.getInt("NULLABLE");
				int columnSize = columnRs.getInt("COLUMN_SIZE");
				int decimalDigits = columnRs.getInt("DECIMAL_DIGITS");
				// The Java type is chosen from JDBC type, size and scale; foreign-key handling
				// below may replace it with a model class name.
				String preferredJavaTypeName = Sql2Java.getPreferredJavaType(sqlType, columnSize, decimalDigits);
				// 同时还得考虑sqlserver的date类型
				if ((getDriverClassName().contains("sqlserver")) &&
								(sqlType == 12) && ("date".equalsIgnoreCase(sqlTypeName))) {
					// Type 12 is java.sql.Types.VARCHAR; a SQL Server column reported that way but
					// named "date" is mapped to java.sql.Date.
					preferredJavaTypeName = "java.sql.Date";
				}
				// Each column comment opens a separate connection through getColumnComment,
				// filtered by the upper-cased owner.
				String columnCnName = getColumnComment(tableName, dbcolumn, dbuser);
				if (StringUtil.isNotNullOrEmpty(columnCnName)) {
					// Double quotes, single quotes, spaces and the file separator are stripped; an
					// empty or null comment becomes COMMENT_DEFAULT.
					columnCnName = columnCnName.replace("\"", "").replace(FSP, "").replace("'", "").replace(" ", "");
				} else {
					columnCnName = COMMENT_DEFAULT;
				}
				field.setDbcolumn(dbcolumn);

				String propertyName = BeanUtils.getCamelCaseString(dbcolumn, false);
				field.setPropertyName(propertyName);
				// The last column whose property name ends in "name" (any case) becomes the
				// model's unique name column, which other models use as their display property for
				// this one.
				if (propertyName.toLowerCase().endsWith("name")) {
					model.setUniqueNameColumn(propertyName);
				}
				if (StringUtil.isNotNullOrEmpty(columnCnName)) {
					field.setComment(columnCnName);
				} else
					field.setComment(COMMENT_DEFAULT);

				field.setPropertyType(preferredJavaTypeName);

				field.setDbtype(dbJdbcTypeName);
				field.setMaxlength(String.valueOf(columnSize));
				field.setScale(String.valueOf(decimalDigits));
				// JDBC NULLABLE 1 means nullable, giving "0"; 0 (not nullable) and 2 (unknown)
				// both give "1".
				field.setIsNotNull(nullableInt == 1 ? "0" : "1");
				Date createTime = new Date();
				field.setCreateTime(createTime);

				if (pkNameList.contains(dbcolumn)) {
					field.setIsPrimaryKey("1");
				}

				// A foreign-key column gets ref type "2". Its target model is resolved three ways:
				// an already known model, this same table, or a recursive import.
				if (fkInfoMap.containsKey(field.getDbcolumn())) {
					Map<String, String> refInfo = fkInfoMap.get(field.getDbcolumn());

					field.setRefType("2");
					String pkTableName = refInfo.get("pkTableName");

					logger.debug(new StringBuilder("pkTableName is : ").append(pkTableName).toString());
					// Names ending in "id" drop every "Id" substring, so userId becomes user.
					if ((propertyName.toLowerCase().endsWith("id")) || (propertyName.toLowerCase().endsWith("_id"))) {
						String temp = propertyName.replace("Id", "");
						field.setPropertyName(temp);
					}

					// A non-null result means the referenced table already has a model; its model
					// name, class name, primary key and name column are copied.
					MetaModel modelRef = metadataEngine.getMetaModelByTableName(pkTableName);

					if (modelRef != null) {

						field.setRefModel(modelRef.getModelName());
						field.setPropertyType(modelRef.getClassName());
						if (StringUtil.isNotNullOrEmpty(field.getRefModelPkProp()))
							field.setRefModelPkProp(field.getRefModelPkProp());
						else {
							field.setRefModelPkProp(modelRef.getPrimaryKey());
						}
						if (StringUtil.isNotNullOrEmpty(modelRef.getUniqueNameColumn()))
							field.setRefModelNameProp(modelRef.getUniqueNameColumn());
					} else if (tableName.equals(pkTableName)) {
						// Self-reference: the field points at the model being built, and the
						// primary-key property is derived from the referenced column name since
						// this model is not saved yet.
						field.setRefModel(model.getModelName());

						field.setPropertyType(model.getClassName());
						if (StringUtil.isNotNullOrEmpty(field.getRefModelPkProp()))
							field.setRefModelPkProp(field.getRefModelPkProp());
						else
							field.setRefModelPkProp(BeanUtils.getCamelCaseString(refInfo.get("pkColumnName"), false));
						if (StringUtil.isNotNullOrEmpty(model.getUniqueNameColumn()))
							field.setRefModelNameProp(model.getUniqueNameColumn());
					} else {
						// The referenced table has no model yet, so it is imported first by a
						// recursive call. The lookup is then repeated. Self-references are handled
						// in the branch above so that this call never recurses into the same
						// table. A table already being imported further up the call chain is not
						// imported again.
						if (!importingTables.get().contains(pkTableName)) {
							if (StringUtil.isNullOrEmpty(otherUser)) {
								saveTableToMetaModelXml(pkTableName, new String[0]);
							} else {
								saveTableToMetaModelXml(pkTableName, otherUser);
							}
						}
						// Looked up again after the import; if it is still null, for example
						// because that table was already in progress higher up, the field keeps
						// ref type "2" without a target model.
						modelRef = metadataEngine.getMetaModelByTableName(pkTableName);
						if (modelRef != null) {
							field.setRefModel(modelRef.getModelName());
							field.setPropertyType(modelRef.getClassName());
							if (StringUtil.isNotNullOrEmpty(field.getRefModelPkProp()))
								field.setRefModelPkProp(field.getRefModelPkProp());
							else {
								field.setRefModelPkProp(modelRef.getPrimaryKey());
							}
							if (StringUtil.isNotNullOrEmpty(modelRef.getUniqueNameColumn()))
								field.setRefModelNameProp(modelRef.getUniqueNameColumn());
						}
					}
				}

				//设置标志类字段
				if ((field.getDbcolumn().toLowerCase().indexOf("status") == -1) &&
								(field.getDbcolumn().toLowerCase().indexOf("flg") == -1) &&
								(field.getDbcolumn().toLowerCase().indexOf("flag") == -1))
					field.setIsFlag("0");
				else {
					// A column whose lower-cased name contains status, flg or flag, such as
					// ORDER_STATUS, is marked as a flag field; all others get "0".
					field.setIsFlag("1");
				}

				//主键生成方式不是assign时，主键字段不导出
				if (!"assign".equals(model.getPkGenMode())) {
					// When the model's key generation mode is not "assign", primary-key fields get
					// export flag "0".
					if ("1".equals(field.getIsPrimaryKey())) {
						field.setExportFlag("0");
					}
				}
				// A field is in use by default; a comment containing "预留" turns it off.
				field.setUseFlag("1");
				if (field.getComment().indexOf("预留") != -1) {
					field.setUseFlag("0");
				}

				MetaModelFieldView view = new MetaModelFieldView();

				//queryMode设置
				if (field.getPropertyType().equalsIgnoreCase(PROPERTY_TYPE_STRING)) {
					// The property type decides query mode and widget. Foreign-key fields whose
					// type became a model class match no branch here and are set to a select
					// below.
					field.setQueryMode(QUERY_MODE_EXACT);
					view.setType(FIELD_VIEW_TYPE_TEXT);
				} else if (field.getPropertyType().equalsIgnoreCase(PROPERTY_TYPE_lONG)) {
					field.setQueryMode(QUERY_MODE_EXACT);
					view.setType(FIELD_VIEW_TYPE_TEXT);
				} else if (field.getPropertyType().equalsIgnoreCase(PROPERTY_TYPE_INTEGER)) {
					field.setQueryMode(QUERY_MODE_EXACT);
					view.setType(FIELD_VIEW_TYPE_TEXT);
				} else if (field.getPropertyType().equalsIgnoreCase(PROPERTY_TYPE_CURRENCY)) {
					field.setQueryMode(QUERY_MODE_BETWEEN);
					view.setType(FIELD_VIEW_TYPE_TEXT);
					view.setValidator(FIELD_VALIDATOR_CURRENCY);
				} else if (field.getPropertyType().equalsIgnoreCase(PROPERTY_TYPE_DATE_OR_TIME)) {
					// The COLUMN_CREATE_TIME column becomes a hidden, read-only field queried by
					// range; other date/time columns get a date input and validator.
					if (field.getDbcolumn().equalsIgnoreCase(COLUMN_CREATE_TIME)) {
						field.setQueryMode(QUERY_MODE_BETWEEN);
						view.setType(FIELD_VIEW_TYPE_HIDDEN);
						view.setIsReadonly("1");
					} else {
						field.setQueryMode(QUERY_MODE_EXACT);
						view.setType(FIELD_VIEW_TYPE_DATE);
						view.setValidator(FIELD_VALIDATOR_DATE);
					}
				} else if (field.getPropertyType().equalsIgnoreCase("java.sql.Date")) {
					field.setQueryMode(QUERY_MODE_EXACT);
					view.setType(FIELD_VIEW_TYPE_DATE);
					view.setValidator(FIELD_VALIDATOR_DATE);
				}

				//主键id/uuid字段隐藏
				if ("1".equals(field.getIsPrimaryKey())) {
					// Primary keys named id or uuid, in any case, are hidden.
					if ((field.getDbcolumn().equalsIgnoreCase("id")) || (field.getDbcolumn().equalsIgnoreCase("uuid")))
						view.setType(FIELD_VIEW_TYPE_HIDDEN);
				}
				// Foreign-key fields always render as a select with exact match, overriding any
				// widget chosen above.
				if ("2".equals(field.getRefType())) {
					view.setType(FIELD_VIEW_TYPE_SELECT);
					field.setQueryMode(QUERY_MODE_EXACT);
				}

				view.setRequired(nullableInt == 1 ? "0" : "1");

				view.setModel(model);

				String columnViewMessageKey = "";
				// Column label key is "field." plus the property name, built after the foreign-key
				// step may have shortened it.
				columnViewMessageKey = new StringBuffer("field.").append(field.getPropertyName()).toString();
				//已有不同的消息时，非默认注释则改用新的键
				String oldMsg = MessageUtil.getMessage(columnViewMessageKey, "");
				if (StringUtil.isNotNullOrEmpty(oldMsg)) {
					if ((!oldMsg.equals(columnCnName)) && (columnCnName != null)) {
						if (!oldMsg.trim().equals(COMMENT_DEFAULT)) {
							// If "field.name" already holds a different, non-default text, this
							// column uses "field.name1" instead, so the existing message is not
							// overwritten. An identical text adds nothing to props.
							columnViewMessageKey = new StringBuilder(String.valueOf(columnViewMessageKey)).append("1")
											.toString();
							props.put(columnViewMessageKey, new String[] { field.getComment(), null });
						} else {
							props.put(columnViewMessageKey, new String[] { field.getComment(), null });
						}
					}
				} else {
					props.put(columnViewMessageKey, new String[] { field.getComment(), null });
				}
				//i18n
				if (MessageUtil.getSysMessage("meta.i18n", "1").equals("0")) {
					// With meta.i18n set to "0" the label is the comment text itself; otherwise,
					// including when the setting is absent, it is the message key.
					view.setLabel(field.getComment());
				} else {
					view.setLabel(columnViewMessageKey);
				}

				// The required flag ends up equal to isNotNull, which uses the same NULLABLE
				// mapping as above.
				view.setRequired(field.getIsNotNull());

				orderFlag++;
				view.setOrderFlag(orderFlag);
				field.setView(view);

				// Every column lands in this list, not only keys; the model's field list is set to
				// it on each pass.
				primaryKeyFields.add(field);
				view.setField(field);

				model.setFields(primaryKeyFields);
			}
			// Joins primary-key property names with leading commas, so ",id,code" becomes
			// "id,code" once the first comma is cut.
			StringBuffer pkString = new StringBuffer();
			for (MetaModelField pk : primaryKeyFields) {
				if ("1".equals(pk.getIsPrimaryKey())) {
					pkString.append(",").append(pk.getPropertyName());
				}
			}
			if (StringUtil.isNotNullOrEmpty(pkString.toString())) {
				try {
					model.setPrimaryKey(pkString.substring(1));
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
			// The model is saved only after all columns are processed, so a referenced table
			// imported recursively is saved before the table that points at it.
			metadataEngine.saveMetaModel(model);

			if (MessageUtil.getSysMessage("meta.i18n", "1").equals("1")) {
				// Messages are written only when meta.i18n is "1"; the default for a missing
				// setting is "1".
				MessageUtil.writeMessage(localJspMessageFile, props, null);
			}
		} catch (SQLException e) {

			e.printStackTrace();

			throw new RMPRuntimeException(
							new StringBuilder("通过jdbc元数据读取主键、外键和字段时发生异常：").append(e.getMessage()).toString());

		} finally {
			JdbcUtil.close(columnRs);
			JdbcUtil.close(con);
			// Removing the name lets later imports on the same thread process this table again,
			// even after an exception.
			importingTables.get().remove(tableName);
		}

		return model;
	}

	/**
	 * 对于单表sql通过jdbc获得字段并加入到model中
	 */
	@Override
	public List<MetaModelField> addModelFieldByModel(MetaModel model, String... otherUser) {
		// The table name is upper-cased for the dictionary and JDBC metadata lookups.
		String tableName = model.getTableName().toUpperCase();
		MetadataEngine mde = MetadataEngineFactory.getMetadataXmlEngine();
		Map<String, String[]> props = new LinkedHashMap();
		String localResourcePath = MetadataUtils.getMetadataConfigPath();
		String localJspMessageFile = new StringBuilder(String.valueOf(localResourcePath))
						.append(FSP).append("msg").append(FSP).append(META_DATA_PROPERTY_FILE).toString();

		String tableComment = model.getComment();
		String tableMessageKey = new StringBuilder("model.").append(model.getModelName()).toString();
		// The table label goes into props first, so every message write below also rewrites it.
		props.put(tableMessageKey, new String[] { tableComment, "br_and_comment" });

		List<MetaModelField> fields = new ArrayList();
		if (StringUtil.isNotNullOrEmpty(model.getMultiSql())) {

			Connection conn = getConnection();
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				// The stored SQL is run as written, without bind parameters, only to obtain the
				// result set metadata.
				ps = conn.prepareStatement(model.getMultiSql());
				rs = ps.executeQuery();
				ResultSetMetaData rsmd = rs.getMetaData();
				int count = rsmd.getColumnCount();

				for (int i = 1; i <= count; i++) {

					int sqlType = rsmd.getColumnType(i);
					String dbtype = rsmd.getColumnTypeName(i);
					int isNullable = rsmd.isNullable(i);
					int decimalDigits = rsmd.getScale(i);
					int columnSize = rsmd.getPrecision(i);
					String preferredJavaTypeName = Sql2Java.getPreferredJavaType(sqlType, columnSize, decimalDigits);
					String dbcolumn = rsmd.getColumnName(i);
					String propertyName = BeanUtils.getCamelCaseString(dbcolumn, false);

					// Columns whose property name is already in the model's config file are
					// skipped; a file that fails to parse also counts as present.
					if (!getModelFieldExists(model, propertyName)) {
						MetaModelFieldView view = new MetaModelFieldView();
						view.setModel(model);
						// The view order is the column position in the query, starting at 1, not a
						// running count of added fields.
						view.setOrderFlag(i);
						view.setType(FIELD_VIEW_TYPE_TEXT);

						MetaModelField field = new MetaModelField();

						String columnCnName = getColumnComment(tableName, dbcolumn, new String[0]);
						if (columnCnName != null)
							field.setComment(columnCnName);
						else {
							field.setComment("$待修改");
						}
						field.setPropertyName(propertyName);
						field.setDbcolumn(dbcolumn);
						// The final comment is the result column label, so an alias in the SQL
						// becomes the field's comment.
						field.setComment(rsmd.getColumnLabel(i));

						field.setPropertyType(preferredJavaTypeName);
						field.setDbtype(dbtype);
						field.setMaxlength(String.valueOf(columnSize));
						field.setScale(String.valueOf(decimalDigits));
						field.setIsNotNull(isNullable == 1 ? "0" : "1");
						field.setModel(model);
						field.setQueryMode(QUERY_MODE_EXACT);
						field.setUseFlag("1");
						field.setCreateTime(new Date());
						field.setView(view);
						view.setField(field);

						if (MessageUtil.getSysMessage("meta.i18n", "1").equals("0")) {
							view.setLabel(field.getComment());
						} else {
							String columnViewMessageKey = new StringBuffer("field.")
											.append(field.getPropertyName()).toString();
							props.put(columnViewMessageKey, new String[] { field.getComment(), null });
							// In i18n mode the message file is rewritten after every added field,
							// with all keys collected so far.
							MessageUtil.writeMessage(localJspMessageFile, props, null);
							view.setLabel(columnViewMessageKey);
						}
						fields.add(field);
						// Registers each field with the XML engine right after it is built.
						mde.loadMetaModelField(field);
					}
				}
				return fields;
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
			List<String> pkNameList = new ArrayList();
			List<String> notNullColumns = new ArrayList();

			// For a non-Oracle driver both schema and catalog stay null, so the primary-key and
			// column lookups are not narrowed by either.
			String dbuser = null;
			String catalog = null;
			if (getDriverClassName().contains("oracle")) {
				dbuser = this.username.toUpperCase();
				if (StringUtil.isNotNullOrEmpty(otherUser)) {
					// In this branch the owner vararg is used as given, without upper-casing.
					dbuser = otherUser[0];
				}
			}

			ResultSet columnRs = null;
			Connection conn = getConnection();
			try {
				DatabaseMetaData metaData = conn.getMetaData();
				if (getDriverClassName().contains("oracle")) {
					columnRs = metaData.getPrimaryKeys(null, dbuser, tableName);
				} else {
					columnRs = metaData.getPrimaryKeys(catalog, dbuser, tableName);
				}
				while (columnRs.next()) {
					String pkname = columnRs.getString(4);
					pkNameList.add(pkname);
				}
				// The same owner value, possibly null, is passed on to getRelations.
				Map<String, Map<String, String>> fkInfoMap = getRelations(tableName, new String[] { dbuser });

				if (getDriverClassName().contains("oracle")) {
					columnRs = metaData.getColumns(null, dbuser, tableName, "%");
				} else {
					columnRs = metaData.getColumns(catalog, dbuser, tableName, "%");
				}

				int orderFlag = 0;
				while (columnRs.next()) {
					MetaModelField field = new MetaModelField();
					field.setModel(model);
					String dbcolumn = columnRs.getString("COLUMN_NAME");
					String propertyName = BeanUtils.getCamelCaseString(dbcolumn, false);
					// Here existence is checked by database column name rather than property name,
					// with the same true-on-parse-failure rule.
					if (!getModelFieldByColumnExists(model, dbcolumn)) {
						String dbJdbcTypeName = columnRs.getString(6);
						int sqlType = columnRs.getInt("DATA_TYPE");
						String sqlTypeName = columnRs.getString("TYPE_NAME");
						String columnDesc = columnRs.getString("REMARKS");
						String columnDefaultValue = columnRs.getString("COLUMN_DEF");
						int nullableInt = columnRs.getInt("NULLABLE");
						int columnSize = columnRs.getInt("COLUMN_SIZE");
						int decimalDigits = columnRs.getInt("DECIMAL_DIGITS");
						String preferredJavaTypeName = Sql2Java.getPreferredJavaType(sqlType, columnSize, decimalDigits);

						String columnCnName = null;
						if (StringUtil.isNullOrEmpty(otherUser)) {
							columnCnName = getColumnComment(tableName, dbcolumn, new String[0]);
						} else {
							// For SQL Server the owner vararg replaces dbuser before the comment
							// lookup.
							if (getDriverClassName().contains("sqlserver"))
								dbuser = otherUser[0];
							columnCnName = getColumnComment(tableName, dbcolumn, new String[] { dbuser });
						}
						if (columnCnName == null) {
							columnCnName = COMMENT_DEFAULT;
						}
						// Same cleanup as in saveTableToMetaModelXml; a missing comment becomes
						// COMMENT_DEFAULT before stripping.
						columnCnName = columnCnName.replace("\"", "").replace(FSP, "").replace("'", "")
										.replace(" ", "");

						field.setDbcolumn(dbcolumn);

						field.setPropertyName(propertyName);
						field.setComment(columnCnName);

						field.setPropertyType(preferredJavaTypeName);

						field.setDbtype(dbJdbcTypeName);
						field.setMaxlength(String.valueOf(columnSize));
						field.setScale(String.valueOf(decimalDigits));
						field.setIsNotNull(nullableInt == 1 ? "0" : "1");

						Date createTime = new Date();
						field.setCreateTime(createTime);

						if (pkNameList.contains(dbcolumn)) {
							field.setIsPrimaryKey("1");
						}

						if (fkInfoMap.containsKey(field.getDbcolumn())) {
							Map<String, String> refInfo = fkInfoMap.get(field.getDbcolumn());

							field.setRefType("2");
							String pkTableName = refInfo.get("pkTableName");

							logger.debug(new StringBuilder("pkTableName is : ").append(pkTableName).toString());
							if ((propertyName.toLowerCase().endsWith("id")) || (propertyName.toLowerCase().endsWith("_id"))) {

								String temp = propertyName.replace("Id", "");

								field.setPropertyName(temp);
							}
							// The raw table name is stored first and replaced by a model name only
							// if a model is found.
							field.setRefModel(pkTableName);
							MetaModel modelRef = mde.getMetaModelByTableName(pkTableName);

							if (modelRef != null) {

								field.setRefModel(modelRef.getModelName());
								field.setPropertyType(modelRef.getClassName());
								logger.debug(new StringBuilder("modelRef.getClassName() is : ")
												.append(modelRef.getClassName()).toString());
								if (StringUtil.isNotNullOrEmpty(modelRef.getPrimaryKey())) {
									field.setRefModelPkProp(modelRef.getPrimaryKey());
								}
								if (StringUtil.isNotNullOrEmpty(modelRef.getUniqueNameColumn()))
									field.setRefModelNameProp(modelRef.getUniqueNameColumn());
							} else {
								// A referenced table without a model is imported with the
								// configured owner, then looked up again through the XML engine.
								saveTableToMetaModelXml(pkTableName);
								modelRef = mde.getMetaModelByTableName(pkTableName);
								if (modelRef != null) {
									field.setRefModel(modelRef.getModelName());
									field.setPropertyType(modelRef.getClassName());
									if (StringUtil.isNotNullOrEmpty(modelRef.getPrimaryKey())) {
										field.setRefModelPkProp(modelRef.getPrimaryKey());
									}
									if (StringUtil.isNotNullOrEmpty(modelRef.getUniqueNameColumn()))
										field.setRefModelNameProp(modelRef.getUniqueNameColumn());
								}
							}
						}

						//设置标志类字段
						if ((field.getDbcolumn().toLowerCase().indexOf("status") == -1) &&
										(field.getDbcolumn().toLowerCase().indexOf("flg") == -1) &&
										(field.getDbcolumn().toLowerCase().indexOf("flag") == -1))
							field.setIsFlag("0");
						else {
							field.setIsFlag("1");
						}

						field.setUseFlag("1");
						if (field.getComment().indexOf("预留") != -1) {
							field.setUseFlag("0");
						}

						MetaModelFieldView view = new MetaModelFieldView();//单独定义一个view

						//queryMode设置
						if (field.getPropertyType().equalsIgnoreCase(PROPERTY_TYPE_STRING)) {
							field.setQueryMode(QUERY_MODE_EXACT);
							view.setType(FIELD_VIEW_TYPE_TEXT);
						} else if (field.getPropertyType().equalsIgnoreCase(PROPERTY_TYPE_lONG)) {
							field.setQueryMode(QUERY_MODE_EXACT);
							view.setType(FIELD_VIEW_TYPE_TEXT);
						} else if (field.getPropertyType().equalsIgnoreCase(PROPERTY_TYPE_INTEGER)) {
							field.setQueryMode(QUERY_MODE_EXACT);
							view.setType(FIELD_VIEW_TYPE_TEXT);
						} else if (field.getPropertyType().equalsIgnoreCase(PROPERTY_TYPE_CURRENCY)) {
							field.setQueryMode(QUERY_MODE_BETWEEN);
							view.setType(FIELD_VIEW_TYPE_TEXT);
							view.setValidator(FIELD_VALIDATOR_CURRENCY);
						} else if (field.getPropertyType().equalsIgnoreCase(PROPERTY_TYPE_DATE_OR_TIME)) {
							if (field.getDbcolumn().equalsIgnoreCase(COLUMN_CREATE_TIME)) {
								field.setQueryMode(QUERY_MODE_BETWEEN);
								view.setType(FIELD_VIEW_TYPE_HIDDEN);
								view.setIsReadonly("1");
							} else {
								field.setQueryMode(QUERY_MODE_EXACT);
								view.setType(FIELD_VIEW_TYPE_DATE);
								view.setValidator(FIELD_VALIDATOR_DATE);
							}
						}

						//主键id/uuid字段隐藏
						if ("1".equals(field.getIsPrimaryKey())) {
							if ((field.getDbcolumn().equalsIgnoreCase("id"))
											|| (field.getDbcolumn().equalsIgnoreCase("uuid")))
								view.setType(FIELD_VIEW_TYPE_HIDDEN);
						}
						if ("2".equals(field.getRefType())) {
							view.setType(FIELD_VIEW_TYPE_SELECT);
							field.setQueryMode(QUERY_MODE_EXACT);
						}

						view.setModel(model);

						//i18n
						if (MessageUtil.getSysMessage("meta.i18n", "1").equals("0")) {
							view.setLabel(field.getComment());
						} else {
							String columnViewMessageKey = new StringBuffer("field.").append(field.getPropertyName())
											.toString();
							props.put(columnViewMessageKey, new String[] { field.getComment(), null });

							view.setLabel(columnViewMessageKey);
						}

						view.setRequired(field.getIsNotNull());

						orderFlag++;
						view.setOrderFlag(orderFlag);
						field.setView(view);
						view.setField(field);
						fields.add(field);
						mde.loadMetaModelField(field);

						// The message file is rewritten after every added field, in both i18n
						// modes.
						MessageUtil.writeMessage(localJspMessageFile, props, null);
					}
				}
				return fields;
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RMPRuntimeException(new StringBuilder("通过jdbc元数据读取字段时发生异常：").append(e.getMessage()).toString());
			} finally {
				JdbcUtil.close(columnRs);
				JdbcUtil.close(conn);
			}
		}
	}

	@Override
	public String getCurrentUser() {
		// Fails when no username is configured; otherwise returns it upper-cased.
		String username = getUsername();

		if (StringUtil.isNullOrEmpty(username)) {
			throw new RMPRuntimeException("获得sysconfig.properties中的jdbc.username为空");
		}

		return username.toUpperCase();
	}

	/**
	 * Opens a new connection on every call; callers close it in their finally blocks.
	 */
	private Connection getConnection() {
		return JdbcUtil.getConnection(this.driverClassName, this.url, this.username, this.password);
	}

	/**
	 * Wraps a name in square brackets and doubles any "]" inside it; null stays null.
	 */
	private static String quoteSqlServerIdentifier(String name) {
		if (name == null) {
			return null;
		}
		return new StringBuilder("[").append(name.replace("]", "]]")).append("]").toString();
	}

	/**
	 * Parses the model's config file, located by model name, and looks for a field element whose
	 * propertyName attribute equals the given name. A parse error returns true, so the caller
	 * skips the field instead of adding a duplicate.
	 */
	private boolean getModelFieldExists(MetaModel model, String propertyName) {
		SAXReader saxReader = new SAXReader();
		String modelName = model.getModelName();
		String filePath = MetaModelLoader.getMetaConfigFilePathByModelName(modelName);
		MetaModelField mf = new MetaModelField();
		InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
		Document document;
		try {
			document = saxReader.read(inputStream);
			XPath xpathSelector = DocumentHelper
							.createXPath(
											new StringBuilder("/metadata/model/field[@propertyName='").append(propertyName).append("']").toString());
			List results = xpathSelector.selectNodes(document);
			if (results.size() > 0) {

				return true;
			}
			return false;
		} catch (DocumentException e) {

			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Same check as getModelFieldExists but matches the dbcolumn attribute; a parse error again
	 * returns true.
	 */
	private boolean getModelFieldByColumnExists(MetaModel model, String dbcolumn) {
		SAXReader saxReader = new SAXReader();
		String modelName = model.getModelName();
		String filePath = MetaModelLoader.getMetaConfigFilePathByModelName(modelName);
		MetaModelField mf = new MetaModelField();
		InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
		Document document;
		try {
			document = saxReader.read(inputStream);
			XPath xpathSelector = DocumentHelper
							.createXPath(
											new StringBuilder("/metadata/model/field[@dbcolumn='").append(dbcolumn).append("']").toString());
			List results = xpathSelector.selectNodes(document);
			if (results.size() > 0) {

				return true;
			}
			return false;
		} catch (DocumentException e) {

			e.printStackTrace();
			return true;
		}
	}

	public String getDriverClassName() {
		return this.driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getContextPath() {
		return this.contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public String getRootPackageName() {
		return this.rootPackageName;
	}

	public void setRootPackageName(String rootPackageName) {
		this.rootPackageName = rootPackageName;
	}

	public MetadataTableDao getMetadataTableDao() {
		return this.metadataTableDao;
	}

	public void setMetadataTableDao(MetadataTableDao metadataTableDao) {
		this.metadataTableDao = metadataTableDao;
	}
}
