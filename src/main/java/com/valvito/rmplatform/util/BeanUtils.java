/*
 * Extends the commons-beanutils BeanUtils with two static helpers. The first reads a field by
 * reflection whatever its visibility, searching up the superclass chain. The second turns
 * underscore-style table or column names into camel case.
 */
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
		// Lookup starts at the runtime class, so a field in a subclass shadows a parent field of
		// the same name. A null object fails here with a NullPointerException.
		Field field = getDeclaredField(object.getClass(), propertyName);
		boolean accessible = field.isAccessible();
		field.setAccessible(true);
		try {
			return field.get(object);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			// Restores the earlier accessibility flag even when get throws, so the Field is left
			// as it was found.
			field.setAccessible(accessible);
		}
	}

	/**
	 * 表名、列名转驼峰：按下划线等非字母数字的字符分词，USER_INFO -> userInfo，firstCharUpper为true时 -> UserInfo
	 */
	public static String getCamelCaseString(String name, boolean firstCharUpper) {
		StringBuilder sb = new StringBuilder();
		// Lower-casing first makes mixed input such as userInfo a single word, userinfo. A leading
		// separator produces an empty first token, which the length check below skips.
		for (String word : name.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
			if (word.length() > 0) {
				// Every non-empty word is capitalized except the first, which is capitalized only
				// when firstCharUpper is set. For example "_user__info" with false splits into "",
				// "user" and "info", and gives "userInfo".
				boolean upper = sb.length() > 0 || firstCharUpper;
				sb.append(upper ? Character.toUpperCase(word.charAt(0)) : word.charAt(0)).append(word.substring(1));
			}
		}
		return sb.toString();
	}

	private static Field getDeclaredField(Class<?> clazz, String propertyName) throws NoSuchFieldException {
		// Walks from clazz up the superclass chain, stopping before Object, and returns the first
		// declaration found.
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
