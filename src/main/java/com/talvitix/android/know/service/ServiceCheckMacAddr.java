/*
 * Polls a stored bind status and, once it reads "Disconnect", asks the room host over UDP for its
 * status and checks the returned machine address against a vendor prefix and an encrypted
 * whitelist in the database. The connection timer only watches the status; the check itself runs
 * once in an AsyncTask that calls checkMacAddr, which calls validateMacAddr. An address that has
 * the prefix but is not whitelisted starts a notification timer that repeatedly shows a toast and
 * sends a text message to the host. Any other answer stops the service. Both timer tasks share
 * counter and stateSendtoTV and post their work to handlers.
 */
package com.talvitix.android.know.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.DecryptMacAddr;
import com.talvitix.android.know.global.Send_Mac_Addr;
import com.talvitix.android.know.socket.UDPClient;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceCheckMacAddr extends Service {
    private Handler mHandler1 = new Handler();
    private Handler mHandler2 = new Handler();
    private Timer mTimerConnection = null;
    private Timer mTimerNotification = null;
    /**
     * Period of both timers; each timer fires its first tick immediately, then every 5000 ms.
     */
    public static final long NOTIFY_INTERVAL = 5 * 1000; // 5 seconds

    DecryptMacAddr decryptMacAddr;
    Send_Mac_Addr send_mac_addr;

    SharedPreferences talvitix;
    SharedPreferences.Editor talvitix_storage;

    /**
     * Shared by both timer tasks and reset to 0 before each timer starts, so the first tick of
     * either timer sees 1.
     */
    public int counter = 0;
    public UDPClient UDP;
    /**
     * Becomes true after the first notification tick, so the extra text message in
     * TimeDisplayTimerTask goes out once per notification run.
     */
    public boolean stateSendtoTV = false;

    @Override
    public void onCreate() {
        try {
            // Loaded before the timer is scheduled because every tick and every check reads keys
            // from these preferences.
            talvitix = getSharedPreferences("talvitix", 0); // 0 - for private mode

            // cancel if already existed
            if (mTimerConnection != null) {
                mTimerConnection.cancel();
            } else {
                mTimerConnection = new Timer(); // recreate new
            }
            mTimerConnection.scheduleAtFixedRate(new TimerTaskConnection(), 0, NOTIFY_INTERVAL);
            counter = 0; // reset
            stateSendtoTV = false;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (mTimerConnection != null) mTimerConnection.cancel();
        if (mTimerNotification != null) mTimerNotification.cancel();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onCreate again and restarts the polling.
        return START_STICKY;
    }

    class TimerTaskConnection extends TimerTask {
        @Override
        public void run() {
            try {
                // run on the handler's thread
                mHandler1.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            counter++;
                            // The first tick, which fires at once, only increments the counter, so
                            // the status is first read about 5 seconds after start.
                            if (counter > 1) {
                                if (talvitix.getString("statusBind", "").equals("Disconnect")) {
                                    // The timer is cancelled before the task starts so that only
                                    // one check is launched; nothing here reschedules it.
                                    mTimerConnection.cancel();
                                    new checkMacAddr().execute();
                                }
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    class checkMacAddr extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... param) {
            boolean status = false;
            try {
                // Runs the UDP exchange and the database lookup off the handler's thread; an
                // exception leaves status false.
                status = checkMacAddr();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            // True only when the address is unregistered, in which case the address just stored by
            // checkMacAddr is passed to Send_Mac_Addr.
            if (status) {
                send_mac_addr = new Send_Mac_Addr(getApplicationContext());
                send_mac_addr.saveMac_Addr(talvitix.getString("macAddressMachine", ""));
            }
        }
    }

    public boolean checkMacAddr() {
        boolean status = false;
        try {
            UDP = new UDPClient(getApplicationContext(), talvitix.getString("hostUDP", ""), talvitix.getString("passcodeUDP", ""));
            UDP.sendUDP("GET_ROOM_STATUS");
            // Example: a reply "a#b#c#d" gives four fields and "c" is stored as the machine
            // address; any other field count skips storing and checking, and status stays false.
            String[] data_room = UDP.GET_ROOM_STATUS().split("#");
            if (data_room.length == 4) {
                System.out.println("=> Mac Addr : " + data_room[2]);
                talvitix_storage = talvitix.edit();
                talvitix_storage.putString("macAddressMachine", data_room[2]);
                talvitix_storage.commit();

                // True means the address has the checked prefix and matched no whitelist entry.
                if (validateMacAddr(data_room[2])) {
                    status = true;
                    System.out.println("Mesin Tidak Terdaftar / Illegal");
                    if (mTimerNotification != null) {
                        mTimerNotification.cancel();
                    } else {
                        mTimerNotification = new Timer(); // recreate new
                    }
                    mTimerNotification.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);
                    // Resetting here makes the notification cycle start at counter 1.
                    counter = 0; // reset
                    stateSendtoTV = false;
                } else {
                    status = false;
                    System.out.println("Mesin Terdaftar / Legal");
                    if (mTimerNotification != null) {
                        mTimerNotification.cancel();
                    }
                    // Stopping the service runs onDestroy, which cancels both timers.
                    stopService(new Intent(getApplicationContext(), ServiceCheckMacAddr.class));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                // run on the handler's thread
                mHandler2.post(new Runnable() {
                    @Override
                    public void run() {
                        counter++;
                        UDP = new UDPClient(getApplicationContext(), talvitix.getString("hostUDP", ""), talvitix.getString("passcodeUDP", ""));
                        // Cycle of 12 ticks, 60 seconds: counter 1 sends the message and always
                        // toasts, counters 2 to 11 toast only while the app is running, and
                        // counter 12 sends "NEXT==>" and goes back to 0.
                        if (counter == 12) {
                            counter = 0;
                            UDP.sendUDP("NEXT==>");
                        } else if (counter == 1) {
                            UDP.sendUDPTextMessage("0013#Please register your system with authorized vendor");
                            Toast.makeText(getApplicationContext(), getString(R.string.notif_serial_number), Toast.LENGTH_SHORT).show();
                        } else {
                            if (KnowMainApplication.statusRunningApp) {
                                Toast.makeText(getApplicationContext(), getString(R.string.notif_serial_number), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // On the first tick after the notification starts, this sends the message
                        // a second time, because the counter == 1 branch has already sent it.
                        if (!stateSendtoTV) {
                            stateSendtoTV = true;
                            UDP.sendUDPTextMessage("0013#Please register your system with authorized vendor");
                        }
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }


    // true when the address has the checked vendor prefix but is not in the whitelist
    public boolean validateMacAddr(String MacAddr) {
        boolean status = false;
        try {
            // The database is set up before the whitelist is read.
            DBAdapter.init(getApplicationContext());

            decryptMacAddr = new DecryptMacAddr(getApplicationContext());

            // Spaces are removed and the text is upper-cased before the first 8 characters are
            // compared. An address shorter than 8 characters throws in substring, and the catch
            // below returns false.
            if (MacAddr.toUpperCase().replace(" ", "").substring(0, 8).equals("00:05:29")) {
                status = true;
                List<String> mac_list_decrypt = DBAdapter.getAll_Mac_Addr_Whitelist();
                // Any entry that fails to decrypt is skipped. The first match ends the loop and
                // clears status.
                for (int i = 0; i < mac_list_decrypt.size(); i++) {
                    try {
                        byte[] decryptedData = decryptMacAddr.decrypt(mac_list_decrypt.get(i));
                        String mac_decrypt = new String(decryptedData);

                        // Both sides are upper-cased, but spaces are not removed here, unlike in
                        // the prefix check.
                        if (mac_decrypt.toUpperCase().equals(MacAddr.toUpperCase())) {
                            status = false;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return status;
    }

}
