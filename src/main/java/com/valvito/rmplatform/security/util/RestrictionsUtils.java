/*
 * Factory returning an IlikeExpressionEx built from the property name, the value and a Hibernate
 * MatchMode.
 */
package com.valvito.rmplatform.security.util;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;

public class RestrictionsUtils {

	public static Criterion ilike(String propertyName, String value, MatchMode matchMode) {
		return new IlikeExpressionEx(propertyName, value, matchMode);
	}
}
