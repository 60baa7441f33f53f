package com.valvito.rmplatform.components.impl.metadata;

import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldView;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.service.MetadataService;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.entity.BeanUtil;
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
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class MetadataServiceHibernateImpl extends BaseDao implements MetadataService {
    private static final Log logger = LogFactory.getLog(MetadataServiceHibernateImpl.class);
    private MetadataEngine metadataEngine;
    @Override
    public List query(QueryTrans trans, Map<String, Object> params, String[] orderPropNames, Boolean[] isAscs, String... dataViewRights) {
        // Criteria are built from the query definition, parameters and data-view rights before
        // ordering is added.
        Criteria c = getQueryCriteraByQueryTrans(trans, params, dataViewRights);
        MetaModel model = trans.getModel();
        String defaultFilterProp = model.getDefaultFilterProp();
        String defaultFilterMode = model.getDefaultFilterMode();
        
        
        // The user's organ id is read when a default filter property is set but is not applied to
        // the criteria.
        if(StringUtil.isNotNullOrEmpty(defaultFilterProp)) {
            
            String login = UserContext.getUserInfo().getUserOrganId();
            
        }
        
        // Order arrays are paired by index; isAscs must be at least as long as orderPropNames.
        // Entries with an empty name or null direction are skipped, and orders apply in array
        // order.
        if (orderPropNames != null && isAscs != null) {
            for (int i=0; i<orderPropNames.length; i++) {
                String orderPropName = orderPropNames[i];
                Boolean isAsc = isAscs[i] ;
                if (StringUtil.isNotNullOrEmpty(orderPropName) && isAsc!=null) {
                    if (isAsc) {
                        c.addOrder(Order.asc(orderPropName));
                    } else {
                        c.addOrder(Order.desc(orderPropName));
                    }
                }
            }
        }
        return c.list();
    }

    @Override
    public List query(String modelName, Map<String, Object> params, String[] orderPropNames, Boolean[] isAscs,
            String... dataViewRights) {
        return null;
    }

    @Override
    public InputStream exportData3(QueryTrans trans,HSSFWorkbook wb, Map<String, Object> params, String[] orderPropNames, Boolean[] isAscs,String [] dataViewFlags,String sheetName){
        //取出要下载的数据
        List data = null;
    	// Models with a multi SQL definition are read through sqlQuery; all others go through the
    	// criteria query with the same ordering and data-view arguments.
    	if(StringUtil.isNullOrEmpty(trans.getModel().getMultiSql())){
    		data = query(trans, params, orderPropNames, isAscs,dataViewFlags);
    	}else{
    		data = this.sqlQuery(trans, params, orderPropNames, isAscs, dataViewFlags);
    	}
        
        //sheets 工作簿总个数
        //判断总记录数是否超过每sheet页的总记录数
        int TOTAL_ROW = 32767;
         
        int totalCount = data.size();
        //每个sheet页的记录数
        int pageSize = 32767;
        //要分多少个sheet
        int sheetSum = 0;
        // sheetSum is the ceiling of totalCount / pageSize; for example 32768 records give 2
        // sheets. With no records it is 0, which is raised to 1 below so the header is still
        // written.
        if(totalCount%pageSize==0){
        	sheetSum = totalCount/pageSize;
        }
        else{
        	sheetSum = (totalCount/pageSize)+1;
		}
        
		
		// An empty result still yields one sheet so the file always carries the two header rows.
		if(totalCount == 0){
			if(sheetSum == 0){
				sheetSum = 1;
			}
			
		}
		//每个sheet页的record
		HSSFSheet sheet;
		//按sheet页生成excel
		MetaModel model = trans.getModel();
        List<MetaModelField> fields0 = model.getFields();
        List<MetaModelField> fields = new ArrayList<MetaModelField>();
		for(int sheet_i=0;sheet_i<sheetSum;sheet_i++){
			// Without a template the workbook is built here on the first pass; later passes find
			// wb set and reuse the header columns taken from row 0 instead.
			if(wb == null){
				 wb = new HSSFWorkbook();
		        //因为2003的Excel一个工作表最多可有65536条记录
		        //所以如果记录太多需要放到多个工作表中，其实就是个分页的过程
				 HSSFCellStyle cellStyle = wb.createCellStyle();
				    cellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
				    /* 设置边框 */
				    cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN); 
				    cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN); 
				    cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
				    cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
				
		        sheet = wb.createSheet();
		        //给工作表一个名字
		        String sheetNameRes = sheetName+(sheet_i+1);
		        //页数少于两页的sheet不要循环名字问题
		        if(sheetSum ==1){
		        	sheetNameRes = sheetName;
		        }
		        //wb.setSheetName(index, name)  index必须时数字
		        wb.setSheetName(sheet_i, sheetNameRes);
		        //第一行存放属性名，第二行做为列标题
		        //2.创建工作表的列头
		        HSSFRow row0 = sheet.createRow(0);
		        // Row 0 holds the "#property" markers used to map columns on re-import; a height
		        // of 1 keeps it almost hidden while keeping the values readable by the template
		        // path.
		        row0.setHeight((short)1);
		        for(MetaModelField f : fields0) {
		        	if("0".equals(f.getExportFlag())) {
		        		continue;
		        	}
					// Fields with export flag "0" are left out; all others, including those with
					// no flag, are exported. fields is filled only on the first pass, since wb is
					// no longer null after that.
					fields.add(f);
				}
		        for (int title_i0=0;title_i0<fields.size();title_i0++){
		            //第一行写入"#"加属性名
		            MetaModelField lf = fields.get(title_i0);
		            HSSFCell cell = row0.createCell((short)title_i0);
		            
		            String title = '#'+lf.getPropertyName();
		            
		            cell.setCellValue(title);
		        }
		        HSSFRow row1 = sheet.createRow(1);
		        row1.setHeight((short)400);
		        for (int title_i=0;title_i<fields.size();title_i++){
		            //第二行写入字段标签
		            MetaModelField lf = fields.get(title_i);
		            HSSFCell cell = row1.createCell((short)title_i);
		            
		            
		            String title = MessageUtil.getMessage(lf.getView().getLabel());
		            // Percent markers in both ASCII and full-width parentheses are stripped from
		            // the label, as in "Rate(%)" becoming "Rate".
		            title = title.replace("(%)", "").replace("（%）", "");
		            cell.setCellValue(title);
		        }
			}else{
				//已经有表头了，根据表头去找location
				int sheetNumber = wb.getNumberOfSheets();
				if(sheet_i<sheetNumber){
					sheet = wb.getSheetAt(sheet_i);
				}else{
					// A template with fewer sheets than needed is extended by cloning sheet 0, so
					// the new sheet keeps the template header rows and any cells already written
					// to sheet 0 up to this point.
					sheet = wb.cloneSheet(0);
					String sheetNameRes = sheetName + (sheet_i + 1);
					wb.setSheetName(sheet_i, sheetNameRes);
				}
				HSSFRow row0 = sheet.getRow(0);
				//获取表头的填充位置
				row0.setHeight((short)1);
				// Cleared so each sheet's column list comes only from that sheet's own marker row.
				fields.clear();
		        // Columns are rebuilt from the "#property" markers in row 0 of the supplied
		        // template, so their order and presence follow the template, not the model. A cell
		        // whose text after "#" matches no model property adds no field, and a property
		        // matched twice adds the field twice.
		        for (int title_i=0;title_i< row0.getLastCellNum();title_i++){
		        	HSSFCell cell = row0.getCell(title_i);
		        	cell.toString();
		            String string = cell.getStringCellValue();
		            // The text after "#" is compared with != against a literal, which tests
		            // identity, so an empty name after "#" still passes this check; it then
		            // matches no field unless a property name is empty.
		            if(string!=null  && string.indexOf("#")>-1 && string.substring(string.indexOf("#")+1).trim() != ""){
		            	for(MetaModelField f : fields0) {
		            		if(string.substring(string.indexOf("#")+1).trim().equals(f.getPropertyName())){
		            			fields.add(f);
		            		}
						}
		            	 
		            }
		        }
			}
		        int rows = 1 ;//每页的行数小于32767
		        //3.创建数据行，从第一页开始遍历list
			 for(int i = sheet_i*32767;i<(sheet_i*32767)+32767&&i<totalCount&&rows<32767;i++){
				 Object object = data.get(i);
				 //每一页就是一次表格处理
				 HSSFRow rowj;
				 //创建当前页的数据行
				 
				 
				 try {
					 // The row index is cast to short, so it must stay at or below 32767; the loop
					 // bound on rows keeps it there. If creation throws, rowj stays null and the
					 // createCell call below fails for this record.
					 rowj =  sheet.createRow( (short)(rows+1));
					} catch (Exception e) {
						rowj = null;
						e.printStackTrace();
					}
				 //给当前行的各个单元格填充数据
		            BeanWrapper bw = new BeanWrapperImpl(object);
		            
		            for (int j = 0; j < fields.size(); j++) {
		            	MetaModelField field = fields.get(j);
		                Object value = bw.getPropertyValue(field.getPropertyName());
		                //创建第j个单元格
		                HSSFCell cell = rowj.createCell((short)j);
		                if(value != null){
			                if((value instanceof Double) || (value instanceof BigDecimal)){
			                	// Numbers go through their string form into a Double, so large
			                	// BigDecimal values lose precision. A non-empty multiple scales
			                	// the value, for example 0.05 with multiple "100" gives 5.0.
			                	Double dValue = Double.parseDouble(value.toString());
			                	// A multiple that is not a number makes Double.parseDouble throw
			                	// and ends the export.
			                	if(StringUtil.isNotNullOrEmpty(field.getMultiple())){
			                		dValue = dValue*Double.parseDouble(field.getMultiple());
			                	}
			                	cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
			                	cell.setCellValue(dValue);
			                }else if(value instanceof Long){
			                	cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
			                	cell.setCellValue(Long.parseLong(value.toString()));
			                }else if (value instanceof Date) {
								MetaModelFieldView view = field.getView();
								String viewType = view.getType();
								// Datetime views are written with the time pattern; every other
								// view type gets the default date format. Dates are written as
								// text, not Excel date cells.
								if(MetadataConstants.FIELD_VIEW_TYPE_DATETIME.equals(viewType)) {
									cell.setCellType(HSSFCell.CELL_TYPE_STRING);
									cell.setCellValue(DateUtil.convertDateToString((Date) value,DateUtil.timePattern));
								}else {
									cell.setCellType(HSSFCell.CELL_TYPE_STRING);
									cell.setCellValue(DateUtil.convertDateToString((Date) value));
								}
					        }else if("1".equals(field.getRefType())) {		//处理字典引用
			
					        	if(StringUtil.isNotNullOrEmpty(value)) {
					        		String dictId = field.getRefModel();
						        	String dictValue = value.toString();
						       	 	logger.debug("dictId.value: "+dictId+"."+dictValue);
						        	String dictText =  DictUtil.getDictValue(dictId,dictValue);
					        		
						        	cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						            cell.setCellValue(new HSSFRichTextString(dictText));
							            
					        	}
						        
					        }else if("2".equals(field.getRefType())) {   //处理实体模型的参照
			
						        String uniqueNameProp = null;
						        String refModelName = field.getRefModel();
						        MetaModel refModel = metadataEngine.getMetaModelByModelName(refModelName);
						        String refModelClassName = refModel.getClassName();
						        logger.debug("refModelClassName: "+refModelClassName);
						        Class<?> refModelClazz = BeanUtil.getClass(refModelClassName);
						        logger.debug("refModelPkProp: "+field.getRefModelPkProp());
						        //查找参照模型实体唯一名称列
						        if(StringUtil.isNotNullOrEmpty(refModel.getUniqueNameColumn())) {
						        	uniqueNameProp = refModel.getUniqueNameColumn();;
						        	logger.debug("refModel.uniqueNameColumn: "+uniqueNameProp);
						        }else if(StringUtil.isNotNullOrEmpty(field.getRefModelNameProp())) {
						        	uniqueNameProp = field.getRefModelNameProp();;
						        	logger.debug("refModelNameProp: "+uniqueNameProp);
						        }
			                	if(StringUtil.isNotNullOrEmpty(value)) {
			                		BeanWrapper refBeanWrapper = new BeanWrapperImpl(value);
							        Object refNamePropValue = refBeanWrapper.getPropertyValue(uniqueNameProp);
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
							// A null property value gives an explicit blank cell so every data row
							// has one cell per column.
							cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
						}
		                
		            }

				 rows++;
			 }
			
		}
		
		
         //输出
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // A write failure is only printed; the stream returned then holds whatever bytes
            // reached os, possibly none.
            wb.write(os);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] content = os.toByteArray();
        InputStream is = new ByteArrayInputStream(content);
        return is;
    }
    
	@Override
	public InputStream exportData2(QueryTrans trans,
			Map<String, Object> params, String[] orderPropNames, Boolean[] isAscs,String [] dataViewFlags, String sheetName){
		  //取出要下载的数据
        List data = null;
    	if(StringUtil.isNullOrEmpty(trans.getModel().getMultiSql())){
    		data = query(trans, params, orderPropNames, isAscs,dataViewFlags);
    	}else{
    		data = this.sqlQuery(trans, params, orderPropNames, isAscs, dataViewFlags);
    	}
		
        //sheets 工作簿总个数
        //判断总记录数是否超过每sheet页的总记录数
        HSSFWorkbook wb = new HSSFWorkbook();
         
        HSSFCellStyle cellStyle = wb.createCellStyle();
        cellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        /* 设置边框 */
        cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN); 
        cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN); 
        cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
        cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
        int TOTAL_ROW = 32767;
         
        int totalCount = data.size();
        //每个sheet页的记录数
        int pageSize = 32767;
        //要分多少个sheet
        int sheetSum = 0;
        if(totalCount%pageSize==0){
        	sheetSum = totalCount/pageSize;
        }
        else{
        	sheetSum = (totalCount/pageSize)+1;
		}
        
		
		if(totalCount == 0){
			if(sheetSum == 0){
				sheetSum = 1;
			}
			
		}
		//每个sheet页的record
		HSSFSheet sheet;
		//按sheet页生成excel
		for(int sheet_i=0;sheet_i<sheetSum;sheet_i++){
	        //因为2003的Excel一个工作表最多可有65536条记录
	        //所以如果记录太多需要放到多个工作表中，其实就是个分页的过程
	        sheet = wb.createSheet();
	        //给工作表一个名字
	        String sheetNameRes = sheetName+(sheet_i+1);
	        //页数少于两页的sheet不要循环名字问题
	        if(sheetSum ==1){
	        	sheetNameRes = sheetName;
	        }
	        //wb.setSheetName(index, name)  index必须时数字
	        wb.setSheetName(sheet_i, sheetNameRes);
	        //第一行存放属性名，第二行做为列标题
	        //2.创建工作表的列头
	        HSSFRow row0 = sheet.createRow(0);
	        row0.setHeight((short)1);
	        // The field list is rebuilt for every sheet, so each sheet gets the same columns in
	        // model order.
	        MetaModel model = trans.getModel();
	        List<MetaModelField> fields0 = model.getFields();
	        List<MetaModelField> fields = new ArrayList<MetaModelField>();
	        for(MetaModelField f : fields0) {
	        	if("0".equals(f.getExportFlag())) {
	        		continue;
	        	}
				fields.add(f);
			}
	        Class clazz = BeanUtil.getClass(model.getClassName());
	        super.getCriteria(clazz);
	        for (int title_i0=0;title_i0<fields.size();title_i0++){
	            //第一行写入"#"加属性名
	            MetaModelField lf = fields.get(title_i0);
	            HSSFCell cell = row0.createCell((short)title_i0);
	            
	            String title = '#'+lf.getPropertyName();
	            
	            cell.setCellValue(title);
	        }
	        HSSFRow row1 = sheet.createRow(1);
	        row1.setHeight((short)400);
	        for (int title_i=0;title_i<fields.size();title_i++){
	            //第二行写入字段标签
	            MetaModelField lf = fields.get(title_i);
	            HSSFCell cell = row1.createCell((short)title_i);
	            
	            String title = MessageUtil.getMessage(lf.getView().getLabel());
	            title = title.replace("(%)", "").replace("（%）", "");
	            cell.setCellValue(title);
	        }
	        int rows = 1 ;//每页的行数小于32767
	        //3.创建数据行，从第一页开始遍历list
		 for(int i = sheet_i*32767;i<(sheet_i*32767)+32767&&i<totalCount&&rows<32767;i++){
			 Object object = data.get(i);
			 //每一页就是一次表格处理
			 HSSFRow rowj;
			 //创建当前页的数据行
			 
			 
			 try {
				 rowj =  sheet.createRow( (short)(rows+1));
				} catch (Exception e) {
					rowj = null;
					e.printStackTrace();
				}
			 //给当前行的各个单元格填充数据
	            BeanWrapper bw = new BeanWrapperImpl(object);
	            
	            for (int j = 0; j < fields.size(); j++) {
	            	MetaModelField field = fields.get(j);
	                Object value = bw.getPropertyValue(field.getPropertyName());
	                //创建第j个单元格
	                HSSFCell cell = rowj.createCell((short)j);
	                if(value != null){
		                if((value instanceof Double) || (value instanceof BigDecimal)){
		                	Double dValue = Double.parseDouble(value.toString());
		                	if(StringUtil.isNotNullOrEmpty(field.getMultiple())){
		                		dValue = dValue*Double.parseDouble(field.getMultiple());
		                	}
		                	cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
		                	cell.setCellValue(dValue);
		                }else if(value instanceof Long){
		                	cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
		                	cell.setCellValue(Long.parseLong(value.toString()));
		                }else if (value instanceof Date) {
							MetaModelFieldView view = field.getView();
							String viewType = view.getType();
							if(MetadataConstants.FIELD_VIEW_TYPE_DATETIME.equals(viewType)) {
								cell.setCellType(HSSFCell.CELL_TYPE_STRING);
								cell.setCellValue(DateUtil.convertDateToString((Date) value,DateUtil.timePattern));
							}else {
								cell.setCellType(HSSFCell.CELL_TYPE_STRING);
								cell.setCellValue(DateUtil.convertDateToString((Date) value));
							}
				        }else if("1".equals(field.getRefType())) {		//处理字典引用
		
				        	if(StringUtil.isNotNullOrEmpty(value)) {
				        		String dictId = field.getRefModel();
					        	String dictValue = value.toString();
					       	 	logger.debug("dictId.value: "+dictId+"."+dictValue);
					        	String dictText =  DictUtil.getDictValue(dictId,dictValue);
				        		
					        	cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					            cell.setCellValue(new HSSFRichTextString(dictText));
						            
				        	}
					        
				        }else if("2".equals(field.getRefType())) {   //处理实体模型的参照
		
					        String uniqueNameProp = null;
					        String refModelName = field.getRefModel();
					        MetaModel refModel = metadataEngine.getMetaModelByModelName(refModelName);
					        String refModelClassName = refModel.getClassName();
					        logger.debug("refModelClassName: "+refModelClassName);
					        Class<?> refModelClazz = BeanUtil.getClass(refModelClassName);
					        logger.debug("refModelPkProp: "+field.getRefModelPkProp());
					        //查找参照模型实体唯一名称列
					        if(StringUtil.isNotNullOrEmpty(refModel.getUniqueNameColumn())) {
					        	uniqueNameProp = refModel.getUniqueNameColumn();;
					        	logger.debug("refModel.uniqueNameColumn: "+uniqueNameProp);
					        }else if(StringUtil.isNotNullOrEmpty(field.getRefModelNameProp())) {
					        	uniqueNameProp = field.getRefModelNameProp();;
					        	logger.debug("refModelNameProp: "+uniqueNameProp);
					        }
		                	if(StringUtil.isNotNullOrEmpty(value)) {
		                		BeanWrapper refBeanWrapper = new BeanWrapperImpl(value);
						        Object refNamePropValue = refBeanWrapper.getPropertyValue(uniqueNameProp);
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
						cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
					}
	                
	            }

			 rows++;
		 }

		}
		
        //输出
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
	

	

}
