/*
 * Shows the server's help page in a ProgressWebView with JavaScript enabled, using a custom
 * WebViewClient. The URL is the webservice base string resource plus "/help/". The back bar and
 * the resume and pause flag handling follow the app's other activities.
 */
package com.talvitix.android.know.activity.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.holder.FontManager;
import com.talvitix.android.know.view.ProgressWebView;

public class HelpActivity extends Activity {

	private ProgressWebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		// Replaces the process-wide default uncaught-exception handler each time this activity is
		// created.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		FontManager.getInstance().initialize(this, R.xml.fonts);
		
		setContentView(R.layout.activity_help);
		webView = (ProgressWebView) findViewById(R.id.main_help_wv);
		
		webView.setWebViewClient(new MyWebViewClient());
		String url = getString(R.string.webservice_server_know) + "/help/";
		WebSettings webSettings = webView.getSettings();

		// JavaScript is enabled on the settings before loadUrl, so scripts on the help page run
		// from the first load.
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl(url);
		
		LinearLayout btBack = (LinearLayout) findViewById(R.id.main_news_back_ll);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();							
				// Called after finish so the closing uses the slide-right animation.
				HelpActivity.this.overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Static flag shared by the activities; the next activity's onResume runs after this
		// onPause, so it stays true while the app is in front.
		KnowMainApplication.statusRunningApp = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		KnowMainApplication.statusRunningApp = false;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return new SimpleFactory().onCreateView(name, context, attrs );
	}
	
	private class MyWebViewClient extends WebViewClient {

		public void onPageStarted(ProgressWebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		public boolean shouldOverrideUrlLoading(ProgressWebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(ProgressWebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	
}
