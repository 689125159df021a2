/*
 * Drives MainActivity's Back handling under Robolectric and checks how it ends the app. A first
 * Back shows the quit toast. A second Back, after more than a second has passed, only shows the
 * toast again and leaves the process alive. A third Back, straight after, calls System.exit with
 * status 1. That exit is caught by swapping in a SecurityManager whose checkExit throws Exit, and
 * the old manager is restored afterwards. The test then checks that the process was killed and
 * that both services appear among the application's stopped services.
 */
package com.talvitix.android.know.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.talvitix.android.know.JobTestBase;
import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.R;
import com.talvitix.android.know.service.ServiceCheckMacAddr;
import com.talvitix.android.know.service.ServiceRequiredConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

/** Exit: Back twice within a second stops the services and ends the app. */
@RunWith(RobolectricTestRunner.class)
public class ExitJobTest extends JobTestBase {

    /** Thrown instead of ending the JVM. */
    static class Exit extends SecurityException {
        /**
         * The status handed to System.exit, read back in the catch block to assert that the app
         * exits with 1.
         */
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void backTwiceWithinASecondStopsTheServicesAndEndsTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs the create, start and resume steps, so the activity is live and ready to
        // handle Back.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals(main.getString(R.string.quit_know), ShadowToast.getTextOfLatestToast());
        // 1100 ms is past the one-second window, so the next Back counts as a fresh first press
        // and must not end the app.
        AppTestSupport.idle(1100);
        main.onBackPressed();
        assertEquals(main.getString(R.string.quit_know), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // The current manager is kept so that finally can put it back; otherwise every later test
        // in this JVM would run under the throwing manager.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Throwing here unwinds out of System.exit before the JVM halts, so control
                // reaches the catch block below.
                throw new Exit(status);
            }

            // Left empty so that no other permission check fails while this manager is installed,
            // including the call in finally that replaces it.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            main.onBackPressed();
            // Reached only if the third Back returned without calling System.exit.
            fail("the app did not end");
        } catch (Exit e) {
            assertEquals(1, e.status);
        } finally {
            System.setSecurityManager(before);
        }
        // Robolectric's process shadow records the kill, which shows the app killed its own
        // process as well as calling exit.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Set<String> stopped = new HashSet<>();
        // Each call pops one stopped-service intent and returns null once none are left, so the
        // loop collects the class name of every stopped service into the set.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
        assertTrue(stopped.contains(ServiceCheckMacAddr.class.getName()));
        assertTrue(stopped.contains(ServiceRequiredConnection.class.getName()));
    }
}
