/*
 * Drives the recordings screen through both of its tabs against stub services: the karaoke machine
 * (AppTestSupport.ktv), the web backend (AppTestSupport.web) and the app's local database. Each
 * test restarts the machine and reimports the catalogue, then opens the screen through
 * openMachineList or openDownloads, which wait until the list holds the expected rows. Downloaded
 * recordings are seeded by downloaded(), which writes the stub recording's bytes into the
 * recordings folder and adds a matching database row. Results are checked through toasts, started
 * intents, files on disk and the stub services' state, with dialogs answered by confirm() and
 * share targets read by shared().
 */
package com.talvitix.android.know.activity.music;

import static com.talvitix.android.know.AppTestSupport.row;
import static com.talvitix.android.know.AppTestSupport.rows;
import static com.talvitix.android.know.AppTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.JobTestBase;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.user.LoginActivity;
import com.talvitix.android.know.database.persistance.DBAdapter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** My recordings: the machine's recordings (first tab) and the downloaded ones (second tab). */
@RunWith(RobolectricTestRunner.class)
public class MyRecordTest extends JobTestBase {

    /**
     * Bytes of the stub recording, read once per class; every downloaded, seeded, uploaded or
     * restored file is compared against them.
     */
    static byte[] RECORD01;

    /**
     * Set fresh before each test; it supplies string resources for the toast checks and the files
     * directory that holds the stored upload copies.
     */
    Application app;
    /**
     * Folder on external storage where downloads land; setup only builds the path, and the first
     * test asserts it doesn't exist yet.
     */
    File folder;

    @BeforeClass
    public static void recording() throws Exception {
        // The relative path resolves against the working directory the tests run in.
        RECORD01 = Files.readAllBytes(Paths.get("stubs/ktv-data/Record01_000.mp3"));
    }

    @Before
    public void freshMachineAndDatabase() throws Exception {
        // The machine is restarted because earlier tests delete Record01 and remove files, yet
        // each openMachineList call waits for two rows.
        AppTestSupport.ktv.stop();
        AppTestSupport.ktv.start();
        app = RuntimeEnvironment.getApplication();
        // The catalogue supplies song 10010, whose name the machine list shows for Record01.
        AppTestSupport.importCatalogue(app);
        folder = new File(Environment.getExternalStorageDirectory(), "talvitix/know/recordings");
    }

    @Test
    public void machineRecordingsReplayDownloadAndDelete() throws Exception {
        // Walks one machine recording through replay, download, a repeated download and delete.
        MyRecordActivity screen = openMachineList();
        ListView list = screen.findViewById(R.id.vod_record_list_lv);
        assertEquals("Record01", text(row(list, 0).findViewById(R.id.record_singer_name_tv)));
        // The expected name comes from the catalogue lookup, so the row must join the recording
        // with song 10010.
        assertEquals(DBAdapter.getSearchSingleSong("10010").get(0).getC(), text(row(list, 0).findViewById(R.id.record_music_name_tv)));

        row(list, 0).findViewById(R.id.record_listitem_replay_ll).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.control_order_song_success)));
        // Replay puts the recording's file at the head of the machine's queue.
        assertEquals("Record01_000.mp3", AppTestSupport.ktv.queue().get(0));

        assertFalse(folder.exists());
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now 15:00-15:59, so that the stored time shows the afternoon
        TimeZone.setDefault(new SimpleTimeZone((15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) * 3600000, "afternoon"));
        try {
            row(list, 0).findViewById(R.id.record_listitem_download_ll).performClick();
            AppTestSupport.waitUntil("the download", () -> ShadowToast.showedToast(app.getString(R.string.record_download_success)), 20000);
        } finally {
            TimeZone.setDefault(zone);
        }
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertArrayEquals(RECORD01, Files.readAllBytes(files[0].toPath()));
        // The count label turns to 1 only once the download has been recorded in the database.
        AppTestSupport.waitUntil("the count", () -> text(screen.findViewById(R.id.point_count_tv)).equals("1"), 20000);
        // Lets the count task finish before the test reads the same shared database itself.
        AppTestSupport.settle();
        String time = DBAdapter.getRecordDownload().get(0).getC();
        // Example: at 09 UTC the zone offset is (15 - 9) * 3600000 = +6 h, so the local hour is
        // 15; 16 is also accepted in case the hour rolled over before the time was stored.
        assertTrue(time, time.matches(".* 1[56]:..:.."));
        // A second download of the same recording must be refused, adding neither a file nor a
        // database row.
        row(list, 0).findViewById(R.id.record_listitem_download_ll).performClick();
        AppTestSupport.waitUntil("already downloaded", () -> ShadowToast.showedToast(app.getString(R.string.donwload_recording_exist)), 20000);
        assertEquals(1, folder.listFiles().length);
        assertEquals(1, (int) DBAdapter.getCountRecordDownload());

        row(list, 0).findViewById(R.id.already_listitem_delete_ll).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.control_remove_song_success)));
        // Deleting on the machine leaves only Record02 there.
        assertEquals(Arrays.asList("Record02"), AppTestSupport.ktv.recordings());
        // The list reloads from the machine after the delete.
        AppTestSupport.waitUntil("the list reloaded", () -> rows(list) == 1, 20000);
        assertEquals("Record02", text(row(list, 0).findViewById(R.id.record_singer_name_tv)));
    }

    @Test
    public void aFailedOrMissingDownloadIsAFailure() throws Exception {
        // Uses a bound machine list with both recordings before breaking their files.
        ListView list = openMachineList().findViewById(R.id.vod_record_list_lv);
        // the machine can't read Record01's file (its transfer ends in an error reply), and Record02's is gone
        Path info = Paths.get("target/ktv-machine/tmp/info");
        Files.delete(info.resolve("Record01_000.mp3"));
        Files.createSymbolicLink(info.resolve("Record01_000.mp3"), Paths.get("/proc/self/mem"));
        Files.delete(info.resolve("Record02_000.mp3"));
        // Both rows must fail the same way, one broken file and one missing file.
        for (int i = 0; i < 2; i++) {
            // The toast count is taken before each click, so the wait ends on the toast this
            // download raises and not on the previous row's.
            int toasts = ShadowToast.shownToastCount();
            row(list, i).findViewById(R.id.record_listitem_download_ll).performClick();
            AppTestSupport.waitUntil("the download's end", () -> ShadowToast.shownToastCount() > toasts, 20000);
            assertEquals(app.getString(R.string.record_download_failed), ShadowToast.getTextOfLatestToast());
        }
        // Lets the screen's remaining tasks finish before the database and the folder are checked.
        AppTestSupport.settle();
        assertEquals(0, (int) DBAdapter.getCountRecordDownload());
        // Neither failed download may leave a partial file behind.
        assertEquals(0, folder.list().length);
    }

    @Test
    public void downloadedRecordingsPlayUploadShareAndDelete() throws Exception {
        // The returned uid owns the database row and names the user's folder in stored uploads.
        String uid = AppTestSupport.register("Jo", "jo@know.example", "secret12");
        // An empty status means the recording hasn't been uploaded, so the status column shows
        // nothing.
        downloaded(uid, "JO1.mp3", "");
        MyRecordActivity screen = openDownloads();
        ListView list = screen.findViewById(R.id.vod_record_list_lv);
        AppTestSupport.waitUntil("the count", () -> text(screen.findViewById(R.id.point_count_tv)).equals("1"), 20000);
        assertEquals("Night Song", text(row(list, 0).findViewById(R.id.local_record_music_name_tv)));
        assertEquals("Jo", text(row(list, 0).findViewById(R.id.local_record_singer_name_tv)));
        assertEquals("", text(row(list, 0).findViewById(R.id.local_record_download_status_tv)));

        row(list, 0).findViewById(R.id.local_record_listitem_play_ll).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        // The player receives the file name, title and singer joined by '#'.
        assertEquals("JO1.mp3#Night Song#Jo", play.getStringExtra("songFilename"));
        // Gives the shadow media player a 2000 ms duration and no preparation delay for the file,
        // so the player screen can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(folder, "JO1.mp3").getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, play).setup().get();
        assertEquals("Night Song", text(player.findViewById(R.id.music_player_title_tv)));
        ImageView button = player.findViewById(R.id.music_player_play_iv);
        // The pause icon shows that the player started playback as soon as it opened.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(button.getDrawable()).getCreatedFromResId());

        row(list, 0).findViewById(R.id.local_record_listitem_upload_ll).performClick();
        confirm(app.getString(R.string.dialog_recording_upload_confirm));
        AppTestSupport.waitUntil("the upload", () -> ShadowToast.showedToast(app.getString(R.string.record_upload_success)), 20000);
        // The web backend lists the upload under the user with the row's title.
        assertEquals("Night Song", AppTestSupport.web.recordings(uid).get(0).get("title"));
        File stored = new File(app.getFilesDir(), "firebase_storage/recordings/" + uid + "/JO1.mp3");
        assertArrayEquals(RECORD01, Files.readAllBytes(stored.toPath()));
        // After the upload the list reloads and the row's status column reads UPLOADED.
        AppTestSupport.waitUntil("the status", () -> rows(list) == 1
                && text(row(list, 0).findViewById(R.id.local_record_download_status_tv)).equals("UPLOADED"), 20000);

        // Android starts the manifest's providers (here the Facebook SDK's) with the process; Robolectric does not
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.talvitix.android.know.FacebookInitProvider");
        // The share code needs the internet permission granted in the test application.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        String link = "http://127.0.0.1:8080/share/JO1.mp3";
        // On a recording already uploaded, the upload button opens the share dialog instead of the
        // upload confirmation.
        row(list, 0).findViewById(R.id.local_record_listitem_upload_ll).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // Every share target is expected to carry the same link, built from the file name.
        Intent facebook = shared(screen, share.findViewById(R.id.btnShareFB));
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals(link, facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));
        // The post URI carries the link, URI-encoded, as its message.
        assertEquals("twitter://post?message=" + Uri.encode(link), shared(screen, share.findViewById(R.id.btnShareTw)).getDataString());
        assertEquals(link, shared(screen, share.findViewById(R.id.btnShareGP)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(link, shared(screen, share.findViewById(R.id.btnOpenBrowser)).getDataString());
        Intent others = shared(screen, share.findViewById(R.id.btnOtherShare));
        // The other-share intent wraps the send intent in EXTRA_INTENT, as a chooser does, and
        // that inner intent carries the link as its text.
        assertEquals(link, ((Intent) others.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        share.findViewById(R.id.btnCopyLink).performClick();
        AppTestSupport.waitUntil("the link copied", () -> ShadowToast.showedToast(link + " Copied"), 20000);
        // Copying puts the link on the clipboard as well as raising the toast.
        assertEquals(link, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        share.findViewById(R.id.btnClose).performClick();
        assertFalse(share.isShowing());

        // Delete must remove the recording everywhere: backend entry, local file, stored copy and
        // list row.
        row(list, 0).findViewById(R.id.local_record_listitem_delete_ll).performClick();
        confirm(app.getString(R.string.dialog_recording_confirm));
        AppTestSupport.waitUntil("the delete", () -> ShadowToast.showedToast(app.getString(R.string.record_delete_success)), 20000);
        assertTrue(AppTestSupport.web.recordings(uid).isEmpty());
        assertFalse(new File(folder, "JO1.mp3").exists());
        assertFalse(stored.exists());
        // The count label drops to 0 together with the list.
        AppTestSupport.waitUntil("the empty list", () -> rows(list) == 0 && text(screen.findViewById(R.id.point_count_tv)).equals("0"), 20000);
    }

    @Test
    public void guestFailedUploadAndMissingFilesAreToldApart() throws Exception {
        // A recording owned by uid "1", seeded for the guest case.
        downloaded("1", "G1.mp3", "");
        MyRecordActivity screen = openDownloads();
        ListView list = screen.findViewById(R.id.vod_record_list_lv);
        row(list, 0).findViewById(R.id.local_record_listitem_upload_ll).performClick();
        // Uploading as guest is refused with a login prompt, and the login screen is started.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.myfavorit_please_login)));
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // With the local file gone and no uploaded status, play can only report the file as not
        // found.
        new File(folder, "G1.mp3").delete();
        row(list, 0).findViewById(R.id.local_record_listitem_play_ll).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.record_file_not_fount)));

        String uid = AppTestSupport.register("Kim", "kim@know.example", "secret12");
        // openDownloads waits for exactly one row, so the guest's row goes before the next one is
        // added.
        DBAdapter.DeleteRecordDownload("G1.mp3");
        downloaded(uid, "K1.mp3", "");
        File notAFolder = new File(app.getFilesDir(), "storage-file");
        Files.write(notAFolder.toPath(), new byte[1]);
        // The storage directory property points at an ordinary file, so the upload's copy can't be
        // stored and the upload should fail.
        System.setProperty("know.storage.dir", notAFolder.getPath());
        try {
            screen = openDownloads();
            list = screen.findViewById(R.id.vod_record_list_lv);
            row(list, 0).findViewById(R.id.local_record_listitem_upload_ll).performClick();
            confirm(app.getString(R.string.dialog_recording_upload_confirm));
            AppTestSupport.waitUntil("the failure", () -> ShadowToast.showedToast(app.getString(R.string.record_upload_failed)), 20000);
        } finally {
            // Cleared in finally so a failed wait doesn't leave later tests with the broken
            // storage directory.
            System.clearProperty("know.storage.dir");
        }
        // A failed upload must leave no recording on the backend.
        assertTrue(AppTestSupport.web.recordings(uid).isEmpty());

        // uploaded before, gone from the phone: it comes back from the cloud to play
        AppTestSupport.settle();
        DBAdapter.DeleteRecordDownload("K1.mp3");
        // Seeds a row already marked UPLOADED for the restore case.
        downloaded(uid, "K2.mp3", "UPLOADED");
        File cloud = new File(app.getFilesDir(), "firebase_storage/recordings/" + uid);
        cloud.mkdirs();
        // Moving the file leaves only the stored copy, so play has to fetch it back first.
        assertTrue(new File(folder, "K2.mp3").renameTo(new File(cloud, "K2.mp3")));
        screen = openDownloads();
        list = screen.findViewById(R.id.vod_record_list_lv);
        row(list, 0).findViewById(R.id.local_record_listitem_play_ll).performClick();
        // Play on a recording missing locally asks to download it before playing.
        confirm(app.getString(R.string.dialog_recording_download_confirm));
        AppTestSupport.waitUntil("the recording back", () -> ShadowToast.showedToast(app.getString(R.string.record_download_success)), 20000);
        // After the download finishes, play goes ahead with the same '#'-joined extra.
        assertEquals("K2.mp3#Night Song#Jo", shadowOf(screen).getNextStartedActivity().getStringExtra("songFilename"));
        assertArrayEquals(RECORD01, Files.readAllBytes(new File(folder, "K2.mp3").toPath()));
    }

    /** The screen closes (or turns) while the downloaded list still loads (held back here): its loading dialog goes with it. */
    @Test
    public void loadingDialogGoesWithTheScreenClosedWhileLoading() throws Exception {
        // The latch blocks the serial executor, so the list load queued behind it can't finish
        // while the screen is destroyed.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        ActivityController<MyRecordActivity> screen = Robolectric.buildActivity(MyRecordActivity.class, new Intent(app, MyRecordActivity.class)).setup();
        screen.get().findViewById(R.id.my_record_tab_download_tv).performClick();
        // Gives the tab click time to show its loading dialog.
        AppTestSupport.idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The screen goes through pause, stop and destroy while the load is still held back.
        screen.pause().stop().destroy();
        // Releasing the executor afterwards lets the held load run after the screen has gone.
        hold.countDown();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Bound to the room, the machine's tab with its two recordings, its tasks run out. */
    MyRecordActivity openMachineList() throws Exception {
        // Binding the room first is what makes the machine tab list the machine's recordings.
        AppTestSupport.bindRoom(app);
        MyRecordActivity screen = open();
        ListView list = screen.findViewById(R.id.vod_record_list_lv);
        // The stub machine holds two recordings after each restart.
        AppTestSupport.waitUntil("the machine's list", () -> rows(list) == 2, 20000);
        AppTestSupport.settle(); // the count task too: the app's database is shared, and closed after each use
        return screen;
    }

    /**
     * Switches to the downloaded tab and waits for exactly one row, so callers must leave one
     * downloaded row in the database.
     */
    MyRecordActivity openDownloads() throws Exception {
        MyRecordActivity screen = open();
        screen.findViewById(R.id.my_record_tab_download_tv).performClick();
        // Lets the tab click start its load before the wait polls the list.
        AppTestSupport.idle(100);
        ListView list = screen.findViewById(R.id.vod_record_list_lv);
        AppTestSupport.waitUntil("the downloaded list", () -> rows(list) == 1, 20000);
        AppTestSupport.settle();
        return screen;
    }

    /** Clicks a share target and returns what it started. */
    static Intent shared(Activity screen, View target) throws Exception {
        target.performClick();
        Intent[] started = new Intent[1];
        // The one-element array carries the intent out of the lambda; getNextStartedActivity
        // consumes each start, so consecutive calls see successive shares.
        AppTestSupport.waitUntil("a share", () -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null, 20000);
        return started[0];
    }

    void downloaded(String uid, String file, String status) throws Exception {
        // Creates the folder, which doesn't exist before the first download.
        folder.mkdirs();
        Files.write(new File(folder, file).toPath(), RECORD01);
        // The database row names the same file as the one written, with the given owner and
        // status.
        DBAdapter.InsertRecordDownload(uid, "CS", "Jo", "Night Song", "03/05/2024 09:00:00", file, status, file + "_#_1");
    }

    /**
     * setup runs the activity through create, start and resume, which loads the default tab.
     */
    MyRecordActivity open() {
        return Robolectric.buildActivity(MyRecordActivity.class, new Intent(app, MyRecordActivity.class)).setup().get();
    }

    static void confirm(String message) throws Exception {
        // Finds the dialog showing that message, presses its positive button and idles so the
        // action it starts can begin.
        AppTestSupport.dialog(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
    }
}
