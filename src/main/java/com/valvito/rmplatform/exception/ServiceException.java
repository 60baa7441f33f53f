/*
 * Subclass of RMPException with no behaviour of its own; each constructor passes straight to the
 * matching parent constructor, so key lookup and argument storage work the same way.
 */
package com.valvito.rmplatform.exception;

public class ServiceException extends RMPException{

    public ServiceException() {
        super();
    }

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Object... args) {
        super(message, args);
    }

    public ServiceException(String message, Throwable cause, Object[] args) {
        super(message, cause, args);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
