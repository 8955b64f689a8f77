/*
 * Stand-in for mobile-ffmpeg's FFmpeg, which no registry serves: execute runs the machine's ffmpeg
 * with the same arguments, hands each log line to Config's LogCallback and returns the exit code;
 * cancel ends the running process, and execute then returns RETURN_CODE_CANCEL.
 */
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static Process process;
    private static boolean cancelled;

    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
        command.addAll(Arrays.asList(arguments));
        Process running;
        try {
            synchronized (FFmpeg.class) {
                cancelled = false;
                running = process = new ProcessBuilder(command).redirectErrorStream(true).start();
            }
        } catch (IOException e) {
            return 1;
        }
        StringBuilder line = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(running.getInputStream()))) {
            int c;
            while ((c = reader.read()) != -1) {
                // ffmpeg ends its progress lines with a carriage return
                if (c == '\n' || c == '\r') {
                    log(line);
                } else {
                    line.append((char) c);
                }
            }
            log(line);
            int rc = running.waitFor();
            synchronized (FFmpeg.class) {
                process = null;
                return cancelled ? Config.RETURN_CODE_CANCEL : rc;
            }
        } catch (IOException | InterruptedException e) {
            running.destroy();
            return Config.RETURN_CODE_CANCEL;
        }
    }

    private static void log(StringBuilder line) {
        if (line.length() > 0 && Config.logCallback != null) {
            Config.logCallback.apply(new LogMessage(line.toString()));
        }
        line.setLength(0);
    }

    public static void cancel() {
        synchronized (FFmpeg.class) {
            if (process != null) {
                cancelled = true;
                process.destroy();
            }
        }
    }
}
