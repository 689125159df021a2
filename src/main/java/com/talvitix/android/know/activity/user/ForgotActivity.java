/*
 * Shows a password-reset screen that sends a Firebase reset email for the typed address and then
 * returns to LoginActivity. onCreate sets up global handlers, fonts and preferences, then wires
 * the dialog, the reset button, the playlist control and the back arrow in a fixed order. The
 * click handler and the async completion callback share the progress dialog and the auth instance
 * set up during creation. Every exit path, whether back arrow, back key or successful reset,
 * finishes this activity and starts LoginActivity with the same slide animation.
 */
package com.talvitix.android.know.activity.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.global.BindRoom;
import com.talvitix.android.know.global.ControlUDP;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.global.FirebaseAnalysticsKnow;
import com.talvitix.android.know.global.LoadingProgress;
import com.talvitix.android.know.holder.FontManager;

public class ForgotActivity extends Activity {
    private static final String TAG = ForgotActivity.class.getSimpleName();

    private FirebaseAuth auth;
    private EditText inputEmail;
    private Button btnForgot;
    public FirebaseAnalysticsKnow FanalysticsKnow;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Created in initComponentUI and shown or dismissed by the reset callbacks, so it must exist
     * before the reset button can be clicked.
     */
    public ProgressDialog dialog;

    public BindRoom bindroom;
    SharedPreferences talvitix;
    SharedPreferences.Editor talvitix_storage;

    public LoadingProgress Loading;

    private ControlUDP controlUDP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler, so uncaught exceptions on any thread, not
        // just this screen's, go to this ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ForgotActivity.this));
        FacebookSdk.sdkInitialize(getApplicationContext()); // Initialize FB
        FontManager.getInstance().initialize(this, R.xml.fonts);
        talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_login_know_forgot);
        // Allow blocking calls on the main thread
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Order matters: the dialog is built before initForgot installs the click that shows it,
        // and controlUDP is set before onBackPressed can use it.
        initFirebaseAnalystic();
        initComponentUI();
        initForgot();
        init_mood_control_playlist();
        onBackArrow();
    }
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return (new SimpleFactory().onCreateView(name, context, attrs));
    }

    public void onBackArrow()
    {
        LinearLayout back = (LinearLayout) findViewById(R.id.login_title_back_ll);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first takes this screen off the back stack, so pressing back from the
                // new LoginActivity does not return here.
                finish();
                Intent i = new Intent(ForgotActivity.this, LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
            	/* Add animated transition effect */

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag shared with other activities; set on resume and cleared on pause so it is
        // true only while a screen of the app is in the foreground.
        KnowMainApplication.statusRunningApp = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        KnowMainApplication.statusRunningApp = false;
    }

    public void initComponentUI()
    {
        bindroom = new BindRoom(this);

        dialog = new ProgressDialog(ForgotActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.Loading));
        dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
    }

    public void initFirebaseAnalystic()
    {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FanalysticsKnow = new FirebaseAnalysticsKnow(firebaseAnalytics);
    }

    public void initForgot()
    {
        auth = FirebaseAuth.getInstance();
        inputEmail = (EditText) findViewById(R.id.txtEmails);
        btnForgot = (Button) findViewById(R.id.btnForgot);

        btnForgot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Trimming means an input of only spaces counts as empty and is rejected below
                // without calling Firebase.
                String email = inputEmail.getText().toString().trim();

                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(getApplication(),getString(R.string.require_forgot_password),Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog cannot be cancelled, so it stays until the completion callback
                // dismisses it on either outcome.
                dialog.show();
                auth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // On success the user is sent back to login with a confirmation toast; on
                        // failure the screen stays open so the address can be corrected and
                        // retried.
                        if (task.isSuccessful()) {
                            finish();
                            Intent i = new Intent(ForgotActivity.this, LoginActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
                            Toast.makeText(ForgotActivity.this,getString(R.string.success_forgot_password),Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ForgotActivity.this,getString(R.string.failed_forgot_password),Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void init_mood_control_playlist()
    {
        controlUDP = new ControlUDP(this);
        controlUDP.init_ui_control();
    }

    @Override
    public void onBackPressed() {
        // When closeMenuControl returns true, the back press is consumed by the control menu and
        // this screen stays; otherwise it leaves to LoginActivity.
        if(!controlUDP.closeMenuControl()){
            super.onBackPressed();
            finish();
            Intent ii = new Intent(ForgotActivity.this,LoginActivity.class);
            startActivity(ii);
            overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
        }
    }

}
