package nl.daldevio.android.lite;

import android.app.Activity;
import android.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start (not a test of the suite; run it with mvn -B test -Dtest=AppStart): the cloud
 * stand-in on this machine, then the launcher as the manifest names it, following each screen it
 * opens; writes target/start.png and prints which screen that is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver.startCloud();
        Activity screen = AppDriver.launch();
        // Follows each activity the current screen started until none is left, so the loop ends on
        // the screen the user would finally see.
        for (Activity next = AppDriver.next(screen); next != null; next = AppDriver.next(screen)) {
            screen = next;
        }
        // The condition is always true, so this only runs whatever idling AppDriver does before it
        // checks, once, before the picture is taken.
        AppDriver.idleUntil(() -> true);
        File picture = new File("target/start.png");
        AppDriver.screenshot(screen, picture);
        // This fragment names the screen's content. It is null on screens that have nothing in
        // R.id.container.
        Fragment content = screen.getFragmentManager().findFragmentById(nl.daldevio.android.lite.plus.R.id.container);
        System.out.println("The app shows " + screen.getClass().getSimpleName()
                + (content != null ? " with " + content.getClass().getSimpleName() : "") + "; picture: " + picture.getPath());
    }
}
