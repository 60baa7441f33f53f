/*
 * Serves JSON to UI controls (autocomplete lists, data grids, trees and combo grids) by reading
 * request parameters, loading entities through the metadata service or the generic "baseService",
 * and writing the result straight to the response writer. Entity values are read by reflection,
 * through Spring BeanWrapper or getters built from property names, so every property name passed
 * in the request must be a readable bean property of the model's class. The tree endpoints find a
 * node's children in a collection property named "child" plus the model's class short name plus
 * "s". Each public endpoint writes its body itself and then returns null or nothing. Private
 * helpers turn parameters into filters and entities into JSON nodes.
 */
package com.valvito.rmplatform.components.metadata.engine;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.web.BaseMetadataXmlAction;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.security.service.OrganService;
import com.valvito.rmplatform.service.Service;
import com.valvito.rmplatform.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Gets the current request, response, request parameters and metadata service from
 * BaseMetadataXmlAction. It declares no fields, so every method works only on the request now
 * being handled.
 */
public class MetadataJsonAction extends BaseMetadataXmlAction {
	
	
	/**
	 * AutoMatcher查询Json
	 */
	public void getAutoSelectJson(){
		// All inputs come from request parameters, and refModelNameProp is both the searched
		// property and one of the output keys.
		HttpServletRequest request = super.getHttpRequest();
		// 模型名称
		String modelName = request.getParameter("modelName");
		// 参照字段
		String refModelPkProp	= request.getParameter("refModelPkProp");
		String refModelNameProp	= request.getParameter("refModelNameProp");
		String refModelNameProp1= request.getParameter("refModelNameProp1");
		// 查询模式
		String queryMode = request.getParameter("queryMode");
		// 值
		String refModelNamePropValue = request.getParameter("q"); 
		// 查询参照列表结果集
		List<Object> rootList = Collections.emptyList();
		// A missing or empty q skips the query, so rootList stays the empty list and the response
		// is an empty array.
		if(StringUtil.isNotNullOrEmpty(refModelNamePropValue)){
			rootList = super.getMetadataService().getModelsObject(modelName,refModelNameProp,refModelNamePropValue,queryMode);
		}
		JSONArray builder = new JSONArray();
		// Each result becomes one flat object keyed by the names the caller sent. For example,
		// refModelPkProp=id and refModelNameProp=name give {"id":…,"name":…}. A key parameter left
		// empty leaves that key out, and a name that is not a bean property makes BeanWrapper
		// throw.
		for (Object object : rootList) {
			BeanWrapper wrapper = new BeanWrapperImpl(object);
			JSONObject jsonObject = new JSONObject();
			if(StringUtil.isNotNullOrEmpty(refModelPkProp)){
				jsonObject.put(refModelPkProp,wrapper.getPropertyValue(refModelPkProp));
			}
			if(StringUtil.isNotNullOrEmpty(refModelNameProp)){
				jsonObject.put(refModelNameProp,wrapper.getPropertyValue(refModelNameProp));
			}
			if(StringUtil.isNotNullOrEmpty(refModelNameProp1)){
				jsonObject.put(refModelNameProp1,wrapper.getPropertyValue(refModelNameProp1));
			}
			builder.add(jsonObject);
		}
		String json = builder.toString();
		// The array text goes through the inherited addJsonUnitedColumn before it is written, as
		// it does in getMetadataJson.
		json = addJsonUnitedColumn(json);
		PrintWriter pw = null;
		try {
			// An IOException is printed and swallowed, so the client may get an empty or partial
			// body. No content type is set on this path.
			pw = this.getHttpResponse().getWriter();
			pw.print(json);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Metadata DataGrid Json
	 * @throws Exception 
	 */
	
	public void getMetadataJson() throws Exception{
		// getClearMap strips routing and control parameters and renames q to the textField name,
		// so every remaining entry is a candidate filter.
		Map paramMap = this.getClearMap();
		HttpServletRequest request = this.getHttpRequest();
		
		// 模型名称
		String modelName = request.getParameter("modelName");
		List list = null;
		// The resolved class serves twice: to test which parameters are properties, and as the
		// entity type to query.
		Class refClazz = super.getMetadataService().getClassByModelName(modelName);
		Service service = (Service)ContextHolder.getBean("baseService");
		
		if(paramMap.size()>0){		
			// Every parameter that names a property of the model's class is a filter; all must match.
			Map<String,Object> filters = new HashMap<String,Object>();
			for(Object propName : paramMap.keySet()){
				if(BeanUtils.getPropertyDescriptor(refClazz, (String)propName) != null){
					// Only the first value of a repeated parameter is used, and it is passed as
					// the raw String without conversion to the property's type.
					filters.put((String)propName, ((Object[])paramMap.get(propName))[0]);
				}
			}
			list = service.findAll(refClazz, filters, null, null);
		}else{
			list = service.findAll(refClazz);
		}
		System.err.println(list.size());
		// With no rows the body stays "[]", and it is written without going through
		// addJsonUnitedColumn.
		String json = "[]";
		if(list != null && list.size()>0){

			// Getters are looked up once per property on the first row's class and then invoked on
			// every row, so all rows must be instances of that class.
			Class<? extends Object> entityClass = list.get(0).getClass();
			// The columns to output are the union of textField, valueField, idField and
			// parentField, each split on "$".
			Set<String> propertiesFilters = getPropertiesFilter(request);
			List<Map<String,Object>> resultList = new ArrayList<Map<String,Object>>();
			// 只输出模型中定义的字段
			Set<String> modelFields = new HashSet<String>();
			// Requested columns are crossed with the model's declared fields, so a name sent by
			// the client that the model does not declare is skipped at the check below, not looked
			// up.
			for(MetaModelField field : super.getMetadataService().getMetaModel(modelName).getFields()){
				modelFields.add(field.getPropertyName());
			}
			
			for(Object obj:list){
				Map<String,Object> reslutmap = new HashMap<String,Object>();
				Iterator<String> iterator = propertiesFilters.iterator();
				
				while(iterator.hasNext()){
					String property = iterator.next();
					if(!modelFields.contains(property)){
						continue;
					}
					// The getter name is built by capitalising the first letter, so "parentId"
					// becomes "getParentId". A missing getter throws NoSuchMethodException, which
					// leaves the method through its throws clause.
					StringBuilder getfilterName = new StringBuilder("get");
					getfilterName.append(property.substring(0, 1).toUpperCase()).append(property.substring(1));
					Method entitymethod = entityClass.getMethod(getfilterName.toString());
					Object propertyValue = entitymethod.invoke(obj);
					
					// 父节点属性输出父节点的编号
					if(property.startsWith("parent")){
						if(propertyValue != null){
							// idField is read from the request here even though getClearMap
							// removed it from the filter map. It must be present whenever a parent
							// column has a value.
							String idField = request.getParameter("idField");
							entitymethod = entityClass.getMethod("get" + idField.substring(0, 1).toUpperCase() + idField.substring(1));
							Object parentIdValue = entitymethod.invoke(propertyValue);
							reslutmap.put(property, parentIdValue);
						}else{
							reslutmap.put(property, null);
						}
					}else{
						reslutmap.put(property, propertyValue);
					}					
				}
				resultList.add(reslutmap);
			}
							
			// Each row map becomes one JSON object. Key order follows the HashMap, not the
			// request.
			json = JSONArray.fromObject(resultList).toString();
			json = addJsonUnitedColumn(json);
			System.err.println(json);
		}
			PrintWriter pw = null; 
			try {
				pw = this.getHttpResponse().getWriter();
				pw.write(json);
				pw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * 获得树结构Json数据,取得根结构即为子取集合,构成树结构
	 * 
	 * @return
	 */
	public String getTreeRootJson() {
		// Builds the whole tree in one response, starting from the filtered roots and recursing
		// through every child collection.
		HttpServletRequest request = super.getHttpRequest();
		// 模型
		String modelName = request.getParameter("modelName");
		String refModelPkProp = request.getParameter("refModelPkProp");
		String refModelNameProp = request.getParameter("refModelNameProp");
		// The primary key property goes into every node's attributes, so the request is refused
		// before any query runs.
		if(StringUtil.isNullOrEmpty(refModelPkProp)){
			throw new RMPRuntimeException("关联主键字段为null, 无法生成"+modelName+"树");
		}
		// 当前值
		String currentValue = request.getParameter("currentValue");
		// 过滤字段
		String filterName = request.getParameter("filterName");
		String filterValue = request.getParameter("filterValue");
		// 查询树根结构
		List<Object> rootListObj = super.getMetadataService().getTreeModelRootListObject(modelName,filterName,filterValue);
		JSONArray branchJson = buildTreeJsonArray(rootListObj,modelName, currentValue,filterName,filterValue,refModelPkProp,refModelNameProp);
		PrintWriter pw = null;
		HttpServletResponse response = super.getHttpResponse();
		// The body is JSON even though the content type says XML, and no-cache keeps the tree from
		// being served stale.
		response.setContentType("text/xml;charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache");
		try {
			pw = response.getWriter();
			pw.write(branchJson.toString());
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
				pw = null;
			}
		}
		// Returns null after writing the body itself.
		return null;
	}
	
	/**
	 * 树结构，获取所有的数据（根目录和子集合目录）
	 * 
	 * @return
	 */
	public String getTreeRootAndChildJson() {
		// 请求
		String modelName = super.getHttpRequest().getParameter("modelName");
		// Loads a single tree level. An empty currentValue asks for the root nodes, and a
		// non-empty one asks for the children of that node.
		String currentValue = super.getHttpRequest().getParameter("currentValue");
		String vldFlagName = super.getHttpRequest().getParameter("vldFlagName");
		
		String refModelPkProp = super.getHttpRequest().getParameter("refModelPkProp");
		String refModelNameProp = super.getHttpRequest().getParameter("refModelNameProp");
		
		String filterName = getHttpRequest().getParameter("filterName");
		String filterValue = getHttpRequest().getParameter("filterValue");
		
		// 获得根节点信息
		List<Object> rootListObj = new ArrayList<Object>();
		// 如果规则标识为空，取全部成员部门信息，如果有值取有效信息
		if(StringUtil.isNullOrEmpty(vldFlagName)){
			// The overload is chosen by vldFlagName: without it the service gets no validity flag
			// name, and with it the service gets the flag name as an extra argument.
			rootListObj = super.getMetadataService().getTreeModelRootListObjectAndChild(modelName,currentValue,filterName,filterValue);
		}else{
			rootListObj = super.getMetadataService().getTreeModelRootListObjectAndChild(modelName,currentValue,vldFlagName,filterName,filterValue);
		}
		
		// The results for every root are flattened into one array, either one node per root or the
		// children of each root, depending on currentValue.
		JSONArray jsonTreeData = buildChildJsonArray(rootListObj, modelName, currentValue, filterName, filterValue, refModelPkProp, refModelNameProp);
		
		PrintWriter pw = null;
		HttpServletResponse response = super.getHttpResponse();
		response.setContentType("text/xml;charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache");
		try {
			pw = response.getWriter();
			pw.write(jsonTreeData.toString());
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
				pw = null;
			}
		}
		return null;
	}
	
	/**
	 * 树结构, 机构专用
	 * @return
	 */
	public String getBranchTreeRootAndChildJson(){
		// 请求
		String modelName = super.getHttpRequest().getParameter("modelName");
		// Organisation tree, loaded one level per request. The root is taken from the logged-in
		// user's organisation instead of from a model query.
		String currentValue = super.getHttpRequest().getParameter("currentValue");
		String vldFlagName = super.getHttpRequest().getParameter("vldFlagName");
		
		OrganService branchService = (OrganService) ContextHolder.getBean("branchService");
		
		String refModelPkProp = super.getHttpRequest().getParameter("refModelPkProp");
		
		Object rootObj = null;
		//当前值为空,说明是根目录节点,要从服务器中获取,然后填充到EasyUI中
		if(currentValue == null){
			if(currentValue != UserContext.getUserInfo().getUserOrganId())
				rootObj = branchService.findOrganById(UserContext.getUserInfo().getUserOrganId());
		}else{
			// 如果规则标识为空，取全部成员部门信息，如果有值取有效信息
			if(StringUtil.isNullOrEmpty(vldFlagName)){
				// When a value is given, the node identified by currentValue is loaded with its
				// children, using the validity flag when vldFlagName is set.
				rootObj = super.getMetadataService().getTreeModelRootObjectAndChild(modelName,currentValue);
			}else{
				rootObj = super.getMetadataService().getTreeModelRootObjectAndChild(modelName,currentValue,vldFlagName);
			}

		}
		// With a null currentValue the output is one closed node for the organisation. Otherwise
		// it holds one node per child of rootObj, in the order of the child set.
		String branchJson = buildChildJson(rootObj, modelName, currentValue, refModelPkProp).toString();
		
		PrintWriter pw = null;
		HttpServletResponse response = super.getHttpResponse();
		response.setContentType("text/xml;charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache");
		try {
			pw = response.getWriter();
			pw.write(branchJson);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
				pw = null;
			}
		}
		return null;
		
	}
	
	/**
	 * 构造Tree的Json数组
	 * @param rootListObj 参照根对象集合
	 * @param modelName 参照模型
	 * @param currentValue 当前参照值 
	 * @param filterName 过滤字段
	 * @param filterValue 过滤值
	 * @param refModelPkProp 参照主键字段
	 * @param refModelNameProp 参照名称字段
	 * @return
	 */
	private JSONArray buildTreeJsonArray(List<Object> rootListObj,String modelName, String currentValue,
			String filterName, String filterValue,String refModelPkProp,String refModelNameProp) {
		// Produces one nested node per root, in list order. The recursion happens in
		// getTreeJsonArray.
		JSONArray jsonArray = new JSONArray();
		for (Object object : rootListObj) {
			jsonArray.add(getTreeJsonArray(object, modelName, currentValue, filterName, filterValue,refModelPkProp,refModelNameProp));
		}
		return jsonArray;
	}
	/**
	 * Builds one node and recurses into its children. For a class short name "Dept" the child
	 * collection property is "childDepts". A node with children gets state "open" and a children
	 * array. A leaf gets id, text and attributes only. attributes is a JSON string, for example
	 * "{\"code\":\"A01\"}", not a nested object, because the control's selected value is read from
	 * it.
	 */
	private JSONObject getTreeJsonArray(Object m,String modelName, String currentValue,
			String filterName, String filterValue,String refModelPkProp,String refModelNameProp) {
		JSONObject builder = new JSONObject();
		MetaModel refModel = super.getMetadataService().getMetaModel(modelName);
		String childCollectionProp = new StringBuilder("child").append(refModel.getClassShortName()).append("s").toString();
		BeanWrapper wrapper = new BeanWrapperImpl(m);
		@SuppressWarnings("unchecked")
		Set<Object> childObjs = (Set<Object>)wrapper.getPropertyValue(childCollectionProp);
		if (!childObjs.isEmpty()) {
			builder.put("id", wrapper.getPropertyValue(refModel.getPrimaryKey()));
			builder.put("text", wrapper.getPropertyValue(refModelNameProp));
			// 属性为模型参照主键（因为控件选中值为refModelPkProp的值）
			builder.put("attributes","{\""+refModelPkProp +"\":\""+wrapper.getPropertyValue(refModelPkProp)+"\"}");
			builder.put("state", "open");
		} else {
			builder.put("id", wrapper.getPropertyValue(refModel.getPrimaryKey()));
			builder.put("text", wrapper.getPropertyValue(refModelNameProp));
			builder.put("attributes","{\""+refModelPkProp +"\":\""+wrapper.getPropertyValue(refModelPkProp)+"\"}");
			return builder;
		}
		JSONArray jsonArrayChilds = new JSONArray();
		
		Iterator iter = childObjs.iterator();
		
		while (iter.hasNext()) {
			Object obj = iter.next();
			BeanWrapper wrapperObj = new BeanWrapperImpl(obj);
			// 是否做过滤处理
			if (StringUtil.isNotNullOrEmpty(filterName)) {
				if (wrapperObj.getPropertyValue(filterName).equals(filterValue)) {
					JSONObject jsonObject = getTreeJsonArray(obj,modelName, currentValue, filterName, filterValue,refModelPkProp,refModelNameProp);
					jsonArrayChilds.add(jsonObject);
				}
			} else {
				JSONObject jsonObject = getTreeJsonArray(obj,modelName, currentValue, filterName, filterValue,refModelPkProp,refModelNameProp);
				jsonArrayChilds.add(jsonObject);
			}
		}
		// children is set even when filtering removed every child, so such a node has state "open"
		// and an empty array.
		builder.put("children", jsonArrayChilds);
		return builder;
	}
	
	/**
	 * 构造Tree(树)的Json子集合. (根目录和子目录)
	 * @param rootListObj 参照主对象
	 * @param modelName 参照模型
	 * @param currentValue 当前参照值
	 * @param filterName 查询SQL过滤名称
	 * @param filterValue  查询SQL过滤值
	 * @return
	 */
	private JSONArray buildChildJsonArray(List<Object> rootListObj,String modelName, String currentValue,
			String filterName, String filterValue,String refModelPkProp,String refModelNameProp) {
		JSONArray jsonArray = new JSONArray();
		for (Object object : rootListObj) {
			// addAll flattens: each root adds either itself (first load) or its children, not a
			// nested structure.
			jsonArray.addAll(getChildJsonArray(object,modelName, currentValue,  filterName,  filterValue,refModelPkProp,refModelNameProp));
		}
		System.out.println(jsonArray.toString());
		return jsonArray;
	}
	
	/**
	 * 构造Tree(树)的Json子集合. (根目录和子目录)
	 * @param m 参照主对象
	 * @param modelName 参照模型
	 * @param currentValue 当前参照值
	 * @param filterName 过滤字段
	 * @param filterValue 过滤值
	 * @param refModelPkProp 参照模型的主键字段
	 * @param refModelNameProp 参照名称字段
	 * @return
	 */
	private JSONArray getChildJsonArray(Object m,String modelName, String currentValue,String filterName, String filterValue,String refModelPkProp,String refModelNameProp) {
		JSONArray builder = new JSONArray();
		MetaModel refModel = super.getMetadataService().getMetaModel(modelName);
		String childCollectionProp = new StringBuilder("child").append(refModel.getClassShortName()).append("s").toString();
		BeanWrapper wrapper = new BeanWrapperImpl(m);
		
		// There are two modes. An empty or null currentValue produces a single node for m itself.
		// Any other value produces one node per element of m's child collection, one tree level
		// per request.
		if ("".equals(currentValue) || currentValue == null) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", wrapper.getPropertyValue(refModel.getPrimaryKey()));
			jsonObject.put("text", wrapper.getPropertyValue(refModelNameProp));
			jsonObject.put("attributes","{\""+refModelPkProp +"\":\""+wrapper.getPropertyValue(refModelPkProp)+"\"}");
			
			// The leaf flag defaults to "1", which means leaf and no state. A non-empty flag other
			// than "1", such as "0", gives state "closed" so the tree can expand the node later.
			// An entity without a readable leaf flag property is always closed.
			String leafFlag = "1";
			if(wrapper.isReadableProperty(MetadataConstants.PROP_LEAF_FLAG)){
				if(StringUtil.isNotNullOrEmpty(wrapper.getPropertyValue(MetadataConstants.PROP_LEAF_FLAG))){
					leafFlag = wrapper.getPropertyValue(MetadataConstants.PROP_LEAF_FLAG).toString();	
				}
				if(!"1".equals(leafFlag)){
					jsonObject.put("state", "closed");
				}
			}else{
				jsonObject.put("state", "closed");
			}
			builder.add(jsonObject);
		} else {
			@SuppressWarnings("unchecked")
			Set childObjs = (Set)wrapper.getPropertyValue(childCollectionProp);
			Iterator iter = childObjs.iterator();
			
			while (iter.hasNext()) {
				JSONObject jsonObject = new JSONObject();
				Object obj = iter.next();
				BeanWrapper temp = new BeanWrapperImpl(obj);
				String leafFlag = "1";
				// In child mode the leaf flag is checked for readability before being read. An
				// entity without the property gets "0" and is shown closed.
				if(temp.isReadableProperty(MetadataConstants.PROP_LEAF_FLAG)){
					if(StringUtil.isNotNullOrEmpty(temp.getPropertyValue(MetadataConstants.PROP_LEAF_FLAG))){
						leafFlag = temp.getPropertyValue(MetadataConstants.PROP_LEAF_FLAG).toString();
					}
				}else{
					leafFlag = "0";
				}
				// 是否做过滤处理
				if (StringUtil.isNotNullOrEmpty(filterName)) {
					if (temp.getPropertyValue(filterName).equals(filterValue)) {
						
						if (!childObjs.isEmpty()) {
							jsonObject.put("id", temp.getPropertyValue(refModel.getPrimaryKey()));
							jsonObject.put("text", temp.getPropertyValue(refModelNameProp));
							jsonObject.put("attributes","{\""+refModelPkProp +"\":\""+temp.getPropertyValue(refModelPkProp)+"\"}");
							if(!"1".equals(leafFlag)){
								jsonObject.put("state", "closed");
							}
						}
						builder.add(jsonObject);
					}
				} else {
					if (!childObjs.isEmpty()) {
						jsonObject.put("id", temp.getPropertyValue(refModel.getPrimaryKey()));
						jsonObject.put("text", temp.getPropertyValue(refModelNameProp));
						jsonObject.put("attributes","{\""+refModelPkProp +"\":\""+temp.getPropertyValue(refModelPkProp)+"\"}");
						if(!"1".equals(leafFlag)){
							jsonObject.put("state", "closed");
						}
					}
					
					builder.add(jsonObject);
				}
			}
		}
		return builder;
	}
	
	/**
	 * 构造Tree(树)的Json子集合. (根目录和子目录)
	 * @param root	根Entity
	 * @param modelName 参照模型
	 * @param currentValue 当前参照值
	 * @param refModelPkProp 参照模型的主键字段
	 * @return
	 */
	private String buildChildJson(Object root, String modelName, String currentValue, String refModelPkProp) {
		// Builds the JSON by string concatenation. getChildJson ends every node with a comma, and
		// the last comma in the buffer, the one just before "]", is removed. For example
		// "[{…},{…},]" becomes "[{…},{…}]". With no nodes the result is "[]".
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		
		getChildJson(root, modelName,currentValue,builder,refModelPkProp);
			
		builder.append("]");
		// 去掉最后一个多余的逗号
		int index = builder.lastIndexOf(",");
		if(index!=-1){
			builder = builder.deleteCharAt(index);
		}
		return builder.toString();
	}
	
	private StringBuilder getChildJson(Object m, String modelName, String currentValue,
			StringBuilder builder, String refModelPkProp) {
		MetaModel refModel = super.getMetadataService().getMetaModel(modelName);
		BeanUtil.getClass(refModel.getClassName());
		refModel.getParentColumn();		
		// The child collection property is named "child" plus the class short name plus "s". It is
		// read only when currentValue is set.
		String childCollectionProp = new StringBuilder("child").append(refModel.getClassShortName()).append("s").toString();
		BeanWrapper wrapper = new BeanWrapperImpl(m);
		
		// A null currentValue writes one closed node for m, with its text taken from the model's
		// unique name column rather than from a request parameter.
		if (currentValue == null) {
			builder.append("{\"id\": \"");
			builder.append(wrapper.getPropertyValue(refModel.getPrimaryKey()));
			builder.append("\",");
			builder.append("\"text\": \"");
			builder.append(wrapper.getPropertyValue(refModel.getUniqueNameColumn()));
			builder.append("\",");
			builder.append("\"state\": \"");
			builder.append("closed");
			builder.append("\"}");
			builder.append(",");
		} else {
			@SuppressWarnings("unchecked")
			Set childObjs = (Set)wrapper.getPropertyValue(childCollectionProp);
			Iterator iter = childObjs.iterator();
			
			while (iter.hasNext()) {
				Object obj = iter.next();
				BeanWrapper temp = new BeanWrapperImpl(obj);
				String leafFlag = "1";
				// The leaf flag is read without a readability check, so every child entity must
				// have that property, or BeanWrapper throws.
				if(StringUtil.isNotNullOrEmpty(temp.getPropertyValue(MetadataConstants.PROP_LEAF_FLAG))){
					leafFlag = temp.getPropertyValue(MetadataConstants.PROP_LEAF_FLAG).toString();
				}
				
				if (!childObjs.isEmpty()) {
					builder.append("{\"id\": \"");
					builder.append(temp.getPropertyValue(refModel.getPrimaryKey()));
					builder.append("\",");
					builder.append("\"text\": \"");
					builder.append(temp.getPropertyValue(refModel.getUniqueNameColumn()));
					builder.append("\",");
					builder.append("\"state\": \"");
					// A child with flag "1" is written as "open", and any other value as "closed".
					if("1".equals(leafFlag)){
						builder.append("open");
					}else{
						builder.append("closed");
					}
					builder.append("\"}");
					builder.append(",");
				}
			}
		}
		return builder;
	}
	
	/**
	 * Returns combo grid rows as {"rows":[…]}. The query is delegated to getComboxGridData with
	 * all request parameters, and each row is written by hand with escaped keys and values.
	 */
	@SuppressWarnings("unchecked")
	public String getRootJson() {
		Map<String, String> paramMap = super.getRequestParams();
		String modelName = super.getHttpRequest().getParameter("modelName");
		super.getMetadataService().getMetaModel(modelName);
		super.getMetadataService().getClassByModelName(modelName);
		String refModelOrderMode = paramMap.get("refModelOrderMode");
		String refModelOrderProp = paramMap.get("refModelOrderProp");
		// b is true only when refModelOrderMode is exactly "asc". A missing value or any other
		// value gives false.
		boolean b = true;
		if(StringUtil.isNotNullOrEmpty(refModelOrderMode) && refModelOrderMode.equals("asc")){
			b = true;
		}else{
			b = false;
		}
		// Each row is expected to be an Object[] holding the key value and the name value as
		// Strings, and optionally a third value.
		List list = super.getMetadataService().getComboxGridData(modelName, paramMap, refModelOrderProp,b);
		StringBuffer sb = new StringBuffer();
		sb.append("{\"rows\": [");
		for (int i = 0; list != null && i < list.size(); i++) {
			Object[] o = (Object[]) list.get(i);
			String refModelPkProp = (String) o[0];
			String refModelNameProp = (String) o[1];
			
			
			// Output keys are the property names the client sent, and the values come from the row
			// array. Both pass through MetadataJsonUtil.escapeJson, so row {"A01","Sales"} with
			// refModelPkProp=code and refModelNameProp=name gives {"code": "A01","name": "Sales"}.
			sb.append("{\""+MetadataJsonUtil.escapeJson(paramMap.get("refModelPkProp"))+"\": \"");
			sb.append(MetadataJsonUtil.escapeJson(refModelPkProp));
			sb.append("\",");
			
			sb.append("\""+MetadataJsonUtil.escapeJson(paramMap.get("refModelNameProp"))+"\": \"");
			sb.append(MetadataJsonUtil.escapeJson(refModelNameProp));
			
			int Arraysize=o.length;
			// The third column is written only when the row has at least three elements and the
			// third is non-empty. The closing quote of the name is written before the extra key
			// starts.
			if (Arraysize>=3&&StringUtil.isNotNullOrEmpty(o[2])) {
				String refModelNameProp1 = (String) o[2];	
				sb.append("\",");
				sb.append("\""+MetadataJsonUtil.escapeJson(paramMap.get("refModelNameProp1"))+"\": \"");
				sb.append(MetadataJsonUtil.escapeJson(refModelNameProp1));
			}
			// Separators are handled in the loop: only the last row ends without a comma, so no
			// trimming is needed afterwards.
			if(i==(list.size()-1)){
				sb.append("\"}");
			}else{
				sb.append("\"},");
			}
		}
		sb.append("]}");
		String json = sb.toString();		
		PrintWriter pw = null;
		HttpServletResponse response = super.getHttpResponse();
		response.setContentType("text/xml;charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache");
		try {
			pw = response.getWriter();
			pw.write(json);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
				pw = null;
			}
		}
		return null;
	}
	
	private Map<String,String[]> getClearMap() {
		HttpServletRequest request = this.getHttpRequest();
		// The parameters are copied into a new HashMap, because the map from getParameterMap is
		// unmodifiable under the Servlet API and entries are removed here.
		Map<String,String[]> paramMap = new HashMap<String,String[]>(); 
		Map map = request.getParameterMap();
		
		paramMap.putAll(map);
		// service and method are removed first so they are never treated as property filters.
		paramMap.remove("service");
		paramMap.remove("method");
		
		//映射q->textField
		if(paramMap.containsKey("q")){
			// The autocomplete term is moved under the key named by textField, so q=ab with
			// textField=name becomes the entry name=[ab]. textField is read from the request, so
			// removing it afterwards does not affect this step.
			String q = request.getParameter("q");
			String textField = request.getParameter("textField");
			paramMap.remove("q");
			paramMap.put(textField, new String[]{q});
		}
		
		//模型名称
		if(paramMap.containsKey("modelName")){
			// The control parameters below describe columns and layout, not values, so none of
			// them may reach the filter loop in getMetadataJson.
			paramMap.remove("modelName");
		}

		//文本字段
		if(paramMap.containsKey("textField")){
			paramMap.remove("textField");
		}
		
		//值字段
		if(paramMap.containsKey("valueField")){
			paramMap.remove("valueField");
		}		
		
		//编号字段
		if(paramMap.containsKey("idField")){
			paramMap.remove("idField");
		}	
		
		//父节点编号字段
		if(paramMap.containsKey("parentField")){
			paramMap.remove("parentField");
		}	
		
		//分隔符
		if(paramMap.containsKey("innerSeparator")){
			paramMap.remove("innerSeparator");
		}	

		return paramMap;
	}
	
	/**
	 * 取得属性名字集合
	 * @param request
	 * @return
	 */
	private Set<String> getPropertiesFilter(HttpServletRequest request){
		// Collects column names from four parameters. The set removes duplicates, so a name sent
		// in both textField and valueField is output once.
		Set<String> propertyFilters = new HashSet<String>(); 
		
		String textFieldStr = request.getParameter("textField");
		addFieldFilter(propertyFilters,textFieldStr); 
		String valueFieldStr = request.getParameter("valueField");
		addFieldFilter(propertyFilters,valueFieldStr); 
		
		String idField = request.getParameter("idField");
		addFieldFilter(propertyFilters,idField);
		String parentField = request.getParameter("parentField");
		addFieldFilter(propertyFilters,parentField);
		
		return propertyFilters;
	}
	
	// 属性名以$分隔
	private void addFieldFilter(Set<String> set,String propertyName){
		// A null or empty value adds nothing. The separator is escaped because split takes a
		// regex, so "name$code" yields name and code.
		if(StringUtil.isNotNullOrEmpty(propertyName)){
			String[] propertyNames = propertyName.split("\\$");
			for(String property :propertyNames ){
				set.add(property);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private Object getValue(Class type,String value){
		Object obj = null;
		// A null or empty value gives null. Any other value starts as the String itself and is
		// replaced only by the type checks below.
		if(StringUtil.isNotNullOrEmpty(value)){
			obj = value;
			// The checks use type.isAssignableFrom, so a type of Integer parses the text as an
			// int. Text that is not numeric throws NumberFormatException to the caller.
			if(type.isAssignableFrom(Integer.class)){
				obj = Integer.parseInt(value);
			}
			if(type.isAssignableFrom(Long.class)){
				obj = Long.parseLong(value);
			}
			if(type.isAssignableFrom(Double.class)){
				obj = Double.parseDouble(value);
			}
			if(type.isAssignableFrom(Boolean.class)){
				if("true".equals(value)){
					obj = Boolean.TRUE;
				}else if("false".equals(value)){
					obj= Boolean.FALSE;
				}else{
					obj = null;
				}
				obj = Integer.parseInt(value);
			}
		}
		return obj;
	}
}
