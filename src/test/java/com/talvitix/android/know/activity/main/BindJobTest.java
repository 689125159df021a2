package com.talvitix.android.know.activity.main;

import static com.talvitix.android.know.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.talvitix.android.know.JobTestBase;
import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.R;
import com.talvitix.android.know.socket.UDPClient;
import com.talvitix.stubs.ktv.KtvMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Bind to the room: the QR result, BindActivity's modes, unbind and power off. */
@RunWith(RobolectricTestRunner.class)
public class BindJobTest extends JobTestBase {

    /**
     * Builds the result a barcode scan returns, with the scanned text under the scan result extra.
     * These tests pass code, newline, host.
     */
    private static Intent scanned(String contents) {
        return new Intent().putExtra(Intents.Scan.RESULT, contents);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Resolves the string resource, so toast checks compare against the app's current text.
     */
    private static String toast(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Opens BindActivity and, for a non-zero mode, picks that item from the advanced popup menu. A
     * mode of 0 keeps the default screen, which the typed-code checks use.
     */
    private static BindActivity bindScreen(int mode) {
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        if (mode != 0) {
            bind.findViewById(R.id.connect_advanced_menu).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(mode, 0);
        }
        return bind;
    }

    @Test
    public void scannedCodeBindsTheRoomAndWrongCodeFails() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_bingroom_rl).performClick();
        // While unbound, the row click starts BindActivity for a result. The test then hands that
        // result back as if the scan had finished.
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BindActivity.class.getName(), scan.intent.getComponent().getClassName());

        // A wrong code with the right host gives the failure toast and writes no hostUDP.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, scanned("654321\n127.0.0.1"));
        assertEquals(toast(R.string.setting_bind_dialog_Failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs(main).getString("hostUDP", ""));
        // After 1.6 s of looper time MainActivity has started the scan again, which lets a second
        // result be fed in.
        AppTestSupport.idle(1600);
        scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BindActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The right code binds. The passcode is stored as the md5 of the code, the host is stored
        // as scanned, and the row label becomes Disconnect.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, scanned("123456\n127.0.0.1"));
        assertEquals(toast(R.string.setting_bind_dialog_Success), ShadowToast.getTextOfLatestToast());
        SharedPreferences p = prefs(main);
        assertEquals(UDPClient.md5("123456"), p.getString("passcodeUDP", ""));
        assertEquals("127.0.0.1", p.getString("hostUDP", ""));
        assertEquals("Disconnect", text(main, R.id.setting_bingroom_tv));
    }

    @Test
    public void typedCodeAndStandaloneBindAndTheirFailuresToast() throws Exception {
        // With Wi-Fi off, the failure toast is already there right after the click, with no
        // waiting.
        AppTestSupport.wifi(RuntimeEnvironment.getApplication(), false);
        BindActivity bind = bindScreen(0);
        bind.findViewById(R.id.bind_btn).performClick();
        // An empty code field is refused before any bind is tried.
        assertEquals(toast(R.string.bind_code_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) bind.findViewById(R.id.code_et)).setText("123456");
        bind.findViewById(R.id.bind_btn).performClick();
        assertEquals(toast(R.string.setting_bind_dialog_Failed), ShadowToast.getTextOfLatestToast());

        AppTestSupport.wifi(bind, true);
        ((TextView) bind.findViewById(R.id.code_et)).setText("654321");
        bind.findViewById(R.id.bind_btn).performClick();
        // With Wi-Fi up, the wrong code is checked in the background. The third toast (empty,
        // offline failure, then this one) marks its answer.
        AppTestSupport.waitUntil("wrong code refused", () -> ShadowToast.shownToastCount() == 3, 30000);
        assertEquals(toast(R.string.setting_bind_dialog_Failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs(bind).getString("hostUDP", ""));

        ((TextView) bind.findViewById(R.id.code_et)).setText("123456");
        bind.findViewById(R.id.bind_btn).performClick();
        // A successful bind finishes the activity, so isFinishing is the signal to wait on. The
        // typed code is recorded with Connection set to scan_qr_code.
        AppTestSupport.waitUntil("typed code bound", bind::isFinishing, 30000);
        assertEquals(toast(R.string.setting_bind_dialog_Success), ShadowToast.getTextOfLatestToast());
        SharedPreferences p = prefs(bind);
        assertEquals(UDPClient.md5("123456"), p.getString("passcodeUDP", ""));
        assertEquals("127.0.0.1", p.getString("hostUDP", ""));
        assertEquals("scan_qr_code", p.getString("Connection", ""));

        // Prefs are cleared between modes, so each mode's writes are checked on their own.
        p.edit().clear().commit();
        // Choosing standalone from the menu is enough to bind, with no button press. The host
        // comes from a string resource.
        BindActivity standalone = bindScreen(R.id.idmenu_standalone);
        AppTestSupport.waitUntil("standalone bound", standalone::isFinishing, 30000);
        assertEquals(bind.getString(R.string.standalone_player_host), p.getString("hostUDP", ""));
        assertEquals("manual", p.getString("Connection", ""));

        p.edit().clear().commit();
        BindActivity auto = bindScreen(R.id.idmenu_conn_auto_detect);
        int before = AppTestSupport.ktv.requests("GET_KONE_CODE");
        auto.findViewById(R.id.bind_btn_auto_detect).performClick();
        AppTestSupport.waitUntil("auto-detect answered", () -> toast(R.string.setting_bind_auto_detect_not_compatible)
                .equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertEquals(before, AppTestSupport.ktv.requests("GET_KONE_CODE"));
        assertEquals("", p.getString("hostUDP", ""));

        // on its gateway's network (127.0.0.5) the device broadcasts to 127.0.0.255, where a second machine answers
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        dhcp.ipAddress = 0x0500007F;
        shadowOf((WifiManager) auto.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // The properties are set only around this constructor and cleared at once, so they reach
        // just the second machine.
        System.setProperty("ktv.host", "127.0.0.255");
        System.setProperty("ktv.home", "target/ktv-machine-lan");
        KtvMachine lan = new KtvMachine();
        System.clearProperty("ktv.host");
        System.clearProperty("ktv.home");
        lan.start();
        // The finally block stops the second machine even if the wait times out, so it does not
        // run on into later tests.
        try {
            auto.findViewById(R.id.bind_btn_auto_detect).performClick();
            AppTestSupport.waitUntil("auto-detect bound", auto::isFinishing, 30000);
        } finally {
            lan.stop();
        }
        assertEquals(1, lan.requests("GET_KONE_CODE"));
        assertEquals(UDPClient.md5("123456"), p.getString("passcodeUDP", ""));
        assertEquals("127.0.0.1", p.getString("hostUDP", ""));
        assertEquals("auto_detect", p.getString("Connection", ""));
    }

    @Test
    public void manualBindThenPowerOffUnbindsOnHaltOk() throws Exception {
        // Wi-Fi is up before MainActivity starts, and a non-empty last_dateDB is taken as the sign
        // that its start-up work has ended.
        AppTestSupport.wifi(RuntimeEnvironment.getApplication(), true);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        SharedPreferences p = prefs(main);
        AppTestSupport.waitUntil("start-up done", () -> !p.getString("last_dateDB", "").isEmpty(), 30000);
        main.findViewById(R.id.setting_bingroom_rl).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // MainActivity is paused while a BindActivity built from the intent it started is in
        // front, and it is resumed once that one finishes.
        screen.pause();
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, scan).setup().get();
        bind.findViewById(R.id.connect_advanced_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.idmenu_conn_manual, 0);
        TextView ip = bind.findViewById(R.id.code_ip);
        // Manual mode checks the address before binding. Empty gives the empty-code toast, and a
        // part of 256 gives the bad-address toast.
        ip.setText("");
        bind.findViewById(R.id.bind_btn_manual).performClick();
        assertEquals(toast(R.string.bind_code_empty), ShadowToast.getTextOfLatestToast());
        ip.setText("127.0.0.256");
        bind.findViewById(R.id.bind_btn_manual).performClick();
        assertEquals(toast(R.string.ip_addr_false), ShadowToast.getTextOfLatestToast());
        ip.setText("127.0.0.1");
        bind.findViewById(R.id.bind_btn_manual).performClick();
        AppTestSupport.waitUntil("manual bind", bind::isFinishing, 30000);
        assertEquals("manual", p.getString("Connection", ""));
        // A manual bind also records the address under lasthostUDP.
        assertEquals("127.0.0.1", p.getString("lasthostUDP", ""));

        screen.resume();
        AppTestSupport.settle(); // the bound machine's place, looked up on resume, has shown its toast
        View powerOff = main.findViewById(R.id.setting_power_off_rl);
        // The power-off row shows while bound. Confirming sends one HALT, after which the binding
        // is cleared, statusBind goes back to Connect and the row is hidden.
        assertEquals(View.VISIBLE, powerOff.getVisibility());
        try {
            powerOff.performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // idle(0) runs only what is already queued on the main looper, so the click's posted
            // work is done before the checks.
            AppTestSupport.idle(0);
            assertEquals(toast(R.string.halt_success), ShadowToast.getTextOfLatestToast());
            assertEquals(1, AppTestSupport.ktv.requests("HALT"));
            assertEquals("", p.getString("hostUDP", ""));
            assertEquals("Connect", p.getString("statusBind", ""));
            assertEquals(main.getString(R.string.leftmenu_bindroom), text(main, R.id.setting_bingroom_tv));
            assertEquals(View.GONE, powerOff.getVisibility());
        } finally {
            AppTestSupport.ktv.stop();
            AppTestSupport.ktv.start();
        }
    }

    @Test
    public void unbindFromTheMenuRowClearsTheBinding() throws Exception {
        // Prefs are written as a bind would write them, before MainActivity starts, so the screen
        // opens already bound.
        AppTestSupport.bindRoom(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Disconnect", text(main, R.id.setting_bingroom_tv));
        // On a bound row the click asks to unbind. Confirming clears host and passcode and sets
        // statusBind back to Connect.
        main.findViewById(R.id.setting_bingroom_rl).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(0);
        SharedPreferences p = prefs(main);
        assertEquals("", p.getString("hostUDP", ""));
        assertEquals("", p.getString("passcodeUDP", ""));
        assertEquals("Connect", p.getString("statusBind", ""));
        assertEquals(main.getString(R.string.leftmenu_bindroom), text(main, R.id.setting_bingroom_tv));
    }
}
