/*
 * First store screen: it loads the available plans, shows the price of the first one and opens
 * StoreDetailsActivity with the first two plans when the buy button is pressed. In onCreate it
 * shows a spinner and requests plans from the backend. A successful result copies the store's plan
 * list into completePlans and runs setupPlans, which binds the button and hides the spinner. A
 * SUCCESS_BUY broadcast closes the screen; the callback is unregistered in onDestroy.
 */
package com.zenvatix.screenmeet.activities.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.helpers.DialogHelper;
import com.zenvatix.screenmeet.events.BroadcastCallback;
import com.zenvatix.screenmeet.model.Plan;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;
import com.zenvatix.screenmeet.session.networking.api.SIGooglePlansCallback;
import com.zenvatix.screenmeet.session.networking.helper.ConnectionHelper;
import com.zenvatix.screenmeet.session.store.SIStore;
import com.zenvatix.screenmeet.session.store.billing.IabResult;
import com.zenvatix.screenmeet.session.store.billing.SIPlan;
import com.zenvatix.screenmeet.session.store.helper.PurchaseHelper;
import com.zenvatix.screenmeet.utilities.googlework.SIIntentResolver;

import java.util.ArrayList;

public class StoreActivity extends ParentStoreActivity {
    private static final String TAG = StoreActivity.class.getName();

    private Button mBuyBtn;
    private TextView mPriceTV;

	private ProgressBar mProgress;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);


        // The toolbar must become the support action bar before setActionBarSettings, which reads
        // it through getSupportActionBar().
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        setActionBarSettings();




        mPriceTV = (TextView) findViewById(R.id.secondPriceTextView);

        mBuyBtn = (Button) findViewById(R.id.secondBuyButton);

		mProgress = (ProgressBar) findViewById(R.id.progressSecond);

        // This closes the store once any purchase succeeds, including one completed on the details
        // screen. That screen sends the same SUCCESS_BUY event.
        BroadcastCallback.register(
                new BroadcastCallback(ProjectionSession.SUCCESS_BUY, this) {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        finish();
                    }
                }
        );

		// mProgress is looked up above, so this call has to come after the findViewById calls.
		showPriceProgress();
		fetchPurchasesFromBackend();
	}

    /**
     * The month and year plans travel as Parcelable extras under the keys StoreDetailsActivity
     * reads in onCreate. The intent is sent only if some activity can handle it.
     */
    private void showDetailPage(SIPlan monthPlan, SIPlan yearPlan) {
        Intent intent = new Intent(this, StoreDetailsActivity.class);
        intent.putExtra(StoreDetailsActivity.MONTH_EXTRA, monthPlan);
        intent.putExtra(StoreDetailsActivity.YEAR_EXTRA, yearPlan);

        new SIIntentResolver().sendIntentIfItCanBeHandled(intent, this);
    }


    private void fetchPurchasesFromBackend() {
		if (ConnectionHelper.isConnectedToInternet(StoreActivity.this)) {
			PurchaseHelper.fetchPurchasesFromBackend(new SIGooglePlansCallback() {
				@Override
				public void failure(String message, int statusCode) {
					DialogHelper.showSimpleDialog(message, StoreActivity.this);
				}

				@Override
				public void success(IabResult result) {
					// A callback whose result is not a success leaves completePlans and the screen
					// unchanged. The failure callback only shows the message in a dialog.
					if (result.isSuccess()) {
                        completePlans = SIStore.sharedStore().getPlans();
                        setupPlans();
					}
				}
			});
		} else {
			DialogHelper.showNoInternetConnectionDialog(StoreActivity.this);
		}
	}

	@Override
	protected void updateUIWithUsersPlan(Plan plan) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SIStore store = SIStore.sharedStore();

		// Pass on the activity result to the SDK for handling
		if (!store.mHelper.handleActivityResult(requestCode,
				resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BroadcastCallback.unregisterCallbacks(this);
    }

    /**
     * The button is bound only when at least two plans exist, because the click handler reads
     * indexes 0 and 1. With zero or one plan, the spinner is hidden and the button keeps no
     * listener.
     */
    private void setupPlans() {
        if(completePlans != null && !completePlans.isEmpty()) {
            if(completePlans.size() >= 2) {

                setUpAnnualPlan();
            }
        }

        hidePriceProgress();
    }

    /**
     * Filled only by a successful fetch and read by setupPlans and the buy click handler. It stays
     * null until then.
     */
    ArrayList<SIPlan> completePlans;


    /**
     * Index 0 supplies the displayed price and is sent as the month plan; index 1 is sent as the
     * year plan. The click also records a UX analytics event before opening the details screen.
     */
    private void setUpAnnualPlan() {
        mPriceTV.setText(completePlans.get(0).getLocalPrice());

        mBuyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "click", "BtnChooseBasicPlan", false));
                showDetailPage(completePlans.get(0), completePlans.get(1));
            }
        });

    }



	
	private void showPriceProgress() {
		mProgress.setVisibility(View.VISIBLE);
	}
	
	private void hidePriceProgress() {
		mProgress.setVisibility(View.GONE);
	}

}
