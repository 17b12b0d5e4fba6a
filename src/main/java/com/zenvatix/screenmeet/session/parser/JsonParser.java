/*
 * Turns server JSON responses into model objects. A login-style response becomes a User whose
 * plan, subscription and usage records are saved through the shared DAO session and linked by the
 * returned row ids, and a statistics object is copied into an existing SIMeetingStatistics. The
 * plan, subscription, usage and statistics helpers copy only keys that are present, so absent keys
 * leave the target's prior values. Those helpers throw JSONException to their caller;
 * parseJsonUser catches it and returns whatever it filled in before the failure.
 */
package com.zenvatix.screenmeet.session.parser;

import com.zenvatix.screenmeet.model.Plan;
import com.zenvatix.screenmeet.model.Subscription;
import com.zenvatix.screenmeet.model.Usage;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.session.meeting.SIMeetingStatistics;
import com.zenvatix.screenmeet.session.networking.api.authtype.SI_AUTH_TYPE;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Reads the nested "user" object, then the sibling "room", "plan", "subscription" and "usage"
     * objects at the top level of the response. email, name, id, reg_medium and bearer are
     * required: a missing one throws, the catch below ends parsing, and the User comes back half
     * filled, for example with email and name set but no bearer and no linked plan.
     */
    public static User parseJsonUser(JSONObject responseObject) {

        User user = new User();
        try {
            // Without a "user" key nothing is read, even if room or plan keys exist, and an empty
            // User is returned.
            if (responseObject.has("user")) {
                JSONObject userObject = (JSONObject) responseObject.get("user");

                user.setEmail(userObject.getString("email"));
                user.setName(userObject.getString("name"));
                user.setId(userObject.getString("id"));
                // The match ignores case, so "GOOGLE" maps to the Google type while any other
                // value, such as "email", maps to the default type.
                if (userObject.getString("reg_medium").equalsIgnoreCase("google")) {
                    user.setAuthType(SI_AUTH_TYPE.SI_AUTH_GOOGLE.getValue());
                } else {
                    user.setAuthType(SI_AUTH_TYPE.SI_AUTH_DEFAULT.getValue());
                }

                if (responseObject.has("room")) {
                    // room_id must be a JSON string here, because the value is cast to String.
                    user.setRoomId((String) (((JSONObject) responseObject.get("room")).get("room_id")));
                }
                // The bearer is read after the room, so a missing bearer still leaves roomId set
                // on the returned User.
                user.setBearer(userObject.getString("bearer"));

                if (responseObject.has("plan")) {
                    JSONObject jsonPlan = (JSONObject) responseObject.get("plan");
                    Plan plan = new Plan();
                    parseJsonPlan(jsonPlan, plan);
                    // insertOrReplace returns the row id, which is stored on the User to link the
                    // plan; a throw while parsing the plan skips this save.
                    long id = SIDaoSession.sharedSession().getPlanDao().insertOrReplace(plan);
                    user.setPlanId(id);
                }

                if (responseObject.has("subscription")) {
                    JSONObject jsonSubscription = (JSONObject) responseObject.get("subscription");
                    Subscription subscription = new Subscription();
                    parseJsonSubscription(jsonSubscription, subscription);
                    long id = SIDaoSession.sharedSession().getSubscriptionDao().insertOrReplace(subscription);
                    user.setSubscriptionId(id);
                }

                if (responseObject.has("usage")) {
                    JSONObject jsonUsage = (JSONObject) responseObject.get("usage");
                    Usage usage = new Usage();
                    parseJsonUsage(jsonUsage, usage);
                    long id = SIDaoSession.sharedSession().getUsageDao().insertOrReplace(usage);
                    user.setUsageId(id);
                }
            }

        } catch (JSONException e) {
            // Every step after the failing one is skipped: if the plan parse throws, no plan,
            // subscription or usage is saved or linked.
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Key names of the usage object, read by parseJsonUsage.
     */
    interface JsonUsage {
        String ID = "id";
        String MEETING_CREDIT = "meeting_credit";
        String MEETING_RESET_MAX = "meeting_reset_max";
        String CREATED_AT = "createdAt";
        String UPDATED_AT = "updatedAt";
    }

    /**
     * Copies each present usage key onto the given Usage; a value of the wrong type, such as a
     * non-numeric meeting_credit, throws JSONException out to the caller.
     */
    private static void parseJsonUsage(JSONObject jsonUsage, Usage usage) throws JSONException {
        if (jsonUsage.has(JsonUsage.ID))
            usage.setId(jsonUsage.getLong(JsonUsage.ID));

        if (jsonUsage.has(JsonUsage.MEETING_CREDIT))
            usage.setMeetingCredit(jsonUsage.getInt(JsonUsage.MEETING_CREDIT));

        if (jsonUsage.has(JsonUsage.MEETING_RESET_MAX))
            usage.setMeetingResetMax(jsonUsage.getInt(JsonUsage.MEETING_RESET_MAX));

        if (jsonUsage.has(JsonUsage.CREATED_AT))
            usage.setCreatedAt(jsonUsage.getString(JsonUsage.CREATED_AT));

        if (jsonUsage.has(JsonUsage.UPDATED_AT))
            usage.setUpdatedAt(jsonUsage.getString(JsonUsage.UPDATED_AT));

    }


    /**
     * Fills the given Plan in place from present keys and returns nothing. A wrong-typed value
     * throws JSONException, leaving the fields set before that key.
     */
    public static void parseJsonPlan(JSONObject jsonPlan, Plan plan) throws JSONException {

        if (jsonPlan.has("canonical_id"))
            plan.setCanonicalId(jsonPlan.getString("canonical_id"));

        if (jsonPlan.has("name"))
            plan.setName(jsonPlan.getString("name"));

        if (jsonPlan.has("plan_period"))
            plan.setPeriod(jsonPlan.getString("plan_period"));

        if (jsonPlan.has("period_price"))
            plan.setPrice(jsonPlan.getDouble("period_price"));

        if (jsonPlan.has("feature_dialin"))
            plan.setFeatureDialin(jsonPlan.getBoolean("feature_dialin"));

        if (jsonPlan.has("feature_android"))
            plan.setFeatureAndroid(jsonPlan.getBoolean("feature_android"));

        if (jsonPlan.has("feature_desktop"))
            plan.setFeatureDesktop(jsonPlan.getBoolean("feature_desktop"));

        if (jsonPlan.has("feature_viewer_limit"))
            plan.setFeatureViewerLimit(jsonPlan.getInt("feature_viewer_limit"));

        if (jsonPlan.has("id"))
            plan.setId(jsonPlan.getLong("id"));

        if (jsonPlan.has("playstore_sku")) {
            // The single playstore_sku value is written to both SKU fields so they hold the same
            // string.
            String sku = jsonPlan.getString("playstore_sku");
            plan.setPlaystoreSKU(sku);
            plan.setSku(sku);
        }

        if (jsonPlan.has("is_active"))
            plan.setActive(jsonPlan.getBoolean("is_active"));

        if (jsonPlan.has("is_group_plan"))
            plan.setGroup(jsonPlan.getBoolean("is_group_plan"));

        if (jsonPlan.has("is_trial"))
            plan.setTrial(jsonPlan.getBoolean("is_trial"));

        if (jsonPlan.has("trial_duration_days"))
            plan.setTrialDurationDays(jsonPlan.getInt("trial_duration_days"));

    }


    /**
     * Fills the given Subscription in place from present keys; a wrong-typed value throws
     * JSONException and leaves earlier fields set.
     */
    public static void parseJsonSubscription(JSONObject jsonSubscription, Subscription subscription) throws JSONException {

        if (jsonSubscription.has("id"))
            subscription.setId(jsonSubscription.getLong("id"));

        if (jsonSubscription.has("plan_id"))
            subscription.setPlanId(jsonSubscription.getInt("plan_id"));

        if (jsonSubscription.has("payment_processor"))
            subscription.setPaymentProcessor(jsonSubscription.getString("payment_processor"));

        if (jsonSubscription.has("processor_customer_id"))
            subscription.setProcessorCustomerId(jsonSubscription.getString("processor_customer_id"));

        if (jsonSubscription.has("processor_subscription_id"))
            subscription.setProcessorSubscriptionId(jsonSubscription.getString("processor_subscription_id"));

        if (jsonSubscription.has("processor_subscription_status"))
            subscription.setProcessorSubscriptionStatus(jsonSubscription.getString("processor_subscription_status"));

        if (jsonSubscription.has("cancel_at_period_end"))
            subscription.setCancelAtPeriodEnd(jsonSubscription.getBoolean("cancel_at_period_end"));

        if (jsonSubscription.has("is_valid"))
            subscription.setIsValid(jsonSubscription.getBoolean("is_valid"));

        if (jsonSubscription.has("invalid_reason"))
            subscription.setInvalidReason(jsonSubscription.getString("invalid_reason"));

        if (jsonSubscription.has("promo_code"))
            subscription.setPromoCode(jsonSubscription.getString("promo_code"));

        if (jsonSubscription.has("expires_on"))
            subscription.setExpiresOn(jsonSubscription.getString("expires_on"));
    }

    /**
     * Copies present statistics keys into the given object; a null jsonObject leaves it unchanged.
     * Keys are hyphenated, as listed in JsonMeetingStatistics.
     */
    public static void parseJsonMeetingStatistics(JSONObject jsonObject, SIMeetingStatistics siMeetingStatistics) throws JSONException {

        if (jsonObject != null) {

            if (jsonObject.has(JsonMeetingStatistics.VIEWER_COUNT))
                siMeetingStatistics.setViewerCount(jsonObject.getInt(JsonMeetingStatistics.VIEWER_COUNT));

            if (jsonObject.has(JsonMeetingStatistics.MAX_JOINED_COUNT))
                siMeetingStatistics.setMaxJoinedCount(jsonObject.getInt(JsonMeetingStatistics.MAX_JOINED_COUNT));

            if (jsonObject.has(JsonMeetingStatistics.DURATION_CONNECTED))
                siMeetingStatistics.setDurationConnected(jsonObject.getInt(JsonMeetingStatistics.DURATION_CONNECTED));

            if (jsonObject.has(JsonMeetingStatistics.TILES_SENT))
                siMeetingStatistics.setTilesSent(jsonObject.getInt(JsonMeetingStatistics.TILES_SENT));

            if (jsonObject.has(JsonMeetingStatistics.DURATION))
                siMeetingStatistics.setDuration(jsonObject.getInt(JsonMeetingStatistics.DURATION));

            if (jsonObject.has(JsonMeetingStatistics.MEETING_SUCCESSFUL))
                siMeetingStatistics.setMeetingSuccessful(jsonObject.getBoolean(JsonMeetingStatistics.MEETING_SUCCESSFUL));


            if (jsonObject.has(JsonMeetingStatistics.BANDWIDTH)) {
                // Bandwidth must be a nested object; in and out are written into the bandwidth
                // holder the statistics object already has.
                JSONObject jsonBandwidth = jsonObject.getJSONObject(JsonMeetingStatistics.BANDWIDTH);
                if (jsonBandwidth != null) {
                    if (jsonBandwidth.has(JsonMeetingStatistics.IN))
                        siMeetingStatistics.getBandwidth().setIn(jsonBandwidth.getInt(JsonMeetingStatistics.IN));

                    if (jsonBandwidth.has(JsonMeetingStatistics.OUT))
                        siMeetingStatistics.getBandwidth().setOut(jsonBandwidth.getInt(JsonMeetingStatistics.OUT));
                }
            }
        }
    }

    /**
     * Hyphenated key names of the meeting statistics object and its nested bandwidth object.
     */
    interface JsonMeetingStatistics {
        String VIEWER_COUNT = "viewer-count";
        String MAX_JOINED_COUNT = "max-joined-count";
        String DURATION_CONNECTED = "duration-connected";
        String TILES_SENT = "tiles-sent";
        String DURATION = "duration";
        String MEETING_SUCCESSFUL = "meeting-successful";
        String BANDWIDTH = "bandwidth";
        String IN = "in";
        String OUT = "out";
    }
}
