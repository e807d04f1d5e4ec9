package com.lansario.aarwatch;

import android.os.Looper;

import java.util.Map;

/**
 * The main thread's stack trace while it did not answer; with all threads reported, each other
 * live thread's stack trace follows as a cause.
 */
public class AARError extends Error {
    private AARError(String message, StackTraceElement[] stackTrace, Throwable cause) {
        super(message, cause);
        setStackTrace(stackTrace);
    }

    static AARError create(long duration, boolean allThreads) {
        Thread main = Looper.getMainLooper().getThread();
        Throwable cause = null;
        if (allThreads) {
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                Thread thread = entry.getKey();
                if (thread != main) {
                    cause = new AARError(thread.getName() + " (state = " + thread.getState() + ")",
                            entry.getValue(), cause);
                }
            }
        }
        return new AARError("Application Not Responding for at least " + duration + " ms.",
                main.getStackTrace(), cause);
    }
}
