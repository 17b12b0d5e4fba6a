/*
 * Checks how PlanHelper reads a user's plan, subscription and usage to count trial days left and
 * to sort the user into trial, usage-based and day-pass plans. Each user is built by one helper
 * that writes the subscription's expiry as a UTC timestamp offset from the current clock.
 */
package com.zenvatix.screenmeet.session.store.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvatix.screenmeet.model.Plan;
import com.zenvatix.screenmeet.model.Subscription;
import com.zenvatix.screenmeet.model.Usage;
import com.zenvatix.screenmeet.model.User;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PlanHelperTest {

    private static final long HOUR = 3600000L;

    /** A user as the server describes one: a plan, a subscription ending in endsIn ms, meeting credits. */
    private static User user(String period, boolean trial, boolean valid, long endsIn, int credits) {
        // The expiry is written as a UTC timestamp with milliseconds and a literal Z, so
        // PlanHelper has to parse this format.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        User user = new User("ann@example.com", "Ann", "1", "bearer", "ann", 0, null, null, null);
        user.setPlan(new Plan(2L, "pro", "pro", "Pro", period, 9.99, true, true, true, 25, "pro", true, false, trial, 14));
        // endsIn is added to the current time, so a negative value gives an expiry in the past.
        user.setSubscription(new Subscription(3L, 2, "playstore", null, null, null, false, valid, null, null,
                format.format(new Date(System.currentTimeMillis() + endsIn))));
        user.setUsage(new Usage(4L, credits, 3, null, null));
        return user;
    }

    @Test
    public void trialDaysLeftRoundPartDaysUpAndEndedOnesToNoneOrLess() {
        // The results fit rounding the days left up: 14 days less a second gives 14, 36 hours (1.5
        // days) gives 2, 12 hours past gives 0, and 36 hours past (-1.5 days) gives -1.
        assertEquals(14, (int) PlanHelper.countLeftDays(user("trial", true, true, 14 * 24 * HOUR - 1000, 3)));
        assertEquals(2, (int) PlanHelper.countLeftDays(user("trial", true, true, 36 * HOUR, 3)));
        assertEquals(0, (int) PlanHelper.countLeftDays(user("trial", true, true, -12 * HOUR, 3)));
        assertEquals(-1, (int) PlanHelper.countLeftDays(user("trial", true, true, -36 * HOUR, 3)));
        User unknown = user("trial", true, true, HOUR, 3);
        // An expiry that can't be parsed counts as 0 days left.
        unknown.getSubscription().setExpiresOn("soon");
        assertEquals(0, (int) PlanHelper.countLeftDays(unknown));
    }

    @Test
    public void aValidTrialCountsDaysAnInvalidSubscriptionCountsMeetingCreditsAndAPaidPlanNeither() {
        User trial = user("trial", true, true, 24 * HOUR, 3);
        assertTrue(PlanHelper.isPlanTrial(trial) && PlanHelper.isPossibilityToShowLeftDays(trial));
        assertFalse(PlanHelper.isPlanUsageBase(trial));

        // A trial whose subscription is no longer valid becomes usage-based, and its meeting
        // credits come from Usage (2 here).
        User ended = user("trial", true, false, -24 * HOUR, 2);
        assertTrue(PlanHelper.isPlanTrial(ended) && PlanHelper.isPlanUsageBase(ended));
        assertEquals(2, PlanHelper.getMeetingCredits(ended));

        User paid = user("month", false, true, 30 * 24 * HOUR, 0);
        assertFalse(PlanHelper.isPlanTrial(paid) || PlanHelper.isPlanUsageBase(paid) || PlanHelper.isPlanDayPass(paid));
        // A monthly plan whose subscription is invalid and expired is treated as a trial.
        assertTrue(PlanHelper.isPlanTrial(user("month", false, false, -HOUR, 0)));
    }

    @Test
    public void aDayPassHoldsWhileItsSubscriptionIsValid() {
        // A day plan is a day pass only while its subscription is valid.
        assertTrue(PlanHelper.isPlanDayPass(user("day", false, true, 12 * HOUR, 0)));
        assertFalse(PlanHelper.isPlanDayPass(user("day", false, false, -HOUR, 0)));
    }
}
