/*
 * Replaces a thread's uncaught-exception behaviour with a crash routine for one Activity. It first
 * shows a long toast naming a log path on external storage, from a new thread that prepares its
 * own Looper, then waits three seconds so the toast can appear. It then sends the exception to
 * Crashlytics, renders the full stack trace as text, saves it through WriteLog under the
 * Activity's class name, and ends the process.
 */
package com.talvitix.android.know.global;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
    public Activity myContext;
    public WriteLog Write2Log;

    public ExceptionHandler(Activity context) {
        myContext = context;
    }

    public void uncaughtException(Thread thread, Throwable exception) {
        // Toast needs a thread with a Looper, so this thread prepares one; Looper.loop() blocks
        // and keeps the thread alive until the process is killed below.
        new Thread() {
            public void run() {
                String ErrorLog = Environment.getExternalStorageDirectory() + "/talvitix/know/log/" + "logError" + ".txt";
                Looper.prepare();
                Toast.makeText(myContext, "Application crashed, Please Check " + ErrorLog, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Crashlytics.logException(exception);
        final StringWriter stackTrace = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stackTrace);
        exception.printStackTrace(printWriter);

        String report = stackTrace.toString();

        Write2Log = new WriteLog();
        Write2Log.saveFileLog(myContext.getClass().getName(), report);

        // The process is killed and the VM exited with status 10, so the app does not keep running
        // after the failure.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);

    }


}
