package com.lansario.aarwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AARWatchTest {
    @Test
    public void reportsOncePerBlockWithAllThreads() throws Exception {
        final List<AARError> errors = new CopyOnWriteArrayList<>();
        AARWatch watch = new AARWatch(100);
        watch.setReportAllThreads();
        watch.setIgnoreDebugger(true);
        watch.setAARListener(new AARWatch.AARListener() {
            public void onAppNotResponding(AARError error) {
                errors.add(error);
            }
        });
        watch.setAARInterceptor(new AARWatch.AARInterceptor() {
            public long intercept(long duration) {
                return 0;
            }
        });
        watch.start();
        try {
            Thread.sleep(800);
            assertEquals(1, errors.size());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(800);
            assertEquals(2, errors.size());
        } finally {
            watch.interrupt();
            watch.join();
        }

        AARError error = errors.get(0);
        assertTrue(error.getMessage().contains("ms"));
        boolean mainThreadReported = false;
        for (StackTraceElement element : error.getStackTrace()) {
            mainThreadReported |= element.getClassName().equals(getClass().getName());
        }
        assertTrue(mainThreadReported);
        boolean watchThreadReported = false;
        for (Throwable cause = error.getCause(); cause != null; cause = cause.getCause()) {
            watchThreadReported |= cause.getMessage().startsWith(watch.getName());
        }
        assertTrue(watchThreadReported);
    }
}
