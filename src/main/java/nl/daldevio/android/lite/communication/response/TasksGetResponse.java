/*
 * Turns a JSON array of scheduled tasks into TaskData objects, each with a name, a fixed or solar
 * trigger time, weekdays, the next occurrence and device actions. All parsing happens in the
 * constructor, and a missing required key throws JSONException, which aborts the whole list.
 * Device ids are resolved against the app's selected device, so that device must be set before
 * construction.
 */
package nl.daldevio.android.lite.communication.response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.devices.action.LiteDeviceAction;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.tasks.ActionBundle;
import nl.daldevio.android.lite.tasks.RepetitionSelectionPreference;
import nl.daldevio.android.lite.tasks.TaskData;
import nl.daldevio.android.lite.tasks.TimeSelectionPreference;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TasksGetResponse {

    private ArrayList<TaskData> actionUberBundles;

    public TasksGetResponse(String response) throws JSONException {
        actionUberBundles = new ArrayList<TaskData>();

        JSONArray array = new JSONArray(response);

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);

            TaskData data = new TaskData();
            data.setName(object.getString("id"));

            String timeType = object.getString("type");

            TimeSelectionPreference.TimeSelection timeSelection = null;

            if (timeType.equals("solar")) {
                String solarEvent = object.getString("solarEvent");

                Period jodaOffset = Period.ZERO;

                // isNull is true both for an absent key and for JSON null, so either case keeps a
                // zero offset.
                if (!object.isNull("offset")) {
                    jodaOffset = Period.parse(object.getString("offset"));
                }

                TimeSelectionPreference.TimerType type = TimeSelectionPreference.TimerType.fromKeyAndOffset(solarEvent, jodaOffset);
                // The signed period goes to fromKeyAndOffset, while the selection keeps only
                // magnitudes; for example, PT1H30M gives 1 hour and 30 minutes.
                timeSelection = new TimeSelectionPreference.TimeSelection(type, Math.abs(jodaOffset.getHours()), Math.abs(jodaOffset.getMinutes()));
            } else {
                TimeSelectionPreference.TimerType type = TimeSelectionPreference.TimerType.fromKey(timeType);

                try {
                    // k:m:s uses hours 1-24 and accepts single-digit fields, so "7:5:0" gives hour
                    // 7 and minute 5; seconds are parsed and then dropped.
                    SimpleDateFormat sdf = new SimpleDateFormat("k:m:s");
                    DateTime jodaTime = new DateTime(sdf.parse(object.getString("time")));
                    timeSelection = new TimeSelectionPreference.TimeSelection(type, jodaTime.getHourOfDay(), jodaTime.getMinuteOfHour());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            data.setTime(timeSelection);

            JSONArray daysArray = object.getJSONArray("daysOfWeek");

            ArrayList<RepetitionSelectionPreference.DayOfWeek> days = new ArrayList<>();

            for (int j = 0; j < daysArray.length(); j++) {
                String day = daysArray.getString(j);
                // Each name maps through DayOfWeek.fromName, and array order and duplicates are
                // kept.
                days.add(RepetitionSelectionPreference.DayOfWeek.fromName(day));
            }

            // nextOccurrence is read as an ISO-8601 date-time string.
            data.setDate(DateTime.parse(object.getString("nextOccurrence")));

            System.out.println(data.getDate());

            data.setDays(days);

            ArrayList<ActionBundle> actionBundles = new ArrayList<>();
            JSONArray actions = object.getJSONArray("actions");

            for (int k = 0; k < actions.length(); k++) {
                ActionBundle actionBundle = new ActionBundle();

                JSONObject action = actions.getJSONObject(k);
                // Each entry pairs a deviceId with an inner action object, which builds the
                // LiteDeviceAction.
                JSONObject actionAction = action.getJSONObject("action");

                actionBundle.setAction(new LiteDeviceAction(actionAction));

                // value is optional; without it the bundle's value is never set.
                if (actionAction.has("value")) {
                    actionBundle.setValue(actionAction.getInt("value"));
                }

                String deviceId = action.getString("deviceId");

                // Linear scan of the selected device's lite devices; the first id match wins, and
                // with no match the bundle has no device.
                for (Device device : App.getInstance().getSelectedDevice().getLiteDevices()) {
                    if (device.getId().equals(deviceId)) {
                        actionBundle.setDevice(device);
                        break;
                    }
                }

                actionBundles.add(actionBundle);
            }

            data.setActions(actionBundles);

            actionUberBundles.add(data);
        }
    }

    /**
     * Returns the internal list, so changes made by callers show here.
     */
    public ArrayList<TaskData> getActionUberBundles() {
        return actionUberBundles;
    }
}
