/*
 * Checks, without the network, how the response classes parse the cloud's JSON and how the request
 * classes build bodies and URLs. Before each test, selectPlug parses PLUG into the app's device
 * list, and the tests take the plug, its device d1 and its type dim-1 from there. The task tests
 * build a TaskData, serialise it through TaskSaveRequest and TaskCreateRequest, and read it back
 * through TasksGetResponse. Along the way they check how timer types map to the cloud's type,
 * solarEvent and offset fields. The URL test relies on lite.cloud.url being cleared, so the
 * requests use the app's built-in base.
 */
package nl.daldevio.android.lite.communication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.communication.request.ExtendedDeviceCommand;
import nl.daldevio.android.lite.communication.request2.ActionTestRequest;
import nl.daldevio.android.lite.communication.request2.DeleteDeviceRequest;
import nl.daldevio.android.lite.communication.request2.DeviceOrderRequest;
import nl.daldevio.android.lite.communication.request2.EditPlugRequest;
import nl.daldevio.android.lite.communication.request2.PairRequest;
import nl.daldevio.android.lite.communication.request2.PlugRequest;
import nl.daldevio.android.lite.communication.request2.TaskCreateRequest;
import nl.daldevio.android.lite.communication.request2.TaskSaveRequest;
import nl.daldevio.android.lite.communication.response.PlugsResponse;
import nl.daldevio.android.lite.communication.response.TasksGetResponse;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.devices.action.LiteDeviceActionType;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.family.LiteDeviceFamily;
import nl.daldevio.android.lite.tasks.ActionBundle;
import nl.daldevio.android.lite.tasks.RepetitionSelectionPreference.DayOfWeek;
import nl.daldevio.android.lite.tasks.TaskData;
import nl.daldevio.android.lite.tasks.TimeSelectionPreference.TimeSelection;
import nl.daldevio.android.lite.tasks.TimeSelectionPreference.TimerType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The reply shapes that the response classes read, and the requests that the app builds from them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRepliesTest {

    /**
     * One offline plug with one device type, dim-1 of family dimmer, with two actions: On and a
     * Range from 0 to 100 in steps of 1. Its one device d1 refers to that type by typeName.
     */
    static final String PLUG = "{\"id\":\"p1\",\"name\":\"Living room\",\"identifier\":\"AABBCC\",\"online\":false,"
            + "\"deviceTypes\":[{\"name\":\"dim-1\",\"displayName\":\"Dimmer\",\"pairInformationUrl\":\"\",\"selectable\":true,"
            + "\"family\":\"dimmer\",\"actions\":[{\"action\":\"On\"},{\"action\":\"Range\",\"range\":{\"min\":0,\"max\":100,\"step\":1}}]}],"
            + "\"devices\":[{\"id\":\"d1\",\"name\":\"Lamp\",\"code\":\"A1\",\"iconUrl\":\"lamp\",\"typeName\":\"dim-1\"}]}";

    private LitePlug plug;

    @Before
    public void selectPlug() throws Exception {
        // With the property cleared the requests build on the app's built-in base URL, which the
        // URL test expects.
        System.clearProperty("lite.cloud.url"); // the app's own URLs
        // Given a one-element array here and a bare object in the first test; both yield one plug.
        ArrayList<LitePlug> plugs = new PlugsResponse("[" + PLUG + "]").getPlugs();
        App.getInstance().setDevices(plugs);
        plug = plugs.get(0);
    }

    @Test
    public void plugsResponseReadsAListOrASinglePlugWithItsDevicesAndTypes() throws Exception {
        assertEquals("p1", plug.getId());
        assertFalse(plug.isOnline());
        Device device = plug.getLiteDevices().get(0);
        assertEquals("Lamp", device.getName());
        assertEquals(LiteDeviceFamily.LiteDeviceFamilyEnum.DIMMER, device.getDeviceFamily());
        // Action 1 is the Range; its max comes back as a Double.
        assertEquals(Double.valueOf(100), device.getDeviceType().getActions().get(1).getRangeMax());

        assertEquals("AABBCC", new PlugsResponse(PLUG).getPlugs().get(0).getIdentifier());
    }

    @Test
    public void aSolarTaskIsSentAndReadBackWithItsOffsetDaysAndActions() throws Exception {
        TaskData task = new TaskData();
        // BeforeSunset with 1 and 30 is expected on the wire as type solar, solarEvent Sunset and
        // offset PT-1H-30M, an ISO-8601 duration with negative parts.
        task.setTime(new TimeSelection(TimerType.BeforeSunset, 1, 30));
        task.setDays(Arrays.asList(DayOfWeek.MONDAY, DayOfWeek.SUNDAY));
        ActionBundle action = new ActionBundle();
        // Action 0 of dim-1 is On; the value 40 is sent along with it and must come back on
        // reading.
        action.setAction(plug.getAllowedDeviceTypes().get("dim-1").getActions().get(0));
        action.setValue(40);
        action.setDevice(plug.getLiteDevices().get(0));
        task.setActions(new ArrayList<>(Collections.singletonList(action)));

        // Only getBody is called, so null listeners suffice; the body is UTF-8 JSON.
        JSONObject sent = new JSONObject(new String(new TaskSaveRequest("p1", "t1", task, null, null).getBody(), StandardCharsets.UTF_8));
        assertEquals("solar", sent.getString("type"));
        assertEquals("Sunset", sent.getString("solarEvent"));
        assertEquals("PT-1H-30M", sent.getString("offset"));
        // Days keep the order they were set in: MONDAY, then SUNDAY.
        assertEquals("SUNDAY", sent.getJSONArray("daysOfWeek").getString(1));
        // The create body must equal the save body exactly as JSONObject writes it, so both share
        // field order and format.
        assertEquals(sent.toString(), new String(new TaskCreateRequest("p1", task, null, null).getBody(), StandardCharsets.UTF_8));

        // id and nextOccurrence are added because a task list reply carries them; the object is
        // then read back inside an array.
        sent.put("id", "t1").put("nextOccurrence", "2026-12-14T15:00:00.000+01:00");
        TaskData read = new TasksGetResponse(new JSONArray().put(sent).toString()).getActionUberBundles().get(0);
        assertEquals(TimerType.BeforeSunset, read.getTime().getTimerType());
        // Hour and minute come back positive though the offset was negative; the sign is held by
        // the timer type.
        assertEquals(1, read.getTime().getHour());
        assertEquals(30, read.getTime().getMinute());
        assertEquals(task.getDays(), read.getDays());
        // The action is matched back to dim-1's On, and the device to d1 of the plug set up before
        // the test.
        assertEquals(LiteDeviceActionType.On, read.getActions().get(0).getAction().getType());
        assertEquals(Integer.valueOf(40), read.getActions().get(0).getValue());
        assertEquals("d1", read.getActions().get(0).getDevice().getId());
    }

    @Test
    public void aClockTaskIsSentAsATimeAndAnOffsetAfterSunriseIsReadAsAfter() throws Exception {
        TaskData task = new TaskData();
        task.setTime(new TimeSelection(TimerType.OnTime, 7, 5));
        // Empty days and actions must still serialise.
        task.setDays(new ArrayList<DayOfWeek>());
        task.setActions(new ArrayList<ActionBundle>());
        JSONObject sent = new JSONObject(new String(new TaskSaveRequest("p1", "t1", task, null, null).getBody(), StandardCharsets.UTF_8));
        assertEquals("time", sent.getString("type"));
        // A clock task goes out as type time with a zero-padded HH:mm:ss.
        assertEquals("07:05:00", sent.getString("time"));

        // Three replies: a time without padding, 7:5:0; a Sunrise with a positive PT0H20M offset
        // and an action on an unknown device id; and a Sunset with a null offset.
        String tasks = "[{\"id\":\"a\",\"type\":\"time\",\"time\":\"7:5:0\",\"daysOfWeek\":[],\"actions\":[],\"nextOccurrence\":\"2026-12-14T07:05:00Z\"},"
                + "{\"id\":\"b\",\"type\":\"solar\",\"solarEvent\":\"Sunrise\",\"offset\":\"PT0H20M\",\"daysOfWeek\":[\"MONDAY\"],"
                + "\"actions\":[{\"deviceId\":\"gone\",\"action\":{\"action\":\"Off\"}}],\"nextOccurrence\":\"2026-12-14T08:50:00Z\"},"
                + "{\"id\":\"c\",\"type\":\"solar\",\"solarEvent\":\"Sunset\",\"offset\":null,\"daysOfWeek\":[],\"actions\":[],\"nextOccurrence\":\"2026-12-14T16:30:00Z\"}]";
        ArrayList<TaskData> read = new TasksGetResponse(tasks).getActionUberBundles();
        assertEquals(TimerType.OnTime, read.get(0).getTime().getTimerType());
        assertEquals(7, read.get(0).getTime().getHour());
        assertEquals(5, read.get(0).getTime().getMinute());
        // A positive offset after Sunrise reads as AfterSunrise with 20 minutes.
        assertEquals(TimerType.AfterSunrise, read.get(1).getTime().getTimerType());
        assertEquals(20, read.get(1).getTime().getMinute());
        // An action whose deviceId matches no device keeps a null device rather than failing the
        // parse.
        assertNull(read.get(1).getActions().get(0).getDevice());
        // A null offset reads as OnSunset, the solar event itself.
        assertEquals(TimerType.OnSunset, read.get(2).getTime().getTimerType());
    }

    @Test
    public void requestsAddTheirPathOnceToTheBaseUrl() throws Exception {
        String base = "https://smart-api.example/";
        Device device = plug.getLiteDevices().get(0);
        assertEquals(base + "plugs/p1", new PlugRequest("p1", null, null).getUrl());
        assertEquals(base + "plugs/p1", new EditPlugRequest("p1", "Kitchen", null, null).getUrl());
        assertEquals(base + "plugs/p1/devices", new DeviceOrderRequest("p1", Collections.singletonList("d1"), null, null).getUrl());
        assertEquals(base + "plugs/p1/devices/d1", new DeleteDeviceRequest("p1", "d1", null, null).getUrl());
        assertEquals(base + "plugs/p1/devicetypes/dim-1/pair", new PairRequest(null, null, plug, device.getDeviceType()).getUrl());
        // A command for device code A1 using dim-1's first action, On.
        ExtendedDeviceCommand test = new ExtendedDeviceCommand("p1", "A1", "dim-1", device.getDeviceType().getActions().get(0), null);
        assertEquals(base + "plugs/p1/devicetypes/dim-1/test", new ActionTestRequest(test, null, null).getUrl());
        // The rename body carries the new name as a JSON field.
        assertTrue(new String(new EditPlugRequest("p1", "Kitchen", null, null).getBody(), StandardCharsets.UTF_8).contains("\"name\":\"Kitchen\""));
    }
}
