/*
 * Builds Hibernate queries from metadata-described query transactions.
 * doGetQueryCriteraByQueryTrans walks each QueryField of a transaction, reads the matching request
 * parameter, casts it with MetadataUtils and adds a Criteria restriction chosen by query mode,
 * then narrows the result by the current user's data-view rights. getWhereParams and genWhereStmt
 * build a similar filter as an SQL where-string with the values written in as literals.
 * pagedQueryBySql counts rows with a rewritten count statement before fetching one page, and
 * getChildObject loads a self-referencing tree by recursion. Parameter keys are property names,
 * with "Begin" and "End" suffixes for range bounds.
 */
package com.valvito.rmplatform.components.impl.metadata;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.QueryField;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 元数据基础DAO,复杂条件查询的各种情况
 *
 */
public class  MetadataBasicDao extends BaseDao{

	/**
	 * *    根据查询交易，实现查询Criteria
	 * @param trans
	 * @param params
	 * @param dataViewRights
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected  Criteria doGetQueryCriteraByQueryTrans(QueryTrans trans,Map<String,Object> params,String... dataViewRights){
		
		/****
		 * QueryField-field-model级联，得到实体model关联的实体class
		 * 根据实体class取得Criteria实例，若参数列表中有id属性名的键值则删除该键值
		 * 
		 * 判断当前的model是否有多表合一的写法，如果有，则返回通过多表合一SQL的Criteria(无实现)
		 * 
		 * 遍历QueryFields，取得field属性名称，field refType，按查询模式添加条件
		 * 
		 ****/
		
		
		MetaModel model = trans.getModel();
		List<QueryField> queryFields = trans.getQueryFields();	
		Class clazz = BeanUtil.getClass(model.getClassName());
		Criteria c = super.getCriteria(clazz);
		// The caller's params map is changed here: its entry for the entity's id property is
		// removed, so the id never becomes a restriction even if a QueryField names it.
		if(params.containsKey(super.getIdName(clazz))){
			params.remove(super.getIdName(clazz));
		}
		

		String multiSql = model.getMultiSql();
		// When the model carries a multi-table SQL, the field loop below is skipped entirely and
		// the result comes from doGetSqlQueryCriteraByQueryTrans.
		if(StringUtil.isNotNullOrEmpty(multiSql)){
			return doGetSqlQueryCriteraByQueryTrans(trans,params,dataViewRights);
		}
		

		for(QueryField qf : queryFields){
			MetaModelField field = qf.getField();
			if(field == null)
				throw new RMPRuntimeException("QueryField关联的field找不到，请检查查询交易："+trans.getTransId()+"是否与元数据模型信息一致");
			String propertyName = field.getPropertyName();
			String propertyType = field.getPropertyType();
			
			Object value = null;
			// Only a parameter that StringUtil reports as non-empty becomes a value; otherwise
			// value stays null and no equality or like restriction is added for this field.
			if(StringUtil.isNotNullOrEmpty(params.get(propertyName)))
				value = params.get(propertyName);
						
			
			String queryMode = qf.getQueryMode();
			String refType = field.getRefType();
			// A refType of "2" marks a field that refers to another model; every other refType is
			// filtered on the field's own property.
			if(!"2".equals(refType)){//不是外键表的情况下，如果查询模式为区间，则查询方式与外键表示不一样的
				Class propertyTypeClass = BeanUtil.getClass(propertyType);
				if(value!=null)
					value = MetadataUtils.getAutoCastValue(field, value);
				
				// Range mode reads its bounds from separate keys and does not need the base key.
				// For example, amountBegin=10 and amountEnd=20 add amount >= 10 and amount <= 20,
				// and either bound may be left out.
				if(MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)){
					//处理区域查询逻辑，区域查询举例：通/从--到
					if(propertyTypeClass.equals(String.class))
						throw new RMPRuntimeException("字符串类型属性，不能做区域查询");	
					
					Object valueBegin = params.get(propertyName+"Begin");
					Object valueEnd = params.get(propertyName+"End");

					//定义开始值
					if(StringUtil.isNotNullOrEmpty(valueBegin))
					{
						valueBegin = MetadataUtils.getAutoCastValue(field, valueBegin);
						c.add(Restrictions.ge(propertyName, valueBegin));
					}

					//定义结束值
					if(StringUtil.isNotNullOrEmpty(valueEnd))
					{
						valueEnd = MetadataUtils.getAutoCastValue(field, valueEnd);	
						c.add(Restrictions.le(propertyName, valueEnd));
					}
				}else{//处理QUERY_MODE_EXACT, QUERY_MODE_ANYWHERE,QUERY_MODE_START, QUERY_MODE_END等模式
					if(value!=null){
						if(MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)){
							// A comma in an exact value turns it into an IN list of the raw split
							// strings, which are not cast. "A,B" gives in ('A','B'), and because
							// String.split drops trailing empty pieces, "A," gives just ('A').
							if(value.toString().indexOf(",")!=-1  ){
								field.getIsFlag();
							    String propValues[] = value.toString().split(",");
							    List<String> list = new ArrayList<String>();
							    for(String propValue:propValues)
							    	list.add(propValue);
							    c.add(Restrictions.in(propertyName,list));
							}else{
								c.add(Restrictions.eq(propertyName,value));
							}
						}else if(MetadataConstants.QUERY_MODE_ANYWHERE.equals(queryMode)){
							// Like matching is allowed only on String properties; MatchMode places
							// value.toString() anywhere, at the start or at the end of the column
							// text.
							if(!propertyTypeClass.equals(String.class))
								throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
							c.add(Restrictions.like(propertyName, value.toString(),MatchMode.ANYWHERE));
							
						}else if(MetadataConstants.QUERY_MODE_START.equals(queryMode)){
							if(!propertyTypeClass.equals(String.class))
								throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
							c.add(Restrictions.like(propertyName, value.toString(),MatchMode.START));
						}else if(MetadataConstants.QUERY_MODE_END.equals(queryMode)){
							if(!propertyTypeClass.equals(String.class))
								throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
							c.add(Restrictions.like(propertyName, value.toString(),MatchMode.END));
						}else if(MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)){
							if(propertyTypeClass.equals(String.class))
								throw new RMPRuntimeException("字符串类型属性，不能做区域查询");	
							
							Object valueBegin = params.get(propertyName+"Begin");
							Object valueEnd = params.get(propertyName+"End");

							//定义开始值
							if(StringUtil.isNotNullOrEmpty(valueBegin))
							{
								valueBegin = MetadataUtils.getAutoCastValue(field, valueBegin);
								c.add(Restrictions.ge(propertyName, valueBegin));
							}
		
							//定义结束值
							if(StringUtil.isNotNullOrEmpty(valueEnd))
							{
								valueEnd = MetadataUtils.getAutoCastValue(field, valueEnd);	
								c.add(Restrictions.le(propertyName, valueEnd));
							}
						}
					}	
				} 
			}else{//field属性关联外键表情况 : QUERY_MODE_EXACT
				
				if(value!=null){
					if(!MetadataConstants.QUERY_MODE_EXACT.equals(queryMode))
						throw new RMPRuntimeException(model.getClassName()+"."+propertyName
								+"属性关联外键表，field的默认查询模式只能配置为EXACT精确查询");
					

					
					String refModelPkPropName = null;
					Class refModelPkPropTypeClazz = null;
					//如果参数是字符串或者是长整形，则是按照pk=pkValue方式匹配
					//否则是hql多表匹配方式，在外键表上二级属性匹配ProductCategory.typeCode=PRODUCT_TYPE,字符串默认为pk
					if(value instanceof String || value instanceof Long || value instanceof Integer ){
						try {
							BaseDao baseDao = (BaseDao)ContextHolder.getBean("baseDao");
							String refModelName = field.getRefModel();
							MetadataEngine metadataEngine = (MetadataEngine)ContextHolder.getBean("metadataEngine");
							MetaModel refModel = metadataEngine.getMetaModelByModelName(refModelName);
							String refModelClassName = refModel.getClassName();
							refModelPkPropName = refModel.getPrimaryKey();
							Class refClazz = BeanUtil.getClass(refModelClassName);
							// The id name from the Hibernate mapping replaces the primary key name
							// given in the metadata model.
							refModelPkPropName = baseDao.getIdName(refClazz);
							refModelPkPropTypeClazz = baseDao.getIdPropType(refClazz);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						Object refModelPkPropValue = MetadataUtils.getAutoCastValue(refModelPkPropTypeClazz, value);	

						c.add(Restrictions.eq("this."+propertyName + "."+ refModelPkPropName, refModelPkPropValue));
					}else{

						// Any other value type is compared against the joined association itself,
						// through an alias named after the property.
						c.createAlias("this."+propertyName, propertyName).setFetchMode(propertyName, FetchMode.JOIN);
						c.add(Restrictions.eq(propertyName,value));
					}
				}	
			}
			
			field.getIsFlag();
		}
		
		/**
		添加数据视图查询:自己数据、本机构数据、子机构数据
		**/
		
		if(dataViewRights!=null && dataViewRights.length>0){
			for(String dvr: dataViewRights){
				if(MetadataConstants.DATA_VIEW_CREATOR.equals(dvr)){//自身
					c.add(Restrictions.eq(MetadataConstants.PROP_CREATE_USER, UserContext.getUserInfo().getUserId()));
				}else if(MetadataConstants.DATA_VIEW_SELF_BRANCH.equals(dvr)){//本机构
					c.add(Restrictions.eq(MetadataConstants.PROP_BRANCH_NAME, UserContext.getUserInfo().getUserOrganId()));
				}else if(MetadataConstants.DATA_VIEW_CHILD_BRANCH.equals(dvr)){//子机构
					// Child-branch scope joins the branch association and keeps rows whose branch
					// is the user's organ id, or whose branch's parent has that uuid; only one
					// parent level is compared.
					c.createAlias(MetadataConstants.PROP_BRANCH_NAME,"branch").setFetchMode("branch", FetchMode.JOIN);
					Disjunction disj = Restrictions.disjunction();
					disj.add(Restrictions.eq(MetadataConstants.PROP_BRANCH_NAME, UserContext.getUserInfo().getUserOrganId()));
					disj.add(Restrictions.eq("branch."+MetadataConstants.PROP_BRANCH_PARENT_BRANCH+".uuid", UserContext.getUserInfo().getUserOrganId()));
					c.add(disj);
				}
			}
		}
		
		return c;	
	}
	
	/**
	 * 不使用Criteria构建方法，采用拼接语句方式构建where条件
	 */
	protected  static String getWhereParams(QueryTrans trans,Map<String,Object> params){
		String propertyName;
		String propertyType;
		String dbcolumn;
		Class propertyTypeClass;
		List<QueryField> queryFields = trans.getQueryFields();	
		
		String whereSql = " ";
		Map<String,Object> chkmap=new HashMap();
		// loop counts the fields whose base parameter is non-empty. genWhereStmt writes " where"
		// when given 1 and " and" otherwise, so the first contributing field opens the clause.
		int loop=0;
		for(int i=0;i<queryFields.size();i++){
			QueryField qf = queryFields.get(i);
			propertyName = qf.getField().getPropertyName();
			dbcolumn=qf.getField().getDbcolumn();
			propertyType = qf.getField().getPropertyType();
			propertyTypeClass = BeanUtil.getClass(propertyType);	
			// Unlike the Criteria path, a range field here contributes only when its base key is
			// non-empty, in addition to its Begin or End key.
			if(StringUtil.isNotNullOrEmpty(params.get(propertyName))){
				String queryMode = qf.getQueryMode();
				loop=loop+1;
				Object value = params.get(propertyName);
				
				if(MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)){
					//处理区域查询逻辑，区域查询举例：通/从--到
					if(propertyTypeClass.equals(String.class))
						throw new RMPRuntimeException("字符串类型属性，不能做区域查询");	
					
					Object valueBegin = params.get(propertyName+"Begin");
					Object valueEnd = params.get(propertyName+"End");
					
					//定义开始值
					if(StringUtil.isNotNullOrEmpty(valueBegin))
					{
						valueBegin = MetadataUtils.getAutoCastValue(qf.getField(), valueBegin);
						// The begin bound is written with ">=" and the cast valueBegin.
						whereSql=genWhereStmt(whereSql,valueBegin,loop,qf.getField(),">=");
					}

					//定义结束值
					if(StringUtil.isNotNullOrEmpty(valueEnd))
					{
						valueEnd = MetadataUtils.getAutoCastValue(qf.getField(), valueEnd);
						// The end bound gets loop+1 when a begin bound was written, so it joins
						// with " and". For a first numeric field with both bounds, this gives "
						// where amount>=10 and amount<=20".
						whereSql=genWhereStmt(whereSql,valueEnd,StringUtil.isNotNullOrEmpty(valueBegin)?loop+1:loop,qf.getField(),"<=");
					}
				}else{//处理 QUERY_MODE_EXACT, QUERY_MODE_ANYWHERE,QUERY_MODE_START, QUERY_MODE_END等模式
					if(value!=null){
						if(MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)){
							qf.getField().getIsFlag();
							if(value.toString().indexOf(",")!=-1  ){
							    String propValues[] = value.toString().split(",");
							    List<String> list = new ArrayList<String>();
							    for(String propValue:propValues)
							    	list.add(propValue);
							}else{
							
							}
						}else if(MetadataConstants.QUERY_MODE_ANYWHERE.equals(queryMode)){
							if(!propertyTypeClass.equals(String.class))
								throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
							
						}else if(MetadataConstants.QUERY_MODE_START.equals(queryMode)){
							if(!propertyTypeClass.equals(String.class))
								throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
						}else if(MetadataConstants.QUERY_MODE_END.equals(queryMode)){
							if(!propertyTypeClass.equals(String.class))
								throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
						}else if(MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)){
							if(propertyTypeClass.equals(String.class))
								throw new RMPRuntimeException("字符串类型属性，不能做区域查询");	
							
							Object valueBegin = params.get(propertyName+"Begin");
							Object valueEnd = params.get(propertyName+"End");
							
							//定义开始值
							if(StringUtil.isNotNullOrEmpty(valueBegin))
							{
								valueBegin = MetadataUtils.getAutoCastValue(qf.getField(), valueBegin);
							}
		
							//定义结束值
							if(StringUtil.isNotNullOrEmpty(valueEnd))
							{
								valueEnd = MetadataUtils.getAutoCastValue(qf.getField(), valueEnd);	
							}
						}
					}	
				} 
				if(propertyType.equals(MetadataConstants.PROPERTY_TYPE_STRING)){
					
				}else if(propertyType.equals(MetadataConstants.PROPERTY_TYPE_lONG)){
					
				}else if(propertyType.equals(MetadataConstants.PROPERTY_TYPE_INTEGER)){
					
				}else if(propertyType.equals(MetadataConstants.PROPERTY_TYPE_CURRENCY)){
					
				}else if(propertyType.equals(MetadataConstants.PROPERTY_TYPE_DATE_OR_TIME)){
					
				}

				// Each contributing field outside range mode appends its complete condition here;
				// range mode has already appended its bounds above.
				if(!MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode))
					whereSql=genWhereStmt(whereSql,value,loop,qf.getField(),"=");
			}
		}
		return whereSql;
	 }
	
	/**
	 * Appends one condition made of a column name, the operator and a literal to whereSql and
	 * returns the longer string. The literal depends on the property type: quoted text for strings
	 * and unknown types, a bare number for long, integer and currency, and
	 * to_date(text,'yyyy-mm-dd') for date or time.
	 */
	protected  static String genWhereStmt(String whereSql,Object value,int loop,MetaModelField field,String operator)
	{
		String propertyType=field.getPropertyType();
		if(propertyType.equals(MetadataConstants.PROPERTY_TYPE_STRING)){
			if(loop==1)
				whereSql+=" where "+field.getDbcolumn()+operator+"'"+quoteLiteral(value)+"'";
			else{
				whereSql+=" and "+field.getPropertyName()+operator+"'"+quoteLiteral(value)+"'";
			}
		}else if(propertyType.equals(MetadataConstants.PROPERTY_TYPE_lONG)||
				 propertyType.equals(MetadataConstants.PROPERTY_TYPE_INTEGER)){
			if(loop==1)
				whereSql+=" where "+field.getPropertyName()+operator+numericLiteral(value);
			else{
				whereSql+=" and "+field.getPropertyName()+operator+numericLiteral(value);
			}
		}else if(propertyType.equals(MetadataConstants.PROPERTY_TYPE_CURRENCY)){
			if(loop==1)
				whereSql+=" where "+field.getPropertyName()+operator+numericLiteral(value);
			else{
				whereSql+=" and "+field.getPropertyName()+operator+numericLiteral(value);
			}
		}else if(propertyType.equals(MetadataConstants.PROPERTY_TYPE_DATE_OR_TIME)){
			if(loop==1)
				whereSql+=" where "+field.getPropertyName()+operator+"to_date('"+quoteLiteral(value)+"','yyyy-mm-dd')";
			else{
				whereSql+=" and "+field.getPropertyName()+operator+"to_date('"+quoteLiteral(value)+"','yyyy-mm-dd')";
			}
		}else{
			if(loop==1)
				whereSql+=" where "+field.getPropertyName()+operator+"'"+quoteLiteral(value)+"'";
			else{
				whereSql+=" and "+field.getPropertyName()+operator+"'"+quoteLiteral(value)+"'";
			}
		}
		return whereSql;
	}

	private static String quoteLiteral(Object value)
	{
		// Doubling each single quote keeps the value inside its quoted literal, so O'Neil becomes
		// O''Neil; a null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	private static String numericLiteral(Object value)
	{
		// A Number is printed as it is. Any other value is trimmed and parsed as a BigDecimal, so
		// " 12.50 " yields 12.50, and text that is not a number throws NumberFormatException.
		if(value instanceof Number)
			return value.toString();
		return new BigDecimal(String.valueOf(value).trim()).toPlainString();
	}
	

	/**
	 * 基于SQL的标准分页处理
	 * @param pageNo 页号
	 * @param pageSize 分页大小
	 * @param clazz 数据结果集实体
	 * @param sql SQL
	 * @return
	 */
	protected Page pagedQueryBySql(int pageNo, int pageSize, Class clazz,String sql) {
			//基于SQL求解RowCount
			String countQueryString = " select count (*) rowcount " 
							+ removeSelect(removeOrders(sql));
			// The statement's order by part is removed before it is wrapped as a count. The count
			// is read as a LONG scalar, so the cast of the first row to Long holds.
			Query countQuery = super.getSession().createSQLQuery(countQueryString).addScalar("rowcount", Hibernate.LONG);
			List countlist = countQuery.list();
			long totalCount = (Long)countlist.get(0);

			// With no rows the page query is never run, and an empty Page is returned.
			if (totalCount < 1)
				return new Page();
			int startIndex = Page.getStartOfPage(pageNo,pageSize);
			Query query = super.getSession().createSQLQuery(sql);
			// Rows are mapped onto clazz by HibernateCustomerAutoColumnToBean. setFirstResult and
			// setMaxResults cut a window of pageSize rows starting at the index that
			// Page.getStartOfPage gives.
			query.setResultTransformer(new HibernateCustomerAutoColumnToBean(clazz));
			List list = query.setFirstResult(startIndex).setMaxResults(pageSize).list();
			return new Page(startIndex, totalCount, pageSize, list);
	}
		
	    /**
	     * 基于SQL语法移除SQL语句中的Order By部分
	     * @param hql
	     * @return
	     */
	    protected static String removeOrders(String hql) {
	    	// The match runs from the first "order", optional whitespace and "by", in any case, to
	    	// the end of the text, because the class matches every character including line
	    	// breaks. For example, "select a from t Order By a" becomes "select a from t ".
	    	Pattern p = Pattern.compile("order\\s*by[\\w|\\W|\\s|\\S]*", Pattern.CASE_INSENSITIVE);
	    	Matcher m = p.matcher(hql);
	    	StringBuffer sb = new StringBuffer();
	    	while (m.find()) {
	    		m.appendReplacement(sb, "");
	    	}
	    	m.appendTail(sb);
	    	return sb.toString();
	    }	
	    
	    /**
	     * 构建SQL的查询参数
	     * @param trans
	     * @param params
	     * @param dataViewRights
	     * @return
	     */
		protected  Criteria doGetSqlQueryCriteraByQueryTrans(QueryTrans trans,Map<String,Object> params,String... dataViewRights){

			MetaModel model = trans.getModel();
			trans.getQueryFields();	
			Class clazz = BeanUtil.getClass(model.getClassName());
			Criteria c = null;
			org.hibernate.Query query = super.getSession().createSQLQuery(model.getMultiSql());
			query.setResultTransformer(new HibernateCustomerAutoColumnToBean(clazz));
			
			if(clazz.isAssignableFrom(Map.class)){
			}
			
			return c;
		}
		
		/***
		 * 递归级联对象的子对象，依据约定：<br> 
		 * 1、子集合属性名为 child<ClassShortName>s，父属性名为 parent<ClassShortName>
		 * <br>
		 * @param model 元数据模型
		 * @param parentObj 父对象
		 */
		protected void getChildObject(MetaModel model,Object parentObj) {

			BeanWrapper wrapper = new BeanWrapperImpl(parentObj);
			// The primary key value is cast to String, so the model's key property must hold a
			// String.
			String primaryKeyValue = (String) wrapper.getPropertyValue(model.getPrimaryKey());

			//关联父属性约定 parent<ClassShortName>.<primaryKey>
			String parentFieldPk = "parent"+model.getClassShortName()+"."+model.getPrimaryKey();

			//关联子集合属性约定 child<ClassShortName>s
			String childCollectionProp = "child"+model.getClassShortName()+"s";
			// Queries rows of the same class whose parent's primary key equals this object's key,
			// join-fetching each row's child collection. DISTINCT_ROOT_ENTITY removes the repeated
			// roots that the join produces.
			Criteria c = this.getCriteria(parentObj.getClass());
			c.add(Restrictions.eq(parentFieldPk, primaryKeyValue));
			c.setFetchMode(childCollectionProp, FetchMode.JOIN);
			c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
			List list = c.list();
			// With no children, the child collection is set to an empty set, which also ends the
			// recursion on this branch.
			if (list.isEmpty()){
				wrapper.setPropertyValue(childCollectionProp,new HashSet(0));
			}else{
				for(int i = 0;i<list.size();i++){
					Object childObj = list.get(i);
					// The found rows are added to the set the parent already holds, and each child
					// is then handled the same way, so the whole tree below parentObj is loaded
					// depth first.
					Set childObjects = (Set)wrapper.getPropertyValue(childCollectionProp);
					childObjects.addAll(list);
					getChildObject(model,childObj);
				}
			}
		}
}
