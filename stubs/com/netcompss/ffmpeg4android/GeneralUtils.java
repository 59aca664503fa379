/* Stand-in for ffmpeg4android (com.netcompss), written for this project; not the real library and
 * no ffmpeg inside. Its licence check always refuses, so no command ever runs: a run ends with
 * "Transcoding Status: Failed" in the log (vk.log in the work folder). File helpers, the licence check and the reading of a run's status from the log. */
package com.netcompss.ffmpeg4android;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GeneralUtils {

    /** Name of the log file a run writes in its work folder. */
    public static final String LOG_FILE_NAME = "vk.log";
    static final String LICENSE_FILE_NAME = "ffmpeglicense.lic";
    static final String STATUS_PREFIX = "Transcoding Status: ";
    static final String STATUS_FAILED = STATUS_PREFIX + "Failed";

    private GeneralUtils() {
    }

    /** Copies the licence file from the app's assets into workFolder, when the assets hold one. */
    public static void copyLicenseFromAssetsToSDIfNeeded(Activity activity, String workFolder) {
        File target = new File(workFolder, LICENSE_FILE_NAME);
        if (target.exists()) {
            return;
        }
        InputStream in = null;
        try {
            in = activity.getAssets().open(LICENSE_FILE_NAME);
            new File(workFolder).mkdirs();
            copy(in, target);
        } catch (IOException e) {
            // No licence in the assets: nothing to copy.
        } finally {
            closeQuietly(in);
        }
    }

    /** The real library copies its demo clip; the stand-in ships none, so there is nothing to copy. */
    public static void copyDemoVideoFromAssetsToSDIfNeeded(Activity activity, String demoVideoFolder) {
    }

    /** The licence check. The stand-in cannot validate a licence, so it always refuses. */
    public static boolean isLicenseValid(Context context, String workFolder) {
        return false;
    }

    /** Copies a file into folder under its own name; a file already in that folder is left as is. */
    public static void copyFileToFolder(String filePath, String folderPath) {
        File source = new File(filePath);
        File target = new File(folderPath, source.getName());
        try {
            if (!source.isFile() || source.getCanonicalFile().equals(target.getCanonicalFile())) {
                return;
            }
            new File(folderPath).mkdirs();
            InputStream in = new FileInputStream(source);
            try {
                copy(in, target);
            } finally {
                closeQuietly(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The last "Transcoding Status: ..." line of the log. A log without one (or no log) counts as
     * failed here, since the stand-in never finishes a run.
     */
    public static String getReturnCodeFromLog(String logPath) {
        String status = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(logPath));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith(STATUS_PREFIX)) {
                    status = line;
                }
            }
        } catch (IOException e) {
            // No readable log.
        } finally {
            closeQuietly(reader);
        }
        return status != null ? status : STATUS_FAILED;
    }

    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
