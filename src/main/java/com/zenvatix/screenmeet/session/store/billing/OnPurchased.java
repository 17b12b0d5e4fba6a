/*
 * Receives SIStore's purchase outcome: a status and the purchase, which may be null.
 */
package com.zenvatix.screenmeet.session.store.billing;

public interface OnPurchased {
    public void onPurchaseComplete(SIPurchaseStatus result, Purchase purchase);

}
