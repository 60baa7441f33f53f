package com.valvito.rmplatform.components.impl.metadata;

import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.components.metadata.ListField;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldView;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.service.MetadataService;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.DateUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class MetadataServiceHibernateImpl extends BaseDao implements MetadataService {

	private static final Log logger = LogFactory.getLog(MetadataServiceHibernateImpl.class);

	private MetadataEngine metadataEngine;
	
	@Override
	public InputStream exportData(QueryTrans trans, Map<String, Object> params, String[] orderPropNames, Boolean[] isAscs, String[] dataViewFlags,String sheetName){
		
		List data = null;
		if(StringUtil.isNullOrEmpty(trans.getModel().getMultiSql())){
			data = query(trans, params, orderPropNames, isAscs, dataViewFlags);
		}else{
			data = sqlQuery(trans, params, orderPropNames, isAscs, dataViewFlags);
		}
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFCellStyle cellStyle = wb.createCellStyle();
		cellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);//垂直居中
		cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);//下边框
		cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);//左边框
		cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);//上边框
		cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);//右边框
		// 0x7fff is 32767, the largest value a short holds, which is why row and cell indices
		// below can be cast to short without wrapping.
		int TOTAL_ROW  = 0x7fff;
		int totalCount = data.size();
		int pageSize = TOTAL_ROW;
		int sheetSum = 0;
		// Ceiling division: 70000 rows at 32767 per sheet gives 2 full sheets plus a remainder, so
		// sheetSum is 3.
		if(totalCount % pageSize == 0){
			sheetSum = totalCount / pageSize;
		}else{
			sheetSum = totalCount / pageSize + 1;
		}
		// An empty result still produces one sheet so the header rows are written and the workbook
		// is never sheetless.
		if(totalCount == 0 && sheetSum == 0)
			sheetSum = 1;

		for(int sheet_i = 0; sheet_i < sheetSum; sheet_i ++) {
			HSSFSheet sheet = wb.createSheet();
			String sheetNameRes = sheetName + (sheet_i + 1);
			// The numeric suffix is added only when the export spans several sheets; a single
			// sheet keeps the plain name.
			if(sheetSum == 1)
				sheetNameRes = sheetName;
			wb.setSheetName(sheet_i, sheetNameRes);
			
			// Row 0 is squeezed to height 1 so it is hidden in practice; it carries "#"-prefixed
			// property names that map each column back to a bean property.
			HSSFRow row0 = sheet.createRow(0);
			row0.setHeight((short)1);
			
			MetaModel model = trans.getModel();
			List<ListField> listFields = trans.getListFields();
			String className = model.getClassName();
			Class clazz = BeanUtil.getClass(className);
			Criteria criteria = super.getCriteria(clazz, new Criterion[0]);
			
			for (int title_i0 = 0; title_i0 < listFields.size(); title_i0 ++) {
				ListField lf = listFields.get(title_i0);
				HSSFCell cell = row0.createCell((short) title_i0);
				//第一行（行高为1）存放属性名
				String title = "#" + lf.getField().getPropertyName();
				cell.setCellValue(title);
			}
			
			// Row 1 holds the visible, localised column headings; data rows begin at index 2.
			HSSFRow row1 = sheet.createRow(1);
			row1.setHeight((short)400);
			for (int title_i = 0; title_i < listFields.size(); title_i ++) {
				ListField lisfF = listFields.get(title_i);
				HSSFCell cell = row1.createCell((short) title_i);
				//去掉界面的（%）
				String title = MessageUtil.getMessage(lisfF.getViewLabel());
				title = title.replace("(%)", "").replace("（%）", "");
				cell.setCellValue(title);
			}
			
			int rows=1;
			// Each sheet holds at most TOTAL_ROW - 1 data rows because rows starts at 1 and stops
			// at TOTAL_ROW, while the outer index steps by TOTAL_ROW per sheet. With 40000
			// records, sheet 0 writes items 0..32765 and sheet 1 starts at 32767, so item 32766 is
			// never written.
			for (int i = sheet_i * TOTAL_ROW; (i < (sheet_i * TOTAL_ROW + TOTAL_ROW )) && (i < totalCount) && rows < TOTAL_ROW; i ++,rows++) {
				Object object = data.get(i);
				HSSFRow rowj = null;
				try{
					// Data row index is rows + 1, so the first record lands on row 2, just under
					// the headings.
					rowj = sheet.createRow((short) (rows + 1));
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Values are read by property name through Spring's BeanWrapper, so each ListField
				// property name must exist on the result object's class.
				BeanWrapper bw = new BeanWrapperImpl(object);
				for(int j =0 ; j < listFields.size(); j++){
					ListField lf = listFields.get(j);
					MetaModelField field = lf.getField();
					Class filedClass = field.getPropertyType();
					Object value = bw.getPropertyValue(field.getPropertyName());
					HSSFCell cell = rowj.createCell((short) j);
					if(value != null){
						// Double and BigDecimal both become double cells, so BigDecimal values
						// beyond double precision are rounded.
						if(value instanceof Double || value instanceof BigDecimal){
							cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
							cell.setCellValue(Double.parseDouble(value.toString()));
						}else if(value instanceof java.lang.Long){
							cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
							cell.setCellValue(Long.parseLong(value.toString()));
						}else if(value instanceof java.util.Date) {
							MetaModelFieldView view = field.getView();
							String viewType = view.getType();
							if(MetadataConstants.FIELD_VIEW_TYPE_DATETIME.equals(viewType)){
								cell.setCellType(HSSFCell.CELL_TYPE_STRING);
								cell.setCellValue(DateUtil.convertDateToString((Date)value, DateUtil.timePattern));
								
							}else{
								cell.setCellType(HSSFCell.CELL_TYPE_STRING);
								cell.setCellValue(DateUtil.convertDateToString((Date)value));
							}
						}else if("1".equals(field.getRefType())) {
							
							if(StringUtil.isNotNullOrEmpty(value)){
								String dictId = field.getRefModel();
								String dictValue = value.toString();
								logger.debug( "dictId.value: " + dictId + "." + dictValue);
								String dictText = DictUtil.getDictValue(dictId, dictValue);
								cell.setCellType(HSSFCell.CELL_TYPE_STRING);
								cell.setCellValue(new HSSFRichTextString(dictText));
							}
						}else if("2".equals(field.getRefType())){
							String uniqueNameProp = null;
							String refModelName = field.getRefModel();
							MetaModel refModel = metadataEngine.getMetaModelByModelName(refModelName);
							String refModelClassName = refModel.getClassName();
							logger.debug( "refModelClassName: " + refModelClassName);
							Class refModelClass = BeanUtil.getClass(refModelClassName);
							logger.debug("refModelPkProp: " + field.getRefModelPkProp());
							
							if(StringUtil.isNotNullOrEmpty(refModel.getUniqueNameColumn())){
								uniqueNameProp = refModel.getUniqueNameColumn();
								logger.debug( "refModel.uniqueNameColumn: " + uniqueNameProp);
							}else if(StringUtil.isNotNullOrEmpty(field.getRefModelNameProp())){
								uniqueNameProp = field.getRefModelNameProp();
								logger.debug( "refModelNameProp: " + uniqueNameProp);
							}
							
							if(StringUtil.isNotNullOrEmpty(value)){
								BeanWrapper refBeanWrapper = new BeanWrapperImpl(value);
								Object refNamePropValue = refBeanWrapper.getPropertyValue(uniqueNameProp);
								// If the chosen display property is null on the referenced object,
								// getClass() here throws.
								Class refNamePropClass = refNamePropValue.getClass();
								refNamePropValue = MetadataUtils.getFormatedValue(refNamePropClass, refNamePropValue);
								cell.setCellType(HSSFCell.CELL_TYPE_STRING);
								cell.setCellValue(new HSSFRichTextString(refNamePropValue.toString()));
							
							}
							
							
						}else{
							cell.setCellType(HSSFCell.CELL_TYPE_STRING);
							cell.setCellValue(new HSSFRichTextString(value.toString()));
						}
					}else{
						// Null values still get a blank cell so column positions stay aligned.
						cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
					}
					
				}
			}
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream(); 
		try {
			wb.write(os);  
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] content = os.toByteArray();
		// The whole workbook is buffered in memory and handed back as a fresh stream positioned at
		// its start.
		InputStream is = new ByteArrayInputStream(content);
		return is;
	}

	@Override
	public InputStream exportExcelTemplate(QueryTrans trans, String sheetName) {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFCellStyle cellStyle=wb.createCellStyle();
		cellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);//垂直居中
		cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);//下边框
		cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);//左边框
		cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);//上边框
		cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);//右边框
		HSSFSheet sheet = wb.createSheet();
		wb.setSheetName(0,sheetName);
		
		HSSFRow row0 = sheet.createRow(0);
		row0.setHeight((short)1);
		
		MetaModel model = trans.getModel();
		List<ListField> listFields = trans.getListFields();
		String className = model.getClassName();
		Class clazz = BeanUtil.getClass(className);
		Criteria criteria = super.getCriteria(clazz, new Criterion[0]);
		for (int title_i0 = 0; title_i0 < listFields.size(); title_i0 ++) {
			ListField lf = listFields.get(title_i0);
			HSSFCell cell = row0.createCell((short) title_i0);
			//第一行（行高为1）存放属性名
			String title = "#"+lf.getField().getPropertyName();
			cell.setCellValue(title);
		}
		
		HSSFRow row1 = sheet.createRow(1);
		row1.setHeight((short)400);
		for (int title_i = 0; title_i < listFields.size(); title_i ++) {
			ListField lisfF = listFields.get(title_i);
			HSSFCell cell = row1.createCell((short) title_i);
			//去掉界面的（%）
			String title = MessageUtil.getMessage(lisfF.getViewLabel());
			title = title.replace("(%)", "").replace("（%）", "");
			cell.setCellValue(title);
		}
		
		ByteArrayOutputStream os = new ByteArrayOutputStream(); 
		try {
			wb.write(os);  
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] content = os.toByteArray();
		InputStream is = new ByteArrayInputStream(content);
		return is;
	}

	@Override
	public InputStream exportExcelTemplate3(QueryTrans trans, HSSFWorkbook wb, String sheetName) {
		
		if(wb==null){
			wb = new HSSFWorkbook();
			HSSFCellStyle cellStyle=wb.createCellStyle();
			cellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);//垂直居中
			cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);//下边框
			cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);//左边框
			cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);//上边框
			cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);//右边框
			HSSFSheet sheet = wb.createSheet();
			wb.setSheetName(0,sheetName);
			
			HSSFRow row0 = sheet.createRow(0);
			row0.setHeight((short)1);
			
			MetaModel model = trans.getModel();
			List<MetaModelField> fields0 = model.getFields();
			List<MetaModelField> fields = new ArrayList<MetaModelField>();
			for (MetaModelField f : fields0) {
				if(!"0".equals(f.getExportFlag()))
					fields.add(f);
			}
			for (int title_i0 = 0; title_i0 < fields.size(); title_i0 ++) {
				MetaModelField lf = fields.get(title_i0);
				HSSFCell cell = row0.createCell((short) title_i0);
				//第一行（行高为1）存放属性名
				String title = "#"+lf.getPropertyName();
				cell.setCellValue(title);
			}
			
			HSSFRow row1 = sheet.createRow(1);
			row1.setHeight((short)400);
			for (int title_i = 0; title_i < fields.size(); title_i ++) {
				MetaModelField lf = fields.get(title_i);
				HSSFCell cell = row1.createCell((short) title_i);
				//去掉界面的（%）
				String title = MessageUtil.getMessage(lf.getView().getLabel());
				title = title.replace("(%)", "").replace("（%）", "");
				cell.setCellValue(title);
			}
		}else{
			HSSFSheet sheet = wb.getSheetAt(0);
		}
		
		
		ByteArrayOutputStream os = new ByteArrayOutputStream(); 
		try {
			wb.write(os);  
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] content = os.toByteArray();
		InputStream is = new ByteArrayInputStream(content);
		return is;
	}

	@Override
	public List<MetaModelField> getFormField(String modelName) {
		MetaModel model = new MetaModel(modelName);
		List<MetaModelField> fields = metadataEngine.getFieldUsedByModel(model);
		for(MetaModelField field : fields){
			if("1".equals(field.getUseFlag())){
				if("2".equals(field.getRefType())){
					if(StringUtil.isNullOrEmpty(field.getRefModel())){
						throw new RMPRuntimeException(field.getComment() + "的关联模型不能为空");
					}
					// Select views load every row of the referenced entity as option data, so cost
					// grows with the size of that table.
					if(field.getView().getType().equals(MetadataConstants.FIELD_VIEW_TYPE_SELECT)) {
						MetaModel refModel = metadataEngine.getMetaModelByModelName(field.getRefModel());
						String refModelClassName = refModel.getClassName();
						Class refClazz = BeanUtil.getClass(refModelClassName);
						List refData = super.getAll(refClazz);
						// The primary-key property falls back to the referenced model's primary
						// key when the field does not name one.
						if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())){
							field.setRefModelPkProp(field.getRefModelPkProp());
						}else{
							field.setRefModelPkProp(refModel.getPrimaryKey());
						}
						field.setRefModelData(refData);
					} else if (field.getView().getType().equals(MetadataConstants.FIELD_VIEW_TYPE_COMBOTREE)) {
						MetaModel refModel = metadataEngine.getMetaModelByModelName(field.getRefModel());
						if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())){
							field.setRefModelPkProp(field.getRefModelPkProp());
						}else{
							field.setRefModelPkProp(refModel.getPrimaryKey());
						}
					} else if (field.getView().getType().equals(MetadataConstants.FIELD_VIEW_TYPE_POPLAZYTREE)) {
						MetaModel refModel = metadataEngine.getMetaModelByModelName(field.getRefModel());
						if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())){
							field.setRefModelPkProp(field.getRefModelPkProp());
						}else{
							field.setRefModelPkProp(refModel.getPrimaryKey());
						}
					} else if (field.getView().getType().equals(MetadataConstants.FIELD_VIEW_TYPE_POPLAZYTREE)) {
						MetaModel refModel = metadataEngine.getMetaModelByModelName(field.getRefModel());
						if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())){
							field.setRefModelPkProp(field.getRefModelPkProp());
						}else{
							field.setRefModelPkProp(refModel.getPrimaryKey());
						}
					}
				}
				else if("1".equals(field.getRefType())) {
					if(StringUtil.isNullOrEmpty(field.getRefModel())){
						throw new RMPRuntimeException(field.getComment() + "的关联模型不能为空");
					}
					field.setRefModelData(DictUtil.getDictItemsByDictId(field.getRefModel()));
				}
				
			}
		}
		return fields;
	}

	@Override
	public Object getTreeModelRootObject(String modelName) {
		MetaModel refModel = metadataEngine.getMetaModelByModelName(modelName);
		Class refModelClass = BeanUtil.getClass(refModel.getClassName());
		String parentField = refModel.getParentColumn();
		// The child collection property is derived by convention, e.g. class short name "Org"
		// gives "childOrgs", so entities must follow that naming.
		String childCollectionProp = "child" + refModel.getClassShortName() + "s";
		
		Criteria c = getCriteria(refModelClass, new Criterion[0]);
		c.add(Restrictions.isNull(parentField));
		c.setFetchMode(childCollectionProp, FetchMode.JOIN);
		// The join fetch of children repeats the parent per child row; DISTINCT_ROOT_ENTITY
		// collapses those back to one object each.
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY); 
		List list = c.list();
		if(list.size()>1){
			throw new RMPRuntimeException(refModel.getComment()+"根记录不唯一");
		}
		
		Object root = list.iterator().next();
		BeanWrapper rootWrapp = new BeanWrapperImpl(root);
		Set rootChilden = (Set)rootWrapp.getPropertyValue(childCollectionProp);
		for (Iterator iterChilden = rootChilden.iterator(); iterChilden.hasNext();) {
			Object childObj = iterChilden.next();
			getChildObject(refModel, childObj);
		}
		return root;
	}

	@Override
	public List<Object> getTreeModelRootListObject(String modelName, String filterName, String filterValue) {
		MetaModel refModel = metadataEngine.getMetaModelByModelName(modelName);
		Class refModelClass = BeanUtil.getClass(refModel.getClassName());
		String parentField = refModel.getParentColumn();
		String childCollectionProp = "child" + refModel.getClassShortName() + "s";
		
		Criteria c = getCriteria(refModelClass, new Criterion[0]);
		c.add(Restrictions.isNull(parentField));
		
		if(StringUtil.isNotNullOrEmpty(filterName)){
			Map param = new HashMap();
			param.put("modelName",modelName);
			param.put("propertyName",filterName);
			MetaModelField field = metadataEngine.getFieldByParams(param);
			
			// The filter string is cast to the property's Java type from the model metadata so the
			// equality restriction compares like types.
			Object filteValueObj = MetadataUtils.getAutoCastValue(field, filterValue);
			if(StringUtil.isNotNullOrEmpty(filterValue))
				c.add(Restrictions.eq(filterName,filteValueObj));
			else
				c.add(Restrictions.isNull(filterName));
		}
		
		c.setFetchMode(childCollectionProp, FetchMode.JOIN);
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY); 
		List list = c.list();
		
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			Object root = iterator.next();
			BeanWrapper rootWrapp = new BeanWrapperImpl(root);
			Set rootChilden = (Set)rootWrapp.getPropertyValue(childCollectionProp);
			for (Iterator iterChilden = rootChilden.iterator(); iterChilden.hasNext();) {
				Object childObj = iterChilden.next();
				getFilterChildObject(modelName,refModel, childObj,filterName,filterValue);
			}
		}
		
		return list;
	}
	
	/**
	 * Recursively loads the subtree below parentObj; the primary key is cast to String, so this
	 * only works for string keys.
	 */
	private void getChildObject(MetaModel model, Object parentObj){
		
		BeanWrapper wrapper = new BeanWrapperImpl(parentObj);
		String primaryKeyValue = (String) wrapper.getPropertyValue(model.getPrimaryKey());
		String parentField = model.getParentColumn();
		String childCollectionProp = "child" + model.getClassShortName() + "s";
		
		Criteria c = getCriteria(parentObj.getClass(), new Criterion[0]);
		// The restriction path is the parent column name joined directly to the primary-key name,
		// so both must concatenate into a valid property path.
		c.add(Restrictions.eq(parentField + model.getPrimaryKey(), primaryKeyValue));
		c.setFetchMode(childCollectionProp, FetchMode.JOIN);
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY); 
		List list = c.list();
		if(list.isEmpty()){
			// Leaves get an empty set so later traversal of the child collection does not meet
			// null.
			wrapper.setPropertyValue(childCollectionProp, new HashSet(0));
			return;
		}
		
		for(int i = 0; i < list.size(); i ++){
			Object childObj = list.get(i);
			Set childObjects = (Set)wrapper.getPropertyValue(childCollectionProp);
			childObjects.addAll(list);
			getChildObject(model, childObj);
		}
		
	}

}
