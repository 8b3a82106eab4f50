/*
 * Sends a POST that asks the cloud to test one action on a device type behind a plug. The
 * constructor builds both the relative path and the JSON body from the same ExtendedDeviceCommand,
 * and getUrl appends that path to the parent URL.
 */
package nl.daldevio.android.lite.communication.request2;

import android.daldevio.nl.hwvolley.response.CloudJSONResponse;

import com.android.volley.Response;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.request.ExtendedDeviceCommand;
import nl.daldevio.android.lite.devices.action.LiteDeviceAction;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionTestRequest extends CloudRequest<CloudJSONResponse> {

    public ActionTestRequest(ExtendedDeviceCommand command, Response.Listener<CloudJSONResponse> listener, Response.ErrorListener errorListener) {
        super(
                Method.POST,
                CloudJSONResponse.class,
                "plugs/" + command.getPlugId() + "/devicetypes/" + command.getType() + "/test",
                buildBody(command),
                listener,
                errorListener
        );
    }

    @Override
    public String getUrl() {
        return super.getUrl() + getOriginUrl();
    }


    /**
     * Static because it runs inside the super(...) arguments, before the instance exists. It
     * yields e.g. {"action":<type>,"code":<name>}, with "value" added only when the command has
     * one; on a JSONException the keys put so far are kept.
     */
    private static String buildBody(ExtendedDeviceCommand command) {
        LiteDeviceAction action = command.getAction();
        JSONObject object = new JSONObject();
        try {
            object.put("action", action.getType().toString());
            if(command.getValue() != null) {
                object.put("value", command.getValue());
            }
            object.put("code", command.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

}
