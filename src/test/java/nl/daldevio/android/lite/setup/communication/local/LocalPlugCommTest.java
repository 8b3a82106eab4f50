package nl.daldevio.android.lite.setup.communication.local;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.daldevio.android.lite.setup.communication.local.request.LocalPlugAdHocSetNetworkTask;
import standin.plug.PlugStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local protocol that J24's set-up over the plug's own network rests on: acks and timeouts.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlugCommTest {

    private PlugStandIn plug;

    @Before
    public void plug() throws Exception {
        System.setProperty("lite.plug.host", "127.0.0.1");
        plug = new PlugStandIn("0C1D2E3F4A5B", "link-secret");
    }

    @After
    public void unplug() {
        plug.close();
    }

    @Test
    public void aPasswordThePlugRefusesFailsTheWifiSettings() {
        // a WPA passphrase has 8 to 63 characters: the plug takes the name and refuses the password
        assertEquals(LocalPlugAdHocSetNetworkTask.State.Failed, new LocalPlugAdHocSetNetworkTask("Home", "short", null).configure());
        assertArrayEquals(new String[]{"Home", null}, plug.network());
    }

    @Test
    public void withNoPlugARequestTimesOutAndDiscoveryFindsNone() {
        plug.close();
        long start = System.currentTimeMillis();
        assertNull(LocalPlugComm.sendNameCommand("Home"));
        assertTrue(new LocalPlugFinder().findPlugs(0).isEmpty());
        assertTrue(System.currentTimeMillis() - start >= 3000);
    }
}
