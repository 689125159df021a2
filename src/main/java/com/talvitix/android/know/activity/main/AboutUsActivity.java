/*
 * Shows the installed version name and offers an app update check through KnowUpdate. The
 * "talvitix" preferences hold a "ProgressDownloadAPK" flag that is shared between the update
 * button and onResume. When the flag is "0", the button only shows a toast. When it is "1", each
 * resume offers to install the downloaded APK. Five taps on a hidden text view open
 * MacAddressActivity in whitelist mode. onResume and onPause switch
 * KnowMainApplication.statusRunningApp so it tracks whether this screen is in the foreground.
 */
package com.talvitix.android.know.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.global.KnowUpdate;
import com.talvitix.android.know.holder.FontManager;

public class AboutUsActivity extends Activity {


	public KnowUpdate app;
	SharedPreferences talvitix; 
	SharedPreferences.Editor talvitix_storage; 

	/**
	 * Static, so the count is shared by every instance and survives the activity being recreated;
	 * taps made before leaving the screen still count toward five.
	 */
	static int tapCount = 0;
	static int idleTapCount = 0;
	
	String VersionName;
	Integer VersionCode;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// customize exception handler
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		FontManager.getInstance().initialize(this, R.xml.fonts);
		setContentView(R.layout.activity_about_us_);
		
		Button updata_btn = (Button) findViewById(R.id.about_updata_btn);
		TextView version_TV = (TextView) findViewById(R.id.about_versions_tv);
		final TextView wlist_textview = (TextView) findViewById(R.id.btnSecretWhitelist);
		
		LinearLayout backLinearlayout = (LinearLayout) findViewById(R.id.about_back_ll);
				
		VersionCode = getVersionCode(getApplicationContext());
		VersionName = getVersionName(getApplicationContext());
		// For a version name of 1.2 this shows "Version 1.2".
		version_TV.setText("Version "+VersionName);
		
		talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);
		app = new KnowUpdate(AboutUsActivity.this);
				
		// Button Back
		backLinearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
			}
		});
		
		
		// Button Updata Application
		updata_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A "0" flag means an APK download is still running, so no second check starts; a
				// missing flag (default "") or any other value goes on to the check.
				if (talvitix.getString("ProgressDownloadAPK", "").equals("0")) {
					Toast.makeText(getApplicationContext(), R.string.dialog_know_update_downloading_apk, Toast.LENGTH_SHORT).show();
				}else{
					// The version endpoint is the server base URL from resources with
					// "/service.php?command=version" appended.
					final String url = getString(R.string.webservice_server_know)+"/service.php?command=version";
					app.checkUppdateApp(url);
				}
			}
		});
		
		// Mac Whitelist
		wlist_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mac Whitelist, opened after five taps
				idleTapCount =0;
				tapCount++;
				// The count resets on the fifth tap, so every further five taps open the whitelist
				// again.
				if (tapCount == 5) {
					tapCount =0;
					Intent intent = new Intent(AboutUsActivity.this, MacAddressActivity.class);
					intent.putExtra("typeMacAddr", "Mac Addr Whitelist");
					startActivity(intent);
					overridePendingTransition(R.anim.default_push_left_in,
							R.anim.default_push_left_out);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A "1" flag marks a finished download; the install prompt is offered each time the
			// screen resumes while the flag stays "1".
			if (talvitix.getString("ProgressDownloadAPK", "").equals("1")) {
				System.out.println("Berhasil");
				app.CustomDialogConfirmInstall("K-Now!.apk");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} 
		// Set after the try block, so a caught exception in the install prompt still leaves the
		// flag marked as running.
		KnowMainApplication.statusRunningApp = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		KnowMainApplication.statusRunningApp = false;
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// Every view-inflation request is handed to a new SimpleFactory, and its result is
		// returned unchanged.
		return new SimpleFactory().onCreateView(name, context, attrs); 

	}
	
	/*============================
	 *  Cek version code
	 * ===========================
	 */
	public static int getVersionCode(Context context) {
	    PackageManager manager = context.getPackageManager();
	    // Stays 0 if the package lookup throws NameNotFoundException.
	    int code = 0;
	    try {
	        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	        code = info.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    return code;
	}
	
	/*============================
	 *  Cek version name
	 * ===========================
	 */
	public static String getVersionName(Context context) {
	    PackageManager manager = context.getPackageManager();
	    // Stays an empty string if the package lookup fails.
	    String name = "";
	    try {
	        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	        name = info.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    return name;
	}

}
