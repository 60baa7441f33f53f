/*
 * Builds beans by reflection. getObject creates an instance and walks its writable properties: it
 * converts matching HTTP request parameters with convert, or recurses into nested bean properties
 * through dotted parameter names. getClass and newInstance load and instantiate classes by name.
 * Every conversion or setter failure is rethrown as RMPRuntimeException naming the property.
 */
package com.valvito.rmplatform.entity;

import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.DateUtil;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;

/**
 * 反射工具类：按类名取Class、建实例，以及用请求参数填充Bean
 */
public class BeanUtil {

	/**
	 * 新建clazz的实例，并用同名请求参数填充其属性
	 */
	public static Object getObject(HttpServletRequest request, Class clazz) {
		return getObject(request, clazz, null);
	}

	/**
	 * 新建clazz的实例，并用请求参数"prefix.属性名"填充其属性(prefix为空时用属性名)。
	 * 只设置请求中有的参数；值按属性类型转换，非String类型的空字符串设为null(基本类型不设)；
	 * 同名多个值用逗号连接。
	 */
	public static Object getObject(HttpServletRequest request, Class clazz, String prefix) {
		// instantiateClass needs a usable no-argument constructor; an abstract class or an
		// interface fails here, before any property is read.
		Object bean = BeanUtils.instantiateClass(clazz);
		PropertyDescriptor[] pds = BeanUtils.getPropertyDescriptors(clazz);
		for (PropertyDescriptor pd : pds) {
			Method writeMethod = pd.getWriteMethod();
			Class<?> type = pd.getPropertyType();
			// For prefix "field" and property "view" the parameter read is "field.view"; nested
			// calls pass that whole name on as the next prefix.
			String paramName = (prefix == null || prefix.length() == 0) ? pd.getName() : prefix + "." + pd.getName();
			// Read-only properties, including the "class" property from getClass, have no setter
			// and are skipped.
			if (writeMethod == null) {
				continue;
			}
			Object value;
			if (!isSimpleType(type)) {
				// a bean property (field.view, field.model ...) is filled from "prefix.property.x" parameters
				if (!hasNestedParam(request, paramName + ".")) {
					continue;
				}
				// The recursion ends because each level adds a segment to the prefix and needs
				// some parameter name that still starts with it.
				value = getObject(request, type, paramName);
			} else {
				String[] values = request.getParameterValues(paramName);
				if (values == null || values.length == 0) {
					continue;
				}
				// Repeated values are joined with commas, so ["3","4"] gives "3,4"; for a numeric
				// property that text fails to parse and is reported as a conversion error.
				String text = values[0];
				for (int i = 1; i < values.length; i++) {
					text = text + "," + values[i];
				}
				try {
					value = convert(text, type);
				} catch (RuntimeException e) {
					throw new RMPRuntimeException("属性" + pd.getName() + "的值[" + text + "]不能转换为" + type.getName(), e);
				}
				// A blank value converts to null, and a primitive setter cannot take null, so the
				// property keeps its default instead.
				if (value == null && type.isPrimitive()) {
					continue;
				}
			}
			try {
				// Lets the setter be invoked even when its declaring class is not public; any
				// invoke failure, including an exception thrown by the setter, is wrapped below.
				if (!writeMethod.isAccessible()) {
					writeMethod.setAccessible(true);
				}
				writeMethod.invoke(bean, value);
			} catch (Exception e) {
				throw new RMPRuntimeException("设置属性" + clazz.getName() + "." + pd.getName() + "出错", e);
			}
		}
		return bean;
	}

	private static boolean hasNestedParam(HttpServletRequest request, String prefix) {
		for (Object name : request.getParameterMap().keySet()) {
			if (((String) name).startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Class.forName(含基本类型名)，找不到时抛RMPRuntimeException
	 */
	public static Class getClass(String className) {
		try {
			return ClassUtils.forName(className, ClassUtils.getDefaultClassLoader());
		} catch (ClassNotFoundException e) {
			throw new RMPRuntimeException("找不到类" + className, e);
		} catch (LinkageError e) {
			throw new RMPRuntimeException("加载类" + className + "出错", e);
		}
	}

	/**
	 * 按类名新建实例(需要无参构造方法)
	 */
	public static Object newInstance(String className) {
		return BeanUtils.instantiateClass(getClass(className));
	}

	private static boolean isSimpleType(Class<?> type) {
		// Types outside this list, char included, are treated as nested beans by getObject rather
		// than converted from text.
		return type == String.class || type.isPrimitive() && type != char.class && type != void.class
				|| type == Integer.class || type == Long.class || type == Double.class || type == Float.class
				|| type == Short.class || type == Byte.class || type == Boolean.class
				|| type == BigDecimal.class || type == BigInteger.class || Date.class.isAssignableFrom(type);
	}

	private static Object convert(String text, Class<?> type) {
		// String values are kept as sent, untrimmed, and a blank String stays blank rather than
		// becoming null.
		if (type == String.class) {
			return text;
		}
		String s = text.trim();
		if (s.length() == 0) {
			return null;
		}
		if (type == Integer.class || type == int.class) {
			return Integer.valueOf(s);
		}
		if (type == Long.class || type == long.class) {
			return Long.valueOf(s);
		}
		if (type == Double.class || type == double.class) {
			return Double.valueOf(s);
		}
		if (type == Float.class || type == float.class) {
			return Float.valueOf(s);
		}
		if (type == Short.class || type == short.class) {
			return Short.valueOf(s);
		}
		if (type == Byte.class || type == byte.class) {
			return Byte.valueOf(s);
		}
		if (type == Boolean.class || type == boolean.class) {
			// Only "true" and "on" (in any case) and "1" give true; any other non-blank text, such
			// as "yes", gives false rather than an error.
			return Boolean.valueOf("true".equalsIgnoreCase(s) || "1".equals(s) || "on".equalsIgnoreCase(s));
		}
		if (type == BigDecimal.class) {
			return new BigDecimal(s);
		}
		if (type == BigInteger.class) {
			return new BigInteger(s);
		}
		// 日期：带时间的按yyyy-MM-dd HH:mm:ss(或yyyy-MM-dd HH:mm)，否则按yyyy-MM-dd
		Date date;
		// Text with a colon and at most 16 characters, such as a date plus hours and minutes, uses
		// the minute pattern; longer text uses DateUtil.timePattern.
		if (s.indexOf(':') == -1) {
			date = DateUtil.convertStringToDate(s);
		} else if (s.length() <= 16) {
			date = DateUtil.convertStringToDate(s, "yyyy-MM-dd HH:mm");
		} else {
			date = DateUtil.convertStringToDate(s, DateUtil.timePattern);
		}
		// The parsed java.util.Date is rewrapped so the setter receives the exact SQL subtype it
		// declares.
		if (type == java.sql.Date.class) {
			return new java.sql.Date(date.getTime());
		}
		if (type == java.sql.Timestamp.class) {
			return new java.sql.Timestamp(date.getTime());
		}
		if (type == java.sql.Time.class) {
			return new java.sql.Time(date.getTime());
		}
		return date;
	}
}
