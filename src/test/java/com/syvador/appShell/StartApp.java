/*
 * Starts the app under Robolectric outside the test suite: it builds Logo, waits and drains the
 * main looper, then opens Index from the intent Logo started and prints the URL it loaded.
 */
package com.syvador.appShell;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// 在 Robolectric 中启动应用（不在默认测试中）：mvn -B -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
        // Real-time wait before draining the looper, so that Logo's start of the next activity can
        // be read.
        Thread.sleep(3200);
        shadowOf(Looper.getMainLooper()).idle();
        Index index = Robolectric.buildActivity(Index.class, shadowOf(logo).getNextStartedActivity()).setup().get();
        System.out.println("Index loaded " + shadowOf(index.web).getLastLoadedUrl());
    }
}
