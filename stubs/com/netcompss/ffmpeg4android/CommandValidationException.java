/* Stand-in for ffmpeg4android (com.netcompss), written for this project; not the real library and
 * no ffmpeg inside. Its licence check always refuses, so no command ever runs: a run ends with
 * "Transcoding Status: Failed" in the log (vk.log in the work folder). Thrown when the command itself is not an ffmpeg command line. */
package com.netcompss.ffmpeg4android;

public class CommandValidationException extends Exception {

    public CommandValidationException(String message) {
        super(message);
    }
}
