/*
 * Starts pairing a device of a given type on a plug with a POST to that plug's device-type pair
 * path, with an empty body, answered by a PairResponse.
 */
package nl.daldevio.android.lite.communication.request2;

import com.android.volley.Response;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.response.PairResponse;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.devices.device.DeviceType;

public class PairRequest extends CloudRequest<PairResponse> {


    /**
     * The relative path goes into the parent's URL field, and getUrl prepends the base URL to it.
     */
    public PairRequest(Response.Listener<PairResponse> listener, Response.ErrorListener errorListener, LitePlug plug, DeviceType type) {
        super(
                Method.POST,
                PairResponse.class,
                "plugs/" + plug.getId() + "/devicetypes/" + type.getName() + "/pair",
                "",
                listener,
                errorListener
        );
    }

    /**
     * Appends the stored relative path, e.g. plug p1 and type t give
     * .../plugs/p1/devicetypes/t/pair.
     */
    @Override
    public String getUrl() {
        return super.getUrl() + getOriginUrl();
    }
}
