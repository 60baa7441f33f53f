/*
 * Unchecked counterpart of RMPException with the same message-key handling. Constructors without a
 * cause turn the key into the exception text through MessageUtil.getMessage. Constructors with a
 * cause use the given text unchanged. The key and arguments sit in a private MessageSupport, and
 * the getters read from it.
 */
package com.valvito.rmplatform.exception;

import com.valvito.rmplatform.util.MessageUtil;

import org.springframework.core.NestedRuntimeException;

/**
 * create RMPRuntimeException
 *
 */
public class RMPRuntimeException extends NestedRuntimeException implements Messageable {

    private MessageSupport messageSupport;

    public RMPRuntimeException() {
        super("");
        messageSupport = new MessageSupport();
    }

    public RMPRuntimeException(String message) {
        super(MessageUtil.getMessage(message));
        messageSupport = new MessageSupport();
        messageSupport.setMessageKey(message);
    }

    /**
     * A single key, or a key plus a Throwable, resolves to the non-varargs constructors first, so
     * this one gets called only with other argument shapes.
     */
    public RMPRuntimeException(String message, Object... params) {
        super(MessageUtil.getMessage(message,params));
        messageSupport = new MessageSupport();
        messageSupport.setMessageKey(message);
        messageSupport.setArgs(params);
    }

    public RMPRuntimeException(String message, Throwable cause) {
        super(message, cause);
        messageSupport = new MessageSupport();
        messageSupport.setMessageKey(message);
    }

    public RMPRuntimeException(String message, Throwable cause, Object[] args) {
        super(message, cause);
        messageSupport = new MessageSupport();
        messageSupport.setMessageKey(message);
        messageSupport.setArgs(args);
    }

    public RMPRuntimeException(Throwable cause) {
        super("",cause);
        messageSupport = new MessageSupport();
    }

    /**
     * Because this class never sets a default message, one is built each time; for example key
     * err.x with args 1 and 2 gives the runtime class name followed by " MessageCode: err.x Args:
     * 1 2 ", plus " nested exception is: " and the cause when one is present.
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

    /**
     * The label here is lowercase " args:", unlike " Args:" in RMPException, so the two classes
     * print their arguments differently; args {1, 2} add " args:1 2 ".
     */
    public String toString() {
        StringBuffer stringbuffer = new StringBuffer(super.toString());

        if (messageSupport.getArgs() != null) {
            stringbuffer.append(" args:");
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

    public void setArgs(Object args[]) {
        messageSupport.setArgs(args);
    }
}
