/*
 * Base for commands that post themselves to the capture service; subclasses mark their intents
 * with the SERVICE_COMMAND_ID extra.
 */
package com.zenvatix.screenmeet.captureservice.commands;

import android.content.Context;

import com.zenvatix.screenmeet.captureservice.exceptions.SISessionNotStartedCommandException;

///
/// Abstract class for SICaptureService commands
///
public abstract class SIServiceCommand {
    public static String SERVICE_COMMAND_ID = "com.datamart.projector.SERVICE_COMMAND";
    
    public abstract void post(Context context) throws SISessionNotStartedCommandException;
}
