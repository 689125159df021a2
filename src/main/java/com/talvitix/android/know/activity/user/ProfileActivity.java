/*
 * Edits the display name and photo URL of the signed-in Firebase account and mirrors them into the
 * "talvitix" preferences. onCreate fills the two fields from the stored nameLoginUser and
 * photoLoginUser. initSave validates them and sends a UserProfileChangeRequest. Only when the
 * update succeeds does it write the new values and close; a failed update leaves the preferences
 * untouched and keeps the screen open.
 */
package com.talvitix.android.know.activity.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.holder.FontManager;

/**
 * Changes the name and photo URL of the signed-in e-mail account. actChangeProfile "1" makes
 * UserMenuActivity reload its header on resume.
 */
public class ProfileActivity extends Activity {

    SharedPreferences talvitix;
    /**
     * Reused on each successful save; a fresh editor is taken from talvitix every time.
     */
    SharedPreferences.Editor talvitix_storage;

    private EditText inputName, inputPhoto;
    public ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        FontManager.getInstance().initialize(this, R.xml.fonts);
        setContentView(R.layout.activity_profile);
        talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);

        // Non-cancelable, so the user waits for the update result before leaving.
        dialog = new ProgressDialog(ProfileActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.processing_loading_remind));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        inputName = (EditText) findViewById(R.id.profile_name_et);
        inputPhoto = (EditText) findViewById(R.id.profile_photo_et);
        inputName.setText(talvitix.getString("nameLoginUser", ""));
        // Removes the NO_PHOTO placeholder, so an account without a photo shows an empty field
        // instead of the resource URI; a real URL is shown as stored.
        inputPhoto.setText(talvitix.getString("photoLoginUser", "").replace(LoginActivity.NO_PHOTO, ""));

        initSave();
        onBackArrow();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return new SimpleFactory().onCreateView(name, context, attrs);
    }

    public void initSave() {
        Button btnSave = (Button) findViewById(R.id.profile_save_btn);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = inputName.getText().toString().trim();
                // Both fields are trimmed, so a name of only spaces counts as empty.
                final String photo = inputPhoto.getText().toString().trim();
                // Read on each click, not at create, so it reflects the current sign-in state.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.account_profile_name_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no signed-in user there is no account to update, so the generic failure
                // message is shown.
                if (user == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.account_profile_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                UserProfileChangeRequest profile = new UserProfileChangeRequest.Builder()
                        .setDisplayName(name)
                        .setPhotoUri(photo.equals("") ? null : Uri.parse(photo))
                        .build();
                dialog.show();
                user.updateProfile(profile).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        dialog.dismiss();
                        if (task.isSuccessful()) {
                            // Prefs change only after the server accepted the update, so they
                            // never hold a name the update did not set.
                            talvitix_storage = talvitix.edit();
                            talvitix_storage.putString("nameLoginUser", name);
                            // As in saveLogin, an empty photo is stored as NO_PHOTO rather than an
                            // empty string.
                            talvitix_storage.putString("photoLoginUser", photo.equals("") ? LoginActivity.NO_PHOTO : photo);
                            talvitix_storage.putString("actChangeProfile", "1");
                            talvitix_storage.commit();
                            Toast.makeText(ProfileActivity.this, getString(R.string.account_profile_success), Toast.LENGTH_SHORT).show();
                            finish();
                            overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
                        } else {
                            Toast.makeText(ProfileActivity.this, getString(R.string.account_profile_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same close and animation as the system back key.
     */
    public void onBackArrow() {
        LinearLayout back = (LinearLayout) findViewById(R.id.profile_title_back_ll);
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
        // Set true on every resume and false on every pause, as in the other account screens.
        KnowMainApplication.statusRunningApp = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        KnowMainApplication.statusRunningApp = false;
    }
}
