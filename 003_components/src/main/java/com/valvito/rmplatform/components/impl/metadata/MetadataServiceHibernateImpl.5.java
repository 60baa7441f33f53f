package com.valvito.rmplatform.components.impl.metadata;
import com.valvito.rmplatform.components.log.LogUtil;
import com.valvito.rmplatform.components.metadata.ListField;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.QueryField;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.QueryTransEngine;
import com.valvito.rmplatform.components.metadata.service.MetadataService;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.StringUtil;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Query;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 基于hibernate插件，而不是sql的元数据服务的实现
 * @see BaseDao 
 *
 */
public class MetadataServiceHibernateImpl extends BaseDao implements MetadataService {
	private static final Log logger = LogFactory.getLog(MetadataServiceHibernateImpl.class);
	
	private MetadataEngine metadataEngine;
	private QueryTransEngine queryTransEngine;

	/**
	 * Removes each id in pkids, either by setting the autogen flag field to "0" and saving, or by
	 * deleting the row. An empty pkids array removes nothing but still writes the operation log
	 * when logFlag is "1".
	 */
	@Override
	public void removeEntityData(Class clazz, String[] pkids,Boolean... isLogicDelete) {
		//1.实体是否有生效标识字段
		boolean exitsFlag = false;
		//2.获取到id的类型，做一次匹配不然hibernate不认识
		Class pkClass = super.getIdPropType(clazz);
		//3.获取实体的元数据，用于下面判断是否记录log
		MetaModel model = metadataEngine.getMetaModelByClass(clazz);
		//针对每一个id来删
		
		for(String pkid:pkids){
			logger.debug("before cast id:" + pkid);
			Serializable idValue = (Serializable)MetadataUtils.getAutoCastValue(pkClass, pkid);
			logger.debug("after cast idValue:" + idValue);
			//4.先获取对象，取出字段值，如有生效字段则置为无效，然后进行删除
			Object currObj = super.get(clazz, idValue);
			logger.debug("currObj:" + currObj);
			BeanWrapper wapper = new BeanWrapperImpl(currObj);
			Map<String, Object> currentData = new HashMap<String, Object>();
			Map<String, Object> lastData = new HashMap<String,Object>();
			try{
				MetaModel eachModel = new MetaModel();
				eachModel.setClassName(clazz.getName());
				List<MetaModelField> fields = metadataEngine.getFieldUsedByModel(eachModel);
				for(MetaModelField field:fields){
					//只看真正实体在使用的字段
					if("1".equals(field.getUseFlag())){
						String propertyName = field.getPropertyName();
						String fieldComment = field.getComment();
						//获取到当前的值
						Object value = wapper.getPropertyValue(propertyName);
						lastData.put(fieldComment, value);
						if("1".equals(field.getAutogenFlag()) && "1".equals(field.getAutogenType())){
							// The flag property is set to the string "0", so the matching property
							// must accept a String value through the BeanWrapper; any other type
							// throws and is reported by the catch below.
							wapper.setPropertyValue(field.getPropertyName(), "0");
							exitsFlag = true;
						}
						currentData.put(fieldComment,value);
					}
				}
			}catch(Exception e){
				// Any failure while reading or writing properties, including a null currObj
				// wrapped by BeanWrapperImpl, is rethrown with this message, so the message can
				// name a flag problem even when the cause differs.
				throw new RMPRuntimeException("请确认:" +clazz.getName() + "是否有vldFlag属性或者生效标识字段名称不符合规定名称");
			}
			//如果逻辑删除而且实体有vldFlag属性，那么才会修改数据，否则是直接物理删除
			if(isLogicDelete!=null && isLogicDelete.length>0 && Boolean.TRUE.equals(isLogicDelete[0]) && exitsFlag){
				currObj = wapper.getWrappedInstance();
				//启用逻辑删除
				super.insertOrUpdate(currObj);
			}else{
				// The physical delete passes the raw string pkid, not the cast idValue used for
				// the lookup above.
				deleteById(clazz, pkid);
			}
			//5.加上删除的log
			//如果实体元数据中是需要log的那么进行此操作
			System.out.println(model.getModelName() + "'s logFlag: " + model.getLogFlag());
			// LogFlag "2" writes one audit record per id inside the loop, while "1" writes a
			// single operation record after the loop; any other value logs nothing.
			if("2".equals(model.getLogFlag())){
				
				//日志审计
				if(isLogicDelete!=null && isLogicDelete.length>0 && Boolean.TRUE.equals(isLogicDelete[0]) && exitsFlag){
					LogUtil.logAudit(
							"1", 
							model.getComment()+"--修改", 
							UserContext.getUserInfo().getUsername(),
							new HashMap<String, Object>(),
							idValue.toString());
				}else{
					LogUtil.logAudit(
								"1", 
								model.getComment()+"--删除", 
								UserContext.getUserInfo().getUsername(),
								new HashMap<String, Object>(),
								idValue.toString());
				}
				
			}
		}
		
		//实体日志
		if("1".equals(model.getLogFlag())){
			LogUtil.logOperation("1", 
					MetadataConstants.OPER_TYPE_SYS_META_PARAM,model.getComment()+"-删除","");
					
		}
	}

	/**
	 * Removes each id in uuids the current user may touch, skipping ids that fail checkPermission
	 * or no longer exist. The row is always physically deleted, even when isLogic is true.
	 */
	@Override
	public void removeEntityData(Class clazz, String[] uuids,boolean isLogic,String clientIP) {
		boolean exitsFlag = false;
		//2.获取到id的类型，做一次匹配不然hibernate不认识
		Class pkClass = super.getIdPropType(clazz);
		//3.获取实体的元数据，用于下面判断是否记录log
		MetaModel model = metadataEngine.getMetaModelByClass(clazz);
		for(String pkid:uuids){
			Serializable idValue = (Serializable)MetadataUtils.getAutoCastValue(pkClass, pkid);
			//防止修改别人创建的数据
			boolean permission = checkPermission(clazz,idValue);
			if(permission){
			
				logger.debug("before cast id:" + pkid);
				logger.debug("after cast idValue:" + idValue);
				//4.先获取对象，取出字段值，然后进行删除
				Object currObj = super.get(clazz, idValue);
				logger.debug("currObj:" + currObj);
				// Missing rows are skipped silently so a batch with stale ids still removes the
				// rest.
				if(currObj==null){
					continue;
				}
				BeanWrapper wapper = new BeanWrapperImpl(currObj);
				Map<String, Object> currentData = new HashMap<String, Object>();
				Map<String, Object> lastData = new HashMap<String,Object>();
				try{
					MetaModel eachModel = new MetaModel();
					eachModel.setClassName(clazz.getName());
					List<MetaModelField> fields = metadataEngine.getFieldUsedByModel(eachModel);
					for(MetaModelField field:fields){
						//只看真正实体在使用的字段
						if("1".equals(field.getUseFlag())){
							String propertyName = field.getPropertyName();
							String fieldComment = field.getComment();
							//获取到当前的值
							Object value = wapper.getPropertyValue(propertyName);
							lastData.put(fieldComment, value);
							if("1".equals(field.getAutogenFlag()) && "1".equals(field.getAutogenType())){
								wapper.setPropertyValue(field.getPropertyName(), "0");
								exitsFlag = true;
							}
							currentData.put(fieldComment,value);
						}
					}
				}catch(Exception e){
					throw new RMPRuntimeException("请确认:" +clazz.getName() + "是否有vldFlag属性或者生效标识字段名称不符合规定名称");
				}
				// The flag field was set to "0" on the wrapper above, but the object is deleted
				// anyway, so that change is never saved here.
				deleteById(clazz, idValue);

				//如果实体元数据中是需要log的那么进行此操作
				System.out.println(model.getModelName() + "'s logFlag: " + model.getLogFlag());
				// The audit entry carries the pre-delete field values keyed by field comment, plus
				// the caller's client IP.
				if("1".equals(model.getLogFlag()) && 
					idValue!=null && StringUtil.isNotNullOrEmpty(idValue.toString())){
					
					LogUtil.logAudit(
							"1", 
							MetadataConstants.OPER_TYPE_SYS_META_PARAM, 
							model.getComment()+"-删除", 
							currentData,
							pkid,
							new String[]{clientIP});
					
				}
				
			}
		}
		
	}
	/**
	 * With a true first flag, every row of clazz gets each matching autogen flag field set to "0"
	 * and is saved one by one; otherwise a single bulk HQL delete removes all rows.
	 */
	@Override
	public void removeAll(Class clazz,boolean... isLogicDelete) {
		if(isLogicDelete!=null && isLogicDelete.length>0 && Boolean.TRUE.equals(isLogicDelete[0])){
			MetaModel model = new MetaModel();
			model.setClassName(clazz.getName());
			List<MetaModelField> fields = metadataEngine.getFieldUsedByModel(model);
			for(MetaModelField field:fields){
				if("1".equals(field.getUseFlag()) 
						&& "1".equals(field.getAutogenFlag()) 
						&& "1".equals(field.getAutogenType())){
					// All rows are loaded once for each matching flag field, so two such fields
					// mean two full passes over the table.
					List list = getAll(clazz); 
					for(Object object:list){
						BeanWrapper wapper = new BeanWrapperImpl(object);
						//对vldflag属性设值为"0"
						wapper.setPropertyValue(field.getPropertyName(), "0");
						object = wapper.getWrappedInstance();
						//修改数据
						super.insertOrUpdate(object);
					}
				}
			}
		}else{
			//clazz的名称就是实体的名称
			String deleteSql = "delete " + clazz.getSimpleName();
			Query query = getSession().createQuery(deleteSql);
			query.executeUpdate();
		}
		MetaModel model = metadataEngine.getMetaModelByClass(clazz);
		if("1".equals(model.getLogFlag())){
			LogUtil.logOperation("1", 
					MetadataConstants.OPER_TYPE_SYS_META_PARAM,model.getComment()+"-删除","");
					
		}
		
	}
	/**
	 * Throws when no transaction exists for the id; otherwise fills in its query and list fields
	 * before returning it.
	 */
	@Override
	public QueryTrans getQueryTrans(String queryTransId){
		QueryTrans qt = this.queryTransEngine.getQueryTransWithModelById(queryTransId);
		if(qt==null){
			throw new RMPRuntimeException("通过交易编号" + queryTransId
					+ "获取的查询交易为空，请检查隶属的元数据MetaModel是否存在");
		}
		List<QueryField> queryFields = this.queryTransEngine.getQueryFieldByTrans(queryTransId);
		List<ListField> listFields = this.queryTransEngine.getListFieldByTrans(queryTransId);
		qt.setQueryFields(queryFields);
		qt.setListFields(listFields);
		
		return qt;
	}
	/**
	 * The class must map to a model with exactly one query transaction; zero or more than one
	 * throws.
	 */
	@Override
	public QueryTrans getQueryTransUnique(Class clazz){
		MetaModel model = metadataEngine.getMetaModelByClass(clazz);
		if(model==null){
			throw new RMPRuntimeException("没有" + clazz.getName() + "对应的元数据模型信息");
		}
		List<QueryTrans> trans = this.queryTransEngine.getQueryTransByModelName(model.getModelName());
		if(trans==null||trans.isEmpty()){
			throw new RMPRuntimeException("通过class:" + clazz.getName()
					+ "获取的查询交易为空，请检查该元数据是否有查询交易");
		}
		if(trans.size()>1){
			throw new RMPRuntimeException("通过class:" + clazz.getName()
					+ "获取的查询交易不唯一");
		}
		QueryTrans qt = trans.iterator().next();
		String queryTransId = qt.getTransId();
		List<QueryField> queryFields = this.queryTransEngine.getQueryFieldByTrans(queryTransId);
		List<ListField> listFields = this.queryTransEngine.getListFieldByTrans(queryTransId);
		qt.setQueryFields(queryFields);
		qt.setListFields(listFields);
		
		return qt;
	}


	public void setMetadataEngine(MetadataEngine metadataEngine) {
		this.metadataEngine = metadataEngine;
	}

	/**
	 * Builds a Criteria from the model's fields using only parameters that are present and
	 * non-empty, adds data view restrictions for the current user, applies ordering and returns
	 * one page.
	 */
	private Page query(MetaModel model, Map<String, Object> params, int pageNo,
			int pageSize, String[] orderPropNames, Boolean[] isAscs,String...dataViewRights){
		Class clazz = BeanUtil.getClass(model.getClassName());
		Criteria c = super.getCriteria(clazz);
		String multiSql = model.getMultiSql();
		StringUtil.isNotNullOrEmpty(multiSql);
	
		for(MetaModelField field:model.getFields()){
			String fieldView = field.getView();
			String propertyName = field.getPropertyName();
			
			if(!StringUtil.isNotNullOrEmpty(params.get(propertyName))){
				//没有参数可以实现查询，跳过
				continue;
			}
			String propertyType = field.getPropertyType();
			Object value = params.get(propertyName);
			System.out.println("propertyName value： " + value);
			String queryMode = field.getQueryMode();
			String refType = field.getRefType();
			// refType "2" marks a foreign-key field; those allow only EXACT matching on the
			// referenced model's key.
			if(!"2".equals(refType)){
				Class propertyTypeClass = BeanUtil.getClass(propertyType);
				value = MetadataUtils.getAutoCastValue(field, value);
				if(MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)){
					c.add(Restrictions.eq(propertyName, value));
				}else
				if(MetadataConstants.QUERY_MODE_ANYWHERE.equals(queryMode)){
					if(!propertyTypeClass.equals(String.class)){
						throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
					}
					c.add(Restrictions.like(propertyName, 
											value.toString(), 
											MatchMode.ANYWHERE));
				}else
				if(MetadataConstants.QUERY_MODE_START.equals(queryMode)){
					if(!propertyTypeClass.equals(String.class)){
						throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
					}
					c.add(Restrictions.like(propertyName, 
											value.toString(), 
											MatchMode.START));
				}else
				if(MetadataConstants.QUERY_MODE_END.equals(queryMode)){
					if(!propertyTypeClass.equals(String.class)){
						throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
					}
					c.add(Restrictions.like(propertyName, 
											value.toString(), 
											MatchMode.END));
				}else
				if(MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)){
					// BETWEEN reads the bounds from params under propertyName + "Begin" and
					// propertyName + "End", for example "amountBegin" and "amountEnd"; an empty
					// bound is left open. It runs only when the plain propertyName entry is also
					// non-empty.
					if(propertyTypeClass.equals(String.class)){
						throw new RMPRuntimeException("字符串类型属性，不能做区域查询");
					}
					Object valueBegin = params.get(propertyName+"Begin");
					Object valueEnd = params.get(propertyName+"End");
					if(StringUtil.isNotNullOrEmpty(valueBegin)){
						valueBegin = MetadataUtils.getAutoCastValue(field, valueBegin);
						c.add(Restrictions.ge(propertyName, valueBegin));
					}
					
					if(StringUtil.isNotNullOrEmpty(valueEnd)){
						valueEnd = MetadataUtils.getAutoCastValue(field, valueEnd);
						c.add(Restrictions.le(propertyName, valueEnd));
					}
				}
			}else{
				if(!MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)){
					throw new RMPRuntimeException(model.getClassName() + "." + propertyName+"属性关联外键表，field的默认查询模式只能配置为EXACT精确查询");
				}
				// A String, Long or Integer value is taken as a key of the referenced model and
				// cast to that key's type; any other value is compared directly as the referenced
				// object.
				if(value instanceof String || value instanceof Long || value instanceof Integer){
					String refModelPkPropName = null;
					Class refModelPkPropTypeClazz = null; 
					String refModelName = field.getRefModel();
					MetaModel refModel = this.metadataEngine.getMetaModelByModelName(refModelName);
					String refModelClassName = refModel.getClassName();
					Class refClazz = BeanUtil.getClass(refModelClassName);
					// A configured refModelPkProp needs an alias join because it may not be the
					// id; the id path needs no alias.
					if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())){
						refModelPkPropName = field.getRefModelPkProp();
						
						
						refModelPkPropTypeClazz = super.getPropertyType(refClazz,refModelPkPropName);
						Object refModelPkPropValue = MetadataUtils.getAutoCastValue(refModelPkPropTypeClazz, value);
						c.createAlias("this." + propertyName, propertyName);
						c.setFetchMode(propertyName, FetchMode.JOIN);
						c.add(Restrictions.eq("this." + propertyName + "." + refModelPkPropName, refModelPkPropValue));
					}else{
						refModelPkPropName = refModel.getPrimaryKey();
						refModelPkPropTypeClazz = super.getIdPropType(refClazz);
						Object refModelPkPropValue = MetadataUtils.getAutoCastValue(refModelPkPropTypeClazz, value);
						c.add(Restrictions.eq("this." + propertyName + "." + refModelPkPropName, refModelPkPropValue));
					}				
				}else{
					//值为关联对象时直接按关联对象查询
					c.createAlias("this." + propertyName, propertyName);
					c.setFetchMode(propertyName, FetchMode.JOIN);
					c.add(Restrictions.eq(propertyName, value));
				}
			}
			String isFlag = field.getIsFlag();
		}
		// Several data view rights are combined with AND, so passing CREATOR and SELF_BRANCH
		// limits results to rows meeting both.
		if(dataViewRights!=null && dataViewRights.length>0 ){
			for(String dvr:dataViewRights){
				if(MetadataConstants.DATA_VIEW_CREATOR.equals(dvr)){
					c.add(Restrictions.eq(MetadataConstants.PROP_CREATE_USER, 
							UserContext.getUserInfo().getUserId()));
				}else
				if(MetadataConstants.DATA_VIEW_SELF_BRANCH.equals(dvr)){
					c.add(Restrictions.eq(MetadataConstants.PROP_BRANCH_NAME, 
							UserContext.getUserInfo().getUserOrganId()));
				}else
				if(MetadataConstants.DATA_VIEW_CHILD_BRANCH.equals(dvr)){
					c.createAlias(MetadataConstants.PROP_BRANCH_NAME, "branch");
					c.setFetchMode("branch", FetchMode.JOIN);
					// CHILD_BRANCH matches rows in the user's own branch or in any branch whose
					// parent is the user's branch, one level down only.
					Disjunction disj = Restrictions.disjunction();
					disj.add(Restrictions.eq(MetadataConstants.PROP_BRANCH_NAME, 
								UserContext.getUserInfo().getUserOrganId()));
					MetaModel branchModel = metadataEngine.getMetaModelByModelName("branch");
					String branchPkProp = branchModel.getPrimaryKey();
					// The key name taken from the branch model is replaced by the id name
					// Hibernate reports for Branch.
					branchPkProp = super.getIdName(Branch.class);
					disj.add(Restrictions.eq("branch." + MetadataConstants.PROP_BRANCH_PARENT_BRANCH + "." + branchPkProp,
							 UserContext.getUserInfo().getUserOrganId()));
					c.add(disj);
				}
			}
		}
		
		//支持指定属性排序
		if(orderPropNames!=null && isAscs!=null){
			// isAscs must be at least as long as orderPropNames or an
			// ArrayIndexOutOfBoundsException is thrown; entries with an empty name or a null
			// direction are skipped.
			for(int i=0;i<orderPropNames.length;i++){
				String orderPropName = orderPropNames[i];
				Boolean isAsc = isAscs[i];
				
				if(StringUtil.isNotNullOrEmpty(orderPropName) && isAsc!=null){
					if(isAsc){
						c.addOrder(Order.asc(orderPropName));
					}else{	
						c.addOrder(Order.desc(orderPropName));
					}
				}
			}
		}
		
		Page page = super.pagedQuery(c, pageNo, pageSize);
		return page;
	}
	




}
