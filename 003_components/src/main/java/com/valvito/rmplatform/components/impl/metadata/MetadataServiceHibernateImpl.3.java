package com.valvito.rmplatform.components.impl.metadata;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldOrderDTO;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.QueryField;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.service.MetadataService;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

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
 * Hibernate-based implementation of the metadata service.
 */
@SuppressWarnings({ "unchecked", "rawtypes", "deprecation", "unused", "static-access" })
public class MetadataServiceHibernateImpl extends BaseDao implements MetadataService {

	private static final Log logger = LogFactory.getLog(MetadataServiceHibernateImpl.class);

	private MetadataEngine metadataEngine;

	private Criteria getSqlQueryCriteraByQueryTrans(QueryTrans trans, final Map<String, Object> params,
			String... dataViewRights) {
		MetaModel model = trans.getModel();
		List<QueryField> queryFields = trans.getQueryFields();
		Class clazz = null;
		clazz = BeanUtil.getClass(model.getClassName());
		Query query = null;
		query = (Query) super.getSession().createSQLQuery(model.getMultiSql());
		query.setResultTransformer(new HibernateCustomerAutoColumnToBean(clazz));
		clazz.isAssignableFrom(Map.class);
		Criteria c = null;
		return c;
	}

	private Criteria getQueryCriteraByQueryTrans(QueryTrans trans, final Map<String, Object> params,
			String... dataViewRights) {
		MetaModel model = trans.getModel();
		List<QueryField> queryFields = trans.getQueryFields();
		Class clazz = null;
		clazz = BeanUtil.getClass(model.getClassName());
		Criteria c = null;
		c = super.getCriteria(clazz);

		// The id property is removed from the caller's params map itself, so the caller sees the
		// change; this keeps an id value from being matched as an ordinary field value.
		if (params.containsKey(super.getIdName(clazz))) {
			params.remove(super.getIdName(clazz));
		}
		String multiSql = model.getMultiSql();
		// When the model has its own multi-row SQL, no field criteria, orders or data view rights
		// are added here; the SQL path handles the query instead.
		if (StringUtil.isNotNullOrEmpty(multiSql)) {
			return getSqlQueryCriteraByQueryTrans(trans, params, dataViewRights);
		}
		for (QueryField qf : queryFields) {
			MetaModelField field = qf.getField();

			if (field == null) {
				throw new RMPRuntimeException("QueryField关联的field找不到，请检查查询交易：" + trans.getTransId() + "是否与元数据模型信息一致");
			}
			String propertyName = field.getPropertyName();

			String propertyType = field.getPropertyType();
			if (StringUtil.isNullOrEmpty(propertyType)) {
				throw new RMPRuntimeException("请检查是否是字段删除后，查询交易中的字段没有级联删除，请手动删除查询交易中对应字段");
			}

			Object value = null;
			// Only non-empty values count as filters; a blank parameter leaves the field out of
			// the query rather than matching empty.
			if (StringUtil.isNotNullOrEmpty(params.get(propertyName))) {
				value = params.get(propertyName);
			}
			String queryMode = qf.getQueryMode();
			// 当指定字段为外键关联信息时，则进行关联查询
			String refType = field.getRefType();
			// A ref type of "2" marks a foreign key field; every other value, including null, is
			// treated as a plain column on this entity.
			if (!"2".equals(refType)) {
				// 该字段不关联外键表
				Class propertyTypeClass = null;
				propertyTypeClass = BeanUtil.getClass(propertyType);

				if (value != null) {
					value = MetadataUtils.getAutoCastValue(field, value);
				}

				// Range mode reads the bounds from "<property>Begin" and "<property>End", not from
				// the property's own value. Either bound may be absent, giving an open-ended
				// range. Both bounds are inclusive, e.g. ageBegin=18 and ageEnd=30 match 18
				// through 30.
				if (MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)) {
					// 当指定字段走区域查询时
					if (propertyTypeClass.equals(String.class)) {
						throw new RMPRuntimeException("字符串类型属性，不能做区域查询");
					}
					Object valueBegin = params.get(propertyName + "Begin");

					Object valueEnd = params.get(propertyName + "End");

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
						// EXACT精确查询

						if (value.toString().indexOf(",") != -1) {
							field.getIsFlag();

							String[] propValues = value.toString().split(",");
							List list = new ArrayList<String>();

							for (String propValue : propValues) {
								if (StringUtil.isNotNullOrEmpty(propValue)) {
									list.add(propValue);
								}
							}
							if (!list.isEmpty()) {
								c.add(Restrictions.in(propertyName, list));
							}
						} else {
							c.add(Restrictions.eq(propertyName, value));
						}

					} else if (MetadataConstants.QUERY_MODE_ANYWHERE.equals(queryMode)) {
						// ANYWHERE任意地方模糊查询：
						if (!propertyTypeClass.equals(String.class)) {
							throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
						}
						c.add(Restrictions.like(propertyName, value.toString(), MatchMode.ANYWHERE));
					} else if (MetadataConstants.QUERY_MODE_START.equals(queryMode)) {
						// START起始地方模糊查询：
						if (!propertyTypeClass.equals(String.class)) {
							throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
						}
						c.add(Restrictions.like(propertyName, value.toString(), MatchMode.START));
					} else if (MetadataConstants.QUERY_MODE_END.equals(queryMode)) {
						if (!propertyTypeClass.equals(String.class)) {
							throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
						}
						// END结束地方模糊查询：
						c.add(Restrictions.like(propertyName, value.toString(), MatchMode.END));
					} else if (MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)) {
						// 当指定字段走区域查询时
						if (propertyTypeClass.equals(String.class)) {
							throw new RMPRuntimeException("字符串类型属性，不能做区域查询");
						}
						Object valueBegin = params.get(propertyName + "Begin");

						Object valueEnd = params.get(propertyName + "End");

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
				// 当对应字段字段为外键关联，并且值存在的情况时
				if (value != null) {
					// For a foreign key shown as a text box, the value is taken as the referenced
					// model's display property, so the join is made on that property.
					if (MetadataConstants.FIELD_VIEW_TYPE_TEXT.equals(qf.getViewType())) {
						// 当查询交易中为文本框时，认为是传过来的展示字段
						String uniqueNameProp = null;
						// 当字段配置外键唯一属性名时，获取该属性名并关联外键表
						if (StringUtil.isNotNullOrEmpty(field.getRefModelNameProp())) {
							uniqueNameProp = field.getRefModelNameProp();
							c.createAlias("this." + propertyName, propertyName).setFetchMode(propertyName,
									FetchMode.JOIN);
						}
						if (MetadataConstants.QUERY_MODE_ANYWHERE.equals(queryMode)) {
							// ANYWHERE任意地方模糊查询：
							c.add(Restrictions.like(propertyName + "." + uniqueNameProp, value.toString(),
									MatchMode.ANYWHERE));
						} else if (MetadataConstants.QUERY_MODE_START.equals(queryMode)) {
							c.add(Restrictions.like(propertyName + "." + uniqueNameProp, value.toString(),
									MatchMode.START));
						} else if (MetadataConstants.QUERY_MODE_END.equals(queryMode)) {
							c.add(Restrictions.like(propertyName + "." + uniqueNameProp, value.toString(),
									MatchMode.END));
						} else if (MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)) {

							c.add(Restrictions.eq(propertyName + "." + uniqueNameProp, value.toString()));

						}

					} else {
						// 当查询交易中对应属性为非文本框时，认为传过来的是外键表的主键值
						if (MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)) {
							// 查询交易配置为精确查询时

							if (value instanceof String || value instanceof Long || value instanceof Integer) {
								// 此处如果为字符串，长整型，整型，表示传过来的是外键的唯一属性或主键的值而不是外键的整个对象
								// 进行通过refModelPkProp的值作为关键字进行查询
								String refModelPkPropName = null;
								Class refModelPkPropTypeClazz = null;
								try {
									String refModelName = field.getRefModel();
									MetaModel refModel = metadataEngine.getMetaModelByModelName(refModelName);
									String refModelClassName = refModel.getClassName();
									Class refClazz = BeanUtil.getClass(refModelClassName);

									// A configured refModelPkProp may be any unique property of
									// the referenced model, so an explicit alias and join are
									// needed. The plain primary key in the else branch can be
									// matched through the association path without an alias.
									if (StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())) {
										refModelPkPropName = field.getRefModelPkProp();
										refModelPkPropTypeClazz = super.getPropertyType(refClazz, refModelPkPropName);
										Object refModelPkPropValue = MetadataUtils
												.getAutoCastValue(refModelPkPropTypeClazz, value);
										c.createAlias("this." + propertyName, propertyName).setFetchMode(propertyName,
												FetchMode.JOIN);
										c.add(Restrictions.eq(
												"this." + propertyName + "." + refModelPkPropName, refModelPkPropValue));
									} else {
										// 未配置refModelPkProp时，按外键模型的主键查询
										refModelPkPropName = refModel.getPrimaryKey();
										refModelPkPropTypeClazz = super.getIdPropType(refClazz);
										Object refModelPkPropValue = MetadataUtils
												.getAutoCastValue(refModelPkPropTypeClazz, value);

										c.add(Restrictions.eq("this." + propertyName + "." + refModelPkPropName,
												refModelPkPropValue));
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {

								// Any other value type is taken as the referenced entity itself
								// and compared with the association directly.
								c.createAlias("this." + propertyName, propertyName).setFetchMode(propertyName,
										FetchMode.JOIN);
								c.add(Restrictions.eq(propertyName, value));
							}
						} else {
							// Foreign key fields only support exact matching unless they are shown
							// as text boxes; any other mode fails at once.
							throw new RMPRuntimeException(model.getClassName() + "." + propertyName
									+ "属性关联外键表，field的默认查询模式只能配置为EXACT精确查询");
						}
					}
				}
			}
			field.getIsFlag();
		}

		// 设置排序字段，封装排序通过order的mode设置，且可以针对多个进行
		Set<MetaModelFieldOrderDTO> fieldOrders = new TreeSet<MetaModelFieldOrderDTO>();
		List<MetaModelField> fields = model.getFields();
		for (MetaModelField f : fields) {
			// A field takes part in sorting only when both its mode and its sort position are set.
			if (StringUtil.isNotNullOrEmpty(f.getOrderMode()) && StringUtil.isNotNullOrEmpty(f.getOrderSort())) {
				MetaModelFieldOrderDTO fo = new MetaModelFieldOrderDTO();
				fo.setOrderMode(f.getOrderMode());
				fo.setOrderSort(f.getOrderSort());
				fo.setPropertyName(f.getPropertyName());
				fieldOrders.add(fo);
			}
		}

		for (MetaModelFieldOrderDTO fieldOrder : fieldOrders) {

			// Any mode other than "asc" sorts descending.
			if ("asc".equals(fieldOrder.getOrderMode())) {
				// 为树形结构排序
				if (fieldOrder.getOrderMode().equals(model.getParentColumn())) {
					String ParentPropertyName = model.getParentColumnField().getPropertyNameUpper();

					c.addOrder(Order.asc(ParentPropertyName + "." + model.getPrimaryKey()));
				} else {
					c.addOrder(Order.asc(fieldOrder.getPropertyName()));
				}
			} else {
				// 为树形结构排序
				if (fieldOrder.getOrderMode().equals(model.getParentColumn())) {
					String ParentPropertyName = model.getParentColumnField().getPropertyNameUpper();

					c.addOrder(Order.desc(ParentPropertyName + "." + model.getPrimaryKey()));
				} else {
					c.addOrder(Order.desc(fieldOrder.getPropertyName()));
				}

			}
		}
		// Each data view right adds its own condition, and the conditions are ANDed. Passing both
		// creator and own branch restricts the result to rows that meet both.
		if (dataViewRights != null && dataViewRights.length > 0) {
			for (String dvr : dataViewRights) {
				if (MetadataConstants.DATA_VIEW_CREATOR.equals(dvr)) {
					c.add(Restrictions.eq(MetadataConstants.PROP_CREATE_USER,
							UserContext.getUserInfo().getUserId()));
				} else if (MetadataConstants.DATA_VIEW_SELF_BRANCH.equals(dvr)) {
					c.add(Restrictions.eq(MetadataConstants.PROP_BRANCH_NAME,
							UserContext.getUserInfo().getUserOrganId()));
				} else if (MetadataConstants.DATA_VIEW_CHILD_BRANCH.equals(dvr)) {
					// .对本机构数据进行封装
					c.createAlias(MetadataConstants.PROP_BRANCH_NAME, "branch").setFetchMode("branch",
							FetchMode.JOIN);
					// .对子机构数据进行封装
					Disjunction disj = Restrictions.disjunction();
					disj.add(Restrictions.eq(MetadataConstants.PROP_BRANCH_NAME,
							UserContext.getUserInfo().getUserOrganId()));

					String branchPkProp = super.getIdName(Branch.class);
					disj.add(Restrictions
							.eq("branch." + MetadataConstants.PROP_BRANCH_PARENT_BRANCH + "." + branchPkProp,
									UserContext.getUserInfo().getUserOrganId()));

					c.add(disj);
				}
			}
		}
		return c;
	}

	// The model is looked up by class name. It must exist and be unique, otherwise the lookup
	// error is rethrown with a hint to use the model-name overload.
	@Override
	public Page query(Class clazz, Map<String, Object> params, int pageNo, int pageSize, String orderPropName,
			Boolean isAsc) {

		MetaModel model = null;

		try {
			MetaModel example = new MetaModel();
			example.setClassName(clazz.getName());
			model = this.metadataEngine.getMetaModelWithFieldAndView4Console(example);
		} catch (RMPRuntimeException e) {
			e.printStackTrace();
			throw new RMPRuntimeException(
					clazz.getName() + "的元数据信息不存在或不唯一，请使用重载方法Page query(String modelName, Map<String, Object> params,...)");
		}
		// The single sort column and direction are wrapped as one-element arrays for the general
		// query.
		return this.query(model, params, pageNo, pageSize, new String[] { orderPropName }, new Boolean[] { isAsc });

	}

	// Counts rows that share this record's business key values, to detect duplicates. Returns
	// "count" and "bizFieldNames", the labels of the key fields joined by the full-width comma.
	@Override
	public Map<String, Object> getModelDataCount(String modelName, Map<String, String> params) {

		Integer count = 0;

		Class clazz = this.getClassByModelName(modelName);
		MetaModel model = this.metadataEngine.getMetaModelByModelName(modelName);
		String pkName = this.getIdName(clazz);
		Serializable pkValue = params.get(pkName);
		boolean hasBizKey = false;

		Criteria c = super.getCriteria(clazz);
		StringBuffer bizFieldNames = new StringBuffer();//使用者看到的业务主键名称List
		for (MetaModelField field : model.getFields()) {

			// A field is checked only when it is in use and is marked either as a business key or
			// with the flag.
			if (!"1".equals(field.getUseFlag()) || (!"1".equals(field.getIsBizKey()) && !"1".equals(field.getIsFlag()))) {
				// 模型中未开启或不是业务主键，不用查询记录是否重复
				continue;
			}

			String propertyName = field.getPropertyName();
			String propertyType = field.getPropertyType();

			Object value = params.get(propertyName);

			Class propertyTypeClass = BeanUtil.getClass(propertyType);
			try {
				value = MetadataUtils.getAutoCastValue(field, value);
			} catch (java.lang.NumberFormatException e) {
				e.printStackTrace();
				logger.info(e, e);
				// Reached when the cast fails on a number format. The message depends on whether
				// the raw value already has the declared type.
				if (!propertyTypeClass.isAssignableFrom(value.getClass())) {
					throw new RMPRuntimeException(field.getComment() + "输入数据类型不匹配 ");
				} else {
					throw new RMPRuntimeException(model.getComment() + "的" + field.getComment() + "实际输入数据类型不匹配，请检查"
							+ clazz.getName() + "元数据字段配置的属性" + propertyName + "的属性类型是否与实际值一致，" + "属性类型" + propertyType
							+ "，而实际值为" + value);
				}
			} catch (Exception e) {
				logger.info(e, e);
				throw new RMPRuntimeException("接收数据时发生异常：" + e.getMessage());
			}

			// A field that is both a business key and flagged adds the same equality condition
			// twice and is listed twice in the names.
			if ("1".equals(field.getIsBizKey())) {
				c.add(Restrictions.eq(field.getPropertyName(), value));
				bizFieldNames.append("，").append(MessageUtil.getMessage(field.getView().getLabel()));
				hasBizKey = true;
			}
			if ("1".equals(field.getIsFlag())) {
				c.add(Restrictions.eq(field.getPropertyName(), value));
				bizFieldNames.append("，").append(MessageUtil.getMessage(field.getView().getLabel()));
			}

		}

		// With only flagged fields and no business key, nothing is queried and the count stays 0.
		if (hasBizKey) {
			List<Object> list = c.list();
			if (list != null && list.size() > 0) {
				count = list.size();

				//如果只有1条数据，那么有可能将自己查出来了，这时候count要变成0
				if (count == 1) {
					Object bean = list.get(0);
					BeanWrapper beanWrapper = new BeanWrapperImpl(bean);
					if (pkValue != null && !"".equals(pkValue) && pkValue.equals(beanWrapper.getPropertyValue(pkName))) {
						count = 0;
					}
				}
			}

		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("count", count);
		String bizFieldNameStr = "";
		if (bizFieldNames.length() > 0) {
			// Drops the leading separator. For example "，Code，Name" becomes "Code，Name".
			bizFieldNameStr = bizFieldNames.toString().substring(1);//去掉开头的，
		}
		map.put("bizFieldNames", bizFieldNameStr);
		return map;
	}

}
