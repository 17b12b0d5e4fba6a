/*
 * Groups broadcast handlers by an owner object so that each owner uses a single local receiver.
 * register adds a callback to its owner's record, merges the callback's actions into the owner's
 * combined filter, and registers that one receiver again through IntentBroadcaster. The receiver
 * then passes each intent to every managed callback whose own filter lists the action.
 * unregisterCallbacks removes the owner's receiver and record together, and the static map is
 * shared by all owners.
 */
package com.zenvatix.screenmeet.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class BroadcastCallback {
	public IntentFilter intentFilter;
	public Object instance;

	/**
	 * Keyed by the sender passed to the constructor, so lookups depend on that object's equals and
	 * hashCode.
	 */
	private static HashMap InstanceHash = new HashMap();

	private static class InstanceCallbacks {
		public IntentFilter combinedIntentFilter = new IntentFilter();
		public ArrayList<BroadcastCallback> managedCallbacks = new ArrayList<BroadcastCallback>();
		public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Iterator<BroadcastCallback> it = managedCallbacks.iterator();
	             while(it.hasNext()){
	            	 BroadcastCallback callback = it.next();
	            	 // Only the action is checked, not categories or data, so a callback runs for
	            	 // any intent whose action its filter lists.
	            	 if (callback.intentFilter.hasAction(action)) {
	            		 callback.onReceive(context, intent);
	            	 }
	             }
			}
		};
	};

	public abstract void onReceive(Context context, Intent intent);

	public BroadcastCallback(IntentFilter filter, Object sender) {
		buildCallback(sender, filter);
	}

	public BroadcastCallback(String filter, Object sender) {
		buildCallback(sender, new IntentFilter(filter));
	}

	private void buildCallback(Object sender, IntentFilter filter) {
		instance = sender;
		intentFilter = filter;
	}

	/**
	 * Does nothing when the owner has no record; a later register starts a fresh record with an
	 * empty combined filter.
	 */
	public static void unregisterCallbacks(Object sender) {
		InstanceCallbacks record = (InstanceCallbacks)InstanceHash.get(sender);
		if (record != null) {
			IntentBroadcaster.unregisterReceiver(record.broadcastReceiver);
			InstanceHash.remove(sender);
		}
	}

	public static void register(BroadcastCallback callback) {
		InstanceCallbacks record = (InstanceCallbacks)InstanceHash.get(callback.instance);

		if (record == null) {
			record = new InstanceCallbacks();
		} else {
			// The receiver is unregistered first so that the register call below leaves one
			// registration that carries the widened combined filter.
			IntentBroadcaster.unregisterReceiver(record.broadcastReceiver);
		}
		// Adding the same callback twice leaves two entries, so it runs twice for each matching
		// intent.
		record.managedCallbacks.add(callback);
		Iterator<String> it = callback.intentFilter.actionsIterator();
		while(it.hasNext()){
			final String action = it.next();
			record.combinedIntentFilter.addAction(action);
		};
		IntentBroadcaster.registerReceiver(record.broadcastReceiver, record.combinedIntentFilter);
		InstanceHash.put(callback.instance, record);
	}
}
