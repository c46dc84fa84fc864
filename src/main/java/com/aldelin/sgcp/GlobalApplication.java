package com.aldelin.sgcp;

import android.app.Application;

import com.aldelin.lib.util.UtilLibrary;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The application object: reachable from anywhere through getInstance (also before any
 * activity starts), the first to record the screen size, and the writer of the error log under
 * CommonConstant.LOGS_PATH.
 */
public class GlobalApplication extends Application {
    private static GlobalApplication instance;

    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UtilLibrary.init(this, true);
        // Screens opened before any BaseActivity (the memo widget's) size their dialogs from this.
        Utils.setScreenInfo(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
    }

    /** Appends a dated entry to the day's error log; a log that can't be written is skipped. */
    public void writeErrorLogs(String text) {
        Date now = new Date();
        File dir = new File(CommonConstant.LOGS_PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File log = new File(dir, "error_" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now) + ".log");
        FileWriter writer = null;
        try {
            writer = new FileWriter(log, true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now)
                    + " " + text + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The throwable's stack trace as text. */
    public String fomatCrashInfo(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
