/*
 * Shows the songs of one category named in the launching intent and lets the user narrow them by a
 * typed or spoken keyword, re-sort them, filter them by language, page further rows in while
 * scrolling, and bind to a remote device by scanning a code. Every full reload goes through
 * AsyncSearchSong, which reads rows from DBAdapter using the current category, keyword, sort code,
 * language id and offset_pagination, then rebuilds songlistAdapterItems and a fresh
 * SongListAdapter. AsyncPaginationSong appends the next rows to that same list when the list comes
 * to rest on its last row. The search box, the clear button, the popup menu and the language
 * dialog all share one set of filter fields: each handler updates those fields, usually resets
 * offset_pagination to 0, and then starts a new search. Scroll callbacks also hide and show the
 * control bar at the foot of the screen.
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

public class ClassifyMusicListActivity extends Activity {

    private TextView lblTitle;
    /**
     * Both values come from the launching intent's extras in initVariabel and are never
     * reassigned; every search and page load filters by categorycode.
     */
    public String categorycode,categoryname;
    /**
     * Backing list of the adapter: AsyncSearchSong clears and refills it, and AsyncPaginationSong
     * appends to it, both inside onPostExecute on the main thread.
     */
    public ArrayList<SongListAdapterItem> songlistAdapterItems = new ArrayList<SongListAdapterItem>();

    public ListView listView;
    public LoadingProgress Loading;
    public LoadingProgressPagination LoadingPagination;
    public SongListAdapter classifyAdapter;

    public EditText txtSearch;
    public ImageView btnSearchClear,btnVoiceSearch;
    SharedPreferences talvitix;
    public RelativeLayout control_layout_template;
    public PopupMenu popup = null;

    /**
     * Sort code passed to every query: "j" comes from the popularity menu item and is the default,
     * "h" from the singer item, "c" from the title item. SongCode, SongTitle and SongSinger are
     * overwritten for each row read in the background loops.
     */
    public String checked_cb_sort ="j",SongCode="",SongTitle="",SongSinger="";
    public String[] arrIdLanguage = null;
    public String[] arrNameLanguage = null;
    /**
     * Index into arrIdLanguage and arrNameLanguage of the chosen language; it also preselects that
     * row when the language dialog opens again.
     */
    public Integer pointer_idChoseeLanguageDialog = 0;
    /**
     * "88888" is the id that getLanguage puts first, next to the all-languages label, and it is
     * the value the clear and refresh actions restore.
     */
    public String pointer_idLanguage="88888",pointer_nameLanguage="";

    public Animation control_layout_anim;

    private ControlUDP controlUDP;
    /**
     * Must equal the case 100 label in onActivityResult, which is where the recognizer's text
     * comes back.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * state_search becomes true after a keyword search and enables the popup's refresh item;
     * state_message_search makes the next finished search show a count toast once, then clears
     * itself.
     */
    public boolean state_search,state_message_search;
    /**
     * True only while the clear icon shows the refresh image after a submitted search; any edit of
     * the text sets it back to false.
     */
    public Boolean state_button_clear = false;
    public String keyword_search,msg_search;

    public LinearLayout search_layout;
    InputMethodManager keyboard;

    public BindRoom bindroom;
    SharedPreferences.Editor talvitix_storage;

    private TranslateLanguage translateLanguage = new TranslateLanguage(this);
    /**
     * Page counter handed to DBAdapter; the search paths reset it to 0, and the pagination task
     * increments it before each query.
     */
    private Integer offset_pagination = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uncaught exceptions on threads that have no handler of their own now go to
        // ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        FontManager.getInstance().initialize(this, R.xml.fonts);
        setContentView(R.layout.classify_musiclist_activity_layout);

        // Above Gingerbread the thread policy permits disk and network access on the main thread,
        // which is where onActivityResult starts the UDP binding.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        try{

            // Set before initialization so the popup's language filter title already has a label
            // before any language is picked.
            pointer_nameLanguage = getString(R.string.menu_all_language);

            // The order matters: views are looked up before initStartingActivity sets the title,
            // initVariabel reads categorycode and the preferences before the first search needs
            // them, and Loading exists before the search task's onPreExecute starts it. A
            // RuntimeException in any step skips the remaining steps and is only printed.
            initComponentUI();
            initVariabel();
            initGifView();
            initStartingActivity();
            initListView();
            initRemoteUDP();
            initPopUpMenu();
            initButtonBack();
            initSearch();

        }catch (RuntimeException r){r.printStackTrace();}

    }

    //*******************************************************************************
    //                              Soal Intiation
    //*******************************************************************************

    private void initVariabel(){

        // The "talvitix" preferences hold the bind values written after a successful scan; they
        // are read each time a new adapter is built.
        talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        categorycode = intent.getStringExtra("categorycode");
        categoryname = intent.getStringExtra("categoryname");

        keyword_search ="";
        msg_search="";

        // Used by the search box to toggle the soft keyboard after a keyword is submitted.
        keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initComponentUI(){

        control_layout_template = (RelativeLayout)findViewById(R.id.ktv_control_foot_rl);
        listView = (ListView)findViewById(R.id.classify_musiclist_data_lv);
        lblTitle = (TextView)findViewById(R.id.classify_musiclist_title_tv);

        btnSearchClear = (ImageView)findViewById(R.id.search_clean_iv);
        btnVoiceSearch = (ImageView)findViewById(R.id.search_voice_search_iv);
    }

    private void initGifView(){
        Loading = new LoadingProgress(this);
    }

    private void initStartingActivity(){

        lblTitle.setText(translateLanguage.getTranslationCategory(categorycode,categoryname));
        // The first load shows the whole category: an empty keyword, popularity sort and the
        // all-languages id, with offset_pagination still at its initial 0. The language list for
        // the filter dialog is loaded by a separate task.
        new AsyncSearchSong(categorycode,"","j",pointer_idLanguage).execute();
        new AsyncGetLanguage().execute();
    }

    private void initListView(){

        listView.setOnScrollListener(onScrollListener());

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The load-more footer is inflated without a parent and added to the list. The list's
        // adapter count then includes this footer, and the scroll listener's end-of-list test
        // compares against that count.
        View myView = inflater.inflate(R.layout.listview_foot_load_more_layout, null);
        listView.addFooterView(myView);

        LoadingPagination = new LoadingProgressPagination(this);
    }

    private void initRemoteUDP(){

        bindroom = new BindRoom(this);
        init_mood_control_playlist();
    }

    private void initSearch(){

        txtSearch = (EditText)findViewById(R.id.classify_musiclist_title_et);
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Search, Done and Go all submit the keyword; any other action returns false so
                // the editor handles it itself.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_GO)) {

                    try {
                        // Trims the text and doubles each single quote before it becomes the
                        // keyword, e.g. Don't becomes Don''t. Input that is empty after trimming
                        // starts nothing but still consumes the action.
                        keyword_search = txtSearch.getText().toString().trim().replace("'", "''");
                        if (!keyword_search.equals("")) {

                            // A new keyword starts from the first page and asks for the
                            // result-count toast.
                            offset_pagination = 0;
                            state_search = true;
                            state_message_search = true;
                            new AsyncSearchSong(categorycode,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
                            // Toggles the soft keyboard, which hides it after the user has
                            // submitted from it.
                            keyboard.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_NOT_ALWAYS);
                            // The clear icon turns into a refresh icon; a click in this state
                            // resets every filter instead of only emptying the text.
                            btnSearchClear.setImageResource(R.drawable.main_search_refresh_text);
                            state_button_clear = true;
                        }
                    }catch (RuntimeException r){r.printStackTrace();}
                    catch (Exception e){e.printStackTrace();}

                    return true;
                }

                return false;
            }
        });

        btnSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In the refresh state the click restores keyword, sort, language and offset to
                // their starting values and reloads the whole category; otherwise it only empties
                // the text. Either way setText("") fires the text watcher, which puts the delete
                // icon back.
                if(state_button_clear){

                    offset_pagination =  0;
                    state_search = false;
                    keyword_search = "";
                    txtSearch.setText("");
                    checked_cb_sort = "j";
                    pointer_idChoseeLanguageDialog = 0;
                    pointer_idLanguage = "88888";
                    pointer_nameLanguage = getString(R.string.menu_all_language);

                    new AsyncSearchSong(categorycode,"",checked_cb_sort,pointer_idLanguage).execute();

                }else{
                    txtSearch.setText("");
                }
            }
        });

        // A view holds one click listener, so the listener set after the text watcher, which
        // starts speech input, is the one in effect.
        btnVoiceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change of the text, including setText calls from the reset paths and from
                // the voice result, restores the delete icon and clears state_button_clear.
                btnSearchClear.setImageResource(R.drawable.main_search_delete_text);
                state_button_clear = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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

    private void initPopUpMenu(){

        search_layout = (LinearLayout)findViewById(R.id.classify_musiclist_title_search_ll);
        // PopupMenu needs Honeycomb; on older devices popup stays null, and a click on the search
        // area only makes the text field visible.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                
            popup = new PopupMenu(this, search_layout);
            popup.getMenuInflater().inflate(R.menu.menu_search, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getItemId()) {

                        case R.id.idmenu_refresh:

                            // This is the same reset as the clear button's refresh state, and it
                            // again goes through the text watcher because of setText("").
                            offset_pagination =  0;
                            state_search = false;
                            keyword_search = "";
                            txtSearch.setText("");
                            checked_cb_sort = "j";
                            pointer_idChoseeLanguageDialog = 0;
                            pointer_idLanguage = "88888";
                            pointer_nameLanguage = getString(R.string.menu_all_language);

                            new AsyncSearchSong(categorycode,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
                            break;

                        case R.id.idmenu_filter_language:

                            // Only opens the dialog; the new search starts once a language is
                            // picked.
                            Show_Language();
                            break;

                        case R.id.idmenu_sort_singer:

                            // A new sort keeps the current keyword and language and restarts from
                            // offset 0. It does not set state_message_search, so no count toast
                            // appears.
                            offset_pagination = 0;
                            checked_cb_sort = "h";
                            new AsyncSearchSong(categorycode,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
                            break;

                        case R.id.idmenu_sort_title:

                            offset_pagination = 0;
                            checked_cb_sort = "c";
                            new AsyncSearchSong(categorycode,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
                            break;

                        case R.id.idmenu_sort_popularity:

                            offset_pagination = 0;
                            checked_cb_sort = "j";
                            new AsyncSearchSong(categorycode,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
                            break;
                    }

                    return true;
                }
            });

        }

        search_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

                    // Before showing, the menu is synced with the fields: the item for the current
                    // sort code is checked, with unknown codes falling back to popularity. Refresh
                    // is enabled only after a keyword search, and the filter title shows the
                    // chosen language name appended to the filter label.
                    switch (checked_cb_sort){
                        case "c":
                            popup.getMenu().findItem(R.id.idmenu_sort_title).setChecked(true);
                            break;
                        case "h":
                            popup.getMenu().findItem(R.id.idmenu_sort_singer).setChecked(true);
                            break;
                        case "j":
                        default:
                            popup.getMenu().findItem(R.id.idmenu_sort_popularity).setChecked(true);
                            break;
                    }

                    if(state_search){
                        popup.getMenu().findItem(R.id.idmenu_refresh).setEnabled(true);
                    }else popup.getMenu().findItem(R.id.idmenu_refresh).setEnabled(false);

                    popup.getMenu().findItem(R.id.idmenu_filter_language).setTitle(getString(R.string.filter)+""+pointer_nameLanguage);
                    popup.show();

                }else{
                    txtSearch.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        // A new SimpleFactory is built for each view the inflater asks the activity for, and its
        // result is returned unchanged.
        SimpleFactory simpleFactory = new SimpleFactory();
        return simpleFactory.onCreateView(name, context, attrs);
    }

    public void init_mood_control_playlist(){

        controlUDP = new ControlUDP(this);
        controlUDP.init_ui_control();
    }

    @Override
    public void onBackPressed() {

        // When closeMenuControl returns true the press stops here and the activity stays open;
        // only a false result leaves, with the slide-right transition.
        if(!controlUDP.closeMenuControl()){

            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared flag is true while this activity is in the foreground and false after
        // onPause.
        KnowMainApplication.statusRunningApp = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        KnowMainApplication.statusRunningApp = false;
    }

    public void initButtonBack() {

        // The title's back area finishes directly, without asking controlUDP the way the system
        // back key does.
        LinearLayout back = (LinearLayout) findViewById(R.id.classify_musiclist_title_back_ll);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
                overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
            }
        });
    }

    /*
	 * The OnScrollListener contract declares methods that a notified when
	 * scroll events occur.
	 */
    private AbsListView.OnScrollListener onScrollListener() {
        // Hides the foot control bar while the list scrolls toward its end and brings it back when
        // scrolling reverses or stops, and loads the next page when the list rests on its last
        // row. touch_atas and touch_bawah gate which transition may run next, last_touch records
        // the last one, and lastItemScroll marks that the bar was hidden at the end of the list.
        return new AbsListView.OnScrollListener() {

            public Boolean touch_atas = false,touch_bawah = false;
            public String last_touch = "";
            public Boolean lastItemScroll= false;

            // Previous first visible position; a larger new value means the list moved toward its
            // end.
            private int mLastFirstVisibleItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Moving toward the end hides the bar only while touch_bawah is armed; this branch
                // then disarms it and arms touch_atas so that a later step can show the bar again.
                if (mLastFirstVisibleItem < firstVisibleItem) {

                    if(touch_bawah) {

                        control_layout_anim = AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.main_foot_out_to_bottom);
                        control_layout_template.startAnimation(control_layout_anim);
                        control_layout_template.setVisibility(RelativeLayout.INVISIBLE);

                        touch_bawah = false;
                        touch_atas = true;
                        last_touch = "bawah";
                    }

                }

                // Moving back toward the start: if touch_atas is armed, the flags only swap and
                // last_touch becomes "atas" without showing the bar. After an end-of-list hide the
                // bar slides back in; otherwise it is shown at once.
                if (mLastFirstVisibleItem > firstVisibleItem) {

                    System.out.println("ATAS");

                    if(touch_atas){

                        touch_bawah = true;
                        touch_atas = false;
                        last_touch = "atas";

                    }else if(lastItemScroll) {

                        control_layout_anim = AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.main_foot_in_from_bottom);
                        control_layout_template.startAnimation(control_layout_anim);
                        control_layout_template.setVisibility(RelativeLayout.VISIBLE);

                        lastItemScroll = false;

                    }else{
                        control_layout_template.setVisibility(RelativeLayout.VISIBLE);
                    }
                }

                mLastFirstVisibleItem = firstVisibleItem;

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 1 and 0 are the values of SCROLL_STATE_TOUCH_SCROLL and SCROLL_STATE_IDLE.
                if (scrollState == 1) {

                    // The list counts as at its end when the last visible position is the
                    // adapter's last one, footer included, and that child's bottom lies within the
                    // list height. For example, 20 songs plus the footer give a count of 21, so
                    // position 20 must be visible.
                    if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 &&
                            listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()) {

                        control_layout_template.setVisibility(RelativeLayout.INVISIBLE);
                        lastItemScroll = true;

                    } else {

                        // When a drag starts away from the end, both flags are armed, unless the
                        // last transition was the reveal; in that case only hiding is armed.
                        if (last_touch.toString().equals("atas")) {

                            touch_atas = false;
                            touch_bawah = true;

                        } else {

                            touch_bawah = true;
                            touch_atas = true;
                        }

                    }


                } else if (scrollState == 0) {

                    // Coming to rest at the end hides the bar and loads the next page with the
                    // current filters; otherwise a bar hidden during this drag slides back in.
                    if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 &&
                            listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()) {

                        control_layout_template.setVisibility(RelativeLayout.INVISIBLE);
                        lastItemScroll = true;
                        new AsyncPaginationSong(categorycode,keyword_search, checked_cb_sort,pointer_idLanguage).execute();


                    } else {

                        if (touch_atas) {

                            control_layout_anim = AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.main_foot_in_from_bottom);
                            control_layout_template.startAnimation(control_layout_anim);
                            control_layout_template.setVisibility(RelativeLayout.VISIBLE);

                        }
                    }

                }

            }
        };
    }

    public void getLanguage(){

        // Builds two parallel arrays so that one dialog index selects both an id and a label.
        // Position 0 holds "88888" with the all-languages label, and each stored language follows
        // in DBAdapter's order; two languages give arrays of length 3. This runs on
        // AsyncGetLanguage's background thread.
        List<LangTypeData> getLanguage = DBAdapter.getAllLangTypeData();

        List<String> ls = new ArrayList<String>();
        List<String> lsLN = new ArrayList<String>();
        ls.add("88888");
        lsLN.add(getString(R.string.menu_all_language));

        for (LangTypeData l : getLanguage) {

            // The id is getB, and the label is translated from getB and getA.
            ls.add(l.getB());
            lsLN.add(translateLanguage.getTranslationLanguage(l.getB(), l.getA()));
        }

        arrIdLanguage = ls.toArray(new String[ls.size()]);
        arrNameLanguage = lsLN.toArray(new String[lsLN.size()]);

    }

    public void Show_Language(){

        ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.AlertDialogTheme );
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        builder.setTitle(getString(R.string.title_dialog_choose_lg));
        // The checked row is pointer_idChoseeLanguageDialog. Picking a row stores its index, id
        // and label, keeps the current keyword and sort, restarts at offset 0 and reruns the
        // search before the dialog closes.
        builder.setSingleChoiceItems(arrNameLanguage, pointer_idChoseeLanguageDialog, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                pointer_idChoseeLanguageDialog = which;
                pointer_idLanguage = arrIdLanguage[which];
                pointer_nameLanguage = arrNameLanguage[which];
                offset_pagination = 0;
                new AsyncSearchSong(categorycode,keyword_search,checked_cb_sort,pointer_idLanguage).execute();

                dialog.dismiss();
                Toast.makeText(ClassifyMusicListActivity.this.getApplicationContext(),
                        getString(R.string.you_choose_language) + arrNameLanguage[which], Toast.LENGTH_SHORT).show();

            }
        });

        // Cancel closes the dialog without changing any filter.
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });

        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case 100: {
                // Only a successful recognizer result is used. Its first candidate replaces the
                // search text, which fires the text watcher before the search state below is set.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    txtSearch.setText(result.get(0));

                    try {
                        // Unlike typed input, the spoken text is not trimmed; single quotes are
                        // doubled the same way.
                        keyword_search = txtSearch.getText().toString().replace("'", "''");
                        if (!keyword_search.equals("")) {

                            offset_pagination = 0;
                            state_search = true;
                            state_message_search = true;
                            new AsyncSearchSong(categorycode,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
                            btnSearchClear.setImageResource(R.drawable.main_search_refresh_text);
                            state_button_clear = true;

                        }
                    }catch (RuntimeException r){r.printStackTrace();}
                    catch (Exception e){e.printStackTrace();}
                }
                break;

            }

            // Any other request code is handed to the zxing integrator; a null result means the
            // result is not from a scan, and it goes to the superclass.
            default:

                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if(result != null) {

                    if(result.getContents() != null) {

                        try{

                            // The scanned contents are read as a bind code on the first line and a
                            // host on the second. A single-line code makes bindTVConn[1] throw,
                            // which leads to the failure path below.
                            String[] bindTVConn = result.getContents().split("\n");
                            String codeBindUDP = bindTVConn[0];
                            String hostUDP = bindTVConn[1];

                            UDPClient udpClient = new UDPClient(this, hostUDP, "");
                            // The passcode that is sent and stored is whatever UDPClient.md5
                            // returns for the bind code, not the raw code.
                            String passcodeUDP = UDPClient.md5(codeBindUDP);
                            if (udpClient.STARTING_UDP(passcodeUDP)) {

                                // On success the host and passcode are saved for later adapters,
                                // together with the statusBind and loadAdsAfterConnect values;
                                // commit writes them synchronously.
                                talvitix_storage = talvitix.edit();
                                talvitix_storage.putString("passcodeUDP", passcodeUDP);
                                talvitix_storage.putString("hostUDP", hostUDP);
                                talvitix_storage.putString("statusBind","Disconnect");
                                talvitix_storage.putString("loadAdsAfterConnect", "1");
                                talvitix_storage.commit();

                                Toast.makeText(this, getString(R.string.setting_bind_dialog_Success),
                                        Toast.LENGTH_LONG).show();
                                overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);

                            } else {

                                Toast.makeText(this, getString(R.string.setting_bind_dialog_Failed),
                                        Toast.LENGTH_LONG).show();

                                // After a failed bind the scanner starts again 1500 ms later, with
                                // BindActivity as the capture screen and orientation unlocked.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        IntentIntegrator scanIntegrator = new IntentIntegrator(ClassifyMusicListActivity.this);
                                        scanIntegrator.setOrientationLocked(false);
                                        scanIntegrator.setCaptureActivity(BindActivity.class);
                                        scanIntegrator.initiateScan();

                                    }
                                }, 1500);

                            }
                        }catch (IndexOutOfBoundsException i){

                            // Contents with fewer than two lines get the same failure toast and
                            // the same delayed rescan.
                            Toast.makeText(this, getString(R.string.setting_bind_dialog_Failed),
                                    Toast.LENGTH_LONG).show();

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    IntentIntegrator scanIntegrator = new IntentIntegrator(ClassifyMusicListActivity.this);
                                    scanIntegrator.setOrientationLocked(false);
                                    scanIntegrator.setCaptureActivity(BindActivity.class);
                                    scanIntegrator.initiateScan();

                                }
                            }, 1500);
                        }

                    }

                } else
                    super.onActivityResult(requestCode, resultCode, data);

        }
    }

    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Asks the recognizer for Chinese ("zh") in free-form mode; the text comes back to
        // onActivityResult under REQ_CODE_SPEECH_INPUT.
        intent.putExtra (RecognizerIntent.EXTRA_LANGUAGE, "zh");
        intent.putExtra (RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        intent.putExtra( RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "zh");
        intent.putExtra( RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, "zh" );
        intent.putExtra (RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,"zh");

        intent.putExtra( "calling_package", getPackageName() );
        intent.putExtra( RecognizerIntent.EXTRA_RESULTS, "zh" );

        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));

        // Without a recognizer app, startActivityForResult throws, and a toast reports that speech
        // input is unsupported.
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the language arrays off the main thread, after DBAdapter.init has run on the main
     * thread in onPreExecute.
     */
    class AsyncGetLanguage extends AsyncTask<String,Integer,Void> {

        @Override
        protected void onPreExecute(){

            DBAdapter.init(ClassifyMusicListActivity.this);

        }

        @Override
        protected Void doInBackground(String... params) {

            getLanguage();
            return null;
        }
    }

    /**
     * Loads the page after the current one and appends it, keeping the rows already shown and the
     * existing adapter.
     */
    class AsyncPaginationSong extends AsyncTask<Integer,Void,Integer> {
        final ArrayList<SongListAdapterItem> page = new ArrayList<SongListAdapterItem>();

        String categorycode,keywordsearch,filter,idlanguage;

        public AsyncPaginationSong(String categorycode,String keywordsearch,String filter,String idlanguage){

            this.categorycode = categorycode;
            this.keywordsearch = keywordsearch;
            this.filter = filter;
            this.idlanguage = idlanguage;

        }

        @Override
        public void onPreExecute(){

            DBAdapter.init(ClassifyMusicListActivity.this);
            // The pagination spinner starts only while DBAdapter does not report the last page;
            // the query still runs when it does.
            if(!DBAdapter.getFinish_paging()){
                LoadingPagination.starting();
            }

        }


        @Override
        protected Integer doInBackground(Integer... params) {

            // The page advances before reading, so the first call after a search queries offset 1.
            // This field is shared with the search paths that reset it.
            offset_pagination = offset_pagination+1;

            List<SongData> getSong = DBAdapter.getCategorySongData(categorycode,keywordsearch,filter,idlanguage,offset_pagination);
            // Numbering continues from offset times 50: at offset 1 the rows are numbered 51, 52
            // and so on. The returned value is the last number given, or 50 for an empty page.
            Integer index = (offset_pagination*50);

            for (SongData s : getSong) {

                    index++;
                    SongCode = s.getA();
                    SongTitle = s.getC();
                    SongSinger = s.getH();

                    page.add(new SongListAdapterItem(index,SongCode,SongTitle,SongSinger));
            }

            return index;
        }

        @Override
        public void onPostExecute(Integer items) {
            // Appends on the main thread to the list the current adapter wraps, then notifies the
            // adapter so the rows appear.
            songlistAdapterItems.addAll(page);

            if(items != 0){
                LoadingPagination.finish();
                classifyAdapter.notifyDataSetChanged();
            }

        }

    }

    class AsyncSearchSong extends AsyncTask<Integer,Void,Integer> {
        final ArrayList<SongListAdapterItem> page = new ArrayList<SongListAdapterItem>();

        String categorycode,keywordsearch,filter,idlanguage;

        public AsyncSearchSong(String categorycode,String keywordsearch,String filter,String idlanguage){

            this.categorycode = categorycode;
            this.keywordsearch = keywordsearch;
            this.filter = filter;
            this.idlanguage = idlanguage;

        }

        @Override
        public void onPreExecute(){

            DBAdapter.init(ClassifyMusicListActivity.this);

            // The adapter is detached while the background task reads the rows; onPostExecute
            // refills songlistAdapterItems with them and attaches a new adapter.
            listView.setAdapter(null);
            Loading.starting();

        }


        @Override
        protected Integer doInBackground(Integer... params) {

            // Reads with whatever offset the caller left in offset_pagination; the reset, sort,
            // language and keyword paths set it to 0 first.
            List<SongData> getSong = DBAdapter.getCategorySongData(categorycode,keywordsearch,filter,idlanguage,offset_pagination);
            System.out.println(idlanguage);

            // Rows are numbered from 1, and the returned count decides between the empty and the
            // filled layout.
            Integer index = 0;
            for (SongData s : getSong) {

                index++;
                SongCode = s.getA();
                SongTitle = s.getC();
                SongSinger = s.getH();

                page.add(new SongListAdapterItem(index,SongCode,SongTitle,SongSinger));

            }

            return index;
        }

        @Override
        public void onPostExecute(Integer items) {
            // Replaces the whole list, so rows added by earlier pages are dropped.
            songlistAdapterItems.clear();
            songlistAdapterItems.addAll(page);

            // No rows hides the list and shows the loader's empty state; the toast text becomes
            // the not-found message.
            if(items == 0){

                Loading.empty();
                listView.setVisibility(View.GONE);
                msg_search = getApplicationContext().getResources().getString(R.string.search_song_not_found);

            }else{

                Loading.finish();
                listView.setVisibility(View.VISIBLE);

                // A new adapter is built for each search, with the bind host and passcode saved by
                // a successful scan and the stored login status, each an empty string when nothing
                // is stored.
                classifyAdapter = new SongListAdapter(ClassifyMusicListActivity.this, R.layout.singer_personal_listitem_layout, songlistAdapterItems);
                classifyAdapter.setBind(talvitix.getString("hostUDP", ""), talvitix.getString("passcodeUDP", ""));
                classifyAdapter.setAcitivity(ClassifyMusicListActivity.this);
                classifyAdapter.setStatusLogin(talvitix.getString("statusLogin",""));

                listView.setAdapter(classifyAdapter);
                msg_search = getApplicationContext().getResources().getString(R.string.search_song_found);

            }

            // Only a keyword search, typed or spoken, sets state_message_search, so sorting or
            // filtering alone shows no toast; the number shown comes from
            // DBAdapter.getTotal_search().
            if(state_message_search) {

                Toast toast = Toast.makeText(ClassifyMusicListActivity.this.getApplicationContext(),
                        DBAdapter.getTotal_search() + " " + msg_search, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                state_message_search = false;

            }

        }

    }

}
