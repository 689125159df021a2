/*
 * Binds the app to a player on the local Wi-Fi network in one of four ways, inside a ZXing capture
 * screen that can also scan QR codes. The user enters a code for the QR mode, enters an address
 * for manual mode, starts auto-detect, or picks standalone from a popup menu that switches which
 * button row is visible. Each way runs an AsyncTask that talks to the player through UDPClient and
 * returns "1" or "0". On "1", onPostExecute writes the host, passcode and connection mode to the
 * "talvitix" preferences and closes the screen with a slide transition. On "0", it shows a failure
 * toast and leaves the screen open.
 */
package com.talvitix.android.know.activity.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.global.EcpKnowSK;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.global.IPAddressFormatValidator;
import com.talvitix.android.know.socket.UDPClient;

import java.security.GeneralSecurityException;

import org.json.JSONException;

/**
 * The CaptureActivity base calls initializeContent during creation and drives the camera and
 * scanning through the view it returns, so the layout must be in place before that view is
 * returned.
 */
public class BindActivity extends CaptureActivity {
	public TextView txtCodeBind;
	public TextView txtCodeIP;

    private TextView switchFlashlightStatus;
    private CompoundBarcodeView barcodeScannerView;
    private LinearLayout switchFlashlightButton;

    /**
     * The same preferences file is read to pre-fill the manual address and is written by every
     * bind task on success; each task creates a fresh editor and commits it synchronously.
     */
    SharedPreferences talvitix;
    SharedPreferences.Editor talvitix_storage;
	
	public EcpKnowSK KnowCrypt = new EcpKnowSK();
	
	IPAddressFormatValidator CheckIPvalid = new IPAddressFormatValidator();
	public LinearLayout connect_advanced_menu;
    public PopupMenu popup=null;
    /**
     * Tracks the connection mode picked in the popup menu; its values ("manual", "scan_qr_code",
     * "auto_detect", "standalone") must match the switch in the menu button's click handler, which
     * ticks the matching menu item.
     */
    public String checked_cb_advanced_menu="scan_qr_code";
    /**
     * Button rows: row 1 belongs to QR/code binding, row 2 to auto-detect and row 3 to manual
     * entry; each menu choice except standalone leaves exactly one of them visible.
     */
    LinearLayout buttonsLayout1;
    LinearLayout buttonsLayout2;
    LinearLayout buttonsLayout3;

    @Override
    protected CompoundBarcodeView initializeContent() {
        // Replaces the process-wide handler for uncaught exceptions, so any thread that crashes
        // after this point is reported through ExceptionHandler with this activity as context.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.bindactivity_layout);
        barcodeScannerView = (CompoundBarcodeView)findViewById(R.id.zxing_barcode_scanner);

        switchFlashlightButton = (LinearLayout) findViewById(R.id.light_linear);
        switchFlashlightStatus = (TextView) findViewById(R.id.light_tv);

        LinearLayout bindroom_back_btn_ll = (LinearLayout) findViewById(R.id.bindroom_back_btn_ll);

        buttonsLayout1 = (LinearLayout) findViewById(R.id.buttonsLayout1);
        buttonsLayout2 = (LinearLayout) findViewById(R.id.buttonsLayout2);
        buttonsLayout3 = (LinearLayout) findViewById(R.id.buttonsLayout3);

        bindroom_back_btn_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
            }
        });
        
		// Opened before any click handler can run, because all three bind tasks and the manual
		// menu choice read or write through this field.
		talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);

        txtCodeBind = (TextView) findViewById(R.id.code_et);
		Button btnBind = (Button) findViewById(R.id.bind_btn);
		btnBind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                System.out.println("Scan QR Code");
                // An empty code is rejected with a toast before any Wi-Fi check or network work
                // starts.
                if(txtCodeBind.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.bind_code_empty), Toast.LENGTH_SHORT).show();
                } else {
                    // Each bind path first requires an active Wi-Fi link, because every later step
                    // addresses hosts on the local network.
                    if(BindActivity.hasWifiConnection(getApplicationContext())) {
                        String wificode = txtCodeBind.getText().toString();
                        BindPlayer BP = new BindPlayer(wificode);
                        // The code goes in through the constructor, not as an execute argument;
                        // this task alone is started through the parallel helper, while the other
                        // tasks use execute().
                        StartAsyncTaskInParallelBindPlayer(BP);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.setting_bind_dialog_Failed) , Toast.LENGTH_LONG).show();
                    }
                }
			}
		});

        Button btnBindAutoDetect = (Button) findViewById(R.id.bind_btn_auto_detect);
        btnBindAutoDetect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                System.out.println("Auto Detect");
                if(BindActivity.hasWifiConnection(getApplicationContext())) {
                    // Auto-detect needs no input; it works out the target from the device's and
                    // gateway's DHCP addresses.
                    new BindPlayerAuto().execute();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.setting_bind_dialog_Failed) , Toast.LENGTH_LONG).show();
                }
            }
        });

        Button btnBindManual = (Button) findViewById(R.id.bind_btn_manual);
        txtCodeIP = (TextView) findViewById(R.id.code_ip);
        btnBindManual.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                System.out.println("Manual");
                if(txtCodeIP.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.bind_code_empty), Toast.LENGTH_SHORT).show();
                } else {
                    if(BindActivity.hasWifiConnection(getApplicationContext())) {
                        String ipaddress = txtCodeIP.getText().toString();
                        // Only a string that passes the address-format check reaches the network;
                        // anything else gets the ip_addr_false toast.
                        if(CheckIPvalid.isValidIP(ipaddress)) {
                            BindPlayerManual BM = new BindPlayerManual(ipaddress);
                            BM.execute();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.ip_addr_false), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.setting_bind_dialog_Failed) , Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Must run after txtCodeIP and the button rows are found, because the menu handler uses
        // them.
        initPopUpMenu();

        // Devices without a camera flash lose the torch toggle entirely, so switchFlashlight is
        // never reachable there.
        if (!hasFlash()) {
            switchFlashlightButton.setVisibility(View.GONE);
        }

        return barcodeScannerView;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Every view this activity inflates is created by SimpleFactory instead of the default
        // onCreateView.
        return new SimpleFactory().onCreateView(name, context, attrs);
    }

    private boolean hasFlash() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void switchFlashlight(View view) {
        // The torch state is kept only in the label text: if it currently shows the "open" string,
        // the torch is off and is turned on. onTorchOn and onTorchOff swap the label, so it must
        // stay in step with the torch for the next toggle.
        if (getString(R.string.setting_bind_light_open).equals(switchFlashlightStatus.getText())) {
            barcodeScannerView.setTorchOn();
            onTorchOn();
        } else {
            barcodeScannerView.setTorchOff();
            onTorchOff();
        }
    }

    public void onTorchOn() {
        switchFlashlightStatus.setText(getString(R.string.setting_bind_light_close));
    }

    public void onTorchOff() {
        switchFlashlightStatus.setText(getString(R.string.setting_bind_light_open));
    }

    @Override
    public void onBackPressed() {
        // The base call already finishes the activity; the finish call after it only sets the
        // slide-out animation used elsewhere on this screen.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
    }
    
    @Override  
    protected void onResume() {  
        super.onResume();
        // Static flag on the application class, true while this screen is in the foreground and
        // cleared again in onPause.
        KnowMainApplication.statusRunningApp = true;
    }  
      
    @Override  
    protected void onPause() {  
        super.onPause(); 
        KnowMainApplication.statusRunningApp = false;
    }

    private void initPopUpMenu () {

        connect_advanced_menu = (LinearLayout) findViewById(R.id.connect_advanced_menu);

        // PopupMenu exists only from Honeycomb on; on older versions popup stays null, and the
        // click handler below checks the same version before using it.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            popup = new PopupMenu(BindActivity.this, connect_advanced_menu);
            popup.getMenuInflater().inflate(R.menu.menu_connect, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.idmenu_conn_manual:
                            checked_cb_advanced_menu = "manual";
                            buttonsLayout1.setVisibility(View.GONE);
                            buttonsLayout2.setVisibility(View.GONE);
                            buttonsLayout3.setVisibility(View.VISIBLE);
                            barcodeScannerView.setVisibility(View.GONE);
                            // Pre-fills the address field with the last host saved by a successful
                            // manual bind, or an empty string if none has been saved yet.
                            txtCodeIP.setText(talvitix.getString("lasthostUDP", ""));
                            break;
                        case R.id.idmenu_conn_scan_qrcode:
                            checked_cb_advanced_menu = "scan_qr_code";
                            buttonsLayout1.setVisibility(View.VISIBLE);
                            buttonsLayout2.setVisibility(View.GONE);
                            buttonsLayout3.setVisibility(View.GONE);
                            barcodeScannerView.setVisibility(View.VISIBLE);
                            break;
                        case R.id.idmenu_conn_auto_detect:
                            checked_cb_advanced_menu = "auto_detect";
                            buttonsLayout1.setVisibility(View.GONE);
                            buttonsLayout2.setVisibility(View.VISIBLE);
                            buttonsLayout3.setVisibility(View.GONE);
                            barcodeScannerView.setVisibility(View.GONE);
                            break;
                        case R.id.idmenu_standalone:
                            checked_cb_advanced_menu = "standalone";
                            // Standalone does not change which layout is visible. It only tries a
                            // manual bind to the standalone machine's address setting.
                            new BindPlayerManual(getString(R.string.standalone_player_host)).execute();
                            System.out.println("Standalone");
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            });

        }

        connect_advanced_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Before each showing, ticks the item that matches the current mode, so the
                    // menu reflects the last choice; an unknown value falls back to ticking the QR
                    // item.
                    switch(checked_cb_advanced_menu) {
                        case "manual":
                            popup.getMenu().findItem(R.id.idmenu_conn_manual).setChecked(true);
                            break;
                        case "standalone":
                            popup.getMenu().findItem(R.id.idmenu_standalone).setChecked(true);
                            break;
                        case "scan_qr_code":
                            popup.getMenu().findItem(R.id.idmenu_conn_scan_qrcode).setChecked(true);
                            break;
                        case "auto_detect":
                            popup.getMenu().findItem(R.id.idmenu_conn_auto_detect).setChecked(true);
                            break;
                        default:
                            popup.getMenu().findItem(R.id.idmenu_conn_scan_qrcode).setChecked(true);
                            break;
                    }

                    popup.show();
                }

            }
        });

    }

    /**
     * Builds a non-cancelable dialog: the negative button closes the screen with the slide
     * transition, and the positive button only dismisses the dialog, keeping the user on this
     * screen.
     */
    public void DialogBindError() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BindActivity.this);
        alertDialogBuilder.setTitle(getString(R.string.setting_bind_dialog));
        alertDialogBuilder.setIcon(R.drawable.setting_bind_room);
        alertDialogBuilder.setMessage(getString(R.string.setting_bind_dialog_notroom)).setCancelable(false).setNegativeButton(getString(R.string.setting_bind_dialog_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
                }
            })

            .setPositiveButton(getString(R.string.setting_bind_dialog_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }

    /**
     * Binds with a code taken from the code field. The host comes from the decrypted setting or
     * from the player's reply, and the passcode is the MD5 of the code.
     */
    private class BindPlayer extends AsyncTask<String, String, String> {
		String wificode;
		String ipPlayer;
		String passcode;
		private ProgressDialog dialog;
		
		protected BindPlayer(String code) {
			wificode = code;
		}
		
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // The indeterminate progress dialog is shown on the UI thread and dismissed in
	        // onPostExecute; the task holds it only for that span.
	        dialog = ProgressDialog.show(BindActivity.this, "", getString(R.string.Loading), true);
	    }

		protected String doInBackground(String... code) {

			try {
		    	// Reads the host from the encrypted setting. On a JSON or security exception the
		    	// stack trace is printed and ipPlayer stays null, which the later UDPClient calls
		    	// receive as the host.
		    	ipPlayer = KnowCrypt.Decrypted_talvitix(1);
			} 
			catch (JSONException e1) {
                e1.printStackTrace();
			} catch (GeneralSecurityException e1) {
                e1.printStackTrace();
			}

			// The result starts as success and is downgraded to "0" only on an explicit failure
			// below.
			String ketquaGET_KONE_CODE = "1";
			
			// This code needs no network exchange. The host stays whatever Decrypted_talvitix
			// returned, which is null if it threw, and the result stays "1".
			if(wificode.equals("88888888")) {
				UDPClient client = new UDPClient(BindActivity.this, ipPlayer, "");
				passcode = client.md5("88888888");
			}
			else {

                UDPClient client = new UDPClient(BindActivity.this, ipPlayer, "");

                // Sends the code to the host from the setting and returns the player's reply as a
                // string.
                String codegetwificode = client.GET_WIFI_CODE(wificode);

                // This exact reply string is treated as a failed bind; any other reply is parsed
                // for a host.
                if (codegetwificode.equals("GOT_GET_WIFI_CODE")) {
                    ketquaGET_KONE_CODE = "0";
                } else {

                    try {

                        String[] dataGETWIFICODE = codegetwificode.split("#");

                        ipPlayer = dataGETWIFICODE[0];

                        // An empty first field, as in the reply "#x", means the Wi-Fi gateway
                        // address is used as the player's host.
                        if (ipPlayer.equals("")) {
                            ipPlayer = getIpWifiDongle();
                        }

                        System.out.println("IP CLIENT KARAOKE : " + ipPlayer);

                        UDPClient newclient = new UDPClient(BindActivity.this, ipPlayer, "");

                        // The passcode is the MD5 of the entered code, computed by the client
                        // built for the resolved host, and is later saved as passcodeUDP.
                        passcode = newclient.md5(wificode);

                        System.out.println(passcode);

                        // The bind succeeds only if the UDP start handshake with the passcode
                        // returns true.
                        boolean trangthaiketketnoi = newclient.STARTING_UDP(passcode);

                        if (!trangthaiketketnoi) {
                            ketquaGET_KONE_CODE = "0";
                        }


                    } catch (IndexOutOfBoundsException iex) {
                        System.err.println(iex.getMessage());
                        ketquaGET_KONE_CODE = "0";
                    }

                }
			}

			return ketquaGET_KONE_CODE;
		}
		protected void onPostExecute(String result){
            super.onPostExecute(result);
		    // The dialog is dismissed before the result is checked, so it closes on success and on
		    // failure alike.
		    dialog.dismiss();
			try {
				if (result.equals("1")) {
				    
				    // On success, saves the host and passcode, sets the status to "Disconnect",
				    // records the mode as scan_qr_code and clears the manual flag, then closes the
				    // screen.
				    talvitix_storage = talvitix.edit();
	                talvitix_storage.putString("passcodeUDP", passcode);
	                talvitix_storage.putString("hostUDP", ipPlayer);  
	                talvitix_storage.putString("statusBind", "Disconnect");
	                talvitix_storage.putString("loadAdsAfterConnect", "1");
	                talvitix_storage.putString("Connection", "scan_qr_code");
	                talvitix_storage.putString("UseConnectionManual", "0");
					talvitix_storage.commit();

					Toast.makeText(getApplicationContext(), getString(R.string.setting_bind_dialog_Success), Toast.LENGTH_LONG).show();

                    finish();
					overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);

				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.setting_bind_dialog_Failed) , Toast.LENGTH_LONG).show();
				}
			} catch (NullPointerException ex) {
				System.err.println(ex.getMessage());
			} catch (RuntimeException rx) {
				System.err.println(rx.getMessage());
			}
		}

	}

    // BIND PLAYER KARAOKE MANUAL
    private class BindPlayerManual extends AsyncTask<String, String, String> {
        /**
         * Holds the host given to the constructor, either from the address field or the standalone
         * host setting, and the code the host replies with; both are saved on success.
         */
        String ipPlayer;
        String passcode;
        private ProgressDialog dialog;

        protected BindPlayerManual(String ipPlayer) {
            this.ipPlayer = ipPlayer;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(BindActivity.this, "", getString(R.string.Loading), true);
        }

        /**
         * The varargs parameter shadows the field and is ignored; this.ipPlayer is the host
         * actually used.
         */
        protected String doInBackground(String... ipPlayer) {
            String ketquaGET_KONE_CODE = "1";
            // Asks the given host directly for its code; no code entry or decryption is involved
            // in this path.
            UDPClient client = new UDPClient(BindActivity.this, this.ipPlayer, "");
            passcode = client.GET_KONE_CODE();
            System.out.println("=>" + passcode);
            // An empty reply means the host did not answer or refused, and the bind fails; any
            // non-empty reply is used as the passcode as it is.
            if (passcode.equals("")) {
                ketquaGET_KONE_CODE = "0";
            }
            return ketquaGET_KONE_CODE;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            try {
                if (result.equals("1")) {

                    talvitix_storage = talvitix.edit();
                    talvitix_storage.putString("passcodeUDP", passcode);
                    talvitix_storage.putString("hostUDP", ipPlayer);
                    talvitix_storage.putString("statusBind", "Disconnect");
                    // Saved only by the manual path, so the manual menu choice can pre-fill the
                    // address field with it next time.
                    talvitix_storage.putString("lasthostUDP", ipPlayer);
                    talvitix_storage.putString("loadAdsAfterConnect", "1");
                    talvitix_storage.putString("Connection", "manual");
                    talvitix_storage.putString("UseConnectionManual", "1");
                    talvitix_storage.commit();

                    Toast.makeText(getApplicationContext(), getString(R.string.setting_bind_auto_detect_not_compatible_Success), Toast.LENGTH_LONG).show();
                    finish();

                    overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.setting_bind_manual_mode_not_connect), Toast.LENGTH_LONG).show();
                }
            } catch (NullPointerException ex) {
                System.err.println(ex.getMessage());
            } catch (RuntimeException rx) {
                System.err.println(rx.getMessage());
            }
        }

    }

    public static boolean hasWifiConnection(Context context) {
        // True only when a Wi-Fi network info exists and reports connected; mobile data or no
        // network gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A null network info, on devices without Wi-Fi, counts as not connected rather than
        // throwing.
        if (network != null && network.isConnected()) {
            return true;
        }

        return false;

    }

    public String getIpWifiDongle() {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        return String.valueOf(Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway));
    }

    public String getIpDevice() {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // Same conversion as getIpWifiDongle, but for the device's own address instead of the
        // gateway's.
        return String.valueOf(Formatter.formatIpAddress(wifiManager.getDhcpInfo().ipAddress));
    }

    /**
     * Finds a player by broadcasting a code request on the device's subnet and, on a reply, binds
     * to the gateway address with that reply as passcode.
     */
    private class BindPlayerAuto extends AsyncTask<String, String, String> {
        String ipPlayer;
        String passcode;
        private ProgressDialog dialog;

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(BindActivity.this, "", getString(R.string.Loading), true);
        }

        protected String doInBackground(String... ipPlayer) {
            // The result starts as failure here and becomes "1" only when the broadcast gets a
            // non-empty reply.
            String ketquaGET_KONE_CODE = "0";
            try {

                // Dots are replaced with '#' before splitting because String.split takes a regex
                // and an unescaped "." would match every character.
                String wificode = getIpWifiDongle().replace(".", "#");
                System.out.println("IP ADDRESS WIFI>"+wificode);
                String client_ipaddress = getIpDevice().replace(".", "#");
                System.out.println("IP ADDRESS DEVICE>"+client_ipaddress);

                String[] client_ipaddress_array = client_ipaddress.split("#");
                String[] wificode_array = wificode.split("#");

                // Built only for the log line below; it is not used for any network call.
                String client_ipaddress_AKTV = "192.169." + client_ipaddress_array[1] + "." + client_ipaddress_array[2];
                String client_ipaddress_MAC = wificode_array[0] + "." + wificode_array[1] + "." + wificode_array[2];

                System.out.println("IP ADDRESS CLIENT>"+client_ipaddress_AKTV);

                String networkPrefix1 = client_ipaddress_array[0] + "." + client_ipaddress_array[1];
                String networkPrefix2 = client_ipaddress_array[0] + "." + client_ipaddress_array[1] + "." + client_ipaddress_array[2];

                // Only probe by broadcast when the gateway shares the device's first three octets
                if (!networkPrefix1.equals("192.169") && client_ipaddress_MAC.equals(networkPrefix2)) {
                    // The gateway address, not the address of whatever answered the broadcast, is
                    // what gets saved as hostUDP.
                    this.ipPlayer = getIpWifiDongle();
                    // The probe goes to the broadcast address of the device's own network: its
                    // first three octets with 255.
                    String ipBroadcast = client_ipaddress_array[0] + "." + client_ipaddress_array[1] + "." + client_ipaddress_array[2] + ".255";
                    UDPClient client = new UDPClient(BindActivity.this, ipBroadcast, "");
                    // A broadcast request: the reply from any host on the subnet becomes the
                    // passcode.
                    passcode = client.GET_KONE_CODE();
                    System.out.println("=>" + passcode);

                    if(!passcode.equals("")) {
                        ketquaGET_KONE_CODE = "1";
                    }

                }
            } catch (IndexOutOfBoundsException iex) {
                System.err.println(iex.getMessage());
            }

            return ketquaGET_KONE_CODE;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            try {
                if (result.equals("1")) {

                    talvitix_storage = talvitix.edit();
                    talvitix_storage.putString("passcodeUDP", passcode);
                    talvitix_storage.putString("hostUDP", ipPlayer);
                    talvitix_storage.putString("statusBind", "Disconnect");
                    talvitix_storage.putString("loadAdsAfterConnect", "1");
                    // Records auto_detect as the mode and clears the manual flag; unlike the
                    // manual task, it does not save lasthostUDP.
                    talvitix_storage.putString("Connection", "auto_detect");
                    talvitix_storage.putString("UseConnectionManual", "0");
                    talvitix_storage.commit();

                    Toast.makeText(getApplicationContext(), getString(R.string.setting_bind_auto_detect_not_compatible_Success), Toast.LENGTH_LONG).show();
                    finish();

                    overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.setting_bind_auto_detect_not_compatible), Toast.LENGTH_LONG).show();
                }
            } catch (NullPointerException ex) {
                System.err.println(ex.getMessage());
            } catch (RuntimeException rx) {
                System.err.println(rx.getMessage());
            }
        }
    }

    /**
     * From Honeycomb on, plain execute() runs tasks one at a time on a shared serial thread, so
     * this runs BindPlayer on the thread pool instead; on older versions execute() is used. The
     * lint suppression covers executeOnExecutor, which the version check guards.
     */
    @SuppressLint("NewApi")
	private void StartAsyncTaskInParallelBindPlayer(BindPlayer task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
