/*
 * Drives the in-app store from the account tab and checks what the store screens show and what the
 * backend replacement records. The billing helper is given fixed prices and, in one case, an
 * already owned purchase. Each test signs up a fresh user through Host and clicks the account
 * tab's buy button. It waits until the store's price text is filled, then clicks through to the
 * details screen.
 */
package com.zenvatix.screenmeet.activities.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.activities.MeetingActivity;
import com.zenvatix.screenmeet.session.store.billing.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import replacement.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    private Host host;

    @Before
    public void prices() {
        // Runs before the prices are registered, so that prices or owned purchases registered by
        // an earlier test do not carry over into this one.
        IabHelper.resetForTest();
        IabHelper.registerPriceForTest("pro_monthly", "$9.99");
        IabHelper.registerPriceForTest("pro_yearly", "$99.00");
    }

    @Test
    public void accountTabOpensTheStoreWithTheFirstPlansPriceAndItsButtonTheDetails() {
        host = Host.signedUp("Sam Store", "sam@example.com");
        // The plans reach the screen asynchronously, so the test waits until the price text is
        // non-empty; asserting earlier would read an empty text.
        host.click("account_buy_button").until(() -> !host.text("secondPriceTextView").isEmpty());
        host.top(StoreActivity.class);
        assertEquals("GET", BackendServer.method("subscription/getAndroidPlans"));
        assertEquals("$9.99", host.text("secondPriceTextView"));
        host.click("secondBuyButton");
        host.top(StoreDetailsActivity.class);
        assertEquals("Pro Plan", host.text("planTitleTextView"));
        assertEquals("$9.99", host.text("firstPriceTextView"));
        assertEquals("Monthly", host.text("firstPeriod"));
        // The yearly price was registered as "$99.00", but the details screen is expected to show
        // it as "$99".
        assertEquals("$99", host.text("secondPriceTextView"));
        assertEquals("Yearly", host.text("secondPeriod"));
    }

    @Test
    public void anUnpaidPurchaseShowsTheFailureAndChangesNothing() {
        host = Host.signedUp("Una Paid", "una@example.com");
        host.click("account_buy_button").until(() -> !host.text("secondPriceTextView").isEmpty());
        // No owned purchase is registered here, so buying the first (monthly) plan fails.
        host.click("secondBuyButton").click("firstBuyButton");
        assertTrue(host.screen(), host.screen().contains("message: buy failed"));
        host.top(StoreDetailsActivity.class);
        // After the failure the backend user keeps the trial plan and has no order id.
        assertEquals("trial", BackendServer.user("una@example.com").plan.get("canonical_id").asText());
        assertNull(BackendServer.user("una@example.com").orderId);
    }

    @Test
    @Config(qualifiers = "en") // a language without a country: no currency of its own
    public void aRegisteredPurchaseActivatesThePlanAndTheAccountTabShowsIt() {
        // Registered before the purchase flow starts, so the billing helper reports pro_yearly as
        // already bought with order GPA.1; the second buy button on the details screen is the
        // yearly one.
        IabHelper.registerOwnedPurchaseForTest("pro_yearly", "GPA.1", "token-1");
        host = Host.signedUp("Pat Buyer", "pat@example.com");
        host.click("account_buy_button").until(() -> !host.text("secondPriceTextView").isEmpty());
        // The first click opens the details from the store and the second buys the yearly plan;
        // the flow ends once MeetingActivity is on top.
        host.click("secondBuyButton").click("secondBuyButton").until(() -> host.top() instanceof MeetingActivity);
        BackendServer.User user = BackendServer.user("pat@example.com");
        assertEquals("pro_yearly", user.plan.get("canonical_id").asText());
        assertEquals("GPA.1", user.orderId);
        assertEquals("Pro Plan - Yearly", host.text("users_subscription"));
        assertEquals("Manage subscription", host.text("account_buy_button"));
    }
}
