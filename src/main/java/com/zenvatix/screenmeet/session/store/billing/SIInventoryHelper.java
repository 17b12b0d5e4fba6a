/*
 * Static helpers that link server plans to the billing inventory. They collect Play Store SKUs for
 * a query and merge the query's purchases and prices into SIPlan copies. They also pick the
 * purchased plan not yet marked active, and look up a SKU by canonical id in the plan list held by
 * SIStore.
 */
package com.zenvatix.screenmeet.session.store.billing;

import com.zenvatix.screenmeet.model.Plan;
import com.zenvatix.screenmeet.session.store.SIStore;

import java.util.ArrayList;
import java.util.List;

public class SIInventoryHelper {

    /**
     * Keeps the input order, and passes any null or duplicate SKU through as given.
     */
    public static ArrayList<String> listOfSKUsFromPlans(List<Plan> plans){

        ArrayList<String> skus = new ArrayList<String>();

        for (Plan plan : plans) {
            skus.add(plan.getPlaystoreSKU());
        }

        return skus;

    }

    public static ArrayList<SIPlan> mergePlansInventoryResultIntoPlans(List<Plan> plans, Inventory inventory) {

        ArrayList<SIPlan> completePlans = new ArrayList<SIPlan>();

        for (Plan plan : plans) {

            SIPlan completePlan = new SIPlan(plan);

            SkuDetails details = inventory.getSkuDetails(plan.getPlaystoreSKU());
            Purchase purchase = inventory.getPurchase(plan.getPlaystoreSKU());

            // Purchase fields are copied only when the inventory holds a purchase for this SKU;
            // otherwise the plan keeps the constructor defaults, including purchase state -1.
            if(purchase != null){
                completePlan.setItemType(purchase.getItemType());
                completePlan.setOrderId(purchase.getOrderId());
                completePlan.setPurchaseTime(purchase.getPurchaseTime());
                completePlan.setSignature(purchase.getSignature());
                completePlan.setPurchaseState(purchase.getPurchaseState());
                completePlan.setPurchaseToken(purchase.getToken());
            }

            if(details != null){
                completePlan.setLocalPrice(details.getPrice());
            }

           // A plan whose sku is exactly "default" is built but left out of the result.
           if(!(completePlan.getSku().equals("default"))) {
                completePlans.add(completePlan);
            }

        }


        return completePlans;
    }

    public static SIPlan getPlanThatNeedToBeActivated(List<SIPlan> plans, Inventory inventory){

        SIPlan plan_ = null;

        // Returns the first plan in list order that the inventory shows as purchased while its
        // active flag is false, or null if there is none.
        for (SIPlan plan : plans) {
            Purchase purchase = inventory.getPurchase(plan.getPlaystoreSKU());
            if(purchase != null){
                if(!plan.getActive()) {
                    plan_ = plan;
                    break;
                }
            }
        }

        return plan_;

    }
    public static String getSkuByCaninicalId(String canonicalId) {

        String subsSkuName = "";

        ArrayList<SIPlan> completePlans = SIStore.sharedStore().getPlans();

        // The first matching plan wins; when no canonical id matches, the empty string set above
        // is returned.
        for (SIPlan plan : completePlans) {

            if(plan.getCanonicalId().equals(canonicalId)){
                subsSkuName = plan.getSku();
                break;
            }

        }

        return subsSkuName;

    }


}
