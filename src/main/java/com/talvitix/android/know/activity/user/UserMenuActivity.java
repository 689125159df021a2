/*
 * Builds the signed-in user's profile screen. It shows the name, photo, status text and favourite
 * and recording counts, and links to the other user screens. Everything reads the "talvitix"
 * preferences file. Its "statusMessage" entry holds a flag ("Yes" or "No") and the status text
 * joined by the "#21320212#" separator, so a status saved without a network connection can be sent
 * later. Background tasks ping a server with a raw socket, post to the web service, parse its JSON
 * reply and hand view updates back through runOnUiThread. Logout and a successful password change
 * clear the stored login keys and close the screen.
 */
package com.talvitix.android.know.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.FeedbackActivity;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.activity.music.MyRecordActivity;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.global.GPSTracker;
import com.talvitix.android.know.global.LocationKTV;
import com.talvitix.android.know.holder.FontManager;
import com.talvitix.android.know.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMenuActivity extends Activity {
    /**
     * Preferences file shared by every method here; it holds the login keys ("statusLogin",
     * "idLoginUser", "nameLoginUser", "photoLoginUser", "statusSocialMedia") plus "statusMessage"
     * and "actChangeProfile".
     */
    SharedPreferences talvitix;
    /**
     * Editor field that each writer reassigns from talvitix.edit() just before use and commits
     * right away, so no edits are carried between methods.
     */
    SharedPreferences.Editor talvitix_storage;

    public TextView txtLoginName, txtUserStatus, txtCountFavorits, txtCountRecording;
    /**
     * Last status text typed in the status dialog; parseJsonStatusMessage reads this field, not
     * the task's own copy, when it stores the server-confirmed status.
     */
    public String status;
    public EditText txtStatusText;
    /**
     * Single progress dialog shared by the status-update task and the password change; whichever
     * starts last overwrites the reference.
     */
    public ProgressDialog dialog;
    public CircleImageView ImageLoginProfile;
    public LinearLayout search_layout;
    /**
     * Stays null below Honeycomb, where initPopUpMenu skips creating it and the title click does
     * nothing.
     */
    public PopupMenu popup = null;
    /**
     * Boxed counts filled by getCountSong on every resume and turned into label text with
     * toString().
     */
    public Integer countFavoritsSong, countRecordingSong;

    private FirebaseAuth.AuthStateListener authListener;
    private FirebaseAuth auth;
    /**
     * Firebase user taken once in init_firebase_Auth; the password dialog calls updatePassword on
     * it, so it is set only on the "CS" login path.
     */
    private FirebaseUser user;

    CallbackManager callbackManager;
    GPSTracker gps;
    private LocationKTV locationKTV;

    /**
     * Installs the crash handler and fonts, inflates the layout, then starts two background tasks.
     * One fills the profile views and the other retries any status left unsent. Every row's click
     * handler is wired after that. Fonts are initialised before setContentView so they are ready
     * when the layout is inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler, so uncaught exceptions on any thread,
        // including the AsyncTask workers below, go to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        FontManager.getInstance().initialize(this, R.xml.fonts);

        setContentView(R.layout.activity_personage);
        talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);

        txtLoginName = (TextView) findViewById(R.id.select_city_text);
        ImageLoginProfile = (CircleImageView) findViewById(R.id.usermessage_userpicture);

        String MediaSocMed = talvitix.getString("statusSocialMedia", "");
        // Profile name, photo and status are loaded only for one of these four login codes; for
        // any other value, including the empty default, the views keep their layout defaults.
        if (MediaSocMed.equals("FB") ||
                MediaSocMed.equals("TW") ||
                MediaSocMed.equals("GP") ||
                MediaSocMed.equals("CS")){
            AsyncLoadImageProfile offline = new AsyncLoadImageProfile();
            StartAsyncTaskInParallelAsyncLoadImageProfile(offline);
        }

        // Only the "CS" login registers the Firebase auth listener, and onDestroy removes it only
        // when auth was set here.
        if (MediaSocMed.equals("CS")){
            init_firebase_Auth();
        }

        // Started for every login type; the task itself returns without a request unless the
        // stored status flag is "No".
        AsyncUpdateStatusUserOffline offline = new AsyncUpdateStatusUserOffline();
        StartAsyncTaskInParallelAsyncUpdateStatusUserOffline(offline);


        txtUserStatus = (TextView) findViewById(R.id.user_status);
        txtCountFavorits = (TextView) findViewById(R.id.user_persongage_like_song);
        txtCountRecording = (TextView) findViewById(R.id.user_persongage_record);

        onBackArrow();

        // Shows the cached status text; a stored value without the separator, such as the empty
        // default, splits to a one-element array and sep[1] throws, which is caught and leaves the
        // view unchanged.
        try {
            String MessageStatus = talvitix.getString("statusMessage","");
            // Example: "Yes#21320212#on stage" splits to ["Yes", "on stage"], so "on stage" is
            // shown.
            String[] sep = MessageStatus.split("#21320212#");
            txtUserStatus.setText(sep[1].toString()); }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (RuntimeException e){
            e.printStackTrace();
        }

        RelativeLayout linPersonalExit = (RelativeLayout) findViewById(R.id.user_personal_exit);
        linPersonalExit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                try {
                    CustomDialogLogout();
                }
                catch (RuntimeException e){
                    e.printStackTrace();
                }
            }});

        RelativeLayout linMyLike = (RelativeLayout) findViewById(R.id.user_info_my_favorite);
        linMyLike.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intentFavoritsSong = new Intent(UserMenuActivity.this, FavoriteSongActivity.class);
                startActivity(intentFavoritsSong);
                overridePendingTransition (R.anim.default_push_left_in, R.anim.default_push_left_out);
            }});

        RelativeLayout linMyStudio = (RelativeLayout) findViewById(R.id.user_info_my_record);
        linMyStudio.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intentFavoritsSong = new Intent(UserMenuActivity.this, MyRecordActivity.class);
                startActivity(intentFavoritsSong);
                overridePendingTransition (R.anim.default_push_left_in, R.anim.default_push_left_out);
            }});

        LinearLayout linAuto = (LinearLayout) findViewById(R.id.user_info_lin_2);
        linAuto.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                CustomDialogStatusUser();
            }});

        RelativeLayout linFb = (RelativeLayout) findViewById(R.id.user_info_feedback);
        linFb.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intentFeedback = new Intent(UserMenuActivity.this, FeedbackActivity.class);
                startActivity(intentFeedback);
                overridePendingTransition (R.anim.default_push_left_in, R.anim.default_push_left_out);
            }});

        // Changing the password and editing the profile are offered only to email logins; for
        // other logins the two rows keep the visibility set in the layout and get no click
        // handler.
        if (talvitix.getString("statusSocialMedia","").equals(getString(R.string.socMedEmail))) {
            RelativeLayout linPassword = (RelativeLayout) findViewById(R.id.user_info_change_password);
            RelativeLayout linProfile = (RelativeLayout) findViewById(R.id.user_info_edit_profile);
            linPassword.setVisibility(View.VISIBLE);
            linProfile.setVisibility(View.VISIBLE);

            linPassword.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    CustomDialogChangePassowrdUser();
                }});

            linProfile.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    Intent intentProfileUpdate = new Intent(UserMenuActivity.this, ProfileActivity.class);
                    startActivity(intentProfileUpdate);
                    overridePendingTransition (R.anim.default_push_left_in, R.anim.default_push_left_out);
                }});
        }

        LinearLayout linCityCall = (LinearLayout) findViewById(R.id.dw_city);
        linCityCall.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intentFavoritsSong = new Intent(UserMenuActivity.this, MapsActivity.class);
                startActivity(intentFavoritsSong);
                overridePendingTransition (R.anim.default_push_left_in, R.anim.default_push_left_out);
            }});

        initPopUpMenu();

    }

    // INITIAL POPUP MENU
    private void initPopUpMenu(){
        // Builds the title-bar overflow menu from menu_user. Only the update-status item has an
        // action, which opens the same dialog as tapping the status row. The listener returns true
        // for every item, so all clicks count as handled.
        search_layout = (LinearLayout) findViewById(R.id.classify_musiclist_title_search_ll);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            popup = new PopupMenu(UserMenuActivity.this, search_layout);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_user, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId())
                    {
                        case R.id.idmenu_updatestatus :
                            CustomDialogStatusUser();
                            break;
                    }
                    return true;
                }
            });
        }
        // The anchor click re-checks the SDK level because popup is null below Honeycomb and
        // show() would fail there.
        search_layout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    popup.show();   }
            }
        });
    }

    /**
     * Keeps the Firebase instance and current user and registers a listener that opens the login
     * screen and closes this one when the current user becomes null, for example after the signOut
     * calls in the logout and password flows.
     */
    public void init_firebase_Auth(){
        auth = FirebaseAuth.getInstance();
        user = FirebaseAuth.getInstance().getCurrentUser();
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user == null) {
                    // user auth state is changed - user is null
                    // launch login activity
                    startActivity(new Intent(UserMenuActivity.this, LoginActivity.class));
                    finish();
                }
            }
        };
        auth.addAuthStateListener(authListener);
    }
    /**
     * Sends view creation by tag name through SimpleFactory for every view this activity inflates.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return new SimpleFactory().onCreateView(name, context, attrs);
    }

    /**
     * Runs on every return to the screen. It refreshes the counts and reloads the profile once
     * after an email-profile edit. It then looks up the nearby place from GPS and marks the app as
     * running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getCountSong();
        // "actChangeProfile" is set to "1" elsewhere after a profile edit; resetting it to "0"
        // right after the reload makes the reload happen once per edit, not on every resume.
        if (talvitix.getString("statusSocialMedia","").equals(getString(R.string.socMedEmail)) && talvitix.getString("actChangeProfile","").equals("1")){
            AsyncLoadImageProfile offline = new AsyncLoadImageProfile();
            StartAsyncTaskInParallelAsyncLoadImageProfile(offline);

            talvitix_storage = talvitix.edit();
            talvitix_storage.putString("actChangeProfile", "0");
            talvitix_storage.commit();
        }

        // The location helpers are rebuilt on each resume so fresh coordinates are used; the
        // doubles go as strings, with this activity's name as the caller tag.
        try {
            locationKTV = new LocationKTV(this);
            gps = new GPSTracker(this);
            if(gps.canGetLocation()){
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();
                locationKTV.GetNameKTV(String.valueOf(latitude), String.valueOf(longitude), "UserMenuActivity");
            }else{
                // Without a usable location the city row is hidden but keeps its space, because
                // INVISIBLE is used instead of GONE.
                LinearLayout linCityCall = (LinearLayout) findViewById(R.id.dw_city);
                linCityCall.setVisibility(View.INVISIBLE);
            }
        }
        catch (NullPointerException e){
            e.printStackTrace();
        } catch (RuntimeException e){
            e.printStackTrace();
        }
        // Shared flag in the application class; set true here and cleared in onPause so it
        // reflects whether this screen is in the foreground.
        KnowMainApplication.statusRunningApp = true;
    }

    @Override protected void onPause() {
        super.onPause();
        KnowMainApplication.statusRunningApp = false;
    }

    /**
     * Removes the auth listener so it no longer holds this finished activity; auth is non-null
     * only on the "CS" path that registered it.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (auth != null) auth.removeAuthStateListener(authListener);
    }

    /**
     * DBAdapter.init must run before the static queries; favourites are counted for the stored
     * user id, while downloaded recordings are counted without a user id. Each label is the
     * "total" string, the number, then the "lagu" string, e.g. a count of 3 gives total + "3" +
     * lagu.
     */
    private void getCountSong(){
        DBAdapter.init(this);
        countFavoritsSong = DBAdapter.getCountFavoritsSong(talvitix.getString("idLoginUser",""));
        txtCountFavorits.setText(getString(R.string.total) + countFavoritsSong.toString() + getString(R.string.lagu));

        countRecordingSong = DBAdapter.getCountRecordDownload();
        txtCountRecording.setText(getString(R.string.total) + countRecordingSong.toString() + getString(R.string.lagu));
    }

    /**
     * Asks for confirmation, then signs out of Firebase and deletes the user's favourites. It
     * clears the login keys, shows which login type was closed and finishes the screen. The Cancel
     * button does nothing but close the dialog.
     */
    public void CustomDialogLogout() { //CUSTOME DIALOG LOGOUT FACEBOOK
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.Logout));
        alertDialogBuilder.setMessage(getString(R.string.confirm_logout_facebook)).setCancelable(false)
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}})
                .setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try{
                            FirebaseAuth.getInstance().signOut();

                            DBAdapter.init(getApplicationContext());
                            // Must run before the preferences are cleared below, because it reads
                            // "idLoginUser", which is emptied a few lines later.
                            DBAdapter.DeleteAllFavoritsSong(talvitix.getString("idLoginUser", ""));

                            // Computed before "statusSocialMedia" is wiped, so the toast can name
                            // the login that was closed; any value other than the three matched
                            // codes is reported as "Email".
                            String lastSoc;
                            if (talvitix.getString("statusSocialMedia", "").equals(getString(R.string.socMedFacebook))){
                                lastSoc = "Facebook";
                            }
                            else if (talvitix.getString("statusSocialMedia", "").equals(getString(R.string.socMedGoogle))){
                                lastSoc = "Google+";
                            }
                            else if (talvitix.getString("statusSocialMedia", "").equals(getString(R.string.socMedTwitter))){
                                lastSoc = "Twitter";
                            }
                            else{
                                lastSoc = "Email";
                            }

                            talvitix_storage = talvitix.edit();
                            talvitix_storage.putString("statusLogin", "0");
                            talvitix_storage.putString("statusSocialMedia", "");
                            talvitix_storage.putString("idLoginUser", "");
                            talvitix_storage.putString("nameLoginUser", "");
                            talvitix_storage.commit();

                            // The toast is the success string with the login name appended, e.g.
                            // success_logout + "Google+".
                            Toast.makeText(getApplicationContext(), getString(R.string.success_logout) + lastSoc, Toast.LENGTH_SHORT).show();
                            finish();
                            overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);

                        }
                        catch (FacebookException e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), R.string.failed_logout_facebook, Toast.LENGTH_SHORT).show();
                        } catch (RuntimeException e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), R.string.failed_logout_facebook, Toast.LENGTH_SHORT).show();
                        }
                    }});
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Wires the title-bar back area to close the screen with the right-push animation, the reverse
     * of the left-push used when opening the other screens.
     */
    public void onBackArrow()
    {
        LinearLayout back_arrow = (LinearLayout) findViewById(R.id.activity_updata_area_title_back_ll);
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
                overridePendingTransition (R.anim.default_push_right_in, R.anim.default_push_right_out);
            }});
    }

    /**
     * Decides whether the network is usable by opening a TCP connection to the given host on the
     * port stored in the port_ip_ping_internet string, waiting up to 5000 ms. A port string that
     * is not a number makes Integer.valueOf throw, which the RuntimeException branch turns into
     * false.
     */
    public boolean hasServerConnection(String address){
        try {
            int port = Integer.valueOf(getString(R.string.port_ip_ping_internet));
            int timeoutMs = 5000;
            boolean status = isHostReachable(address, port, timeoutMs);
            System.out.println("Sending Ping Request to "+ address +" Status " +status);
            if(status){
                System.out.println("Status : Host is reachable");
                return true;
            }else{
                System.out.println("Status : Host is not reachable");
                return false;
            }
        } catch (NullPointerException e){
            e.printStackTrace();
            return false;
        } catch (RuntimeException e){
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Reports whether a TCP connect to host and port finishes within timeoutMs. Timeouts, refused
     * connections and unknown hosts surface as IOException and yield false, and the socket is
     * closed by the try-with-resources in every case.
     */
    public static boolean isHostReachable(String serverHost, int serverIpPingPort, int timeoutMs) { try {
        boolean success = false;
        try (Socket socket = new Socket())
        {
            InetSocketAddress socketAddres = new InetSocketAddress(serverHost, serverIpPingPort);
            socket.connect(socketAddres, timeoutMs);
            if(socket.isConnected()){
                success = true;
                socket.close();} }
        catch (IOException e)
        {e.printStackTrace();
        }

        return success;
    }
    finally {
    }
    }

    /**
     * Client kept in a field and replaced on every call to getJSONFromUrl.
     */
    DefaultHttpClient httpClient;
    /**
     * Sends an HTTP POST to url, reads the whole body as ISO-8859-1 text with a newline after each
     * line, and parses it as a JSON object. It is called from background tasks, so the failure
     * toast is posted to the UI thread. Any failure in the request or in parsing leaves the result
     * null, which every caller must handle.
     */
    public JSONObject getJSONFromUrl(String url) {
        JSONObject jObj = null;
        String json;
        try {
            // Making HTTP request
            httpClient = new DefaultHttpClient();
            HttpParams myParams = httpClient.getParams();
            // Sets only the connection timeout to 5000 ms; no socket read timeout is set here.
            myParams.setParameter("http.connection.timeout", 5000);
            HttpPost httpPost = new HttpPost(url);
            HttpResponse httpResponse = httpClient.execute(httpPost) ;
            HttpEntity httpEntity = httpResponse.getEntity() ;
            InputStream is = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {sb.append(line + "\n");}
            is.close();
            json = sb.toString();} catch (UnsupportedEncodingException e) { e.printStackTrace(); json = null;}
        catch (ClientProtocolException e) { e.printStackTrace(); json = null;}
        catch (IOException e) { e.printStackTrace(); json = null;}
        catch (RuntimeException e){
            e.printStackTrace();
            json = null;
        }
        // When reading failed, json is null here and the parse throws, so a null return covers
        // both network and parse failures.
        try {
            jObj = new JSONObject(json);
        } catch (JSONException e)
        {Log.e("JSON Parser", "Error parsing data " + e.toString());}
        catch (RuntimeException e){
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(R.string.get_data_from_server_failed),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
        return jObj;
    }

    /**
     * Handles the server's reply to a status update. On "ok" it stores the status with the "Yes"
     * flag and shows it with a success toast. Any other value shows the failure toast. A null
     * reply throws inside the try and is caught, so no toast and no change is made in that case.
     */
    public void parseJsonStatusMessage(JSONObject jObj) {
        try {
            String strStatus = jObj.getString("status");
            if (strStatus.equalsIgnoreCase("ok")) {
                talvitix_storage = talvitix.edit();
                // The text stored is the activity field status, set by the dialog just before the
                // task started.
                talvitix_storage.putString("statusMessage", "Yes#21320212#"+status);
                talvitix_storage.commit();
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Re-reads the value just committed, e.g. "Yes#21320212#hello" becomes
                            // "hello" in the status view.
                            String Status = talvitix.getString("statusMessage","");
                            String[] sep = Status.split("#21320212#");
                            txtUserStatus.setText(sep[1].toString()); }
                    });  }
                catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (RuntimeException e){
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.success_update_status),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            else  {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_update_status),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    // JSON UPDATE STATUS TO ONLINE
    public void parseJsonStatusMessageOffline(JSONObject jObj) {
        // Used by the background retry; only logs when the reply's "status" is "ok", and a null
        // reply is caught as NullPointerException. The caller checks the reply again itself before
        // changing the stored flag.
        try {
            String strStatus = jObj.getString("status");
            if (strStatus.equalsIgnoreCase("ok")) {
                System.out.println("Update Status Success");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Passes every activity result on to the Facebook callback manager field after the default
     * handling.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a non-cancelable dialog for entering a new status. Empty text shows a warning and
     * keeps the dialog open. Otherwise newlines become spaces, the text is kept in status and sent
     * by AsyncUpdateStatusUser, and the dialog closes at once without waiting for the reply.
     */
    public void CustomDialogStatusUser() { //CUSTOME DIALOG STATUS USER
        LayoutInflater inflater = getLayoutInflater();
        final View alertLayout = inflater.inflate(R.layout.status_user, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UserMenuActivity.this, R.style.CustomDialog);
        alertDialogBuilder.setTitle(this.getString(R.string.status_user));
        alertDialogBuilder.setView(alertLayout);
        alertDialogBuilder.setCancelable(false);
        txtStatusText  = (EditText) alertLayout.findViewById(R.id.et_message_status_user);
        final Button btnActStatus = (Button)  alertLayout.findViewById(R.id.btnUpdate);
        final Button btnActCancel = (Button)  alertLayout.findViewById(R.id.btnCancel);
        final AlertDialog alertStatusUser = alertDialogBuilder.create();
        btnActStatus.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Only a fully empty string is rejected; text of spaces alone passes.
                if(txtStatusText.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), getString(R.string.status_user_empty),Toast.LENGTH_SHORT).show();		}
                else{
                    // Example: "on\nstage" becomes "on stage", keeping the stored status on one
                    // line.
                    status = txtStatusText.getText().toString().replace("\n", " ");
                    AsyncUpdateStatusUser offline = new AsyncUpdateStatusUser(status);
                    // Runs on the default serial executor, not through the parallel starters used
                    // for the two tasks in onCreate.
                    offline.execute();
                    alertStatusUser.dismiss();}}});
        btnActCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                alertStatusUser.dismiss(); }});
        alertStatusUser.show();
    }


    /**
     * Shows a non-cancelable dialog for a new password. Checks run in order: new field not blank,
     * confirm field not blank, new length 8 to 20, then both trimmed values equal. The first
     * failing check focuses its field and shows one toast. On success it asks Firebase to change
     * the password and then logs the user out locally.
     */
    public void CustomDialogChangePassowrdUser() { //CUSTOME DIALOG CHANGE PASSWORD
        LayoutInflater inflater = getLayoutInflater();
        final View alertLayout = inflater.inflate(R.layout.change_password, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UserMenuActivity.this, R.style.CustomDialog);
        alertDialogBuilder.setTitle(this.getString(R.string.user_info_change_password));
        alertDialogBuilder.setView(alertLayout);
        alertDialogBuilder.setCancelable(false);
        final EditText txtPasswordNew  = (EditText) alertLayout.findViewById(R.id.et_passwords);
        final EditText txtPasswordConfirm  = (EditText) alertLayout.findViewById(R.id.et_passwords_confirm);
        final Button btnActStatus = (Button)  alertLayout.findViewById(R.id.btnUpdate);
        final Button btnActCancel = (Button)  alertLayout.findViewById(R.id.btnCancel);

        final AlertDialog alertStatusUser = alertDialogBuilder.create();
        btnActStatus.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(txtPasswordNew.getText().toString().trim().equals("")){
                    txtPasswordNew.requestFocus();
                    Toast.makeText(getApplicationContext(), getString(R.string.change_password_user_empty),Toast.LENGTH_SHORT).show();		}
                else if(txtPasswordConfirm.getText().toString().trim().equals("")){
                    txtPasswordConfirm.requestFocus();
                    Toast.makeText(getApplicationContext(), getString(R.string.change_confirm_password_user_empty),Toast.LENGTH_SHORT).show();		}
                else if(txtPasswordNew.length() < 8){
                    txtPasswordNew.requestFocus();
                    Toast.makeText(getApplicationContext(), getString(R.string.required_min_password),Toast.LENGTH_SHORT).show();		}
                else if(txtPasswordNew.length() > 20){
                    txtPasswordNew.requestFocus();
                    Toast.makeText(getApplicationContext(), getString(R.string.required_max_password),Toast.LENGTH_SHORT).show();		}
                else if(txtPasswordNew.getText().toString().trim().equals(txtPasswordConfirm.getText().toString().trim()) == false){
                    txtPasswordConfirm.requestFocus();
                    Toast.makeText(getApplicationContext(), getString(R.string.info_change_password_not_same),Toast.LENGTH_SHORT).show();		}
                else{
                    // The spinner blocks the screen until Firebase replies, since the update runs
                    // asynchronously and the listener below dismisses it.
                    dialog = new ProgressDialog(UserMenuActivity.this);
                    dialog.setCancelable(false);
                    dialog.setMessage(getString(R.string.processing_loading_remind));
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.show();
                    user.updatePassword(txtPasswordNew.getText().toString().trim())
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    dialog.dismiss();
                                    if (task.isSuccessful()) {
                                        Toast.makeText(UserMenuActivity.this, getString(R.string.success_update_password), Toast.LENGTH_SHORT).show();
                                        // After a successful change the user is signed out and
                                        // must log in again; with the "CS" listener active the
                                        // sign-out also opens the login screen.
                                        FirebaseAuth.getInstance().signOut();

                                        DBAdapter.init(getApplicationContext());
                                        // Unlike plain logout, this path also deletes recordings;
                                        // favourites are removed before "idLoginUser" is cleared
                                        // because the delete reads it.
                                        DBAdapter.DeleteRecordAfterLogout();
                                        DBAdapter.DeleteAllFavoritsSong(talvitix.getString("idLoginUser", ""));

                                        talvitix_storage = talvitix.edit();
                                        talvitix_storage.putString("statusLogin", "0");
                                        talvitix_storage.putString("statusSocialMedia", "");
                                        talvitix_storage.putString("idLoginUser", "");
                                        talvitix_storage.putString("nameLoginUser", "");
                                        talvitix_storage.commit();

                                        finish();
                                        overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
                                    }
                                    else {Toast.makeText(UserMenuActivity.this, getString(R.string.failed_update_password), Toast.LENGTH_SHORT).show();}
                                    // Closes the form whether the change succeeded or failed.
                                    alertStatusUser.dismiss();
                                }
                            });
                } }});
        btnActCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { alertStatusUser.dismiss();}});
        alertStatusUser.show();
    }


    /**
     * Retries a status saved without a connection. It runs in onCreate for every login. It does
     * nothing unless the stored flag is "No" and the ping host answers, and otherwise sends the
     * stored text to the web service. Only an "ok" reply flips the stored flag to "Yes", so a
     * failed retry is attempted again the next time the screen is created.
     */
    class AsyncUpdateStatusUserOffline extends AsyncTask<String, String, String> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Update Status Offline");
        }

        @Override protected String doInBackground(String... args) {
            try {
                String Status = talvitix.getString("statusMessage","");
                String[] sep = Status.split("#21320212#");
                if (sep[0].equals("No")){
                    if (hasServerConnection(getString(R.string.ip_ping_internet))){
                        // The query string carries the user id, the login code and the status
                        // text. Spaces in the text become the "@21320212@" marker before
                        // Uri.encode percent-encodes the rest. Example: "hi there" becomes
                        // "hi@21320212@there" and then "hi%4021320212%40there".
                        String url = getString(R.string.webservice_server_know)
                                + "/service.php?command=insertStatusUser&idloginuser=" + talvitix.getString("idLoginUser", "")
                                + "&socialmedia=" + talvitix.getString("statusSocialMedia", "")
                                + "&statusMessage=" + Uri.encode(sep[1].replace(" ", "@21320212@"));
                        JSONObject json = getJSONFromUrl(url);
                        parseJsonStatusMessageOffline(json);

                        // Checked again here because parseJsonStatusMessageOffline only logs; the
                        // stored text is kept and only its flag changes from "No" to "Yes".
                        if (json != null && json.optString("status").equalsIgnoreCase("ok")) {
                            talvitix_storage = talvitix.edit();
                            talvitix_storage.putString("statusMessage", "Yes#21320212#"+sep[1]);
                            talvitix_storage.commit();
                        }
                    }
                }
            }
            catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (RuntimeException e){
                e.printStackTrace();
            }
            return "";
        }
        /**
         * No work after completion; the returned empty string is unused.
         */
        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    // UPDATE STATUS TO ONLINE
    class AsyncUpdateStatusUser extends AsyncTask<String, String, String> {
        /**
         * Text to send, captured when the task is built so later edits to the activity field do
         * not change this request. The task shows a blocking spinner, stores the status locally if
         * the ping fails and otherwise sends it at once, then dismisses the spinner.
         */
        String status;

        public AsyncUpdateStatusUser(String status) {
            this.status = status;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(UserMenuActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.loading_update_status));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
        }

        @Override protected String doInBackground(String... args) {
            // With no connection the status is saved with the "No" flag and reported as a success.
            // The view is updated to the new text, and AsyncUpdateStatusUserOffline sends it on a
            // later onCreate.
            if (hasServerConnection(getString(R.string.ip_ping_internet)) == false) {
                talvitix_storage = talvitix.edit();
                talvitix_storage.putString("statusMessage", "No#21320212#"+status);
                talvitix_storage.commit();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtUserStatus.setText(status);
                        Toast.makeText(getApplicationContext(), getString(R.string.success_update_status), Toast.LENGTH_LONG).show();
                    }
                });
            }
            else{
                // Same query format as the offline retry, with spaces replaced by the marker
                // before encoding.
                String url = getString(R.string.webservice_server_know)
                        + "/service.php?command=insertStatusUser&idloginuser=" + talvitix.getString("idLoginUser", "")
                        + "&socialmedia=" + talvitix.getString("statusSocialMedia", "")
                        + "&statusMessage=" + Uri.encode(status.replace(" ", "@21320212@"));
                JSONObject json = getJSONFromUrl(url);
                // Runs on the worker thread; parseJsonStatusMessage posts its own view updates and
                // toasts to the UI thread.
                parseJsonStatusMessage(json);
            }
            return "";
        }
        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread after either branch, so the spinner closes whether the status
            // was sent, queued or failed.
            dialog.dismiss();
        }
    }


    /**
     * Fills the name, photo and status views from preferences. All its work is posted to the UI
     * thread because views may only be touched there, so the worker thread only queues the
     * runnable. Picasso then loads the photo asynchronously and shows the no-login drawable while
     * loading and on error, including an empty URL.
     */
    class AsyncLoadImageProfile extends AsyncTask<String, String, String> {

        @Override protected void onPreExecute() { super.onPreExecute(); }

        @Override protected String doInBackground(String... args) {
            runOnUiThread(new Runnable() {
                @Override public void run() {

                    try {
                        txtLoginName.setText(talvitix.getString("nameLoginUser", ""));

                        String imgURL = talvitix.getString("photoLoginUser","");

                        Picasso.with(getApplicationContext())
                                .load(imgURL)
                                .placeholder(R.drawable.setting_no_login)
                                .error(R.drawable.setting_no_login)
                                .into(ImageLoginProfile);

                        // A status without the separator throws on sep[1]; it is caught after the
                        // name and photo are already set, so only the status view is left
                        // unchanged.
                        String Status = talvitix.getString("statusMessage","");
                        String[] sep = Status.split("#21320212#");
                        txtUserStatus.setText(sep[1].toString());

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e){
                        e.printStackTrace();
                    }


                }
            });
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    /**
     * From Honeycomb on, runs the task on the shared thread pool so it does not wait behind other
     * AsyncTasks on the default serial executor; older versions call execute(). The empty String
     * array is the unused argument list.
     */
    private void StartAsyncTaskInParallelAsyncLoadImageProfile(AsyncLoadImageProfile task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
        else {
            task.execute(new String[0]); } }

    /**
     * Same parallel start as above for the offline status retry, so the profile load and the
     * network ping started in onCreate can run at the same time.
     */
    private void StartAsyncTaskInParallelAsyncUpdateStatusUserOffline(AsyncUpdateStatusUserOffline task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
        else {
            task.execute(new String[0]); } }

}
