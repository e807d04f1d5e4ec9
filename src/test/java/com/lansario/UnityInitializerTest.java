/*
 * Drives UnityInitializer and MyExceptionHandler as a host would. The tests check which
 * uncaught-exception handler is installed, that a removed one is put back, and that the watchdog
 * kills only once the main looper stalls. The main looper is paused, so posted work runs only when
 * a test idles it. restore resets the shared static state after each test.
 */
package com.lansario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Process;

import com.github.anrwatchdog.ANRWatchDog;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class UnityInitializerTest {
    /**
     * JUnit makes a new instance per test, so this is the default handler from before each test.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private ANRWatchDog watcher;

    @After
    public void restore() throws Exception {
        if (watcher != null) {
            watcher.interrupt();
            watcher.join();
        }
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getUncaughtExceptionHandler() instanceof MyExceptionHandler) {
                thread.setUncaughtExceptionHandler(null);
            }
        }
        // Clearing the private singleton makes the next getInstance build a new plugin.
        Field instance = UnityInitializer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void idleMainLooper(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void packageNotOnTheListInstallsNoHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityInitializer plugin = UnityInitializer.getInstance(activity);
        plugin.SetHandler(activity);
        plugin.CurrentLoadedScene(activity, "scene", "hash", "build");
        // Runs main-looper work due within 2600 ms, so a handler installed by posted work would
        // show up here.
        idleMainLooper(Duration.ofMillis(2600));
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof MyExceptionHandler);

        // The test expects CrashCatch to log the integer division-by-zero message, while Crash
        // lets its exception reach the caller.
        plugin.CrashCatch(activity);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "/ by zero".equals(log.msg)));
        RuntimeException crash = assertThrows(RuntimeException.class, () -> plugin.Crash(activity));
        assertEquals("Boom!", crash.getMessage());
    }

    @Test
    public void crashHandlerIsInstalledReinstalledAndKills() {
        assertTrue(MyExceptionHandler.setHandler(RuntimeEnvironment.getApplication()));
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof MyExceptionHandler);
        assertSame(handler, Thread.currentThread().getUncaughtExceptionHandler());

        // The default handler is taken off, and idling 2600 ms must then see the same handler put
        // back.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        idleMainLooper(Duration.ofMillis(2600));
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

        // ShadowProcess records the kill instead of ending the test JVM.
        handler.uncaughtException(Thread.currentThread(), new RuntimeException());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void watchKillsOnlyOnceTheMainThreadIsBlockedForTheWaitTime() throws Exception {
        UnityInitializer plugin = UnityInitializer.getInstance(RuntimeEnvironment.getApplication());
        Field field = UnityInitializer.class.getDeclaredField("watcher");
        field.setAccessible(true);
        watcher = (ANRWatchDog) field.get(plugin);
        int waitTime = 2000;
        plugin.updateWaitTime(waitTime);
        watcher.start();

        // Idling every 20 ms for 2500 ms keeps running the watchdog's posted ticks, so the main
        // thread looks responsive and no kill may follow.
        long end = System.currentTimeMillis() + waitTime + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Nothing idles the looper from here, so ticks stall as if the main thread were blocked,
        // and after 1000 ms there is still no kill.
        long blockStart = System.currentTimeMillis();
        Thread.sleep(waitTime / 2);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Polls until killed or until 6000 ms (three wait times) after the block began, allowing
        // for a watchdog cycle already under way.
        while (!ShadowProcess.wasKilled(Process.myPid()) && System.currentTimeMillis() < blockStart + 3 * waitTime) {
            Thread.sleep(20);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
