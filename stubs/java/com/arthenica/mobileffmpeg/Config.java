/*
 * Stand-in for mobile-ffmpeg's Config, which no registry serves: it keeps the log callback that
 * FFmpeg hands each line of Debian's ffmpeg output to.
 */
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    static LogCallback logCallback;

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }
}
