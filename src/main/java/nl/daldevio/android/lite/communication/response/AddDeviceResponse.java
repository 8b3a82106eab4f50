/*
 * Cloud JSON response that carries a device's id, name, code, icon URL and type name as public
 * fields.
 */
package nl.daldevio.android.lite.communication.response;

import android.daldevio.nl.hwvolley.response.CloudJSONResponse;

public class AddDeviceResponse extends CloudJSONResponse {

    public String id;

    public String name;

    public String code;

    public String iconUrl;

    public String typeName;
}
