/*
 * Shows a list of news items fetched from the web service and also handles scan results that bind
 * the app to a remote host. onCreate checks connectivity and starts AsyncRetrieveNews. The task's
 * background step pings a configured host, posts the news_list command through getJSONFromUrl and
 * fills feedList in parseJson. onPostExecute then either builds the list in updateList or shows
 * the empty-state image, and tapping an item opens NewsDetailActivity with that item's id. A
 * scanned code arriving in onActivityResult is split into passcode and host and tried through
 * UDPClient; on success it is saved to the shared "talvitix" preferences, and on failure the
 * scanner reopens.
 */
package com.talvitix.android.know.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.adapter.news.FeedItem;
import com.talvitix.android.know.adapter.news.NewsListAdapter;
import com.talvitix.android.know.global.BindRoom;
import com.talvitix.android.know.global.ControlUDP;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.global.FirebaseAnalysticsKnow;
import com.talvitix.android.know.global.LoadingProgress;
import com.talvitix.android.know.holder.FontManager;
import com.talvitix.android.know.socket.UDPClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity {
	
	/**
	 * Stays null until parseJson sees status "ok"; onPostExecute treats null as "nothing was
	 * loaded".
	 */
	private ArrayList<FeedItem> feedList = null;
	public ProgressBar progressbar = null;
	public ImageView progressImage = null;

	private ListView feedListView = null;
	
	public LoadingProgress Loading;
	public BindRoom bindroom;
	SharedPreferences talvitix;
	SharedPreferences.Editor talvitix_storage;
	
	private ControlUDP controlUDP;
	public RelativeLayout control_layout_template;
	
	private FirebaseAnalytics firebaseAnalytics;
	public FirebaseAnalysticsKnow FanalysticsKnow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the default uncaught-exception handler for every thread in the process, not
		// only for this activity.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		// Fonts are registered before the layout is inflated.
		FontManager.getInstance().initialize(this, R.xml.fonts);
		setContentView(R.layout.activity_news_layout);
		
		talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);
		
		// Analytics failures are only logged, so the screen still loads.
		try {
			firebaseAnalytics = FirebaseAnalytics.getInstance(this);
			FanalysticsKnow = new FirebaseAnalysticsKnow(firebaseAnalytics);
			FanalysticsKnow.AnalysticsNews("Click_News", "User Klik Activity News");
		}
		
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		catch (RuntimeException e) {
			e.printStackTrace();
		}
        
		progressbar = (ProgressBar) findViewById(R.id.progressBar);
		progressImage = (ImageView) findViewById(R.id.container_empty_iv);
		
		ConnectivityManager cm =
		        (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A null active network counts as offline.
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		
		if (isConnected) {
			String url = getString(R.string.webservice_server_know) + "/service.php?command=news_list";
			// The URL reaches doInBackground as params[0].
			StartAsyncTaskInParallelRetrieveNews(new AsyncRetrieveNews(), url);
		}else {
			progressbar.setVisibility(View.GONE);
			progressImage.setVisibility(View.VISIBLE);
			
			Toast.makeText(getApplicationContext(), getString(R.string.feedback_no_internet_connection), Toast.LENGTH_SHORT).show();
		}
		
		// controlUDP is assigned in this step, and onBackPressed calls it.
		try {
			initComponentUI();
			initRemoteUDP();
		}
		
		catch (RuntimeException e) {
			e.printStackTrace();
		}
		
		LinearLayout classify_musiclist_title_back_ll = (LinearLayout) findViewById(R.id.classify_musiclist_title_back_ll);
		classify_musiclist_title_back_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewsActivity.this.finish();
				overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
			}
		});
	}
	
	@Override 
	public View onCreateView(String name, Context context, AttributeSet attrs) { 
		return new SimpleFactory().onCreateView(name, context, attrs); 
	}
	
	private void initComponentUI() {
		control_layout_template = (RelativeLayout) findViewById(R.id.ktv_control_foot_rl);
	}
	
	private void initRemoteUDP() {
		bindroom = new BindRoom(this); 
	 	init_mood_control_playlist();
	}

	/**
	 * Runs on the UI thread from onPostExecute once feedList is non-null; each call adds another
	 * footer to the list.
	 */
	public void updateList() {
		
		feedListView = (ListView) findViewById(R.id.news_list_data_lv);
		
		LayoutInflater footerlayout = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footer = footerlayout.inflate(R.layout.footer_listview, null);

		// Passing false makes the footer unselectable, so taps on it don't reach the item listener
		// below.
		feedListView.addFooterView(footer, null, false);
		
		feedListView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		progressImage.setVisibility(View.GONE);

		feedListView.setAdapter(new NewsListAdapter(this, feedList));
		feedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				FeedItem o = (FeedItem) parent.getItemAtPosition(position);
				System.out.println(o.getTitle());
				
				Intent IntentNewsDetail = new Intent(NewsActivity.this, NewsDetailActivity.class);
				// NewsDetailActivity reads this same "idnews" key to build its page URL.
				IntentNewsDetail.putExtra("idnews", o.getId());
				startActivity(IntentNewsDetail);
				overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
			}
		});
	}
	
	DefaultHttpClient httpClient;
	
	/**
	 * Called from doInBackground, so it blocks on the network; it returns null when either the
	 * request or the parse fails.
	 */
	public JSONObject getJSONFromUrl(String url) {

		String result;
		JSONObject jarray = null;

		try {

			httpClient = new DefaultHttpClient();
			// Bounds only the connect phase, in milliseconds (5 s); reading the response has no
			// limit set here.
			httpClient.getParams().setParameter("http.connection.timeout", 5000);
			
			HttpPost httpPost = new HttpPost(url);
			InputStream inputStream = httpClient.execute(httpPost).getEntity().getContent();

			// ==============CONVERT RESPONSE TO STRING==================
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			// readLine strips line ends, so a newline is appended back after each line; the body
			// is decoded as ISO-8859-1.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			result = sb.toString();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Any transport failure leaves result null, which the parse step below cannot turn
			// into an object.
			result = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		}

		catch (RuntimeException e) {
			e.printStackTrace();
			result = null;
		}

		// ==============CONVERT STRING TO JSON OBJECT==================

		try {
			// A null or malformed result leaves jarray null; a JSONException is only logged, while
			// a runtime exception also shows a toast.
			jarray = new JSONObject(result);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}
		
		catch (RuntimeException e) {
			e.printStackTrace(); 
			
			// Toasts need the UI thread, and this method runs on the task's background thread.
			runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.get_data_from_server_failed), Toast.LENGTH_LONG).show();
				}
			});
		}

		// ==============RETURN JSONOBJECT==================
		return jarray;
	}
	
	/**
	 * Fetch-and-display task: onPreExecute and onPostExecute run on the UI thread and
	 * doInBackground on a pool thread. Results pass through the feedList field, not through the
	 * return value.
	 */
	public class AsyncRetrieveNews extends AsyncTask<String,Integer,Void> {
		 
		
        protected void onPreExecute() {
        	
            super.onPreExecute();
        
            progressbar.setVisibility(View.VISIBLE);
            progressImage.setVisibility(View.GONE);
        }        
    
		
        @Override
        protected Void doInBackground(String... params) {
        	
        	// A TCP connect to the configured ping host comes first; if it fails, only a toast is
        	// shown and feedList stays null, so onPostExecute shows the empty image.
        	if (!hasServerConnection(getString(R.string.ip_ping_internet))) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
							getApplicationContext(),
							getString(R.string.feedback_no_internet_connection),
							Toast.LENGTH_LONG).show();
					}
				});
			} else {
		
	            String url = params[0];
		        JSONObject json = getJSONFromUrl(url);
		        
		        // A null json makes json.getString throw, and parseJson catches that.
		        parseJson(json);
	        }
            
	        return null;
        }
		 
        protected void onPostExecute(Void result) {
        	
        	// A non-null list goes to updateList, even if it is empty or was cut short by a parse
        	// error.
        	if (feedList != null) {
        		
        		updateList();
        		
        	} else {
        		
        		runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				progressbar.setVisibility(View.GONE);
        				progressImage.setVisibility(View.VISIBLE);
        			}
        		});
        		
        	}
        }
	}
	
	/**
	 * Builds feedList only when status equals "ok", ignoring case; any other status leaves it
	 * unchanged. For example, "data" holding two objects yields two FeedItems in server order, and
	 * each picture name is prefixed with the server base and "/news/images/".
	 */
	public void parseJson(JSONObject json) {
		
		try {
			String status = json.getString("status");
			String title, url, date, id = "";
			
			if (status.equalsIgnoreCase("ok")) {
				
				JSONArray jarray = json.getJSONArray("data");
				// The list exists before the loop starts, so an exception part-way through keeps
				// the items already added.
				feedList = new ArrayList<FeedItem>();
				
				for (int i = 0; i < jarray.length(); i++) {
					
					JSONObject feed = jarray.getJSONObject(i);
					FeedItem item = new FeedItem();
					
					title = feed.getString("title");
					date = feed.getString("date");
					id = feed.getString("id");
					url = feed.getString("picture");
					 
					item.setTitle(title);
					item.setDate(date);
					item.setId(id);
					item.setAttachmentUrl(getString(R.string.webservice_server_know) + "/news/images/" + url);
					feedList.add(item);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The port comes from a string resource; a non-numeric value throws NumberFormatException,
	 * which is caught as a RuntimeException and returns false.
	 */
	public boolean hasServerConnection(String ip) {
		
		try {

			boolean status = isHostReachable(ip, Integer.valueOf(getString(R.string.port_ip_ping_internet)), 5000);
			System.out.println("Sending Ping Request to " + ip + " Status " + status);
			
			if (status) {
				
				System.out.println("Status : Host is reachable");
				return true;
				
			} else {
				
				System.out.println("Status : Host is not reachable");
				return false;
			}
			
		} catch (NullPointerException ne) {
			
			ne.printStackTrace();
			return false;
			
		} catch(RuntimeException ex) {
			
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Reachable means a TCP connect succeeds within timeOut milliseconds; a timeout or refusal
	 * raises an IOException and gives false. Try-with-resources closes the socket in every case.
	 */
	public static boolean isHostReachable(String host, int port, int timeOut) {
        
        boolean ret = false;
        
        try (Socket soc = new Socket()) {
            soc.connect(new InetSocketAddress(host, port), timeOut);
            if (soc.isConnected()) {
                ret = true;
                soc.close();
            }
            
        }
        
        catch (IOException e) {
            e.printStackTrace();
        }
        
        return ret;
    }
	
	/**
	 * From Honeycomb on, the task runs on the shared thread pool so it doesn't queue behind other
	 * AsyncTasks on the default serial executor; older versions use execute.
	 */
	private void StartAsyncTaskInParallelRetrieveNews(AsyncRetrieveNews task, String url) {
		
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        else
        	task.execute(url);
    }
	
	public void init_mood_control_playlist() {
		
		controlUDP = new ControlUDP(this);
		controlUDP.init_ui_control(); 
	}
	
	@Override
	public void onBackPressed() { 
		
		// A true return means the control menu took the back press, so the activity stays open.
		boolean status = controlUDP.closeMenuControl();
		
		if (!status) {
			
			super.onBackPressed(); 
			finish();
			overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Static flag shared across activities: true while this screen is in the foreground and
		// cleared in onPause.
		KnowMainApplication.statusRunningApp = true;
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		KnowMainApplication.statusRunningApp = false;
	}
	
	
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		
		// Null means the result didn't come from the scanner, so it falls to the default handling.
		final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode,
				intent);
		
		if (result != null) {
			
			// Null content, such as from a cancelled scan, does nothing.
			if (result.getContents() != null) {
				
				try {
					// Scanned content: passcode on the first line, host on the second
					String[] contents = result.getContents().split("\n");
					String passcode = contents[0];
					// A scan with fewer than two lines throws here and takes the
					// IndexOutOfBoundsException path below.
					String ip = contents[1];
					
					UDPClient client = new UDPClient(this, ip, "");
					// Only the MD5 of the passcode is sent and stored; the passcode itself is not
					// saved.
					String md5 = UDPClient.md5(passcode);
					
					boolean statusUDP = client.STARTING_UDP(md5);
	            	
	            	if (statusUDP) {
	            		
	            		// These keys replace the empty passcode and host that SplashActivity
	            		// writes at each launch.
	            		talvitix_storage = talvitix.edit();
		        		talvitix_storage.putString("passcodeUDP", md5);
		        		talvitix_storage.putString("hostUDP", ip);
		        		talvitix_storage.putString("statusBind", "Disconnect");
		        		talvitix_storage.putString("loadAdsAfterConnect", "1");
		        		
		            	// commit writes synchronously, so the values are saved before the toast
		            	// appears.
		            	talvitix_storage.commit();

	            		Toast.makeText(this, getString(R.string.setting_bind_dialog_Success), Toast.LENGTH_LONG).show();
	            		overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
	            		
	            	} else {

	            		Toast.makeText(this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();
	            		
	            		final Handler handler = new Handler();
	            		
	            		Runnable runnable = new Runnable() {
	                        @Override
	                        public void run() {
	                        	IntentIntegrator integrator = new IntentIntegrator(NewsActivity.this);
	                        	integrator.setOrientationLocked(false);
             	                integrator.setCaptureActivity(BindActivity.class);
             	                integrator.initiateScan();
	                        }
	                    };
	                    
	                    // After 1.5 s the scanner reopens with BindActivity as its capture screen,
	                    // so the user can retry.
	                    handler.postDelayed(runnable, 1500);
	            	}
				}
				
				catch (IndexOutOfBoundsException e) {
             	   // Same retry as a failed bind: a toast, then the scanner reopens after 1.5 s.
             	   Toast.makeText(this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();
             	   
             	   final Handler handler = new Handler();
             	   
             	   Runnable runnable = new Runnable() {
                           @Override
                           public void run() {
                           	IntentIntegrator integrator = new IntentIntegrator(NewsActivity.this);
                           	integrator.setOrientationLocked(false);
                        	integrator.setCaptureActivity(BindActivity.class);
                        	integrator.initiateScan();
                           }
                     };
                     
                     handler.postDelayed(runnable, 1500);
             	}
				
				catch (NullPointerException e) {
					e.printStackTrace();
				}
				
				catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			
		} else {
			
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
