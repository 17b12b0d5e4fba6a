// Stand-in for a Play billing purchase; only a test registers one (IabHelper.registerOwnedPurchaseForTest).
package com.zenvatix.screenmeet.session.store.billing;

public class Purchase {

    private final String sku;
    private final String orderId;
    private final String token;
    private final long purchaseTime = System.currentTimeMillis();

    Purchase(String sku, String orderId, String token) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
    }

    String getSku() {
        return sku;
    }

    public String getItemType() {
        return IabHelper.ITEM_TYPE_SUBS;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Always empty here; the billing helper's Purchase returns Play's signature for the purchase.
     */
    public String getSignature() {
        return "";
    }

    /** 0: purchased. */
    public int getPurchaseState() {
        return 0;
    }

    public String getToken() {
        return token;
    }
}
