/*
 * Cloud JSON response for an edited device, with its id, name, code, icon URL and type name held
 * in private fields.
 */
package nl.daldevio.android.lite.communication.response;

import android.daldevio.nl.hwvolley.response.CloudJSONResponse;

public class EditDeviceResponse extends CloudJSONResponse {

    private String id;

    private String name;

    private String code;

    private String iconUrl;

    private String typeName;
}
