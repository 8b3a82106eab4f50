package android.daldevio.nl.hwvolley.request;

import android.daldevio.nl.hwvolley.response.CloudLoginResponse;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import nl.daldevio.library.io.cloud.CloudErrorException;
import nl.daldevio.library.io.response.cloud.CloudResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CloudJsonRequestTest {

    private final AtomicReference<CloudLoginResponse> success = new AtomicReference<>();
    private final AtomicReference<VolleyError> failure = new AtomicReference<>();
    private final LoginRequest request = new LoginRequest("user@example.com", "secret", success::set, failure::set);

    private Response<?> reply(String body) {
        return request.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void aCloudErrorCodeReachesTheErrorListenerAsCloudErrorException() {
        Response<?> response = reply("{\"error\":1,\"errorMessage\":\"bad password\"}");
        request.deliverResponse((CloudLoginResponse) response.result);

        assertNull(success.get());
        assertTrue(failure.get().getCause() instanceof CloudErrorException);
        assertEquals(CloudResponse.Error.AuthenticationFailed, ((CloudErrorException) failure.get().getCause()).getError());

        // a code that the app does not know still names an error
        request.deliverResponse((CloudLoginResponse) reply("{\"error\":99}").result);
        assertEquals(CloudResponse.Error.Unknown, ((CloudErrorException) failure.get().getCause()).getError());
    }

    @Test
    public void errorZeroReachesTheListenerAndAnUnreadableReplyIsAParseError() {
        request.deliverResponse((CloudLoginResponse) reply("{\"error\":0,\"session\":\"abc\"}").result);
        assertEquals("abc", success.get().session);
        assertNull(failure.get());

        assertTrue(reply("not json {").error instanceof ParseError);
    }

    @Test
    public void loginSendsBasicAuthWithoutSessionInItsUrl() throws Exception {
        assertEquals("https://cloud.service.example/account/login", request.getUrl());
        assertEquals("Basic dXNlckBleGFtcGxlLmNvbTpzZWNyZXQ=", request.getHeaders().get("Authorization"));
    }
}
