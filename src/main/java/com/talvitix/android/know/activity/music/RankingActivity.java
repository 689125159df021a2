/*
 * Shows a two-row ranking list (new releases and most popular), each row carrying up to three
 * cover strings, and opens the detailed ranking screen for the tapped row. onCreate sets up the
 * shared preferences, the loading indicator and the UDP control panel, then starts AsyncLoadData.
 * Its background step fills rankingDataList from a cached preference string, or from the database
 * when that string is empty. Its post step hands the list to the adapter. Separately,
 * onActivityResult uses a scanned code to bind to a host over UDP, stores the outcome in the same
 * preferences, and rescans after a failure.
 */
package com.talvitix.android.know.activity.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.BindActivity;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.adapter.music.RankingListAdapter;
import com.talvitix.android.know.adapter.music.RankingListAdapterItem;
import com.talvitix.android.know.database.model.SongData;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.BindRoom;
import com.talvitix.android.know.global.ControlUDP;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.global.LoadingProgress;
import com.talvitix.android.know.holder.FontManager;
import com.talvitix.android.know.socket.UDPClient;

import java.util.ArrayList;
import java.util.List;

public class RankingActivity extends Activity {
	private RankingListAdapter rankingAdapter;
	public LoadingProgress Loading;
	private ListView listView;
	/**
	 * Preference file "talvitix", used both on the main thread (scan result) and in the background
	 * task (cover cache).
	 */
	SharedPreferences talvitix;
	/**
	 * Shared editor; each write sequence reassigns it from talvitix.edit() and ends with a
	 * synchronous commit.
	 */
	SharedPreferences.Editor talvitix_storage;
	private ControlUDP controlUDP;
	public BindRoom bindroom;
	/**
	 * Rows for the list, cleared and refilled by doInBackground; the adapter that shows them is
	 * only created in onPostExecute, after the fill is done.
	 */
	final ArrayList<RankingListAdapterItem> rankingDataList = new ArrayList<RankingListAdapterItem>();

	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// Installed first so failures in the rest of setup reach ExceptionHandler;
		// setDefaultUncaughtExceptionHandler replaces the process-wide default, not just this
		// activity's.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		// Runs before setContentView so fonts are set up before the layout is inflated.
		FontManager.getInstance().initialize(this, R.xml.fonts);
        setContentView(R.layout.activity_rankinglist_and_subject);
    
        /** allow network access on the main thread **/ 
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		    // permitAll lifts every thread-policy check, so disk and network calls made on the
		    // main thread, such as the UDP bind in onActivityResult, are not flagged.
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);
		bindroom = new BindRoom(this);
		Loading = new LoadingProgress(this);
		// Must run during onCreate because onBackPressed dereferences controlUDP.
		init_mood_control_playlist();
		// Looked up before the task starts so onPostExecute, which runs later on the main thread,
		// can attach the adapter to it.
		listView = (ListView) findViewById(R.id.rank_content_list_lv);
		
		StartAsyncTaskInParallelAsyncLoadData(new AsyncLoadData()); //load data ranking
		onBackArrow(); //bar menu back
    }
    
	public void init_mood_control_playlist(){
		controlUDP = new ControlUDP(this);
		controlUDP.init_ui_control();
	}
	
	@Override
	public void onBackPressed() {
		// A true result from closeMenuControl means the open control menu took the back press;
		// only a false result closes the activity with the slide-right transition.
		if(controlUDP.closeMenuControl()){}else{
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
		}
	}
	
	@Override
	protected void onResume() {
	  super.onResume();
	  // Static flag that is true while this screen is in the foreground and cleared again in
	  // onPause.
	  KnowMainApplication.statusRunningApp = true;
	}
	
	@Override
	protected void onPause() {
	  super.onPause();
	  KnowMainApplication.statusRunningApp = false;
	}
	
	/** back menu **/ 
	public void onBackArrow(){
		LinearLayout btnClose = (LinearLayout) findViewById(R.id.rank_title_back_ll);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RankingActivity.this.finish();
				overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
			}
		});
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return (new SimpleFactory().onCreateView(name, context, attrs));
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null when the result is not a scan, and the call then falls
        // through to the superclass.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // handle scan result
        	if (scanResult.getContents() != null) {
        		try {
        			String contents = scanResult.getContents();
            		String[] barlist = contents.split("\n");
            		String passcode = barlist[0];
                    String host = barlist[1];
                    UDPClient udpclient = new UDPClient(this,host,"");
                    // The passcode is hashed with UDPClient.md5 before sending, and the hashed
                    // form is the value stored on success.
                    String passcode_start = UDPClient.md5(passcode);
                    boolean proses = udpclient.STARTING_UDP(passcode_start);
                    if(proses){
                    	// Host and hashed passcode are persisted only after STARTING_UDP reports
                    	// success; statusBind and loadAdsAfterConnect are written with fixed
                    	// values at the same time.
                    	talvitix_storage = talvitix.edit();
    	    	    	talvitix_storage.putString("passcodeUDP",passcode_start);
    	    	    	talvitix_storage.putString("hostUDP",host);
    	    	    	talvitix_storage.putString("statusBind","Disconnect");
    	    	    	talvitix_storage.putString("loadAdsAfterConnect","1");
    	    	    	talvitix_storage.commit();
    	    	    	Toast.makeText(this, getString(R.string.setting_bind_dialog_Success), Toast.LENGTH_LONG).show();
    					overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
                    }
                    else{
                    	Toast.makeText(this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();
						// After the failure toast, a new scan with BindActivity as the capture
						// screen starts 1500 ms later, so the user can retry without leaving this
						// screen.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								IntentIntegrator integrator = new IntentIntegrator(RankingActivity.this);
								integrator.setOrientationLocked(false);
								integrator.setCaptureActivity(BindActivity.class);
								integrator.initiateScan();
							}
						}, 1500);
					}
        		}catch (java.lang.IndexOutOfBoundsException e){
            		Toast.makeText(this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();
            		new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							IntentIntegrator integrator = new IntentIntegrator(RankingActivity.this);
							integrator.setOrientationLocked(false);
							integrator.setCaptureActivity(BindActivity.class);
							integrator.initiateScan();
						}
					}, 1500);
            	}
        	}
        }
        else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
	
	private void StartAsyncTaskInParallelAsyncLoadData(AsyncLoadData asyncTaskLoadData) {
	    // From HONEYCOMB on, THREAD_POOL_EXECUTOR lets this task run beside other AsyncTasks
	    // instead of queuing on the serial default executor; older versions fall back to execute.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    	asyncTaskLoadData.executeOnExecutor(AsyncLoadData.THREAD_POOL_EXECUTOR, new String[0]);
	    else
	    	asyncTaskLoadData.execute(new String[0]);
	}
	
	class AsyncLoadData extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
			// DBAdapter is initialized on the main thread before doInBackground queries it.
			DBAdapter.init(RankingActivity.this);
			Loading.starting();
		}

		@Override
		protected String doInBackground(String... params) {
			// Cleared first so a repeated run does not append a second pair of rows.
			rankingDataList.clear();
			// Each row has exactly three cover slots, defaulting to empty strings so that a short
			// cache or query result still produces a row.
			String[] cover_mp3_new = {"","",""};
			String[] cover_mp3_popular = {"","",""};
			Integer status_offset = 0;
			
		    //////////////////////////////////////////////////////////
		    // New Release
		    Integer TypeNewRelease = 1;
		    // A non-empty "new_release" preference serves as the cache and the database is
		    // skipped. The value is split on "#21320#". If there are fewer than three parts, the
		    // slots assigned before the exception keep their values and the rest stay empty.
		    if(!talvitix.getString("new_release", "").equals("")){
		    	try{
					String[] covernew = talvitix.getString("new_release", "").split("#21320#");
					cover_mp3_new[0] = covernew[0];
					cover_mp3_new[1] = covernew[1];
					cover_mp3_new[2] = covernew[2];
				}catch (java.lang.IndexOutOfBoundsException e){
					System.out.println(e.getMessage());
				}
		    }else{
		    	// Cache is empty: query the database and fill the slots from the leading results,
		    	// each formatted as getC() + "-" + getH().
		    	List<SongData> NewSongDataList = DBAdapter.getRankingNewSongData(TypeNewRelease, "2000", "", "", "88888", status_offset);
			    try{
			    	int a = 0;
				    for (SongData SongAdapters : NewSongDataList) {
				    	cover_mp3_new[a] = SongAdapters.getC() +"-"+ SongAdapters.getH();
					    a++;
					    // Stops after the third item so the index never passes the last slot;
					    // fewer results leave the remaining slots empty.
					    if(a==3){break;};
				    }
			    }catch (java.lang.IndexOutOfBoundsException e){
					System.out.println(e.getMessage());
				}
			    // All three slots are written back, empty ones included, joined with the separator
			    // that the cache branch splits on, so later runs read this value instead of
			    // querying.
			    talvitix_storage = talvitix.edit();
		    	talvitix_storage.putString("new_release", cover_mp3_new[0]+"#21320#"+cover_mp3_new[1]+"#21320#"+cover_mp3_new[2]);
		    	talvitix_storage.commit();
		    }
		    rankingDataList.add(new RankingListAdapterItem(TypeNewRelease, getString(R.string.ranking_new_release), cover_mp3_new[0], cover_mp3_new[1], cover_mp3_new[2]));
		    ///////////////////////////////////////////////////////
		    
		    //////////////////////////////////////////////////////////
		    // Most Popular
		    Integer TypeHitRate = 2;
		    // Same cache-or-query scheme, keyed "most_popular" and filled from the hit-rate query.
		    if(!talvitix.getString("most_popular", "").equals("")){
		    	try{
					String[] coverpop = talvitix.getString("most_popular", "").split("#21320#");
					cover_mp3_popular[0] = coverpop[0];
					cover_mp3_popular[1] = coverpop[1];
					cover_mp3_popular[2] = coverpop[2];
				}catch (java.lang.IndexOutOfBoundsException e){
					System.out.println(e.getMessage());
				}
		    }else{
		    	List<SongData> HitRateSongDataList = DBAdapter.getRankingHitRateSongData(1, "2000", "", "", "88888", status_offset);
		    	try{
		    		int a = 0;
				    for (SongData SongAdapters : HitRateSongDataList) {
				    	cover_mp3_popular[a] = SongAdapters.getC() +"-"+ SongAdapters.getH();
					    a++;
					    if(a==3){break;};
				    }
			    }catch (java.lang.IndexOutOfBoundsException e){
					System.out.println(e.getMessage());
				}
		    	talvitix_storage = talvitix.edit();
		    	talvitix_storage.putString("most_popular", cover_mp3_popular[0]+"#21320#"+cover_mp3_popular[1]+"#21320#"+cover_mp3_popular[2]);
		    	talvitix_storage.commit();
		    }
		    rankingDataList.add(new RankingListAdapterItem(TypeHitRate,  getString(R.string.most_popular), cover_mp3_popular[0], cover_mp3_popular[1], cover_mp3_popular[2]));
		  //////////////////////////////////////////////////////////
		    
		    return null;
		   
		 }
		

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so the list view can be changed here; the adapter is built
			// over rankingDataList itself.
			Loading.finish();
			rankingAdapter = new RankingListAdapter(RankingActivity.this, R.layout.activity_ranklist_item_layout, rankingDataList);
			listView.setAdapter(rankingAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> adapterView, View viewClick, int position, long mylong) {
					// Only the tapped row's title is passed on, as the "rankingname" extra of
					// RankingListActivity.
					RankingListAdapterItem getRankingListItem = (RankingListAdapterItem)adapterView.getItemAtPosition( position );
					Intent openRankListView = new Intent(RankingActivity.this, RankingListActivity.class);
					openRankListView.putExtra("rankingname", getRankingListItem.getTitle());
					startActivity(openRankListView);
					overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
				}
			});	
		}
	}
}
