package nl.daldevio.android.lite.communication.response;

/**
 * Reply of the shop's login-URL request: the address that opens the shop for this app.
 */
public class ShopLoginUrlResponse {

    /**
     * Null until filled from the reply.
     */
    public String url;
}
