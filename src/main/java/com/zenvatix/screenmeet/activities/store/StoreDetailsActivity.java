/*
 * Details screen that shows a monthly and a yearly plan side by side, each with its own price,
 * period label and buy button. Plans normally arrive as Parcelable extras from StoreActivity. If
 * neither is present, they are fetched from the backend and taken from the store's first two
 * entries. setUpPlans binds whichever plans exist and then checks the stored user's plan, signing
 * in again when it is missing. A SUCCESS_BUY broadcast dismisses the purchase progress dialog and
 * closes the screen.
 */
package com.zenvatix.screenmeet.activities.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.helpers.DialogHelper;
import com.zenvatix.screenmeet.events.BroadcastCallback;
import com.zenvatix.screenmeet.model.Plan;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.session.networking.api.SIAPIManager;
import com.zenvatix.screenmeet.session.networking.api.SIAuthenticationCallback;
import com.zenvatix.screenmeet.session.networking.api.SIGooglePlansCallback;
import com.zenvatix.screenmeet.session.networking.helper.ConnectionHelper;
import com.zenvatix.screenmeet.session.store.SIStore;
import com.zenvatix.screenmeet.session.store.billing.IabResult;
import com.zenvatix.screenmeet.session.store.billing.SIPlan;
import com.zenvatix.screenmeet.session.store.helper.PurchaseHelper;

import java.util.ArrayList;

public class StoreDetailsActivity extends ParentStoreActivity {

    TextView planTitleTextView;
    TextView monthPriceTV;
    TextView yearPriceTV;

    Button monthPlanBuyBtn;
    Button yearPlanBuyBtn;

    TextView monthPeriodTV;
    TextView yearPeriodTV;

    ProgressBar firstProgress;
    ProgressBar secondProgress;

    ImageView planIcon;

    /**
     * Either may be null. Each one drives its own column in setUpPlans, so a missing plan just
     * leaves that column unbound.
     */
    SIPlan monthPlan;
    SIPlan yearPlan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_subscription);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        setActionBarSettings();

        planTitleTextView = (TextView) findViewById(R.id.planTitleTextView);
        monthPriceTV = (TextView) findViewById(R.id.firstPriceTextView);
        yearPriceTV = (TextView) findViewById(R.id.secondPriceTextView);

        monthPlanBuyBtn = (Button) findViewById(R.id.firstBuyButton);
        yearPlanBuyBtn = (Button) findViewById(R.id.secondBuyButton);

        monthPeriodTV = (TextView) findViewById(R.id.firstPeriod);
        yearPeriodTV = (TextView) findViewById(R.id.secondPeriod);

        firstProgress = (ProgressBar) findViewById(R.id.progressFirst);
        secondProgress = (ProgressBar) findViewById(R.id.progressSecond);
        planIcon = (ImageView) findViewById(R.id.planIcon);
        // Both price spinners appear before any plan is known and are hidden at the end of
        // setUpPlans.
        showPriceProgress();
        Bundle extras = getIntent().getExtras();

        // MONTH_EXTRA and YEAR_EXTRA come from ParentStoreActivity, the same keys StoreActivity
        // writes. setUpPlans runs here even if only one extra is present. It also runs again after
        // a fetch, which simply rebinds the views.
        if(extras != null) {
            monthPlan = extras.getParcelable(MONTH_EXTRA);
            yearPlan = extras.getParcelable(YEAR_EXTRA);

            setUpPlans();

        }

        // The backend is queried only when neither plan came in the intent. With one plan present,
        // the other column stays empty.
        if(monthPlan == null && yearPlan == null) {
            fetchPurchasesFromBackend();
        }


        // A purchase started from this screen left progressDialog open. The dialog is closed here
        // before finishing, since ParentStoreActivity's success callback does not close it.
        BroadcastCallback.register(
                new BroadcastCallback(ProjectionSession.SUCCESS_BUY, this) {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        DialogHelper.dismissProgressDialog(progressDialog);
                        finish();
                    }
                }
        );

    }

    private void fetchPurchasesFromBackend() {
        if (ConnectionHelper.isConnectedToInternet(StoreDetailsActivity.this)) {
            PurchaseHelper.fetchPurchasesFromBackend(new SIGooglePlansCallback() {
                @Override
                public void failure(String message, int statusCode) {
                    DialogHelper.showSimpleDialog(message, StoreDetailsActivity.this);
                }

                @Override
                public void success(IabResult result) {
                    if (result.isSuccess()) {
                        ArrayList<SIPlan> plans = SIStore.sharedStore().getPlans();
                        // Index 0 is treated as the monthly plan and index 1 as the yearly plan.
                        // The list must hold at least two entries here, since nothing checks its
                        // size before these reads.
                        monthPlan = plans.get(0);
                        yearPlan= plans.get(1);
                        setUpPlans();
                    }
                }
            });
        } else {
            DialogHelper.showNoInternetConnectionDialog(StoreDetailsActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A progress dialog still open when the activity is destroyed is closed here, so it does
        // not outlive its window.
        DialogHelper.dismissProgressDialog(progressDialog);
        BroadcastCallback.unregisterCallbacks(this);
    }

    private void setUpPlans() {

        if(monthPlan != null) {

            // A null name falls back to an empty string. For example, a name of "Pro" gives "Pro
            // Plan", while a null name gives " Plan".
            String title = (monthPlan.getName() == null ? "" : monthPlan.getName()) + " Plan";
            planTitleTextView.setText(title);
            monthPriceTV.setText(monthPlan.getLocalPrice());
            monthPeriodTV.setText(getResources().getString(R.string.subscrip_monthly_period_label));
            monthPlanBuyBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "click", "BtnChooseTermMonthly", false));
                    buy(monthPlan);
                }
            });

            setPlanIcon();
        }

        if(yearPlan != null) {
            yearPriceTV.setText(yearPlan.getLocalPrice());
            yearPeriodTV.setText(getResources().getString(R.string.subscrip_yearly_period_label));
            yearPlanBuyBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "click", "BtnChooseTermAnnual", false));
                    buy(yearPlan);
                }
            });
        }

        // This reads the locally stored user, so getUser() must return a user here. When that user
        // has no plan, a fresh sign-in is attempted instead.
        Plan userPlan = SIDaoSession.sharedSession().getUser().getPlan();
        if(userPlan != null) {
            updateUIWithUsersPlan(userPlan);
        } else {

            reloginUserToGetPlan();


        }

        hidePriceProgress();
    }


    private void reloginUserToGetPlan() {
        Log.w(TAG, "relogin user because of plan null");
        // Null credentials are passed to signIn to re-authenticate the current session. A success
        // that still carries no plan is logged, and the UI is left as it is.
        SIAPIManager.sharedManager().signIn(null, null, new SIAuthenticationCallback() {

            @Override
            public void success(User u) {

                if(u != null && u.getPlan() != null) {
                    updateUIWithUsersPlan(u.getPlan());
                } else {
                    Log.e(TAG, "plan still null");
                }
            }

            @Override
            public void failure(String message, int statusCode) {
                Log.e(TAG, "fail to relogin");
            }
        });
    }

    private void setPlanIcon() {
        planIcon.setImageDrawable(getDrawable(R.drawable.mobile_icon));
    }

    @Override
    protected void updateUIWithUsersPlan(Plan plan) {
    }

    private void showPriceProgress() {
        firstProgress.setVisibility(View.VISIBLE);
        secondProgress.setVisibility(View.VISIBLE);
    }

    private void hidePriceProgress() {
        firstProgress.setVisibility(View.GONE);
        secondProgress.setVisibility(View.GONE);
    }

}
