package com.zenvatix.screenmeet.captureservice.exceptions;

///
/// Exception for a service command posted before the meeting started
///
public class SISessionNotStartedCommandException extends SIException {
    public SISessionNotStartedCommandException(String message) { super(message); }
}
