package android.daldevio.nl.hwvolley.cloud;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.HashMap;

/**
 * Queue for only Cloud requests.
 * Multiple requests can be added to this queue.
 */
public abstract class CloudRequestQueue {
    /**
     * Shared by all queues; it is filled once and only read afterwards.
     */
    private static final RequestMethodNames methodNames = new RequestMethodNames();

    /**
     * Adds a request on Volleys main queue.
     *
     * @param request The request to add.
     * @param <T>     The response type of the request.
     */
    public <T> void add(Request<T> request) {

        // The method code is looked up as a boxed Integer, so codes outside -1..7 are logged as
        // UNKNOWN_TYPE rather than failing.
        Log.d("CloudRequestQueue", "Request added to queue: " + methodNames.lookupName(request.getMethod()) + " " + request.getUrl());
        getRequestQueue().add(request);
    }

    /**
     * @return The Volley Request queue.
     */
    public abstract RequestQueue getRequestQueue();

    /**
     *
     * String names for the methods used in building a Request.
     * This is based on Volley's Request method constants.
     */
    static class RequestMethodNames extends HashMap {
        private final String defaultName = "UNKNOWN_TYPE";

        public RequestMethodNames() {
            put(Request.Method.DEPRECATED_GET_OR_POST, "DEPRECATED_GET_OR_POST");
            put(Request.Method.GET, "GET");
            put(Request.Method.POST, "POST");
            put(Request.Method.PUT, "PUT");
            put(Request.Method.DELETE, "DELETE");
            put(Request.Method.HEAD, "HEAD");
            put(Request.Method.OPTIONS, "OPTIONS");
            put(Request.Method.TRACE, "TRACE");
            put(Request.Method.PATCH, "PATCH");
        }

        /**
         * Returns the name identified by the key. If it does not exist, the defaultName is
         * returned.
         * @param key
         * @return The method name associated with the key, else the defaultName.
         */
        public String lookupName(Object key) {
            // An explicit presence check, because a missing key and a null value would otherwise
            // look the same.
            if (!this.containsKey(key)) {
                return defaultName;
            }
            return (String) super.get(key);
        }

        /**
         * Returns the name identified by the key. If it does not exist, the defaultName is
         * returned.
         * @param key
         * @return The method name associated with the key, else the defaultName.
         */
        @Override
        public Object get(Object key) {
            return lookupName(key);
        }
    }
}
