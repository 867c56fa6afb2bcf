package com.elterel.fenlelia;

import com.elterel.fenlelia.screens.main.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program with Robolectric as its host: the start screen on a 1280x800 landscape
 * screen, loaded, drawn into target/screens/start.png. Run it with
 * {@code mvn -B test -Dtest=StartLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        TestSupport.resetSettings();
        final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.progress_overlay) == null
                || activity.findViewById(R.id.progress_overlay).getVisibility() == android.view.View.GONE);
        TestSupport.screenshot(activity, "start");
    }
}
