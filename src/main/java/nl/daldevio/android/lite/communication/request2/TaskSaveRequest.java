/*
 * Turns a TaskData into a schedule body with three parts. Actions are each tied to a device id;
 * the trigger is either a clock time or a solar event with an offset; and the days of the week say
 * when it repeats. The plug and task ids are kept in fields and read only by getUrl().
 */
package nl.daldevio.android.lite.communication.request2;

import android.util.Log;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.tasks.ActionBundle;
import nl.daldevio.android.lite.tasks.RepetitionSelectionPreference;
import nl.daldevio.android.lite.tasks.TaskData;
import nl.daldevio.android.lite.tasks.TimeSelectionPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overwrites one task with PUT. The path is built in getUrl() from the plug and task ids, and the
 * constructor's url argument is left empty.
 */
public class TaskSaveRequest extends CloudRequest<Object> {

    private String plugId;
    private String taskId;

    public TaskSaveRequest(String plugId, String taskId, TaskData data, com.android.volley.Response.Listener<Object> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(Method.PUT, Object.class, "", buildTasksBody(data), listener, errorListener);
        this.plugId = plugId;
        this.taskId = taskId;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "plugs/" + plugId + "/tasks/" + taskId;
    }

    private static String buildTasksBody(TaskData data) {
        JSONObject jsonParams = new JSONObject();
        JSONArray jsonActions = new JSONArray();
        // Each bundle becomes {"action": {"action": type, "value": v}, "deviceId": id}. A bundle
        // whose put fails is skipped, because it is added to the array only after all its puts
        // succeed. An empty action list gives "actions": [].
        for(ActionBundle bundle : data.getActions()) {
            JSONObject json = new JSONObject();
            JSONObject action = new JSONObject();
            try {

                action.put("action", bundle.getAction().getType().toString());
                if(bundle.getValue() != null) {
                    action.put("value", bundle.getValue());
                }

                json.put("action", action);
                json.put("deviceId", bundle.getDevice().getId());
                jsonActions.put(json);
            } catch(JSONException e) {
                e.printStackTrace();
            }

        }

        try {

            TimeSelectionPreference.TimerType timer = data.getTime().getTimerType();
            // Every timer type other than OnTime is treated as solar: getGroup() supplies the
            // event name and getDisplayTime() the offset. OnTime instead gives {"type": "time",
            // "time": getTimeString()}.
            if(timer != TimeSelectionPreference.TimerType.OnTime) {
                jsonParams.put("type", "solar");
                jsonParams.put("solarEvent", timer.getGroup());
                jsonParams.put("offset", data.getTime().getDisplayTime());
            }
            else {
                jsonParams.put("type", "time");
                jsonParams.put("time", data.getTime().getTimeString());
            }

            JSONArray jsonDaysOfWeek = new JSONArray();
            // Days are written in the iteration order of getDays(), each as its toString() text;
            // an empty collection gives "daysOfWeek": [].
            for (RepetitionSelectionPreference.DayOfWeek dow : data.getDays()) {
                jsonDaysOfWeek.put(dow.toString());
            }
            jsonParams.put("daysOfWeek", jsonDaysOfWeek);
            jsonParams.put("actions", jsonActions);

        } catch(JSONException e) {
            // If any put fails, the keys after it are missing, but the partial object is still
            // sent as the body.
            e.printStackTrace();
        }

        Log.d("temporary", jsonParams.toString());

        return jsonParams.toString();
    }

}
