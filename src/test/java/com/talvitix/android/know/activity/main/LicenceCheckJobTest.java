/*
 * Runs ServiceCheckMacAddr as MainActivity starts it, against a KTV machine that reports a chosen
 * MAC. licenceCheck restarts the machine with that MAC, binds the room, starts the main screen,
 * finds the check's intent among the started services and runs the service with it. A MAC outside
 * the checked prefix must end the check, storing the MAC without TV text or toast. A prefixed MAC
 * must get TV text and a toast, then one "NEXT==>" request after more than 45 seconds, while the
 * check keeps running.
 */
package com.talvitix.android.know.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.talvitix.android.know.JobTestBase;
import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.R;
import com.talvitix.android.know.service.ServiceCheckMacAddr;
import com.talvitix.stubs.ktv.KtvMachine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * The licence check MainActivity starts: a machine whose MAC lacks the checked prefix ends it; one with
 * the prefix and not in the whitelist is nagged (toast, TV text, NEXT==> every 12th 5-second tick).
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckJobTest extends JobTestBase {

    /**
     * Set by licenceCheck and destroyed after each test, so the service's work does not carry on
     * into the next test.
     */
    private ServiceController<ServiceCheckMacAddr> check;

    @After
    public void endCheck() {
        if (check != null) check.destroy();
    }

    /** A machine with this MAC, the room bound to it, and the check that the main screen starts. */
    private Application licenceCheck(String mac) throws Exception {
        AppTestSupport.ktv.stop();
        // The property is set only around the machine's construction and cleared right after, so
        // later machines are built without it.
        System.setProperty("ktv.mac", mac);
        AppTestSupport.ktv = new KtvMachine();
        System.clearProperty("ktv.mac");
        AppTestSupport.ktv.start();
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.bindRoom(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started;
        do {
            // Pops started services in order, skipping the others the main screen started, until
            // the check's intent is found.
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(ServiceCheckMacAddr.class.getName()));
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1, as a started service would see them.
        check = Robolectric.buildService(ServiceCheckMacAddr.class, started).create().startCommand(0, 1);
        return app;
    }

    private static boolean stopped(Application app) {
        // Drains the stopped-service queue and returns true at the first check-service stop;
        // drained entries are gone, so a later call sees only newer stops.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            if (i.getComponent().getClassName().equals(ServiceCheckMacAddr.class.getName())) return true;
        }
        return false;
    }

    @Test
    public void machineOutsideTheCheckedPrefixEndsTheCheck() throws Exception {
        Application app = licenceCheck("02:00:00:4B:54:56");
        AppTestSupport.waitUntil("check ended", () -> stopped(app), 30000);
        assertEquals("02:00:00:4B:54:56", AppTestSupport.prefs(app).getString("macAddressMachine", ""));
        assertNull(AppTestSupport.ktv.lastTvText());
        assertFalse(ShadowToast.showedToast(app.getString(R.string.notif_serial_number)));
    }

    @Test
    public void unlistedMachineInThePrefixIsNaggedAndSkippedEveryMinute() throws Exception {
        Application app = licenceCheck("00:05:29:12:34:56");
        AppTestSupport.waitUntil("TV text", () -> AppTestSupport.ktv.lastTvText() != null, 30000);
        // The time the first TV text was seen is the base for measuring the delay to "NEXT==>".
        long first = System.currentTimeMillis();
        assertEquals("Please register your system with authorized vendor", AppTestSupport.ktv.lastTvText());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.notif_serial_number)));
        // No skip is sent yet at the first nag.
        assertEquals(0, AppTestSupport.ktv.requests("NEXT==>"));

        AppTestSupport.waitUntil("NEXT==>", () -> AppTestSupport.ktv.requests("NEXT==>") == 1, 120000);
        // Twelve 5-second ticks make 60 seconds, so a skip after more than 45 seconds cannot come
        // from the first few ticks, and the bound leaves slack for when the first text was seen.
        assertTrue(System.currentTimeMillis() - first > 45000);
        // A MAC inside the prefix keeps the check running.
        assertFalse(stopped(app));
    }
}
