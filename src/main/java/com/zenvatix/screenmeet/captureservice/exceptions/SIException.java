package com.zenvatix.screenmeet.captureservice.exceptions;

//
// Base error class for SI exceptions 
//
public class SIException extends Exception {
    public SIException(String message) { super(message); }
    /**
     * Keeps the cause so the underlying failure stays in the stack trace.
     */
    public SIException(String message, Throwable throwable) { super(message, throwable); }
}
