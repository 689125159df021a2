/*
 * Drives an in-app update in a fixed order: a version check (CheckVersion on a worker thread, or
 * checkUppdateAppForMainActivity on the caller's own worker thread) fetches one JSON entry and
 * compares its version_code with the installed versionCode. If it is newer, CustomDialogUpdate
 * asks the user, DownloadAPK saves the APK, and CustomDialogConfirmInstall hands the file to the
 * system installer. The network work runs off the UI thread, and dialogs and toasts run on it.
 * Download progress is stored in the "talvitix" preferences so other screens can read it.
 */
package com.talvitix.android.know.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.talvitix.android.know.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the web service's "version" command against the installed versionCode, offers to
 * download a newer APK to <external storage>/talvitix/know/K-Now!.apk and to install it. The pref
 * "ProgressDownloadAPK" is "0" while the APK downloads and "1" once it is ready.
 */
public class KnowUpdate {

    /**
     * The download writes this name and the install dialog reads it back, so both sides always
     * point at the same file.
     */
    private static final String APK_NAME = "K-Now!.apk";

    /**
     * An Activity rather than a plain Context, because the code needs dialogs, runOnUiThread and
     * isFinishing.
     */
    private Activity context;
    /**
     * talvitix_storage is created again from talvitix.edit() on each write in
     * setProgressDownloadAPK.
     */
    SharedPreferences talvitix;
    SharedPreferences.Editor talvitix_storage;

    public KnowUpdate(Activity context) {
        this.context = context;
        talvitix = context.getSharedPreferences("talvitix", Activity.MODE_PRIVATE);
    }

    /** Called on the UI thread: checks on a worker thread and always tells the outcome. */
    public void checkUppdateApp(String url) {
        // getVersion runs in doInBackground, and the reply is handled on the UI thread in
        // onPostExecute.
        new CheckVersion().execute(url);
    }

    /** Called on a worker thread: offers the update only when there is one, and stays silent otherwise. */
    public void checkUppdateAppForMainActivity(String url) {
        // The request runs on the calling thread and blocks it until the reply or a timeout.
        final JSONObject version = getVersion(url);
        if (version != null && isNewer(version)) {
            // Dialogs must be built on the UI thread; version is final so the Runnable can capture
            // it.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomDialogUpdate(version);
                }
            });
        }
    }

    /** Returns the first "data" entry of the reply, or null when the request or the reply fails. */
    private JSONObject getVersion(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 5000 ms, and the read timeout applies to each read, not to the
            // whole body.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The whole body is gathered in memory in 4 KB chunks until read returns -1 at end of
            // stream.
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            JSONObject object = new JSONObject(body.toString("UTF-8"));
            // equalsIgnoreCase accepts "ok" or "OK". Any other status, a missing key or an empty
            // "data" array ends in null, the last two through JSONException.
            if (object.getString("status").equalsIgnoreCase("ok")) {
                return object.getJSONArray("data").getJSONObject(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on success, on the early return and after a caught failure
            // alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private boolean isNewer(JSONObject version) {
        try {
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // For example, version_code "12" against installed 11 gives true, while "11" gives
            // false, so an equal version never offers an update.
            return Integer.parseInt(version.getString("version_code")) > installed;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // A failure of any kind counts as "not newer", so no dialog appears.
        return false;
    }

    private void CustomDialogUpdate(final JSONObject version) {
        // optString gives "" for a missing key. The download then fails with a
        // MalformedURLException, an IOException, and shows the failure toast.
        final String apkUrl = version.optString("url");
        new AlertDialog.Builder(context)
                .setTitle(R.string.know_update_title)
                .setMessage(context.getString(R.string.know_update_message, version.optString("version_name")))
                .setPositiveButton(R.string.know_update_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download starts only when the user taps download; "Later" just
                        // closes the dialog.
                        new DownloadAPK().execute(apkUrl);
                    }
                })
                .setNegativeButton(R.string.know_update_later, null)
                .show();
    }

    /** Offers to install the downloaded file apkName from <external storage>/talvitix/know/. */
    public void CustomDialogConfirmInstall(final String apkName) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.know_update_install_title)
                .setMessage(R.string.know_update_install_message)
                .setPositiveButton(R.string.know_update_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The file is resolved against the same directory DownloadAPK writes
                            // to.
                            File apk = new File(getApkDir(), apkName);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // a file:// URI may not leave the app from API 24 on
                                uri = FileProvider.getUriForFile(context, "com.talvitix.android.know.fileprovider", apk);
                                // The authority must equal the one the app's FileProvider is
                                // registered with. Otherwise getUriForFile throws
                                // IllegalArgumentException, which the catch below handles. The
                                // flag lets the installer read the content URI.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.fromFile(apk);
                            }
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            // The activity is started with FLAG_ACTIVITY_NEW_TASK, so the
                            // installer opens as its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (RuntimeException e) {
                            // no FileProvider entry or no installer
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.know_update_later, null)
                .show();
    }

    private static File getApkDir() {
        return new File(Environment.getExternalStorageDirectory() + "/talvitix/know/");
    }

    private void setProgressDownloadAPK(String value) {
        talvitix_storage = talvitix.edit();
        talvitix_storage.putString("ProgressDownloadAPK", value);
        // commit writes synchronously, so the value is stored before the next step of the
        // AsyncTask runs.
        talvitix_storage.commit();
    }

    private class CheckVersion extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... url) {
            // Only the first argument is used.
            return getVersion(url[0]);
        }

        @Override
        protected void onPostExecute(JSONObject version) {
            // null covers a network failure, a malformed reply and a status other than ok. It is
            // the only case that shows the check-failed toast.
            if (version == null) {
                Toast.makeText(context, R.string.know_update_check_failed, Toast.LENGTH_SHORT).show();
            } else if (isNewer(version)) {
                CustomDialogUpdate(version);
            } else {
                Toast.makeText(context, R.string.know_update_latest, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class DownloadAPK extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so "0" is stored before any byte
            // arrives.
            setProgressDownloadAPK("0");
            Toast.makeText(context, R.string.know_update_downloading, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Boolean doInBackground(String... url) {
            HttpURLConnection connection = null;
            try {
                File dir = getApkDir();
                // The result of mkdirs is ignored. If the directory is missing, FileOutputStream
                // throws FileNotFoundException, an IOException, and the method returns false.
                dir.mkdirs();
                connection = (HttpURLConnection) new URL(url[0]).openConnection();
                connection.setConnectTimeout(5000);
                // The read timeout is 30 s per read, longer than for the version check. A stalled
                // transfer still ends as a failure.
                connection.setReadTimeout(30000);
                InputStream in = connection.getInputStream();
                // The file opens without append, so an APK left by an earlier download is
                // overwritten.
                FileOutputStream out = new FileOutputStream(new File(dir, APK_NAME));
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                // true only after the stream has been copied to its end.
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            if (done) {
                setProgressDownloadAPK("1");
                // The install dialog is skipped when the activity is finishing, but the stored "1"
                // still marks the file as ready.
                if (!context.isFinishing()) {
                    CustomDialogConfirmInstall(APK_NAME);
                }
            } else {
                // Cleared to "" rather than "0", so a failed download no longer reads as in
                // progress.
                setProgressDownloadAPK("");
                Toast.makeText(context, R.string.know_update_download_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
