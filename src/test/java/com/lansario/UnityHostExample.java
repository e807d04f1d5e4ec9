package com.lansario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for the Unity host, which is not rebuilt here: Robolectric is the Android host and this
 * example makes the calls that Unity's scripts make. Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void runAsUnity() {
        // Sends Android log output to the console so the run can be read.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityInitializer plugin = UnityInitializer.getInstance(activity);
        plugin.SetHandler(activity);
        plugin.CurrentLoadedScene(activity, "MainMenu", "hash", "1");
        plugin.updateWaitTime(2000);
        plugin.CrashCatch(activity);
        System.out.println("GetStatistics: " + plugin.GetStatistics());
        // Runs the main looper's queued work for three seconds, longer than the two-second wait
        // time set above, so delayed tasks fire before the check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("MyExceptionHandler is the default handler: "
                + (Thread.getDefaultUncaughtExceptionHandler() instanceof MyExceptionHandler));
    }
}
