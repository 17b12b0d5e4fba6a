// Stand-in for Play billing's product details: a product's price as shown.
package com.zenvatix.screenmeet.session.store.billing;

public class SkuDetails {

    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
