/*
 * Checks that the local plug protocol gives up when no plug answers: with the plug host set to
 * loopback and no plug started, a name command returns null, discovery returns an empty list, and
 * together they take at least 3000 ms.
 */
package nl.daldevio.android.lite.setup.communication.local;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local protocol that J24's set-up over the plug's own network rests on: its timeouts.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlugCommTest {

    @Before
    public void plugHost() {
        // Points the local protocol at loopback, where this test starts no plug, so both calls
        // below can only end by timing out.
        System.setProperty("lite.plug.host", "127.0.0.1");
    }

    @Test
    public void withNoPlugARequestTimesOutAndDiscoveryFindsNone() {
        long start = System.currentTimeMillis();
        assertNull(LocalPlugComm.sendNameCommand("Home"));
        assertTrue(new LocalPlugFinder().findPlugs(0).isEmpty());
        // Elapsed time covers both calls together, so the bound shows they waited rather than
        // failing at once.
        assertTrue(System.currentTimeMillis() - start >= 3000);
    }
}
