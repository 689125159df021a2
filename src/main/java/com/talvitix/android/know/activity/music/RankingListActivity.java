/*
 * Shows one song ranking, picked by the "rankingname" intent extra, from the local database, with
 * keyword and voice search, sort order, language filter and pagination on scroll. Every query runs
 * in an AsyncTask built from shared fields: rankingname, keyword_search, checked_cb_sort,
 * pointer_idLanguage and offset_pagination. The search, sort, filter and reset handlers set
 * offset_pagination back to 0 and start AsyncSearchSong, which replaces songlistAdapterItems. The
 * scroll listener starts AsyncPaginationSong, which appends to that same list. The activity also
 * hosts a ControlUDP remote-control panel and takes a barcode scan result whose host and passcode
 * it binds and saves to shared preferences.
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
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.talvitix.android.know.adapter.music.SongListAdapter;
import com.talvitix.android.know.adapter.music.SongListAdapterItem;
import com.talvitix.android.know.database.model.LangTypeData;
import com.talvitix.android.know.database.model.SongData;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.BindRoom;
import com.talvitix.android.know.global.ControlUDP;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.global.LoadingProgress;
import com.talvitix.android.know.global.LoadingProgressPagination;
import com.talvitix.android.know.global.TranslateLanguage;
import com.talvitix.android.know.holder.FontManager;
import com.talvitix.android.know.socket.UDPClient;

import java.util.ArrayList;
import java.util.List;

public class RankingListActivity extends Activity {
	private ControlUDP controlUDP;
	public BindRoom bindroom;

	public RelativeLayout control_layout_template;
	public Animation control_layout_anim;
	public EditText txtSearch;
	public ImageView btnVoiceSearch,btnSearchClear;
	public ListView listView;
	public boolean state_search,state_message_search;
	public String keyword_search, msg_search;
	/**
	 * The one list the adapter shows. AsyncSearchSong clears and refills it and
	 * AsyncPaginationSong appends to it, both in onPostExecute on the UI thread, so the adapter
	 * always reads a list changed only on that thread.
	 */
	final ArrayList<SongListAdapterItem> songlistAdapterItems = new ArrayList<SongListAdapterItem>();
	public LoadingProgress Loading;
	public LoadingProgressPagination LoadingPagination;
	private SongListAdapter classifyAdapter;
	public PopupMenu popup = null;
	public LinearLayout search_layout;
    /**
     * Sort code passed to the queries as the filter argument. The popup menu maps popularity to
     * "j", title to "c" and singer to "h", and every reset puts back "j".
     */
    public String checked_cb_sort="j";
    /**
     * Both tasks overwrite these for each row in their background loops, so after a load they hold
     * the values of the last row read.
     */
    public String SongCode="", SongTitle="", SongSinger="";	
    public String rankingname;

    /**
     * Parallel arrays filled by getLanguage, where index 0 is always the all-language entry, so a
     * dialog index picks the same slot in both.
     */
    public String[] arrIdLanguage = null, arrNameLanguage = null;
    /**
     * Index of the checked row in the language dialog; 0 selects the all-language entry.
     */
    public Integer pointer_idChoseeLanguageDialog = 0;
    /**
     * "88888" is the id getLanguage pairs with the all-language title, so this default means no
     * single language is chosen.
     */
    public String pointer_idLanguage = "88888";
    public String pointer_nameLanguage = "All Language";
    /**
     * onActivityResult matches this code to tell speech results from barcode scan results.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;    
    /**
     * True only after a search has run, so the clear button resets the whole list instead of just
     * emptying the text box.
     */
    public Boolean state_button_clear=false;
    InputMethodManager keyboard;     
    SharedPreferences talvitix;
    SharedPreferences.Editor talvitix_storage;    
    private TranslateLanguage translateLanguage = new TranslateLanguage(this);
	/**
	 * Page index sent to the queries. It is 0 for the first page, set back to 0 by each new search
	 * and raised by one before each pagination query.
	 */
	private Integer offset_pagination = 0;	
	private TextView lblTitle;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	// Threads without their own handler now report uncaught exceptions through
    	// ExceptionHandler.
    	Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this)); 
    	
		FontManager.getInstance().initialize(this, R.xml.fonts);
		setContentView(R.layout.classify_musiclist_activity_layout);
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// permitAll turns off StrictMode checks on the main thread, so disk or network work
			// done there, such as the UDP bind in onActivityResult, is not flagged.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

    	// The order matters. initStartingActivity needs the title view, rankingname and Loading
    	// from the three steps before it, because execute() runs onPreExecute at once on this
    	// thread.
    	try {    		
    		pointer_nameLanguage = getString(R.string.menu_all_language);
			initComponentUI();
			initVariabel();
			initGifView();
    		initStartingActivity();    		
    		initListView();
    		initRemoteUDP();
    		initPopUpMenu();
    		initButtonBack();
    		initSearch();
    	} catch (RuntimeException e) {
			e.printStackTrace();
		} 
	}

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
    	// Each view inflated for this activity is created through SimpleFactory, and its result is
    	// returned as is.
    	SimpleFactory factory = new SimpleFactory();
        return factory.onCreateView(name, context, attrs);
    }
	
	//-----------------------------------------------//
	//-------><--- init data first		 ---->-------//
	//-----------------------------------------------//
	private void initVariabel(){
		talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);
		final Intent getdata = getIntent();
		// rankingname sets both the title text and which ranking query doInBackground runs.
		rankingname = getdata.getStringExtra("rankingname");
		keyword_search="";
		msg_search="";
		keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	private void initComponentUI(){
		control_layout_template = (RelativeLayout) findViewById(R.id.ktv_control_foot_rl);
		listView = (ListView) findViewById(R.id.classify_musiclist_data_lv);
		lblTitle = (TextView) findViewById(R.id.classify_musiclist_title_tv);
		btnSearchClear = (ImageView) findViewById(R.id.search_clean_iv);
		btnVoiceSearch = (ImageView) findViewById(R.id.search_voice_search_iv);
		btnSearchClear.setImageResource(R.drawable.main_search_delete_text );
	}
	private void initGifView(){
		Loading = new LoadingProgress(this);
	}
	
	//-----------------------------------------------//
	//-------><--- STARTING ACTIVITY MAIN			 ---->-------//
	//-----------------------------------------------//
	private void initStartingActivity(){
		// Loads the first page with access 2, an empty keyword and an empty sort code.
		lblTitle.setText(rankingname);
		new AsyncSearchSong(2,rankingname,"","",pointer_idLanguage).execute();
		// Fills the language arrays in the background; Show_Language reads them.
		new AsyncGetLanguage().execute();
	}
	
	//-----------------------------------------------//
	//-------><--- LIST VIEW & LOAD PAGINATION ---->-------//
	//-----------------------------------------------//
	private void initListView(){
		listView.setOnScrollListener(onScrollListener());              
		View load_more = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_foot_load_more_layout, null);
		// The footer row counts in the scroll listener's end-of-list test, which starts the next
		// page once the footer is fully shown.
		listView.addFooterView(load_more);
		LoadingPagination = new LoadingProgressPagination(this);
	}
	
	//-----------------------------------------------//
	//----><--- SYNC REMOTE CONTROL UDP ROOM ---->---//
	//-----------------------------------------------//
	private void initRemoteUDP(){
		bindroom = new BindRoom(this);		
		init_mood_control_playlist();
	}
	
	//-----------------------------------------------//
	//-------><--- SEARCH SONG 					 ---->-------//
	//-----------------------------------------------//
	private void initSearch(){
		txtSearch = (EditText) findViewById(R.id.classify_musiclist_title_et);
		txtSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
		        // Only the search, done and go keys start a search; other actions return false and
		        // are left to the framework.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
		                try {
		                		// escape single quotes for the query
		        	        	keyword_search = txtSearch.getText().toString().trim().replace("'", "''");					
		                        // Blank input is ignored, but the key is still consumed. Quotes
		                        // are doubled, so "  it's " becomes "it''s".
		                        if (keyword_search.equals("")) {
		        	        	}else {
		        	        		offset_pagination = 0;
		        	        		state_search=true;
		        	        		state_message_search=true;  
		        	        		new AsyncSearchSong(3,rankingname,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
		        	        		keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
		        	        		// After the search starts, the icon turns to refresh and
		        	        		// state_button_clear is set; typing again switches both back
		        	        		// through the TextWatcher.
		        	        		btnSearchClear.setImageResource(R.drawable.main_search_refresh_text);
		        	        		state_button_clear=true;		        	        		
		        	        	}
		                } catch (RuntimeException e) {
		        			e.printStackTrace();
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        		}
		                return true;
		        }else{
		        	return false;
		        }

			}
		});
		
		//Click Button X
		btnSearchClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// In refresh mode this puts every search setting back to its default and reloads
				// with access 2. The setText("") call also fires onTextChanged, which restores the
				// delete icon and clears state_button_clear.
				if(state_button_clear){
					offset_pagination = 0;
					state_search=false;
		    		keyword_search="";
		    		txtSearch.setText("");
		    		checked_cb_sort = "j";
		    		pointer_idChoseeLanguageDialog = 0;
		    		pointer_idLanguage = "88888";
		    		pointer_nameLanguage = getString(R.string.menu_all_language);	        		          		
			    	new AsyncSearchSong(2,rankingname,keyword_search,checked_cb_sort,pointer_idLanguage).execute();				
				}else{
					// Before any search, the button only empties the text box.
					txtSearch.setText("");
				}
			}
		});
		//Write Text Change Button 
		txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Any edit means the box no longer matches the last search, so the button goes
            	// back to plain clear mode.
            	btnSearchClear.setImageResource(R.drawable.main_search_delete_text);
    			state_button_clear=false;
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {            	
            }
        });	
		//Click Voice Search
		btnVoiceSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				promptSpeechInput();
			}
		});
	} 
	
	//-----------------------------------------------//
	//-------><--- SORTING DATA SONG DLL---->-------//
	//-----------------------------------------------//
	private void initPopUpMenu(){
		search_layout = (LinearLayout) findViewById(R.id.classify_musiclist_title_search_ll);
		// PopupMenu is only built on Honeycomb and later. On older devices popup stays null and
		// the click handler only shows txtSearch.
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
			popup = new PopupMenu(this,search_layout);		
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.menu_search, popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
			        switch (item.getItemId()) {
			        	case R.id.idmenu_sort_popularity:
			        		offset_pagination = 0;
			        		checked_cb_sort  = "j";
			        		new AsyncSearchSong(3,rankingname,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
			            	break;
			        	case R.id.idmenu_sort_title:
			        		offset_pagination = 0;
			        		checked_cb_sort  = "c";
			        		new AsyncSearchSong(3,rankingname,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
			            	break;
			        	case R.id.idmenu_sort_singer:
			        		offset_pagination = 0;
			        		checked_cb_sort  = "h";
			        		new AsyncSearchSong(3,rankingname,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
			            	break;
			        	// The dialog starts its own search once a language is picked, so nothing
			        	// is reloaded here.
			        	case R.id.idmenu_filter_language:
			        		Show_Language();
			        	break;
			        	// Same reset as the clear button in refresh mode.
			        	case R.id.idmenu_refresh:
			        		offset_pagination = 0;
			        		state_search=false;
				    		keyword_search="";
				    		txtSearch.setText("");
				    		checked_cb_sort = "j";
				    		pointer_idChoseeLanguageDialog = 0;
				    		pointer_idLanguage = "88888";
				    		pointer_nameLanguage = getString(R.string.menu_all_language);	        		          		
					    	new AsyncSearchSong(2,rankingname,keyword_search,checked_cb_sort,pointer_idLanguage).execute();				
			        		break;			        		
			            default:
			            	popup.getMenu().findItem(R.id.idmenu_sort_popularity).setChecked(true);
			            	break;
			        }
			        return true;
				}
			});
		}
		
		search_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){					
					// Checks the menu item that matches checked_cb_sort each time the menu opens,
					// because a reset elsewhere can change the sort without touching the menu.
					switch (checked_cb_sort) {
						case "j":
							popup.getMenu().findItem(R.id.idmenu_sort_popularity).setChecked(true);
							break;
						case "c":
							popup.getMenu().findItem(R.id.idmenu_sort_title).setChecked(true);
							break;
						case "h":
							popup.getMenu().findItem(R.id.idmenu_sort_singer).setChecked(true);
							break;					
						default:
							break;
					}
					// Refresh is offered only while a keyword search is active.
					if(state_search){
						popup.getMenu().findItem(R.id.idmenu_refresh).setEnabled(true);
					}else{
						popup.getMenu().findItem(R.id.idmenu_refresh).setEnabled(false);
					}
					// Shows the current language after the filter label, for example the
					// all-language name right after a reset.
					popup.getMenu().findItem(R.id.idmenu_filter_language).setTitle(getString(R.string.filter)+pointer_nameLanguage);
					popup.show();
				}else{
					txtSearch.setVisibility(View.VISIBLE);
				}
					
			}			
		});
		
	}
	
	//...Remote controler music
	public void init_mood_control_playlist(){
		controlUDP = new ControlUDP(this);
		controlUDP.init_ui_control();
	}
	
	//--------------------------------------//
	//-------><---SET BAR SYSTEM  FINISH ---->-------//
	//--------------------------------------//	
	@Override
	public void onBackPressed() {
		boolean finish_view_page = true;
		// closeMenuControl returning true means the remote-control menu took the back press, so
		// the page stays open.
		if(controlUDP.closeMenuControl()){
			finish_view_page = false;
		}
		if(finish_view_page){
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.default_push_right_in,R.anim.default_push_right_out);			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The shared flag is true only while this activity is in the foreground.
		KnowMainApplication.statusRunningApp=true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		KnowMainApplication.statusRunningApp=false;
	}		

	//-------><---BUTTON BACK ---->-------//
	public void initButtonBack(){
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.classify_musiclist_title_back_ll);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.default_push_right_in,R.anim.default_push_right_out);				
			}
		});		
	}
	//-------><--- CLASS READ ON SCROOL LIST VIEW 			 ---->-------//
	private OnScrollListener onScrollListener() {
		return new OnScrollListener() {
			// lastFirstVisibleItem gives the scroll direction. touch_atas and touch_bawah arm
			// showing or hiding the control bar, lastItemScroll records that the bar was hidden at
			// the list end, and last_touch remembers the last direction.
			private int lastFirstVisibleItem;
			private Boolean touch_atas=false,touch_bawah=false,lastItemScroll=false;
			private String last_touch="";
		    @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		        // A larger first visible index means the list moved toward its end. For example,
		        // going from 3 to 5 with touch_bawah armed slides the bar out, then arms
		        // touch_atas for the way back.
		        if (lastFirstVisibleItem < firstVisibleItem){
		        	//********Swiping Down*************//
		        	if(touch_bawah){		            	
                		control_layout_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_foot_out_to_bottom);
		                control_layout_template.startAnimation(control_layout_anim);
		                control_layout_template.setVisibility(View.INVISIBLE);
		            	touch_bawah = false;
		            	touch_atas = true;
		            	last_touch = "bawah";
		        	}		            
	            }
		        // Moving back toward the top: if touch_atas is armed, this only flips the flags;
		        // otherwise it shows the bar, animated if it was hidden at the list end.
		        if (lastFirstVisibleItem > firstVisibleItem){
		        	//********Swiping Up*************//
		        	System.out.println("ATAS");
		        	if(touch_atas){
		        		touch_bawah = true;
		        		touch_atas = false;
		            	last_touch = "atas";
		        	}else{
		        		if(lastItemScroll){
			        		control_layout_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_foot_in_from_bottom);
			                control_layout_template.startAnimation(control_layout_anim);
			                control_layout_template.setVisibility(View.VISIBLE);
			                lastItemScroll = false;			                
			        	}else{
			        		control_layout_template.setVisibility(View.VISIBLE);
			        	}		        		
		        	}			        		            	
		        }	
		        // Saved after both checks so the next call compares against this frame.
		        lastFirstVisibleItem = firstVisibleItem;
		    }
		    @Override public void onScrollStateChanged(AbsListView view,int scrollState) {
		    	//detect if finger start
		    	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			    	// With a footer added, getAdapter() counts the footer row, so count - 1 is the
			    	// footer. The test holds when the footer is the last visible row and its
			    	// bottom lies within the list height.
			    	if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() -1 && listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()){
			    		control_layout_template.setVisibility(View.INVISIBLE);	
			    		lastItemScroll = true;
			    	}else{		    		
				    	// A new touch after scrolling up arms only hiding; otherwise both
				    	// directions are armed.
				    	if (last_touch.toString().equals("atas")){
				    		touch_atas=false;
				    		touch_bawah=true;					    		
				    	}else{
				    		touch_atas=true;
				    		touch_bawah=true;
				    	}			    		
			    	}		    		
		    	}else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
		    		//detect if finger stop 
		    		if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() -1 && listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()){
		    			control_layout_template.setVisibility(View.INVISIBLE);
		    			lastItemScroll = true;
		    			new AsyncPaginationSong(3,rankingname,keyword_search,checked_cb_sort,pointer_idLanguage).execute();			    			
		    		}else{		    			
		    			// Brings the bar back with an animation when the scroll stopped away from
		    			// the end and showing was armed.
		    			if(touch_atas){
		    				control_layout_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_foot_in_from_bottom);
			                control_layout_template.startAnimation(control_layout_anim);
			                control_layout_template.setVisibility(View.VISIBLE);						    			
		    			}
		    		}
		    	}		    	
		    }
		};
	}
	
	
	public void getLanguage() {
		List<LangTypeData> ldata = DBAdapter.getAllLangTypeData();
        List<String> listlg_id = new ArrayList<String>(); 
        List<String> listlg_title = new ArrayList<String>(); 
        // The all-language entry goes first so that dialog index 0 and the default id "88888" line
        // up.
        listlg_id.add("88888");
        listlg_title.add(getString(R.string.menu_all_language));
        for (LangTypeData sd : ldata) { 
        	listlg_id.add(sd.getB());
        	// Each title is translated from the row's B and A values, while the id keeps the raw B
        	// value.
        	listlg_title.add(translateLanguage.getTranslationLanguage(sd.getB(),sd.getA()));
        }
        arrIdLanguage = listlg_id.toArray(new String[listlg_id.size()]);
        arrNameLanguage = listlg_title.toArray(new String[listlg_title.size()]);
	}
	public void Show_Language() {
		ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.AlertDialogTheme );
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle(getString(R.string.title_dialog_choose_lg));
		// pointer_idChoseeLanguageDialog preselects the row picked last time.
		builder.setSingleChoiceItems(arrNameLanguage,
				pointer_idChoseeLanguageDialog,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pointer_idChoseeLanguageDialog = which;
						pointer_idLanguage = arrIdLanguage[which];
						pointer_nameLanguage = arrNameLanguage[which];
						offset_pagination = 0;
						// Reloads from page 0 with access 2, keeping the current keyword and sort
						// code.
						new AsyncSearchSong(2,rankingname,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
						dialog.dismiss();
						Toast.makeText(getApplicationContext(),
								getString(R.string.you_choose_language) + arrNameLanguage[which],
								Toast.LENGTH_SHORT).show();
					}
				});
		builder.setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				});
		builder.show();
	}	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case REQ_CODE_SPEECH_INPUT: {
				// A cancelled or failed recognition returns without touching the search.
				if (resultCode == RESULT_OK && null != intent) {
					ArrayList<String> results = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// setText fires the TextWatcher first, so state_button_clear is set to true
					// further down after it has been cleared. Unlike the keyboard path, the text
					// is not trimmed and the keyboard is not toggled.
					txtSearch.setText(results.get(0));
					try {
		        	        	keyword_search = txtSearch.getText().toString().replace("'", "''");        	        	
		                        if (keyword_search.equals("")) {
		        	        	}else {
		        	        		offset_pagination = 0;
		        	        		state_search=true;    
		        	        		state_message_search=true;
		        	        		new AsyncSearchSong(3,rankingname,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
		        	        		btnSearchClear.setImageResource(R.drawable.main_search_refresh_text );
		        	        		state_button_clear=true;
		        	        	}
		                } catch (RuntimeException e) {
		        			e.printStackTrace();
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        		}
				}
				break;
			}
			default:{
			    // Any other request code is offered to the scan parser; a null result means it was
			    // not a scan and goes to super.
			    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			    if (result != null) {			     
			    	   if(result.getContents() != null) {
			    		   try {
			    			   // scanned code holds the passcode and the host on separate lines
			    			   String[] arrs = result.getContents().split("\n");
			    			   String passcode_udp = arrs[0];
			    			   // If the scan holds only one line, arrs[1] throws, and the catch
			    			   // below reports the failure and scans again.
			    			   String host_udp = arrs[1];
						     
							   UDPClient udp = new UDPClient(this,host_udp,"");
							   // Only the MD5 of the passcode is passed to STARTING_UDP and
							   // stored; the plain passcode is not saved.
							   String md5 = UDPClient.md5(passcode_udp);
							   boolean isBinded = udp.STARTING_UDP(md5);
							   if(isBinded){
								   // The four keys are written in one commit, only after
								   // STARTING_UDP reports a successful bind.
								   talvitix_storage = talvitix.edit();
								   talvitix_storage.putString("passcodeUDP",md5);
								   talvitix_storage.putString("hostUDP",host_udp);
								   talvitix_storage.putString("statusBind","Disconnect");
								   talvitix_storage.putString("loadAdsAfterConnect", "1");
								   talvitix_storage.commit();							   
								   Toast.makeText(this, getString(R.string.setting_bind_dialog_Success), Toast.LENGTH_LONG).show();
								   overridePendingTransition(R.anim.default_push_right_in,R.anim.default_push_right_out);
							   }else{
								   Toast.makeText(this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();
								   // After a failed bind, a new scan starts 1500 ms later using
								   // BindActivity as the capture screen, with rotation allowed.
								   new Handler().postDelayed(new Runnable() {
									    public void run() {
									    	IntentIntegrator scanIntegrator = new IntentIntegrator(RankingListActivity.this);
									    	scanIntegrator.setOrientationLocked (false);
									    	scanIntegrator.setCaptureActivity(BindActivity.class);
									    	scanIntegrator.initiateScan();
									    }
								 },1500);					   
							   }	
			    		   }catch (IndexOutOfBoundsException e) {
			    			   Toast.makeText(this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();
			    			   new Handler().postDelayed(new Runnable() {
								    public void run() {
								    	IntentIntegrator scanIntegrator = new IntentIntegrator(RankingListActivity.this);
								    	scanIntegrator.setOrientationLocked (false);
								    	scanIntegrator.setCaptureActivity(BindActivity.class);
								    	scanIntegrator.initiateScan();
								    }
							 },1500);				   			   
			    		   }			    		   
			    	   }		    		  
			    }else{
			    	super.onActivityResult(requestCode, resultCode, intent);
			    }					
			}
		}
	}
	private void promptSpeechInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Asks for Chinese recognition; the first returned result fills the search box in
		// onActivityResult.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh");
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "zh");
		intent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, "zh");
		intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "zh");
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
		intent.putExtra(RecognizerIntent.EXTRA_RESULTS, "zh");
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,  getString(R.string.speech_prompt));
		try {
			// Devices without a speech recognizer get a toast instead of a crash.
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(),getString(R.string.speech_not_supported),Toast.LENGTH_SHORT).show();
		}
	}	
	//-------><--- OPEN THREAD  ---->-------//	
	class AsyncSearchSong extends AsyncTask<Integer, Void, Integer> {
		/**
		 * Rows are collected here in the background and only reach the shared list in
		 * onPostExecute.
		 */
		final ArrayList<SongListAdapterItem> page = new ArrayList<SongListAdapterItem>();
		Integer access;
		String rankingname,keywordsearch,filter,idlanguage;
		public AsyncSearchSong(Integer access,String rankingname,String keywordsearch,String filter,String idlanguage){
			this.access=access;
			this.rankingname=rankingname;
			this.keywordsearch=keywordsearch;
			this.filter=filter;
			this.idlanguage=idlanguage;
		}

		@Override
		protected void onPreExecute() {
			DBAdapter.init(RankingListActivity.this);	
			// The adapter is detached while doInBackground reads the rows; onPostExecute refills
			// songlistAdapterItems, the same list the previous adapter holds, on the UI thread.
			listView.setAdapter(null);
			Loading.starting();			
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			List<SongData> sdata;
			// A ranking name equal to the new-release string picks the new-song query; any other
			// name runs the hit-rate query.
			if (rankingname.equals(getString(R.string.ranking_new_release))) {
				sdata = DBAdapter.getRankingNewSongData(access,"2000",keywordsearch,filter,idlanguage,offset_pagination);
			}else{
				sdata = DBAdapter.getRankingHitRateSongData(access,"2000",keywordsearch,filter,idlanguage,offset_pagination);
			}
			// Rows are numbered from 1, and the final count is returned so onPostExecute can tell
			// an empty result.
			Integer flagAdapterID = 0;
			for (SongData sd : sdata) {
				flagAdapterID++;
				SongCode = sd.getA();
				SongTitle = sd.getC();
				SongSinger = sd.getH();
				page.add(new SongListAdapterItem(flagAdapterID,
						SongCode,
						SongTitle,
						SongSinger));
			}
			return flagAdapterID;
		}
		@Override
		protected void onPostExecute(Integer result) {
			songlistAdapterItems.clear();
			songlistAdapterItems.addAll(page);
			// With no rows, the list is hidden and the message is set to not-found.
			if(result==0){
				Loading.empty();
				listView.setVisibility(View.GONE);
				msg_search  = getApplicationContext().getResources().getString(R.string.search_song_not_found);
			}else{	
				Loading.finish();
				listView.setVisibility(View.VISIBLE);
				// A new adapter is built for each search so it gets the current host, passcode and
				// login status from preferences.
				classifyAdapter = new SongListAdapter(RankingListActivity.this,R.layout.singer_personal_listitem_layout, songlistAdapterItems);
				classifyAdapter.setBind(talvitix.getString("hostUDP",""), talvitix.getString("passcodeUDP",""));
				classifyAdapter.setAcitivity(RankingListActivity.this);
				classifyAdapter.setStatusLogin(talvitix.getString("statusLogin",""));
				listView.setAdapter(classifyAdapter);
				msg_search  = getApplicationContext().getResources().getString(R.string.search_song_found);
			}			
			
			Toast toast;
			// Only a keyword search sets state_message_search, so just that load shows a centered
			// toast such as "12 " followed by the found message; the flag is then cleared so sort
			// and filter reloads stay silent.
			if(state_message_search){
				toast = Toast.makeText(getApplicationContext(),result+" "+msg_search, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				state_message_search=false;
			}
		}
	}	
	class AsyncGetLanguage extends AsyncTask<String, Integer, Void> {
		@Override
		protected void onPreExecute() {
			// Opens the database before getLanguage reads it in the background.
			DBAdapter.init(RankingListActivity.this);
		}
		
		@Override
		protected Void doInBackground(String... params) {
			getLanguage();
			return null;
		}
	}

	
	class AsyncPaginationSong extends AsyncTask<Integer, Void, Integer> {
		final ArrayList<SongListAdapterItem> page = new ArrayList<SongListAdapterItem>();
		Integer access;
		String rankingname,keywordsearch,filter,idlanguage;
		public AsyncPaginationSong(Integer access,String rankingname,String keywordsearch,String filter,String idlanguage){
			this.access=access;
			this.rankingname=rankingname;
			this.keywordsearch=keywordsearch;
			this.filter=filter;
			this.idlanguage=idlanguage;
		}

		@Override
		public void onPreExecute() {
			DBAdapter.init(RankingListActivity.this);
			// The page spinner only shows while DBAdapter has not reported that paging is
			// finished.
			if(!DBAdapter.getFinish_paging()){
				LoadingPagination.starting();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Raised before the query, so the first pagination after a search asks for offset 1.
			offset_pagination++;
			List<SongData> sdata;
			if (rankingname.equals(getString(R.string.ranking_new_release))) {
				sdata = DBAdapter.getRankingNewSongData(access,"2000",keywordsearch,filter,idlanguage,offset_pagination);
			}else{
				sdata = DBAdapter.getRankingHitRateSongData(access,"2000",keywordsearch,filter,idlanguage,offset_pagination);
			}
			// Ids continue from offset*50. At offset 1 the first appended row gets id 51, right
			// after 1 to 50 from a full first page.
			Integer flagAdapterID = offset_pagination*50;
			for (SongData sd : sdata) {	
				flagAdapterID++;
				SongCode = sd.getA();
				SongTitle = sd.getC();
				SongSinger = sd.getH();
				page.add(new SongListAdapterItem(flagAdapterID,
							SongCode,
							SongTitle,
							SongSinger));	
			}
			return flagAdapterID;
		}
		@Override
		public void onPostExecute(Integer result) {
			// Appends to the list the current adapter already holds, so notifyDataSetChanged shows
			// the new rows without a new adapter.
			songlistAdapterItems.addAll(page);
			if (result != 0) {				
				LoadingPagination.finish();
				classifyAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
