package nl.daldevio.android.lite.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.afollestad.materialdialogs.MaterialDialog;

import nl.daldevio.android.lite.AppDriver;
import nl.daldevio.android.lite.activity.MainActivity;
import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.application.ApplicationSettings;
import nl.daldevio.android.lite.devices.plug.edit.fragment.PlugEditFragment;
import nl.daldevio.android.lite.onboarding.StartFragment;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.service.FetchAddressIntentService;
import nl.daldevio.android.lite.setup.activity.SetupOverViewActivity;
import nl.daldevio.android.lite.setup.fragment.SetupTasksFragment;
import nl.daldevio.android.lite.setup.fragment.SetupWelcomeFragment;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;
import nl.daldevio.library.util.PasswordEncoder;
import standin.cloud.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Settings tab (J20-J23), from the app's start with the stored test account against the cloud
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final ApplicationSettings settings = App.getInstance().getSettings();
    private Activity main;

    @Before
    public void storedAccount() throws Exception {
        AppDriver.startCloud();
        // The account is stored before each launch, so the app opens logged in.
        AppDriver.storeTestAccount();
    }

    /** Opens the app on the Settings tab and returns its list. */
    private ListView settingsTab() {
        main = AppDriver.launch();
        AppDriver.idleUntil(() -> main.findViewById(R.id.staggered_grid) != null);
        ((ViewGroup) main.findViewById(R.id.material_tabs)).getChildAt(3).performClick();
        // Lets the tab switch finish, so the settings fragment has a view to search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Fragment tab : main.getFragmentManager().getFragments()) {
            if (tab instanceof SettingsFragment) {
                return (ListView) tab.getView().findViewById(android.R.id.list);
            }
        }
        throw new AssertionError("no settings tab");
    }

    /** Where the list shows the preference with this key, or the selectable one with this title. */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Preference preference = (Preference) list.getItemAtPosition(i);
            // && binds tighter than ||: a key match counts regardless of whether the preference is
            // selectable, while a title match must be selectable, which skips a header with the
            // same title.
            if (name.equals(preference.getKey()) || name.equals(String.valueOf(preference.getTitle())) && preference.isSelectable()) {
                return i;
            }
        }
        throw new AssertionError("no preference " + name);
    }

    /** Taps the entry of the Settings tab and returns the screen it opens. */
    private Activity openEntry(String name) {
        ListView list = settingsTab();
        list.performItemClick(null, position(list, name), 0);
        return AppDriver.open(main);
    }

    private static void tap(Activity screen, String key) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        list.performItemClick(null, position(list, key), 0);
    }

    private static String summary(Activity screen, String key) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // String.valueOf turns a missing summary into "null", so a mismatch fails the assertion
        // rather than throwing.
        return String.valueOf(((Preference) list.getItemAtPosition(position(list, key))).getSummary());
    }

    /** J20: the stored e-mail, the learn-more link; log out goes back to the start screen with the account cleared. */
    @Test
    public void j20AccountShowsTheEmailAndLogsOut() {
        Activity account = openEntry("account");
        assertEquals(CloudStandIn.EMAIL, summary(account, "email"));

        account.findViewById(R.id.clickLearnMore).performClick();
        Intent learnMore = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, learnMore.getAction());
        // The link must open as a web page in another app.
        assertTrue(learnMore.getDataString().startsWith("http"));

        account.findViewById(R.id.logoutButton).performClick();
        // Log-out finishes the account screen, then the main screen, and a new main screen opens
        // the start screen with the account gone.
        assertTrue(account.isFinishing());
        AppDriver.back(account);
        assertTrue(main.isFinishing());
        Activity restarted = AppDriver.next(main);
        assertTrue(restarted instanceof MainActivity);
        assertNull(settings.getCloudUsername());
        assertFalse(settings.hasCloudCredentials());
        assertTrue(AppDriver.next(restarted).getFragmentManager().findFragmentById(R.id.container) instanceof StartFragment);
    }

    /** J21: the version from the manifest. */
    @Test
    public void j21AppInfoShowsTheVersion() {
        Activity info = openEntry("info");
        // Must match the manifest's version values, so a version change breaks this.
        assertEquals("App 1.3.2 (540)", summary(info, "version"));
    }

    /** The row of the list that shows this text. */
    private static View row(Activity screen, String text) {
        // getChildCount sees only rows already laid out, so the main looper is idled first and the
        // row must be on screen.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) screen.findViewById(R.id.plugsList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.plugItemText)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean marked(View row) {
        return ((RadioButton) row.findViewById(R.id.plugActiveCheckBox)).isChecked();
    }

    /** J22: the list with the selected plug marked; choosing another reloads the app with it. */
    @Test
    public void j22ChoosingAnotherPlugReloadsTheAppWithIt() throws Exception {
        // Linked before the app opens, so the plug list loads it.
        CloudStandIn.linkPlug("Kitchen");
        // The Settings tab shows the selected plug as an entry titled with its name.
        Activity plugs = openEntry("Living room");
        assertTrue(marked(row(plugs, "Living room")));
        assertFalse(marked(row(plugs, "Kitchen")));

        row(plugs, "Kitchen").performClick();
        // Choosing a plug finishes the list, and the main screen is rebuilt with the new
        // selection.
        assertTrue(plugs.isFinishing());
        AppDriver.back(plugs);
        Activity reloaded = AppDriver.next(main);
        AppDriver.idleUntil(() -> reloaded.findViewById(R.id.staggered_grid) != null);
        assertEquals("Kitchen", App.getInstance().getSelectedDevice().getName());
        assertEquals("Kitchen", ((Toolbar) reloaded.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /** J22: the add row starts plug setup. */
    @Test
    public void j22TheAddRowStartsPlugSetup() {
        Activity plugs = openEntry("Living room");
        row(plugs, plugs.getString(R.string.settings_add_plug)).performClick();
        Activity setup = AppDriver.open(plugs);
        assertTrue(setup instanceof SetupOverViewActivity);
        assertTrue(setup.getFragmentManager().findFragmentById(R.id.container) instanceof SetupWelcomeFragment);
    }

    /** Opens the edit screen of the plug from its row's edit button. */
    private Activity edit(Activity plugs, String plug) {
        row(plugs, plug).findViewById(R.id.plugEditButton).performClick();
        return AppDriver.open(plugs);
    }

    /** J23: a new name is sent to the cloud and the plug list shows it. */
    @Test
    public void j23RenameIsSentAndTheListShowsIt() throws Exception {
        Activity plugs = openEntry("Living room");
        Activity edit = edit(plugs, "Living room");
        assertEquals("5", summary(edit, "deviceCount"));
        tap(edit, "name");
        MaterialDialog rename = (MaterialDialog) ShadowAlertDialog.getLatestAlertDialog();
        rename.getInputEditText().setText("Lounge");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for both the cloud holding the new name and the dialog closing, so the summary
        // below is read after the reply.
        AppDriver.idleUntil(() -> "Lounge".equals(CloudStandIn.plugName("p1")) && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Lounge", summary(edit, "name"));

        edit.onBackPressed();
        AppDriver.back(edit);
        // The renamed plug keeps its place as the selected one.
        assertTrue(marked(row(plugs, "Lounge")));
    }

    /** A Geocoder that places every location south of 53 degrees in Utrecht, where the stand-in's plug is, and the others in Groningen. */
    @Implements(Geocoder.class)
    public static class UtrechtGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address utrecht = new Address(Locale.getDefault());
            // Only the locality is set; the edit screen's summary shows it.
            utrecht.setLocality(latitude < 53 ? "Utrecht" : "Groningen");
            return Collections.singletonList(utrecht);
        }
    }

    /** The address that the edit screen looks up for its plug's place, once it shows. */
    private static void addressShows(Activity edit, String address) {
        Intent lookup;
        // Every service started before the address lookup is taken and skipped. The lookup must be
        // among the started services, or the loop ends on a null intent.
        do {
            lookup = shadowOf(edit).getNextStartedService();
        } while (!lookup.getComponent().getClassName().equals(FetchAddressIntentService.class.getName()));
        // Robolectric's ResultReceiver answers in the sender's thread, so the service handles the
        // lookup here on the main thread, where the system delivers the answer
        FetchAddressIntentService service = Robolectric.buildService(FetchAddressIntentService.class, lookup).create().get();
        // onHandleIntent is protected, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, lookup));
        AppDriver.idleUntil(() -> address.equals(summary(edit, "location")));
    }

    /** J23: the location shows the plug's place as an address and opens the location screen. */
    @Test
    @Config(shadows = UtrechtGeocoder.class)
    public void j23LocationShowsTheAddressAndOpensTheLocationScreen() {
        Activity edit = edit(openEntry("Living room"), "Living room");
        addressShows(edit, "Utrecht");

        tap(edit, "location");
        Activity location = AppDriver.next(edit);
        assertTrue(location.getFragmentManager().findFragmentById(R.id.container) instanceof SetupTasksFragment);
        assertEquals(location.getString(R.string.setup_tasks_timezone_update_set_button), ((TextView) location.findViewById(R.id.nextButton)).getText().toString());
    }

    /** J23: a place given for a plug that is not the selected one is saved for it, and its edit screen shows the new address. */
    @Test
    @Config(shadows = UtrechtGeocoder.class)
    public void j23ThePlaceIsSavedForThePlugEditedAndItsNewAddressShows() throws Exception {
        String vliering = CloudStandIn.linkPlug("Vliering");
        // Needed so the location screen may take the position that AppDriver.locate gives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity edit = edit(openEntry("Living room"), "Vliering");
        addressShows(edit, "Utrecht");
        tap(edit, "location");
        Activity location = AppDriver.open(edit);
        location.findViewById(R.id.nextButton).performClick();
        // North of 53, so the new place maps to Groningen.
        AppDriver.locate(53.22, 6.57);
        AppDriver.idleUntil(location::isFinishing);
        // The cloud lists plugs in link order: the first plug's place stays unchanged, and only
        // the edited one moves.
        JSONArray plugs = new JSONArray(AppDriver.cloud(CloudStandIn.EMAIL, PasswordEncoder.encode(CloudStandIn.PASSWORD), "/plugs", null));
        // A tolerance of 0 requires the exact value to round-trip.
        assertEquals(52.09, plugs.getJSONObject(0).getDouble("latitude"), 0);
        assertEquals(vliering, plugs.getJSONObject(1).getString("id"));
        assertEquals(53.22, plugs.getJSONObject(1).getDouble("latitude"), 0);

        AppDriver.back(location);
        // Back on the edit screen, a new lookup runs for the new place.
        addressShows(edit, "Groningen");
    }

    /** J23: a removal is sent to the cloud and the plug leaves the list; with the last one gone the app goes to plug setup. */
    @Test
    public void j23RemoveTakesThePlugOutOfTheCloudAndTheApp() throws Exception {
        String kitchen = CloudStandIn.linkPlug("Kitchen");
        Activity plugs = openEntry("Living room");
        remove(edit(plugs, "Kitchen"));
        assertNull(CloudStandIn.plugName(kitchen));
        // One plug row plus the add row.
        assertEquals(2, ((ListView) plugs.findViewById(R.id.plugsList)).getCount());

        remove(edit(plugs, "Living room"));
        assertNull(CloudStandIn.plugName("p1"));
        assertTrue(plugs.isFinishing());
        AppDriver.back(plugs);
        Activity reloaded = AppDriver.next(main);
        // With no plug left, the rebuilt main screen starts plug setup on its own.
        AppDriver.idleUntil(() -> shadowOf(reloaded).peekNextStartedActivity() != null);
        Activity setup = AppDriver.next(reloaded);
        assertTrue(setup instanceof SetupOverViewActivity);
        assertTrue(setup.getFragmentManager().findFragmentById(R.id.container) instanceof SetupWelcomeFragment);
    }

    private static void remove(Activity edit) {
        edit.findViewById(R.id.removeButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(edit::isFinishing);
        AppDriver.back(edit);
    }

    /** J23: the edit screen of a plug that the app does not hold, such as one gone meanwhile, closes. */
    @Test
    public void j23TheEditScreenOfAPlugNotHeldCloses() {
        Bundle plug = new Bundle();
        // An id the app does not hold.
        plug.putString(PlugEditFragment.plugToEditKey, "gone");
        Activity edit = AppDriver.start(ContentActivity.createIntent(AppDriver.launch(), PlugEditFragment.class, plug));
        assertTrue(edit.isFinishing());
    }

    /** A removal that does not reach the cloud leaves the plug in the app and its screen open. */
    @Test
    public void aRemovalThatFailsKeepsThePlug() throws Exception {
        Activity edit = edit(openEntry("Living room"), "Living room");
        String cloud = System.getProperty("lite.cloud.url");
        // Port 0 picks a free port. The socket closes at the end of the try, so nothing listens on
        // that port when the removal is sent.
        try (ServerSocket closed = new ServerSocket(0)) {
            // Only a port at the end of the URL is replaced; the URL is left as it is without one.
            System.setProperty("lite.cloud.url", cloud.replaceFirst(":\\d+$", ":" + closed.getLocalPort()));
        }
        // Set after the edit screen is open, so only the removal is aimed at the closed port.
        try {
            edit.findViewById(R.id.removeButton).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            AppDriver.idleUntil(() -> !progress.isShowing());
        } finally {
            // Restored in finally so a failure here does not send later requests to the closed
            // port.
            System.setProperty("lite.cloud.url", cloud);
        }
        assertFalse(edit.isFinishing());
        // The failed removal leaves the one plug in the app and in the cloud.
        assertEquals(1, App.getInstance().getDevices().size());
        assertEquals("Living room", CloudStandIn.plugName("p1"));
    }
}
