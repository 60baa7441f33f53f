package com.valvito.rmplatform.components.impl.metadata;

import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.components.log.LogUtil;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.QueryTransEngine;
import com.valvito.rmplatform.components.metadata.service.MetadataService;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.security.entity.Organ;
import com.valvito.rmplatform.security.service.OrganService;
import com.valvito.rmplatform.util.DateUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellValue;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.ConstraintViolationException;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;
import org.springframework.dao.DataIntegrityViolationException;

@SuppressWarnings("deprecation")
public class MetadataServiceHibernateImpl extends BaseDao implements
		MetadataService {

	private static final Log logger = LogFactory
			.getLog(MetadataServiceHibernateImpl.class);

	// 文件分隔符
	private static String FSP = System.getProperty("file.separator");

	private MetadataEngine metadataEngine; // 元数据引擎服务

	private QueryTransEngine queryTransEngine; // 查询转换服务

	@Override
	public MetaModel getMetaModel(String modelName) {

		return metadataEngine.getMetaModelByModelName(modelName);
	}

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

		// Import mode "1" empties the whole table with one bulk HQL delete on the model's class
		// before the sheet is read. Any other mode, or no mode at all, keeps the existing rows and
		// merges into them.
		if (importMode != null && importMode.length > 0
				&& "1".equals(importMode[0])) { // 全表删除原数据

			// 全表删除原数据-表名
			super.bulkUpdate(
					new StringBuilder("delete from ").append(
							model.getClassName()).toString(), null);
		}

		/** 获取表格文件的第一个工作表 */
		HSSFSheet hssfSheet = hwk.getSheetAt(0);

		// Formula cells are evaluated, so both titles and data use computed results rather than
		// formula text.
		HSSFFormulaEvaluator evaluator = hwk.getCreationHelper()
				.createFormulaEvaluator();// 创建公式解析器

		/** 第一行——数据项名 */
		Map<String, String> titleMap = new HashMap<String, String>();

		/** 表格文件每行获取单元格后临时变量值信息 */
		HSSFRow row = hssfSheet.getRow(0);

		if (row == null) {
			throw new RMPException(modelName + "-excel文件标题行为null!");
		}
		// The title row's cell count bounds every data row. Cells to the right of the last title
		// are never read, and a data row with fewer cells gives null cells for the rest.
		int cellNum = row.getLastCellNum();

		String valueTitle = null;

		// 获取表格excel标题行信息
		for (int titleIndex = 0; titleIndex < cellNum; titleIndex++) {

			// 初始化获取标题内容
			HSSFCell cellTitle = row.getCell(titleIndex);

			// 获取单元格的值
			CellValue cellValue = evaluator.evaluate(cellTitle);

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

		long rowCount = 0;

		// Data starts at row index 2. Row 0 holds the property titles and row 1 is never read, so
		// a sheet with fewer than three rows imports nothing and returns "0".
		for (int rowIndex = 2; rowIndex <= rows; rowIndex++) {

			// 当前行是否有需要导入的数据
			boolean needImportCurrRow = false;

			Object bean = BeanUtil.newInstance(className);

			BeanWrapper rowWrapper = new BeanWrapperImpl(bean);

			// 获取表格文件第rowNum行信息
			row = hssfSheet.getRow(rowIndex);

			// 跳过不存在或没有单元格的行
			if (row != null && row.getLastCellNum() > 0) {

				boolean hasBizKey = false;// 当前行是否包含业务键，默认为false

				// 若当前excel表中row行存在，循环从第一列开始读取到最后一列
				if (row != null) {

					for (int cellIndex = 0; cellIndex < cellNum; cellIndex++) {

						try {
							// 获取当前单元格数据
							HSSFCell cellData = row.getCell(cellIndex);

							// 获取单元格的值
							CellValue cellValue = evaluator.evaluate(cellData);

							// 获取当前单元格数据的属性名
							String propertyName = titleMap.get(
									String.valueOf(cellIndex)).replace("#", "");

							Map param = new HashMap();
							param.put("modelName", modelName);
							param.put("propertyName", propertyName);

							// 根据模型名称和属性名查找当前字段元数据信息
							MetaModelField field = metadataEngine
									.getFieldByParams(param);

							/** 取得该字段是否非空属性 */
							String isNotNull = field.getIsNotNull();

							/** 取得该字段最大长度属性 */
							String maxlength = field.getMaxlength();

							/** 记录每次是读取单元格的值 */
							Object value = null;

							if ("1".equals(field.getAutogenFlag())) {
								// 自动生成字段处理
								String userNameOrIdFlag = MessageUtil
										.getSysMessage("meta.userNameOrIdFlag");

								// The validity flag is "2" when the model has an audit role code
								// and "1" otherwise.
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
									// For string-typed creator fields, the username is stored only
									// when meta.userNameOrIdFlag is "0". Other field types receive
									// the user id.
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

									// For string-typed last-modifier fields, the real name is kept
									// unless meta.userNameOrIdFlag is "0", in which case the
									// username is used. Other types receive the user id.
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

								rowWrapper.setPropertyValue(propertyName,
										value);

							} else if (cellData != null) {
								// 该单元格不是自动生成字段，可进行数据导入
								value = this
										.getCellStringValue(cellData, cellValue);

								logger.debug("this.getCellStringValue(cellData): "
										+ value);

								// A cell counts as data only when its string value is not empty.
								// Blank non-required cells leave the bean property untouched.
								// Blank required cells abort the import.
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

												String valueTrim = value
														.toString().trim();

												// The length limit is checked on the trimmed text. A
												// maxlength that is not an integer makes
												// Integer.valueOf throw, which is reported as a type
												// mismatch.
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

												if (StringUtil
														.isNullOrEmpty(multiple)) {
													multiple = "1";
												}

												BigDecimal bdMultiple = new BigDecimal(
														multiple);

												// Currency values are stored divided by the field's
												// multiple, which defaults to 1, rounded half-up to
												// 10 decimals. For example, a cell of 12345 with
												// multiple 10000 is stored as 1.2345000000.
												value = new BigDecimal(value
														.toString()).divide(
														bdMultiple, 10,
														BigDecimal.ROUND_HALF_UP);
											}

											// 上下限校验
											BigDecimal maxValue = null;

											BigDecimal minValue = null;

											// Min and max checks apply only when the cast or
											// scaled value is numeric. For currency fields they
											// compare the value after division by the multiple.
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

					Criteria c = super.getCriteria(clazz);

					for (Map.Entry<String, Object> entry : bizFieldValues
							.entrySet()) {
						String propertyName = entry.getKey();

						Object bizFieldValue = entry.getValue();

						c.add(Restrictions.eq(propertyName, bizFieldValue));
					}

					List<Object> list = c.list();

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
					}

					// vldFlag and createTime are set on every keyed row. Models without these
					// properties only log the BeansException and continue.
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
					Object castedObject = rowWrapper.getWrappedInstance();

					// 察看该表是否有默认过滤字段名称信息
					String defaultFilterProp = model.getDefaultFilterProp();
					// 获取默认过滤方式
					String defaultFilterMode = model.getDefaultFilterMode();

					// With a default filter property, mode "3" allows only rows whose filter value
					// equals the user's organ id. Mode "4" checks the same equality only when the
					// user's organ level is not 0.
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

							// Users at organ level 0 skip this check and may import rows for any
							// organ.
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

					// Constraint and data-integrity violations are reported as uniqueness errors.
					// Any other persistence error is reported as a general failure.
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

			logger.debug("import data based on metadata fininsh, found exception:"
					+ result.toString());

			throw new RMPException(result.toString());
		} else {
			// 若该元数据需要记录操作日志
			if ("1".equals(model.getLogFlag())) {
				LogUtil.logOperation("1",
						MetadataConstants.OPER_TYPE_SYS_META_PARAM,
						model.getComment() + "-导入", "");
			}
		}

		// The return value is the number of rows passed to insertOrUpdate, as a decimal string.
		return String.valueOf(rowCount);
	}

}
