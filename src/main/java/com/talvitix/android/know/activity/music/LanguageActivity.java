/*
 * Shows the language types stored in the local database as a grid, and opens LanguageListActivity
 * for the tapped one, passing "languagecode" and "languagename". onCreate sets up preferences,
 * BindRoom, the loading view, ControlUDP and the grid before it starts AsyncLoadData. The task
 * reads every LangTypeData row into languageAdapterItems off the main thread and returns the count
 * as a string, which picks the empty or the filled state. Back navigation first checks ControlUDP.
 * Scanned bind codes are parsed, hashed and stored in shared preferences, and the scanner is
 * reopened after a failure.
 */
package com.talvitix.android.know.activity.music;

import android.annotation.SuppressLint;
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
import com.talvitix.android.know.adapter.music.LanguageAdapter;
import com.talvitix.android.know.adapter.music.LanguageAdapterItem;
import com.talvitix.android.know.database.model.LangTypeData;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.BindRoom;
import com.talvitix.android.know.global.ControlUDP;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.global.LoadingProgress;
import com.talvitix.android.know.holder.FontManager;
import com.talvitix.android.know.socket.UDPClient;

import java.util.ArrayList;

public class LanguageActivity extends Activity {
	public GridView gridView;
	private LanguageAdapter gridAdapter;

	public LoadingProgress Loading;
	/**
	 * Written only by doInBackground; the adapter receives it in onPostExecute, after every row
	 * has been added.
	 */
	final ArrayList<LanguageAdapterItem> languageAdapterItems = new ArrayList<LanguageAdapterItem>();

	private ControlUDP controlUDP;

	public BindRoom bindroom;
	SharedPreferences talvitix;
	SharedPreferences.Editor talvitix_storage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the process-wide default handler for uncaught exceptions on all threads, not only
		// this activity's.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		FontManager.getInstance().initialize(this, R.xml.fonts);
		setContentView(R.layout.language_activity_layout);
		// Above GINGERBREAD the UI thread gets a StrictMode policy that permits all operations
		// without penalty.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		talvitix = getSharedPreferences("talvitix", Activity.MODE_PRIVATE);
		bindroom = new BindRoom(this);

		// Loading and gridView are set before the task starts, because onPreExecute runs
		// synchronously inside executeOnExecutor and onPostExecute binds the grid.
		Loading = new LoadingProgress(this);
		init_mood_control_playlist();
		gridView = (GridView) findViewById(R.id.language_imageshow_gv);
		StartAsyncTaskInParallelAsyncLoadData(new AsyncLoadData());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
				// The tapped adapter item supplies both extras for the list screen, which opens
				// with the push-left animation pair.
				LanguageAdapterItem item = (LanguageAdapterItem) parent.getItemAtPosition(i);
				Intent intent = new Intent(LanguageActivity.this, LanguageListActivity.class);
				intent.putExtra("languagecode", item.getIdTitle());
				intent.putExtra("languagename", item.getTitle());
				startActivity(intent);
				overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
			}
		});
		onBackArrow();
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// Hands the inflation of every view in this activity to SimpleFactory.
		return new SimpleFactory().onCreateView(name, context, attrs);
	}

	public void init_mood_control_playlist() {
		controlUDP = new ControlUDP(this);
		controlUDP.init_ui_control();
	}

	@Override
	public void onBackPressed() {
		// A true result from closeMenuControl consumes the press; on false the activity finishes
		// and plays the push-right animation pair.
		if (controlUDP.closeMenuControl()) {

		}
		else {
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shared static flag, set true here and false in onPause by each activity.
		KnowMainApplication.statusRunningApp = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		KnowMainApplication.statusRunningApp = false;

	}

	class AsyncLoadData extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Initialised on the main thread with the activity as context, before doInBackground
			// reads getAllLangTypeData.
			DBAdapter.init(LanguageActivity.this);
			Loading.starting();
		}

		protected String doInBackground(String... args) {
			// For 4 stored rows, 4 items are added and "4" is returned.
			Integer jumlahsonglist = 0;
			for (LangTypeData song : DBAdapter.getAllLangTypeData()) {
				jumlahsonglist = jumlahsonglist + 1;
				String title = song.getB();
				String idTitle = song.getA();
				languageAdapterItems.add(new LanguageAdapterItem(title, idTitle));
			}
			return jumlahsonglist.toString();
		}

		protected void onPostExecute(String result) {
			// "0" leaves the loading view in its empty state. A count like "4" finishes it and
			// binds languageAdapterItems through LanguageAdapter.
			if (result.equals("0")) {
				Loading.empty();
			}
			else if (result.equals("-1")) {
				Loading.empty();
				Toast.makeText(LanguageActivity.this.getApplicationContext(), getString(R.string.please_connect_db), Toast.LENGTH_LONG).show();
			}
			else {
				Loading.finish();
				gridAdapter = new LanguageAdapter(LanguageActivity.this, R.layout.language_activity_gridview_item_layout, languageAdapterItems);
				gridView.setAdapter(gridAdapter);
				Log.e("AsyncTask", "PROSES LOAD DATA SELESAI");
			}
		}
	}

	public void onBackArrow() {
		LinearLayout ButtonBack = (LinearLayout) findViewById(R.id.language_title_back_ll);
		ButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
			}
		});
	}

	@SuppressLint("NewApi")
	private void StartAsyncTaskInParallelAsyncLoadData(AsyncLoadData asynctask) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
		else {
			asynctask.execute(new String[0]);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null result means the request was not a scan, so it is passed to the superclass.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
			// Null contents mean the scanner closed without a code, and nothing is done.
			if (scanResult.getContents() != null) {
				try {
					// Scanned code holds the passcode on the first line and the host on the second
					String dataBarcode = scanResult.getContents();
					String[] data = dataBarcode.split("\n");
					String passcode = data[0];
					// Line one is the passcode and line two the host. A single-line code fails
					// here with ArrayIndexOutOfBoundsException, which the catch below handles.
					String hostname = data[1];
					UDPClient client_udp = new UDPClient(this, hostname, "");
					String passwordHashMD5 = UDPClient.md5(passcode);
					
					// The bind attempt receives the hash from UDPClient.md5, and that same hash is
					// stored on success.
					boolean statusbind = client_udp.STARTING_UDP(passwordHashMD5);
					
					if (statusbind==true) {
						talvitix_storage = talvitix.edit();
						talvitix_storage.putString("passcodeUDP", passwordHashMD5);
						talvitix_storage.putString("hostUDP", hostname);
						talvitix_storage.putString("statusBind", "Disconnect");
						talvitix_storage.putString("loadAdsAfterConnect", "1");
						// commit is synchronous, so the bind details are saved before the success
						// toast.
						talvitix_storage.commit();
						
						Toast.makeText(LanguageActivity.this, getString(R.string.setting_bind_dialog_Success), Toast.LENGTH_LONG).show();
						overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
					}
					else {
						Toast.makeText(LanguageActivity.this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();
						// After the failure toast, the scanner is relaunched 1500 ms later with
						// orientation unlocked. Its result returns to this method, so attempts
						// repeat until a bind succeeds or the scan is cancelled.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								IntentIntegrator scanIntegrator = new IntentIntegrator( LanguageActivity.this);
								scanIntegrator.setOrientationLocked(false);
								scanIntegrator.setCaptureActivity(BindActivity.class);
								scanIntegrator.initiateScan();

							}
						}, 1500);

					}
				}
				catch (IndexOutOfBoundsException e) {
					// A code missing its host line is treated like a refused bind: failure toast,
					// then the delayed rescan.
					Toast.makeText(LanguageActivity.this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							IntentIntegrator scanIntegrator = new IntentIntegrator(LanguageActivity.this);
							scanIntegrator.setOrientationLocked(false);
							scanIntegrator.setCaptureActivity(BindActivity.class);
							scanIntegrator.initiateScan();

						}
					}, 1500);

				}

			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
