/* Stand-in for ffmpeg4android (com.netcompss), written for this project; not the real library and
 * no ffmpeg inside. Its licence check always refuses, so no command ever runs: a run ends with
 * "Transcoding Status: Failed" in the log (vk.log in the work folder). The runner. run() checks the command, then the licence, which always refuses, and
 * writes the refusal and the failed status to the log in place of a transcoding. */
package com.netcompss.loader;

import android.content.Context;

import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadJNI {

    public void run(String[] command, String workFolder, Context context) throws CommandValidationException {
        if (command == null || command.length < 2 || !"ffmpeg".equals(command[0])) {
            throw new CommandValidationException("not an ffmpeg command line");
        }
        // The licence check refuses every run: the stand-in has no transcoder to unlock.
        boolean licensed = GeneralUtils.isLicenseValid(context, workFolder);
        StringBuilder log = new StringBuilder();
        log.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .append(" ffmpeg4android stand-in\n");
        log.append("command:");
        for (String part : command) {
            log.append(' ').append(part);
        }
        log.append('\n');
        if (!licensed) {
            log.append("License check failed: this build's ffmpeg4android is a stand-in without a transcoder\n");
        }
        log.append("Transcoding Status: Failed\n");
        writeLog(new File(workFolder, GeneralUtils.LOG_FILE_NAME), log.toString());
    }

    /** Stops a running transcoding; nothing ever runs here. */
    public void fExit(Context context) {
    }

    private static void writeLog(File file, String text) {
        Writer out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            out = new FileWriter(file);
            out.write(text);
        } catch (IOException e) {
            // Without a log the status reads as failed all the same (GeneralUtils.getReturnCodeFromLog).
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
}
