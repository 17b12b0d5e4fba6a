/*
 * Subscribes to one Firebase location given by URL and forwards every value change to a callback
 * as an SIFirebaseItem. The constructor builds the reference and the listener and registers the
 * listener at once, and unsubscribe removes it.
 */
package com.zenvatix.screenmeet.session.networking.firebase;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.FirebaseException;
import com.firebase.client.ValueEventListener;

public class SIFirebaseConnector {

    Firebase ref;
    SIFirebaseCallback callback;
    ValueEventListener listener;

    public SIFirebaseConnector(String urlString, final SIFirebaseCallback callback) {

        this.callback = callback;
        // On a new object both ref and listener are still null here, so this call removes nothing.
        unsubscribe();

        if (ref == null) {
            ref =  new Firebase(urlString);
        }

        listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                SIFirebaseItem newItem = null;
                try {
                     newItem = snapshot.getValue(SIFirebaseItem.class);
                } catch (FirebaseException e) {
                    e.printStackTrace();
                }
                // If decoding throws FirebaseException, newItem stays null and the callback still
                // receives that null.
                callback.onDataChanged(newItem);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {}
        };

        ref.addValueEventListener(listener);
    }

    public void unsubscribe() {

        if ((ref != null) && (listener != null)) {
            ref.removeEventListener(listener);
        }
    }
}
