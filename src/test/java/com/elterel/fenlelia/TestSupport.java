package com.elterel.fenlelia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elterel.application.AbstractSettings;
import com.elterel.fenlelia.resources.CardManager;

import java.io.File;
import java.io.FileOutputStream;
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
        // Cards a screen of an earlier test left loaded are not this test's.
        CardManager.setInstance(null);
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

    /** Draws the activity's whole window into target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The first view of the type in the tree, or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
