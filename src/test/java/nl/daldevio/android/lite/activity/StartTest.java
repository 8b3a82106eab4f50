package nl.daldevio.android.lite.activity;

import android.app.Activity;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.karim.MaterialTabs;
import nl.daldevio.android.lite.AppDriver;
import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.application.ApplicationSettings;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.ui.staggeredgrid.DaldeVioStaggeredGrid;
import nl.daldevio.android.lite.walkthrough.WalkthroughActivity;
import nl.daldevio.library.util.PasswordEncoder;
import standin.cloud.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J1: the start routes by what the app knows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void cloud() throws Exception {
        AppDriver.startCloud();
    }

    @Test
    public void aFreshInstallOpensOnTheWalkthrough() {
        Activity main = AppDriver.launch();
        assertTrue(main instanceof MainActivity);
        assertTrue(AppDriver.next(main) instanceof WalkthroughActivity);
    }

    @Test
    public void withAStoredAccountItLogsInAndShowsTheTabsWithThePlugsDevices() {
        ApplicationSettings settings = App.getInstance().getSettings();
        settings.setSeenWalkthrough(true);
        settings.setCloudUsername(CloudStandIn.EMAIL);
        settings.setCloudPassword(PasswordEncoder.encode(CloudStandIn.PASSWORD));
        settings.save();

        final Activity main = AppDriver.launch();
        final DaldeVioStaggeredGrid devices = (DaldeVioStaggeredGrid) main.findViewById(R.id.staggered_grid);
        AppDriver.idleUntil(() -> main.findViewById(R.id.staggered_grid) != null
                && ((DaldeVioStaggeredGrid) main.findViewById(R.id.staggered_grid)).getAdapter() != null);

        assertEquals(4, ((MaterialTabs) main.findViewById(R.id.material_tabs)).getChildCount());
        ListAdapter rows = ((DaldeVioStaggeredGrid) main.findViewById(R.id.staggered_grid)).getAdapter();
        assertEquals(App.getInstance().getSelectedDevice().getLiteDevices().size(), rows.getCount());
        assertEquals("Living room", App.getInstance().getSelectedDevice().getName());
        assertTrue(((Device) rows.getItem(0)).getName().length() > 0);
    }
}
