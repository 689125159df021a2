/*
 * Drives UserMenuActivity, the personal page, under Robolectric with accounts registered through
 * AppTestSupport and the test web service. The header, the favourite and recording counts and the
 * nearest KTV load in the background, so each check waits with waitUntil. A status goes to the web
 * service at once, or is kept in preferences while the service is stopped and sent the next time
 * the page opens. Profile edits and password changes start from the page and are checked through
 * toasts, preferences, the database and the next activity started. locatedAt and setStatus are
 * helpers the tests share.
 */
package com.talvitix.android.know.activity.user;

import static com.talvitix.android.know.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.JobTestBase;
import com.talvitix.android.know.R;
import com.talvitix.android.know.database.persistance.DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal page: header, counts, nearest KTV, status, edit profile and change password. */
@RunWith(RobolectricTestRunner.class)
public class UserMenuTest extends JobTestBase {

    /**
     * After the profile is saved with this picture, the page is expected to show it as a bitmap
     * 160 pixels wide.
     */
    static final String PHOTO = "http://127.0.0.1:8080/news/images/news2.png";

    Application app;

    /**
     * Only initialises the database; no catalogue is imported for these tests.
     */
    @Before
    public void application() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DBAdapter.init(app);
    }

    @Test
    public void personalPageShowsAndSendsTheUsersData() throws Exception {
        String uid = AppTestSupport.register("Ben", "ben@know.example", "secret12");
        // Two favourites and two recordings under the user give the counts of 2 checked below; one
        // recording has an empty upload field and the other is marked UPLOADED.
        DBAdapter.InsertFavoritsSong(uid, "10010");
        DBAdapter.InsertFavoritsSong(uid, "10072");
        DBAdapter.InsertRecordDownload(uid, "CS", "Ben", "Song A", "01/05/2024 08:00:00", "A.mp3", "", "A_#_1");
        DBAdapter.InsertRecordDownload(uid, "CS", "Ben", "Song B", "02/05/2024 08:00:00", "B.mp3", "UPLOADED", "B_#_1");
        // Must run before the page is built, since the nearest KTV is found from the last known
        // location when the page opens.
        locatedAt(-6.12, 106.77);

        ActivityController<UserMenuActivity> page = Robolectric.buildActivity(UserMenuActivity.class,
                new Intent(app, UserMenuActivity.class)).setup();
        UserMenuActivity menu = page.get();
        // The header shows the registered name, and the KTV row shows the venue nearest the given
        // point.
        AppTestSupport.waitUntil("the header and the nearest KTV", () -> text(menu.findViewById(R.id.select_city_text)).equals("Ben")
                && text(menu.findViewById(R.id.user_persongage_city)).equals("Harbour Karaoke"), 20000);
        // With a location the KTV row is VISIBLE; the last test shows it INVISIBLE without one.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.dw_city).getVisibility());
        String total = menu.getString(R.string.total), songs = menu.getString(R.string.lagu);
        // Each count label joins the total prefix, the number and the songs suffix.
        assertEquals(total + "2" + songs, text(menu.findViewById(R.id.user_persongage_like_song)));
        assertEquals(total + "2" + songs, text(menu.findViewById(R.id.user_persongage_record)));

        setStatus(menu, "Off to the KTV");
        AppTestSupport.waitUntil("the status sent", () -> ShadowToast.showedToast(menu.getString(R.string.success_update_status))
                && text(menu.findViewById(R.id.user_status)).equals("Off to the KTV"), 20000);
        assertEquals("Off to the KTV", AppTestSupport.web.status(uid));
        // A status containing &, + and a non-ASCII letter must reach the service unchanged, so any
        // encoding on the way has to round-trip these characters.
        setStatus(menu, "Rock & Roll + Caf\u00e9");
        AppTestSupport.waitUntil("the status sent whole", () -> "Rock & Roll + Caf\u00e9".equals(AppTestSupport.web.status(uid)), 20000);
        // offline, the status is kept and sent when the page opens again online
        AppTestSupport.web.stop();
        // With the service stopped, the page still shows the new status.
        setStatus(menu, "Singing offline");
        AppTestSupport.waitUntil("the status kept", () -> text(menu.findViewById(R.id.user_status)).equals("Singing offline"), 20000);
        // The kept value joins a flag, a number and the text with #; the flag reads No while the
        // status is unsent.
        assertEquals("No#21320212#Singing offline", AppTestSupport.prefs(app).getString("statusMessage", ""));
        AppTestSupport.web.start();
        // A second page opened online sends the kept status, and the flag in preferences turns to
        // Yes.
        ActivityController<UserMenuActivity> again = Robolectric.buildActivity(UserMenuActivity.class,
                new Intent(app, UserMenuActivity.class)).setup();
        AppTestSupport.waitUntil("the offline status sent", () -> "Singing offline".equals(AppTestSupport.web.status(uid))
                && AppTestSupport.prefs(app).getString("statusMessage", "").startsWith("Yes#"), 20000);
        ImageView none = again.get().findViewById(R.id.usermessage_userpicture);
        // the account has no photo: Picasso draws the no-login picture in its place
        AppTestSupport.waitUntil("the no-photo picture", () -> none.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"), 20000);
        // Tearing down the second page leaves only the first one live for the profile steps.
        again.pause().stop().destroy();

        // Opens ProfileActivity, which AccountTest.open takes from the page; the photo field
        // starts empty because the account has no photo.
        menu.findViewById(R.id.user_info_edit_profile).performClick();
        ProfileActivity profile = AccountTest.open(ProfileActivity.class, menu);
        assertEquals("", text(profile.findViewById(R.id.profile_photo_et)));
        AccountTest.type(profile, R.id.profile_name_et, "Benny");
        AccountTest.type(profile, R.id.profile_photo_et, PHOTO);
        profile.findViewById(R.id.profile_save_btn).performClick();
        AppTestSupport.idle(100);
        assertTrue(ShadowToast.showedToast(profile.getString(R.string.account_profile_success)));
        // A successful save finishes the profile screen.
        assertTrue(profile.isFinishing());
        // Pausing and resuming makes the page reload the user's data, so the header and picture
        // show the saved profile.
        page.pause().resume();
        ImageView picture = menu.findViewById(R.id.usermessage_userpicture);
        AppTestSupport.waitUntil("the new picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160, 20000);
        assertEquals("Benny", text(menu.findViewById(R.id.select_city_text)));
        menu.findViewById(R.id.user_info_edit_profile).performClick();
        profile = AccountTest.open(ProfileActivity.class, menu);
        // Clearing the photo field and saving removes the picture; after the next resume the
        // drawable is no longer 160 pixels wide.
        AccountTest.type(profile, R.id.profile_photo_et, "");
        profile.findViewById(R.id.profile_save_btn).performClick();
        AppTestSupport.idle(100);
        page.pause().resume();
        AppTestSupport.waitUntil("the picture removed", () -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() != 160, 20000);

        menu.findViewById(R.id.user_info_change_password).performClick();
        // The change-password dialog is the latest AlertDialog, and its fields are found inside
        // it.
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) change.findViewById(R.id.et_passwords)).setText("newpass123");
        ((EditText) change.findViewById(R.id.et_passwords_confirm)).setText("newpass123");
        change.findViewById(R.id.btnUpdate).performClick();
        AppTestSupport.idle(100);
        assertTrue(ShadowToast.showedToast(menu.getString(R.string.success_update_password)));
        // A successful change logs the user out: statusLogin becomes 0, the user's favourites are
        // cleared, and one of the two recordings remains.
        assertEquals("0", AppTestSupport.prefs(app).getString("statusLogin", ""));
        AppTestSupport.settle();
        assertEquals(0, (int) DBAdapter.getCountFavoritsSong(uid));
        assertEquals(1, (int) DBAdapter.getCountRecordDownload());
        LoginActivity login = AccountTest.open(LoginActivity.class, menu);
        // Only one login screen may start; the page must not queue a second one after it has left.
        assertNull("the page left before opens no second login", shadowOf(menu).getNextStartedActivity());
        AccountTest.type(login, R.id.login_email_et, "ben@know.example");
        AccountTest.type(login, R.id.login_password_et, "newpass123");
        login.findViewById(R.id.login_btn).performClick();
        AppTestSupport.idle(100);
        // Signing in with the new password stores the user's id in idLoginUser again.
        assertEquals(uid, AppTestSupport.prefs(app).getString("idLoginUser", ""));
    }

    @Test
    public void mapOpensFromTheNearestKtvRow() throws Exception {
        AppTestSupport.register("Fay", "fay@know.example", "secret12");
        // This point is nearest a different venue than in the first test, whose name and stored
        // latitude are then written to preferences.
        locatedAt(-6.6, 106.8);
        UserMenuActivity menu = Robolectric.buildActivity(UserMenuActivity.class, new Intent(app, UserMenuActivity.class)).setup().get();
        AppTestSupport.waitUntil("the nearest KTV", () -> text(menu.findViewById(R.id.user_persongage_city)).equals("Hilltop Family KTV"), 20000);
        // what MapsActivity.onMapReady marks: the user's name and the KTV's stored place
        assertEquals("Fay", AppTestSupport.prefs(app).getString("nameLoginUser", ""));
        assertEquals("Hilltop Family KTV", AppTestSupport.prefs(app).getString("nameKTV", ""));
        assertEquals("-6.595038", AppTestSupport.prefs(app).getString("latitude", ""));
        // The KTV row opens MapsActivity, which holds a SupportMapFragment in R.id.map and
        // finishes when its back row is clicked.
        menu.findViewById(R.id.dw_city).performClick();
        MapsActivity maps = AccountTest.open(MapsActivity.class, menu);
        AppTestSupport.idle(100);
        assertTrue(maps.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        assertFalse(maps.isFinishing());
        maps.findViewById(R.id.maps_back_ll).performClick();
        assertTrue(maps.isFinishing());
    }

    @Test
    public void signedOutEmailUserIsSentToLogin() throws Exception {
        AppTestSupport.register("Gus", "gus@know.example", "secret12");
        FirebaseAuth.getInstance().signOut(); // the session ended, the prefs still say logged in
        UserMenuActivity menu = Robolectric.buildActivity(UserMenuActivity.class, new Intent(app, UserMenuActivity.class)).setup().get();
        // After idle, the page has started LoginActivity and is finishing itself.
        AppTestSupport.idle(100);
        AccountTest.open(LoginActivity.class, menu);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void dialogsRejectBadInputAndNoLocationHidesTheKtvRow() throws Exception {
        AppTestSupport.register("Hal", "hal@know.example", "secret12");
        UserMenuActivity menu = Robolectric.buildActivity(UserMenuActivity.class, new Intent(app, UserMenuActivity.class)).setup().get();
        AppTestSupport.idle(100);
        // Without locatedAt there is no location, so the KTV row is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.dw_city).getVisibility());
        // An empty status is rejected with a toast before anything is sent.
        setStatus(menu, "");
        assertTrue(ShadowToast.showedToast(menu.getString(R.string.status_user_empty)));

        menu.findViewById(R.id.user_info_change_password).performClick();
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        // Each case is a password, its confirmation and the name of the string its toast should
        // show: both empty, the confirmation empty, a 7-character password (too short), a
        // 21-character one (too long), and a mismatch.
        String[][] cases = {{"", "", "change_password_user_empty"}, {"abcdefgh", "", "change_confirm_password_user_empty"},
                {"abc1234", "abc1234", "required_min_password"}, {"abcdefghij1234567890x", "x", "required_max_password"},
                {"abcdefgh", "abcdefgi", "info_change_password_not_same"}};
        for (String[] c : cases) {
            ((EditText) change.findViewById(R.id.et_passwords)).setText(c[0]);
            ((EditText) change.findViewById(R.id.et_passwords_confirm)).setText(c[1]);
            change.findViewById(R.id.btnUpdate).performClick();
            // Resolves the string id from its name so each case can name the toast it expects.
            int id = menu.getResources().getIdentifier(c[2], "string", menu.getPackageName());
            assertTrue(ShadowToast.showedToast(menu.getString(id)));
        }
        // No case changed the password, so the login flag stays at 1.
        assertEquals("1", AppTestSupport.prefs(app).getString("statusLogin", ""));
    }

    /**
     * Grants fine location, enables GPS on the shadow LocationManager and sets this point as its
     * last known location.
     */
    void locatedAt(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Opens the status dialog from its row on the page, types the text and presses update in the
     * latest AlertDialog.
     */
    static void setStatus(UserMenuActivity menu, String status) {
        menu.findViewById(R.id.user_info_lin_2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_message_status_user)).setText(status);
        dialog.findViewById(R.id.btnUpdate).performClick();
    }
}
