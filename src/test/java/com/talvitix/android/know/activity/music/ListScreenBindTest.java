/*
 * Opens each of ten music screens through MusicScreens.open, with the extras that screen reads,
 * and binds the room from it. Prefs are cleared each time so the phone starts unbound. The bind is
 * asked for from the footer and confirmed, and then two codes are scanned: the room code alone
 * fails, and the code followed by the host succeeds, storing host, passcode, bind status and ads
 * flag. The second test scans another room's code: binding fails, no host is stored, and after 1.5
 * s the bind scanner is started again for a result.
 */
package com.talvitix.android.know.activity.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.BindActivity;
import com.talvitix.android.know.socket.UDPClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Binding the room by its QR code from each music screen: the scan's result comes back to that screen. */
public class ListScreenBindTest extends MusicScreens {

    /** Asks for the bind from the screen's footer (the playlist tab of an unbound phone) and confirms it. */
    private static void askToBind(Activity screen) {
        // With prefs cleared the footer belongs to an unbound phone, so clicking it asks for the
        // bind.
        screen.findViewById(R.id.main_foot_already_ll).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.dialog_bind_room_confirm), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void eachMusicScreenBindsTheRoomFromTheScannedCode() throws Exception {
        // Each row pairs a screen class with an intent carrying the extras that screen needs;
        // screens that need none get an empty intent.
        Object[][] screens = {
                {ClassifyMusicActivity.class, new Intent()},
                {ClassifyMusicListActivity.class, new Intent().putExtra("categorycode", "8").putExtra("categoryname", "Duet")},
                {LanguageActivity.class, new Intent()},
                {LanguageListActivity.class, new Intent().putExtra("languagecode", "2").putExtra("languagename", "Cantonese")},
                {RankingActivity.class, new Intent()},
                {RankingListActivity.class, new Intent().putExtra("rankingname", "New releases")},
                {SearchActivity.class, new Intent()},
                {SingerAreaActivity.class, new Intent()},
                {SingerActivity.class, new Intent().putExtra("areacode", "88").putExtra("areaname", "All Singers").putExtra("genre", "0")},
                {SingerPersonalActivity.class, new Intent().putExtra("singercode", "3001").putExtra("singername", "Dewi Sari")}};
        SharedPreferences prefs = AppTestSupport.prefs(RuntimeEnvironment.getApplication());
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<? extends Activity>) s[0], (Intent) s[1]);
            // The screen's name is used as the assertion message, so a failure shows which screen
            // broke.
            String name = screen.getLocalClassName();
            // Clearing after the screen opens removes the previous screen's binding, so this bind
            // starts from scratch.
            prefs.edit().clear().commit();
            askToBind(screen);
            // A code with no host line must fail.
            scanRoom(screen, AppTestSupport.ROOM_CODE);
            assertEquals(name, "Binding the room failed", toast());
            // Lets the delayed work after a failed bind run before the next scan.
            AppTestSupport.idle(1500);
            scanRoom(screen, AppTestSupport.ROOM_CODE + "\n" + AppTestSupport.HOST);
            assertEquals(name, "Room bound", toast());
            assertEquals(name, AppTestSupport.HOST, prefs.getString("hostUDP", ""));
            // The passcode is stored as the MD5 of the room code, not as the code itself.
            assertEquals(name, UDPClient.md5(AppTestSupport.ROOM_CODE), prefs.getString("passcodeUDP", ""));
            assertEquals(name, "Disconnect", prefs.getString("statusBind", ""));
            assertEquals(name, "1", prefs.getString("loadAdsAfterConnect", ""));
        }
    }

    @Test
    public void codeOfAnotherRoomDoesNotBindAndTheScannerReopens() throws Exception {
        SingerActivity screen = open(SingerActivity.class,
                new Intent().putExtra("areacode", "77").putExtra("areaname", "China").putExtra("genre", "0"));
        askToBind(screen);
        // Another room's code, even with the right host, must not bind.
        scanRoom(screen, "654321\n" + AppTestSupport.HOST);
        assertEquals("Binding the room failed", toast());
        assertNull(AppTestSupport.prefs(screen).getString("hostUDP", null));
        AppTestSupport.idle(1500);
        // The scanner is started again for a result, so the user can scan once more.
        assertEquals(BindActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
