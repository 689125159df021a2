/*
 * Registers a new e-mail account and leaves the user signed in under the chosen name. The click
 * handler chains two Firebase tasks: createUserWithEmailAndPassword, then, on success, an
 * updateProfile that sets the display name. Only after the second task completes does it write the
 * login preferences through LoginActivity.saveLogin and close the screen, so the progress dialog
 * stays up across both calls.
 */
package com.talvitix.android.know.activity.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.holder.FontManager;

/**
 * Creates an e-mail account with a display name through FirebaseAuth, then logs it in as
 * LoginActivity does.
 */
public class RegisterActivity extends Activity {

    /**
     * Opened in onCreate; saveLogin writes the login keys into it.
     */
    SharedPreferences talvitix;

    private FirebaseAuth auth;
    private EditText inputName, inputEmail, inputPassword;
    /**
     * Shown once per attempt and dismissed on one of two paths: creation failure or completion of
     * the profile update.
     */
    public ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide uncaught-exception handler with one bound to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // Must run before setContentView so SimpleFactory has a typeface when the layout is
        // inflated.
        FontManager.getInstance().initialize(this, R.xml.fonts);
        setContentView(R.layout.activity_register);
        talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);

        dialog = new ProgressDialog(RegisterActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.Loading));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        initRegister();
        onBackArrow();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return new SimpleFactory().onCreateView(name, context, attrs);
    }

    public void initRegister() {
        auth = FirebaseAuth.getInstance();
        inputName = (EditText) findViewById(R.id.register_name_et);
        inputEmail = (EditText) findViewById(R.id.register_email_et);
        inputPassword = (EditText) findViewById(R.id.register_password_et);
        Button btnRegister = (Button) findViewById(R.id.register_btn);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final because the nested listener uses it after both tasks finish.
                final String name = inputName.getText().toString().trim();
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString();

                // All three fields are required; a blank one shows a message and sends nothing.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.account_register_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.show();
                auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // On failure the dialog must be dismissed here, since the second task is
                        // never started.
                        if (!task.isSuccessful()) {
                            dialog.dismiss();
                            Toast.makeText(RegisterActivity.this, getString(R.string.account_register_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // createUserWithEmailAndPassword signs the new account in, so the current
                        // user is the account just created.
                        final FirebaseUser user = auth.getCurrentUser();
                        UserProfileChangeRequest profile = new UserProfileChangeRequest.Builder().setDisplayName(name).build();
                        // This task's outcome is not checked, so success and failure both reach
                        // the same save and close.
                        user.updateProfile(profile).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                dialog.dismiss();
                                // The account exists either way; only its name may be missing.
                                LoginActivity.saveLogin(talvitix, getString(R.string.socMedEmail), user, name);
                                Toast.makeText(RegisterActivity.this, getString(R.string.account_register_success), Toast.LENGTH_SHORT).show();
                                finish();
                                overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The back arrow closes without creating anything, using the same animation as the system back
     * key.
     */
    public void onBackArrow() {
        LinearLayout back = (LinearLayout) findViewById(R.id.register_title_back_ll);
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
        // Static running flag, true from resume to pause, as in the other screens.
        KnowMainApplication.statusRunningApp = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        KnowMainApplication.statusRunningApp = false;
    }
}
