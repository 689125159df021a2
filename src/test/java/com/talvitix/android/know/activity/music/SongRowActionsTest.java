/*
 * Checks the per-row buttons of the song lists (order, order first and favourite) against the
 * machine's queue and the favourites table. last reads the tail of the machine's queue and
 * favourites reads the song codes stored for a user. The queue carries over between this class's
 * tests, so the assertions look only at its head or tail. The tests also cover the bind dialog of
 * an unbound row and an order that fails while the bind status is "Disconnect".
 */
package com.talvitix.android.know.activity.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.R;
import com.talvitix.android.know.database.model.SongData;
import com.talvitix.android.know.database.persistance.DBAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The actions of a song row: order, order first, add to favourites, and the bind they need. */
public class SongRowActionsTest extends MusicScreens {

    /** The last songs of the machine's queue (the stand-in keeps its queue across this class's tests). */
    static List<String> last(int count) {
        // For a queue [a, b, c], last(2) gives [b, c]; a count larger than the queue makes subList
        // throw.
        List<String> queue = AppTestSupport.ktv.queue();
        return queue.subList(queue.size() - count, queue.size());
    }

    static List<String> favourites(String user) throws Exception {
        AppTestSupport.settle(); // the screen's own tasks close the shared database after each use
        List<String> codes = new ArrayList<>();
        // Collects each favourite's code through getA; the user "" reads the favourites saved
        // while nobody is logged in.
        for (SongData s : DBAdapter.getFavoritsSong(user)) codes.add(s.getA());
        return codes;
    }

    @Test
    public void rowsOrderSongsOrderThemFirstAndKeepFavourites() throws Exception {
        // This class has no @Before, so this test binds the room itself.
        AppTestSupport.bindRoom(RuntimeEnvironment.getApplication());
        RankingListActivity ranking = open(RankingListActivity.class, new Intent().putExtra("rankingname", "Most popular"));
        ListView list = ranking.findViewById(R.id.classify_musiclist_data_lv);
        waitSongs(list, 50);

        tap(list, 0, R.id.singer_persional_listitem_left_rl);
        assertEquals("Song ordered", toast());
        // Rows 0 and 2 are appended in tap order, so the tail is 10028 then 10067.
        tap(list, 2, R.id.singer_persional_listitem_left_rl);
        assertEquals(Arrays.asList("10028", "10067"), last(2));
        tap(list, 1, R.id.singer_persional_listitem_prior_ll);
        assertEquals("Song moved to the top", toast());
        assertEquals("10052", AppTestSupport.ktv.queue().get(0));
        // Order-first on 10067, already queued, puts it ahead of 10052 while 10028 stays last.
        tap(list, 2, R.id.singer_persional_listitem_prior_ll);
        assertEquals(Arrays.asList("10067", "10052"), AppTestSupport.ktv.queue().subList(0, 2));
        assertEquals(Collections.singletonList("10028"), last(1));
        // After the two order-first taps, the machine has counted exactly one PRIORTY==> request.
        assertEquals(1, AppTestSupport.ktv.requests("PRIORTY==>"));

        tap(list, 1, R.id.singer_persional_listitem_like_ll);
        assertEquals("This song is added to favorites", toast());
        // A second favourite tap on the same song shows the "already added" toast and stores no
        // duplicate.
        tap(list, 1, R.id.singer_persional_listitem_like_ll);
        assertEquals("This song has been added to favorites", toast());
        assertEquals(Collections.singletonList("10052"), favourites(""));

        // Once logged in as user 42, favourites are saved under that id, so only 10039 is listed
        // for "42".
        AppTestSupport.prefs(ranking).edit().putString("statusLogin", "1").putString("idLoginUser", "42").commit();
        typeSearch((EditText) ranking.findViewById(R.id.classify_musiclist_title_et), "Silver");
        waitSongs(list, 7);
        tap(list, 0, R.id.singer_persional_listitem_like_ll);
        assertEquals(Collections.singletonList("10039"), favourites("42"));
    }

    @Test
    public void unboundRowAsksToBindAndOrdersOnceTheScanBindsTheRoom() throws Exception {
        // No room is bound in this test, so ordering opens the bind dialog.
        SearchActivity search = open(SearchActivity.class, new Intent());
        ListView list = search.findViewById(R.id.search_lv);
        typeSearch((EditText) search.findViewById(R.id.search_input_content_et), "Quiet");
        waitSongs(list, 4);

        tap(list, 0, R.id.singer_persional_listitem_left_rl);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bind room", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The scanned text is the room code and the host, separated by a newline.
        scanRoom(search, AppTestSupport.ROOM_CODE + "\n" + AppTestSupport.HOST);
        assertEquals("Room bound", toast());

        tap(list, 0, R.id.singer_persional_listitem_left_rl);
        assertEquals("Song ordered", toast());
        // After the bind, the same row orders its song, which goes to the end of the queue.
        assertEquals(Collections.singletonList("10008"), last(1));
    }

    /** A search result's favourite tap on a singer's page, and an order the room does not answer. */
    @Test
    public void singerSearchFavouriteAndUnansweredOrder() throws Exception {
        // The host and passcode are set, but the bind status is "Disconnect"; with these settings
        // the order below fails while a favourite still saves.
        AppTestSupport.prefs(RuntimeEnvironment.getApplication()).edit().putString("hostUDP", AppTestSupport.HOST)
                .putString("passcodeUDP", "00000000").putString("statusBind", "Disconnect").commit();
        SingerPersonalActivity singer = open(SingerPersonalActivity.class, new Intent().putExtra("singername", "Dewi Sari"));
        ListView list = singer.findViewById(R.id.singer_persional_data_lv);
        waitSongs(list, 2);
        typeSearch((EditText) singer.findViewById(R.id.singer_persional_title_et), "Pagi");
        // Waits until the filtered list shows and holds exactly one row before tapping it.
        AppTestSupport.waitUntil("search result", () -> list.getVisibility() == View.VISIBLE
                && songs(list).size() == 1, 20000);
        tap(list, 0, R.id.singer_persional_listitem_like_ll);
        assertEquals("This song is added to favorites", toast());
        assertEquals(Collections.singletonList("10074"), favourites(""));

        int queued = AppTestSupport.ktv.queue().size();
        tap(list, 0, R.id.singer_persional_listitem_left_rl);
        assertEquals("Ordering the song failed", toast());
        // The failed order leaves the machine's queue size unchanged.
        assertEquals(queued, AppTestSupport.ktv.queue().size());
    }
}
