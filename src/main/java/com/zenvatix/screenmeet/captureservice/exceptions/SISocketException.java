/*
 * Marks socket errors as an SIException; getMessage returns one fixed text whatever message was
 * passed, while any given cause is kept.
 */
package com.zenvatix.screenmeet.captureservice.exceptions;

///
/// Exception for socket errors
///
public class SISocketException extends SIException {
    public SISocketException(String message) { super(message); }
    public SISocketException(String message, Throwable throwable) { super(message, throwable); }

    @Override
    public String getMessage() {
        return "IO Socket exception. ";
    }
}
