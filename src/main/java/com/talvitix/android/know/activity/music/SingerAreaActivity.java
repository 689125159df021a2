/*
 * Shows the singer regions stored in the database as a grid and opens SingerActivity for the
 * tapped region, passing its code, name and genre. onCreate sets up the preferences, the loading
 * indicator and the UDP control panel, then starts AsyncLoadData. That task builds one
 * SingerAreaAdapterItem per database row in the background and returns the row count as a string.
 * onPostExecute shows an empty state for "0" and otherwise binds the grid. Scanned codes returned
 * to onActivityResult drive a UDP bind, store host and hashed passcode on success, and rescan
 * after a failure.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.BindActivity;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.adapter.music.SingerAreaAdapter;
import com.talvitix.android.know.adapter.music.SingerAreaAdapterItem;
import com.talvitix.android.know.database.model.SingerTypeData;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.BindRoom;
import com.talvitix.android.know.global.ControlUDP;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.global.LoadingProgress;
import com.talvitix.android.know.holder.FontManager;
import com.talvitix.android.know.socket.UDPClient;

import java.util.ArrayList;
import java.util.List;

public class SingerAreaActivity extends Activity {
	public GridView gridView;
	private  SingerAreaAdapter gridAdapter;
	public LoadingProgress Loading;
	/**
	 * Filled by doInBackground and not cleared in the shown code, so each run of the task appends
	 * to it.
	 */
	final ArrayList<SingerAreaAdapterItem> singerClassifyAdapterItems = new ArrayList<SingerAreaAdapterItem>();
	SharedPreferences talvitix;
	SharedPreferences.Editor talvitix_storage;
	private ControlUDP controlUDP;
	public BindRoom bindroom;

	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler before the remaining setup runs.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        FontManager.getInstance().initialize(this, R.xml.fonts);
        setContentView(R.layout.singer_activity_layout);
        
        /** allow network access on the main thread **/
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		    // permitAll lifts every thread-policy check, so the UDP bind done on the main thread
		    // in onActivityResult is not flagged.
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);
		bindroom = new BindRoom(this);
	 	Loading = new LoadingProgress(this);
	 	// Must be set here because onBackPressed dereferences controlUDP.
	 	init_mood_control_playlist();

	 	/** region singer **/
	 	gridView = (GridView) findViewById(R.id.singer_imageshow_gv);
	    // The click listener is registered after the task starts; clicks can only occur once
	    // onPostExecute has given the grid an adapter.
	    StartAsyncTaskInParallelAsyncLoadData(new AsyncLoadData());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The tapped region's code, name and genre go to SingerActivity as the "areacode",
				// "areaname" and "genre" extras.
				SingerAreaAdapterItem mat = (SingerAreaAdapterItem)parent.getItemAtPosition( position );
				Intent i = new Intent(SingerAreaActivity.this, SingerActivity.class);
				i.putExtra("areacode", mat.getIdRegion());
		   		i.putExtra("areaname", mat.getNameRegion());
		   		i.putExtra("genre", mat.getGenre());
				startActivity(i);
				overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
	        }
		});
		
		/** back menu **/
		onBackArrow();
    }
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return (new SimpleFactory().onCreateView(name, context, attrs));
	}
	
	@Override
	public void onBackPressed() {
		// A true result means the open control menu took the back press; only a false result
		// closes the screen with the slide-right transition.
		if(controlUDP.closeMenuControl()){}else{
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
		}
	}
	
	@Override
	protected void onResume() {
	  super.onResume();
	  // Static flag that is true while this screen is in the foreground and cleared in onPause.
	  KnowMainApplication.statusRunningApp = true;
	}
	
	@Override
	protected void onPause() {
	  super.onPause();
	  KnowMainApplication.statusRunningApp = false;
	}
	
	/** back menu **/ 
	public void onBackArrow(){
		LinearLayout btnClose = (LinearLayout) findViewById(R.id.singer_title_back_ll);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SingerAreaActivity.this.finish();
				overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
			}
		});
	}
	
	private void StartAsyncTaskInParallelAsyncLoadData(AsyncLoadData asyncTaskLoadData) {
	    // From HONEYCOMB on, the task runs on THREAD_POOL_EXECUTOR instead of queuing on the
	    // serial default executor; older versions use execute.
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
			DBAdapter.init(SingerAreaActivity.this);
			Loading.starting();
		}
		
		@Override
		protected String doInBackground(String... params) {
		    // badan counts the items added, and its string form is the task result. For example,
		    // three rows give "3", and a query that throws before any row is added gives "0".
		    Integer badan = 0;
		    try{
		    	// Rows are mapped in query order, with getC, getB and getD passed as the item's
		    	// id, name and genre.
		    	List<SingerTypeData> SingerTypeDataList = DBAdapter.getAllSingerTypeData();
		    	for (SingerTypeData SSingerTypeData : SingerTypeDataList) {
		    		badan++;
				    String id = SSingerTypeData.getC();
				    String name = SSingerTypeData.getB();
				    String genre = SSingerTypeData.getD();
				    singerClassifyAdapterItems.add(new SingerAreaAdapterItem(id, name, genre));
		    	}
		    }catch(NullPointerException e)
		    {
		    	e.printStackTrace();
		    } catch (IllegalStateException e) {
		    	e.printStackTrace();
		    } catch (RuntimeException e) {
		    	e.printStackTrace();
		    }
		    return badan.toString();
		}
		
		@Override
		protected void onPostExecute(String result) {
		    // result is the row count as text; "0" shows the empty state and leaves the grid
		    // without an adapter.
		    if(result.equals("0")){
		    	Loading.empty();
		    }else if(result.equals("-1")){
		    	Loading.empty();
		    	Toast.makeText(getApplicationContext(), getString(R.string.please_connect_db), Toast.LENGTH_LONG).show();
		    }else{
		    	// Any positive count hides the loader and binds the grid to
		    	// singerClassifyAdapterItems.
		    	Loading.finish();
			    gridAdapter = new SingerAreaAdapter(SingerAreaActivity.this, R.layout.singer_activity_gridview_item_layout, singerClassifyAdapterItems);
			    gridView.setAdapter(gridAdapter);
				Log.e("AsyncTask", "PROSES LOAD DATA SELESAI");
		    }
		    
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null parse result means this was not a scan, so the superclass handles it.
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
                    // The hashed passcode is both the value sent to STARTING_UDP and the value
                    // stored on success.
                    String passcode_start = UDPClient.md5(passcode);
                    boolean proses = udpclient.STARTING_UDP(passcode_start);
                    if(proses){
                    	// Only a successful bind persists the host and hashed passcode, together
                    	// with fixed values for statusBind and loadAdsAfterConnect.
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
						// A new scan with BindActivity as the capture screen is scheduled 1500 ms
						// after the failure toast.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								IntentIntegrator integrator = new IntentIntegrator(SingerAreaActivity.this);
								integrator.setOrientationLocked(false);
								integrator.setCaptureActivity(BindActivity.class);
								integrator.initiateScan();
							}
						}, 1500);
					}
        		}catch (java.lang.IndexOutOfBoundsException e){
            		// Same toast and delayed rescan as a rejected bind.
            		Toast.makeText(this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();
            		new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							IntentIntegrator integrator = new IntentIntegrator(SingerAreaActivity.this);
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
	
	public void init_mood_control_playlist(){
		// Creates the UDP control panel and its UI; onBackPressed relies on the controlUDP field
		// set here.
		controlUDP = new ControlUDP(this);
		controlUDP.init_ui_control();
	}
}
