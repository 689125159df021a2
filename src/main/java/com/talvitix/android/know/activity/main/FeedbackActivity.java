/*
 * Collects a feedback message and a sender name, then emails them over SMTP from a background
 * task. The submit handler checks connectivity and that both fields are filled. It then loads the
 * recipient address and SMTP credentials through EcpKnowSE into fields and calls sendMail.
 * sendMail builds a session whose authenticator reads those fields, builds the message and hands
 * it to SendMailTask. The task shows a blocking progress dialog, sends on a worker thread and
 * reports the outcome with a toast, while resume and pause keep KnowMainApplication's shared
 * foreground flag current.
 */
package com.talvitix.android.know.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.global.EcpKnowSE;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.holder.FontManager;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.json.JSONException;

public class FeedbackActivity extends Activity {

	/**
	 * Sends one prebuilt message off the UI thread; only messages[0] is sent, so the task is
	 * started with exactly one message.
	 */
	private class SendMailTask extends AsyncTask<Message, Void, Boolean> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The last two arguments make the dialog indeterminate and not cancelable, so the user
			// waits until onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(FeedbackActivity.this,
					getString(R.string.please_wait), "Sending mail", true, false);
		}

		@Override
		protected Boolean doInBackground(Message... messages) {
			try {
				Transport.send(messages[0]);
				return true;
			} catch (MessagingException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// progressDialog is assigned in onPreExecute, which the framework runs on the UI
			// thread before doInBackground, so it is set by the time this runs.
			progressDialog.dismiss();
			if (result) {
				Toast.makeText(FeedbackActivity.this,
						R.string.feedback_email_sent_succesfuly,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(FeedbackActivity.this,
						R.string.feedback_email_not_sent_succesfuly,
						Toast.LENGTH_LONG).show();
			}
		}
	}
	private EditText txtMessage;
	private EditText txtSender;
	SharedPreferences talvitix;
	/**
	 * username and password are read by the session's Authenticator only when the message is sent,
	 * so they must be assigned before sendMail starts the task.
	 */
	public String username = "";
	public String password = "";
	public String email = "";

	EcpKnowSE KnowCrypt_SE = new EcpKnowSE();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the process-wide default uncaught-exception handler each time this activity is
		// created.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		FontManager.getInstance().initialize(this, R.xml.fonts);

		setContentView(R.layout.activity_feedback);

		txtMessage = (EditText) findViewById(R.id.feedback_message_edit);
		txtSender = (EditText) findViewById(R.id.feedback_call_edit);

		talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);
		// A stored nameLoginUser fills the sender field and locks it; a missing key defaults to an
		// empty string and leaves the field editable.
		if (!(talvitix.getString("nameLoginUser", "").equals(""))) {
			txtSender.setText(talvitix.getString("nameLoginUser", ""));
			txtSender.setEnabled(false);
		}

		Button submit = (Button) findViewById(R.id.feedback_submit_bt);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo networkInfo = cm.getActiveNetworkInfo();

				// getActiveNetworkInfo returns null when no network is active, so nothing is
				// decrypted or sent while offline.
				if (networkInfo != null && networkInfo.isConnected()) {
					// The message is checked before the sender, so only the first empty field gets
					// focus and a toast.
					if (txtMessage.getText().toString().isEmpty()) {
						txtMessage.requestFocus();
						Toast.makeText(getApplicationContext(),
								R.string.feedback_please_enter_your_message,
								Toast.LENGTH_SHORT).show();
					} else if (txtSender.getText().toString().isEmpty()) {
						txtSender.requestFocus();
						Toast.makeText(getApplicationContext(),
								R.string.feedback_please_enter_your_email,
								Toast.LENGTH_SHORT).show();
					} else {
						 try {
							 // These fields must be set before sendMail, because the authenticator
							 // reads username and password at send time.
							 email = KnowCrypt_SE.Decrypted_talvitix(1);
							 username = KnowCrypt_SE.Decrypted_talvitix(2);
							 password = KnowCrypt_SE.Decrypted_talvitix(3);
							 // A sender of guest gives the subject "Feedback From guest".
							 String subject = "Feedback From "+txtSender.getText().toString();
							 String message = txtMessage.getText().toString();

							 sendMail(email, subject, message);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.feedback_no_internet_connection,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		LinearLayout btBack = (LinearLayout) findViewById(R.id.feedback_title_back_ll);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				// Called after finish so the slide-right animation applies to this activity
				// closing.
				FeedbackActivity.this.overridePendingTransition(
						R.anim.default_push_right_in,
						R.anim.default_push_right_out);
			}
		});
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// Delegates creation of each view by name to a new SimpleFactory instead of the default
		// inflation.
		return new SimpleFactory().onCreateView(name, context, attrs);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
		FeedbackActivity.this.overridePendingTransition(
				R.anim.default_push_right_in, R.anim.default_push_right_out);
	}

	// ini buat nge cek it's on foreground Know or not
	protected void onResume() {
		super.onResume();

		// Static flag shared by the activities; Android pauses the old activity before resuming
		// the next one, so the flag ends true while any of them is in front.
		KnowMainApplication.statusRunningApp = true;
	}

	protected void onPause() {
		super.onPause();

		KnowMainApplication.statusRunningApp = false;
	}

	private void sendMail(String email, String subject, String message) {
		// The session is created first because a MimeMessage is bound to its session.
		Session session = createSessionObject();

		try {
			Message mimeMessage = createMessage(email, subject, message,
					session);
			// Returns at once; the send result arrives later through SendMailTask's toast.
			StartAsyncTaskInParallelSendMailTask(new SendMailTask(),
					mimeMessage);
		} catch (AddressException e) {
			// Address and encoding errors are only logged, and no progress dialog appears because
			// the task never starts.
			e.printStackTrace();
		} catch (MessagingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private Message createMessage(String email, String subject, String messageBody, Session session) throws MessagingException, UnsupportedEncodingException {
		Message message = new MimeMessage(session);
		message.setFrom(new InternetAddress("support@feedback.example"));
		// InternetAddress.parse accepts a comma-separated list, so the decrypted email may name
		// several recipients; a malformed one throws AddressException, which sendMail catches.
		message.setRecipients(Message.RecipientType.TO,
				InternetAddress.parse(email));
		message.setSubject(subject);
		message.setText(messageBody);
		return message;
	}

	private Session createSessionObject() {
		Properties properties = new Properties();
		// SMTP with authentication on port 465, where the SSL socket factory makes the connection
		// encrypted from the first byte.
		properties.put("mail.smtp.host", "smtp.zoho.com");
		properties.put("mail.smtp.socketFactory.port", "465");
		properties.put("mail.smtp.socketFactory.class",
				"javax.net.ssl.SSLSocketFactory");
		properties.put("mail.smtp.auth", "true");
		properties.put("mail.smtp.port", "465");

		return Session.getInstance(properties, new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				// JavaMail calls this when the server asks for authentication, reading the fields'
				// current values.
				return new PasswordAuthentication(username, password);
			}
		});
	}

	public static boolean isEmailAddressValid( String email ) {

		String EMAIL_REGEX = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
		Matcher matcher = EMAIL_PATTERN.matcher(email);
		return matcher.matches();
	}

	@SuppressLint("NewApi")
	private void StartAsyncTaskInParallelSendMailTask(SendMailTask task, Message message) {
		// From API 11 the task runs on the shared thread pool; older versions fall back to plain
		// execute. The guard is why the NewApi lint warning is suppressed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
		else
			task.execute(message);
	}
}
