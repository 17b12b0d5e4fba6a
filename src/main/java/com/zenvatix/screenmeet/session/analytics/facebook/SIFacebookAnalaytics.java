/*
 * Wraps the Facebook app events logger for the session's analytics. The constructor initializes
 * the SDK, activates app event tracking, creates a logger and stores the device locale. Each log
 * method then sends one named event through that logger. Purchases also carry a parameter bundle
 * and a price, with the currency taken from the stored locale.
 */
package com.zenvatix.screenmeet.session.analytics.facebook;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Currency;
import java.util.Locale;

public class SIFacebookAnalaytics {

    private AppEventsLogger logger;
    Locale locale;

    public SIFacebookAnalaytics(Context context, Application application) {
        FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp(application);
        logger = AppEventsLogger.newLogger(context);
        // The locale is read once here, so a locale change after construction does not change the
        // currency of later purchases.
        locale = context.getResources().getConfiguration().locale;
    }

    public void logRegistration() {
        // Each log method does nothing while logger is null.
        if (logger != null) {
            logger.logEvent("fb_mobile_complete_registration");
        }
    }
    public void logMeetingStart() {
        if (logger != null) {
            logger.logEvent("MEETING_START");
        }
    }

    public void logMeetingSuccess() {
        if (logger != null) {
            logger.logEvent("MEETING_SUCCESS");
        }
    }

    public void logInviteSend() {
        if (logger != null) {
            logger.logEvent("INVITE_SENT");
        }
    }

    public void inviteAttend() {

    }

    public void logPurchased(double price, String stringCurrency, String productType, String sku) {
        if (logger != null) {
            Bundle params = new Bundle();
            // DECIMAL64 rounds the double to 16 significant digits, so 4.99 becomes
            // 4.990000000000000 rather than the longer expansion of its binary value.
            BigDecimal priceDecimal = new BigDecimal(price, MathContext.DECIMAL64);
            params.putString("fb_content_type", productType);
            params.putString("fb_content_id", sku);
            params.putString("stringcurrency", stringCurrency);
            // The logged currency comes from the locale, not from stringCurrency, which is only
            // sent as a plain parameter. A locale without a supported country has no currency,
            // and the purchase is then not logged.
            try {
                Currency currency = Currency.getInstance(locale);
                logger.logPurchase(priceDecimal, currency, params);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
