/*
 * Holds a success flag and a status code, both set once in the constructor; SIStore passes it to
 * OnPurchased.
 */
package com.zenvatix.screenmeet.session.store.billing;

public class SIPurchaseStatus {

    int status;
    boolean success;

    public SIPurchaseStatus(boolean success, int status){
        this.success = success;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return success;
    }
}
