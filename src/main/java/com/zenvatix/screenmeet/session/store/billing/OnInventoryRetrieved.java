/*
 * Callback that receives an inventory query's result and the inventory found.
 */
package com.zenvatix.screenmeet.session.store.billing;

public interface OnInventoryRetrieved {
    public void onRetrieved(IabResult result, Inventory inventory);
}
