/*
 * Checks the place-name row on MainActivity. When a room is bound in manual connection mode, the
 * name comes from a getNameKTV request keyed by the machine serial and is also saved in prefs. An
 * unbound device without location hides the row. Once location permission and a last known GPS fix
 * exist, a resume names the place through getNameKTVLatLon. comeBack lets start-up finish, clears
 * the text and resumes, so the name seen comes from the onResume lookup; asked counts web-service
 * requests containing a string.
 */
package com.talvitix.android.know.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.talvitix.android.know.JobTestBase;
import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The KTV place in the left menu: by the bound machine's serial, or by the device's location. */
@RunWith(RobolectricTestRunner.class)
public class KtvNameJobTest extends JobTestBase {

    private static long asked(String what) {
        // Counts logged requests that contain the text; callers compare counts before and after,
        // because setup can make the same request.
        return AppTestSupport.web.requests().stream().filter(r -> r.contains(what)).count();
    }

    /** Starts the main screen, lets its start-up work end, then comes back to it (onResume) with the place cleared. */
    private static MainActivity comeBack(ActivityController<MainActivity> screen) throws Exception {
        screen.setup();
        AppTestSupport.settle();
        // Clearing the text between pause and resume means any name seen afterwards was written by
        // this resume.
        screen.pause();
        ((TextView) screen.get().findViewById(R.id.setting_mypositon_tv)).setText("");
        screen.resume();
        return screen.get();
    }

    private static String place(MainActivity main) {
        return ((TextView) main.findViewById(R.id.setting_mypositon_tv)).getText().toString();
    }

    @Test
    public void boundMachinesSerialNamesThePlace() throws Exception {
        AppTestSupport.bindRoom(RuntimeEnvironment.getApplication());
        AppTestSupport.prefs(RuntimeEnvironment.getApplication()).edit().putString("Connection", "manual").commit();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        // The count is taken before start-up, so any later request by setup or resume raises it.
        long before = asked("getNameKTV, key=KTV00001");
        MainActivity main = comeBack(screen);
        AppTestSupport.waitUntil("place by serial", () -> place(main).equals("Stand-in KTV Room"), 30000);
        assertTrue(asked("getNameKTV, key=KTV00001") > before);
        assertEquals("Stand-in KTV Room", AppTestSupport.prefs(main).getString("nameKTV", ""));
        assertEquals(View.VISIBLE, main.findViewById(R.id.setting_positon_ll).getVisibility());
    }

    @Test
    public void unboundDeviceLocationNamesTheNearestPlaceAndNoLocationHidesTheRow() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = comeBack(screen);
        // Unbound, with no location permission or fix, the row stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.setting_positon_ll).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.12);
        here.setLongitude(106.77);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // A second pause and resume repeats onResume now that permission and a location are in
        // place.
        screen.pause();
        screen.resume();
        AppTestSupport.waitUntil("place by location", () -> place(main).equals("Harbour Karaoke"), 30000);
        // Exactly one request with these coordinates, in this format, shows the location lookup
        // ran once.
        assertEquals(1, asked("getNameKTVLatLon, lat=-6.12, lon=106.77"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.setting_positon_ll).getVisibility());
    }
}
