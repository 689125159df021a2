/*
 * Shows a splash screen for one second, then opens MainActivity and closes itself. Before that, it
 * resets the session keys in the "talvitix" preferences to their unbound, logged-out defaults. It
 * also clears the image loader's caches on the first run and stops two background services.
 */
package com.talvitix.android.know.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvitix.android.know.R;
import com.talvitix.android.know.service.ServiceCheckMacAddr;
import com.talvitix.android.know.service.ServiceRequiredConnection;

public class SplashActivity extends Activity {

	// Set the duration of the splash screen
	private static final long SPLASH_DISPLAY_TIME = 1000;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	
	SharedPreferences talvitix;
	SharedPreferences.Editor talvitix_storage; 

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.splash_activity_layout);
		
		// Portrait is forced only below Android O.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	        // permitAll lifts StrictMode limits, such as network access, on the main thread for
	        // the rest of the process.
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    }
		
		talvitix = getSharedPreferences("talvitix", Activity.MODE_PRIVATE);
		
		talvitix_storage = talvitix.edit();
		  
		// Each launch resets these keys, so a bind saved by NewsActivity lasts only until the next
		// start.
		talvitix_storage.putString("passcodeUDP", "");
		talvitix_storage.putString("hostUDP", "");
		talvitix_storage.putString("statusBind", this.getApplicationContext().getResources().getString(R.string.setting_bingroom));
	
		talvitix_storage.putString("statusLogin", "0"); 
		talvitix_storage.putString("statusLoadUpdate", "1");
		
		talvitix_storage.putString("ProgressDownloadAPK", "");
		
		talvitix_storage.putString("isService", "false");
		talvitix_storage.putString("loadAdsAfterConnect", "0");
		talvitix_storage.putString("Connection", "");
		
		talvitix_storage.putString("actChangeProfile", "0");
		talvitix_storage.putString("macAddressMachine", "");
		
		// commit writes synchronously, so the reset is on disk before startApp is read below.
		talvitix_storage.commit();
		
		String startApp = talvitix.getString("startApp", "");
		
		// Caches are cleared only when startApp is missing or "0"; writing "1" skips this step on
		// later launches.
		if (startApp.equals("0") || startApp.equals("")) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
			
			talvitix_storage = talvitix.edit();
			talvitix_storage.putString("startApp", "1");
			talvitix_storage.commit();
		}
		
		
		
		// A failure to stop the services is only logged and doesn't block the move to
		// MainActivity.
		try {
			//Stopping service required connection
			stopService(new Intent(this, ServiceRequiredConnection.class));
			
			//Stopping service check validate MAC ADDRESS
			stopService(new Intent(this, ServiceCheckMacAddr.class));
		}
		
		catch  (RuntimeException e) {
			e.printStackTrace();
		}
		
		
		// The runnable is posted to the main thread and runs after SPLASH_DISPLAY_TIME, which is
		// 1000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Start the next activity
				Intent mainIntent = new Intent().setClass(SplashActivity.this,
						MainActivity.class);
				startActivity(mainIntent);

				// Close the activity so the user won't able to go back this
				// activity pressing Back button
				finish();
				
				overridePendingTransition(R.anim.launch_fade, R.anim.hold);
			}
		}, SPLASH_DISPLAY_TIME);
	}
}
