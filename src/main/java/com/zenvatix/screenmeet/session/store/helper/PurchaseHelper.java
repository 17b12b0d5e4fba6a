/*
 * Connects the backend plan catalog with the store billing layer and carries a purchase through to
 * completion. Catalog loading fetches the backend plans, queries store inventory for their SKUs,
 * and saves the merged plans into SIStore before the callback succeeds. A purchase runs the store
 * buy, then activatePlans (an analytics event plus backend activation with SKU, token and order
 * id), then an optional consume, then reLoginUser. That last step broadcasts SUCCESS_BUY and hands
 * the refreshed User to the callback. Each step runs inside the previous step's success callback,
 * so the nesting fixes the order.
 */
package com.zenvatix.screenmeet.session.store.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zenvatix.screenmeet.events.IntentBroadcaster;
import com.zenvatix.screenmeet.model.Plan;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.networking.api.SIAPIManager;
import com.zenvatix.screenmeet.session.networking.api.SIAuthenticationCallback;
import com.zenvatix.screenmeet.session.networking.api.SIAvailablePlansCallback;
import com.zenvatix.screenmeet.session.networking.api.SIBuyPlanCallback;
import com.zenvatix.screenmeet.session.networking.api.SIGooglePlansCallback;
import com.zenvatix.screenmeet.session.networking.api.SISimpleCallback;
import com.zenvatix.screenmeet.session.store.SIStore;
import com.zenvatix.screenmeet.session.store.billing.IabResult;
import com.zenvatix.screenmeet.session.store.billing.Inventory;
import com.zenvatix.screenmeet.session.store.billing.OnInventoryRetrieved;
import com.zenvatix.screenmeet.session.store.billing.OnPurchased;
import com.zenvatix.screenmeet.session.store.billing.Purchase;
import com.zenvatix.screenmeet.session.store.billing.SIInventoryHelper;
import com.zenvatix.screenmeet.session.store.billing.SIPlan;
import com.zenvatix.screenmeet.session.store.billing.SIPurchaseStatus;

import java.util.ArrayList;

public class PurchaseHelper {

    private static final String TAG = PurchaseHelper.class.getName();


    /**
     * The backend's own failure message is dropped; the caller always gets the fixed
     * request-failed text together with the backend status.
     */
    public static void fetchPurchasesFromBackend(final SIGooglePlansCallback callback) {

        SIAPIManager.sharedManager().getAvailablePlans(new SIAvailablePlansCallback() {
            @Override
            public void failure(String message, int status) {
                callback.failure("/GetAvailablePlans request failed", status);
            }

            @Override
            public void success(final ArrayList<Plan> plans) {
                queryGoogleStoreInventory(plans, callback);
            }
        });
    }


    private static void queryGoogleStoreInventory(final ArrayList<Plan> plans, final SIGooglePlansCallback callback) {
        // The same SKU list, built from the backend plans, is passed for both SKU arguments; only
        // a successful result replaces the store's plans, and a failed one reports status 1.
        SIStore.sharedStore().getInventoryAsync(true, SIInventoryHelper.listOfSKUsFromPlans(plans),
                SIInventoryHelper.listOfSKUsFromPlans(plans), new OnInventoryRetrieved() {
                    @Override
                    public void onRetrieved(IabResult result, Inventory inventory) {
                        if (result.isSuccess()) {
                            SIStore.sharedStore().setPlans(SIInventoryHelper.mergePlansInventoryResultIntoPlans(plans, inventory));
                            callback.success(result);
                        } else
                            callback.failure("Google play inventory request failed", 1);
                    }
                });
    }


    /**
     * Buys a plan without replacing another. The context must be an Activity because it is cast
     * for the store flow. On success the purchase token is logged before activation.
     */
    public static void buy(final SIPlan plan, Context context, final SIBuyPlanCallback callback) {

        SIStore.sharedStore().buy(plan.getPlaystoreSKU(), new OnPurchased() {

            @Override
            public void onPurchaseComplete(SIPurchaseStatus status, Purchase purchase) {
                if (status.isSuccess()) {
                    Log.i(TAG, purchase.getToken());
                    activatePlans(plan, purchase, callback);
                } else {
                    Log.e(TAG, "buy failed");
                    callback.failure("buy failed", status.getStatus());
                }

            }
        }, (Activity) context);
    }

    /**
     * Switches from currentPlan to newPlan: the old SKU is looked up from the current plan's
     * canonical id and passed along with the new SKU; unlike the single-plan buy, no token is
     * logged.
     */
    public static void buy(final Plan currentPlan, final SIPlan newPlan, Context context, final SIBuyPlanCallback callback) {

        SIStore.sharedStore().buy(SIInventoryHelper.getSkuByCaninicalId(currentPlan.getCanonicalId()),
                newPlan.getPlaystoreSKU(), new OnPurchased() {

            @Override
            public void onPurchaseComplete(SIPurchaseStatus status, Purchase purchase) {
                if (status.isSuccess()) {
                    activatePlans(newPlan, purchase, callback);
                } else {
                    Log.e(TAG, "buy fail");
                    callback.failure("buy failed", status.getStatus());
                }

            }
        }, (Activity) context);
    }

    /**
     * Runs only after a successful store purchase; the analytics purchase event is logged before
     * backend activation, so it is recorded even if activation then fails.
     */
    private static void activatePlans(final SIPlan plan, final Purchase purchase, final SIBuyPlanCallback callback) {
        SIAnalytic.sharedAnalytic().getFacebook().logPurchased(plan.getPrice(),
                plan.getCurrency(),
                plan.getItemType(),
                plan.getSku());

        SIAPIManager.sharedManager().activateGooglePlayPlan(plan.getSku(), purchase.getToken(), purchase.getOrderId(),
                new SISimpleCallback() {
                    @Override
                    public void failure() {
                        Log.e(TAG, "fail to Activate plans");
                        callback.failure("fail to Activate plans", 1);
                    }

                    @Override
                    public void success() {
                        Log.i(TAG, purchase.getToken());
                        // Consumable plans are consumed so they can be bought again. Re-login
                        // starts right away without waiting for the consume to finish, and a
                        // consume failure is only logged.
                        if (plan.isConsumable()) {
                            SIStore.sharedStore().consume(purchase, new SISimpleCallback() {
                                @Override
                                public void failure() {
                                    Log.e(TAG, "consume fail");
                                }

                                @Override
                                public void success() {
                                    Log.e(TAG, "consume success");

                                }

                            });
                        }
                        reLoginUser(callback);
                    }
                });


    }

    /**
     * Calls signIn with null credentials, broadcasts SUCCESS_BUY and then passes the returned User
     * to the callback; on failure only a log line is written and the purchase callback is never
     * completed.
     */
    private static void reLoginUser(final SIBuyPlanCallback callback) {
        SIAPIManager.sharedManager().signIn(null, null, new SIAuthenticationCallback() {
            @Override
            public void failure(String error, int statusCode) {
                Log.e(TAG, "fail to relogin");
            }

            @Override
            public void success(User user) {
                IntentBroadcaster.send(ProjectionSession.SUCCESS_BUY);
                callback.success(user);
            }
        });
    }
}
