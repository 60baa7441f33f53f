/*
 * Reads a class's generic superclass by reflection to find the concrete class given as its first
 * type argument, falling back to Object.class.
 */
package com.valvito.rmplatform.dao.support;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型工具类
 */
public class GenericsUtils {

	private GenericsUtils() {
	}

	/**
	 * 取得类声明的父类的第一个泛型参数, 如 BaseDao&lt;User&gt; 返回 User.class.
	 * 父类没有泛型参数(原始类型)或参数不是具体类时返回 Object.class.
	 */
	public static Class getSuperClassGenricType(Class clazz) {
		Type genType = clazz.getGenericSuperclass();
		if (!(genType instanceof ParameterizedType)) {
			return Object.class;
		}
		Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
		// A type variable or a parameterized argument is not a Class, so it also yields
		// Object.class.
		if (params.length == 0 || !(params[0] instanceof Class)) {
			return Object.class;
		}
		return (Class) params[0];
	}
}
