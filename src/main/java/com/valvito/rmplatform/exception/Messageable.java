/*
 * Serializable contract for a message key, its arguments and a fallback message.
 */
package com.valvito.rmplatform.exception;

import java.io.Serializable;

public interface Messageable  extends Serializable{

	public String getDefaultMessage();

	public String getMessageKey();

	public Object[] getArgs();
}
