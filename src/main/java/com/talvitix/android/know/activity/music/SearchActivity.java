/*
 * Searches a song catalogue through DBAdapter and lists the matches in a ListView that loads
 * further pages as the user scrolls to its end, with voice input for the keyword and a QR scan
 * that binds to a remote host. A typed or spoken keyword starts AsyncSearchSong, which replaces
 * the shared songlistAdapterItems list and builds a new SongListAdapter over it. Reaching the list
 * end starts a pagination task that advances offset_pagination and appends to that same list. With
 * an empty keyword_search, pagination pages through all songs instead. The UI callbacks and the
 * tasks share keyword_search, offset_pagination, songlistAdapterItems and searchAdapter, and
 * onCreate must build the views before any of them run.
 */
package com.talvitix.android.know.activity.music;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.talvitix.android.know.global.LoadingProgressPagination;
import com.talvitix.android.know.holder.FontManager;
import com.talvitix.android.know.socket.UDPClient;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {

    SharedPreferences talvitix;
    SharedPreferences.Editor talvitix_storage;

    public ListView listView;
    private SongListAdapter searchAdapter;

    public RelativeLayout control_layout_template;
    public Animation control_layout_anim;

    /**
     * Backing list of whichever searchAdapter is current; a full search clears and refills it, and
     * pagination tasks only append to it.
     */
    final ArrayList<SongListAdapterItem> songlistAdapterItems = new ArrayList<SongListAdapterItem>();

    public BindRoom bindroom;

    public LoadingProgress Loading;
    public LoadingProgressPagination LoadingPagination;

    public LinearLayout btnBack;

    /**
     * Scratch fields that every task overwrites per row, so after a load they hold the last row
     * read.
     */
    public String SongCode = "";
    public String SongTitle = "";
    public String SongSinger = "";

    public EditText txtSearch;

    /**
     * Holds the quote-doubled keyword, and an empty value means no active search; the scroll
     * listener reads it to choose the pagination task.
     */
    public String keyword_search;
    /**
     * True only between a successful search start and the next text edit; it switches the clear
     * button between a full reset and just emptying the field.
     */
    public Boolean state_button_clear = false;

    public TextView txtCountSong;
    public ImageView btnSearchClear, btnVoiceSearch;
    String finalText = "";
    /**
     * Tags the speech recognizer result so onActivityResult can tell it from QR scan results,
     * which fall to its default branch.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * Zero-based page index. Each new search resets it to 0, and each pagination task increments
     * it on its worker thread before querying.
     */
    private Integer offset_pagination = 0;
    private ControlUDP controlUDP;

    InputMethodManager keyboard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed as the process-wide default, so it also receives uncaught exceptions from task
        // worker threads.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // Initialized before setContentView, so it is in place before the layout is inflated.
        FontManager.getInstance().initialize(this, R.xml.fonts);
        setContentView(R.layout.activity_search);

        // permitAll lifts every StrictMode thread check, such as network or disk access, on the UI
        // thread for API levels above 9.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Order matters. initComponentUI finds the views every later step uses, and initVariabel
        // opens talvitix before the tasks read it. initGifView creates Loading before a search can
        // start it, and initRemoteUDP creates controlUDP, which onBackPressed needs. A
        // RuntimeException skips all remaining steps and leaves the screen half set up.
        try {
            initComponentUI();

            initVariabel();

            initGifView();

            initStartingActivity();

            initListView();

            initRemoteUDP();

            initClear();

            initButtonBack();

            initSearch();

            btnVoiceSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    promptSpeechInput();
                }
            });

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    /**
     * The same private preference file later supplies the bind host, passcode and login status to
     * each result adapter and receives new values after a QR bind.
     */
    private void initVariabel() {
        // An empty keyword_search makes pagination page through all songs
        // instead of a search.
        talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);

        keyword_search = "";
    }

    private void initComponentUI() {

        control_layout_template = (RelativeLayout) findViewById(R.id.ktv_control_foot_rl);
        listView = (ListView) findViewById(R.id.classify_musiclist_data_lv);
        txtSearch = (EditText) findViewById(R.id.search_input_content_et);
        txtCountSong = (TextView) findViewById(R.id.search_remind_tv);
        // This later lookup overwrites the one above, so listView ends up as the search_lv view.
        listView = (ListView) findViewById(R.id.search_lv);
        btnSearchClear = (ImageView) findViewById(R.id.search_clean_iv);
        btnVoiceSearch = (ImageView) findViewById(R.id.search_voice_search_iv);

        keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Starts with the clear icon; a successful search swaps it for the refresh icon.
        btnSearchClear.setImageResource(R.drawable.main_search_delete_text);
    }

    private void initGifView() {
        Loading = new LoadingProgress(this);
        Loading.finish();
    }

    private void initStartingActivity() {
    }

    /**
     * With state_button_clear true (after a search), a click resets paging, the keyword, the hint
     * text and the list. The setText("") then fires onTextChanged, which sets the flag back to
     * false. Otherwise the click only empties the field.
     */
    private void initClear() {
        btnSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (state_button_clear) {
                    offset_pagination = 0;
                    keyword_search = "";
                    txtCountSong.setText(getString(R.string.search_remind_songname));
                    listView.setAdapter(null);
                    txtSearch.setText("");
                } else {
                    txtSearch.setText("");
                }
            }
        });


        // Any edit, typed or set in code, returns the button to plain clear mode so a reset needs
        // a fresh search first.
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                btnSearchClear.setImageResource(R.drawable.main_search_delete_text);
                state_button_clear = false;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initListView() {


        // Scrolling drives both hiding the control footer and loading the next page, so the
        // listener is in place before any adapter is set.
        listView.setOnScrollListener(onScrollListener());

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and added before any adapter, as older platform versions require
        // addFooterView to precede setAdapter.
        View viewFoot = inflater.inflate(R.layout.listview_foot_load_more_layout, null);
        listView.addFooterView(viewFoot);

        LoadingPagination = new LoadingProgressPagination(this);

        // Leaves the list empty until a search fills it; with a footer present, ListView still
        // wraps the null adapter.
        listView.setAdapter(null);
    }

    private void initRemoteUDP() {
        // BindRoom is built before the control UI that init_mood_control_playlist sets up.
        bindroom = new BindRoom(this);

        init_mood_control_playlist();
    }

    private void initSearch() {
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Search, done and go all submit, so different keyboard layouts trigger the same
                // search; other actions return false for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO) {

                    try {
                        // Trims the text and doubles each single quote, e.g. "Don't stop" becomes
                        // "Don''t stop".
                        keyword_search = txtSearch.getText().toString().trim().replace("'", "''");


                        // Blank input starts nothing, but the action is still consumed by the
                        // return below.
                        if (!keyword_search.equals("")) {
                            // Reset before execute, because AsyncSearchSong reads
                            // offset_pagination in its background step.
                            offset_pagination = 0;

                            new AsyncSearchSong(keyword_search).execute();

                            // Toggles the soft keyboard, which closes it while it is open from
                            // typing.
                            keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);

                            // The flag is set after the task starts and without touching the text,
                            // so no onTextChanged call clears it again.
                            btnSearchClear.setImageResource(R.drawable.main_search_refresh_text);
                            state_button_clear = true;
                        }

                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Hides the control footer while the list moves toward its end and shows it again when the
     * user scrolls back. touch_atas and touch_bawah gate which transition may run next, and
     * last_touch records the last direction handled. When the user stops scrolling with the list
     * at its bottom, it also starts loading the next page.
     */
    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {

            // Starts at 0, so the first onScroll call only records the current position.
            private int mLastFirstVisibleItem;
            private Boolean touch_atas = false, touch_bawah = false, lastItemScroll = false;
            private String last_touch = "";

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {

                    // The adapter count includes the load-more footer, so this is true when the
                    // footer is the last visible row.
                    if (listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1)) {
                        // True when the last child's bottom edge fits inside the list, that is,
                        // the list is scrolled fully to its end.
                        if (listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()) {

                            control_layout_template.setVisibility(View.INVISIBLE);
                            lastItemScroll = true;

                        } else {

                            // Rearms the flags at touch start: after an "atas" move only the hide
                            // path is enabled, and otherwise both paths are.
                            if (last_touch.toString().equals("atas")) {
                                touch_atas = false;
                                touch_bawah = true;
                            } else {
                                touch_atas = true;
                                touch_bawah = true;
                            }
                        }
                    } else {

                        if (last_touch.toString().equals("atas")) {
                            touch_atas = false;
                            touch_bawah = true;
                        } else {
                            touch_atas = true;
                            touch_bawah = true;
                        }
                    }
                } else if (scrollState == SCROLL_STATE_IDLE) {

                    // Loading starts only on idle at the very end, so a fling past the end
                    // requests one page when it stops rather than several.
                    if (listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1)) {
                        if (listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()) {

                            control_layout_template.setVisibility(View.INVISIBLE);
                            lastItemScroll = true;

                            // An empty keyword pages through all songs, and any other keyword
                            // pages the current search.
                            if (keyword_search.equals("")) {
                                new AsyncPaginationLoadData().execute();
                            } else {
                                new AsyncPaginationSearchSong(keyword_search).execute();
                            }

                        } else {
                            // Not at the end: the footer slides back in only if a downward move
                            // armed touch_atas.
                            if (touch_atas) {

                                control_layout_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_foot_in_from_bottom);

                                control_layout_template.startAnimation(control_layout_anim);
                                control_layout_template.setVisibility(View.VISIBLE);

                            }
                        }
                    } else {
                        if (touch_atas) {

                            control_layout_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_foot_in_from_bottom);

                            control_layout_template.startAnimation(control_layout_anim);
                            control_layout_template.setVisibility(View.VISIBLE);

                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // firstVisibleItem grew, so the list moved toward its end; with touch_bawah armed
                // the footer slides out once and the flags swap so it does not animate again.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if (touch_bawah) {
                        control_layout_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_foot_out_to_bottom);

                        control_layout_template.startAnimation(control_layout_anim);
                        control_layout_template.setVisibility(View.INVISIBLE);

                        touch_bawah = false;
                        touch_atas = true;
                        last_touch = "bawah";
                    }
                } else if (mLastFirstVisibleItem > firstVisibleItem) {
                    System.out.println("ATAS");

                    // The first upward step only swaps the flags and records "atas"; a later step
                    // shows the footer.
                    if (touch_atas) {
                        touch_bawah = true;
                        touch_atas = false;
                        last_touch = "atas";
                    } else {
                        // After the end was reached the footer returns with the slide-in animation
                        // once; otherwise it is made visible at once.
                        if (lastItemScroll) {

                            control_layout_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_foot_in_from_bottom);

                            control_layout_template.startAnimation(control_layout_anim);
                            control_layout_template.setVisibility(View.VISIBLE);

                            lastItemScroll = false;
                        } else {
                            control_layout_template.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Stored after the comparisons, so each call compares against the previous call's
                // position.
                mLastFirstVisibleItem = firstVisibleItem;

            }
        };
    }

    /**
     * Runs a fresh keyword search for the page at offset_pagination and replaces the displayed
     * list with its results.
     */
    class AsyncSearchSong extends AsyncTask<Integer, Void, Integer> {
        /**
         * Rows are collected here off the UI thread and only moved into the shared list in
         * onPostExecute, on the UI thread.
         */
        final ArrayList<SongListAdapterItem> page = new ArrayList<SongListAdapterItem>();

        String search;

        protected AsyncSearchSong(String search) {

            this.search = search;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Called on the UI thread before each query.
            DBAdapter.init(SearchActivity.this);

            // The adapter is detached here, on the UI thread, while doInBackground reads the rows
            // that onPostExecute puts in the shared list it shows.
            listView.setAdapter(null);
            Loading.starting();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            int i = 0;

            // The caller has reset offset_pagination to 0, so this reads the first page.
            List<SongData> songdata = DBAdapter.getSearchSongData(search, offset_pagination);

            for (final SongData m : songdata) {

                i++;

                SongCode = m.getA();
                SongTitle = m.getC();
                SongSinger = m.getH();


                // Rows are numbered from 1, e.g. three matches give 1, 2 and 3, and the final
                // count is returned.
                page.add(new SongListAdapterItem(i, SongCode, SongTitle, SongSinger));
            }

            return i;
        }

        @Override
        protected void onPostExecute(Integer i) {
            // The shared list is replaced before the zero check, so an empty result also clears
            // the old rows.
            songlistAdapterItems.clear();
            songlistAdapterItems.addAll(page);

            if (i == 0) {
                Loading.empty();
                listView.setVisibility(View.GONE);

                txtCountSong.setText(getString(R.string.search_song));
            } else {
                Loading.finish();
                listView.setVisibility(View.VISIBLE);

                // Shows the total reported by DBAdapter after the last search, in parentheses
                // after the found label, not the size of this page.
                txtCountSong.setText(getString(R.string.search_find) + "(" + DBAdapter.getTotal_search() + ")");

                // A new adapter is built over the shared list so later pagination can append to it
                // and just call notifyDataSetChanged.
                searchAdapter = new SongListAdapter(SearchActivity.this, R.layout.singer_personal_listitem_layout, songlistAdapterItems);
                // Missing preferences default to empty strings.
                searchAdapter.setBind(talvitix.getString("hostUDP", ""), talvitix.getString("passcodeUDP", ""));
                searchAdapter.setAcitivity(SearchActivity.this);
                searchAdapter.setStatusLogin(talvitix.getString("statusLogin",""));
                listView.setAdapter(searchAdapter);

            }
        }

    }

    /**
     * Receiving speech input and QR bind scan results
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Speech results arrive under REQ_CODE_SPEECH_INPUT, and any other code is offered to the
        // QR integrator.
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Uses the first recognizer candidate. Setting the text fires onTextChanged
                    // before the flag is set to true below.
                    txtSearch.setText(result.get(0));

                    try {
                        // Quotes are doubled as in the typed path, but the text is not trimmed
                        // here.
                        keyword_search = txtSearch.getText().toString().replace("'", "''");


                        if (!keyword_search.equals("")) {
                            offset_pagination = 0;

                            // offset_pagination is reset first, as in the typed search path.
                            new AsyncSearchSong(keyword_search).execute();

                            btnSearchClear.setImageResource(R.drawable.main_search_refresh_text);
                            state_button_clear = true;
                        }

                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            default:

                // parseActivityResult returns null for request codes that are not the
                // integrator's, which then go to the superclass.
                final IntentResult result_qr_reader = IntentIntegrator.parseActivityResult(requestCode,
                        resultCode, data);
                if (result_qr_reader != null) {
                    // A cancelled scan has null contents, and then nothing happens.
                    if (result_qr_reader.getContents() != null) {
                        try {

                            // Expects at least two lines: for "A\nB" the passcode is "A" and the
                            // host is "B". A single line throws IndexOutOfBoundsException at
                            // wordQR[1].
                            String[] wordQR = result_qr_reader.getContents().split("\n");

                            final String PassCodeQR = wordQR[0];
                            final String IPAddressQR = wordQR[1];

                            UDPClient UDPClient = new UDPClient(SearchActivity.this, IPAddressQR, "");

                            // Only the value from UDPClient.md5 is sent and stored, never the
                            // scanned passcode itself.
                            String passcodemd5 = UDPClient.md5(PassCodeQR);

                            // STARTING_UDP runs on the UI thread here.
                            boolean status = UDPClient.STARTING_UDP(passcodemd5);
                            if (status) {

                                // On success, hostUDP and passcodeUDP are stored and later read by
                                // each new result adapter. statusBind and loadAdsAfterConnect are
                                // written here for other readers.
                                talvitix_storage = talvitix.edit();
                                talvitix_storage.putString("passcodeUDP", passcodemd5);
                                talvitix_storage.putString("hostUDP", IPAddressQR);
                                talvitix_storage.putString("statusBind", "Disconnect");

                                talvitix_storage.putString("loadAdsAfterConnect", "1");

                                // commit writes synchronously, so the values are stored before the
                                // toast shows.
                                talvitix_storage.commit();

                                Toast.makeText(SearchActivity.this, getString(R.string.setting_bind_dialog_Success), Toast.LENGTH_LONG).show();

                                overridePendingTransition(R.anim.default_push_right_in,
                                        R.anim.default_push_right_out);
                            } else {
                                Toast.makeText(SearchActivity.this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();

                                // On failure the scanner reopens after 1500 ms with BindActivity
                                // as its capture screen, so the user can rescan without leaving.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {

                                        IntentIntegrator qrCodeIntegrator = new IntentIntegrator(SearchActivity.this);
                                        qrCodeIntegrator.setOrientationLocked(false);
                                        qrCodeIntegrator.setCaptureActivity(BindActivity.class);
                                        qrCodeIntegrator.initiateScan();

                                    }
                                }, 1500);
                            }
                        } catch (IndexOutOfBoundsException e) {
                            // A scan without a second line lands here and gets the same failure
                            // toast and delayed rescan.
                            Toast.makeText(SearchActivity.this, getString(R.string.setting_bind_dialog_Failed), Toast.LENGTH_LONG).show();

                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    IntentIntegrator qrCodeIntegrator = new IntentIntegrator(SearchActivity.this);
                                    qrCodeIntegrator.setOrientationLocked(false);
                                    qrCodeIntegrator.setCaptureActivity(BindActivity.class);
                                    qrCodeIntegrator.initiateScan();

                                }
                            }, 1500);
                        }
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }


    /**
     * Showing speech input dialog
     */
    private void promptSpeechInput() {
        // Requests free-form recognition with Chinese as the preferred and only returned language.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "zh");
        intent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, "zh");
        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "zh");
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_RESULTS, "zh");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        try {
            // The result returns through onActivityResult under REQ_CODE_SPEECH_INPUT. A device
            // with no recognizer throws ActivityNotFoundException, and a short toast is shown.
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Each view inflated for this activity goes through SimpleFactory; a null return lets the
        // inflater create the view itself.
        return new SimpleFactory().onCreateView(name, context, attrs);
    }

    public void init_mood_control_playlist() {

        // Kept in a field because onBackPressed asks it to close its menu first.
        controlUDP = new ControlUDP(SearchActivity.this);
        controlUDP.init_ui_control();
    }

    @Override
    public void onBackPressed() {
        // When closeMenuControl returns true, the back press only closes that menu and the
        // activity stays open.
        if (!controlUDP.closeMenuControl()) {
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.default_push_right_in,
                    R.anim.default_push_right_out);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is true only while this screen is in the foreground and is cleared in onPause.
        KnowMainApplication.statusRunningApp = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        KnowMainApplication.statusRunningApp = false;
    }

    public void initButtonBack() {

        // The listener is set on a local lookup, and the btnBack field is not assigned here.
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.search_title_back_ll);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SearchActivity.this.finish();
                overridePendingTransition(R.anim.default_push_right_in,
                        R.anim.default_push_right_out);

            }
        });
    }

    /**
     * Lists all songs unfiltered from the page at offset_pagination and replaces the shared list,
     * like AsyncSearchSong but with getAllSongData and a fixed hint text instead of a total.
     */
    class AsyncLoadData extends AsyncTask<Integer, Void, Integer> {
        final ArrayList<SongListAdapterItem> page = new ArrayList<SongListAdapterItem>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            DBAdapter.init(SearchActivity.this);

            listView.setAdapter(null);
            Loading.starting();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            int i = 0;
            List<SongData> songdata = DBAdapter.getAllSongData(offset_pagination);

            for (final SongData m : songdata) {

                i++;

                SongCode = m.getA();
                SongTitle = m.getC();
                SongSinger = m.getH();
                page.add(new SongListAdapterItem(i, SongCode, SongTitle, SongSinger));
            }

            return i;
        }

        @Override
        protected void onPostExecute(Integer i) {
            songlistAdapterItems.clear();
            songlistAdapterItems.addAll(page);

            if (i == 0) {
                Loading.empty();
                listView.setVisibility(View.GONE);
            } else if (i == -1) {
                Loading.empty();
                listView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.please_connect_db), Toast.LENGTH_LONG).show();
            } else {


                Loading.finish();
                listView.setVisibility(View.VISIBLE);

                searchAdapter = new SongListAdapter(SearchActivity.this, R.layout.singer_personal_listitem_layout, songlistAdapterItems);
                searchAdapter.setBind(talvitix.getString("hostUDP", ""), talvitix.getString("passcodeUDP", ""));
                searchAdapter.setAcitivity(SearchActivity.this);
                searchAdapter.setStatusLogin(talvitix.getString("statusLogin",""));

                listView.setAdapter(searchAdapter);
                txtCountSong.setText(getString(R.string.search_other));
            }
        }

    }

    /**
     * Loads the next page of the current search and appends it to the shared list.
     */
    class AsyncPaginationSearchSong extends AsyncTask<Integer, Void, Integer> {
        final ArrayList<SongListAdapterItem> page = new ArrayList<SongListAdapterItem>();

        String search;

        protected AsyncPaginationSearchSong(String search) {

            this.search = search;
        }

        public void onPreExecute() {

            DBAdapter.init(SearchActivity.this);

            // The loading indicator shows only while DBAdapter reports that paging is not
            // finished.
            if (!DBAdapter.getFinish_paging()) {
                LoadingPagination.starting();
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int i = 0;
            try {
                // Incremented before the query, so the first pagination after a search asks for
                // page 1.
                offset_pagination++;

                List<SongData> songdata = DBAdapter.getSearchSongData(search, offset_pagination);
                // Numbering continues past the earlier pages assuming 50 rows per page: page 1
                // gives 51, 52 and so on.
                i = offset_pagination * 50;

                for (final SongData m : songdata) {

                    i++;

                    SongCode = m.getA();
                    SongTitle = m.getC();
                    SongSinger = m.getH();
                    page.add(new SongListAdapterItem(i, SongCode, SongTitle, SongSinger));
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            // i is 0 only if the query throws before the numbering starts; an empty later page
            // still returns offset_pagination*50.
            return i;
        }

        public void onPostExecute(Integer i) {
            // Rows are appended even when i is 0, and an empty page adds nothing.
            songlistAdapterItems.addAll(page);

            if (i != 0) {
                try {
                    LoadingPagination.finish();

                    // If no search has built searchAdapter yet, the NullPointerException is caught
                    // and printed.
                    searchAdapter.notifyDataSetChanged();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor lets this
     * task run alongside others; older versions use plain execute().
     */
    private void StartAsyncTaskInParallelAsyncLoadData(AsyncLoadData task) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }

    /**
     * Loads the next page of the unfiltered listing and appends it, mirroring
     * AsyncPaginationSearchSong without the exception catches in the background step.
     */
    class AsyncPaginationLoadData extends AsyncTask<Integer, Void, Integer> {
        final ArrayList<SongListAdapterItem> page = new ArrayList<SongListAdapterItem>();

        public void onPreExecute() {

            DBAdapter.init(SearchActivity.this);

            if (!DBAdapter.getFinish_paging()) {
                LoadingPagination.starting();
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            // Advances the shared page index on the worker thread before the query, e.g. from 0 to
            // 1 for the first extra page.
            offset_pagination++;

            // Numbers rows after 50 per earlier page, so page 2 starts at 101.
            int i = offset_pagination * 50;


            List<SongData> songdata = DBAdapter.getAllSongData(offset_pagination);

            for (final SongData m : songdata) {

                i++;

                SongCode = m.getA();
                SongTitle = m.getC();
                SongSinger = m.getH();
                page.add(new SongListAdapterItem(i, SongCode, SongTitle, SongSinger));
            }


            return i;
        }

        /**
         * i is at least offset_pagination*50 here, so the indicator is finished and the adapter
         * notified even for an empty page.
         */
        public void onPostExecute(Integer i) {
            songlistAdapterItems.addAll(page);

            if (i != 0) {
                try {

                    LoadingPagination.finish();

                    searchAdapter.notifyDataSetChanged();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            }

        }

    }

}
