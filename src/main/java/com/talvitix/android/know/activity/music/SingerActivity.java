/*
 * Shows a list of singers for one area, passed in through the launching intent, sorted by first
 * letter with a side bar for jumping to a letter. The list is filled by AsyncLoadData, or by
 * AsyncSearchSinger when the user types a keyword, speaks one or picks a genre. Both tasks query
 * DBAdapter in the background and fill the shared SourceDateList through filledData, and then sort
 * it with PinyinComparator and wrap it in a new adapter on the UI thread. The state behind these
 * searches lives in keyword_search, idgenre, choose_genre, state_search and state_button_clear,
 * which the listeners set up in initPopUpMenu read and reset. onActivityResult handles both the
 * speech-recognition result and a barcode scan result that binds the app to a UDP host.
 */
package com.talvitix.android.know.activity.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.BindActivity;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.adapter.music.SingerListAdapter;
import com.talvitix.android.know.adapter.music.SingerListAdapterItem;
import com.talvitix.android.know.database.model.SingerData;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.BindRoom;
import com.talvitix.android.know.global.ControlUDP;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.global.LoadingProgress;
import com.talvitix.android.know.global.TranslateLanguage;
import com.talvitix.android.know.holder.FontManager;
import com.talvitix.android.know.socket.UDPClient;
import com.talvitix.android.know.util.CharacterParser;
import com.talvitix.android.know.view.ListSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Views must be looked up after setContentView, and Loading must exist before initViews starts the
 * first load, so onCreate calls its setup methods in a fixed order.
 */
public class SingerActivity extends Activity {

	/**
	 * Preferences file "talvitix", opened in onCreate; the scan handler writes the binding values
	 * through talvitix_storage.
	 */
	SharedPreferences talvitix;
	SharedPreferences.Editor talvitix_storage;

	public BindRoom bindroom;
	public PopupMenu popup = null;

	private ListView sortListView;
	private ListSideBar sideBar;
	private TextView dialog;
	private TextView titleList;
	private SingerListAdapter adapter;
	public LinearLayout search_layout;
	public RelativeLayout control_layout_template;
	private CharacterParser characterParser;
	/**
	 * Rows shown in the list; it is replaced by each background task and then sorted and handed to
	 * a new SingerListAdapter in onPostExecute.
	 */
	private List<SingerListAdapterItem> SourceDateList = new ArrayList<SingerListAdapterItem>();
	public String idgenre;
	public LoadingProgress Loading;
	InputMethodManager keyboard;
	public EditText txtSearch;
	/**
	 * Request code that lets onActivityResult tell a speech result apart from a barcode scan
	 * result, which falls to the default branch.
	 */
	private final int REQ_CODE_SPEECH_INPUT=100;
	/**
	 * choose_genre holds the dialog index 0 to 4 as text, while idgenre holds the value passed to
	 * the search; for example, index "3" pairs with idgenre "0".
	 */
	public String namegenre, choose_genre, keyword_search;
	public ImageView btnVoiceSearch, btnSearchClear;
	private PinyinComparator pinyinComparator;
	/**
	 * When true, the clear button resets the whole search instead of just emptying the field, and
	 * it shows the refresh icon.
	 */
	public Boolean state_button_clear=false;
	private ControlUDP controlUDP;
	public Animation control_layout_anim;
	
	//Get Language
	private TranslateLanguage translateLanguage = new TranslateLanguage(this);
	
	public String areaname, areacode, genre;
	private TextView lblTittleArea;
	/**
	 * True while a keyword search is in effect; it enables the refresh item in the popup menu.
	 */
	public boolean state_search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed before anything else so that exceptions thrown during setup also reach
		// ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				SingerActivity.this));
		
		// Setup fonts
		FontManager.getInstance().initialize(this, R.xml.fonts);

		setContentView(R.layout.singer_area_activity_layout);

		// permitAll lifts all StrictMode thread checks for the main thread on API levels above
		// Gingerbread.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Must run before initViews, because AsyncLoadData.onPreExecute calls Loading.starting().
		initGifView();

		//Set Layout Initialize
		control_layout_template = (RelativeLayout) findViewById(R.id.ktv_control_foot_rl);
		// Kept for the editor-action listener, which toggles the soft keyboard after a search
		// starts.
		keyboard = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

		//Register Storage
		talvitix = getSharedPreferences("talvitix", Activity.MODE_PRIVATE);

		//To Bind Room
		bindroom = new BindRoom(this);

		//choose_genre index: 0-male 1-female 2-band 3-album 4-all
		idgenre = "";
		// Starting state: no genre filter ("" is the "All" choice), dialog index 4 and an empty
		// keyword.
		namegenre = "All";
		choose_genre = "4";
		keyword_search = "";

		//Initialize Control Template
		init_mood_control_playlist();

		//Define Title
		lblTittleArea = (TextView) findViewById(R.id.singer_area_title_text_tv);

		// areacode picks the query path in both tasks, and genre is only used by AsyncLoadData's
		// area query.
		Intent intent = getIntent();
		areacode = intent.getStringExtra("areacode");
		areaname = intent.getStringExtra("areaname");
		genre = intent.getStringExtra("genre");

		System.out.println(areacode + "#" + areaname + "#" + genre);

		//for setting language
		lblTittleArea.setText(translateLanguage.getTranslationArtist(areacode, areaname));
		
		// initViews must come before initPopUpMenu's listeners can use sortListView, and it starts
		// the first unfiltered load.
		onBackArrow();
		initViews();
		initPopUpMenu();

	}

	// Initialize loading indicator
	private void initGifView() {
		// Shared progress indicator; both tasks call starting() before a query and then either
		// empty() or finish() when it ends.
		Loading = new LoadingProgress(this);
	}

	// Ambil Data Untuk Di Loopingkan Pada List Dan Menginisialisasikan Adapter + ALphabet
	private void initViews() {
		// initViews also runs again from the refresh item and the clear button, each time
		// rebinding these listeners and reloading the unfiltered list.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (ListSideBar) findViewById(R.id.singer_area_content_sidrbar);
		dialog = (TextView) findViewById(R.id.singer_area_content_dialog);
		titleList = (TextView) findViewById(R.id.singer_area_content_title_layout_catalog);

		// The side bar shows the touched letter in dialog, and titleList starts at "A" until a
		// letter is touched.
		sideBar.setTextView(dialog);
		titleList.setText("A");
		sideBar.setOnTouchingLetterChangedListener(new ListSideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				try {
					// adapter is null until the first load finishes, so a touch before that throws
					// and is caught below; -1 means no row starts with that letter, so the list
					// stays where it is.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
						titleList.setText(s);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.singer_area_content_lv);
		sortListView.setOnScrollListener(onScrollListener());

		// Opens SingerPersonalActivity with the code and name of the tapped row, both read from
		// the current adapter.
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent personal = new Intent(SingerActivity.this, SingerPersonalActivity.class);
				personal.putExtra("singercode", ((SingerListAdapterItem) adapter.getItem(position)).getSingerCode());
				personal.putExtra("singername", ((SingerListAdapterItem) adapter.getItem(position)).getSingername());
				startActivity(personal);
				overridePendingTransition( R.anim.default_push_left_in , R.anim.default_push_left_out);

			}
		});

		try {
			// execute returns at once, so the query itself runs on a background thread; the
			// catches only cover starting the task.
			new AsyncLoadData().execute();
		} catch (OutOfMemoryError memoryError) {
			memoryError.printStackTrace();
		} catch (NullPointerException os) {
			os.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void initPopUpMenu() {

		// The search bar opens the genre popup on Honeycomb and above; below that it only makes
		// the search field visible.
		search_layout = (LinearLayout) findViewById(R.id.singer_area_search_ll);

		txtSearch = (EditText) findViewById(R.id.singer_area_title_et);
		btnSearchClear = (ImageView) findViewById(R.id.search_clean_iv);
		btnSearchClear.setImageResource(R.drawable.main_search_delete_text);
		btnVoiceSearch = (ImageView) findViewById(R.id.search_voice_search_iv);

		//Add Sub Menu ...
		//Check API Level
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{    
			// popup stays null below Honeycomb, and the click listener only touches it under the
			// same API check.
			popup = new PopupMenu(this, search_layout);
			popup.getMenuInflater().inflate(R.menu.menu_search_singer, popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Each genre item sets idgenre and reruns the search with the current keyword;
					// for example, "Band" sets "3".
					switch (item.getItemId()) {
					case R.id.idmenu_filter_genre_all:
						idgenre = "";
						new AsyncSearchSinger(keyword_search, idgenre).execute();
						break;
					case R.id.idmenu_filter_genre_male:
						idgenre = "1";
						new AsyncSearchSinger(keyword_search, idgenre).execute();
						break;
					case R.id.idmenu_filter_genre_female:
						idgenre = "2";
						new AsyncSearchSinger(keyword_search, idgenre).execute();
						break;
					case R.id.idmenu_filter_genre_band:
						idgenre = "3";
						new AsyncSearchSinger(keyword_search, idgenre).execute();
						break;
					case R.id.idmenu_filter_genre_album:
						idgenre = "0";
						new AsyncSearchSinger(keyword_search, idgenre).execute();
						break;
					// Refresh drops the keyword and the search state and reloads the full list
					// through initViews.
					case R.id.idmenu_refresh:
						keyword_search = "";
						txtSearch.setText("");
						state_search = false;
						choose_genre = "4";
						initViews();
					default:
						break;
					}
					System.out.println(idgenre);
					return true;
				}
			});
		}

		search_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					// Maps idgenre back to the menu item to check: "0" gives 3 (Album), "1" gives
					// 0 (Male), "2" gives 1, "3" gives 2, and any other value, such as "", checks
					// "All".
					int aktif = -1;
					switch (idgenre) {
					case "0": aktif = 3; break;
					case "1": aktif = 0; break;
					case "2": aktif = 1; break;
					case "3": aktif = 2; break;
					default: break;}
					switch (aktif) {
					case 0: popup.getMenu() .findItem(R.id.idmenu_filter_genre_male) .setChecked(true); break;
					case 1: popup.getMenu() .findItem(R.id.idmenu_filter_genre_female) .setChecked(true); break;
					case 2: popup.getMenu() .findItem(R.id.idmenu_filter_genre_band) .setChecked(true); break;
					case 3: popup.getMenu() .findItem(R.id.idmenu_filter_genre_album) .setChecked(true); break;
					default: popup.getMenu() .findItem(R.id.idmenu_filter_genre_all) .setChecked(true); break;
					}
					
					// Refresh can only be chosen while a keyword search is active.
					if (state_search) {
						popup.getMenu() .findItem(R.id.idmenu_refresh) .setEnabled(true);
					} else {
						popup.getMenu() .findItem(R.id.idmenu_refresh) .setEnabled(false);
					}

					popup.show();
				} 
				else
				{
					//Lower API levels: only show the search field
					txtSearch.setVisibility(View.VISIBLE);
				}
			}
		});

		// Only the Done, Go and Search IME actions start a search; they are consumed even when the
		// trimmed text is empty, and then nothing is queried.
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ( actionId==EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_ACTION_GO || actionId==EditorInfo.IME_ACTION_SEARCH ) {
					try
					{
						keyword_search = txtSearch.getText().toString().trim();
						// Doubles each single quote, so O'Neil becomes O''Neil, the form a quote
						// takes inside an SQL string literal.
						keyword_search = keyword_search.replace("'",  "''");
						if (!keyword_search.equals("")) {
							state_search = true;
							new AsyncSearchSinger(keyword_search, idgenre).execute();
							// Setting the refresh icon after the search starts makes the next
							// click on the clear button reset the whole search.
							keyboard.toggleSoftInput(2, 2);
							
							btnSearchClear.setImageResource(R.drawable.main_search_refresh_text);
							state_button_clear = true;
						}
					} 
					catch (RuntimeException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}

				return false;
			}
		});

		btnSearchClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In reset mode the first setText("") fires the TextWatcher, which puts the button
				// back into plain delete mode before initViews reloads the list.
				if (state_button_clear) {
					keyword_search = "";
					txtSearch.setText("");
					state_search = false;
					choose_genre = "4";
					initViews();
					txtSearch.setText("");
				} else {					
					txtSearch.setText("");
				}				
			}
		});

		// Any edit to the text returns the clear button to delete mode, so a later search has to
		// set refresh mode again after its own setText.
		txtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				btnSearchClear.setImageResource(R.drawable.main_search_delete_text);
				state_button_clear = false;
			}

		});

		btnVoiceSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptSpeechInput();
			}
		});
	}

	/**
	 * Hides the bottom control bar with an animation while the list scrolls down, and brings it
	 * back when scrolling up or when a touch scroll ends.
	 */
	private AbsListView.OnScrollListener onScrollListener() {
		return new AbsListView.OnScrollListener() {

			// These fields persist across callbacks because one listener instance is created per
			// initViews call.
			private int mLastFirstVisibleItem;
			private Boolean touch_atas =false;
			private Boolean touch_bawah =false;
			private String last_touch="";
			private Boolean lastItemScroll =false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// A larger first visible index means the list moved down; the bar only slides out
				// if a touch has armed touch_bawah.
				if (mLastFirstVisibleItem < firstVisibleItem)
				{
					//touch swipe

					if ( touch_bawah==true ) {
						control_layout_anim = AnimationUtils.loadAnimation(getApplicationContext() , R.anim.main_foot_out_to_bottom);
						control_layout_template.startAnimation(control_layout_anim);
						control_layout_template.setVisibility(View.INVISIBLE);
						touch_bawah = false;
						touch_atas = true;
						last_touch = "bawah";
					}
				}
				else if (mLastFirstVisibleItem > firstVisibleItem)
				{
					// Moving up either re-arms the down-hide flags or, after the bar was hidden at
					// the list end, slides it back in.
					System.out.println("ATAS");
					if ( touch_atas == true) {
						touch_bawah = true; touch_atas = false; 
						last_touch="atas";
					} else if ( lastItemScroll==true ) {
						control_layout_anim = AnimationUtils.loadAnimation(getApplicationContext() , R.anim.main_foot_in_from_bottom);
						control_layout_template.startAnimation(control_layout_anim);
						control_layout_template.setVisibility(View.VISIBLE);
						lastItemScroll=false;
					} else {
						control_layout_template.setVisibility(View.VISIBLE);
					}
				}

				// Stored last, so the next onScroll compares against this frame's first visible
				// row.
				mLastFirstVisibleItem = firstVisibleItem;

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// At the start of a touch scroll, if the last row is fully visible, the bar is
				// hidden without animation and lastItemScroll remembers that; otherwise the flags
				// are set from the last direction.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

					if (sortListView.getLastVisiblePosition() == sortListView.getAdapter().getCount()-1 &&
							sortListView.getChildAt(sortListView.getChildCount()-1).getBottom() <= sortListView.getHeight()) {
						control_layout_template.setVisibility(View.INVISIBLE);
						lastItemScroll=true; } else {		
							if (last_touch.toString().equals("atas")) {
								touch_atas=false; touch_bawah = true; 
							} else {
								touch_atas=true; touch_bawah = true; 
							}
						}}	

				else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { 

					// When scrolling stops away from the end, the bar slides back in if touch_atas
					// is set.
					if (sortListView.getLastVisiblePosition() == sortListView.getAdapter().getCount()-1 &&
							sortListView.getChildAt(sortListView.getChildCount()-1).getBottom() <= sortListView.getHeight()) {
						control_layout_template.setVisibility(View.INVISIBLE);
						lastItemScroll=true; } else {		

							if ( touch_atas==true ) {
								control_layout_anim = AnimationUtils.loadAnimation(getApplicationContext() , R.anim.main_foot_in_from_bottom);
								control_layout_template.startAnimation(control_layout_anim);
								control_layout_template.setVisibility(View.VISIBLE);
							}
						}}
			}
		};

	}

	//Find All Data Singer
	private List<SingerListAdapterItem> filledData(String[] strA, String[] strB) {

		// strA holds singer codes and strB holds names at matching indexes; each pair becomes one
		// row.
		List<SingerListAdapterItem> mSortList = new ArrayList<SingerListAdapterItem>();

		for (int i = 0; i < strA.length; i++) {
			SingerListAdapterItem sortModel = new SingerListAdapterItem();
			sortModel.setSingerCode(strA[i]);
			sortModel.setSingername(strB[i]);
			// The row's letter comes from the first character of getSelling's result, uppercased,
			// so that result must not be empty.
			String pinyin = characterParser.getSelling(strB[i]);
			// For example, a result starting with "z" gives "Z", and one starting with a digit
			// fails the A-Z match and gives "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// Judge whether it is the English Alphabet
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * Every view inflated for this activity is created through SimpleFactory.
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return new SimpleFactory().onCreateView(name, context, attrs);
	}

	//Menampilkan Control Variable
	public void init_mood_control_playlist() {
		// ControlUDP builds the control bar UI, and onBackPressed later asks it to close its menu.
		controlUDP = new ControlUDP(this);
		controlUDP.init_ui_control();
	}

	@Override
	public void onBackPressed() {
		// Close the control menu first if it is open
		if ( !controlUDP.closeMenuControl() ) {
			// Back only leaves the screen when closeMenuControl returns false; a true result means
			// it handled the press.
			super.onBackPressed();
			finish();
			overridePendingTransition( R.anim.default_push_right_in , R.anim.default_push_right_out);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared flag is true only while this activity is in the foreground, between onResume
		// and onPause.
		KnowMainApplication.statusRunningApp = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		KnowMainApplication.statusRunningApp = false;
	}

	//Method Onclick Back Arrow
	public void onBackArrow(){
		// The back arrow finishes the activity directly, so unlike the Back key it does not ask
		// ControlUDP to close its menu.
		LinearLayout back = (LinearLayout) findViewById(R.id.singer_area_back_ll);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.default_push_right_in,
						R.anim.default_push_right_out);
			}
		});
	}

	//Return Speech to Text
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A request code other than REQ_CODE_SPEECH_INPUT is handed to the ZXing result parser.
		switch (requestCode) {
		case REQ_CODE_SPEECH_INPUT: {
			// A cancelled recognizer or a missing intent leaves the search untouched.
			if (resultCode == RESULT_OK && null != data) {
				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first, most likely match is used, and setting it fires the TextWatcher
				// before the search sets refresh mode below.
				txtSearch.setText(result.get(0));

				try {
					// Unlike the typed path, this text is not trimmed before the quote escape and
					// the emptiness check.
					keyword_search = txtSearch.getText().toString();
					keyword_search = keyword_search.replace("'",  "''");
					if (!keyword_search.equals("")) {
						state_search = true;
						new AsyncSearchSinger(keyword_search, idgenre).execute();
						
						btnSearchClear.setImageResource(R.drawable.main_search_refresh_text);
						state_button_clear = true;
					}
				} 
				catch (RuntimeException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		default:
			// parseActivityResult returns null for results that are not a ZXing scan; those go to
			// super.
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if (scanResult != null) {
				if (scanResult.getContents() != null) {
					try {
						// The passcode is on line one and the host on line two. Fewer lines throw
						// IndexOutOfBoundsException and are treated as a failed bind.
						String[] barlist = scanResult.getContents().split("\n");
						String passcode = barlist[0];
						String host = barlist[1];
						UDPClient udpclient = new UDPClient(this,host,"");
						// The MD5 of the passcode, not the passcode itself, is sent to the host
						// and stored in the preferences.
						String passcode_start = UDPClient.md5(passcode);
						// On true, the MD5 passcode, the host and two status values are committed
						// before the success toast.
						boolean proses = udpclient.STARTING_UDP(passcode_start);
						if(proses){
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
							// A refused bind follows the same retry path as a malformed code.
							scanFailed();
						}
					}catch (java.lang.IndexOutOfBoundsException e){
						scanFailed();
					}
				}
			}
			else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	/**
	 * Shows the failure toast and then reopens the scanner after 1500 ms, so the user can retry
	 * without going back.
	 */
	private void scanFailed() {
		Toast.makeText(this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				IntentIntegrator integrator = new IntentIntegrator(SingerActivity.this);
				// The scan uses BindActivity as its capture screen and does not lock the
				// orientation.
				integrator.setOrientationLocked(false);
				integrator.setCaptureActivity(BindActivity.class);
				integrator.initiateScan();
			}
		}, 1500);
	}

	//Set Search Speech Edittext Save
	private void promptSpeechInput() {
		// Every language extra asks for "zh" recognition, and the result comes back to
		// onActivityResult under REQ_CODE_SPEECH_INPUT.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"zh");
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,"zh");
		intent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES,"zh");
		intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,"zh");
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,getPackageName());
		intent.putExtra(RecognizerIntent.EXTRA_RESULTS,"zh");
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.speech_prompt));
		// A device without a speech recognizer throws ActivityNotFoundException, which is shown as
		// a short toast instead.
		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.speech_not_supported),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void Show_Genre(){

		// The index of each choice matches choose_genre, so parseInt(choose_genre) preselects the
		// current genre; the default "4" selects "All".
		final CharSequence[] pilihan = {"Male" , "Female" , "Band" , "Album", "All"};

		Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.AlertDialogTheme);
		AlertDialog.Builder pilihan_dialog = new AlertDialog.Builder(contextThemeWrapper);
		pilihan_dialog.setTitle("Choose Genre ");
		// Picking an item applies it at once and closes the dialog, so it needs no OK button;
		// Cancel keeps the current state.
		pilihan_dialog.setSingleChoiceItems(pilihan, Integer.parseInt(choose_genre), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Same mapping as the popup menu: Male "1", Female "2", Band "3", Album "0", and
				// All "".
				switch (item) {
				case 0:
					idgenre = "1";
					namegenre = "Male";
					choose_genre = "0";
					break;
				case 1:
					idgenre = "2";
					namegenre = "Female";
					choose_genre = "1";
					break;
				case 2:
					idgenre = "3";
					namegenre = "Band";
					choose_genre = "2";
					break;
				case 3:
					idgenre = "0";
					namegenre = "Album";
					choose_genre = "3";
					break;
				default:
					idgenre = "";
					namegenre = "All";
					choose_genre = "4";
					break;
				}

				System.out.println(idgenre + " " + namegenre);
				// Reruns with the stored keyword, so a genre change keeps the current text filter.
				new AsyncSearchSinger(keyword_search, idgenre).execute();

				dialog.dismiss();
			}
		});
		// The Cancel handler is empty, so the dialog closes and the genre fields keep their
		// values.
		pilihan_dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		pilihan_dialog.show();

	}

	// Menyortir Huruf A-Z
	public class PinyinComparator implements Comparator<SingerListAdapterItem> {

		@Override
		public int compare(SingerListAdapterItem o1, SingerListAdapterItem o2) {
			// Letters keep their alphabetical order and "#" rows go last; for example, "B" against
			// "#" gives -1, and two "#" rows compare as equal.
			if (o2.getSortLetters().equals("#")) {
				return o1.getSortLetters().equals("#") ? 0 : -1;
			} else if (o1.getSortLetters().equals("#")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}
	}

	// Mencari Data di Database SQLITE dengan filter pencarian
	class AsyncSearchSinger extends AsyncTask<String, String, String> {

		/**
		 * These fields shadow the activity's idgenre, so later changes to the activity field do
		 * not affect a task that is already running.
		 */
		String idgenre, search;

		protected AsyncSearchSinger(String param, String genre) {
			search = param;
			idgenre = genre;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The list is emptied first, so nothing stale shows while the query runs.
			sortListView.setAdapter(null); // Menghilangkan data pada adapter
			DBAdapter.init(SingerActivity.this);

			Loading.starting(); //Start Loading
		}

		@Override
		protected String doInBackground(String... arg0) {

			//Looping Data Singer
			String sIdSinger = "", sNameSinger = "";
			// rowCount is returned as text, and onPostExecute treats "0" as an empty result.
			Integer rowCount = 0;
			List<SingerData> queryToSinger;
			List<String> mDateListSinger = new ArrayList<String>();
			List<String> mDateListIdSinger = new ArrayList<String>();

			//Check Area
			if (areacode.equals("88")) {
				queryToSinger = DBAdapter.getSearchAllSingerData(search);
			} else {
				queryToSinger = DBAdapter.getSearchAreaSingerData(areacode, search, idgenre);
			}

			// SourceDateList is written on the background thread but only read in onPostExecute,
			// which AsyncTask runs after doInBackground returns.
			SourceDateList.clear();

			// getB is stored as the singer code and getC as the name, in two lists kept in the
			// same order for filledData.
			for (SingerData data : queryToSinger) {
				rowCount = rowCount + 1;

				sIdSinger = data.getB();
				mDateListIdSinger.add(sIdSinger);

				sNameSinger = data.getC();
				mDateListSinger.add(sNameSinger);

			}

			String[] IdSinger = mDateListIdSinger.toArray(new String[mDateListIdSinger.size()]);
			String[] NameSinger = mDateListSinger.toArray(new String[mDateListSinger.size()]);
			SourceDateList = filledData(IdSinger, NameSinger);

			return rowCount.toString();

		}

		@Override
		protected void onPostExecute(String result) {

			// An empty result leaves the list without an adapter and only updates Loading.
			if (result.equals("0")) {
				Loading.empty(); //Finish Loading Jika 0
			} else { 

				Loading.finish(); //Finish Loading Berhasil

				// Sorting Alphabet Looping
				Collections.sort(SourceDateList, pinyinComparator);
				// A new adapter is built on each run, so the side bar and row clicks see the
				// latest results.
				adapter = new SingerListAdapter(SingerActivity.this, SourceDateList);
				sortListView.setAdapter(adapter);

				Log.e("PT. MID :", "PROSES LOAD DATA SONG SELESAI");
			}
		}
	}

	// Load Data SQLITE. Looping
	class AsyncLoadData extends AsyncTask<String, String, String> {

		/**
		 * Does the same work as AsyncSearchSinger without a keyword, and it catches errors so that
		 * a failed query ends as a count instead of a crash.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			Log.e("PT. MID :", "PROSES LOAD DATA SINGER");
			
			// DBAdapter.init runs on the UI thread before any query in doInBackground.
			DBAdapter.init(SingerActivity.this);
			sortListView.setAdapter(null);
			Loading.starting();
		}

		@Override
		protected String doInBackground(String... arg0) {

			String sIdSinger = "", sNameSinger = "";
			Integer rowCount = 0;
			List<SingerData> queryToSinger;
			List<String> mDateListSinger = new ArrayList<String>();
			List<String> mDateListIdSinger = new ArrayList<String>();
			
			// If the query throws before the loop, rowCount stays 0 and the screen shows the empty
			// state.
			try {
				if (areacode.equals("88")) {
					queryToSinger = DBAdapter.getAllSingerData();
				} else {
					queryToSinger = DBAdapter.getAreaSingerData(areacode, genre);
				}

				for (SingerData data : queryToSinger) {
					rowCount = rowCount + 1;

					sIdSinger = data.getB();
					mDateListIdSinger.add(sIdSinger);

					sNameSinger = data.getC();
					mDateListSinger.add(sNameSinger);

				}

				String[] IdSinger = mDateListIdSinger.toArray(new String[mDateListIdSinger.size()]);
				String[] NameSinger = mDateListSinger.toArray(new String[mDateListSinger.size()]);
				// If filledData throws after counting, rowCount is nonzero but SourceDateList
				// keeps its earlier contents.
				SourceDateList = filledData(IdSinger, NameSinger);

			} catch (OutOfMemoryError memoryError) {
				memoryError.printStackTrace();
			} catch (NullPointerException os)
			{
				os.printStackTrace();
			} catch (RuntimeException e)
            {
                e.printStackTrace();
            }
			
			// The count is returned even after a caught error, so onPostExecute always runs one of
			// its two branches.
			return rowCount.toString();

		}

		@Override
		protected void onPostExecute(String result) {

			// Loading is finished before sorting, so the indicator clears even if building the
			// adapter fails.
			if ( result.equals("0") ) {
				Loading.empty(); //Finish Loading Jika 0
			} else { 
				Loading.finish(); //Finish Loading Berhasil
				
				try
				{

					// Sorting Alphabet Looping
					Collections.sort(SourceDateList, pinyinComparator);
					// Sorting and binding are wrapped so that a failure leaves the list empty
					// instead of closing the activity.
					adapter = new SingerListAdapter(SingerActivity.this, SourceDateList);
					sortListView.setAdapter(adapter);	

					Log.e("PT. MID :", "PROSES LOAD DATA SONG SELESAI");
				} catch (OutOfMemoryError memoryError)
				{
					memoryError.printStackTrace();
				} catch (NullPointerException os)
				{
					os.printStackTrace();
				} catch (IndexOutOfBoundsException index)
				{
					index.printStackTrace();
				}catch (RuntimeException e)
				{
					e.printStackTrace();	
				}
			}
		}
	}


}
