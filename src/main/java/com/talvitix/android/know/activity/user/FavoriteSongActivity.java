/*
 * Shows the user's favorite songs from the local database and, for a logged-in user, merges
 * favorites saved without a login and pushes the list to a web service. onCreate wires the views,
 * then picks a start path from the "idLoginUser" preference: an empty id runs
 * AsyncSearchSongNoLoginUser; otherwise AsyncCheck either opens the merge dialog or runs
 * AsyncSearchSong, which then starts AsyncCountFavoriteCloud to fill the cloud label. The tasks
 * share songlistAdapterItems, the SongCode/SongTitle/SongSinger fields and socialmedia, and they
 * post label changes through runOnUiThread. A QR scan result handled in onActivityResult stores
 * UDP binding settings in the same preferences.
 */
package com.talvitix.android.know.activity.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.BindActivity;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.adapter.music.SongFavoritsListAdapter;
import com.talvitix.android.know.adapter.music.SongListAdapterItem;
import com.talvitix.android.know.database.model.SongData;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.BindRoom;
import com.talvitix.android.know.global.ControlUDP;
import com.talvitix.android.know.global.ExceptionHandler;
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
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteSongActivity extends Activity {
	
	/**
	 * Private preferences file "talvitix"; read here for idLoginUser, hostUDP, passcodeUDP,
	 * statusLogin and statusSocialMedia, and written by onActivityResult.
	 */
	SharedPreferences talvitix;
	Editor talvitix_storage;
	public SongFavoritsListAdapter FavoriteSongAdapter;
	public LoadingProgress Loading = null;
	/**
	 * One list instance for the activity's lifetime: the search tasks clear and refill it in
	 * doInBackground, and onPostExecute hands this same instance to a new adapter.
	 */
	public final ArrayList<SongListAdapterItem> songlistAdapterItems = new ArrayList<SongListAdapterItem>();
	/**
	 * Scratch fields overwritten on every loop pass of the search and send tasks, so after a loop
	 * they hold the last song read.
	 */
	public String SongCode = "", SongTitle = "", SongSinger = "";
	public String TotalSongCloud = "";
	public String socialmedia = "";
	public Animation control_layout_anim;
	public RelativeLayout control_layout_template;
	private ControlUDP controlUDP;
	public ListView listView;
	public TextView txtLocalCountFavorits,
	 txtCloudCountFavorits, btnSendCloud;
	/**
	 * Set in a search task's doInBackground and read in its onPostExecute; it stays null until a
	 * search task has run.
	 */
	public Integer countFavoritsSong;
	
	public BindRoom bindroom;
	DefaultHttpClient httpClient;

	/**
	 * Dialog id passed to showDialog and dismissDialog; onCreateDialog builds the matching
	 * progress dialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	/**
	 * Assigned only in onCreateDialog, so onProgressUpdate depends on showDialog having run first
	 * in onPreExecute.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Becomes the default handler for uncaught exceptions on every thread that sets no handler
		// of its own, background task threads included.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		// Runs before setContentView, and inflating that layout passes each view through
		// onCreateView below.
		FontManager.getInstance().initialize(this, R.xml.fonts);
		setContentView(R.layout.activity_mylove);
		talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);
		// The order matters: Loading must exist before initStartingActivity, because
		// executeOnExecutor runs onPreExecute at once and it calls Loading.starting(); controlUDP
		// is created here and later used by onBackPressed. A RuntimeException in any step is only
		// printed, so later steps are skipped.
		try {
			initComponentUI();
			initButtonBack();
			initGifView();
			initListView();
			initStartingActivity();
			initRemoteUDP();
			syncFavoritsSong();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void initComponentUI() {
		// Footer bar that the scroll listener slides out and back in.
		control_layout_template = (RelativeLayout) findViewById(R.id.ktv_control_foot_rl);
		
		txtLocalCountFavorits = (TextView) findViewById(R.id.mylove_music_num_local_tv);
		txtCloudCountFavorits = (TextView) findViewById(R.id.mylove_music_num_total_tv);
		btnSendCloud = (TextView) findViewById(R.id.mylove_synchor_tv);
		listView = (ListView) findViewById(R.id.recordlist_lv);
		
		LayoutInflater LIfoot = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressWarnings("unused")
		View loadmoreview = LIfoot.inflate(
				R.layout.listview_foot_load_more_layout, null);
	}
	
	private void initGifView() {
		Loading = new LoadingProgress(this);
	}

	private void initStartingActivity() {
		// An empty login id means no user: list the favorites stored without a login. Otherwise
		// AsyncCheck decides whether a merge must be offered first.
		if (talvitix.getString("idLoginUser", "").equals("")) {
			StartAsyncTaskInParallelAsyncSearchSongNoLoginUser(new AsyncSearchSongNoLoginUser());
		} else {
			StartAsyncTaskInParallelAsyncCheck(new AsyncCheck());
		}
	}
	
	private void initListView() {
		listView.setOnScrollListener(onScrollListener());
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loadMoreView = inflater.inflate(
				R.layout.listview_foot_load_more_layout, null);
		// Once a footer is added, getAdapter() returns a wrapper that counts it, so the scroll
		// listener's test against getCount() - 1 checks whether the footer is visible.
		listView.addFooterView(loadMoreView);
	}
	
	private void initRemoteUDP() {
		bindroom = new BindRoom(this);
		init_mood_control_playlist();
	}
	
	private void syncFavoritsSong() {
		// Users who are not logged in never see the sync button; the listener is still attached
		// but gets no clicks while the view is GONE.
		if (talvitix.getString("idLoginUser", "").equals("")) {
			btnSendCloud.setVisibility(View.GONE);
		}
		btnSendCloud.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login id is read when the button is clicked, not when the listener is set.
				StartAsyncTaskInParallelAsyncSendFavoritsSong(new AsyncSendFavoritsSong(talvitix
						.getString("idLoginUser", "")));
			}
		});
	}
	
	@Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Each tag inflated by this activity goes to SimpleFactory; a null result lets
        // LayoutInflater build the view the usual way.
        return new SimpleFactory().onCreateView(name, context, attrs);
    }

	public void init_mood_control_playlist() {
		controlUDP = new ControlUDP(this);
		controlUDP.init_ui_control();
	}

	@Override
	public void onBackPressed() {
		// Back goes to controlUDP first; the activity closes with the slide animation only when
		// closeMenuControl returns false.
		boolean isClose = controlUDP.closeMenuControl();
		if (isClose == false) {
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.default_push_right_in,
					R.anim.default_push_right_out);
		}
	}

	public void initButtonBack() {
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.activity_updata_area_title_back_ll);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.default_push_right_in,
						R.anim.default_push_right_out);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null for request codes that are not the scanner's, and those
		// results go to super.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		if (scanResult != null) {
			if (scanResult.getContents() != null) {
				try {
					// The scanned text must be two lines, passcode then host; "PASS\nHOST" gives
					// out[0]="PASS" and out[1]="HOST". With only one line, out[1] throws and the
					// catch below starts a new scan.
					String[] out = scanResult.getContents().split("\n");
					String contentPasscodeUDPPreMD5 = out[0];
					String contentHostUDP = out[1];
					UDPClient udpTest = new UDPClient(this, contentHostUDP, "");
					// Only the MD5 of the scanned passcode is tested and stored, never the plain
					// text.
					String md5 = UDPClient.md5(contentPasscodeUDPPreMD5);
					boolean testudp = udpTest.STARTING_UDP(md5);
					if (testudp) {
						// The binding settings are saved only after STARTING_UDP returns true;
						// commit writes them at once.
						talvitix_storage = talvitix.edit();
						talvitix_storage.putString("passcodeUDP", md5);
						talvitix_storage.putString("hostUDP", contentHostUDP);
						talvitix_storage.putString("statusBind", "Disconnect");
						talvitix_storage.putString("loadAdsAfterConnect", "1");
						talvitix_storage.commit();
						Toast.makeText(this, getString(R.string.setting_bind_dialog_Success), Toast.LENGTH_LONG)
								.show();
						overridePendingTransition(R.anim.default_push_right_in,
								R.anim.default_push_right_out);
					} else {
						Toast.makeText(this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();
						// After a failure, the scanner opens again after 1500 ms with BindActivity
						// as its capture screen. This repeats until a scan succeeds or the user
						// cancels; a cancel gives null contents and nothing happens.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								IntentIntegrator scan = new IntentIntegrator(
										FavoriteSongActivity.this);
								scan.setOrientationLocked(false);
								scan.setCaptureActivity(BindActivity.class);
								scan.initiateScan();
							}
						}, 1500);
					}
				} catch (IndexOutOfBoundsException e) {
					Toast.makeText(this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							IntentIntegrator scan = new IntentIntegrator(
									FavoriteSongActivity.this);
							scan.setOrientationLocked(false);
							scan.setCaptureActivity(BindActivity.class);
							scan.initiateScan();
						}
					}, 1500);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
    protected void onResume() {
        super.onResume();
        // Static flag that is true only between onResume and onPause, i.e. while this screen is in
        // the foreground.
        KnowMainApplication.statusRunningApp = true;
    }
	
    @Override
    protected void onPause() {
        super.onPause();
        KnowMainApplication.statusRunningApp = false;
    }

	// Hides the control bar while scrolling down and shows it again when scrolling up
	private OnScrollListener onScrollListener() {
		return new OnScrollListener() {
			// The first visible position from the previous onScroll call; a larger new value means
			// the list moved toward later rows. The two Boolean flags arm the next hide or show,
			// last_touch records the last direction change, and lastItemScroll marks that the bar
			// was hidden because the list reached its end.
			private int mLastFirstVisibleItem;
			private Boolean touch_atas = false;
			private Boolean touch_bawah = false;
			private String last_touch = "";
			private Boolean lastItemScroll = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When a drag starts with the footer fully on screen, the bar is hidden and
				// lastItemScroll is set. Otherwise the flags are re-armed: after an "atas" change
				// only the hide flag is set, and in any other case both are.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (listView.getLastVisiblePosition() == listView
							.getAdapter().getCount() - 1
							&& listView.getChildAt(listView.getChildCount() - 1)
									.getBottom() <= listView.getHeight()) {
						control_layout_template.setVisibility(RelativeLayout.INVISIBLE);
						lastItemScroll = true;
					} else {
						if (last_touch.toString().equals("atas")) {
							touch_atas = false;
							touch_bawah = true;
						} else {
							touch_atas = true;
							touch_bawah = true;
						}
					}
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// When scrolling stops short of the end, the bar slides back in only if
					// touch_atas is still armed.
					if (listView.getLastVisiblePosition() == listView
							.getAdapter().getCount() - 1
							&& listView.getChildAt(listView.getChildCount() - 1)
									.getBottom() <= listView.getHeight()) {
						control_layout_template.setVisibility(RelativeLayout.INVISIBLE);
						lastItemScroll = true;
					} else {
						if (touch_atas == true) {
							control_layout_anim = AnimationUtils
									.loadAnimation(
											getApplicationContext(),
											R.anim.main_foot_in_from_bottom);
							control_layout_template
									.startAnimation(control_layout_anim);
							control_layout_template.setVisibility(RelativeLayout.VISIBLE);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Moving toward later rows hides the bar once per arming: touch_bawah is cleared
				// and touch_atas is set, so more downward steps do nothing until a drag re-arms
				// it.
				if (mLastFirstVisibleItem < firstVisibleItem) {
					if (touch_bawah == true) {
						control_layout_anim = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.main_foot_out_to_bottom);
						control_layout_template.startAnimation(control_layout_anim);
						control_layout_template
								.setVisibility(View.INVISIBLE);
						touch_bawah = false;
						touch_atas = true;
						last_touch = "bawah";
					}
				}
				// Moving back: for example, after hiding at 0→3, the step 3→2 only swaps the
				// flags, and the next step 2→1 reaches the last branch and shows the bar without
				// animation. If the bar was hidden at the list end, it animates back in instead.
				if (mLastFirstVisibleItem > firstVisibleItem) {
					System.out.println("ATAS");
					if (touch_atas == true) {
						touch_bawah = true;
						touch_atas = false;
						last_touch = "atas";
					} else if (lastItemScroll == true) {
						control_layout_anim = AnimationUtils
								.loadAnimation(
										getApplicationContext(),
										R.anim.main_foot_in_from_bottom);
						control_layout_template
								.startAnimation(control_layout_anim);
						control_layout_template.setVisibility(RelativeLayout.VISIBLE);
						lastItemScroll = false;
					} else {
						control_layout_template.setVisibility(RelativeLayout.VISIBLE);
					}
				}
				// Saved after both checks so that each call compares against the previous call's
				// position.
				mLastFirstVisibleItem = firstVisibleItem;
			}
		};
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			// A horizontal 0–100 bar that cannot be cancelled, so it stays until onPostExecute
			// dismisses it.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.favorite_box_please_wait));
			mProgressDialog.setProgress(0);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}
	
	/**
	 * Sends a POST with all parameters in the URL query, reads the body line by line as ISO-8859-1
	 * with a "\n" after each line, and parses it as one JSON object. Returns null if the request
	 * or the parse fails. Callers run it on task threads, which is why the failure toast goes
	 * through runOnUiThread.
	 */
	public JSONObject getJSONFromUrl(String url) {
		InputStream is = null;
		String result = null;
		JSONObject jArray = null;
		try{
			// Each call creates a new client and keeps it in the field; the 5000 ms limit applies
			// to opening the connection.
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			HttpPost httpPost = new HttpPost(url);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		try{
			// A RuntimeException here, rather than a JSONException, shows the failure toast; a
			// JSONException is only logged, and both leave jArray null.
			jArray = new JSONObject(result);
		}catch(JSONException e){
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}catch(RuntimeException e){
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.get_data_from_server_failed), Toast.LENGTH_LONG).show();
				}
			});
		}
		return jArray;
	}
	 
	/**
	 * Expects {"status":"ok","data":[{"total_song":...}]}, e.g. one entry with "12" gives
	 * favorite_cloud + "12" + favorite_songs. With several entries, each one overwrites the label,
	 * so the last wins. It must run on the UI thread, and a null jObject throws a
	 * NullPointerException that is caught, leaving the label unchanged.
	 */
	public void parseJson(JSONObject jObject){  
		try{
			if(jObject.getString("status").equalsIgnoreCase("ok")){
			    JSONArray nameData = jObject.getJSONArray("data");
			    for(int i =0;i < nameData.length();i++){
			    	JSONObject ka = nameData.getJSONObject(i);
			    	TotalSongCloud = ka.getString("total_song");
			    	txtCloudCountFavorits.setText(getString(R.string.favorite_cloud)+TotalSongCloud+getString(R.string.favorite_songs));
			    }
			}
		}catch(JSONException e){
			e.printStackTrace();
		}catch(RuntimeException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The port is parsed from a string resource; a non-numeric value throws NumberFormatException,
	 * which the RuntimeException branch turns into false.
	 */
	public boolean hasServerConnection(String ipserver){
		try{
			boolean hasConnect = isHostReachable(ipserver, Integer.valueOf(getString(R.string.port_ip_ping_internet)), 5000);
			System.out.println("Sending Ping Request to " + ipserver + " Status " + hasConnect);
			 
			if (hasConnect == true) {
			    System.out.println("Status : Host is reachable");
			    return true;
			} else {
			    System.out.println("Status : Host is not reachable");
			    return false;
			}
		}catch(NullPointerException e){
			e.printStackTrace();
			return false;
		}catch(RuntimeException e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * A TCP connect test, not an ICMP ping, that blocks for up to timeOut ms, so it is called only
	 * from doInBackground. A refused connection, a timeout or an unresolved host all raise an
	 * IOException and give false, and try-with-resources closes the socket in every case.
	 */
	public static boolean isHostReachable(String ipserver, int port, int timeOut) {
		try {

			boolean status = false;
			try (Socket sock = new Socket()) {
				SocketAddress sockaddr = new InetSocketAddress(ipserver, port);
				sock.connect(sockaddr, timeOut);
				if (sock.isConnected()) {
					status = true;
					sock.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return status;
		} finally {
		}
	}
	
	/**
	 * The dialog cannot be dismissed without a choice. "No" reloads the logged-in user's list
	 * without touching the database. "Yes" first runs UpdateFavoritsSong for the login id and
	 * reloads only when it returns true; otherwise only the failure toast appears.
	 */
	public void CustomDialogMergingFavorites() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(getString(R.string.myfavorit_merging_favorites));
		build.setMessage(getString(R.string.myfavorit_confirm_merging_favorites)+" ?")
				.setCancelable(false)
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						StartAsyncTaskInParallelAsyncSearchSong(new AsyncSearchSong(talvitix.getString(
								"idLoginUser", "")));
						dialog.cancel();
					}
				})
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						DBAdapter.init(FavoriteSongActivity.this);
						boolean result = DBAdapter
								.UpdateFavoritsSong(talvitix
										.getString("idLoginUser", ""));
						if (result == true) {
							StartAsyncTaskInParallelAsyncSearchSong(new AsyncSearchSong(
									talvitix.getString("idLoginUser", "")));
							Toast.makeText(
									getApplicationContext(),
									R.string.myfavorit_merging_success,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									getApplicationContext(),
									R.string.myfavorit_merging_failed,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		AlertDialog alert = build.create();
		alert.show();
	}
	
	class AsyncSendFavoritsSong extends
			AsyncTask<String, String, String> {
		String iduser;
		public AsyncSendFavoritsSong(String iduser) {
			this.iduser = iduser;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The cloud label is reset to zero before the upload, and the count request at the end
			// of doInBackground sets it again.
			txtCloudCountFavorits.setText(getString(R.string.favorite_cloud_0_songs));
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... params) {
			// "1" only means the server answered the connect test; the replies to the delete and
			// insert requests are ignored.
			if(hasServerConnection(getString(R.string.ip_ping_internet)) == true){
				socialmedia = talvitix.getString("statusSocialMedia", "");
				int files = DBAdapter.getCountFavoritsSong(iduser);
				long total = 0;
				List<SongData> array = DBAdapter.getFavoritsSong(iduser);
				// The server's favorites for this user are deleted before the inserts, so the
				// server ends up holding the local list rather than a union with it.
				String deleteFavorits = getString(R.string.webservice_server_know)
									+ "/service.php?command=deleteFavorits&iduser="+iduser+"&socialmedia="+socialmedia;
				@SuppressWarnings("unused")
				JSONObject json = getJSONFromUrl(deleteFavorits);
				for (SongData song : array) {
					total++;
					// Percent done after each insert request: with files = 4 this gives 25, 50,
					// 75, 100. total is a long, so total * 100 is computed in long arithmetic.
					publishProgress("" + (int) ((total * 100) / files));
					SongCode = song.getA();
					String insertFavorits = getString(R.string.webservice_server_know)
							+ "/service.php?command=insertFavorits&iduser="+iduser+"&idsong="+SongCode+"&socialmedia="+socialmedia;
					@SuppressWarnings("unused")
					JSONObject json1 = getJSONFromUrl(insertFavorits);
				}
				// The count request runs here after the loop; the label update is posted to the UI thread.
				String countFavorits = getString(R.string.webservice_server_know)+"/service.php?command=getCountFavorits&iduser="
						+ iduser+"&socialmedia="+socialmedia;
				final JSONObject jsonCount = getJSONFromUrl(countFavorits);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						parseJson(jsonCount);
					}
				});
				return "1";
			}else{
				return "0";
			}
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// The percent arrives as a string from publishProgress and is parsed back to an int.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(final String result) {
			// onPostExecute already runs on the UI thread, so runOnUiThread below runs its
			// Runnable at once.
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			runOnUiThread(new Runnable() {
				public void run() {
					if(result.equals("1")){
						
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.success_sync_favorits), 
								Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.failed_sync_favorits), 
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}	
	}
	
	/**
	 * Sets the cloud label to not-synced when the server cannot be reached. Otherwise it requests
	 * the count and posts the label update to the UI thread. The returned 0 carries no meaning.
	 */
	class AsyncCountFavoriteCloud extends
			AsyncTask<Integer, Void, Integer> {
		String iduser;
		public AsyncCountFavoriteCloud(String iduser) {
			this.iduser = iduser;
		}
		@Override
		public void onPreExecute() {
			
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			if(hasServerConnection(getString(R.string.ip_ping_internet)) == false){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						txtCloudCountFavorits.setText(getString(R.string.favorite_not_sync));
					}
				});
			}else{
				// socialmedia is re-read from preferences on each run and shared with the send
				// task, which writes the same field.
				socialmedia = talvitix.getString("statusSocialMedia", "");
				String countFavorits = getString(R.string.webservice_server_know)+"/service.php?command=getCountFavorits&iduser="
									+ iduser+"&socialmedia="+socialmedia;
				final JSONObject json = getJSONFromUrl(countFavorits);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						parseJson(json);
					}
				});
			}
			return 0;
		}

		@Override
		public void onPostExecute(final Integer result) {}
	}
	
	class AsyncSearchSongNoLoginUser extends
			AsyncTask<Integer, Void, Integer> {
		@Override
		public void onPreExecute() {
			// onPreExecute runs on the calling thread before doInBackground. Detaching the adapter
			// here keeps the list from reading songlistAdapterItems while the background step
			// clears and refills it.
			DBAdapter.init(FavoriteSongActivity.this);
			listView.setAdapter(null);
			Loading.starting();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer number = 0;
			// The empty user id matches the not-logged-in branch of initStartingActivity.
			String user_id = "";
			List<SongData> ArraySong = DBAdapter.getFavoritsSong(user_id);
			songlistAdapterItems.clear();
			for (SongData song : ArraySong) {
				// Items are numbered from 1 in the order DBAdapter returns them, and the final
				// number is returned: 3 songs give items 1, 2, 3 and a result of 3.
				number++;
				SongCode = song.getA();
				SongTitle = song.getC();
				SongSinger = song.getH();
				songlistAdapterItems.add(new SongListAdapterItem(number, SongCode, SongTitle, SongSinger));
			}
			countFavoritsSong = DBAdapter.getCountFavoritsSong(user_id);
			return number;
		}

		@Override
		public void onPostExecute(final Integer number) {
			// Zero rows shows the empty state and hides the list. Any other count builds a new
			// adapter over the refilled list and gives it the bind host, the hashed passcode and
			// the login status from preferences.
			if (number == 0) {
				Loading.empty();
				listView.setVisibility(View.GONE);
			} else if (number == -1) {
				Loading.empty();
				listView.setVisibility(View.GONE);
				Toast.makeText(
						getApplicationContext(), getString(R.string.please_connect_db),
						Toast.LENGTH_LONG).show();
			} else {
				Loading.finish();
				listView.setVisibility(View.VISIBLE);
				FavoriteSongAdapter = new SongFavoritsListAdapter(
						FavoriteSongActivity.this,
						R.layout.singer_favorits_listitem_layout, songlistAdapterItems);
				listView.setAdapter(FavoriteSongAdapter);
				FavoriteSongAdapter.setBind(
						talvitix.getString("hostUDP", ""), 
						talvitix.getString("passcodeUDP", ""));
				FavoriteSongAdapter.setAcitivity(FavoriteSongActivity.this);
				FavoriteSongAdapter.setStatusLogin(talvitix.getString("statusLogin", ""));
			}
			// The local label uses the database count rather than the returned number; without a
			// login, the cloud label always reads "not synced".
			txtLocalCountFavorits.setText(getString(R.string.favorite_local)+countFavoritsSong.toString()+getString(R.string.favorite_songs));
			txtCloudCountFavorits.setText(getString(R.string.favorite_not_sync));
		}

	}
	
	class AsyncSearchSong extends
			AsyncTask<Integer, Void, Integer> {
		String iduser;
		public AsyncSearchSong(String iduser) {
			super();
			this.iduser = iduser;
		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			DBAdapter.init(getApplicationContext());
			listView.setAdapter(null);
			Loading.starting();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer number = 0;
			List<SongData> ArraySong = DBAdapter.getFavoritsSong(iduser);
			songlistAdapterItems.clear();
			for (SongData song : ArraySong) {
				// number counts every row read, including rows that are deleted below, so
				// positions can have gaps. For example, rows A (complete), B (null title) and C
				// (complete) give items numbered 1 and 3, a result of 3, and B is removed from the
				// database.
				number++;
				SongCode = song.getA();
				SongTitle = song.getC();
				SongSinger = song.getH();
				try{
					// A row is kept only when title and singer are non-null and the code is
					// non-empty; every other combination deletes the row for this user. A null
					// SongCode with a title and singer makes equals throw; the exception is caught
					// and the row is neither added nor deleted.
					if(SongTitle != null && SongSinger != null){
						if(!SongCode.equals("")){
							songlistAdapterItems.add(new SongListAdapterItem(number, SongCode, SongTitle, SongSinger));
						}else {
							DBAdapter.DeleteFavoritsSong(iduser, SongCode);
						}
					} else if(SongTitle == null && SongSinger == null ){
						DBAdapter.DeleteFavoritsSong(iduser, SongCode);
					} else if(SongTitle != null && SongSinger == null ){
						DBAdapter.DeleteFavoritsSong(iduser, SongCode);
					} else if(SongTitle == null && SongSinger != null){
						DBAdapter.DeleteFavoritsSong(iduser, SongCode);
					}
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch(RuntimeException e){
					e.printStackTrace();
				}
			}
			// The count is taken after the deletions, and it uses the login id from preferences
			// rather than this task's iduser.
			countFavoritsSong = DBAdapter.getCountFavoritsSong(talvitix.getString("idLoginUser", ""));
			return number;
		}

		@Override
		public void onPostExecute(final Integer number) {
			if (number == 0) {
				Loading.empty();
				listView.setVisibility(View.GONE);
			} else if (number == -1) {
				Loading.empty();
				listView.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.please_connect_db), 
						Toast.LENGTH_LONG).show();
			} else {
				Loading.finish();
				listView.setVisibility(View.VISIBLE);
				FavoriteSongAdapter = new SongFavoritsListAdapter(
						FavoriteSongActivity.this,
						R.layout.singer_favorits_listitem_layout, songlistAdapterItems);
				listView.setAdapter(FavoriteSongAdapter);
				FavoriteSongAdapter.setBind(
						talvitix.getString("hostUDP", ""), 
						talvitix.getString("passcodeUDP", ""));
				FavoriteSongAdapter.setAcitivity(FavoriteSongActivity.this);
				FavoriteSongAdapter.setStatusLogin(talvitix.getString("statusLogin", ""));
			}
			
			txtLocalCountFavorits.setText(getString(R.string.favorite_local)+countFavoritsSong.toString()+getString(R.string.favorite_songs));
			// With a non-empty id, the cloud count is fetched in another task, whose result comes
			// back through parseJson on the UI thread.
			if(iduser.equals("")){
				txtCloudCountFavorits.setText(getString(R.string.favorite_not_sync));
			}else{
				StartAsyncTaskInParallelAsyncCountFavoriteCloud(new AsyncCountFavoriteCloud(iduser));
			}
		}
	}
	
	class AsyncCheck extends
			AsyncTask<Boolean, Void, Boolean> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			DBAdapter.init(getApplicationContext());
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// This database check runs off the UI thread; onPostExecute then uses its result to
			// choose between the merge dialog and a direct load.
			Boolean has_favorites_song = DBAdapter.checkRecordFavoriteNoLogin();
			return has_favorites_song;
		}

		@Override
		public void onPostExecute(final Boolean has_favorites_song) {
			if(has_favorites_song){
				CustomDialogMergingFavorites();
			}else{
				StartAsyncTaskInParallelAsyncSearchSong(new AsyncSearchSong(
						talvitix.getString("idLoginUser", "")));
			}
		}
	}
	
	/**
	 * From API 11 on, the task runs on THREAD_POOL_EXECUTOR so it can overlap other tasks instead
	 * of queuing behind them on the serial default executor; older versions fall back to
	 * execute(). The four helpers below follow the same pattern.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void StartAsyncTaskInParallelAsyncSearchSong(
			AsyncSearchSong task) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void StartAsyncTaskInParallelAsyncSearchSongNoLoginUser(
			AsyncSearchSongNoLoginUser task) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void StartAsyncTaskInParallelAsyncCountFavoriteCloud(
			AsyncCountFavoriteCloud task) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}
	
	/**
	 * Because tasks run in parallel, a send can overlap a search task, and both write SongCode and
	 * read the database at the same time.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void StartAsyncTaskInParallelAsyncSendFavoritsSong(
			AsyncSendFavoritsSong task) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void StartAsyncTaskInParallelAsyncCheck(
			AsyncCheck task) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}
	
}
