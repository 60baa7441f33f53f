/*
 * Checked exception that keeps a message key and optional arguments in a private MessageSupport.
 * Constructors without a cause resolve the key through MessageUtil.getMessage to build the
 * exception text. Constructors with a cause keep the given text unchanged. In every case the raw
 * key stays available through getMessageKey().
 */
package com.valvito.rmplatform.exception;

import com.valvito.rmplatform.util.MessageUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.NestedCheckedException;

/**
 * create RMPException
 */
public class RMPException extends NestedCheckedException implements Messageable {

	private MessageSupport messageSupport;
	
	protected final Log logger = LogFactory.getLog("exceptionLog");

	public RMPException() {
		super("");
		this.messageSupport = new MessageSupport();
	}

	public RMPException(String message) {
		super(MessageUtil.getMessage(message));
		messageSupport = new MessageSupport();
		messageSupport.setMessageKey(message);
	}

	/**
	 * For a lone key Java picks the one-argument constructor, and for a key plus a Throwable it
	 * picks the (String, Throwable) one, before it tries this varargs form.
	 */
	public RMPException(String message, Object... params) {
		super(MessageUtil.getMessage(message, params));
		messageSupport = new MessageSupport();
		messageSupport.setMessageKey(message);
		messageSupport.setArgs(params);
	}

	public RMPException(String message, Throwable cause) {
		super(message, cause);
		messageSupport = new MessageSupport();
		messageSupport.setMessageKey(message);
	}

	public RMPException(String message, Throwable cause, Object[] args) {
		super(message, cause);
		messageSupport = new MessageSupport();
		messageSupport.setMessageKey(message);
		messageSupport.setArgs(args);
	}

	public RMPException(Throwable cause) {
		super("",cause);
		this.messageSupport = new MessageSupport();
	}

	/**
	 * No code in this class sets a default message, so one is built from the runtime class name;
	 * for example key err.x with args 5 and a gives "…RMPException MessageCode: err.x Args: 5 a ",
	 * and the cause is appended if there is one.
	 */
	public String getDefaultMessage() {
		String defaultMessage = messageSupport.getDefaultMessage();
		if (defaultMessage == null) {
			StringBuffer stringbuffer = new StringBuffer(getClass().getName());
			stringbuffer.append(" MessageCode: ");
			stringbuffer.append(getMessageKey());
			if (messageSupport.getArgs() != null) {
				stringbuffer.append(" Args: ");
				Object aobj[] = messageSupport.getArgs();
				for (int i = 0; i < aobj.length; i++)
					stringbuffer.append(aobj[i]).append(" ");

			}
			if (getCause() != null) {
				stringbuffer.append(" nested exception is: ");
				stringbuffer.append(getCause());
			}
			return stringbuffer.toString();
		} else {
			return defaultMessage;
		}
	}

	public String toString() {
		// Each argument is appended with a trailing space after the superclass text, following the
		// label " Args:".
		StringBuffer stringbuffer = new StringBuffer(super.toString());
		if (messageSupport.getArgs() != null) {
			stringbuffer.append(" Args:");
			Object aobj[] = messageSupport.getArgs();
			for (int i = 0; i < aobj.length; i++)
				stringbuffer.append(aobj[i]).append(" ");

		}
		return stringbuffer.toString();
	}

	
	public String getMessageKey() {
		return messageSupport.getMessageKey();
	}

	
	public Object[] getArgs() {
		return messageSupport.getArgs();
	}

	public void setArgs(Object[] args) {
		messageSupport.setArgs(args);
	}
}
