/* Stand-in for ffmpeg4android (com.netcompss), written for this project; not the real library and
 * no ffmpeg inside. Its licence check always refuses, so no command ever runs: a run ends with
 * "Transcoding Status: Failed" in the log (vk.log in the work folder). Reads a run's progress from its log: 0 while the run has written nothing, 100 once the
 * log holds the run's final status (a refused run ends there at once). */
package com.netcompss.ffmpeg4android;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProgressCalculator {

    private final String logPath;

    public ProgressCalculator(String logPath) {
        this.logPath = logPath;
    }

    public int calcProgress() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(logPath));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().startsWith(GeneralUtils.STATUS_PREFIX)) {
                    return 100;
                }
            }
        } catch (IOException e) {
            // No log yet.
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return 0;
    }

    /** Resets for the next run; progress is read afresh from the log each time, so nothing is kept. */
    public void initCalcParamsForNextInter() {
    }
}
