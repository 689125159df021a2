/*
 * Retries a TCP reachability test every 5 seconds so that the encrypted whitelist of machine
 * addresses can be downloaded from the server. When the host can be reached, it downloads the list
 * and stops itself. When it cannot, it stops if the database already reports stored addresses.
 * Otherwise it shows a toast while the app is running and gives up after four such failures. The
 * checks run on the handler's thread, and each exit path cancels the timer before stopping the
 * service.
 */
package com.talvitix.android.know.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.Download_Mac_Addr;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceRequiredConnection extends Service {
    private Handler mHandler1 = new Handler();
    private Timer mTimer1 = null;
    public static final long NOTIFY_INTERVAL = 5 * 1000; // 5 seconds
    /**
     * Counts ticks on which there was neither a connection nor a stored address; the service gives
     * up once this passes 3.
     */
    int count_show_notification = 0;
    Download_Mac_Addr downloadSerialNumberCrypt;

    @Override
    public void onCreate() {
        try {
            DBAdapter.init(getApplicationContext());
            // cancel if already existed
            if (mTimer1 != null) {
                mTimer1.cancel();
            } else {
                mTimer1 = new Timer(); // recreate new
            }
            // The first check runs at once, then every 5 seconds.
            mTimer1.scheduleAtFixedRate(new TimerTaskConnectionFirst(), 0, NOTIFY_INTERVAL);

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        mTimer1.cancel();
        stopService(new Intent(getApplicationContext(), ServiceRequiredConnection.class));
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    class TimerTaskConnectionFirst extends TimerTask {
        @Override
        public void run() {
            try {
                // run on the handler's thread
                mHandler1.post(new Runnable() {
                    @Override
                    public void run() {
                        // The host comes from a string resource and the port from another
                        // resource, with a 5000 ms connect timeout.
                        if (hasServerConnection(getString(R.string.ip_ping_internet))) {
                            Toast.makeText(getApplicationContext(), getString(R.string.internet_connection), Toast.LENGTH_LONG).show();

                            downloadSerialNumberCrypt = new Download_Mac_Addr(getApplicationContext());
                            // The download is started only after a successful reachability test,
                            // and the timer is cancelled right after, so it runs once per service
                            // start.
                            downloadSerialNumberCrypt.getMacAddr_from_server();

                            mTimer1.cancel();
                            stopService(new Intent(getApplicationContext(), ServiceRequiredConnection.class));

                        } else {
                            // Defaults to true, so a database exception stops the service the same
                            // way as having stored addresses.
                            boolean status_cursor = true;
                            try {
                                status_cursor = DBAdapter.getMacAddr();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                            if (status_cursor) {
                                mTimer1.cancel();
                                stopService(new Intent(getApplicationContext(), ServiceRequiredConnection.class));
                            } else {
                                if (KnowMainApplication.statusRunningApp) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.notif_reqired_connection), Toast.LENGTH_LONG).show();
                                }
                                count_show_notification++;
                                // Ticks at 0, 5, 10 and 15 seconds raise the count to 4, so the
                                // fourth consecutive failure stops the service.
                                if (count_show_notification > 3) {
                                    mTimer1.cancel();
                                    stopService(new Intent(getApplicationContext(), ServiceRequiredConnection.class));
                                }
                            }
                        }
                    }
                });
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasServerConnection(String ip) {
        boolean result = false;
        try {
            // The port is parsed from a resource string. A NumberFormatException is a
            // RuntimeException, so it is caught below and the result is false.
            result = isHostReachable(ip, Integer.valueOf(getString(R.string.port_ip_ping_internet)), 5000);
            System.out.println("Sending Ping Request to " + ip + " Status "
                    + result);
            if (result) {
                result = true;
                System.out.println("Status : Host is reachable");
            } else {
                result = false;
                System.out.println("Status : Host is not reachable");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isHostReachable(String host, int port, int timeout) {
        boolean reachable = false;
        try {
            Socket socket = new Socket();
            // Blocks for up to timeout ms. A refusal or timeout throws IOException, and the method
            // returns false.
            socket.connect(new InetSocketAddress(host, port), timeout);
            if (socket.isConnected()) {
                reachable = true;
                socket.close();
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (Throwable throwable) {
            // Throwables other than IOException are rethrown to the caller unchanged.
            throw throwable;
        }
        return reachable;
    }
}
