/*
 * Shows the songs of one language, passed in through the launching intent, as a paged list with
 * search, sort and language filtering, and handles speech-search and QR-scan results. Every query
 * goes through AsyncSearchSong, which reads the current offset_pagination and replaces the shared
 * songlistAdapterItems list. AsyncPaginationSong increments the offset and appends to that same
 * list when the scroll listener finds the load-more footer on screen. Keyword, sort key, language
 * id and offset live in activity fields, and the search box, popup menu, language dialog and clear
 * button change them and reset offset_pagination to 0 before starting a new search.
 * AsyncGetLanguage fills the parallel language arrays the dialog reads, and a scanned QR code
 * starts a UDPClient whose host and passcode are saved in the talvitix preferences.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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

import com.google.firebase.analytics.FirebaseAnalytics;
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
import com.talvitix.android.know.global.FirebaseAnalysticsKnow;
import com.talvitix.android.know.global.LoadingProgress;
import com.talvitix.android.know.global.LoadingProgressPagination;
import com.talvitix.android.know.global.TranslateLanguage;
import com.talvitix.android.know.holder.FontManager;
import com.talvitix.android.know.socket.UDPClient;

import java.util.ArrayList;
import java.util.List;

public class LanguageListActivity extends Activity {

    /**
     * Rows currently shown. The adapter created in AsyncSearchSong.onPostExecute holds this same
     * list, so AsyncPaginationSong can append to it and call notifyDataSetChanged instead of
     * building a new adapter. Only the two onPostExecute methods change it, so it is only touched
     * on the UI thread.
     */
    final ArrayList<SongListAdapterItem> songlistAdapterItems = new ArrayList<>();
    /**
     * Request code that promptSpeechInput passes to startActivityForResult; onActivityResult
     * treats any other code as a possible QR scan result.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    private SongListAdapter languageAdapter;
    public FirebaseAnalysticsKnow FanalysticsKnow;//Analytics App
    private FirebaseAnalytics firebaseAnalytics;//Analytics App
    public BindRoom bindroom;
    private ControlUDP controlUDP;
    private TranslateLanguage translateLanguage = new TranslateLanguage(this);
    private TextView lblTitle;
    public Animation control_layout_anim;
    public RelativeLayout control_layout_template;
    public LinearLayout search_layout;
    public PopupMenu popup = null;

    public ImageView btnSearchClear,btnVoiceSearch;
    public EditText txtSearch;

    SharedPreferences talvitix;
    SharedPreferences.Editor talvitix_storage;
    public ListView listView;
    public LoadingProgress Loading;
    public LoadingProgressPagination LoadingPagination;
    public boolean state_search,state_message_search;
    public String keyword_search,msg_search;
    public Boolean state_button_clear = false;
    InputMethodManager keyboard;

    public String languagecode,languagename;
    /**
     * Sort key sent to DBAdapter: the popup maps popularity to "j", title to "c" and singer to
     * "h", and every reset goes back to "j". The three Song fields are overwritten for each row by
     * the background tasks and hold the last row read.
     */
    public String checked_cb_sort = "j",SongCode = "",SongTitle = "",SongSinger = "";
    /**
     * Page index for DBAdapter.getLanguageSongData, with 0 as the first page. Every new search
     * sets it to 0 before executing, and AsyncPaginationSong adds 1 from its background thread
     * before each query.
     */
    private Integer offset_pagination = 0;
    /**
     * Parallel arrays built by getLanguage: index 0 holds "88888" and "All Languages" and the DB
     * rows follow, so one index chosen in the dialog selects an id and a name together. They stay
     * null until AsyncGetLanguage has run.
     */
    public String[] arrIdLanguage = null;
    public String[] arrNameLanguage = null;
    /**
     * Index into the language arrays that the dialog pre-selects; 0, paired with id "88888", is
     * the unfiltered default that both reset paths restore.
     */
    public Integer pointer_idChoseeLanguageDialog = 0;
    public String pointer_idLanguage = "88888",pointer_nameLanguage = "All Languages";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs ExceptionHandler as the default for every thread in the process, so uncaught
        // errors in the AsyncTask threads reach it too.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        FontManager.getInstance().initialize(this, R.xml.fonts);
        setContentView(R.layout.classify_musiclist_activity_layout);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // permitAll lifts all StrictMode thread checks, so disk and network work done directly
            // on the UI thread, such as starting the UDPClient in onActivityResult, is not
            // reported.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Order matters: views, intent extras and Loading must exist before initStartingActivity
        // launches the first AsyncSearchSong, whose onPreExecute uses listView and Loading. A
        // RuntimeException in any step skips all later steps and is only printed.
        try{
            // Setting Up Method
            initComponentUI();
            initVariabel();
            initGifView();
            initStartingActivity();
            initListView();
            initRemoteUDP();
            initPopUpMenu();
            initButtonBack();
            initSearch();
        }catch (RuntimeException e){
            e.printStackTrace();
        }

    }

    private void initVariabel() {
        // Same preferences file that onActivityResult writes the bound host and passcode to and
        // AsyncSearchSong reads them from.
        talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        // languagecode drives every query and the title translation; languagename feeds the title
        // and the analytics event. Both are null if the launching intent lacks these extras.
        languagecode = intent.getStringExtra("languagecode");
        languagename = intent.getStringExtra("languagename");

        keyword_search = "";
        msg_search = "";
        // Used only to toggle the soft keyboard after a typed search.
        keyboard = (InputMethodManager) getSystemService(this.getApplicationContext().INPUT_METHOD_SERVICE);
    }

    private void initComponentUI(){
        control_layout_template = (RelativeLayout) findViewById(R.id.ktv_control_foot_rl);
        listView = (ListView) findViewById(R.id.classify_musiclist_data_lv);
        lblTitle = (TextView) findViewById(R.id.classify_musiclist_title_tv);
        btnSearchClear = (ImageView) findViewById(R.id.search_clean_iv);
        btnVoiceSearch = (ImageView) findViewById(R.id.search_voice_search_iv);
        // The clear button starts in delete mode; it switches to the refresh icon only after a
        // search runs, see initSearch.
        btnSearchClear.setImageResource(R.drawable.main_search_delete_text);
    }

    private void initGifView(){
        //Custom Progress
        Loading = new LoadingProgress(this);
    }

    private void initStartingActivity(){
        try{
            //Google Analytic FireBase
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            FanalysticsKnow = new FirebaseAnalysticsKnow(firebaseAnalytics);
            FanalysticsKnow.AnalysticsFavoriteLanguage(languagename, "User Klik Language Favorite");
        }catch (NullPointerException e){e.printStackTrace();
        } catch (RuntimeException e){e.printStackTrace();}

        String langtitle = translateLanguage.getTranslationLanguage(languagecode,languagename);
        lblTitle.setText(langtitle);

        //Search Song
        new AsyncSearchSong(languagecode,"","j",pointer_idLanguage).execute();
        new AsyncGetLanguage().execute();
    }

    private void initListView(){
        // The listener hides and shows the control footer while scrolling and starts paging at the
        // end of the list.
        listView.setOnScrollListener(onScrollListener());

        LayoutInflater inflater	= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is added before any adapter is set; ListView then wraps each adapter so its
        // count includes this footer, which the scroll listener relies on when it compares the
        // last visible position with getCount() - 1.
        View footerView = inflater.inflate(R.layout.listview_foot_load_more_layout,null);
        listView.addFooterView(footerView);
        LoadingPagination = new LoadingProgressPagination(this);
    }

    private void initRemoteUDP(){
        //Calling Bind Room Connection
        bindroom = new BindRoom(this);
        // Creates the ControlUDP whose closeMenuControl decides what the back button does.
        init_mood_control_playlist();
    }

    private void initSearch(){
        txtSearch = (EditText) findViewById(R.id.classify_musiclist_title_et);

        // Handles the keyboard's search, done and go actions; any other action returns false so
        // the EditText keeps its default behaviour.
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO) {

                    try{

                        // Single quotes are doubled before the keyword reaches DBAdapter, so don't
                        // becomes don''t. An empty or all-space entry starts no search, but the
                        // action is still consumed.
                        keyword_search = txtSearch.getText().toString().trim().replace("'", "''");
                        if (!keyword_search.equals("")) {
                            //Search Song
                            offset_pagination = 0;
                            state_search = true;
                            // state_message_search makes the next onPostExecute show the
                            // result-count toast once; sort and filter changes leave it false and
                            // show no toast.
                            state_message_search = true;
                            new AsyncSearchSong(languagecode,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
                            keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.SHOW_FORCED);
                            // Set after the search starts; no text change follows, so the
                            // TextWatcher does not undo the refresh mode here.
                            btnSearchClear.setImageResource(R.drawable.main_search_refresh_text);
                            state_button_clear = true;
                        }

                    }catch (RuntimeException e){
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }
                return false;
            }
        });

        // Two roles: in refresh mode, set by a typed or voice search, it resets keyword, sort and
        // language filter and reloads the full list; otherwise it only empties the box.
        btnSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(state_button_clear){
                    //Reset search and filters
                    offset_pagination = 0;
                    state_search = false;
                    keyword_search = "";
                    // setText fires the TextWatcher below, which restores the delete icon and
                    // clears state_button_clear, so the next press only clears text.
                    txtSearch.setText("");
                    checked_cb_sort = "j";
                    pointer_idChoseeLanguageDialog = 0;
                    pointer_idLanguage = "88888";
                    pointer_nameLanguage = "All Languages";
                    new AsyncSearchSong(languagecode,"",checked_cb_sort,pointer_idLanguage).execute();
                }else{
                    txtSearch.setText("");
                }

            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit, including the programmatic ones in the reset and voice paths, returns
                // the button to delete mode.
                btnSearchClear.setImageResource(R.drawable.main_search_delete_text);
                state_button_clear = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable c) {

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
        search_layout = (LinearLayout) findViewById(R.id.classify_musiclist_title_search_ll);
        // PopupMenu needs API 11; below that, popup stays null and a click on search_layout only
        // reveals txtSearch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            popup = new PopupMenu(LanguageListActivity.this, search_layout);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_search, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        // Each sort choice keeps the current keyword and language filter and
                        // restarts from page 0.
                        case R.id.idmenu_sort_popularity:{
                            offset_pagination = 0;
                            checked_cb_sort = "j";
                            //Search Song
                            new AsyncSearchSong(languagecode,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
                            break;
                        }
                        case R.id.idmenu_sort_title:{
                            offset_pagination = 0;
                            checked_cb_sort = "c";
                            //Search Song
                            new AsyncSearchSong(languagecode, keyword_search,checked_cb_sort,pointer_idLanguage).execute();
                            break;
                        }
                        case R.id.idmenu_sort_singer:{
                            offset_pagination = 0;
                            checked_cb_sort = "h";
                            //Search Song
                            new AsyncSearchSong(languagecode, keyword_search,checked_cb_sort,pointer_idLanguage).execute();
                            break;
                        }
                        // Same reset as the clear button in refresh mode.
                        case R.id.idmenu_refresh: {
                            offset_pagination = 0;
                            state_search = false;
                            keyword_search = "";
                            txtSearch.setText("");
                            checked_cb_sort = "j";
                            pointer_idChoseeLanguageDialog = 0;
                            pointer_idLanguage = "88888";
                            pointer_nameLanguage = "All Languages";
                            new AsyncSearchSong(languagecode, "",checked_cb_sort,pointer_idLanguage).execute();
                            break;
                        }
                        case R.id.idmenu_filter_language:{
                            //Show dialog to choose the language filter
                            Show_Language();
                            break;
                        }
                    }
                    return true;
                }
            });
        }

        search_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Before each showing, the item matching checked_cb_sort is checked; an
                    // unknown key shows popularity as checked.
                    switch (checked_cb_sort) {
                        case "j":{
                            popup.getMenu().findItem(R.id.idmenu_sort_popularity).setChecked(true);
                            break;
                        }
                        case "c":{
                            popup.getMenu().findItem(R.id.idmenu_sort_title).setChecked(true);
                            break;
                        }
                        case "h":{
                            popup.getMenu().findItem(R.id.idmenu_sort_singer).setChecked(true);
                            break;
                        }
                        default:{
                            popup.getMenu().findItem(R.id.idmenu_sort_popularity).setChecked(true);
                            break;
                        }
                    }

                    // Refresh is only offered while a typed or voice search is active; both reset
                    // paths clear state_search.
                    if(state_search){
                        popup.getMenu().findItem(R.id.idmenu_refresh).setEnabled(true);
                    }else{
                        popup.getMenu().findItem(R.id.idmenu_refresh).setEnabled(false);
                    }
                    popup.getMenu().findItem(R.id.idmenu_filter_language).setVisible(false);
                    // The filter item's title is the filter string followed by the current
                    // language name, such as "All Languages" after a reset.
                    popup.getMenu().findItem(R.id.idmenu_filter_language).setTitle(getString(R.string.filter)+pointer_nameLanguage);
                    popup.show();
                }else{
                    txtSearch.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Each view created through this activity's factory hook comes from SimpleFactory instead
        // of the framework's default.
        return new SimpleFactory().onCreateView(name, context, attrs);
    }

    public void init_mood_control_playlist(){
        controlUDP = new ControlUDP(this);
        controlUDP.init_ui_control();
    }

    @Override
    public void onBackPressed() {
        // When closeMenuControl returns true the press is consumed and the activity stays;
        // otherwise it finishes with the slide-right transition.
        if (!controlUDP.closeMenuControl()) {
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true only while this activity is between onResume and onPause.
        KnowMainApplication.statusRunningApp = true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        KnowMainApplication.statusRunningApp = false;
    }

    public void initButtonBack(){
        LinearLayout back = (LinearLayout) findViewById(R.id.classify_musiclist_title_back_ll);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit animation as onBackPressed.
                finish();
                overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
            }
        });
    }

    private AbsListView.OnScrollListener onScrollListener(){
        return new AbsListView.OnScrollListener(){

            //Pagination Code
            private int mLastFirstVisibleItem;
            private  Boolean touch_atas = false;
            private  Boolean touch_bawah = false;
            private  String last_touch = "";
            private  Boolean lastItemScroll = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The first visible row increased, so the list moved toward later rows. The footer
                // is hidden with animation only once, because touch_bawah is cleared here and is
                // set again only when a new drag starts or the direction reverses.
                if ((mLastFirstVisibleItem < firstVisibleItem) ) {
                    if(touch_bawah){

                        control_layout_anim  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_foot_out_to_bottom);
                        control_layout_template.startAnimation(control_layout_anim);
                        control_layout_template.setVisibility(View.INVISIBLE);
                        touch_bawah = false;
                        touch_atas = true;
                        last_touch = "bawah";
                    }
                } else if ((mLastFirstVisibleItem > firstVisibleItem)) {
                    System.out.println("ATAS");

                    // Moving back toward earlier rows. The first reversal after a hide only swaps
                    // the flags; a later upward event makes the footer visible, with the slide-in
                    // animation if it was hidden at the end of the list.
                    if(touch_atas){
                        touch_bawah = true;
                        touch_atas = false;
                        last_touch = "atas";
                    }else if(lastItemScroll){

                        control_layout_anim  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_foot_in_from_bottom);
                        control_layout_template.startAnimation(control_layout_anim);

                        control_layout_template.setVisibility(View.VISIBLE);
                        lastItemScroll = false;
                    }else{
                        control_layout_template.setVisibility(View.VISIBLE);
                    }

                }
                // Stored on every callback, so direction is judged between consecutive onScroll
                // calls, not against where the gesture began.
                mLastFirstVisibleItem = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:{
                        // End of list: the last adapter position, the footer, is visible and its
                        // bottom lies within the list. Starting a drag there hides the controls
                        // and sets lastItemScroll.
                        if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() -1 && listView.getChildAt(listView.getChildCount() -1).getBottom() <= listView.getHeight()){
                            control_layout_template.setVisibility(View.INVISIBLE);
                            lastItemScroll = true;
                        }else{

                            // Otherwise a new drag rearms the flags: after an upward switch only
                            // hiding is allowed; after anything else both hiding and showing are.
                            if(last_touch.toString().equals("atas")){
                                touch_atas = false;
                                touch_bawah = true;
                            }else{
                                touch_atas = true;
                                touch_bawah = true;
                            }

                        }
                        break;
                    }
                    case SCROLL_STATE_IDLE:{

                        // Coming to rest at the end of the list loads the next page; each such
                        // stop starts another AsyncPaginationSong with the current keyword, sort
                        // and language.
                        if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() -1 && listView.getChildAt(listView.getChildCount() -1).getBottom() <= listView.getHeight()){
                            control_layout_template.setVisibility(View.INVISIBLE);
                            lastItemScroll = true;

                            //Call Pagination Process
                            new AsyncPaginationSong(languagecode,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
                        } else{
                            // Stopped elsewhere: if a hide happened during this gesture,
                            // touch_atas is still true and the controls slide back in.
                            if(touch_atas){

                                control_layout_anim  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_foot_in_from_bottom);
                                control_layout_template.startAnimation(control_layout_anim);

                                control_layout_template.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                }
            }
        };
    }

    public void getLanguage(){

        // Runs on the AsyncGetLanguage background thread. Example: two language rows give arrays
        // of length 3, with "88888" and "All Languages" at index 0 and the rows at 1 and 2 in the
        // order DBAdapter returns them.
        List<LangTypeData> langTypeDataList = DBAdapter.getAllLangTypeData();
        List<String> idLangTypeList = new ArrayList<String>();
        List<String> nameLangTypeList = new ArrayList<String>();

        idLangTypeList.add("88888");
        nameLangTypeList.add("All Languages");

        for (LangTypeData langtypedata : langTypeDataList) {
            idLangTypeList.add(langtypedata.getB());
            nameLangTypeList.add(langtypedata.getA());
        }

        arrIdLanguage = idLangTypeList.toArray(new String[idLangTypeList.size()]);
        arrNameLanguage = nameLangTypeList.toArray(new String[nameLangTypeList.size()]);

    }

    public void Show_Language() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_dialog_choose_lg));
        // The checked item is the last chosen index, so reopening the dialog shows the current
        // filter.
        builder.setSingleChoiceItems(arrNameLanguage,pointer_idChoseeLanguageDialog, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Stores index, id and name together, then reruns the current keyword and sort
                // with the new language from page 0.
                pointer_idChoseeLanguageDialog = whichButton;
                pointer_idLanguage = arrIdLanguage[whichButton];
                pointer_nameLanguage = arrNameLanguage[whichButton];
                offset_pagination = 0;
                new AsyncSearchSong(languagecode,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
                dialog.dismiss();

                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.you_choose_language)+arrNameLanguage[whichButton],
                        Toast.LENGTH_SHORT);
                toast.show();

            }
        });
        // Cancel only closes the dialog; the filter stays as it was.
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Speech results return with REQ_CODE_SPEECH_INPUT; every other code goes to the ZXing
        // parser, and results it does not recognise as scans reach the superclass.
        if(requestCode == REQ_CODE_SPEECH_INPUT){
            if (resultCode == RESULT_OK && null != data) {

                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the first recogniser candidate is used. Unlike typed input it is not
                // trimmed.
                txtSearch.setText(result.get(0));

                // The setText above has already fired the TextWatcher, so the refresh icon and
                // flag set below stay in place. The rest matches a typed search, except that the
                // keyboard is not toggled.
                try{
                    keyword_search = txtSearch.getText().toString().replace("'", "''");
                    if (!keyword_search.equals("")) {
                        //Search Song
                        offset_pagination = 0;
                        state_search = true;
                        state_message_search = true;
                        new AsyncSearchSong(languagecode,keyword_search,checked_cb_sort,pointer_idLanguage).execute();
                        btnSearchClear.setImageResource(R.drawable.main_search_refresh_text);
                        state_button_clear = true;
                    }

                }catch (RuntimeException e){
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }else{
            // parseActivityResult returns null when the result is not a scan; a scan with null
            // contents ends handling with no message.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            if(scanResult != null){

                String scanContent = scanResult.getContents();

                if(scanContent != null){

                    try{
                        // The scan text needs at least two lines: the first is the passcode, the
                        // second the host. A one-line code throws at index 1 and lands in the
                        // catch below, which shows the failure toast and reopens the scanner.
                        String[] scanContentSplitValue = (scanContent).split("\n");

                        String passcodegenerate = scanContentSplitValue[0];
                        String hostgenerate = scanContentSplitValue[1];

                        UDPClient udpclient = new UDPClient(this,hostgenerate,"");
                        // The passcode that is started and stored is the result of UDPClient.md5
                        // on the scanned line, not the scanned text itself.
                        String passcodeudpclient = UDPClient.md5(passcodegenerate);
                        // Runs on the UI thread; its boolean decides whether the binding is saved.
                        boolean statusStart = udpclient.STARTING_UDP(passcodeudpclient);

                        if (statusStart) {
                            // The host and derived passcode saved here are what AsyncSearchSong
                            // passes to each later SongListAdapter through setBind. commit writes
                            // synchronously before the toast appears.
                            talvitix_storage = talvitix.edit();

                            //OK
                            talvitix_storage.putString("passcodeUDP", passcodeudpclient);
                            talvitix_storage.putString("hostUDP", hostgenerate);
                            talvitix_storage.putString("statusBind", "Disconnect");
                            talvitix_storage.putString("loadAdsAfterConnect", "1");
                            talvitix_storage.commit();
                            Toast.makeText(this, getString(R.string.setting_bind_dialog_Success),
                                    Toast.LENGTH_LONG).show();

                            overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);

                        } else {
                            Toast.makeText(this, getString(R.string.setting_bind_dialog_Failed),
                                    Toast.LENGTH_LONG).show();

                            // After a failed start the scanner reopens 1500 ms later with
                            // BindActivity as capture screen and unlocked orientation; its result
                            // comes back through this same branch, so retries continue until a
                            // start succeeds or a scan returns no contents.
                            final Handler handler = new Handler(); //run on ui thread
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    IntentIntegrator scanIntegrator = new IntentIntegrator(LanguageListActivity.this);
                                    scanIntegrator.setOrientationLocked(false);
                                    scanIntegrator.setCaptureActivity(BindActivity.class);

                                    scanIntegrator.initiateScan();

                                }

                            }, 1500);//1.5 sec
                        }
                    }catch (IndexOutOfBoundsException e){
                        // Same delayed rescan as a failed start.
                        Toast.makeText(this, getString(R.string.setting_bind_dialog_Failed),
                                Toast.LENGTH_LONG).show();

                        final Handler handler = new Handler(); //run on ui thread
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                IntentIntegrator scanIntegrator = new IntentIntegrator(LanguageListActivity.this);
                                scanIntegrator.setOrientationLocked(false);
                                scanIntegrator.setCaptureActivity(BindActivity.class);

                                scanIntegrator.initiateScan();

                            }

                        }, 1500);//1.5 sec
                    }

                }

            }else{
                super.onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    /**
     * Asks the system recognizer for free-form speech with each language extra set to "zh"; the
     * result returns to onActivityResult under REQ_CODE_SPEECH_INPUT.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "zh");
        intent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, "zh");
        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "zh");
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_RESULTS, "zh");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    class AsyncGetLanguage extends
            AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            // DBAdapter.init runs on the UI thread before the background read.
            DBAdapter.init(LanguageListActivity.this);
        }

        @Override
        protected Void doInBackground(String... params) {
            //Result Data All Language
            getLanguage();
            return null;
        }

    }

    class AsyncSearchSong extends
            AsyncTask<Integer, Void, Integer> {
        /**
         * Rows for this run are collected here off the UI thread and only copied into
         * songlistAdapterItems in onPostExecute.
         */
        final ArrayList<SongListAdapterItem> page = new ArrayList<SongListAdapterItem>();

        String languagename,keywordsearch,filter,idlanguage;
        /**
         * The first argument is stored as languagename, and every caller passes languagecode.
         * offset_pagination is not captured: doInBackground reads the field when it runs, so
         * callers set it to 0 before execute.
         */
        public AsyncSearchSong(String languagename,String keywordsearch,String filter,String idlanguage) {
            this.languagename = languagename;
            this.keywordsearch = keywordsearch;
            this.filter = filter;
            this.idlanguage = idlanguage;
        }
        @Override
        protected void onPreExecute() {
            // The database is initialised on the UI thread before every query. The adapter is
            // detached while the rows are read in the background; onPostExecute refills the shared
            // item list on the UI thread.
            DBAdapter.init(LanguageListActivity.this);
            listView.setAdapter(null);
            // Loading stays shown until onPostExecute calls finish or empty.
            Loading.starting();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            //Result Song
            List<SongData> songdata = DBAdapter.getLanguageSongData(languagename,keywordsearch,filter,idlanguage,offset_pagination);

            // Rows are numbered from 1 in query order; count is also the result size, with 0
            // meaning no matches.
            Integer count = 0;
            for (SongData data : songdata) {
                count++;
                SongCode = data.getA();
                SongTitle = data.getC();
                SongSinger = data.getH();

                page.add(new SongListAdapterItem(count,SongCode,SongTitle,SongSinger));
            }

            return count;

        }

        @Override
        protected void onPostExecute(Integer count) {
            // Replaces instead of appending: a new search drops every page loaded before.
            songlistAdapterItems.clear();
            songlistAdapterItems.addAll(page);

            // No rows: the list is hidden and Loading shows its empty state; the adapter stays
            // detached from onPreExecute.
            if (count == 0) {

                listView.setVisibility(View.GONE);
                Loading.empty();

                msg_search = getApplicationContext().getResources().getString(R.string.search_song_not_found);

            } else {
                Loading.finish();

                //call adapter
                listView.setVisibility(View.VISIBLE);

                // A new adapter for each search, bound to the shared list and given the host,
                // passcode and statusLogin stored in preferences at this moment.
                languageAdapter = new SongListAdapter(LanguageListActivity.this,R.layout.singer_personal_listitem_layout, songlistAdapterItems);
                languageAdapter.setBind(talvitix.getString("hostUDP", ""), talvitix.getString("passcodeUDP", ""));
                languageAdapter.setAcitivity(LanguageListActivity.this);
                languageAdapter.setStatusLogin(talvitix.getString("statusLogin", ""));
                listView.setAdapter(languageAdapter);

                msg_search = getApplicationContext().getResources().getString(R.string.search_song_found);
            }

            if(state_message_search){
                // The number shown comes from DBAdapter.getTotal_search, not from count. The flag
                // is cleared so later reloads stay silent until the next typed or voice search.
                Toast toast = Toast.makeText(getApplicationContext(), DBAdapter.getTotal_search()+" "+msg_search, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                state_message_search = false;
            }

        }
    }//END AsynTask

    class AsyncPaginationSong extends
            AsyncTask<Integer, Void, Integer> {
        final ArrayList<SongListAdapterItem> page = new ArrayList<SongListAdapterItem>();

        String languagename,keywordsearch,filter,idlanguage;
        public AsyncPaginationSong(String languagename,String keywordsearch,String filter,String idlanguage) {
            this.languagename = languagename;
            this.keywordsearch = keywordsearch;
            this.filter = filter;
            this.idlanguage = idlanguage;
        }
        @Override
        public void onPreExecute() {
            DBAdapter.init(LanguageListActivity.this);
            // The loading indicator only appears while DBAdapter does not report paging finished;
            // the query below runs either way.
            Boolean finishpaging = DBAdapter.getFinish_paging();
            if(!finishpaging){
                LoadingPagination.starting();
            }
        }
        @Override
        protected Integer doInBackground(Integer... params) {

            // Advanced before the query, on the background thread, so the first scroll to the end
            // asks for page 1 after AsyncSearchSong loaded page 0.
            offset_pagination = offset_pagination + 1;

            //Result Song for next page
            List<SongData> singerdata = DBAdapter.getLanguageSongData(languagename,keywordsearch,filter,idlanguage,offset_pagination);

            // Numbering continues from the page start: with offset 2, count begins at 2 * 50 =
            // 100, so the first new row is numbered 101.
            Integer count = offset_pagination * 50;
            for (SongData data : singerdata) {
                count++;
                SongCode = data.getA();
                SongTitle = data.getC();
                SongSinger = data.getH();

                page.add(new SongListAdapterItem(count,SongCode,SongTitle,SongSinger));
            }

            return count;

        }

        @Override
        public void onPostExecute(Integer count) {
            // Appends to the list that the current adapter already holds.
            songlistAdapterItems.addAll(page);

            // count starts at offset_pagination * 50, which is at least 50 here, so this branch
            // runs after every page, including one with no rows.
            if (count != 0) {
                LoadingPagination.finish();
                // Redraws through the same adapter instead of replacing it.
                languageAdapter.notifyDataSetChanged();
            }
        }
    }//EndAsync

}
