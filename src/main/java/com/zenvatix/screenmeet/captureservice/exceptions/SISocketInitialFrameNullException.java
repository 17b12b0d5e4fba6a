package com.zenvatix.screenmeet.captureservice.exceptions;

///
/// Exception for a meeting start or reconnect without the tiles of a first frame
///
public class SISocketInitialFrameNullException extends SISocketException {
    public SISocketInitialFrameNullException(String message) { super(message); }
}
