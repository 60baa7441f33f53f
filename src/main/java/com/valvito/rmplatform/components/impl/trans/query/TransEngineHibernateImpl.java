/*
 * Reads and writes Trans records and their query-condition entries (QueryField) and result-column
 * entries (ListField) using Hibernate Criteria on top of BaseDao. Lookups go through getTransById
 * or a criteria with a join on the related entity. The field listings load each entry's
 * MetaModelField in the same query and sort by viewOrderFlag. For fields whose refType is "2",
 * they attach all rows of the referenced model, located through metadataEngine, so callers can
 * fill dropdowns. metadataEngine must be injected with setMetadataEngine before any method that
 * resolves models or fields is called.
 */
package com.valvito.rmplatform.components.impl.trans.query;

import com.valvito.rmplatform.components.metadata.ListField;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.QueryField;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.Trans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.TransEngine;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class TransEngineHibernateImpl extends BaseDao implements TransEngine{
	
	/**
	 * Resolves model names to MetaModel and field parameters to MetaModelField; it is null until
	 * setMetadataEngine runs.
	 */
	private MetadataEngine metadataEngine;
	
	/** @see com.valvito.rmplatform.components.metadata.engine.TransEngine#getTransById(java.lang.String) */
	@Override
	@SuppressWarnings("unchecked")
	public Trans getTransById(String transId) {
		return (Trans)super.getUnique(Trans.class, "transId", transId);
	}
	
	@Override
	public Trans getTransWithModelById(String transId) {
		Criteria c = super.getCriteria(Trans.class,new Criterion[0]);
		// The join fetch loads the model in the same query as the Trans; uniqueResult gives null
		// when no row matches and throws if more than one does.
		c.createAlias("this.model","model").setFetchMode("model", FetchMode.JOIN);
		c.add(Restrictions.eq("this.transId", transId));
		return (Trans)c.uniqueResult();
	}

	@Override
	public Trans saveTrans(Trans trans) {
		super.insertOrUpdate(trans);
		return trans;
	}

	@Override
	public void removeTrans(String transId) {
		Trans trans = this.getTransById(transId);
		super.remove(trans);
	}

	/** @see com.valvito.rmplatform.components.metadata.engine.TransEngine#getQueryTransByModelName(java.lang.String) */
	@SuppressWarnings("unchecked")
	@Override
	public List<Trans> getQueryTransByModelName(String modelName) {
		// No restriction besides the model is added, so every Trans row of that model is returned
		// whatever its kind.
		MetaModel model = metadataEngine.getMetaModelByModelName(modelName);
		Criteria c = super.getCriteria(Trans.class, new Criterion[0]);
		c.add(Restrictions.eq("this.model", model));
		List<Trans> list = c.list();
		return list;
	}

	@SuppressWarnings("unchecked")
	public List<QueryField> getQueryFieldByTrans(String transId) {
		// The Trans entity is loaded first because the restriction below compares by entity rather
		// than by id string.
		Trans trans = getTransById(transId);
		
		Criteria c = super.getCriteria(QueryField.class, new Criterion[0]);
		c.add(Restrictions.eq("this.trans", trans));
		c.createAlias("this.field", "field").setFetchMode("field", FetchMode.JOIN);
		// Rows with a null viewOrderFlag are placed wherever the database sorts nulls.
		c.addOrder(Order.asc("viewOrderFlag"));
		List<QueryField> list = c.list();
		for(QueryField qf : list){
			MetaModelField field = qf.getField();
			String refType = field.getRefType();
			String refModel = field.getRefModel();
			// Only refType "2" loads reference data; entries with any other value are returned as
			// loaded.
			if("2".equals(refType)){
				
				MetaModel model = metadataEngine.getMetaModelByModelName(refModel);
				String className = model.getClassName();
				// The primary key becomes refModelPkProp below, so a model without one fails the
				// whole call with RMPRuntimeException naming the class.
				if(StringUtil.isNullOrEmpty(model.getPrimaryKey())){
					throw new RMPRuntimeException(className+"对应元数据模型的primaryKey不能为空");
				}
				Class refClazz = BeanUtil.getClass(className);
				// Loads every row of the referenced class with no filter, issuing one query per
				// reference field.
				Criteria cR = super.getCriteria(refClazz, new Criterion[0]);
				List refModelData = cR.list();
				// An empty reference table leaves refModelData as it was.
				if(!refModelData.isEmpty()){
					qf.setRefModelData(refModelData);
				}
				// Set on the entry so its getters return these values instead of falling back to
				// the field's own.
				qf.setRefModelPkProp(model.getPrimaryKey());
				qf.setRefModelNameProp(model.getUniqueNameColumn());
			}
		}
		return list;
	}

	public QueryField saveQueryField(QueryField queryField) {
		super.insertOrUpdate(queryField);
		return queryField;
	}

	@SuppressWarnings("unchecked")
	public List<ListField> getListFieldByTrans(String transId) {
		Trans trans = getTransById(transId);
		
		Criteria c = super.getCriteria(ListField.class, new Criterion[0]);
		c.add(Restrictions.eq("this.trans", trans));
		c.createAlias("this.field", "field").setFetchMode("field", FetchMode.JOIN);
		c.addOrder(Order.asc("viewOrderFlag"));
		List<ListField> list = c.list();
		for(ListField listF : list){
			
			MetaModelField field = listF.getField();
			String refType = field.getRefType();
			String refModel = field.getRefModel();
			if("2".equals(refType)){
				
				MetaModel model = metadataEngine.getMetaModelByModelName(refModel);
				String className = model.getClassName();
				if(StringUtil.isNullOrEmpty(model.getPrimaryKey())){
					throw new RMPRuntimeException(className+"对于元数据模型的primaryKey不能为空");
				}
				Class refClazz = BeanUtil.getClass(className);
				Criteria cR = super.getCriteria(refClazz, new Criterion[0]);
				List refModelData = cR.list();
				if(!refModelData.isEmpty()){
					listF.setRefModelData(refModelData);
				}
				listF.setRefModelPkProp(model.getPrimaryKey());
				listF.setRefModelNameProp(model.getUniqueNameColumn());
			}
		}
		return list;
	}

	public ListField saveListField(ListField listField) {
		super.insertOrUpdate(listField);
		return listField;
	}

	public void addQueryFieldToTrans(String transId, MetaModelField field) {
		// The looked-up trans is attached to the new QueryField, along with the field and its view
		// settings.
		Trans trans = this.getTransById(transId);
		
		QueryField qf = new QueryField();
		// The stored Trans must be a QueryTrans, or the cast throws ClassCastException.
		qf.setTrans((QueryTrans) trans);
		qf.setField(field);
		qf.setQueryMode(field.getQueryMode());
		qf.setDefaultValue(null);
		qf.setLogicType(MetadataConstants.LOGIC_TYPE_AND);
		// field.getView() must be non-null here.
		qf.setViewLabel(field.getView().getLabel());
		qf.setViewType(field.getView().getType());
		qf.setViewSingleFlag("0");
		qf.setViewOrderFlag(null);
		super.insertOrUpdate(qf);
	}

	public void removeQueryFieldToTrans(String transId, String propertyName) {
		// Matches on both trans id and property name through aliases; more than one match makes
		// uniqueResult throw.
		Criteria c = super.getCriteria(QueryField.class, new Criterion[0]);
		c.createAlias("this.trans", "trans").setFetchMode("trans", FetchMode.JOIN);
		c.createAlias("this.field", "field").setFetchMode("field", FetchMode.JOIN);
		c.add(Restrictions.eq("trans.transId", transId));
		c.add(Restrictions.eq("field.propertyName", propertyName));
		QueryField cf = (QueryField) c.uniqueResult();
		super.delete(cf);
	}

	public void setMetadataEngine(MetadataEngine metadataEngine) {
		this.metadataEngine = metadataEngine;
	}

	public void removeListFieldToTrans(String transId, String propertyName) {
		// Same lookup as removeQueryFieldToTrans, against ListField rows.
		Criteria c = super.getCriteria(ListField.class, new Criterion[0]);
		c.createAlias("this.trans", "trans").setFetchMode("trans", FetchMode.JOIN);
		c.createAlias("this.field", "field").setFetchMode("field", FetchMode.JOIN);
		c.add(Restrictions.eq("trans.transId", transId));
		c.add(Restrictions.eq("field.propertyName", propertyName));
		ListField cf = (ListField) c.uniqueResult();
		super.delete(cf);
	}

	/**
	 * pkStrings and queryList are parallel: entry i of pkStrings, "T1|amount", splits into
	 * ["T1","amount"], and "amount" is looked up in changeTrans's model and set on
	 * queryList.get(i). The pipe is escaped because split takes a regex. An entry with no pipe
	 * throws ArrayIndexOutOfBoundsException, and queryList must hold at least pkStrings.length
	 * items.
	 */
	public void saveQueryConditions(String[] pkStrings,
			List<QueryField> queryList, Trans changeTrans) {

		Trans trans = changeTrans;
		
		for(int i=0;i<pkStrings.length;i++){
			String[] transId_fieldPropName = pkStrings[i].split("\\|");
			String fieldPropName = transId_fieldPropName[1];
			
			String modelName = trans.getModel().getModelName();
			Map<String,String> params = new HashMap<String,String>();
			params.put("modelName", modelName);
			params.put("propertyName", fieldPropName);
			MetaModelField field = metadataEngine.getFieldByParams(params);
			// The trans is not set here, so each QueryField keeps the trans it already had.
			QueryField qf = queryList.get(i);
			qf.setField(field);
			super.insertOrUpdate(qf);
		}
	}

	/**
	 * Same pairing as saveQueryConditions, but each ListField is also bound to changeTrans before
	 * saving.
	 */
	public void saveQueryResults(String[] pkResStrings,
			List<ListField> listField, Trans changeTrans) {
		Trans trans = changeTrans;
		for(int i=0;i<pkResStrings.length;i++){
			String[] transId_fieldPropName = pkResStrings[i].split("\\|");
			String fieldPropName = transId_fieldPropName[1];
			
			String modelName = trans.getModel().getModelName();
			Map<String,String> params = new HashMap<String,String>();
			params.put("modelName", modelName);
			params.put("propertyName", fieldPropName);
			MetaModelField field = metadataEngine.getFieldByParams(params);
			ListField qf = listField.get(i);
			qf.setTrans(trans);
			qf.setField(field);
			super.insertOrUpdate(qf);
		}
	}

	public QueryTrans getQueryTransById(String transId) {
		return null;
	}

	public QueryTrans getQueryTransWithModelById(String transId) {
		return null;
	}

}
