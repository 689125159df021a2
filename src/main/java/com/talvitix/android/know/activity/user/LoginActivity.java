/*
 * Signs a user in with e-mail and password through FirebaseAuth and stores the result in the
 * "talvitix" shared preferences. onCreate builds a blocking progress dialog, then initLogin wires
 * the login button and the links to registration and password reset. On a successful sign-in,
 * saveLogin writes the login keys and the screen closes. RegisterActivity reuses saveLogin, so
 * both paths leave the same keys behind.
 */
package com.talvitix.android.know.activity.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.holder.FontManager;

/**
 * E-mail sign-in through FirebaseAuth. On success the login prefs are written and the screen closes.
 */
public class LoginActivity extends Activity {

    /**
     * Private "talvitix" preferences, opened in onCreate and passed to saveLogin.
     */
    SharedPreferences talvitix;

    private FirebaseAuth auth;
    private EditText inputEmail, inputPassword;
    /**
     * Non-cancelable spinner shown while the sign-in request runs, so the button can't be pressed
     * again until the result arrives.
     */
    public ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs this activity's ExceptionHandler as the process-wide default for uncaught
        // exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // Loaded before the layout is inflated so SimpleFactory can apply the app typeface to the
        // layout's text views.
        FontManager.getInstance().initialize(this, R.xml.fonts);
        setContentView(R.layout.activity_login);
        talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);

        dialog = new ProgressDialog(LoginActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.Loading));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        initLogin();
        onBackArrow();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Every inflated tag passes through here; a null result from SimpleFactory lets the
        // platform build the view itself.
        return new SimpleFactory().onCreateView(name, context, attrs);
    }

    public void initLogin() {
        auth = FirebaseAuth.getInstance();
        inputEmail = (EditText) findViewById(R.id.login_email_et);
        inputPassword = (EditText) findViewById(R.id.login_password_et);
        Button btnLogin = (Button) findViewById(R.id.login_btn);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the e-mail is trimmed; the password is sent as typed, spaces included.
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString();

                // If either field is empty, the handler stops here, with no network call and no
                // dialog.
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.account_login_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.show();
                // The listener runs on the main thread once the task completes, on success or
                // failure, so the dialog is dismissed before either branch.
                auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        dialog.dismiss();
                        if (task.isSuccessful()) {
                            // After a successful sign-in, the current user is the account just
                            // signed in.
                            FirebaseUser user = auth.getCurrentUser();
                            saveLogin(talvitix, getString(R.string.socMedEmail), user, user.getDisplayName());
                            Toast.makeText(LoginActivity.this, getString(R.string.account_login_success), Toast.LENGTH_SHORT).show();
                            // overridePendingTransition right after finish sets the slide-out
                            // animation for this close.
                            finish();
                            overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.account_login_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        ((TextView) findViewById(R.id.login_register_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // This screen finishes before RegisterActivity starts, so back from registration
                // does not return here.
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
            }
        });

        // ForgotActivity starts a new LoginActivity when it closes, so this one finishes here.
        ((TextView) findViewById(R.id.login_forgot_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(LoginActivity.this, ForgotActivity.class));
                overridePendingTransition(R.anim.default_push_left_in, R.anim.default_push_left_out);
            }
        });
    }

    /** photoLoginUser of an account without a photo: the no-login picture, as Picasso refuses "". */
    static final String NO_PHOTO = "android.resource://com.talvitix.android.know/drawable/setting_no_login";

    /**
     * Writes the login prefs read by the rest of the app. idLoginUser is the account uid, the key
     * the web service files favourites and recordings under.
     */
    static void saveLogin(SharedPreferences talvitix, String socialMedia, FirebaseUser user, String name) {
        // All keys go through one editor, and commit stores them together and returns only after
        // writing them to disk.
        SharedPreferences.Editor talvitix_storage = talvitix.edit();
        talvitix_storage.putString("statusSocialMedia", socialMedia);
        talvitix_storage.putString("idLoginUser", user.getUid());
        // A null name becomes an empty string, so readers of this key never get null from this
        // method.
        talvitix_storage.putString("nameLoginUser", name == null ? "" : name);
        // For example, an account without a photo stores NO_PHOTO, and one with a photo stores its
        // URL text.
        talvitix_storage.putString("photoLoginUser", user.getPhotoUrl() == null ? NO_PHOTO : user.getPhotoUrl().toString());
        talvitix_storage.putString("statusLogin", "1");
        talvitix_storage.commit();
    }

    /**
     * Wires the title-bar back arrow to close the screen with the same right-slide animation as
     * the system back key.
     */
    public void onBackArrow() {
        LinearLayout back = (LinearLayout) findViewById(R.id.login_title_back_ll);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag shared with the other screens: set true here and false in onPause.
        KnowMainApplication.statusRunningApp = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        KnowMainApplication.statusRunningApp = false;
    }
}
