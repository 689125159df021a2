/*
 * Shows two confirmation dialogs over the wrapped activity, one to bind a room and one to unbind
 * it. Confirming a bind starts a ZXing barcode scan with BindActivity as the capture screen, so
 * the scan result goes back to the hosting activity's result callback and not to this class.
 * Confirming an unbind stops ServiceCheckMacAddr, blanks the UDP host, passcode and Connection
 * entries in the "talvitix" preferences, sets statusBind to "Connect", updates two views and then
 * starts the service again.
 */
package com.talvitix.android.know.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.BindActivity;
import com.talvitix.android.know.service.ServiceCheckMacAddr;

public class BindRoom {

    /**
     * Kept as an Activity, not a plain Context, because the unbind path calls findViewById on it
     * and the scan is launched from it.
     */
    private Activity context;

    /**
     * Preference handle and editor, assigned only when an unbind is confirmed.
     */
    SharedPreferences talvitix;
    SharedPreferences.Editor talvitix_storage;

    public BindRoom(Activity activity) {
        context = activity;
    }

    /**
     * setCancelable(false) means a back press or outside touch does not close the dialog, so it
     * closes only through one of its two buttons.
     */
    public void CustomDialogBIND() {

        final  AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.setting_bind_dialog));
        builder.setIcon(R.drawable.setting_bind_room);
        builder
                .setMessage(context.getString(R.string.dialog_bind_room_confirm))
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            // Cancel has no action of its own; the dialog's default dismissal is
                            // all that happens.
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        }
                )
                .setPositiveButton(context.getString(R.string.bind),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // The integrator is built on the activity, so the scan result
                                // comes back through that activity's result handling.
                                IntentIntegrator intentIntegrator = new IntentIntegrator(context);
                                intentIntegrator.setOrientationLocked(false);
                                intentIntegrator.setCaptureActivity(BindActivity.class);
                                intentIntegrator.initiateScan();
                            }
                        }
                );
        (builder.create()).show();
    }

    /**
     * The hosting activity must contain views with ids setting_bingroom_tv and
     * setting_power_off_rl; otherwise findViewById returns null and the cast call throws.
     */
    public void CustomDialogUNBIND() {

        final  AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.setting_dialog_unbindroom));
        builder.setIcon(R.drawable.setting_bind_room);
        builder
                .setMessage(context.getString(R.string.setting_dialog_unbindroom_confirm))
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        }
                )
                .setPositiveButton(context.getString(R.string.setting_unbingroom),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {

                                // The service is stopped before the stored values change and is
                                // started again only after they are committed.
                                context.stopService(new Intent(context, ServiceCheckMacAddr.class));

                                talvitix = context.getSharedPreferences("talvitix", Context.MODE_PRIVATE);
                                talvitix_storage = talvitix.edit();
                                talvitix_storage.putString("passcodeUDP", "");
                                talvitix_storage.putString("hostUDP", "");
                                talvitix_storage.putString("statusBind", "Connect");
                                talvitix_storage.putString("Connection", "");
                                // commit writes synchronously, so the cleared values are stored
                                // before the views change and before the service restarts.
                                talvitix_storage.commit();
                                ((TextView)context.findViewById(R.id.setting_bingroom_tv)).setText(context.getString(R.string.leftmenu_bindroom));
                                ((RelativeLayout) context.findViewById(R.id.setting_power_off_rl)).setVisibility(View.GONE);

                                // Restarting here means the service runs again only once the
                                // emptied bind data is in place.
                                context.startService(new Intent(context, ServiceCheckMacAddr.class));

                            }
                        }
                );
        (builder.create()).show();
    }

}
