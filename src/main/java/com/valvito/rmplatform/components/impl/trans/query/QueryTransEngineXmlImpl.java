/*
 * Reads and writes query-transaction definitions kept as XML with dom4j, and merges them with
 * model metadata from the injected MetadataEngine. An index document (loaded by
 * QueryTransCreator.creatTranConfigDoc and written back as transConfig.xml) holds one query
 * element per transaction with its transId, modelName, transType and file. Each transaction has
 * its own document: a trans root with a queryTrans child, which holds queryFields and listFields
 * containers. Lookups turn a transId into a file path through QueryTransLoader, load the fields,
 * and for reference fields read rows through the "baseService" bean. setMetadataEngine must be
 * called before any method that reads model metadata.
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
import com.valvito.rmplatform.components.metadata.TransConfig;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.QueryTransEngine;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.security.service.ResourceService;
import com.valvito.rmplatform.service.Service;
import com.valvito.rmplatform.util.IoStreamUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class QueryTransEngineXmlImpl implements QueryTransEngine {
	/**
	 * Supplies model definitions and referenced models. It is read by both DTO builders and by
	 * both field loaders, so it must be set before they run.
	 */
	private MetadataEngine metadataEngine;
	
	public MetadataEngine getMetadataEngine() {
		return metadataEngine;
	}
	public void setMetadataEngine(MetadataEngine metadataEngine) {
		this.metadataEngine = metadataEngine;
	}
	/**
	 * 描述：得到模型筛选定义对话框的第一个tab数据
	 * @param modelName  模型名称
	 * @param queryTransId   交易主题
	 * */
	@Override
	public List<QueryFieldDTO> getQueryFieldDTO(String modelName,
			String queryTransId) {
		// Builds the dialog rows in two passes. Fields already saved in the transaction come
		// first, marked checked and carrying their saved view settings. Then every model field
		// whose property name was not saved is appended with defaults taken from its view.
		// queryFieldPropNames links the passes, so a property present in both appears once, from
		// the saved side.
		List<QueryFieldDTO> results=new ArrayList<QueryFieldDTO>();
		MetaModel example=new MetaModel();
		example.setModelName(modelName);
		MetaModel model=metadataEngine.getMetaModelWithFieldUsedAndView(example);
		Set<String> queryFieldPropNames=new HashSet<String>();
		// With a null or empty queryTransId only the second pass runs, so every model field is
		// returned and none is marked checked.
		if(StringUtil.isNotNullOrEmpty(queryTransId)){
			List<QueryField> queryFields=getQueryFieldByTrans(queryTransId);
			for(QueryField qf:queryFields){
				// A saved query field whose field has no view stops the whole call with
				// RMPRuntimeException, instead of producing a row without a label.
				if(qf.getField().getView()==null){
					throw new RMPRuntimeException("请检查是否是字段删除后，查询交易中的字段没有级联删除，请手动删除查询交易中对应字段");
				}
				queryFieldPropNames.add(qf.getField().getPropertyName());
				QueryFieldDTO qfDtos=new QueryFieldDTO();
				qfDtos.setField(qf.getField());
				qfDtos.getField().setView(qf.getField().getView());
				qfDtos.setFieldComment(MessageUtil.getMessage(qf.getField().getView().getLabel()));
				qfDtos.setViewCssClass(qf.getViewCssClass());
				qfDtos.setViewDescn(qf.getViewDescn());
				qfDtos.setViewLabel(qf.getViewLabel());
				qfDtos.setViewOrderFlag(qf.getViewOrderFlag());
				qfDtos.setViewSingleFlag(qf.getViewSingleFlag());
				qfDtos.setViewType(qf.getViewType());
				qfDtos.setViewWidth(qf.getViewWidth());
				qfDtos.setViewOrderFlag(qf.getViewOrderFlag());
				qfDtos.setQueryMode(qf.getQueryMode());//查询模式
				// "1" marks the row as selected. Rows appended from the model in the second pass
				// never set ischecked.
				qfDtos.setIschecked("1");
				qfDtos.setDefaultValue(qf.getDefaultValue());
				qfDtos.setPropertyName(qf.getField().getPropertyName());
				results.add(qfDtos);
			}
		}
		
		// Example: model fields a, b and c, with b saved in the transaction, give [b checked, a,
		// c] in model order after the saved rows.
		for(MetaModelField field:model.getFields()){
			QueryFieldDTO qfDtos=new QueryFieldDTO();
			if(!queryFieldPropNames.contains(field.getPropertyName())){
					qfDtos.setFieldComment(MessageUtil.getMessage(field.getView().getLabel()));
					qfDtos.setField(field);
					qfDtos.setViewType(field.getView().getType());
					qfDtos.setPropertyName(field.getPropertyName());
					qfDtos.setModelName(model.getModelName());
					qfDtos.setViewCssClass(field.getView().getCssclass());
					qfDtos.setViewDescn(field.getView().getDescn());
					qfDtos.setViewLabel(field.getView().getLabel());
					qfDtos.setViewOrderFlag(field.getView().getOrderFlag());
					results.add(qfDtos);
				
			}
		}
		return results;
	}
	
	/**
	 * 描述：得到模型筛选定义对话框的第二个tab数据
	 * @param modelName  模型名称
	 * @param transId   交易主题
	 * */
	@Override
	public List<ListFieldDTO> getListFieldDTO(String modelName,
			String transId) {
		// Uses the same two-pass merge as getQueryFieldDTO, but over result-column (list) fields.
		// Saved entries also copy the edit, distinct and group flags and the order mode.
		List<ListFieldDTO> results=new ArrayList<ListFieldDTO>();
		MetaModel example=new MetaModel();
		example.setModelName(modelName);
		MetaModel model=metadataEngine.getMetaModelWithFieldUsedAndView(example);
		Set<String> listFieldPropNames=new HashSet<String>();
		if(StringUtil.isNotNullOrEmpty(transId)){
			List<ListField> listFields=getListFieldByTrans(transId);
			for(ListField lf:listFields){
				listFieldPropNames.add(lf.getField().getPropertyName());
				ListFieldDTO lfDtos=new ListFieldDTO();
				lfDtos.setField(lf.getField());
				lfDtos.getField().setView(lf.getField().getView());
				// Unlike the query-field pass, a saved field without a view does not throw here.
				// Its fieldComment is simply left unset.
				if(StringUtil.isNotNullOrEmpty(lf.getField().getView())){
					// Only the value "0" for the system message meta.i18n keeps the raw label. Any
					// other value passes the label through MessageUtil.getMessage as a message
					// key.
					if(MessageUtil.getSysMessage("meta.i18n", "1").equals("0")){
						lfDtos.setFieldComment(lf.getField().getView().getLabel()); 	
					}else{
						lfDtos.setFieldComment(MessageUtil.getMessage(lf.getField().getView().getLabel())); 
					}
				}
				lfDtos.setViewCssClass(lf.getViewCssClass());
				lfDtos.setViewLabel(lf.getViewLabel());
				lfDtos.setViewOrderFlag(lf.getViewOrderFlag());
				lfDtos.setViewType(lf.getViewType());
				lfDtos.setViewWidth(lf.getViewWidth());
				lfDtos.setViewOrderFlag(lf.getViewOrderFlag());
				lfDtos.setIschecked("1");//查询结果列都默认为初始选中
				lfDtos.setPropertyName(lf.getField().getPropertyName());
				lfDtos.setEditFlag(lf.getEditFlag());//可编辑
				lfDtos.setDistinctFlag(lf.getDistinctFlag());//去重
				lfDtos.setGroupFlag(lf.getGroupFlag());//分组
				lfDtos.setOrderMode(lf.getOrderMode());//排序方式
				results.add(lfDtos);
			}
		}
				// Rows appended from the model always translate the label with
				// MessageUtil.getMessage, whatever meta.i18n is set to.
				for(MetaModelField field:model.getFields()){
					ListFieldDTO lfDtos=new ListFieldDTO();
					if(!listFieldPropNames.contains(field.getPropertyName())){
							lfDtos.setFieldComment(MessageUtil.getMessage(field.getView().getLabel()));  
							lfDtos.setField(field);
							lfDtos.setViewType(field.getView().getType());
							lfDtos.setPropertyName(field.getPropertyName());
							lfDtos.setModelName(model.getModelName());
							lfDtos.setViewLabel(field.getView().getLabel());
							lfDtos.setViewCssClass(field.getView().getCssclass());
							lfDtos.setViewOrderFlag(field.getView().getOrderFlag());
							results.add(lfDtos);
					}
				}
		
		return results;
	}
	
	/**
	 * 描述：获取所有页面交易记录的功能
	 * @return Page  分页对象
	 * */
	@Override
	public Page getQueryTransAll(Map<String, String> params, int pageNo,
			int pagesize) {
		return null;
	}


	/**
	 * 描述：保存查询交易信息和自动生成菜单
	 * @param trans   查询交易
	 * @return QueryTrans 查询交易信息
	 * */
	@Override
	public QueryTrans saveQueryTransWithMenuGen(QueryTrans trans) {
		ResourceService rms=(ResourceService) ContextHolder.getBean("resourceService");
		return trans;
	}

	/**
	 * 描述：保存查询交易信息
	 * @param trans   查询交易
	 * @return QueryTrans 查询交易信息
	 * */
	@Override
	public QueryTrans saveQueryTrans(QueryTrans trans) {
		// An empty path means the index has no entry for this transId. The first branch then
		// creates both an index entry and a new transaction file. Otherwise the existing
		// transaction file is rewritten in place and the index is left alone.
		String queryTransFilePath=QueryTransLoader.getTransConfigPathByTransId(trans.getTransId());
		if(StringUtil.isNullOrEmpty(queryTransFilePath)){
			//先创建配置文件doc对象  filepath <---- saveTransConfig
			Document document=QueryTransCreator.creatTranConfigDoc();
			//找到根文件    config_queryTransElement <---- filepath
			Element transConfigRoot=document.getRootElement();
			Element config_queryTransElement=transConfigRoot.element("queryTrans");
			//创建新的配置文件信息   saveTransConfig <---  config_queryTransElement
			TransConfig transConfig=new TransConfig();
			transConfig.setTransId(trans.getTransId());
			transConfig.setModelName(trans.getModel().getModelName());
			transConfig.setTransType(trans.getTransType());
			// queryTransFileOf throws for an id that would leave the trans directory, so nothing
			// is written for such an id.
			transConfig.setFile(queryTransFileOf(trans.getTransId()));

			// The same relative path is stored in the index and used when writing the transaction
			// file at the end of this branch, so the two always agree.
			queryTransFilePath=transConfig.getFile();
			
			// Appends the new entry under the index's queryTrans element. The whole index document
			// is then saved before the transaction file is created.
			QueryTransCreator.creatTransConfigQueryTrans(transConfig, config_queryTransElement);
			//保存配置文件
			IoStreamUtil.outPutStream(document, "transConfig.xml");
			
			//创建查询交易配置文件  saveConfigfilePath ，saveTransId --> saveQueryTransDoc
			Document queryTransDoc=DocumentHelper.createDocument();
			//根据基本信息保存
			Element transElement=queryTransDoc.addElement("trans");
			// These root attributes repeat the index entry's identity. The update branch below
			// sets them by name, so it depends on the root having been created this way.
			transElement.addAttribute("transId", trans.getTransId());
			transElement.addAttribute("transName", trans.getTransName());
			transElement.addAttribute("transType", trans.getTransType());
			transElement.addAttribute("modelName", trans.getModel().getModelName());
			//相关基本信息
			Element queryTransElement=transElement.addElement("queryTrans");
			// QueryTransCreator fills the queryTrans child from the transaction's own settings.
			QueryTransCreator.creatQueryTransAttribute(trans, queryTransElement);
			IoStreamUtil.outPutStream(queryTransDoc, queryTransFilePath);
		}else{
			//创建查询交易配置文件  saveChangeQueryTransDoc ---> saveQueryTransDoc ---> saveQueryTransElement
			Document document=QueryTransCreator.creatQueryTransDoc(queryTransFilePath);
			//根据基本信息保存
			Element root=document.getRootElement();
			// root.attribute returns null for a missing attribute, so the existing file's root
			// must carry all four of transId, transName, transType and modelName.
			root.attribute("transId").setValue(trans.getTransId());
			root.attribute("transName").setValue(trans.getTransName());
			root.attribute("transType").setValue(trans.getTransType());
			root.attribute("modelName").setValue(trans.getModel().getModelName());
			//相关基本信息
			Element queryTransElement=root.element("queryTrans");
			// The existing file must already contain a queryTrans element under its root.
			QueryTransCreator.creatQueryTransAttribute(trans, queryTransElement);
			IoStreamUtil.outPutStream(document, queryTransFilePath);
		}
		return trans;
	}
	

	/**
	 * Returns the relative path "trans/<transId>.queryTrans.xml" after checking that the
	 * normalized path stays under trans. Example: "sales" gives trans/sales.queryTrans.xml. "../x"
	 * resolves to trans/../x.queryTrans.xml, which normalizes to x.queryTrans.xml; that no longer
	 * starts with trans, so it throws.
	 */
	private static String queryTransFileOf(String transId) {
		Path base=Paths.get("trans");
		Path target=base.resolve(transId+".queryTrans.xml").normalize();
		if(!target.startsWith(base)){
			throw new RMPRuntimeException("交易主题ID不合法："+transId);
		}
		// The returned string is built from the raw id, not the normalized path. For example,
		// "a/../b" passes the check, since it normalizes to trans/b.queryTrans.xml, and is
		// returned as written.
		return "trans/"+transId+".queryTrans.xml";
	}

	/**
	 * 描述：根据交易主题删除查询交易
	 * @param transId   交易主题的id
	 * */
	@Override
	public void removeQueryTransById(String transId) {
		// Removes every index entry whose transId matches, deletes the file named by the last
		// matching entry, then writes the index back to transConfig.xml.
		Document document=QueryTransCreator.creatTranConfigDoc();
		String filePath=null;
		Element root=document.getRootElement();
	    Element queryTrans=root.element("queryTrans");
	    // The loop walks the separate list returned by selectNodes, so removing elements from
	    // queryTrans inside the loop does not disturb the iteration.
	    List query=document.selectNodes("transConfig/queryTrans/query");
		Iterator iterQuery=query.iterator();
		while(iterQuery.hasNext())
		{
			Element element=(Element)iterQuery.next();	
			// attributeValue returns null when the attribute is absent, so every index entry needs
			// a transId attribute here.
			if(element.attributeValue("transId").equals(transId))
			{
				filePath=element.attributeValue("file");
				queryTrans.remove(element);
			}
		}
		//删除查询交易的配置文件
		IoStreamUtil.removeLocalFile(filePath);
		//删除交易主题元素
		IoStreamUtil.outPutStream(document, "transConfig.xml");
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	//根据查询交易的ID  得到查询交易的所有列字段信息
	@Override
	public List<ListField> getListFieldByTrans(String transId) {
		
		//根据查询主体的ID，得到查询主题的文件路径
		String filePath=QueryTransLoader.getTransConfigPathByTransId(transId);
		// Loads the transaction file with its fields. For each list field whose refType is "2" it
		// then resolves the referenced model to fill the reference rows, the key property and the
		// display-name property.
		QueryTrans trans=QueryTransLoader.loadQueryTransWithFields(filePath);
		List<ListField> list=trans.getListFields();
		
		for(ListField listF:list){
			MetaModelField field=listF.getField();
			String refType=field.getRefType();
			String refModel=field.getRefModel();
			// Fields with any other refType are returned as loaded. They are only sorted with the
			// rest.
			if("2".equals(refType)){
				MetaModel model=metadataEngine.getMetaModelByModelName(refModel);
				String className=model.getClassName();
				// A referenced model without a primary key stops the whole call with
				// RMPRuntimeException.
				if(StringUtil.isNullOrEmpty(model.getPrimaryKey())){
					throw new RMPRuntimeException(className+"对于元数据模型的primaryKey不能为空");
				}else{
					// Any exception while loading reference rows is printed and swallowed. The
					// field then keeps no reference rows, but the key and name properties below
					// are still set.
					try {
						Class refClazz=BeanUtil.getClass(className);
						Service service=(Service)ContextHolder.getBean("baseService");
						List refModelData=null;
						if(StringUtil.isNullOrEmpty(field.getRefModelOrderProp())){
							refModelData=service.findAll(refClazz);
						}else{
							boolean isAsc=true;
							String refModelOrderMode=field.getRefModelOrderMode();
							if(StringUtil.isNullOrEmpty(refModelOrderMode)){
								refModelOrderMode="asc";
							}
							// A missing order mode becomes "asc". Any value other than exactly
							// "asc", such as "ASC" or "desc", sorts descending.
							isAsc="asc".equals(refModelOrderMode)?true:false;
							refModelData=service.findAll(refClazz, field.getRefModelOrderProp(), isAsc);
						}
						// An empty result leaves the field's reference data untouched instead of
						// storing an empty list.
						if(!refModelData.isEmpty()){
							listF.setRefModelData(refModelData);
						}
						
						//根据泛型从表数据库里面查询出数据集合
					} catch (Exception e) {
						e.printStackTrace();
					} 
					
				}
			// A key property configured on the field takes precedence; otherwise the referenced
			// model's primary key is used.
			if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())){
				listF.setRefModelPkProp(field.getRefModelPkProp());
			}else{
				listF.setRefModelPkProp(model.getPrimaryKey());
			}
			// The second name property is copied only when the first one is configured. Without a
			// first name property the model's unique name column is used.
			if(StringUtil.isNotNullOrEmpty(field.getRefModelNameProp())){
				String refModelNameProp=field.getRefModelNameProp();
				if(StringUtil.isNotNullOrEmpty(field.getRefModelNameProp1())){
					String refModelNameProp1=field.getRefModelNameProp1();
					listF.setRefModelNameProp(refModelNameProp);
					listF.setRefModelNameProp1(refModelNameProp1);
				}else{
					listF.setRefModelNameProp(refModelNameProp);
				}	
			}else{
				//未配置名称属性时使用模型的唯一名称列
				listF.setRefModelNameProp(model.getUniqueNameColumn());
			}
			}
		}
		//根据模型的orderflag字段排序
		Collections.sort(list);
		return list;
	}
	@SuppressWarnings({ "rawtypes"})
	@Override
	public List<QueryField> getQueryFieldByTrans(String transId) {
		//根据查询主体的ID，得到查询主题的文件路径
		String filePath=QueryTransLoader.getTransConfigPathByTransId(transId);
		// Works like getListFieldByTrans, but only for fields with useFlag "1" and refType "2".
		// What gets resolved depends on the query field's view type.
		QueryTrans trans=QueryTransLoader.loadQueryTransWithFields(filePath);
		List<QueryField> list=trans.getQueryFields();
		for(QueryField qf:list){
			MetaModelField field=qf.getField();
			if("1".equals(field.getUseFlag())){
				String refType=field.getRefType();
				String refModelName=field.getRefModel();
				if("2".equals(refType)){
					MetaModel refModel=metadataEngine.getMetaModelByModelName(refModelName);
					String className=refModel.getClassName();
					// Replaces the field's refModel with the model name reported by the resolved
					// model.
					field.setRefModel(refModel.getModelName());
					if(StringUtil.isNullOrEmpty(refModel.getPrimaryKey())){
						throw new RMPRuntimeException(className+"对应元数据模型的primaryKey不能为空");
					}else{
						//根据控件类型设置参照信息
						if(qf.getViewType().equals(MetadataConstants.FIELD_VIEW_TYPE_SELECT)){
							// getRefModelData does not catch exceptions, so a failing class lookup
							// or query here fails the whole call. This differs from the list-field
							// path.
							List refModelData = getRefModelData(field, className);
							if(!refModelData.isEmpty()){
								qf.setRefModelData(refModelData);
							}
							if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())){
								qf.setRefModelPkProp(field.getRefModelPkProp());
							}else{
								qf.setRefModelPkProp(refModel.getPrimaryKey());
							}
							
							if(StringUtil.isNotNullOrEmpty(field.getRefModelNameProp())){
								String refModelNameProp=field.getRefModelNameProp();
								if(StringUtil.isNotNullOrEmpty(field.getRefModelNameProp1())){
									String refModelNameProp1=field.getRefModelNameProp1();
									qf.setRefModelNameProp(refModelNameProp);
									qf.setRefModelNameProp1(refModelNameProp1);
								}else{
									qf.setRefModelNameProp(refModelNameProp);
								}	
							}else{
								//未配置名称属性时使用模型的唯一名称列
								qf.setRefModelNameProp(refModel.getUniqueNameColumn());
							}
						}else if(qf.getViewType().equals(MetadataConstants.FIELD_VIEW_TYPE_COMBOTREE)){
							qf.setRefModelPkProp(refModel.getPrimaryKey());
							qf.setRefModelNameProp(refModel.getUniqueNameColumn());
						}else if(qf.getViewType().equals(MetadataConstants.FIELD_VIEW_TYPE_POPLAZYTREE)){
							qf.setRefModelPkProp(refModel.getPrimaryKey());
							qf.setRefModelNameProp(refModel.getUniqueNameColumn());
						}else if(qf.getViewType().equals(MetadataConstants.FIELD_VIEW_TYPE_POPTREE)){
							qf.setRefModelPkProp(refModel.getPrimaryKey());
							qf.setRefModelNameProp(refModel.getUniqueNameColumn());
						}
					}
				}	
			}
		}
		// Sorting uses the natural ordering of QueryField after all references have been resolved.
		Collections.sort(list);
		return list;
	}
	/**
	 * Looks up the entity class by name and reads all its rows through the "baseService" bean. An
	 * empty refModelOrderProp means no ordering. Otherwise the missing-means-"asc" rule applies,
	 * and anything but exactly "asc" sorts descending.
	 */
	private List getRefModelData(MetaModelField field, String className) {
		List refModelData =null;
		Service service=(Service)ContextHolder.getBean("baseService");
		Class refClazz=BeanUtil.getClass(className);
		if(StringUtil.isNullOrEmpty(field.getRefModelOrderProp())){
			refModelData=service.findAll(refClazz);
		}else{
			boolean isAsc=true;
			String refModelOrderMode=field.getRefModelOrderMode();
			if(StringUtil.isNullOrEmpty(refModelOrderMode)){
				refModelOrderMode="asc";
			}
			isAsc="asc".equals(refModelOrderMode)?true:false;
			refModelData=service.findAll(refClazz, field.getRefModelOrderProp(), isAsc);
		}
		return refModelData;
		
	}
	@SuppressWarnings("rawtypes")
	@Override
	public List<QueryTrans> getQueryTransByModelName(String modelName) {
		// Scans the index for entries with this modelName whose transType contains "QUERY", and
		// loads each one through getQueryTransWithModelById, without its fields.
		List<QueryTrans> queryTrans=new ArrayList<QueryTrans>();
	    Document document=QueryTransCreator.creatTranConfigDoc();
	    List query=document.selectNodes("transConfig/queryTrans/query");
	    Iterator iterQuery=query.iterator();
	    while(iterQuery.hasNext())
	    {
	    	Element element=(Element)iterQuery.next();
	    	// Entries missing a modelName or transType attribute make this comparison throw,
	    	// because attributeValue then returns null.
	    	if(element.attributeValue("modelName").equals(modelName) && element.attributeValue("transType").indexOf("QUERY")!=-1)
	    	{
	    		String transId=element.attributeValue("transId");
	    		// getQueryTransWithModelById returns null when no file path resolves, so such an
	    		// entry adds null to the result.
	    		QueryTrans qt=getQueryTransWithModelById(transId);
	    		queryTrans.add(qt);
	    	}
	    }
		
		return queryTrans;
	}
	@SuppressWarnings("rawtypes")
	@Override
	public List<QueryTrans> getQueryTransByTransName(String transName) {
		// A null or empty name returns null, not an empty list.
		if(StringUtil.isNullOrEmpty(transName)){
			return null;
		}
		List<QueryTrans> queryTrans=new ArrayList<QueryTrans>();
	    Document document=QueryTransCreator.creatTranConfigDoc();
	    List query=document.selectNodes("transConfig/queryTrans/query");
	    Iterator iterQuery=query.iterator();
	    while(iterQuery.hasNext())
	    {
	    	// The name is compared only after each QUERY entry's transaction has been loaded, so
	    	// the cost grows with the number of query entries in the index.
	    	Element element=(Element)iterQuery.next();
	    	if(element.attributeValue("transType").indexOf("QUERY")!=-1)
	    	{
	    		String transId=element.attributeValue("transId");
	    		QueryTrans qt=getQueryTransWithModelById(transId);
	    		// Each QUERY entry must resolve to a loadable transaction, because qt is
	    		// dereferenced without a null check.
	    		if(transName.equals(qt.getTransName())){
	    			queryTrans.add(qt);
	    		}
	    	}
	    }
		
		return queryTrans;
	}
	//交易主题在配置文件中不存在时返回true
	@Override
	public boolean getQueryTransEstimateById(QueryTrans trans) {
		// Returns false as soon as any index entry has the same transId; it returns true only
		// after all entries are checked. String.valueOf turns a null id into "null", which matches
		// only an entry whose transId is literally "null".
		Document document=QueryTransCreator.creatTranConfigDoc();
		List lists = document.selectNodes("transConfig/queryTrans/query");
		for(Object node:lists){
			if(String.valueOf(trans.getTransId()).equals(((Element) node).attributeValue("transId"))){
				return false;
			}
		}
		return true;
	}

	@Override
	public QueryTrans getQueryTransOnlyById(String transId) {
		return null;
	}

	@Override
	public QueryTrans getQueryTransWithModelAndFieldsById(String transId) {
		return null;
	}
       
	@Override
	public QueryTrans getQueryTransWithModelById(String transId) {
		QueryTrans queryTransInfo = null;
		// Returns null when the index has no file for the id. Otherwise it loads the transaction
		// through loadQueryTrans, without the field lists.
		String filePath = QueryTransLoader.getTransConfigPathByTransId(transId);
		if(StringUtil.isNotNullOrEmpty(filePath)){
		 queryTransInfo = QueryTransLoader.
				loadQueryTrans(filePath);
		}
		return queryTransInfo;
	}


	@Override
	public void removeListFieldToTrans(String transId, String propertyName) {
		
	}

    @Override
    public void removeQueryFieldToTrans(String transId, String propertyName) {
        
    }

	@Override
	public void saveQueryConditions(String[] pkStrings,
			List<QueryField> QueryList, Trans changeTrans) {
		
	}

	@Override
	public void saveQueryResults(String[] pkResStrings,
			List<ListField> listField, Trans changeTrans) {
		
	}
	
	/**
	 * 描述：保存查询交易的交易字段信息
	 * @param trans   查询交易
	 * */
	@Override
	public void saveQueryTransWithFields(QueryTrans trans)
	{
		//获取查询交易的 保存路径  saveTrans -- > saveFilePath
		String filePath=QueryTransLoader.getTransConfigPathByTransId(trans.getTransId());
		//创建对应的查询交易的标签  Doc <---- filePath
		//查询条件
		List<QueryField> queryFields=trans.getQueryFields();
		//列字段
		List<ListField> listFields=trans.getListFields();
		// Opens the existing transaction file and, under its queryTrans element, hands every query
		// field and list field to QueryTransCreator for writing. The file is written back
		// afterwards in every case.
		Document document=QueryTransCreator.creatQueryTransDoc(filePath);
		Element root=document.getRootElement();
		Element queryTransElement=root.element("queryTrans");
		// If the root has no queryTrans element, no fields are added, but the unchanged document
		// is still saved.
		if(StringUtil.isNotNullOrEmpty(queryTransElement)){
			//查询条件字段
			Element queryFieldElement=queryTransElement.element("queryFields");
			// Missing queryFields or listFields containers are created before any field is
			// written, so QueryTransCreator always receives an existing parent.
			if(StringUtil.isNullOrEmpty(queryFieldElement)){
				queryFieldElement=queryTransElement.addElement("queryFields");
			}
			for(QueryField queryField:queryFields){
				QueryTransCreator.creatQueryFields(queryField, queryFieldElement);
			}
			//列字段保存
			Element listFieldElement=queryTransElement.element("listFields");
			if(StringUtil.isNullOrEmpty(listFieldElement)){
				listFieldElement=queryTransElement.addElement("listFields");
			}
			for(ListField listField:listFields){
				QueryTransCreator.creatListFields(listField, listFieldElement);
			}
		}
		//最后保存XML
		IoStreamUtil.outPutStream(document, filePath);
			
	}
	/**
	 * 描述：对已保存的查询条件和查询结果进行排序的顺序调整
	 * @param propertyName  当前列字段的字段值
	 * @param orderFlag   当前记录的顺序号
	 * @param transId  当前交易的交易ID
	 * @param isUpFlag  向上(True)还是向下标识(False)
	 * @param ObjectName  查询条件(QueryField)还是查询结果(ListFiled)标识
	 * */	
	@Override
	public String saveQueryTransWithFieldsOrder(String propertyName,
			String orderFlag, String transId,boolean isUpFlag,String ObjectName)
	{
		return  "";
	}
	@Override
	public void removeListFieldByTransId(String transId,String propertyName) {
		
		// Removes the list-field elements whose propertyName matches, or all of them when
		// propertyName is null. The file is written after each removal.
		if(StringUtil.isNullOrEmpty(transId)){
			throw new RMPRuntimeException("transId不能为空");
		}
		String filePath=QueryTransLoader.getTransConfigPathByTransId(transId);
		// The transaction must already be registered in the index; otherwise RMPRuntimeException
		// is thrown before any file is opened.
		if(StringUtil.isNullOrEmpty(filePath)){
			throw new RMPRuntimeException("removeQueryFieldToTrans方法中的查询校验路径：filePath不存在，请检查配置文件");
		}
	
		//根据路径找到XML文件
	    Document doc=QueryTransCreator.creatQueryTransDoc(filePath);
	    //获取根目录元素
	    Element root=doc.getRootElement();
	    Element queryTrans=root.element("queryTrans");
	    //下面是查询结果元素
	    Element listFields=queryTrans.element("listFields");
	    // This absolute XPath selects the same field elements as the children of listFields above,
	    // so each one can be removed from that container.
	    List fields=doc.selectNodes("trans/queryTrans/listFields/field");
	    if (null == fields || fields.size() < 0) {
			return;
		}
	    for(int i=0;i<fields.size();i++){
	    	Element field=(Element)fields.get(i);
	    	if(propertyName==null || propertyName.equals(field.attributeValue("propertyName"))){
	    		listFields.remove(field);
	    		// When nothing matches, the file is not rewritten at all.
	    		IoStreamUtil.outPutStream(doc, filePath);
	    	}
	    }
	}
	@Override
	public void removeQueryFieldByTransId(String transId, String propertyName) {
		// Mirrors removeListFieldByTransId for query-condition fields: matching or, for a null
		// propertyName, all field elements under queryFields are removed, and the file is saved
		// after each removal.
		if(StringUtil.isNullOrEmpty(transId)){
			throw new RMPRuntimeException("transId不能为空");
		}
		String filePath=QueryTransLoader.getTransConfigPathByTransId(transId);
		if(StringUtil.isNullOrEmpty(filePath)){
			throw new RMPRuntimeException("removeQueryFieldToTrans方法中的查询校验路径：filePath不存在，请检查配置文件");
		}
	
		//根据路径找到XML文件
	    Document doc=QueryTransCreator.creatQueryTransDoc(filePath);
	    //获取根目录元素
	    Element root=doc.getRootElement();
	    Element queryTrans=root.element("queryTrans");
	    Element queryFields=queryTrans.element("queryFields");
	    List fields=doc.selectNodes("trans/queryTrans/queryFields/field");
	    if (null == fields || fields.size() < 0) {
			return;
		}
	    for(int i=0;i<fields.size();i++){
	    	Element field=(Element)fields.get(i);
	    	if(propertyName==null || propertyName.equals(field.attributeValue("propertyName"))){
	    		queryFields.remove(field);
	    		IoStreamUtil.outPutStream(doc, filePath);
	    	}
	    }
		
	}


	/**
	 *  根据模型名称得到相关的查询交易的配置信息
	 * 
	 * */
	@SuppressWarnings("rawtypes")
	@Override
	public List<QueryTrans> getQueryTrans_XmlByModelName(String modelName) {
		// Unlike getQueryTransByModelName, this takes the file path straight from the index entry
		// and loads each transaction with its fields. Entries with an empty file attribute are
		// skipped.
		List<QueryTrans> queryTrans=new ArrayList<QueryTrans>();
		
		Document document=QueryTransCreator.creatTranConfigDoc();
		List lists = document.selectNodes("transConfig/queryTrans/query");
		
		for(int i=0;lists!=null && i<lists.size();i++){

			Element element=(Element)lists.get(i);
			//按模型名称筛选
			if(!String.valueOf(modelName).equals(element.attributeValue("modelName"))){
				continue;
			}
		    QueryTrans queryTransInfo = new QueryTrans();
		    
			String filePath=element.attributeValue("file");
			
			// Only entries whose transType contains "QUERY" and that name a file are loaded.
			if(element.attributeValue("transType").indexOf("QUERY")==-1 || StringUtil.isNullOrEmpty(filePath)){
				continue;
			}
			
			queryTransInfo = QueryTransLoader.loadQueryTransWithFields(filePath);
   			queryTrans.add(queryTransInfo);
		}
		return queryTrans;
	}


	/**
	 * 根据属性名称判断当前属性是否存在于交易属性中，目前始终返回false
	 * */
	public boolean getTransFieldBypropertyName(String propertyName) {
		return false;
	}

	@Override
	public String saveQueryTransWithFieldsOrderFlag(Map<String, String> params) {
		// Moves one field up or down by swapping its view orderFlag with that of its neighbour, in
		// queryFields or listFields depending on ObjectName, then saves the file. It returns
		// "noUp" when moving up from 1, "noDown" when no neighbour exists below, and "" otherwise.
		// isUp, ObjectName and a numeric orderFlag must be present, or parsing throws.
		String isUp=params.get("isUp");
		boolean isUpFlag=isUp.equals("true")?true:false;
		String transId=params.get("transId");
		String ObjectName=params.get("ObjectName");
		String propertyName=params.get("propertyName");
		String orderFlag=params.get("orderFlag");	
		Integer ordFlag=Integer.valueOf(orderFlag);
		
		String filePath=QueryTransLoader.getTransConfigPathByTransId(transId);
		SAXReader saxReader=new  SAXReader();
		//不解析外部实体
		try {
			// Disables external entity resolution before any document is read. A parser that
			// rejects these features only prints the error, and reading goes ahead.
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
        // At most one of the four blocks runs, chosen by direction and ObjectName. Any other
        // ObjectName returns "" without touching the file.
        if(isUpFlag &&ObjectName.equals("QueryField")){
        	//向上条件调整
        	InputStream inputStream=IoStreamUtil.getLocalInputStream(filePath);
        	try {
        		Document document= saxReader.read(inputStream);
	    	    // Example: orderFlag "3" moving up gives up = 2. The view with orderFlag 2 becomes
	    	    // 3 and the one with 3 becomes 2. Only the first match of each query is used.
	    	    Integer up=ordFlag-1;
		    	List viewFieldUp=document.selectNodes("trans/queryTrans/queryFields/field/view[@orderFlag='"+up.toString()+"']");
		    	List viewFieldDown=document.selectNodes("trans/queryTrans/queryFields/field/view[@orderFlag='"+orderFlag+"']");
		    	// The swap and the save happen only when both views exist, so a missing neighbour
		    	// leaves the file unchanged.
		    	if(viewFieldUp!=null && viewFieldUp.size()>0 &&viewFieldDown!=null && viewFieldDown.size()>0){
			    	Element viewFieldUpElement=(Element) viewFieldUp.get(0);
			    	Element viewFieldDownElement=(Element) viewFieldDown.get(0);
			    	viewFieldUpElement.attribute("orderFlag").setValue(ordFlag.toString());
			    	viewFieldDownElement.attribute("orderFlag").setValue(up.toString());
			    	//保存修改信息到文件
			    	IoStreamUtil.outPutStream(document, filePath);
		    	}
		       //判断向上调整时，是否顺序号已到最顶部
			    if(ordFlag==1){
		    		 // "noUp" is returned for orderFlag 1 after the swap attempt. No view has
		    		 // orderFlag 0, so nothing was written in that case.
		    		 return "noUp";
		    	  }	
			} catch (DocumentException e) {
				e.printStackTrace();
			}
        }
        
        
	    //向下顺序浮动
        if(!isUpFlag &&ObjectName.equals("QueryField")){
		    	//向下条件调整
		    	InputStream inputStream=IoStreamUtil.getLocalInputStream(filePath);
		    	
		    	try {
		    		Document document= saxReader.read(inputStream);
		    		// Example: orderFlag "3" moving down gives down = 4. The view with orderFlag 4
		    		// becomes 3 and the one with 3 becomes 4.
		    		Integer down=ordFlag+1;
			    	List viewFieldDown=document.selectNodes("trans/queryTrans/queryFields/field/view[@orderFlag='"+down.toString()+"']");
			    	List viewFieldUp=document.selectNodes("trans/queryTrans/queryFields/field/view[@orderFlag='"+orderFlag+"']");
			    	
			    	if(viewFieldUp!=null && viewFieldUp.size()>0 && viewFieldDown!=null && viewFieldDown.size()>0){
				    	Element viewFieldUpElement=(Element) viewFieldUp.get(0);
				    	Element viewFieldDownElement=(Element) viewFieldDown.get(0);
				    	viewFieldUpElement.attribute("orderFlag").setValue(down.toString());
				    	viewFieldDownElement.attribute("orderFlag").setValue(ordFlag.toString());
				    	//保存修改信息到文件
				    	IoStreamUtil.outPutStream(document, filePath);
			    	}
			       //判断向下调整时，是否顺序号已到最底部
				    if(viewFieldDown.size()==0){
			    		 // "noDown" means no view has orderFlag + 1, so the current field is
			    		 // already last and nothing was written.
			    		 return "noDown";
			    	  }	
				} catch (DocumentException e) {
					e.printStackTrace();
				}
        }
        
            //列字段
        if(isUpFlag &&ObjectName.equals("ListField")){
	    	
	    						
	    	//向上条件调整
	    	InputStream inputStream=IoStreamUtil.getLocalInputStream(filePath);
	    	
	    	try {
	    		// Same swap as the query-field upward case, applied to the listFields container.
	    		Document document= saxReader.read(inputStream);
	    		Integer up=ordFlag-1;
		    	List viewFieldUp=document.selectNodes("trans/queryTrans/listFields/field/view[@orderFlag='"+up.toString()+"']");
		    	List viewFieldDown=document.selectNodes("trans/queryTrans/listFields/field/view[@orderFlag='"+orderFlag+"']");
		    	
		    	if(viewFieldUp!=null && viewFieldUp.size()>0 && viewFieldDown!=null && viewFieldDown.size()>0){
			    	Element viewFieldUpElement=(Element) viewFieldUp.get(0);
			    	Element viewFieldDownElement=(Element) viewFieldDown.get(0);
			    	viewFieldUpElement.attribute("orderFlag").setValue(ordFlag.toString());
			    	viewFieldDownElement.attribute("orderFlag").setValue(up.toString());
			    	//保存修改信息到文件
			    	IoStreamUtil.outPutStream(document, filePath);
		    	}
		    	   
		       //判断向上调整时，是否顺序号已到最顶部
			    if(ordFlag==1){
		    		 return "noUp";
		    	  }	
			} catch (DocumentException e) {
				e.printStackTrace();
			}
        }
        
		if(!isUpFlag &&ObjectName.equals("ListField")){
			//向下条件调整
			InputStream inputStream=IoStreamUtil.getLocalInputStream(filePath);
	    	
	    	try {
	    		// Same swap as the query-field downward case, applied to the listFields container.
	    		// A DocumentException in any block is printed, and the method falls through to
	    		// return "".
	    		Document document= saxReader.read(inputStream);
	    		Integer down=ordFlag+1;
		    	List viewFieldDown=document.selectNodes("trans/queryTrans/listFields/field/view[@orderFlag='"+down.toString()+"']");
		    	List viewFieldUp=document.selectNodes("trans/queryTrans/listFields/field/view[@orderFlag='"+orderFlag+"']");
		    	
		    	if(viewFieldUp!=null && viewFieldUp.size()>0 && viewFieldDown!=null && viewFieldDown.size()>0){
			    	Element viewFieldUpElement=(Element) viewFieldUp.get(0);
			    	Element viewFieldDownElement=(Element) viewFieldDown.get(0);
			    	viewFieldUpElement.attribute("orderFlag").setValue(down.toString());
			    	viewFieldDownElement.attribute("orderFlag").setValue(ordFlag.toString());
			    	//保存修改信息到文件
			    	IoStreamUtil.outPutStream(document, filePath);
		    	}
		    	   
		       //判断向下调整时，是否顺序号已到最底部
			    if(viewFieldDown.size()==0){
		    		 return "noDown";
		    	  }	
			} catch (DocumentException e) {
				e.printStackTrace();
			}
        }
	return "";
	}
	
	/**
	 * 描述：删除查询交易中的所有字段
	 * @param trans 查询交易
	 * */
	private void removeFieldsByTrans(QueryTrans trans){
		List<QueryField> queryFields=trans.getQueryFields();
		List<ListField> listFields=trans.getListFields();
		for(ListField listField:listFields){
			removeListFieldByTransId(trans.getTransId(),listField.getField().getPropertyName());
		}
		for(QueryField queryField:queryFields){
			removeQueryFieldByTransId(trans.getTransId(),queryField.getField().getPropertyName());
		}
		
	}
}
