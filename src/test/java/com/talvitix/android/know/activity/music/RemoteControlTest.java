/*
 * Drives the remote-control footer of the music screens and checks what reaches the machine behind
 * AppTestSupport.ktv. The COMMANDS table drives walk, which opens a panel by its tab and hands
 * each row of that panel to command. command compares the machine's request count for one command
 * string before and after a tap, then checks the toast. The playlist tests order songs from the
 * ranking list, skip songs with the control panel, then read the playlist panel. That panel's
 * lists and labels fill later, so the tests poll with waitUntil rather than assert at once.
 */
package com.talvitix.android.know.activity.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.R;
import com.talvitix.android.know.database.persistance.DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The remote-control footer of the music screens: control panel, mood panel and playlist panel. */
public class RemoteControlTest extends MusicScreens {

    /** The footer's commands: the panel holding the view (0 for the mixer popup), the view, what it sends, its toast. */
    private static final Object[][] COMMANDS = {
            {R.id.control_rl, R.id.rl_voice_up, "VOL+", R.string.control_volumeplus_success},
            {R.id.control_rl, R.id.rl_voice_down, "VOL-", R.string.control_volumeminus_success},
            {R.id.control_rl, R.id.contorl_pause1_ll, "ZT", R.string.control_play_pause_success},
            {R.id.control_rl, R.id.contorl_reverse_ll, "V5_SEEK_BACK", R.string.control_reserve_success},
            {R.id.control_rl, R.id.contorl_forward_ll, "V5_SEEK_FORWD", R.string.control_forward_success},
            {R.id.control_rl, R.id.contorl_cutsong_ll, "NEXT==>", R.string.control_next_success},
            {R.id.control_rl, R.id.contorl_mute_ll, "V5_SOUND_S_MUTE", R.string.control_mute_success},
            {R.id.control_rl, R.id.contorl_repeat_ll, "REPEAT", R.string.control_replay_success},
            {R.id.control_rl, R.id.contorl_yc_ll, "YC", R.string.control_accompany_original_success},
            {R.id.control_rl, R.id.contorl_yc_ll, "BC", R.string.control_accompany_original_success},
            {0, R.id.rl_music_up, "MUSIC+", R.string.control_musicplus_success},
            {0, R.id.rl_music_down, "MUSIC-", R.string.control_musicminus_success},
            {0, R.id.rl_micro_voice_up, "MIC+", R.string.control_micplus_success},
            {0, R.id.rl_micro_voice_down, "MIC-", R.string.control_micminus_success},
            {0, R.id.btn_tone1, "V5_KEY_SUB", R.string.control_keytone1_success},
            {0, R.id.btn_tone2, "V5_KEY_ZERO", R.string.control_keytone2_success},
            {0, R.id.btn_tone3, "V5_KEY_ADD", R.string.control_keytone3_success},
            {R.id.atmosphere_rl, R.id.atmosphere_clap_ll, "GZ", R.string.atmosphere_clap_success},
            {R.id.atmosphere_rl, R.id.atmosphere_whistle_ll, "KS", R.string.atmosphere_whistle_success},
            {R.id.atmosphere_rl, R.id.atmosphere_cheer_ll, "HH", R.string.atmosphere_like_success},
            {R.id.atmosphere_rl, R.id.atmosphere_uncheer_ll, "DC", R.string.atmosphere_dislike_success},
            {R.id.atmosphere_rl, R.id.lamp_soft_ll, "NET_RH", R.string.get_server_success},
            {R.id.atmosphere_rl, R.id.lamp_light_ll, "NET_ML", R.string.get_server_success},
            {R.id.atmosphere_rl, R.id.lamp_action_ll, "NET_DG", R.string.get_server_success},
            {R.id.atmosphere_rl, R.id.lamp_emotion_ll, "NET_RQ", R.string.get_server_success},
            {R.id.atmosphere_rl, R.id.ll_call_servic, "SERVICE_ON", R.string.get_server_success},
            {R.id.atmosphere_rl, R.id.ll_call_servic, "SERVICE_OFF", R.string.get_server_success}};

    /**
     * Binds the room on the application before every test, so the taps in each test go to the
     * bound machine.
     */
    @Before
    public void boundRoom() {
        AppTestSupport.bindRoom(RuntimeEnvironment.getApplication());
    }

    /** Taps the view and checks that its command reached the machine and its toast shows. */
    private static void command(View view, String sent, int toast) {
        // Counts by command string rather than in total, so the check holds however often earlier
        // taps sent the same command; for example, 3 earlier "VOL+" requests make 4 the expected
        // count.
        int before = AppTestSupport.ktv.requests(sent);
        view.performClick();
        // The command string is the assertion message, so a failure names the command that did not
        // arrive.
        assertEquals(sent, before + 1, AppTestSupport.ktv.requests(sent));
        // Resolves the toast's string resource through the view's context and compares it with the
        // text toast() returns.
        assertEquals(sent, view.getContext().getString(toast), toast());
    }

    /** Opens the footer panel with its tab and sends each command of the panel (or of the open mixer popup). */
    private static View walk(Activity screen, int tab, int panel, PopupWindow mixer) {
        // Tab 0 means there is nothing to tap: the mixer popup is already open and is walked as it
        // is.
        if (tab != 0) screen.findViewById(tab).performClick();
        // Panel 0 selects the popup's content view, matching the rows whose first column is 0; for
        // any other panel the mixer argument is not read and may be null.
        View shown = panel == 0 ? mixer.getContentView() : screen.findViewById(panel);
        // The panel must be shown before any of its views is tapped.
        assertEquals(View.VISIBLE, shown.getVisibility());
        // Rows are visited in table order and filtered by panel id, so the two rows on
        // contorl_yc_ll expect "YC" on the first tap and "BC" on the second, and ll_call_servic
        // expects SERVICE_ON then SERVICE_OFF; reordering those rows breaks the test.
        for (Object[] c : COMMANDS)
            if ((Integer) c[0] == panel) command(shown.findViewById((Integer) c[1]), (String) c[2], (Integer) c[3]);
        // Returned so the caller can check that the panel hides again after its back button.
        return shown;
    }

    @Test
    public void controlPanelCommandsReachTheMachine() throws Exception {
        LanguageActivity screen = open(LanguageActivity.class, new Intent());
        // Walks every control-panel row; mixer is null because the panel id is not 0.
        View panel = walk(screen, R.id.main_foot_control_ll, R.id.control_rl, null);
        View mixerButton = screen.findViewById(R.id.rl_button_mixer);
        mixerButton.performClick();
        // The popup opened by the mixer button is the latest popup window the application's shadow
        // recorded.
        PopupWindow mixer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(mixer.isShowing());
        // While the popup shows, the button's background is created from the pressed mixer
        // drawable.
        assertEquals(R.drawable.img_control_mixer_pressed, shadowOf(mixerButton.getBackground()).getCreatedFromResId());
        // Tab 0 and panel 0 walk the mixer rows inside the open popup.
        walk(screen, 0, 0, mixer);
        // A second tap on the same button closes the popup.
        mixerButton.performClick();
        assertFalse(mixer.isShowing());
        // The title's back control hides the panel as INVISIBLE rather than GONE.
        screen.findViewById(R.id.control_title_back_ll).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void moodPanelSendsMoodsLampsServiceCallsAndTextToTheTv() throws Exception {
        // Starts with isService at "false"; the walk taps ll_call_servic twice (SERVICE_ON, then
        // SERVICE_OFF), and the assertion after the walk checks that the pair leaves the flag
        // where it began.
        AppTestSupport.prefs(RuntimeEnvironment.getApplication()).edit().putString("isService", "false").commit();
        SingerAreaActivity screen = open(SingerAreaActivity.class, new Intent());
        View panel = walk(screen, R.id.main_foot_atmosphere_ll, R.id.atmosphere_rl, null);
        assertEquals("false", AppTestSupport.prefs(screen).getString("isService", ""));

        screen.findViewById(R.id.ll_send_text_to_tv).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with the field still empty must give the prompt toast instead of sending.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(1);
        assertEquals("Please enter a message", toast());
        screen.findViewById(R.id.ll_send_text_to_tv).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Happy birthday, Amy!");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(1);
        assertEquals("Message sent to the TV", toast());
        // The text reaches the TV asynchronously, so the test polls the machine's last TV text for
        // up to 10 seconds.
        AppTestSupport.waitUntil("text on the TV", () -> "Happy birthday, Amy!".equals(AppTestSupport.ktv.lastTvText()), 10000);

        // The mood panel's own back control hides it as INVISIBLE.
        screen.findViewById(R.id.atmosphere_title_back_ll).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void playlistPanelShowsNowPlayingTheOrderedAndThePlayedSongs() throws Exception {
        RankingListActivity screen = open(RankingListActivity.class, new Intent().putExtra("rankingname", "Most popular"));
        ListView songs = screen.findViewById(R.id.classify_musiclist_data_lv);
        // Waits for the first page of 50 rows before any tap.
        waitSongs(songs, 50);
        // The played count before the test, so the later counts are checked relative to it (played
        // + 1).
        int played = AppTestSupport.ktv.played().size();
        // Orders the first five rows; the two skips that follow leave 10052 playing and three
        // songs ordered.
        for (int row = 0; row < 5; row++) tap(songs, row, R.id.singer_persional_listitem_left_rl);
        screen.findViewById(R.id.main_foot_control_ll).performClick();
        screen.findViewById(R.id.contorl_cutsong_ll).performClick();
        screen.findViewById(R.id.contorl_cutsong_ll).performClick();
        assertEquals("10052", AppTestSupport.ktv.playing());

        // The playlist tab shows point_rl with the now-playing block and the ordered list.
        screen.findViewById(R.id.main_foot_already_ll).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.point_rl).getVisibility());
        TextView title = screen.findViewById(R.id.view_play_now_music_name_tv);
        ProgressBar progress = screen.findViewById(R.id.playing_ProgressBar);
        AppTestSupport.waitUntil("now playing", () -> title.getText().toString().equals("Summer Window"), 20000);
        assertEquals("Amy Stone", ((TextView) screen.findViewById(R.id.view_play_now_music_property_tv)).getText().toString());
        assertEquals("04:00", ((TextView) screen.findViewById(R.id.view_play_now_timer)).getText().toString());
        // The progress bar must have advanced to at least 2 once the song's title shows.
        assertTrue(progress.getProgress() >= 2);

        ListView queue = screen.findViewById(R.id.listPlaylist);
        TextView ordered = screen.findViewById(R.id.point_count_playlist);
        // Waits for exactly three rows, then checks their order and the count label.
        AppTestSupport.waitUntil("ordered songs", () -> titles(queue).size() == 3, 20000);
        assertEquals(Arrays.asList("海边的风", "Golden Song", "Don't Stop Singing"), titles(queue));
        assertEquals("3", ordered.getText().toString());
        TextView playedCount = screen.findViewById(R.id.point_count_recent);
        AppTestSupport.waitUntil("played count", () -> playedCount.getText().toString().equals(String.valueOf(played + 1)), 20000);

        // Order-first on row 2 moves "Don't Stop Singing" to the top: [海边的风, Golden Song, Don't
        // Stop Singing] becomes [Don't Stop Singing, 海边的风, Golden Song].
        tap(queue, 2, R.id.already_listitem_prior_ll);
        assertEquals("Song moved to the top", toast());
        AppTestSupport.waitUntil("reordered", () -> titles(queue).equals(Arrays.asList("Don't Stop Singing", "海边的风", "Golden Song")), 20000);
        // Deleting row 1 removes 海边的风, leaving two rows, and the machine's queue then holds codes
        // 10006 and 10057.
        tap(queue, 1, R.id.already_listitem_delete_ll);
        assertEquals("Song removed from the playlist", toast());
        AppTestSupport.waitUntil("deleted", () -> titles(queue).equals(Arrays.asList("Don't Stop Singing", "Golden Song")), 20000);
        assertEquals("2", ordered.getText().toString());
        assertEquals(Arrays.asList("10006", "10057"), AppTestSupport.ktv.queue());
        tap(queue, 0, R.id.already_listitem_like_ll);
        assertEquals("Added to favourites", toast());
        // The shuffle control is checked like a footer command: one more V5_YD_LIST_DL request and
        // its toast.
        command(screen.findViewById(R.id.point_shuffle_ll), "V5_YD_LIST_DL", R.string.control_shufle_success);

        // The recent tab reuses the same ListView, now filled with the played songs, played + 1
        // rows with Quiet Garden first.
        screen.findViewById(R.id.point_recentlist_ll).performClick();
        AppTestSupport.waitUntil("played songs", () -> titles(queue).size() == played + 1, 20000);
        assertEquals("Quiet Garden", titles(queue).get(0));
        assertEquals(String.valueOf(played + 1), playedCount.getText().toString());

        // Back hides the playlist panel as INVISIBLE.
        screen.onBackPressed();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.point_rl).getVisibility());
    }

    @Test
    public void playlistPanelShowsNoEarlierReplyForARequestTheMachineMisses() throws Exception {
        RankingListActivity screen = open(RankingListActivity.class, new Intent().putExtra("rankingname", "Most popular"));
        ListView songs = screen.findViewById(R.id.classify_musiclist_data_lv);
        waitSongs(songs, 50);
        // Orders two songs and skips once, so one song plays and the rest remain queued.
        for (int row = 0; row < 2; row++) tap(songs, row, R.id.singer_persional_listitem_left_rl);
        screen.findViewById(R.id.main_foot_control_ll).performClick();
        screen.findViewById(R.id.contorl_cutsong_ll).performClick();
        AppTestSupport.settle();
        // Looks up the playing code's title in the database, so the test does not depend on which
        // song the skip lands on.
        String playing = DBAdapter.getSearchTitleNameSong(AppTestSupport.ktv.playing());

        // the machine misses the progress and the ordered-songs requests, retries included
        AppTestSupport.ktv.ignore("GET_MOVIE_PROGRESS", "GET_VODLIST");
        screen.findViewById(R.id.main_foot_already_ll).performClick();
        TextView title = screen.findViewById(R.id.view_play_now_music_name_tv);
        AppTestSupport.waitUntil("now playing", () -> title.getText().toString().equals(playing), 20000);
        // no progress shows, not the song length's reply read as the progress
        assertEquals(0, ((ProgressBar) screen.findViewById(R.id.playing_ProgressBar)).getProgress());
        // Lets the unanswered requests and their retries run out before the machine answers again.
        AppTestSupport.settle();

        // once the machine answers again, the ordered songs load
        AppTestSupport.ktv.ignore();
        screen.findViewById(R.id.point_playlist_ll).performClick();
        ListView queue = screen.findViewById(R.id.listPlaylist);
        // The expected row count comes from the machine's own queue, whatever the earlier steps
        // left in it.
        int ordered = AppTestSupport.ktv.queue().size();
        AppTestSupport.waitUntil("ordered songs", () -> titles(queue).size() == ordered, 20000);
        // The count label must agree with the loaded rows.
        assertEquals(String.valueOf(ordered), ((TextView) screen.findViewById(R.id.point_count_playlist)).getText().toString());
        while (!AppTestSupport.ktv.queue().isEmpty()) screen.findViewById(R.id.contorl_cutsong_ll).performClick();
    }
}
