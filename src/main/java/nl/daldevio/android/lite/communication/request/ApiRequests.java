/*
 * Static facade over one shared request queue. Each method builds one request object from its
 * arguments, passes the caller's success and error listeners through unchanged, and adds the
 * request to the queue. Every method returns void, so results arrive only through the listeners.
 * Methods differ only in the request type they pick and in small reshaping of arguments, such as
 * reducing a device list to ids or a plug to its id. The class holds no state besides the queue,
 * so the methods can be called in any order.
 */
package nl.daldevio.android.lite.communication.request;

import android.daldevio.nl.hwvolley.cloud.CloudConfig;
import android.daldevio.nl.hwvolley.cloud.CloudRequestQueue;
import android.daldevio.nl.hwvolley.response.CloudJSONResponse;
import android.util.Log;

import com.android.volley.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.lite.communication.request2.ActionTestRequest;
import nl.daldevio.android.lite.communication.request2.AddDeviceRequest;
import nl.daldevio.android.lite.communication.request2.DemoSessionRequest;
import nl.daldevio.android.lite.communication.request2.DeleteDeviceRequest;
import nl.daldevio.android.lite.communication.request2.DeviceOrderRequest;
import nl.daldevio.android.lite.communication.request2.EditDeviceRequest;
import nl.daldevio.android.lite.communication.request2.EditPlugRequest;
import nl.daldevio.android.lite.communication.request2.ImageUploadRequest;
import nl.daldevio.android.lite.communication.request2.LoginUrlRequest;
import nl.daldevio.android.lite.communication.request2.PairRequest;
import nl.daldevio.android.lite.communication.request2.PlugActionRequest;
import nl.daldevio.android.lite.communication.request2.PlugRequest;
import nl.daldevio.android.lite.communication.request2.PlugsRequest;
import nl.daldevio.android.lite.communication.request2.SunTimesRequest;
import nl.daldevio.android.lite.communication.request2.TaskCreateRequest;
import nl.daldevio.android.lite.communication.request2.TaskRequest;
import nl.daldevio.android.lite.communication.request2.TaskSaveRequest;
import nl.daldevio.android.lite.communication.request2.TasksGetRequest;
import nl.daldevio.android.lite.communication.response.AddDeviceResponse;
import nl.daldevio.android.lite.communication.response.DemoSessionResponse;
import nl.daldevio.android.lite.communication.response.DeviceListResponse;
import nl.daldevio.android.lite.communication.response.EditDeviceResponse;
import nl.daldevio.android.lite.communication.response.PairResponse;
import nl.daldevio.android.lite.communication.response.PlugsResponse;
import nl.daldevio.android.lite.communication.response.ShopLoginUrlResponse;
import nl.daldevio.android.lite.communication.response.TasksGetResponse;
import nl.daldevio.android.lite.communication.response.suntimes.SuntimesResponse;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.device.DeviceType;
import nl.daldevio.android.lite.tasks.TaskData;

public class ApiRequests {

	/**
	 * Set once when the class is initialised, from CloudConfig.getQueue(); every method reads this
	 * field at call time, so each request goes to whatever queue the field holds at that moment.
	 */
	public static CloudRequestQueue requestQueue = CloudConfig.getQueue();

	public static void fetchPlugs(Response.Listener<PlugsResponse> listener, Response.ErrorListener errorListener) {
		PlugsRequest request = new PlugsRequest(listener, errorListener);
		requestQueue.add(request);
	}

    /**
     * Uses the name-only EditPlugRequest constructor, so the PATCH body carries the name and the
     * current time zone id but no coordinates.
     */
    public static void renamePlug(String plugId, String plugName, Response.Listener<PlugsResponse> listener, Response.ErrorListener errorListener) {
        EditPlugRequest request = new EditPlugRequest(plugId, plugName, listener, errorListener);
        requestQueue.add(request);
    }

    /**
     * The primitive coordinates are boxed into the Double constructor, so both latitude and
     * longitude are always sent, with the time zone id and without a name.
     */
    public static void setPlugLocation(String plugId, double lat, double lon, Response.Listener<PlugsResponse> listener, Response.ErrorListener errorListener) {
        EditPlugRequest request = new EditPlugRequest(plugId, lat, lon, listener, errorListener);
        requestQueue.add(request);
    }

	public static void updatePlugDevices(String plugId, List<Device> list, Response.Listener<DeviceListResponse> listener, Response.ErrorListener errorListener) {
        // Sends only the devices' ids, in the list's own order; an empty list still queues a
        // request with an empty id list.
        ArrayList<String> deviceIds = new ArrayList<String>();
        for(Device device : list) {
            deviceIds.add(device.getId());
        }
		DeviceOrderRequest request = new DeviceOrderRequest(plugId, deviceIds, listener, errorListener);
		requestQueue.add(request);
	}

	/**
	 * The plugId argument is passed as the request's url parameter, and DeleteDeviceRequest builds
	 * its own path from getOriginUrl() and the device id.
	 */
	public static void deleteDevice(String plugId, String deviceId, Response.Listener<DeviceListResponse> listener, Response.ErrorListener errorListener) {
		DeleteDeviceRequest request = new DeleteDeviceRequest(plugId, deviceId, listener, errorListener);
		requestQueue.add(request);
	}

	/**
	 * PlugActionRequest takes the plug id, device id, action and optional value all from cmd, so
	 * cmd must carry all of them.
	 */
	public static void sendPlugAction(DeviceCommand cmd, Response.Listener<CloudJSONResponse> listener, Response.ErrorListener errorListener) {
		PlugActionRequest request = new PlugActionRequest(cmd, listener, errorListener);
		requestQueue.add(request);
	}

	public static void testAction(ExtendedDeviceCommand cmd, Response.Listener<CloudJSONResponse> listener, Response.ErrorListener errorListener) {
		ActionTestRequest request = new ActionTestRequest(cmd, listener, errorListener);
		requestQueue.add(request);
	}

    public static void pairDevice(LitePlug litePlug, DeviceType deviceType, Response.Listener<PairResponse> listener, Response.ErrorListener errorListener) {
        // PairRequest takes the listeners first and the plug and type last, which is the reverse
        // of this method's parameter order.
        PairRequest request = new PairRequest(listener, errorListener, litePlug, deviceType);
        requestQueue.add(request);
    }

    public static void deletePlug(LitePlug litePlug, final Response.Listener<CloudJSONResponse> listener, Response.ErrorListener errorListener) {
        // Only the plug's id reaches the request; no other part of the LitePlug is used.
        PlugRequest request = new PlugRequest(litePlug.getId(), listener, errorListener);
        requestQueue.add(request);
    }

    public static void addDevice(LitePlug litePlug, Device device, final Response.Listener<AddDeviceResponse> listener, Response.ErrorListener errorListener) {
        AddDeviceRequest request = new AddDeviceRequest(listener, errorListener, litePlug, device);
        requestQueue.add(request);
    }

    public static void editDevice(LitePlug litePlug, Device device, final Response.Listener<EditDeviceResponse> listener, Response.ErrorListener errorListener) {
        EditDeviceRequest request = new EditDeviceRequest(listener, errorListener, litePlug, device);
        requestQueue.add(request);
    }

    public static void uploadFile(LitePlug litePlug, Device device, File file, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        // The progress callback only writes each transferred and progress value to the debug log;
        // callers get nothing until the final listener or error listener fires.
        ImageUploadRequest request = new ImageUploadRequest(listener, errorListener, file, litePlug, device, new ImageUploadRequest.ProgressListener() {
            @Override
            public void onProgress(long transferred, int progress) {
                Log.d("TEMP", "transfered("+transferred+", " + progress+")");
            }
        });
        requestQueue.add(request);
    }

    public static void fetchTasks(String plugId, Response.Listener<TasksGetResponse> listener, Response.ErrorListener errorListener) {
        TasksGetRequest request = new TasksGetRequest(plugId, listener, errorListener);
        requestQueue.add(request);
    }

    public static void createTask(String plugId, TaskData data, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        TaskCreateRequest request = new TaskCreateRequest(plugId, data, listener, errorListener);
        requestQueue.add(request);
    }

    public static void saveTask(String plugId, String taskId, TaskData data, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        TaskSaveRequest request = new TaskSaveRequest(plugId, taskId, data, listener, errorListener);
        requestQueue.add(request);
    }

    public static void deleteTask(String plugId, String taskId, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        TaskRequest request = new TaskRequest(plugId, taskId, listener, errorListener);
        requestQueue.add(request);
    }

    /**
     * Starts a demo session.
     */
    public static void startDemoSession(Response.Listener<DemoSessionResponse> listener, Response.ErrorListener errorListener) {
        DemoSessionRequest request = new DemoSessionRequest(listener, errorListener);
        requestQueue.add(request);

    }

    public static void fetchShopLoginUrl(Response.Listener<ShopLoginUrlResponse> listener, Response.ErrorListener errorListener) {
        // Both identifiers are fixed string constants, so every call sends the same two values and
        // callers cannot vary them.
        LoginUrlRequest request = new LoginUrlRequest("daldevio-lite", "shop-lite-compatible", listener, errorListener);
        requestQueue.add(request);
    }

    public static void fetchSunTimes(String plugId, Response.Listener<SuntimesResponse> listener, Response.ErrorListener errorListener) {
        SunTimesRequest request = new SunTimesRequest(plugId, listener, errorListener);
        requestQueue.add(request);
    }
}
