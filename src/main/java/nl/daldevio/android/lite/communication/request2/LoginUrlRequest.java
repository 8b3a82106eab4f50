/*
 * Fetches a shop login URL with a GET whose address is a redirect query carrying the platform, app
 * name and target, passed through CloudConfig.host.
 */
package nl.daldevio.android.lite.communication.request2;

import android.daldevio.nl.hwvolley.cloud.CloudConfig;
import android.daldevio.nl.hwvolley.request.GsonRequest;

import com.android.volley.Response;

import nl.daldevio.android.lite.communication.response.ShopLoginUrlResponse;

public class LoginUrlRequest extends GsonRequest<Object, ShopLoginUrlResponse> {

    private String appName, target;

    public LoginUrlRequest(String appName, String target, Response.Listener<ShopLoginUrlResponse> listener, Response.ErrorListener errorListener) {
        super(
                Method.GET,
                ShopLoginUrlResponse.class,
                "",
                "",
                listener,
                errorListener
        );

        this.appName = appName;
        this.target = target;
    }

    /**
     * Builds the URL on each call from the stored fields, since the parent constructor gets an
     * empty path.
     */
    @Override
    public String getUrl() {
        return CloudConfig.host("https://redirect.example/?os=android&app=" + appName + "&target=" + target);
    }

}
