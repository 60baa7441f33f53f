/*
 * Reads table, column, key, comment, user and sequence metadata over JDBC from an Oracle or SQL
 * Server database and turns it into MetaModel, field and view objects for code generation. Each
 * query opens its own connection and picks its SQL by whether the driver class name contains
 * "oracle" or "sqlserver". The single-argument saveMetaModelInfoWithFieldsGen stores models,
 * fields and views through metadataTableDao; the varargs overload builds a model and hands it to
 * the dom4j metadata engine; both save foreign-key target tables first and write field labels to a
 * message properties file. The per-thread savingTables list keeps the XML path from re-entering a
 * table it is still saving. Connection settings, rootPackageName and metadataTableDao must be
 * injected first.
 */
package com.valvito.rmplatform.components.impl.codegen;

import com.valvito.rmplatform.components.codegen.DBMetadataInfoReader;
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
import com.valvito.rmplatform.entity.OracleDataBaseEntity;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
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

/**
 * 数据库元数据读取实现
 */
public class DBMetadataInfoReaderOracleImpl implements DBMetadataInfoReader {
	private final static Log logger = LogFactory
			.getLog(DBMetadataInfoReaderOracleImpl.class);

	/**
	 * Platform path separator; it is used to build the message file path and is also stripped out
	 * of column comments before they become labels.
	 */
	private static String FSP = System.getProperty("file.separator");
	private static String TAB_COMMENTS = "user_tab_comments";

	// 注入以下属性
	private String driverClassName;
	/**
	 * url, username and password, together with driverClassName, are passed as they are to
	 * JdbcUtil.getConnection on every query; username also serves, upper-cased, as the default
	 * Oracle owner and, for SQL Server table comments, as the default catalog.
	 */
	private String url;
	private String username;
	private String password;
	/**
	 * 应用名，如/rmplatform,/cm等
	 */
	public String contextPath;
	/**
	 * 生成代码的根包名，如com/valvito/rmplatform等
	 */
	public String rootPackageName;

	/**
	 * Module used when a table name has no underscore; callers upper-case it, which leaves this
	 * already upper-case value unchanged.
	 */
	private static String MODULE_NAME_DEFAULT = "$NO_MODULE";
	private static String COMMENT_DEFAULT = MetadataConstants.COMMENT_DEFAULT;

	/**
	 * Persistence target of the database save path only; it must be set through its setter before
	 * saveMetaModelInfoWithFieldsGen(String) runs, because that method calls it before reading any
	 * columns.
	 */
	private MetadataTableDao metadataTableDao;

	/**
	 * 当前线程正在保存到xml的表名，用于处理表之间的循环引用
	 */
	private final ThreadLocal<List<String>> savingTables = new ThreadLocal<List<String>>() {
		// Each thread gets its own empty list on its first get(), so saves running on different
		// threads never see each other's entries; the XML save adds its table on entry and removes
		// it in finally.
		@Override
		protected List<String> initialValue() {
			return new ArrayList<String>();
		}
	};

	/**
	 * 获取当前数据库用户正在执行存储过程的会话进程信息
	 * @param procedure
	 * @return
	 */
	public List<OracleDataBaseEntity> getOracleThread(final String procedure) {
		// The schema name and instance name come from system messages and are trimmed and
		// upper-cased, so the bound username matches the upper-case USERNAME values Oracle keeps
		// in v$session.
		List<OracleDataBaseEntity> list = new ArrayList<OracleDataBaseEntity>();
		String OracleUserName = MessageUtil.getSysMessage("etlvp.dbName")
				.trim().toUpperCase();
		String OracleServer = MessageUtil.getSysMessage("etlvp.instanceName")
				.trim().toUpperCase();

		// The connection is opened before the dialect test and closed once after both branches, so
		// a driver that is not Oracle yields an empty list and still releases it.
		Connection con = getConnection();

		if (getDriverClassName().contains("oracle")) {
			StringBuilder sql = new StringBuilder();
			sql.append("select pr.SPID, se.SID, se.SERIAL# ");
			sql.append("from v$session se, v$process pr, v$sqltext st ");
			sql.append("where se.PADDR = pr.ADDR ");
			sql.append("and st.COMMAND_TYPE = '47' ");
			sql.append("and se.SQL_ID = st.SQL_ID ");
			// The session query joins v$session to v$process by address and to v$sqltext by
			// SQL_ID, keeping only rows whose command type is '47' and whose user is the bound
			// schema name.
			sql.append("and se.USERNAME = ?");

			PreparedStatement pstm = null;
			ResultSet rs = null;
			try {
				pstm = con.prepareStatement(sql.toString());
				pstm.setString(1, OracleUserName);
				rs = pstm.executeQuery();
				while (rs.next()) {
					OracleDataBaseEntity odbe = new OracleDataBaseEntity();
					odbe.setSPID(rs.getString("SPID"));
					odbe.setSID(rs.getString("SID"));
					odbe.setSERIAL(rs.getString("SERIAL#"));
					odbe.setOuserName(OracleUserName);
					odbe.setOracleServer(OracleServer);
					// v$sqltext can hold several text pieces for one statement, so a session may
					// come back more than once; contains relies on OracleDataBaseEntity.equals to
					// decide which rows count as duplicates.
					if(!list.contains(odbe)) {
						list.add(odbe);
					}
				}
			} catch (SQLException e) {
				// A SQL error is printed and swallowed: the rows read before the failure are still
				// returned.
				e.printStackTrace();
			} finally {
				JdbcUtil.close(rs);
				JdbcUtil.close(pstm);
			}
		} else if (getDriverClassName().contains("sqlServer")) {
		}
		JdbcUtil.close(con);
		return list;
	}

	/**
	 * Package-private no-argument constructor; all settings arrive afterwards through the setters.
	 */
	DBMetadataInfoReaderOracleImpl() {}


	/**
	 * Each caller treats the returned connection as its own and closes it in its finally block or
	 * error path.
	 */
	private Connection getConnection() {
		return JdbcUtil.getConnection(driverClassName, url, username, password);
	}

	/**
	 * Lists the current user's tables that are not yet named in the metadata config XML, each as a
	 * MetaModel holding only table name and comment. The XML is read first to collect the deployed
	 * names, which are then excluded in the SQL.
	 */
	public List<MetaModel> getAllOracleUserXmlsAsMetaModel() {
		List<MetaModel> models = new ArrayList<MetaModel>();
		// Opened before the XML is parsed, so the DocumentException branch has to close it itself
		// before throwing.
		Connection con = getConnection();

		SAXReader saxReader = new SAXReader();
		List<String> deployedTableNames = new ArrayList<String>();
		InputStream in = null;
		try {
			in = IoStreamUtil
					.getLocalInputStream(MetadataConstants.META_CONFIG_PATH);
			Document document = saxReader.read(in);
			List meta = document
					.selectNodes(MetadataConstants.META_NODE_XPATH);
			Iterator iterMeta = meta.iterator();
			while (iterMeta.hasNext()) {
				Element element = (Element) iterMeta.next();
				String tableName = element
						.attributeValue(MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_META);
				deployedTableNames.add(tableName);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			JdbcUtil.close(con);
			throw new RMPRuntimeException("loadMetaConfigAll发生异常"
					+ e.getMessage());
		} finally {
			IoStreamUtil.close(in);
		}
		// Builds the quoted list spliced into NOT IN: for ["T1","T2"] it yields 'T1','T2'. With no
		// deployed tables the builder stays empty and the NOT IN clause is not appended at all.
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
		// The exclusion is appended to the ON condition of an inner join, so excluded tables drop
		// out of the result just as a WHERE filter would remove them.
		if (getDriverClassName().contains("oracle")) {
			sql.append("SELECT DISTINCT a.TABLE_NAME TABLE_NAME,b.COMMENTS COMMENTS ");
			sql.append("FROM user_tables a ");
			sql.append(" join all_tab_comments b ");
			sql.append("on a.TABLE_NAME=b.TABLE_NAME ");
			if (deployedTableNames.size() > 0) {
				sql.append("AND a.TABLE_NAME NOT IN (").append(s.toString())
						.append(")");
			}
			sql.append(" order by a.TABLE_NAME asc ");
		} else if (getDriverClassName().contains("sqlserver")) {
			sql.append(" select t.name TABLE_NAME, CAST(ep.value AS varchar(100)) COMMENTS ");
			sql.append(" from sys.sysobjects t ");
			sql.append(" join sys.extended_properties ep ");
			sql.append(" on t.id = ep.major_id ");
			sql.append(" where t.xtype='U' and t.name<>'dtproperties' ");
			sql.append(" and ep.minor_id='0' ");
			if (deployedTableNames.size() > 0) {
				sql.append("AND t.name NOT IN (").append(s.toString())
						.append(")");
			}
			sql.append(" order by t.name asc ");
		}

		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			logger.debug(sql.toString());
			pstm = con.prepareStatement(sql.toString());
			rs = pstm.executeQuery();
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				String comment = rs.getString("COMMENTS");

				MetaModel m = new MetaModel();
				m.setTableName(tableName);
				// A null or empty comment is replaced by the default comment, so every returned
				// model carries a non-empty comment.
				if (StringUtil.isNullOrEmpty(comment)) {
					comment = MetadataConstants.COMMENT_DEFAULT;
				}
				m.setComment(comment);
				models.add(m);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("获取当前用户" + username
					+ "下所有用户表时发生异常 ：" + e.getMessage());
		} finally {
			// Closes the result set, statement and connection together.
			JdbcUtil.close(rs, pstm, con);
		}
		return models;
	}

	/* ************************************************************************** */
	/* 根据用户名从驱动表获取所有表名 */
	/* ************************************************************************** */
	@Override
	public List<MetaModel> getAllTables(String tableNameParam,
			String... otherUser) {
		// The first element of otherUser, when present, replaces the configured user; any further
		// elements are ignored.
		String user = getUsername();
		if (StringUtil.isNotNullOrEmpty(otherUser)) {
			user = otherUser[0];
		}
		logger.debug("user:" + user);
		List<MetaModel> models = new ArrayList<MetaModel>();
		Connection con = getConnection();

		// Same deployed-table collection as in getAllOracleUserXmlsAsMetaModel; only the Oracle
		// branch below uses it.
		SAXReader saxReader = new SAXReader();
		List<String> deployedTableNames = new ArrayList<String>();
		InputStream in = null;
		try {
			in = IoStreamUtil
					.getLocalInputStream(MetadataConstants.META_CONFIG_PATH);
			Document document = saxReader.read(in);
			List meta = document
					.selectNodes(MetadataConstants.META_NODE_XPATH);
			Iterator iterMeta = meta.iterator();
			while (iterMeta.hasNext()) {
				Element element = (Element) iterMeta.next();
				String tableName = element
						.attributeValue(MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_META);
				deployedTableNames.add(tableName);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			JdbcUtil.close(con);
			throw new RMPRuntimeException("loadMetaConfigAll发生异常"
					+ e.getMessage());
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
		// Oracle: placeholders are bound in order as owner of all_tables, owner of
		// all_tab_comments and, if given, the LIKE pattern; binding below must follow this order.
		if (getDriverClassName().contains("oracle")) {
			sql.append("SELECT DISTINCT a.TABLE_NAME TABLE_NAME,b.COMMENTS COMMENTS,a.owner OWNER ");
			sql.append("FROM all_tables a  ");
			sql.append("JOIN all_tab_comments b  ");
			sql.append("ON a.TABLE_NAME=b.TABLE_NAME  ");
			if (StringUtil.isNullOrEmpty(user)) {
				user = getUsername();
			}
			sql.append("WHERE a.owner = ? ");
			sql.append("AND b.owner = ? ");
			// tableNameParam is bound after trimming with no wildcards added, so the caller
			// supplies them, e.g. "SYS_%" matches SYS_USER.
			if (StringUtil.isNotNullOrEmpty(tableNameParam)) {
				sql.append("AND a.TABLE_NAME like ? ");
			}
			if (deployedTableNames.size() > 0) {
				sql.append("AND a.TABLE_NAME NOT IN (").append(s.toString())
						.append(")");
			}
			sql.append(" order by a.TABLE_NAME asc ");
		} else if (getDriverClassName().contains("sqlserver")) {
			if (StringUtil.isNullOrEmpty(user)) {
				user = MessageUtil.getSysMessage("etlvp.dbName");
			}
			sql.append(" select t.name TABLE_NAME, CAST(ep.value AS varchar(100)) COMMENTS, "
					+ "? as OWNER  ");
			// The database name is bracket-quoted, because an identifier cannot be bound as a
			// parameter.
			sql.append(" from " + quoteSqlServerName(user) + ".sys.sysobjects t ");
			sql.append(" left join " + quoteSqlServerName(user)
					+ ".sys.extended_properties ep ");
			sql.append(" on t.id = ep.major_id and ep.minor_id='0' ");
			sql.append(" where t.xtype='U' and t.name<>'dtproperties' ");
		}

		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			logger.debug(sql.toString());
			pstm = con.prepareStatement(sql.toString());
			// Oracle owners are upper-cased to match the dictionary, e.g. "etl" is bound as "ETL";
			// SQL Server binds the name as given into the single OWNER placeholder.
			if (getDriverClassName().contains("oracle")) {
				pstm.setString(1, user.toUpperCase());
				pstm.setString(2, user.toUpperCase());
				if (StringUtil.isNotNullOrEmpty(tableNameParam)) {
					pstm.setString(3, tableNameParam.trim());
				}
			} else if (getDriverClassName().contains("sqlserver")) {
				pstm.setString(1, user);
			}
			logger.debug("getAllOracleUserXmlsAsMetaModel:　" + sql);
			rs = pstm.executeQuery();
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				String comment = rs.getString("COMMENTS");
				String owner = rs.getString("OWNER");
				MetaModel m = new MetaModel();
				m.setTableName(tableName);
				if (StringUtil.isNullOrEmpty(comment)) {
					comment = MetadataConstants.COMMENT_DEFAULT;
				}
				m.setComment(comment);
				// The owning schema or database is carried on the model through its multiSql
				// property.
				m.setMultiSql(owner);
				models.add(m);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("获取当前用户" + username
					+ "下所有用户表时发生异常 ：" + e.getMessage());
		} finally {
			JdbcUtil.close(rs, pstm, con);
		}
		return models;
	}
	
	/* ************************************************************************** */
	/* 从数据库中获取所有用户 */
	/* ************************************************************************** */
	@Override
	public List<String> getAllUsers() {
		// The result depends on the dialect: Oracle schema names or SQL Server database names. Any
		// other driver returns an empty list.
		List<String> results = new ArrayList<String>();
		Connection con = getConnection();
		StringBuilder sql = new StringBuilder();
		if (getDriverClassName().contains("oracle")) {
			// Sorted by name; created desc only orders rows that share a name.
			sql = new StringBuilder("select t.USERNAME from all_users t ");
			sql.append("order by t.username asc, t.created desc ");
			PreparedStatement pstm = null;
			ResultSet rs = null;
			try {
				logger.debug("get all user: " + sql.toString());
				pstm = con.prepareStatement(sql.toString());
				rs = pstm.executeQuery();
				while (rs.next()) {
					String userName = rs.getString("USERNAME");
					results.add(userName);
				}

			} catch (SQLException e) {
				e.printStackTrace();
				throw new RMPRuntimeException("获取当前用户" + username
						+ "下所有用户表时发生异常 ：" + e.getMessage());
			} finally {
				JdbcUtil.close(rs, pstm, con);
			}
		} else if (getDriverClassName().contains("sqlserver")) {
			sql = new StringBuilder("select t.name USERNAME from sys.sysdatabases t ");
			// The four system databases are left out; the newest databases come first.
			sql.append("where t.name not in('master','tempdb','model','msdb') ");
			sql.append("order by t.crdate desc");
			PreparedStatement pstm = null;
			ResultSet rs = null;
			try {
				logger.debug("get all db: " + sql.toString());
				pstm = con.prepareStatement(sql.toString());
				rs = pstm.executeQuery();
				while (rs.next()) {
					String userName = rs.getString("USERNAME");
					results.add(userName);
				}

			} catch (SQLException e) {
				e.printStackTrace();
				throw new RMPRuntimeException("获取当前用户" + username
						+ "下所有用户表时发生异常 ：" + e.getMessage());
			} finally {
				JdbcUtil.close(rs, pstm, con);
			}
		}
		return results;
	}
	
	/**
	 * 获取序列
	 * @return
	 */
	public List<String> getAllSequence() {
		// Oracle only: sequences owned by the connecting user, sorted by name; for other drivers
		// the list is empty.
		List<String> results = new ArrayList<String>();
		Connection con = getConnection();
		StringBuilder sql = new StringBuilder();
		if (getDriverClassName().contains("oracle")) {
			sql = new StringBuilder("select t.sequence_name sequence_name from user_sequences t ");
			sql.append("order by t.sequence_name ");
			PreparedStatement pstm = null;
			ResultSet rs = null;
			try {
				logger.debug("get all sequence: " + sql.toString());
				pstm = con.prepareStatement(sql.toString());
				rs = pstm.executeQuery();
				while (rs.next()) {
					String seqname = rs.getString("sequence_name");
					results.add(seqname);
				}

			} catch (SQLException e) {
				e.printStackTrace();
				throw new RMPRuntimeException("获取当前用户" + username
						+ "下所有序列时发生异常 ：" + e.getMessage());
			} finally {
				JdbcUtil.close(rs, pstm, con);
			}
		}
		return results;
	}
	
	/**
	 * 获取某用户下的所有序列
	 * @return
	 */
	public List<String> getAllSequenceByUser(String... otherUser) {
		// The owner is upper-cased before binding because all_sequences stores unquoted names in
		// upper case; e.g. "etl" matches owner "ETL".
		String user = getUsername();
		if (StringUtil.isNotNullOrEmpty(otherUser)) {
			user = otherUser[0];
		}
		List<String> results = new ArrayList<String>();
		Connection con = getConnection();
		StringBuilder sql = new StringBuilder();
		if (getDriverClassName().contains("oracle")) {
			sql = new StringBuilder("select t.sequence_name sequence_name from all_sequences t ");
			sql.append("where t.sequence_owner=? ");
			sql.append("order by t.sequence_name ");
			PreparedStatement pstm = null;
			ResultSet rs = null;
			try {
				logger.debug("get all sequence: " + sql.toString());
				pstm = con.prepareStatement(sql.toString());
				pstm.setString(1, user.toUpperCase());
				rs = pstm.executeQuery();
				while (rs.next()) {
					String seqname = rs.getString("sequence_name");
					results.add(seqname);
				}

			} catch (SQLException e) {
				e.printStackTrace();
				throw new RMPRuntimeException("获取当前用户" + username
						+ "下所有序列时发生异常 ：" + e.getMessage());
			} finally {
				JdbcUtil.close(rs, pstm, con);
			}
		}
		return results;
	}

	/* ************************************************************************** */
	/* 根据用户名从驱动表获取所有表名 */
	/* ************************************************************************** */
	public List<MetaModel> getAllOracleUserTablesAsMetaModel() {
		// Oracle: user tables with no row in SYS_META_TABLES, plus every user view, with the view
		// name standing in as its comment. SQL Server: all user tables that carry a table-level
		// description.
		List<MetaModel> models = new ArrayList<MetaModel>();

		Connection con = getConnection();
		StringBuilder sql = new StringBuilder();
		if (getDriverClassName().contains("oracle")) {
			sql = new StringBuilder("SELECT DISTINCT a.TABLE_NAME TABLE_NAME,b.COMMENTS COMMENTS ");
			sql.append("FROM user_tables a ");
			sql.append("left join all_tab_comments b on a.TABLE_NAME = b.TABLE_NAME  ");
			// The exclusion checks the database table SYS_META_TABLES, not the XML file that
			// getAllOracleUserXmlsAsMetaModel reads.
			sql.append("WHERE NOT EXISTS (SELECT 'A' FROM SYS_META_TABLES t ");
			sql.append("                WHERE t.Tablename_ = a.table_name) ");
			// UNION ALL adds views without the SYS_META_TABLES check, and the final ORDER BY sorts
			// tables and views together.
			sql.append("union all ");
			sql.append("SELECT v.view_name TABLE_NAME, v.view_name COMMENTS FROM user_views v ");
			sql.append("ORDER BY TABLE_NAME ASC ");
		} else if (getDriverClassName().contains("sqlserver")) {
			sql.append(" select t.name TABLE_NAME, CAST(ep.value AS varchar(100)) COMMENTS ");
			sql.append(" from sys.sysobjects t ");
			sql.append(" join sys.extended_properties ep ");
			sql.append(" on t.id = ep.major_id ");
			sql.append(" where t.xtype='U' and t.name<>'dtproperties' ");
			sql.append(" and ep.minor_id='0' ");
			sql.append(" order by t.name asc ");
		}

		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			logger.debug(sql.toString());
			pstm = con.prepareStatement(sql.toString());
			rs = pstm.executeQuery();
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				String comment = rs.getString("COMMENTS");

				MetaModel m = new MetaModel();
				m.setTableName(tableName);
				if (StringUtil.isNullOrEmpty(comment)) {
					comment = MetadataConstants.COMMENT_DEFAULT;
				}
				m.setComment(comment);
				models.add(m);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("获取当前用户" + username
					+ "下所有用户表时发生异常 ：" + e.getMessage());
		} finally {
			JdbcUtil.close(rs, pstm, con);
		}
		return models;
	}

	/* ********************************************************************************* */
	/* 到 meta_xxx 中创建所选择的表的元数据信息 */
	/* ********************************************************************************* */
	public void saveSelectedTableToMetaModel(String[] tableNames) {
		// Each table is saved through the database path; a table already stored, for instance
		// through a foreign key of an earlier one, is returned at once rather than saved twice.
		for (String tableName : tableNames) {
			saveMetaModelInfoWithFieldsGen(tableName);
		}
	}

	/**
	 * 将所选择的表保存到xml元数据文件中
	 * 
	 * @param tableNames
	 * @param user
	 */
	public void saveSelectedTableToMetaModelXml(String[] tableNames,
			String... user) {
		// A null or empty selection is rejected before any save.
		if (StringUtil.isNullOrEmpty(tableNames)) {
			throw new RMPRuntimeException("至少要选择一张表");
		}
		for (String tableName : tableNames) {
			// Passing the String[] user array directly always selects the varargs XML overload,
			// even when the array is empty.
			saveMetaModelInfoWithFieldsGen(tableName, user);
		}
	}

	@SuppressWarnings("unused")
	public MetaModel saveMetaModelInfoWithFieldsGen(String tableName) {
		// Database save path. The engine bean "metadataEngine" is looked up per call; a table that
		// already has a model is returned unchanged, which also ends the foreign-key recursion
		// below once the target is stored.
		MetadataEngine mde = (MetadataEngine) ContextHolder.getBean("metadataEngine");

		// 1 初始化MetaModel信息
		// modelName是否已经存在
		MetaModel modelRoot = mde.getMetaModelByTableName(tableName);
		if (modelRoot != null) {
			return modelRoot;
		}

		MetaModel model = new MetaModel();
		model.setTableName(tableName);// 关联表名
		// 设置模型注释
		String tableComment = getTableComment(tableName);
		if (StringUtil.isNullOrEmpty(tableComment)) {
			tableComment = COMMENT_DEFAULT;
		}
		/*
		 * 如tableName为S_CM_A_OPERATION_LOG，
		 * 则category=S，module=CM，entity=AOperationLog：
		 * 下划线多于1个时，先去掉第一段前缀，再取模块名
		 */
		String tempTableName = tableName.toUpperCase();
		// When the name has more than one underscore, the first segment is dropped before the
		// module is taken.
		int splitArgTimes = StringUtil.getIndexSum(tempTableName, "_");
		if (splitArgTimes > 1) {
			int firstIndex = tempTableName.indexOf("_");
			tempTableName = tempTableName.substring(firstIndex + 1);
		}
		// Worked cases: "A_LOG" has one underscore, so module "a" and entity part "LOG"; "LOG" has
		// none, so moduleIndex is -1, the module becomes $NO_MODULE and the whole name is kept.
		int moduleIndex = tempTableName.indexOf("_");
		String module = "";
		String modelName = "";
		String classShortName = "";
		if (moduleIndex != -1) {
			module = tempTableName.substring(0, moduleIndex).toLowerCase();
		} else {
			module = MODULE_NAME_DEFAULT.toUpperCase();
		}
		// With moduleIndex -1 this is substring(0), so the name is left whole.
		tempTableName = tempTableName.substring(moduleIndex + 1);

		// 获取modelName
		modelName = BeanUtils.getCamelCaseString(tempTableName, false);
		// 获取类名，除包名外的类名部分
		classShortName = BeanUtils.getCamelCaseString(tempTableName, true);

		// On a model-name clash "_02" is appended once; the new name is not looked up again.
		MetaModel modelCheck = mde.getMetaModelByModelName(modelName);
		if (modelCheck != null) {
			modelName = modelName + "_02";
		}
		// E.g. rootPackageName "com/valvito/rmplatform", module "cm", class "AOperationLog" give
		// com.valvito.rmplatform.cm.entity.AOperationLog.
		model.setClassName(rootPackageName.replace("/", ".") + "." + module
				+ ".entity." + classShortName);// 全包名
		model.setModelName(modelName);// 模型的别名
		model.setModule(module);
		// New models start as not deployed ("0").
		model.setDeployFlag("0");

		// The LinkedHashMap keeps insertion order for the written message file; each value is
		// {text, extra}, where the model entry carries "br_and_comment" and field entries carry
		// null.
		Map<String, String[]> props = new LinkedHashMap<String, String[]>();// 存储本次修改的message的值
		String localResourcePath = MetadataUtils.getMetadataConfigPath();// 本地资源文件目录
		// 元数据资源文件
		String localJspMessageFile = localResourcePath + FSP + "msg" + FSP
				+ MetadataConstants.META_DATA_PROPERTY_FILE;
		// 2 添加模型自身message
		String tableMessageKey = "model." + model.getModelName();
		// The model label key is "model." plus the model name, e.g. "model.aOperationLog".
		props.put(tableMessageKey, new String[] { tableComment, "br_and_comment" });
		model.setComment(tableComment);
		
		//同时写到数据库中
		metadataTableDao.insertOrUpdateMetaModel(model);

		// 3 jdbc方法确认逐字段信息
		Connection con = getConnection();

		// At this point the model row has already been written without a primary key; it is
		// written again after the columns are read, once the key is known.
		ResultSet columnRs = null;
		String catalog = null;
		// Oracle filters metadata by the upper-cased connecting user; for SQL Server the schema
		// pattern becomes null, which JDBC treats as no schema filter, and the catalog stays null
		// throughout.
		String dbuser = username.toUpperCase();
		try {
			DatabaseMetaData metaData = con.getMetaData();
			if (getDriverClassName().contains("sqlserver")) {
				dbuser = null;
			}

			List<String> pkNameList = new ArrayList<String>();
			// In a JDBC getPrimaryKeys result, column 4 is COLUMN_NAME.
			columnRs = metaData.getPrimaryKeys(catalog, dbuser, tableName);
			while (columnRs.next()) {
				String pkname = columnRs.getString(4);
				pkNameList.add(pkname);
			}

			// 读取外键信息
			Map<String, Map<String, String>> fkInfoMap = addRelations(tableName);

			List<MetaModelField> primaryKeyFields = new ArrayList<MetaModelField>();
			List<MetaModelField> otherFields = new ArrayList<MetaModelField>();

			// JDBC returns columns in ordinal position order, so orderFlag follows the table's
			// column order.
			columnRs = metaData.getColumns(catalog, dbuser, tableName, "%");
			int orderFlag = 0;// 序号，按照orderFlg顺序显示字段

			while (columnRs.next()) {
				MetaModelField field = new MetaModelField();
				field.setModel(model);

				// Column 6 of a JDBC getColumns row is TYPE_NAME, the database's own type name.
				String dbJdbcTypeName = columnRs.getString(6);

				String dbcolumn = columnRs.getString("COLUMN_NAME");
				int sqlType = columnRs.getInt("DATA_TYPE");
				String sqlTypeName = columnRs.getString("TYPE_NAME");
				String remarks = columnRs.getString("REMARKS");
				String crtDefValue = columnRs.getString("COLUMN_DEF");
				int nullableInt = columnRs.getInt("NULLABLE");

				int columnSize = columnRs.getInt("COLUMN_SIZE");
				int decimalDigits = columnRs.getInt("DECIMAL_DIGITS");

				// Sql2Java turns the JDBC type, size and scale into the Java type name that the
				// type switch below compares against.
				String preferredJavaTypeName = Sql2Java
						.getPreferredJavaType(sqlType, columnSize,
								decimalDigits);
				// Called without an owner, so on Oracle the comment may come from any schema
				// holding a table of this name; it can be null or "", and only null is replaced
				// below.
				String columnCnName = getColumnComment(tableName, dbcolumn);
				if (columnCnName != null) {// 去掉列注释中的引号、路径分隔符和空格
					// E.g. the comment 'User "Name"' becomes UserName.
					columnCnName = columnCnName.replace("\"", "").replace(FSP, "")
							.replace("'", "").replace(" ", "");
				}

				// 列简单信息
				field.setDbcolumn(dbcolumn);
				String propertyName = BeanUtils.getCamelCaseString(dbcolumn,
						false);
				field.setPropertyName(propertyName);
				// Each column whose property ends in "name" overwrites uniqueNameColumn, so the
				// last one wins: userName followed by deptName leaves deptName.
				if(propertyName.toLowerCase().endsWith("name")){
					model.setUniqueNameColumn(propertyName);
				}
				if (columnCnName != null) {
					field.setComment(columnCnName);
				} else {
					field.setComment(MetadataConstants.COMMENT_DEFAULT);
				}
				field.setPropertyType(preferredJavaTypeName);
				field.setDbtype(dbJdbcTypeName);
				field.setMaxlength(String.valueOf(columnSize));
				field.setScale(String.valueOf(decimalDigits));
				// JDBC NULLABLE is 1 for nullable columns, so nullable gives "0" (not required),
				// while not-null and unknown (2) both give "1".
				field.setIsNotNull(nullableInt == 1 ? "0" : "1");// 是否必填
				Date createTime = new Date();
				field.setCreateTime(createTime);

				// 设置PK属性为1
				if (pkNameList.contains(dbcolumn)) {
					// Primary-key fields are collected to build the model's comma-separated
					// primary key after the loop.
					primaryKeyFields.add(field);
					field.setIsPrimaryKey("1");
				}

				// 设置外键信息
				if (fkInfoMap.containsKey(field.getDbcolumn())) {
					// Foreign-key column: refType "2". If the referenced table has no model yet,
					// it is saved first by recursion, then looked up again so refModel and the
					// class-name property type can be filled in.
					Map<String, String> refInfo = fkInfoMap.get(field
							.getDbcolumn());// 引用表信息
					field.setRefType("2");
					String pkTableName = refInfo.get("pkTableName");
					logger.debug("pkTableName is : " + pkTableName);

					// Once the referenced model is found, the property type becomes its class
					// name, so none of the basic-type branches below match this field.
					MetaModel modelRef = mde.getMetaModelByTableName(pkTableName);
					if (modelRef != null) {
						field.setRefModel(modelRef.getModelName());// 引用模型名称
						field.setPropertyType(modelRef.getClassName());// 引用模型类名
						logger.debug("modelRef.getClassName() is : "
								+ modelRef.getClassName());
					} else {
						// 首选保存引用表
						saveMetaModelInfoWithFieldsGen(pkTableName);

						// 再重新获取引用模型
						modelRef = mde.getMetaModelByTableName(pkTableName);
						if (modelRef != null) {
							field.setRefModel(modelRef.getModelName());// 引用模型名称
							field.setPropertyType(modelRef.getClassName());// 引用模型类名
						}
					}
				}

				// isFlag的判断依据：字段名含有flag, status, flg
				if (field.getDbcolumn().toLowerCase().indexOf("status") != -1
						|| field.getDbcolumn().toLowerCase().indexOf("flg") != -1
						|| field.getDbcolumn().toLowerCase().indexOf("flag") != -1) {
					// The match is on substrings of the lower-cased column name: AUDIT_STATUS and
					// FLAGSHIP_ID both give "1".
					field.setIsFlag("1");
				} else {
					field.setIsFlag("0");
				}

				field.setUseFlag("1");// 如果字段注释中带有预留，则置为无效
				if (field.getComment().indexOf("预留") != -1) {
					field.setUseFlag("0");
				}

				// 视图属性
				MetaModelFieldView view = new MetaModelFieldView();
				// Query mode and view type follow the Java type: String, Long and Integer give
				// exact match with a text box; currency gives a between range with a validator;
				// date gives a date picker, except the create-time column. Other types leave both
				// unset.
				if (field.getPropertyType().equalsIgnoreCase(
						MetadataConstants.PROPERTY_TYPE_STRING)) {
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
				} else if (field.getPropertyType().equalsIgnoreCase(
						MetadataConstants.PROPERTY_TYPE_lONG)) {
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
				} else if (field.getPropertyType().equalsIgnoreCase(
						MetadataConstants.PROPERTY_TYPE_INTEGER)) {
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
				} else if (field.getPropertyType().equalsIgnoreCase(
						MetadataConstants.PROPERTY_TYPE_CURRENCY)) {
					field.setQueryMode(MetadataConstants.QUERY_MODE_BETWEEN);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
					view.setValidator(MetadataConstants.FIELD_VALIDATOR_CURRENCY);
				} else if (field.getPropertyType().equalsIgnoreCase(
						MetadataConstants.PROPERTY_TYPE_DATE_OR_TIME)) {
					if (field
							.getDbcolumn()
							.equalsIgnoreCase(
									MetadataConstants.COLUMN_CREATE_TIME)) {
						// 创建时间比较特殊，
						field.setQueryMode(MetadataConstants.QUERY_MODE_BETWEEN);
						view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
						view.setIsReadonly("1");
					} else {
						field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
						view.setType(MetadataConstants.FIELD_VIEW_TYPE_DATE);
						view.setValidator(MetadataConstants.FIELD_VALIDATOR_DATE);
					}
				}

				// view type 对PK进行特殊控制
				if ("1".equals(field.getIsPrimaryKey())
						&& (field.getDbcolumn().equalsIgnoreCase("id") || field
								.getDbcolumn().equalsIgnoreCase("uuid"))) {
					// Applied after the type switch, so a primary key named id or uuid is hidden
					// whatever its type.
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
				}

				// 对引用字段进行控制
				if ( "2".equals(field.getRefType())) {
						// Applied last, so a foreign-key column is always shown as a select, even
						// when it is also an id primary key.
						view.setType(MetadataConstants.FIELD_VIEW_TYPE_SELECT);
						field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT); // 必须有
				}						

				view.setModel(model);

				// 标签
				String columnViewMessageKey = "";
				// Label key "field." plus property name; oldMsg is the label already present for
				// that key, or "".
				columnViewMessageKey = new StringBuffer("field.").append(
						field.getPropertyName()).toString();
				String oldMsg = MessageUtil
						.getMessage(columnViewMessageKey, "");
				// 如果message中有旧的注释存在，且注释不是默认值，且和新的注释不同，则在key后添加1。否则就直接覆盖注释，防止因为标签key冲突导致注释错乱
				if (StringUtil.isNotNullOrEmpty(oldMsg)) {
					// E.g. old label "User", new "Account": the key becomes "field.userName1"; old
					// equal to new, or a null new comment, puts nothing; an old default label is
					// overwritten under the same key.
					if (!oldMsg.equals(columnCnName) && columnCnName != null) {
						if (!oldMsg.trim().equals(
								MetadataConstants.COMMENT_DEFAULT)) {
							columnViewMessageKey += "1";
							props.put(columnViewMessageKey,
									new String[] { field.getComment(), null });
						} else {
							props.put(columnViewMessageKey,
									new String[] { field.getComment(), null });
						}
					}
				} else {
					props.put(columnViewMessageKey,
							new String[] { field.getComment(), null });
				}
				// The label holds the key, including any "1" suffix, not the text.
				view.setLabel(columnViewMessageKey);
				view.setRequired(field.getIsNotNull());// 必填，同非空
				// Order numbers run 1, 2, 3… in column order.
				orderFlag++;
				view.setOrderFlag(orderFlag);

				// The view is stored before the field so the field can point to it, and the field
				// is stored before the view is linked back to it.
				metadataTableDao.insertMetaModelFieldView(view);
				
				field.setView(view);
				metadataTableDao.insertMetaModelField(field);
				
				view.setField(field);
				// The second call stores the view again, now carrying its field link; whether it
				// updates or adds a row is decided by the DAO.
				metadataTableDao.insertMetaModelFieldView(view);
				
			}

			// 拼接主键属性名，没有主键则不能发布
			StringBuffer pkString = new StringBuffer();
			// E.g. fields id and code give ",id,code", and substring(1) gives "id,code".
			for (MetaModelField pk : primaryKeyFields) {
				pkString.append("," + pk.getPropertyName());
			}
			
			try {
				// With no primary key the builder is empty, substring(1) throws, and the table is
				// rejected; the message file is then not written.
				model.setPrimaryKey(pkString.substring(1));
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
				throw new RMPRuntimeException("表"+tableName+"没有主键字段，不能发布元数据信息");
			}
			
			// The model is written a second time, now with its primary key and uniqueNameColumn.
			metadataTableDao.insertOrUpdateMetaModel(model);

			// All labels collected for the model and its columns are written in one call.
			MessageUtil.writeMessage(localJspMessageFile, props, null);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("通过jdbc元数据读取主键、外键和字段时发生异常："
					+ e.getMessage());
		} finally {
			// Closes the last result set held and the connection.
			JdbcUtil.close(columnRs);
			JdbcUtil.close(con);
		}
		return model;
	}
	
	/**
	 * 获取给定表名在给定catalog下所对应的scheme属性
	 * @param catalog
	 * @param tableName
	 * @return
	 */
	private String getSqlServerSchema(String catalog,String tableName){
		// A null catalog gives null without any query. Otherwise the schema owning the named table
		// in that database is found; if several schemas hold it, the last row wins, and if none
		// does, null is returned.
		if(null==catalog){
			return null;
		}
		String schema = null;
		StringBuffer schemaBuff = new StringBuffer();
		schemaBuff.append("select t.name tableName, s.name schemaName ");
		// The catalog is bracket-quoted into three-part names, since it cannot be bound as a
		// parameter.
		schemaBuff.append("from ").append(quoteSqlServerName(catalog)).append(".sys.objects t, ").append(quoteSqlServerName(catalog)).append(".sys.schemas s ");
		schemaBuff.append("where t.schema_id = s.schema_id ");
		schemaBuff.append("and t.name = ? ");
		Connection con = getConnection();
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			logger.debug(schemaBuff.toString());
			psmt = con.prepareStatement(schemaBuff.toString());
			psmt.setString(1, tableName);
			rs = psmt.executeQuery();
			while (rs.next()) {
				schema = rs.getString("schemaName");
			}
			return schema;				
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException(
					"通过表名返回sqlserver的schema时发生异常 " + e.getMessage());
		} finally {
			JdbcUtil.close(rs);
			JdbcUtil.close(psmt);
			JdbcUtil.close(con);
		}
	}

	/* ********************************************************************************* */
	/* 将所选择的表的元数据信息保存到xml元数据文件中 */
	/* ********************************************************************************* */
	@SuppressWarnings("unused")
	public MetaModel saveMetaModelInfoWithFieldsGen(String tableName,
			String... otherUser) {
		// XML save path. Unlike the database path, it does not return early for an existing model:
		// it always rebuilds the model and saves it. otherUser[0] is the Oracle owner or the SQL
		// Server database.
		MetadataEngine metadataEngineDom4j = (MetadataEngine) ContextHolder
				.getBean("metadataEngineDom4j");

		// 1 初始化MetaModel信息
		MetaModel model = new MetaModel();
		model.setTableName(tableName);// 关联表名

		// 设置模型注释
		String tableComment = null;
		// With a user, the comment is read for that owner or database; without one, the default
		// lookup is used.
		if (StringUtil.isNotNullOrEmpty(otherUser)) {
			String user = otherUser[0];
			tableComment = getTableComment(tableName, user);
		} else {
			tableComment = getTableComment(tableName);
		}
		if (StringUtil.isNullOrEmpty(tableComment)) {
			tableComment = COMMENT_DEFAULT;
		}
		/*
		 * 按系统参数tableModuleIndex解析模块名：
		 * tableModuleIndex=1：模块名为第一段；
		 * tableModuleIndex=2：去掉第一段前缀后再解析；
		 * 其他或未配置：默认为 $NO_MODULE
		 */
		String tempTableName = tableName.toLowerCase();

		int splitArgTimes = StringUtil.getIndexSum(tempTableName, "_");
		String module = "";
		// tableModuleIndex only decides whether the first segment is stripped; the module chosen
		// in this block is replaced further down in every case.
		String tableModuleIndex = MessageUtil.getSysMessage("tableModuleIndex");
		// 如果为1，代表模块名存在在第一个单词；为2，代表模块存在第二个单词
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
					// Stripping needs the first underscore at position 2 or later: "sys_cm_log"
					// becomes "cm_log", while "s_cm_log" (underscore at 1) is kept whole.
					if (firstIndex > 1) {
						tempTableName = tempTableName.substring(firstIndex + 1);
						int secondIndex = tempTableName.indexOf("_");
						module = tempTableName.substring(secondIndex + 1);
					}
				}
			} else {
				module = MODULE_NAME_DEFAULT.toUpperCase();
			}
		} else {
			module = MODULE_NAME_DEFAULT.toUpperCase();
		}

		// The module is the segment before the first remaining underscore, lower-cased. With index
		// 2, "sys_cm_log" gives module "cm"; with index 1 or unset it gives "sys", leaving
		// "cm_log".
		int moduleIndex = tempTableName.indexOf("_");
		String modelName = "";
		String classShortName = "";
		if (moduleIndex != -1) {
			module = tempTableName.substring(0, moduleIndex).toLowerCase();
		} else {
			module = MODULE_NAME_DEFAULT.toUpperCase();
		}
		// With no underscore, moduleIndex is -1 and substring(0) keeps the whole name.
		tempTableName = tempTableName.substring(moduleIndex + 1);
		// 获取modelName
		modelName = BeanUtils.getCamelCaseString(tempTableName, false);
		// 获取类名，除包名外的类名部分
		classShortName = BeanUtils.getCamelCaseString(tempTableName, true);

		// E.g. root "com/valvito/rmplatform", module "cm", rest "log" give
		// com.valvito.rmplatform.cm.entity.Log.
		model.setClassName(rootPackageName.replace("/", ".") + "." + module
				+ ".entity." + classShortName);// 全包名

		model.setModelName(modelName);// 模型的别名
		model.setModule(module);

		// 指定了其他用户时，记录该用户的schema
		if (StringUtil.isNotNullOrEmpty(otherUser)) {
			String userSchema = otherUser[0];
			// The check is case-sensitive against the upper-cased username, so "etl" counts as
			// different from user "ETL" and is recorded. On SQL Server the schema is replaced by
			// the looked-up one.
			if (!userSchema.equals(username.toUpperCase())) {
				model.setSchema(userSchema);
			}
		}
		// 标志是否已发布
		model.setDeployFlag("0");

		Map<String, String[]> props = new LinkedHashMap<String, String[]>();// 存储本次修改的message的值
		String localResourcePath = MetadataUtils.getMetadataConfigPath();// 本地资源文件目录
		// 元数据资源文件
		String localJspMessageFile = localResourcePath + FSP + "msg" + FSP
				+ MetadataConstants.META_DATA_PROPERTY_FILE;
		// 2 添加模型自身message
		String tableMessageKey = "model." + model.getModelName();
		// The model label goes in first, so it leads the written message entries.
		props.put(tableMessageKey, new String[] { tableComment, "br_and_comment" });
		model.setComment(tableComment);

		// 3 jdbc方法确认逐字段信息
		Connection con = getConnection();

		ResultSet columnRs = null;
		List<String> pkNameList = new ArrayList<String>();
		// Oracle owner used for keys, columns and comments: the upper-cased configured user, or
		// the upper-cased other user.
		String dbuser = username.toUpperCase();
		try {
			// Marks the table as in progress on this thread before anything can recurse, so a
			// foreign-key cycle back to it is not saved again; finally removes the mark.
			savingTables.get().add(tableName);
			DatabaseMetaData metaData = con.getMetaData();
			if (StringUtil.isNotNullOrEmpty(otherUser)) {
				dbuser = otherUser[0].toUpperCase();
			}
			
			// SQL Server only: the default database comes from etlvp.dbName, falling back to
			// "etl_vp", and an explicit user replaces it.
			String catalog = MessageUtil.getSysMessage("etlvp.dbName", "etl_vp") ;
			String schema = "dbo";
			if (getDriverClassName().contains("sqlserver")) {
				if(StringUtil.isNotNullOrEmpty(otherUser) && StringUtil.isNotNullOrEmpty(otherUser[0])){
					catalog = otherUser[0];
				}
				try {
					// If the lookup throws, the error is printed and "dbo" stays; if it finds no
					// table, the schema becomes null.
					schema = getSqlServerSchema(catalog, tableName);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				//保存库名和schema名
				model.setSchema(schema);
				model.setCatalog(catalog);
				
				try {
				 columnRs = metaData.getPrimaryKeys(catalog,
				 schema, tableName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				logger.info("###### catalog:"+catalog+", schema:"
				+ schema+", tableName:"+tableName);
			} else {
				try {
					columnRs = metaData.getPrimaryKeys(null, dbuser,
							tableName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Column 4 of getPrimaryKeys is COLUMN_NAME.
			while (columnRs.next()) {
				String pkname = columnRs.getString(4);
				pkNameList.add(pkname);
			}

			// 读取外键信息
			Map<String, Map<String, String>> fkInfoMap = null;
			// With an owner, foreign keys are read for that owner, or for that database on SQL
			// Server.
			if (StringUtil.isNullOrEmpty(otherUser)) {
				fkInfoMap = addRelations(tableName);
			} else {
				fkInfoMap = addRelations(tableName, dbuser);
			}
			List<MetaModelField> primaryKeyFields = new ArrayList<MetaModelField>();
			List<MetaModelField> otherFields = new ArrayList<MetaModelField>();
			
			try {
				if(getDriverClassName().contains("sqlserver")){
					if(StringUtil.isNotNullOrEmpty(otherUser) && StringUtil.isNotNullOrEmpty(otherUser[0])){
						catalog = otherUser[0];
					}
					columnRs = metaData.getColumns(catalog, schema, tableName, "%");
				}else{
					columnRs = metaData.getColumns(null, dbuser, tableName, "%");
				}
			} catch (Exception e1) {
					e1.printStackTrace();
			}
			int orderFlag = 0;// 序号，按照orderFlg顺序显示字段

			// Column order from JDBC drives orderFlag, and also decides which earlier columns a
			// self-reference can see.
			while (columnRs.next()) {
				MetaModelField field = new MetaModelField();
				field.setModel(model);

				String dbJdbcTypeName = columnRs.getString(6);

				String dbcolumn = columnRs.getString("COLUMN_NAME");
				int sqlType = columnRs.getInt("DATA_TYPE");
				String sqlTypeName = columnRs.getString("TYPE_NAME");
				String remarks = columnRs.getString("REMARKS");
				String crtDefValue = columnRs.getString("COLUMN_DEF");
				int nullableInt = columnRs.getInt("NULLABLE");

				int columnSize = columnRs.getInt("COLUMN_SIZE");
				int decimalDigits = columnRs.getInt("DECIMAL_DIGITS");
				

				String preferredJavaTypeName = Sql2Java
						.getPreferredJavaType(sqlType, columnSize,
								decimalDigits);
				//sqlserver中以varchar返回的date类型，转为java.sql.Date
				if (getDriverClassName().contains("sqlserver")) {
					// SQL Server reports date columns as VARCHAR with type name "date"; mapping
					// them to java.sql.Date lets the dedicated date branch of the type switch
					// handle them.
					if(sqlType==Types.VARCHAR&&"date".equalsIgnoreCase(sqlTypeName)){
						preferredJavaTypeName = "java.sql.Date";						
					}
				}

				 // On SQL Server this owner argument serves as the catalog, i.e. the upper-cased
				 // user or other user.
				 String columnCnName = getColumnComment(tableName, dbcolumn,
				 dbuser);
				// Empty or null comments become the default, so the field comment below is never
				// empty.
				if (StringUtil.isNotNullOrEmpty(columnCnName)) {// 去掉列注释中的引号、路径分隔符和空格
					columnCnName = columnCnName.replace("\"", "").replace(FSP, "")
							.replace("'", "").replace(" ", "");
				} else {
					columnCnName = MetadataConstants.COMMENT_DEFAULT;// 如果没有注释，则使用默认注释
				}

				// 列简单信息
				field.setDbcolumn(dbcolumn);
				String propertyName = BeanUtils.getCamelCaseString(dbcolumn,
						false);
				field.setPropertyName(propertyName);
				// The last column whose property ends in "name" becomes uniqueNameColumn.
				if(propertyName.toLowerCase().endsWith("name")){
					model.setUniqueNameColumn(propertyName);
				}
				if (StringUtil.isNotNullOrEmpty(columnCnName)) {
					field.setComment(columnCnName);
				} else {
					field.setComment(MetadataConstants.COMMENT_DEFAULT);
				}
				field.setPropertyType(preferredJavaTypeName);
				field.setDbtype(dbJdbcTypeName);
				field.setMaxlength(String.valueOf(columnSize));
				field.setScale(String.valueOf(decimalDigits));
				field.setIsNotNull(nullableInt == 1 ? "0" : "1");
				Date createTime = new Date();
				field.setCreateTime(createTime);

				// 设置PK属性为1
				if (pkNameList.contains(dbcolumn)) {
					field.setIsPrimaryKey("1");
				}

				// 设置外键信息
				if (fkInfoMap.containsKey(field.getDbcolumn())) {
					// Foreign-key targets are handled in three cases: a model already in the XML
					// engine, a self-reference, or a table not yet in progress, which is saved
					// first. A table already in progress on this thread gets only refType and the
					// renamed property.
					Map<String, String> refInfo = fkInfoMap.get(field.getDbcolumn());//引用表信息
					field.setRefType("2");
					String pkTableName = refInfo.get("pkTableName");//引用表名
					logger.debug("pkTableName is : " + pkTableName);

					//引用字段如果以Id结尾，则去掉Id，和引用表的新定义相对应
					if (propertyName.toLowerCase().endsWith("id")
							||propertyName.toLowerCase().endsWith("_id")) {
						// Every "Id" is removed: deptId becomes dept. A name ending in lowercase
						// "id", such as uuid, passes the test but stays as it is.
						String temp = propertyName.replace("Id", "");
						field.setPropertyName(temp);
					}
					// A model already known to the XML engine supplies the reference model name
					// and class name; the reference key property falls back to that model's
					// primary key.
					MetaModel modelRef = metadataEngineDom4j
							.getMetaModelByTableName(pkTableName);
					if (modelRef != null) {
						field.setRefModel(modelRef.getModelName());// 引用模型名称
						field.setPropertyType(modelRef.getClassName());// 引用模型类名
						//引用主键名和引用显示字段名
						if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())){
							// Setting refModelPkProp to its own value leaves it unchanged, so a
							// value set earlier is kept.
							field.setRefModelPkProp(field.getRefModelPkProp());
						}else{
							field.setRefModelPkProp(modelRef.getPrimaryKey());
						}
						if(StringUtil.isNotNullOrEmpty(modelRef.getUniqueNameColumn())){
							field.setRefModelNameProp(modelRef.getUniqueNameColumn());
						}
					} else if(tableName.equals(pkTableName)){
						//引用表指回自身，处理本字段应用信息
						field.setRefModel(model.getModelName());// 引用模型名称
						field.setPropertyType(model.getClassName());// 引用模型类名
						//引用主键名和引用显示字段名
						if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())){
							field.setRefModelPkProp(field.getRefModelPkProp());
						}else{
							field.setRefModelPkProp(BeanUtils.getCamelCaseString(refInfo.get("pkColumnName"), false));
						}
						if(StringUtil.isNotNullOrEmpty(model.getUniqueNameColumn())){
							field.setRefModelNameProp(model.getUniqueNameColumn());
						}
					}else if (!savingTables.get().contains(pkTableName)) {
						// 首先保存父表
						if (StringUtil.isNullOrEmpty(otherUser)) {
							// otherUser is passed on, so the parent table is read from the same
							// owner or database.
							saveMetaModelInfoWithFieldsGen(pkTableName);
						} else {
							saveMetaModelInfoWithFieldsGen(pkTableName,
									otherUser);
						}

						// 再重新获取引用模型
						modelRef = metadataEngineDom4j
								.getMetaModelByTableName(pkTableName);
						if (modelRef != null) {
							field.setRefModel(modelRef.getModelName());// 引用模型名称
							field.setPropertyType(modelRef.getClassName());// 引用模型类名
							//引用主键名和引用显示字段名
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

				// isFlag的判断依据：字段名含有flag, status, flg
				if (field.getDbcolumn().toLowerCase().indexOf("status") != -1
						|| field.getDbcolumn().toLowerCase().indexOf("flg") != -1
						|| field.getDbcolumn().toLowerCase().indexOf("flag") != -1) {
					field.setIsFlag("1");
				} else {
					field.setIsFlag("0");
				}
				//主键生成方式不是assign时，主键不参与导出
				if(!"assign".equals(model.getPkGenMode())){
					if( "1".equals(field.getIsPrimaryKey())){
						field.setExportFlag("0");
					}
				}

				field.setUseFlag("1");

				// 视图属性
				MetaModelFieldView view = new MetaModelFieldView();
				if (field.getPropertyType().equalsIgnoreCase(
						MetadataConstants.PROPERTY_TYPE_STRING)) {
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
				} else if (field.getPropertyType().equalsIgnoreCase(
						MetadataConstants.PROPERTY_TYPE_lONG)) {
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
				} else if (field.getPropertyType().equalsIgnoreCase(
						MetadataConstants.PROPERTY_TYPE_INTEGER)) {
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
				} else if (field.getPropertyType().equalsIgnoreCase(
						MetadataConstants.PROPERTY_TYPE_CURRENCY)) {
					field.setQueryMode(MetadataConstants.QUERY_MODE_BETWEEN);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
					view.setValidator(MetadataConstants.FIELD_VALIDATOR_CURRENCY);
				} else if (field.getPropertyType().equalsIgnoreCase(
						MetadataConstants.PROPERTY_TYPE_DATE_OR_TIME)) {
					if (field.getDbcolumn().equalsIgnoreCase(
							MetadataConstants.COLUMN_CREATE_TIME)) {
						// 创建时间比较特殊，
						field.setQueryMode(MetadataConstants.QUERY_MODE_BETWEEN);
						view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
						view.setIsReadonly("1");
					} else {
						field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
						view.setType(MetadataConstants.FIELD_VIEW_TYPE_DATE);
						view.setValidator(MetadataConstants.FIELD_VALIDATOR_DATE);
					}
				} else if (field.getPropertyType().equalsIgnoreCase(
						"java.sql.Date")) {
					// Catches the SQL Server date columns retyped above.
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_DATE);
					view.setValidator(MetadataConstants.FIELD_VALIDATOR_DATE);
				}

				// view type 对PK进行特殊控制
				if ("1".equals(field.getIsPrimaryKey())
						&& (field.getDbcolumn().equalsIgnoreCase("id") || field
								.getDbcolumn().equalsIgnoreCase("uuid"))) {
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
				}

				//对引用字段进行控制 
				if ( "2".equals(field.getRefType())) {
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_SELECT);
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT); // 必须有
				}						

				// This value equals getIsNotNull() and is set again a few steps below.
				view.setRequired(nullableInt == 1 ? "0" : "1");
				view.setModel(model);

				// 标签
				String columnViewMessageKey = "";
				columnViewMessageKey = new StringBuffer("field.").append(
						field.getPropertyName()).toString();
				String oldMsg = MessageUtil
						.getMessage(columnViewMessageKey, "");
				// 如果存在旧的非默认标签与新标签不同，则在key后面添加1，否则直接保存维护
				if (StringUtil.isNotNullOrEmpty(oldMsg)) {
					if (!oldMsg.equals(columnCnName) && columnCnName != null) {
						if (!oldMsg.trim().equals(
								MetadataConstants.COMMENT_DEFAULT)) {
							columnViewMessageKey += "1";
							props.put(columnViewMessageKey,
									new String[] { field.getComment(), null });
						} else {
							props.put(columnViewMessageKey,
									new String[] { field.getComment(), null });
						}
					}
				} else {
					props.put(columnViewMessageKey,
							new String[] { field.getComment(), null });
				}
				// 如果 meta.i18n ==0 ，则显示字段注释，而不是message key
				if (MessageUtil.getSysMessage("meta.i18n", "1").equals("0")) {
					// meta.i18n "0" uses the comment text as the label; any other value (default
					// "1") uses the message key, but the file is written only when the value is
					// exactly "1".
					view.setLabel(field.getComment());
				} else {
					view.setLabel(columnViewMessageKey);
				}
				view.setRequired(field.getIsNotNull());// 必填，同非空
				orderFlag++;
				view.setOrderFlag(orderFlag);

				field.setView(view);

				// Every field is added, not only key fields; setFields receives the same list on
				// each pass, so the model ends up holding all fields.
				primaryKeyFields.add(field);
				
				view.setField(field);
				model.setFields(primaryKeyFields);
			}
			
			// Only fields flagged "1" are joined, using their possibly renamed property names.
			StringBuffer pkString = new StringBuffer();
			for (MetaModelField pk : primaryKeyFields) {
				if ("1".equals(pk.getIsPrimaryKey())) {
					pkString.append("," + pk.getPropertyName());
				}
			}

			// With no primary key, the key is left unset and the model is still saved, unlike the
			// database path, which rejects such a table.
			if (StringUtil.isNotNullOrEmpty(pkString.toString())) {
				try {
					model.setPrimaryKey(pkString.substring(1));
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}

			// 保存模型到xml
			metadataEngineDom4j.saveMetaModel(model);
			// Labels are written only when meta.i18n is "1", matching the key-based labels above.
			if (MessageUtil.getSysMessage("meta.i18n", "1").equals("1")) {
				MessageUtil.writeMessage(localJspMessageFile, props, null);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("通过jdbc元数据读取主键、外键和字段时发生异常："
					+ e.getMessage());
		} finally {
			// Runs even when the save fails, so a failed table does not stay marked and can be
			// tried again on this thread.
			savingTables.get().remove(tableName);
			JdbcUtil.close(columnRs);
			JdbcUtil.close(con);
		}
		return model;
	}

	/**
	 * 
	 * 功能描述： 针对一个模型的所有字段，处理和构建外键信息 返回值示例：<br/>
	 * [fkTableName:SYS_PERMISSION_GROUP,<br/>
	 * [fkName:RM_FK_PERM_GROUP_RESOURCE,<br/>
	 * [pkTableName:SYS_RESOURCE,<br/>
	 * [pkColumnName:ID,<br/>
	 * [fkColumnName:RESOURCE_ID<br/>
	 * 
	 * @param tableName
	 * @return
	 */
	private Map<String, Map<String, String>> addRelations(String tableName,
			String... otherUser) {

		// Result maps each foreign-key column name to its details (fkTableName, fkColumnName,
		// fkName, pkTableName, pkColumnName); a column appearing in several rows keeps the last. A
		// table with no foreign keys gives an empty map.
		Map<String, Map<String, String>> columnFkInfos = new HashMap<String, Map<String, String>>();// 保存外键信息

		Connection con = getConnection();
		ResultSet importedKeyRs = null;
		try {
			DatabaseMetaData metaData = con.getMetaData();

			// 其他用户
			String dbuser = null;
			// Oracle filters by the upper-cased owner; for SQL Server the schema stays null,
			// meaning any schema.
			if (getDriverClassName().contains("oracle")) {
				dbuser = username.toUpperCase();
				if (StringUtil.isNotNullOrEmpty(otherUser)) {
					dbuser = otherUser[0].toUpperCase();
				}
			}

			// For SQL Server, an explicit user is the catalog; for Oracle the catalog is always
			// null.
			String catalog = (!getDriverClassName().contains("oracle") && StringUtil.isNotNullOrEmpty(otherUser)) ? otherUser[0] : null;
			importedKeyRs = metaData
					.getImportedKeys(catalog, dbuser, tableName);

			// FKCOLUMN_NAME: 外键中的列名
			// FK_NAME: 外键名称
			// PKTABLE_NAME: 主键表名 >主表的表名
			// PKCOLUMN_NAME: 主键列名 >主表中的列名

			while (importedKeyRs.next()) {
				Map<String, String> refInfo = new HashMap<String, String>();
				String fkTableName = importedKeyRs.getString("FKTABLE_NAME");
				String fkColumnName = importedKeyRs.getString("FKCOLUMN_NAME");
				String fkName = importedKeyRs.getString("FK_NAME");
				String pkTableName = importedKeyRs.getString("PKTABLE_NAME");// 主表的表名
				String pkColumnName = importedKeyRs.getString("PKCOLUMN_NAME");// 主表中的列名
				refInfo.put("fkTableName", fkTableName);
				refInfo.put("fkColumnName", fkColumnName);
				refInfo.put("fkName", fkName);
				refInfo.put("pkTableName", pkTableName);
				refInfo.put("pkColumnName", pkColumnName);
				columnFkInfos.put(fkColumnName, refInfo);
			}
			// Closed here and again in finally; the second close is on an already-closed result
			// set.
			importedKeyRs.close();
			return columnFkInfos;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("获取表： " + tableName + "外键时"
					+ e.getMessage());
		} finally {
			JdbcUtil.close(importedKeyRs);
			JdbcUtil.close(con);
		}
	}

	@Override
	public String getColumnComment(String tableName, String columnName,
			String... user) {
		// Starts as "" and is returned unchanged when no row matches or the driver is neither
		// dialect; a matching row with no comment gives null.
		String comments = "";
		Connection con = getConnection();
		String sql = "";
		// Oracle: table and column names are bound as given, so they must match the dictionary's
		// case, usually upper; with several rows, the last one wins.
		if (getDriverClassName().contains("oracle")) {
			sql = "select distinct comments";
			sql += " from All_COL_COMMENTS";
			sql += " where table_name= ?";
			sql += " and column_name= ?";

			// The owner filter and its third placeholder are added only when a user is given;
			// user[0] is bound without upper-casing.
			if (StringUtil.isNotNullOrEmpty(user)) {
				sql += " and owner= ?";
			}

			PreparedStatement psmt = null;
			ResultSet rs = null;
			try {
				logger.debug("getColumnComment: " + sql);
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
				throw new RMPRuntimeException("通过表名和字段名称获取字段注释/说明时发生异常 "
						+ e.getMessage());
			} finally {
				JdbcUtil.close(rs);
				JdbcUtil.close(psmt);
				JdbcUtil.close(con);
			}
		} else if (getDriverClassName().contains("sqlserver")) {
			// SQL Server: the catalog defaults to the configured database and is replaced by
			// user[0] when one is given.
			String catalog = getDefaultUserName();
			if (StringUtil.isNotNullOrEmpty(user)) {
				catalog = user[0];
			}
			// Quoted once and reused in every three-part name of the query below.
			String quotedCatalog = quoteSqlServerName(catalog);
			sql += "SELECT CAST(g.value AS varchar(100)) COLUMN_COMMENTS ";
			sql += "FROM " + quotedCatalog + ".sys.syscolumns a ";
			sql += "left join " + quotedCatalog + ".sys.systypes b on a.xusertype=b.xusertype ";
			sql += "inner join " + quotedCatalog + ".sys.sysobjects d on a.id=d.id and d.xtype='U' and d.name<>'dtproperties' ";
			sql += "left join " + quotedCatalog + ".sys.syscomments e on a.cdefault=e.id ";
			sql += "left join " + quotedCatalog + ".sys.extended_properties g on a.id=g.major_id and a.colid=g.minor_id ";
			sql += "left join " + quotedCatalog + ".sys.extended_properties f on d.id=f.major_id and f.minor_id=0 ";
			sql += "where d.name=? ";
			sql += "and a.name=?";
			logger.info("###### getColumnComment: catalog:"+catalog + ", user:"+user
					+ ", tableName:"+tableName);
			PreparedStatement psmt = null;
			ResultSet rs = null;
			try {
				logger.debug("sql:" + sql);
				psmt = con.prepareStatement(sql);
				psmt.setString(1, tableName);
				psmt.setString(2, columnName);
				rs = psmt.executeQuery();
				while (rs.next()) {
					comments = rs.getString("COLUMN_COMMENTS");
				}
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
		return comments;
	}

	/**
	 * Bracket-quotes a SQL Server identifier by doubling each closing bracket: a]b becomes [a]]b].
	 * null is returned as null.
	 */
	private static String quoteSqlServerName(String name) {
		if (name == null) {
			return null;
		}
		return "[" + name.replace("]", "]]") + "]";
	}

	private String getDefaultUserName() {
		// Uses "etl_vp" when etlvp.dbName is not configured or is empty.
		String userNameDef = "etl_vp";
		if (StringUtil.isNotNullOrEmpty(MessageUtil.getSysMessage("etlvp.dbName"))) {
			userNameDef = MessageUtil.getSysMessage("etlvp.dbName");
		}
		return userNameDef;
	}

	@Override
	public List<String> getAllSequence(String... user) {
		return null;
	}

	@Override
	public String getTableComment(String tableName, String... user) {

		// The default comment is returned when no row matches; a matching row with a null comment
		// returns null.
		String comment = MetadataConstants.COMMENT_DEFAULT;
		
		if (getDriverClassName().contains("oracle")) {
			Connection con = getConnection();
			StringBuilder sql = new StringBuilder("SELECT DISTINCT b.COMMENTS COMMENTS ");
			sql.append("FROM all_tables a,all_tab_comments b "); 
			sql.append("WHERE a.TABLE_NAME = b.TABLE_NAME ");
			sql.append("AND a.TABLE_NAME=? ");
			if (StringUtil.isNotNullOrEmpty(user)) {
				sql.append("AND b.owner = ? ");
				sql.append("AND a.owner = ? ");
			}

			PreparedStatement psmt = null;
			ResultSet rs = null;
			try {
				logger.debug("getTableComment: " + sql);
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
				throw new RMPRuntimeException("通过表名注释/说明时发生异常 "
						+ e.getMessage());
			} finally {
				JdbcUtil.close(rs);
				JdbcUtil.close(psmt);
				JdbcUtil.close(con);
			}
		} else {
			// Any driver that is not Oracle is treated as SQL Server; the catalog is the
			// configured username unless user[0] is given.
			String catalog = username;
			if (StringUtil.isNotNullOrEmpty(user)) {
				catalog = user[0];
			}
			Connection con = getConnection();
			StringBuilder sql = new StringBuilder();
			sql.append(" select CAST(ep.value AS varchar(100)) COMMENTS ");
			sql.append(" from " + quoteSqlServerName(catalog) + "." + "sys.sysobjects t ");
			sql.append(" join " + quoteSqlServerName(catalog) + "." + "sys.extended_properties ep ");
			sql.append(" on t.id = ep.major_id ");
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
				throw new RMPRuntimeException("通过表名注释/说明时发生异常 "
						+ e.getMessage());
			} finally {
				JdbcUtil.close(rs);
				JdbcUtil.close(psmt);
				JdbcUtil.close(con);
			}
		}
		return comment;
	}

	@Override
	public String getCurrentUser() {
		return null;
	}

	@Override
	public Map<String, Map<String, String>> getRelations(String tableName,
			String... user) {
		return null;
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

	@Override
	public void saveTablesToMetaModelXml(String[] tableNames, String... user) {
	}

	@Override
	public MetaModel saveTableToMetaModelXml(String tableName, String... user) {
		return null;
	}

	/**
	 * Every dialect branch tests this with a case-sensitive contains; e.g.
	 * oracle.jdbc.OracleDriver contains "oracle".
	 */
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

	public List<MetaModelField> saveLoadFieldByModel(MetaModel model,
			String... otherUser) {
		// Adds to an existing XML model only the columns it doesn't have yet. A non-empty multiSql
		// is run as a query and its result-set metadata describes the fields; otherwise the
		// table's JDBC metadata is used. The table name is upper-cased for lookups.
		String tableName = model.getTableName().toUpperCase();
		
		// Fields are pushed into the XML model through this engine one by one as they are built.
		MetadataEngine mde = MetadataEngineFactory.getMetadataXmlEngine();
		
		Map<String, String[]> props = new LinkedHashMap<String, String[]>();// 存储本次修改的message的值
		String localResourcePath = MetadataUtils.getMetadataConfigPath();// 本地资源文件目录
		
		//元数据资源文件
		String localJspMessageFile = localResourcePath + FSP + "msg" + FSP + MetadataConstants.META_DATA_PROPERTY_FILE;		
		// 添加模型自身message
		String tableComment = model.getComment();
		String tableMessageKey = "model." + model.getModelName();
		props.put(tableMessageKey, new String[] { tableComment, "br_and_comment" });
						
		List<MetaModelField> fields = new ArrayList<MetaModelField>();
		// multiSql present: the statement is executed as is, and only its ResultSetMetaData is
		// used.
		if (StringUtil.isNotNullOrEmpty(model.getMultiSql())) {
			Connection conn = getConnection();
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = conn.prepareStatement(model.getMultiSql());
				rs = ps.executeQuery();
				ResultSetMetaData rsmd = rs.getMetaData();
				int count = rsmd.getColumnCount();
				for(int i=1;i<=count;i++) {
					int sqlType = rsmd.getColumnType(i);
					String dbtype = rsmd.getColumnTypeName(i);
					int isNullable = rsmd.isNullable(i);
					int decimalDigits = rsmd.getScale(i);
					// Precision serves as the column size and scale as the decimal digits for the
					// Java type mapping.
					int columnSize = rsmd.getPrecision(i);
					
					String preferredJavaTypeName = Sql2Java.getPreferredJavaType(sqlType, columnSize,
							decimalDigits);
					
					String dbcolumn =  rsmd.getColumnName(i);
					String propertyName = BeanUtils.getCamelCaseString(dbcolumn,false);
					
					//判断字段是否已经存在，如果存在，则跳过，不允许通过界面手段覆盖xml
					if (!getModelFieldExists(model,propertyName)) {
						MetaModelFieldView view = new MetaModelFieldView();
						view.setModel(model);
						// Here the order number is the column's 1-based position in the result,
						// not a running count, so gaps remain where columns are skipped.
						view.setOrderFlag(i);
						view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
						MetaModelField field = new MetaModelField();
						
						// Whatever comment this sets is replaced just below by the result-set
						// column label.
						String columnCnName = getColumnComment(tableName, dbcolumn);
						if (columnCnName != null) {
							field.setComment(columnCnName);
						} else {
							field.setComment("$待修改");
						}
						
						field.setPropertyName(propertyName);
						field.setDbcolumn(dbcolumn);
						field.setComment(rsmd.getColumnLabel(i));
						field.setPropertyType(preferredJavaTypeName);
						field.setDbtype(dbtype);
						field.setMaxlength(String.valueOf(columnSize));
						field.setScale(String.valueOf(decimalDigits));
						// ResultSetMetaData reports 1 for nullable columns, which gives "0" (not
						// required).
						field.setIsNotNull (isNullable == 1 ? "0" : "1");
						
						field.setModel(model);
						field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
						field.setUseFlag("1");
						field.setCreateTime(new Date());
						
						field.setView(view);
						view.setField(field);
						// 标签
						if (MessageUtil.getSysMessage("meta.i18n", "1").equals("0")) {
							view.setLabel(field.getComment());
						} else {
							String columnViewMessageKey = new StringBuffer("field.").append(field.getPropertyName()).toString();
							props.put(columnViewMessageKey,new String[] { field.getComment(), null });
							// props keeps growing, so each write repeats the model entry and every
							// earlier field label.
							MessageUtil.writeMessage(localJspMessageFile, props, null);
							view.setLabel(columnViewMessageKey);
						}
						fields.add(field);
						mde.loadMetaModelField(field);						
					}
				}				
			} catch (SQLException e) {
				e.printStackTrace();
				// Oracle error ORA-00904 gets its own message; every other SQL error carries the
				// driver text.
				if (e.getMessage() != null && e.getMessage().indexOf("ORA-00904:")!=-1) {
					throw new RMPRuntimeException("通过sql获取其字段时发生异常，请检查标识符字段是否有效");
				}
				throw new RMPRuntimeException("通过sql获取其字段时发生异常：" + e.getMessage());
			} finally {
				JdbcUtil.close(rs, ps, conn);
			}			
		} else {
			List<String> pkNameList = new ArrayList<String>();
			List<MetaModelField> otherFields = new ArrayList<MetaModelField>();

			String dbuser = null;
			String catalog = null;
			// Oracle: the owner is the upper-cased configured user, or otherUser[0] exactly as
			// given.
			if (getDriverClassName().contains("oracle")) {
				dbuser = username.toUpperCase();
				if (StringUtil.isNotNullOrEmpty(otherUser)) {
					dbuser = otherUser[0];
				}
			} else {
				dbuser = "dbo";
				if (StringUtil.isNotNullOrEmpty(otherUser)) {
					catalog = otherUser[0];
				}
				// The lookup returns null when no catalog was given, so on SQL Server with no user
				// both catalog and schema are null and match any.
				dbuser = getSqlServerSchema(catalog, tableName);
			}

			ResultSet columnRs = null;
			Connection conn = getConnection();
			try {
				DatabaseMetaData metaData = conn.getMetaData();
				// 1 jdbc方法确认主键字段、外键字段信息
				if (getDriverClassName().contains("oracle")) {
					columnRs = metaData.getPrimaryKeys(null, dbuser, tableName);
				} else {
					columnRs = metaData.getPrimaryKeys(catalog, dbuser, tableName);
				}
				while (columnRs.next()) {
					String pkname = columnRs.getString(4);
					pkNameList.add(pkname);
				}
				// 读取外键信息
				Map<String, Map<String, String>> fkInfoMap = addRelations(tableName, catalog == null ? dbuser : catalog);

				// 2 jdbc方法确认逐字段信息
				if (getDriverClassName().contains("oracle")) {
					// Foreign keys are read with the catalog when one is set (SQL Server with a
					// user), and with the owner otherwise.
					columnRs = metaData.getColumns(null, dbuser, tableName, "%");
				} else {
					columnRs = metaData.getColumns(catalog, dbuser, tableName, "%");
				}
				int orderFlag = 0;// 序号，按照orderFlg顺序显示字段

				while (columnRs.next()) {
					MetaModelField field = new MetaModelField();
					field.setModel(model);
					
					String dbcolumn = columnRs.getString("COLUMN_NAME");
					String propertyName = BeanUtils.getCamelCaseString(dbcolumn,
							false);
					
					//判断字段是否已经存在，如果存在，则跳过，不允许通过界面手段覆盖xml
					if (!getModelFieldByColumnExists(model,dbcolumn)) {
						// Existing columns are matched by dbcolumn here, unlike the multiSql
						// branch, which matches by property name.
						String dbJdbcTypeName = columnRs.getString(6);
						
						int sqlType = columnRs.getInt("DATA_TYPE");
						String sqlTypeName = columnRs.getString("TYPE_NAME");
						String remarks = columnRs.getString("REMARKS");
						String crtDefValue = columnRs.getString("COLUMN_DEF");
						int nullableInt = columnRs.getInt("NULLABLE");

						int columnSize = columnRs.getInt("COLUMN_SIZE");
						int decimalDigits = columnRs.getInt("DECIMAL_DIGITS");						

						String preferredJavaTypeName = Sql2Java
								.getPreferredJavaType(sqlType, columnSize,
										decimalDigits);
						String columnCnName = null;
						// With a user on SQL Server, dbuser is switched to the database name just
						// for the comment lookup; the column result set is already open.
						if (StringUtil.isNullOrEmpty(otherUser)) {
							columnCnName = getColumnComment(tableName, dbcolumn);
						} else {
							if (getDriverClassName().contains("sqlserver")) {
								dbuser = otherUser[0];
							}
							columnCnName = getColumnComment(tableName, dbcolumn,dbuser);
						}
						// null becomes the default before stripping; an empty comment stays empty.
						if (columnCnName == null) {
							columnCnName = COMMENT_DEFAULT;
						}
						//去掉列注释中的引号、路径分隔符和空格
						columnCnName = columnCnName.replace("\"", "").replace(FSP, "")
								.replace("'", "").replace(" ", "");

						// 列简单信息
						field.setDbcolumn(dbcolumn);
						field.setPropertyName(propertyName);
						
						field.setComment(columnCnName);
						field.setPropertyType(preferredJavaTypeName);
						field.setDbtype(dbJdbcTypeName);
						field.setMaxlength(String.valueOf(columnSize));
						field.setScale(String.valueOf(decimalDigits));
						field.setIsNotNull(nullableInt == 1 ? "0" : "1");// 是否必填
						Date createTime = new Date();
						field.setCreateTime(createTime);

						// 设置PK属性为1
						if (pkNameList.contains(dbcolumn)) {
							field.setIsPrimaryKey("1");
						}

						// 设置外键信息
						if (fkInfoMap.containsKey(field.getDbcolumn())) {
							Map<String, String> refInfo = fkInfoMap.get(field
									.getDbcolumn());// 引用表信息
							field.setRefType("2");
							String pkTableName = refInfo.get("pkTableName");
							logger.debug("pkTableName is : " + pkTableName);

							//引用字段如果以Id结尾，则去掉Id，和引用表的新定义相对应
							if (propertyName.toLowerCase().endsWith("id")
									||propertyName.toLowerCase().endsWith("_id")) {
								String temp = propertyName.replace("Id", "");
								field.setPropertyName(temp);
							}
							
							// The raw referenced table name serves as refModel unless a model for
							// that table is found.
							field.setRefModel(pkTableName);

							// If the referenced table has no XML model, it is saved through the
							// single-argument database path, then looked up again in the XML
							// engine.
							MetaModel modelRef = mde.getMetaModelByTableName(pkTableName);
							if (modelRef != null) {
								field.setRefModel(modelRef.getModelName());// 引用模型名称
								field.setPropertyType(modelRef.getClassName());// 引用模型类名
								logger.debug("modelRef.getClassName() is : "
										+ modelRef.getClassName());
								//引用主键名和引用显示字段名
								if(StringUtil.isNotNullOrEmpty(modelRef.getPrimaryKey())){
									field.setRefModelPkProp(modelRef.getPrimaryKey());
								}
								if(StringUtil.isNotNullOrEmpty(modelRef.getUniqueNameColumn())){
									field.setRefModelNameProp(modelRef.getUniqueNameColumn());
								}
							} else {
								// 首选保存引用表
								saveMetaModelInfoWithFieldsGen(pkTableName);

								// 再重新获取引用模型
								modelRef = mde
										.getMetaModelByTableName(pkTableName);
								if (modelRef != null) {
									field.setRefModel(modelRef.getModelName());// 引用模型名称
									field.setPropertyType(modelRef.getClassName());// 引用模型类名
									//引用主键名和引用显示字段名
									if(StringUtil.isNotNullOrEmpty(modelRef.getPrimaryKey())){
										field.setRefModelPkProp(modelRef.getPrimaryKey());
									}
									if(StringUtil.isNotNullOrEmpty(modelRef.getUniqueNameColumn())){
										field.setRefModelNameProp(modelRef.getUniqueNameColumn());
									}
								}
							}
						}

						// isFlag的判断依据：字段名含有flag, status, flg
						if (field.getDbcolumn().toLowerCase().indexOf("status") != -1
								|| field.getDbcolumn().toLowerCase().indexOf("flg") != -1
								|| field.getDbcolumn().toLowerCase().indexOf("flag") != -1) {
							field.setIsFlag("1");
						} else {
							field.setIsFlag("0");
						}

						field.setUseFlag("1");

						// 视图属性
						MetaModelFieldView view = new MetaModelFieldView();
						if (field.getPropertyType().equalsIgnoreCase(
								MetadataConstants.PROPERTY_TYPE_STRING)) {
							field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
						} else if (field.getPropertyType().equalsIgnoreCase(
								MetadataConstants.PROPERTY_TYPE_lONG)) {
							field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
						} else if (field.getPropertyType().equalsIgnoreCase(
								MetadataConstants.PROPERTY_TYPE_INTEGER)) {
							field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
						} else if (field.getPropertyType().equalsIgnoreCase(
								MetadataConstants.PROPERTY_TYPE_CURRENCY)) {
							field.setQueryMode(MetadataConstants.QUERY_MODE_BETWEEN);
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
							view.setValidator(MetadataConstants.FIELD_VALIDATOR_CURRENCY);
						} else if (field.getPropertyType().equalsIgnoreCase(
								MetadataConstants.PROPERTY_TYPE_DATE_OR_TIME)) {
							if (field.getDbcolumn().equalsIgnoreCase(
									MetadataConstants.COLUMN_CREATE_TIME)) {
								// 创建时间比较特殊，
								field.setQueryMode(MetadataConstants.QUERY_MODE_BETWEEN);
								view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
								view.setIsReadonly("1");
							} else {
								field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
								view.setType(MetadataConstants.FIELD_VIEW_TYPE_DATE);
								view.setValidator(MetadataConstants.FIELD_VALIDATOR_DATE);
							}
						}

						// view type 对PK进行特殊控制
						if ("1".equals(field.getIsPrimaryKey())
								&& (field.getDbcolumn().equalsIgnoreCase("id") || field
										.getDbcolumn().equalsIgnoreCase("uuid"))) {
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
						}

						//对引用字段进行控制 
						if ( "2".equals(field.getRefType())) {
								view.setType(MetadataConstants.FIELD_VIEW_TYPE_SELECT);
								field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT); // 必须有
						}						

						view.setModel(model);

						// 标签，如果 i18n标识码：0为使用注释标签，1为按照国际化方式编码标签
						if (MessageUtil.getSysMessage("meta.i18n", "1").equals("0")) {
							view.setLabel(field.getComment());
						} else {
							String columnViewMessageKey = new StringBuffer("field.").append(field.getPropertyName()).toString();
							props.put(columnViewMessageKey,new String[] { field.getComment(), null });
							view.setLabel(columnViewMessageKey);
						}
						
						view.setRequired(field.getIsNotNull());// 必填，同非空
						orderFlag++;
						view.setOrderFlag(orderFlag);

						field.setView(view);

						view.setField(field);
						
						// Each new field is loaded into the XML model and the message file is
						// rewritten right after, so fields handled before a later failure stay
						// written.
						fields.add(field);
						//每增加单个字段就修改一次xml文件
						mde.loadMetaModelField(field);
						MessageUtil.writeMessage(localJspMessageFile, props, null);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RMPRuntimeException("通过jdbc元数据读取字段时发生异常："
						+ e.getMessage());
			} finally {
				JdbcUtil.close(columnRs);
				JdbcUtil.close(conn);
			}			
		}		
		return fields;		
	}
	
	/**
	 * Opens the model's XML file by model name and asks whether a field with this propertyName
	 * already exists. A parse error also answers true, so nothing is added for that column.
	 */
	private boolean getModelFieldExists(MetaModel model,String propertyName) {
		SAXReader saxReader = new SAXReader();
		
		String modelName = model.getModelName();	
		String filePath = MetaModelLoader.getMetaConfigFilePathByModelName(modelName);
		MetaModelField field = new MetaModelField();
		InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
		try {
			Document document = saxReader.read(inputStream);
			//通过propertyName定位，判断模型中是否已经存在此字段
			XPath xpathSelector = DocumentHelper.createXPath("/metadata/model/field" + "[@propertyName='" + propertyName +  "']");
			List results = xpathSelector.selectNodes(document);
			// Any match counts, however many elements share the name.
			if (results.size() > 0 ) {			
				return true;
			} else {
				return false;
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			//保险起见，如果发生异常，就返回true，不更新xml信息
			return true;
		}
	}
	
	
	/**
	 * Same check as getModelFieldExists, but matching the dbcolumn attribute; a parse error again
	 * answers true.
	 */
	private boolean getModelFieldByColumnExists(MetaModel model,String dbcolumn) {
		SAXReader saxReader = new SAXReader();
		
		String modelName = model.getModelName();	
		String filePath = MetaModelLoader.getMetaConfigFilePathByModelName(modelName);
		MetaModelField field = new MetaModelField();
		InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
		try {
			Document document = saxReader.read(inputStream);
			//通过dbcolumn定位，判断模型中是否已经存在此字段
			XPath xpathSelector = DocumentHelper.createXPath("/metadata/model/field" + "[@dbcolumn='" + dbcolumn +  "']");
			List results = xpathSelector.selectNodes(document);
			if (results.size() > 0 ) {			
				return true;
			} else {
				return false;
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			//保险起见，如果发生异常，就返回true，不更新xml信息
			return true;
		}
	}	

	@Override
	public List<MetaModelField> addModelFieldByModel(MetaModel model,
			String... user) {
		return null;
	}

}
