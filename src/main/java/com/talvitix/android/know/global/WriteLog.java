package com.talvitix.android.know.global;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped lines to <external storage>/talvitix/know/log/logError.txt, the file that
 * ExceptionHandler names.
 */
public class WriteLog {

    /**
     * Writes one line "time tag: text". It runs inside the crash handler and on worker threads, so
     * any failure is only printed.
     */
    public void saveFileLog(String tag, String text) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory() + "/talvitix/know/log/");
            dir.mkdirs();
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            FileWriter writer = new FileWriter(new File(dir, "logError.txt"), true);
            try {
                writer.write(time + " " + tag + ": " + text + "\n");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
