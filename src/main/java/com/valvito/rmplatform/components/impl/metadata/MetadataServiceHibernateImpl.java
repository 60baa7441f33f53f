/*
 * Implements metadata-driven data services over Hibernate: Excel import and export, criteria
 * queries built from query-transaction definitions, entity save, review and delete, and loading of
 * self-referencing tree data. Methods resolve a MetaModel and its fields through the injected
 * metadata engine. Field settings such as autogen type, business key, flag, reference type,
 * multiple, bounds and not-null decide how each value is cast, checked and stored. The query
 * methods share getQueryCriteraByQueryTrans and then add organ filters and ordering. The export
 * methods run those queries and write sheets whose near-hidden first row of '#'-prefixed property
 * names is what importData reads back. Both engines must be injected through their setters before
 * use.
 */
package com.valvito.rmplatform.components.impl.metadata;

import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.components.log.LogConstants;
import com.valvito.rmplatform.components.log.LogUtil;
import com.valvito.rmplatform.components.metadata.ListField;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldOrderDTO;
import com.valvito.rmplatform.components.metadata.MetaModelFieldView;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.QueryField;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngineFactory;
import com.valvito.rmplatform.components.metadata.engine.QueryTransEngine;
import com.valvito.rmplatform.components.metadata.service.MetadataService;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.security.entity.Organ;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.service.OrganService;
import com.valvito.rmplatform.util.DateUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.struts2.ServletActionContext;
import org.dom4j.Branch;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.ConstraintViolationException;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;
import org.springframework.beans.TypeMismatchException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.orm.hibernate3.HibernateSystemException;

/**
 * 基于hibernate插件，而不是sql的元数据服务的实现
 * Hibernate-based implementation of the metadata service.
 * Hibernate criteria-based implementation of the metadata service: lookups for
 * model objects and tree structures.
 * @see BaseDao 
 *
 */
@SuppressWarnings({ "unchecked", "rawtypes", "deprecation", "unused", "static-access" })
public class MetadataServiceHibernateImpl extends BaseDao implements
		MetadataService {

	private static final Log logger = LogFactory
			.getLog(MetadataServiceHibernateImpl.class);

	// 文件分隔符
	private static String FSP = System.getProperty("file.separator");

	// Resolves models and fields by name, by class or by example. It is injected through
	// setMetadataEngine and used throughout this class.
	private MetadataEngine metadataEngine; // 元数据引擎服务

	// Supplies query transactions together with their query and list fields for getQueryTrans and
	// getQueryTransUnique. It is injected through setQueryTransEngine.
	private QueryTransEngine queryTransEngine; // 查询转换服务

	// Delegates straight to the metadata engine. getModelsObject uses it to reach the model's
	// class and fields.
	@Override
	public MetaModel getMetaModel(String modelName) {

		return metadataEngine.getMetaModelByModelName(modelName);
	}

	// Reads the first sheet into new instances of the model class and returns, as a string, how
	// many rows were passed to insertOrUpdate. Row 0 maps columns to properties and row 1 is
	// skipped as labels. From row 2 on, each cell is cast, checked and set according to its field
	// metadata, and business-key values decide whether a row updates an existing record. The first
	// bad cell throws RMPException; earlier rows of the same sheet have already been handed to
	// insertOrUpdate by then.
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String importData(String modelName, HSSFWorkbook hwk,
			Map<String, Object> externalProps, String... importMode)
			throws RMPException {

		/** 返回内容 */
		StringBuffer result = new StringBuffer();

		/** 根据模型名称查找模型定义信息 */
		MetaModel model = metadataEngine.getMetaModelByModelName(modelName);

		/** 模型对应类名称 */
		String className = model.getClassName();

		// Only the first importMode element is read. With "1", every row of the entity is removed
		// by a bulk HQL delete built from the class name, and this happens before the title row or
		// any cell is checked.
		if (importMode != null && importMode.length > 0
				&& "1".equals(importMode[0])) { // 全表删除原数据

			// 全表删除原数据-表名
			super.bulkUpdate(
					new StringBuilder("delete from ").append(
							model.getClassName()).toString(), null);
		}

		/** 获取表格文件的第一个工作表 */
		HSSFSheet hssfSheet = hwk.getSheetAt(0);

		// Cells are evaluated before they are read, so a formula cell contributes its computed
		// result rather than its formula text. getCellStringValue then works from the returned
		// CellValue.
		HSSFFormulaEvaluator evaluator = hwk.getCreationHelper()
				.createFormulaEvaluator();// 创建公式解析器

		/** 第一行——数据项名 */
		Map<String, String> titleMap = new HashMap<String, String>();

		/** 表格文件每行获取单元格后临时变量值信息 */
		HSSFRow row = hssfSheet.getRow(0);

		// The title row is required because it names the property of every column. A sheet without
		// it stops here, after any bulk delete requested through importMode has already run.
		if (row == null) {
			throw new RMPException(modelName + "-excel文件标题行为null!");
		}
		// getLastCellNum is one past the last cell index: titles in columns A to D give 4, so
		// indexes 0 to 3 are read. Data rows use this same count, so cells to the right of the
		// last title are never imported.
		int cellNum = row.getLastCellNum();

		String valueTitle = null;

		// 获取表格excel标题行信息
		for (int titleIndex = 0; titleIndex < cellNum; titleIndex++) {

			// 初始化获取标题内容
			HSSFCell cellTitle = row.getCell(titleIndex);

			// 获取单元格的值
			CellValue cellValue = evaluator.evaluate(cellTitle);

			// Each title is trimmed and stored under its column index as a string key, such as "0"
			// or "1". A title cell with no CellValue is stored as an empty string, because
			// getCellStringValue returns one in that case.
			valueTitle = StringUtil.trim(this
					.getCellStringValue(cellTitle, cellValue));

			// 将当前标题信息存入map中
			titleMap.put(String.valueOf(titleIndex), valueTitle);
		}

		/** 隐藏首行 */
		row.setHeight((short) 1);

		// 当前excel文件表格信息最后一行的下标，数据从2开始
		int rows = hssfSheet.getLastRowNum();

		/** 业务字段值Map，key值为类属性名，值为业务字段值 */
		Map<String, Object> bizFieldValues = new HashMap<String, Object>();

		/** 业务字段名，StringBuffer类型数据 */
		StringBuffer bizFieldNames = new StringBuffer();

		// Counts the rows handed to insertOrUpdate and becomes the return value. It only grows for
		// rows that have at least one non-empty imported cell.
		long rowCount = 0;

		// Index 0 holds the '#' property names and index 1 the display labels, the layout the
		// export and template methods write, so data starts at index 2. getLastRowNum is the last
		// index itself, hence the inclusive bound; missing rows in between are skipped.
		for (int rowIndex = 2; rowIndex <= rows; rowIndex++) {

			// 当前行是否有需要导入的数据
			boolean needImportCurrRow = false;

			// The business-key map is shared by all rows, so it is emptied first. Otherwise keys
			// from an earlier row would join this row's duplicate lookup.
			bizFieldValues.clear();

			// A new bean is made for every row, including rows that are later skipped.
			// BeanWrapperImpl sets properties by name and applies Spring type conversion when a
			// value's type differs from the property's type.
			Object bean = BeanUtil.newInstance(className);

			BeanWrapper rowWrapper = new BeanWrapperImpl(bean);

			// 获取表格文件第rowNum行信息
			row = hssfSheet.getRow(rowIndex);

			// 跳过不存在或没有单元格的行
			if (row != null && row.getLastCellNum() > 0) {

				// Becomes true once a business-key or primary-key column of this row receives a
				// value. A flag column joins the key map only when such a key column lies further
				// left, because hasBizKey is tested as each column is reached.
				boolean hasBizKey = false;// 当前行是否包含业务键，默认为false

				// 若当前excel表中row行存在，循环从第一列开始读取到最后一列
				if (row != null) {

					// Columns are walked left to right up to the title count. Every column is
					// looked up in the metadata, so each title must name a property of the model.
					for (int cellIndex = 0; cellIndex < cellNum; cellIndex++) {

						// The column's title, with every '#' removed, names the property: a title
						// '#loanAmt' maps the column to loanAmt. Any exception inside this try
						// ends the whole import as RMPException through the catches at its end.
						try {
							// 获取当前单元格数据
							HSSFCell cellData = row.getCell(cellIndex);

							// 获取单元格的值
							CellValue cellValue = evaluator.evaluate(cellData);

							// 获取当前单元格数据的属性名
							String propertyName = titleMap.get(
									String.valueOf(cellIndex)).replace("#", "");

							// Field metadata is looked up with the map keys modelName and
							// propertyName. That field then decides autogen filling, casting,
							// length, bounds and business-key membership for this cell.
							Map param = new HashMap();
							param.put("modelName", modelName);
							param.put("propertyName", propertyName);

							// 根据模型名称和属性名查找当前字段元数据信息
							MetaModelField field = metadataEngine
									.getFieldByParams(param);

							/** 取得该字段是否非空属性（主键为空则新增） */
							String isNotNull = "1".equals(field.getIsPrimaryKey()) ? "0" : field.getIsNotNull();

							/** 取得该字段最大长度属性 */
							String maxlength = field.getMaxlength();

							/** 记录每次是读取单元格的值 */
							Object value = null;

							// Autogen fields are filled from context, and whatever the cell
							// contains is ignored. Just before this, isNotNull was forced to "0"
							// for primary-key fields, so a blank key cell never fails the not-null
							// check.
							if ("1".equals(field.getAutogenFlag())) {
								// 自动生成字段处理
								String userNameOrIdFlag = MessageUtil
										.getSysMessage("meta.userNameOrIdFlag");

								// The validity flag is "2" when the model has an audit role code
								// and "1" otherwise. saveModelData applies the same rule.
								if (MetadataConstants.AUTOGEN_TYPE_VLD_FLAG
										.equals(field.getAutogenType())) {
									// 生效标识字段设置
									if (StringUtil.isNotNullOrEmpty(model
											.getAuditRoleCode())) {

										value = "2";
									} else {

										value = "1";
									}
								} else if (MetadataConstants.AUTOGEN_TYPE_CREATE_DATE
										.equals(field.getAutogenType())) {
									// 创建日期字段
									value = DateUtil.getCurrentDate();
								} else if (MetadataConstants.AUTOGEN_TYPE_CREATE_TIME
										.equals(field.getAutogenType())) {
									// 创建时间字段
									value = new Date();
								} else if (MetadataConstants.AUTOGEN_TYPE_CREATE_USER
										.equals(field.getAutogenType())) {
									// 创建用户字段
									value = UserContext.getUserInfo()
											.getUsername();
									// The username set first is always replaced. A String property
									// gets the username only when the system message
									// meta.userNameOrIdFlag is "0", and null otherwise; a
									// non-String property gets the user id.
									if (field.getPropertyType().equals(
											MetadataConstants.PROPERTY_TYPE_STRING)) {
										String userId = null;
										if ("0".equals(userNameOrIdFlag)) {

											userId = UserContext.getUserInfo()
													.getUsername();
										}
										value = userId;
									} else {
										value = UserContext.getUserInfo()
												.getUserId();
									}
								} else if (MetadataConstants.AUTOGEN_TYPE_LAST_MODIFY_DATE
										.equals(field.getAutogenType())) {
									// 最后修改日期字段
									value = DateUtil.getCurrentDate();
								} else if (MetadataConstants.AUTOGEN_TYPE_LAST_MODIFY_TIME
										.equals(field.getAutogenType())) {
									// 最后修改时间字段
									value = new Date();
								} else if (MetadataConstants.AUTOGEN_TYPE_LAST_MODIFY_USER
										.equals(field.getAutogenType())) {
									// 最后修改用户字段
									String userId = UserContext.getUserInfo()
											.getUserRealName();

									// The last-modify user starts as the real name. A String
									// property switches to the username when the flag is "0", and
									// a non-String property takes the user id.
									if (field.getPropertyType().equals(
											MetadataConstants.PROPERTY_TYPE_STRING)) {

										if ("0".equals(userNameOrIdFlag)) {

											userId = UserContext.getUserInfo()
													.getUsername();
										}
										value = userId;
									} else {
										value = UserContext.getUserInfo()
												.getUserId();
									}
								}

								// Autogen values bypass the casting, length, bound and key checks.
								// They also do not set needImportCurrRow, so a row whose only
								// filled cells are autogen columns is not saved.
								rowWrapper.setPropertyValue(propertyName,
										value);

							} else if (cellData != null) {
								// 该单元格不是自动生成字段，可进行数据导入
								value = this
										.getCellStringValue(cellData, cellValue);

								logger.debug("this.getCellStringValue(cellData): "
										+ value);

								// Only a cell with non-empty text marks the row for saving.
								// All-blank rows are skipped, and blank cells in columns that are
								// not required leave their property unset on the new bean.
								if (value != null
										&& StringUtil.isNotNullOrEmpty(value
												.toString())) {// 导入该行数据
									needImportCurrRow = true;
									logger.debug("value = MetadataUtils.getAutoCastValue(field, value)："
											+ value);
									logger.debug("import data based on metadata, before cast cell("
											+ rowIndex
											+ ","
											+ cellIndex
											+ ")'s data:" + value);
									// 未关联其他模型或数据字典时，按字段类型转换
									if (StringUtil.isNullOrEmpty(field
											.getRefType())) {
										// Plain fields are cast by type, length-checked, scaled,
										// bounded and collected as keys. Any exception in this
										// block is caught here and rethrown as a type-mismatch
										// RMPException naming the cell and the field comment; that
										// includes the over-length RMPException and the bound
										// errors.
										try {
											// 按字段类型进行格式转换
											value = MetadataUtils
													.getAutoCastValue(field,
															value);

											logger.debug("import data based on metadata, after cast cell("
													+ rowIndex
													+ ","
													+ cellIndex
													+ ")'s data:" + value);

											// 字符串长度校验
											if (field
													.getPropertyType()
													.equals(MetadataConstants.PROPERTY_TYPE_STRING)) {

												logger.debug("orgnValue length: "
														+ value.toString()
																.length());

												// The length limit applies to the trimmed text, so
												// leading and trailing spaces do not count. The bean
												// still receives the untrimmed cast value.
												String valueTrim = value
														.toString().trim();

												// maxlength is parsed as an int: "5" rejects
												// "abcdef" (6 > 5) and accepts "abcde". A
												// non-numeric maxlength throws
												// NumberFormatException, which the surrounding catch
												// also reports as a type mismatch.
												if (maxlength != null
														&& valueTrim.length() > Integer
																.valueOf(
																		maxlength)
																.intValue()) {

													logger.debug(valueTrim
															+ " over length: "
															+ maxlength);
													result.append(result
															.append("行列("
																	+ rowIndex
																	+ ","
																	+ cellIndex
																	+ ")的数据超过长度:"
																	+ maxlength
																	+ "个字符的限制"
																	+ "<br>"));
													throw new RMPException(
															"行列("
																	+ rowIndex
																	+ ","
																	+ cellIndex
																	+ ")的数据超过长度:"
																	+ maxlength
																	+ "个字符的限制"
																	+ "<br>");
												}
											}

											// 如果此类型为货币转换，则根据其转换系数进行换算存储。
											if (field
													.getPropertyType()
													.equals(MetadataConstants.PROPERTY_TYPE_CURRENCY)) {
												// 将数据进行缩小为原来的1/multiple
												String multiple = field
														.getMultiple();

												// An empty multiple counts as 1, so the value is
												// unchanged apart from taking a scale of 10
												// decimals.
												if (StringUtil
														.isNullOrEmpty(multiple)) {
													multiple = "1";
												}

												BigDecimal bdMultiple = new BigDecimal(
														multiple);

												// Currency input is divided by the multiple at scale
												// 10 with half-up rounding: with multiple "10000", a
												// cell of 25000 is stored as 2.5000000000.
												// exportData2 and exportData3 multiply by the same
												// setting when writing.
												value = new BigDecimal(value
														.toString()).divide(
														bdMultiple, 10,
														BigDecimal.ROUND_HALF_UP);
											}

											// 上下限校验
											BigDecimal maxValue = null;

											BigDecimal minValue = null;

											// Bounds compare the value after casting and currency
											// scaling, and only when it is numeric. With maxValue
											// "100", a stored 100 passes and 100.5 fails; the
											// messages use the field comment.
											if (StringUtil.isNotNullOrEmpty(field
													.getMaxValue())
													&& (value instanceof Number || value instanceof BigDecimal)) {
												maxValue = new BigDecimal(field
														.getMaxValue());

												BigDecimal currValue = new BigDecimal(
														value.toString());

												if (currValue.compareTo(maxValue) > 0) {
													throw new RMPRuntimeException(
															field.getComment()
																	+ "不能大于 "
																	+ maxValue);
												}
											}

											if (StringUtil.isNotNullOrEmpty(field
													.getMinValue())
													&& (value instanceof Number || value instanceof BigDecimal)) {
												minValue = new BigDecimal(field
														.getMinValue());

												BigDecimal currValue = new BigDecimal(
														value.toString());

												if (currValue.compareTo(minValue) < 0) {
													throw new RMPRuntimeException(
															field.getComment()
																	+ "不能小于 "
																	+ minValue);
												}
											}

											// 没有关联外部模型数据，若为业务键，则放入业务键Map
											if ("1".equals(field
													.getIsBizKey())
													|| "1".equals(field
															.getIsPrimaryKey())) {
												bizFieldValues.put(
														field.getPropertyName()
														, value);
												bizFieldNames
														.append("，")
														.append(MessageUtil
																.getMessage(field
																		.getView()
																		.getLabel()));
												hasBizKey = true;
											}

											// 若该字段为标识字段，而且当前行存在业务键，则将该标识字段值放入业务键
											if ("1".equals(field.getIsFlag())
													&& hasBizKey == true) {
												bizFieldValues.put(
														field.getPropertyName(),
														value);
												bizFieldNames
														.append("，")
														.append(MessageUtil
																.getMessage(field
																		.getView()
																		.getLabel()));
											}

										} catch (Exception e) {

											e.printStackTrace();
											result.append(result.append("行列(" + rowIndex
													+ "," + cellIndex + ")的数据:"
													+ value + "在字段："
													+ field.getComment()
													+ "中类型不匹配" + "<br>"));
											throw new RMPException("行列("
													+ rowIndex + "," + cellIndex
													+ ")的数据:" + value + "在字段："
													+ field.getComment()
													+ "中类型不匹配" + "<br>");
										}

										// 将数据设置到pojo对象中去
										rowWrapper.setPropertyValue(
												propertyName, value);
									} else if ("2".equals(field.getRefType())) {

										// 关联模型中用于匹配单元格值的唯一字段名称
										String uniqueNameProp = null;

										// 获取关联模型信息
										String refModelName = field
												.getRefModel();

										// Reference fields (refType "2") store the referenced
										// entity. It is found by matching the cell text against
										// one unique property of the referenced model's class.
										MetaModel refModel = metadataEngine
												.getMetaModelByModelName(refModelName);

										String refModelClassName = refModel
												.getClassName();

										logger.debug("refModelClassName: "
												+ refModelClassName);

										// 获取关联表类型，并构造查询条件
										Class refModelClazz = BeanUtil
												.getClass(refModelClassName);

										logger.debug("refModelPkProp: "
												+ field.getRefModelPkProp());

										// 优先取关联模型的uniqueNameColumn，若为空，取字段的refModelNameProp
										if (StringUtil.isNotNullOrEmpty(refModel
												.getUniqueNameColumn())) {
											uniqueNameProp = refModel
													.getUniqueNameColumn();
											logger.debug("refModel.uniqueNameColumn: "
													+ uniqueNameProp);
										} else if (StringUtil
												.isNotNullOrEmpty(field
														.getRefModelNameProp())) {
											uniqueNameProp = field
													.getRefModelNameProp();
											logger.debug("refModelNameProp: "
													+ uniqueNameProp);
										}

										logger.debug("uniqueNameProp: "
												+ uniqueNameProp);

										// 根据关联表，查询属性获取属性类型强转类型
										Map params = new HashMap();
										params.put("modelName", refModelName);
										params.put("propertyName",
												uniqueNameProp);

										// The unique property's own field metadata supplies its
										// type. The cell string is cast to that type, so the
										// equality test compares values of the column's type.
										MetaModelField uniqueNamePropField = metadataEngine
												.getFieldByParams(params);

										String propertyType = uniqueNamePropField
												.getPropertyType();

										// 根据参数转换类型获取属性类型
										Class propertyTypeClazz = BeanUtil
												.getClass(propertyType);

										logger.debug("ref model uniqueNameProp propType: "
												+ propertyType);

										logger
												.debug("ref model uniqueNameProp propertyTypeClazz: "
														+ propertyTypeClazz);

										// 从excel读取到的值为字符串，需按唯一字段类型转换
										value = MetadataUtils
												.getAutoCastValue(
														propertyTypeClazz, value);

										// A single restriction on the unique property. Exactly one
										// match is required: more than one, or none, raises
										// RMPException naming the cell and the referenced model's
										// comment.
										Criteria c = super.getCriteria(
												refModelClazz);

										c.add(Restrictions.eq(
												uniqueNameProp, value));

										List list = c.list();

										// 如果该表中符合该唯一属性条件的数据存在多条，则报异常
										if (list.size() > 1) {

											logger.debug("import data based on metadata, after refModel cast, found not unique cell("
													+ rowIndex
													+ ","
													+ cellIndex
													+ ")'s data:" + value);
											result.append(result.append("行列("
													+ rowIndex + ","
													+ cellIndex + ")的数据:"
													+ value + "在表"
													+ refModel.getComment()
													+ "中不唯一" + "<br>"));
											throw new RMPException("行列("
													+ rowIndex + ","
													+ cellIndex + ")的数据:"
													+ value + "在表"
													+ refModel.getComment()
													+ "中不唯一" + "<br>");
										}

										// 如果该表中没有符合该条件的数据，则报异常
										if (list.isEmpty()) {
											logger.debug("import data based on metadata, after refModel cast, not exits cell("
													+ rowIndex
													+ ","
													+ cellIndex
													+ ")'s data:" + value);
											result.append(result.append("行列("
													+ rowIndex + ","
													+ cellIndex + ")的数据:"
													+ value + "在表"
													+ refModel.getComment()
													+ "中不存在" + "<br>"));
											throw new RMPException("行列("
													+ rowIndex + ","
													+ cellIndex + ")的数据:"
													+ value + "在表"
													+ refModel.getComment()
													+ "中不存在" + "<br>");
										}

										// 若该字段为引用类型，则获取该引用对象
										Object refObject = list.iterator()
												.next();

										// The entity itself, not its key, is set on the row bean
										// and also placed in the key map. The later duplicate
										// lookup therefore compares this association by entity.
										rowWrapper.setPropertyValue(
												propertyName, refObject);

										logger.debug("import data based on metadata, after refModel cast cell("
												+ rowIndex
												+ ","
												+ cellIndex
												+ ")'s data:" + refObject);

										// 若为引用类型，则判定此外部模型数据是否是业务键，
										// 若是业务键，则放入业务键Map
										if ("1".equals(field.getIsBizKey())
												|| "1".equals(field
														.getIsPrimaryKey())) {
											bizFieldValues.put(field
													.getPropertyName(),
													refObject);
											bizFieldNames
													.append("，")
													.append(MessageUtil
															.getMessage(field
																	.getView()
																	.getLabel()));
											hasBizKey = true;
										}

										// 若该字段为标识字段，而且当前行存在业务键，则将该标识字段值放入业务键
										if ("1".equals(field.getIsFlag())
												&& hasBizKey == true) {
											bizFieldValues.put(field
													.getPropertyName(),
													refObject);
											bizFieldNames
													.append("，")
													.append(MessageUtil
															.getMessage(field
																	.getView()
																	.getLabel()));
										}
									} else if ("1".equals(field.getRefType())) {
										// 关联数据字典
										String dictId = field.getRefModel();

										// 若能根据value查询到dictKey，则value为数据字典项名
										String dictKey = DictUtil.getDictKey(
												dictId, value.toString());
										
										String dictValue = null;

										logger.debug("dictId: " + dictId
												+ "dictKey：" + dictKey);

										// The cell may hold either a dictionary item's text or its
										// key. If DictUtil finds a key for the text, that key is
										// stored; otherwise the cell text is stored as if it were
										// the key. The stored string is what enters the key map.
										if (StringUtil
												.isNotNullOrEmpty(dictKey)) {
											logger.debug("use value found dict key: "
													+ dictKey);
											// 当前value为字典项名称，实际存内容为字典项编码
											rowWrapper.setPropertyValue(
													propertyName, dictKey);
											
											dictValue = dictKey;
										} else {
											logger.debug("value is dict key: "
													+ value.toString());
											rowWrapper.setPropertyValue(
													propertyName, value
															.toString());
											
											dictValue = value.toString();
										}

										// 若为关联数据字典，则判定此数据字典数据是否是业务键，
										// 若是业务键，则放入业务键Map
										if ("1".equals(field.getIsBizKey())
												|| "1".equals(field
														.getIsPrimaryKey())) {
											bizFieldValues.put(field
													.getPropertyName(),
													dictValue);
											bizFieldNames
													.append("，")
													.append(MessageUtil
															.getMessage(field
																	.getView()
																	.getLabel()));
											hasBizKey = true;
										}

										// 若该字段为标识字段，而且当前行存在业务键，则将该标识字段值放入业务键
										if ("1".equals(field.getIsFlag())
												&& hasBizKey == true) {
											bizFieldValues.put(field
													.getPropertyName(),
													dictValue);
											bizFieldNames
													.append("，")
													.append(MessageUtil
															.getMessage(field
																	.getView()
																	.getLabel()));
										}
									}
								} else if ("1".equals(isNotNull)) {

									// Reported indexes are zero-based sheet positions, so the
									// first data row appears as row 2 and column A as 0. In this
									// branch the cell exists but its text is empty.
									logger.debug("import data based on metadata, not null field is null, cell("
											+ rowIndex
											+ ","
											+ cellIndex
											+ ")'s data:" + value);

									String msg = "行列(" + rowIndex + ","
											+ cellIndex + ")的数据不允许为空" + "<br>";

									throw new RMPException(msg);
								}
							} else if ("1".equals(isNotNull)) {

								// The same not-null rule applies when the row has no cell at that
								// index. Autogen columns never reach this check.
								logger.debug("import data based on metadata, not null field is null, cell("
										+ rowIndex
										+ ","
										+ cellIndex
										+ ")'s data:" + value);

								String msg = "行列(" + rowIndex + "," + cellIndex
										+ ")的数据不允许为空" + "<br>";

								throw new RMPException(msg);
							}
						} catch (BeansException e) {
							// setPropertyValue raises BeansException when Spring cannot convert or
							// write a value. Like NumberFormatException and any other failure, it
							// becomes RMPException carrying only the original message, so the
							// first bad cell stops the import.
							logger.debug("import data based on metadata, beanException("
									+ rowIndex + "," + cellIndex + ")");
							e.printStackTrace();
							result.append("行列(" + rowIndex + "," + cellIndex
									+ ")数据类型不正确，请检查数据格式<br>");
							throw new RMPException(e.getMessage());
						} catch (NumberFormatException e) {
							logger.debug("import data based on metadata, NumberFormatException("
									+ rowIndex + "," + cellIndex + ")");
							e.printStackTrace();
							result.append("行列(" + rowIndex + "," + cellIndex
									+ ")数据类型不正确，请检查数据格式<br>");
							throw new RMPException(e.getMessage());
						} catch (Exception e) {
							logger.debug("import data based on metadata, other exception("
									+ rowIndex + "," + cellIndex + ")");
							e.printStackTrace();
							result.append("行列(" + rowIndex + "," + cellIndex
									+ ")解析时发生数据访问异常，请联系管理员<br>");
							throw new RMPException(e.getMessage());
						}
					}

					// 将外部参数设置到当前行对象
					for (Map.Entry<String, Object> entry : externalProps
							.entrySet()) {
						// Caller-supplied properties are written after the sheet's columns, so
						// they override a column of the same name. externalProps is read for every
						// row that has cells and must not be null.
						String propertyName = entry.getKey();
						Object value = entry.getValue();
						try {
							rowWrapper.setPropertyValue(propertyName, value);
						} catch (BeansException e) {
							logger.debug("import data based on metadata, external propertyName class found cast exception");
							e.printStackTrace();
							result.append("导入过程中的额外参数发生类型转换异常，属性名："
									+ propertyName + "<br>");
							throw new RMPException(e.getMessage());
						}
					}
				}

				// 如果当前行存在业务键信息，则根据业务键信息进行数据库查询，查看是否存在该条数据
				// 若存在，则沿用其主键进行更新
				if (hasBizKey) {

					// 业务键查询构造
					Class clazz = BeanUtil.getClass(className);

					// All key values become ANDed equality restrictions on the model class: keys
					// code "A01" and organ X find only a record matching both. A flag value joins
					// the same conjunction.
					Criteria c = super.getCriteria(clazz);

					for (Map.Entry<String, Object> entry : bizFieldValues
							.entrySet()) {
						String propertyName = entry.getKey();

						Object bizFieldValue = entry.getValue();

						c.add(Restrictions.eq(propertyName, bizFieldValue));
					}

					List<Object> list = c.list();

					// A matching record lends its primary key, so the save updates that record.
					// With no match the key is set to null, so a key typed in the sheet cannot
					// select an existing row and the bean is saved as new.
					if (list != null && list.size() > 0) {
						// 如果之前已经存在过相关业务键的数据，则取得其主键值设置到当前行
						Object oldObj = list.get(0);

						if (oldObj != null) {
							BeanWrapper wbOld = new BeanWrapperImpl(oldObj);

							String pkPropName = model.getPrimaryKey();

							Object pkValue = wbOld.getPropertyValue(pkPropName);

							rowWrapper.setPropertyValue(pkPropName, pkValue);
						} else {// 设置创建时间
							try {
								rowWrapper.setPropertyValue("createTime",
										new Date());
							} catch (BeansException e) {
								e.printStackTrace();
							}
						}
					} else {// 无此业务键的数据：新增，不沿用填写的主键
						rowWrapper.setPropertyValue(model.getPrimaryKey(), null);
					}

					// vldFlag "1" and the current time as createTime are written on every keyed
					// row, whether matched or new; rows without a key value skip this step. If a
					// property is missing, a debug line is logged and the row still goes on to be
					// saved; a missing vldFlag also stops createTime from being tried.
					try {
						rowWrapper.setPropertyValue("vldFlag", "1");

						rowWrapper.setPropertyValue("createTime", new Date());
					} catch (BeansException e) {

						logger.debug("import found vldFlag or createTime not exists");
					}
				}

				logger.debug("import data, before insert or update row("
						+ rowIndex + ")'s data");

				// 插入或更新该pojo对象
				if (needImportCurrRow == true) {
					// Rows without any non-empty imported cell stop here without being saved, even
					// though a bean was built for them.
					Object castedObject = rowWrapper.getWrappedInstance();

					// 察看该表是否有默认过滤字段名称信息
					String defaultFilterProp = model.getDefaultFilterProp();
					// 获取默认过滤方式
					String defaultFilterMode = model.getDefaultFilterMode();

					// When the model has a default filter property, each row is checked against
					// the current user's organ, and mode "3" requires the row's filter value to
					// equal the user's organ id. The value is read as a String, so the property
					// must be String-typed for these modes.
					if (StringUtil.isNotNullOrEmpty(defaultFilterProp)) {// 按所属机构校验导入数据
						String currentUserBranchId = UserContext.getUserInfo()
								.getUserOrganId();

						if ("3".equals(defaultFilterMode)) {
							// 只能导入当前用户所属机构的数据
							String saveBid = (String) rowWrapper
									.getPropertyValue(defaultFilterProp);

							if (!currentUserBranchId.equals(saveBid)) {
								throw new RMPRuntimeException(
										"metadata.branchdataimp.notcorrect");
							}
						} else if ("4".equals(defaultFilterMode)) {
							// 机构级别不为0时，校验导入数据所属机构
							Set<String> allBranchIds = new HashSet<String>();

							OrganService branchService = (OrganService) ContextHolder
									.getBean("organService");

							Organ currentBranch = branchService
									.findOrganById(currentUserBranchId);

							// Mode "4" skips the check when the user's organ level is 0. Otherwise
							// the accepted set holds only the user's own organ id, so the row must
							// carry exactly that id.
							if (currentBranch.getOrgLevel() != 0) {
								allBranchIds.add(currentUserBranchId);

								String saveBid = (String) rowWrapper
										.getPropertyValue(defaultFilterProp);

								if (!allBranchIds.contains(saveBid)) {
									throw new RMPRuntimeException(
											"metadata.branchchilddataimp.notcorrect");
								}
							}
						}
					}

					// Constraint violations from Hibernate or Spring are reported as a uniqueness
					// violation, and anything else as a generic failure. In each case the cause is
					// only printed and the import stops at this row.
					try {
						super.insertOrUpdate(castedObject);

						rowCount++;

						logger.debug("import data, insert or update row("
								+ rowIndex + ")'s data successfully!");
					} catch (ConstraintViolationException e) {
						e.printStackTrace();
						throw new RMPException("导入数据违反唯一性约束");
					} catch (DataIntegrityViolationException e) {
						e.printStackTrace();
						throw new RMPException("导入数据违反唯一性约束");
					} catch (Exception e) {
						e.printStackTrace();
						throw new RMPException("导入数据时发生异常，请联系管理员");
					}
				}
			}
		}

		// 返回错误信息
		if (!result.toString().equals("")) {

			// result is appended to only right before an exception is thrown, so a normal return
			// reaches the else branch. With logFlag "1", one operation log is written for the
			// whole import.
			logger.debug("import data based on metadata fininsh, found exception:"
					+ result.toString());

			throw new RMPException(result.toString());
		} else {
			// 若该元数据需要记录操作日志
			if ("1".equals(model.getLogFlag())) {
				LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS,
						MetadataConstants.OPER_TYPE_SYS_META_PARAM,
						model.getComment() + "-导入", "");
			}
		}

		return String.valueOf(rowCount);
	}


    // Maps the .xls template files in the web application's templete directory by name prefix. The
    // key is the text before the last '-', so loan-import.xls is stored under loan, and a later
    // file with the same prefix replaces the earlier one. A missing or empty directory gives an
    // empty map.
    @Override
    public Map<String, File> getAllExcelModel() {
        Map<String, File> map = new HashMap<String, File>();
        String path = ServletActionContext.getRequest().getRealPath(FSP + "templete");
        File pFile = new File(path);
        File[] files = pFile.listFiles();
        if (files != null && files.length > 0) {
            for (File temp : files) {
                String tempName = temp.getName();
                // The extension test is case-sensitive and takes the text after the last dot. An
                // .xls name with no '-' makes lastIndexOf return -1, and substring then throws.
                if ("xls".equals(tempName.substring(tempName.lastIndexOf(".") + 1))) {
                    String moodelName = tempName.substring(0, tempName.lastIndexOf("-"));
                    map.put(moodelName, temp);
                }
            }
            return map;
        }

        return map;
    }

    //cell为HSSFCell
    private String getCellStringValue(HSSFCell cell, CellValue cellVal) {
        // Converts an evaluated cell to text. String cells become empty when they hold only
        // whitespace, date-formatted numbers are formatted by DateUtil, other numbers by
        // DecimalFormat, and booleans become true or false. A null CellValue or any other cell
        // type gives an empty string.
        if (cellVal == null) {
            return "";
        }
        String cellValue = "";
        switch (cellVal.getCellType()) {
            case HSSFCell.CELL_TYPE_STRING:
                cellValue = cellVal.getStringValue();
                if (cellValue == null || StringUtil.isNullOrEmpty(cellValue.trim())) {
                    cellValue = "";
                }
                break;
            case HSSFCell.CELL_TYPE_NUMERIC:
                // The date test reads the format of the raw cell, while the number comes from the
                // evaluated value. A date-formatted cell is read through getDateCellValue.
                if (HSSFDateUtil.isCellDateFormatted(cell)) {
                    Date aDate = cell.getDateCellValue();
                    cellValue = DateUtil.convertDateToString(aDate);
                } else {
                    double doubleValue = cellVal.getNumberValue();
                    // No grouping, and at least 4 but at most 10 decimals: 12 becomes 12.0000 and
                    // 3.14159265358979 becomes 3.1415926536. Whole numbers read from numeric cells
                    // therefore reach the cast with a .0000 suffix.
                    DecimalFormat df = new DecimalFormat("###0.0000######");

                    cellValue = df.format(doubleValue);
                }
                break;
            case HSSFCell.CELL_TYPE_BOOLEAN:
                boolean boolValue = cellVal.getBooleanValue();
                cellValue = String.valueOf(boolValue);
                break;
        }
        return cellValue;
    }

    // Unlike getMetaModel, an unknown model name fails fast with the message key
    // metadata.modelname.notfound. Only then is the class named in the metadata loaded.
    @Override
    public Class getClassByModelName(String modelName) {
        MetaModel model = metadataEngine.getMetaModelByModelName(modelName);
        if (model == null) {
            throw new RMPRuntimeException("metadata.modelname.notfound", new Object[]{modelName});
        }
        return BeanUtil.getClass(model.getClassName());
    }

    // For an EXACT_QUERY transaction, every query field must have a non-empty parameter under its
    // property name, and the first empty one throws. The single order name and direction then
    // become one-element arrays for the array overload.
    @Override
    public Page query(QueryTrans trans, Map<String, Object> params, int pageNo, int pageSize, String orderPropNames, Boolean isAscs, String... dataViewRights) {
        Page page;
        if ("EXACT_QUERY".equals(trans.getTransType())) {//是否为精确查询
            List<QueryField> queryFields = trans.getQueryFields();
            for (QueryField qf : queryFields) {
                if (!StringUtil.isNullOrEmpty(params.get(qf.getField().getPropertyName())))
                    continue;
                throw new RMPRuntimeException(trans.getTransId() + "为精确查询，所有参数都不能为空");
            }
        }

        page = query(trans, params, pageNo, pageSize, new String[]{orderPropNames}, new Boolean[]{isAscs}, dataViewRights);

        return page;
    }

    private void addChildBranch(Branch branch, Set<String> allBranchIds) {
        StringBuffer hql = new StringBuffer();
        hql.append("select distinct b from Branch b");
        hql.append(" left join fetch b.childBranchs");
        hql.append(" where b.parentBranch.branchId=?");
    }

    // Models with multiSql go to the native-SQL path and skip every filter below. Otherwise the
    // criteria come from the transaction, the model's default filter mode narrows them, caller
    // ordering is appended, and pagedQuery fetches the page.
    @Override
    public Page query(QueryTrans trans, Map<String, Object> params, int pageNo, int pageSize, String[] orderPropNames, Boolean[] isAscs, String... dataViewRights) {
        if (StringUtil.isNotNullOrEmpty(trans.getModel().getMultiSql())) {
            return sqlQuery(trans, params, pageNo, pageSize, orderPropNames, isAscs, dataViewRights);
        }
        Criteria c = getQueryCriteraByQueryTrans(trans, params, dataViewRights);
        MetaModel model = trans.getModel();
        String defaultFilterProp = model.getDefaultFilterProp();
        String defaultFilterMode = model.getDefaultFilterMode();

        if (StringUtil.isNotNullOrEmpty(defaultFilterProp)) {
            OrganService organService = (OrganService) ContextHolder.getBean("organService");
            String userOrganId = UserContext.getUserInfo().getUserOrganId();
            Organ organ = organService.findOrganById(userOrganId);
            String idName = super.getIdName(Organ.class);

            // FILTER_VLD_FLAG keeps only rows whose filter property equals "1". The 'this.' prefix
            // anchors the property path at the root entity.
            if (MetadataConstants.FILTER_VLD_FLAG.equals(defaultFilterMode)) {//生效标志

                c.add(Restrictions.eq("this." + defaultFilterProp, "1"));
            } else if (MetadataConstants.FILTER_LAST_TIME.equals(defaultFilterMode)) {//最近时间

            } else if (MetadataConstants.FILTER_CURR_ORG.equals(defaultFilterMode)) {//所属机构
                // The comparison follows the filter property's Java type. A String holds the organ
                // id directly, and an Organ association is compared on its id property. A
                // User-typed property joins the fixed association path org under the alias _org.
                Class orgClass = super.getPropertyType(BeanUtil.getClass(model.getClassName()), defaultFilterProp);
                if (orgClass.isAssignableFrom(String.class)) {
                    c.add(Restrictions.eq("this." + defaultFilterProp, userOrganId));
                } else if (orgClass.isAssignableFrom(Organ.class)) {
                    c.add(Restrictions.eq("this." + defaultFilterProp + "." + idName, userOrganId));
                } else if (orgClass.isAssignableFrom(User.class)) {
                    c.createAlias("org", "_org").setFetchMode("_org", FetchMode.JOIN);
                    c.add(Restrictions.eq("_org." + idName, userOrganId));
                }
            } else if (MetadataConstants.FILTER_CHILD_ORG.equals(defaultFilterMode)) {//包含下级机构（含各级机构）
                // A user whose organ has level 0 gets no organ restriction at all. Other users see
                // rows whose organ is among those returned by findOrganAllByCurrentUser, applied
                // with IN.
                if (organ.getOrgLevel().intValue() != 0) {
                    List<Organ> childBranchs = organService.findOrganAllByCurrentUser();
                    List<String> organIds = new ArrayList<String>();
                    for (Organ org : childBranchs) {
                        organIds.add(org.getOrgId());
                    }
                    Class orgClass = super.getPropertyType(BeanUtil.getClass(model.getClassName()), defaultFilterProp);
                    if (orgClass.isAssignableFrom(String.class)) {
                        c.add(Restrictions.in("this." + defaultFilterProp, organIds));
                    } else if (orgClass.isAssignableFrom(Organ.class)) {
                        c.add(Restrictions.in("this." + defaultFilterProp + "." + idName, organIds));
                    } else if (orgClass.isAssignableFrom(User.class)) {
                        c.createAlias("org", "_org").setFetchMode("_org", FetchMode.JOIN);
                        c.add(Restrictions.in("_org." + idName, organIds));
                    }
                }

            } else if (MetadataConstants.FILTER_CREATE_USER.equals(defaultFilterMode)) {//当前用户
                // Rows are limited to those whose filter property equals the current username.
                c.add(Restrictions.eq("this." + defaultFilterProp, UserContext.getUserInfo().getUsername()));
            }
        }

        // Names and directions pair by index, so isAscs needs at least as many entries as
        // orderPropNames, and a pair with an empty name or a null direction is skipped. These
        // orders come after any configured field orderings already on the criteria.
        if (orderPropNames != null && isAscs != null) {
            for (int i = 0; i < orderPropNames.length; i++) {
                String orderPropName = orderPropNames[i];
                Boolean isAsc = isAscs[i];
                if (StringUtil.isNotNullOrEmpty(orderPropName) && isAsc != null) {
                    if (isAsc) {
                        c.addOrder(Order.asc(orderPropName));
                    } else {
                        c.addOrder(Order.desc(orderPropName));
                    }
                }
            }
        }

        Page page = null;
        try {
            page = super.pagedQuery(c, pageNo, pageSize);
        } catch (Exception e) {
            e.printStackTrace();
            // The unknown property name is taken from the text between ": " and the following "
            // of" in the Hibernate message, then reported against the model class. Any other
            // exception is printed and thrown again.
            if (e.getMessage() != null && e.getMessage().indexOf("could not resolve property: ") != -1) {
                // For a message such as could not resolve property: amt of: Loan, begin points
                // just past ': ' at the a, and end points just before ' of'. prop is therefore
                // amt.
                int begin = e.getMessage().indexOf(":") + 2;
                int end = e.getMessage().indexOf("of") - 1;
                String prop = e.getMessage().substring(begin, end);
                throw new RMPRuntimeException(trans.getModel().getClassName() + "不存在属性" + prop + "，请确信是否修改过元数据配置中的类名、属性名、属性类型、关联类型或手工修改java类造成与元数据信息不一致");
            }
            // Runtime exceptions are rethrown unchanged. Only checked exceptions are wrapped in
            // RMPRuntimeException with their message.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RMPRuntimeException(e.getMessage());
        }
        return page;
    }

    // Pages through the model's multiSql as native SQL via pagedQueryBySql, building each row as
    // the model class.
    @Override
    public Page sqlQuery(QueryTrans trans, Map<String, Object> params, int pageNo, int pageSize, String[] orderPropNames, Boolean[] isAscs, String... dataViewRights) {
        trans.getQueryFields();
        trans.getListFields();// 列表显示

        Class clazz = BeanUtil.getClass(trans.getModel().getClassName());
        String sql = trans.getModel().getMultiSql();
        return pagedQueryBySql(pageNo, pageSize, clazz, sql);
    }

    private static String getWhereParams(QueryTrans trans, Map<String, Object> params) {
        List<QueryField> queryFields = trans.getQueryFields();

        String whereSql = " ";

        Map<String, Object> newParams = new HashMap<String, Object>();
        int loop = 0;
        for (int i = 0; i < queryFields.size(); i++) {
            QueryField qf = queryFields.get(i);
            String propertyName = qf.getField().getPropertyName();
            String dbcolumn = qf.getField().getDbcolumn();
            String propertyType = qf.getField().getPropertyType();
            Class propertyTypeClass = BeanUtil.getClass(propertyType);

            if (StringUtil.isNotNullOrEmpty(params.get(propertyName))) {
                String queryMode = qf.getQueryMode();
                loop++;
                Object value = params.get(propertyName);
                if (MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)) {
                    if (propertyTypeClass.equals(String.class))
                        throw new RMPRuntimeException("字符串类型属性，不能做区域查询");
                    Object valueBegin = params.get(propertyName + "Begin");
                    Object valueEnd = params.get(propertyName + "End");
                    if (StringUtil.isNotNullOrEmpty(valueBegin)) {
                        valueBegin = MetadataUtils.getAutoCastValue(qf.getField(), valueBegin);
                        whereSql = genWhereStmt(whereSql, value, loop, qf.getField(), "<");
                    }
                    if (StringUtil.isNotNullOrEmpty(valueEnd)) {
                        valueEnd = MetadataUtils.getAutoCastValue(qf.getField(), valueEnd);
                    }
                } else if (value != null) {
                    if (MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)) {
                        qf.getField().getIsFlag();
                        if (value.toString().indexOf(",") != -1) {
                            String propValues[] = value.toString().split(",");
                            List list = new ArrayList();
                            for (String propValue : propValues) {
                                list.add(propValue);
                            }

                        }
                    } else if (MetadataConstants.QUERY_MODE_ANYWHERE.equals(queryMode)) {
                        if (!propertyTypeClass.equals(String.class))
                            throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
                    } else if (MetadataConstants.QUERY_MODE_START.equals(queryMode)) {
                        if (!propertyTypeClass.equals(String.class))
                            throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");

                    } else if (MetadataConstants.QUERY_MODE_END.equals(queryMode)) {
                        if (!propertyTypeClass.equals(String.class))
                            throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
                    } else if (MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)) {
                        if (propertyTypeClass.equals(String.class))
                            throw new RMPRuntimeException("字符串类型属性，不能做区域查询");
                        Object valueBegin = params.get(propertyName + "Begin");
                        Object valueEnd = params.get(propertyName + "End");
                        if (StringUtil.isNotNullOrEmpty(valueBegin)) {
                            valueBegin = MetadataUtils.getAutoCastValue(qf.getField(), valueBegin);
                        }
                        if (StringUtil.isNotNullOrEmpty(valueEnd)) {
                            valueEnd = MetadataUtils.getAutoCastValue(qf.getField(), valueEnd);
                        }
                    }
                }
                if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_STRING)) {

                } else if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_lONG)) {

                } else if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_INTEGER)) {

                } else if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_CURRENCY)) {

                } else if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_DATE_OR_TIME)) {

                }

                if (loop == 1) {
                    whereSql = whereSql + " where " + propertyName + "=";
                } else {
                    whereSql = whereSql + " and " + propertyName + "=";
                }
            }
        }
        return whereSql;
    }

    private static String genWhereStmt(String whereSql, Object value, int loop, MetaModelField field, String operator) {
        String propertyType = field.getPropertyType();
        if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_STRING)) {
            if (loop == 1)
                whereSql = whereSql + " where " + field.getDbcolumn() + operator + "'" + value + "'";
            else whereSql = whereSql + " and " + field.getPropertyName() + operator + "'" + value + "'";
        } else if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_lONG)) {
            if (loop == 1)
                whereSql = whereSql + " where " + field.getPropertyName() + operator + value;
            else whereSql = whereSql + " and " + field.getPropertyName() + operator + value;
        } else if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_INTEGER)) {
            if (loop == 1)
                whereSql = whereSql + " where " + field.getPropertyName() + operator + value;
            else whereSql = whereSql + " and " + field.getPropertyName() + operator + value;
        } else if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_CURRENCY)) {
            if (loop == 1)
                whereSql = whereSql + " where " + field.getPropertyName() + operator + value;
            else whereSql = whereSql + " and " + field.getPropertyName() + operator + value;
        } else if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_DATE_OR_TIME)) {
            if (loop == 1)
                whereSql = whereSql + " where " + field.getPropertyName() + operator + "to_date('" + value + "','yyyy-mm-dd')";
            else
                whereSql = whereSql + " and " + field.getPropertyName() + operator + "to_date('" + value + "','yyyy-mm-dd')";
        } else {
            if (loop == 1)
                whereSql = whereSql + " where " + field.getPropertyName() + operator + value;
            else whereSql = whereSql + " and " + field.getPropertyName() + operator + value;
        }
        return whereSql;
    }

    // Counts before fetching. The order by part is cut from the SQL, removeSelect from the base
    // DAO is applied, and the result follows select count (*) rowcount. A count of 0 returns an
    // empty Page without running the main query. Otherwise up to pageSize rows are read from
    // Page.getStartOfPage(pageNo, pageSize) onward.
    private Page pagedQueryBySql(int pageNo, int pageSize, Class clazz, String sql) {
        String countQueryString = " select count (*) rowcount "
                + removeSelect(removeOrders(sql));

        // Declaring rowcount as Hibernate.LONG makes the scalar a Long whatever numeric type the
        // database returns, so the cast that follows holds.
        Query countQuery = super.getSession().createSQLQuery(countQueryString).addScalar("rowcount", Hibernate.LONG);
        List countlist = countQuery.list();
        long totalCount = (Long) countlist.get(0);

        if (totalCount < 1) {
            return new Page();
        }
        int startIndex = Page.getStartOfPage(pageNo, pageSize);
        Query query = super.getSession().createSQLQuery(sql);

        query.setResultTransformer(new HibernateCustomerAutoColumnToBean(clazz));
        List list = query.setFirstResult(startIndex).setMaxResults(pageSize).list();
        return new Page(startIndex, totalCount, pageSize, list);
    }

    // List form of the native-SQL query. The same count guards against an empty result and returns
    // a new empty list; otherwise every row of multiSql is returned without paging.
    @Override
    public List sqlQuery(QueryTrans trans, Map<String, Object> params, String[] orderPropNames, Boolean[] isAscs, String... dataViewRights) {
        trans.getQueryFields();
        trans.getListFields();// 列表显示

        Class clazz = BeanUtil.getClass(trans.getModel().getClassName());
        String sql = trans.getModel().getMultiSql();
        if (orderPropNames != null && isAscs != null) {
            for (int i = 0; i < orderPropNames.length; i++) {
                String orderPropName = orderPropNames[i];
                Boolean isAsc = isAscs[i];
                if (StringUtil.isNotNullOrEmpty(orderPropName) && isAsc != null) {
                    // ordering is not applied to the SQL query
                }
            }
        }
        String countQueryString = " select count (*) rowcount "
                + removeSelect(removeOrders(sql));

        Query countQuery = super.getSession().createSQLQuery(countQueryString).addScalar("rowcount", Hibernate.LONG);
        List countlist = countQuery.list();
        long totalCount = (Long) countlist.get(0);

        if (totalCount < 1) {
            return new ArrayList(0);
        }
        Query query = super.getSession().createSQLQuery(sql);

        query.setResultTransformer(new HibernateCustomerAutoColumnToBean(clazz));
        List list = query.list();
        return list;
    }

    @Override
    public String importData(String modelName, String excelPath) {
        return null;
    }

    // The match is case-insensitive, and the class [\w|\W|\s|\S] matches any character including
    // line breaks. Everything from the first 'order', optional spaces and 'by' to the end of the
    // text is removed: select * from t ORDER BY a, b becomes select * from t . Text with no match
    // is returned unchanged.
    private static String removeOrders(String hql) {
        Pattern p = Pattern.compile("order\\s*by[\\w|\\W|\\s|\\S]*",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(hql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, "");
        }
        m.appendTail(sb);
        return sb.toString();
    }


	private Criteria getSqlQueryCriteraByQueryTrans(QueryTrans trans, final Map<String, Object> params,
			String... dataViewRights) {
		MetaModel model = trans.getModel();
		List<QueryField> queryFields = trans.getQueryFields();
		Class clazz = null;
		clazz = BeanUtil.getClass(model.getClassName());
		Query query = null;
		query = (Query) super.getSession().createSQLQuery(model.getMultiSql());
		query.setResultTransformer(new HibernateCustomerAutoColumnToBean(clazz));
		clazz.isAssignableFrom(Map.class);
		return null;
	}

	// Builds criteria for a transaction in three stages. First comes one restriction per query
	// field that has a usable parameter, chosen by query mode and reference type. Then come the
	// model's configured field orderings, then the restrictions for the data-view rights.
	private Criteria getQueryCriteraByQueryTrans(QueryTrans trans, final Map<String, Object> params,
			String... dataViewRights) {
		MetaModel model = trans.getModel();
		List<QueryField> queryFields = trans.getQueryFields();
		Class clazz = null;
		clazz = BeanUtil.getClass(model.getClassName());
		Criteria c = null;
		c = super.getCriteria(clazz);

		// The id parameter is removed from the caller's own map, so the primary key never
		// restricts the query, and the caller's map lacks that entry afterwards.
		if (params.containsKey(super.getIdName(clazz))) {
			params.remove(super.getIdName(clazz));
		}
		String multiSql = model.getMultiSql();
		if (StringUtil.isNotNullOrEmpty(multiSql)) {
			return getSqlQueryCriteraByQueryTrans(trans, params, dataViewRights);
		}
		for (QueryField qf : queryFields) {
			MetaModelField field = qf.getField();

			// A query field whose metadata field no longer exists fails with the transaction id in
			// the message.
			if (field == null) {
				throw new RMPRuntimeException("QueryField关联的field找不到，请检查查询交易：" + trans.getTransId() + "是否与元数据模型信息一致");
			}
			String propertyName = field.getPropertyName();

			String propertyType = field.getPropertyType();
			// An empty property type marks a field that was removed from the model but is still
			// listed in the transaction.
			if (StringUtil.isNullOrEmpty(propertyType)) {
				throw new RMPRuntimeException("请检查是否是字段删除后，查询交易中的字段没有级联删除，请手动删除查询交易中对应字段");
			}

			Object value = null;
			// Parameters count only when non-empty. Between mode still reads its Begin and End
			// entries even when the plain parameter is absent.
			if (StringUtil.isNotNullOrEmpty(params.get(propertyName))) {
				value = params.get(propertyName);
			}
			String queryMode = qf.getQueryMode();
			// 当指定字段为外键关联信息时，则进行关联查询
			String refType = field.getRefType();
			// Any refType other than "2", including dictionary fields, is compared as a plain
			// value cast to the field's type.
			if (!"2".equals(refType)) {
				// 该字段不关联外键表
				Class propertyTypeClass = null;
				propertyTypeClass = BeanUtil.getClass(propertyType);

				if (value != null) {
					value = MetadataUtils.getAutoCastValue(field, value);
				}

				// Between mode reads the property name plus Begin and End: amountBegin=10 and
				// amountEnd=20 give amount >= 10 and amount <= 20. Either bound may be left out,
				// and String properties are refused.
				if (MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)) {
					// 当指定字段走区域查询时
					if (propertyTypeClass.equals(String.class)) {
						throw new RMPRuntimeException("字符串类型属性，不能做区域查询");
					}
					Object valueBegin = params.get(propertyName + "Begin");

					Object valueEnd = params.get(propertyName + "End");

					if (StringUtil.isNotNullOrEmpty(valueBegin)) {
						valueBegin = MetadataUtils.getAutoCastValue(field, valueBegin);
						c.add(Restrictions.ge(propertyName, valueBegin));
					}
					if (StringUtil.isNotNullOrEmpty(valueEnd)) {
						valueEnd = MetadataUtils.getAutoCastValue(field, valueEnd);
						c.add(Restrictions.le(propertyName, valueEnd));
					}
				} else if (value != null) {
					if (MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)) {
						// EXACT精确查询

						if (value.toString().indexOf(",") != -1) {
							field.getIsFlag();

							// A comma in an exact value gives an IN list of its non-empty parts,
							// so A,,B becomes IN (A, B); if no part is non-empty, nothing is
							// added. The parts are strings taken from the cast value's text.
							String[] propValues = value.toString().split(",");
							List list = new ArrayList<String>();

							for (String propValue : propValues) {
								if (StringUtil.isNotNullOrEmpty(propValue)) {
									list.add(propValue);
								}
							}
							if (!list.isEmpty()) {
								c.add(Restrictions.in(propertyName, list));
							}
						} else {
							// Without a comma, the cast value is compared for equality.
							c.add(Restrictions.eq(propertyName, value));
						}

					} else if (MetadataConstants.QUERY_MODE_ANYWHERE.equals(queryMode)) {
						// ANYWHERE任意地方模糊查询：
						if (!propertyTypeClass.equals(String.class)) {
							throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
						}
						// The three like modes wrap the text as %v%, v% and %v respectively. They
						// are refused for non-String properties.
						c.add(Restrictions.like(propertyName, value.toString(), MatchMode.ANYWHERE));
					} else if (MetadataConstants.QUERY_MODE_START.equals(queryMode)) {
						// START起始地方模糊查询：
						if (!propertyTypeClass.equals(String.class)) {
							throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
						}
						c.add(Restrictions.like(propertyName, value.toString(), MatchMode.START));
					} else if (MetadataConstants.QUERY_MODE_END.equals(queryMode)) {
						if (!propertyTypeClass.equals(String.class)) {
							throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
						}
						// END结束地方模糊查询：
						c.add(Restrictions.like(propertyName, value.toString(), MatchMode.END));
					} else if (MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)) {
						// 当指定字段走区域查询时
						if (propertyTypeClass.equals(String.class)) {
							throw new RMPRuntimeException("字符串类型属性，不能做区域查询");
						}
						Object valueBegin = params.get(propertyName + "Begin");

						Object valueEnd = params.get(propertyName + "End");

						if (StringUtil.isNotNullOrEmpty(valueBegin)) {
							valueBegin = MetadataUtils.getAutoCastValue(field, valueBegin);
							c.add(Restrictions.ge(propertyName, valueBegin));
						}
						if (StringUtil.isNotNullOrEmpty(valueEnd)) {
							valueEnd = MetadataUtils.getAutoCastValue(field, valueEnd);
							c.add(Restrictions.le(propertyName, valueEnd));
						}
					}
				}
			} else {
				// 当对应字段字段为外键关联，并且值存在的情况时
				if (value != null) {
					// A reference field shown as a text box is matched on the referenced entity's
					// display property refModelNameProp, joined under an alias named after the
					// reference property. The query mode picks like or equality on that path.
					if (MetadataConstants.FIELD_VIEW_TYPE_TEXT.equals(qf.getViewType())) {
						// 当查询交易中为文本框时，认为是传过来的展示字段
						String uniqueNameProp = null;
						// 当字段配置外键唯一属性名时，获取该属性名并关联外键表
						if (StringUtil.isNotNullOrEmpty(field.getRefModelNameProp())) {
							uniqueNameProp = field.getRefModelNameProp();
							c.createAlias("this." + propertyName, propertyName).setFetchMode(propertyName,
									FetchMode.JOIN);
						}
						if (MetadataConstants.QUERY_MODE_ANYWHERE.equals(queryMode)) {
							// ANYWHERE任意地方模糊查询：
							c.add(Restrictions.like(propertyName + "." + uniqueNameProp, value.toString(),
									MatchMode.ANYWHERE));
						} else if (MetadataConstants.QUERY_MODE_START.equals(queryMode)) {
							c.add(Restrictions.like(propertyName + "." + uniqueNameProp, value.toString(),
									MatchMode.START));
						} else if (MetadataConstants.QUERY_MODE_END.equals(queryMode)) {
							c.add(Restrictions.like(propertyName + "." + uniqueNameProp, value.toString(),
									MatchMode.END));
						} else if (MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)) {

							c.add(Restrictions.eq(propertyName + "." + uniqueNameProp, value.toString()));

						}

					} else {
						// 当查询交易中对应属性为非文本框时，认为传过来的是外键表的主键值
						if (MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)) {
							// 查询交易配置为精确查询时

							if (value instanceof String || value instanceof Long || value instanceof Integer) {
								// 此处如果为字符串，长整型，整型，表示传过来的是外键的唯一属性或主键的值而不是外键的整个对象
								// 进行通过refModelPkProp的值作为关键字进行查询
								String refModelPkPropName = null;
								// A scalar value is treated as a key of the referenced model. With
								// refModelPkProp set, it is cast to that property's type and
								// matched through a joined alias. Otherwise it is cast to the
								// referenced class's id type and matched on the primary-key path.
								Class refModelPkPropTypeClazz = null;
								try {
									String refModelName = field.getRefModel();
									MetaModel refModel = metadataEngine.getMetaModelByModelName(refModelName);
									String refModelClassName = refModel.getClassName();
									Class refClazz = BeanUtil.getClass(refModelClassName);

									if (StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())) {
										refModelPkPropName = field.getRefModelPkProp();
										refModelPkPropTypeClazz = super.getPropertyType(refClazz, refModelPkPropName);
										Object refModelPkPropValue = MetadataUtils
												.getAutoCastValue(refModelPkPropTypeClazz, value);
										c.createAlias("this." + propertyName, propertyName).setFetchMode(propertyName,
												FetchMode.JOIN);
										c.add(Restrictions.eq(
												"this." + propertyName + "." + refModelPkPropName, refModelPkPropValue));
									} else {
										// 未配置refModelPkProp时，按外键模型的主键查询
										refModelPkPropName = refModel.getPrimaryKey();
										refModelPkPropTypeClazz = super.getIdPropType(refClazz);
										Object refModelPkPropValue = MetadataUtils
												.getAutoCastValue(refModelPkPropTypeClazz, value);

										c.add(Restrictions.eq("this." + propertyName + "." + refModelPkPropName,
												refModelPkPropValue));
									}

								} catch (Exception e) {
									// Runtime exceptions pass through as they are, and checked
									// ones are wrapped in RuntimeException.
									e.printStackTrace();
									if (e instanceof RuntimeException) {
										throw (RuntimeException) e;
									}
									throw new RuntimeException(e);
								}
							} else {

								// A non-scalar value is taken as the referenced entity itself and
								// compared by equality after the association is joined.
								c.createAlias("this." + propertyName, propertyName).setFetchMode(propertyName,
										FetchMode.JOIN);
								c.add(Restrictions.eq(propertyName, value));
							}
						} else {
							// Reference fields accept only exact mode whenever a value is
							// supplied.
							throw new RMPRuntimeException(model.getClassName() + "." + propertyName
									+ "属性关联外键表，field的默认查询模式只能配置为EXACT精确查询");
						}
					}
				}
			}
			field.getIsFlag();
		}

		// 设置排序字段，封装排序通过order的mode设置，且可以针对多个进行
		Set<MetaModelFieldOrderDTO> fieldOrders = new TreeSet<MetaModelFieldOrderDTO>();
		// Configured orderings are collected from fields that have both orderMode and orderSort
		// set. The TreeSet sorts them by MetaModelFieldOrderDTO's own comparison and drops any
		// entries it deems equal.
		List<MetaModelField> fields = model.getFields();
		for (MetaModelField f : fields) {
			if (StringUtil.isNotNullOrEmpty(f.getOrderMode()) && StringUtil.isNotNullOrEmpty(f.getOrderSort())) {
				MetaModelFieldOrderDTO fo = new MetaModelFieldOrderDTO();
				fo.setOrderMode(f.getOrderMode());
				fo.setOrderSort(f.getOrderSort());
				fo.setPropertyName(f.getPropertyName());
				fieldOrders.add(fo);
			}
		}

		for (MetaModelFieldOrderDTO fieldOrder : fieldOrders) {

			// orderMode "asc" sorts ascending, and any other mode sorts descending.
			if ("asc".equals(fieldOrder.getOrderMode())) {
				// 为树形结构排序
				if (fieldOrder.getOrderMode().equals(model.getParentColumn())) {
					String ParentPropertyName = model.getParentColumnField().getPropertyNameUpper();

					c.addOrder(Order.asc(ParentPropertyName + "." + model.getPrimaryKey()));
				} else {
					c.addOrder(Order.asc(fieldOrder.getPropertyName()));
				}
			} else {
				// 为树形结构排序
				if (fieldOrder.getOrderMode().equals(model.getParentColumn())) {
					String ParentPropertyName = model.getParentColumnField().getPropertyNameUpper();

					c.addOrder(Order.desc(ParentPropertyName + "." + model.getPrimaryKey()));
				} else {
					c.addOrder(Order.desc(fieldOrder.getPropertyName()));
				}

			}
		}
		// Each data-view right adds a restriction. Creator keeps rows created by the current user
		// id, and self-branch keeps rows of the user's organ. Child-branch keeps rows whose branch
		// is the user's organ or whose branch's parent is, which reaches one level down.
		if (dataViewRights != null && dataViewRights.length > 0) {
			for (String dvr : dataViewRights) {
				if (MetadataConstants.DATA_VIEW_CREATOR.equals(dvr)) {
					c.add(Restrictions.eq(MetadataConstants.PROP_CREATE_USER,
							UserContext.getUserInfo().getUserId()));
				} else if (MetadataConstants.DATA_VIEW_SELF_BRANCH.equals(dvr)) {
					c.add(Restrictions.eq(MetadataConstants.PROP_BRANCH_NAME,
							UserContext.getUserInfo().getUserOrganId()));
				} else if (MetadataConstants.DATA_VIEW_CHILD_BRANCH.equals(dvr)) {
					// .对本机构数据进行封装
					c.createAlias(MetadataConstants.PROP_BRANCH_NAME, "branch").setFetchMode("branch",
							FetchMode.JOIN);
					// .对子机构数据进行封装
					Disjunction disj = Restrictions.disjunction();
					disj.add(Restrictions.eq(MetadataConstants.PROP_BRANCH_NAME,
							UserContext.getUserInfo().getUserOrganId()));

					// The branch key name comes from the model named branch, so that model has to
					// exist in the metadata.
					String branchPkProp = metadataEngine.getMetaModelByModelName("branch").getPrimaryKey();
					disj.add(Restrictions
							.eq("branch." + MetadataConstants.PROP_BRANCH_PARENT_BRANCH + "." + branchPkProp,
									UserContext.getUserInfo().getUserOrganId()));

					c.add(disj);
				}
			}
		}
		return c;
	}

	// Finds the unique model for the class through getMetaModelWithFieldAndView4Console and
	// delegates to the private MetaModel overload without data-view rights. An engine error about
	// a missing or ambiguous model is replaced by one that points to the model-name overload.
	@Override
	public Page query(Class clazz, Map<String, Object> params, int pageNo, int pageSize, String orderPropName,
			Boolean isAsc) {

		MetaModel model = null;

		try {
			MetaModel example = new MetaModel();
			example.setClassName(clazz.getName());
			model = this.metadataEngine.getMetaModelWithFieldAndView4Console(example);
		} catch (RMPRuntimeException e) {
			e.printStackTrace();
			throw new RMPRuntimeException(
					clazz.getName() + "的元数据信息不存在或不唯一，请使用重载方法Page query(String modelName, Map<String, Object> params,...)");
		}
		return this.query(model, params, pageNo, pageSize, new String[] { orderPropName }, new Boolean[] { isAsc });

	}

	// Counts stored records that share the submitted business-key and flag values, for duplicate
	// checks before a save. Only used fields marked isBizKey or isFlag take part; each parameter
	// is cast to its field type and all are ANDed. Without any business-key field the query is not
	// run and count stays 0.
	@Override
	public Map<String, Object> getModelDataCount(String modelName, Map<String, String> params) {

		Integer count = 0;

		Class clazz = this.getClassByModelName(modelName);
		MetaModel model = this.metadataEngine.getMetaModelByModelName(modelName);
		String pkName = this.getIdName(clazz);
		Serializable pkValue = params.get(pkName);
		boolean hasBizKey = false;

		Criteria c = super.getCriteria(clazz);
		StringBuffer bizFieldNames = new StringBuffer();//使用者看到的业务主键名称List
		for (MetaModelField field : model.getFields()) {

			if (!"1".equals(field.getUseFlag()) || (!"1".equals(field.getIsBizKey()) && !"1".equals(field.getIsFlag()))) {
				// 模型中未开启或不是业务主键，不用查询记录是否重复
				continue;
			}

			String propertyName = field.getPropertyName();
			String propertyType = field.getPropertyType();

			Object value = params.get(propertyName);

			Class propertyTypeClass = BeanUtil.getClass(propertyType);
			try {
				value = MetadataUtils.getAutoCastValue(field, value);
			} catch (java.lang.NumberFormatException e) {
				e.printStackTrace();
				logger.info(e, e);
				if (!propertyTypeClass.isAssignableFrom(value.getClass())) {
					throw new RMPRuntimeException(field.getComment() + "输入数据类型不匹配 ");
				} else {
					throw new RMPRuntimeException(model.getComment() + "的" + field.getComment() + "实际输入数据类型不匹配，请检查"
							+ clazz.getName() + "元数据字段配置的属性" + propertyName + "的属性类型是否与实际值一致，" + "属性类型" + propertyType
							+ "，而实际值为" + value);
				}
			} catch (Exception e) {
				logger.info(e, e);
				throw new RMPRuntimeException("接收数据时发生异常：" + e.getMessage());
			}

			if ("1".equals(field.getIsBizKey())) {
				c.add(Restrictions.eq(field.getPropertyName(), value));
				bizFieldNames.append("，").append(MessageUtil.getMessage(field.getView().getLabel()));
				hasBizKey = true;
			}
			if ("1".equals(field.getIsFlag())) {
				c.add(Restrictions.eq(field.getPropertyName(), value));
				bizFieldNames.append("，").append(MessageUtil.getMessage(field.getView().getLabel()));
			}

		}

		if (hasBizKey) {
			List<Object> list = c.list();
			if (list != null && list.size() > 0) {
				count = list.size();

				//如果只有1条数据，那么有可能将自己查出来了，这时候count要变成0
				if (count == 1) {
					// A single match whose key equals the submitted pkName parameter is the record
					// being edited, so count drops to 0. With key 7 submitted and only record 7
					// matching, the answer is that there is no duplicate.
					Object bean = list.get(0);
					BeanWrapper beanWrapper = new BeanWrapperImpl(bean);
					if (pkValue != null && !"".equals(pkValue) && pkValue.equals(beanWrapper.getPropertyValue(pkName))) {
						count = 0;
					}
				}
			}

		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("count", count);
		String bizFieldNameStr = "";
		// Each label was prefixed with a full-width comma, so substring(1) removes only the first
		// one: ，Code，Organ becomes Code，Organ.
		if (bizFieldNames.length() > 0) {
			bizFieldNameStr = bizFieldNames.toString().substring(1);//去掉开头的，
		}
		map.put("bizFieldNames", bizFieldNameStr);
		return map;
	}


	/**
	 * 保存实体
	 */
	@Override
	public Object saveModelData(Class clazz, Map<String, Object> params,
			Boolean... isLogicCurd) {

		// Builds a fresh bean from the request parameters, checks and fills it field by field, and
		// rejects business-key duplicates. It then inserts or updates the bean and writes an audit
		// log when logFlag is "1". Returns the saved object, or null when permission is refused or
		// the class cannot be instantiated.
		String transId = (String) params.get("transId");

		// 权限判断
		String pkName = super.getIdName(clazz);
		Class pkClass = super.getIdPropType(clazz);
		// The key parameter is cast to the entity's id type. checkPermission allows empty keys,
		// unknown records and records without a creator; otherwise the current user must be the
		// creator.
		Object pkValue = MetadataUtils.getAutoCastValue(pkClass, params
				.get(pkName));
		Serializable pkValueSerial = (Serializable) pkValue;

		boolean permission = this.checkPermission(clazz, pkValueSerial);
		if (!permission) {
			return null;
		}

		Object old = null;
		// An existing record is loaded only for a non-empty key. It supplies the values kept in
		// step 5 and the old values collected for logging.
		if (pkValue != null && StringUtil.isNotNullOrEmpty(pkValue.toString())) {
			Class idType = super.getIdPropType(clazz);
			Serializable idValue = (Serializable) MetadataUtils
					.getAutoCastValue(idType, pkValue);

			old = super.get(clazz, idValue);
		}

		// 将接口字段转换为对象。
		BeanWrapper beanWrapper = null;
		try {
			// Values go onto a new instance, not onto the loaded record. Any used field absent
			// from params is therefore set to null on the bean unless step 5 restores it, and
			// unused fields are never set.
			Object bean = clazz.newInstance();
			beanWrapper = new BeanWrapperImpl(bean);
		} catch (Exception e) {
			return null;
		}
		// 用于判断业务主键
		Map<String, Object> bizFieldValues = new HashMap<String, Object>();
		StringBuffer bizFieldNames = new StringBuffer();
		boolean hasBizKey = false;

		// 如果传入的模型有数据权限，判断能否保存
		MetaModel param = new MetaModel();
		param.setClassName(clazz.getName());

		// Looks the model up by class name. When that finds nothing, the lookup is retried with
		// the model name set to the simple class name with its first letter lower-cased.
		MetaModel model = metadataEngine.getMetaModelWithFieldUsedAndView(param);

		// 按类名找不到模型时，按模型名再查一次
		if (model == null) {
			int lastindex = clazz.getName().lastIndexOf(".");
			String modelName = clazz.getName().substring(lastindex + 1);
			// replace swaps every occurrence of the first letter, not only the first one: LoanInfo
			// becomes loanInfo, but LoanList becomes loanlist.
			modelName = modelName.replace(modelName.subSequence(0, 1),
					modelName.subSequence(0, 1).toString().toLowerCase());
			param.setModelName(modelName);
			param.setClassName(clazz.getName());
			model = metadataEngine.getMetaModelWithFieldUsedAndView(param);
		}

		String defaultFilterProp = model.getDefaultFilterProp();
		String defaultFilterMode = model.getDefaultFilterMode();
		// 如果有数据过滤值，则不能跨机构保存
		if (StringUtil.isNotNullOrEmpty(defaultFilterProp)) {
			String currentUserBranchId = UserContext.getUserInfo()
					.getUserOrganId();
			// Mode "3" refuses a record whose filter value in params differs from the current
			// user's organ id. The value is cast to String, so it has to arrive as one.
			if ("3".equals(defaultFilterMode)) {// 本机构
				String saveBid = (String) params.get(defaultFilterProp);
				if (!currentUserBranchId.equals(saveBid)) {
					throw new RMPRuntimeException(
							"metadata.branchdata.notcorrect");
				}
			} else if ("4".equals(defaultFilterMode)) {// 本机构及下级机构
			}

		}

		/**
		 * 处理bizKey和autoGen属性
		 */
		for (MetaModelField field : model.getFields()) {
			// Only used fields are processed, in the model's field order. Steps 1 to 7 run for
			// each field, and an exception at any step stops the save before anything is written.
			if ("1".equals(field.getUseFlag())) {
				String propertyName = field.getPropertyName();
				String propertyType = field.getPropertyType();

				Object value = params.get(propertyName);

				// 1. 处理sysVar优先于用户输入
				if ("1".equals(field
						.getAutogenFlag())) {

					   	String userNameOrIdFlag = MessageUtil
			                    .getSysMessage("meta.userNameOrIdFlag");
					// The validity flag follows the audit-role rule on every save. Create date,
					// time and user are filled only when the primary key is empty, meaning for new
					// records, while last-modify values are refreshed on every save.
					if (MetadataConstants.AUTOGEN_TYPE_VLD_FLAG.equals(field
							.getAutogenType())) {
						// 如果有复核人员，则为2
						if (StringUtil.isNotNullOrEmpty(model.getAuditRoleCode())) {
							value = "2";
						} else {
							value = "1";
						}
	
					} else if (MetadataConstants.AUTOGEN_TYPE_CREATE_DATE
							.equals(field.getAutogenType())
							&& StringUtil.isNullOrEmpty(pkValue)) {// 新增时设置
						value = DateUtil.getCurrentDate();
					} else if (MetadataConstants.AUTOGEN_TYPE_CREATE_TIME
							.equals(field.getAutogenType())
							&& StringUtil.isNullOrEmpty(pkValue)) {
						value = DateUtil.getCurrentDate();
						value = new Date();
					} else if (MetadataConstants.AUTOGEN_TYPE_CREATE_USER
							.equals(field.getAutogenType())
							&& StringUtil.isNullOrEmpty(pkValue)) {
						// For a String property, the username is kept only when
						// meta.userNameOrIdFlag is "0", and null otherwise. Other property types
						// take the user id.
						value = UserContext.getUserInfo().getUsername();
						   if (field.getPropertyType().equals(
			                        MetadataConstants.PROPERTY_TYPE_STRING)) {
			                    String userId = null;
			                    if ("0".equals(userNameOrIdFlag)) {
			                    	userId=UserContext.getUserInfo().getUsername();
			                    }
			                    value = userId;
			                }else{
			                	value = UserContext.getUserInfo().getUserId();
			                }
					} else if (MetadataConstants.AUTOGEN_TYPE_LAST_MODIFY_DATE
							.equals(field.getAutogenType())) {
						value = new Date();
					} else if (MetadataConstants.AUTOGEN_TYPE_LAST_MODIFY_TIME
							.equals(field.getAutogenType())) {
						value = new Date();
					} else if (MetadataConstants.AUTOGEN_TYPE_LAST_MODIFY_USER
							.equals(field.getAutogenType())) {
	                    // As in importData, the real name is kept unless a String property has the
	                    // flag "0", which switches it to the username.
	                    String userId =  UserContext.getUserInfo().getUserRealName();
	                    if (field.getPropertyType().equals(
	                            MetadataConstants.PROPERTY_TYPE_STRING)) {
	                        if ("0".equals(userNameOrIdFlag)) {
	                        	userId=UserContext.getUserInfo().getUsername();
	                        }
	                        value = userId;
	                    }else{
	                    	value = UserContext.getUserInfo().getUserId();
	                    }
					}
				}
				
				// 2. 处理非空验证
				if ("1".equals(field
						.getIsNotNull())) {

					// 业务标识和主键字段跳过非空验证
					if (!"1".equals(field.getIsFlag())
							&& !"1".equals(field.getIsPrimaryKey())) {
						// 非空验证
						if (StringUtil.isNullOrEmpty(value)) {
							// This check runs after autogen filling, so an autogen-filled field
							// passes even when the form left it empty. Flag and primary-key fields
							// are exempt.
							throw new RMPRuntimeException(field.getComment()
									+ "不允许为空");
						}
					}
				}

				// 3. 处理字符类型转换
				Class propertyTypeClass = BeanUtil.getClass(propertyType);
				try {
					// The value is cast to the field's type, and failures become
					// RMPRuntimeException. For a NumberFormatException, the message depends on
					// whether the raw value already had the property's class.
					value = MetadataUtils.getAutoCastValue(field, value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					logger.info(e, e);// 日志
					// 数据类型不匹配
					if (!propertyTypeClass.isAssignableFrom(value.getClass())) {
						throw new RMPRuntimeException(field.getComment()
								+ "输入数据类型不匹配 ");
					} else {
						throw new RMPRuntimeException(model.getComment()
								+ "的" + field.getComment() + "实际输入数据类型不匹配"
								+ "，请检查" + clazz.getName() + "元数据字段配置的属性"
								+ propertyName + "的属性类型是否与实际值一致，" + "属性类型"
								+ propertyType + "，而实际值为" + value);
					}

				} catch (Exception e) {
					logger.info(e, e);// 日志
					throw new RMPRuntimeException("接收数据时发生异常：" + e.getMessage());
				}

				// 4. 倍数换算
				BigDecimal multiple = null;
				// Any numeric value with a multiple is divided by it at the field's scale with
				// half-up rounding: multiple "100" and scale "2" store 1234 as 12.34. An unset
				// scale becomes "0", which gives 12, and that default is written into the field
				// object itself.
				if (StringUtil.isNotNullOrEmpty(field.getMultiple())
						&& (value instanceof Number || value instanceof BigDecimal)) {

					multiple = new BigDecimal(field.getMultiple());
					BigDecimal currValue = new BigDecimal(value.toString());
					if (field.getScale() == null) {
						field.setScale("0");
					}
					currValue = currValue.divide(multiple, Integer
							.parseInt(field.getScale()), BigDecimal.ROUND_HALF_UP);
					value = currValue;
					beanWrapper.setPropertyValue(propertyName, value);
				}
				// 最大值、最小值验证
				BigDecimal maxValue = null;
				BigDecimal minValue = null;
				// Bounds are tested after the division, so they apply to the stored figure rather
				// than the entered one.
				if (StringUtil.isNotNullOrEmpty(field.getMaxValue())
						&& (value instanceof Number || value instanceof BigDecimal)) {
					maxValue = new BigDecimal(field.getMaxValue());
					BigDecimal currValue = new BigDecimal(value.toString());
					if (currValue.compareTo(maxValue) > 0) {
						throw new RMPRuntimeException(field.getComment()
								+ "不能大于 " + maxValue);
					}
				}
				if (StringUtil.isNotNullOrEmpty(field.getMinValue())
						&& (value instanceof Number || value instanceof BigDecimal)) {
					minValue = new BigDecimal(field.getMinValue());
					BigDecimal currValue = new BigDecimal(value.toString());
					if (currValue.compareTo(minValue) < 0) {
						throw new RMPRuntimeException(field.getComment()
								+ "不能小于 " + minValue);
					}
				}

				// 5. 处理不允许更改字段
				if (old != null && StringUtil.isNullOrEmpty(value)
						&& ("1".equals(field
								.getIsFlag()) // 不允许更新业务标识
								|| "hidden"
										.equals(field.getView().getType()) // 不允许更改hidden字段
								|| "1"
										.equals(field.getAutogenFlag())// 不允许更改参数生成框
								)) {
					// On update, an empty submitted value for a flag, hidden or autogen field
					// takes the stored value when that is non-empty. Leaving such a field out of
					// the form therefore keeps its value.
					BeanWrapper oldBean = new BeanWrapperImpl(old);
					// 如果原来有值，则以原来的值不变
					if (StringUtil.isNotNullOrEmpty(oldBean
							.getPropertyValue(propertyName))) {
						value = oldBean.getPropertyValue(propertyName);
						oldBean = null;
					}
				}

				// 6. 处理业务主键字段
				if ("1".equals(field
						.getIsBizKey())) {
					// Business-key and flag values are collected with their labels for the
					// duplicate check after the loop. The labels come from each field's view, so
					// these fields need one.
					bizFieldValues.put(field.getPropertyName(), value);
					bizFieldNames.append("，").append(
							MessageUtil.getMessage(field.getView().getLabel()));
					hasBizKey = true;

				}
				// 处理打flag(业务标识)字段
				if ("1".equals(field.getIsFlag())) {
					bizFieldValues.put(field.getPropertyName(), value);
					bizFieldNames.append("，").append(
							MessageUtil.getMessage(field.getView().getLabel()));
				}
				// 7. copy属性
				try {
					// Type mismatches are reported with the value and the type. Other
					// BeansExceptions are only printed, and the property stays as it was on the
					// new bean.
					beanWrapper.setPropertyValue(propertyName, value);
				} catch (TypeMismatchException e) {
					e.printStackTrace();

					throw new RMPRuntimeException("不能转换实际值：" + value + "给"
							+ propertyType + "类型的属性" + propertyName);
				} catch (BeansException e) {
					e.printStackTrace();
				}
			}

		}

		Object bean = beanWrapper.getWrappedInstance();
		if (hasBizKey) {
			Criteria c = super.getCriteria(clazz);
			for (Map.Entry<String, Object> entry : bizFieldValues.entrySet()) {
				String propertyName = entry.getKey();
				Object bizFieldValue = entry.getValue();
				c.add(Restrictions.eq(propertyName, bizFieldValue));
				c.setProjection(Projections.rowCount());
			}
			// an edited record is compared with the other records only
			Object idValue = beanWrapper.getPropertyValue(this.getIdName(clazz));
			// When the bean carries an id, that record is excluded, so any remaining match is a
			// different record with the same key and flag values.
			if (idValue != null) c.add(Restrictions.ne(this.getIdName(clazz), idValue));
			Integer count = (Integer) c.uniqueResult();
			if (count != null && count.intValue() > 0) {
				// Any positive count throws. An edit, or a new record with several matches, gets
				// the cannot-save message; a new record with exactly one match gets the cannot-add
				// message.
				if (idValue != null || count.intValue() != 1) {
					throw new RMPRuntimeException("业务主键“"
							+ bizFieldNames.substring(1).toString()
							+ "”数据重复，不能保存该记录");

				} else if (beanWrapper.getPropertyValue(this.getIdName(clazz)) == null) {
					throw new RMPRuntimeException("业务主键“"
							+ bizFieldNames.substring(1).toString()
							+ "”数据重复，不能新增该记录");
				}

			}
		}
		/**
		 * 准备日志记录
		 */
		try {
			// Builds snapshots keyed by field comment: new values for every used field except the
			// primary key and, on update, the old values. Old values are read through a getter
			// named get plus the capitalised property, so amount gives getAmount, and every used
			// property needs such a getter.
			Map<String, Object> currentData = new HashMap<String, Object>();
			Map<String, Object> lastData = new HashMap<String, Object>();

			for (MetaModelField field : model.getFields()) {
				if ("1".equals(field.getUseFlag())) {
					String propertyName = field.getPropertyName();
					Object value = beanWrapper.getPropertyValue(propertyName);
					if (!pkName.equals(propertyName)) {
						currentData.put(field.getComment(), value);
						if (old != null) {
							String getMethodName = "get"
									+ propertyName.substring(0, 1)
											.toUpperCase()
									+ propertyName.substring(1);
							Method getMethod = clazz.getMethod(getMethodName);
							Object valueOld = getMethod.invoke(old);
							lastData.put(field.getComment(), valueOld);
						}
					}
				}
			}

			// The return value of insertOrUpdate replaces bean and is what the caller receives.
			bean = super.insertOrUpdate(bean);
			System.out.println(model.getModelName()+"'s logFlag: "+model.getLogFlag());

			// 保存日志到审计表中
			if ("1".equals(model.getLogFlag())) {

				// clientIP comes from params and stays null when it is absent or empty.
				Object object = params.get("clientIP");
				String clientIP = null;
				if (StringUtil.isNotNullOrEmpty(object)) {
					clientIP = object.toString();
				}
				// A non-empty submitted key is logged as a modification under that key. Otherwise
				// the entry is an addition under the id read from the wrapped bean after the save,
				// cast to String.
				if (pkValue != null
						&& StringUtil.isNotNullOrEmpty(pkValue.toString())) {
					LogUtil.logAudit(LogConstants.LOG_TYPE_BUSINESS,
							MetadataConstants.OPER_TYPE_SYS_META_PARAM, model
									.getComment()
									+ "-修改",
							currentData, pkValue.toString(),
							new String[] { clientIP });

				} else {
					LogUtil.logAudit(LogConstants.LOG_TYPE_BUSINESS,
							MetadataConstants.OPER_TYPE_SYS_META_PARAM, model
									.getComment()
									+ "-新增",
							currentData, (String) beanWrapper
									.getPropertyValue(pkName),
							new String[] { clientIP });

				}
			}
			return bean;
		} catch (Exception e) {
			// Every failure in the logging preparation, the save or the audit ends as
			// RMPRuntimeException. A setter failure on <class>.id gets a hint that uuid-generated
			// keys need String properties. A message containing Could not execute JDBC batch
			// update is reported as a uniqueness violation, and anything else gets the generic
			// save error.
			e.printStackTrace();
			// 主键类型与Setter方法参数不匹配
			if (e instanceof org.springframework.orm.hibernate3.HibernateSystemException) {
				HibernateSystemException hse = (HibernateSystemException) e;
				String idTypeNotStringException = "IllegalArgumentException occurred while calling setter of "
						+ clazz.getName() + ".id";
				if (hse.getMessage()
						.indexOf(idTypeNotStringException) != -1) {
					throw new RMPRuntimeException(clazz.getName()
							+ "对应的元数据保存方法发生异常，生成策略为uuid的主键字段对应java类属性类型应为String");
				}
			}
			else if(e instanceof org.hibernate.exception.ConstraintViolationException) {
				  ConstraintViolationException hse = (ConstraintViolationException) e;
	                String idTypeNotStringException = "IllegalArgumentException occurred while calling setter of "
	                        + clazz.getName() + ".id";
					if (hse.getMessage()
							.indexOf(idTypeNotStringException) != -1) {
						throw new RMPRuntimeException(clazz.getName()
								+ "对应的元数据保存方法发生异常，生成策略为uuid的主键字段对应java类属性类型应为String");
					}
			}
			else if(e instanceof org.springframework.dao.DataIntegrityViolationException) {
				DataIntegrityViolationException bue = (DataIntegrityViolationException) e;
				String uniqueConstraintExceptionMsg="Could not execute JDBC batch update";
				if(bue.getMessage().indexOf(uniqueConstraintExceptionMsg)!=-1) {
					throw new RMPRuntimeException("违反唯一性约束，请检查数据是否重复");
				}
			}
			throw new RMPRuntimeException(clazz.getName() + "保存时发生异常，请检查数据格式和精度，或是否存在重复数据");
		}

	}
	
	// Records a review. The entity is loaded by primary key, and among its autogen fields only the
	// validity flag, audit user and audit time are recomputed; it is then saved and an audit log
	// labelled as a review is written. An empty key, or a model without statusColumn, returns
	// without change.
	@Override
	public void auditData(Class clazz, Map<String, String> params) {

		String pkName = super.getIdName(clazz);
		Serializable pkValue = params.get(pkName);

		if (StringUtil.isNullOrEmpty(pkValue)) {
			return;
		}
		// 更新
		Object bean = super.getUnique(clazz, pkName, pkValue);
		BeanWrapperImpl beanWrapper = new BeanWrapperImpl(bean);

		  // The model comes from the params entry modelName, independently of clazz, so both have
		  // to describe the same entity.
		  MetaModel model =  this.metadataEngine.getMetaModelByModelName(params.get("modelName"));
		  if(StringUtil.isNullOrEmpty(model.getStatusColumn())){
			  return;
		  }


		@SuppressWarnings("unchecked")
		List<MetaModelField> fieldList = model.getFields();

		for (MetaModelField field : fieldList) {
			if (!"1".equals(field.getUseFlag())) {
				continue;
			}
			if (!"1".equals(field
					.getAutogenFlag())) {
				continue;
			}

			String autogenType = field.getAutogenType();
			Object value = null;
			// The validity flag becomes "1" only when the params entry valid is "1", and "0"
			// otherwise. Other autogen types start from null, and an empty value after casting is
			// not written, so create and modify fields keep their stored values.
			if (MetadataConstants.AUTOGEN_TYPE_VLD_FLAG.equals(autogenType)) {
				value = "0";
				if ("1".equals(params.get("valid"))) {
					value = "1";
				}
			} else if (MetadataConstants.AUTOGEN_TYPE_AUDIT_USER
					.equals(autogenType)) {
				value = UserContext.getUserInfo().getUserRealName();
			} else if (MetadataConstants.AUTOGEN_TYPE_AUDIT_TIME
					.equals(autogenType)) {
				value = new Date();
			}

			value = MetadataUtils.getAutoCastValue(field, value);

			if (StringUtil.isNotNullOrEmpty(value)) {
				beanWrapper.setPropertyValue(field.getPropertyName(), value);
			}
		}
		super.insertOrUpdate(bean);

		Map<String, Object> currentData = new HashMap<String, Object>();

		for (MetaModelField field : fieldList) {
			if (!"1".equals(field.getUseFlag())) {
				continue;
			}

			String propertyName = field.getPropertyName();
			Object value = beanWrapper.getPropertyValue(propertyName);
			currentData.put(field.getComment(), value);

		}
		// The log holds every used field's value after the save, keyed by field comment, under the
		// submitted key and the clientIP parameter.
		LogUtil.logAudit(
				LogConstants.LOG_TYPE_BUSINESS,
				MetadataConstants.OPER_TYPE_SYS_META_PARAM,
				model.getComment() + "-复核",
				currentData, pkValue.toString(),
				new String[] { params.get("clientIP") });
	}

	@Override
	public Object saveModelData(Object object) {
		return null;
	}

	// Deletes each id in turn. When the first isLogicDelete value is true and an autogen field of
	// type "1" exists, that field is set to "0" and the row is saved; otherwise the row is deleted
	// by id. logFlag "2" writes one audit entry per id, and logFlag "1" writes one operation log
	// for the whole call.
	@Override
	public void removeEntityData(Class clazz, String[] pkids,Boolean... isLogicDelete) {
		//1.实体是否有生效标识字段
		boolean exitsFlag = false;
		//2.获取到id的类型，做一次匹配不然hibernate不认识
		Class pkClass = super.getIdPropType(clazz);
		//3.获取实体的元数据，用于下面判断是否记录log
		MetaModel model = metadataEngine.getMetaModelByClass(clazz);
		//针对每一个id来删
		
		for(String pkid:pkids){
			logger.debug("before cast id:" + pkid);
			// Each string id is cast to the entity's id type before the record is loaded.
			Serializable idValue = (Serializable)MetadataUtils.getAutoCastValue(pkClass, pkid);
			logger.debug("after cast idValue:" + idValue);
			//4.先获取对象，取出字段值，如有生效字段则置为无效，然后进行删除
			Object currObj = super.get(clazz, idValue);
			logger.debug("currObj:" + currObj);
			BeanWrapper wapper = new BeanWrapperImpl(currObj);
			Map<String, Object> currentData = new HashMap<String, Object>();
			Map<String, Object> lastData = new HashMap<String,Object>();
			try{
				MetaModel eachModel = new MetaModel();
				eachModel.setClassName(clazz.getName());
				List<MetaModelField> fields = metadataEngine.getFieldUsedByModel(eachModel);
				for(MetaModelField field:fields){
					//只看真正实体在使用的字段
					if("1".equals(field.getUseFlag())){
						String propertyName = field.getPropertyName();
						String fieldComment = field.getComment();
						//获取到当前的值
						Object value = wapper.getPropertyValue(propertyName);
						lastData.put(fieldComment, value);
						// An autogen field of type "1" is set to "0" on the loaded object, and
						// exitsFlag is raised.
						if("1".equals(field.getAutogenFlag()) && "1".equals(field.getAutogenType())){
							wapper.setPropertyValue(field.getPropertyName(), "0");
							exitsFlag = true;
						}
						currentData.put(fieldComment,value);
					}
				}
			}catch(Exception e){
				// Any failure while reading or setting fields is reported as a missing or misnamed
				// vldFlag property.
				throw new RMPRuntimeException("请确认:" +clazz.getName() + "是否有vldFlag属性或者生效标识字段名称不符合规定名称");
			}
			//如果逻辑删除而且实体有vldFlag属性，那么才会修改数据，否则是直接物理删除
			if(isLogicDelete!=null && isLogicDelete.length>0 && Boolean.TRUE.equals(isLogicDelete[0]) && exitsFlag){
				currObj = wapper.getWrappedInstance();
				//启用逻辑删除
				super.insertOrUpdate(currObj);
			}else{
				deleteById(clazz, pkid);
			}
			//5.加上删除的log
			//如果实体元数据中是需要log的那么进行此操作
			System.out.println(model.getModelName() + "'s logFlag: " + model.getLogFlag());
			if("2".equals(model.getLogFlag())){
				
				//日志审计
				if(isLogicDelete!=null && isLogicDelete.length>0 && Boolean.TRUE.equals(isLogicDelete[0]) && exitsFlag){
					LogUtil.logAudit(
							LogConstants.LOG_TYPE_BUSINESS, 
							model.getComment()+"--修改", 
							UserContext.getUserInfo().getUsername(),
							new HashMap<String, Object>(),
							idValue.toString());
				}else{
					LogUtil.logAudit(
								LogConstants.LOG_TYPE_BUSINESS, 
								model.getComment()+"--删除", 
								UserContext.getUserInfo().getUsername(),
								new HashMap<String, Object>(),
								idValue.toString());
				}
				
			}
		}
		
		//实体日志
		if("1".equals(model.getLogFlag())){
			LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, 
					MetadataConstants.OPER_TYPE_SYS_META_PARAM,model.getComment()+"-删除","");
					
		}
	}

	// Deletes each id after checkPermission, and ids refused by the check or without a record are
	// skipped without error. The used fields of each deleted record are captured first. With
	// logFlag "1", an audit entry per id records them together with the client IP.
	@Override
	public void removeEntityData(Class clazz, String[] uuids,boolean isLogic,String clientIP) {
		boolean exitsFlag = false;
		//2.获取到id的类型，做一次匹配不然hibernate不认识
		Class pkClass = super.getIdPropType(clazz);
		//3.获取实体的元数据，用于下面判断是否记录log
		MetaModel model = metadataEngine.getMetaModelByClass(clazz);
		for(String pkid:uuids){
			Serializable idValue = (Serializable)MetadataUtils.getAutoCastValue(pkClass, pkid);
			//防止修改别人创建的数据
			boolean permission = checkPermission(clazz,idValue);
			if(permission){
			
				logger.debug("before cast id:" + pkid);
				logger.debug("after cast idValue:" + idValue);
				//4.先获取对象，取出字段值，然后进行删除
				Object currObj = super.get(clazz, idValue);
				logger.debug("currObj:" + currObj);
				if(currObj==null){
					continue;
				}
				BeanWrapper wapper = new BeanWrapperImpl(currObj);
				Map<String, Object> currentData = new HashMap<String, Object>();
				Map<String, Object> lastData = new HashMap<String,Object>();
				try{
					MetaModel eachModel = new MetaModel();
					eachModel.setClassName(clazz.getName());
					List<MetaModelField> fields = metadataEngine.getFieldUsedByModel(eachModel);
					for(MetaModelField field:fields){
						//只看真正实体在使用的字段
						if("1".equals(field.getUseFlag())){
							String propertyName = field.getPropertyName();
							String fieldComment = field.getComment();
							//获取到当前的值
							Object value = wapper.getPropertyValue(propertyName);
							lastData.put(fieldComment, value);
							if("1".equals(field.getAutogenFlag()) && "1".equals(field.getAutogenType())){
								wapper.setPropertyValue(field.getPropertyName(), "0");
								exitsFlag = true;
							}
							currentData.put(fieldComment,value);
						}
					}
				}catch(Exception e){
					throw new RMPRuntimeException("请确认:" +clazz.getName() + "是否有vldFlag属性或者生效标识字段名称不符合规定名称");
				}
				deleteById(clazz, idValue);

				//如果实体元数据中是需要log的那么进行此操作
				System.out.println(model.getModelName() + "'s logFlag: " + model.getLogFlag());
				if("1".equals(model.getLogFlag()) && 
					idValue!=null && StringUtil.isNotNullOrEmpty(idValue.toString())){
					
					LogUtil.logAudit(
							LogConstants.LOG_TYPE_BUSINESS, 
							MetadataConstants.OPER_TYPE_SYS_META_PARAM, 
							model.getComment()+"-删除", 
							currentData,
							pkid,
							new String[]{clientIP});
					
				}
				
			}
		}
		
	}
	// In logical mode, every qualifying flag field is set to "0" on every row and each row is
	// saved; all rows are reloaded once per such field. Otherwise one bulk HQL delete removes
	// every row. logFlag "1" then adds one operation log.
	@Override
	public void removeAll(Class clazz,boolean... isLogicDelete) {
		if(isLogicDelete!=null && isLogicDelete.length>0 && Boolean.TRUE.equals(isLogicDelete[0])){
			MetaModel model = new MetaModel();
			model.setClassName(clazz.getName());
			List<MetaModelField> fields = metadataEngine.getFieldUsedByModel(model);
			for(MetaModelField field:fields){
				if("1".equals(field.getUseFlag()) 
						&& "1".equals(field.getAutogenFlag()) 
						&& "1".equals(field.getAutogenType())){
					List list = getAll(clazz); 
					for(Object object:list){
						BeanWrapper wapper = new BeanWrapperImpl(object);
						//对vldflag属性设值为"0"
						wapper.setPropertyValue(field.getPropertyName(), "0");
						object = wapper.getWrappedInstance();
						//修改数据
						super.insertOrUpdate(object);
					}
				}
			}
		}else{
			//clazz的名称就是实体的名称
			String deleteSql = "delete " + clazz.getSimpleName();
			// The HQL uses the class's simple name as the entity name, so the mapping must use
			// that name.
			Query query = getSession().createQuery(deleteSql);
			query.executeUpdate();
		}
		MetaModel model = metadataEngine.getMetaModelByClass(clazz);
		if("1".equals(model.getLogFlag())){
			LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, 
					MetadataConstants.OPER_TYPE_SYS_META_PARAM,model.getComment()+"-删除","");
					
		}
		
	}
	// Loads a transaction with its model, then attaches its query fields and list fields from
	// separate lookups. The query and export methods read both lists from it.
	@Override
	public QueryTrans getQueryTrans(String queryTransId){
		QueryTrans qt = this.queryTransEngine.getQueryTransWithModelById(queryTransId);
		if(qt==null){
			throw new RMPRuntimeException("通过交易编号" + queryTransId
					+ "获取的查询交易为空，请检查隶属的元数据MetaModel是否存在");
		}
		List<QueryField> queryFields = this.queryTransEngine.getQueryFieldByTrans(queryTransId);
		List<ListField> listFields = this.queryTransEngine.getListFieldByTrans(queryTransId);
		qt.setQueryFields(queryFields);
		qt.setListFields(listFields);
		
		return qt;
	}
	// Requires exactly one transaction for the class's model. No model, no transaction, or several
	// transactions each raise RMPRuntimeException.
	@Override
	public QueryTrans getQueryTransUnique(Class clazz){
		MetaModel model = metadataEngine.getMetaModelByClass(clazz);
		if(model==null){
			throw new RMPRuntimeException("没有" + clazz.getName() + "对应的元数据模型信息");
		}
		List<QueryTrans> trans = this.queryTransEngine.getQueryTransByModelName(model.getModelName());
		if(trans==null||trans.isEmpty()){
			throw new RMPRuntimeException("通过class:" + clazz.getName()
					+ "获取的查询交易为空，请检查该元数据是否有查询交易");
		}
		if(trans.size()>1){
			throw new RMPRuntimeException("通过class:" + clazz.getName()
					+ "获取的查询交易不唯一");
		}
		QueryTrans qt = trans.iterator().next();
		String queryTransId = qt.getTransId();
		List<QueryField> queryFields = this.queryTransEngine.getQueryFieldByTrans(queryTransId);
		List<ListField> listFields = this.queryTransEngine.getListFieldByTrans(queryTransId);
		qt.setQueryFields(queryFields);
		qt.setListFields(listFields);
		
		return qt;
	}


	public void setMetadataEngine(MetadataEngine metadataEngine) {
		this.metadataEngine = metadataEngine;
	}

	// Builds criteria from the model's own field settings rather than from a transaction. Each
	// field with a non-empty parameter contributes according to its queryMode, and reference
	// fields only in exact mode. Data-view rights and caller ordering follow, then a paged fetch;
	// no default organ filter is applied here.
	private Page query(MetaModel model, Map<String, Object> params, int pageNo,
			int pageSize, String[] orderPropNames, Boolean[] isAscs,String...dataViewRights){
		Class clazz = BeanUtil.getClass(model.getClassName());
		Criteria c = super.getCriteria(clazz);
		String multiSql = model.getMultiSql();
		StringUtil.isNotNullOrEmpty(multiSql);
	
		for(MetaModelField field:model.getFields()){
			Object fieldView = field.getView();
			String propertyName = field.getPropertyName();
			
			// Fields without a non-empty plain parameter are skipped, so between mode needs that
			// parameter too: amountBegin=5 alone is ignored unless amount is also sent.
			if(!StringUtil.isNotNullOrEmpty(params.get(propertyName))){
				//没有参数可以实现查询，跳过
				continue;
			}
			String propertyType = field.getPropertyType();
			Object value = params.get(propertyName);
			System.out.println("propertyName value： " + value);
			String queryMode = field.getQueryMode();
			String refType = field.getRefType();
			if(!"2".equals(refType)){
				Class propertyTypeClass = BeanUtil.getClass(propertyType);
				// The value is cast before the mode is chosen, so a parameter that does not fit
				// the field type fails even in the like modes.
				value = MetadataUtils.getAutoCastValue(field, value);
				if(MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)){
					c.add(Restrictions.eq(propertyName, value));
				}else
				if(MetadataConstants.QUERY_MODE_ANYWHERE.equals(queryMode)){
					if(!propertyTypeClass.equals(String.class)){
						throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
					}
					c.add(Restrictions.like(propertyName, 
											value.toString(), 
											MatchMode.ANYWHERE));
				}else
				if(MetadataConstants.QUERY_MODE_START.equals(queryMode)){
					if(!propertyTypeClass.equals(String.class)){
						throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
					}
					c.add(Restrictions.like(propertyName, 
											value.toString(), 
											MatchMode.START));
				}else
				if(MetadataConstants.QUERY_MODE_END.equals(queryMode)){
					if(!propertyTypeClass.equals(String.class)){
						throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
					}
					c.add(Restrictions.like(propertyName, 
											value.toString(), 
											MatchMode.END));
				}else
				if(MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)){
					if(propertyTypeClass.equals(String.class)){
						throw new RMPRuntimeException("字符串类型属性，不能做区域查询");
					}
					Object valueBegin = params.get(propertyName+"Begin");
					Object valueEnd = params.get(propertyName+"End");
					if(StringUtil.isNotNullOrEmpty(valueBegin)){
						valueBegin = MetadataUtils.getAutoCastValue(field, valueBegin);
						c.add(Restrictions.ge(propertyName, valueBegin));
					}
					
					if(StringUtil.isNotNullOrEmpty(valueEnd)){
						valueEnd = MetadataUtils.getAutoCastValue(field, valueEnd);
						c.add(Restrictions.le(propertyName, valueEnd));
					}
				}
			}else{
				if(!MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)){
					throw new RMPRuntimeException(model.getClassName() + "." + propertyName+"属性关联外键表，field的默认查询模式只能配置为EXACT精确查询");
				}
				// A scalar is treated as a key of the referenced model. It is matched through
				// refModelPkProp when that is set and through the referenced primary key
				// otherwise; any other value is compared as the entity itself.
				if(value instanceof String || value instanceof Long || value instanceof Integer){
					String refModelPkPropName = null;
					Class refModelPkPropTypeClazz = null; 
					String refModelName = field.getRefModel();
					MetaModel refModel = this.metadataEngine.getMetaModelByModelName(refModelName);
					String refModelClassName = refModel.getClassName();
					Class refClazz = BeanUtil.getClass(refModelClassName);
					if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())){
						refModelPkPropName = field.getRefModelPkProp();
						
						
						refModelPkPropTypeClazz = super.getPropertyType(refClazz,refModelPkPropName);
						Object refModelPkPropValue = MetadataUtils.getAutoCastValue(refModelPkPropTypeClazz, value);
						c.createAlias("this." + propertyName, propertyName);
						c.setFetchMode(propertyName, FetchMode.JOIN);
						c.add(Restrictions.eq("this." + propertyName + "." + refModelPkPropName, refModelPkPropValue));
					}else{
						refModelPkPropName = refModel.getPrimaryKey();
						refModelPkPropTypeClazz = super.getIdPropType(refClazz);
						Object refModelPkPropValue = MetadataUtils.getAutoCastValue(refModelPkPropTypeClazz, value);
						c.add(Restrictions.eq("this." + propertyName + "." + refModelPkPropName, refModelPkPropValue));
					}				
				}else{
					//值为关联对象时直接按关联对象查询
					c.createAlias("this." + propertyName, propertyName);
					c.setFetchMode(propertyName, FetchMode.JOIN);
					c.add(Restrictions.eq(propertyName, value));
				}
			}
			String isFlag = field.getIsFlag();
		}
		if(dataViewRights!=null && dataViewRights.length>0 ){
			for(String dvr:dataViewRights){
				if(MetadataConstants.DATA_VIEW_CREATOR.equals(dvr)){
					c.add(Restrictions.eq(MetadataConstants.PROP_CREATE_USER, 
							UserContext.getUserInfo().getUserId()));
				}else
				if(MetadataConstants.DATA_VIEW_SELF_BRANCH.equals(dvr)){
					c.add(Restrictions.eq(MetadataConstants.PROP_BRANCH_NAME, 
							UserContext.getUserInfo().getUserOrganId()));
				}else
				if(MetadataConstants.DATA_VIEW_CHILD_BRANCH.equals(dvr)){
					c.createAlias(MetadataConstants.PROP_BRANCH_NAME, "branch");
					c.setFetchMode("branch", FetchMode.JOIN);
					Disjunction disj = Restrictions.disjunction();
					disj.add(Restrictions.eq(MetadataConstants.PROP_BRANCH_NAME, 
								UserContext.getUserInfo().getUserOrganId()));
					MetaModel branchModel = metadataEngine.getMetaModelByModelName("branch");
					String branchPkProp = branchModel.getPrimaryKey();
					disj.add(Restrictions.eq("branch." + MetadataConstants.PROP_BRANCH_PARENT_BRANCH + "." + branchPkProp,
							 UserContext.getUserInfo().getUserOrganId()));
					c.add(disj);
				}
			}
		}
		
		//支持指定属性排序
		if(orderPropNames!=null && isAscs!=null){
			// Names and directions pair by index, and an empty name or null direction skips the
			// pair.
			for(int i=0;i<orderPropNames.length;i++){
				String orderPropName = orderPropNames[i];
				Boolean isAsc = isAscs[i];
				
				if(StringUtil.isNotNullOrEmpty(orderPropName) && isAsc!=null){
					if(isAsc){
						c.addOrder(Order.asc(orderPropName));
					}else{	
						c.addOrder(Order.desc(orderPropName));
					}
				}
			}
		}
		
		return super.pagedQuery(c, pageNo, pageSize);
	}
	





    // List form of the transaction query: the same criteria and ordering as the paged overload,
    // with every row returned. Only the current-organ and child-organ default modes are applied
    // here.
    @Override
    public List query(QueryTrans trans, Map<String, Object> params, String[] orderPropNames, Boolean[] isAscs, String... dataViewRights) {
        Criteria c = getQueryCriteraByQueryTrans(trans, params, dataViewRights);
        MetaModel model = trans.getModel();
        String defaultFilterProp = model.getDefaultFilterProp();
        String defaultFilterMode = model.getDefaultFilterMode();
        
        
        // For the current-organ and child-organ modes, rows are limited to the user's organ or to
        // the organs returned for the current user.
        if(StringUtil.isNotNullOrEmpty(defaultFilterProp)) {
            
            String login = UserContext.getUserInfo().getUserOrganId();
            List<String> organIds = null;
            // Both modes build an id list so that one type-based restriction serves them. The
            // current organ becomes a one-element list, and a level-0 organ leaves organIds null
            // so that no filter is added.
            if (MetadataConstants.FILTER_CURR_ORG.equals(defaultFilterMode)) {
                organIds = new ArrayList<String>();
                organIds.add(login);
            } else if (MetadataConstants.FILTER_CHILD_ORG.equals(defaultFilterMode)) {
                OrganService organService = (OrganService) ContextHolder.getBean("organService");
                if (organService.findOrganById(login).getOrgLevel().intValue() != 0) {
                    organIds = new ArrayList<String>();
                    for (Organ org : organService.findOrganAllByCurrentUser()) {
                        organIds.add(org.getOrgId());
                    }
                }
            }
            if (organIds != null) {
                String idName = super.getIdName(Organ.class);
                // The comparison follows the filter property's type, as in the paged query, but
                // uses IN in every case.
                Class orgClass = super.getPropertyType(BeanUtil.getClass(model.getClassName()), defaultFilterProp);
                if (orgClass.isAssignableFrom(String.class)) {
                    c.add(Restrictions.in("this." + defaultFilterProp, organIds));
                } else if (orgClass.isAssignableFrom(Organ.class)) {
                    c.add(Restrictions.in("this." + defaultFilterProp + "." + idName, organIds));
                } else if (orgClass.isAssignableFrom(User.class)) {
                    c.createAlias("org", "_org").setFetchMode("_org", FetchMode.JOIN);
                    c.add(Restrictions.in("_org." + idName, organIds));
                }
            }
            
        }
        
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

    // Writes query results into a workbook and returns its bytes as a stream. With no workbook,
    // the first sheet is built with two header rows from the model fields whose exportFlag is not
    // "0". With a given workbook, row 0 of each sheet decides which model fields fill which
    // columns, and extra sheets are cloned from sheet 0.
    @Override
    public InputStream exportData3(QueryTrans trans,HSSFWorkbook wb, Map<String, Object> params, String[] orderPropNames, Boolean[] isAscs,String [] dataViewFlags,String sheetName){
        //取出要下载的数据
        List data = null;
    	// Models with multiSql are read through the native-SQL list query, and all others through
    	// the criteria list query.
    	if(StringUtil.isNullOrEmpty(trans.getModel().getMultiSql())){
    		data = query(trans, params, orderPropNames, isAscs,dataViewFlags);
    	}else{
    		data = this.sqlQuery(trans, params, orderPropNames, isAscs, dataViewFlags);
    	}
        
        //sheets 工作簿总个数
        //判断总记录数是否超过每sheet页的总记录数
        int TOTAL_ROW = 32767;
         
        // Each sheet takes pageSize = 32766 records, and sheetSum is the count divided by that,
        // rounded up: 32767 records need 2 sheets, holding 32766 and 1. An empty result still gets
        // one header-only sheet.
        int totalCount = data.size();
        //每个sheet页的记录数
        int pageSize = TOTAL_ROW - 1;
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
		MetaModel model = trans.getModel();
        List<MetaModelField> fields0 = model.getFields();
        List<MetaModelField> fields = new ArrayList<MetaModelField>();
		for(int sheet_i=0;sheet_i<sheetSum;sheet_i++){
			// The workbook is created only on the first pass. Later sheets take the else branch,
			// where sheet 0 is cloned and the fields are rebuilt from its '#' header.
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
		        	// A single sheet uses sheetName as is, while several sheets are named
		        	// sheetName1, sheetName2 and so on.
		        	sheetNameRes = sheetName;
		        }
		        //wb.setSheetName(index, name)  index必须时数字
		        wb.setSheetName(sheet_i, sheetNameRes);
		        //第一行存放属性名，第二行做为列标题
		        //2.创建工作表的列头
		        HSSFRow row0 = sheet.createRow(0);
		        // Row 0, at height 1 so it hardly shows, carries '#' plus the property name.
		        // importData removes the '#' from these titles to map columns back to properties.
		        row0.setHeight((short)1);
		        for(MetaModelField f : fields0) {
		        	if("0".equals(f.getExportFlag())) {
		        		continue;
		        	}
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
		            
		            
		            // Row 1 shows the localised label with (%) removed in both half-width and
		            // full-width brackets.
		            String title = MessageUtil.getMessage(lf.getView().getLabel());
		            title = title.replace("(%)", "").replace("（%）", "");
		            cell.setCellValue(title);
		        }
			}else{
				//已经有表头了，根据表头去找location
				int sheetNumber = wb.getNumberOfSheets();
				// Sheets the template lacks are cloned from sheet 0, headers included, and named
				// sheetName plus the sheet number.
				if(sheet_i<sheetNumber){
					sheet = wb.getSheetAt(sheet_i);
				}else{
					sheet = wb.cloneSheet(0);
					String sheetNameRes = sheetName + (sheet_i + 1);
					wb.setSheetName(sheet_i, sheetNameRes);
				}
				HSSFRow row0 = sheet.getRow(0);
				//获取表头的填充位置
				row0.setHeight((short)1);
				fields.clear();
		        // Fields are rebuilt in header order from the text after the first '#', trimmed
		        // and compared with property names. Data is then written to consecutive columns
		        // from 0 in that order.
		        for (int title_i=0;title_i< row0.getLastCellNum();title_i++){
		        	HSSFCell cell = row0.getCell(title_i);
		        	cell.toString();
		            String string = cell.getStringCellValue();
		            if(string!=null  && string.indexOf("#")>-1 && string.substring(string.indexOf("#")+1).trim() != ""){
		            	for(MetaModelField f : fields0) {
		            		if(string.substring(string.indexOf("#")+1).trim().equals(f.getPropertyName())){
		            			fields.add(f);
		            		}
						}
		            	 
		            }
		        }
			}
		        // rows starts at 1 and each record goes to row rows + 1, so data starts at index 2
		        // under the headers, where importData starts reading.
		        int rows = 1 ;//每页的行数小于32767
		        //3.创建数据行，从第一页开始遍历list
			 for(int i = sheet_i*pageSize;i<(sheet_i*pageSize)+pageSize&&i<totalCount&&rows<TOTAL_ROW;i++){
				 Object object = data.get(i);
				 //每一页就是一次表格处理
				 HSSFRow rowj;
				 //创建当前页的数据行
				 
				 
				 try {
					 // rows stays below TOTAL_ROW, so rows + 1 reaches at most 32767, the largest
					 // short, and the cast never overflows. This caps a sheet at 32766 records.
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
			                // Double and BigDecimal values become numeric cells multiplied by the
			                // field's multiple, which undoes the division done on save and import:
			                // a stored 2.5 with multiple 10000 is written as 25000.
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
								// Dates become text: datetime views use DateUtil.timePattern, and
								// other views use DateUtil's default format.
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
			
					        	// Dictionary fields show the item text for the stored key, looked
					        	// up with DictUtil.getDictValue.
					        	if(StringUtil.isNotNullOrEmpty(value)) {
					        		String dictId = field.getRefModel();
						        	String dictValue = value.toString();
						       	 	logger.debug("dictId.value: "+dictId+"."+dictValue);
						        	String dictText =  DictUtil.getDictValue(dictId,dictValue);
					        		
						        	cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						            cell.setCellValue(new HSSFRichTextString(dictText));
							            
					        	}
						        
					        }else if("2".equals(field.getRefType())) {   //处理实体模型的参照
			
						        // Reference fields show the referenced entity's name property,
						        // taken from the model's uniqueNameColumn first and the field's
						        // refModelNameProp second. The value is formatted by
						        // MetadataUtils.getFormatedValue for its class.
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
							// A null value yields a blank cell so the column position is kept.
							cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
						}
		                
		            }

				 rows++;
			 }
			
		}
		
		
         //输出
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // An IOException while writing is only printed. The returned stream then holds
            // whatever bytes reached the buffer.
            wb.write(os);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] content = os.toByteArray();
        return new ByteArrayInputStream(content);
    }
    
	// Builds a new workbook from the query results. Every sheet gets both header rows from the
	// model fields whose exportFlag is not "0", followed by up to 32766 data rows, with amounts
	// multiplied back by their multiple.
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
        int pageSize = TOTAL_ROW - 1;
        //要分多少个sheet
        int sheetSum = 0;
        // Divides by 32766 records per sheet, rounding up. An empty result still gets one
        // header-only sheet.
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
	        MetaModel model = trans.getModel();
	        List<MetaModelField> fields0 = model.getFields();
	        List<MetaModelField> fields = new ArrayList<MetaModelField>();
	        // The exportable field list is rebuilt for each sheet, so every sheet has the same
	        // columns.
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
		 for(int i = sheet_i*pageSize;i<(sheet_i*pageSize)+pageSize&&i<totalCount&&rows<TOTAL_ROW;i++){
			 Object object = data.get(i);
			 //每一页就是一次表格处理
			 HSSFRow rowj;
			 //创建当前页的数据行
			 
			 
			 try {
				 // Row index rows + 1 peaks at 32767, which stays within the short range.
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
		                // Amounts are multiplied back by the field's multiple, as in exportData3.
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
        return new ByteArrayInputStream(content);
	}
	

	


	// Exports with columns taken from the transaction's list fields rather than the model fields.
	// Labels come from each list field's view label, and Double or BigDecimal amounts are written
	// without applying the multiple.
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
		// 0x7fff is 32767, the largest short, which matches the (short) casts on row indexes.
		int TOTAL_ROW  = 0x7fff;
		int totalCount = data.size();
		int pageSize = TOTAL_ROW - 1;
		int sheetSum = 0;
		// Ceiling division: 70000 rows at 32766 per sheet gives 2 full sheets plus a remainder, so
		// sheetSum is 3.
		if(totalCount % pageSize == 0){
			sheetSum = totalCount / pageSize;
		}else{
			sheetSum = totalCount / pageSize + 1;
		}
		if(totalCount == 0 && sheetSum == 0)
			sheetSum = 1;

		for(int sheet_i = 0; sheet_i < sheetSum; sheet_i ++) {
			HSSFSheet sheet = wb.createSheet();
			String sheetNameRes = sheetName + (sheet_i + 1);
			if(sheetSum == 1)
				sheetNameRes = sheetName;
			// Index sheet_i refers to the sheet just created, since sheets are added in order from
			// 0.
			wb.setSheetName(sheet_i, sheetNameRes);
			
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
				// Row 0 titles are '#' plus the list field's property name, the form importData
				// maps back to properties.
				cell.setCellValue(title);
			}
			
			HSSFRow row1 = sheet.createRow(1);
			row1.setHeight((short)400);
			for (int title_i = 0; title_i < listFields.size(); title_i ++) {
				ListField lisfF = listFields.get(title_i);
				HSSFCell cell = row1.createCell((short) title_i);
				//去掉界面的（%）
				String title = MessageUtil.getMessage(lisfF.getViewLabel());
				// Labels drop (%) in both bracket widths.
				title = title.replace("(%)", "").replace("（%）", "");
				cell.setCellValue(title);
			}
			
			int rows=1;
			// Each sheet holds at most TOTAL_ROW - 1 data rows because rows starts at 1 and stops
			// at TOTAL_ROW, and the outer index steps by pageSize, the same count, per sheet.
			for (int i = sheet_i * pageSize; (i < (sheet_i * pageSize + pageSize )) && (i < totalCount) && rows < TOTAL_ROW; i ++,rows++) {
				Object object = data.get(i);
				HSSFRow rowj = null;
				try{
					rowj = sheet.createRow((short) (rows + 1));
				}catch (Exception e) {
					e.printStackTrace();
				}
				BeanWrapper bw = new BeanWrapperImpl(object);
				for(int j =0 ; j < listFields.size(); j++){
					ListField lf = listFields.get(j);
					MetaModelField field = lf.getField();
					String filedClass = field.getPropertyType();
					// Each value is read from the row object by property name through a bean
					// wrapper. Rows from the native-SQL path therefore need matching properties as
					// well.
					Object value = bw.getPropertyValue(field.getPropertyName());
					HSSFCell cell = rowj.createCell((short) j);
					if(value != null){
						// Amounts are written as doubles without being multiplied by the field's
						// multiple.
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
			}
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream(); 
		try {
			wb.write(os);  
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] content = os.toByteArray();
		return new ByteArrayInputStream(content);
	}

	// Produces an empty import template: one sheet named sheetName with the '#' property row and
	// the label row for the transaction's list fields, in the layout importData reads.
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
		return new ByteArrayInputStream(content);
	}

	// With no workbook, builds a template sheet from the model fields whose exportFlag is not "0".
	// A given workbook is written out unchanged.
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
		return new ByteArrayInputStream(content);
	}

	// Returns the model's used fields prepared for a form, and reference and dictionary fields
	// must have refModel set. A select view gets every row of the referenced class as option data.
	// Select, combotree and poplazytree views get refModelPkProp defaulted to the referenced
	// model's primary key, and dictionary fields get their dictionary items.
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
					if(field.getView().getType().equals(MetadataConstants.FIELD_VIEW_TYPE_SELECT)) {
						MetaModel refModel = metadataEngine.getMetaModelByModelName(field.getRefModel());
						String refModelClassName = refModel.getClassName();
						Class refClazz = BeanUtil.getClass(refModelClassName);
						List refData = super.getAll(refClazz);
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

	// Loads the single root, whose parent column is null, with its child collection joined, then
	// fills each child's subtree through getChildObject. The collection property is child plus the
	// class short name plus s, so Organ gives childOrgans. Several roots raise an error, and no
	// root makes iterator().next() throw NoSuchElementException.
	@Override
	public Object getTreeModelRootObject(String modelName) {
		MetaModel refModel = metadataEngine.getMetaModelByModelName(modelName);
		Class refModelClass = BeanUtil.getClass(refModel.getClassName());
		String parentField = refModel.getParentColumn();
		String childCollectionProp = "child" + refModel.getClassShortName() + "s";
		
		Criteria c = getCriteria(refModelClass, new Criterion[0]);
		c.add(Restrictions.isNull(parentField));
		c.setFetchMode(childCollectionProp, FetchMode.JOIN);
		// DISTINCT_ROOT_ENTITY collapses the rows that the join fetch repeats for each child back
		// into one root.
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

	// Returns all roots, optionally filtered on filterName, each with its subtree filled by
	// getFilterChildObject under the same filter. An empty filterValue filters for a null property
	// instead.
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
			
			// The filter value is cast to the field's type before the empty check.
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
	
	// Queries the children of parentObj through parentField.primaryKey equal to the parent's key,
	// then recurses into each child, so the depth follows the tree. The key is cast to String, so
	// the primary key must be a String property. A leaf gets an empty HashSet as its collection.
	private void getChildObject(MetaModel model, Object parentObj){
		
		BeanWrapper wrapper = new BeanWrapperImpl(parentObj);
		String primaryKeyValue = (String) wrapper.getPropertyValue(model.getPrimaryKey());
		String parentField = model.getParentColumn();
		String childCollectionProp = "child" + model.getClassShortName() + "s";
		
		Criteria c = getCriteria(parentObj.getClass(), new Criterion[0]);
		// The restriction path is the parent column name and the primary-key name joined with a
		// dot, so both must form a valid property path.
		c.add(Restrictions.eq(parentField + "." + model.getPrimaryKey(), primaryKeyValue));
		c.setFetchMode(childCollectionProp, FetchMode.JOIN);
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY); 
		List list = c.list();
		if(list.isEmpty()){
			wrapper.setPropertyValue(childCollectionProp, new HashSet(0));
			return;
		}
		
		for(int i = 0; i < list.size(); i ++){
			Object childObj = list.get(i);
			Set childObjects = (Set)wrapper.getPropertyValue(childCollectionProp);
			// The whole child list is added to the parent's collection once per child. Because it
			// is a Set, each child is kept only once.
			childObjects.addAll(list);
			getChildObject(model, childObj);
		}
		
	}


	// Lists a model's entities filtered on one used field. A non-blank filterValue is applied
	// according to queryMode, with case-insensitive ilike for the like modes, and a null or blank
	// value filters for a null property. A filterName that matches no used field leaves the query
	// unfiltered.
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List<Object> getModelsObject(String modelName, String filterName 	,String filterValue,String queryMode ){
		MetaModel model = getMetaModel(modelName);
		Class refModelClass = BeanUtil.getClass(model.getClassName());
		
		 Criteria criteria = getCriteria(refModelClass);
		Object value = filterValue;
		// 对字段符合条件的进行查询
		List<MetaModelField> fields = metadataEngine.getFieldUsedByModel(model);
		for (MetaModelField field : fields) {
			if ("1".equals(field.getUseFlag())) {
				String fieldName = field.getPropertyName();
				if(!StringUtil.isNullOrEmpty(fieldName)&&fieldName.equals(filterName)){
					if(null!=filterValue&&StringUtil.isNotNullOrEmpty(filterValue.trim())){
						String propertyType=field.getPropertyType();
						String refType=field.getRefType();
						if(!"2".equals(refType)){
							
							Class propertyTypeClass=BeanUtil.getClass(propertyType);
							
							// The value is cast to the field's type, and exact mode compares it by
							// equality.
							value= MetadataUtils.getAutoCastValue(field, filterValue);
							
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
									 	
    									// A scalar is treated as a referenced key. It is matched
    									// through refModelPkProp when that is set and through the
    									// referenced primary key otherwise; any other value is
    									// compared as the entity itself.
    									if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())){
											//根据映射关系指定外键表的主键属性
    										refModelPkPropName = field.getRefModelPkProp();
    										refModelPkPropTypeClazz = super.getPropertyType(refClazz, refModelPkPropName);
											Object refModelPkPropValue = MetadataUtils.getAutoCastValue(refModelPkPropTypeClazz, value);
											criteria.createAlias("this."+filterName, filterName).setFetchMode(filterName, FetchMode.JOIN);
											criteria.add(Restrictions.eq("this."+filterName+"."+refModelPkPropName, refModelPkPropValue));
										}else{
											//根据外键字段所在对象中的外键关联属性表的主键id
											refModelPkPropName =refModel.getPrimaryKey();
											refModelPkPropTypeClazz =super.getIdPropType(refClazz);
											Object refModelPkPropValue = MetadataUtils.getAutoCastValue(refModelPkPropTypeClazz, value);
											criteria.add(Restrictions.eq("this."+filterName+"."+refModelPkPropName, refModelPkPropValue));
										}
									
								
								}else{
									//外键字段的查询，直接是外键关联属性的查询
									criteria.createAlias("this."+filterName, filterName).setFetchMode(filterName, FetchMode.JOIN);
									criteria.add(Restrictions.eq(filterName, value));
								}
								
							}else{
								throw new RMPRuntimeException(model.getClassName()+"."+filterName+"属性关联外键表，field的默认查询模式只能配置为EXACT精确查询");
							
							
						}
							
					}
				}else{
							criteria.add(Restrictions.isNull(filterName));
				}
				}
			}
		}
		// DISTINCT_ROOT_ENTITY removes the duplicate roots that association joins may produce.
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
		// Works like getChildObject, but the filter is repeated at every level, so a child that
		// fails the filter hides its whole subtree.
		BeanWrapper wrapper = new BeanWrapperImpl(parentObj); // 获得包装对象
		String primaryKeyValue = (String) wrapper.getPropertyValue(model.getPrimaryKey()); // 拿到对象的主键值
		String parentField = model.getParentColumn();
		String childCollectionProp = new StringBuilder("child").append(model.getClassShortName()).append("s").toString();
		Criteria c = getCriteria(parentObj.getClass());
		c.add(Restrictions.eq(new StringBuilder(String.valueOf(parentField)).append(".").append(model.getPrimaryKey()).toString(),
				primaryKeyValue));
		if(StringUtil.isNotNullOrEmpty(filterName)){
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
		c.setFetchMode(childCollectionProp, FetchMode.JOIN);
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		List list = c.list();

		if (list.isEmpty()) {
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

	// Returns the root when parentId is empty, or else the node whose primary key equals parentId,
	// with its direct children join-fetched. Several matches raise an error, and none makes
	// iterator().next() throw.
	@Override
	public Object getTreeModelRootObjectAndChild(String modelName, String parentId) {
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
			// A filter name with a value filters by the cast value, and a name without a value
			// filters for null.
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
		// Returns the top-level nodes only, with their child collections join-fetched; the filter
		// is not applied to the children.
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
		// Loads one node, either the root or the one with key parentId, then attaches its direct
		// children as a new HashSet. With vldPropName given, both the node and its children must
		// have that property equal to "1". Returns null when nothing matches.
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
				// Children replace the collection only when some were found. With none, the
				// collection stays as Hibernate loaded it.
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
		// List version: every matching top-level node gets its direct children attached, with
		// vldPropName and the filter applied at both levels. Returns null rather than an empty
		// list when nothing matches.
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
		// Returns every root with its full subtree, each child's descendants filled by
		// getChildObject.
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
			Set rootChilden = (Set) rootWrapp.getPropertyValue(childCollectionProp);
			Iterator iterChilden = rootChilden.iterator();
			while (iterChilden.hasNext()) {
				Object childObj = iterChilden.next();
				getChildObject(refModel, childObj);
			}
		}
		return list;
	}

	@Override
	public List<Object> getTreeModelRootListObjectAndChild(String modelName,
			String parentId, String vldPropName) {
		// List version of the one-level load: each matching node gets its direct children under
		// the same vldPropName rule, and the result is null when nothing matches.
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
		// Returns the top-level nodes, either the roots or the parentId node, with child
		// collections join-fetched and no validity or filter rule.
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
			colNames[i - 1] = rsmd.getColumnLabel(i);
		}
		Map<String, Object> data = null;
		while (rs.next()) {
			data = new HashMap<String, Object>();
			for (int i = 0; i < colNames.length; i++) {
				data.put(colNames[i], rs.getObject(colNames[i]));
			}
		}
		return data;
	}

	// Projects up to three properties named in params, in the order refModelPkProp,
	// refModelNameProp, refModelNameProp1, so each result row holds those values in that order. A
	// null orderProp leaves the rows unordered.
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List getComboxGridData(String modeName, Map<String, String> params, String orderProp, boolean isAsc) {
		List result = null;
		params.keySet();
		Class clazz = this.getClassByModelName(modeName);
		Criteria c = super.getCriteria(clazz, new Criterion[] {});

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

	// Grants access for an empty key or an unknown record. Otherwise each used create-user autogen
	// field with a non-empty value is compared with the current username, and the last such field
	// decides; a model without one allows access.
	@SuppressWarnings("rawtypes")
	@Override
	public boolean checkPermission(Class clazz, Serializable pkValue) {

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
