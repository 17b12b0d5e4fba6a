/*
 * Receives screen-on and screen-off events from SIScreenStateBroadcastReceiver, one method per
 * event.
 */
package com.zenvatix.screenmeet.captureservice.screenlock;

public interface SIScreenStateCallback {
	public void screenOn();
	public void screenOff();
}
