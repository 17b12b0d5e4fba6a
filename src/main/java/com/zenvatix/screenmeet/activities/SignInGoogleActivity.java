package com.zenvatix.screenmeet.activities;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.zenvatix.screenmeet.R;

/**
 * Base of the screens that sign in with Google. googleSignIn opens Google's sign-in screen; its
 * result comes back here and goes on to onSignIn, or to onSignInError with the status code.
 */
public class SignInGoogleActivity extends AppCompatActivity {

    static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient googleSignInClient;

    /**
     * Built on first use. The server auth code is what the backend exchanges for the account.
     */
    private GoogleSignInClient getGoogleSignInClient() {
        if (googleSignInClient == null) {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestServerAuthCode(getString(R.string.server_client_id))
                    .build();
            googleSignInClient = GoogleSignIn.getClient(this, options);
        }
        return googleSignInClient;
    }

    public void googleSignIn() {
        showProgressDialog();
        startActivityForResult(getGoogleSignInClient().getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Does nothing when no Google account is signed in.
     */
    public void googleSignOut() {
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            getGoogleSignInClient().signOut();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            hideProgressDialog();
            try {
                onSignIn(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
            } catch (ApiException e) {
                onSignInError(e.getStatusCode());
            }
        }
    }

    public void onSignIn(GoogleSignInAccount account) {
    }

    public void onSignInError(int statusCode) {
    }

    public void onSignInError(String error) {
    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    public void showProgressDialog() {
    }

    public void hideProgressDialog() {
    }
}
