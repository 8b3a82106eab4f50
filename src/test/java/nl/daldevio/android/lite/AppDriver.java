package nl.daldevio.android.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.application.ApplicationSettings;
import nl.daldevio.library.util.PasswordEncoder;
import standin.cloud.CloudStandIn;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as its users run it: from the manifest's launcher, each started
 * activity started in turn, against the cloud stand-in.
 */
public class AppDriver {

    /**
     * Holds each activity's Robolectric controller, so later steps can pause, resume or destroy
     * it.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /** Of an activity opened by another: {that activity, who there asked for the result, request code}. */
    private static final Map<Activity, Object[]> callers = new HashMap<>();

    public static void startCloud() throws Exception {
        System.setProperty("lite.cloud.url", CloudStandIn.start());
    }

    /** The test account stored as a log-in leaves it, the walkthrough seen: the app starts into its tabs. */
    public static void storeTestAccount() {
        // The password is encoded as the app sends it, matching the form storeAccount stores.
        storeAccount(CloudStandIn.EMAIL, PasswordEncoder.encode(CloudStandIn.PASSWORD));
    }

    /** The account stored as a log-in leaves it (the password as sent), the walkthrough seen. */
    public static void storeAccount(String email, String password) {
        ApplicationSettings settings = App.getInstance().getSettings();
        settings.setSeenWalkthrough(true);
        settings.setCloudUsername(email);
        settings.setCloudPassword(password);
        settings.save();
    }

    /** A new account at the cloud stand-in, with no plug, which the app holds; returns its password. */
    public static String signUp(String email) throws Exception {
        String password = new JSONObject(cloud(null, null, "/v1/auth/signup", new JSONObject().put("email", email).toString())).getString("password");
        storeAccount(email, password);
        return password;
    }

    /**
     * A request to the cloud stand-in from another phone, logged in with the account when one is
     * given: a POST of the body, or a GET without one; returns the reply.
     */
    public static String cloud(String email, String password, String path, String body) throws Exception {
        String cloud = System.getProperty("lite.cloud.url");
        HttpURLConnection request = (HttpURLConnection) new URL(cloud + path).openConnection();
        if (email != null) {
            // Each call opens a fresh session: a Basic log-in with the password as given, whose
            // session token goes with the request.
            HttpURLConnection login = (HttpURLConnection) new URL(cloud + "/account/login").openConnection();
            login.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((email + ":" + password).getBytes(UTF_8)));
            request.setRequestProperty("X-Session-Token", new JSONObject(new String(login.getInputStream().readAllBytes(), UTF_8)).getString("session"));
        }
        if (body != null) {
            // Sending a body turns the request into a POST.
            request.setDoOutput(true);
            request.getOutputStream().write(body.getBytes(UTF_8));
        }
        // An error status makes getInputStream throw, which fails the test.
        return new String(request.getInputStream().readAllBytes(), UTF_8);
    }

    /** The launcher activity that the manifest names, started as the home screen starts it. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        controllers.clear();
        callers.clear();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The intent must name its component, since an implicit one has no class to load.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity that the given one started last, started in turn; null when it started none. */
    public static Activity next(Activity from) {
        // The intent is taken off Robolectric's record, so the same start is not driven twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /**
     * The activity that the given one started last, started in turn while the given one pauses, as
     * on a phone; {@link #back} ends it.
     */
    public static Activity open(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // Request code -1 marks a start without a result, and back then delivers none.
        Object[] caller = {from, null, -1};
        if (shadowOf(from).peekNextStartedActivityForResult() != null) {
            // read now: Robolectric files the asker under the intent's filter, which the next start of the same activity replaces
            Object instrumentation = Shadow.extract(ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation"));
            Object asker = ReflectionHelpers.callInstanceMethod(instrumentation, "getTargetAndRequestCodeForIntent", ClassParameter.from(Intent.class, intent));
            // The target names the activity or fragment that asked, and the result is routed back
            // to it.
            caller = new Object[]{from, ReflectionHelpers.getField(asker, "target"), ReflectionHelpers.getField(asker, "requestCode")};
        }
        // The activity is paused before the new one starts, in the order a phone keeps.
        controllers.get(from).pause();
        Activity opened = next(from);
        callers.put(opened, caller);
        return opened;
    }

    /**
     * After the given activity finished: it goes, its result reaches the activity or fragment
     * that asked for it, and the activity under it resumes (unless the result finished it), which is returned.
     */
    public static Activity back(Activity finished) {
        // Only activities opened through open have a caller; any other gives null here and fails.
        Object[] caller = callers.remove(finished);
        controllers.remove(finished).pause().stop().destroy();
        Activity under = (Activity) caller[0];
        if ((Integer) caller[2] >= 0) {
            // The result arrives before the resume, as on a phone.
            shadowOf(under).internalCallDispatchActivityResult((String) caller[1], (Integer) caller[2],
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        // A result that finished the activity leaves it paused and still held in controllers.
        if (!under.isFinishing()) {
            controllers.get(under).resume();
        }
        return under;
    }

    /** The activity pauses while the system shows a screen over it, such as a permission question, and resumes after the answer. */
    public static void pauseWhile(Activity activity, Runnable answer) {
        controllers.get(activity).pause();
        answer.run();
        controllers.get(activity).resume();
    }

    /** The phone's location service gives a fix. */
    public static void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * Runs the main looper, where replies and background results arrive, until the condition holds;
     * meanwhile its clock moves as time passes on a phone, so the app's delayed work runs.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // Waits at most thirty seconds of real time. A condition that is already true skips the
        // loop and only drains the looper once.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // Each round moves the looper clock 5 ms and sleeps 5 ms, so delayed main-thread work
            // and background threads both keep pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture of the activity's window, as a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window must be laid out, because a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
