package com.valvito.rmplatform.components.impl.metadata;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngineFactory;
import com.valvito.rmplatform.components.metadata.service.MetadataService;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.StringUtil;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Hibernate criteria-based implementation of the metadata service: lookups for
 * model objects and tree structures.
 */
public class MetadataServiceHibernateImpl extends BaseDao implements MetadataService {

	private MetadataEngine metadataEngine;

	/**
	 * Builds one criteria query on the model's class and returns the matches. A condition is added
	 * only for a field whose use flag is "1" and whose property name equals filterName. If no such
	 * field exists, every row of the class is returned.
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List<Object> getModelsObject(String modelName, String filterName 	,String filterValue,String queryMode ){
		MetaModel model = getMetaModel(modelName);
		Class refModelClass = BeanUtil.getClass(model.getClassName());
		
		 Criteria criteria = getCriteria(refModelClass);
		Object value = (Object)filterValue;
		// 对字段符合条件的进行查询
		List<MetaModelField> fields = metadataEngine.getFieldUsedByModel(model);
		for (MetaModelField field : fields) {
			if ("1".equals(field.getUseFlag())) {
				String fieldName = field.getPropertyName();
				if(!StringUtil.isNullOrEmpty(fieldName)&&fieldName.equals(filterName)){
					if(null!=filterValue&&StringUtil.isNotNullOrEmpty(filterValue.trim())){
						String propertyType=field.getPropertyType();
						String refType=field.getRefType();
						// A ref type of "2" marks a field that points to another model. Any other
						// ref type is treated as a plain property.
						if(!"2".equals(refType)){
							
							Class propertyTypeClass=BeanUtil.getClass(propertyType);
							
							// Converts the text filter value to the field's declared type, so that
							// equality compares like types.
							value= MetadataUtils.getAutoCastValue(field, filterValue);
							
							// The three ilike modes are case-insensitive and accept only String
							// properties. Any other property type fails instead of being silently
							// matched.
							if(MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)){
								criteria.add(Restrictions.eq(filterName, value));
							}else if(MetadataConstants.QUERY_MODE_ANYWHERE.equals(queryMode)){
								if(propertyTypeClass.equals(String.class)){
									criteria.add(Restrictions.ilike(filterName,value.toString(),MatchMode.ANYWHERE));
								}else{
									throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
								}
								
							}else if(MetadataConstants.QUERY_MODE_START.equals(queryMode)){
								if(propertyTypeClass.equals(String.class)){
									criteria.add(Restrictions.ilike(filterName,value.toString(),MatchMode.START));
								}else{
									throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
								}
							}else if(MetadataConstants.QUERY_MODE_END.equals(queryMode)){
								if(propertyTypeClass.equals(String.class)){
									criteria.add(Restrictions.ilike(filterName,value.toString(),MatchMode.END));
								}else{
									throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
								}
							}else if(MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)){
								if(propertyTypeClass.equals(String.class)){
									throw new RMPRuntimeException("字符串类型属性，不能做区域查询");
								}
							}
						}else{
							//字段为外键的查询
							if(MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)){
								//注意：外键字段只允许精确查询
								if(value instanceof String||value instanceof Long||value instanceof Integer){
									
										String refModelPkPropName =null;
										Class refModelPkPropTypeClazz=null;
									 	String refModelName = field.getRefModel();
									 	MetaModel refModel = metadataEngine.getMetaModelByModelName(refModelName);
									 	String refModelClassName = refModel.getClassName();
									 	Class refClazz = BeanUtil.getClass(refModelClassName);
									 	
    									// When the mapping names a key property on the referenced
    									// model, the value is compared against that property
    									// rather than the referenced model's identifier.
    									if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())){
											//根据映射关系指定外键表的主键属性
    										refModelPkPropName = field.getRefModelPkProp();
    										// Looks up the type of the named property on the
    										// referenced class, so that the filter text can be
    										// cast to it.
    										refModelPkPropTypeClazz = super.getPropertyType(refClazz, refModelPkPropName);
											Object refModelPkPropValue = MetadataUtils.getAutoCastValue(refModelPkPropTypeClazz, value);
											// Comparing a property of the associated entity needs
											// a join. The alias has the same name as the property,
											// so later paths through it resolve.
											criteria.createAlias("this."+filterName, filterName).setFetchMode(filterName, FetchMode.JOIN);
											criteria.add(Restrictions.eq("this."+filterName+"."+refModelPkPropName, refModelPkPropValue));
										}else{
											//根据外键字段所在对象中的外键关联属性表的主键id
											refModelPkPropName =refModel.getPrimaryKey();
											// The referenced model's identifier type drives the
											// cast.
											refModelPkPropTypeClazz =super.getIdPropType(refClazz);
											Object refModelPkPropValue = MetadataUtils.getAutoCastValue(refModelPkPropTypeClazz, value);
											// Only the referenced identifier is compared here, so
											// no alias is created on this path.
											criteria.add(Restrictions.eq("this."+filterName+"."+refModelPkPropName, refModelPkPropValue));
										}
									
								
								}else{
									//外键字段的查询，直接是外键关联属性的查询
									criteria.createAlias("this."+filterName, filterName).setFetchMode(filterName, FetchMode.JOIN);
									// Compares the associated property itself against the value
									// through the alias.
									criteria.add(Restrictions.eq(filterName, value));
								}
								
							}else{
								// Referencing fields accept only EXACT mode. Any other configured
								// mode stops the query with an exception.
								throw new RMPRuntimeException(model.getClassName()+"."+filterName+"属性关联外键表，field的默认查询模式只能配置为EXACT精确查询");
							
							
						}
							
					}
				}else{
							// A matching field with a null or blank filter value is not ignored.
							// It becomes an IS NULL condition on that property.
							criteria.add(Restrictions.isNull(filterName));
				}
				}
			}
		}
		// Alias joins on many-valued paths can return the same root entity in several rows. This
		// transformer collapses them so each entity appears once.
		criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);	
		List list  = criteria.list();
		return list; 
	}

	/**
	 * 根据过滤条件查询多层级树形结构的子结构数据
	 * 
	 * @param modelName
	 *            模型名
	 * @param parentObj
	 *            子父对象
	 */
	private void getFilterChildObject(String modelName,MetaModel model, Object parentObj, String filterName, String filterValue) {
		// Loads the children of parentObj that satisfy the filter, attaches them to its child
		// collection and recurses into each child. The recursion is as deep as the tree.
		BeanWrapper wrapper = new BeanWrapperImpl(parentObj); // 获得包装对象
		// The parent's primary key value is cast to String, so this method assumes string keys.
		String primaryKeyValue = (String) wrapper.getPropertyValue(model.getPrimaryKey()); // 拿到对象的主键值
		String parentField = model.getParentColumn();
		// Child collections follow the naming rule "child" + class short name + "s". For example,
		// short name Org gives childOrgs.
		String childCollectionProp = new StringBuilder("child").append(model.getClassShortName()).append("s").toString();
		Criteria c = getCriteria(parentObj.getClass());
		// Selects rows whose parent reference has this primary key, which gives the direct
		// children only.
		c.add(Restrictions.eq(new StringBuilder(String.valueOf(parentField)).append(".").append(model.getPrimaryKey()).toString(),
				primaryKeyValue));
		if(StringUtil.isNotNullOrEmpty(filterName)){
			Map param = new HashMap();
			param.put("modelName", modelName);
			param.put("propertyName", filterName);
			MetaModelField field = this.metadataEngine.getFieldByParams(param);
			// The cast runs before the blank check, so it also receives a blank value.
			Object filteValueObj = MetadataUtils.getAutoCastValue(field, filterValue);
			if(StringUtil.isNotNullOrEmpty(filterValue)){
				c.add(Restrictions.eq(filterName, filteValueObj));
			}else{
				c.add(Restrictions.isNull(filterName));
			}
		}
		c.setFetchMode(childCollectionProp, FetchMode.JOIN);
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		List list = c.list();

		if (list.isEmpty()) {
			// A leaf gets an empty set, so callers can iterate its children without a null check.
			wrapper.setPropertyValue(childCollectionProp, new HashSet<Object>(0));
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			Object childObj = list.get(i);
			Set childObjects = (Set) wrapper.getPropertyValue(childCollectionProp);
			childObjects.addAll(list);
			getFilterChildObject(modelName,model,childObj, filterName, filterValue);
		}
	}

	@Override
	public Object getTreeModelRootObjectAndChild(String modelName, String parentId) {
		// The factory's return value is not used here.
		MetadataEngineFactory.getMetadataXmlEngine();
		MetaModel refModel = this.metadataEngine.getMetaModelByModelName(modelName);
		Class refModelClass = BeanUtil.getClass(refModel.getClassName()); // 获得class对象
		String parentField = refModel.getParentColumn();
		String childCollectionProp = new StringBuilder("child").append(refModel.getClassShortName()).append("s").toString();
		new StringBuilder(String.valueOf(parentField)).append(".").append(refModel.getPrimaryKey()).toString();
		Criteria c = getCriteria(refModelClass); // 创建criteria对象
		if (StringUtil.isNullOrEmpty(parentId)) {
			c.add(Restrictions.isNull(parentField)); // 添加是否是根记录的条件
		} else {
			c.add(Restrictions.eq(refModel.getPrimaryKey(), parentId)); // 根据传入的父id获得集合
		}
		c.setFetchMode(childCollectionProp, FetchMode.JOIN);
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		
		
		List<Object> list = c.list(); // 获得查询的list
		
		Object root = null;
		// More than one matching root is an error, not a choice of the first.
		if (list.size() > 1) {
			throw new RMPRuntimeException(refModel.getComment() + "根记录不唯一");
		}
		root = list.iterator().next();
		return root;
	}
	
	/**
	 * 根据过滤条件 filterName,filterValue 查询出根数据和子数据
	 * @param modelName
	 * @param parentId
	 * @param filterName
	 * @param filterValue
	 * @return
	 */
	@Override
	public List<Object> getTreeModelRootListObjectAndChild(String modelName, String parentId, String filterName, String filterValue) {
		MetaModel refModel = this.metadataEngine.getMetaModelByModelName(modelName);
		Class refModelClass = BeanUtil.getClass(refModel.getClassName()); // 获得class对象
		String parentField = refModel.getParentColumn();
		String childCollectionProp = new StringBuilder("child").append(refModel.getClassShortName()).append("s").toString();
		new StringBuilder(String.valueOf(parentField)).append(".").append(refModel.getPrimaryKey()).toString();
		Criteria c = getCriteria(refModelClass); // 创建criteria对象
		// 添加过滤条件
		if (StringUtil.isNotNullOrEmpty(filterName)) {
			if (StringUtil.isNotNullOrEmpty(filterValue)) {
				Map param = new HashMap();
				param.put("modelName", modelName);
				param.put("propertyName", filterName);
				MetaModelField field = this.metadataEngine.getFieldByParams(param);
				Object filteValueObj = MetadataUtils.getAutoCastValue(field, filterValue);
				c.add(Restrictions.eq(filterName, filteValueObj));
			} else {
				c.add(Restrictions.isNull(filterName));
			}
		}
		// 判断所有的根数据
		if (StringUtil.isNullOrEmpty(parentId)) {
			c.add(Restrictions.isNull(parentField)); // 添加是否是根记录的条件
		} else {
			c.add(Restrictions.eq(refModel.getPrimaryKey(), parentId)); // 根据传入的父id获得集合
		}
		c.setFetchMode(childCollectionProp, FetchMode.JOIN);
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		List<Object> list = c.list(); // 获得查询的list
		return list;
	}
	
	/**
	 * 查询查询子孙节点
	 * 
	 * @param modelName
	 * @param parentId
	 * @param vldPropName
	 * @return
	 */
	@Override
	public Object getTreeModelRootObjectAndChild(String modelName, String parentId,String vldPropName) {
		MetaModel refModel = this.metadataEngine.getMetaModelByModelName(modelName);
		Class refModelClass = BeanUtil.getClass(refModel.getClassName()); // 获得class对象
		String parentField = refModel.getParentColumn();
		String childCollectionProp = new StringBuilder("child").append(refModel.getClassShortName()).append("s").toString();
		String parentChildProp = new StringBuilder("child").append(refModel.getClassShortName()).toString();
		new StringBuilder(String.valueOf(parentField)).append(".").append(refModel.getPrimaryKey()).toString();
		Criteria c = getCriteria(refModelClass); // 创建criteria对象
		// 判断是否是根
		if (StringUtil.isNullOrEmpty(parentId)) {
			c.add(Restrictions.isNull(parentField)); // 添加是否是根记录的条件
		} else {
			c.add(Restrictions.eq(refModel.getPrimaryKey(), parentId)); // 根据传入的父id获得集合
		}
		// 判断有效性
		if(StringUtil.isNotNullOrEmpty(vldPropName)){
			c.add(Restrictions.eq(vldPropName, "1"));
		}
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		List<Object> list = c.list(); // 获得查询的list
		// No match returns null, not an exception.
		if (list.isEmpty()) {
			return null;
		}
		if (list.size() > 1) {
			throw new RMPRuntimeException(refModel.getComment() + "根记录不唯一");
		}
		Object root = list.iterator().next();
		if (root != null) {
			BeanWrapper wrapper = new BeanWrapperImpl(root);
			Object rootPkValue = wrapper.getPropertyValue(refModel.getPrimaryKey());
			Criteria ccld = getCriteria(refModelClass);

			ccld.add(Restrictions.eq(new StringBuilder(String.valueOf(parentField)).append(".")
							.append(refModel.getPrimaryKey()).toString(), rootPkValue));
			// 判断有效性
			if(StringUtil.isNotNullOrEmpty(vldPropName)){
				ccld.add(Restrictions.eq(vldPropName, "1"));
			}
			List childs = ccld.list();
			if (!childs.isEmpty()) { // 获得子记录
				Set childSet = new HashSet();
				childSet.addAll(childs);
				// The collection is overwritten only when children were found. Otherwise the
				// mapped collection is left as it was.
				wrapper.setPropertyValue(childCollectionProp, childSet);
			}
		}
		return root;
	}

	/**
	 * 查询查询子孙节点（过滤时，必须数据直系按树的节点进行过滤）
	 * 
	 * @param modelName
	 * @param parentId
	 * @param vldPropName
	 * @param filterName
	 * @param filterValue
	 * @return
	 */
	@Override
	public List<Object> getTreeModelRootListObjectAndChild(String modelName, String parentId,String vldPropName, String filterName, String filterValue) {
		MetaModel refModel = this.metadataEngine.getMetaModelByModelName(modelName);
		Class refModelClass = BeanUtil.getClass(refModel.getClassName()); // 获得class对象
		String parentField = refModel.getParentColumn();
		String childCollectionProp = new StringBuilder("child").append(refModel.getClassShortName()).append("s").toString();
		String parentChildProp = new StringBuilder("child").append(refModel.getClassShortName()).toString();
		new StringBuilder(String.valueOf(parentField)).append(".").append(refModel.getPrimaryKey()).toString();
		Criteria c = getCriteria(refModelClass); // 创建criteria对象
		// 判断是否是根
		if (StringUtil.isNullOrEmpty(parentId)) {
			c.add(Restrictions.isNull(parentField)); // 添加是否是根记录的条件
		} else {
			c.add(Restrictions.eq(refModel.getPrimaryKey(), parentId)); // 根据传入的父id获得集合
		}
		// 添加过滤条件
		if (StringUtil.isNotNullOrEmpty(filterName)) {
			Map param = new HashMap();
			param.put("modelName", modelName);
			param.put("propertyName", filterName);
			MetaModelField field = this.metadataEngine.getFieldByParams(param);
			Object filteValueObj = MetadataUtils.getAutoCastValue(field, filterValue);
			if(StringUtil.isNotNullOrEmpty(filterValue)){
				c.add(Restrictions.eq(filterName, filteValueObj));
			}else{
				c.add(Restrictions.isNull(filterName));
			}
		}
		// 判断有效性
		if(StringUtil.isNotNullOrEmpty(vldPropName)){
			c.add(Restrictions.eq(vldPropName, "1"));
		}
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		List<Object> list = c.list(); // 获得查询的list
		// Returns null rather than an empty list when nothing matches.
		if (list.isEmpty()) {
			return null;
		}
		Iterator<Object> iterator = list.iterator();
		while (iterator.hasNext()) {
			Object root = iterator.next();
			if (root != null) {
				BeanWrapper wrapper = new BeanWrapperImpl(root);
				Object rootPkValue = wrapper.getPropertyValue(refModel.getPrimaryKey());
				Criteria ccld = getCriteria(refModelClass);
				ccld.add(Restrictions.eq(new StringBuilder(String.valueOf(parentField)).append(".")
								.append(refModel.getPrimaryKey()).toString(), rootPkValue));
				// 判断有效性
				if(StringUtil.isNotNullOrEmpty(vldPropName)){
					ccld.add(Restrictions.eq(vldPropName, "1"));
				}
				// 根据条件拿子数据
				if (StringUtil.isNotNullOrEmpty(filterName)) {
					Map param = new HashMap();
					param.put("modelName", modelName);
					param.put("propertyName", filterName);
					MetaModelField field = this.metadataEngine.getFieldByParams(param);
					Object filteValueObj = MetadataUtils.getAutoCastValue(field, filterValue);
					if (StringUtil.isNotNullOrEmpty(filterValue)) {
						ccld.add(Restrictions.eq(filterName, filteValueObj));
					} else {
						ccld.add(Restrictions.isNull(filterName));
					}
				}
				List childs = ccld.list();
				if (!childs.isEmpty()) { // 获得子记录
					Set childSet = new HashSet();
					childSet.addAll(childs);
					wrapper.setPropertyValue(childCollectionProp, childSet);
				}
			}
		}
		return list;
	}

	/**
	 * 得到结构树集合
	 * 
	 * @param modelName
	 * @return
	 */
	@Override
	public List<Object> getTreeModelRootListObject(String modelName) {
		MetaModel refModel = this.metadataEngine.getMetaModelByModelName(modelName);
		Class refModelClass = BeanUtil.getClass(refModel.getClassName()); // 获得class对象
		String parentField = refModel.getParentColumn();
		String childCollectionProp = new StringBuilder("child").append(refModel.getClassShortName()).append("s").toString();

		Criteria c = getCriteria(refModelClass); // 创建criteria对象
		c.add(Restrictions.isNull(parentField)); // 添加是否是根记录的条件
		c.setFetchMode(childCollectionProp, FetchMode.JOIN);
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		List<Object> list = c.list(); // 获得查询的list
		Iterator<Object> iterator = list.iterator();
		while (iterator.hasNext()) {
			Object root = iterator.next();
			BeanWrapper rootWrapp = new BeanWrapperImpl(root);
			// The collection is expected to be non-null because it was fetched above. Each child
			// is then expanded further by getChildObject.
			Set rootChilden = (Set) rootWrapp.getPropertyValue(childCollectionProp);
			Iterator iterChilden = rootChilden.iterator();
			while (iterChilden.hasNext()) {
				Object childObj = iterChilden.next();
				getChildObject(refModel, childObj);
			}
		}
		return list;
	}

	/**
	 * Same as the five-argument variant without a property filter. Only the validity check narrows
	 * roots and children.
	 */
	@Override
	public List<Object> getTreeModelRootListObjectAndChild(String modelName,
			String parentId, String vldPropName) {
		MetaModel refModel = this.metadataEngine.getMetaModelByModelName(modelName);
		Class refModelClass = BeanUtil.getClass(refModel.getClassName()); // 获得class对象
		String parentField = refModel.getParentColumn();
		String childCollectionProp = new StringBuilder("child").append(refModel.getClassShortName()).append("s").toString();
		String parentChildProp = new StringBuilder("child").append(refModel.getClassShortName()).toString();
		new StringBuilder(String.valueOf(parentField)).append(".").append(refModel.getPrimaryKey()).toString();
		Criteria c = getCriteria(refModelClass); // 创建criteria对象
		// 判断是否是根
		if (StringUtil.isNullOrEmpty(parentId)) {
			c.add(Restrictions.isNull(parentField)); // 添加是否是根记录的条件
		} else {
			c.add(Restrictions.eq(refModel.getPrimaryKey(), parentId)); // 根据传入的父id获得集合
		}
		// 判断有效性
		if(StringUtil.isNotNullOrEmpty(vldPropName)){
			c.add(Restrictions.eq(vldPropName, "1"));
		}
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		List<Object> list = c.list(); // 获得查询的list
		if (list.isEmpty()) {
			return null;
		}
		Iterator<Object> iterator = list.iterator();
		while (iterator.hasNext()) {
			Object root = iterator.next();
			if (root != null) {
				BeanWrapper wrapper = new BeanWrapperImpl(root);
				Object rootPkValue = wrapper.getPropertyValue(refModel.getPrimaryKey());
				Criteria ccld = getCriteria(refModelClass);

				ccld.add(Restrictions.eq(new StringBuilder(String.valueOf(parentField)).append(".")
								.append(refModel.getPrimaryKey()).toString(), rootPkValue));
				// 判断有效性
				if(StringUtil.isNotNullOrEmpty(vldPropName)){
					ccld.add(Restrictions.eq(vldPropName, "1"));
				}
				List childs = ccld.list();
				if (!childs.isEmpty()) { // 获得子记录
					Set childSet = new HashSet();
					childSet.addAll(childs);
					wrapper.setPropertyValue(childCollectionProp, childSet);
				}
			}
		}
		return list;
	}

	@Override
	public List<Object> getTreeModelRootListObjectAndChild(String modelName, String parentId) {
		MetaModel refModel = this.metadataEngine.getMetaModelByModelName(modelName);
		Class refModelClass = BeanUtil.getClass(refModel.getClassName()); // 获得class对象
		String parentField = refModel.getParentColumn();
		String childCollectionProp = new StringBuilder("child").append(refModel.getClassShortName()).append("s").toString();
		new StringBuilder(String.valueOf(parentField)).append(".").append(refModel.getPrimaryKey()).toString();
		Criteria c = getCriteria(refModelClass); // 创建criteria对象
		// 判断是否是根
		if (StringUtil.isNullOrEmpty(parentId)) {
			c.add(Restrictions.isNull(parentField)); // 添加是否是根记录的条件
		} else {
			c.add(Restrictions.eq(refModel.getPrimaryKey(), parentId)); // 根据传入的父id获得集合
		}
		c.setFetchMode(childCollectionProp, FetchMode.JOIN);
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		List<Object> list = c.list();
		return list;
	}
}
