/*
 * Wraps one shared IabHelper for subscription billing: init creates it and starts setup, the buy
 * methods launch a new or replacing subscription flow, and getInventoryAsync queries owned items
 * and SKU details. Each request saves its caller's callback in a field. A single long-lived
 * listener reads that field when the helper answers, so each result goes to the callback saved
 * most recently. init must run first: without it the buy methods report a failure status, while
 * consume and getInventoryAsync call the helper directly.
 */
package com.zenvatix.screenmeet.session.store;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.session.networking.api.SISimpleCallback;
import com.zenvatix.screenmeet.session.store.billing.IabException;
import com.zenvatix.screenmeet.session.store.billing.IabHelper;
import com.zenvatix.screenmeet.session.store.billing.IabResult;
import com.zenvatix.screenmeet.session.store.billing.Inventory;
import com.zenvatix.screenmeet.session.store.billing.OnInventoryRetrieved;
import com.zenvatix.screenmeet.session.store.billing.OnPurchased;
import com.zenvatix.screenmeet.session.store.billing.Purchase;
import com.zenvatix.screenmeet.session.store.billing.SIPlan;
import com.zenvatix.screenmeet.session.store.billing.SIPurchaseStatus;

import java.util.ArrayList;

public class SIStore {

    public IabHelper mHelper;
    private ArrayList<SIPlan> plans;
    private OnPurchased purchased;
    private OnInventoryRetrieved inventoryRetrieved;
    private String SUBSCRIPTION_SKU;
    /**
     * These codes are compared with the helper's response in the purchase listener; -111 is
     * reported by the buy methods when init has not run.
     */
    private int STATUS_BILLING_ENGINE_NOT_SET_UP = -111;
    private int STATUS_PURCHASE_ALREADY_OWNED = 7;
    private static SIStore instance;
    private int STATUS_SUBSCRIPTION_CANCELLED = -1005;

    public SIStore() {
    }

    /**
     * Creates the single instance on first use; synchronized so two threads calling at once cannot
     * each create one.
     */
    public static synchronized SIStore sharedStore() {
        if (instance == null) {
            instance = new SIStore();
        }
        return instance;
    }

    public void init(Context context) {

        String base64EncodedPublicKey = context.getResources().getString(R.string.BASE64_PUBLIC_BILLING_KEY);
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(context, base64EncodedPublicKey);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result)
            {
                // The outcome is only logged and not stored, so a non-null mHelper does not show
                // that setup succeeded.
                if (!result.isSuccess()) {
                    Log.d("Billing", "In-app Billing setup failed: " + result);
                } else {
                    Log.d("Billing", "In-app Billing is set up OK");
                }
            }
        });
    }

    /**
     * Saves the callback and SKU in shared fields that the purchase listener reads, so a flow's
     * result goes to whichever callback was saved most recently.
     */
    public void buy(String sku, OnPurchased purchased, Activity activityInstance) {

        this.purchased = purchased;
        this.SUBSCRIPTION_SKU = sku;

        if (mHelper != null) {

            mHelper.launchSubscriptionPurchaseFlow(activityInstance, this.SUBSCRIPTION_SKU, 10001,
                    mPurchaseFinishedListener);

        } else {
            // Without init the failure is delivered at once on the calling thread, with status
            // -111 and a null purchase.
            purchased.onPurchaseComplete(new SIPurchaseStatus(false, STATUS_BILLING_ENGINE_NOT_SET_UP),null);
        }
    }

    /**
     * An IabException is only printed, so the caller gets no error from this method itself.
     */
    public void consume(Purchase purchase, SISimpleCallback callback) {
        try {
            mHelper.consume(purchase, callback);
        } catch (IabException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the single-SKU buy, but asks the helper to replace currentSku with newSku, and newSku
     * becomes the saved SKU.
     */
    public void buy(String currentSku, String newSku, OnPurchased purchased, Activity activityInstance) {

        this.purchased = purchased;
        this.SUBSCRIPTION_SKU = newSku;

        if (mHelper != null) {
            mHelper.launchSubscriptionReplaceFlow(activityInstance, currentSku, newSku, 10001,
                    mPurchaseFinishedListener);
        } else {
            purchased.onPurchaseComplete(new SIPurchaseStatus(false, STATUS_BILLING_ENGINE_NOT_SET_UP),null);
        }
    }


    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            int responseCode = result.getResponse();

            if(responseCode == STATUS_SUBSCRIPTION_CANCELLED){
            }

            // Code 7 counts as success even when no purchase came back; any other code succeeds
            // only when a purchase is present. Example: code 7 with a null purchase gives (true,
            // 7); another code with a null purchase gives (false, that code).
            if (responseCode == STATUS_PURCHASE_ALREADY_OWNED) {
                purchased.onPurchaseComplete(new SIPurchaseStatus(true, responseCode),purchase);
            }else {
                if (purchase != null) {
                    purchased.onPurchaseComplete(new SIPurchaseStatus(true, responseCode),purchase);
                } else {
                    purchased.onPurchaseComplete(new SIPurchaseStatus(false, responseCode),purchase);
                }
            }
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Passes the result through unchanged to the callback saved by the latest
        // getInventoryAsync call.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            inventoryRetrieved.onRetrieved(result, inventory);
        }
    };

    public void getInventoryAsync(boolean querySkuDetails, ArrayList<String> moreSkus, ArrayList<String> moreSubsSkus, OnInventoryRetrieved inventoryRetrieved) {
        // The callback is saved before the query starts because the shared listener reads this
        // field when the answer arrives.
        this.inventoryRetrieved = inventoryRetrieved;
        mHelper.queryInventoryAsync(querySkuDetails, moreSkus, moreSubsSkus, mInventoryListener);
    }

    public ArrayList<SIPlan> getPlans() {
        return plans;
    }

    /**
     * Keeps the given list itself; SIInventoryHelper.getSkuByCaninicalId reads it through
     * sharedStore.
     */
    public void setPlans(ArrayList<SIPlan> plans) {
        this.plans = plans;
    }
}
