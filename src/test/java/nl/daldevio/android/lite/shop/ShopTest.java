/*
 * Drives the app from launch into its third tab and checks the shop button against the test cloud
 * that AppDriver starts. With the cloud reachable, a dialog shows, then a view intent for the shop
 * link is started and the dialog is gone. With the cloud address pointed at a port nothing listens
 * on, the cloud error dialog appears and nothing is started. The setup runs in order: it starts
 * the cloud and stores the account, then launches, then waits for the grid, and only then switches
 * tabs.
 */
package nl.daldevio.android.lite.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.time.Duration;

import nl.daldevio.android.lite.AppDriver;
import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.plus.R;
import standin.cloud.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Shop tab (J19), from the app's start with the stored test account against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private Activity main;

    @Before
    public void shopTab() throws Exception {
        AppDriver.startCloud();
        AppDriver.storeTestAccount();
        main = AppDriver.launch();
        // Idles until the main screen has its grid, so the tab strip is built before its third
        // child is clicked.
        AppDriver.idleUntil(() -> main.findViewById(R.id.staggered_grid) != null);
        ((ViewGroup) main.findViewById(R.id.material_tabs)).getChildAt(2).performClick();
        // Advances the main looper by a second so the tab switch and its content have run before a
        // test begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** J19: the button fetches the shop's link for this app and opens it in the browser. */
    @Test
    public void j19TheButtonOpensTheShopLink() {
        main.findViewById(R.id.shopButton).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The browser start follows the click only after the looper runs, so the test idles until
        // a start is queued instead of checking at once.
        AppDriver.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

        // getNextStartedActivity takes the queued intent off the queue, unlike the peek used in
        // the wait above.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The expected link is the cloud base URL from the system property, followed by the shop
        // path and the app and os query.
        assertEquals(System.getProperty("lite.cloud.url") + "/shop/shop-lite-compatible?app=daldevio-lite&os=android", browser.getDataString());
        // The latest dialog, the one shown at the click, must be dismissed once the link has
        // opened.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** When the link cannot be fetched the app says so and opens nothing. */
    @Test
    public void withoutTheCloudTheShopSaysSo() throws Exception {
        String cloud = System.getProperty("lite.cloud.url");
        // Port 0 gets a free port from the system. Closing the socket when the try ends leaves a
        // port that refuses connections. The regex swaps only the trailing port number, so a URL
        // ending in :8080 then ends in the freed port.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("lite.cloud.url", cloud.replaceFirst(":\\d+$", ":" + closed.getLocalPort()));
        }
        try {
            main.findViewById(R.id.shopButton).performClick();
            // Waits on the title of the latest dialog, since the error dialog only appears after
            // the failed fetch has run on the looper.
            AppDriver.idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()
                    .equals(main.getString(R.string.cloud_error_dialog_title)));
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            // Restored in finally, so a failed assertion cannot leave the property pointing at the
            // closed port for later tests in the same JVM.
            System.setProperty("lite.cloud.url", cloud);
        }
    }
}
