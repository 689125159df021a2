package com.talvitix.android.know;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitix.android.know.activity.user.RegisterActivity;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.socket.UDPClient;
import com.talvitix.stubs.ktv.KtvMachine;
import com.talvitix.stubs.mail.MailServerStub;
import com.talvitix.stubs.web.WebServiceStub;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/** Helpers the job tests share: the stand-ins, the app's static state, waiting on the main looper. */
public final class AppTestSupport {

    /** The KTV machine stand-in's room code, and the passcode the app derives from it. */
    public static final String ROOM_CODE = "123456";
    public static final String HOST = "127.0.0.1";

    public static KtvMachine ktv;
    public static WebServiceStub web;
    public static MailServerStub mail;

    private AppTestSupport() {
    }

    /** Starts the KTV machine and web-service stand-ins (call from @BeforeClass). */
    public static void startStandIns() throws Exception {
        ktv = new KtvMachine();
        ktv.start();
        web = new WebServiceStub();
        web.start();
    }

    /** Also starts the mail stand-in; a class using it needs @ConscryptMode(OFF). */
    public static void startMail() {
        mail = new MailServerStub();
        mail.start();
    }

    public static void stopStandIns() throws Exception {
        if (mail != null) mail.stop();
        if (web != null) web.stop();
        if (ktv != null) ktv.stop();
        mail = null;
        web = null;
        ktv = null;
    }

    /**
     * DBAdapter keeps its helper, and so the first test's database, in a static field: drop it so each
     * test starts with an empty database of its own application.
     */
    public static void resetDatabase() throws Exception {
        Field helper = DBAdapter.class.getDeclaredField("DBHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    public static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("talvitix", 0);
    }

    /** The default catalogue, imported from the assets as MainActivity does on first start. */
    public static void importCatalogue(Context ctx) throws Exception {
        DBAdapter.init(ctx);
        DBAdapter.ImportInsertSQL(asset(ctx, "db/kone.sql"));
        DBAdapter.ImportDATSinger(asset(ctx, "db/singer.dat"));
        DBAdapter.ImportSONGSinger(asset(ctx, "db/song.dat"));
    }

    private static BufferedReader asset(Context ctx, String name) throws Exception {
        return new BufferedReader(new InputStreamReader(ctx.getAssets().open(name), "GB18030"));
    }

    /** The prefs a QR bind to the stand-in writes. */
    public static void bindRoom(Context ctx) {
        prefs(ctx).edit().putString("hostUDP", HOST).putString("passcodeUDP", UDPClient.md5(ROOM_CODE))
                .putString("statusBind", "Disconnect").commit();
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper and lets background work go on until the condition holds, or fails. */
    public static void waitUntil(String what, Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
            idle(50);
        }
    }

    /**
     * Wi-Fi as the app sees it: up (the active network, DHCP gateway 127.0.0.1) or off. The device's own
     * address (10.0.0.5) is on another network than the gateway, so auto-detect never broadcasts.
     */
    public static void wifi(Context ctx, boolean up) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        if (up) shadowOf(cm).setActiveNetworkInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        dhcp.ipAddress = 0x0500000A;
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Tasks handed to AsyncTask's pool, directly or by its serial queue, that have not run out yet. */
    private static final AtomicInteger backgroundTasks = new AtomicInteger();

    /**
     * Counts each task AsyncTask's pool is handed until it has run (call before a test starts any). The pool's own counts
     * miss a task that has been handed to an idle worker and not started yet, as each task of the serial queue is when
     * the one before it ends.
     */
    public static void countBackgroundTasks() {
        Executor pool = AsyncTask.THREAD_POOL_EXECUTOR;
        if (!(pool instanceof ThreadPoolExecutor)) return;
        ReflectionHelpers.setStaticField(AsyncTask.class, "THREAD_POOL_EXECUTOR", (Executor) task -> {
            backgroundTasks.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    backgroundTasks.decrementAndGet();
                }
            });
        });
    }

    /**
     * Lets the AsyncTasks a test started run out, their results shown on the main looper too (call from @After), so none
     * talks to the next test's machine or meets its database reset.
     */
    public static void settle() throws Exception {
        waitUntil("background tasks done", () -> backgroundTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle(), 60000);
    }

    /** Lays the list out and returns the view of the row at an adapter position. */
    public static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Creates an e-mail account through RegisterActivity, which logs it in; returns its uid. */
    public static String register(String name, String email, String password) {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.register_name_et)).setText(name);
        ((EditText) screen.findViewById(R.id.register_email_et)).setText(email);
        ((EditText) screen.findViewById(R.id.register_password_et)).setText(password);
        screen.findViewById(R.id.register_btn).performClick();
        idle(100);
        return prefs(screen).getString("idLoginUser", "");
    }

    /** The rows a list shows, its footer left out. */
    public static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
    }

    public static String text(View textView) {
        return ((TextView) textView).getText().toString();
    }

    /** Waits for the alert dialog that shows the given message. */
    public static AlertDialog dialog(String message) throws Exception {
        waitUntil("a dialog: " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
