package com.oblalor.speedgcn.model;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Installed by every MyActivity as the default uncaught-exception handler. A crash is logged with
 * its stack trace and written to crash.txt in the app's files folder (the last crash only), then
 * handed on to the handler that was in place before the first MyActivity installed one (the
 * platform's, which ends the process), so installing it again on every screen does not chain
 * handlers.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ExceptionHandler";
    public static final String CRASH_FILE = "crash.txt";

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionHandler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof ExceptionHandler) {
            current = ((ExceptionHandler) current).previous;
        }
        this.previous = current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));

        StringBuilder report = new StringBuilder();
        report.append("Time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).append('\n');
        report.append("Thread: ").append(thread.getName()).append('\n');
        report.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
        report.append("\n").append(stackTrace);

        Log.e(TAG, "Uncaught exception in " + thread.getName() + "\n" + report);
        try {
            FileWriter writer = new FileWriter(new File(context.getFilesDir(), CRASH_FILE), false);
            try {
                writer.write(report.toString());
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not save the crash report", e);
        }

        if (previous != null) {
            previous.uncaughtException(thread, exception);
        }
    }
}
