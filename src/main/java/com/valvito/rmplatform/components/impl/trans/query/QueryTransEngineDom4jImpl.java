/*
 * Manages query transactions stored as XML files, using dom4j. An index document from
 * QueryTransCreator.creatTranConfigDoc has transConfig/queryTrans/query entries that map a transId
 * to a transaction file, and each such file holds trans/queryTrans with queryFields and listFields
 * sections. Reads go through QueryTransLoader, which turns a transId into a path and loads a
 * QueryTrans. Edits open the per-transaction document, change its element tree and write it back
 * through IoStreamUtil.outPutStream. The field-list readers add data from referenced models
 * through the injected metadataEngine and the "baseService" bean, so setMetadataEngine must run
 * before those readers and before the save methods.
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
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.service.Service;
import com.valvito.rmplatform.util.IoStreamUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class QueryTransEngineDom4jImpl implements QueryTransEngine{
	
	/**
	 * Injected through setMetadataEngine. It looks up referenced models by name and resolves
	 * MetaModelField objects from modelName/propertyName maps, and stays null until the setter is
	 * called.
	 */
	private MetadataEngine metadataEngine;
	
	/**
	 * 根据模型名称获得查询交易对象列表集合
	 * @param modelName
	 * @return List<QueryTrans>
	 */
	public List<QueryTrans> getQueryTransByModelName(String modelName){
		List<QueryTrans> queryTrans = new ArrayList<QueryTrans>();
		Document document = QueryTransCreator.creatTranConfigDoc();
		// Each index entry must carry modelName and transType attributes, because both values are
		// dereferenced with equals and indexOf without a null check.
		List query = document.selectNodes("transConfig/queryTrans/query");
        Iterator iterQuery = query.iterator();
        while(iterQuery.hasNext()){
        	Element element = (Element)iterQuery.next();
        	if(element.attributeValue("modelName").equals(modelName)){
        		String transType = (String)element.attributeValue("transType");
        		// This is a case-sensitive substring test, not an equality test: a transType of
        		// "QUERY" matches, and so does any longer value that contains "QUERY".
        		if(transType.indexOf("QUERY")!=-1){
        			String transId = (String)element.attributeValue("transId");
        			// Each match reloads its transaction through a second transId-to-path lookup.
        			// When that lookup yields no path, the result is null and the null is still
        			// added to the list.
        			QueryTrans qt = getQueryTransWithModelById(transId);
        			queryTrans.add(qt);
        		}
        	}
        }
		return queryTrans;
	}
	public List<QueryTrans> getQueryTransByTransName(String transName){
		return null;
	}
	public List<QueryTrans> getQueryTrans_XmlByModelName(String modelName){
		
		return null;
	}
	public QueryTrans getQueryTransOnlyById(String transId){
		return null;
	}
	/**
	 * 根据交易ID得到查询交易对象信息
	 * @param transId
	 * @return QueryTrans
	 */
	public QueryTrans getQueryTransWithModelById(String transId){
		QueryTrans queryTransInfo = null;
		// Returns null when the transId has no path in the index. Only the transaction and its
		// model are loaded here; fields are not.
		String queryTransPath = QueryTransLoader.getTransConfigPathByTransId(transId);
		if(StringUtil.isNotNullOrEmpty(queryTransPath)){
			queryTransInfo = QueryTransLoader.loadQueryTrans(queryTransPath);
		}
		return queryTransInfo;
	}
	/**
	 * 根据交易ID得到查询交易对象信息，包括模型字段信息
	 * @param transId
	 * @return QueryTrans
	 */
	public QueryTrans getQueryTransWithModelAndFieldsById(String transId){
		QueryTrans queryTransInfo = null;
		String queryTransPath = QueryTransLoader.getTransConfigPathByTransId(transId);
		if(StringUtil.isNotNullOrEmpty(queryTransPath)){
			// Same lookup as getQueryTransWithModelById, but it calls loadQueryTransWithFields, so
			// the returned object also carries its queryFields and listFields.
			queryTransInfo = QueryTransLoader.loadQueryTransWithFields(queryTransPath);
		}
		return queryTransInfo;
	}
	public QueryTrans saveQueryTrans(QueryTrans trans){
		return null;
	}
	public QueryTrans saveQueryTransWithMenuGen(QueryTrans trans){
		return null;
	}
	/**
	 * 根据交易ID删除查询交易：移除transConfig.xml中的索引项并删除交易文件
	 * @param transId
	 */
	public void removeQueryTransById(String transId){
		Document document = QueryTransCreator.creatTranConfigDoc();
		String filePath = null;
		// The removal works on this queryTrans child of the root, and the entries found by the
		// XPath below are expected to be its children.
		Element queryTrans = document.getRootElement().element("queryTrans");
		List query = document.selectNodes("transConfig/queryTrans/query");
		Iterator iterQuery = query.iterator();
		while(iterQuery.hasNext()){
			Element element = (Element)iterQuery.next();
			// There is no break, so every index entry with this transId is removed, and filePath
			// ends up holding the file attribute of the last one.
			if(element.attributeValue("transId").equals(transId)){
				filePath = element.attributeValue("file");
				queryTrans.remove(element);
			}
		}
		// The transaction file is deleted first and the changed index is written second. If no
		// entry matched, filePath is still null when it reaches removeLocalFile.
		IoStreamUtil.removeLocalFile(filePath);
		// The index is saved under the fixed name "transConfig.xml", not under a path taken from
		// the document.
		IoStreamUtil.outPutStream(document, "transConfig.xml");
	}
	public boolean getQueryTransEstimateById(QueryTrans trans){
		return false;
	}
	public String saveQueryTransWithFieldsOrderFlag(Map<String,String> params){
		return null;
	};
	public String saveQueryTransWithFieldsOrder(String uuid,String orderFlag,String transId,boolean isUpFlag,String ObjectName){
		return null;
	};
	public Page getQueryTransAll(java.util.Map params,int pageNo,int pagesize){
		return null;
	};
	
	public List<ListFieldDTO> getListFieldDTO(String modelName,String transId){
		return null;
	};
	public List<QueryFieldDTO> getQueryFieldDTO(String modelName, String transId){
		return null;
	};
	public void saveQueryTransWithFields(QueryTrans trans){
		
	};
	/**
	 * 根据调用交易传递过来的交易ID得到当前交易的所有结果字段信息
	 * @param transId 传递过来的交易ID
	 * @return List<ListField>
	 */
	public List<ListField> getListFieldByTrans(String transId){
		// Unlike getQueryTransWithModelById, the path is not checked for emptiness, so the transId
		// must resolve to a loadable file before getListFields is called on the result.
		String filePath = QueryTransLoader.getTransConfigPathByTransId(transId);
		QueryTrans trans = QueryTransLoader.loadQueryTransWithFields(filePath);
		List<ListField> list = trans.getListFields();
		for(ListField listF : list){
			MetaModelField field = listF.getField();
			// Only fields with useFlag "1" and refType "2" are enriched. Every other field is
			// returned exactly as it was loaded.
			if("1".equals(field.getUseFlag())){
				String refType = field.getRefType();
				String refModel = field.getRefModel();
				if("2".equals(refType)){
					// The referenced model must exist, because its class name and primary key are
					// read without a null check.
					MetaModel model = metadataEngine.getMetaModelByModelName(refModel);
					String className = model.getClassName();
					// A referenced model with an empty primaryKey stops the whole call with an
					// RMPRuntimeException that names the model's class.
					if(StringUtil.isNullOrEmpty(model.getPrimaryKey())){
						throw new RMPRuntimeException(className+"对于元数据模型的primaryKey不能为空");
					}else{
						// Any failure while resolving the class or fetching rows is printed and
						// swallowed, so the loop goes on to the next field.
						try {
							Class refClazz = BeanUtil.getClass(className);
							Service service = (Service)ContextHolder.getBean("baseService");
							List refModelData = service.findAll(refClazz);
							// An empty row list leaves refModelData at whatever value the
							// ListField already had.
							if(!refModelData.isEmpty()){
								listF.setRefModelData(refModelData);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The key and display property names are set even when the row load above
					// failed, so callers can get property names without any data.
					listF.setRefModelPkProp(model.getPrimaryKey());
					listF.setRefModelNameProp(model.getUniqueNameColumn());
				}
			}
		}
		// Sorts in place using ListField's own ordering, and the sorted list is the same list held
		// by the loaded trans.
		Collections.sort(list);
		return list;
	}
	/**
	 * 根据调用交易传递过来的交易ID得到当前交易的所有查询字段信息
	 * @param transId 传递过来的交易ID
	 * @return List<QueryField>
	 */
	public List<QueryField> getQueryFieldByTrans(String transId){
		// As in getListFieldByTrans, the transId must resolve to a path, because the loaded trans
		// is used without a null check.
		String filePath = QueryTransLoader.getTransConfigPathByTransId(transId);
		QueryTrans trans = QueryTransLoader.loadQueryTransWithFields(filePath);
		List<QueryField> list = trans.getQueryFields();
		for(QueryField qf : list){
			MetaModelField field = qf.getField();
			if("1".equals(field.getUseFlag())){
				String refType = field.getRefType();
				String refModelName = field.getRefModel();
				if("2".equals(refType)){
					MetaModel refModel = metadataEngine.getMetaModelByModelName(refModelName);
					String className = refModel.getClassName();
					if(StringUtil.isNullOrEmpty(refModel.getPrimaryKey())){
						throw new RMPRuntimeException(className+"对应元数据模型的primaryKey不能为空");
					}else{
						//获取关联元数据
						if(qf.getViewType().equals(MetadataConstants.FIELD_VIEW_TYPE_SELECT)){
							// Unlike the list-field version, there is no try block here, so a
							// failure in class lookup or findAll goes straight up to the caller.
							Service service = (Service)ContextHolder.getBean("baseService");
							Class refClazz = BeanUtil.getClass(className);
							List refModelData = service.findAll(refClazz);
							if(!refModelData.isEmpty()){
								qf.setRefModelData(refModelData);
							}
							
							qf.setRefModelPkProp(refModel.getPrimaryKey());
							qf.setRefModelNameProp(refModel.getUniqueNameColumn());
						}else if(qf.getViewType().equals(MetadataConstants.FIELD_VIEW_TYPE_COMBOTREE)){
							qf.setRefModelPkProp(refModel.getPrimaryKey());
							qf.setRefModelNameProp(refModel.getUniqueNameColumn());
						}
					}
				}
			}
		}
		// Sorts using QueryField's own ordering, in place.
		Collections.sort(list);
		return list;
	}
	
	/**
	 * 移除交易查询结果字段配置
	 * @param transId 
	 * @param propertyName 
	 */
	public void removeListFieldToTrans(String transId,String propertyName){
		// Both arguments are required. The path must also resolve, or an RMPRuntimeException is
		// thrown before any file is opened.
		if(StringUtil.isNullOrEmpty(transId)||StringUtil.isNullOrEmpty(propertyName)){
			throw new RMPRuntimeException("transId或propertyName不能为空");
		}else{
			String filePath = QueryTransLoader.getTransConfigPathByTransId(transId);
			if(StringUtil.isNullOrEmpty(filePath)){
				throw new RMPRuntimeException("removeQueryFieldToTrans方法中的查询校验路径：filePath不存在，请检查配置文件");
			}
			Document doc = QueryTransCreator.creatQueryTransDoc(filePath);
			Element root = doc.getRootElement();
			Element queryTrans = root.element("queryTrans");
			Element listFields = queryTrans.element("listFields");
	        // This absolute XPath assumes the document's root element is named trans. Every
	        // matched field must carry a propertyName attribute, or the getValue call fails.
	        List fields = doc.selectNodes("trans/queryTrans/listFields/field");
	        for (Iterator iterFields = fields.iterator(); iterFields.hasNext();) {    
	            Element field = (Element) iterFields.next();
	            Attribute attribute = field.attribute("propertyName");
	            // Only the first field with the given propertyName is removed; the break leaves
	            // any duplicates in place.
	            if(attribute.getValue().equals(propertyName)){
	            	listFields.remove(field);
	                break;
	            }
	        }
	        // The file is rewritten even when nothing matched.
	        IoStreamUtil.outPutStream(doc, filePath);
		}
	}
	/**
	 * 移除交易查询条件字段配置
	 * @param transId 
	 * @param propertyName 
	 */
	public void removeQueryFieldToTrans(String transId,String propertyName){
		// Same checks and flow as removeListFieldToTrans, applied to the queryFields section.
		if(StringUtil.isNullOrEmpty(transId)||StringUtil.isNullOrEmpty(propertyName)){
			throw new RMPRuntimeException("transId或propertyName不能为空");
		}else{
			String filePath = QueryTransLoader.getTransConfigPathByTransId(transId);
			if(StringUtil.isNullOrEmpty(filePath)){
				throw new RMPRuntimeException("removeQueryFieldToTrans方法中的查询校验路径：filePath不存在，请检查配置文件");
			}
			Document doc = QueryTransCreator.creatQueryTransDoc(filePath);
			Element root = doc.getRootElement();
			Element queryTrans = root.element("queryTrans");
			Element queryFields = queryTrans.element("queryFields");
	        List fields = doc.selectNodes("trans/queryTrans/queryFields/field");
	        for (Iterator iterFields = fields.iterator(); iterFields.hasNext();) {    
	            Element field = (Element) iterFields.next();
	            Attribute attribute = field.attribute("propertyName");
	            // The break limits removal to the first matching field.
	            if(attribute.getValue().equals(propertyName)){
	            	queryFields.remove(field);
	                break;
	            }
	        }
	        // The write happens whether or not a field was removed.
	        IoStreamUtil.outPutStream(doc, filePath);
		}
	}
	/**
	 * 查询交易设置查询条件字段配置
	 * @param pkStrings 
	 * @param queryList
	 * @param changeTrans
	 */
	public void saveQueryConditions(String[] pkStrings,List<QueryField> queryList,Trans changeTrans){
		// Each pkStrings entry must have the form transId|propertyName. For example,
		// "T01|userName" splits into transId "T01" and property "userName", and an entry without
		// the pipe fails on index 1.
		String filePath = new String();
		List listPk = new ArrayList();
		for(int i=0;i<pkStrings.length;i++){
			listPk.add(pkStrings[i]);
		}
		Document document = QueryTransCreator.creatTranConfigDoc();
		List queryTrans = document.selectNodes("transConfig/queryTrans/query");
		List<Map> paramsList = new ArrayList<Map>();
        String transId = null;
        // changeTrans must be a QueryTrans for this cast to succeed. When pkStrings is non-empty,
        // the value is then replaced by the transaction loaded for each entry.
        QueryTrans trans = (QueryTrans)changeTrans;
        for (Iterator iterPk = listPk.iterator(); iterPk.hasNext();) {   
        	Map<String,String> params = new HashMap<String,String>();
        	String aList = (String) iterPk.next();
        	String[] transId_fieldPropName = aList.split("\\|");
        	// transId and trans are overwritten on each pass, so the last entry alone decides
        	// which file is edited and which trans is attached to every new field.
        	transId = transId_fieldPropName[0];
			String fieldPropName = transId_fieldPropName[1];
			trans = getQueryTransWithModelById(transId);
			params.put("modelName", trans.getModel().getModelName());
			params.put("propertyName", fieldPropName);
        	paramsList.add(params);
        }
        // The params iterator is advanced in step with queryList, so entry i of pkStrings supplies
        // the field for element i of queryList. For example, ["T01|a","T01|b"] with [q1,q2] gives
        // q1 field a and q2 field b. A queryList longer than pkStrings runs the iterator dry.
        Iterator<Map> iterParamList = paramsList.iterator();
        // The index is scanned without a break, so the last entry whose transId matches supplies
        // the file path.
        for(Iterator iterQuery = queryTrans.iterator(); iterQuery.hasNext();){    
        	Element query = (Element) iterQuery.next();
        	Attribute id = query.attribute("transId");
        	if(id.getValue().equals(transId)){
        		filePath = query.attributeValue("file");
        	}
        }
        Document doc = QueryTransCreator.creatQueryTransDoc(filePath);
  		Element root = doc.getRootElement();
  		Element transType = root.element("queryTrans");
  		Element queryField = null;
  		// When isNullOrEmpty reports the queryTrans element missing, a new queryTrans is appended
  		// to the root before the queryFields child is looked up.
  		if(StringUtil.isNullOrEmpty(transType)){
  			transType = root.addElement("queryTrans");
  			queryField = transType.element("queryFields");
  			if(StringUtil.isNullOrEmpty(queryField)){
  				queryField = transType.addElement("queryFields");
  				for(Iterator<QueryField> iterQueryList = queryList.iterator();iterQueryList.hasNext();){
  					Map<String, String> params = iterParamList.next();
  					MetaModelField field = metadataEngine.getFieldByParams(params);
  					QueryField newQueryField = (QueryField)iterQueryList.next();
					newQueryField.setTrans(trans);
					newQueryField.setField(field);
  					// Each QueryField gets the trans and its resolved MetaModelField before
  					// QueryTransCreator.creatQueryFields is called with it and the queryFields
  					// parent.
  					QueryTransCreator.creatQueryFields(newQueryField,queryField);
  				}
  			}
  			else{
  				// All existing field elements are removed first, so the saved set replaces the old
  				// conditions completely rather than merging with them.
  				List list = doc.selectNodes("trans/queryTrans/queryFields/field");
  				for(Iterator iterList = list.iterator();iterList.hasNext();){
  					Element element = (Element)iterList.next();
  					queryField.remove(element);
  				}
  				for(Iterator<QueryField> iterQueryList = queryList.iterator();iterQueryList.hasNext();){
  					Map<String, String> params = iterParamList.next();
  					MetaModelField field = metadataEngine.getFieldByParams(params);
  					QueryField newQueryField = (QueryField)iterQueryList.next();
					newQueryField.setTrans(trans);
					newQueryField.setField(field);
  					QueryTransCreator.creatQueryFields(newQueryField,queryField);
  				}
  			}
  		}else{
  			// The queryTrans element exists here, so only the queryFields child may need to be
  			// created.
  			queryField = transType.element("queryFields");
  			if(StringUtil.isNullOrEmpty(queryField)){
  				queryField = transType.addElement("queryFields");
  				for(Iterator<QueryField> iterQueryList = queryList.iterator();iterQueryList.hasNext();){
  					Map<String, String> params = iterParamList.next();
  					MetaModelField field = metadataEngine.getFieldByParams(params);
  					QueryField newQueryField = (QueryField)iterQueryList.next();
					newQueryField.setTrans(trans);
					newQueryField.setField(field);
  					QueryTransCreator.creatQueryFields(newQueryField,queryField);
  				}
  			}
  			else{
  				// The same clear-then-rebuild step is used when both elements already exist.
  				List list = doc.selectNodes("trans/queryTrans/queryFields/field");
  				for(Iterator iterList = list.iterator();iterList.hasNext();){
  					Element element = (Element)iterList.next();
  					queryField.remove(element);
  				}
  				for(Iterator<QueryField> iterQueryList = queryList.iterator();iterQueryList.hasNext();){
  					Map<String, String> params = iterParamList.next();
  					MetaModelField field = metadataEngine.getFieldByParams(params);
  					QueryField newQueryField = (QueryField)iterQueryList.next();
					newQueryField.setTrans(trans);
					newQueryField.setField(field);
  					QueryTransCreator.creatQueryFields(newQueryField,queryField);
  				}
  			}
  		}
		// The document goes back to the path resolved from the index for the last transId.
		IoStreamUtil.outPutStream(doc, filePath);
	}
	/**
	 * 查询交易设置查询结果字段配置
	 * @param pkResStrings 
	 * @param listField
	 * @param changeTrans
	 */
	public void saveQueryResults(String[] pkResStrings,List<ListField> listField,Trans changeTrans){
		// Mirrors saveQueryConditions for result columns: entries use the same
		// transId|propertyName form, and the last entry picks the file.
		String filePath = new String();
		List listPk = new ArrayList();
		for(int i=0;i<pkResStrings.length;i++){
			listPk.add(pkResStrings[i]);
		}
		Document document = QueryTransCreator.creatTranConfigDoc();
		List queryTrans = document.selectNodes("transConfig/queryTrans/query");
		List<Map> paramsList = new ArrayList<Map>();
        String transId = null;
        // No cast is done here; trans is replaced by each loaded transaction while pkResStrings is
        // walked.
        Trans trans = changeTrans;
        for (Iterator iterPk = listPk.iterator(); iterPk.hasNext();) {   
        	Map<String,String> params = new HashMap<String,String>();
        	String aList = (String) iterPk.next();
        	String[] transId_fieldPropName = aList.split("\\|");
        	transId = transId_fieldPropName[0];
			String fieldPropName = transId_fieldPropName[1];
			trans = getQueryTransWithModelById(transId);
			params.put("modelName", trans.getModel().getModelName());
			params.put("propertyName", fieldPropName);
        	paramsList.add(params);
        }
        // Pairs entry i of pkResStrings with element i of listField, so listField must not be
        // longer than pkResStrings.
        Iterator<Map> iterParamList = paramsList.iterator();
        for(Iterator iterQuery = queryTrans.iterator(); iterQuery.hasNext();){    
        	Element query = (Element) iterQuery.next();
        	Attribute id = query.attribute("transId");
        	if(id.getValue().equals(transId)){
        		filePath = query.attributeValue("file");
        	}
        }
        Document doc = QueryTransCreator.creatQueryTransDoc(filePath);
  		Element root = doc.getRootElement();
  		Element transType = root.element("queryTrans");
  		Element listFields = null;
  		// The queryTrans element is created first when it is absent, and listFields is created
  		// under it.
  		if(StringUtil.isNullOrEmpty(transType)){
  			transType = root.addElement("queryTrans");
  			listFields = transType.element("listFields");
  			if(StringUtil.isNullOrEmpty(listFields)){
  				listFields = transType.addElement("listFields");
  				for(Iterator<ListField> iterQueryList = listField.iterator();iterQueryList.hasNext();){
  					Map<String, String> params = iterParamList.next();
  					MetaModelField field = metadataEngine.getFieldByParams(params);
  					ListField newListField = (ListField)iterQueryList.next();
  					newListField.setTrans(trans);
  					newListField.setField(field);
  					// Each ListField gets the trans and its resolved field before
  					// QueryTransCreator.creatListFields is called with it and the listFields
  					// parent.
  					QueryTransCreator.creatListFields(newListField,listFields);
  				}
  			}else{
  				// Old result fields are removed before the new list is written, so the saved
  				// columns replace the previous ones completely.
  				List list = doc.selectNodes("trans/queryTrans/listFields/field");
  				for(Iterator iterList = list.iterator();iterList.hasNext();){
  					Element element = (Element)iterList.next();
  					listFields.remove(element);
  				}
  				for(Iterator<ListField> iterQueryList = listField.iterator();iterQueryList.hasNext();){
  					Map<String, String> params = iterParamList.next();
  					MetaModelField field = metadataEngine.getFieldByParams(params);
  					ListField newQueryField = (ListField)iterQueryList.next();
  					newQueryField.setTrans(trans);
  					newQueryField.setField(field);
  					QueryTransCreator.creatListFields(newQueryField,listFields);
				}
  			}
  		}else{
  			listFields = transType.element("listFields");
  			if(StringUtil.isNullOrEmpty(listFields)){
  				listFields = transType.addElement("listFields");
				for(Iterator<ListField> iterQueryList = listField.iterator();iterQueryList.hasNext();){
  					Map<String, String> params = iterParamList.next();
  					MetaModelField field = metadataEngine.getFieldByParams(params);
  					ListField newQueryField = (ListField)iterQueryList.next();
  					newQueryField.setTrans(trans);
  					newQueryField.setField(field);
  					QueryTransCreator.creatListFields(newQueryField,listFields);
  				}
  			}else{
  				// The same replacement is used when queryTrans and listFields both already exist.
  				List list = doc.selectNodes("trans/queryTrans/listFields/field");
  				for(Iterator iterList = list.iterator();iterList.hasNext();){
  					Element element = (Element)iterList.next();
  					listFields.remove(element);
  				}
  				for(Iterator<ListField> iterQueryList = listField.iterator();iterQueryList.hasNext();){
  					Map<String, String> params = iterParamList.next();
  					MetaModelField field = metadataEngine.getFieldByParams(params);
  					ListField newQueryField = (ListField)iterQueryList.next();
  					newQueryField.setTrans(trans);
  					newQueryField.setField(field);
  					QueryTransCreator.creatListFields(newQueryField,listFields);
  				}
  			}
  		}
		// Written back to the transaction file resolved for the last transId.
		IoStreamUtil.outPutStream(doc, filePath);
	}
	public void setMetadataEngine(MetadataEngine metadataEngine) {
		this.metadataEngine = metadataEngine;
	}
	
	/**
	 * 根据交易id和字段propertyName移除查询条件字段
	 * */
	public void removeQueryFieldByTransId(String transId, String propertyName) {
		// The argument and path checks are the same as in removeQueryFieldToTrans.
		if(StringUtil.isNullOrEmpty(transId)||StringUtil.isNullOrEmpty(propertyName)){
			throw new RMPRuntimeException("transId或propertyName不能为空");
		}else{
			String filePath = QueryTransLoader.getTransConfigPathByTransId(transId);
			if(StringUtil.isNullOrEmpty(filePath)){
				throw new RMPRuntimeException("removeQueryFieldToTrans方法中的查询校验路径：filePath不存在，请检查配置文件");
			}
			//创建文档
			Document doc = QueryTransCreator.creatQueryTransDoc(filePath);
			Element root = doc.getRootElement();
			Element queryTrans = root.element("queryTrans");
			Element queryFields = queryTrans.element("queryFields");
	        // propertyName is compared in code rather than spliced into the XPath expression
	        List fields = new ArrayList();
	        // All matches are collected first. Candidates that lack a propertyName attribute just
	        // fail the equals test instead of throwing.
	        for (Iterator iterAll = doc.selectNodes("trans/queryTrans/queryFields/field").iterator(); iterAll.hasNext();) {
	        	Element candidate = (Element) iterAll.next();
	        	if(propertyName.equals(candidate.attributeValue("propertyName"))){
	        		fields.add(candidate);
	        	}
	        }
	        
	        // Only the first collected match is removed. The file is written only when a match was
	        // found, so an unknown propertyName leaves the file untouched.
	        if(fields != null && fields.size() > 0){
	        	//只能查到一条数据，所以取到的是一个只有一条元素的数组
	        	Element field = (Element) fields.get(0);
	        	queryFields.remove(field);
	        	IoStreamUtil.outPutStream(doc, filePath);
	        }
		}
	}
	/**
	 * 根据交易id和字段propertyName移除查询结果字段
	 * */
	public void removeListFieldByTransId(String transId, String propertyName) {
		// Same checks as the other removers; an empty transId, empty propertyName or unresolved
		// path throws RMPRuntimeException.
		if(StringUtil.isNullOrEmpty(transId)||StringUtil.isNullOrEmpty(propertyName)){
			throw new RMPRuntimeException("transId或propertyName不能为空");
		}else{
			String filePath = QueryTransLoader.getTransConfigPathByTransId(transId);
			if(StringUtil.isNullOrEmpty(filePath)){
				throw new RMPRuntimeException("removeQueryFieldToTrans方法中的查询校验路径：filePath不存在，请检查配置文件");
			}
			//创建文档
			Document doc = QueryTransCreator.creatQueryTransDoc(filePath);
			Element root = doc.getRootElement();
			Element queryTrans = root.element("queryTrans");
			Element listFields = queryTrans.element("listFields");
	        // propertyName is compared in code rather than spliced into the XPath expression
	        List fields = new ArrayList();
	        // Matches are gathered by comparing propertyName in code, in document order.
	        for (Iterator iterAll = doc.selectNodes("trans/queryTrans/listFields/field").iterator(); iterAll.hasNext();) {
	        	Element candidate = (Element) iterAll.next();
	        	if(propertyName.equals(candidate.attributeValue("propertyName"))){
	        		fields.add(candidate);
	        	}
	        }
	        
	        // The first match is removed and the file is saved; when nothing matches, there is no
	        // write.
	        if(fields != null && fields.size() > 0){
	        	//只能查到一条数据，所以取到的是一个只有一条元素的数组
	        	Element field = (Element) fields.get(0);
	        	listFields.remove(field);
	        	IoStreamUtil.outPutStream(doc, filePath);
	        }
		}
	}
}
