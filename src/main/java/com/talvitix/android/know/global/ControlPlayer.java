/*
 * Sends a "MIC+" command to a player over UDP and reports the outcome with a toast, or opens a
 * bind dialog when no room is bound. send loads the "talvitix" preferences into the shared
 * talvitix field, and sendUDP reads that field, so sendUDP depends on send (or the unbind dialog)
 * having set it first. sendUDP sends one prefixed datagram to a fixed address on port 7001, waits
 * up to three seconds on local port 7002 for a single reply, and passes the reply to repliedMsg.
 * The two dialogs repeat the bind and unbind flows with literal English text; unbind here only
 * clears preferences and updates a label.
 */
package com.talvitix.android.know.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.BindActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ControlPlayer {

    protected String passCode;
    protected String host;
    protected int port;
    /**
     * Held as a field so the finally block in sendUDP can close it whichever way the method exits.
     */
    protected DatagramSocket socket;
    String msg_udp;
    SharedPreferences talvitix;
    SharedPreferences.Editor talvitix_storage;

    private Activity context;

    public ControlPlayer(Activity activity) {
        context = activity;
    }

    public void send() {

        talvitix = context.getSharedPreferences("talvitix", Context.MODE_PRIVATE);

        // Binding counts as missing if the host is empty, if the passcode is empty, or if
        // statusBind equals the literal "Bind Room"; any one of these shows the bind dialog
        // instead of sending.
        if (talvitix.getString("hostUDP", "").equals("")  || talvitix.getString("passcodeUDP", "").equals("") || talvitix.getString("statusBind", "").equals("Bind Room")) {

            CustomDialogBIND();

        } else {

            // sendUDP blocks the calling thread until a reply arrives or the three-second timeout
            // passes, so the toast appears only after that.
            if (sendUDP("MIC+")) {
                msg_udp = context.getResources().getString(R.string.control_micplus_success);
            } else {
                msg_udp = context.getResources().getString(R.string.control_micplus_failed);
            }

            Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when a reply arrives within the timeout and exactly matches a known
     * acknowledgement; any exception, including a receive timeout, gives false.
     */
    public boolean sendUDP(String msg) {

        boolean reply;

        try {

            byte[] buf;
            String sendDatagram;
            InetAddress address;

            // Since Honeycomb, network calls on the main thread throw NetworkOnMainThreadException
            // by default; this policy permits them on the current thread so the blocking socket
            // calls below are allowed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            String hostUDP = talvitix.getString("hostUDP", "");
            String passcodeUDP = talvitix.getString("passcodeUDP", "");
            String statusBind = talvitix.getString("statusBind", "");
            Log.e("Testing", hostUDP + "-" + passcodeUDP + "-" + statusBind);

            // For example, msg "MIC+" gives the payload "3214fc01#MIC+".
            sendDatagram = "3214fc01#" + msg;

            socket = new DatagramSocket();
            // For the ASCII commands used here GB18030 gives one byte per character, so the
            // character count passed as the packet length equals the byte count.
            buf = sendDatagram.getBytes("gb18030");
            address = InetAddress.getByName("203.0.113.254");
            final DatagramPacket packet = new DatagramPacket(buf, sendDatagram.length(), address, 7001);

            socket.send(packet);

            // wait up to 3 seconds for the player's reply on port 7002
            try (DatagramSocket s = new DatagramSocket(7002)) {
                s.setReuseAddress(true);
                // Replies longer than 1024 bytes are cut to the buffer size by the datagram API.
                byte[] receiveData = new byte[1024];
                s.setSoTimeout(3000);
                DatagramPacket reDatagram = new DatagramPacket(receiveData, receiveData.length);
                s.receive(reDatagram);
                // Only the received length is decoded, so buffer bytes past the datagram are
                // ignored.
                String data = new String(receiveData, 0, reDatagram.getLength());
                reDatagram.setLength(receiveData.length);
                s.close();
                System.out.println(data);
                // The match is exact and case-sensitive with no trimming, so a reply such as
                // "MIC+_OK" followed by a newline counts as a failure.
                reply = repliedMsg(data);
            } catch (Exception e) {
                System.err.println(e);
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit path, including the early returns of false.
            socket.close();
        }

        return reply;
    }

    /**
     * Accepts any of 13 acknowledgement strings, not only the one for the command sent: after
     * sending "MIC+", a reply of "VOL+_OK" also returns true.
     */
    public boolean repliedMsg(String msg_replied) {
        switch (msg_replied) {
            case "VOL+_OK":
                return true;
            case "VOL-_OK":
                return true;
            case "MIC+_OK":
                return true;
            case "MIC-_OK":
                return true;
            case "YCBC_OK":
                return true;
            case "ZT_OK":
                return true;
            case "NEXT==>_OK":
                return true;
            case "REPEAT_OK":
                return true;
            case "GZ_OK":
                return true;
            case "KS_OK":
                return true;
            case "HH_OK":
                return true;
            case "DC_OK":
                return true;
            case "DEL_REC_OK":
                return true;
            default:
                return false;
        }
    }

    /**
     * Same bind flow as the confirmation in BindRoom, but with literal title, message and button
     * texts.
     */
    public void CustomDialogBIND() {

        final  AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Bind Room");
        builder.setIcon(R.drawable.setting_bind_room);
        builder
                .setMessage("Are you sure to bind the room ?")
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        }
                )
                .setPositiveButton("Bind",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                IntentIntegrator intentIntegrator = new IntentIntegrator(context);
                                intentIntegrator.setOrientationLocked(false);
                                intentIntegrator.setCaptureActivity(BindActivity.class);
                                intentIntegrator.initiateScan();
                            }
                        }
                );
        (builder.create()).show();
    }

    /**
     * Unlike BindRoom's unbind, this leaves ServiceCheckMacAddr and the Connection entry untouched
     * and stores the setting_bingroom string resource as statusBind.
     */
    public void CustomDialogUNBIND() {

        final  AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Unbind Room");
        builder.setIcon(R.drawable.setting_bind_room);
        builder
                .setMessage("Are you sure to unbind the room ?")
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        }
                )
                .setPositiveButton("Unbind",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                talvitix = context.getSharedPreferences("talvitix", Context.MODE_PRIVATE);
                                talvitix_storage = talvitix.edit();
                                talvitix_storage.putString("passcodeUDP", "");
                                talvitix_storage.putString("hostUDP", "");
                                talvitix_storage.putString("statusBind", context.getString(R.string.setting_bingroom));
                                talvitix_storage.commit();

                                ((TextView)context.findViewById(R.id.setting_bingroom_tv)).setText(talvitix.getString("statusBind", ""));

                                String hostUDP = talvitix.getString("hostUDP", "");
                                String passcodeUDP = talvitix.getString("passcodeUDP", "");
                                String statusBind = talvitix.getString("statusBind", "");
                                // Logs the values after the commit, all expected to be empty
                                // except statusBind.
                                Log.e("Testing", hostUDP + "-" + passcodeUDP + "-" + statusBind);

                            }
                        }
                );
        (builder.create()).show();
    }

}
