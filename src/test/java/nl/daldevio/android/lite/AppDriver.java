package nl.daldevio.android.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.application.ApplicationSettings;
import nl.daldevio.library.util.PasswordEncoder;
import standin.cloud.CloudStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as its users run it: from the manifest's launcher, each started
 * activity started in turn, against the cloud stand-in.
 */
public class AppDriver {

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /** Of an activity opened by another: {that activity, who there asked for the result, request code}. */
    private static final Map<Activity, Object[]> callers = new HashMap<>();

    public static void startCloud() throws Exception {
        System.setProperty("lite.cloud.url", CloudStandIn.start());
    }

    /** The test account stored as a log-in leaves it, the walkthrough seen: the app starts into its tabs. */
    public static void storeTestAccount() {
        ApplicationSettings settings = App.getInstance().getSettings();
        settings.setSeenWalkthrough(true);
        settings.setCloudUsername(CloudStandIn.EMAIL);
        settings.setCloudPassword(PasswordEncoder.encode(CloudStandIn.PASSWORD));
        settings.save();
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
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /**
     * The started activity has finished: as the system does, its result goes back to the one that
     * started it, which comes to the front again (paused while covered, given the result, then
     * resumed unless the result finished it).
     */
    public static void returnTo(Activity parent, Activity finished) {
        controllers.get(parent).pause();
        shadowOf(parent).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        if (!parent.isFinishing()) {
            controllers.get(parent).resume();
        }
    }

    /**
     * The activity that the given one started last for a result, started in turn while the given
     * one pauses, as on a phone; {@link #back} ends it.
     */
    public static Activity open(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // read now: Robolectric files the asker under the intent's filter, which the next start of the same activity replaces
        Object instrumentation = Shadow.extract(ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation"));
        Object caller = ReflectionHelpers.callInstanceMethod(instrumentation, "getTargetAndRequestCodeForIntent", ClassParameter.from(Intent.class, intent));
        controllers.get(from).pause();
        Activity opened = next(from);
        callers.put(opened, new Object[]{from, ReflectionHelpers.getField(caller, "target"), ReflectionHelpers.getField(caller, "requestCode")});
        return opened;
    }

    /**
     * After the given activity finished: it goes, its result reaches the activity or fragment
     * that asked for it, and the activity under it resumes (unless the result finished it), which is returned.
     */
    public static Activity back(Activity finished) {
        Object[] caller = callers.remove(finished);
        controllers.remove(finished).pause().stop().destroy();
        Activity under = (Activity) caller[0];
        shadowOf(under).internalCallDispatchActivityResult((String) caller[1], (Integer) caller[2],
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        if (!under.isFinishing()) {
            controllers.get(under).resume();
        }
        return under;
    }

    /** Runs the main looper, where replies and background results arrive, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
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
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
