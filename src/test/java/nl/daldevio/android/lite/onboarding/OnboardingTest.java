package nl.daldevio.android.lite.onboarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.daldevio.nl.hwvolley.cloud.CloudConfig;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import nl.daldevio.android.lite.AppDriver;
import nl.daldevio.android.lite.activity.MainActivity;
import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.application.ApplicationSettings;
import nl.daldevio.android.lite.application.UserMode;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.settings.SettingsFragment;
import nl.daldevio.android.lite.walkthrough.WalkthroughActivity;
import nl.daldevio.library.util.PasswordEncoder;
import standin.cloud.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3 log in, J4 sign up, J5 password recovery and J6 demo mode, from the start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Application-wide settings, read after each flow to see what the app stored for the account.
     */
    private final ApplicationSettings settings = App.getInstance().getSettings();
    /**
     * The start screen activity, set before each test and used by every helper that opens a form.
     */
    private Activity start;

    @Before
    public void startScreen() throws Exception {
        AppDriver.startCloud();
        // An empty session token makes the app begin logged out.
        CloudConfig.setSessionToken("");
        // Saving the walkthrough flag lets the launch skip the walkthrough; assertLeftTheDemo
        // shows that clearing this flag brings the walkthrough back.
        settings.setSeenWalkthrough(true);
        settings.save();
        // The launched activity forwards to the start screen, so the test keeps the activity it
        // starts rather than the launched one.
        start = AppDriver.next(AppDriver.launch());
    }

    /**
     * Clicks a start screen button and returns the activity that click started.
     */
    private Activity open(int button) {
        start.findViewById(button).performClick();
        return AppDriver.next(start);
    }

    /**
     * setText goes through the field's text watchers, which is how the login button's enabled
     * state follows what is typed.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Clicks, then waits for the dialog that follows the progress dialog. */
    private static AlertDialog clickAndAwaitDialog(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // Right after the click, the latest dialog is the progress dialog; the wait ends once a
        // different dialog has replaced it.
        final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static boolean showsTheTabs(Activity main) {
        // The staggered grid exists only after the tabs are inflated, so a null lookup means they
        // are not shown yet.
        return main.findViewById(R.id.staggered_grid) != null;
    }

    /** J3 */
    @Test
    public void logInStoresTheAccountAndOpensTheTabs() {
        final Activity login = open(R.id.login);
        type(login, R.id.email, CloudStandIn.EMAIL);
        type(login, R.id.password, CloudStandIn.PASSWORD);
        login.findViewById(R.id.login).performClick();
        // The settings below are checked only after the login screen starts its next activity,
        // which shows the reply has been handled.
        AppDriver.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertTrue(settings.hasCloudCredentials());
        assertEquals(CloudStandIn.EMAIL, settings.getCloudUsername());
        // Only an encoded password is stored, so the expected value is PasswordEncoder.encode of
        // the typed one.
        assertEquals(PasswordEncoder.encode(CloudStandIn.PASSWORD), settings.getCloudPassword());
        final Activity main = AppDriver.next(login);
        AppDriver.idleUntil(() -> showsTheTabs(main));
        // After login, the test expects the device the app selects to be named Living room.
        assertEquals("Living room", App.getInstance().getSelectedDevice().getName());
    }

    @Test
    public void theLogInFormRefusesABadEmailOrAnEmptyPasswordAndTheCloudAWrongPassword() {
        Activity login = open(R.id.login);
        EditText password = (EditText) login.findViewById(R.id.password);
        type(login, R.id.email, "not an e-mail");
        type(login, R.id.password, CloudStandIn.PASSWORD);
        // With a bad email, the login button stays disabled. The keyboard's done action on the
        // password field still runs the checks and shows the rules toast.
        assertFalse(login.findViewById(R.id.login).isEnabled());
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(login.getString(R.string.login_email_rules), ShadowToast.getTextOfLatestToast());

        type(login, R.id.email, CloudStandIn.EMAIL);
        type(login, R.id.password, "");
        assertFalse(login.findViewById(R.id.login).isEnabled());
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(login.getString(R.string.login_password_rules), ShadowToast.getTextOfLatestToast());

        // A well-formed but wrong password passes the form checks, reaches the cloud and comes
        // back as the authentication-failed dialog.
        type(login, R.id.password, "wrong");
        assertEquals(login.getString(R.string.errormessage_cloud_authenticationfailed), message(clickAndAwaitDialog(login, R.id.login)));
        // A refused login stores no username and starts no activity.
        assertNull(settings.getCloudUsername());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /** J4 */
    @Test
    public void signUpWithNameEmailAndNewsletterLogsInWithThePasswordTheCloudGives() {
        final Activity signup = open(R.id.signup);
        // No password is typed: sign up works with the password the cloud hands back.
        type(signup, R.id.name, "Ann");
        type(signup, R.id.email, "ann@example.com");
        ((CheckBox) signup.findViewById(R.id.newsLetterSubscribe)).setChecked(true);
        signup.findViewById(R.id.signup).performClick();
        AppDriver.idleUntil(() -> shadowOf(signup).peekNextStartedActivity() != null);

        assertEquals("ann@example.com", settings.getCloudUsername());
        assertTrue(settings.hasCloudCredentials());
        // A non-empty session token shows the sign up also opened a cloud session.
        assertFalse(CloudConfig.getSessionToken().isEmpty());
        assertTrue(AppDriver.next(signup) instanceof MainActivity);
    }

    @Test
    public void signUpRefusesAMissingNameOrBadEmailAndAnEmailAlreadyInUseGetsItsOwnMessage() {
        Activity signup = open(R.id.signup);
        // The first click has an email but no name, so the name check fires first.
        type(signup, R.id.email, "ann@example.com");
        signup.findViewById(R.id.signup).performClick();
        assertEquals(signup.getString(R.string.reg_name_error), ShadowToast.getTextOfLatestToast());
        type(signup, R.id.name, "Ann");
        type(signup, R.id.email, "ann@");
        signup.findViewById(R.id.signup).performClick();
        assertEquals(signup.getString(R.string.reg_email_error), ShadowToast.getTextOfLatestToast());

        type(signup, R.id.email, CloudStandIn.EMAIL);
        assertEquals(signup.getString(R.string.errormessage_cloud_email_already_in_use), message(clickAndAwaitDialog(signup, R.id.signup)));
        assertNull(settings.getCloudUsername());
    }

    /** Opens a form from the start screen, fills two fields, sends it and leaves the screen before the reply. */
    private Activity sendAndLeave(int form, int first, String firstText, int second, String secondText) {
        start.findViewById(form).performClick();
        // AppDriver.open is used here in place of open(form), so the form can be filled and sent
        // before any reply is handled.
        Activity screen = AppDriver.open(start);
        type(screen, first, firstText);
        type(screen, second, secondText);
        screen.findViewById(form).performClick();
        // Finishing the screen and going back right after sending makes the cloud reply arrive
        // after the screen is gone.
        screen.finish();
        AppDriver.back(screen);
        return screen;
    }

    @Test
    public void theAccountIsKeptWhenTheUserLeavesSignUpOrLogInBeforeTheReply() {
        Activity signup = sendAndLeave(R.id.signup, R.id.name, "Ann", R.id.email, "ann@example.com");
        // The account is still stored once the late reply lands, and the finished screen starts
        // nothing.
        AppDriver.idleUntil(() -> "ann@example.com".equals(settings.getCloudUsername()));
        assertNull(shadowOf(signup).peekNextStartedActivity());

        Activity login = sendAndLeave(R.id.login, R.id.email, CloudStandIn.EMAIL, R.id.password, CloudStandIn.PASSWORD);
        AppDriver.idleUntil(() -> CloudStandIn.EMAIL.equals(settings.getCloudUsername()));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void anEmailInUseThatComesBackAfterTheUserLeftSignUpIsLeftUnsaid() {
        AtomicBoolean replied = new AtomicBoolean();
        // The flag turns true when any request on the cloud queue finishes, giving the test a
        // point to wait for the refused sign up's reply.
        CloudConfig.getQueue().getRequestQueue().addRequestFinishedListener(request -> replied.set(true));
        sendAndLeave(R.id.signup, R.id.name, "Ann", R.id.email, CloudStandIn.EMAIL);
        AppDriver.idleUntil(replied::get);
        // A refused sign up that replies after the screen was left stores no username.
        assertNull(settings.getCloudUsername());
    }

    @Test
    public void backOnTheStartScreenOpensTheAppAnewOnce() {
        View screen = start.getFragmentManager().findFragmentById(R.id.container).getView();
        // Back is sent as a down and then an up event straight to the start fragment's view.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The first getNextStartedActivity consumes the MainActivity intent; the null second read
        // proves only one was started.
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    /** J5 */
    @Test
    public void passwordRecoveryAsksForTheEmailFirstThenSendsIt() {
        Activity login = open(R.id.login);
        login.findViewById(R.id.forgotPassword).performClick();
        // Recovery without an email shows the missing-email dialog at once, with no progress
        // dialog in between.
        assertEquals(login.getString(R.string.login_dialog_recover_missing_email), message(ShadowAlertDialog.getLatestAlertDialog()));

        type(login, R.id.email, CloudStandIn.EMAIL);
        assertEquals(login.getString(R.string.login_dialog_recover_done_message), message(clickAndAwaitDialog(login, R.id.forgotPassword)));
    }

    private Activity startTheDemo() {
        start.findViewById(R.id.demo).performClick();
        // Choosing the demo finishes the start screen and opens the main screen, which shows the
        // demo dialog.
        assertTrue(start.isFinishing());
        final Activity main = AppDriver.next(start);
        AlertDialog demo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.demo_dialog_title), shadowOf(demo).getTitle().toString());
        AppDriver.idleUntil(() -> showsTheTabs(main));
        assertEquals(UserMode.Demo, App.getInstance().getUserMode());
        assertEquals("Demo", App.getInstance().getSelectedDevice().getName());
        // The positive button dismisses the demo dialog once the tabs, demo mode and the Demo
        // device are confirmed.
        demo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return main;
    }

    private static void assertLeftTheDemo(Activity main) {
        // Leaving the demo finishes the main screen, returns to normal mode and drops the device
        // list.
        AppDriver.idleUntil(main::isFinishing);
        assertEquals(UserMode.Normal, App.getInstance().getUserMode());
        assertNull(App.getInstance().getDevices());
        // LogoutHelper clears every setting, the walkthrough flag too: the app begins anew
        assertTrue(AppDriver.next(AppDriver.next(main)) instanceof WalkthroughActivity);
    }

    /** J6 */
    @Test
    public void theDemoRunsOnADemoSessionAndBackOnTheFirstTabLeavesIt() {
        Activity main = startTheDemo();
        main.onBackPressed();
        // Back on the first tab asks for confirmation; the positive button confirms leaving.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertLeftTheDemo(main);
    }

    @Test
    public void theSettingsDemoEntryLeavesTheDemo() {
        Activity main = startTheDemo();
        ((ViewGroup) main.findViewById(R.id.material_tabs)).getChildAt(3).performClick();
        AppDriver.idleUntil(() -> true);
        // The settings fragment is found among all attached fragments, then its list is scanned
        // for the preference keyed demo.
        for (Fragment tab : main.getFragmentManager().getFragments()) {
            if (tab instanceof SettingsFragment) {
                ListView list = (ListView) tab.getView().findViewById(android.R.id.list);
                for (int i = 0; i < list.getCount(); i++) {
                    if ("demo".equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                        // A null view is passed and the position doubles as the item id, which is
                        // enough to trigger the preference's click handling.
                        list.performItemClick(null, i, i);
                    }
                }
            }
        }
        assertLeftTheDemo(main);
    }
}
