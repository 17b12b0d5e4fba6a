/*
 * Static entry point to LocalBroadcastManager, so intents are sent and receivers registered within
 * the app's own process without passing a Context at each call site.
 */
package com.zenvatix.screenmeet.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class IntentBroadcaster {

	/**
	 * Must be set before any method here runs, because each method passes it to
	 * LocalBroadcastManager.getInstance.
	 */
	public static Context appContext;

	public static void send(Intent intent) {
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	}

	public static void send(String intentName) {
		send(new Intent(intentName));
	}

	public static void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(broadcastReceiver);
	}

	public static void registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
		LocalBroadcastManager.getInstance(appContext).registerReceiver(broadcastReceiver, intentFilter);
	}
}
