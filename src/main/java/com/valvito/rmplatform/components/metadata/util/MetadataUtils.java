/*
 * Converts raw input values into the Java type a metadata field declares, and builds local project
 * directory paths from system configuration. The field-aware getAutoCastValue picks its conversion
 * from the field's property type and view type, and for reference fields it calls the class-only
 * overload to cast the key value before asking BaseDao for the related entity. The class-only
 * overload is a looser conversion with no field context. The four path getters each read
 * localProjectPath plus one subdirectory setting through MessageUtil and join the pieces with
 * concatPath.
 */
package com.valvito.rmplatform.components.metadata.util;

import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.DateUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Static helpers only; nothing is kept between calls except the logger.
 */
public class MetadataUtils {

	/**
	 * Used only to record the resolved paths at debug level.
	 */
	private static final Log logger = LogFactory.getLog(MetadataUtils.class);
	
	/**
	 * 格式化对应的字段类型返回值
	 * @param clazz 字段java类型
	 * @param value 值
	 * @return
	 */
	public static Object getFormatedValue(Class clazz, Object value) {
		// Null returns "" rather than null, so callers can print the result directly; a Date
		// becomes text through DateUtil and any other value comes back unchanged.
		Object result = "";
		if(value == null) {
			return "";
		}
		if(clazz.equals(Date.class)) {
			result = DateUtil.convertDateToString((Date)value);
		}else {
			result = value;
		}
		return result;
	}
	
	/**
	 * 根据字段的modelProp的属性自动转换
	 * @param field 元数据字段
	 * @param value 值
	 * @return
	 */
	public static Object getAutoCastValue(MetaModelField field, Object value) {
		// The class is resolved from the field's propertyType before the null check, so the field
		// itself must never be null, even when the value is null.
		String propertyType = field.getPropertyType();
		Class clazz = BeanUtil.getClass(propertyType);
		Object result = null;
		if(value == null) {
			return null;
		}
		
		// Any value whose text is empty is treated as missing and yields null, whatever the target
		// type.
		if(value.toString().equals("")) {
			return null;
		}
		try {
			if (clazz.equals(String.class)) {
				if (value instanceof String) {
					result = value.toString().trim();
					// A number with only zero decimals loses them, e.g. "3.00" becomes "3". This
					// lets a numeric cell read as text map onto a String field.
					if(result.toString().matches("-?\\d+\\.0+")) {
						// The regex has already matched, so the first ".0" is the decimal point,
						// and the cut keeps only the integer part, e.g. "-12.00" becomes "-12".
						int dotIndex = result.toString().indexOf(".0");
						result = result.toString().substring(0, dotIndex);
					}
				} else if (value instanceof Integer || value instanceof Long) {
					// Integer and Long values are turned to text unchanged, e.g. 42 becomes "42".
					result = String.valueOf(value).trim();
				} else if (value instanceof Double) {
					result = String.valueOf(value).trim();
				} else if (value instanceof Date) {
					try {
						result = DateUtil.convertDateToString((Date) value);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (value instanceof BigDecimal) {
					try {
						// Commas are stripped before trimming, so the text keeps only digits,
						// sign, point and exponent.
						result = String.valueOf(StringUtil.trim(value.toString().replace(",", "")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (clazz.equals(BigDecimal.class)) {
				if (value instanceof BigDecimal) {
					result = value;
				} else if (value instanceof String) {
					// Thousands separators are removed first, so "1,234.50" becomes 1234.50
					// instead of failing to parse.
					result = new BigDecimal(StringUtil.trim(value.toString().replace(",", "")));
				} else if (value instanceof Double) {
					// Goes through the double's canonical text, so 0.1 stays 0.1 rather than a long
					// expansion.
					result = BigDecimal.valueOf(Double.valueOf(value.toString()).doubleValue());
				} else if (value instanceof Integer) {
					// Integer and Long values convert exactly, with scale 0.
					result = new BigDecimal(Integer.valueOf(value.toString()).intValue());
				} else if (value instanceof Long) {
					result = new BigDecimal(Long.valueOf(value.toString()).longValue());
				}
			} else if (clazz.equals(Date.class)) {
				// Datetime view fields parse with DateUtil.timePattern and all other view types
				// use DateUtil's default pattern; a parse failure in the non-datetime branch is
				// reported with the field comment.
				if(field.getView().getType().equals(MetadataConstants.FIELD_VIEW_TYPE_DATETIME)) {
					if (value instanceof Date) {
						result = value;
					} else if (value instanceof String) {
						result = DateUtil.convertStringToDate(StringUtil.trim(value.toString()), DateUtil.timePattern);
					}
				}else {
					if (value instanceof Date) {
						result = value;
					} else if (value instanceof String) {
						try {
							result = DateUtil.convertStringToDate(StringUtil.trim(value.toString()));
					   }catch(Exception e) {
			    		   String comment = field.getComment();
			    		   // This is thrown inside the outer try, so the catch at the end rewraps
			    		   // it as an RMPRuntimeException that carries the same message.
			    		   throw new RuntimeException(comment+"字段发生类型转换异常，当前值："+value);
			    	   }
					}
				}
			} else if (clazz.equals(java.sql.Date.class)) {
				// For a java.sql.Date property, only the datetime and date view types are handled;
				// with any other view type the result stays null.
				if(field.getView().getType().equals(MetadataConstants.FIELD_VIEW_TYPE_DATETIME)) {
					if (value instanceof java.sql.Date) {
						result = value;
					} else if (value instanceof String) {
						result = new java.sql.Date(DateUtil.convertStringToDate(StringUtil.trim(value.toString()), DateUtil.timePattern).getTime());
					}
				}else if(MetadataConstants.FIELD_VIEW_TYPE_DATE.equals(field.getView().getType())) {
					if (value instanceof java.sql.Date) {
						result = value;
					} else if (value instanceof String) {
						try {
						   result = new java.sql.Date(DateUtil.convertStringToDate(StringUtil.trim(value.toString())).getTime());
						}catch(Exception e) {
			    		   String comment = field.getComment();
			    		   throw new RuntimeException(comment+"字段发生类型转换异常，当前值："+value);
			    	   }
					}
				}
			} else if (clazz.equals(Integer.class)) {
				if (value instanceof Integer) {
					result = value;
				} else if (value instanceof String) {
					// Parsing goes through Double, so decimal text truncates toward zero, e.g.
					// "12.7" gives 12 and "1e3" gives 1000.
					result = Double.valueOf(value.toString()).intValue();
				} else if (value instanceof Long) {
					// A Long outside int range, e.g. 3000000000, makes Integer.valueOf throw
					// NumberFormatException; the outer catch reports it with the field comment.
					result = Integer.valueOf(value.toString());
				}
			} else if (clazz.equals(Long.class)) {
				if (value instanceof Long) {
					result = value;
				} else if (value instanceof String) {
					// As with Integer, the text is parsed as a double first, so "12.9" gives 12.
					result = Double.valueOf(value.toString()).longValue();
				} else if (value instanceof Integer) {
					result = Long.valueOf(value.toString());
				}
			} else if (clazz.equals(Double.class)) {
				if (value instanceof Double) {
					result = value;
				} else if (value instanceof String) {
					// Commas are stripped, so "1,234.5" becomes 1234.5.
					result = Double.valueOf(StringUtil.trim(value.toString().replace(",", "")));
				} else if (value instanceof Long) {
					result = Double.valueOf(StringUtil.trim(value.toString().replace(",", "")));
				} else if (value instanceof Integer) {
					result = Double.valueOf(StringUtil.trim(value.toString().replace(",", "")));
				}
			} else {
				//关联对象类型
				Object refObject = null;
				// The property type is an entity class, which must have a no-argument constructor
				// for newInstance.
				if(value instanceof String) {
					BeanWrapper wrapper = null;
					String refPkProp = null;
					try {
						refObject = clazz.newInstance();
						BaseDao baseDao = (BaseDao) ContextHolder.getBean("baseDao");
						wrapper = new BeanWrapperImpl(refObject);
						// With refModelPkProp set, the key text is cast to that property's type
						// and the entity is loaded by a unique lookup on it. Otherwise the result
						// is a new, unsaved instance with only its id property set, and no query
						// runs.
						if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())) {
							refPkProp = field.getRefModelPkProp();
							Class refPkPropClass = baseDao.getPropertyType(clazz, refPkProp);
							// Casting through the class-only overload makes the lookup value match
							// the property type, e.g. "15" becomes 15L for a Long key.
							value = getAutoCastValue(refPkPropClass, value);
							//根据唯一字段查询数据，获取关联属性对象
							refObject = baseDao.getUnique(clazz, refPkProp, value);
						}else {
							refPkProp = baseDao.getIdName(clazz);
							Class idClass = baseDao.getIdPropType(clazz);
							value = getAutoCastValue(idClass, value);
							wrapper.setPropertyValue(refPkProp, value);
						}
					}catch(NumberFormatException e) {
						e.printStackTrace();
						// Clears the key property on the new instance before the error propagates.
						// The outer catch then rewraps the exception as an RMPRuntimeException.
						wrapper.setPropertyValue(refPkProp, null);
						String comment = field.getComment();
		    			throw new RuntimeException(comment+"字段发生类型转换异常，当前值："+value);
					}catch (Exception e) {
						e.printStackTrace();
						wrapper.setPropertyValue(refPkProp, null);
						throw new RMPRuntimeException(e.getMessage());
					}
					result = refObject;
				}else if(value instanceof Long || value instanceof Integer) {
					BeanWrapper wrapper = null;
					String refPkProp = null;
					try {
						refObject = clazz.newInstance();
						BaseDao baseDao = (BaseDao) ContextHolder.getBean("baseDao");
						wrapper = new BeanWrapperImpl(refObject);
						if(StringUtil.isNotNullOrEmpty(field.getRefModelPkProp())) {
							refPkProp = field.getRefModelPkProp();
							Class refPkPropClass = baseDao.getPropertyType(clazz, refPkProp);
							value = getAutoCastValue(refPkPropClass, value);
							//根据唯一字段查询数据，获取关联属性对象
							refObject = baseDao.getUnique(clazz, refPkProp, value);
						}else {
							refPkProp = baseDao.getIdName(clazz);
							Class idClass = baseDao.getIdPropType(clazz);
							value = getAutoCastValue(idClass, value);
							wrapper.setPropertyValue(refPkProp, value);
						}
					}catch(Exception e) {
						e.printStackTrace();
						wrapper.setPropertyValue(refPkProp, null);
						throw new RMPRuntimeException(e.getMessage());
					}
					result = refObject;
				}else {
					//DO NOT KNOW THE TYPE
					result = value;
				}
			}
		}catch(NumberFormatException mfe) {
			mfe.printStackTrace();
			String comment = field.getComment();
			throw new RuntimeException(comment+"字段发生类型转换异常，当前值："+value);
		}catch (Exception ex) {
			throw new RMPRuntimeException(ex.getMessage());
		}
		return result;
	}
	
	/**
	 * 自动值转换
	 * @param clazz
	 * @param value
	 * @return
	 */
	public static Object getAutoCastValue(Class clazz, Object value) {
		// Unlike the field-aware overload, this one does not trim strings and has no date view
		// type handling, and it lets exceptions other than NumberFormatException propagate as
		// thrown.
		Object result = null;
		if(value == null) {
			return null;
		}
		if(value.toString().equals("")) {
			return null;
		}
		try {
			if(clazz.equals(String.class)) {
				if(value instanceof String) {
					result = value;
				}else if(value instanceof Integer || value instanceof Long || value instanceof Double) {
					// Integer, Long and Double values become text via String.valueOf, e.g. 2.5
					// gives "2.5".
					result = String.valueOf(value);
				}else if(value instanceof Date) {
					try {
						result = DateUtil.convertDateToString((Date)value);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(value instanceof BigDecimal) {
					try {
						result = String.valueOf(StringUtil.trim(value.toString().replace(",", "")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(clazz.equals(BigDecimal.class)) {
				if(value instanceof BigDecimal) {
					result = value;
				}else if(value instanceof String) {
					result = new BigDecimal(StringUtil.trim(value.toString().replace(",", "")));
				}else if(value instanceof Double) {
					result = BigDecimal.valueOf(Double.valueOf(value.toString()).doubleValue());
				}else if(value instanceof Integer) {
					result = new BigDecimal(Integer.valueOf(value.toString()));
				}else if(value instanceof Long) {
					result = new BigDecimal(Long.valueOf(value.toString()));
				}
			}else if(clazz.equals(Date.class)) {
				if(value instanceof Date) {
					result = value;
				}else if(value instanceof String) {
					result = DateUtil.convertStringToDate(StringUtil.trim(value.toString()));
				}
			}else if(clazz.equals(Integer.class)) {
				if(value instanceof Integer) {
					result = value;
				}else if(value instanceof String) {
					// Integer parsing is strict here, so "12.0" throws NumberFormatException,
					// whereas the field-aware overload would return 12.
					result = Integer.valueOf(value.toString());
				}else if(value instanceof Long) {
					result = Integer.valueOf(value.toString());
				}
			}else if(clazz.equals(Long.class)) {
				if(value instanceof Long) {
					result = value;
				}else if(value instanceof String) {
					int dotidx ;
					// Text with a decimal point is cut at the first dot before parsing, so "12.9"
					// gives 12 and "-0.5" gives 0.
					if(!value.toString().contains(".")) {
						result = Long.valueOf(value.toString());
					}else {
						dotidx = value.toString().indexOf(".");
						value = value.toString().substring(0, dotidx);
						result = Long.valueOf(value.toString());
					}
				}else if(value instanceof Integer) {
					result = Long.valueOf(value.toString());
				}
			}else if(clazz.equals(Double.class)) {
				if(value instanceof Double) {
					result = value;
				}else if(value instanceof String) {
					result = Double.valueOf(StringUtil.trim(value.toString().replace(",", "")));
				}else if(value instanceof Long) {
					result = Double.valueOf(StringUtil.trim(value.toString().replace(",", "")));
				}else if(value instanceof Integer) {
					result = Double.valueOf(StringUtil.trim(value.toString().replace(",", "")));
				}
			}else {
				//关联对象类型
				Object refObject = null;
				// Only an unloaded instance with its id property set is built, from the trimmed
				// text; the database is never queried in this overload.
				if(value instanceof String) {
					BeanWrapper wrapper = null;
					String primaryKeyPropName = null;
					try {
						refObject = clazz.newInstance();
						BaseDao baseDao = (BaseDao) ContextHolder.getBean("baseDao");
						primaryKeyPropName = baseDao.getIdName(clazz);
						wrapper = new BeanWrapperImpl(refObject);
						wrapper.setPropertyValue(primaryKeyPropName, StringUtil.trim(value.toString()));
					}catch (Exception e) {
						e.printStackTrace();
						wrapper.setPropertyValue(primaryKeyPropName, null);
					}
					result = refObject;
				}else if(value instanceof Long || value instanceof Integer) {
					BeanWrapper wrapper = null;
					String primaryKeyPropName = null;
					try {
						refObject = clazz.newInstance();
						BaseDao baseDao = (BaseDao) ContextHolder.getBean("baseDao");
						primaryKeyPropName = baseDao.getIdName(clazz);
						wrapper = new BeanWrapperImpl(refObject);
						wrapper.setPropertyValue(primaryKeyPropName, value);
					}catch(Exception e) {
						e.printStackTrace();
						wrapper.setPropertyValue(primaryKeyPropName, null);
					}
					result = refObject;
				}else {
					//DO NOT KNOW THE TYPE
					result = value;
				}
			}
		}catch(NumberFormatException mfe) {
			mfe.printStackTrace();
			// The exception is rethrown unchanged, so the field-aware caller can report it with
			// the field comment.
			throw mfe;
		}
		return result;
	}
	
	/**
	 * Only the root has its backslashes turned into slashes, and one slash is added if it is
	 * missing, e.g. "D:\work\app" + "src" gives "D:/work/app/src".
	 */
	private static String concatPath(String root, String concat) {
		root = root.replace("\\", "/");
		if(!root.endsWith("/")) {
			root = root + "/";
		}
		concat = root + concat;
		return concat;
	}
	
	/**
	 * With localProjectPath "D:\work\app" and the subdirectory "src", this returns
	 * "D:/work/app/src/java", with no trailing slash.
	 */
	public static String getSrcJavaPath() {
		String localProjectPath = MessageUtil.getSysMessage("localProjectPath");
		if(StringUtil.isNullOrEmpty(localProjectPath)) {
			throw new RMPRuntimeException("sysconfig.properties中必须配置本地项目路径localProjectPath");
		}
		// The result is still rejected if it comes back null or empty.
		String localProjectSrcPath = MessageUtil.getSysMessage("localProjectSrcPath", "src");
		if(StringUtil.isNullOrEmpty(localProjectSrcPath)) {
			throw new RMPRuntimeException("sysconfig.properties中必须配置本地项目路径localProjectSrcPath");
		}
		String localSrcPath = concatPath(localProjectPath,localProjectSrcPath);
		String localSrcJavaPath = concatPath(localSrcPath,"java");
		logger.debug("getSrcJavaPath:"+localSrcJavaPath);
		return localSrcJavaPath;
	}
	
	/**
	 * With webRoot "WebRoot", this returns ".../WebRoot/WEB-INF/config/", which keeps a trailing
	 * slash, unlike the Java source path.
	 */
	public static String getMetadataConfigPath() {
		String localProjectPath = MessageUtil.getSysMessage("localProjectPath");
		if(StringUtil.isNullOrEmpty(localProjectPath)) {
			throw new RMPRuntimeException("sysconfig.properties中必须配置本地项目路径localProjectPath");
		}
		String webRoot = MessageUtil.getSysMessage("localProjectWebRootPath", "WebRoot");
		if(StringUtil.isNullOrEmpty(webRoot)) {
			throw new RMPRuntimeException("sysconfig.properties中必须配置本地项目路径localProjectWebRootPath");
		}
		String localProjectWebRootPath = concatPath(localProjectPath, webRoot);
		String localConfigPath = concatPath(localProjectWebRootPath, "WEB-INF/config/");
		logger.debug("getMetadataConfigPath:"+localConfigPath);
		return localConfigPath;
	}
	
	/**
	 * This returns ".../WebRoot/pages" with no trailing slash, so callers must add a separator
	 * themselves.
	 */
	public static String getJspPagePath() {
		String localProjectPath = MessageUtil.getSysMessage("localProjectPath");
		if(StringUtil.isNullOrEmpty(localProjectPath)) {
			throw new RMPRuntimeException("sysconfig.properties中必须配置本地项目路径localProjectPath");
		}
		String webRoot = MessageUtil.getSysMessage("localProjectWebRootPath", "WebRoot");
		if(StringUtil.isNullOrEmpty(webRoot)) {
			throw new RMPRuntimeException("sysconfig.properties中必须配置本地项目路径localProjectWebRootPath");
		}
		String localProjectWebRootPath = concatPath(localProjectPath, webRoot);
		String localJspPagePath = concatPath(localProjectWebRootPath, "pages");
		logger.debug("getJspPagePath:"+localJspPagePath);
		return localJspPagePath;
	}
	
	/**
	 * This returns ".../src/resources/" with a trailing slash, built the same way as
	 * getSrcJavaPath.
	 */
	public static String getSrcResourcePath() {
		String localProjectPath = MessageUtil.getSysMessage("localProjectPath");
		if(StringUtil.isNullOrEmpty(localProjectPath)) {
			throw new RMPRuntimeException("sysconfig.properties中必须配置本地项目路径localProjectPath");
		}
		String localProjectSrcPath = MessageUtil.getSysMessage("localProjectSrcPath", "src");
		if(StringUtil.isNullOrEmpty(localProjectSrcPath)) {
			throw new RMPRuntimeException("sysconfig.properties中必须配置本地项目路径localProjectSrcPath");
		}
		String localSrcPath = concatPath(localProjectPath,localProjectSrcPath);
		String localSrcResPath = concatPath(localSrcPath,"resources/");
		logger.debug("getSrcResourcePath:"+localSrcResPath);
		return localSrcResPath;
	}
	
}
