/*
 * Sends text commands over UDP to one host and waits for a single reply datagram to each, plus a
 * few helpers for reachability checks and binding dialogs. Most commands go to port 7001 with the
 * reply read on local port 7002; the Wi-Fi and code queries use the 7901/7900 pair instead. Every
 * request method opens fresh sockets and closes them before returning, but they all store them in
 * the shared fields sendSocket and rcvSocket and share bufferRcv, msg and counter, so an instance
 * should serve one request at a time. Each receive blocks for up to several seconds, so callers
 * run these methods off the UI thread. The paired methods such as GET_PLAYING and GET_PLAYING_2
 * call each other on failure, and the shared counter limits that exchange.
 */
package com.talvitix.android.know.socket;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.BindActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*Handles Send & Receive UDP Datagram Packet*/
public class UDPClient{
    /**
     * The host is sent requests on 7001 and replies arrive on local port 7002; sendUDP,
     * GET_KONE_CODE, STARTING_UDP, GET_ROOM_STATUS and the retrying getters use this pair.
     */
    private static final int rcvPort_7002 = 7002;
    private static final int sendPort_7001 = 7001;
    /**
     * Second port pair: requests go to 7901 and replies are read on local port 7900.
     * GET_WIFI_CODE, GET_KONE_CODE_TO_SERVER and GET_ROCKEY6_INFO use it.
     */
    private static final int sendPort_7901 = 7901; //conv
    private static final int rcvPort_7900 = 7900; //conv

    /**
     * Every request method replaces this buffer with the encoded request, so the packet length
     * always equals the encoded byte count.
     */
    private byte[] bufferSend = new byte[1024]; //1 byte = 8 bit & 1kb = 1024 byte
    /**
     * Every receive fills this buffer; it is 1024 bytes, so DatagramSocket.receive drops any bytes
     * of a longer reply. STARTING_UDP and GET_ROOM_STATUS swap in a new array before receiving.
     */
    private byte[] bufferRcv = new byte[1024];
    protected DatagramSocket socket;
    private DatagramSocket sendSocket;
    private DatagramSocket rcvSocket;
    private InetAddress aHost;
    /**
     * Holds the last decoded reply. GET_ROOM_STATUS returns it directly, so a failed call there
     * returns whatever an earlier call left here.
     */
    private String msg;
    protected String passCode;
    protected String host;
    protected int port;
    /**
     * Attempt count shared by all the paired retry methods. A success resets it to 0, and so does
     * reaching 2, which also ends the retry exchange with an empty string.
     */
    protected int counter;

    /**
     * Used for string resources, toasts and dialogs; the dialog button handlers cast it to
     * Activity.
     */
    Context context;
    SharedPreferences talvitix;

    /**
     * p is stored as passCode and becomes the "passCode#" prefix of most commands; h is resolved
     * with InetAddress.getByName on every request, so either a host name or an IP literal works.
     */
    public UDPClient (Context c, String h, String p){
        context = c;
        host = h;
        passCode = p;
    }

    /**
     * Sends one command and reports whether the host acknowledged it. The result is true only if a
     * reply arrives on 7002 within 3 s and repliedMsg accepts it as an acknowledgement. Any
     * failure makes it ping the host through ValidateConnectionHostUDP and return false.
     */
    public boolean sendUDP(String msgSend) {
        boolean b = false;
        // For example, passCode "1234" and msgSend "PLAY" produce the datagram text "1234#PLAY".
        String passCode_msg = passCode + "#" + msgSend;
        try{
            sendSocket = new DatagramSocket();
            rcvSocket = new DatagramSocket();

            // The request is encoded as GB18030 here, but the reply below is decoded with the
            // platform default charset.
            bufferSend = passCode_msg.getBytes(Charset.forName("GB18030"));

            aHost = InetAddress.getByName(host);
            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);

            sendSocket.setSoTimeout(2000);
            sendSocket.send(sendPacket);

            try{
                // The socket created above is closed and replaced by an unbound one, so that
                // address reuse can be turned on before binding the fixed reply port.
                rcvSocket.close();
                rcvSocket = new DatagramSocket(null);
                // SO_REUSEADDR only takes effect if it is set before bind. It lets a later request
                // bind 7002 again while an earlier socket on that port is still closing.
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7002)); // add to constructor/second param

                rcvSocket.setSoTimeout(3000);
                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);

                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.receive(rcvPacket);

                // Only the received length is decoded, so leftover bytes from an earlier, longer
                // reply in the shared buffer are ignored.
                msg = new String(bufferRcv, 0, rcvPacket.getLength()); //reply message
                System.out.println(msg);
                // The reply must match one of the exact tokens in repliedMsg; any other text
                // leaves b false.
                b = repliedMsg(msg);

            }catch (Exception e) {
                // A timeout or receive error triggers a reachability ping, which may show a "not
                // connected" toast; b stays false.
                ValidateConnectionHostUDP();
                System.err.println(e);;
            } finally {
                rcvSocket.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
            // This handles failures before the receive step, such as name resolution or send
            // errors, in the same way: ping the host, then return false.
            ValidateConnectionHostUDP();
        } finally {
            sendSocket.close();
        }
        return b;
    }

    //WIFIMANAGER
    public String GET_KONE_CODE(){
        // GET_KONE_CODE: sends the bare "GET_KONE_CODE" command (no passCode prefix) to 7001 and
        // waits up to 7 s on 7002. It returns the 8-character md5 digest of the reply, or an empty
        // string on any failure.
        try{

            sendSocket = new DatagramSocket();
            rcvSocket = new DatagramSocket();

            bufferSend = "GET_KONE_CODE".getBytes(Charset.forName("GB18030"));

            aHost = InetAddress.getByName(host);
            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);;
            // Broadcast is enabled so that host may be a broadcast address; without it, sending to
            // one would fail.
            sendSocket.setBroadcast(true);
            sendSocket.send(sendPacket);

            try{
                System.out.println("1");
                rcvSocket.close();
                rcvSocket = new DatagramSocket(null);
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7002)); // add to constructor/second param

                // The 7000 ms wait is longer than the 3000 ms used for ordinary commands.
                rcvSocket.setSoTimeout(7000);
                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);

                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.receive(rcvPacket);

                msg = new String(bufferRcv, 0, rcvPacket.getLength()); //reply message
                System.out.println("passcode from client:"+md5(msg));
                // md5 is deterministic, so the printed value and the returned value are the same 8
                // hex characters.
                return md5(msg);
            }catch (Exception e) {
                System.err.println(e);
            } finally {
                rcvSocket.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            sendSocket.close();
        }
        // Reached only when sending or receiving failed; callers cannot tell this empty string
        // apart from an empty code.
        return "";
    }
    
    //WIFIMANAGER CONV
    public String GET_WIFI_CODE(String WifiCode){

        try{
            // GET_WIFI_CODE returns the raw reply text, not hashed, to "GET_WIFI_CODE#<WifiCode>"
            // sent to 7901 and answered on 7900 within 3 s, or an empty string on failure.
            String passCode_msg = "GET_WIFI_CODE" + "#" + WifiCode;

            sendSocket = new DatagramSocket();
            // getBytes() with no argument uses the platform default charset, unlike the GB18030
            // encoding used by most other requests.
            bufferSend = passCode_msg.getBytes();
            InetAddress aHost = InetAddress.getByName(host);
            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7901);
            sendSocket.send(sendPacket);

            try{
                // No throwaway socket is created first here; the reply socket is created unbound
                // and then bound straight to 7900.
                rcvSocket = new DatagramSocket(null);
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7900)); // add to constructor/second param

                rcvSocket.setSoTimeout(3000);
                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);
                rcvSocket.receive(rcvPacket);
                msg = new String(bufferRcv, 0, rcvPacket.getLength()); //reply message
                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.close();
                return msg;
            }catch (Exception e) {
                System.err.println(e);

            } finally {
                rcvSocket.close();
            }
        } catch (SocketTimeoutException e){
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }  finally {
            sendSocket.close();
        }
        return "";
    }

    /**
     * Same exchange as GET_KONE_CODE but on the 7901/7900 pair and without broadcast. It returns
     * the 8-character md5 digest of the reply, or an empty string after a 7 s timeout or any
     * error.
     */
    public String GET_KONE_CODE_TO_SERVER(){
        try{
            sendSocket = new DatagramSocket();
            rcvSocket = new DatagramSocket();

            bufferSend = "GET_KONE_CODE".getBytes(Charset.forName("GB18030"));

            aHost = InetAddress.getByName(host);
            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7901);

            sendSocket.send(sendPacket);

            try{
                rcvSocket.close();
                rcvSocket = new DatagramSocket(null);
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7900)); // add to constructor/second param

                rcvSocket.setSoTimeout(7000);
                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);

                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.receive(rcvPacket);

                msg = new String(bufferRcv, 0, rcvPacket.getLength()); //reply message
                System.out.println("passcode from server:"+md5(msg));
                return md5(msg);
            }catch (Exception e) {
                System.err.println(e);
            } finally {
                rcvSocket.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            sendSocket.close();
        }
        return "";
    }

    /**
     * Queries the 7901/7900 pair and returns the raw reply, or an empty string on a timeout of 3 s
     * or any error.
     */
    public String GET_ROCKEY6_INFO(String wifi){
        try{
            // The argument comes before the command here, e.g. wifi "abc" gives
            // "abc#GET_ROCKEY6_INFO", the reverse of the passCode-first format used elsewhere.
            String keycode = wifi+"#GET_ROCKEY6_INFO";
            sendSocket = new DatagramSocket();
            rcvSocket = new DatagramSocket();

            bufferSend = keycode.getBytes(Charset.forName("GB18030"));
            aHost = InetAddress.getByName(host);

            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7901);
            sendSocket.send(sendPacket);
            try{
                rcvSocket.close();
                rcvSocket = new DatagramSocket(null);
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7900)); // add to constructor/second param
                rcvSocket.setSoTimeout(3000);

                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);

                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.receive(rcvPacket);
                msg = new String(bufferRcv, 0, rcvPacket.getLength()); //reply message
                System.out.println(msg);
                return msg;
            }catch (Exception e) {
                System.err.println(e);
            } finally {
                rcvSocket.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            sendSocket.close();
        }
        return "";
    }

    /**
     * Sends "<KoneCode>#GET_VODLIST" to 7001 and returns true only if a non-empty reply arrives on
     * 7002 within 3 s. A timeout, an error or a zero-length datagram all give false.
     */
    public Boolean STARTING_UDP(String KoneCode) {
        Boolean b = false;
        String kone_destination_message = KoneCode+ "#GET_VODLIST";
        try {
            sendSocket = new DatagramSocket();
            bufferSend = kone_destination_message.getBytes();

            InetAddress aHost = InetAddress.getByName(host);
            DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);
            sendSocket.send(sendPacket);

            try {
                rcvSocket = new DatagramSocket(null);
                // A fresh 1024-byte array replaces the shared receive buffer, so later methods
                // also receive into this new array.
                bufferRcv = new byte[1024];
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7002));
                rcvSocket.setSoTimeout(3000);

                DatagramPacket datagramPacket = new DatagramPacket(bufferRcv, bufferRcv.length);
                rcvSocket.receive(datagramPacket);
                msg = new String(bufferRcv, 0, datagramPacket.getLength()); //reply message
                datagramPacket.setLength(bufferRcv.length);
                rcvSocket.close();
                System.out.println(msg);

                // A zero-length datagram decodes to "", so it counts as no answer.
                if(msg.isEmpty())
                    b =  false;
                else
                    b=  true;
            } catch (Exception e) {
                System.err.println(e);
            }
            finally {
                rcvSocket.close();
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sendSocket.close();
        }
        return b;
    }

    /**
     * Sends "<passCode>#GET_ROOM_STATUS" to 7001 and returns the reply read on 7002 within 3 s.
     */
    public String GET_ROOM_STATUS(){
        String room_status_message = passCode+"#GET_ROOM_STATUS";
        try {
            sendSocket = new DatagramSocket();
            bufferSend = room_status_message.getBytes();

            InetAddress aHost = InetAddress.getByName(host);
            DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);
            sendSocket.send(sendPacket);

            try {
                rcvSocket = new DatagramSocket(null);
                bufferRcv = new byte[1024];
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7002)); // add to constructor/second param
                rcvSocket.setSoTimeout(3000);

                DatagramPacket datagramPacket = new DatagramPacket(bufferRcv, bufferRcv.length);
                rcvSocket.receive(datagramPacket);
                msg = new String(bufferRcv, 0, datagramPacket.getLength()); //reply message
                datagramPacket.setLength(bufferRcv.length);
                rcvSocket.close();

            }catch (Exception e) {
                System.err.println(e);
            } finally {
                rcvSocket.close();
            }

        }catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            sendSocket.close();
        }
        // Errors are swallowed, so on failure this returns the msg left by any earlier call on
        // this instance, or null if no reply was ever stored.
        return msg;
    }

    /**
     * GET_PLAYING and GET_PLAYING_2 share counter and call each other on failure. Starting from
     * counter 0: this call raises it to 1 and times out, GET_PLAYING_2 raises it to 2 and times
     * out, and the next GET_PLAYING sees 2, resets it to 0 and returns "". That is two real
     * requests at most. If counter is left at 1 by another method's failure, fewer attempts
     * happen.
     */
    public String GET_PLAYING(){
        if (counter == 2) {
            counter = 0;
            return "";
        }else
            counter++;

        try {
            String get_playing_message = passCode + "#GET_PLAYING";
            sendSocket = new DatagramSocket();
            bufferSend = get_playing_message.getBytes("GB18030");
            aHost = InetAddress.getByName(host);

            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);
            sendSocket.send(sendPacket);

            try {
                rcvSocket = new DatagramSocket(null);
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7002));
                rcvSocket.setSoTimeout(3000);

                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);
                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.receive(rcvPacket);
                // Playing info is decoded as GB18030, matching the encoding of the request.
                msg = new String(bufferRcv, 0, rcvPacket.getLength(), Charset.forName("GB18030")); //reply message
                rcvSocket.close();
                rcvSocket.disconnect();

                System.out.println(msg);
                // Resetting counter after a success gives the next call of any retrying method the
                // full two attempts.
                counter = 0;
                return msg;

            }catch (SocketTimeoutException e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                // The retry runs inside this catch, so it completes before this frame's finally
                // blocks. Those blocks then close whatever sockets the shared fields hold at that
                // point.
                return GET_PLAYING_2();
            } catch (Exception e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_PLAYING_2();
            } finally {
                rcvSocket.close();
            }

        }catch (Exception e) {
            e.printStackTrace();
            sendSocket.close();
            return GET_PLAYING_2();
        } finally {
            sendSocket.close();
        }
    }

    /**
     * Mirror of GET_PLAYING: sends the same request and hands control back to GET_PLAYING on
     * failure, so the shared counter ends the exchange.
     */
    public String GET_PLAYING_2(){
        if (counter == 2) {
            counter = 0;
            return "";
        }else
            counter++;

        try {
            String get_playing_message = passCode + "#GET_PLAYING";
            sendSocket = new DatagramSocket();
            bufferSend = get_playing_message.getBytes("GB18030");
            aHost = InetAddress.getByName(host);

            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);
            sendSocket.send(sendPacket);

            try {
                rcvSocket = new DatagramSocket(null);
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7002));
                rcvSocket.setSoTimeout(3000);

                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);
                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.receive(rcvPacket);
                msg = new String(bufferRcv, 0, rcvPacket.getLength(), Charset.forName("GB18030")); //reply message
                rcvSocket.close();
                rcvSocket.disconnect();

                System.out.println(msg);
                counter = 0;
                return msg;

            }catch (SocketTimeoutException e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_PLAYING();
            } catch (Exception e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_PLAYING();
            } finally {
                rcvSocket.close();
            }

        }catch (Exception e) {
            e.printStackTrace();
            sendSocket.close();
            return GET_PLAYING();
        } finally {
            sendSocket.close();
        }
    }

    /**
     * Sends "<passCode>#GET_TOTAL_PLAYED" and returns the reply from 7002. On failure it
     * alternates with GET_TOTAL_RECENTLIST_2 under the shared two-attempt counter and finally
     * returns "".
     */
    public String GET_TOTAL_RECENTLIST(){
        if (counter == 2) {
            counter = 0;
            return "";
        }else
            counter++;
        try {
            String get_recentlist_message = passCode + "#GET_TOTAL_PLAYED";
            sendSocket = new DatagramSocket();
            bufferSend = get_recentlist_message.getBytes("GB18030");
            aHost = InetAddress.getByName(host);
            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);

            sendSocket.send(sendPacket);

            try {
                rcvSocket = new DatagramSocket(null);
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7002));
                rcvSocket.setSoTimeout(3000);

                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);
                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.receive(rcvPacket);
                // Unlike GET_PLAYING, the reply is decoded with the platform default charset.
                msg = new String(bufferRcv, 0, rcvPacket.getLength()); //reply message
                rcvSocket.close();
                rcvSocket.disconnect();

                System.out.println(msg);
                counter = 0;
                return msg;

            }catch (SocketTimeoutException e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_TOTAL_RECENTLIST_2();
            } catch (Exception e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_TOTAL_RECENTLIST_2();
            } finally {
                rcvSocket.close();
            }

        }catch (Exception e) {
            e.printStackTrace();
            sendSocket.close();
            return GET_TOTAL_RECENTLIST_2();
        } finally {
            sendSocket.close();
        }
    }

    /**
     * Second half of the GET_TOTAL_PLAYED retry pair; it fails over to GET_TOTAL_RECENTLIST and
     * resets counter on success.
     */
    public String GET_TOTAL_RECENTLIST_2(){
        if (counter == 2) {
            counter = 0;
            return "";
        }else
            counter++;
        try {
            String get_recentlist_message = passCode + "#GET_TOTAL_PLAYED";
            sendSocket = new DatagramSocket();
            bufferSend = get_recentlist_message.getBytes("GB18030");
            aHost = InetAddress.getByName(host);
            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);

            sendSocket.send(sendPacket);

            try {
                rcvSocket = new DatagramSocket(null);
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7002));
                rcvSocket.setSoTimeout(3000);

                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);
                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.receive(rcvPacket);
                msg = new String(bufferRcv, 0, rcvPacket.getLength()); //reply message
                rcvSocket.close();
                rcvSocket.disconnect();

                System.out.println(msg);
                counter = 0;
                return msg;

            }catch (SocketTimeoutException e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_TOTAL_RECENTLIST();
            } catch (Exception e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_TOTAL_RECENTLIST();
            } finally {
                rcvSocket.close();
            }

        }catch (Exception e) {
            e.printStackTrace();
            sendSocket.close();
            return GET_TOTAL_RECENTLIST();
        } finally {
            sendSocket.close();
        }
    }

    /**
     * Requests "<passCode>#GET_MOVIE_LENGTH" and returns the reply text as received, decoded with
     * the default charset. On failure it alternates with GET_MOVIE_LENGTH_2 until counter reaches
     * 2, then returns "".
     */
    public String  GET_MOVIE_LENGTH(){
        if (counter == 2) {
            counter = 0;
            return "";
        }else
            counter++;
        try {
            String get_movie_length_message = passCode + "#GET_MOVIE_LENGTH";
            sendSocket = new DatagramSocket();
            bufferSend = get_movie_length_message.getBytes("GB18030");
            aHost = InetAddress.getByName(host);
            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);

            sendSocket.send(sendPacket);

            try {
                rcvSocket = new DatagramSocket(null);
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7002));
                rcvSocket.setSoTimeout(3000);

                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);
                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.receive(rcvPacket);
                msg = new String(bufferRcv, 0, rcvPacket.getLength()); //reply message
                rcvSocket.close();
                rcvSocket.disconnect();

                System.out.println(msg);
                counter = 0;
                return msg;

            }catch (SocketTimeoutException e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_MOVIE_LENGTH_2();
            } catch (Exception e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_MOVIE_LENGTH_2();
            } finally {
                rcvSocket.close();
            }

        }catch (Exception e) {
            e.printStackTrace();
            sendSocket.close();
            return GET_MOVIE_LENGTH_2();
        } finally {
            sendSocket.close();
        }
    }

    /**
     * Second half of the GET_MOVIE_LENGTH retry pair; it fails over to GET_MOVIE_LENGTH.
     */
    public String GET_MOVIE_LENGTH_2(){
        if (counter == 2) {
            counter = 0;
            return "";
        }else
            counter++;
        try {
            String get_movie_length_message = passCode + "#GET_MOVIE_LENGTH";
            sendSocket = new DatagramSocket();
            bufferSend = get_movie_length_message.getBytes("GB18030");
            aHost = InetAddress.getByName(host);
            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);

            sendSocket.send(sendPacket);

            try {
                rcvSocket = new DatagramSocket(null);
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7002));
                rcvSocket.setSoTimeout(3000);

                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);
                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.receive(rcvPacket);
                msg = new String(bufferRcv, 0, rcvPacket.getLength()); //reply message
                rcvSocket.close();
                rcvSocket.disconnect();

                System.out.println(msg);
                counter = 0;
                return msg;

            }catch (SocketTimeoutException e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_MOVIE_LENGTH();
            } catch (Exception e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_MOVIE_LENGTH();
            } finally {
                rcvSocket.close();
            }

        }catch (Exception e) {
            e.printStackTrace();
            sendSocket.close();
            return GET_MOVIE_LENGTH();
        } finally {
            sendSocket.close();
        }
    }

    /**
     * Requests "<passCode>#GET_MOVIE_PROGRESS" and returns the reply unparsed. Failures alternate
     * with GET_MOVIE_PROGRESS_2 under the shared counter, ending with "".
     */
    public String  GET_MOVIE_PROGRESS(){
        if (counter == 2) {
            counter = 0;
            return "";
        }else
            counter++;
        try {
            String get_movie_progress_message = passCode + "#GET_MOVIE_PROGRESS";
            sendSocket = new DatagramSocket();
            bufferSend = get_movie_progress_message.getBytes("GB18030");
            aHost = InetAddress.getByName(host);
            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);

            sendSocket.send(sendPacket);

            try {
                rcvSocket = new DatagramSocket(null);
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7002));
                rcvSocket.setSoTimeout(3000);

                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);
                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.receive(rcvPacket);
                msg = new String(bufferRcv, 0, rcvPacket.getLength()); //reply message
                rcvSocket.close();
                rcvSocket.disconnect();

                System.out.println(msg);
                counter = 0;
                return msg;

            }catch (SocketTimeoutException e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_MOVIE_PROGRESS_2();
            } catch (Exception e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_MOVIE_PROGRESS_2();
            } finally {
                rcvSocket.close();
            }

        }catch (Exception e) {
            e.printStackTrace();
            sendSocket.close();
            return GET_MOVIE_PROGRESS_2();
        } finally {
            sendSocket.close();
        }
    }

    /**
     * Second half of the GET_MOVIE_PROGRESS retry pair; it fails over to GET_MOVIE_PROGRESS.
     */
    public String  GET_MOVIE_PROGRESS_2(){
        if (counter == 2) {
            counter = 0;
            return "";
        }else
            counter++;
        try {
            String get_movie_progress_message = passCode + "#GET_MOVIE_PROGRESS";
            sendSocket = new DatagramSocket();
            bufferSend = get_movie_progress_message.getBytes("GB18030");
            aHost = InetAddress.getByName(host);
            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);

            sendSocket.send(sendPacket);

            try {
                rcvSocket = new DatagramSocket(null);
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7002));
                rcvSocket.setSoTimeout(3000);

                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);
                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.receive(rcvPacket);
                msg = new String(bufferRcv, 0, rcvPacket.getLength()); //reply message
                rcvSocket.close();
                rcvSocket.disconnect();

                System.out.println(msg);
                counter = 0;
                return msg;

            }catch (SocketTimeoutException e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_MOVIE_PROGRESS();
            } catch (Exception e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_MOVIE_PROGRESS();
            } finally {
                rcvSocket.close();
            }

        }catch (Exception e) {
            e.printStackTrace();
            sendSocket.close();
            return GET_MOVIE_PROGRESS();
        } finally {
            sendSocket.close();
        }
    }

    /**
     * playlist_type is sent as the command itself, so the caller chooses which list is requested.
     * The retry with GET_PLAYLIST_2 passes the same argument through.
     */
    public String GET_PLAYLIST(String playlist_type){
        if (counter == 2) {
            counter = 0;
            return "";
        }else
            counter++;
        try {

            // For example, passCode "1234" and playlist_type "GET_X" give "1234#GET_X", encoded as
            // GB18030.
            String get_playlist_message = passCode + "#" +  playlist_type;
            sendSocket = new DatagramSocket();
            bufferSend = get_playlist_message.getBytes("GB18030");
            aHost = InetAddress.getByName(host);

            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);
            sendSocket.send(sendPacket);

            try {
                rcvSocket = new DatagramSocket(null);
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7002));
                rcvSocket.setSoTimeout(3000);

                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);
                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.receive(rcvPacket);
                msg = new String(bufferRcv, 0, rcvPacket.getLength(), Charset.forName("GB18030")); //reply message
                rcvSocket.close();
                rcvSocket.disconnect();

                System.out.println(msg); //msg = "play list"
                counter = 0;
                return msg;

            }catch (SocketTimeoutException e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_PLAYLIST_2(playlist_type);
            } catch (Exception e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_PLAYLIST_2(playlist_type);
            } finally {
                rcvSocket.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
            sendSocket.close();
            return GET_PLAYLIST_2(playlist_type);
        } finally {
            sendSocket.close();
        }
    }

    /**
     * Second half of the playlist retry pair; it fails over to GET_PLAYLIST with the same
     * playlist_type.
     */
    public String GET_PLAYLIST_2(String playlist_type){
        if (counter == 2) {
            counter = 0;
            return "";
        }else
            counter++;
        try {

            String get_playlist_message = passCode + "#" +  playlist_type;
            sendSocket = new DatagramSocket();
            bufferSend = get_playlist_message.getBytes("GB18030");
            aHost = InetAddress.getByName(host);

            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);
            sendSocket.send(sendPacket);

            try {
                rcvSocket = new DatagramSocket(null);
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7002));
                rcvSocket.setSoTimeout(3000);

                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);
                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.receive(rcvPacket);
                msg = new String(bufferRcv, 0, rcvPacket.getLength(), Charset.forName("GB18030")); //reply message
                rcvSocket.close();
                rcvSocket.disconnect();

                System.out.println(msg); //msg = "play list"
                counter = 0;
                return msg;

            }catch (SocketTimeoutException e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_PLAYLIST(playlist_type);
            } catch (Exception e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_PLAYLIST(playlist_type);
            } finally {
                rcvSocket.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
            sendSocket.close();
            return GET_PLAYLIST(playlist_type);
        } finally {
            sendSocket.close();
        }
    }

    /**
     * Requests "<passCode>#GET_RECLIST" and decodes the reply as GB18030. Failures alternate with
     * GET_RECLIST_2 until counter reaches 2.
     */
    public String GET_RECLIST(){
        if (counter == 2) {
            counter = 0;
            return "";
        }else
            counter++;
        try {

            String get_reclist_message = passCode + "#GET_RECLIST";
            sendSocket = new DatagramSocket();
            bufferSend = get_reclist_message.getBytes("GB18030");
            aHost = InetAddress.getByName(host);

            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);
            sendSocket.send(sendPacket);

            try {
                rcvSocket = new DatagramSocket(null);
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7002));
                rcvSocket.setSoTimeout(3000);

                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);
                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.receive(rcvPacket);
                msg = new String(bufferRcv, 0, rcvPacket.getLength(), Charset.forName("GB18030")); //reply message
                rcvSocket.close();
                rcvSocket.disconnect();

                System.out.println(msg);
                counter = 0;
                return msg;

            }catch (SocketTimeoutException e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_RECLIST_2();
            } catch (Exception e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_RECLIST_2();
            } finally {
                rcvSocket.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
            sendSocket.close();
            return GET_RECLIST_2();
        } finally {
            sendSocket.close();
        }
    }

    /**
     * Second half of the GET_RECLIST retry pair; it fails over to GET_RECLIST.
     */
    public String GET_RECLIST_2(){
        if (counter == 2) {
            counter = 0;
            return "";
        }else
            counter++;
        try {

            String get_reclist_message = passCode + "#GET_RECLIST";
            sendSocket = new DatagramSocket();
            bufferSend = get_reclist_message.getBytes("GB18030");
            aHost = InetAddress.getByName(host);

            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);
            sendSocket.send(sendPacket);

            try {
                rcvSocket = new DatagramSocket(null);
                rcvSocket.setReuseAddress(true);
                rcvSocket.bind(new InetSocketAddress(rcvPort_7002));
                rcvSocket.setSoTimeout(3000);

                DatagramPacket rcvPacket = new DatagramPacket(bufferRcv, bufferRcv.length);
                rcvPacket.setLength(bufferRcv.length);
                rcvSocket.receive(rcvPacket);
                msg = new String(bufferRcv, 0, rcvPacket.getLength(), Charset.forName("GB18030")); //reply message
                rcvSocket.close();
                rcvSocket.disconnect();

                System.out.println(msg);
                counter = 0;
                return msg;

            }catch (SocketTimeoutException e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_RECLIST();
            } catch (Exception e) {
                System.err.println(e);
                rcvSocket.close();
                sendSocket.close();
                return GET_RECLIST();
            } finally {
                rcvSocket.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
            sendSocket.close();
            return GET_RECLIST();
        } finally {
            sendSocket.close();
        }
    }

    /**
     * Turns a string into a short code: it hashes the input with a fixed salt appended using MD5,
     * writes the 16 digest bytes as 32 lowercase hex characters and keeps the first 8, i.e. the
     * first 4 bytes.
     */
    public static final String md5(final String s) {
        try {
            String salt = "MD5_SALT_PLACEHOLDER";
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // Salt goes after the input, and getBytes() uses the default charset, so the same
            // input always gives the same code on a given platform charset.
            digest.update((s + salt).getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF makes negative bytes positive; toHexString gives one digit for
                // values under 16, e.g. 0x0A gives "a", padded here to "0a", so each byte
                // contributes exactly 2 characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            // 8 characters out of the 32-character hex string, i.e. 32 of the 128 digest bits.
            return hexString.substring(0,8);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only if the MD5 algorithm is unavailable.
        return "";
    }

    /**
     * Sends "<passCode>#<TextMessage>" to 7001 as GB18030 without waiting for a reply. The result
     * is true as soon as the send call returns without an exception, so it does not show whether
     * the host received the message.
     */
    public boolean sendUDPTextMessage(String TextMessage) {
        boolean b = false;
        String passCode_msg = passCode + "#" + TextMessage;
        try{
            sendSocket = new DatagramSocket();
            rcvSocket = new DatagramSocket();

            bufferSend = passCode_msg.getBytes(Charset.forName("GB18030"));

            aHost = InetAddress.getByName(host);
            final DatagramPacket sendPacket = new DatagramPacket(bufferSend, bufferSend.length, aHost, sendPort_7001);

            sendSocket.send(sendPacket);
            rcvSocket.close();
            // UDP send succeeds locally whether or not the host is listening, so true only means
            // the datagram was handed to the network stack.
            b = true;
           
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            sendSocket.close();
        }
        return b;
    }

    /**
     * Returns true only if the whole reply exactly equals one of the listed acknowledgement
     * tokens, case-sensitive; e.g. "PLAY_OK" gives true, but "PLAY_OK " with a trailing space or
     * "play_ok" gives false.
     */
    public boolean repliedMsg(String msg){
        boolean b = false;
        // A switch on a String calls hashCode on it, so a null msg throws NullPointerException
        // instead of returning false.
        switch(msg){
            case "GZ_OK":
            case "KS_OK":
            case "HH_OK":
            case "DC_OK":
            case "VOL+_OK":
            case "VOL-_OK":
            case "MUSIC+_OK":
            case "MUSIC-_OK":
            case "MIC+_OK":
            case "MIC-_OK":
            case "ZT_OK":
            case "PLAY_OK":
            case "NEXT==>_OK":
            case "REPEAT_OK":
            case "YC_OK":
            case "BC_OK":
            case "INSERT_OK":
            case "ADD_OK":
            case "DELETE_OK":
            case "PRIORTY_OK":
            case "NET_RH_OK":
            case "NET_ML_OK":
            case "NET_DG_OK":
            case "NET_RQ_OK":
            case "SERVICE_ON_OK":
            case "SERVICE_OFF_OK":
            case "HALT_OK":
            case "V5_SEEK_FORWD_OK":
            case "V5_SEEK_BACK_OK":
            case "V5_SOUND_S_MUTE_OK":
            case "V5_YD_LIST_DL_OK":
            case "DEL_REC_OK":
            case "V5_KEY_ADD_OK":
            case "V5_KEY_SUB_OK":
            case "V5_KEY_ZERO_OK":
                b = true;
                break;
        }
        return b;
    }

    /**
     * Shows a dialog that cannot be cancelled, so only one of its two buttons closes it. The
     * negative button ends the current screen; the positive button only dismisses the dialog.
     */
    public void DialogBindError(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String str = context.getResources().getString(R.string.setting_bind_dialog);
        builder.setTitle(str);
        builder.setIcon(R.drawable.setting_bind_room);
        builder.setMessage(context.getResources().getString(R.string.setting_bind_dialog_notroom))
                .setCancelable(false)
                .setNegativeButton(context.getResources().getString(R.string.setting_bind_dialog_no), new DialogInterface.OnClickListener() {
                    // context must be an Activity here, otherwise the cast throws when the button
                    // is pressed.
                    public void onClick(DialogInterface dialog, int id) {
                        ((Activity)context).finish(); //close current activity
                    }
                })
                .setPositiveButton(context.getResources().getString(R.string.setting_bind_dialog_yes), new DialogInterface.OnClickListener() {
                    // Empty handler: AlertDialog buttons dismiss the dialog on their own, so "yes"
                    // simply closes it.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Called after a failed command in sendUDP. It pings the stored host and shows a long toast
     * asking the user to connect again only when the ping fails.
     */
    public void ValidateConnectionHostUDP(){
        System.out.println("IP Host UDP : "+host);
        // hasClientKaraoke blocks for up to 1.5 s, on top of the receive timeout that came before
        // it.
        boolean b = hasClientKaraoke(host);

        if(!b)
            Toast.makeText(context,context.getString(R.string.setting_bind_dialog_not_connect_again),Toast.LENGTH_LONG).show();
    }

    /**
     * Checks reachability with a TCP connect instead of a ping: it returns true only if a
     * connection to host:port completes within timeoutMs. Resolution or connect failures,
     * including timeouts, are IOExceptions and return false.
     */
    public static boolean isHostReachable(String host, int port, int timeoutMs) {
        try {
            boolean b = false;
            try {
                InetAddress ip = InetAddress.getByName(host);
                Socket socket = new Socket();
                // Connect throws on failure or timeout, so execution only continues past this line
                // once the connection is established.
                socket.connect(new InetSocketAddress(ip, port), timeoutMs);

                // The socket is closed only on this branch; when connect throws, no open
                // connection exists.
                if (socket.isConnected()){
                    b = true;
                    socket.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return b;
        } finally {
        }
    }

    /**
     * Pings ip with InetAddress.isReachable and a 1500 ms timeout. An unknown host or an I/O error
     * gives false, the same as an unreachable host, and only messages on stderr distinguish them.
     */
    public boolean hasClientKaraoke(String ip) {
        boolean exists = false;
        try {
            InetAddress sock = InetAddress.getByName(ip);
            System.out.println("Sending Ping Request to " + ip);

            // isReachable uses an ICMP echo when the process has the privilege, otherwise a TCP
            // attempt to the echo port, so a host that blocks both counts as unreachable.
            if (sock.isReachable(1500)){
                System.out.println("Status : Host is reachable IP");
                exists = true;
            }else{
                System.out.println("Status : Host is not reachable");
                exists = false;
            }
        } catch (UnknownHostException e) {
            System.err.println("Host does not exists");
        }

        catch (IOException e) {
            System.err.println("Error in reaching the Host");
        }
        return exists;
    }

    /**
     * Asks the user to confirm binding a room. Confirming starts a barcode scan in BindActivity.
     * Cancel just closes the dialog, and the dialog cannot be dismissed any other way.
     */
    public void CustomDialogBIND(){
        try{
            /* instantiate alert dialog builder */
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            /* set title for alert dialog */
            builder.setTitle(context.getString(R.string.setting_bind_dialog));

            /* set icon for alert dialog */
            builder.setIcon(R.drawable.setting_bind_room);

            /* set message for alert dialog */
            builder.setMessage(context.getString(R.string.dialog_bind_room_confirm))
                    .setCancelable(false)
                    .setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }})

                    .setPositiveButton(context.getString(R.string.bind), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // IntentIntegrator starts the scan with startActivityForResult on the
                            // Activity passed in, so the scanned result is delivered to that
                            // Activity's onActivityResult.
                            IntentIntegrator integrator = new IntentIntegrator((Activity) context);
                            integrator.setOrientationLocked(false);
                            // BindActivity replaces the library's default capture screen; with the
                            // orientation lock off, the scan screen can rotate.
                            integrator.setCaptureActivity(BindActivity.class);
                            integrator.initiateScan();
                        }});
            /* create alert dialog */
            AlertDialog alertDialog = builder.create();
            /* show alert dialog */
            alertDialog.show();
        }catch (NullPointerException e){
            // These catches cover only building and showing the dialog. Exceptions thrown later
            // inside the click handlers are not caught here.
            e.printStackTrace();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
}
