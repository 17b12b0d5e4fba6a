// Stand-in for the Play in-app billing helper: answers unpaid (nothing owned, every purchase flow cancelled) unless a test registers otherwise.
package com.zenvatix.screenmeet.session.store.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.screenmeet.session.networking.api.SISimpleCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final String ITEM_TYPE_SUBS = "subs";

    // Set only by the *ForTest methods below.
    private static final Map<String, Purchase> ownedPurchases = new HashMap<>();
    private static final Map<String, String> prices = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * The context and key are ignored, whereas the Play billing sample's helper keeps the key to
     * check purchase signatures; no signature is checked here.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the account owns sku, and a purchase flow for sku ends with this purchase. */
    public static synchronized void registerOwnedPurchaseForTest(String sku, String orderId, String token) {
        ownedPurchases.put(sku, new Purchase(sku, orderId, token));
    }

    /** For tests only: the store shows this price for sku. */
    public static synchronized void registerPriceForTest(String sku, String price) {
        prices.put(sku, price);
    }

    /** For tests only: back to unpaid, with no prices. */
    public static synchronized void resetForTest() {
        ownedPurchases.clear();
        prices.clear();
    }

    /**
     * Setup is reported as successful without binding to the Play billing service, which the
     * sample helper does and which can fail where that service is missing.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener) {
        finishPurchaseFlow(sku, listener);
    }

    public void launchSubscriptionReplaceFlow(Activity activity, String currentSku, String newSku, int requestCode,
                                              OnIabPurchaseFinishedListener listener) {
        finishPurchaseFlow(newSku, listener);
    }

    private void finishPurchaseFlow(String sku, final OnIabPurchaseFinishedListener listener) {
        final Purchase purchase;
        synchronized (IabHelper.class) {
            purchase = ownedPurchases.get(sku);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                }
            }
        });
    }

    /**
     * No purchase screen is ever started, so no activity result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consume(Purchase purchase, final SISimpleCallback callback) throws IabException {
        if (purchase == null) {
            throw new IabException("Nothing to consume");
        }
        final boolean owned;
        synchronized (IabHelper.class) {
            owned = ownedPurchases.remove(purchase.getSku()) != null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (owned) {
                    callback.success();
                } else {
                    callback.failure();
                }
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (Purchase purchase : ownedPurchases.values()) {
                inventory.purchases.put(purchase.getSku(), purchase);
            }
            if (querySkuDetails) {
                addPrices(inventory, moreItemSkus);
                addPrices(inventory, moreSubsSkus);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    private static void addPrices(Inventory inventory, List<String> skus) {
        if (skus != null) {
            for (String sku : skus) {
                if (prices.containsKey(sku)) {
                    inventory.skuDetails.put(sku, new SkuDetails(prices.get(sku)));
                }
            }
        }
    }
}
