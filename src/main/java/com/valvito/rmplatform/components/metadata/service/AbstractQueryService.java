/*
 * Builds a Hibernate Criteria from a query transaction's metadata and the request parameters, lets
 * a subclass add its own restrictions through doQuery, then runs it as a paged query. query()
 * fixes the order of steps: field restrictions, list-field sort orders and data-view rights are
 * added first, then doQuery runs, then the caller's sort property, and end() pages last. The
 * caller's params map is shared by these steps and is changed on the way, because the entity's id
 * key is removed from it. Paging failures come back as unchecked exceptions, and an
 * unresolved-property error is turned into a message that names the property.
 */
package com.valvito.rmplatform.components.metadata.service;

import com.valvito.rmplatform.components.metadata.ListField;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public abstract class AbstractQueryService extends BaseDao implements QueryService {
	
	/**
	 * 
	 * 介绍：查询、分页结束
	 * @param c
	 * @param params
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	private Object end(Criteria c, Map<String, Object> params, int pageNo, int pageSize) {
		Object ret = null;
		try {
			// Paging is delegated to BaseDao, which gets the criteria with every restriction and
			// order already attached.
			ret = super.pagedQuery(c, pageNo, pageSize);
		} catch (Exception e) {
			e.printStackTrace();
			
			// 从异常信息中取出不存在的属性名，例如：
			// could not resolve property: partyList3 of: com.party.Party 
			if (e.getMessage().indexOf("could not resolve property: ") != -1) {
				// Worked example: for "could not resolve property: partyList3 of:
				// com.party.Party", the +2 skips the colon after "property" and its space, and the
				// search for " of" after that point ends the name, giving "partyList3".
				int begin = e.getMessage().indexOf(":")+2;
				int end = e.getMessage().indexOf(" of", begin);
				String prop = e.getMessage().substring(begin, end);
				throw  new RMPRuntimeException("不存在属性"+prop+"，请确信元数据xml中的类名、属性名、属性类型、关联类型或手工修改java类造成与元数据信息不一致");
			}
			// Unchecked exceptions pass through unchanged, and checked ones are wrapped so the
			// method needs no throws clause.
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new RuntimeException(e);
		}
		return ret;
	}
	
	/**
	 * Subclass hook: it receives the Criteria after the metadata restrictions and data-view rights
	 * have been added, and before the caller's sort order and paging, so anything it adds narrows
	 * the same query.
	 */
	abstract public void doQuery(Criteria c, Map<String, Object> params);
	
	@Override
	public Page query(QueryTrans trans, Map<String, Object> params,
			int pageNo, int pageSize, String orderPropName, Boolean isAsc, String... dataViewRights) {
		Criteria c = this.getQueryCriteraByQueryTrans(trans, params, dataViewRights);

		this.doQuery(c, params);
		
		// 处理排序
		if (StringUtil.isNotNullOrEmpty(orderPropName) && isAsc != null) {
			// Reached only when both a property name and a direction are given. Hibernate sorts by
			// orders in the order they were added, so this one ranks after any list-field orders.
			if (isAsc) {
				c.addOrder(Order.asc(orderPropName));
			} else {
				c.addOrder(Order.desc(orderPropName));
			}
		}
		
		return (Page) this.end(c, params, pageNo, pageSize);
	}
	
	/**
	 * Returns an unexecuted Criteria on the model's mapped class, with one restriction per query
	 * field that has input, the list-field sort orders, and one restriction per recognised
	 * data-view right.
	 */
	private Criteria getQueryCriteraByQueryTrans(QueryTrans trans, Map<String, Object> params, String... dataViewRights) {
		
		MetaModel model = trans.getModel();
		List<QueryField> queryFields = trans.getQueryFields();
		
		Class clazz = BeanUtil.getClass(model.getClassName());
		Criteria c = super.getCriteria(clazz);
		
		// 查询条件中去掉主键参数
		if (params.containsKey(super.getIdName(clazz))) {
			// This removes the key from the caller's own map, so doQuery and any later reader of
			// params no longer see the id.
			params.remove(super.getIdName(clazz));
		}
		
		model.getMultiSql();
		
		for (QueryField qf : queryFields) {
			MetaModelField field = qf.getField();
			if (field == null) {
				throw new RMPRuntimeException("QueryField关联的field找不到，请检查查询交易："+trans.getTransId()+"是否与元数据模型信息一致");
			}
			String propertyName = field.getPropertyName();
			String propertyType = field.getPropertyType();

			Object value = null;
			// A missing or empty parameter leaves value null, and the field then adds no
			// restriction, except in BETWEEN mode, which reads its own Begin/End keys.
			if (StringUtil.isNotNullOrEmpty(params.get(propertyName))) {
				value = params.get(propertyName);
			}
			
			String queryMode = qf.getQueryMode();
			String refType = field.getRefType();
			// Any refType other than "2" is treated as a plain column on the entity.
			if (!"2".equals(refType)) {
				// 如果不是外键
				Class propertyTypeClass = BeanUtil.getClass(propertyType);
				if (value != null) {
					value = MetadataUtils.getAutoCastValue(field, value);
				}
				
				// BETWEEN is tested before the null check, so a range works even when the base key
				// itself is absent. Example: amountBegin=10 and amountEnd=50 give amount >= 10 and
				// amount <= 50, and a single bound gives an open range.
				if (MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)) {
					
					if (propertyTypeClass.equals(String.class)) {
						throw new RMPRuntimeException("字符串类型属性，不能做区域查询");
					}
					// 如果数据类型不是字符串，那么就自动追加Begin End 表示打算做区域查询
					Object valueBegin = params.get(propertyName+"Begin");
					Object valueEnd = params.get(propertyName+"End");
					
					if (StringUtil.isNotNullOrEmpty(valueBegin)) {
						valueBegin = MetadataUtils.getAutoCastValue(field, valueBegin);
						c.add(Restrictions.ge(propertyName, valueBegin));
					}
					if (StringUtil.isNotNullOrEmpty(valueEnd)) {
						valueEnd = MetadataUtils.getAutoCastValue(field, valueEnd);
						c.add(Restrictions.le(propertyName, valueEnd));
					}
				} else if (value != null) {
					if (MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)) {
						// Example: "1,2" becomes IN ("1","2"); the split parts are added without
						// the cast applied above.
						if (value.toString().indexOf(",") != -1) {
							field.getIsFlag();
							String[] propValues = value.toString().split(",");
							List list = new ArrayList();
							for (String propValue: propValues) {
								list.add(propValue); // 逗号分隔的多个值按字符串原样查询
							}
							c.add(Restrictions.in(propertyName, list));
						} else {
							c.add(Restrictions.eq(propertyName, value));
						}
					} else if (MetadataConstants.QUERY_MODE_ANYWHERE.equals(queryMode)) {
						if (!propertyTypeClass.equals(String.class)) {
							throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
						}
						// MatchMode.ANYWHERE matches the text at any position, START only as a
						// prefix and END only as a suffix, as in the two branches below.
						c.add(Restrictions.like(propertyName, value.toString(), MatchMode.ANYWHERE));
					} else if (MetadataConstants.QUERY_MODE_START.equals(queryMode)) {
						if (!propertyTypeClass.equals(String.class)) {
							throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
						}
						c.add(Restrictions.like(propertyName, value.toString(), MatchMode.START));
					} else if (MetadataConstants.QUERY_MODE_END.equals(queryMode)) {
						if (!propertyTypeClass.equals(String.class)) {
							throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
						}
						c.add(Restrictions.like(propertyName, value.toString(), MatchMode.END));
					} else if (MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)) {
						if (propertyTypeClass.equals(String.class)) {
							throw new RMPRuntimeException("字符串类型属性，不能做区域查询");
						}
						// 如果数据类型不是字符串，那么就自动追加Begin End 表示打算做区域查询
						Object valueBegin = params.get(propertyName+"Begin");
						Object valueEnd = params.get(propertyName+"End");
						
						if (StringUtil.isNotNullOrEmpty(valueBegin)) {
							valueBegin = MetadataUtils.getAutoCastValue(field, valueBegin);
							c.add(Restrictions.ge(propertyName, valueBegin));
						}
						if (StringUtil.isNotNullOrEmpty(valueEnd)) {
							valueEnd = MetadataUtils.getAutoCastValue(field, valueEnd);
							c.add(Restrictions.le(propertyName, valueEnd));
						}
					}
				}
			} else {
				// 如果是外键
				if (value != null) {
					// Association fields accept only EXACT, and any other mode fails at the else
					// branch below.
					if (MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)) {
						// 外键查询，支持多类型的传值，不仅仅是主键类型，比如value是String类型
						if (value instanceof String || value instanceof Long || value instanceof Integer) {
							String refModelPkPropName = null;
							Class refModelPkPropTypeClazz = null;
							
							try {
								String refModelName = field.getRefModel();
								MetadataEngine metadataEngine = (MetadataEngine)ContextHolder.getBean("metadataEngineDom4j");
								MetaModel refModel = metadataEngine.getMetaModelByModelName(refModelName);
								String refModelClassName = refModel.getClassName();
								Class refClazz = BeanUtil.getClass(refModelClassName);
								
								if (StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())) {
									// 用关联模型的指定主键字段做查询
									refModelPkPropName = field.getRefModelPkProp();
									
									// 关联模型主键属性类型
									refModelPkPropTypeClazz = super.getPropertyType(refClazz, refModelPkPropName);
									Object refModelPkPropValue = MetadataUtils.getAutoCastValue(refModelPkPropTypeClazz, value);
									
									// The alias has the same name as the property, so the join
									// makes the nested key path resolvable.
									c.createAlias("this."+propertyName, propertyName).setFetchMode(propertyName, FetchMode.JOIN);
									c.add(Restrictions.eq("this."+propertyName+"."+refModelPkPropName, refModelPkPropValue));
								} else {
									// 默认用关联模型的主键字段做查询
									refModelPkPropName = refModel.getPrimaryKey();

									refModelPkPropTypeClazz = super.getIdPropType(refClazz);
									Object refModelPkPropValue = MetadataUtils.getAutoCastValue(refModelPkPropTypeClazz, value);
									// Without a configured key property, the referenced model's
									// primary key is used and no alias is created.
									c.add(Restrictions.eq("this."+propertyName+"."+refModelPkPropName, refModelPkPropValue));
								}
								
								
							} catch (Exception e) {
								// RMPRuntimeException and other unchecked errors from the lookup
								// or cast are rethrown unchanged.
								e.printStackTrace();
								if (e instanceof RuntimeException) {
									throw (RuntimeException) e;
								}
								throw new RuntimeException(e);
							}
							
						} else {
							// 其它类型的值，直接与关联对象比较
							c.createAlias("this."+propertyName, propertyName).setFetchMode(propertyName, FetchMode.JOIN);
							c.add(Restrictions.eq(propertyName, value));
						}
					} else {
						throw new RMPRuntimeException(model.getClassName() + "."+propertyName+"属性关联外键表，field的默认查询模式只能配置为EXACT精确查询");
					}
				}
			}
			
			field.getIsFlag();
		}
		
		List<ListField> listField = trans.getListFields();
		// Only "asc" sorts ascending, and any other non-empty orderMode sorts descending. The
		// order of the list fields sets the sort priority.
		for (ListField lf: listField) {
			if (StringUtil.isNotNullOrEmpty(lf.getOrderMode())) {
				if ("asc".equals(lf.getOrderMode())) {
					c.addOrder(Order.asc(lf.getField().getPropertyName()));
				} else {
					c.addOrder(Order.desc(lf.getField().getPropertyName()));
				}
			}
		}
		
		// Each right adds an AND-ed restriction, so passing several rights narrows the result to
		// rows that meet all of them.
		if (dataViewRights != null && dataViewRights.length > 0) {
			for (String dvr: dataViewRights) {
				if (MetadataConstants.DATA_VIEW_CREATOR.equals(dvr)) {
					// 自建
					c.add(Restrictions.eq(MetadataConstants.PROP_CREATE_USER, UserContext.getUserInfo().getUserId()));
				} else if (MetadataConstants.DATA_VIEW_SELF_BRANCH.equals(dvr)) {
					// 本部门
					c.add(Restrictions.eq(MetadataConstants.PROP_BRANCH_NAME, UserContext.getUserInfo().getUserOrganId()));
				} else if (MetadataConstants.DATA_VIEW_CHILD_BRANCH.equals(dvr)){
					// 子部门
					c.createAlias(MetadataConstants.PROP_BRANCH_NAME, "branch").setFetchMode("branch", FetchMode.JOIN);
					// Matches rows whose branch is the user's organ or whose branch's parent is,
					// so only one level of children is included and grandchildren are not.
					Disjunction disj = Restrictions.disjunction();
					disj.add(Restrictions.eq(MetadataConstants.PROP_BRANCH_NAME, UserContext.getUserInfo().getUserOrganId()));
					// 得到部门的主键
					String branchPkProp = ((MetadataEngine) ContextHolder.getBean("metadataEngineDom4j")).getMetaModelByModelName("branch").getPrimaryKey();
					disj.add(Restrictions.eq("branch."+MetadataConstants.PROP_BRANCH_PARENT_BRANCH+"."+branchPkProp, UserContext.getUserInfo().getUserOrganId()));
					c.add(disj);
				}
			}
			
		}
		
		return c;
	}
}
