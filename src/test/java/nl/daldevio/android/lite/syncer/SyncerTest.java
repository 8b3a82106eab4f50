package nl.daldevio.android.lite.syncer;

import android.app.Activity;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.github.clans.fab.FloatingActionMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;



import nl.daldevio.android.lite.AppDriver;
import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.library.util.PasswordEncoder;
import standin.cloud.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J25: while the app is open the syncer, bound as the system binds a service (created, and its
 * binder handed to the connection), brings the plug list from the cloud and the devices tab follows.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncerTest {

    @Before
    public void realServices() throws Exception {
        // Makes bindService create the real syncer and hand its binder over, as the system does.
        System.setProperty("robolectric.bindRealServices", "true");
        AppDriver.startCloud();
        AppDriver.storeTestAccount();
    }

    /** The syncer's timer would outlive the test: the app lets it go, as when the app closes. */
    @After
    public void noRealServices() {
        // Unbinding every connection lets the syncer go; the idle runs the resulting callbacks.
        for (ServiceConnection connection : shadowOf(App.getInstance()).getBoundServiceConnections()) {
            App.getInstance().unbindService(connection);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so later tests in this JVM do not bind real services.
        System.clearProperty("robolectric.bindRealServices");
    }

    /** J25: left for another screen, the app lets the syncer go; back, the syncer brings what changed meanwhile. */
    @Test
    public void whileTheAppIsOpenTheDevicesTabFollowsTheCloud() throws Exception {
        Activity main = AppDriver.launch();
        AppDriver.idleUntil(() -> main.findViewById(R.id.staggered_grid) != null);
        // The test account's plug list as the devices tab first shows it.
        assertEquals(5, ((AbsListView) main.findViewById(R.id.staggered_grid)).getAdapter().getCount());

        ((FloatingActionMenu) main.findViewById(R.id.fabmenu_devices)).open(false);
        main.findViewById(R.id.fab_add).performClick();
        Activity other = AppDriver.open(main);
        // Opening another screen unbinds the syncer once.
        assertEquals(1, shadowOf(App.getInstance()).getUnboundServiceConnections().size());

        // on another phone: the plug goes off line and a device is added
        CloudStandIn.setOnline("p1", false);
        // Sent straight to the cloud with the account's credentials, so the app learns of it only
        // through the syncer.
        AppDriver.cloud(CloudStandIn.EMAIL, PasswordEncoder.encode(CloudStandIn.PASSWORD), "/plugs/p1/devices",
                "{\"name\":\"Hall\",\"code\":\"00ABCD\",\"iconUrl\":\"icons/15\",\"typeName\":\"SWITCH\"}");

        other.onBackPressed();
        AppDriver.back(other);
        // Six once the added device arrives, one more than at the start.
        AppDriver.idleUntil(() -> ((AbsListView) main.findViewById(R.id.staggered_grid)).getAdapter().getCount() == 6);
        // Shown because plug p1 went off line.
        assertEquals(View.VISIBLE, main.findViewById(R.id.warningView).getVisibility());
    }
}
