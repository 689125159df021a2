/*
 * Runs the account flows the main screen's menu leads to, against FirebaseAuth, and checks the
 * toasts and the preferences each step writes. The screens are chained through open, which builds
 * the screen the previous one started, with that screen's intent. The keys checked are
 * idLoginUser, statusLogin, statusSocialMedia and photoLoginUser. The main screen is paused and
 * resumed before its labels are read.
 */
package com.talvitix.android.know.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.JobTestBase;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account: register, log in, forgot password and log out, as the main screen's menu shows them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends JobTestBase {

    static final String EMAIL = "ana@know.example";
    /**
     * The picture address that login copies into photoLoginUser and that the main screen loads as
     * a 160-pixel-wide bitmap.
     */
    static final String PHOTO = "http://127.0.0.1:8080/news/images/news1.png";

    @Test
    public void registerLogOutLogInAndForgotPasswordAsTheMainMenuShows() throws Exception {
        // The catalogue is imported before MainActivity is built.
        AppTestSupport.importCatalogue(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        TextView name = main.findViewById(R.id.setting_user_name_tv);
        // While nobody is logged in, the name label shows the login prompt.
        assertEquals(main.getString(R.string.leftmenu_login), name.getText().toString());

        main.findViewById(R.id.main_title_user_ll).performClick();
        LoginActivity login = open(LoginActivity.class, main);
        login.findViewById(R.id.login_register_tv).performClick();
        RegisterActivity register = open(RegisterActivity.class, login);
        type(register, R.id.register_name_et, "Ana");
        type(register, R.id.register_email_et, EMAIL);
        type(register, R.id.register_password_et, "secret12");
        register.findViewById(R.id.register_btn).performClick();
        AppTestSupport.idle(100);
        assertTrue(ShadowToast.showedToast(register.getString(R.string.account_register_success)));
        assertTrue(register.isFinishing());
        // After registering, idLoginUser holds the Firebase user's uid and statusSocialMedia is
        // "CS".
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, AppTestSupport.prefs(main).getString("idLoginUser", ""));
        assertEquals("CS", AppTestSupport.prefs(main).getString("statusSocialMedia", ""));
        // Pause and resume make the main screen read the account again and show the name.
        mainScreen.pause().resume();
        AppTestSupport.waitUntil("the user's name", () -> name.getText().toString().equals("Ana"), 20000);
        // the account gets a picture (as the profile screen gives it), shown at the next login
        FirebaseAuth.getInstance().getCurrentUser()
                .updateProfile(new UserProfileChangeRequest.Builder().setPhotoUri(Uri.parse(PHOTO)).build());

        main.findViewById(R.id.main_title_user_ll).performClick();
        UserMenuActivity menu = open(UserMenuActivity.class, main);
        menu.findViewById(R.id.user_personal_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
        // The logout toast is the success string followed by "Email".
        assertTrue(ShadowToast.showedToast(menu.getString(R.string.success_logout) + "Email"));
        // The default here is null, so the check passes only if idLoginUser was written as an
        // empty string.
        assertEquals("", AppTestSupport.prefs(main).getString("idLoginUser", null));
        // Logging out starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        mainScreen.pause().resume();
        assertEquals(main.getString(R.string.leftmenu_login), name.getText().toString());

        main.findViewById(R.id.main_title_user_ll).performClick();
        login = open(LoginActivity.class, main);
        login.findViewById(R.id.login_btn).performClick();
        // Empty fields give the empty-login toast at once, with no idling.
        assertTrue(ShadowToast.showedToast(login.getString(R.string.account_login_empty)));
        type(login, R.id.login_email_et, EMAIL);
        type(login, R.id.login_password_et, "wrong-one");
        login.findViewById(R.id.login_btn).performClick();
        AppTestSupport.idle(100);
        assertTrue(ShadowToast.showedToast(login.getString(R.string.account_login_failed)));
        // A wrong password leaves statusLogin at "0".
        assertEquals("0", AppTestSupport.prefs(main).getString("statusLogin", ""));

        login.findViewById(R.id.login_forgot_tv).performClick();
        ForgotActivity forgot = open(ForgotActivity.class, login);
        forgot.findViewById(R.id.btnForgot).performClick();
        // Submitting with no email gives the required-field toast.
        assertTrue(ShadowToast.showedToast(forgot.getString(R.string.require_forgot_password)));
        type(forgot, R.id.txtEmails, EMAIL);
        forgot.findViewById(R.id.btnForgot).performClick();
        AppTestSupport.idle(100);
        assertTrue(ShadowToast.showedToast(forgot.getString(R.string.success_forgot_password)));
        assertTrue(forgot.isFinishing());

        // The forgot screen started LoginActivity as it finished, so the login continues from
        // there.
        login = open(LoginActivity.class, forgot);
        type(login, R.id.login_email_et, EMAIL);
        type(login, R.id.login_password_et, "secret12");
        login.findViewById(R.id.login_btn).performClick();
        AppTestSupport.idle(100);
        assertTrue(ShadowToast.showedToast(login.getString(R.string.account_login_success)));
        // The login copies the account's picture address into photoLoginUser.
        assertEquals(PHOTO, AppTestSupport.prefs(main).getString("photoLoginUser", ""));
        mainScreen.pause().resume();
        ImageView picture = main.findViewById(R.id.setting_user_avatar);
        // Waits until the avatar holds a bitmap 160 pixels wide.
        AppTestSupport.waitUntil("the account's picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160, 20000);
        assertEquals("Ana", name.getText().toString());
        assertEquals("1", AppTestSupport.prefs(main).getString("statusLogin", ""));
    }

    @Test
    public void registerAndForgotRefuseWhatTheAccountsDoNotAllow() throws Exception {
        // Registers the email and then signs out and clears the preferences, so the register
        // screen starts logged out with that email already taken.
        AppTestSupport.register("Ida", "ida@know.example", "secret12");
        FirebaseAuth.getInstance().signOut();
        AppTestSupport.prefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_email_et, "ida2@know.example");
        type(register, R.id.register_password_et, "secret12");
        register.findViewById(R.id.register_btn).performClick();
        // A missing name gives the empty-form toast.
        assertTrue(ShadowToast.showedToast(register.getString(R.string.account_register_empty)));
        type(register, R.id.register_name_et, "Ida");
        // Both an address already registered and one without an @ must fail; resetting the toasts
        // each round stops an earlier toast from satisfying the check.
        for (String refused : new String[] {"ida@know.example", "mira.kettunen-at-example"}) {
            ShadowToast.reset();
            type(register, R.id.register_email_et, refused);
            register.findViewById(R.id.register_btn).performClick();
            AppTestSupport.idle(100);
            assertTrue(refused, ShadowToast.showedToast(register.getString(R.string.account_register_failed)));
        }
        assertEquals("", AppTestSupport.prefs(register).getString("idLoginUser", ""));
        // A refused registration writes no user id and keeps the screen open.
        assertFalse(register.isFinishing());

        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        type(forgot, R.id.txtEmails, "nobody@know.example");
        forgot.findViewById(R.id.btnForgot).performClick();
        AppTestSupport.idle(100);
        // An address with no account fails and leaves the screen open.
        assertTrue(ShadowToast.showedToast(forgot.getString(R.string.failed_forgot_password)));
        assertFalse(forgot.isFinishing());
    }

    /** Starts the screen that the given one asked for last, with its intent. */
    static <T extends Activity> T open(Class<T> type, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started intent must name the expected screen, so a wrong target fails with both
        // class names.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with that intent passes its extras on to the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Sets the text directly on the EditText, without key events.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
