/*
 * Keeps table metadata (models, their fields and each field's view settings) as Hibernate
 * entities, and builds new fields from the live database schema over JDBC. Most reads are
 * Hibernate Criteria queries on MetaModel, MetaModelField and MetaModelFieldView. Loading fields
 * either runs a model's multi-table SQL and reads its ResultSetMetaData, or reads DatabaseMetaData
 * for primary keys, imported keys and columns, then saves a field/view pair for each new column.
 * In step with these rows it writes message keys "model.<modelName>" and "field.<propertyName>"
 * into a message file under the metadata config path through MessageUtil. Display order inside a
 * model lives in each view's orderFlag, which the reordering method swaps with a neighbour.
 */
package com.valvito.rmplatform.components.impl.metadata;

import com.valvito.rmplatform.components.codegen.DBMetadataReader;
import com.valvito.rmplatform.components.codegen.Sql2Java;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldView;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.MetadataTableDao;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.BeanUtils;
import com.valvito.rmplatform.util.JdbcUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class MetadataEngineHibernateImpl extends BaseDao implements MetadataEngine{

	/**
	 * Used both to build the message file path under the config directory and as a character
	 * sequence stripped from column comments when fields are loaded.
	 */
	private static String FSP = System.getProperty("file.separator");
	
	/**
	 * Connection settings set through the setters below; getConnection reads them on every call,
	 * and username upper-cased is also passed as the schema pattern to DatabaseMetaData, so it
	 * must be set before fields are loaded from a table.
	 */
	private  String driverClassName;
	private  String url;
	private  String username;
	private  String password;

	/**
	 * metadataTableDao inserts field and view rows on the table-loading path; reader builds a
	 * model for a referenced table that has none yet.
	 */
	private  MetadataTableDao metadataTableDao;
	private  DBMetadataReader reader;

	/**
	 * Opens a new connection on each call; the caller owns it and must close it with
	 * JdbcUtil.close.
	 */
	private Connection getConnection() {
		return   JdbcUtil.getConnection(driverClassName, url, username, password);
	}

	/**
	 * Relabels deployed models: collects model comments and database column comments into one
	 * ordered map, stores each field's message key as its view label, writes the map to the
	 * message file, then reloads and re-saves every model so saveMetaModel writes its own entries
	 * again. The shared connection is used only for the comment lookups and is closed in the
	 * finally block.
	 */
	@Override
	public void saveMetaModelFieldViewLabelReload(){
		Connection conn=getConnection();
		try {
		// LinkedHashMap keeps insertion order, so the "#model" and "#field" entries reach
		// MessageUtil ahead of the groups put after them.
		Map<String,String[]> props=new LinkedHashMap<String,String[]>();
		props.put("#model", new String[]{"元数据模型", null});
		
		String localResourcePath=MetadataUtils.getMetadataConfigPath();
		String localJspMessageFile=localResourcePath+FSP+"msg"+FSP+MetadataConstants.META_DATA_PROPERTY_FILE;
		
		Map params=new HashMap();
		// Empty params add no filters, so this is page 1 of at most 100 models of any deploy
		// state, ordered by tableName; models past the first 100 are not relabelled.
		Page page=getMetaModelDeployedByPage(params, 1, 100);
		List<MetaModel> tables=page.getResult();
		for (MetaModel model : tables) {
			String s=new StringBuffer("model.").append(model.getModelName()).toString();
			props.put(s, new String[]{model.getComment(), null});
		}
		props.put("#field", new String[]{"元数据模型字段","br_and_comment"});
		for (MetaModel model : tables) {
			List<MetaModelField> fields=getFieldByModel(model);
			for (MetaModelField field : fields) {
				String propertyName=field.getPropertyName();
				// Uses the overload that takes the open connection and leaves it open. The lookup
				// reads USER_COL_COMMENTS, so the table and column names must match as stored
				// there.
				String columnCnName= getOracleColumnComment(conn,model.getTableName(),field.getDbcolumn());
				String label=new StringBuffer("field.").append(propertyName).toString();
				// Keys hold only the property name, so two models with the same property share one
				// key and the later comment replaces the earlier one in props.
				props.put(label, new String[]{columnCnName, null});
				MetaModelFieldView view=field.getView();
				// The label stored on the view is the message key, not the comment text itself.
				view.setLabel(label);
				super.save(view);
			}
		}
		MessageUtil.writeMessage(localJspMessageFile, props, null);
        // Each model is reloaded by modelName with all its fields and views; this throws if the
        // name now matches no model or several.
        for (MetaModel model : tables) {
            MetaModel param = new MetaModel(model.getModelName());
            MetaModel modelNew = getMetaModelWithFieldAndView4Console(param);
            saveMetaModel(modelNew);
        }
		} finally {
			JdbcUtil.close(conn);
		}
	}

	/**
	 * Opens and closes its own connection. Returns the comment from the last matching row, "" when
	 * no row matches or a SQLException occurs, and null when the column comment is SQL NULL.
	 */
	private String getOracleColumnComment(String tableName,String columnName){
		Connection con=getConnection();
		String sql="select comments";
		sql+=" from USER_COL_COMMENTS";
		sql+=" where table_name= ?";
		sql+=" and column_name= ?";
		String comments="";
		PreparedStatement psmt=null;
		ResultSet rs=null;
		try {
			psmt=con.prepareStatement(sql);
			psmt.setString(1, tableName);
			psmt.setString(2, columnName);
			rs=psmt.executeQuery();
			// Any further matching rows overwrite comments, so the last row wins.
			while (rs.next()) {
				comments=rs.getString("comments");
			}
			return comments;
		} catch (SQLException e) {
			e.printStackTrace();
			return comments;
		}finally{
			JdbcUtil.close(rs);
			JdbcUtil.close(psmt);
			JdbcUtil.close(con);
		}
	}

    /**
     * No restrictions are added, so every MetaModel row is returned, ordered by modelName.
     */
    @Override
	public List<MetaModel> getMetaModelDeployed() {
		Criteria c=super.getCriteria(MetaModel.class);
		c.addOrder(Order.asc("modelName"));
		List<MetaModel> list=c.list();
		return list;
	}

    /**
     * params must be non-null. Text keys are matched case-insensitively anywhere in the value; for
     * example modelName "user" matches "SysUser". deployFlag must match exactly. Missing or empty
     * keys add no filter, and paging is done by BaseDao.pagedQuery.
     */
    @Override
	public Page getMetaModelDeployedByPage(Map params,int pageNo,int pageSize) {
		Criteria c=super.getCriteria(MetaModel.class);

		if(StringUtil.isNotNullOrEmpty(params.get("modelName"))){
			c.add(Restrictions.ilike("modelName", params.get("modelName").toString(),MatchMode.ANYWHERE));
		}
		if(StringUtil.isNotNullOrEmpty(params.get("tableName"))){
			c.add(Restrictions.ilike("tableName", params.get("tableName").toString(),MatchMode.ANYWHERE));
		}
		if(StringUtil.isNotNullOrEmpty(params.get("comment"))){
			c.add(Restrictions.ilike("comment", params.get("comment").toString(),MatchMode.ANYWHERE));
		}
		if(StringUtil.isNotNullOrEmpty(params.get("deployFlag"))){
			c.add(Restrictions.eq("deployFlag", params.get("deployFlag").toString()));
		}

		c.addOrder(Order.asc("tableName"));
		return super.pagedQuery(c, pageNo, pageSize);
	}

	/**
	 * Only models with deployFlag "1" in the given module are returned, sorted by comment.
	 */
	@Override
	public List<MetaModel> getMetaModelByModule(String moduleKey) {
		Criteria c=super.getCriteria(MetaModel.class);

		c.add(Restrictions.eq("deployFlag", "1"));
		c.add(Restrictions.eq("module", moduleKey));
		c.addOrder(Order.asc("comment"));
		List<MetaModel> list=c.list();
		return list;
	}

    /**
     * Each non-empty identifying property of model becomes an equality filter on the joined model,
     * so a model with all four properties empty returns the fields of every model. The view is
     * left-joined, so fields without a view are still returned; results are ordered by
     * view.orderFlag and marked cacheable.
     */
    @Override
	public List<MetaModelField> getFieldByModel(MetaModel model) {
		Criteria c=super.getCriteria(MetaModelField.class);
		c.createAlias("this.model", "model").setFetchMode("model", FetchMode.JOIN);
		if (StringUtil.isNotNullOrEmpty(model.getUuid())) {
			c.add(Restrictions.eq("model.uuid", model.getUuid()));
		}
		if (StringUtil.isNotNullOrEmpty(model.getModelName())) {
			c.add(Restrictions.eq("model.modelName", model.getModelName()));
		}
		if (StringUtil.isNotNullOrEmpty(model.getTableName())) {
			c.add(Restrictions.eq("model.tableName", model.getTableName()));
		}
		if (StringUtil.isNotNullOrEmpty(model.getClassName())) {
			c.add(Restrictions.eq("model.className", model.getClassName()));
		}

        c.createAlias("this.view", "view",Criteria.LEFT_JOIN).setFetchMode("view", FetchMode.JOIN);
		c.addOrder(Order.asc("view.orderFlag"));
		c.setCacheable(true);
		return c.list();
	}

	/**
	 * 判断字段是否存在
	 * @param model
	 * @param propertyName
	 * @return 存在―>true，不存在->false
	 */
	private boolean getModelFieldExists(MetaModel model,String propertyName){
		Criteria c=super.getCriteria(MetaModelField.class);
		c.createAlias("this.model", "model_").setFetchMode("model_", FetchMode.JOIN);
		c.add(Restrictions.eq("model_.modelName", model.getModelName()));
		c.add(Restrictions.eq("propertyName", propertyName));
		c.setProjection(Projections.rowCount());
		Integer exitsCount=(Integer) c.uniqueResult();
		// Matches on modelName and propertyName only. A null count counts as existing, so only an
		// explicit zero lets the caller create the field.
		if(exitsCount!=null && exitsCount==0){
			return false;
		}
		return true;
	}

    /**
     * Adds fields for columns not yet recorded on the model and returns only the new ones. When
     * multiSql is set, that SQL is run and its ResultSetMetaData describes the columns. Otherwise
     * the table's primary keys, imported keys and columns come from DatabaseMetaData and each
     * field gets types, flags and view settings. In both cases message entries accumulate in props
     * and the message file is rewritten after each new field.
     */
    @Override
	public List<MetaModelField> saveLoadFieldByModel(MetaModel model,String... otherUser) {

		Map<String,String[]> props=new LinkedHashMap<String,String[]>();

		String localResourcePath=MetadataUtils.getMetadataConfigPath();
		String localJspMessageFile=localResourcePath+FSP+"msg"+FSP+MetadataConstants.META_DATA_PROPERTY_FILE;

		String tableComment=model.getComment();
		String tableMessageKey=new StringBuffer("model.").append(model.getModelName()).toString();
		// The model entry goes in first, so the model label is written with every later rewrite.
		props.put(tableMessageKey, new String[]{tableComment,"br_and_comment"});

		List<MetaModelField> fields=new ArrayList<MetaModelField>();

		// The statement is executed in full only to read its column metadata; no rows are read.
		if(StringUtil.isNotNullOrEmpty(model.getMultiSql())){//多表视图
			Connection conn=getConnection();
			PreparedStatement ps=null;
			ResultSet rs=null;
			try {
				ps = conn.prepareStatement(model.getMultiSql());
				rs = ps.executeQuery();
				ResultSetMetaData rsmd = rs.getMetaData();//获取元数据，也就是各个字段的信息
				// JDBC column indexes are 1-based, so i runs from 1 to count inclusive.
				int count= rsmd.getColumnCount();
				for(int i=1;i<=count;i++){
					int sqlType=rsmd.getColumnType(i);
					String dbtype=rsmd.getColumnTypeName(i);
					int isNullable=rsmd.isNullable(i);
					int decimalDigits=rsmd.getScale(i);
					int columnSize=rsmd.getPrecision(i);
					String preferredJavaTypeName=Sql2Java.getPreferredJavaType(sqlType, columnSize, decimalDigits);
					String dbcolumn=rsmd.getColumnName(i);
					// The property name is the camel-cased column name; the existence check then
					// makes a rerun add only columns whose property is new to this model.
					String propertyName=BeanUtils.getCamelCaseString(dbcolumn, false);

					if (!getModelFieldExists(model,propertyName)) {

						MetaModelFieldView view=new MetaModelFieldView();
						view.setModel(model);
						// The order is the column's position in the query, so it keeps gaps where
						// existing columns were skipped.
						view.setOrderFlag(i);
						view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
						// The view is saved before the field so the field can reference a
						// persisted view; it is saved again further down once its field and label
						// are set.
						super.save(view);


						MetaModelField field=new MetaModelField();
						field.setPropertyName(propertyName);
						field.setDbcolumn(dbcolumn);
						field.setComment(rsmd.getColumnLabel(i));
						field.setPropertyType(preferredJavaTypeName);
						field.setDbtype(dbtype);
						field.setMaxlength(String.valueOf(columnSize));
						field.setScale(String.valueOf(decimalDigits));
						// ResultSetMetaData.columnNullable is 1, so only a nullable column gets
						// isNotNull "0"; columnNoNulls (0) and columnNullableUnknown (2) both give
						// "1".
						field.setIsNotNull(isNullable==1?"0":"1");
						field.setModel(model);
						// This replaces the column label set a few lines above, so every field
						// from this path gets the placeholder comment.
						field.setComment("$待修改");
						field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
						field.setUseFlag("1");
						field.setCreateTime(new Date());
						field.setView(view);
						super.save(field);

						view.setField(field);

						String columnViewMessageKey=new StringBuffer("field.").append(field.getPropertyName()).toString();
						props.put(columnViewMessageKey, new String[]{"$待修改", null});

						// props holds every entry added so far, so each write carries the model
						// entry and all earlier fields.
						MessageUtil.writeMessage(localJspMessageFile, props, null);
						view.setLabel(columnViewMessageKey);
						super.save(view);

						fields.add(field);
					}
				}
				return fields;
			}catch(SQLException e){
				e.printStackTrace();
				// ORA-00904 is rethrown as an invalid identifier; any other SQL error with its message.
				if(e.getMessage()!=null&&e.getMessage().indexOf("ORA-00904:")!=-1){
					throw new RMPRuntimeException("通过sql获取其字段时发生异常，请检查标识符字段是否有效");
				}
				throw new RMPRuntimeException("通过sql获取其字段时发生异常："+e.getMessage());
			}finally{
				JdbcUtil.close(rs, ps,conn);
			}
		}else{
			// pkNameList holds the table's primary-key column names; primaryKeyFields collects the
			// matching fields.
			List<String> pkNameList=new ArrayList<String>();//保存主键
			List<MetaModelField> primaryKeyFields=new ArrayList<MetaModelField>();
			ResultSet columnRs=null;
			Connection conn=getConnection();

			try {
				DatabaseMetaData metaData=conn.getMetaData();
				//获取主键信息
				columnRs=metaData.getPrimaryKeys(null,username.toUpperCase(), model.getTableName());
				// Column 4 of getPrimaryKeys is COLUMN_NAME. The table name is passed unchanged,
				// so its case must match the database dictionary.
				while(columnRs.next()){
					String pkname=columnRs.getString(4);
					pkNameList.add(pkname);
				}

				//<列名,外键信息>
				Map<String,Map<String,String>> fkInfoMap=addRelations(conn,model.getTableName());

				// The same variable now holds the column listing; "%" asks for every column of the
				// table.
				columnRs=metaData.getColumns(null,username.toUpperCase(), model.getTableName(), "%");

				// Counts only new fields, so they are numbered 1, 2, 3… regardless of the order
				// values fields already on the model hold.
				int orderFlag=0;
				while (columnRs.next()) {
					MetaModelField field = new MetaModelField();
					field.setModel(model);

					String dbcolumn=columnRs.getString("COLUMN_NAME");
					String propertyName=BeanUtils.getCamelCaseString(dbcolumn, false);

					if (!getModelFieldExists(model,propertyName)) {
						// Column 6 of getColumns is TYPE_NAME; this value, not dbtype, is stored
						// as the field's dbtype.
						String dbJdbcTypeName= columnRs.getString(6);//数据库类型名
						int sqlType=columnRs.getInt("DATA_TYPE");
						String dbtype=columnRs.getString("TYPE_NAME");
						String remarks=columnRs.getString("REMARKS");
						String columnDef=columnRs.getString("COLUMN_DEF");
						int nullableInt=columnRs.getInt("NULLABLE");//值为 1为null可以统一转换为空，0为非空，2为null不明确
						int columnSize=columnRs.getInt("COLUMN_SIZE");
						int decimalDigits=columnRs.getInt("DECIMAL_DIGITS");
						String preferredJavaTypeName=Sql2Java.getPreferredJavaType(sqlType, columnSize, decimalDigits);

						//显示备注
						String columnCnName=getOracleColumnComment(conn,model.getTableName(),dbcolumn);
						// A SQL NULL comment becomes "$NO_COMMENT". Double quotes, the file
						// separator, apostrophes and spaces are then removed; for example "User
						// 'Id'" becomes "UserId".
						if(columnCnName==null)columnCnName="$NO_COMMENT";
						columnCnName=columnCnName.
								replace("\"","").
								replace(FSP,"").replace("'", "").replace(" ", "");

						field.setDbcolumn(dbcolumn);
						field.setPropertyName(propertyName);
						field.setComment(columnCnName);
						field.setPropertyType(preferredJavaTypeName);
						field.setDbtype(dbJdbcTypeName);
						field.setMaxlength(String.valueOf(columnSize));
						field.setScale(String.valueOf(decimalDigits));

						field.setIsNotNull(nullableInt==1?"0":"1");//规格化为字符串0和1

						Date createTime=new Date();
						field.setCreateTime(createTime);

						// Primary-key membership is an exact, case-sensitive match against the
						// names from getPrimaryKeys.
						if(pkNameList.contains(dbcolumn)){
							primaryKeyFields.add(field);
							field.setIsPrimaryKey("1");
						}
						//外键信息
						if(fkInfoMap.containsKey(field.getDbcolumn())){
							// For a foreign-key column, refModel first holds the referenced table
							// name. If a model exists for that table, refModel becomes its
							// modelName and the property type its className. Otherwise reader
							// builds one from the table and the lookup is retried; if it still
							// finds none, refModel stays the table name and the Java type is kept.
							Map<String,String> refInfo=fkInfoMap.get(field.getDbcolumn());
							field.setRefType("2");
							String pkTableName=refInfo.get("pkTableName");
							System.out.println("pkTableName is : "+pkTableName);
							field.setRefModel(pkTableName);
							//查询引用的实体是否存在
							MetaModel modelRef=this.getMetaModelByTableName(pkTableName);
							if(modelRef!=null){
								field.setRefModel(modelRef.getModelName());
								field.setPropertyType(modelRef.getClassName());
								System.out.println("modelRef.getClassName() is : "+modelRef.getClassName());
							}else{
								reader.saveTableToMetaModelXml(pkTableName);
								modelRef=this.getMetaModelByTableName(pkTableName);
								if(modelRef!=null){
									field.setRefModel(modelRef.getModelName());
									field.setPropertyType(modelRef.getClassName());
								}
							}
						}

						// A column whose lower-cased name contains "flg" or "flag", such as
						// DEL_FLAG, is marked as a flag.
						if(field.getDbcolumn().toLowerCase().indexOf("flg")!=-1||field.getDbcolumn().toLowerCase().indexOf("flag")!=-1){
							field.setIsFlag("1");
						}else{
							field.setIsFlag("0");
						}

						field.setUseFlag("1");
						// A comment containing the marker text 预留 marks the field unused (useFlag
						// "0").
						if(field.getComment().indexOf("预留")!=-1){
							field.setUseFlag("0");
						}

						MetaModelFieldView view=new MetaModelFieldView();
						// Maps the property type to a query mode and view type. A type matching
						// none of these branches, such as a class name set from a foreign key,
						// leaves both unset. The later primary-key and foreign-key checks run
						// after this and override the view type.
						if(field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_STRING)){
							field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
						}else if(field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_lONG)){
							field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
						}else if(field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_INTEGER)){
							field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
						}else if(field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_CURRENCY)){//货币类型
							field.setQueryMode(MetadataConstants.QUERY_MODE_BETWEEN);
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_TEXT);
							view.setValidator(MetadataConstants.FIELD_VALIDATOR_CURRENCY);
						}else if(field.getPropertyType().equalsIgnoreCase(MetadataConstants.PROPERTY_TYPE_DATE_OR_TIME)){
							// The create-time column gets a range query and a hidden, read-only
							// view; every other date column gets an exact query and a date picker
							// with date validation.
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

						// An "id" or "uuid" primary key is hidden in the view, whatever its type.
						if("1".equals(field.getIsPrimaryKey())&&(field.getDbcolumn().equalsIgnoreCase("id")||field.getDbcolumn().equalsIgnoreCase("uuid"))){
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN);
						}

						// Coming last, this makes every foreign-key field a select with exact
						// query mode.
						if("2".equals(field.getRefType())){
							view.setType(MetadataConstants.FIELD_VIEW_TYPE_SELECT);
							field.setQueryMode(MetadataConstants.QUERY_MODE_EXACT);
						}

						view.setModel(model);
						String columnViewMessageKey=new StringBuffer("field.").append(field.getPropertyName()).toString();
						props.put(columnViewMessageKey, new String[]{columnCnName, null});
						view.setLabel(columnViewMessageKey);
						// required mirrors isNotNull, so it is "1" unless the column is reported
						// as nullable.
						view.setRequired(field.getIsNotNull());
						orderFlag++;
						view.setOrderFlag(orderFlag);

                        // The view is inserted before the field so the field can reference it, and
                        // passed to insertMetaModelFieldView again after the field is linked back.
                        metadataTableDao.insertMetaModelFieldView(view);
						field.setView(view);

						metadataTableDao.insertMetaModelField(field);

						view.setField(field);
						metadataTableDao.insertMetaModelFieldView(view);
						fields.add(field);

						// The file is rewritten after each new field with every entry gathered so
						// far.
						MessageUtil.writeMessage(localJspMessageFile, props, null);
					}
				}

				return fields;
			} catch (SQLException e) {
				// A SQLException is printed and falls through to return the fields saved before
				// it.
				e.printStackTrace();
			}finally{
				JdbcUtil.close(columnRs);
				JdbcUtil.close(conn);
			}
		}
		return fields;
	}

	/**
	 * 表之间的关联外键通过此方法直接复制过来。外键不能是多主键的
	 * @param con
	 * @param tableName
	 * @return key --》外键
	 */
	private Map<String,Map<String,String>> addRelations(Connection con,final String tableName){
		// Keyed by foreign-key column name. A column in more than one imported key keeps only the
		// last row read; on a SQLException the map holds what was read before it.
		Map<String,Map<String,String>> columnFkInfos=new HashMap<String,Map<String,String>>();
		try {
			DatabaseMetaData metaData=con.getMetaData();
			ResultSet importedKeyRs=null;//主键，被引用
			importedKeyRs=metaData.getImportedKeys(null,username.toUpperCase(),tableName);
			while(importedKeyRs.next()){
				Map<String,String> refInfo=new HashMap<String,String>();
				String fkTableName= importedKeyRs.getString("FKTABLE_NAME");
				String fkColumnName = importedKeyRs.getString("FKCOLUMN_NAME");
				String fkName= importedKeyRs.getString("FK_NAME");
				String pkTableName= importedKeyRs.getString("PKTABLE_NAME");	//主键表名
				String pkColumnName= importedKeyRs.getString("PKCOLUMN_NAME");

				refInfo.put("fkTableName", fkTableName);
				refInfo.put("fkColumnName", fkColumnName);
				refInfo.put("fkName", fkName);
				refInfo.put("pkTableName", pkTableName);
				refInfo.put("pkColumnName", pkColumnName);

				// In a composite key each column gets its own entry, pointing only at its own
				// primary-key column.
				columnFkInfos.put(fkColumnName, refInfo);
			}
			importedKeyRs.close();
			return columnFkInfos;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return columnFkInfos;
	}

	/**
	 * 获取字段的备注
	 * @param con
	 * @param tableName
	 * @param columnName
	 * @return
	 */
	private String getOracleColumnComment(Connection con,String tableName,String columnName){
		String sql="select comments";
		sql+=" from USER_COL_COMMENTS";
		sql+=" where table_name= ?";
		sql+=" and column_name= ?";
		// Leaves the passed connection open; only the statement and result set are closed here.
		String comments="";
		PreparedStatement pstm=null;
		ResultSet rs=null;
		try {
			pstm=con.prepareStatement(sql);
			pstm.setString(1, tableName);
			pstm.setString(2, columnName);
			rs=pstm.executeQuery();
			// As in the other overload, the last matching row supplies the comment.
			while (rs.next()) {
				comments=rs.getString("comments");
			}
			return comments;
		} catch (SQLException e) {
			e.printStackTrace();
			return comments;
		}finally{
			JdbcUtil.close(rs);
			JdbcUtil.close(pstm);
		}
	}

	/**
	 * Filters only by modelName and useFlag "1", ordered by createTime; an empty modelName returns
	 * the used fields of every model.
	 */
	@Override
	public List<MetaModelField> getBizFieldByModel(MetaModel model) {
		String modelName=model.getModelName();
		Criteria c=super.getCriteria(MetaModelField.class);

		// 设置条件
		c.createAlias("this.model", "model").setFetchMode("model", FetchMode.JOIN);

		if (StringUtil.isNotNullOrEmpty(modelName)) {
			c.add(Restrictions.eq("model.modelName", modelName));
		}

		// Only fields marked in use ("1") are returned.
		c.add(Restrictions.eq("this.useFlag", "1"));

		c.createAlias("this.view", "view",Criteria.LEFT_JOIN).setFetchMode("view", FetchMode.JOIN);

		c.addOrder(Order.asc("createTime"));

		return c.list();
	}

	/**
	 * Same filters as getFieldByModel plus useFlag "1", but ordered by createTime instead of view
	 * order and not marked cacheable.
	 */
	@Override
	public List<MetaModelField> getFieldUsedByModel(MetaModel model) {
		Criteria c=super.getCriteria(MetaModelField.class);

        c.createAlias("this.model", "model").setFetchMode("model", FetchMode.JOIN);
		if (StringUtil.isNotNullOrEmpty(model.getUuid())) {
			c.add(Restrictions.eq("model.uuid", model.getUuid()));
		}
		if (StringUtil.isNotNullOrEmpty(model.getModelName())) {
			c.add(Restrictions.eq("model.modelName", model.getModelName()));
		}
		if (StringUtil.isNotNullOrEmpty(model.getTableName())) {
			c.add(Restrictions.eq("model.tableName", model.getTableName()));
		}
		if (StringUtil.isNotNullOrEmpty(model.getClassName())) {
			c.add(Restrictions.eq("model.className", model.getClassName()));
		}
		c.add(Restrictions.eq("this.useFlag", "1"));

        c.createAlias("this.view", "view",Criteria.LEFT_JOIN).setFetchMode("view", FetchMode.JOIN);
		c.addOrder(Order.asc("createTime"));
		return c.list();
	}

	@Override
	public List<MetaModelField> getHiddenFieldByModel(MetaModel model) {

		return null;
	}

    /**
     * Saves the model, then writes its entry and one entry per field to the message file, taking
     * each label from field.getComment().
     */
    @Override
	public void saveMetaModel(MetaModel model) {
		super.save(model);
		String localResourcePath = MetadataUtils.getMetadataConfigPath();
		String localJspMessageFile = localResourcePath + FSP + "msg" + FSP + MetadataConstants.META_DATA_PROPERTY_FILE;

		String tableMessageKey = new StringBuffer("model.").append(model.getModelName()).toString();
		Map<String, String[]> props = new LinkedHashMap<String, String[]>();
		props.put(tableMessageKey, new String[]{model.getComment(), "br_and_comment"});

		List<MetaModelField> fields = this.getFieldByModel(model);
		for (MetaModelField field : fields) {
			String columnViewMessageKey = new StringBuffer("field.").append(field.getPropertyName()).toString();
			props.put(columnViewMessageKey, new String[]{field.getComment(), null});
		}

		MessageUtil.writeMessage(localJspMessageFile, props, null);
	}

    /**
     * Looks the model up by name, bulk-deletes its views, then its fields, then the model itself;
     * the message file entries are left as they are.
     */
    @Override
    public void removeMetaModel(final MetaModel model){
				// If no model has this name, modelPo is null and getUuid throws
				// NullPointerException.
				MetaModel modelPo=getMetaModelByModelName(model.getModelName());
				super.bulkDelete("delete from MetaModelFieldView v where v.model.uuid=? ", new String[]{modelPo.getUuid()});
				super.bulkDelete("delete from MetaModelField f where f.model.uuid=? ", new String[]{modelPo.getUuid()});
				super.remove(modelPo);
    }

    /**
     * Needs at least one of modelName, tableName or className and exactly one matching model;
     * otherwise it throws. The result carries all its fields with views, in view order.
     */
    @Override
	public MetaModel getMetaModelWithFieldAndView4Console(MetaModel param) {
		MetaModel result = null;

		boolean isEmpty = true;
		Criteria c = super.getCriteria(MetaModel.class);
		if (StringUtil.isNotNullOrEmpty(param.getModelName())) {
			c.add(Restrictions.eq("this.modelName", param.getModelName()));
			isEmpty = false;
		}
		if (StringUtil.isNotNullOrEmpty(param.getTableName())) {
			c.add(Restrictions.eq("this.tableName", param.getTableName()));
			isEmpty = false;
		}
		if (StringUtil.isNotNullOrEmpty(param.getClassName())) {
			c.add(Restrictions.eq("this.className", param.getClassName()));
			isEmpty = false;
		}
		// With no filter the query would return every model, so this case is rejected up front.
		if (isEmpty) {
			throw new RMPRuntimeException(param.getModelName() + "查询MetaModel时，以下参数至少包含1个：modelName,tableName,className");
		}
		List<MetaModel> list = c.list();
		if (list.isEmpty()) {
			throw new RMPRuntimeException("未查询到符合条件的MetaModel信息");
		} else if (list.size() > 1) {
			throw new RMPRuntimeException("查询到的MetaMode不唯一");
		}
		result = list.get(0);

		// Fields are fetched by the found model's own properties, so they belong to that model
		// only.
		List<MetaModelField> fields = this.getFieldByModel(result);
		result.setFields(fields);
		return result;
	}

	/**
	 * Same lookup rules as getMetaModelWithFieldAndView4Console, but only fields with useFlag "1"
	 * are attached, ordered by createTime.
	 */
	@Override
	public MetaModel getMetaModelWithFieldUsedAndView(MetaModel example) {
		MetaModel result = null;

		boolean isEmpty = true;
		Criteria c = super.getCriteria(MetaModel.class);
		if (StringUtil.isNotNullOrEmpty(example.getModelName())) {
			c.add(Restrictions.eq("this.modelName", example.getModelName()));
			isEmpty = false;
		}
		if (StringUtil.isNotNullOrEmpty(example.getTableName())) {
			c.add(Restrictions.eq("this.tableName", example.getTableName()));
			isEmpty = false;
		}
		if (StringUtil.isNotNullOrEmpty(example.getClassName())) {
			c.add(Restrictions.eq("this.className", example.getClassName()));
			isEmpty = false;
		}
		if (isEmpty) {
			throw new RMPRuntimeException("查询MetaModel时，以下参数至少包含1个：modelName,tableName,className");
		}
		List<MetaModel> list = c.list();
		if (list.isEmpty()) {
			throw new RMPRuntimeException("未查询到符合条件的MetaModel信息");
		} else if (list.size() > 1) {
			throw new RMPRuntimeException("查询到的MetaMode不唯一");
		}
		result = list.get(0);

		List<MetaModelField> fields = this.getFieldUsedByModel(result);
		result.setFields(fields);
		return result;
	}

	/**
	 * Trims the name; returns null when no model matches and throws when more than one does.
	 */
	@Override
	public MetaModel getMetaModelByModelName(String modelName) {
		MetaModel model=null;
		Criteria c= super.getCriteria(MetaModel.class);
		c.add(Restrictions.eq("modelName", StringUtil.trim(modelName)));
		List<MetaModel> list=c.list();
		if(list.size()>1){
			throw new RMPRuntimeException("同一表名必须有唯一的元数据模型");
		}
		if(!list.isEmpty()){
			model=list.get(0);
		}
		return model;
	}

    /**
     * Trims the table name; returns null when no model matches and throws when more than one does.
     */
    @Override
	public MetaModel getMetaModelByTableName(String tableName) {
		MetaModel model=null;

		Criteria c= super.getCriteria(MetaModel.class);
		c.add(Restrictions.eq("tableName", StringUtil.trim(tableName)));
		List<MetaModel> list=c.list();

		if(list.size()>1){
			throw new RMPRuntimeException("同一表名必须有唯一的元数据模型");
		}
		if(!list.isEmpty()){
			model=list.get(0);
		}
		return model;
	}

	/**
	 * Class.getName gives the fully qualified name, with "$" for nested classes, so it must match
	 * className exactly.
	 */
	@Override
	public MetaModel getMetaModelByClass(Class clazz) {

		return getMetaModelByClassName(clazz.getName());
	}

	/**
	 * Unlike the name lookups, this throws when no model matches as well as when several do.
	 */
	@Override
	public MetaModel getMetaModelByClassName(String className) {
		Criteria c=super.getCriteria(MetaModel.class);
		c.add(Restrictions.eq("className", className));
		List<MetaModel> models=c.list();

		if(models.isEmpty()){
			throw new RMPRuntimeException("该类尚未发布元数据信息");
		}
		if(models.size()>1){
			throw new RMPRuntimeException("该类的元数据模型超过1条，请使用modelName作为参数获取MetaModel");
		}
		return models.get(0);
	}

	/**
	 * The model is joined only when a model-level filter is given. Each filter value is trimmed;
	 * no match returns null and several throw. An empty map matches every field, so it throws
	 * unless exactly one field exists.
	 */
	@Override
	public MetaModelField getFieldByParams(Map<String, String> params) {
		MetaModelField field=null;
		Criteria c=super.getCriteria(MetaModelField.class);
        if (StringUtil.isNotNullOrEmpty(params.get("modelName"))
                || StringUtil.isNotNullOrEmpty(params.get("tableName"))
                || StringUtil.isNotNullOrEmpty(params.get("className"))
                ) {
            c.createAlias("this.model", "model").setFetchMode("model", FetchMode.JOIN);
        }
        if (StringUtil.isNotNullOrEmpty(params.get("modelName"))) {
            c.add(Restrictions.eq("model.modelName", StringUtil.trim(params.get("modelName"))));
        }
        if (StringUtil.isNotNullOrEmpty(params.get("tableName"))) {
            c.add(Restrictions.eq("model.tableName", StringUtil.trim(params.get("tableName"))));
        }
        if (StringUtil.isNotNullOrEmpty(params.get("className"))) {
            c.add(Restrictions.eq("model.className", StringUtil.trim(params.get("className"))));
        }
        if (StringUtil.isNotNullOrEmpty(params.get("uuid"))) {
            c.add(Restrictions.eq("uuid", StringUtil.trim(params.get("uuid"))));
        }

		if(!StringUtil.isNullOrEmpty(params.get("propertyName"))){
			c.add(Restrictions.eq("propertyName", StringUtil.trim(params.get("propertyName"))));
		}
		c.createAlias("this.view", "view",Criteria.LEFT_JOIN).setFetchMode("view", FetchMode.JOIN);
		
		List<MetaModelField> list=c.list();
		if(list.size()>1){
			throw new RMPRuntimeException("获取字段信息的参数不足，必须包含uuid或者表名和属性名");
		}
		if(!list.isEmpty()){
			field = list.get(0);
		}
		return field;
	}

    @Override
	public MetaModelField getField4Import(String modelName, String fieldLabel) {
		return null;
	}

	@Override
	public void loadMetaModelField(MetaModelField field) {

	}

	/**
	 * The view is saved before the field so the field refers to a persisted view; the field must
	 * already hold its view.
	 */
	@Override
	public void saveMetaModelField(MetaModelField field) {
		MetaModelFieldView view=field.getView();
		super.save(view);
		field.setView(view);
		super.save(field);
	}

	/**
	 * Swaps the field's view order with its neighbour in the same model: orUnder true moves it up,
	 * false moves it down. Moving up from 3, the view at 2 becomes 3 and this field's view becomes
	 * 2. If no neighbour exists, "noUp" or "noDown" is returned and nothing changes; "" means
	 * success.
	 */
	@Override
	public String saveMetaModelFieldOrderFlag(String uuid, String orderFlag, String modelName, boolean orUnder) {
		// orderFlag must be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException.
		Integer oldOrder=Integer.valueOf(orderFlag);
		if(orUnder){
			Criteria c=super.getCriteria(MetaModelFieldView.class);
			c.createAlias("model", "model").setFetchMode("model", FetchMode.JOIN);
			c.add(Restrictions.eq("orderFlag", oldOrder-1));
			c.add(Restrictions.eq("model.modelName", modelName));
			List<MetaModelFieldView> list = c.list();
			try {
				// With no view at the neighbouring position, next() throws NoSuchElementException,
				// which the catch turns into "noUp".
				MetaModelFieldView fieldView=(MetaModelFieldView) list.iterator().next();
				Integer orderflag=fieldView.getOrderFlag();
				fieldView.setOrderFlag(orderflag+1);
				super.save(fieldView);
				// Flush writes the neighbour's new order to the database before the next query,
				// and evict detaches it from the session.
				super.flush();
				super.evict(fieldView);
			} catch (Exception e) {
				return "noUp";
			}

			Criteria fv=super.getCriteria(MetaModelFieldView.class);
			fv.createAlias("field", "field").setFetchMode("field", FetchMode.JOIN);
			fv.add(Restrictions.eq("orderFlag", oldOrder));
			fv.add(Restrictions.eq("field.uuid", uuid));
			// Matched by field uuid and the old order, not by model; uniqueResult throws if
			// several views match, and a field whose view is not at orderFlag leaves fieldView
			// null.
			MetaModelFieldView fieldView=(MetaModelFieldView) fv.uniqueResult();
			Integer currentorderflag=fieldView.getOrderFlag();
			fieldView.setOrderFlag(currentorderflag-1);
			super.save(fieldView);
			super.flush();
			super.evict(fieldView);
		}else{
			// Mirror of the upward move: the view at the next position moves back by one, then
			// this field's view moves forward by one.
			Criteria c=super.getCriteria(MetaModelFieldView.class);
			c.createAlias("model", "model").setFetchMode("model", FetchMode.JOIN);
			c.add(Restrictions.eq("orderFlag", oldOrder+1));
			c.add(Restrictions.eq("model.modelName", modelName));
			List<MetaModelFieldView> list = c.list();
			try {
				MetaModelFieldView fieldView=(MetaModelFieldView) list.iterator().next();
				Integer orderflag=fieldView.getOrderFlag();
				fieldView.setOrderFlag(orderflag-1);
				super.save(fieldView);
				super.flush();
				super.evict(fieldView);
			} catch (Exception e) {
				return "noDown";
			}

			Criteria fv=super.getCriteria(MetaModelFieldView.class);
			fv.createAlias("field", "field").setFetchMode("field", FetchMode.JOIN);
			fv.add(Restrictions.eq("orderFlag", oldOrder));
			fv.add(Restrictions.eq("field.uuid", uuid));
			MetaModelFieldView fieldView=(MetaModelFieldView) fv.uniqueResult();
			Integer currentorderflag=fieldView.getOrderFlag();
			fieldView.setOrderFlag(currentorderflag+1);
			super.save(fieldView);
			super.flush();
			super.evict(fieldView);
		}
		// Empty string signals that both views were moved.
		return "";
	}

	@Override
	public void removeMetaModelFieldByparam(Map<String, String> params) {

	}

	/**
	 * These setters receive the connection settings and collaborators; each method reads them when
	 * it runs.
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public void setReader(DBMetadataReader reader) {
		this.reader = reader;
	}

	public void setMetadataTableDao(MetadataTableDao metadataTableDao) {
		this.metadataTableDao = metadataTableDao;
	}

}
