/*
 * Stores and reads the metadata of query transactions through Hibernate: a transaction header, its
 * query-condition fields (QueryField) and its result-column fields (ListField). Two native SQL
 * readers list every in-use field of a model, outer-joined to one transaction's field rows, and
 * map each row into a DTO by column alias. The Criteria readers fetch a transaction's fields
 * together with their field, view and transaction rows. For in-use fields that reference another
 * model, they also attach that model's rows and its key and name property names. Saving with
 * fields replaces all child rows, and reordering swaps viewOrderFlag with the neighbouring field.
 * The injected metadataEngine is needed only by the reference-resolving readers.
 */
package com.valvito.rmplatform.components.impl.trans.query;

import com.valvito.rmplatform.components.metadata.ListField;
import com.valvito.rmplatform.components.metadata.ListFieldDTO;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.QueryField;
import com.valvito.rmplatform.components.metadata.QueryFieldDTO;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.Trans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.QueryTransEngine;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.service.Service;
import com.valvito.rmplatform.util.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;

/**
 * 
 * 描述: 元数据查询交易引擎的hibernate引擎实现
 */
public class QueryTransEngineHbnImpl extends BaseDao implements QueryTransEngine {

	/** 元数据引擎接口 */
	private MetadataEngine metadataEngine;

	public List<QueryTrans> getQueryTrans_XmlByModelName(String modelName) {
		return null;
	}

	public QueryTrans saveQueryTransWithMenuGen(QueryTrans trans) {
		return null;
	}

	public String saveQueryTransWithFieldsOrderFlag(Map<String, String> params) {
		return null;
	}

	/**
	 * 通过模型名称和查询交易id获得查询字段视图列表
	 * 
	 * @param modelName
	 * @param queryTransId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<QueryFieldDTO> getQueryFieldDTO(String modelName, String queryTransId) {
		// Starts from every in-use field of the named model, so the result has one row per field,
		// whether or not the transaction uses it. For example, a model with 5 in-use fields, 2 of
		// them in the transaction, yields 5 rows, and 3 of them carry null uuid, queryMode and the
		// other qf columns.
		StringBuffer buff = new StringBuffer();
		buff.append("select m.modelname_ modelName, ");
		buff.append("qf.uuid uuid, ");
		buff.append("t.propertyname_ propertyName, ");
		buff.append("t.comment_ fieldComment, ");
		buff.append("v.type_ fieldViewType, ");
		buff.append("coalesce(qf.view_label_, v.label_) viewLabel, ");
		buff.append("qt.trans_id_ transId, ");
		buff.append("qf.view_type_ viewType, ");
		buff.append("qf.query_mode_ queryMode, ");
		buff.append("qf.view_order_flag_ viewOrderFlag, ");
		buff.append("qf.default_value_ defaultValue, ");
		buff.append("qf.logic_type_ logicType, ");
		buff.append("qf.view_label_ viewLabel, ");
		buff.append("qf.view_width_ viewWidth, ");
		buff.append("qf.view_cssclass_ viewCssClass, ");
		buff.append("qf.view_single_flag_ viewSingleFlag ");
		buff.append("from sys_meta_table_fields t ");
		buff.append("join sys_meta_tables m ");
		buff.append("on t.modeluuid_ = m.uuid ");
		buff.append("join sys_meta_table_fields_view v ");
		buff.append("on t.view_ = v.uuid ");
		buff.append("left outer join sys_meta_queryfield qf ");
		// The transaction filter sits in the ON clause rather than WHERE, so fields without a
		// query field for this transaction survive the outer join; moved into WHERE it would drop
		// them.
		buff.append("on t.uuid = qf.field_uuid_ and qf.trans_uuid_= :queryTransId ");
		// qt is reached through qf, so transId is null on every row whose field has no query field
		// in this transaction.
		buff.append("left join sys_meta_querytrans qt ");
		buff.append("on qf.trans_uuid_ = qt.uuid ");
		buff.append("where t.useFlag_= '1' ");
		buff.append("and m.modelname_= :modelName ");
		buff.append("order by qf.view_order_flag_ asc ");

		// Every alias listed here must match a QueryFieldDTO property name, since aliasToBean sets
		// values by alias. viewLabel is selected twice, first as the query field's label falling back
		// to the field view label, then from qf, and registered twice.
		Query query = super.getSession().createSQLQuery(buff.toString())
				.addScalar("modelName")
				.addScalar("propertyName")
				.addScalar("uuid")
				.addScalar("fieldViewType")
				.addScalar("fieldComment")
				.addScalar("transId")
				.addScalar("viewType")
				.addScalar("queryMode")
				.addScalar("viewOrderFlag", Hibernate.INTEGER)
				.addScalar("defaultValue")
				.addScalar("logicType")
				.addScalar("viewLabel")
				.addScalar("viewWidth")
				.addScalar("viewCssClass")
				.addScalar("viewSingleFlag")
				.addScalar("viewLabel");
		// Both named parameters must be bound before list(); the SQL uses each of them exactly
		// once.
		query.setString("queryTransId", queryTransId);
		query.setString("modelName", modelName);
		// aliasToBean creates one QueryFieldDTO per row and sets each property from the scalar
		// with the same alias, so the returned list holds DTOs, not entities.
		query.setResultTransformer(Transformers.aliasToBean(QueryFieldDTO.class));
		return query.list();
	}

	/**
	 * 通过模型名称和查询交易id获得查询结果视图列表
	 * 
	 * @param modelName
	 * @param transId
	 *            查询交易ID
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<ListFieldDTO> getListFieldDTO(String modelName, String transId) {
		// Same shape as getQueryFieldDTO, but it outer-joins sys_meta_listfield for the result
		// columns. It yields one row per in-use field of the model, with null lf columns where the
		// transaction has no list field for it.
		StringBuffer buff = new StringBuffer();
		buff.append("select m.modelname_ modelName, ");
		buff.append("t.propertyname_ propertyName, ");
		buff.append("lf.uuid uuid, ");
		buff.append("coalesce(lf.view_label_, v.label_) viewLabel, ");
		buff.append("v.type_ fieldViewType, ");
		buff.append("lf.edit_flag_ editFlag, ");
		buff.append("lf.view_type_ viewType, ");
		buff.append("t.comment_ fieldComment, ");
		buff.append("lf.distinct_flag_ distinctFlag, ");
		buff.append("lf.group_flag_ groupFlag, ");
		buff.append("lf.order_mode_ orderMode, ");
		buff.append("lf.view_width_ viewWidth, ");
		buff.append("lf.view_order_flag_ viewOrderFlag ");
		buff.append("from sys_meta_table_fields t ");
		buff.append("join sys_meta_tables m ");
		buff.append("on t.modeluuid_ = m.uuid ");
		buff.append("join sys_meta_table_fields_view v ");
		buff.append("on t.view_ = v.uuid ");
		buff.append("left outer join sys_meta_listfield lf ");
		// As in the query-field reader, the transaction condition belongs to the join, which keeps
		// fields that have no list field for this transaction.
		buff.append("on t.uuid =lf.field_uuid_ and lf.trans_uuid_= :transId ");
		buff.append("left join sys_meta_querytrans qt ");
		buff.append("on lf.trans_uuid_ = qt.uuid ");
		buff.append("where t.useFlag_= '1' ");
		buff.append("and m.modelname_= :modelName ");
		buff.append("order by lf.view_order_flag_ asc ");

		// Scalars registered without a type take the type the JDBC driver reports. viewOrderFlag
		// is read as Integer, and every alias must name a ListFieldDTO property for aliasToBean to
		// set it.
		Query query = super.getSession().createSQLQuery(buff.toString())
				.addScalar("modelName")
				.addScalar("propertyName")
				.addScalar("fieldComment")
				.addScalar("distinctFlag").addScalar("distinctFlag")
				.addScalar("uuid")
				.addScalar("groupFlag")
				.addScalar("orderMode")
				.addScalar("viewWidth")
				.addScalar("viewOrderFlag", Hibernate.INTEGER)
				.addScalar("viewLabel")
				.addScalar("viewType")
				.addScalar("editFlag")
				.addScalar("fieldViewType");
		query.setString("transId", transId);
		query.setString("modelName", modelName);
		query.setResultTransformer(Transformers.aliasToBean(ListFieldDTO.class));
		return query.list();
	}

	public Page getQueryTransAll(Map<String, String> params, int pageNo, int pagesize) {
		return null;
	}

	/**
	 * 保存query交易,仅含抬头
	 * 
	 * @param trans
	 * @return
	 */
	public QueryTrans saveQueryTrans(QueryTrans trans) {
		// 先按模型名称重新查找并设置model
		MetaModel model = trans.getModel();
		// Replaces the incoming model with the persistent MetaModel found by modelName, so the
		// saved header points at a managed row. trans.getModel() must be non-null, and if no model
		// has that name the header is saved with a null model.
		model = (MetaModel) super.getUnique(MetaModel.class, "modelName", model.getModelName());
		trans.setModel(model);

		// 插入或更新交易
		super.insertOrUpdate(trans);
		return trans;
	}

	/**
	 * 根据交易ID,删除交易
	 * 
	 * @param transId
	 */
	public void removeQueryTransById(String transId) {
		// If no row matches, getUnique answers null and reading its uuid below throws.
		QueryTrans qt = (QueryTrans) super.getUnique(QueryTrans.class, "transId", transId);
		// its conditions and columns go first: they refer to it
		super.bulkUpdate("delete from QueryField qf where qf.trans.uuid=?", new Object[] { qt.getUuid() });
		super.bulkUpdate("delete from ListField lf where lf.trans.uuid=?", new Object[] { qt.getUuid() });
		// The header is deleted only after both bulk deletes have removed every child row that
		// points at its uuid.
		super.delete(qt);
	}

	/**
	 * 根据交易ID获得listField
	 * 
	 * @param transId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<ListField> getListFieldByTrans(String transId) {
		// field, field.view and trans are aliased and join-fetched in one query, so the loop below
		// reads them without further loads. A null or empty transId adds no restriction and
		// returns the list fields of every transaction. The query is marked cacheable.
		Criteria c = super.getCriteria(ListField.class);
		c.createAlias("field", "field").setFetchMode("field",
				FetchMode.JOIN);
		c.createAlias("field.view", "view").setFetchMode("view",
				FetchMode.JOIN);
		c.createAlias("trans", "trans").setFetchMode("trans", FetchMode.JOIN);
		if (StringUtil.isNotNullOrEmpty(transId)) {
			c.add(Restrictions.eq("trans.transId", transId));
		}
		c.setCacheable(true);
		List<ListField> list = c.list();

		// 处理下拉框等复杂类型字段
		for (ListField listF : list) {
			MetaModelField field = listF.getField();
			// Only fields with useFlag "1" and refType "2" are touched; every other list field is
			// returned as loaded.
			if ("1".equals(field.getUseFlag())) {// 是有效字段
				String refType = field.getRefType();
				String refModel = field.getRefModel();
				if ("2".equals(refType)) {// 是引用模型
					// Needs metadataEngine to be injected. A referenced model without a primary
					// key aborts the whole call with RMPRuntimeException, before any data is
					// loaded for that field.
					MetaModel model = this.metadataEngine.getMetaModelByModelName(refModel);
					String className = model.getClassName();
					if (StringUtil.isNullOrEmpty(model.getPrimaryKey())) {
						throw new RMPRuntimeException(className + "对于元数据模型的primaryKey不能为空");
					}

					// Any failure while loading the class or its rows is printed and swallowed.
					// The field still gets its key and name property names below, just without
					// refModelData, and an empty result also leaves refModelData unset.
					try {
						Class refClazz = BeanUtil.getClass(className);
						Service service = (Service) ContextHolder.getBean("baseService");
						List refModelData = service.findAll(refClazz);
						if (!refModelData.isEmpty()) {
							listF.setRefModelData(refModelData);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					listF.setRefModelPkProp(model.getPrimaryKey());
					listF.setRefModelNameProp(model.getUniqueNameColumn());
				}
			}
		}
		// The returned order comes from ListField's own natural ordering, not from the criteria
		// query.
		Collections.sort(list);
		return list;
	}

	/**
	 * 根据交易ID获得queryField
	 * 
	 * @param transId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<QueryField> getQueryFieldByTrans(String transId) {
		// Same fetch plan and transId rule as getListFieldByTrans: with no transId, query fields
		// of all transactions come back.
		Criteria c = super.getCriteria(QueryField.class);
		c.createAlias("field", "field").setFetchMode("field",
				FetchMode.JOIN);
		c.createAlias("field.view", "view").setFetchMode("view",
				FetchMode.JOIN);
		c.createAlias("trans", "trans").setFetchMode("trans", FetchMode.JOIN);

		// 筛选特定的交易
		if (StringUtil.isNotNullOrEmpty(transId)) {
			c.add(Restrictions.eq("trans.transId", transId));
		}
		c.setCacheable(true);
		List<QueryField> queryFields = c.list();

		// 处理引用字段<下拉框>(要查出该模型所对应的相应数据)
		for (QueryField qf : queryFields) {
			MetaModelField field = qf.getField();
			if ("1".equals(field.getUseFlag())) {// 是有效字段
				String refType = field.getRefType();
				String refModelName = field.getRefModel();
				if ("2".equals(refType)) {// 是引用模型
					MetaModel refModel = this.metadataEngine.getMetaModelByModelName(refModelName);
					String className = refModel.getClassName();
					if (StringUtil.isNullOrEmpty(refModel.getPrimaryKey())) {
						throw new RMPRuntimeException(className + "对应元数据模型的primaryKey不能为空");
					}
					// Unlike the list-field reader, rows of the referenced model are loaded only
					// for the select view type, and loading errors here propagate. The combotree
					// type gets only the key and name property names, and other view types get
					// nothing. A reference field must have a non-null view type.
					if (qf.getViewType().equals(MetadataConstants.FIELD_VIEW_TYPE_SELECT)) {
						Service service = (Service) ContextHolder.getBean("baseService");
						Class refClazz = BeanUtil.getClass(className);
						List refModelData = service.findAll(refClazz);
						if (!refModelData.isEmpty()) {
							qf.setRefModelData(refModelData);
						}
						qf.setRefModelPkProp(refModel.getPrimaryKey());
						qf.setRefModelNameProp(refModel.getUniqueNameColumn());
					} else if (qf.getViewType().equals(MetadataConstants.FIELD_VIEW_TYPE_COMBOTREE)) {
						qf.setRefModelPkProp(refModel.getPrimaryKey());
						qf.setRefModelNameProp(refModel.getUniqueNameColumn());
					}
				}
			}
		}
		// Sorted by QueryField's natural ordering before returning.
		Collections.sort(queryFields);
		return queryFields;
	}

	/**
	 * 获取某一模型所有交易的抬头
	 * 
	 * @param modelName
	 */
	@SuppressWarnings("unchecked")
	public List<QueryTrans> getQueryTransByModelName(String modelName) {
		// A null or empty modelName adds no restriction, so every transaction header is returned,
		// with its model join-fetched.
		Criteria c = super.getCriteria(QueryTrans.class);
		c.createAlias("model", "model").setFetchMode("model", FetchMode.JOIN);
		if (StringUtil.isNotNullOrEmpty(modelName)) {
			c.add(Restrictions.eq("model.modelName", modelName));
		}
		c.setCacheable(true);
		return c.list();
	}

	/**
	 * 校验交易ID的唯一性
	 * 
	 * @param trans
	 * @return
	 */
	public boolean getQueryTransEstimateById(QueryTrans trans) {
		// Delegates the uniqueness test on transId to BaseDao.isUnique and passes its answer
		// through.
		return super.isUnique(QueryTrans.class, trans, "transId");
	}

	/**
	 * 只获取查询交易的抬头
	 * 
	 * @param transId
	 * @return
	 */
	public QueryTrans getQueryTransOnlyById(String transId) {
		// Any exception from the lookup, including more than one row with the same transId, is
		// rethrown as a RuntimeException reporting a duplicate transaction id. The original cause
		// is not kept.
		try {
			return (QueryTrans) super.getUnique(QueryTrans.class, "transId", transId);
		} catch (Exception e) {
			throw new RuntimeException("交易编号重复");
		}
	}

	public QueryTrans getQueryTransWithModelAndFieldsById(String transId) {
		return null;
	}

	/**
	 * 获取查询交易的抬头
	 * 
	 * @param transId
	 * @return
	 */
	public QueryTrans getQueryTransWithModelById(String transId) {
		// Same lookup as getQueryTransOnlyById, but exceptions from getUnique reach the caller
		// unchanged.
		return (QueryTrans) super.getUnique(QueryTrans.class, "transId", transId);
	}

	public void removeListFieldByTransId(String transId, String propertyName) {
	}

	public void removeQueryFieldByTransId(String transId, String propertyName) {

	}

	public void saveQueryResults(String[] pkResStrings, List<ListField> listField, Trans changeTrans) {

	}

	public void saveQueryConditions(String[] pkStrings, List<QueryField> QueryList, Trans changeTrans) {

	}

	public List<QueryTrans> getQueryTransByTransName(String transName) {
		return null;
	}

	/**
	 * 保存查询交易和查询字段交易和查询结果字段
	 * 
	 */
	public void saveQueryTransWithFields(QueryTrans trans) {
		// 先将当前的删除掉
		super.bulkUpdate("delete from QueryField qf where qf.trans.uuid=?", new Object[] { trans.getUuid() });
		// Both child tables are cleared by the transaction's uuid before saving, so the
		// transaction's current lists fully replace what was stored. A field missing from the
		// lists is gone afterwards.
		super.bulkUpdate("delete from ListField lf where lf.trans.uuid=?", new Object[] { trans.getUuid() });

		// The header is saved before the children, and each child is given this header through
		// setTrans before its own save.
		super.insertOrUpdate(trans);

		List<QueryField> queryFields = trans.getQueryFields();
		List<ListField> listFields = trans.getListFields();
		// A null or empty list is skipped, which leaves the transaction with no fields of that
		// kind after the deletes above.
		if (StringUtil.isNotNullOrEmpty(queryFields)) {
			for (QueryField qf : queryFields) {
				qf.setTrans(trans);
				super.insertOrUpdate(qf);
			}
		}
		if (StringUtil.isNotNullOrEmpty(listFields)) {
			for (ListField lf : listFields) {
				lf.setTrans(trans);
				super.insertOrUpdate(lf);
			}
		}
	}

	/**
	 * 与相邻字段交换查询字段或查询结果字段的顺序
	 * 
	 * @param uuid
	 * @param orderFlag
	 * @param transId
	 * @param isUpFlag
	 * @param ObjectName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String saveQueryTransWithFieldsOrder(String uuid, String orderFlag, String transId,
			boolean isUpFlag, String ObjectName) {
		// orderFlag must parse as an integer, or NumberFormatException is thrown before anything
		// changes. The swap first moves the neighbour in the same transaction, then moves the
		// field found by uuid, whose order is read from the database rather than taken from
		// orderFlag. Example moving up: A=1, B=2, C=3; moving C (orderFlag 3) finds B at 2, sets B
		// to 3, then sets C to 2.
		Integer oldOrder = Integer.valueOf(orderFlag);
		// ObjectName picks the entity. A value other than "QueryField" or "ListField" matches
		// neither chain and the method returns "" without changes.
		if (isUpFlag && ObjectName.equals("QueryField")) {// 向上交换
			Criteria c = super.getCriteria(QueryField.class);
			c.createAlias("trans", "trans").setFetchMode("trans", FetchMode.JOIN);
			c.add(Restrictions.eq("viewOrderFlag", oldOrder - 1));
			c.add(Restrictions.eq("trans.transId", transId));
			List<QueryField> list = c.list();
			try {
				// If no field has the order just above, next() throws NoSuchElementException and
				// "noUp" is returned with nothing changed. If several share that order, only the
				// first is moved.
				QueryField queryField = list.iterator().next();// 改变前一个条件的顺序,在前一个顺序+1
				Integer orderflag = queryField.getViewOrderFlag();
				queryField.setViewOrderFlag(orderflag + 1);
				super.save(queryField);
				super.evict(queryField);
			} catch (Exception e) {
				return "noUp";// 不存在上一个顺序的条件
			}
			// The current field is looked up by uuid alone. The uuid must exist, because the
			// neighbour has already been saved when this lookup runs.
			Criteria qf = super.getCriteria(QueryField.class);
			qf.add(Restrictions.eq("uuid", uuid));
			QueryField queryfield = (QueryField) qf.uniqueResult();// 改变当前字段顺序,在当前顺序-1
			Integer currentorderflag = queryfield.getViewOrderFlag();
			queryfield.setViewOrderFlag(currentorderflag - 1);
			super.save(queryfield);
			super.evict(queryfield);

		} else if (ObjectName.equals("QueryField")) {// 向下交换
			Criteria c = super.getCriteria(QueryField.class);
			c.createAlias("trans", "trans").setFetchMode("trans", FetchMode.JOIN);
			c.add(Restrictions.eq("viewOrderFlag", oldOrder + 1));
			c.add(Restrictions.eq("trans.transId", transId));
			List<QueryField> list = c.list();
			try {
				QueryField queryField = list.iterator().next();// 改变后一个条件的顺序,在后一个顺序-1
				Integer orderflag = queryField.getViewOrderFlag();
				queryField.setViewOrderFlag(orderflag - 1);
				super.save(queryField);
				super.evict(queryField);
			} catch (Exception e) {
				return "noDown";// 不存在下一个顺序的条件
			}
			Criteria qf = super.getCriteria(QueryField.class);
			qf.add(Restrictions.eq("uuid", uuid));
			QueryField queryfield = (QueryField) qf.uniqueResult();// 改变当前字段顺序,在当前顺序+1
			Integer currentorderflag = queryfield.getViewOrderFlag();
			queryfield.setViewOrderFlag(currentorderflag + 1);
			super.save(queryfield);
			super.evict(queryfield);
		}

		// A separate if, not an else: the ListField swap follows the same steps and return codes
		// as the QueryField one, applied to result columns.
		if (isUpFlag && ObjectName.equals("ListField")) {// 向上交换
			Criteria c = super.getCriteria(ListField.class);
			c.createAlias("trans", "trans").setFetchMode("trans", FetchMode.JOIN);
			c.add(Restrictions.eq("viewOrderFlag", oldOrder - 1));
			c.add(Restrictions.eq("trans.transId", transId));
			List<ListField> list = c.list();
			try {
				ListField listField = list.iterator().next();// 改变前一个条件的顺序,在前一个顺序+1
				Integer orderflag = listField.getViewOrderFlag();
				listField.setViewOrderFlag(orderflag + 1);
				super.save(listField);
				super.evict(listField);
			} catch (Exception e) {
				return "noUp";// 不存在上一个顺序的条件
			}
			Criteria lf = super.getCriteria(ListField.class);
			lf.add(Restrictions.eq("uuid", uuid));
			ListField queryfield = (ListField) lf.uniqueResult();// 改变当前字段顺序,在当前顺序-1
			Integer currentorderflag = queryfield.getViewOrderFlag();
			queryfield.setViewOrderFlag(currentorderflag - 1);
			super.save(queryfield);
			super.evict(queryfield);

		} else if (ObjectName.equals("ListField")) {// 向下交换
			Criteria c = super.getCriteria(ListField.class);
			c.createAlias("trans", "trans").setFetchMode("trans", FetchMode.JOIN);
			c.add(Restrictions.eq("viewOrderFlag", oldOrder + 1));
			c.add(Restrictions.eq("trans.transId", transId));
			List<ListField> list = c.list();
			try {
				ListField queryField = list.iterator().next();// 改变后一个条件的顺序,在后一个顺序-1
				Integer orderflag = queryField.getViewOrderFlag();
				queryField.setViewOrderFlag(orderflag - 1);
				super.save(queryField);
				super.evict(queryField);
			} catch (Exception e) {
				return "noDown";// 不存在下一个顺序的条件
			}
			Criteria lf = super.getCriteria(ListField.class);
			lf.add(Restrictions.eq("uuid", uuid));
			ListField listField = (ListField) lf.uniqueResult();// 改变当前字段顺序,在当前顺序+1
			Integer currentorderflag = listField.getViewOrderFlag();
			listField.setViewOrderFlag(currentorderflag + 1);
			super.save(listField);
			super.evict(listField);
		}
		// An empty string tells the caller that the swap was done, or that ObjectName matched
		// neither entity.
		return "";
	}

	/**
	 * IoC注入
	 * 
	 * @param metadataEngine
	 */
	public void setMetadataEngine(MetadataEngine metadataEngine) {
		// Set through setter injection. It must be set before getListFieldByTrans or
		// getQueryFieldByTrans meets a reference field.
		this.metadataEngine = metadataEngine;
	}

	public void removeListFieldToTrans(String transId, String propertyName) {

	}

	public void removeQueryFieldToTrans(String transId, String propertyName) {

	}
}
