/*
 * Parses one action of a device type from JSON into its kind and, when present, its numeric range
 * limits and allowed values. LiteDeviceActionType uses these objects to filter which actions a
 * family supports and to pick the Range actions.
 */
package nl.daldevio.android.lite.devices.action;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiteDeviceAction implements Serializable {
    private LiteDeviceActionType type;
    private Double rangeMin;
    private Double rangeMax;
    private Double rangeStep;
    private Double allowedValues[];

    public LiteDeviceAction(JSONObject actionJSON) throws JSONException {

        // An action name that matches no constant gives a null type; isSupported then returns
        // false, so actionsFor drops the action.
        type = LiteDeviceActionType.fromString(actionJSON.getString("action"));

        // Without a "range" object, all range fields and allowedValues stay null.
        JSONObject range = actionJSON.optJSONObject("range");
        if (range != null) {
            // optDouble without a default returns NaN for a missing key, so a range lacking "min"
            // yields NaN, not null.
            rangeMin = range.optDouble("min");
            rangeMax = range.optDouble("max");
            rangeStep = range.optDouble("step");
            // allowedValues stays null unless the array is present; getDouble throws on an entry
            // that is not numeric.
            JSONArray allowedValuesArray = range.optJSONArray("allowedValues");
            if (allowedValuesArray != null) {
                allowedValues = new Double[allowedValuesArray.length()];
                for (int i = 0; i < allowedValuesArray.length(); i++) {
                    allowedValues[i] = allowedValuesArray.getDouble(i);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "LiteDeviceAction{" +
                "action=" + type +
                ", rangeMin=" + rangeMin +
                ", rangeMax=" + rangeMax +
                ", rangeStep=" + rangeStep +
                ", allowedValues=" + Arrays.toString(allowedValues) +
                '}';
    }

    public LiteDeviceActionType getType() {
        return type;
    }

    public Double getRangeMin() {
        return rangeMin;
    }

    public Double getRangeMax() {
        return rangeMax;
    }
}
