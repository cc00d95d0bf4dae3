/*
 * waitFor alternates draining the main looper with 25 ms sleeps and checks the condition again
 * after each round, up to 400 rounds. The final idle runs work posted by the last check before the
 * assertion; an exception thrown by the condition propagates at once.
 */
package com.evralin.shaihei.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs the main looper until a condition holds (web answers and chat events come from other
 * threads), for ten seconds at most, then asserts that it held (the condition is checked once per turn).
 */
public final class Wait {

    private Wait() {
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked before any wait, so one that already holds costs no sleep.
        boolean ok = done.call();
        for (int i = 0; i < 400 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            ok = done.call();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ok);
    }
}
