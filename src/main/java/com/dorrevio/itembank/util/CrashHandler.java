/*
 * Registers itself as the process-wide default uncaught-exception handler through init. On any
 * uncaught throwable it writes the stack trace and each chained cause to a timestamped text file
 * in the cache directory, then exits the process. init creates the single instance once, and later
 * calls do nothing.
 */
package com.dorrevio.itembank.util;

import android.content.Context;

import com.dorrevio.itembank.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private static final String LOG_PATH = "/storage/sdcard0/com.jointcontrols.beton/log";

    private static CrashHandler instance = null;

    /**
     * Resolved when an instance is constructed from Constant.Global_Context, so that context must
     * be set before init is called.
     */
    File logDir = InstallationUtil.getCacheDir(Constant.Global_Context);

    private CrashHandler(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * This public no-argument constructor does not register the handler. Only init, through the
     * private constructor, does.
     */
    public CrashHandler() {
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        StringBuffer sb = new StringBuffer();

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        // Walks the cause chain to its end, printing each cause's trace after the main one into
        // the same writer.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();

        sb.append(sw.toString());

        saveLog(sb.toString());

        // Exits right after the log is written, and the exception is not handed on to any earlier
        // default handler.
        System.exit(0);
    }

    private void saveLog(String log) {

        if (!this.logDir.exists())
            this.logDir.mkdirs();
        // Names files in the form yyyyMMdd_HH:mm:ss.txt, one name per second, so two crashes
        // within the same second write to the same file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH:mm:ss");
        String time = sdf.format(new Date());
        File file = new File(this.logDir, time + ".txt");
        try {
            file.createNewFile();
            OutputStream fos = new FileOutputStream(file);
            fos.write(log.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
