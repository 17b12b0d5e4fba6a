/*
 * Gets the user's consent to capture the screen and stores the resulting MediaProjection in the
 * shared SIAppProjection holder. On Android M and later it first checks the overlay permission,
 * opening the system settings screen if it is missing and checking again when the activity
 * resumes. Once the check passes it launches the system capture prompt. onActivityResult then
 * stores the projection and display details, broadcasts SHARE_ACCEPT or SHARE_DECLINE through
 * IntentBroadcaster, and finishes.
 */
package com.zenvatix.screenmeet.activities;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.TextView;

import com.zenvatix.screenmeet.captureservice.SICaptureService;
import com.zenvatix.screenmeet.events.IntentBroadcaster;
import com.zenvatix.screenmeet.utilities.SIAppProjection;

import java.util.Date;

public class ScreenShareActivity extends AppCompatActivity {
	private static final int REQUEST_CODE = 100;

	private static MediaProjection MEDIA_PROJECTION;
	private MediaProjectionManager mProjectionManager;

	public static String SHARE_ACCEPT = "com.zenvatix.screenmeet.activities.ScreenShareActivity.SHARE_ACCEPT";
	public static String SHARE_DECLINE = "com.zenvatix.screenmeet.activities.ScreenShareActivity.SHARE_DECLINE";
	protected TextView titleView;
	ProgressDialog progressDialog = null;
	/**
	 * Set once the overlay settings screen has been opened, so onResume knows to run the check
	 * again when the user comes back.
	 */
	private boolean settingsLaunched = false;
	private long startTime = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startProjection();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (settingsLaunched) {
			startProjection();
		}
	}
	private void startProjection() {
		long currTime = new Date().getTime();
		// A call within a second of the last accepted one is dropped, and startTime starting at 0
		// lets the first call through. For example, if the check fails in onCreate at time t, the
		// onResume that follows at t+50 ms sees 50 <= 1000 and does not open the settings screen a
		// second time.
		if (currTime - startTime > 1000) {
			startTime = currTime;
			if (checkPermissions()) {
				mProjectionManager = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
				Intent intent = mProjectionManager.createScreenCaptureIntent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, REQUEST_CODE);
			}
		}
	}
	@TargetApi(Build.VERSION_CODES.M)
	private boolean checkPermissions() {
		boolean result = false;
		// Settings.canDrawOverlays exists only from M, so earlier versions skip the check and
		// pass.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(getApplicationContext())) {
				Log.v("SHARING", "failed check");
				settingsLaunched = true;
				Intent drawOverlaysSettingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				drawOverlaysSettingsIntent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(drawOverlaysSettingsIntent);
			}
			else {
				settingsLaunched = false;
				result = true;
			}
		}
		else {
			settingsLaunched = false;
			result = true;
		}

		return result;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK && data != null) {
				// mProjectionManager is assigned only in startProjection, and without it the
				// consent cannot become a projection, so a decline is broadcast.
				if (mProjectionManager != null) {
					MEDIA_PROJECTION = mProjectionManager.getMediaProjection(resultCode, data);
					SIAppProjection.sharedProjection().setMediaProjection(MEDIA_PROJECTION);
					setDefaultScreen();
					IntentBroadcaster.send(new Intent(SHARE_ACCEPT));
				}
				else {
					IntentBroadcaster.send(new Intent(SHARE_DECLINE));
				}
			}
			else {
				IntentBroadcaster.send(new Intent(SHARE_DECLINE));
			}
		}
		// Runs for any request code and any result, so the activity lasts for a single consent
		// round.
		finish();
	}
	private void setDefaultScreen() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int orientation = this.getResources().getConfiguration().orientation;
		SIAppProjection.sharedProjection().setDefaultDisplay(display, metrics, orientation);
		SIAppProjection.sharedProjection().setContext(getApplicationContext());
	}
	/**
	 * Acts on the projection held by SIAppProjection rather than on this activity's own, and stops
	 * the capture service only when a projection exists.
	 */
	public void stopProjection() {
		MEDIA_PROJECTION = SIAppProjection.sharedProjection().getMediaProjection();
		if (MEDIA_PROJECTION != null) {
			MEDIA_PROJECTION.stop();
			SIAppProjection.sharedProjection().setMediaProjection(null);
			stopService(new Intent(this, SICaptureService.class));
		}
	}
}
