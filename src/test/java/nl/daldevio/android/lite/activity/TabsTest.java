/*
 * Opens the tabs screen with the stored test account, then moves between the four tabs by swiping
 * the pager and by tapping the tab strip. It checks which of the two floating menus shows on each
 * tab. assertOnTab compares the pager's current item, the selected tab view and the hidden state
 * of the devices and tasks menus. settle lets the main looper run a second of its time, so page
 * scrolls and menu animations finish before the next check.
 */
package nl.daldevio.android.lite.activity;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import nl.daldevio.android.lite.AppDriver;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.ui.CustomViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8: the four tabs, by swipe and by tap, each with its own floating menu.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Set by the test before any helper runs; drag and assertOnTab read pager and tabs.
     */
    private Activity main;
    private CustomViewPager pager;
    private ViewGroup tabs;

    /** Which tab shows, and which of the devices (0) and tasks (1) menus show. */
    private void assertOnTab(int tab, boolean devicesMenu, boolean tasksMenu) {
        assertEquals(tab, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(tab).isSelected());
        // A menu counts as shown when its main button is not hidden.
        assertEquals(devicesMenu, !((FloatingActionMenu) main.findViewById(R.id.fabmenu_devices)).isMenuButtonHidden());
        assertEquals(tasksMenu, !((FloatingActionMenu) main.findViewById(R.id.fab_menu_tasks)).isMenuButtonHidden());
    }

    private static void settle() {
        // idleFor advances the looper's clock too, so delayed scroll and menu work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger moving from right to left across the pager; returns the lifting of it. */
    private MotionEvent drag() {
        // All events share this down time. The ten moves come 10 ms apart in equal steps from 80%
        // to 20% of the width; on a 360-pixel pager, from 288 through 259.2 and so on to 72.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float from = pager.getWidth() * 0.8f;
        float to = pager.getWidth() * 0.2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        // The lift is returned rather than sent, so the state can be checked while the finger is
        // still down.
        return MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0);
    }

    @Test
    public void swipeAndTapBetweenTheTabsEachShowingItsOwnMenu() throws Exception {
        AppDriver.startCloud();
        AppDriver.storeTestAccount();
        main = AppDriver.launch();
        AppDriver.idleUntil(() -> main.findViewById(R.id.staggered_grid) != null);
        pager = (CustomViewPager) main.findViewById(R.id.view_pager);
        tabs = (ViewGroup) main.findViewById(R.id.material_tabs);
        settle();
        assertOnTab(0, true, false);

        MotionEvent lift = drag();
        // While a drag is under way, both menus are hidden and the pager has not changed page.
        assertOnTab(0, false, false);
        pager.dispatchTouchEvent(lift);
        settle();
        assertOnTab(1, false, true);

        tabs.getChildAt(2).performClick();
        // A tap selects its page at once; tabs 2 and 3 show neither menu, before or after
        // settling.
        assertOnTab(2, false, false);
        settle();
        assertOnTab(2, false, false);
        tabs.getChildAt(3).performClick();
        settle();
        assertOnTab(3, false, false);
        tabs.getChildAt(0).performClick();
        settle();
        assertOnTab(0, true, false);
    }
}
