package com.valvito.rmplatform.util;

import java.lang.reflect.Field;

/**
 * Bean工具类，在commons-beanutils的BeanUtils上增加反射读字段和驼峰命名
 */
public class BeanUtils extends org.apache.commons.beanutils.BeanUtils {

	/**
	 * 不论可见性直接读取对象(含父类)的字段值
	 */
	public static Object forceGetProperty(Object object, String propertyName) throws NoSuchFieldException {
		Field field = getDeclaredField(object.getClass(), propertyName);
		boolean accessible = field.isAccessible();
		field.setAccessible(true);
		try {
			return field.get(object);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			field.setAccessible(accessible);
		}
	}

	/**
	 * 下划线等分隔的名称转驼峰：user_info -> userInfo，firstCharUpper为true时 -> UserInfo
	 */
	public static String getCamelCaseString(String name, boolean firstCharUpper) {
		StringBuilder sb = new StringBuilder();
		boolean nextUpper = false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			switch (c) {
			case '_':
			case '-':
			case '@':
			case '$':
			case '#':
			case ' ':
			case '/':
			case '&':
				if (sb.length() > 0) {
					nextUpper = true;
				}
				break;
			default:
				if (nextUpper) {
					sb.append(Character.toUpperCase(c));
					nextUpper = false;
				} else {
					sb.append(Character.toLowerCase(c));
				}
			}
		}
		if (firstCharUpper && sb.length() > 0) {
			sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		}
		return sb.toString();
	}

	private static Field getDeclaredField(Class<?> clazz, String propertyName) throws NoSuchFieldException {
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(propertyName);
			} catch (NoSuchFieldException e) {
				// 继续找父类
			}
		}
		throw new NoSuchFieldException("No such field: " + clazz.getName() + '.' + propertyName);
	}
}
