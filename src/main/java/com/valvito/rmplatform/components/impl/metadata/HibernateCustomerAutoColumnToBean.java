/*
 * Turns each native SQL result row into either a Map or a new instance of the target class. For
 * Map targets, every column alias becomes a camel-case key and the keys keep column order. For
 * bean targets, aliases are matched to writable properties regardless of case and underscores, and
 * null cells or columns without a matching property are skipped. transformList hands back the list
 * it receives.
 */
package com.valvito.rmplatform.components.impl.metadata;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.transform.ResultTransformer;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 原生SQL结果转换器：按列名把每行数据填充到指定类的对象中
 * 列名USER_NAME对应属性userName（忽略大小写和下划线），没有对应属性的列（如分页的ROWNUM_）被忽略；
 * 目标类为Map时返回以属性名为键的Map
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class HibernateCustomerAutoColumnToBean implements ResultTransformer {

	private static final long serialVersionUID = 1L;

	private final Class beanClass;

	public HibernateCustomerAutoColumnToBean(Class beanClass) {
		this.beanClass = beanClass;
	}

	public Object transformTuple(Object[] tuple, String[] aliases) {
		// Map or any subtype, such as HashMap, selects the map path; the LinkedHashMap keeps the
		// order of the select list.
		if (Map.class.isAssignableFrom(beanClass)) {
			Map row = new LinkedHashMap();
			for (int i = 0; i < aliases.length; i++) {
				row.put(toPropertyName(aliases[i]), tuple[i]);
			}
			return row;
		}
		Object bean;
		try {
			// The class needs an accessible no-argument constructor; any failure to instantiate is
			// rethrown as HibernateException.
			bean = beanClass.newInstance();
		} catch (Exception e) {
			throw new HibernateException("无法实例化" + beanClass.getName(), e);
		}
		BeanWrapper wrapper = new BeanWrapperImpl(bean);
		Map<String, String> props = new HashMap<String, String>();
		for (PropertyDescriptor pd : wrapper.getPropertyDescriptors()) {
			if (wrapper.isWritableProperty(pd.getName())) {
				// Maps the lower-cased name to the real name, e.g. username to userName, so alias
				// USER_NAME, stripped and lower-cased to username, finds it.
				props.put(pd.getName().toLowerCase(), pd.getName());
			}
		}
		for (int i = 0; i < aliases.length; i++) {
			String prop = props.get(aliases[i].replace("_", "").toLowerCase());
			// Skipping null cells leaves the property at the value the new instance already had.
			if (prop != null && tuple[i] != null) {
				wrapper.setPropertyValue(prop, tuple[i]);
			}
		}
		return bean;
	}

	public List transformList(List collection) {
		return collection;
	}

	/** USER_NAME -> userName */
	private static String toPropertyName(String column) {
		StringBuilder sb = new StringBuilder();
		boolean upper = false;
		for (char ch : column.toLowerCase().toCharArray()) {
			if (ch == '_') {
				// An underscore capitalises the next letter only once some text has been written:
				// _ID gives id, and USER__NAME gives userName; a trailing underscore is simply
				// dropped.
				upper = sb.length() > 0;
			} else {
				sb.append(upper ? Character.toUpperCase(ch) : ch);
				upper = false;
			}
		}
		return sb.toString();
	}
}
