/*
 * Receives each item decoded from a Firebase value change; the item may be null.
 */
package com.zenvatix.screenmeet.session.networking.firebase;

public interface SIFirebaseCallback {

    void  onDataChanged(SIFirebaseItem item);
}
