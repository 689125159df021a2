/*
 * Shows one singer's songs from DBAdapter and lets the user filter them by a typed or spoken
 * keyword and re-sort them from a popup menu. AsyncLoadSong and AsyncSearchSong run the same query
 * off the UI thread; each copies its rows into the shared songlistAdapterItems and puts a fresh
 * SongListAdapter on the list. The fields keyword_search, checked_cb_sort, state_search and
 * state_button_clear are shared by all the listeners and decide what the next query sends. A
 * scroll listener slides the bottom control panel out and back in. onActivityResult handles both
 * speech results and QR scan results; a scan binds the app to a host through UDPClient and stores
 * that bind in preferences, where later adapters read it.
 */
package com.talvitix.android.know.activity.music;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talvitix.android.know.database.model.SongData;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.BindRoom;
import com.talvitix.android.know.global.ControlUDP;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.global.LoadingProgress;
import com.talvitix.android.know.holder.FontManager;
import com.talvitix.android.know.socket.UDPClient;
import com.talvitix.android.know.view.PullToZoomListView;

import java.util.ArrayList;
import java.util.List;

public class SingerPersonalActivity extends Activity {

    /**
     * Both are read from the launching intent's extras of the same names. Every load and search
     * sends singername with its single quotes doubled, and it may hold an "@" that splits the
     * header into two labels.
     */
    public String singercode, singername;
    SharedPreferences talvitix;
    /**
     * Holds the current keyword with its single quotes already doubled, so callers pass it on as
     * is; "" means no keyword filter.
     */
    public String keyword_search;
    public TextView lblsingerName, lblsingerName2;
    public PullToZoomListView listView;
    /**
     * Replaced by a new adapter each time a load or search finishes with at least one row.
     */
    private SongListAdapter personalAdapter;

    public ImageView btnVoiceSearch, btnSearchClear;
    public EditText txtSearch;
    public LoadingProgress Loading;

    /**
     * Stays null below Honeycomb, where PopupMenu is not available; the search layout's click
     * handler checks the SDK level before it touches it.
     */
    public PopupMenu popup = null;
    /**
     * Lets onActivityResult tell a speech result apart from a scan result, which goes to the ZXing
     * parser instead.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    InputMethodManager keyboard;
    public LinearLayout search_layout;
    /**
     * True once a non-empty keyword has been searched; false again after a refresh or a reset by
     * the clear button. Only while it is true is the popup's refresh item enabled.
     */
    public boolean state_search;
    /**
     * Sort code sent as the query's filter. The popup maps "j" to popularity, "c" to title and "h"
     * to singer, and "j" is the default that each reset goes back to.
     */
    public String checked_cb_sort = "j";

    /**
     * This one list is shared by both load tasks and every adapter built from it. Each task clears
     * and refills it on the UI thread, so the list always holds the last query's rows.
     */
    final ArrayList<SongListAdapterItem> songlistAdapterItems = new ArrayList<SongListAdapterItem>();
    /**
     * Sets things up in a fixed order: error handler, fonts, layout, views, intent extras, header
     * labels, then the first load, followed by the back arrow, search controls and scroll
     * listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // menangkap error
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // Runs before setContentView, because inflating the layout sends every view through
        // onCreateView, which uses the font factory.
        FontManager.getInstance().initialize(this, R.xml.fonts);
        setContentView(R.layout.singer_personal_activity_layout);

        // menambahkan android network on main thread
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // On API levels above Gingerbread this lifts every StrictMode thread check for the UI
            // thread, so disk and network calls made there, such as the UDP bind in
            // onActivityResult, are not stopped by the default policy.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The scroll listener hides and shows this bottom panel; it has to be found before the
        // first scroll event.
        control_layout_template = (RelativeLayout)findViewById(R.id.ktv_control_foot_rl);
        talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);
        bindroom = new BindRoom(this);
        Loading = new LoadingProgress(this);
        Context activity = getApplicationContext();
        keyboard = (InputMethodManager) getSystemService(activity.INPUT_METHOD_SERVICE);

        //set UI Control Menu saat menyanyi
        init_mood_control_playlist();

        lblsingerName = (TextView) findViewById(R.id.singer_personal_headname_tv);
        lblsingerName2 = (TextView) findViewById(R.id.singer_personal_headname_tv2);
        listView = (PullToZoomListView) findViewById(R.id.singer_persional_data_lv);

        LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is added here, before either task has set an adapter, because the first
        // adapter is only set later in onPostExecute.
        View footerView = inflater2.inflate(R.layout.listview_foot_load_more_layout, null);
        listView.addFooterView(footerView);

        Intent i = getIntent();
        singercode = i.getStringExtra("singercode");
        singername = i.getStringExtra("singername");

        keyword_search = "";


        try{
            // Example: "A@B" shows "A" and "B" on the two labels, and "A@B@C" drops "C". For "A",
            // separated[1] throws, and the catch puts "A" on the first label while the second
            // keeps its layout text.
            String[] separated = singername.split("@");
            lblsingerName.setText(separated[0]);
            lblsingerName2.setText(separated[1]);
        }catch (IndexOutOfBoundsException e){
            lblsingerName.setText(singername.replace("@","/"));
        }


        //load dari search class lain
        System.out.println(singername.toString());
        // The first load sends the whole name, "@" included, with no keyword and popularity sort.
        // Its rows arrive on the UI thread only after onCreate returns, so it is safe to start it
        // before the search views are set up.
        new AsyncLoadSong(singername.toString().replace("'","''"), "", checked_cb_sort).execute();
        onBackArrow();
        initPopUpMenu();

        //on scroll (up or down)
        listView.setOnScrollListener(onScrollListener());

    }

    //menginisialisasi menu Popup
    private void initPopUpMenu(){

        // Finds the search views and wires the popup, the keyboard action, the clear button, the
        // text watcher and the voice button; onActivityResult relies on txtSearch and
        // btnSearchClear being set here.
        search_layout = (LinearLayout)findViewById(R.id.singer_persional_search_ll);
        txtSearch     = (EditText) findViewById(R.id.singer_persional_title_et);
        btnSearchClear = (ImageView) findViewById(R.id.search_clean_iv);
        btnVoiceSearch = (ImageView) findViewById(R.id.search_voice_search_iv);

        btnSearchClear.setImageResource(R.drawable.main_search_delete_text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            popup = new PopupMenu(SingerPersonalActivity.this, search_layout);
            popup.getMenuInflater().inflate(R.menu.menu_search_singer_personal, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The three sort items keep the current keyword and only change the filter.
                    // Refresh drops the keyword, sets the sort back to "j" and reloads the full
                    // list.
                    switch (menuItem.getItemId()) {
                        case R.id.idmenu_sort_popularity:
                            checked_cb_sort = "j";
                            // keyword_search was quote-doubled when it was stored, so only
                            // singername is escaped here.
                            new AsyncSearchSong(singername.replace("'", "''"), keyword_search, checked_cb_sort).execute();
                            break;
                        case R.id.idmenu_sort_title:
                            checked_cb_sort = "c";
                            new AsyncSearchSong(singername.replace("'", "''"), keyword_search, checked_cb_sort).execute();
                            break;
                        case R.id.idmenu_sort_singer:
                            checked_cb_sort = "h";
                            new AsyncSearchSong(singername.replace("'", "''"), keyword_search, checked_cb_sort).execute();
                            break;
                        case R.id.idmenu_refresh:
                            state_search = false;
                            keyword_search = "";
                            // setText fires the TextWatcher, which puts the clear button back in
                            // delete mode.
                            txtSearch.setText("");
                            checked_cb_sort = "j";
                            new AsyncLoadSong(singername.replace("'", "''"), "", checked_cb_sort).execute();
                            break;
                    }
                    return true;
                }
            });
        }

        search_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    // Checks the menu item that matches the current sort code before showing the
                    // popup; any other code falls back to popularity.
                    switch (checked_cb_sort){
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
                            popup.getMenu().findItem(R.id.idmenu_sort_popularity).setChecked(true);
                            break;
                    }

                    // Refresh only makes sense while a keyword search is active, so it follows
                    // state_search.
                    if(state_search){
                        popup.getMenu().findItem(R.id.idmenu_refresh).setEnabled(true);
                    }else{
                        popup.getMenu().findItem(R.id.idmenu_refresh).setEnabled(false);
                    }


                    popup.show();


                }else{
                    // Below Honeycomb there is no popup, so a tap only shows the text field.
                    txtSearch.setVisibility(View.VISIBLE);
                }
            }
        });

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only GO, SEARCH and DONE start a search. Other actions return false so the
                // editor still handles them in its default way.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {

                    try{

                        // Trimmed and then quote-doubled, e.g. " Love's " becomes "Love''s". A
                        // field that is empty after trimming changes nothing and starts no search.
                        keyword_search = txtSearch.getText().toString().trim().replace("'", "''");
                        if(!keyword_search.equals("")){
                            state_search = true;
                            new AsyncSearchSong(singername.replace("'", "''"), keyword_search, checked_cb_sort).execute();
                            // toggleSoftInput switches the keyboard's state; since the keyboard is
                            // open while typing, this closes it after the search is sent.
                            keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);
                            btnSearchClear.setImageResource(R.drawable.main_search_refresh_text);
                            // With this set, the next tap on the button resets the whole search
                            // instead of just clearing the text.
                            state_button_clear = true;
                        }

                    }catch (RuntimeException e){
                        e.printStackTrace();
                    }catch (Exception example){
                        example.printStackTrace();
                    }

                    return true;
                }
                return false;
            }
        });

        btnSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refresh mode reloads the full list with the default sort. Delete mode only
                // empties the field.
                if(state_button_clear){
                    state_search = false;
                    keyword_search = "";
                    txtSearch.setText("");
                    checked_cb_sort = "j";
                    new AsyncLoadSong(singername.replace("'", "''"), "", checked_cb_sort).execute();
                }else{
                    txtSearch.setText("");
                }

            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                btnSearchClear.setImageResource(R.drawable.main_search_delete_text);
                state_button_clear = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnVoiceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });
    }


    //library view pump load view layout menggunakan font
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Each inflated view goes through SimpleFactory; if it returns null, the inflater builds
        // the view itself.
        return (new SimpleFactory().onCreateView(name,context,attrs));
    }
	
	public RelativeLayout control_layout_template;

    public void init_mood_control_playlist(){
        // controlUDP must exist before onBackPressed, which asks it first whether a control menu
        // was open.
        controlUDP = new ControlUDP(this);
        controlUDP.init_ui_control();
    }

    @Override
    public void onBackPressed(){
        // A true result from closeMenuControl means the press was used to close a menu, so the
        // activity stays. Only a false result leaves.
        if(!controlUDP.closeMenuControl()) {
            super.onBackPressed();
            finish();
            //menambahkan animasi ke kanan
            overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
        }
    }

    public BindRoom bindroom;
    @Override
    protected void onResume(){
        super.onResume();
        // The static flag is true only while this screen is resumed and is cleared in onPause.
        KnowMainApplication.statusRunningApp = true;
    }

    @Override
    protected void onPause(){
        super.onPause();
        KnowMainApplication.statusRunningApp = false;
    }

    //cek tombol panah belakang
    public void onBackArrow(){
        // The header arrow finishes the activity directly. It skips onBackPressed, so an open
        // control menu is not closed first.
        LinearLayout searchBack = (LinearLayout) findViewById(R.id.singer_persional_back_ll);
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                //menambahkan animasi ke kanan
                overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
            }
        });
    }

    public Animation control_layout_anim;
    /**
     * False means the clear button only deletes text; true means it resets the search. The editor
     * action and the voice result set it to true, and the text watcher sets it back to false.
     */
    public Boolean state_button_clear = false;

    private AbsListView.OnScrollListener onScrollListener(){

        // Each listener instance keeps its own flags. Example: a drag down from the top sets both
        // touch flags; as the first visible item goes from 0 to 1, the panel slides out. When the
        // list stops, touch_atas is true, so the panel slides back in.
        return new AbsListView.OnScrollListener() {

            // Starts at 0 and is updated after each onScroll, so each call compares against the
            // previous first visible position.
            private int mLastFirstVisibleItem;
            private Boolean touch_atas = false;
            private Boolean touch_bawah = false;
            private String last_touch = "";
            private Boolean lastItemScroll = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(mLastFirstVisibleItem<firstVisibleItem)
                {
                    // The panel slides out only once per gesture. After that, touch_bawah is
                    // false, so further downward moves do nothing until a new touch or an upward
                    // move sets it again.
                    if(touch_bawah) {
                        control_layout_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_foot_out_to_bottom);
                        control_layout_template.startAnimation(control_layout_anim);
                        control_layout_template.setVisibility(View.INVISIBLE);
                        touch_bawah = false;
                        touch_atas = true;
                        last_touch = "bawah";
                    }
                }
                if(mLastFirstVisibleItem>firstVisibleItem)
                {
                    System.out.println("ATAS");
                    // The first upward move after a hide only arms touch_bawah, so the next
                    // downward move can hide the panel again. Later upward moves show the panel;
                    // when the list had been at its end, it slides in with the animation.
                    if(touch_atas){
                        touch_bawah = true;
                        touch_atas = false;
                        last_touch = "atas";
                    }else if(lastItemScroll){
                        control_layout_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_foot_in_from_bottom);
                        control_layout_template.startAnimation(control_layout_anim);
                        control_layout_template.setVisibility(View.VISIBLE);
                        lastItemScroll =false;
                    }else {
                        control_layout_template.setVisibility(View.VISIBLE);
                    }
                }
                mLastFirstVisibleItem=firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

                    // The list is at its end when the last adapter position is visible and that
                    // child's bottom is no lower than the list's height. There the panel is hidden
                    // without animation, and lastItemScroll lets a later upward scroll bring it
                    // back.
                    if ((listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) &&
                            (listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight())) {
                        control_layout_template.setVisibility(View.INVISIBLE);
                        lastItemScroll =true;
                    }else if(last_touch.toString().equals("atas")){
                        touch_atas = false;
                        touch_bawah = true;
                    }
                    else {
                        touch_atas = true;
                        touch_bawah = true;
                    }
                }
                else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    // When the list stops at its end the panel stays hidden. Elsewhere it slides
                    // back in if touch_atas was left set by a downward hide.
                    if ((listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) &&
                            (listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight())) {
                        control_layout_template.setVisibility(View.INVISIBLE);
                        lastItemScroll =true;
                    }
                    else if(touch_atas){
                        control_layout_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_foot_in_from_bottom);
                        control_layout_template.startAnimation(control_layout_anim);
                        control_layout_template.setVisibility(View.VISIBLE);
                    }

                }

            }
        };

    }

    //menangkap hasil riview dari zxing library terkait ID Couple
    private ControlUDP controlUDP;
    /**
     * Speech results come back with REQ_CODE_SPEECH_INPUT. Every other result is offered to the
     * ZXing parser, which returns null for request codes that are not its own; those go on to
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == REQ_CODE_SPEECH_INPUT) {
            if (resultCode == RESULT_OK && null != intent) {

                // Only the first entry of the recognizer's result list is used.
                ArrayList<String> result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                txtSearch.setText(result.get(0));

                try{

                    // The spoken text is quote-doubled like typed text but not trimmed, and it is
                    // searched with the current sort.
                    keyword_search = txtSearch.getText().toString().replace("'", "''");
                    if(!keyword_search.equals("")){
                        state_search = true;
                        new AsyncSearchSong(singername.replace("'", "''"), keyword_search, checked_cb_sort).execute();
                        btnSearchClear.setImageResource(R.drawable.main_search_refresh_text);
                        state_button_clear = true;
                    }

                }catch (RuntimeException e){
                    e.printStackTrace();
                }catch (Exception example){
                    example.printStackTrace();
                }
            }

        }else {

            final IntentResult scanResult;
            scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null) {

                // handle scan result
                String result;
                result = scanResult.getContents();
                if (result != null) {

                    try {

                        // The scan must hold the passcode on its first line and the host on its
                        // second; further lines are ignored. With fewer than two lines,
                        // separated[1] throws and the catch below shows failure and scans again.
                        String[] separated = result.split("\n");
                        String passcode    = separated[0];
                        String host        = separated[1];

                        UDPClient udpclient = new UDPClient(this, host, "");
                        // STARTING_UDP receives the value from udpclient.md5, not the raw
                        // passcode, and that same value is what gets stored.
                        String hashpass = udpclient.md5(passcode);
                        boolean status_udpbind = udpclient.STARTING_UDP(hashpass);
                        if(status_udpbind) {

                            // Written with commit, so the values are saved before the toast.
                            // Adapters read hostUDP and passcodeUDP only when they are built in
                            // onPostExecute, so only lists loaded after this use the new bind.
                            talvitix_storage = talvitix.edit();
                            talvitix_storage.putString("passcodeUDP", hashpass);
                            talvitix_storage.putString("hostUDP", host);
                            talvitix_storage.putString("statusBind", "Disconnect");
                            talvitix_storage.putString("loadAdsAfterConnect", "1");
                            talvitix_storage.commit();

                            Toast.makeText(this, getString(R.string.setting_bind_dialog_Success), Toast.LENGTH_LONG).show();
                            overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);

                        }else{

                            Toast.makeText(this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();
                            // After a failed bind, the scanner reopens 1500 ms later with
                            // BindActivity as its capture screen and rotation not locked, so the
                            // user can try again.
                            android.os.Handler handler = new android.os.Handler();
                            //DELAY FOR 1500 ms
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    IntentIntegrator scanIntegrator = new IntentIntegrator(SingerPersonalActivity.this);
                                    // disable auto rotate
                                    scanIntegrator.setOrientationLocked(false);
                                    scanIntegrator.setCaptureActivity(BindActivity.class);
                                    scanIntegrator.initiateScan();
                                }
                            }, 1500);

                        }

                    }catch (IndexOutOfBoundsException e){

                        Toast.makeText(this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();
                        android.os.Handler handler = new android.os.Handler();
                        //DELAY FOR 1500 ms
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                IntentIntegrator scanIntegrator = new IntentIntegrator(SingerPersonalActivity.this);
                                // disable auto rotate
                                scanIntegrator.setOrientationLocked(false);
                                scanIntegrator.setCaptureActivity(BindActivity.class);
                                scanIntegrator.initiateScan();
                            }
                        }, 1500);

                    }
                }

            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }

        }


    }

    /**
     * Asks a speech recognizer for free-form input, with "zh" set as the language and the language
     * preference. The text comes back through onActivityResult under REQ_CODE_SPEECH_INPUT; if no
     * recognizer is installed, a short toast is shown instead.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,"zh");
        intent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES,"zh");
        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,"zh");
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_RESULTS,"zh");

        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the singer's songs. onPreExecute hides the list and shows the loading view.
     * doInBackground reads the rows and returns their count as text. onPostExecute refills the
     * shared list with them, then shows the empty state for "0" and otherwise builds a new adapter.
     */
    class AsyncLoadSong extends AsyncTask<String, String, String> {
        /**
         * Rows are gathered in this per-task list on the worker thread and copied into the shared
         * list only in onPostExecute, so the list an adapter holds is never changed off the UI
         * thread.
         */
        final ArrayList<SongListAdapterItem> page = new ArrayList<SongListAdapterItem>();

        String singername, keywordsearch, filter;
        protected AsyncLoadSong(String singername, String keywordsearch, String filter) {
            this.singername = singername;
            this.keywordsearch = keywordsearch;
            this.filter = filter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // DBAdapter is initialised with this activity before every query, on the UI thread.
            DBAdapter.init(SingerPersonalActivity.this);
            listView.setVisibility(View.GONE);
            Loading.starting();
        }

        @Override
        protected String doInBackground(String... args) {
            List<SongData> data = null;
            data = DBAdapter.getSingerSongData(singername, keywordsearch, filter);
            // Counts the rows and also numbers them from 1: three rows become items 1, 2 and 3,
            // and the method returns "3".
            Integer jumlah_data = 0;
            for (SongData cn : data) {
                jumlah_data = jumlah_data+1;
                String code = cn.getA();
                String judul = cn.getC();
                String penyanyi = cn.getH();

                page.add(new SongListAdapterItem(jumlah_data, code, judul, penyanyi));
            }

            return jumlah_data.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // Clearing and refilling the shared list means the last task to finish decides what is
            // shown.
            songlistAdapterItems.clear();
            songlistAdapterItems.addAll(page);

            // The text "0" means no rows. The empty view is shown and the list stays hidden.
            if(result.equals("0")){
                Loading.empty();
                listView.setVisibility(View.GONE);
            }else {

                Loading.finish();
                listView.setVisibility(View.VISIBLE);
                // A new adapter is built over the shared list each time, with the stored bind
                // host, passcode and login status; "" is used for any key that was never saved.
                personalAdapter = new SongListAdapter(SingerPersonalActivity.this, R.layout.singer_personal_listitem_layout, songlistAdapterItems);
                personalAdapter.setBind(talvitix.getString("hostUDP", ""), talvitix.getString("passcodeUDP", ""));
                personalAdapter.setAcitivity(SingerPersonalActivity.this);
                personalAdapter.setStatusLogin(talvitix.getString("statusLogin", ""));
                listView.setAdapter(personalAdapter);
                Log.e("PT. MID :", "PROSES LOAD DATA SONG SELESAI");
            }
        }
    }

    /**
     * Set only in onActivityResult, right before the scanned bind is saved.
     */
    SharedPreferences.Editor talvitix_storage;

    /**
     * Same query and list filling as AsyncLoadSong.
     */
    class AsyncSearchSong extends AsyncTask<String, String, String>
    {
        final ArrayList<SongListAdapterItem> page = new ArrayList<SongListAdapterItem>();
        String singername, keywordsearch, filter;
        protected AsyncSearchSong(String singername, String keywordsearch, String filter) {
            this.singername = singername;
            this.keywordsearch = keywordsearch;
            this.filter = filter;
        }

        @Override
        protected void onPreExecute() {

            // Unlike AsyncLoadSong, this does not call super.onPreExecute; AsyncTask's own version
            // does nothing.
            DBAdapter.init(SingerPersonalActivity.this);
            listView.setVisibility(View.GONE);
            Loading.starting();
        }
        @Override
        protected String doInBackground(String... args) {

            List<SongData> data = null;
            data = DBAdapter.getSingerSongData(singername, keywordsearch, filter);
            Integer jumlah_data = 0;

            for (SongData cn : data) {
                jumlah_data = jumlah_data+1;
                String code = cn.getA();
                String judul = cn.getC();
                String penyanyi = cn.getH();

                page.add(new SongListAdapterItem(jumlah_data, code, judul, penyanyi));
            }

            return jumlah_data.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            songlistAdapterItems.clear();
            songlistAdapterItems.addAll(page);

            if(result.equals("0")){
                listView.setVisibility(View.GONE);
                Loading.empty();
            }else{
                Loading.finish();
                listView.setVisibility(View.VISIBLE);
                personalAdapter = new SongListAdapter(SingerPersonalActivity.this, R.layout.singer_personal_listitem_layout, songlistAdapterItems);
                personalAdapter.setBind(talvitix.getString("hostUDP", ""), talvitix.getString("passcodeUDP", ""));
                personalAdapter.setAcitivity(SingerPersonalActivity.this);
                personalAdapter.setStatusLogin(talvitix.getString("statusLogin", ""));
                listView.setAdapter(personalAdapter);
            }
            // Unlike AsyncLoadSong, this log line is written even when no rows were found.
            Log.e("PT. MID :", "PROSES LOAD DATA SONG SELESAI");
        }
    }

}
