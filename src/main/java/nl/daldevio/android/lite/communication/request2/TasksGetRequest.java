/*
 * Fetches the tasks of one plug with a GET and parses the reply into a TasksGetResponse. The plug
 * id is kept in a field because the parent gets an empty path, and getUrl adds it with a trailing
 * slash after tasks.
 */
package nl.daldevio.android.lite.communication.request2;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.response.TasksGetResponse;

import org.json.JSONException;

public class TasksGetRequest extends CloudRequest<TasksGetResponse> {

    private String plugId;

    public TasksGetRequest(String plugId, Response.Listener<TasksGetResponse> listener, Response.ErrorListener errorListener) {
        super(
                Method.GET,
                TasksGetResponse.class,
                "",
                "",
                listener,
                errorListener
        );

        this.plugId = plugId;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "plugs/" + plugId + "/tasks/";
    }

    /**
     * Decodes the body with the header charset and keeps the cache headers. An unsupported
     * charset, or a Gson or JSON error raised while building TasksGetResponse, is returned as a
     * ParseError instead of being thrown.
     */
    @Override
    protected Response<TasksGetResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new TasksGetResponse(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
