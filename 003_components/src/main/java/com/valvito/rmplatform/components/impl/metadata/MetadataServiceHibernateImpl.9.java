package com.valvito.rmplatform.components.impl.metadata;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.QueryTransEngine;
import com.valvito.rmplatform.components.metadata.service.MetadataService;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.util.StringUtil;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.springframework.beans.BeanWrapperImpl;

public class MetadataServiceHibernateImpl extends BaseDao implements MetadataService {


	private MetadataEngine metadataEngine;
	private QueryTransEngine queryTransEngine;

	public void setQueryTransEngine(QueryTransEngine queryTransEngine) {
		this.queryTransEngine = queryTransEngine;
	}

	@SuppressWarnings({ "rawtypes" })
	static Map<String, Object> queryForMap(String sql, Object[] params) throws Exception {

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		ResultSetMetaData rsmd = rs.getMetaData();
		int count = rsmd.getColumnCount();
		String[] colNames = new String[count];
		for (int i = 1; i <= count; i++) {
			// Column labels are used, so SQL aliases become the map keys.
			colNames[i - 1] = rsmd.getColumnLabel(i);
		}
		Map<String, Object> data = null;
		// Each row replaces the previous map, so only the last row is returned. If the query
		// yields no rows, the result is null.
		while (rs.next()) {
			data = new HashMap<String, Object>();
			for (int i = 0; i < colNames.length; i++) {
				data.put(colNames[i], rs.getObject(colNames[i]));
			}
		}
		return data;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List getComboxGridData(String modeName, Map<String, String> params, String orderProp, boolean isAsc) {
		List result = null;
		params.keySet();
		Class clazz = this.getClassByModelName(modeName);
		Criteria c = super.getCriteria(clazz, new Criterion[] {});

		// Projections are added in a fixed order: key, then name, then the second name. Hibernate
		// returns an Object[] per row when more than one is set, and a plain value when only one
		// is.
		ProjectionList p = Projections.projectionList();
		if (StringUtil.isNotNullOrEmpty(params.get("refModelPkProp"))) {
			p.add(Projections.property(params.get("refModelPkProp")));
		}

		if (StringUtil.isNotNullOrEmpty(params.get("refModelNameProp"))) {
			p.add(Projections.property(params.get("refModelNameProp")));
		}
		if (StringUtil.isNotNullOrEmpty(params.get("refModelNameProp1"))) {
			p.add(Projections.property(params.get("refModelNameProp1")));
		}

		c.setProjection(p);

		// With a null orderProp, no ordering is applied and row order is left to the database.
		if (orderProp != null) {
			if (isAsc) {
				c.addOrder(Order.asc(orderProp));
			} else {
				c.addOrder(Order.desc(orderProp));
			}
		}

		result = c.list();
		return result;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean checkPermission(Class clazz, Serializable pkValue) {

		// An empty key or a missing row grants access, since there is no existing record whose
		// owner could be checked.
		if (StringUtil.isNullOrEmpty(pkValue)) {
			return true;
		}
		MetaModel model = this.metadataEngine.getMetaModelByClass(clazz);
		String pkName = model.getPrimaryKey();
		Object bean = super.getUnique(clazz, pkName, pkValue);
		if (bean == null) {
			return true;
		}
		BeanWrapperImpl beanWrapper = new BeanWrapperImpl(bean);
		boolean value = true;

		List<MetaModelField> fieldList = model.getFields();
		for (MetaModelField field : fieldList) {
			if ("1".equals(field.getUseFlag()) && "1".equals(field.getAutogenFlag())) {
				if (MetadataConstants.AUTOGEN_TYPE_CREATE_USER.equals(field.getAutogenType())) {
					String propertyName = field.getPropertyName();
					Object createUser = beanWrapper.getPropertyValue(propertyName);
					if (StringUtil.isNotNullOrEmpty(createUser)) {
						// 检测当前用户是否为创建人
						value = (UserContext.getUserInfo().getUsername().equals(createUser));
					}
				}
			}
		}
		return value;
	}

}
