/*
 * Covers screens reached from MainActivity. Help and news show pages from the local web service in
 * WebViews. The about screen shows the version and runs the app update through two alert dialogs,
 * with the "ProgressDownloadAPK" pref marking the download state. Five taps on a hidden button
 * open the whitelist list, which is then filtered by search. open clicks a view, checks which
 * activity was started and builds it from that intent; tap sends a real down/up touch pair so the
 * ListView's own click handling runs; loaded reads the URL a WebView last loaded.
 */
package com.talvitix.android.know.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitix.android.know.JobTestBase;
import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.R;
import com.talvitix.android.know.adapter.news.FeedItem;
import com.talvitix.android.know.database.persistance.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Help, News, About (version, update, install offer) and the hidden whitelist viewer. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensJobTest extends JobTestBase {

    /**
     * Base URL that every loaded page is compared against.
     */
    private static final String WS = "http://127.0.0.1:8080";

    /** Clicks a view of the main screen and opens the screen it starts, with that intent. */
    private static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        // Clearing earlier starts makes the next read return the activity started by this click,
        // not one left over from setup.
        shadowOf(from).clearNextStartedActivities();
        from.findViewById(view).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void tap(ListView list, View row) {
        // getLeft and getTop are relative to the list, so this is the row's centre in the list's
        // own coordinates; for example, a row at top 100 with height 60 gives y = 130.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP follows the DOWN 50 ms later at the same point, which the list treats as a tap,
        // not a long press or a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the list's posted click handling run before the caller looks for a started
        // activity.
        AppTestSupport.idle(500);
    }

    private static String loaded(Activity a, int webView) {
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void helpAndNewsShowTheWebServicesPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WS + "/help/", loaded(open(main, R.id.setting_help_rl, HelpActivity.class), R.id.main_help_wv));

        NewsActivity news = open(main, R.id.music_broadcast_ll, NewsActivity.class);
        ListView list = news.findViewById(R.id.news_list_data_lv);
        // The adapter is set only after the news loads, so the test polls until it exists and four
        // rows are laid out.
        AppTestSupport.waitUntil("news list", () -> list.getAdapter() != null && list.getChildCount() == 4, 30000);
        assertEquals("Remote control app 1.1", ((FeedItem) list.getItemAtPosition(0)).getTitle());
        // Tapping the fourth row must start nothing, while the first row opens its detail page.
        tap(list, list.getChildAt(3));
        assertNull(shadowOf(news).getNextStartedActivity());
        tap(list, list.getChildAt(0));
        Intent detail = shadowOf(news).getNextStartedActivity();
        // The idnews extra is the id that ends up in the detail page's query string.
        assertEquals("3", detail.getStringExtra("idnews"));
        NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        assertEquals(WS + "/news/index.php?id=3", loaded(page, R.id.main_news_wv));
    }

    @Test
    public void aboutShowsTheVersionAndTheUpdateIsDownloadedAndOfferedForInstall() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AboutUsActivity about = open(main, R.id.setting_aboutour_rl, AboutUsActivity.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_versions_tv)).getText().toString());

        about.findViewById(R.id.about_updata_btn).performClick();
        AppTestSupport.waitUntil("update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000);
        // Confirming the offer starts the APK download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs the tasks already posted without moving the clock forward.
        AppTestSupport.idle(0);
        // "1" in this pref marks the download as finished, which is what raises the install dialog
        // read next.
        AppTestSupport.waitUntil("APK downloaded", () -> "1".equals(AppTestSupport.prefs(about)
                .getString("ProgressDownloadAPK", "")), 30000);
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(about.getString(R.string.know_update_install_title), shadowOf(install).getTitle().toString());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(0);
        Intent installer = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The APK is saved under external storage; a non-zero length shows bytes were actually
        // written.
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "talvitix/know/K-Now!.apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void updateWaitsForARunningDownloadAndReturningOffersTheReadyApk() throws Exception {
        // "0" makes the about screen behave as if a download is already running.
        AppTestSupport.prefs(RuntimeEnvironment.getApplication()).edit().putString("ProgressDownloadAPK", "0").commit();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.about_updata_btn).performClick();
        assertEquals(about.getString(R.string.dialog_know_update_downloading_apk), ShadowToast.getTextOfLatestToast());
        // While a download runs, the update button only toasts and opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Once the pref reads "1", a newly started about screen offers the install on its own,
        // without the update button being pressed.
        AppTestSupport.prefs(about).edit().putString("ProgressDownloadAPK", "1").commit();
        AboutUsActivity back = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(back.getString(R.string.know_update_install_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void fiveTapsOpenTheWhitelistWhichItsSearchFilters() throws Exception {
        // With this pref set, starting the main screen runs the whitelist download that the checks
        // below rely on.
        AppTestSupport.prefs(RuntimeEnvironment.getApplication()).edit().putString("statusLoadUpdate", "1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle(); // the whitelist download: the shared database is read once it has closed it
        assertTrue(DBAdapter.getMacAddr());
        AboutUsActivity about = open(main, R.id.setting_aboutour_rl, AboutUsActivity.class);
        View secret = about.findViewById(R.id.btnSecretWhitelist);
        // Four taps must start nothing; the fifth tap, made inside open, opens the whitelist.
        for (int i = 0; i < 4; i++) secret.performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        MacAddressActivity macs = open(about, R.id.btnSecretWhitelist, MacAddressActivity.class);
        assertEquals("Mac Addr Whitelist", ((TextView) macs.findViewById(R.id.about_title_text_tv)).getText().toString());
        ListView list = macs.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());

        String first = (String) list.getAdapter().getItem(0);
        // The search term is the first entry's first two characters, so at least that entry always
        // matches.
        String part = first.substring(0, 2);
        int matching = 0;
        // The expected count is worked out case-insensitively over all three entries, so it holds
        // whatever the entries are.
        for (int i = 0; i < 3; i++) if (((String) list.getAdapter().getItem(i)).toLowerCase().contains(part.toLowerCase())) matching++;
        EditText search = macs.findViewById(R.id.search_input_content_et);
        search.setText(part);
        // The filter is triggered through the editor's search action, not by the text change
        // alone.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(matching, list.getAdapter().getCount());
        assertEquals(first, list.getAdapter().getItem(0));
        search.setText("no such entry");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, list.getAdapter().getCount());
        // The clean icon brings back all three entries.
        macs.findViewById(R.id.search_clean_iv).performClick();
        assertEquals(3, list.getAdapter().getCount());
    }
}
