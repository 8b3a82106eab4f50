package nl.daldevio.android.lite.setup.communication.cloud.response;

import nl.daldevio.android.lite.communication.response.PlugsResponse;

import org.json.JSONException;

/**
 * Response type without content; it is built from a null body.
 */
public class EmptyPlugsResponse extends PlugsResponse {
    /**
     * Passes a null body to the parent constructor.
     */
    protected EmptyPlugsResponse() throws JSONException {
        super(null);
    }
}
