/*
 * Holds the password returned by signup, read from a JSON string in the constructor.
 */
package android.daldevio.nl.hwvolley.response;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class EasyOnlineRegistrationResponse extends CloudJSONResponse {
    public String password;

    public EasyOnlineRegistrationResponse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws when "password" is absent, and the catch then leaves password null.
            this.password = jsonObject.getString("password");
            Log.d(EasyOnlineRegistrationResponse.class.getSimpleName(), "password received");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // The returned text includes the password value.
        return "EasyOnlineRegistrationResponse{" +
                "password='" + password + '\'' +
                '}';
    }
}
