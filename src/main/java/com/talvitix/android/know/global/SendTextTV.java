/*
 * Shows a one-line input dialog. On send it trims the text, rejects an empty result, reads the UDP
 * host and passcode from the "talvitix" preferences, and sends the prefixed text through
 * UDPClient. The boolean that comes back picks the success or failure toast. Nothing is kept
 * between calls.
 */
package com.talvitix.android.know.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.talvitix.android.know.R;
import com.talvitix.android.know.socket.UDPClient;

/**
 * The "send text to TV" dialog of the mood panel. The text goes to the bound room as
 * "0013#&lt;text&gt;", the form that shows a message on the TV. The caller checks the bind first.
 */
public class SendTextTV {

    private Activity context;

    public SendTextTV(Activity activity) {
        context = activity;
    }

    public void CustomDialogSendMessage() {

        final EditText input = new EditText(context);
        input.setHint(context.getString(R.string.send_text_tv_hint));
        // A single-line field keeps line breaks out of the message.
        input.setSingleLine(true);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.send_text_tv_title));
        builder
                .setView(input)
                .setNegativeButton(context.getString(R.string.send_text_tv_cancel),
                        new DialogInterface.OnClickListener() {
                            // The listener is empty because AlertDialog closes itself on either
                            // button.
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        }
                )
                .setPositiveButton(context.getString(R.string.send_text_tv_send),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // For example, "  hi " is sent as "0013#hi", and text made only of
                                // spaces counts as empty.
                                String text = input.getText().toString().trim();
                                if (text.equals("")) {
                                    Toast.makeText(context, context.getString(R.string.send_text_tv_empty), Toast.LENGTH_SHORT).show();
                                    // The dialog has already closed, so the user must open it
                                    // again to retry.
                                    return;
                                }

                                // The preferences are read at click time, so a bind that changed
                                // while the dialog was open is used. Missing keys give "".
                                SharedPreferences talvitix = context.getSharedPreferences("talvitix", Context.MODE_PRIVATE);
                                UDPClient udp = new UDPClient(context, talvitix.getString("hostUDP", ""), talvitix.getString("passcodeUDP", ""));
                                // The send runs inside the click handler on the UI thread, and the
                                // boolean result picks the toast.
                                if (udp.sendUDPTextMessage("0013#" + text)) {
                                    Toast.makeText(context, context.getString(R.string.send_text_tv_success), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.send_text_tv_failed), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                );
        (builder.create()).show();
    }

}
