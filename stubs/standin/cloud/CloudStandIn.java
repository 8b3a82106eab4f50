package standin.cloud;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import nl.daldevio.library.util.PasswordEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud that the app talks to (not the real service): a small HTTP server on
 * 127.0.0.1 that keeps accounts, sessions, plugs with their device types, devices, pictures and
 * tasks in memory, and answers the app's requests from that state (log-in, sign-up, recovery,
 * demo session, shop link, plugs, devices, device types, tasks, sun times); a command that goes out
 * through a plug becomes the state of the device that listens to its code. It starts with the
 * test account EMAIL / PASSWORD holding one plug. {@link #start()} runs it; the system property
 * "lite.cloud.url" (read by CloudConfig.host) points the app at it.
 */
public class CloudStandIn {

    public static final String EMAIL = "test@example.com";
    public static final String PASSWORD = "lite-test";
    /** A plug's identifier is these four characters, then its MAC (the app matches it without them). */
    public static final String IDENTIFIER_PREFIX = "PLUG";

    private static String url;
    private static int next;
    private static final Random random = new Random();
    private static final Map<String, Account> accounts = new HashMap<>();   // by e-mail
    private static final Map<String, Account> sessions = new HashMap<>();   // by session token
    private static final Map<String, JSONObject> plugs = new HashMap<>();   // by plug id
    private static final Map<String, JSONArray> tasks = new HashMap<>();    // by plug id
    private static final Map<String, byte[]> pictures = new HashMap<>();    // by device id
    private static final Map<String, JSONObject> states = new HashMap<>();  // by device code: the last command sent to it
    private static final Map<String, String> linkPasswords = new HashMap<>(); // by MAC, of the plugs made (kept over start())

    private static class Account {
        final String password;
        final JSONArray plugs = new JSONArray();

        Account(String password) {
            this.password = password;
        }
    }

    /** An HTTP error reply. */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Starts the stand-in once, on a free port of 127.0.0.1, and returns its address
     * (http://127.0.0.1:port). Its thread is a daemon, so it stops at the end of the run. Each call
     * begins the cloud anew: only the test account, holding one plug.
     */
    public static synchronized String start() throws Exception {
        if (url == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", CloudStandIn::handle);
            // the server's thread takes its daemon flag from the thread that starts it
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        next = 0;
        for (Map<String, ?> state : new Map[]{accounts, sessions, plugs, tasks, pictures, states}) {
            state.clear();
        }
        Account test = new Account(PasswordEncoder.encode(PASSWORD));
        accounts.put(EMAIL, test);
        furnish(addPlug(test, "A0B1C2D3E4F5", "Living room", 52.09, 5.12).put("timeZone", "Europe/Amsterdam"));
        return url;
    }

    /** Takes a plug off line (its devices then refuse commands) or back on line. */
    public static synchronized void setOnline(String plugId, boolean online) throws JSONException {
        plugs.get(plugId).put("online", online);
    }

    /** The plug's devices as the cloud holds them, in their order. */
    public static synchronized JSONArray devices(String plugId) throws JSONException {
        return new JSONArray(plugs.get(plugId).getJSONArray("devices").toString());
    }

    /** The state of the device that listens to this code: the last command sent to it ({action, value}), or null. */
    public static synchronized JSONObject state(String code) {
        return states.get(code);
    }

    /** Gives the device a picture of the user's own, as the app's upload does. */
    public static synchronized void setPicture(String plugId, String deviceId, byte[] jpeg) throws JSONException {
        JSONArray devices = plugs.get(plugId).getJSONArray("devices");
        devices.getJSONObject(indexOf(devices, "id", deviceId)).put("iconUrl", "custom");
        pictures.put(deviceId, jpeg);
    }

    /** Makes a plug known: linking it then needs its link password (in hex, as the app sends it). */
    public static synchronized void knowPlug(String mac, String linkPassword) {
        linkPasswords.put(mac, linkPassword);
    }

    /** Links one more plug, with a device of each family, to the test account; returns its id. */
    public static synchronized String linkPlug(String name) throws JSONException {
        JSONObject plug = addPlug(accounts.get(EMAIL), String.format("%012X", random.nextLong() & 0xFFFFFFFFFFFFL), name, 51.44, 5.47);
        furnish(plug);
        return plug.getString("id");
    }

    /** The plug's name as the cloud holds it, or null when the plug is gone. */
    public static synchronized String plugName(String plugId) {
        return plugs.containsKey(plugId) ? plugs.get(plugId).optString("name") : null;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        Object reply;
        try {
            reply = answer(exchange.getRequestMethod(), exchange.getRequestURI(), exchange.getRequestHeaders(), body);
        } catch (Fail fail) {
            status = fail.status;
            reply = "{\"errorMessage\":" + JSONObject.quote(fail.getMessage()) + "}";
        } catch (Exception e) {
            status = 400;
            reply = "{\"errorMessage\":" + JSONObject.quote(e.toString()) + "}";
        }
        byte[] out = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/jpeg" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static Object answer(String method, URI uri, Headers headers, byte[] body) throws Exception {
        String path = uri.getPath();
        String text = new String(body, StandardCharsets.UTF_8);
        switch (path) {
            case "/account/login":
                return login(headers.getFirst("Authorization"));
            case "/v1/auth/signup": {
                String email = new JSONObject(text).getString("email");
                if (accounts.containsKey(email)) throw new Fail(409, "e-mail address in use");
                String password = UUID.randomUUID().toString().substring(0, 12);
                accounts.put(email, new Account(password));
                return new JSONObject().put("password", password);
            }
            case "/v1/auth/recovery": {
                String email = new JSONObject(text).getString("email");
                if (!accounts.containsKey(email)) throw new Fail(404, "no account " + email);
                return new JSONObject().put("email", email);
            }
            case "/": {
                Map<String, String> query = new HashMap<>();
                for (String pair : uri.getQuery().split("&")) query.put(pair.split("=")[0], pair.split("=", 2)[1]);
                return new JSONObject().put("url", url + "/shop/" + query.get("target") + "?app=" + query.get("app") + "&os=" + query.get("os"));
            }
            case "/demo": {
                Account demo = new Account(null);
                furnish(addPlug(demo, String.format("%012X", random.nextLong() & 0xFFFFFFFFFFFFL), "Demo", 52.37, 4.89));
                String token = session(demo);
                return new JSONObject().put("id", "demo" + next).put("validUntil", System.currentTimeMillis() + 3600000).put("sessionToken", token);
            }
        }
        Account account = sessions.get(headers.getFirst("X-Session-Token"));
        if (account == null) throw new Fail(401, "no session");
        String[] part = path.substring(1).split("/");
        if (!part[0].equals("plugs") || part.length > 5) throw new Fail(404, "no " + path);
        if (part.length == 1) return method.equals("GET") ? account.plugs : link(account, new JSONObject(text));

        int plugIndex = indexOf(account.plugs, "id", part[1]);
        JSONObject plug = account.plugs.getJSONObject(plugIndex);
        String route = method + " " + (part.length == 2 ? "plug" : part[2] + (part.length > 4 ? "/" + part[4] : part.length == 4 ? "/id" : ""));
        JSONArray devices = plug.getJSONArray("devices");
        JSONArray plugTasks = tasks.get(plug.getString("id"));
        switch (route) {
            case "PATCH plug": {
                JSONObject edit = new JSONObject(text);
                for (String key : new String[]{"name", "latitude", "longitude", "timeZone"}) {
                    if (edit.has(key)) plug.put(key, edit.get(key));
                }
                return plug;
            }
            case "DELETE plug":
                account.plugs.remove(plugIndex);
                plugs.remove(part[1]);
                tasks.remove(part[1]);
                return plug;
            case "GET solartime": {
                JSONObject week = new JSONObject();
                for (LocalDate day = LocalDate.now(zone(plug)).with(DayOfWeek.MONDAY), end = day.plusDays(7); day.isBefore(end); day = day.plusDays(1)) {
                    week.put(day.toString(), new JSONObject().put("sunriseTime", clock(sun(plug, day, true))).put("sunsetTime", clock(sun(plug, day, false))));
                }
                return week;
            }
            case "PATCH devices": {
                JSONArray order = new JSONArray(text), sorted = new JSONArray();
                for (int i = 0; i < order.length(); i++) sorted.put(devices.getJSONObject(indexOf(devices, "id", order.getString(i))));
                if (sorted.length() != devices.length()) throw new Fail(400, "the order must name every device once");
                plug.put("devices", sorted);
                return sorted;
            }
            case "POST devices": {
                JSONObject device = copyDevice(new JSONObject(text), new JSONObject().put("id", "d" + ++next), plug);
                devices.put(device);
                return device;
            }
            case "PUT devices/id":
                return copyDevice(new JSONObject(text), devices.getJSONObject(indexOf(devices, "id", part[3])), plug);
            case "DELETE devices/id":
                devices.remove(indexOf(devices, "id", part[3]));
                pictures.remove(part[3]);
                return new JSONObject().put("devices", devices);
            case "POST devices/action": {
                JSONObject device = devices.getJSONObject(indexOf(devices, "id", part[3]));
                return command(plug, device.getString("typeName"), new JSONObject(text).put("code", device.getString("code")));
            }
            case "POST devicetypes/test":
                return command(plug, part[3], new JSONObject(text));
            case "POST devicetypes/pair": {
                typeOf(plug, part[3]);
                String code;
                do code = String.format("%06X", random.nextInt(0x1000000)); while (devices.toString().contains("\"code\":\"" + code + "\""));
                return new JSONObject().put("status", "paired").put("value", code);
            }
            case "GET devices/image": {
                indexOf(devices, "id", part[3]);
                byte[] picture = pictures.get(part[3]);
                if (picture == null) throw new Fail(404, "no picture");
                return picture;
            }
            case "POST devices/image": {
                JSONObject device = devices.getJSONObject(indexOf(devices, "id", part[3]));
                pictures.put(part[3], filePart(body, headers.getFirst("Content-Type")));
                return device.put("iconUrl", "custom");
            }
            case "GET tasks": {
                for (int i = 0; i < plugTasks.length(); i++) nextOccurrence(plugTasks.getJSONObject(i), plug);
                return plugTasks;
            }
            case "POST tasks": {
                JSONObject task = new JSONObject(text).put("id", "t" + ++next);
                plugTasks.put(nextOccurrence(task, plug));
                return task;
            }
            case "PUT tasks/id": {
                JSONObject task = nextOccurrence(new JSONObject(text).put("id", part[3]), plug);
                plugTasks.put(indexOf(plugTasks, "id", part[3]), task);
                return task;
            }
            case "DELETE tasks/id": {
                int index = indexOf(plugTasks, "id", part[3]);
                JSONObject task = plugTasks.getJSONObject(index);
                plugTasks.remove(index);
                return task;
            }
        }
        throw new Fail(404, "no " + method + " " + path);
    }

    private static JSONObject login(String authorization) throws JSONException {
        String[] credentials = authorization == null ? new String[0]
                : new String(Base64.getDecoder().decode(authorization.replaceFirst("^Basic ", "")), StandardCharsets.UTF_8).split(":", 2);
        Account account = credentials.length == 2 ? accounts.get(credentials[0]) : null;
        if (account == null || !account.password.equals(credentials[1])) {
            return new JSONObject().put("error", 1).put("errorMessage", "e-mail address or password not known");
        }
        return new JSONObject().put("error", 0).put("session", session(account));
    }

    private static String session(Account account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return token;
    }

    /** Links a plug that was just put on the home Wi-Fi to the account. */
    private static JSONObject link(Account account, JSONObject request) throws JSONException {
        String mac = request.getString("macAddress");
        for (JSONObject plug : plugs.values()) {
            if (plug.getString("identifier").equals(IDENTIFIER_PREFIX + mac)) throw new Fail(409, "plug " + mac + " is linked already");
        }
        String linkPassword = linkPasswords.get(mac);
        if (linkPassword != null && !linkPassword.equals(request.optString("password"))) throw new Fail(403, "wrong link password for " + mac);
        return addPlug(account, mac, request.getString("name"), request.optDouble("latitude", 0), request.optDouble("longitude", 0));
    }

    private static JSONObject addPlug(Account account, String mac, String name, double latitude, double longitude) throws JSONException {
        JSONObject plug = new JSONObject().put("id", "p" + ++next).put("name", name).put("identifier", IDENTIFIER_PREFIX + mac)
                .put("latitude", latitude).put("longitude", longitude).put("online", true).put("firmwareUpdateAvailable", false)
                .put("devices", new JSONArray()).put("deviceTypes", new JSONArray()
                        .put(deviceType("Switch", "On", "Off"))
                        .put(deviceType("Dimmer", "On", "Off", "Range 0 100 1"))
                        .put(deviceType("Bulb", "On", "Off", "Range 0 100 10"))
                        .put(deviceType("Curtain", "Up", "Down", "Left", "Right", "Open", "Close", "Favorite", "Stop"))
                        .put(deviceType("Thermostat", "DayMode", "NightMode", "Range 5 30 0.5")));
        account.plugs.put(plug);
        plugs.put(plug.getString("id"), plug);
        tasks.put(plug.getString("id"), new JSONArray());
        return plug;
    }

    /** A type named after its family; its actions are "Name" or "Name min max step". */
    private static JSONObject deviceType(String family, String... actions) throws JSONException {
        JSONArray list = new JSONArray();
        for (String action : actions) {
            String[] a = action.split(" ");
            JSONObject entry = new JSONObject().put("action", a[0]);
            if (a.length == 4) entry.put("range", new JSONObject().put("min", Double.parseDouble(a[1])).put("max", Double.parseDouble(a[2])).put("step", Double.parseDouble(a[3])));
            list.put(entry);
        }
        return new JSONObject().put("name", family.toUpperCase()).put("displayName", family).put("pairInformationUrl", "")
                .put("selectable", true).put("family", family).put("actions", list);
    }

    /** A few devices, one of each family. */
    private static void furnish(JSONObject plug) throws JSONException {
        String[][] devices = {{"Lamp", "SWITCH", "icons/15"}, {"Ceiling", "DIMMER", "icons/14"}, {"Reading light", "BULB", "icons/13"},
                {"Curtains", "CURTAIN", "icons/20"}, {"Radiator", "THERMOSTAT", "icons/0"}};
        for (String[] d : devices) {
            plug.getJSONArray("devices").put(new JSONObject().put("id", "d" + ++next).put("name", d[0])
                    .put("code", String.format("%06X", random.nextInt(0x1000000))).put("iconUrl", d[2]).put("typeName", d[1]));
        }
    }

    /** Copies the fields that the app sends into the device; the type must be one of the plug's. */
    private static JSONObject copyDevice(JSONObject from, JSONObject device, JSONObject plug) throws JSONException {
        indexOf(plug.getJSONArray("deviceTypes"), "name", from.getString("typeName"));
        for (String key : new String[]{"name", "code", "iconUrl", "typeName"}) device.put(key, from.optString(key));
        return device;
    }

    /** A command goes out through the plug; the action must be one of the device type's. */
    private static JSONObject command(JSONObject plug, String typeName, JSONObject command) throws JSONException {
        indexOf(typeOf(plug, typeName).getJSONArray("actions"), "action", command.getString("action"));
        states.put(command.getString("code"), new JSONObject(command.toString()));
        return command.put("status", "sent");
    }

    /** The plug's device type, for something that goes out through the plug, so the plug must be on line. */
    private static JSONObject typeOf(JSONObject plug, String typeName) throws JSONException {
        if (!plug.getBoolean("online")) throw new Fail(503, "plug " + plug.getString("name") + " is off line");
        return plug.getJSONArray("deviceTypes").getJSONObject(indexOf(plug.getJSONArray("deviceTypes"), "name", typeName));
    }

    private static int indexOf(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) return i;
        }
        throw new Fail(404, "no " + key + " " + value);
    }

    /** Sets the task's next time from now on: on one of its days (any day when none), in the plug's time zone. */
    private static JSONObject nextOccurrence(JSONObject task, JSONObject plug) throws JSONException {
        ZonedDateTime now = ZonedDateTime.now(zone(plug));
        String days = task.getJSONArray("daysOfWeek").toString();
        for (LocalDate day = now.toLocalDate(), end = day.plusDays(8); day.isBefore(end); day = day.plusDays(1)) {
            if (!days.equals("[]") && !days.contains("\"" + day.getDayOfWeek() + "\"")) continue;
            ZonedDateTime at = !task.getString("type").equals("solar") ? day.atTime(LocalTime.parse(task.getString("time"))).atZone(zone(plug))
                    : sun(plug, day, task.getString("solarEvent").equals("Sunrise")).plus(task.isNull("offset") ? Duration.ZERO : Duration.parse(task.getString("offset")));
            if (at.isAfter(now)) return task.put("nextOccurrence", at.toOffsetDateTime().toString());
        }
        throw new Fail(400, "no day of the week in " + days);
    }

    private static ZoneId zone(JSONObject plug) {
        return ZoneId.of(plug.optString("timeZone", ZoneId.systemDefault().getId()));
    }

    /** Sunrise or sunset at the plug's place: the sunrise equation, without refraction or the equation of time (a few minutes off). */
    private static ZonedDateTime sun(JSONObject plug, LocalDate day, boolean rise) {
        double declination = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (day.getDayOfYear() + 10) / 365));
        double cos = -Math.tan(Math.toRadians(plug.optDouble("latitude", 0))) * Math.tan(declination);
        double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
        double minutes = 720 - 4 * plug.optDouble("longitude", 0) + (rise ? -4 : 4) * hourAngle;
        return day.atStartOfDay(ZoneOffset.UTC).plusSeconds((long) (minutes * 60)).withZoneSameInstant(zone(plug));
    }

    private static String clock(ZonedDateTime time) {
        return time.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    /** The bytes of the first part of a multipart body. */
    private static byte[] filePart(byte[] body, String contentType) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf("\r\n--" + contentType.replaceFirst(".*boundary=([^;]+).*", "$1"), start);
        if (start < 4 || end < 0) throw new Fail(400, "no file part");
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
