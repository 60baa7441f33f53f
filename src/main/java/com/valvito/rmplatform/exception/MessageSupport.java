/*
 * Plain holder behind Messageable that stores a message key, its arguments and a default message;
 * each exception class keeps a private instance of it and its getters delegate to it.
 */
package com.valvito.rmplatform.exception;

public class MessageSupport implements Messageable {

	private String defaultMessage;
	private String messageKey;
	private Object[] args;

	public Object[] getArgs() {
		return args;
	}

	public void setArgs(Object[] args) {
		this.args = args;
	}

	public String getDefaultMessage() {
		return defaultMessage;
	}

	public void setDefaultMessage(String defaultMessage) {
		this.defaultMessage = defaultMessage;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

}
