package nl.daldevio.android.lite.setup.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.daldevio.nl.hwvolley.cloud.CloudConfig;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import nl.daldevio.android.lite.AppDriver;
import nl.daldevio.android.lite.activity.MainActivity;
import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.setup.MacUtils;
import nl.daldevio.android.lite.settings.SettingsFragment;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;
import standin.cloud.CloudStandIn;
import standin.plug.PlugStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24: a plug is set up against the plug stand-in, by one-touch provisioning or over the plug's
 * own network, and linked to the account.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugSetupTest {

    /**
     * The plug's MAC; the cloud identifier of a set-up plug is CloudStandIn.IDENTIFIER_PREFIX
     * followed by it.
     */
    private static final String MAC = "0C1D2E3F4A5B";
    /**
     * Made by each test when it needs a plug; stays null in tests that never make one.
     */
    private PlugStandIn plug;

    @Before
    public void cloud() throws Exception {
        AppDriver.startCloud();
        // The app addresses the plug on this machine, so the PlugStandIn a test opens is the plug
        // it reaches.
        System.setProperty("lite.plug.host", "127.0.0.1");
    }

    @After
    public void unplug() {
        // Tests that never made a plug, or failed before making one, leave this null.
        if (plug != null) {
            plug.close();
        }
    }

    /** J24 from the first run with no plug: one-touch, link with a name, the plug's place saved. */
    @Test
    public void aFirstRunWithNoPlugSetsUpAPlugLinksItAndSavesItsPlace() throws Exception {
        // The plug is there from the start, so one-touch finds it.
        plug = new PlugStandIn(MAC, "link-secret");
        AppDriver.signUp("new@example.com");
        joinWifi("Home");
        Activity main = AppDriver.launch();
        // On a first run the main screen goes on to the set-up by itself; wait for it to start
        // that screen.
        AppDriver.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity welcome = AppDriver.next(main);
        welcome.findViewById(R.id.nextButton).performClick();

        ActivityController<ContentActivity> wifiScreen = Robolectric.buildActivity(ContentActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        Activity wifi = wifiScreen.get();
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.needPermissionLayout).getVisibility());
        wifi.findViewById(R.id.allowButton).performClick();
        // Granted before the result is delivered, so anything that checks the permission then, or
        // on resume, sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        content(wifi).onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        wifiScreen.pause().resume();   // as the system's permission dialog does
        assertEquals(View.INVISIBLE, wifi.findViewById(R.id.needPermissionLayout).getVisibility());
        ((EditText) wifi.findViewById(R.id.discPassword)).setText("wifi-secret");
        wifi.findViewById(R.id.nextButton).performClick();

        // Kept so the discovery result can be handed back to the Wi-Fi step for this intent.
        Intent toDiscovery = shadowOf(wifi).peekNextStartedActivity();
        Activity discovery = AppDriver.next(wifi);
        discovery.findViewById(R.id.discButton).performClick();
        AppDriver.idleUntil(PlugSetupTest::nameAsked);
        name("Kitchen");
        AppDriver.idleUntil(discovery::isFinishing);
        // One-touch gives the plug the password but no network name.
        assertArrayEquals(new String[]{null, "wifi-secret"}, plug.network());
        assertEquals(CloudStandIn.IDENTIFIER_PREFIX + MAC, App.getInstance().getSelectedDevice().getIdentifier());

        // Robolectric does not route a finished activity's result to its caller, so it is handed
        // over here.
        shadowOf(wifi).receiveResult(toDiscovery, Activity.RESULT_OK, null);
        Activity tasks = AppDriver.next(wifi);
        // Granted before Next so the tasks step can ask for the location given below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tasks.findViewById(R.id.nextButton).performClick();
        AppDriver.locate(51.44, 5.47);
        AppDriver.idleUntil(tasks::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tasks).getResultCode());
        // A new account holds only the plug just linked, so it is the first entry.
        JSONObject linked = cloudPlugs().getJSONObject(0);
        assertEquals("Kitchen", linked.getString("name"));
        assertEquals(51.44, linked.getDouble("latitude"), 0);
    }

    /** J24 from Settings > plugs > add: one-touch finds no plug, so the plug is set up over its own network. */
    @Test
    public void whenOneTouchFindsNoPlugItIsSetUpOverItsOwnNetwork() throws Exception {
        Activity plugList = plugList();
        plugList.findViewById(R.id.settingsLitePlugItem).performClick();
        Activity welcome = AppDriver.next(plugList);
        welcome.findViewById(R.id.nextButton).performClick();
        Activity discovery = oneTouch(AppDriver.next(welcome), "wifi-secret");
        // Time for one-touch to give up; no plug exists yet, so it finds none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        Activity direct = AppDriver.next(discovery);
        assertTrue(content(direct) instanceof SetupDirectConnect2);
        // Made only after one-touch gave up, so the plug is reached only over its own network.
        plug = new PlugStandIn(MAC, "link-secret");
        // The phone is on the plug's network before the set-up starts.
        joinWifi("Smarthome Controller");
        direct.findViewById(R.id.button).performClick();
        // The plug has taken the Wi-Fi password; now the phone goes back home.
        AppDriver.idleUntil(() -> plug.network()[1] != null);
        joinWifi("Home");
        AppDriver.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the app gives the phone 30 s to be back home
            return nameAsked();
        });
        name("Hall");
        AppDriver.idleUntil(direct::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(direct).getResultCode());
        // Over its own network the plug gets the network's name as well as the password.
        assertArrayEquals(new String[]{"Home", "wifi-secret"}, plug.network());
        assertEquals("Hall", App.getInstance().getSelectedDevice().getName());
        // The test account's plug and the new one.
        assertEquals(2, cloudPlugs().length());
    }

    /** J26 from Settings > plugs > Edit > Wi-Fi: the account's own plug takes the new Wi-Fi and is not linked again. */
    @Test
    public void aPlugOfTheAccountIsPutOnAnotherWifiWithoutANewLink() throws Exception {
        // MAC of the plug the test account already holds, so no new link is expected.
        plug = new PlugStandIn("A0B1C2D3E4F5", "link-secret");   // the test account's plug
        Activity plugList = plugList();
        plugList.findViewById(R.id.plugEditButton).performClick();
        Activity edit = AppDriver.open(plugList);
        edit.findViewById(R.id.wifibutton).performClick();
        Activity wifi = AppDriver.open(edit);
        Activity discovery = oneTouch(wifi, "new-secret");
        AppDriver.idleUntil(discovery::isFinishing);
        // One-touch again sends no network name; the single cloud plug below shows no new link was
        // made.
        assertArrayEquals(new String[]{null, "new-secret"}, plug.network());
        assertEquals(1, cloudPlugs().length());

        // Only after leaving discovery does the Wi-Fi step end with RESULT_OK and go on to the
        // tasks step.
        AppDriver.back(discovery);
        assertEquals(Activity.RESULT_OK, shadowOf(wifi).getResultCode());
        assertTrue(content(AppDriver.next(wifi)) instanceof SetupTasksFragment);
    }

    /** With Wi-Fi on and no network joined, the Wi-Fi step sends the user to the Wi-Fi settings. */
    @Test
    public void withWifiOnAndNoNetworkJoinedTheWifiStepOffersOnlyTheWifiSettings() {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        Activity wifi = AppDriver.start(ContentActivity.createIntent(Robolectric.buildActivity(Activity.class).get(), SetupWifiFragment.class, null));
        assertFalse(wifi.findViewById(R.id.nextButton).isEnabled());
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.discWifiSettingsButton).getVisibility());
    }

    @Test
    public void withNoPlugOnItsOwnNetworkTheSetupFailsAndOffersToStartAgain() {
        AppDriver.storeTestAccount();
        MacUtils.wifiSsid = "Home";   // the Wi-Fi step leaves the home network's name and password here
        MacUtils.wifiPassword = "wifi-secret";
        // No PlugStandIn is made here, so nothing answers on the plug's network.
        joinWifi("Smarthome Controller");
        Activity direct = AppDriver.start(ContentActivity.createIntent(Robolectric.buildActivity(Activity.class).get(), SetupDirectConnect2.class, null));
        direct.findViewById(R.id.button).performClick();
        AppDriver.idleUntil(() -> shadowOf(direct).peekNextStartedActivity() != null);
        Activity failed = AppDriver.next(direct);
        assertTrue(content(failed) instanceof SetupFailedFragment);
        failed.findViewById(R.id.nextButton).performClick();
        // Confirms starting again; the idle lets the start of the main screen go out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeniedLocationPermissionIsExplained() {
        joinWifi("Home");
        Activity wifi = AppDriver.start(ContentActivity.createIntent(Robolectric.buildActivity(Activity.class).get(), SetupWifiFragment.class, null));
        wifi.findViewById(R.id.allowButton).performClick();
        // Denied this time, so the explanation dialog is expected instead of the Wi-Fi form.
        content(wifi).onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(wifi.getString(R.string.setup_wifi_location_permission_description),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The user looks at the Wi-Fi settings while the plug takes the home Wi-Fi, and again once it has: the plug is linked, once. */
    @Test
    public void aPlugSetUpWhileTheUserVisitsTheWifiSettingsIsLinkedOnce() throws Exception {
        ActivityController<ContentActivity> direct = overItsOwnNetwork("wifi-secret");
        // This second resume and the app's own wait both lead towards asking the name.
        direct.pause().resume();   // back from the Wi-Fi settings, on the home Wi-Fi
        AppDriver.idleUntil(PlugSetupTest::nameAsked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));   // past the app's wait for the phone
        // After the wait, the name may be asked again if the resume and the wait were not kept
        // apart.
        AppDriver.idleUntil(PlugSetupTest::nameAsked);
        name("Hall");
        AppDriver.idleUntil(direct.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(direct.get()).getResultCode());
        // Exactly one name dialog shown in all, however many paths led to it.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MaterialDialog && ((MaterialDialog) d).getInputEditText() != null).count());
    }

    /** Leaving while the app waits for the phone to be back home: nothing shows up after. */
    @Test
    public void leavingWhileTheAppWaitsForThePhoneShowsNoDialogAfter() throws Exception {
        ActivityController<ContentActivity> direct = overItsOwnNetwork("wifi-secret");
        // The screen is gone before the app's 30 s wait ends.
        direct.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Whatever dialog came last is not showing, so nothing appeared after leaving.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** The failed screen follows a Wi-Fi password the plug refuses, and a link the cloud refuses. */
    @Test
    public void aWifiPasswordThePlugRefusesEndsInTheFailedScreen() throws Exception {
        ActivityController<ContentActivity> direct = overItsOwnNetwork("secret");   // too short for the plug
        // With a refused password the failed screen has already been started by the time the
        // helper returns.
        assertTrue(content(AppDriver.next(direct.get())) instanceof SetupFailedFragment);
    }

    @Test
    public void aLinkTheCloudRefusesEndsInTheFailedScreen() throws Exception {
        ActivityController<ContentActivity> direct = overItsOwnNetwork("wifi-secret");
        // Set after the plug took the Wi-Fi and before the name, so only the link step meets it.
        CloudStandIn.knowPlug(MAC, "00");   // the cloud holds another link password for the plug
        AppDriver.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return nameAsked();
        });
        name("Hall");
        AppDriver.idleUntil(() -> shadowOf(direct.get()).peekNextStartedActivity() != null);
        assertTrue(content(AppDriver.next(direct.get())) instanceof SetupFailedFragment);
    }

    /** With a fix before Next, that place is saved; a fix during the save sends no second one. */
    @Test
    public void aFixDuringTheSaveOfAnEarlierOneIsNotSavedToo() throws Exception {
        // Only for its effects: the account stored, the cloud holding its plug, the phone on the
        // home Wi-Fi.
        plugList();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity location = AppDriver.start(ContentActivity.createIntent(Robolectric.buildActivity(Activity.class).get(), SetupTasksFragment.class, new Bundle()));
        AppDriver.locate(53.22, 6.57);
        // Delivers the first location reading before Next is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        location.findViewById(R.id.nextButton).performClick();
        AlertDialog saving = ShadowAlertDialog.getLatestAlertDialog();   // the only save, as a second one has a dialog of its own
        // Arrives while the first save is still running.
        AppDriver.locate(51.44, 5.47);
        AppDriver.idleUntil(location::isFinishing);
        // Still the first save's dialog: the second reading started no save.
        assertSame(saving, ShadowAlertDialog.getLatestAlertDialog());
        // The first reading's latitude, not the later one.
        assertEquals(53.22, cloudPlugs().getJSONObject(0).getDouble("latitude"), 0);
    }

    /**
     * Setup over the plug's own network, started with the phone on it and the plug there; the user
     * steps to the Wi-Fi settings and joins the home Wi-Fi meanwhile. Returns once the plug has
     * taken that Wi-Fi and the app waits for the phone, or the setup failed.
     */
    private ActivityController<ContentActivity> overItsOwnNetwork(String wifiPassword) throws Exception {
        AppDriver.storeTestAccount();
        MacUtils.wifiSsid = "Home";
        MacUtils.wifiPassword = wifiPassword;
        joinWifi("Smarthome Controller");
        plug = new PlugStandIn(MAC, "link-secret");
        ActivityController<ContentActivity> direct = Robolectric.buildActivity(ContentActivity.class,
                ContentActivity.createIntent(Robolectric.buildActivity(Activity.class).get(), SetupDirectConnect2.class, null)).setup();
        direct.get().findViewById(R.id.button).performClick();
        // Pause, join home, resume is what a trip to the system Wi-Fi settings looks like to the
        // screen.
        direct.pause();
        joinWifi("Home");
        direct.resume();
        // Either a dialog (the wait, or the name) or the next screen (the failed one) ends the
        // set-up step.
        AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() || shadowOf(direct.get()).peekNextStartedActivity() != null);
        return direct;
    }

    /** The app from its start with the test account on the home Wi-Fi, at Settings > plugs. */
    private static Activity plugList() {
        AppDriver.storeTestAccount();
        joinWifi("Home");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity main = AppDriver.launch();
        AppDriver.idleUntil(() -> main.findViewById(R.id.staggered_grid) != null);
        // The Settings tab is found among the main screen's fragments, not by position.
        for (Fragment tab : main.getFragmentManager().getFragments()) {
            if (tab instanceof SettingsFragment) {
                // The first entry of the plug category is the plugs list.
                Preference plugs = ((PreferenceCategory) ((SettingsFragment) tab).findPreference("plugCategory")).getPreference(0);
                plugs.getOnPreferenceClickListener().onPreferenceClick(plugs);
            }
        }
        return AppDriver.next(main);
    }

    /** Gives the Wi-Fi password on the Wi-Fi step and starts one-touch on the discovery screen that opens. */
    private static Activity oneTouch(Activity wifi, String password) {
        ((EditText) wifi.findViewById(R.id.discPassword)).setText(password);
        wifi.findViewById(R.id.nextButton).performClick();
        Activity discovery = AppDriver.open(wifi);
        discovery.findViewById(R.id.discButton).performClick();
        return discovery;
    }

    private static Fragment content(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static boolean nameAsked() {
        // The name dialog is told apart from other dialogs by its text input.
        return ShadowAlertDialog.getLatestAlertDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowAlertDialog.getLatestAlertDialog()).getInputEditText() != null;
    }

    private static void name(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((MaterialDialog) dialog).getInputEditText().setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The phone joins a Wi-Fi network, and the system says so. */
    private static void joinWifi(String ssid) {
        Context system = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) system.getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes()).setBssid("02:11:22:33:44:55").build());
        shadowOf((ConnectivityManager) system.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Sticky, so receivers registered later still get the latest state; the idle delivers it
        // now.
        system.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The account's plugs as the cloud stand-in holds them. */
    private static JSONArray cloudPlugs() throws Exception {
        // Read with the session token of the account the app is signed in with.
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("lite.cloud.url") + "/plugs").openConnection();
        http.setRequestProperty("X-Session-Token", CloudConfig.getSessionToken());
        return new JSONArray(new String(http.getInputStream().readAllBytes()));
    }
}
