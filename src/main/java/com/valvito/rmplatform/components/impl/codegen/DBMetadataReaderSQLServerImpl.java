/*
 * Reads SQL Server catalog metadata over plain JDBC and turns user tables into MetaModel and
 * MetaModelField definitions for code generation. The listing methods query the sys catalog views;
 * database names are bracket-quoted by quoteIdentifier, and values such as table and column names
 * are bound as parameters. saveTableToMetaModelXml combines primary keys from DatabaseMetaData,
 * foreign keys from getRelations and per-column comments into one model. It saves that model
 * through the "metadataEngineDom4j" bean and writes field labels to a message file, recursing into
 * referenced tables. A per-thread set of tables in progress keeps that recursion from looping.
 * addModelFieldByModel adds only the fields a model's XML file lacks, taken from either a stored
 * query or the table's columns.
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
 * The connection settings and rootPackageName are plain properties filled through setters.
 * getConnection reads the four connection settings on every call, so they must be set before any
 * query method runs.
 */
public class DBMetadataReaderSQLServerImpl implements DBMetadataReader {

	private static final Log logger = LogFactory.getLog(DBMetadataReaderSQLServerImpl.class);

	/**
	 * Platform file separator. It builds the message file path and is also stripped out of column
	 * comments, so on a system where it is "/" a comment "a/b" becomes "ab".
	 */
	private static String FSP = System.getProperty("file.separator");

	/**
	 * Together with url, username and password, passed unchanged to JdbcUtil.getConnection for
	 * every new connection.
	 */
	private String driverClassName;
	private String url;
	private String username;
	private String password;
	public String contextPath;
	/**
	 * Slash-separated or dotted root package. saveTableToMetaModelXml turns each "/" into "."
	 * before it builds class names, so it must be non-null before that method runs.
	 */
	public String rootPackageName;
	private MetadataTableDao metadataTableDao;
	/**
	 * Names of the tables whose saveTableToMetaModelXml call is still running on this thread. A
	 * name is added before any JDBC work and removed in that call's finally block. A foreign key
	 * that points back up the recursion chain therefore finds its table here and does not start it
	 * again. Each thread gets its own empty HashSet from initialValue, so generations running in
	 * different threads do not block each other's tables.
	 */
	private static final ThreadLocal<Set<String>> tablesInProgress = new ThreadLocal<Set<String>>(){
		@Override
		protected Set<String> initialValue(){
			return new HashSet<String>();
		}
	};

	
	@Override
	public List<String> getAllUsers(){
	   List<String> results=new ArrayList<String>();
		Connection con = getConnection();
		StringBuilder sql = new StringBuilder();
		sql=new StringBuilder("select t.name USERNAME from sys.sysdatabases t ");
		sql.append("where t.name not in('master','tempdb','model','msdb') " );
		sql.append("order by t.crdate desc");
		try {
	         logger.debug("get all db: "+sql.toString());
	         PreparedStatement pstm = con.prepareStatement(sql.toString());
	         ResultSet rs = pstm.executeQuery();
	         while (rs.next()) {
	        	 String userName = rs.getString("USERNAME");
	        	 results.add(userName);
	         }
			
		} catch (SQLException e) {
			e.printStackTrace();
			// Any SQLException is rethrown unchecked with the driver message; the finally block
			// still closes the connection.
			throw new RMPRuntimeException("获取数据库中所有用户时发生异常 ："+e.getMessage());
		}finally{
			JdbcUtil.close(con);
		}
		return results;
	}
	
	
	/**
	 * Lists the user tables of the chosen database with their table-level description (minor_id 0).
	 * Each row becomes a MetaModel whose multiSql holds the owner database name.
	 */
	@Override
	public List<MetaModel> getAllTables(String tableNameParam, String... otherUser) {
		// The database to list is the first otherUser entry, or else the configured login. The
		// "sa" login is mapped to the etlvp.dbName setting, with "etl_vp" as the fallback, the
		// same rule getDefaultUsername applies.
		String currentUser = null;
		if(StringUtil.isNullOrEmpty(otherUser)){
			currentUser = this.getUsername();
		}else{
			currentUser = otherUser[0];
		}
		if(currentUser.equals("sa")){
			currentUser = MessageUtil.getSysMessage("etlvp.dbName");
			if(StringUtil.isNullOrEmpty(currentUser)){
				currentUser = "etl_vp";
			} 
		}
		logger.debug("user:"+currentUser);
		List<MetaModel> models = new ArrayList<MetaModel>();

		Connection con = getConnection();
		SAXReader saxReader = new SAXReader();
		List<String> deployedTableNames=new ArrayList<>();
		InputStream in=null;
		try {
			in=IoStreamUtil.getLocalInputStream(MetadataConstants.META_CONFIG_PATH);
			Document document = saxReader.read(in);
			List meta = document.selectNodes(MetadataConstants.META_NODE_XPATH);
			Iterator iterMeta  = meta.iterator();
			while(iterMeta.hasNext()){
				Element element = (Element) iterMeta.next();
				String tableName = element.attributeValue(MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_META);
				deployedTableNames.add(tableName);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("loadMetaConfigAll发生异常"+e.getMessage());
		}finally{
			IoStreamUtil.close(in);
		}
	
		StringBuilder s=new StringBuilder();
		if(deployedTableNames.size()>0){
			s.append("'");
			s.append(deployedTableNames.get(0));
			for(int i=1;i<deployedTableNames.size();i++){
				s.append("','");
				s.append(deployedTableNames.get(i));
			}
			s.append("'");
		}
		
		StringBuilder sql = new StringBuilder();

		// The owner name is emitted as a string literal with single quotes doubled, so O'Brien
		// becomes 'O''Brien'. The same name is bracket-quoted as the catalog prefix below.
		// ep.value is cast to varchar(100), so any longer description comes back cut to 100
		// characters.
		sql.append(new StringBuilder(" select t.name TABLE_NAME, CAST(ep.value AS varchar(100)) COMMENTS, '"+currentUser.replace("'", "''")+"' as OWNER  ").toString());
		sql.append(new StringBuilder(" from ").append(quoteIdentifier(currentUser)).append(".sys.sysobjects t ").toString());
		sql.append(new StringBuilder(" left join ").append(quoteIdentifier(currentUser)).append(".sys.extended_properties ep ").toString());
		// The left join keeps tables that have no description; their COMMENTS is null and is
		// replaced with the "$NO_COMMENT" placeholder further down.
		sql.append(" on t.id = ep.major_id and ep.minor_id='0' ");
		// xtype 'U' limits the rows to user tables.
		sql.append(" where t.xtype='U' ");
		if(StringUtil.isNotNullOrEmpty(tableNameParam)){
			// The table filter is bound as a parameter, not concatenated. It is wrapped below for a
			// contains-match, so " abc " becomes "%abc%".
			sql.append(" and t.name like ?");
		}
		try {
	         logger.debug(sql.toString());
	         PreparedStatement pstm = con.prepareStatement(sql.toString());
	         // Parameter 1 is bound only under the same condition that appended the "like ?"
	         // clause, so the placeholder count and the bindings always match.
	         if(StringUtil.isNotNullOrEmpty(tableNameParam)){
	        	 pstm.setString(1, "%"+tableNameParam.trim()+"%");
	         }
			
	         logger.debug("getAllOracleUserXmlsAsMetaModel:　"+sql);
	         ResultSet rs = pstm.executeQuery();
	         while (rs.next()) {
	               String tableName = rs.getString("TABLE_NAME");
	               String comment = rs.getString("COMMENTS");
	               String owner = rs.getString("OWNER");
	               MetaModel m = new MetaModel();
	               m.setTableName(tableName);
	               if(StringUtil.isNullOrEmpty(comment)){
	            	   comment = "$NO_COMMENT";
	               }
	               m.setComment(comment);
	               m.setMultiSql(owner);
	               models.add(m);
	         }
			
		} catch (SQLException e) {
			e.printStackTrace();
			// The message reports the configured username field, which can differ from the
			// database actually queried.
			throw new RMPRuntimeException("获取当前用户"+username+"下所有用户表时发生异常 ："+e.getMessage());
		}finally{
			JdbcUtil.close(con);
		}
		return models;
	}
	
	@Override
	public String getColumnComment(String tableName,String columnName,
			String ... otherUser){
		
		String comments = "";
		Connection con = getConnection();
		String sql = "";
		String catalog = null;
		if(StringUtil.isNotNullOrEmpty(otherUser)){
			catalog = otherUser[0];
		}else{
			catalog=this.getDefaultUsername();
		}
		// Brackets the catalog with any "]" doubled, so my]db becomes [my]]db]; the same quoted
		// text is used as the prefix of every catalog view below.
		catalog = quoteIdentifier(catalog);
		
		sql =sql+"SELECT CAST(g.value AS varchar(100)) COLUMN_COMMENTS ";
		sql =sql+"FROM "+catalog+".sys.syscolumns a ";
		sql =sql+"left join "+catalog+".sys.systypes b on a.xusertype=b.xusertype ";
		// Only user tables (xtype 'U') are matched, and the dtproperties table is excluded by
		// name.
		sql =sql+"inner join "+catalog+".sys.sysobjects d on a.id=d.id and d.xtype='U' and d.name<>'dtproperties' ";
		sql =sql+"left join "+catalog+".sys.syscomments e on a.cdefault=e.id ";
		sql =sql+"left join "+catalog+".sys.extended_properties g on a.id=g.major_id and a.colid=g.minor_id ";
		sql =sql+"left join "+catalog+".sys.extended_properties f on d.id=f.major_id and f.minor_id=0 ";
		sql =sql+"where d.name=? ";
		sql =sql+"and a.name=?";
		PreparedStatement psmt = null;
		ResultSet  rs = null;
		try {
	         logger.debug("sql:"+sql);
	         psmt = con.prepareStatement(sql);
	         psmt.setString(1, tableName);
	         psmt.setString(2, columnName);
	         rs = psmt.executeQuery();
	         // When several rows come back, the loop keeps the last value.
	         while (rs.next()) {
	        	 comments = rs.getString("COLUMN_COMMENTS");
	         }
			
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("通过表名和字段名称获取字段注释/说明时发生异常 "+e.getMessage());
		}finally{
			JdbcUtil.close(rs);
			JdbcUtil.close(psmt);
			JdbcUtil.close(con);
		}
	    
		return comments;
	}
	
	@Override
	public String getTableComment(String tableName,String ... catalogs) {
		String comment = MetadataConstants.COMMENT_DEFAULT;
		String catalog = null;
		if(StringUtil.isNotNullOrEmpty(catalogs)){
			catalog = catalogs[0];
		}else{
			catalog = username;
		}
		Connection con = getConnection();
		StringBuilder sql = new StringBuilder();

		sql.append(" select CAST(ep.value AS varchar(100)) COMMENTS ");
		sql.append(" from ").append(quoteIdentifier(catalog)).append(".").append("sys.sysobjects t ");
		sql.append(" join ").append(quoteIdentifier(catalog)).append(".").append("sys.extended_properties ep ");
		sql.append(" on t.id = ep.major_id ");
		sql.append(" where t.xtype='U' and t.name<>'dtproperties' ");
		sql.append(" and ep.minor_id='0' ");
		sql.append(" and t.name = ?");

		System.out.println("sql"+sql);
		
		PreparedStatement psmt = null;
		ResultSet  rs = null;
		try {
	         psmt = con.prepareStatement(sql.toString());
	         psmt.setString(1, tableName);
	         rs = psmt.executeQuery();
	         while (rs.next()) {
	        	 comment = rs.getString("COMMENTS");
	         }
			
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("通过表名注释/说明时发生异常 "+e.getMessage());
		}finally{
			JdbcUtil.close(rs);
			JdbcUtil.close(psmt);
			JdbcUtil.close(con);
		}
	    
		return comment;
	}

	@Override
	public void saveTablesToMetaModelXml(String[] tableNames,String ... otherUser){
		if(StringUtil.isNullOrEmpty(tableNames)){
			throw new RMPRuntimeException("至少要选择一张表");
		}
		for(String tableName:tableNames){
			this.saveTableToMetaModelXml(tableName, otherUser);
		}
	}
	
	@Override
	public MetaModel saveTableToMetaModelXml(String tableName,String ... otherUser) {
		MetadataEngine metadataEngineDom4j = (MetadataEngine)ContextHolder.getBean("metadataEngineDom4j");
		MetaModel model = new  MetaModel();
		model.setTableName(tableName);
		String tableComment = null;
		if(StringUtil.isNotNullOrEmpty(otherUser)){
			String user = otherUser[0];
			tableComment = this.getTableComment(tableName, user);
		}else{
			tableComment = this.getTableComment(tableName);
		}
		
		// A null or empty description falls back to COMMENT_DEFAULT, so the "model." message below
		// always has text.
		if(StringUtil.isNullOrEmpty(tableComment)){
			tableComment = MetadataConstants.COMMENT_DEFAULT;
		}
		String tempTableName = tableName.toLowerCase();
		int splitArgTimes = StringUtil.getIndexSum(tempTableName, "_");
		String module="";
		// The tableModuleIndex setting matters only when it is "2". That setting drops the first
		// underscore segment when it is longer than one character, so "crm_sys_user" becomes
		// "sys_user" before the module is chosen below.
		String tableModuleIndex = MessageUtil.getSysMessage("tableModuleIndex");
		if(StringUtil.isNotNullOrEmpty(tableModuleIndex)){
			if("1".equals(tableModuleIndex.trim())){
				if(splitArgTimes>1){
					int firstIndex = tempTableName.indexOf("_");
					tempTableName = tableName.toLowerCase();
					module = tempTableName.substring(0, firstIndex);
				}
			}else if("2".equals(tableModuleIndex.trim())){
				if(splitArgTimes > 1){
					int firstIndex = tempTableName.indexOf("_");
					if(firstIndex > 1){
						tempTableName = tempTableName.substring(firstIndex + 1);
						int secondIndex = tempTableName.indexOf("_");
						module = tempTableName.substring(0, secondIndex);
					}
				}
				
			} else{
				module = MetadataConstants.MODULE_DEFAULT;
			}
		} else{
			module = MetadataConstants.MODULE_DEFAULT;
		}
		
		
		// The final module is the text before the first underscore of tempTableName, and the rest
		// becomes the model name. "crm_sys_user" gives module "crm" and remainder "sys_user", or
		// with setting "2" module "sys" and remainder "user". Without an underscore, the default
		// module is used and substring(0) keeps the whole name.
		int moduleIndex = tempTableName.indexOf("_");
		String modelName = "";
		String classShortName="";
		if(moduleIndex != -1){
			module = tempTableName.substring(0, moduleIndex).toLowerCase();
		} else{
			module = MetadataConstants.MODULE_DEFAULT;
		} 
		tempTableName = tempTableName.substring(moduleIndex+1);
		modelName = BeanUtils.getCamelCaseString(tempTableName, false);
		classShortName = BeanUtils.getCamelCaseString(tempTableName, true);
		// With rootPackageName "com/acme/app", module "sys" and class "User", the class name is
		// "com.acme.app.sys.entity.User".
		model.setClassName(this.rootPackageName.replace("/", ".")+"."+module+".entity."+classShortName);
		model.setModelName(modelName);
		model.setModule(module);
        model.setDeployFlag("0");
		Map<String, String[]> props=new LinkedHashMap<String, String[]>();
		String localResourcePath=MetadataUtils.getMetadataConfigPath();
		// The labels go to <metadata config path>/msg/<META_DATA_PROPERTY_FILE>.
		String localJspMessageFile=localResourcePath+FSP+"msg"+FSP+MetadataConstants.META_DATA_PROPERTY_FILE;

		String tableMessageKey = new StringBuilder("model.").append(model.getModelName()).toString();
		// props is a LinkedHashMap, so the table label is written first and the field labels
		// follow in column order. The "br_and_comment" marker is handed to
		// MessageUtil.writeMessage with this entry only.
		props.put(tableMessageKey, new String[]{tableComment,"br_and_comment"});
		
		model.setComment(tableComment);
		Connection con = getConnection();
		ResultSet columnRs = null;
		List<String> pkNameList = new ArrayList<String>();
		
		// Upper-cased login, or the upper-cased first otherUser entry. It is later passed as the
		// catalog to getColumnComment and as the argument to getRelations.
		String dbuser = this.username.toUpperCase();
		try {
			// Registered before the first JDBC call, so a recursive call for a table that refers
			// back to this one sees it as in progress.
			tablesInProgress.get().add(tableName);
			DatabaseMetaData md = con.getMetaData();
			if(StringUtil.isNotNullOrEmpty(otherUser)){
				dbuser = otherUser[0].toUpperCase();
			}
			String catalog = null;
			String schema = "dbo";
			// The first otherUser entry names the database (catalog) passed to the JDBC metadata
			// calls. Without one, the login's default database is used.
			catalog=StringUtil.isNotNullOrEmpty(otherUser) ? otherUser[0] : this.getDefaultUsername();
			// The schema comes from sys.objects joined to sys.schemas. If no object matches, it is
			// null, which JDBC metadata calls treat as not narrowing by schema.
			schema=this.getSqlServerSchema(catalog, tableName);
			model.setSchema(schema);
			model.setCatalog(catalog);
			// In the getPrimaryKeys result, column 4 is COLUMN_NAME. Each column of a composite
			// key is added to the list separately.
			columnRs = md.getPrimaryKeys(catalog, schema, tableName);
			
			while (columnRs.next()) {
				String pkname = columnRs.getString(4);
				pkNameList.add(pkname);
			}
			Map<String, Map<String,String>> fkInfoMap = null;
			// Without otherUser, getRelations passes a null catalog to getImportedKeys, so the key
			// lookup is not narrowed to a database. The map is keyed by foreign-key column name.
			if(StringUtil.isNullOrEmpty(otherUser)){
				fkInfoMap = this.getRelations(tableName);
			}else{
				fkInfoMap = this.getRelations(tableName, dbuser);
			}

			List<MetaModelField>  primaryKeyFields = new ArrayList<>();
			columnRs = md.getColumns(null, dbuser, tableName, "%");
			// Only this second getColumns call is read. It reassigns columnRs, which replaces the
			// result of the call above.
			columnRs = md.getColumns(catalog, schema, tableName, "%");

			int orderFlag = 0;
			while (columnRs.next()) {
				MetaModelField field = new MetaModelField();
				field.setModel(model);
				// Column 6 of getColumns is TYPE_NAME, the same value as sqlTypeName below; it is
				// stored as the field's dbtype.
				String dbJdbcTypeName = columnRs.getString(6);
				String dbcolumn = columnRs.getString("COLUMN_NAME");
				int sqlType = columnRs.getInt("DATA_TYPE");
				String sqlTypeName = columnRs.getString("TYPE_NAME");
				String columnRemarks = columnRs.getString("REMARKS");
				String columnDef = columnRs.getString("COLUMN_DEF");
				int nullableInt = columnRs.getInt("NULLABLE");
				int columnSize = columnRs.getInt("COLUMN_SIZE");
				int decimalDigits = columnRs.getInt("DECIMAL_DIGITS");
				String preferredJavaTypeName = Sql2Java.getPreferredJavaType(
						sqlType, columnSize, decimalDigits);

				// Type 12 is java.sql.Types.VARCHAR. When the driver reports a column that way
				// with type name "date", it is mapped to java.sql.Date. Type name "time" throws,
				// which aborts the whole table before anything is saved.
				if(sqlType == 12 && "date".equalsIgnoreCase(sqlTypeName)){
					preferredJavaTypeName = "java.sql.Date";
				}else if(sqlType == 12 && "time".equalsIgnoreCase(sqlTypeName)){
					throw new RMPRuntimeException("元数据引擎sqlserver版本尚不支持time类型字段");
				}
				
				// One extra query runs per column. Double quotes, single quotes, spaces and the
				// file separator are stripped, so "Order No." becomes "OrderNo.".
				String columnCnName = getColumnComment(tableName, dbcolumn, dbuser);
				if(StringUtil.isNotNullOrEmpty(columnCnName)){
				 	columnCnName = columnCnName.replace("\"","").replace(FSP, "").replace("\'", "").replace(" ", "");
				}else{
					columnCnName = "$NO_COMMENT";
				}
				
				
				field.setDbcolumn(dbcolumn);
				String propertyName = BeanUtils.getCamelCaseString(dbcolumn, false);
				field.setPropertyName(propertyName);
				// Each property ending in "name" overwrites the previous one, so the last such
				// column in column order becomes the model's unique name column.
				if(propertyName.toLowerCase().endsWith("name")){
					model.setUniqueNameColumn(propertyName);
				}
				
				if(StringUtil.isNotNullOrEmpty(columnCnName)){
					field.setComment(columnCnName);
				}else{
					field.setComment("$NO_COMMENT");
				}
				field.setPropertyType(preferredJavaTypeName);
				field.setDbtype(dbJdbcTypeName);
				field.setMaxlength(String.valueOf(columnSize));
				field.setScale(String.valueOf(decimalDigits));
				// JDBC NULLABLE 1 means nullable, giving isNotNull "0". Both 0 (no nulls) and 2
				// (unknown) give "1".
				field.setIsNotNull((nullableInt == 1) ? "0" : "1");
				Date createTime = new Date();
				field.setCreateTime(createTime);
				if (pkNameList.contains(dbcolumn)) {
					field.setIsPrimaryKey("1");
				} 
				// refType "2" marks a foreign-key field. A property such as "deptId" loses its
				// "Id" and becomes "dept". A lower-case ending such as "paid" passes the test but
				// contains no "Id", so it stays unchanged.
				if(fkInfoMap.containsKey(field.getDbcolumn())){
					Map<String, String> refInfo = fkInfoMap.get(field.getDbcolumn());

					field.setRefType("2");
					String pkTableName = refInfo.get("pkTableName");
					logger.debug("pkTableName is : "+pkTableName);
					if(propertyName.toLowerCase().endsWith("id") || propertyName.toLowerCase().endsWith("_id")){
						String temp = propertyName.replace("Id", "");
						field.setPropertyName(temp);
					}
					
					
					// When the referenced table already has a model, the field takes that model's
					// name, its class as the property type, its primary key and, if set, its name
					// column.
					MetaModel modelRef = metadataEngineDom4j.getMetaModelByTableName(pkTableName);
					if(modelRef!= null){
						field.setRefModel(modelRef.getModelName());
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
						//如果是同表子结构
						if(tableName.equals(pkTableName)){
							// For a self-reference the field points at the model being built. The
							// key property is the camel-cased referenced column. The name column
							// is set only if a "name" column came earlier in column order, because
							// uniqueNameColumn is filled as columns are read.
							field.setRefModel(model.getModelName());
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
							
							if(tablesInProgress.get().contains(pkTableName)){
								// Already being generated further up this chain, so it is not started again.
							}else if(StringUtil.isNullOrEmpty(otherUser)){
								saveTableToMetaModelXml(pkTableName);
							}else{
								saveTableToMetaModelXml(pkTableName, otherUser);
							}
							// The lookup is repeated after generation. For a table still in
							// progress further up the chain, nothing may be found yet; refModel
							// then stays unset and the property type keeps the Java type from the
							// column.
							modelRef = metadataEngineDom4j.getMetaModelByTableName(pkTableName);
							if(modelRef!= null){
								field.setRefModel(modelRef.getModelName());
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
				

					
				}
				
				// Any column whose name contains "status", "flg" or "flag", such as
				// "order_status", is marked as a flag.
				if(field.getDbcolumn().toLowerCase().indexOf("status") != -1 ||
								field.getDbcolumn().toLowerCase().indexOf("flg") != -1 ||
										field.getDbcolumn().toLowerCase().indexOf("flag") != -1){
					field.setIsFlag("1");
				}else{
					field.setIsFlag("0");
				}
				
				field.setUseFlag("1");
				// A field whose comment contains "预留" is saved with useFlag "0"; all other fields
				// get "1".
				if(field.getComment().indexOf("预留") != -1){
					field.setUseFlag("0");
				}
				MetaModelFieldView view = new MetaModelFieldView();
				// Query mode and view type follow the property type. A type that matches none of
				// the cases leaves both unset. The checks after this chain run later and win: an
				// "id" or "uuid" primary key becomes hidden, and any foreign key becomes a select
				// with exact matching.
				if (field.getPropertyType().equalsIgnoreCase(
						MetadataConstants.PROPERTY_TYPE_STRING)) {
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
				}else if (field.getPropertyType().equalsIgnoreCase(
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
					if(field.getDbcolumn().equalsIgnoreCase(MetadataConstants.COLUMN_CREATE_TIME)){
						field.setQueryMode(MetadataConstants.QUERY_MODE_BETWEEN);
						view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
						view.setIsReadonly("1");
					}else{
						field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
						view.setType(MetadataConstants.FIELD_VIEW_TYPE_DATE);
						view.setValidator(MetadataConstants.FIELD_VALIDATOR_DATE);
					}
				} else if (field.getPropertyType().equalsIgnoreCase(
						"java.sql.Date")) {
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_DATE);
					view.setValidator(MetadataConstants.FIELD_VALIDATOR_DATE);
				}
				
				if("1".equals(field.getIsPrimaryKey())){
					if(field.getDbcolumn().equalsIgnoreCase("id")
							|| field.getDbcolumn().equalsIgnoreCase("uuid")){
						view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
					}
				}
				
				if("2".equals(field.getRefType())){
					view.setType(MetadataConstants.FIELD_VIEW_TYPE_SELECT);
					field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
				}
				view.setRequired((nullableInt == 1) ? "0" : "1");
				
				view.setModel(model);
				String columnViewMessageKey = "";
					// Label key "field.<propertyName>". When no message exists yet, the comment is
					// stored under that key. When the stored text already equals the comment,
					// nothing is added. When it differs and is not the placeholder, a new key with
					// "1" appended, such as "field.dept1", takes the new text and the old entry
					// stays. When the stored text is the placeholder, it is overwritten under the
					// same key.
					columnViewMessageKey = new StringBuffer("field.").append(field.getPropertyName()).toString();
						String oldMsg = MessageUtil.getMessage(columnViewMessageKey, "");
						if(StringUtil.isNotNullOrEmpty(oldMsg)){
							//字段变了，才更新国际化和配置文件
							if(oldMsg.equals(columnCnName) || columnCnName == null){
								
							}else{
								if(!oldMsg.trim().equals("$NO_COMMENT")){
									columnViewMessageKey = new StringBuilder(columnViewMessageKey).append(1).toString();
									props.put(columnViewMessageKey, new String[]{field.getComment(), null});
								}else{
									props.put(columnViewMessageKey, new String[]{field.getComment(), null});
									
								}
								
								
							}
						}else{
							props.put(columnViewMessageKey, new String[]{field.getComment(), null});
						}
	

				// meta.i18n defaults to "1"; only "0" puts the comment text directly into the
				// label, otherwise the label is the message key chosen above.
				if(MessageUtil.getSysMessage("meta.i18n", "1").equals("0")){
					view.setLabel(field.getComment());
				}else{
					view.setLabel(columnViewMessageKey);
				}

				
				view.setRequired(field.getIsNotNull());
				orderFlag++;
				view.setOrderFlag(orderFlag );
				field.setView(view);
				// Despite its name, the list collects every column's field, and the model is
				// handed the same list on each pass.
				primaryKeyFields.add(field);
				view.setField(field);
				model.setFields(primaryKeyFields);
			}

			// Key properties are comma-joined in column order: ",id,code" becomes "id,code" after
			// the leading comma is cut off.
			StringBuffer pkString=new StringBuffer();
			
			for(MetaModelField pk:primaryKeyFields){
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
			// The model is saved before the message file is written, so a failed save leaves the
			// message file untouched.
			metadataEngineDom4j.saveMetaModel(model);
			
			MessageUtil.writeMessage(localJspMessageFile, props, null);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("通过jdbc元数据读取主键、外键和字段时发生异常："+e.getMessage());
		}finally{
			JdbcUtil.close(columnRs);
			JdbcUtil.close(con);
			// Removed in finally, even when an exception escapes, so later calls on this thread
			// can generate the table again.
			tablesInProgress.get().remove(tableName);
		}
		return model;
	}


	/**
	 * Returns the schema of a named object in the given database, or null for a null catalog or no
	 * match. The name is matched against all of sys.objects, not only tables, and when it occurs
	 * in several schemas the last row read wins.
	 */
	private String getSqlServerSchema(String catalog,String tableName){
		if(catalog==null){
			return null;
		}
		String schema = null;
		StringBuffer schemaBuff = new StringBuffer();
		schemaBuff.append("select t.name tableName, s.name schemaName ");
		schemaBuff.append("from ").append(quoteIdentifier(catalog)).append(".sys.objects t, ").append(quoteIdentifier(catalog)).append(".sys.schemas s ");
		schemaBuff.append("where t.schema_id = s.schema_id ");
		schemaBuff.append("and t.name = ? ");
		Connection con = getConnection();
		PreparedStatement psmt = null;
		ResultSet  rs = null;
		try {
	         logger.debug(schemaBuff.toString());
	         psmt = con.prepareStatement(schemaBuff.toString());
	         psmt.setString(1, tableName);
	         rs = psmt.executeQuery();
	         while (rs.next()) {
	        	 schema = rs.getString("schemaName");
	         }
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RMPRuntimeException("通过表名返回sqlserver的schema时发生异常 "+e.getMessage());
		}finally{
			JdbcUtil.close(rs);
			JdbcUtil.close(psmt);
			JdbcUtil.close(con);
		}
		return schema;
	}
	
	
	/**
	 * Wraps a name in brackets and doubles any "]", e.g. a]b becomes [a]]b]; null stays null.
	 */
	private static String quoteIdentifier(String name){
		if(name == null){
			return null;
		}
		return "[" + name.replace("]", "]]") + "]";
	}

	/**
	 * For the "sa" login the working database is the etlvp.dbName setting, or "etl_vp" when that
	 * is empty; any other login's name is used as the database name.
	 */
	private String getDefaultUsername(){
		if(this.getUsername().equals("sa")){
			String userNameDef = MessageUtil.getSysMessage("etlvp.dbName");
			if(StringUtil.isNullOrEmpty(userNameDef)){
				userNameDef = "etl_vp";
			} 
			return userNameDef;
		} else{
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

	/**
	 * Opens a new connection from the stored settings on every call; each caller closes it in its
	 * own finally block.
	 */
	private Connection getConnection(){
		return JdbcUtil.getConnection(this.driverClassName, this.url, this.username, this.password);
	}

	@Override
	public Map<String,Map<String,String>> getRelations(String tableName,String ... otherUser){
		
		Map<String, Map<String,String>> columnFkInfos = new HashMap<String,Map<String,String>>();
		Connection con = getConnection();
		ResultSet importedKeyRs = null;
		try {
			DatabaseMetaData metaData = con.getMetaData();
			String dbuser = null, catalog = null;
			if(this.getDriverClassName().contains("oracle")){
				dbuser = this.username.toUpperCase();
				if(StringUtil.isNotNullOrEmpty(otherUser)){
					dbuser = otherUser[0].toUpperCase();
				}
			}
			if(!this.getDriverClassName().contains("oracle") && StringUtil.isNotNullOrEmpty(otherUser)){
				catalog = otherUser[0];
			}
			importedKeyRs = metaData.getImportedKeys(catalog, dbuser, tableName);
			while (importedKeyRs.next()) {
				Map<String, String> refInfo = new HashMap<String,String>();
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
			throw new RMPRuntimeException("获取表： "+tableName+"外键时"+ e.getMessage());
		}finally{
			JdbcUtil.close(importedKeyRs);
			JdbcUtil.close(con);
		}

		return columnFkInfos;
	}


	@Override
	public List<String> getAllSequence(String... user) {
		return null;
	}
	
	
	@Override
	public List<MetaModelField> addModelFieldByModel(MetaModel model,String ... otherUser){
		// The upper-cased name is what every lookup below receives.
		String tableName = model.getTableName().toUpperCase();
		MetadataEngine mde = MetadataEngineFactory.getMetadataXmlEngine();
		Map<String, String[]> props=new LinkedHashMap<String, String[]>();
		String localResourcePath=MetadataUtils.getMetadataConfigPath();
		String localJspMessageFile=localResourcePath+FSP+"msg"+FSP+MetadataConstants.META_DATA_PROPERTY_FILE;
		String tableComment = model.getComment();
		String tableMessageKey = new StringBuilder("model.").append(model.getModelName()).toString();
    	props.put(tableMessageKey, new String[]{tableComment,"br_and_comment"});
		List<MetaModelField> fields = new ArrayList<MetaModelField>();
	
		if(StringUtil.isNotNullOrEmpty(model.getMultiSql())){
			Connection conn = getConnection();
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = conn.prepareStatement(model.getMultiSql());
				rs = ps.executeQuery();
		        ResultSetMetaData rsmd = rs.getMetaData();
		        int count = rsmd.getColumnCount();  
		        for(int i=1;i<=count;i++){  
		            int sqlType = rsmd.getColumnType(i);  
		            String dbtype = rsmd.getColumnTypeName(i);
		            int isNullable = rsmd.isNullable(i);
		    		int decimalDigits = rsmd.getScale(i);
		    		int columnSize  = rsmd.getPrecision(i);

		    		String preferredJavaTypeName = Sql2Java.getPreferredJavaType(
		    				sqlType, columnSize, decimalDigits);
		    		String dbcolumn = rsmd.getColumnName(i);
		    		String propertyName = BeanUtils.getCamelCaseString(dbcolumn, false);
		    		// Columns whose property is already in the model's XML file are skipped. The
		    		// view order is the result-set position i, so skipped columns leave gaps in
		    		// the order.
		    		if(this.getModelFieldExists(model,propertyName)){
		    			
		    		}else{
		    			MetaModelFieldView view = new MetaModelFieldView();
		    			view.setModel(model);
		    			view.setOrderFlag(i);
			    		view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
		    			MetaModelField field = new MetaModelField();
			    		String columnCnName  = getColumnComment(tableName, dbcolumn);
			    		if(columnCnName != null){
			    			field.setComment(columnCnName);
			    		}else{
			    			field.setComment("$待修改");
			    		}
			    		field.setPropertyName(propertyName);
			    		field.setDbcolumn(dbcolumn);
			    		
			    		// The result-set column label replaces the comment set above, so the label
			    		// is what the field and its message keep.
			    		field.setComment(rsmd.getColumnLabel(i));
						field.setPropertyType(preferredJavaTypeName);
						field.setDbtype(dbtype);
						field.setMaxlength(String.valueOf(columnSize));
						field.setScale(String.valueOf(decimalDigits));
						field.setIsNotNull((isNullable == 1) ? "0" : "1");
						field.setModel(model);
						field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
						field.setUseFlag("1");
						field.setCreateTime(new Date());
						field.setView(view);
						view.setField(field);
						if(MessageUtil.getSysMessage("meta.i18n", "1").equals("0")){
							view.setLabel(field.getComment());
						}else{
							String columnViewMessageKey = new StringBuffer("field.").append(field.getPropertyName()).toString();
							props.put(columnViewMessageKey, new String[]{field.getComment(), null});
				    		// With labels as keys, the message file is rewritten after each new
				    		// field, each time with all entries gathered so far.
				    		MessageUtil.writeMessage(localJspMessageFile, props, null);
							view.setLabel(columnViewMessageKey);
						}
						fields.add(field);
						
						mde.loadMetaModelField(field);
		    		}
		        }  
				 // Only the newly built fields are returned; the finally block still closes the
				 // result set, statement and connection.
				 return fields;
			} catch (SQLException e) {
				e.printStackTrace();
				// ORA-00904 is rethrown as an invalid identifier; any other SQL error with its message.
				if(e.getMessage() != null && e.getMessage().indexOf("ORA-00904:") != -1){
					throw new RMPRuntimeException("通过sql获取其字段时发生异常，请检查标识符字段是否有效");
				}
				throw new RMPRuntimeException("通过sql获取其字段时发生异常：" + e.getMessage());
			}finally{
				JdbcUtil.close(rs, ps, conn);
			}

		}else{
			List<String> pkNameList = new ArrayList<String>();
			String dbuser = null,catalog = null;
			// With an Oracle driver the schema is the upper-cased login, or otherUser[0] as given,
			// and the catalog stays null.
			if(this.getDriverClassName().contains("oracle")){
				dbuser = this.username.toUpperCase();
				if(StringUtil.isNotNullOrEmpty(otherUser)){
					dbuser = otherUser[0];
				}
			}else{
				// Outside Oracle, the first otherUser entry is the database (the login's default
				// database without one), and the schema is looked up from it.
				dbuser="dbo";
				catalog=StringUtil.isNotNullOrEmpty(otherUser) ? otherUser[0] : this.getDefaultUsername();
				dbuser=this.getSqlServerSchema(catalog, tableName);
			}
			
			
			ResultSet columnRs = null;
			Connection conn = getConnection();
			try {
				DatabaseMetaData metaData = conn.getMetaData();
				if(this.getDriverClassName().contains("oracle")){
					columnRs = metaData.getPrimaryKeys(null, dbuser, tableName);
				}else{
					columnRs = metaData.getPrimaryKeys(catalog, dbuser, tableName);
				}
				
				while (columnRs.next()) {
					String pkname = columnRs.getString(4);
					pkNameList.add(pkname);
				}
				// Foreign keys are looked up in the catalog when one was chosen, otherwise in the
				// Oracle schema.
				Map<String,Map<String, String>> fkInfoMap = this.getRelations(tableName, catalog == null ? dbuser : catalog);
				if(this.getDriverClassName().contains("oracle")){
					columnRs = metaData.getColumns(null, dbuser, tableName, "%");
				}else{
					columnRs = metaData.getColumns(catalog, dbuser, tableName, "%");
				}

				int orderFlag = 0;
				while (columnRs.next()) {
					MetaModelField field = new MetaModelField();
					field.setModel(model);
					String dbcolumn = columnRs.getString("COLUMN_NAME");
					String propertyName = BeanUtils.getCamelCaseString(dbcolumn, false);
					// A column is skipped when the model's XML file already has a field with the
					// same dbcolumn.
					if(this.getModelFieldByColumnExists(model,dbcolumn)){
						
					}else{
						String dbJdbcTypeName = columnRs.getString(6);
						int sqlType = columnRs.getInt("DATA_TYPE");
						String sqlTypeName = columnRs.getString("TYPE_NAME");
						String columnRemarks = columnRs.getString("REMARKS");
						String columnDef = columnRs.getString("COLUMN_DEF");
						int nullableInt = columnRs.getInt("NULLABLE");
						int columnSize = columnRs.getInt("COLUMN_SIZE");
						int decimalDigits = columnRs.getInt("DECIMAL_DIGITS");
						String preferredJavaTypeName = Sql2Java.getPreferredJavaType(
								sqlType, columnSize, decimalDigits);
						String columnCnName = null;
						if(StringUtil.isNullOrEmpty(otherUser)){
							columnCnName = getColumnComment(tableName, dbcolumn);
						}else{
							// With a sqlserver driver, dbuser is switched from the schema to the
							// database name for the comment lookup. The metadata calls above have
							// already run, so this only changes the catalog given to
							// getColumnComment.
							if(this.getDriverClassName().contains("sqlserver")){
								dbuser=otherUser[0];
							}
							columnCnName = getColumnComment(tableName, dbcolumn,dbuser);
						}
						if(columnCnName==null){
							columnCnName="$NO_COMMENT";
						}
						
						columnCnName = columnCnName.replace("\"","").replace(FSP, "").replace("\'", "").replace(" ", "");
						field.setDbcolumn(dbcolumn);
						field.setPropertyName(propertyName);
						field.setComment(columnCnName);
						field.setPropertyType(preferredJavaTypeName);
						field.setDbtype(dbJdbcTypeName);
						field.setMaxlength(String.valueOf(columnSize));
						field.setScale(String.valueOf(decimalDigits));
						field.setIsNotNull((nullableInt == 1) ? "0" : "1");
						Date createTime = new Date();
						field.setCreateTime(createTime);
						if (pkNameList.contains(dbcolumn)) {
							field.setIsPrimaryKey("1");
						}
						if(fkInfoMap.containsKey(field.getDbcolumn())){
							Map<String, String> refInfo = fkInfoMap.get(field.getDbcolumn());
							field.setRefType("2");
							String pkTableName = refInfo.get("pkTableName");
							logger.debug("pkTableName is : "+pkTableName);
							if(propertyName.toLowerCase().endsWith("id") || propertyName.toLowerCase().endsWith("_id")){
								String temp = propertyName.replace("Id", "");
								field.setPropertyName(temp);
							}
							// The referenced table name stands in as refModel until a model for
							// that table is found.
							field.setRefModel(pkTableName);
							MetaModel modelRef = mde.getMetaModelByTableName(pkTableName);
							if(modelRef!= null){
								field.setRefModel(modelRef.getModelName());
								field.setPropertyType(modelRef.getClassName());
								logger.debug("modelRef.getClassName() is : "+modelRef.getClassName());
								if(StringUtil.isNotNullOrEmpty(modelRef.getPrimaryKey())){
									field.setRefModelPkProp(modelRef.getPrimaryKey());
								}
								
								if(StringUtil.isNotNullOrEmpty(modelRef.getUniqueNameColumn())){
									field.setRefModelNameProp(modelRef.getUniqueNameColumn());
								}
							} else{
								// An unknown referenced table is generated first with the same
								// otherUser, then looked up again; if it is still not found, the
								// field keeps the table name as refModel.
								saveTableToMetaModelXml(pkTableName, otherUser);
								modelRef = mde.getMetaModelByTableName(pkTableName);
								if(modelRef!= null){
									field.setRefModel(modelRef.getModelName());
									field.setPropertyType(modelRef.getClassName());
									if(StringUtil.isNotNullOrEmpty(modelRef.getPrimaryKey())){
										field.setRefModelPkProp(modelRef.getPrimaryKey());
									}
									
									if(StringUtil.isNotNullOrEmpty(modelRef.getUniqueNameColumn())){
										field.setRefModelNameProp(modelRef.getUniqueNameColumn());
									}
								}
							}
						} 
						if(field.getDbcolumn().toLowerCase().indexOf("status") != -1 ||
								field.getDbcolumn().toLowerCase().indexOf("flg") != -1 ||
								field.getDbcolumn().toLowerCase().indexOf("flag") != -1){
							field.setIsFlag("1");
						}else{
							field.setIsFlag("0");
						}
						field.setUseFlag("1");
						MetaModelFieldView view = new MetaModelFieldView();
						if (field.getPropertyType().equalsIgnoreCase(
								MetadataConstants.PROPERTY_TYPE_STRING)) {
							field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
						}else if (field.getPropertyType().equalsIgnoreCase(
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
							if(field.getDbcolumn().equalsIgnoreCase(MetadataConstants.COLUMN_CREATE_TIME)){
								field.setQueryMode(MetadataConstants.QUERY_MODE_BETWEEN);
								view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
								view.setIsReadonly("1");
							}else{
								field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
								view.setType(MetadataConstants.FIELD_VIEW_TYPE_DATE);
								view.setValidator(MetadataConstants.FIELD_VALIDATOR_DATE);
							}
						} 
						
						if("1".equals(field.getIsPrimaryKey())){
							if(field.getDbcolumn().equalsIgnoreCase("id")
									|| field.getDbcolumn().equalsIgnoreCase("uuid")){
								view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
							}
						}

						if("2".equals(field.getRefType())){
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_SELECT);
							field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
						}

						view.setModel(model);
						if(MessageUtil.getSysMessage("meta.i18n", "1").equals("0")){
							view.setLabel(field.getComment());
						}else{
							String columnViewMessageKey = new StringBuffer("field.").append(field.getPropertyName()).toString();
							props.put(columnViewMessageKey, new String[]{field.getComment(), null});
							view.setLabel(columnViewMessageKey);
						}

						
						view.setRequired(field.getIsNotNull());
						orderFlag++;
						view.setOrderFlag(orderFlag );
						field.setView(view);
						view.setField(field);
						mde.loadMetaModelField(field);
						// Like the other branch, the whole label map is written again after each
						// new field.
						MessageUtil.writeMessage(localJspMessageFile, props, null);
					}
				}
				return fields;
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RMPRuntimeException("通过jdbc元数据读取字段时发生异常："+e.getMessage());
			}finally{
				JdbcUtil.close(columnRs);
				JdbcUtil.close(conn);
			}
		}
	}
	
	
	/**
	 * Reads the model's XML file and checks for a field element whose propertyName attribute
	 * matches. A parse failure returns true, so the column is treated as already present and is
	 * not added.
	 */
	private boolean getModelFieldExists(MetaModel model,String propertyName){
		SAXReader saxReader = new SAXReader();
		String modelName  = model.getModelName();
		String filePath = MetaModelLoader.getMetaConfigFilePathByModelName(modelName);
		InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
		Document document = null;
		try {
			document = saxReader.read(inputStream);
			XPath xpathSelector = DocumentHelper.createXPath("/metadata/model/field[@propertyName='"+propertyName+"']");
			List results = xpathSelector.selectNodes(document);
			if(results.size() > 0){
				return true;
			}else{
				return false;
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Same check as getModelFieldExists, but on the dbcolumn attribute; a parse failure also
	 * counts as present.
	 */
	private boolean getModelFieldByColumnExists(MetaModel model,String dbcolumn){
		SAXReader saxReader = new SAXReader();
		String modelName  = model.getModelName();
		String filePath = MetaModelLoader.getMetaConfigFilePathByModelName(modelName);
		InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);
		Document document = null;
		try {
			document = saxReader.read(inputStream);
			XPath xpathSelector = DocumentHelper.createXPath("/metadata/model/field[@dbcolumn='"+dbcolumn+"']");
			List results = xpathSelector.selectNodes(document);
			if(results.size() > 0){
				return true;
			}else{
				return false;
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	@Override
	public String getCurrentUser() {
		String url = this.getUrl();
		if(StringUtil.isNullOrEmpty(url)){
			throw new RMPRuntimeException("获得sysconfig.properties中的jdbc.url为空");
		}
		String currentUser = url.substring(url.lastIndexOf("=") + 1).trim();
		return currentUser.toUpperCase();
	}
}
