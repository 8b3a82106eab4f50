/*
 * Sends one device action with POST to plugs/<plugId>/devices/<deviceId>/action. Both ids, the
 * action and an optional value come from the DeviceCommand. getUrl() puts the base url in front of
 * that path.
 */
package nl.daldevio.android.lite.communication.request2;

import android.daldevio.nl.hwvolley.response.CloudJSONResponse;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.request.DeviceCommand;
import nl.daldevio.android.lite.devices.action.LiteDeviceAction;

import org.json.JSONException;
import org.json.JSONObject;

public class PlugActionRequest extends CloudRequest<CloudJSONResponse> {

	public PlugActionRequest(DeviceCommand cmd, com.android.volley.Response.Listener<CloudJSONResponse> listener, com.android.volley.Response.ErrorListener errorListener) {
		super(Method.POST, CloudJSONResponse.class, getPlugUrl(cmd), buildActionBody(cmd), listener, errorListener);
	}

	/**
	 * The final path appends getOriginUrl() to the base path from the superclass.
	 */
	@Override
	public String getUrl() {
		return super.getUrl() + getOriginUrl();
	}

	private static String getPlugUrl(DeviceCommand cmd) {
		return "plugs/" + cmd.getPlugId() + "/devices/" + cmd.getDeviceId() + "/action";
	}

	private static String buildActionBody(DeviceCommand cmd) {
		LiteDeviceAction action = cmd.getAction();
		JSONObject jsonParams = new JSONObject();
		try {
			// The action type is sent as its toString() text. A null action throws a
			// NullPointerException, which this catch does not handle, so constructing the request
			// fails.
			jsonParams.put("action", action.getType().toString());
			// The value key appears only when the command has one; otherwise the body is just
			// {"action": "<type>"}.
			if(cmd.getValue() != null) {
				jsonParams.put("value", cmd.getValue());
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return jsonParams.toString();
	}
}
