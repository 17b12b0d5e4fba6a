/*
 * Base screen for the subscription store: shared action-bar setup, purchase flows and forwarding
 * of billing results. Each buy variant checks connectivity and shows a progress dialog. It then
 * hands the purchase to PurchaseHelper, whose callback either reports the failure or passes the
 * user's new plan to the subclass through updateUIWithUsersPlan. onActivityResult lets the store's
 * billing helper consume purchase results first. updateButtonStyle binds a button to one of the
 * two buy variants.
 */
package com.zenvatix.screenmeet.activities.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.helpers.DialogHelper;
import com.zenvatix.screenmeet.events.IntentBroadcaster;
import com.zenvatix.screenmeet.model.Plan;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.networking.api.SIAPIManager;
import com.zenvatix.screenmeet.session.networking.api.SIAuthenticationCallback;
import com.zenvatix.screenmeet.session.networking.api.SIBuyPlanCallback;
import com.zenvatix.screenmeet.session.networking.helper.ConnectionHelper;
import com.zenvatix.screenmeet.session.store.SIStore;
import com.zenvatix.screenmeet.session.store.billing.SIPlan;
import com.zenvatix.screenmeet.session.store.helper.PurchaseHelper;

public abstract class ParentStoreActivity extends AppCompatActivity {
	public static String TAG = ParentStoreActivity.class.getName();
	public static final String MONTH_EXTRA = "month";
	public static final String YEAR_EXTRA = "year";
	
	/**
	 * Set by whichever buy call ran last and shared with subclasses. StoreDetailsActivity
	 * dismisses it when the purchase broadcast arrives and in onDestroy; the failure callbacks
	 * here dismiss it as well.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * getSupportActionBar() only returns a bar after setSupportActionBar has run. For that reason
	 * both subclasses call this right after installing their toolbar.
	 */
	public void setActionBarSettings() {


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.drawable.ic_projection_active);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
	}


	/**
	 * These values line up with the case labels in updateButtonStyle: -1, 0, 1 and 2.
	 */
	public static interface ButtonStyle {
		public static final int DISABLE = -1;
		public static final int STANDARD = 0;
		public static final int DOWNGRADE = 1;
		public static final int UPGRADE = 2;

	}

	/**
	 * Buys a plan without passing the current plan. With no connection, only the no-internet
	 * dialog appears and PurchaseHelper is never called. The success callback does not dismiss the
	 * progress dialog; that is left to the subclass.
	 */
	public void buy(final SIPlan newPlan) {
		if (ConnectionHelper.isConnectedToInternet(ParentStoreActivity.this)) {
            // Showing a dialog on a finishing activity would attach it to a closing window, so the
            // dialog is skipped then and progressDialog keeps its previous value.
            if (!isFinishing()) {
                progressDialog = DialogHelper.showSimpleProgressDialog(ParentStoreActivity.this, "", "");
            }

			PurchaseHelper.buy(newPlan, ParentStoreActivity.this, new SIBuyPlanCallback() {
				@Override
				public void failure(String message, int statusCode) {
					DialogHelper.showSimpleDialog(message, ParentStoreActivity.this);
					DialogHelper.dismissProgressDialog(progressDialog);
				}

				@Override
				public void success(User user) {
					updateUIWithUsersPlan(user.getPlan());
				}
			});
		} else {
            DialogHelper.showNoInternetConnectionDialog(ParentStoreActivity.this);
        }

	}

	/**
	 * Same flow as the single-plan buy, except the user's current plan is also passed to
	 * PurchaseHelper alongside the plan being bought.
	 */
	public void buy(final Plan currentPlan, final SIPlan newPlan) {
		if (ConnectionHelper.isConnectedToInternet(ParentStoreActivity.this)) {
            if (!isFinishing()) {
                progressDialog = DialogHelper.showSimpleProgressDialog(ParentStoreActivity.this, "", "");
            }

			PurchaseHelper.buy(currentPlan, newPlan, ParentStoreActivity.this, new SIBuyPlanCallback() {
				@Override
				public void failure(String message, int statusCode) {
					DialogHelper.showSimpleDialog(message, ParentStoreActivity.this);
					DialogHelper.dismissProgressDialog(progressDialog);
				}

				@Override
				public void success(User user) {
					updateUIWithUsersPlan(user.getPlan());
				}
			});
		} else {
            DialogHelper.showNoInternetConnectionDialog(ParentStoreActivity.this);
        }

	}
	/**
	 * The billing helper gets the first chance at every result. Only results it reports as not
	 * handled reach the default activity handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SIStore store = SIStore.sharedStore();
		// Pass on the activity result to the SDK for handling
		if (!store.mHelper.handleActivityResult(requestCode,
				resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	/**
	 * Signs in again with null credentials to refresh the user. On success it broadcasts
	 * SUCCESS_BUY and then refreshes the UI from the returned plan. A failure is only logged.
	 */
	private void reloginUser() {
		
		// reload user object
		SIAPIManager.sharedManager().signIn(null, null, new SIAuthenticationCallback() {
			
			@Override
			public void success(User u) {

				IntentBroadcaster.send(ProjectionSession.SUCCESS_BUY);
				updateUIWithUsersPlan(u.getPlan());

			}

			@Override
			public void failure(String message, int statusCode) {
				Log.e(TAG, "fail to relogin");
			}
		});
	}
	
	/**
	 * The switch value picks which buy overload a click triggers. Cases 1, 2 and -1 pass both the
	 * user's plan and the button's plan; case 0 passes only the button's plan. Case 1 also
	 * re-enables the button.
	 */
	protected void updateButtonStyle(Button button, final SIPlan buttonPlan, final Plan userPlan) {
		int coef = 0;
		
		switch(coef) {
		case 1:
			button.setEnabled(true);
			button.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buy(userPlan, buttonPlan);
				}
			});
			break;
		case 2:
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buy(userPlan, buttonPlan);

				}
			});
			break;
		case 0:
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buy(buttonPlan);

				}
			});
			break;
		case -1:
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buy(userPlan, buttonPlan);
				}
			});
			break;
		default:
			break;
		}
	}

	protected abstract void updateUIWithUsersPlan(Plan plan);
	
}
