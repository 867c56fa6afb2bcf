package com.elterel.fenlelia;

import android.os.Looper;

import com.elterel.application.AbstractSettings;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the Robolectric tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Each test has a new application: drop the settings singleton that still points at the last one. */
    public static void resetSettings() throws Exception {
        for (String name : new String[] {"sInstance", "sStorage", "sUserSettingsAdapter"}) {
            Field field = AbstractSettings.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Builds it again on this test's application, as the application's onCreate does.
        AbstractSettings.getLanguage();
    }

    /** Runs the main looper until the condition holds, letting background threads post to it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
