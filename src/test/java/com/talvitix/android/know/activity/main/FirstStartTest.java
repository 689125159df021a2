/*
 * Stores a host, starts SplashActivity and idles past its delay. It then checks that the splash
 * started MainActivity, is finishing, has emptied the host and has set the bind status to the
 * bind-room label. MainActivity is built from that same intent, and the test polls until the
 * shared DBAdapter helper exists and the news date pref is filled. After settling the background
 * work, it checks the song count, the whitelist and the two update-date labels.
 */
package com.talvitix.android.know.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talvitix.android.know.JobTestBase;
import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.R;
import com.talvitix.android.know.database.persistance.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** First start: the splash resets the prefs and opens the main screen, which fills the database and its labels. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest extends JobTestBase {

    @Test
    public void splashOpensMainScreenWhichImportsCatalogueAndWhitelist() throws Exception {
        // A non-empty host before start lets the test prove that the splash resets it to an empty
        // string.
        AppTestSupport.prefs(RuntimeEnvironment.getApplication()).edit().putString("hostUDP", "10.0.0.9").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1100 ms lets the splash's delayed start of the main screen run.
        AppTestSupport.idle(1100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("", AppTestSupport.prefs(splash).getString("hostUDP", null));
        assertEquals(splash.getString(R.string.setting_bingroom), AppTestSupport.prefs(splash).getString("statusBind", null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // DBAdapter's static DBHelper field is read by reflection; a non-null value is the test's
        // sign that the database has been opened.
        AppTestSupport.waitUntil("database opened", () -> ReflectionHelpers.getStaticField(DBAdapter.class, "DBHelper") != null, 30000);
        AppTestSupport.waitUntil("news date", () -> !AppTestSupport.prefs(main).getString("last_dateDB", "").isEmpty(), 30000);
        AppTestSupport.settle(); // the import and the whitelist download close the shared database after each step
        // More than 50 songs shows the catalogue import ran; the exact count is not pinned.
        assertTrue(DBAdapter.getSongDataCountAll() > 50);
        assertTrue(DBAdapter.getMacAddr());
        // Exactly three whitelist entries come from the whitelist download.
        assertEquals(3, DBAdapter.getAll_Mac_Addr_Whitelist().size());
        String lastUpdate = main.getString(R.string.last_update);
        assertEquals(lastUpdate + " 2024-05-20", ((TextView) main.findViewById(R.id.music_broadcast_update_date)).getText().toString());
        // "-" follows the label when no music database update date has been stored.
        assertEquals(lastUpdate + " -", ((TextView) main.findViewById(R.id.music_musicdb_update_date)).getText().toString());
    }
}
