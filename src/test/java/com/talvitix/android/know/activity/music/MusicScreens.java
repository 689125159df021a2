package com.talvitix.android.know.activity.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.speech.RecognizerIntent;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.zxing.integration.android.IntentIntegrator;
import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.JobTestBase;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.BindActivity;
import com.talvitix.android.know.adapter.music.SongListAdapterItem;
import com.talvitix.android.know.database.persistance.DBAdapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base of the music-screen tests: the stand-ins for each test class, the default catalogue for each test,
 * and what the tests do on a screen (open it, read its song list, search, page, pick from menus, bind).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MusicScreens extends JobTestBase {

    @Before
    public void defaultCatalogue() throws Exception {
        AppTestSupport.importCatalogue(RuntimeEnvironment.getApplication());
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the activity started last, opened with the intent it used. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /** The rows the list's song adapter holds (the load-more footer left out); none while it has no adapter. */
    static List<SongListAdapterItem> songs(ListView list) {
        List<SongListAdapterItem> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add((SongListAdapterItem) adapter.getItem(i));
        return rows;
    }

    static List<SongListAdapterItem> waitSongs(ListView list, int count) throws Exception {
        AppTestSupport.waitUntil(count + " songs", () -> songs(list).size() == count, 20000);
        return songs(list);
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (SongListAdapterItem s : songs(list)) titles.add(s.getTitle());
        return titles;
    }

    /** Scrolls to the load-more footer, lets the list come to rest there and waits for the page it loads. */
    static void scrollToEnd(AbsListView list) throws Exception {
        list.setSelection(list.getAdapter().getCount() - 1);
        AppTestSupport.idle(100);
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        assertTrue("page loaded", loaded.await(20, TimeUnit.SECONDS));
        AppTestSupport.idle(1);
    }

    /** Types the text and presses the keyboard's search key. */
    static void typeSearch(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Taps the microphone and hands the recogniser's words back to the screen. */
    static void speak(Activity screen, String words) {
        screen.findViewById(R.id.search_voice_search_iv).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals(100, asked.requestCode);
        ArrayList<String> results = new ArrayList<>();
        results.add(words);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
    }

    /** Opens the screen's popup menu from its anchor and picks the item. */
    static PopupMenu menu(Activity screen, int anchor, int item) {
        screen.findViewById(anchor).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(item, 0);
        return popup;
    }

    /** Picks a row of the single-choice dialog now showing; gives back its rows. */
    static CharSequence[] choose(int row) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] rows = shadowOf(dialog).getItems();
        shadowOf(dialog).clickOnItem(row);
        return rows;
    }

    /** Adds songs "Echo Song n" (English, R&B, least popular) to the catalogue, as a larger machine catalogue would. */
    static void extraSongs(int count) {
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= count; i++) rows.append(20000 + i).append("\t0\tEcho Song ").append(i).append("\t0\t3\t14\t0\tEcho Band\tES\t1\t0\n");
        DBAdapter.ImportSONGSinger(new BufferedReader(new StringReader(rows.toString())));
    }

    /** Taps a view of the list's row. */
    static void tap(ListView list, int row, int view) {
        list.getAdapter().getView(row, null, list).findViewById(view).performClick();
    }

    /** Answers the scan the screen started with the text of a room's QR code. */
    static void scanRoom(Activity screen, String qr) {
        AppTestSupport.idle(1);
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BindActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
    }

    /** Waits for the first page, loads the next and gives back all rows. */
    static List<SongListAdapterItem> twoPages(ListView list, int all) throws Exception {
        waitSongs(list, 50);
        scrollToEnd(list);
        return waitSongs(list, all);
    }

    /** Searches from the screen's field and gives back the titles found. */
    static List<String> search(Activity screen, int field, ListView list, String keyword, int found) throws Exception {
        typeSearch((EditText) screen.findViewById(field), keyword);
        return titlesAfter(list, found);
    }

    /** The list's titles once it holds that many songs. */
    static List<String> titlesAfter(ListView list, int count) throws Exception {
        AppTestSupport.waitUntil(count + " songs", () -> titles(list).size() == count, 20000);
        return titles(list);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
