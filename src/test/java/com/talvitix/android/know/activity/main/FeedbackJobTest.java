/*
 * Opens the feedback form from MainActivity's menu row and submits it three times with bad input:
 * an empty message, a missing sender, and no active network. Each attempt must show its own toast,
 * and no mail may arrive. The network is then restored and the form submitted again. The test
 * waits for the success toast and for the mail server to receive one message, then checks its
 * subject, recipient and body. The mail server is started once for the class, in mail(), before
 * any test runs.
 */
package com.talvitix.android.know.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.talvitix.android.know.JobTestBase;
import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import jakarta.mail.internet.MimeMessage;

import java.security.Security;

/** Feedback from the left menu: the form's checks, and a filled form mailed to the mail stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedbackJobTest extends JobTestBase {

    @BeforeClass
    public static void mail() {
        // an earlier test class's sandbox leaves Conscrypt installed JVM-wide, and GreenMail's SSL fails on it
        Security.removeProvider("Conscrypt");
        AppTestSupport.startMail();
    }

    @Test
    public void filledFormIsMailedAndEmptyFieldsOrNoNetworkAreToldOff() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_feedback_rl).performClick();
        // The menu row's click only records a started FeedbackActivity; building the form from
        // that intent gives it exactly the extras the main screen passed.
        Intent open = shadowOf(main).getNextStartedActivity();
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        EditText message = form.findViewById(R.id.feedback_message_edit);
        EditText sender = form.findViewById(R.id.feedback_call_edit);

        // The message is checked before the sender, so each empty-field toast shows only once the
        // field checked before it is filled.
        form.findViewById(R.id.feedback_submit_bt).performClick();
        assertEquals(form.getString(R.string.feedback_please_enter_your_message), ShadowToast.getTextOfLatestToast());
        message.setText("The microphone in room 3 crackles.");
        form.findViewById(R.id.feedback_submit_bt).performClick();
        assertEquals(form.getString(R.string.feedback_please_enter_your_email), ShadowToast.getTextOfLatestToast());
        sender.setText("guest@example.org");
        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is saved so it can be put back after the no-network case.
        NetworkInfo active = cm.getActiveNetworkInfo();
        // With no active network the form reports the missing connection and does not send.
        shadowOf(cm).setActiveNetworkInfo(null);
        form.findViewById(R.id.feedback_submit_bt).performClick();
        assertEquals(form.getString(R.string.feedback_no_internet_connection), ShadowToast.getTextOfLatestToast());
        // No received messages shows the no-network path stopped before any mail left.
        assertEquals(0, AppTestSupport.mail.receivedMessages().size());

        shadowOf(cm).setActiveNetworkInfo(active);
        form.findViewById(R.id.feedback_submit_bt).performClick();
        String sent = form.getString(R.string.feedback_email_sent_succesfuly);
        // Sending completes asynchronously, so the success toast is polled for up to 30 seconds
        // instead of being asserted at once.
        AppTestSupport.waitUntil("mail sent", () -> sent.equals(ShadowToast.getTextOfLatestToast()), 30000);
        // Blocks until one message arrives or five seconds pass, and returns false on timeout.
        assertTrue(AppTestSupport.mail.waitForMessages(1, 5000));
        MimeMessage mail = AppTestSupport.mail.receivedMessages().get(0);
        // The subject is built from the text typed into the sender field.
        assertEquals("Feedback From guest@example.org", mail.getSubject());
        assertEquals("feedback@know.example", mail.getAllRecipients()[0].toString());
        // trim drops whitespace that the mail body carries around the typed message.
        assertEquals("The microphone in room 3 crackles.", ((String) mail.getContent()).trim());
    }
}
