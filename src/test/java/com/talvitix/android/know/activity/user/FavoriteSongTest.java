/*
 * Drives FavoriteSongActivity under Robolectric against the imported catalogue and the test web
 * and KTV services from AppTestSupport. Favourites stored under an empty user id belong to a
 * guest. Once an account is registered, opening the screen asks whether to merge them, and the
 * answer decides whether the guest rows move to the user. The cloud count and the list load in the
 * background, so checks wait with waitUntil or settle before reading them or stopping the web
 * service. Row buttons order, prioritise or remove a song, and the tests check each through its
 * toast and the KTV queue.
 */
package com.talvitix.android.know.activity.user;

import static com.talvitix.android.know.AppTestSupport.row;
import static com.talvitix.android.know.AppTestSupport.rows;
import static com.talvitix.android.know.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.JobTestBase;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.BindActivity;
import com.talvitix.android.know.adapter.music.SongListAdapterItem;
import com.talvitix.android.know.database.persistance.DBAdapter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My favourites: the list, merging a guest's favourites, the cloud count and upload, order and remove. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteSongTest extends JobTestBase {

    /**
     * Set before each test; open builds every activity from it.
     */
    Application app;

    /**
     * Runs before each test so that the song codes inserted below exist in the song tables the
     * list is built from.
     */
    @Before
    public void catalogue() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.importCatalogue(app);
    }

    @Test
    public void mergeListUploadOrderAndRemoveFavourites() throws Exception {
        // Two favourites under the empty user id are the guest's, which the merge dialog offers to
        // move to the account registered next.
        DBAdapter.InsertFavoritsSong("", "10001");
        DBAdapter.InsertFavoritsSong("", "10002");
        // The returned user id is what countAsked and the web service's favourites are filtered
        // by.
        String uid = AppTestSupport.register("Cai", "cai@know.example", "secret12");
        // With a room bound, the order and priority buttons reach the KTV queue; the second test
        // shows that an unbound screen offers the bind scan instead.
        AppTestSupport.bindRoom(app);
        FavoriteSongActivity fav = open();
        // The dialog is found by its message, which is the merge prompt with " ?" appended.
        AlertDialog merge = AppTestSupport.dialog(fav.getString(R.string.myfavorit_confirm_merging_favorites) + " ?");
        merge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
        assertTrue(ShadowToast.showedToast(fav.getString(R.string.myfavorit_merging_success)));
        // Waits for pending background work, so the guest count read next already reflects the
        // merge.
        AppTestSupport.settle();
        // No guest rows remain, so the merge moved both rows rather than copying them.
        assertEquals(0, (int) DBAdapter.getCountFavoritsSong(""));
        ListView list = fav.findViewById(R.id.recordlist_lv);
        // The cloud count arrives from the web service in the background and is 0 because nothing
        // has been uploaded yet; the label joins the cloud prefix, the number and the songs
        // suffix.
        AppTestSupport.waitUntil("the cloud count", () -> text(fav.findViewById(R.id.mylove_music_num_total_tv))
                .equals(fav.getString(R.string.favorite_cloud) + "0" + fav.getString(R.string.favorite_songs)), 20000);
        assertEquals(2, rows(list));
        assertEquals(fav.getString(R.string.favorite_local) + "2" + fav.getString(R.string.favorite_songs),
                text(fav.findViewById(R.id.mylove_music_num_local_tv)));

        // Requests counted before the click let the loop below notice the new count request that
        // the upload makes.
        long asked = countAsked(uid);
        fav.findViewById(R.id.mylove_synchor_tv).performClick();
        // the upload asks the cloud count itself: the screen's thread runs nothing until it has
        for (int i = 0; i < 200 && countAsked(uid) == asked; i++) Thread.sleep(50);
        assertTrue(countAsked(uid) > asked);
        AppTestSupport.waitUntil("the upload", () -> ShadowToast.showedToast(fav.getString(R.string.success_sync_favorits)), 20000);
        // The service holds both codes in the order they were inserted.
        assertEquals(Arrays.asList("10001", "10002"), AppTestSupport.web.favourites(uid));
        assertEquals(fav.getString(R.string.favorite_cloud) + "2" + fav.getString(R.string.favorite_songs),
                text(fav.findViewById(R.id.mylove_music_num_total_tv)));

        // Codes are read before any click, because the removal below changes what each position
        // holds.
        String first = code(list, 0), second = code(list, 1);
        // Row 0 is ordered first, then row 1 is given priority, so the queue holds the second code
        // ahead of the first.
        row(list, 0).findViewById(R.id.singer_persional_listitem_left_rl).performClick();
        assertTrue(ShadowToast.showedToast(fav.getString(R.string.control_order_song_success)));
        row(list, 1).findViewById(R.id.singer_persional_listitem_prior_ll).performClick();
        assertTrue(ShadowToast.showedToast(fav.getString(R.string.control_priority_song_success)));
        assertEquals(Arrays.asList(second, first), AppTestSupport.ktv.queue());

        // The like button on a favourite removes it. The local label drops from 2 to 1 at once,
        // but the list is rebuilt later, hence the wait below.
        row(list, 0).findViewById(R.id.singer_persional_listitem_like_ll).performClick();
        assertTrue(ShadowToast.showedToast(fav.getString(R.string.control_remove_song_success)));
        assertEquals("Local 1 Songs", text(fav.findViewById(R.id.mylove_music_num_local_tv)));
        AppTestSupport.waitUntil("the list without it", () -> rows(list) == 1, 20000);
        // With the first row gone, the second code now sits at position 0.
        assertEquals(second, code(list, 0));
    }

    @Test
    public void removedListStillOffersTheBindScanAndAFailedUploadSaysSo() throws Exception {
        String uid = AppTestSupport.register("Dee", "dee@know.example", "secret12");
        // These favourites are stored under the user's own id, so no merge dialog appears, and no
        // room is bound.
        DBAdapter.InsertFavoritsSong(uid, "10003");
        DBAdapter.InsertFavoritsSong(uid, "10004");
        FavoriteSongActivity fav = open();
        ListView list = fav.findViewById(R.id.recordlist_lv);
        AppTestSupport.waitUntil("the list", () -> rows(list) == 2, 20000);
        row(list, 0).findViewById(R.id.singer_persional_listitem_like_ll).performClick();
        // The rebuilt list has one row, and the order below is clicked on that rebuilt row.
        AppTestSupport.waitUntil("the list rebuilt", () -> rows(list) == 1, 20000);
        // not bound to a room: ordering from the rebuilt list offers the QR bind
        row(list, 0).findViewById(R.id.singer_persional_listitem_left_rl).performClick();
        // Accepting the bind prompt starts BindActivity for a result, which the shadow returns as
        // the next started activity.
        AppTestSupport.dialog(fav.getString(R.string.dialog_bind_room_confirm)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
        Intent scan = shadowOf(fav).getNextStartedActivityForResult().intent;
        assertEquals(BindActivity.class.getName(), scan.getComponent().getClassName());

        AppTestSupport.settle(); // the screen's cloud count has its answer before the service goes
        // Stopping the web service makes the upload fail; the finally block restarts it even if
        // the wait times out, so later tests find the service running.
        AppTestSupport.web.stop();
        try {
            fav.findViewById(R.id.mylove_synchor_tv).performClick();
            AppTestSupport.waitUntil("the failure", () -> ShadowToast.showedToast(fav.getString(R.string.failed_sync_favorits)), 20000);
        } finally {
            AppTestSupport.web.start();
        }
        // After the failed upload, the cloud label shows the zero-songs string and not a count.
        assertEquals(fav.getString(R.string.favorite_cloud_0_songs), text(fav.findViewById(R.id.mylove_music_num_total_tv)));
    }

    @Test
    public void guestSeesOnlyLocalFavouritesAndAUserMayKeepThemApart() throws Exception {
        // No account is registered, so the screen runs as a guest showing only rows under the
        // empty id.
        DBAdapter.InsertFavoritsSong("", "10005");
        FavoriteSongActivity guest = open();
        ListView list = guest.findViewById(R.id.recordlist_lv);
        AppTestSupport.waitUntil("the guest's list", () -> rows(list) == 1, 20000);
        // A guest has no cloud count: the label shows the not-synced string and the upload button
        // is GONE.
        assertEquals(guest.getString(R.string.favorite_not_sync), text(guest.findViewById(R.id.mylove_music_num_total_tv)));
        assertEquals(View.GONE, guest.findViewById(R.id.mylove_synchor_tv).getVisibility());

        String uid = AppTestSupport.register("Eve", "eve@know.example", "secret12");
        AppTestSupport.settle();
        // The user gets one favourite of their own, while the guest's row is still stored under
        // the empty id.
        DBAdapter.InsertFavoritsSong(uid, "10006");
        FavoriteSongActivity user = open();
        // The negative button declines the merge, so the list shows only the user's code and the
        // guest's row stays, giving a guest count of 1.
        AppTestSupport.dialog(user.getString(R.string.myfavorit_confirm_merging_favorites) + " ?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle(100);
        ListView own = user.findViewById(R.id.recordlist_lv);
        AppTestSupport.waitUntil("the user's own list", () -> rows(own) == 1, 20000);
        assertEquals("10006", code(own, 0));
        AppTestSupport.settle();
        assertEquals(1, (int) DBAdapter.getCountFavoritsSong(""));
    }

    /**
     * setup takes the activity through create, start and resume before returning it; each call
     * builds a new instance.
     */
    FavoriteSongActivity open() {
        return Robolectric.buildActivity(FavoriteSongActivity.class, new Intent(app, FavoriteSongActivity.class)).setup().get();
    }

    /**
     * Counts the logged web requests whose text contains both getCountFavorits and the given user
     * id.
     */
    static long countAsked(String uid) {
        return AppTestSupport.web.requests().stream().filter(r -> r.contains("getCountFavorits") && r.contains(uid)).count();
    }

    /**
     * List items are SongListAdapterItem, and getKodelagu gives the song code that the tests
     * compare with the inserted codes.
     */
    static String code(ListView list, int position) {
        return ((SongListAdapterItem) list.getItemAtPosition(position)).getKodelagu();
    }
}
