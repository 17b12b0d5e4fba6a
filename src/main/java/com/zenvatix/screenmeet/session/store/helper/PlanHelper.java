/*
 * Derives plan and subscription facts from a User for display and feature gating: plan kind,
 * payment processor, plan name, viewer limit, days until expiry and meeting credits. Every method
 * is a static read with no state of its own. Each returns false or a default (Trial, 5 viewers, 0
 * days, 0 credits) when the user is null or the relevant id is null. Checks test getPlanId,
 * getSubscriptionId or getUsageId before dereferencing getPlan, getSubscription or getUsage, so a
 * non-null id is taken to mean the linked object is present.
 */
package com.zenvatix.screenmeet.session.store.helper;

import com.zenvatix.screenmeet.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PlanHelper {

    public static final String TRIAL = "Trial";
    public static final int DEFAULT_VIEWER_LIMIT = 5;
    public static final int DEFAULT_DAYS_LEFT = 0;
    public static final String STRIPE = "stripe";
    public static final String PLAY_STORE = "playstore";

    public static boolean isGroupPlan(User user) {
        return user != null && user.getPlanId() != null && user.getPlan().getGroup();
    }


    /**
     * True for a user with no plan, a plan flagged as trial, no subscription, or a subscription
     * that is not valid; a null user gives false, not true.
     */
    public static boolean isPlanTrial(User user) {
        return user != null && (user.getPlanId() == null || user.getPlan().getTrial() || user.getSubscriptionId() == null || user
                .getSubscription() == null
                || !user.getSubscription().getIsValid());
    }

    /**
     * A day pass needs a plan whose period is exactly "day", a plan that is active, and a valid
     * subscription.
     */
    public static boolean isPlanDayPass(User user) {
        return user != null && user.getPlanId() != null && user.getPlan().getPeriod().equals("day") && user
                .getPlan()
                .getActive() && user.getSubscriptionId() != null && user.getSubscription().getIsValid();
    }

    public static boolean isPaymentProcessorStripe(User user) {
        return user != null && user.getSubscriptionId() != null && user.getSubscription().getPaymentProcessor().equals(STRIPE);
    }

    public static boolean isPaymentProcessorPlayStore(User user) {
        return user != null && user.getSubscriptionId() != null && user.getSubscription().getPaymentProcessor().equals(PLAY_STORE);
    }

    public static String getPlanName(User user) {
        String planName = TRIAL;
        if (user != null && user.getPlanId() != null && user.getPlan().getName() != null) {
            planName = user.getPlan().getName();
        }
        return planName;
    }

    public static Integer getViewerLimit(User user) {
        Integer viewerLimit = DEFAULT_VIEWER_LIMIT;
        if (user != null && user.getPlanId() != null && user.getPlan().getFeatureViewerLimit() != null) {
            viewerLimit = user.getPlan().getFeatureViewerLimit();
        }
        return viewerLimit;
    }


    /**
     * Returns the whole days left until the subscription's expiresOn. It stays 0 when there is no
     * subscription or expiry date, and also when parsing fails, in which case the stack trace is
     * printed and the default is kept.
     */
    public static Integer countLeftDays(User user) {
        Integer leftDay = DEFAULT_DAYS_LEFT;
        if (user != null && user.getSubscriptionId() != null && user
                .getSubscription()
                .getExpiresOn() != null) {
            try {
                Date expiredDate = convertStringToDate(user.getSubscription().getExpiresOn());
                leftDay = countCeilDaysBetweenTwoDate(System.currentTimeMillis(), expiredDate.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return leftDay;
    }

    /**
     * Parses timestamps that have milliseconds and a literal trailing Z, read as UTC; a new
     * formatter per call means no SimpleDateFormat instance is shared between threads.
     */
    public static Date convertStringToDate(String stringDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.parse(stringDate);
    }

    /**
     * Rounds the millisecond gap up to whole days: 36 hours ahead gives 1.5, so 2; 12 hours past
     * gives -0.5, which ceils to 0; 36 hours past gives -1.
     */
    public static Integer countCeilDaysBetweenTwoDate(long fromCurrentTime, long expiredTime) {
        long timeDifference = expiredTime - fromCurrentTime;
        return (int) Math.ceil((double) timeDifference / 86400000);
    }

    /**
     * Same gap as an unrounded fraction, e.g. 36 hours ahead gives 1.5 and 36 hours past gives
     * -1.5.
     */
    public static double countRealDaysBetweenTwoDate(long fromCurrentTime, long expiredTime) {
        long timeDifference = expiredTime - fromCurrentTime;
        double days = (double) timeDifference / 86400000;
        return days;
    }


    /**
     * Left days are only offered for plans flagged as trial.
     */
    public static boolean isPossibilityToShowLeftDays(User currentUser) {
        return currentUser != null && currentUser.getPlanId() != null && currentUser.getPlan().getTrial();
    }

    /**
     * Check if the subscription model is a usage-base model.
     */
    public static boolean isPlanUsageBase(User currentUser) {
        return currentUser != null && currentUser.getSubscriptionId() != null && !currentUser.getSubscription().getIsValid();
    }

    public static int getMeetingCredits(User currentUser) {
        if (currentUser != null && currentUser.getUsageId() != null) {
            return currentUser.getUsage().getMeetingCredit();
        }

        return 0;
    }

}
