package com.bridavia.android.bridavia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bridavia.host.AppStart;

import java.util.concurrent.Callable;

/**
 * Test helpers: run the main looper while the SDK's background work and the stand-ins answer.
 */
public class Jobs {

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    public static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("Timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another and opens that one, as the system would. */
    public static Activity next(Activity from, int seconds) throws Exception {
        waitFor(seconds, () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return AppStart.open(intent);
    }
}
