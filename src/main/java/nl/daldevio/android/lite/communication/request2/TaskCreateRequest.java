/*
 * Creates a scheduled task on a plug with a POST whose JSON body is assembled from TaskData: the
 * schedule type and time, the days of the week and one entry per action. The body is built
 * statically during construction. The plug id is kept both as the parent path and in a field that
 * getUrl uses.
 */
package nl.daldevio.android.lite.communication.request2;

import android.util.Log;

import com.android.volley.Response;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.tasks.ActionBundle;
import nl.daldevio.android.lite.tasks.RepetitionSelectionPreference;
import nl.daldevio.android.lite.tasks.TaskData;
import nl.daldevio.android.lite.tasks.TimeSelectionPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCreateRequest extends CloudRequest<Object> {

    private String plugId;

    public TaskCreateRequest(String plugId, TaskData task, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(
                Method.POST,
                Object.class,
                plugId,
                buildTaskBody(task),
                listener,
                errorListener
        );

        this.plugId = plugId;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "plugs/" + plugId + "/tasks/";
    }

    private static String buildTaskBody(TaskData task) {
        JSONObject finalActionBody = new JSONObject();
        JSONArray actionBodies = new JSONArray();

        // Each action becomes {"action":{"action":<type>,"value":<value>},"deviceId":<id>}, with
        // value left out when null. A JSONException drops only that action, since it is appended
        // to the array last.
        for(ActionBundle action : task.getActions()) {

            JSONObject actionBody = new JSONObject();
            JSONObject internalActionBody = new JSONObject();

            try {

                internalActionBody.put("action", action.getAction().getType().toString());

                if(action.getValue() != null) {
                    internalActionBody.put("value", action.getValue());
                }

                actionBody.put("action", internalActionBody);
                actionBody.put("deviceId", action.getDevice().getId());

                actionBodies.put(actionBody);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        try {

            // Identify the task time type (type and time or type, solarevent and offset)
            TimeSelectionPreference.TimerType tasktype = task.getTime().getTimerType();
            // Any timer type other than OnTime counts as solar: the type's group names the solar
            // event, and the display time is sent as the offset.
            if(tasktype != TimeSelectionPreference.TimerType.OnTime) {
                finalActionBody.put("type", "solar");
                finalActionBody.put("solarEvent", tasktype.getGroup());
                finalActionBody.put("offset", task.getTime().getDisplayTime());
            } else {
                finalActionBody.put("type", "time");
                finalActionBody.put("time", task.getTime().getTimeString());
            }

            // Add days of week
            JSONArray days = new JSONArray();
            // Days are sent by their toString values, in the order TaskData returns them.
            for(RepetitionSelectionPreference.DayOfWeek day : task.getDays()) {
                days.put(day.toString());
            }


            // Merge two bodies
            finalActionBody.put("daysOfWeek", days);
            finalActionBody.put("actions", actionBodies);

        } catch (JSONException e) {
            // A JSONException here leaves the keys put so far, so the body can lack days or
            // actions.
            e.printStackTrace();
        }


        Log.d("temporary", finalActionBody.toString());
        return finalActionBody.toString();

    }

}
