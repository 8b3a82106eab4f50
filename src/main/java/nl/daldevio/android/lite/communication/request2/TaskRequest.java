/*
 * Deletes one task of a plug with a DELETE to plugs/{plugId}/tasks/{taskId}.
 */
package nl.daldevio.android.lite.communication.request2;

import com.android.volley.Response;

import nl.daldevio.android.lite.communication.request.CloudRequest;

public class TaskRequest extends CloudRequest<Object> {

    private String plugId;
    private String taskId;

    public TaskRequest(String plugId, String taskId, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(
                Method.DELETE,
                Object.class,
                "",
                "",
                listener,
                errorListener
        );

        this.plugId = plugId;
        this.taskId = taskId;
    }

    /**
     * Both ids come from fields because the parent constructor receives an empty path.
     */
    @Override
    public String getUrl() {
        return super.getUrl() + "plugs/" + plugId + "/tasks/" + taskId;
    }

}
