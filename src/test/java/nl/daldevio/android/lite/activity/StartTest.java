/*
 * Drives the app's launch through AppDriver against a cloud started before each test, and checks
 * where the start routes by what the stored settings hold. The cases are: walkthrough not seen,
 * walkthrough seen without an account, a stored account with a plug, an account without a plug, an
 * unreachable cloud and a refused password. Each test first arranges settings or an account, then
 * launches MainActivity. It either follows the next started activity with AppDriver.next or waits
 * with AppDriver.idleUntil for a screen or dialog. The failure tests read the latest AlertDialog
 * and click its buttons to check where each one leads.
 */
package nl.daldevio.android.lite.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

import io.karim.MaterialTabs;
import nl.daldevio.android.lite.AppDriver;
import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.application.ApplicationSettings;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.onboarding.StartFragment;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.setup.activity.SetupOverViewActivity;
import nl.daldevio.android.lite.setup.fragment.SetupWelcomeFragment;
import nl.daldevio.android.lite.ui.staggeredgrid.DaldeVioStaggeredGrid;
import nl.daldevio.android.lite.walkthrough.WalkthroughActivity;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;
import nl.daldevio.library.util.PasswordEncoder;
import standin.cloud.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: the start routes by what the app knows; J7: a start-up that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The app singleton's own settings, so a change made here and saved is what the next launch
     * reads.
     */
    private final ApplicationSettings settings = App.getInstance().getSettings();

    @Before
    public void cloud() throws Exception {
        // Runs before each test so the tests with a stored account have a cloud to log in to; one
        // test later points lite.cloud.url elsewhere for a while.
        AppDriver.startCloud();
    }

    /**
     * True once the Devices grid exists and has its adapter, the sign that login and the plug
     * fetch finished; the null check lets idleUntil poll it before the layout is there.
     */
    private static boolean showsTheTabs(Activity main) {
        DaldeVioStaggeredGrid devices = (DaldeVioStaggeredGrid) main.findViewById(R.id.staggered_grid);
        return devices != null && devices.getAdapter() != null;
    }

    /**
     * Polls with AppDriver.idleUntil until Robolectric has recorded a shown AlertDialog, then
     * returns the most recent one.
     */
    private static AlertDialog failureDialog() {
        AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aFreshInstallOpensOnTheWalkthrough() {
        Activity main = AppDriver.launch();
        assertTrue(main instanceof MainActivity);
        // A fresh install has not seen the walkthrough, so MainActivity's next started activity is
        // WalkthroughActivity.
        assertTrue(AppDriver.next(main) instanceof WalkthroughActivity);
    }

    @Test
    public void withoutAnAccountItOpensTheStartScreen() {
        // Marks the walkthrough as seen and saves it; with no account stored, the launch routes to
        // the start screen hosted in ContentActivity.
        settings.setSeenWalkthrough(true);
        settings.save();

        // The start screen is the activity MainActivity starts, not MainActivity itself, hence
        // next on the launched activity.
        Activity start = AppDriver.next(AppDriver.launch());
        assertTrue(start instanceof ContentActivity);
        assertTrue(start.getFragmentManager().findFragmentById(R.id.container) instanceof StartFragment);
    }

    @Test
    public void withAStoredAccountItLogsInAndShowsTheTabsWithThePlugsDevices() {
        // With the cloud's test account stored, MainActivity logs in itself and shows the tabs
        // instead of starting another screen.
        AppDriver.storeTestAccount();

        final Activity main = AppDriver.launch();
        // The grid gets its adapter only after the login and plug replies, so the tabs and rows
        // are counted after this wait.
        AppDriver.idleUntil(() -> showsTheTabs(main));

        assertEquals(4, ((MaterialTabs) main.findViewById(R.id.material_tabs)).getChildCount());
        ListAdapter rows = ((DaldeVioStaggeredGrid) main.findViewById(R.id.staggered_grid)).getAdapter();
        // One row per device of the selected plug, which the cloud names Living room.
        assertEquals(App.getInstance().getSelectedDevice().getLiteDevices().size(), rows.getCount());
        assertEquals("Living room", App.getInstance().getSelectedDevice().getName());
        assertTrue(((Device) rows.getItem(0)).getName().length() > 0);
    }

    @Test
    public void anAccountWithoutAPlugOpensThePlugSetup() throws Exception {
        // signUp makes an account with no plug, so after logging in the app starts the plug setup.
        AppDriver.signUp("new@example.com");

        Activity main = AppDriver.launch();
        // The setup activity is started only after the login reply, so the test waits for a
        // started activity before following it.
        AppDriver.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity setup = AppDriver.next(main);
        assertTrue(setup instanceof SetupOverViewActivity);
        assertTrue(setup.getFragmentManager().findFragmentById(R.id.container) instanceof SetupWelcomeFragment);
    }

    /** J7 */
    @Test
    public void whenTheCloudCannotBeReachedItSaysSoAndRetryGoesOnToTheTabs() throws Exception {
        AppDriver.storeTestAccount();
        // Only the trailing :port of the URL is replaced, by a port that a ServerSocket bound and
        // released on leaving the try. Connections to it are then refused; a URL ending in :8080
        // ends instead in that freed port.
        String cloud = System.getProperty("lite.cloud.url");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("lite.cloud.url", cloud.replaceFirst(":\\d+$", ":" + closed.getLocalPort()));
        }

        final Activity main = AppDriver.launch();
        AlertDialog failure;
        // The real URL is put back in finally once the dialog shows, so the retry and later tests
        // reach the working cloud even if the wait fails.
        try {
            failure = failureDialog();
        } finally {
            System.setProperty("lite.cloud.url", cloud);
        }
        assertTrue(shadowOf(failure).getMessage().toString().contains(main.getString(R.string.error_progress_cloudinitialize)));

        // Here the negative button is the retry; with the URL restored it logs in and the tabs
        // appear.
        failure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idleUntil(() -> showsTheTabs(main));
    }

    @Test
    public void anAccountTheCloudRefusesGetsTheCloudsMessageAndCancelGoesBackToTheStartScreen() {
        // The test email with an encoded wrong password, so the cloud refuses the login.
        AppDriver.storeAccount(CloudStandIn.EMAIL, PasswordEncoder.encode("an old password"));

        Activity main = AppDriver.launch();
        AlertDialog failure = failureDialog();
        assertTrue(shadowOf(failure).getMessage().toString().startsWith(main.getString(R.string.errormessage_cloud_authenticationfailed)));

        // Here the positive button gives up on the login, and the app then starts the start
        // screen.
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(AppDriver.next(main).getFragmentManager().findFragmentById(R.id.container) instanceof StartFragment);
    }
}
