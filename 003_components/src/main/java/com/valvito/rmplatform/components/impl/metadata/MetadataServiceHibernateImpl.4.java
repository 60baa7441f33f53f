package com.valvito.rmplatform.components.impl.metadata;

import com.valvito.rmplatform.components.log.LogUtil;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.service.MetadataService;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.DateUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.ConstraintViolationException;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;
import org.springframework.beans.TypeMismatchException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.orm.hibernate3.HibernateSystemException;

public class MetadataServiceHibernateImpl extends BaseDao implements MetadataService {

	private static final Log logger = LogFactory.getLog(MetadataServiceHibernateImpl.class);

	private MetadataEngine metadataEngine;

	/**
	 * 保存实体
	 */
	@Override
	public Object saveModelData(Class clazz, Map<String, Object> params,
			Boolean... isLogicCurd) {

		String transId = (String) params.get("transId");

		// 权限判断
		String pkName = super.getIdName(clazz);
		Class pkClass = super.getIdPropType(clazz);
		Object pkValue = MetadataUtils.getAutoCastValue(pkClass, params
				.get(pkName));
		Serializable pkValueSerial = (Serializable) pkValue;

		boolean permission = this.checkPermission(clazz, pkValueSerial);
		if (!permission) {
			return null;
		}

		Object old = null;
		if (pkValue != null && StringUtil.isNotNullOrEmpty(pkValue.toString())) {
			Class idType = super.getIdPropType(clazz);
			Serializable idValue = (Serializable) MetadataUtils
					.getAutoCastValue(idType, pkValue);

			old = super.get(clazz, idValue);
		}

		// 将接口字段转换为对象。
		BeanWrapper beanWrapper = null;
		try {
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

		MetaModel model = metadataEngine.getMetaModelWithFieldUsedAndView(param);

		// 按类名找不到模型时，按模型名再查一次
		if (model == null) {
			int lastindex = clazz.getName().lastIndexOf(".");
			String modelName = clazz.getName().substring(lastindex + 1);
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
			if ("1".equals(field.getUseFlag())) {
				String propertyName = field.getPropertyName();
				String propertyType = field.getPropertyType();

				Object value = params.get(propertyName);

				// 1. 处理sysVar优先于用户输入
				if ("1".equals(field
						.getAutogenFlag())) {

					   	String userNameOrIdFlag = MessageUtil
			                    .getSysMessage("meta.userNameOrIdFlag");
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
							throw new RMPRuntimeException(field.getComment()
									+ "不允许为空");
						}
					}
				}

				// 3. 处理字符类型转换
				Class propertyTypeClass = BeanUtil.getClass(propertyType);
				try {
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
			Integer count = (Integer) c.uniqueResult();
			if (count != null && count.intValue() > 0) {
				if (count.intValue() != 1) {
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

			bean = super.insertOrUpdate(bean);
			System.out.println(model.getModelName()+"'s logFlag: "+model.getLogFlag());

			// 保存日志到审计表中
			if ("1".equals(model.getLogFlag())) {

				Object object = params.get("clientIP");
				String clientIP = null;
				if (StringUtil.isNotNullOrEmpty(object)) {
					clientIP = object.toString();
				}
				if (pkValue != null
						&& StringUtil.isNotNullOrEmpty(pkValue.toString())) {
					LogUtil.logAudit("1",
							MetadataConstants.OPER_TYPE_SYS_META_PARAM, model
									.getComment()
									+ "-修改",
							currentData, pkValue.toString(),
							new String[] { clientIP });

				} else {
					LogUtil.logAudit("1",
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
			e.printStackTrace();
			// 主键类型与Setter方法参数不匹配
			if (e instanceof org.springframework.orm.hibernate3.HibernateSystemException) {
				HibernateSystemException hse = (HibernateSystemException) (Object) e;
				String idTypeNotStringException = "IllegalArgumentException occurred while calling setter of "
						+ clazz.getName() + ".id";
				if (hse.getMessage()
						.indexOf(idTypeNotStringException) != -1) {
					throw new RMPRuntimeException(clazz.getName()
							+ "对应的元数据保存方法发生异常，生成策略为uuid的主键字段对应java类属性类型应为String");
				}
			}
			else if(e instanceof org.hibernate.exception.ConstraintViolationException) {
				  ConstraintViolationException hse = (ConstraintViolationException) (Object) e;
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
		LogUtil.logAudit(
				"1",
				MetadataConstants.OPER_TYPE_SYS_META_PARAM,
				model.getComment() + "-复核",
				currentData, pkValue.toString(),
				new String[] { params.get("clientIP") });
	}

	@Override
	public Object saveModelData(Object object) {
		return null;
	}
}
