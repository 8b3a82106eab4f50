/*
 * Checks the walkthrough that the app opens when launched without a stored account (only the cloud
 * is started first). One button steps through the three pages, and its label changes on the last
 * page. Finishing stores a flag, so a relaunch after reloading settings goes straight to
 * ContentActivity. Pressing back on the first page closes the main activity as well and leaves the
 * flag unset.
 */
package nl.daldevio.android.lite.walkthrough;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.daldevio.android.lite.AppDriver;
import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J2: the walkthrough on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkthroughTest {

    private Activity main;
    private WalkthroughActivity walkthrough;
    private ViewPager pages;
    private Button button;

    @Before
    public void freshInstall() throws Exception {
        AppDriver.startCloud();
        main = AppDriver.launch();
        walkthrough = (WalkthroughActivity) AppDriver.open(main);
        pages = (ViewPager) walkthrough.findViewById(R.id.pager);
        button = (Button) walkthrough.findViewById(R.id.button);
    }

    @Test
    public void threePagesThenStartAndItIsNotShownAgain() {
        assertEquals(3, pages.getAdapter().getCount());
        // Two clicks move from page 0 to page 2, and both of the first two pages show the continue
        // label.
        for (int page = 0; page < 2; page++) {
            assertEquals(page, pages.getCurrentItem());
            assertEquals(walkthrough.getString(R.string.walkthr_continue), button.getText().toString());
            button.performClick();
        }
        assertEquals(2, pages.getCurrentItem());
        assertEquals(walkthrough.getString(R.string.walkthr_start), button.getText().toString());
        button.performClick();
        assertTrue(walkthrough.isFinishing());

        // Once the finished walkthrough is closed, the main activity is expected to go on to
        // ContentActivity.
        AppDriver.back(walkthrough);
        assertTrue(AppDriver.next(main) instanceof ContentActivity);

        // as after a restart of the app: the stored flag routes past the walkthrough
        App.getInstance().initSettings();
        Activity again = AppDriver.launch();
        assertTrue(AppDriver.next(again) instanceof ContentActivity);
    }

    @Test
    public void backStepsToThePreviousPageAndOnTheFirstLeavesTheApp() {
        button.performClick();
        // On page 1, back steps to page 0 instead of finishing the walkthrough.
        walkthrough.onBackPressed();
        assertEquals(0, pages.getCurrentItem());
        assertFalse(walkthrough.isFinishing());

        // On the first page, back finishes the walkthrough; the main activity then finishes too,
        // and the seen flag stays false.
        walkthrough.onBackPressed();
        assertTrue(walkthrough.isFinishing());
        AppDriver.back(walkthrough);
        assertTrue(main.isFinishing());
        assertFalse(App.getInstance().getSettings().isSeenWalkthrough());
    }
}
