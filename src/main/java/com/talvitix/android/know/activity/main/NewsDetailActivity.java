/*
 * Shows one news item's page in a ProgressWebView. onCreate logs an analytics event and reads the
 * "idnews" extra that NewsActivity puts on the intent. It appends that id to the server's news
 * page URL and loads it with JavaScript enabled. The back bar finishes the activity with a
 * slide-out animation, and onResume and onPause keep the shared running flag in step with the
 * foreground state.
 */
package com.talvitix.android.know.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.global.FirebaseAnalysticsKnow;
import com.talvitix.android.know.holder.FontManager;
import com.talvitix.android.know.view.ProgressWebView;

public class NewsDetailActivity extends Activity {
	
	private ProgressWebView webView;
	
	private FirebaseAnalytics firebaseAnalytics;
	public FirebaseAnalysticsKnow FanalysticsKnow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sets the process-wide handler for uncaught exceptions on every thread.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		FontManager.getInstance().initialize(this, R.xml.fonts);
		setContentView(R.layout.activity_news_details_layout);
		
		try {
			firebaseAnalytics = FirebaseAnalytics.getInstance(this);
			FanalysticsKnow = new FirebaseAnalysticsKnow(firebaseAnalytics);
			FanalysticsKnow.AnalysticsNews("Click_News_Detail", "User Klik Activity Detail/Content News");
		}
		
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		catch (RuntimeException e) {
			e.printStackTrace();
		}
		
		// The layout must use ProgressWebView for this view, or the cast fails.
		webView = (ProgressWebView) findViewById(R.id.main_news_wv);
		webView.setWebViewClient(new MyWebViewClient());
		
		Intent getidnews = getIntent();
		
		// A missing extra gives null, and string concatenation turns it into the text "null" in
		// the URL.
		String strIdNews = getidnews.getStringExtra("idnews");
		String url = getString(R.string.webservice_server_know) + "/news/index.php?id=" + strIdNews;
		
		// JavaScript is enabled before loadUrl, so the first page can run its scripts.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		
		LinearLayout main_news_back_ll = (LinearLayout) findViewById(R.id.main_news_back_ll);
		main_news_back_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewsDetailActivity.this.finish();
				overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
			}
		});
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
	
	@Override
	protected void onResume() {
		super.onResume();
		// Static flag shared with other activities; it is true only between onResume and onPause.
		KnowMainApplication.statusRunningApp = true;
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		KnowMainApplication.statusRunningApp = false;
	}
	
	@Override 
	public View onCreateView(String name, Context context, AttributeSet attrs) { 
		// Every view inflated for this activity is created through SimpleFactory.
		return new SimpleFactory().onCreateView(name, context, attrs); 
	}
}
