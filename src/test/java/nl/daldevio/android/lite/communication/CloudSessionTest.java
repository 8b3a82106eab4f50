/*
 * Sends requests through the app's Volley queue and HTTP stack to CloudStandIn, which is started
 * before each test and named in lite.cloud.url, with the test account stored in the settings. send
 * clears the two shared holders, runs the request, then idles the main looper until a listener has
 * filled one of them or 20 seconds have passed. The tests cover a new login after a stale session
 * token, and how a refused login and an unparsable reply reach the error listener.
 */
package nl.daldevio.android.lite.communication;

import android.daldevio.nl.hwvolley.cloud.CloudConfig;
import android.daldevio.nl.hwvolley.cloud.CloudRequests;
import android.daldevio.nl.hwvolley.response.CloudJSONResponse;
import android.os.Looper;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.communication.request.ApiRequests;
import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.response.PlugsResponse;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.library.io.cloud.CloudErrorException;
import nl.daldevio.library.io.response.cloud.CloudResponse;
import nl.daldevio.library.util.PasswordEncoder;
import standin.cloud.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's requests through its own queue and HTTP stack, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSessionTest {

    /**
     * Filled by the listeners passed as reply::set and error::set; send resets both before each
     * request.
     */
    private final AtomicReference<Object> reply = new AtomicReference<>();
    private final AtomicReference<VolleyError> error = new AtomicReference<>();

    @Before
    public void storeTheTestAccount() throws Exception {
        // CloudStandIn.start returns the URL that the app then uses as its cloud base.
        System.setProperty("lite.cloud.url", CloudStandIn.start());
        App.getInstance().getSettings().setCloudUsername(CloudStandIn.EMAIL);
        App.getInstance().getSettings().setCloudPassword(PasswordEncoder.encode(CloudStandIn.PASSWORD));
    }

    @After
    public void leaveTheCloudSetting() {
        // Cleared after each test so that later tests use the app's own URLs again.
        System.clearProperty("lite.cloud.url");
    }

    /** Sends, then runs the main looper (which delivers the replies) until the reply or the error came. */
    private Object send(Runnable request) throws InterruptedException {
        // The holders are reset first so a value from an earlier request cannot end the wait.
        reply.set(null);
        error.set(null);
        request.run();
        // Polls every 5 ms for at most 20 s; on an error or a timeout it returns null, so callers
        // look at error.
        for (long end = System.currentTimeMillis() + 20000; reply.get() == null && error.get() == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply.get();
    }

    @Test
    public void aRequestWithAStaleSessionLogsInAgainWithTheStoredAccountAndGoesThrough() throws Exception {
        // The cloud does not know this token, so the request must log in again with the stored
        // account, succeed, and leave a new token behind.
        CloudConfig.setSessionToken("stale");
        LitePlug plug = ((PlugsResponse) send(() -> ApiRequests.fetchPlugs(reply::set, error::set))).getPlugs().get(0);
        assertNotEquals("stale", CloudConfig.getSessionToken());

        // a PATCH too, through the app's HTTP stack
        CloudConfig.setSessionToken("stale");
        // The rename keeps the same name; the reply is a plug list, checked for the same plug id.
        PlugsResponse renamed = (PlugsResponse) send(() -> ApiRequests.renamePlug(plug.getId(), plug.getName(), reply::set, error::set));
        assertNull(error.get());
        assertEquals(plug.getId(), renamed.getPlugs().get(0).getId());
    }

    @Test
    public void aFailedLogInReachesTheErrorListenerAsACloudError() throws Exception {
        send(() -> CloudRequests.login(CloudStandIn.EMAIL, PasswordEncoder.encode("wrong"), reply::set, error::set));
        // The VolleyError's cause carries the cloud's error code.
        assertEquals(CloudResponse.Error.AuthenticationFailed, ((CloudErrorException) error.get().getCause()).getError());
    }

    @Test
    public void aReplyThatCannotBeParsedReachesTheErrorListenerAsAParseError() throws Exception {
        // the plug list is an array, read here as one object
        send(() -> CloudConfig.getQueue().add(new CloudRequest<CloudJSONResponse>(0, CloudJSONResponse.class, "", "", reply::set, error::set) {
            @Override
            public String getUrl() {
                // Appending plugs makes the reply the plug array, which CloudJSONResponse cannot
                // read as one object; the method 0 above is Volley's GET.
                return super.getUrl() + "plugs";
            }
        }));
        assertTrue(error.get() instanceof ParseError);
    }
}
