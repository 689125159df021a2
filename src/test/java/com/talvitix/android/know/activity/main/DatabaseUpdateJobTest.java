package com.talvitix.android.know.activity.main;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.talvitix.android.know.JobTestBase;
import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.R;
import com.talvitix.android.know.database.persistance.DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Update the song database over FTP from the machine, from the left menu. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateJobTest extends JobTestBase {

    /**
     * Each test starts from the default catalogue of 74 songs, imported into the fresh database
     * that JobTestBase prepared.
     */
    @Before
    public void defaultCatalogue() throws Exception {
        AppTestSupport.importCatalogue(RuntimeEnvironment.getApplication());
    }

    /** Clicks the menu row and confirms the dialog; returns the toast that ends the update. */
    private static String update(MainActivity main) throws Exception {
        main.findViewById(R.id.setting_database_rl).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success toast has the new song count appended, such as the success text then 75, so
        // it is matched by prefix. The failure toast is matched whole.
        String[] endings = {main.getString(R.string.update_music_library_success),
                main.getString(R.string.update_music_library_failed)};
        AppTestSupport.waitUntil("update ends", () -> {
            String t = ShadowToast.getTextOfLatestToast();
            return t != null && (t.startsWith(endings[0]) || t.equals(endings[1]));
        }, 60000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void menuRowDownloadsAndImportsTheMachinesCatalogue() throws Exception {
        // 74 songs come from the default catalogue, and the update must leave the machine's 75.
        assertEquals(74, DBAdapter.getSongDataCountAll());
        AppTestSupport.wifi(RuntimeEnvironment.getApplication(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(main.getString(R.string.update_music_library_success) + "75", update(main));
        assertEquals(75, DBAdapter.getSongDataCountAll());
        // DateDB holds today's date as MM/dd/yyyy. The label shows the last_update text, a space,
        // then that date.
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        assertEquals(today, AppTestSupport.prefs(main).getString("DateDB", ""));
        assertEquals(main.getString(R.string.last_update) + " " + today,
                ((TextView) main.findViewById(R.id.music_musicdb_update_date)).getText().toString());
    }

    @Test
    public void updateNeedsWifiAndFailsWithoutTheMachinesFtp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before wifi() has been called, the click gives only the wifi_off toast.
        main.findViewById(R.id.setting_database_rl).performClick();
        assertEquals(main.getString(R.string.wifi_off), ShadowToast.getTextOfLatestToast());

        AppTestSupport.wifi(main, true);
        AppTestSupport.ktv.stop();
        try {
            assertEquals(main.getString(R.string.update_music_library_failed), update(main));
        } finally {
            AppTestSupport.ktv.start();
        }
        // A failed update keeps the 74 default songs and writes no DateDB.
        assertEquals(74, DBAdapter.getSongDataCountAll());
        assertEquals("", AppTestSupport.prefs(main).getString("DateDB", ""));
    }
}
