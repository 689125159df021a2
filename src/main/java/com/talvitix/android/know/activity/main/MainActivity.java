/*
 * Runs the app's home screen: a main view with a pull-to-refresh area and an image slider, plus a
 * sliding settings menu behind it, and drives startup network work through a chain of AsyncTasks.
 * onCreate opens the "talvitix" SharedPreferences, applies the saved locale, wires the click
 * handlers and, when a network is up, starts AsyncTaskStartActivity, whose result launches the
 * manual-reconnect task, the slider-image and location task, and the news-date task. String flags
 * in those preferences (statusBind, hostUDP, Connection, loadAdsAfterConnect, statusLogin and
 * others) are the shared state: the tasks and the QR-scan result write them, and onResume reads
 * them again to set the bind label, the power-off row, the location lookup and the login header.
 * The music library is refreshed by downloading three files over FTP and importing them through
 * DBAdapter, after which the top three new and most popular songs are cached back into
 * preferences.
 */
package com.talvitix.android.know.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.activity.music.ClassifyMusicActivity;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.activity.music.LanguageActivity;
import com.talvitix.android.know.activity.music.MyRecordActivity;
import com.talvitix.android.know.activity.music.RankingActivity;
import com.talvitix.android.know.activity.music.SearchActivity;
import com.talvitix.android.know.activity.music.SingerAreaActivity;
import com.talvitix.android.know.activity.user.FavoriteSongActivity;
import com.talvitix.android.know.activity.user.LoginActivity;
import com.talvitix.android.know.activity.user.MapsActivity;
import com.talvitix.android.know.activity.user.RegisterActivity;
import com.talvitix.android.know.activity.user.UserMenuActivity;
import com.talvitix.android.know.adapter.news.FeedItem;
import com.talvitix.android.know.adapter.news.NewsListAdapter;
import com.talvitix.android.know.database.model.SongData;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.BindRoom;
import com.talvitix.android.know.global.ControlUDP;
import com.talvitix.android.know.global.Download_Mac_Addr;
import com.talvitix.android.know.global.EcpKnowSK;
import com.talvitix.android.know.global.EcpKnowSM;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.global.GPSTracker;
import com.talvitix.android.know.global.ImageLoaderHolder;
import com.talvitix.android.know.global.ImportMacAddressEmbedded;
import com.talvitix.android.know.global.KnowUpdate;
import com.talvitix.android.know.global.LocationKTV;
import com.talvitix.android.know.global.WriteLog;
import com.talvitix.android.know.holder.FontManager;
import com.talvitix.android.know.service.ServiceCheckMacAddr;
import com.talvitix.android.know.service.ServiceRequiredConnection;
import com.talvitix.android.know.service.ServiceSendMacAddrSuspicious;
import com.talvitix.android.know.socket.UDPClient;
import com.talvitix.android.know.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen with a sliding settings menu behind it. Flags in the "talvitix" preferences are
 * strings, mostly "0" or "1", and they are read again on each resume.
 */
@SuppressLint("NewApi")
public class MainActivity extends SlidingFragmentActivity {
	private FirebaseAnalytics firebaseAnalytics;
	
	public Context context;
	//====================================  Variabel Global =============================================================
	//----------- Socket UDP
	private LocationKTV locationKTV;
	/**
	 * Created by init_mood_control_playlist during onCreate; onBackPressed and the halt dialog
	 * call into it, so neither may run before onCreate has reached that step.
	 */
	private ControlUDP controlUDP;
	/**
	 * Both are looked up in onCreate; onResume switches power_off between VISIBLE and GONE, so it
	 * must be assigned before the first resume.
	 */
	public RelativeLayout power_off,feedback;
	/**
	 * Opened first in onCreate because loadLocaleLanguage and nearly every later step read it;
	 * every value is stored as a string and compared with equals, so "1" and "0" are text, not
	 * numbers.
	 */
	SharedPreferences talvitix;
	/**
	 * Reassigned from talvitix.edit() before each batch of writes and finished with commit(),
	 * which writes synchronously before the next read.
	 */
	SharedPreferences.Editor talvitix_storage;
	/**
	 * Ends with a slash, so dir_path + filename1 is already a full path; download_database_FTP
	 * adds one more "/" when it writes, which gives a doubled separator in the same directory.
	 */
	String dir_path = Environment.getExternalStorageDirectory()+ "/talvitix/know/";
	String dir_path_cache = Environment.getExternalStorageDirectory()+ "/talvitix/know/cache";
	/**
	 * Armed by the first back press and cleared by a Runnable posted 1000 ms later; a second press
	 * while it is true ends the process.
	 */
	private boolean backPressToExit = false;
	/**
	 * Slider images, keyed by caption ("Iklan " + file name) with the image URL as value; filled
	 * by download_image_FTP or read_cache_image_loading and consumed by ShowSliderImage. Being a
	 * HashMap, slide order follows hashing, not server listing order.
	 */
	HashMap<String, String> url_maps = new HashMap<String, String>();
	public Boolean isTablet=false;
	/**
	 * Its Decrypted_talvitix(1), (2) and (3) results are passed to the slider-image FTP client as
	 * host, user name and password in download_image_FTP.
	 */
	public EcpKnowSM KnowCrypt_SM = new EcpKnowSM();
	/**
	 * Stays null until parseJsonNews sees a status of "ok"; AsyncRetrieveNews only rebuilds the
	 * list when it is non-null.
	 */
	private ArrayList<FeedItem> feedList = null;
	private ListView feedListView = null;	
	/**
	 * Found by setBehindView in the menu layout; onResume and AsyncLoadProfileFB write to it, so
	 * setBehindView must run before the first resume.
	 */
	public CircleImageView ImageLoginProfile;
	/**
	 * txtNewsUpdate and txtDateDB come from the main layout in onCreate; the other two come from
	 * the menu layout in setBehindView. The bind label's text doubles as the bind state that the
	 * click handler and onResume test.
	 */
	public TextView txtLoginName,txtNewsUpdate,txtDateDB,txtBind,setting_bingroom_tv;
	public WriteLog Write2Log;
	public BindRoom bindroom;
	/**
	 * Stays null until ShowSliderImage runs with a non-empty url_maps, which is why onResume and
	 * onPause check it before starting or stopping the auto cycle.
	 */
	private SliderLayout mDemoSlider;
	private ImageLoaderHolder mImageLoaderHolder;
	ImportMacAddressEmbedded importMacAddressEmbedded;
	/**
	 * Assigned on the background thread of setupDatabaseDefaultAndMacAddress just before it
	 * fetches the MAC address list.
	 */
	Download_Mac_Addr  downloadMacAddrCrypt;
	/**
	 * The pull gesture here does not reload the screen; it leads to importDatabase after a short
	 * delay.
	 */
	SwipeRefreshLayout mPullRefreshScrollView;
	ScrollView mScrollView;
	public SlidingMenu slidingmenu;
	/**
	 * Written by parseJson on a background thread and read by AsyncLoadNews.onPostExecute on the
	 * UI thread, which also stores it as last_dateDB.
	 */
	public String last_date="";
	/**
	 * Only these three names are saved by download_database_FTP, and ImportSingerAndSong_with_FTP
	 * imports them in the order filename1, filename2, filename3.
	 */
	public  final static String  filename1 = "kone.sql";
	public  final static String  filename2 = "singer.dat";
	public  final static String  filename3 = "song.dat";
	/**
	 * Index "0" to "3" used as the checked item of the language dialog; loadLocaleLanguage derives
	 * it from the stored code, and Integer.parseInt in Show_Language needs it to stay numeric.
	 */
	public String choose_language;
	/**
	 * Last locale applied by changeLanguage.
	 */
	private Locale myLocale;
    
	/**
	 * Decrypted_talvitix(1) supplies the player host that is pinged and used for FTP and UDP; (2)
	 * and (3) are passed as the FTP login in download_database_FTP.
	 */
	public EcpKnowSK KnowCrypt_SK = new EcpKnowSK();
	/**
	 * Each call of getJSONFromUrl or getJSONFromUrl2 builds a new client into its own field, so
	 * the two request methods never replace each other's client.
	 */
	DefaultHttpClient httpClient;
	DefaultHttpClient httpClient2;
	//----------------------GPS and Location
	GPSTracker gps;
	/**
	 * Setup order matters: preferences and locale come before setContentView so the layout
	 * inflates in the saved language, the date views are found before loadVariableGlobal fills
	 * them, and setBehindView runs before onResume touches the menu views. Network work is only
	 * started here; its results arrive later through the AsyncTasks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed first so a failure anywhere in the rest of setup reaches ExceptionHandler
		// instead of the platform default handler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		//----------------  load setting for custom font
		FontManager.getInstance().initialize(this, R.xml.fonts);
		talvitix=getSharedPreferences("talvitix", Context.MODE_PRIVATE);
		// Applies the stored locale before setContentView, so string resources in the inflated
		// layout come from that language; it also sets choose_language for the language dialog.
		loadLocaleLanguage();
		setContentView(R.layout.main_viewpager_layout);
		//===========================================  FIREBASE
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		//===========================================  END
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// A policy that permits everything lets the blocking reachability checks that
			// importDatabase runs from click handlers execute on the main thread without a
			// StrictMode violation.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// The result is not used; on API 23 and later the request dialog is asynchronous and its
		// answer arrives in onRequestPermissionsResult.
		isStoragePermissionGrantedMarsmalow();
		isTablet = isTabletDevice(this);
		// Prints the pixel size in the form "{720,1280}".
		System.out.println(getScreenResolution(MainActivity.this).toString());
		//------------------- date update News and DB
		txtNewsUpdate		 	 = (TextView)  findViewById(R.id.music_broadcast_update_date);
		txtDateDB			 	 = (TextView)  findViewById(R.id.music_musicdb_update_date);
		//----------------------- function load all Variable global
		loadVariableGlobal();
		// Stopped again in onDestroy and on the exiting back press.
		startService(new Intent(MainActivity.this,ServiceCheckMacAddr.class));
		//=============================== Banner Ads ===============================
		try {
				// Cached caption and URL pairs fill url_maps first so the slider can show the
				// previous images at once, before the network task replaces them.
				read_cache_image_loading();
				ShowSliderImage();
		} catch (RuntimeException e) {
				e.printStackTrace();
		}
		//=============================== Check Update Aplikasi =======================
		ConnectivityManager cm   = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo 	  activeNetwork = cm.getActiveNetworkInfo();
		// Only checks that some network is connected; whether the internet is reachable is decided
		// later by the ping inside the AsyncTasks.
		if (activeNetwork != null && activeNetwork.isConnected()) {//  if connect to Internet
			try {	
					// A statusLoadUpdate of "1" starts the update check, and the flag is set to
					// "0" right after, so the check, and the default-database setup it leads to,
					// runs only on a launch after something sets the flag again.
					if(talvitix.getString("statusLoadUpdate","").equals("1"))StartAsyncTaskInParallelAsyncTaskStartActivityUpdateApp(new AsyncTaskStartActivityUpdateApp());
					talvitix_storage=talvitix.edit();talvitix_storage.putString("statusLoadUpdate", "0");talvitix_storage.commit();
					// Runs on every connected launch; its result decides which follow-up tasks
					// start.
					StartAsyncTaskInParallelAsyncTaskStartActivity(new AsyncTaskStartActivity());		
				} catch (RuntimeException e) {
					e.printStackTrace();
				}	
			}
		else {// if not connect to internet
				Toast.makeText(getApplicationContext(), R.string.feedback_no_internet_connection, Toast.LENGTH_SHORT).show();
				// Offline start: the service is started here and stopped again in onDestroy or on
				// exit.
				startService(new Intent(MainActivity.this,ServiceRequiredConnection.class));	
			 }					
			//----------------------------- Setting BINDROOM -----------------------------
		bindroom = new BindRoom(MainActivity.this);
		//-------------------- setting sliding menu---------------------
		slidingmenu =  getSlidingMenu();
		// setBehindScrollScale(0) keeps the menu still while the content slides over it; the fade
		// degree is set, but fading is switched off on the next line.
		slidingmenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingmenu.setFadeDegree(0.35f);
		slidingmenu.setBehindScrollScale(0);
		slidingmenu.setFadeEnabled(false);
		// Must come after the menu is configured and before onResume, because it assigns
		// setting_bingroom_tv, txtLoginName and ImageLoginProfile.
		setBehindView();
		//----------------------------- LOG ------------------------------------------
		Write2Log = new WriteLog();
		// Builds the ControlUDP that the back button and halt dialog rely on.
		init_mood_control_playlist();
		//---------------- load scrolling pull to refresh to update database efisien
		mPullRefreshScrollView = (SwipeRefreshLayout) findViewById(R.id.pull_refresh_scrollview);
		// The spinner is stopped after 1000 ms and importDatabase then runs, so a pull only leads
		// to the FTP import dialog, and only when Wi-Fi is on and the player answers.
		mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener() {
		    @Override
		    public void onRefresh() {
		        new Handler().postDelayed(new Runnable() {
		            @Override
		            public void run() {
		               mPullRefreshScrollView.setRefreshing(false);
		               importDatabase();
		            }
		        }, 1000);
		    }
		});
		//------------------------------------------------------ Start Event Click View-----------------------------------------------------------
		((LinearLayout) findViewById(R.id.main_title_menu_ll)).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
					// Opens the sliding menu if it is closed and closes it if it is open.
					toggle();
					}
		});
		((LinearLayout) findViewById(R.id.main_title_user_ll)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					// statusLogin is recomputed in every onResume from statusSocialMedia, so this
					// branch follows the last resume.
					if(talvitix.getString("statusLogin", "").equals("1")){
						Intent intent = new Intent(MainActivity.this, UserMenuActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
					}
					else{
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
					}
				}
		});
		//--------- left setting
		((RelativeLayout) findViewById(R.id.setting_positon_rl)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same check as the header button, but the logged-out path opens RegisterActivity
				// instead of LoginActivity.
				if(talvitix.getString("statusLogin", "").equals("1")){
					Intent intent = new Intent(MainActivity.this, UserMenuActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
				}
				else{
					Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
				}
			}
		});
		((RelativeLayout) findViewById(R.id.setting_bingroom_rl)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					// The label holds one of three texts for the bound state (the literal stored
					// in statusBind or a localized unbind label); any of them offers unbinding,
					// anything else starts a QR scan through BindActivity whose result returns to
					// onActivityResult.
					if(setting_bingroom_tv.getText().equals("Disconnect") 
					||setting_bingroom_tv.getText().equals("\u53d6\u6d88\u7ed1\u5b9a") 
					||setting_bingroom_tv.getText().equals("Putuskan")){bindroom.CustomDialogUNBIND();}
					else {
							IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
							// Unlocks orientation so the scanner follows the device rotation.
							integrator.setOrientationLocked(false);
							integrator.setCaptureActivity(BindActivity.class);
							integrator.initiateScan();
						 }
			}
		});
		
		feedback   = (RelativeLayout)  findViewById(R.id.setting_feedback_rl);
		 feedback.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, FeedbackActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
				}
			});
		((RelativeLayout) findViewById(R.id.setting_setlanguage_rl)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					Show_Language();
			}
		});
		((RelativeLayout) findViewById(R.id.setting_database_rl)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					importDatabase();
			}
		});
		((RelativeLayout) findViewById(R.id.setting_help_rl)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, HelpActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);	
			}
		});
		((RelativeLayout) findViewById(R.id.setting_aboutour_rl)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, AboutUsActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);	
			}
		});
		((RelativeLayout) findViewById(R.id.music_search_rl)).setOnClickListener(new OnClickListener() {
			@SuppressWarnings("rawtypes")
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SearchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
			}
		});
		findViewById(R.id.music_model_music_bg).setOnClickListener(new OnClickListener() {
			@SuppressWarnings("rawtypes")
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,SingerAreaActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
			}
		});
		findViewById(R.id.music_model_rank_bg).setOnClickListener(new OnClickListener() {
			@SuppressWarnings("rawtypes")
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, RankingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
			}
		});
		findViewById(R.id.music_model_classify_bg).setOnClickListener(new OnClickListener() {
			@SuppressWarnings("rawtypes")
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ClassifyMusicActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
			}
		});
		findViewById(R.id.music_model_language_bg).setOnClickListener(new OnClickListener() {
			@SuppressWarnings("rawtypes")
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, LanguageActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
			}
		});
		findViewById(R.id.music_model_love_bg).setOnClickListener(new OnClickListener() {
			@SuppressWarnings("rawtypes")
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, FavoriteSongActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
			}
		});
		findViewById(R.id.music_model_record_bg).setOnClickListener(new OnClickListener() {
			@SuppressWarnings("rawtypes")
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, MyRecordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
			}
		});
		((LinearLayout) findViewById(R.id.music_broadcast_ll)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, NewsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
			}
		});
		power_off    =  (RelativeLayout)  findViewById(R.id.setting_power_off_rl);
		power_off.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					// Asks for confirmation before sending "HALT"; the row itself is only visible
					// when onResume finds a bound player.
					CustomDialogHalt();
			}
		});
		
		((LinearLayout)  findViewById(R.id.setting_positon_ll)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this, MapsActivity.class);		
						startActivity(intent);
						overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);	
				}
		});
		//------------------------------------------------------ End Event Click View-----------------------------------------------------------	
	try {
			// Rebuilt by the location tasks in their onPreExecute; this first instance serves the
			// GPS lookup in onResume.
			locationKTV = new LocationKTV(MainActivity.this);
		 } 
	catch (NullPointerException e) {e.printStackTrace();}
	catch (RuntimeException e) {e.printStackTrace();}		 
	}
	
	
	/**
	 * True only when the path exists and is a directory; a regular file with that name gives
	 * false.
	 */
	public boolean dir_exists(String dir_path)
	{
	    boolean ret = false;
	    File dir = new File(dir_path);
	    if(dir.exists() && dir.isDirectory())
	    {
	        ret = true;
	    }
	    return ret;
	}
    //====================================================================================================================================
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
	    return new SimpleFactory().onCreateView(name, context, attrs);
	}
	//assign elemen layout kiri
	private void setBehindView(){	
		// Installs the settings layout as the sliding menu's behind view; its widgets are looked
		// up only after this call.
		setBehindContentView(R.layout.main_left_setting_layout);
		setting_bingroom_tv		=  (TextView) findViewById(R.id.setting_bingroom_tv);
	    //------------------- load profile picture and name
		txtLoginName = (TextView) findViewById(R.id.setting_user_name_tv);
		ImageLoginProfile = (CircleImageView) findViewById(R.id.setting_user_avatar);
		}
	
	//=========================================================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
					// "=========== On Activity Scan BarCode
					IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
				if (scanResult != null) {
					// handle scan result
					String contents_result = scanResult.getContents();
					if (contents_result != null) {
						try{
								String[] bagi 	= contents_result.split("\n");
								String passcode = bagi[0];
								String host 	= bagi[1];		
								String key = "";
								// The key argument is passed as an empty string here; the passcode
								// travels as its MD5 hash instead.
								UDPClient udp = new UDPClient(MainActivity.this, host, key);
								String passcodemd5 = UDPClient.md5(passcode);
								boolean simpan_passcode_to_server = udp.STARTING_UDP(passcodemd5);
								if(simpan_passcode_to_server==true){	
									talvitix_storage=talvitix.edit();
									talvitix_storage.putString("passcodeUDP", passcodemd5);
									talvitix_storage.putString("hostUDP", host);
									talvitix_storage.putString("statusBind", "Disconnect");
									talvitix_storage.commit();
									// Starts the ping-then-load-ads task so slides for the newly
									// bound player are fetched.
									new AsyncTaskStartActivityLoadAdsAfterConnect().execute();
									Toast.makeText(
											MainActivity.this,
											getString(R.string.setting_bind_dialog_Success),
											Toast.LENGTH_LONG).show();
									overridePendingTransition(R.anim.default_push_right_in,R.anim.default_push_right_out);
									// Shows the raw statusBind value; the next onResume swaps it
									// for the localized unbind text, and both forms count as bound
									// in the checks.
									setting_bingroom_tv.setText(talvitix.getString("statusBind", ""));
									// Closes the sliding menu that was open while the scan
									// started.
									toggle();
								}
								 else {	
										  Toast.makeText(MainActivity.this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();
										  new Handler().postDelayed(new Runnable(){
											    @Override
											    public void run(){
											    						IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
											    						integrator.setOrientationLocked(false);
																		integrator.setCaptureActivity(BindActivity.class);
																		integrator.initiateScan();
											    						  }
											}, 1500);							
									  }
							 } 
						catch (IndexOutOfBoundsException e) {
								
							 Toast.makeText(MainActivity.this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();
							 new Handler().postDelayed(new Runnable(){
								    @Override
								    public void run(){
								    				IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
								    				integrator.setOrientationLocked(false);
													integrator.setCaptureActivity(BindActivity.class);
													integrator.initiateScan();
								    					   }
								}, 1500);
														}
					}
				} else {
							super.onActivityResult(requestCode, resultCode, intent);
					    }
	}
	
	/**
	 * Creates the ControlUDP and builds its control UI; onBackPressed and CustomDialogHalt depend
	 * on controlUDP being non-null.
	 */
	public void init_mood_control_playlist(){
		this.controlUDP = new ControlUDP(MainActivity.this);
		controlUDP.init_ui_control();
			
	}
	
	
	/*Exit application when the back button is pressed twice */
	@Override
	public void onBackPressed() {
		// A true result from closeMenuControl means the press was consumed by closing the control
		// menu. Otherwise the first press arms backPressToExit and toasts; a second one within
		// 1000 ms cancels all notifications, stops two services and kills the process, so those
		// services are stopped explicitly before the process ends.
		if(controlUDP.closeMenuControl()==false){
				if (backPressToExit) {	
							  try {
									  NotificationManager notificationManager = (NotificationManager) 
									  getSystemService(NOTIFICATION_SERVICE);
									  notificationManager.cancelAll();
								} catch (NullPointerException e) {e.printStackTrace();}
								catch (RuntimeException e) {e.printStackTrace();}
							stopService(new Intent(MainActivity.this,ServiceRequiredConnection.class));
							stopService(new Intent(MainActivity.this,ServiceCheckMacAddr.class));
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(1);
						}
				backPressToExit = true;			 
				Toast.makeText(getApplicationContext(), getString(R.string.quit_know), Toast.LENGTH_SHORT).show();		
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run(){
										backPressToExit = false;}
				}, 1000 );
			}
	}
	
	/**
	 * Re-reads the preferences every time, so changes written by other activities, by the bind
	 * scan or by AsyncConnectToMachineAfterManual (which calls this method directly) show up here.
	 * The order is bind label, power-off row, ads or location, login header, then slider cycling.
	 */
	@Override
	    protected void onResume() {
			super.onResume();
			System.out.println("onResume");
			KnowMainApplication.statusRunningApp = true;
		// statusBind stores the literal "Disconnect"; the label shows the localized unbind string
		// instead, which is why later checks accept three texts.
		if(talvitix.getString("statusBind", "").equals("Disconnect"))setting_bingroom_tv.setText(getString(R.string.setting_unbingroom));
		  
		// The power-off row shows only when the label is in its bound state and either the stored
		// host is the standalone machine's address or "Connection" is "auto_detect" or "manual".
		// Otherwise it is hidden.
		if((setting_bingroom_tv.getText().equals("Disconnect") || setting_bingroom_tv.getText().equals("\u53d6\u6d88\u7ed1\u5b9a") || setting_bingroom_tv.getText().equals("Putuskan"))
			&& (talvitix.getString("hostUDP","").equals(getString(R.string.standalone_player_host)) || talvitix.getString("Connection", "").equals("auto_detect") || talvitix.getString("Connection", "").equals("manual")) ){
			power_off.setVisibility(View.VISIBLE);
		}
		else{
			power_off.setVisibility(View.GONE);
		}
		 //=== load ads after a successful bind room
		if(talvitix.getString("loadAdsAfterConnect", "").equals("1"))new AsyncTaskStartActivityLoadAdsAfterConnect().execute();
		else{
			// Bound to a player that is the standalone host or was connected automatically or
			// manually: the location comes from the player's serial number. Any other state falls
			// back to a GPS fix.
			if((setting_bingroom_tv.getText().equals("Disconnect") || setting_bingroom_tv.getText().equals("\u53d6\u6d88\u7ed1\u5b9a") || setting_bingroom_tv.getText().equals("Putuskan"))
			&& (talvitix.getString("hostUDP","").equals(getString(R.string.standalone_player_host)) || talvitix.getString("Connection", "").equals("auto_detect") || talvitix.getString("Connection", "").equals("manual")) )new AsyncLoadLocationKTVfromSN().execute();
			else{
				try {
		                    // With a fix, LocationKTV looks the name up from latitude and
		                    // longitude; without one the position row is hidden. stopUsingGPS runs
		                    // afterwards in both cases.
		                    gps = new GPSTracker(MainActivity.this);
		             // check if GPS enabled    
		             if(gps.canGetLocation()) { 
		               double latitude = gps.getLatitude();
		              double longitude = gps.getLongitude();
		                locationKTV.GetNameKTV(String.valueOf(latitude), String.valueOf(longitude),"MainActivity"); }
		             else ((LinearLayout)  findViewById(R.id.setting_positon_ll)).setVisibility(View.GONE);
					 gps.stopUsingGPS();
		          } catch (NullPointerException e) {e.printStackTrace();}
		         	catch (RuntimeException e) {e.printStackTrace();}
			}
		}		
		
		// Any of "FB", "TW", "GP" or "CS" counts as logged in and forces statusLogin to "1"; any
		// other value, empty included, forces "0" and resets the header to the login prompt.
		String statusLogin=talvitix.getString("statusSocialMedia", "");
		if(statusLogin.equals("FB") || statusLogin.equals("TW") || statusLogin.equals("GP") || statusLogin.equals("CS")){
			talvitix_storage=talvitix.edit();
			talvitix_storage.putString("statusLogin", "1");
			talvitix_storage.commit();
			
			// Fills the header name and avatar from the stored profile values.
			StartAsyncTaskInParallelAsyncLoadProfileFB(new AsyncLoadProfileFB());
		}
		else{
			talvitix_storage=talvitix.edit();
			talvitix_storage.putString("statusLogin", "0");
			talvitix_storage.commit();
			txtLoginName.setText(R.string.leftmenu_login); 
			ImageLoginProfile.setImageResource(R.drawable.setting_no_login);
		}
		
	try {    
			   // Null when url_maps was empty on every ShowSliderImage call, because only that
			   // method looks the slider up.
			   if (mDemoSlider != null) {
					mDemoSlider.startAutoCycle();
			   }
	    } catch (NullPointerException e) {e.printStackTrace();}
	    catch (RuntimeException e) {e.printStackTrace();}
	}
	
	//=========================================================================
	@Override
	protected void onPause() {
		// Mirrors onResume: slide cycling stops and statusRunningApp goes back to false while the
		// screen is not in front.
		super.onPause();
		try {
				if (mDemoSlider != null) {
					mDemoSlider.stopAutoCycle();
				}
				KnowMainApplication.statusRunningApp = false;
		}catch (NullPointerException e) {e.printStackTrace();}
		catch (RuntimeException e) {e.printStackTrace();}
	}

	@Override
	protected void onDestroy() {
		System.out.println("=> Destroy");
		stopService(new Intent(MainActivity.this,ServiceRequiredConnection.class));
		stopService(new Intent(MainActivity.this,ServiceCheckMacAddr.class));
		stopService(new Intent(MainActivity.this,ServiceSendMacAddrSuspicious.class));
		super.onDestroy();
	}	
	@Override
	protected void onStop() {	
		super.onStop();
	}
	
	
    //==========================================================================
    //----------------------------- Download Image and Import Database --------------------------------------
	
 /*Mengimport DB via FTP */
	public void importDatabase() {
		if (hasWifiConnection(getApplicationContext())){
				try {
					if(hasServerKaraoke(KnowCrypt_SK.Decrypted_talvitix(1))){CustomDialogImportDB();}
					else Toast.makeText(getApplicationContext(), getString(R.string.no_connect_wifi_player), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {e.printStackTrace();} 
				  catch (GeneralSecurityException e) {e.printStackTrace();}
		}
		else{ Toast.makeText(getApplicationContext(), getString(R.string.wifi_off), Toast.LENGTH_SHORT).show();			}
	}
	
	  // =====  Download Database via FTP =================================
	
	public boolean download_database_FTP(){ 
		boolean success =false;
		try{
				String dir=dir_path;
				String directoryInfo ="/tmp/info/";
		   		FTPClient client = new FTPClient();
				String server = "";
			    String username = "";
			    String password = "";
			    
			    	    	server 	= KnowCrypt_SK.Decrypted_talvitix(1);
				    	    client.connect(server);
				    	    username	= KnowCrypt_SK.Decrypted_talvitix(2);
				    	    password 	= KnowCrypt_SK.Decrypted_talvitix(3);
				    	    
				    	   // A refused login logs out and disconnects before returning false.
				    	   if (!client.login(username, password)) {
							  Write2Log.saveFileLog(getClass().getName(), "1. Problem Account Login FTP");
				    	  	  client.logout();
				    	  	  client.disconnect();
					    	  return false; 
				   		   }

				    	   // Checked after the login attempt; a non-2xx reply code ends the
				    	   // session with false.
				    	   int reply = client.getReplyCode();
							if (!FTPReply.isPositiveCompletion(reply)) {
								Write2Log.saveFileLog(getClass().getName(), "2. Problem Reply Login FTP");
				    	   		client.disconnect();
				    	   		return false;
				    	   }
				    	    // Passive mode is set before listing and transfers.
				    	    client.enterLocalPassiveMode();
				    	    client.changeWorkingDirectory(directoryInfo);
							Write2Log.saveFileLog(getClass().getName(), "3. Check Point Download Database");
							
					// The suffix test has no dot, so a name such as "update" also passes; the
					// exact-name check below narrows the files to the three expected ones.
					FTPFileFilter filter = new FTPFileFilter() {         
					private final String[] okFileExtensions =  new String[] { "dat", "sql" };	
		            public boolean accept(FTPFile file)             
		            {    
		                for (String extension : okFileExtensions)   
		                {   
		                    //-- if the file  extension is found return true 
		                    if (file.getName().toLowerCase().endsWith(extension))   
		                    {   
		                    	
		                        return true;    
		                    }   
		                }   
		                
		                return false;   
		            }   
		        };
	        Write2Log.saveFileLog(getClass().getName(), "4. Check Point Download Database");
		      // ===================== List Problem ========================  
		        FTPFile[] files=null  ;
		    	   try{
		    				  // On any failure the listing is retried once with the GBK control
		    				  // encoding; an exception from that retry goes to the outer catches
		    				  // and the method returns false.
		    				  files= client.listFiles(null, filter); 
		    		  }
		    		  catch(NullPointerException e){ client.setControlEncoding("GBK");
		    		  									Write2Log.saveFileLog(getClass().getName(), "NullPointerException => "+e.getMessage());
		    		  		files= client.listFiles(null, filter); 
		    		  }catch(Exception e){ 	client.setControlEncoding("GBK"); 
		    		  						Write2Log.saveFileLog(getClass().getName(), "Exception => "+e.getMessage());
		    		  		files= client.listFiles(null, filter);
		    		  }
				Write2Log.saveFileLog(getClass().getName(), "5. Check Point Download Database");	
				
			// With no matching files the session still ends normally and the method returns true.
			if (files != null && files.length > 0) { // if files exist in ftp server
					for (FTPFile file : files) {
						if (file.isFile() && (file.getName().equals(filename2) || file.getName().equals(filename3) || file.getName().equals(filename1))) {		
									   OutputStream output;
									   // An existing local file with the same name is overwritten.
									   output = new FileOutputStream(dir +"/"+ file.getName());							  
												Write2Log.saveFileLog(getClass().getName(), "6. Check Point Download Database" + file.getName());
											   client.retrieveFile(file.getName(), output);
											   output.close();	
						}
					}
			  }	
				Write2Log.saveFileLog(getClass().getName(),   "7. Check Point Finish");
				client.logout();
				client.disconnect();
			 success=true;
		} catch (FTPConnectionClosedException e) {Write2Log.saveFileLog(getClass().getName(),e.getMessage());e.printStackTrace(); }
		catch (SocketException e) {Write2Log.saveFileLog(getClass().getName(),e.getMessage());e.printStackTrace();}
		catch (UnknownHostException e) {Write2Log.saveFileLog(getClass().getName(),e.getMessage());e.printStackTrace();  }
		catch (FileNotFoundException e) {Write2Log.saveFileLog(getClass().getName(),e.getMessage());e.printStackTrace();  }
		catch (Exception e) {Write2Log.saveFileLog(getClass().getName(),e.getMessage());e.printStackTrace();}
		return success;    	    
	}
	
	
	
	/**
	 * Resolves host and calls InetAddress.isReachable with a 5000 ms limit; unknown hosts and I/O
	 * errors give false. isReachable may use ICMP or a TCP echo attempt, so a live host that
	 * blocks both also reports false.
	 */
	public boolean hasServerKaraoke(String host){
		boolean exists = false;
		try {
		InetAddress address = InetAddress.getByName(host);
		System.out.println("Sending Ping Request to " + host);
		if (address.isReachable(5000)) {
		System.out.println("Status : Host is reachable IP");
		exists = true;}
		else{
		System.out.println("Status : Host is not reachable");}
		}catch (UnknownHostException e) {System.err.println("Host does not exists");}
		catch (IOException e) {System.err.println("Error in reaching the Host");}		
		return exists;
	}

	/**
	 * Tries a TCP connection to host on the port from R.string.port_ip_ping_internet with a 5000
	 * ms limit. A non-numeric port string throws NumberFormatException, caught as a
	 * RuntimeException, and the result is false.
	 */
	public boolean hasServerConnection(String host){
		boolean exists = false;
		try {
			boolean isreachable = isHostReachable(host, Integer.valueOf(getString(R.string.port_ip_ping_internet)),5000);
			System.out.println("Sending Ping Request to " + host + " Status "+isreachable);
		if (isreachable) {
					System.out.println("Status : Host is reachable");
					exists = true;
						}
		else{
			 System.out.println("Status : Host is not reachable");}
		  } catch (NullPointerException e) {e.printStackTrace();}
			catch (RuntimeException e) {e.printStackTrace();}
		return exists;
	}
	
    /**
     * Looks only at the Wi-Fi network; mobile data alone gives false.
     */
    public static boolean hasWifiConnection(Context ctx){    
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networks = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);     
           if(networks!=null) { if(networks.isConnected()){ return true;}  } 
        return false;
    }
	//=================== customer dialog bind room
	public void CustomDialogBIND() {

		// On confirm, starts the same BindActivity QR scan as the bind row; the result arrives in
		// onActivityResult. Cancel does nothing and the dialog cannot be dismissed by touching
		// outside.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle(getString(R.string.title_dialog_bind_room));
		builder.setIcon(R.drawable.setting_bind_room);
		builder.setMessage(getString(R.string.dialog_bind_room_confirm)).setCancelable(false)
				.setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {}
						})
				.setPositiveButton(getString(R.string.bind),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
										IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
										integrator.setOrientationLocked(false);
										integrator.setCaptureActivity(BindActivity.class);
										integrator.initiateScan();
									}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}
	//=================== end customer dialog bind room

	//=================== customer dialog Halt Console Player KOne
	public void CustomDialogHalt() {
		// On confirm, sends "HALT" through controlUDP to the bound player; cancel only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle(getString(R.string.title_dialog_shutdown_machine));
		builder.setIcon(R.drawable.setting_database);
		builder.setMessage(getString(R.string.dialog_shutdown_machine))
				.setCancelable(false)
				.setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {}
						})
				.setPositiveButton(getString(R.string.Confirm),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
									controlUDP.commandUDP("HALT");
																}
															});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	//=================== end customer Halt Console Player KOne
	//=================== customer dialog import database
		public void CustomDialogImportDB() {
			// On confirm, the dialog and the sliding menu are closed, then the import task starts
			// on the thread pool 500 ms later.
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle(getString(R.string.title_dialog_update_db));
			builder.setIcon(R.drawable.setting_database);
			builder.setMessage(getString(R.string.dialog_update_db))
					.setCancelable(false)
					.setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {}
							})
					.setPositiveButton(getString(R.string.Confirm),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										toggle();
										new Handler().postDelayed(new Runnable(){
																    @Override
																    public void run(){
																						StartAsyncTaskInParallelImportSingerAndSong_with_FTP(new ImportSingerAndSong_with_FTP());
																    				   }
																}, 500);
																}
																});
			AlertDialog alert = builder.create();
			alert.show();
}
	
	//=================== end customer dialog import database
	
	/*
	 *  Download Gambar dari Server via FTP
	 *  and cache their URLs in cache_img_talvitix.txt
	 */
	public boolean download_image_FTP(String server_name){ 
		boolean success = false;
		try{
				KnowCrypt_SM.Decrypted_talvitix(1);
				KnowCrypt_SM.Decrypted_talvitix(2);
				KnowCrypt_SM.Decrypted_talvitix(3);
		   	    String remoteDirectory =  getString(R.string.remoteDirectoryImageADS)+server_name;
				System.out.println(remoteDirectory);
				     
		   		FTPClient client = new FTPClient();
	    	    	client.connect(KnowCrypt_SM.Decrypted_talvitix(1));  
	    	   	// The greeting reply is checked before login; a non-2xx reply disconnects and
	    	   	// returns false.
	    	   	int reply = client.getReplyCode();
			   		if (!FTPReply.isPositiveCompletion(reply)) {
		    	   	  client.disconnect(); return false;
			   		}
	    	   		
			    if (!client.login(KnowCrypt_SM.Decrypted_talvitix(2), KnowCrypt_SM.Decrypted_talvitix(3))) {
			    	  	  client.logout();
			    	  	  return false; 
			   }
			   else{
				     client.enterLocalPassiveMode();
				     System.out.println("Remote system is " + client.getSystemType());
				     client.changeWorkingDirectory(remoteDirectory);
				     // Reply 550 means the server refused the directory change, so the per-player
				     // folder is missing and the shared base folder is used.
				     if(client.getReplyCode()==550){ // check directory exist in FTP Server							
								   System.out.println("directory "+server_name+" is not exist");
								   remoteDirectory =  getString(R.string.remoteDirectoryImageADS);
								   client.changeWorkingDirectory(remoteDirectory);
				      		}
				     else {System.out.println("directory "+server_name+" is exist");}
				     
				    FTPFileFilter filter = new FTPFileFilter() {         
				    	 private final String[] okFileExtensions =  new String[] { "jpg", "png", "gif", "jpeg" };	
				            public boolean accept(FTPFile file)             
				            {    
				                for (String extension : okFileExtensions)   
				                {   
				                    //-- if the file  extension is found return true	  
				                    if (file.getName().toLowerCase().endsWith(extension))   
				                    {   
				                        return true;    
				                    }   
				                }   
				                
				                return false;   
				            }   
				        };
				   
    	    FTPFile[] files= client.listFiles("", filter);
    	    // When no image is listed the cache file is left untouched, so the previous slides
    	    // stay available to read_cache_image_loading.
    	    if (files != null && files.length > 0) { // if files exist in ftp server
		    	        File BaseDirectory = getBaseContext().getCacheDir();
		        	   	File cache_file = new File(BaseDirectory + "/cache_img_talvitix.txt");
		        	   	// FileWriter truncates the cache file, so only images from this listing
		        	   	// remain in it.
		        	   	FileWriter fWriter = new FileWriter(cache_file);
			        		for (FTPFile file : files) {			    					
		       					if (file.isFile()) {		
		       						url_maps.put("Iklan "+file.getName(), getString(R.string.domain_server_know)+remoteDirectory+file.getName());						
		       						fWriter.write("Iklan "+file.getName()+"#####"+getString(R.string.domain_server_know)+remoteDirectory+file.getName()+"\n");
		       					}
		       				}
		       				fWriter.close();	
    	    	    }
				   client.logout();
				   client.disconnect();
				   success=true;
				 }
		} catch (FTPConnectionClosedException e) {e.printStackTrace(); }
		catch (SocketException e) {e.printStackTrace(); } 
		catch (UnknownHostException e) {e.printStackTrace(); }
		catch (Exception e) {e.printStackTrace(); }
		return success;
	    	    
	}
	/*
	 *  read cache image loading from text file
	 */
	
	public void read_cache_image_loading(){
		// Lines that do not split into exactly two parts on "#####" are skipped; a missing cache
		// file, as on a first launch, only prints a trace. Entries are added to url_maps, never
		// removing old ones, so the image task clears the map first.
		File BaseDirectory = getBaseContext().getCacheDir();
	   	File cache_file = new File(BaseDirectory + "/cache_img_talvitix.txt");
    	FileReader fReader;
    	try{
    				fReader = new FileReader(cache_file);
	    			BufferedReader bReader = new BufferedReader(fReader);
	  				String line="";
	  				String   name="";String   pic="";
	  				String[] bagi=null;
	  				while((line = bReader.readLine()) != null) {
		                    bagi = line.split("#####");
		                    if (bagi.length == 2) {   
		                        name = bagi[0];
		                        pic = bagi[1];
		                        url_maps.put(name, pic);
		                    }
	  				}	
	  				bReader.close();
	    			}
	catch(FileNotFoundException e){ e.printStackTrace(); }
	catch(IOException e){e.printStackTrace();} 

	}
	
/**
 * Asks the player over UDP for its code, then for an info string, and takes characters 20 to 27 as
 * the serial: for a 30-character string, substring(20, 28) yields the eight characters at indexes
 * 20 to 27. Returns "NOTHING" when the host is unreachable, the info is empty or shorter than 28
 * characters, or decryption fails. It blocks on the network, so it runs only from doInBackground.
 */
public String get_SN_From_Server(){
	
		String host="";
		String SN="";
		String kone_code="0",serialnumber="NOTHING";
		
		try {
			host = KnowCrypt_SK.Decrypted_talvitix(1);
			if(hasServerKaraoke(host)){
			UDPClient udp = new UDPClient(MainActivity.this, host, "");
			kone_code = udp.GET_KONE_CODE_TO_SERVER();
			SN = udp.GET_ROCKEY6_INFO(kone_code);
			if(SN.isEmpty()==false)
			  {
				try{
				String player = SN.substring(20, 28); // mengambil serial player
				if(player.length()==8)serialnumber=player;
				}
				catch(NullPointerException e){e.printStackTrace();}
				catch(IndexOutOfBoundsException e){ e.printStackTrace();}
    		}
			 
		  }
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}                        
	return serialnumber;
	
}
//======================================== Display Kumpulan Gambar KTV
public void ShowSliderImage(){
	//---------------------- image loading
	if (url_maps.size() != 0){
		
			    	// With an empty url_maps nothing changes and mDemoSlider keeps its old value,
			    	// null at first. Otherwise every slide is removed and rebuilt, one
			    	// TextSliderView per entry, with the Accordion transition every 4000 ms.
			    	mDemoSlider	= (SliderLayout)  findViewById(R.id.slider);
			    		mDemoSlider.removeAllSliders();
					
		    		 for (String name : url_maps.keySet()) {
		    	            TextSliderView textSliderView = new TextSliderView(getApplicationContext());
		    	            textSliderView
		    		                   .image(url_maps.get(name))
		    		                   .setScaleType(BaseSliderView.ScaleType.Fit);
		    	          
		    	            mDemoSlider.addSlider(textSliderView);
		    	        }
		    	        
		    		 mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
		    		 mDemoSlider.setDuration(4000);
		    		 
	 			
			   					}
}

	

/**
 * Item indexes map to stored codes 0 -> "0", 1 -> "in", 2 -> "zh", 3 -> "ja", and the default
 * branch handles index 0. After any choice the activity is recreated so the layout inflates under
 * the new locale. The toast for item 3 uses a literal name rather than a resource string.
 */
public void Show_Language() {
	final CharSequence[] items =  {getString(R.string.translate_language_1), getString(R.string.translate_language_2), getString(R.string.translate_language_3),getString(R.string.translate_language_4)};
	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
	builder.setTitle(getString(R.string.title_dialog_choose_lg));
	// Preselects the current choice; choose_language was set by loadLocaleLanguage in onCreate, so
	// it is always "0" to "3" here.
	builder.setSingleChoiceItems(items, Integer.parseInt(choose_language),
	new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int item) {
					String   value_language="";
			        switch (item) {
				        default:
				        	   	value_language = getString(R.string.translate_language_1);
							   	choose_language="0";
								changeLanguage("0");
								Toast.makeText(getApplicationContext(), getString(R.string.dialog_choose_lg)+value_language, Toast.LENGTH_SHORT).show();
							   	break;
				        
				        case 1:
				        	value_language = getString(R.string.translate_language_2);
				        	choose_language="1";
				        	changeLanguage("in");
				        	Toast.makeText(getApplicationContext(), getString(R.string.dialog_choose_lg)+value_language, Toast.LENGTH_SHORT).show();
				        	break;
				        	
				        case 2:
				        	value_language = getString(R.string.translate_language_3);
				        	choose_language = "2";
				        	changeLanguage("zh");
				        	Toast.makeText(getApplicationContext(), getString(R.string.dialog_choose_lg)+value_language, Toast.LENGTH_SHORT).show();
				        	break;
				        	
				        case 3:
				        	value_language = "Chinese Traditional";
				        	choose_language = "3";
				        	changeLanguage("ja");
				        	Toast.makeText(getApplicationContext(), getString(R.string.dialog_choose_lg)+value_language, Toast.LENGTH_SHORT).show();
				        	break;
			        }
			        dialog.dismiss();
			        // Without recreation, views that are already inflated would keep their old
			        // text.
			        recreateActivityCompat(MainActivity.this);	
	           }
	});
	builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int id) {}
	});
	builder.show();
}

/**
 * Otherwise the code is stored, set as the JVM default locale and applied to the base context's
 * resources; views already on screen keep their text until they are inflated again.
 */
public void changeLanguage(String language) {
    // Nothing to change for an empty language
     if (language.equalsIgnoreCase(""))
                return;
    	
    	myLocale = new Locale(language);
    	saveLocale(language);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
     }
/**
 * Writes the code under "Language", which loadLocaleLanguage reads on the next onCreate.
 */
public void saveLocale(String lang) {
	talvitix_storage=talvitix.edit();
	talvitix_storage.putString("Language", lang);
	talvitix_storage.commit();
}
/**
 * Applies the stored code and maps it to the dialog index: "zh" gives choose_language "2", while
 * "0", empty or any other code gives "0".
 */
public void loadLocaleLanguage(){
			String langPref = talvitix.getString("Language", "");
			changeLanguage(langPref);
			switch (langPref) {
			case "in": choose_language="1";break;
			case "zh": choose_language="2";break;
			case "ja": choose_language="3";break;
			default: choose_language="0";
			}
			
}	
	//==================== Load variable di bawah
	public void loadVariableGlobal(){
		//------------------- date update admin database
		if(talvitix.getString("DateDB", "").equals(""))txtDateDB.setText(getString(R.string.last_update)+" -");
		else txtDateDB.setText(getString(R.string.last_update)+" "+talvitix.getString("DateDB", ""));
		//------------------- date update News
		if(talvitix.getString("last_dateDB", "").equals(""))txtNewsUpdate.setText(getString(R.string.last_update)+" -");
		else txtNewsUpdate.setText(getString(R.string.last_update)+" "+talvitix.getString("last_dateDB", ""));
			
	}
	
	/**
	 * POSTs to url with a 3000 ms connection timeout, reads the body line by line as ISO-8859-1
	 * (one char per byte) joined with "\n", and parses it. Any network failure leaves json null,
	 * parsing then fails and is caught, so the caller gets null. It blocks, so it is called only
	 * from AsyncLoadNews.doInBackground.
	 */
	public JSONObject getJSONFromUrl(String url) { 
		String json;
       		// Making HTTP request
	            try {  	
	            	InputStream is  ;
	                httpClient = new DefaultHttpClient();
	                // defaultHttpClient
	                 httpClient.getParams().setParameter("http.connection.timeout", 3000);   
	                HttpPost httpPost ;
	                httpPost = new HttpPost(url);

	                HttpResponse httpResponse = httpClient.execute(httpPost);
	                HttpEntity httpEntity = httpResponse.getEntity();
	                is = httpEntity.getContent();     
	            	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
	                StringBuilder sb = new StringBuilder();
	                String line = null;
	                while ((line = reader.readLine()) != null) {
	                    sb.append(line + "\n");
	                }
	                is.close();       
	                json = sb.toString();

	            } catch (UnsupportedEncodingException e) {e.printStackTrace(); json=null;}
	            catch (ClientProtocolException e) {e.printStackTrace();json=null;} 
	            catch (IOException e) {e.printStackTrace(); json=null;}
	            catch (NullPointerException e) {e.printStackTrace(); json=null;}
	        	catch (RuntimeException e) {e.printStackTrace(); json=null;}
	        		
	            JSONObject jObj = null;
	            // Try to parse the string to a JSON object
	            try {  
	            	jObj = new JSONObject(json);
	                   
	            } catch (JSONException e) {
	                Log.e("JSON Parser", "Error parsing data " + e.toString());
	        	} catch (NullPointerException e) {
            	Log.e("JSON Parser", "Error parsing data " + e.toString());
        	} catch (RuntimeException e) {
            	e.printStackTrace();
            	
            	// The toast is posted to the UI thread because this method runs on a background
            	// thread.
            	runOnUiThread(new Runnable() {
					@Override
					public void run() {
								
										Toast.makeText(getApplicationContext(),
												getString(R.string.get_data_from_server_failed),
												Toast.LENGTH_LONG).show();
											}
								});
        	}
	 return jObj;

	    }
	
	/**
	 * Same request and parsing as getJSONFromUrl, but builds its client into httpClient2; used by
	 * AsyncRetrieveNews.
	 */
	public JSONObject getJSONFromUrl2(String url) { 
		String json;
 		// Making HTTP request
         try {  	
         	InputStream is  ;
             httpClient2 = new DefaultHttpClient();
             // defaultHttpClient
              httpClient2.getParams().setParameter("http.connection.timeout", 3000);            
             HttpPost httpPost ;
             httpPost = new HttpPost(url);

             HttpResponse httpResponse = httpClient2.execute(httpPost);
             HttpEntity httpEntity = httpResponse.getEntity();
             is = httpEntity.getContent();     
         	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
             StringBuilder sb = new StringBuilder();
             String line = null;
             while ((line = reader.readLine()) != null) {
                 sb.append(line + "\n");
             }
             is.close();       
             json = sb.toString();

         } catch (UnsupportedEncodingException e) {e.printStackTrace(); json=null;}
         catch (ClientProtocolException e) {e.printStackTrace();json=null;} 
         catch (IOException e) {e.printStackTrace(); json=null;}
         catch (NullPointerException e) {e.printStackTrace(); json=null;}
     	catch (RuntimeException e) {e.printStackTrace(); json=null;}
     		
         JSONObject jObj = null;
         // Try to parse the string to a JSON object
         try {  
             	jObj = new JSONObject(json);
                
         } catch (JSONException e) {
             Log.e("JSON Parser", "Error parsing data " + e.toString());
     	} catch (NullPointerException e) {
         	Log.e("JSON Parser", "Error parsing data " + e.toString());
     	} catch (RuntimeException e) {
         	e.printStackTrace();
         	
         	runOnUiThread(new Runnable() {
					@Override
					public void run() {
								
							Toast.makeText(getApplicationContext(),
									getString(R.string.get_data_from_server_failed),
									Toast.LENGTH_LONG).show();
									}
								});
     }
     	return jObj;

    }

    //------------------------------------------------
    public void parseJson(JSONObject jObject){  
	
    	try {
			if(jObject==null)last_date = talvitix.getString("last_dateDB", "");
			else
			if (jObject.getString("status").equalsIgnoreCase("ok")) {
				JSONArray dataJArray = jObject.getJSONArray("data");	
				for ( int i=0 ; i< dataJArray.length() ; i++) {
					JSONObject json_data = dataJArray.getJSONObject(i);
						last_date       = json_data.getString("date");}
				}
			else last_date = talvitix.getString("last_dateDB", "");
		} 	catch (JSONException e) {e.printStackTrace();}
				catch (NullPointerException e) {e.printStackTrace();}
				catch (RuntimeException e) {e.printStackTrace();}
    }
    

	//======================================================================================
	class AsyncLoadProfileFB extends AsyncTask<String, String, String> {
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		@Override
		protected String doInBackground(String... args) {
			// updating UI from Background Thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	try { 
                			txtLoginName.setText(talvitix.getString("nameLoginUser", ""));
                			String picLoginUser=talvitix.getString("photoLoginUser", "");
                			Picasso.with(getApplicationContext()).load(picLoginUser).placeholder(R.drawable.setting_no_login).error(R.drawable.setting_no_login).into(ImageLoginProfile);
					
              		}  
                	catch (RuntimeException e) {e.printStackTrace();}
                }
            });
			return "";
		}
		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			talvitix_storage=talvitix.edit();
			talvitix_storage.putString("statusLogin", "1");
			talvitix_storage.commit();
		}
	}

   /*@function : Load last news date
    */
	private class AsyncLoadNews extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... arg0)  {
			try{
					// The URL comes from StartAsyncTaskInParallelAsyncLoadNews; calling execute
					// without an argument throws IndexOutOfBoundsException, which is caught, and
					// last_date is left unchanged.
					String url= arg0[0];
				    JSONObject jObject = null;
			        jObject = getJSONFromUrl(url); 
				    parseJson(jObject);
				   }
				   catch(NullPointerException e) {e.printStackTrace();}
				   catch(IndexOutOfBoundsException e) {e.printStackTrace();}
				   catch(RuntimeException e) {e.printStackTrace();}
			return null;
			
		   }

		@Override
		protected void onProgressUpdate(Integer... values) {}

		@Override
		protected void onPostExecute(Void result) {
			    // Runs on the UI thread after parseJson, so the label and last_dateDB both get the
			    // same last_date, even when it fell back to the stored value.
			    txtNewsUpdate.setText(getString(R.string.last_update)+" "+last_date);
			    talvitix_storage  = talvitix.edit();
			    talvitix_storage.putString("last_dateDB", last_date);
			    talvitix_storage.commit();
			    
		  	 }		
		
	}
	
	//================================ import db from ftp kone.sql,singer.dat dan song.dat==========================
	private class ImportSingerAndSong_with_FTP extends AsyncTask<String, Integer, Boolean> {
			/**
			 * Created in onPreExecute and dismissed in onPostExecute, right away on failure and
			 * after 1500 ms on success.
			 */
			private ProgressDialog dialog;
			@Override 
			protected void onPreExecute() {
			super.onPreExecute();
			Log.e("ACME : ", "IMPORTING DATABASE FROM FTP DOWNLOAD");
			Write2Log.saveFileLog(getClass().getName(),   "Starting Trace Download Database");
			// DBAdapter is initialized on the UI thread before doInBackground uses its static
			// import methods.
			DBAdapter.init(MainActivity.this);
			dialog = ProgressDialog.show(MainActivity.this, getString(R.string.title_dialog_update_music),
									getString(R.string.dialog_update_music_db_download), true);
			}
		    
			@Override
			protected Boolean doInBackground(String... params) {
					// Creates the whole directory chain on first use; the check after it decides
					// whether the download can go ahead.
					if(dir_exists(dir_path)==false)
					{
				    		File fl = new File(dir_path);
				    		fl.mkdirs (); 
				    		 Log.e("ACME", "Folder Create Successfully");
					}
			    if(dir_exists(dir_path)==true)
			    {
			    	// Progress codes pick the dialog text in onProgressUpdate: 1 download, 2
			    	// singers, 3 songs, 4 finished, 5 failed.
			    	publishProgress(1);
			    	if(download_database_FTP()!=false)
				    {	
					    	
			    			/*===================================================  Check Apakah file sudah ada  =======================================*/
			    					File f = new File(dir_path + filename1);
		    						File f1 = new File(dir_path + filename2);
		    						File f2 = new File(dir_path + filename3);
							    	
			    					// All three files must be present; if any is missing the task
			    					// returns false without publishing code 5.
			    					if (f.exists() && f1.exists() && f2.exists()) {// check jika ketiga file ada di dalam direktori maka dilakukan proses import
							     	Log.e("ACME","All File Found");	
								    	    		
								    	    //==============================1. Import File Kone Sql ===========================================
												DBAdapter.DeleteAllSQL();
										    	try {
														File fileZ = new File(dir_path + filename1);
														FileInputStream fZ = new FileInputStream(fileZ);
														BufferedReader myReaderZ = new BufferedReader(
															new InputStreamReader(fZ, "GB18030"));
														DBAdapter.ImportInsertSQL(myReaderZ);
														Log.e("ACME : ", "SUCCESS IMPORTING KONE.SQL");
														} catch (IOException e) {
															Log.e("ERROR ACME : ", e.getMessage());
															return false;
														}
						    		
									//==============================2. Import Singer.Dat =============================================
									publishProgress(2);
									try {
														File fileO = new File(dir_path + filename2);
														FileInputStream fO = new FileInputStream(fileO);
														BufferedReader myReaderO = new BufferedReader(
															new InputStreamReader(fO, "GB18030"));
														DBAdapter.ImportDATSinger(myReaderO);
														Log.e("ACME : ", "SUCCESS IMPORTING SINGER.DAT");
														} catch (IOException e) {
																	Log.e("ERROR ACME : ", e.getMessage());
																	return false;
														}
									
								//==============================3. Import Song.Dat =================================================														
									publishProgress(3);
									try {
										File fileP = new File(dir_path + filename3);
										FileInputStream fP = new FileInputStream(fileP);
										BufferedReader myReaderP = new BufferedReader(
												new InputStreamReader(fP, "GB18030"));
										DBAdapter.ImportSONGSinger(myReaderP);
										Log.e("ACME : ", "SUCCESS IMPORTING SONG.DAT");
										} catch (IOException e) {
													Log.e("ERROR ACME : ", e.getMessage());
													return false;
										}	
									
								publishProgress(4);
								// Refreshes the cached new-release and most-popular entries from
								// the newly imported tables.
								generateNewrelease_Mostpopular();
						    	return true;
							}
			    	return false;//"if (f.exists() && f1.exists() && f2.exists())"
					}//"if(download_database_FTP()!=false)"
					publishProgress(5);
					return false;
			    }
			    //"if(dir_exists(dir_path)==true)" ==> not found then show msg
			    publishProgress(5);
			    return false;
			}
			
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				// Runs on the UI thread, so the dialog message can be changed directly.
				switch (values[0]) {
			    case 1: dialog.setMessage(MainActivity.this.getString(R.string.dialog_update_music_db_download));
			    		break;
			    case 2: dialog.setMessage(MainActivity.this.getString(R.string.dialog_update_music_db_download_singer));
			    		break;
			    case 3: dialog.setMessage(MainActivity.this.getString(R.string.dialog_update_music_db_download_song));
			    		break;
			    case 4: dialog.setMessage(MainActivity.this.getString(R.string.dialog_update_music_db_download_finish));
		    			break;
			    case 5: dialog.setMessage(MainActivity.this.getString(R.string.dialog_update_music_db_download_failed));
			    		break;
			    }
				
			} 
			
			@Override
			protected void onPostExecute(Boolean result) {
			// On success the song count is read, today's date is stored as DateDB in MM/dd/yyyy
			// form and shown, and 1500 ms later the three downloaded files are deleted, the dialog
			// closes and the count is toasted. On failure the downloaded files stay in dir_path.
			if (result)// jika success 
			 {
					int jml_song_data = DBAdapter.getSongDataCount();
		        String time1 = new SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().getTime());
		        txtDateDB.setText(getString(R.string.last_update)+" "+ time1);
		        talvitix_storage  = talvitix.edit();
		    	talvitix_storage.putString("DateDB", time1);
		    	talvitix_storage.commit();
		    	// Copied into a final local so the delayed Runnable can read it.
		    	final Integer j= jml_song_data; 
		    	new Handler().postDelayed(new Runnable(){
					    @Override
					    public void run(){
											File file = new File(dir_path + filename1);
											if (file.exists()) {if(file.delete()==true) System.out.println(filename1+" Delete");}
											
											File file1 = new File(dir_path + filename2);
											if (file1.exists()) { if(file1.delete()==true)System.out.println(filename2+" Delete");}
											
								            File file2 = new File(dir_path + filename3);
								            if (file2.exists()) { if(file2.delete()==true) System.out.println(filename3+" Delete");}
					    					dialog.dismiss();
					    					Toast.makeText(
												getApplicationContext(),
												getString(R.string.update_music_library_success)+String.valueOf(j),
												Toast.LENGTH_LONG).show();
					    			    					   }
					}, 1500);
			    
			 }
			 else { 
					 dialog.dismiss();
					 Toast.makeText(
								getApplicationContext(),
								getString(R.string.update_music_library_failed),
								Toast.LENGTH_LONG).show();
			 		}
			}
		}
	
		// start Thread in back ground
		private void StartAsyncTaskInParallelImportSingerAndSong_with_FTP(ImportSingerAndSong_with_FTP task) {
					// From Honeycomb on, plain execute runs AsyncTasks one after another, so the
					// thread pool is used to let this task run alongside the others; older
					// releases fall back to execute.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
							task.execute();
		}

		private void StartAsyncTaskInParallelAsyncTaskStartActivity(AsyncTaskStartActivity task) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
							task.execute();
		}

		private void StartAsyncTaskInParallelAsyncTaskStartActivityUpdateApp(AsyncTaskStartActivityUpdateApp task) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
							task.execute();
		}

		/**
		 * Overloaded by parameter type with the version below; the class of the argument decides
		 * which method is called.
		 */
		private void StartAsyncTaskInParallelAsyncConnectToMachineAfterManual(AsyncLoadProfileFB task) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
							task.execute();
		}

		private void StartAsyncTaskInParallelAsyncLoadProfileFB(AsyncLoadProfileFB task) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
							task.execute();
		}

		private void StartAsyncTaskInParallelAsyncConnectToMachineAfterManual(AsyncConnectToMachineAfterManual task) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
							task.execute();
		}
		
	/*=====================================  Initialization DB Default Import  ========================================
	 * Import the default DB from assets and download the MAC address list from the server
	 */
	private class setupDatabaseDefaultAndMacAddress extends AsyncTask<Void, Void, Integer> {
		/**
		 * Chosen by AsyncTaskStartActivityUpdateApp from its ping result; it decides whether the
		 * MAC address list is fetched.
		 */
		boolean connectInternet;
		
		private setupDatabaseDefaultAndMacAddress(boolean connectInternet){
							
							this.connectInternet = connectInternet;
										}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("ACME : ", "IMPORTING DATABASE DEFAULT");
			// Initialized on the UI thread before doInBackground counts and imports.
			DBAdapter.init(MainActivity.this);

		}

		/**
		 * The bundled asset files are imported only when the total song count is zero, as on a
		 * fresh install. Each file is imported in its own try, so a missing asset is logged and
		 * the others still load. Result 1 means imported and fetched, 2 fetched only, 3 not
		 * connected, even when the import ran.
		 */
		@Override
		protected Integer doInBackground(Void... arg0) {
			int db = 0;
			if(DBAdapter.getSongDataCountAll()==0)
			{
				   try {	InputStream isz = getAssets().open("db/kone.sql");
							BufferedReader myReaderZ = new BufferedReader(new InputStreamReader(isz, "GB18030"));
				    		DBAdapter.ImportInsertSQL(myReaderZ); Log.i("ACME : ", "SUCCESS IMPORTING KONE.SQL");	}
				   
				   	catch (IOException e) {Log.i("Proses doInBackground", e.getMessage());}
					
				   
				   try {	InputStream isq = getAssets().open("db/singer.dat");
				   			BufferedReader myReaderQ = new BufferedReader(new InputStreamReader(isq, "GB18030"));
			    			DBAdapter.ImportDATSinger(myReaderQ); Log.i("ACME : ", "SUCCESS IMPORTING SINGER.DAT"); }
				   	catch (IOException e) {Log.i("SINGER: ", e.getMessage());}
				   
				   try {	InputStream isw = getAssets().open("db/song.dat");
				   			BufferedReader myReaderW = new BufferedReader(new InputStreamReader(isw, "GB18030"));
			    			DBAdapter.ImportSONGSinger(myReaderW); Log.i("ACME : ", "SUCCESS IMPORTING SONG.DAT"); }
				   	catch (IOException e) {Log.i("SONG: ", e.getMessage());}
				   db=1;
			}
			if(connectInternet==true)try {downloadMacAddrCrypt = new Download_Mac_Addr(getApplicationContext());
			downloadMacAddrCrypt.getMacAddr_from_server();
			}catch (RuntimeException e) {e.printStackTrace();}
			 
			if(db==1 && connectInternet==true)return 1;
			else if(db==0 && connectInternet==true)return 2;
			else return 3;
		}
	
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(result==1)Log.i("K-Now", "SUCCESS IMPORTING DB DEFAULT and MAC ADDRESS");
			else if(result==2)Log.i("K-Now", "SUCCESS IMPORTING  MAC ADDRESS ");
			 
				  else  Log.i("K-Now", "NOT IMPORTING DB DEFAULT OR MAC ADRESS");
				
		}

	
	}
	//================================  call AsyncTask Cek Update Mobile app ==================================
			class AsyncTaskStartActivityUpdateApp extends AsyncTask<String, String, String> {
				
			
				/**
				 * Pings the R.string.ip_ping_internet host; if it answers, KnowUpdate checks the
				 * version service on this background thread. The "1" or "0" result decides whether
				 * the MAC address list is fetched next.
				 */
				@Override
				protected String doInBackground(String... params) {
					String loadDownload="";
					if(hasServerConnection(getString(R.string.ip_ping_internet))==false){
						System.out.println("Not Connect To Ping Server");
						loadDownload="0";
					}
					else{
						String mobile_old_version = getString(R.string.webservice_server_know)+"/service.php?command=version";
						KnowUpdate knowupdate = new KnowUpdate(MainActivity.this);
						knowupdate.checkUppdateAppForMainActivity(mobile_old_version);
						System.out.println("Connect To Ping Server");
						loadDownload="1";
					}
					return loadDownload;
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if(result.equals("1"))
					{
						// The default-database setup is reached only through this task, which
						// onCreate starts only when statusLoadUpdate was "1".
						new setupDatabaseDefaultAndMacAddress(true).execute();
						
					// onPostExecute already runs on the UI thread, so runOnUiThread executes the
					// toast at once.
					runOnUiThread(new Runnable() {
							@Override
							public void run() {
										Toast.makeText(
												getApplicationContext(),
												getString(R.string.internet_connection),
												Toast.LENGTH_LONG).show();
												}
									});
					}
					else{
					new setupDatabaseDefaultAndMacAddress(false).execute();
								
					runOnUiThread(new Runnable() {
								@Override
								public void run() {
				 								Toast.makeText(
														getApplicationContext(),
														getString(R.string.no_internet_connection),
													Toast.LENGTH_LONG).show();
												// Started so the app keeps handling the offline
												// state after the ping fails.
												startService(new Intent(MainActivity.this,ServiceRequiredConnection.class));
														}
								});
					}
				}
			}
		  //==================================  end AsynTask Update Mobile APP =====================================
			
		//=========================================  Update News and Get Image Advertising =================================================
		
		class AsyncTaskStartActivity extends AsyncTask<String, String, String> {
			
			
			@Override
			protected String doInBackground(String... params) {
				// Only checks that the ping host answers; the result selects the follow-up work in
				// onPostExecute.
				String loadDownload="";
				if(hasServerConnection(getString(R.string.ip_ping_internet))==false){
					System.out.println("Not Connect To Ping Server 111");
					loadDownload="0";
				}
				else{
					
					
					System.out.println("Connect To Ping Server");
					loadDownload="1";
				}
				return loadDownload;
			}
			@Override
			protected void onPostExecute(String result) {
				// The manual reconnect task starts whatever the ping result; the slider-image and
				// location task and the news-date task start only when the ping succeeded.
				super.onPostExecute(result);
				//---------- load manual connect
				StartAsyncTaskInParallelAsyncConnectToMachineAfterManual(new AsyncConnectToMachineAfterManual());
				if(result.equals("1"))
				{
					try {
							StartAsyncTaskInParallelAsyncLoadImageKTVAndLocationKTV(new AsyncLoadImageKTVAndLocationKTV());
							//===========================  load last broadcast news
						
							String url = getString(R.string.webservice_server_know)+"/service.php?command=last_news_list";
							StartAsyncTaskInParallelAsyncLoadNews(new AsyncLoadNews() ,url);
						}catch(RuntimeException e){e.printStackTrace();}	
					
					}
			}
		
		}
	  //==================================  end AsynTask  =====================================
		//================================ load Image Advertisement and Get Location KTV ===========================
		
		class AsyncLoadImageKTVAndLocationKTV extends AsyncTask<String, String, String> {
			 
			@Override 
			protected void onPreExecute() {			 
				// A new LocationKTV is built on the UI thread before doInBackground uses it.
				super.onPreExecute();
			locationKTV = new LocationKTV(MainActivity.this);
			}		
			@Override
			protected String doInBackground(String... args) {
				String sn_echo = get_SN_From_Server();
				String server_dir = "";
				// sn_echo holds the 8-digit player serial number or "NOTHING"
				if(sn_echo.equals("NOTHING")==false && sn_echo.equals("")==false && sn_echo.isEmpty() == false)server_dir = "client/"+sn_echo+"/";
				// Cleared before the download so the slides come only from the server; if the
				// download fails, the cache file refills the map.
				url_maps.clear();
				if (download_image_FTP(server_dir)==false)read_cache_image_loading();
				// Called even when the serial is "NOTHING", unlike AsyncLoadLocationKTVfromSN,
				// which skips that case.
				locationKTV.GetNameKTV(sn_echo, "MainActivity");
				
				
			return "";
			}
			@Override
			protected void onPostExecute(String file_url) {

				super.onPostExecute(file_url);
				// Rebuilds the slider on the UI thread from the map filled in doInBackground.
				ShowSliderImage();
			}
		}

	
	private void StartAsyncTaskInParallelAsyncLoadImageKTVAndLocationKTV(AsyncLoadImageKTVAndLocationKTV task) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
				task.execute();
	}
	
	
	/*
	 *  @Function : load News 
	 */
	private void StartAsyncTaskInParallelAsyncLoadNews(AsyncLoadNews task,String url) {
		// The URL goes in as the task's only parameter, read back as arg0[0] in AsyncLoadNews.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
		else
					task.execute(url);
	}
	
	//====================== connect automatically to client once the app starting.
	private class AsyncConnectToMachineAfterManual extends AsyncTask<String, String, String> {
		/**
		 * Written in doInBackground and read in onPostExecute; both fields stay null when manual
		 * connection is not enabled.
		 */
		String passcode,ipPlayer;	
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... arg) {
			String loadDownload="";
			try {
					if(talvitix.getString("UseConnectionManual", "").equals("1")){
					ipPlayer = talvitix.getString("lasthostUDP", "");
					if(hasServerKaraoke(ipPlayer)){
						UDPClient udp = new UDPClient(MainActivity.this, ipPlayer, "");
						passcode = udp.GET_KONE_CODE();						
						if (passcode.equals("")) loadDownload="0";//Gagal KOne_CODE
						else{ loadDownload="1";}//Sukses KOne_CODE						
					}
				}
			} catch (NullPointerException e) {e.printStackTrace();} 
			  catch (RuntimeException e) {e.printStackTrace();}
			return loadDownload;
		}
	    @Override
            protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Stores the same bind keys as a QR bind, plus manual-mode flags and
				// loadAdsAfterConnect "1", then calls onResume directly so the label, the
				// power-off row and the ads task follow the new state at once.
				if(result.equals("1"))
				{
					talvitix_storage=talvitix.edit();
					talvitix_storage.putString("passcodeUDP", passcode);
					talvitix_storage.putString("hostUDP", ipPlayer);
					talvitix_storage.putString("statusBind", "Disconnect");
					talvitix_storage.putString("lasthostUDP", ipPlayer);
					talvitix_storage.putString("loadAdsAfterConnect", "1");
					talvitix_storage.putString("Connection", "manual");
					talvitix_storage.putString("UseConnectionManual", "1");
					talvitix_storage.commit();	
			 
					onResume();
					
				}
		}
	
	}
	//================================================= End Autoconnect ===============================
	public class AsyncRetrieveNews extends AsyncTask<String, Integer, Void> {

		
		@Override 
		protected void onPreExecute() {
					super.onPreExecute();
					
		}

	    @Override
	    protected Void doInBackground(String... params) {
	    	
	    	// params[0] is the URL; getJSONFromUrl2 returns null on failure, and parseJsonNews
	    	// then catches the resulting NullPointerException, so feedList stays as it was.
	    	String url= params[0];	
	        JSONObject jObject = getJSONFromUrl2(url); 
            parseJsonNews(jObject);			
			return null;
			
		   }

		
		@Override
		protected void onPostExecute( Void result) {
			
			  // Rebuilds the list only when some earlier or current parse produced a feed.
			  if(feedList!=null)updateList();

		}
	}	
	/**
	 * Each call adds another footer view before setting a new NewsListAdapter over feedList;
	 * tapping any row opens NewsActivity without passing the item.
	 */
	public void updateList(){
		try {
			feedListView = (ListView) findViewById(R.id.news_list_data_lv); 
			View Feedfooter=((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_listview, null);
			feedListView.addFooterView(Feedfooter);
			feedListView.setVisibility(View.VISIBLE);
			feedListView.setAdapter(new NewsListAdapter(MainActivity.this,feedList));
		
			//add onclick event
			feedListView.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> a, View v, int i,long id){
					Intent intent = new Intent(MainActivity.this, NewsActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
			    	} 
			});
			}catch (NullPointerException e) {e.printStackTrace();} 
				catch (RuntimeException e) {e.printStackTrace();}
		}
    
    /**
     * Builds a fresh feedList only when status is "ok", prefixing each picture name with
     * webservice_server_know + "/news/images/". The list is assigned before the loop, so a missing
     * field stops parsing and leaves the items read so far.
     */
    public void parseJsonNews(JSONObject JsonObject){  
    	
    	try {
    		if(JsonObject.getString("status").equalsIgnoreCase("ok"))
    		{
    			JSONArray dataJArray = JsonObject.getJSONArray("data");	
    			feedList = new ArrayList<FeedItem>();	
    			
    			for ( int i=0 ; i< dataJArray.length() ; i++) {
    				JSONObject json_data = dataJArray.getJSONObject(i);
    				
    				final FeedItem feedItem = new FeedItem();
    				feedItem.setTitle(json_data.getString("title"));
    				feedItem.setDate(json_data.getString("date"));
    				feedItem.setId(json_data.getString("id"));
    				String picture =  json_data.getString("picture");
    				feedItem.setAttachmentUrl(getString(R.string.webservice_server_know)+"/news/images/"+picture);
    				feedList.add(feedItem);
    			}
    			
    		} 
    	}catch (JSONException e) {e.printStackTrace(); 
    								}
    			catch (NullPointerException e) {e.printStackTrace(); }	
    			catch (RuntimeException e) {e.printStackTrace(); }	
    			
    			
    }
	//====================================== Start AsyncTaskt Get List News JSON
    private void StartAsyncTaskInParallelRetrieveNews(AsyncRetrieveNews task,String url) {
    	// Same thread-pool start as the other helpers, passing url as the task's single parameter.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    	else
			task.execute(url);
		}
		  //==================================  end AsynTask 
    
    private static boolean isTabletDevice(Context context) {
    	// Counts as a tablet when the screenLayout size is at least 3 (SCREENLAYOUT_SIZE_LARGE)
    	// and the density is one of the listed buckets; a large screen with an unlisted density
    	// such as low falls through to false. A Context that is not an Activity throws
    	// ClassCastException, caught as a RuntimeException, and false is returned.
    	boolean device_large = false;
    try {
    	DisplayMetrics metrics = new DisplayMetrics();
        device_large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3);
        Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay()
		.getMetrics(metrics);
        if (device_large) { // Cek apakah tablet
        					if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
		                    	return true;
			                             }
		                   else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
		                	       									return true;
		                	   }
		                   else if (metrics.densityDpi == DisplayMetrics.DENSITY_TV) {
		                   											return true;
		                   }
		                   else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
		                   										return true;
		                   }
		                   else if (metrics.densityDpi == DisplayMetrics.DENSITY_280) {
		                   											return true;
		                   }
		                   else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
		                   											return true;
		                   }
		                   else if (metrics.densityDpi == DisplayMetrics.DENSITY_400) {
		                   											return true;
		                   }
		                   else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
		                   										return true;
		                   }
		                   else if (metrics.densityDpi == DisplayMetrics.DENSITY_560) {
		                   											return true;
		                   }
		                   else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
		                  												return true;
		                   										    }  
		System.out.println("IsTablet : True");
			                                       }
        else System.out.println("IsTablet : False");       //tidak termasuk tablet
    }
    catch (NullPointerException e) {e.printStackTrace();}
    catch (RuntimeException e) {e.printStackTrace();}                 
		return false;            
}
    
    /**
     * Returns "{width,height}" in pixels, such as "{720,1280}"; if the lookup throws, "{0,0}" is
     * returned.
     */
    private static String getScreenResolution(Context context) {
		int width = 0, height = 0;
		
	 try
	 {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();		
		display.getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		
	    } catch (NullPointerException e) {e.printStackTrace();}
    	  catch (RuntimeException e) {e.printStackTrace();}
	
		return "{" + width + "," + height + "}";
	}
    
    
    
    /**
     * recreate() rebuilds the activity in place under the new configuration; before Honeycomb the
     * same intent is restarted, with overridePendingTransition(0, 0) and
     * FLAG_ACTIVITY_NO_ANIMATION suppressing the transition.
     */
    @SuppressLint("NewApi")
	public static final void recreateActivityCompat(final Activity a) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            a.recreate();
        } else {
            final Intent intent = a.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            a.finish();
            a.overridePendingTransition(0, 0);
            a.startActivity(intent);
            a.overridePendingTransition(0, 0);
        }
    }
    
    //=================== Insert Permission Storage for Android Marshmallow++ ===============================================
    public boolean isStoragePermissionGrantedMarsmalow() {
    	// Below API 23 permissions are granted at install time, so no check is needed. Otherwise a
    	// missing grant is requested with request code 1 and false is returned while the user
    	// decides.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
    		System.out.println("Permission is granted");
    		return true;
    	}
        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            System.out.println("Permission is granted");
            return true;
        } else {
            System.out.println("Permission is revoked");
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
    }
    
    /**
     * The grant is only logged; a refusal leaves nothing changed here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	// the result arrays are empty when the request was cancelled
    	if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
    		System.out.println("Permission: "+permissions[0]+ "was "+grantResults[0]);
    	}
     }
    
    //===================================== Fitur end pengechekan url internet
    public static boolean isInternetWorking(String url) {
        boolean success = false;
        try {
            URL urlServer = new URL(url);
            HttpURLConnection urlConn = (HttpURLConnection) urlServer
                    .openConnection();
            urlConn.setConnectTimeout(3000); // in milliSecondes
            urlConn.connect();
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                success = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    } // end isInternetWorking()


/**
 * Opens a TCP connection to host:port, waiting at most timeout ms; refusal, timeout or an unknown
 * host throws IOException and gives false. A port outside 0 to 65535 throws
 * IllegalArgumentException, which escapes to the caller; hasServerConnection catches it. On
 * success the socket is closed right away.
 */
public static boolean isHostReachable(String host, int port, int timeout)
{
			boolean isReachable = false;

			try {
					Socket socket = new Socket();
					socket.connect(new InetSocketAddress(host, port), timeout); //host is ipaddress/hostname
					if (socket.isConnected())
						{
							isReachable = true;
							socket.close();
						}
				} catch (IOException e) {e.printStackTrace();}

			return isReachable;
}
	
   
	//======================================== New release and most popular from latest DB ==========================================================
	
	public void generateNewrelease_Mostpopular(){
		// Takes up to three songs from each ranking query and stores getC() + "-" + getH() entries
		// joined with "#21320#" under new_release and most_popular. With an empty first list the
		// stored value is "#21320##21320#". The ranking array is reused, so when the second query
		// returns fewer than three songs, its empty slots still hold entries from the first.
		try{
				System.out.println("Generate New Release and Most Popular");
				String[] ranking 		= {"","",""};
				
											int page		= 1;
											String title2 	= "2000";
											String singer2 	= "";
											String lang 		= "";
											String rlike 		= "88888";
				int lO = 0;
				List<SongData> list = DBAdapter.getRankingNewSongData(page, title2,singer2,lang ,rlike, lO);
				int i = 0;
				try{	for (SongData music : list) {
				   		   ranking[i] = music.getC()+"-"+music.getH(); //SongCode-Singer
				   		   i++;
				   		  // Stopping at three keeps i inside the three-slot array.
				   		  if(i==3)break;
						}}catch(IndexOutOfBoundsException e){System.out.println(e.getMessage());}
				talvitix_storage  = talvitix.edit();
				talvitix_storage.putString("new_release", ranking[0]+"#21320#"+ranking[1]+"#21320#"+ranking[2]);
				talvitix_storage.commit();
				
				list = DBAdapter.getRankingHitRateSongData(page, title2,singer2,lang ,rlike, lO);
				i = 0;
				try{	for (SongData music : list) {
				   		   ranking[i] = music.getC()+"-"+music.getH(); //SongCode-Singer
				   		   i++;
				   		  if(i==3)break;
						}}catch(IndexOutOfBoundsException e){System.out.println(e.getMessage());}
				talvitix_storage  = talvitix.edit();
				talvitix_storage.putString("most_popular", ranking[0]+"#21320#"+ranking[1]+"#21320#"+ranking[2]);
				talvitix_storage.commit();
				
			}
			catch (NullPointerException e) {e.printStackTrace();}
			 catch (RuntimeException e) {e.printStackTrace();}
		
		} 
	
	
	
	/*
	 *  @Function       	: check the ping server in background, then load advertisement 
	 *  @return				: String
	 */
	class AsyncTaskStartActivityLoadAdsAfterConnect extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Same ping as AsyncTaskStartActivity; "1" lets onPostExecute load the ads.
			String loadDownload="";
			if(hasServerConnection(getString(R.string.ip_ping_internet))==false){
				System.out.println("Not Connect To Ping Server 111");
				loadDownload="0";
			}
			else{
				System.out.println("Connect To Ping Server");
				loadDownload="1";
			}
			return loadDownload;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// loadAdsAfterConnect is reset only after a successful ping, so a failed ping leaves
			// it at "1" and onResume tries again.
			if(result.equals("1"))
			{
				try {
						talvitix_storage=talvitix.edit();
						talvitix_storage.putString("loadAdsAfterConnect", "0");
						talvitix_storage.commit();
						StartAsyncTaskInParallelAsyncLoadImageKTVAndLocationKTV(new AsyncLoadImageKTVAndLocationKTV());
					}catch(RuntimeException e){e.printStackTrace();}	
			}
		}
	}
	//=============================== End AsyncTask ===================
	
	


  /*
   *  @Function : Load Location KTV from Serial Number Player Mesin  
   */
		class AsyncLoadLocationKTVfromSN extends AsyncTask<String, String, String> {
			 
			@Override 
			protected void onPreExecute() {			 
				super.onPreExecute();
			// A new LocationKTV is built on the UI thread before the serial lookup runs in the
			// background.
			locationKTV = new LocationKTV(MainActivity.this);
			}		
			@Override
			protected String doInBackground(String... args) {
				String sn_echo = get_SN_From_Server();
				// The name lookup runs only when a serial was found; with "NOTHING" nothing is
				// looked up and the location stays unchanged.
				if(sn_echo.equals("NOTHING")==false && sn_echo.equals("")==false && sn_echo.isEmpty() == false)
				locationKTV.GetNameKTV(sn_echo, "MainActivity");
			return "";
			}
			@Override
			protected void onPostExecute(String file_url) {
				super.onPostExecute(file_url);
			}
		}
		
		
}
