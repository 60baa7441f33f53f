package com.valvito.rmplatform.exception;

/**
 * create ValidationException
 */
public class ValidationException extends RMPException {
}
