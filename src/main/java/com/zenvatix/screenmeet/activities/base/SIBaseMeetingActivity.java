/*
 * Adds a single reusable progress dialog to the sign-in activity: showProgressDialog opens it only
 * when none is held and the activity is not finishing, and attemptToDismiss closes it and drops
 * the reference.
 */
package com.zenvatix.screenmeet.activities.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.zenvatix.screenmeet.activities.SignInGoogleActivity;

public class SIBaseMeetingActivity extends SignInGoogleActivity {

    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void showProgressDialog(String text){
        if (!isFinishing()) {
            if (progressDialog == null) {
                // While a dialog is held, a second call keeps the old text, so dismiss first to
                // show new text.
                progressDialog = ProgressDialog.show(this, "", text, true);
                progressDialog.setIndeterminate(true);
            }
        }
    }

    protected void attemptToDismiss(){
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        catch (IllegalArgumentException hope){

        }
        catch (Exception doomed){

        }
        finally{progressDialog = null;}
    }

}
