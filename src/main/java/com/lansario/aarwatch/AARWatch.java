package com.lansario.aarwatch;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the main thread: every interval it posts a tick to it, and when the tick has not run
 * by the next check the main thread is blocked. The interceptor may postpone the report; the
 * listener gets one {@link AARError} per block.
 */
public class AARWatch extends Thread {
    public interface AARListener {
        void onAppNotResponding(AARError error);
    }

    public interface AARInterceptor {
        /** @return how many ms more to wait before reporting, or zero or less to report now */
        long intercept(long duration);
    }

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final int timeoutInterval;
    private AARListener listener;
    private AARInterceptor interceptor;
    private boolean reportAllThreads = false;
    private boolean ignoreDebugger = false;

    private volatile int ticks = 0;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            ticks++;
        }
    };

    public AARWatch(int timeoutInterval) {
        super("|AAR-Watch|");
        this.timeoutInterval = timeoutInterval;
    }

    public void setAARListener(AARListener listener) {
        this.listener = listener;
    }

    public void setAARInterceptor(AARInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setReportAllThreads() {
        reportAllThreads = true;
    }

    public void setIgnoreDebugger(boolean ignoreDebugger) {
        this.ignoreDebugger = ignoreDebugger;
    }

    @Override
    public void run() {
        int lastTick = -1;
        long blocked = 0;
        long interval = timeoutInterval;
        boolean reported = false;
        while (!isInterrupted()) {
            if (ticks != lastTick) {
                lastTick = ticks;
                blocked = 0;
                interval = timeoutInterval;
                reported = false;
                uiHandler.post(ticker);
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
            if (ticks != lastTick || reported) {
                continue;
            }
            blocked += interval;
            if (!ignoreDebugger && Debug.isDebuggerConnected()) {
                continue;
            }
            interval = interceptor.intercept(blocked);
            if (interval > 0) {
                continue;
            }
            interval = timeoutInterval;
            reported = true;
            listener.onAppNotResponding(AARError.create(blocked, reportAllThreads));
        }
    }
}
