package nl.daldevio.android.lite.tasks;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import nl.daldevio.android.lite.AppDriver;
import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.communication.request.ApiRequests;
import nl.daldevio.android.lite.communication.request2.TaskRequest;
import nl.daldevio.android.lite.communication.response.suntimes.SuntimeEntry;
import nl.daldevio.android.lite.devices.action.LiteDeviceActionType;
import nl.daldevio.android.lite.messages.DayUtils;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.setup.fragment.SetupTasksFragment;
import nl.daldevio.android.lite.tasks.RepetitionSelectionPreference.DayOfWeek;
import nl.daldevio.android.lite.tasks.TimeSelectionPreference.TimerType;
import nl.daldevio.library.util.PasswordEncoder;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;
import standin.cloud.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15 the task list, J16 create, J17 edit and J18 delete a task, from the Tasks tab; then the rules of
 * the time and repeat days dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TasksTest {

    /**
     * Fixed when each test's instance is made. The headers, the days given to addTask and the
     * picked rows all go by these two.
     */
    private final DayOfWeek today = DayOfWeek.fromCalendarDay(DayUtils.getToday());
    private final DayOfWeek tomorrow = DayOfWeek.fromCalendarDay(DayUtils.getTomorrow());
    /**
     * The account is stored and the cloud is called with this encoded form, not the plain
     * password.
     */
    private final String password = PasswordEncoder.encode(CloudStandIn.PASSWORD);
    private Activity main;

    @Before
    public void cloud() throws Exception {
        // Runs before each test, so every addTask and openTasks below has a cloud to reach.
        AppDriver.startCloud();
    }

    /** A task of the test plug p1 at a clock time, on the given days, switching its devices d2 (Lamp) and d3 (Ceiling). */
    private void addTask(String time, String days, String... actions) throws Exception {
        // Each action is "device action [value]". For example, "d3 Range 40" gives
        // ",{deviceId:d3,action:{action:Range,value:40}}". A third word is the only way to add a
        // value.
        String list = "";
        for (String action : actions) {
            list += ",{deviceId:" + action.split(" ")[0] + ",action:{action:" + action.split(" ")[1] + (action.split(" ").length > 2 ? ",value:" + action.split(" ")[2] : "") + "}}";
        }
        // substring(1) drops the leading comma, so at least one action is needed. With none,
        // substring(1) throws. The days go into the array as they are: one name such as
        // today.name(), or several joined by commas.
        AppDriver.cloud(CloudStandIn.EMAIL, password, "/plugs/p1/tasks/", "{type:time,time:'" + time + "',daysOfWeek:[" + days + "],actions:[" + list.substring(1) + "]}");
    }

    /** Starts the app with the account and opens the Tasks tab, once it shows the sun times and the given number of tasks. */
    private void openTasks(String email, String password, final int tasks) {
        // Stored before launch, so the launched app starts with this account.
        AppDriver.storeAccount(email, password);
        main = AppDriver.launch();
        // The tab strip is clicked only once the list view exists. Tab 1 is Tasks.
        AppDriver.idleUntil(() -> main.findViewById(R.id.tasksList) != null);
        ((ViewGroup) main.findViewById(R.id.material_tabs)).getChildAt(1).performClick();
        // header() reads the sun times, so the wait covers them as well as the task count.
        AppDriver.idleUntil(() -> App.getInstance().getSuntimes() != null && App.getInstance().getTasks().size() == tasks);
    }

    private void openTasks(int tasks) {
        openTasks(CloudStandIn.EMAIL, password, tasks);
    }

    /** The task list that shows (each return to the tabs makes them anew). */
    private StickyListHeadersListView taskList() {
        return (StickyListHeadersListView) main.findViewById(R.id.tasksList);
    }

    /** The visible texts in a view, separated by spaces. */
    private static String texts(View view) {
        // A hidden view adds nothing, so buttons hidden outside delete mode leave no text.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        String texts = "";
        // Each child is added with a leading space, then the result is trimmed and runs of spaces
        // are collapsed: "07:05", "" and "Lamp" give "07:05 Lamp".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += " " + texts(((ViewGroup) view).getChildAt(i));
        }
        return texts.trim().replaceAll(" +", " ");
    }

    /** The task list as it shows, row by row: "# day sunrise sunset" for a day's header, a task's time and actions, the last row's text. */
    private List<String> shown() {
        // Lets the list's posted work run before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> rows = new ArrayList<>();
        // Only rows that are laid out count, so what this sees depends on the screen size set in
        // @Config.
        for (int i = 0; i < taskList().getListChildCount(); i++) {
            WrapperView row = (WrapperView) taskList().getListChildAt(i);
            // A row with a header adds two entries. An item with no visible text adds none.
            if (row.hasHeader()) rows.add("# " + texts(row.getHeader()));
            if (!texts(row.getItem()).isEmpty()) rows.add(texts(row.getItem()));
        }
        return rows;
    }

    private String header(DayOfWeek day, int postfix) {
        SuntimeEntry sun = App.getInstance().getSuntimes().getForDay(day);
        // A postfix of 0 adds no bracketed part. Sun times are cut to hours and minutes, so
        // "07:05:00" becomes "07:05".
        return "# " + day.getDisplayName().toUpperCase(Locale.getDefault()) + (postfix == 0 ? "" : " (" + main.getString(postfix) + ")")
                + " " + sun.getSunriseTime().substring(0, 5) + " " + sun.getSunsetTime().substring(0, 5);
    }

    /** Opens the floating tasks menu and clicks one of its buttons. */
    private void fab(int button) {
        ((FloatingActionMenu) main.findViewById(R.id.fab_menu_tasks)).open(false);
        AppDriver.idleUntil(() -> true);
        main.findViewById(button).performClick();
    }

    private void clickRow(int position) {
        // The row position also serves as the item id.
        taskList().getWrappedList().performItemClick(taskList().getListChildAt(position), position, position);
    }

    private static ListView preferences(Activity screen) {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    /** The position of the nth preference of the given type on a screen. */
    private static int position(Activity screen, Class<? extends Preference> type, int nth) {
        ListView list = preferences(screen);
        for (int i = 0; i < list.getCount(); i++) {
            // nth counts down only on a match, so nth 0 is the first preference of the type. Too
            // few matches throw an AssertionError.
            if (type.isInstance(list.getItemAtPosition(i)) && nth-- == 0) return i;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void click(Activity screen, Class<? extends Preference> type, int nth) {
        int i = position(screen, type, nth);
        // The position is used as a child index, which holds only while the list is scrolled to
        // its top. The same goes for editAction.
        preferences(screen).performItemClick(preferences(screen).getChildAt(i), i, i);
    }

    /** The summaries of the preferences of the given type. */
    private static List<String> summaries(Activity screen, Class<? extends Preference> type) {
        List<String> summaries = new ArrayList<>();
        ListView list = preferences(screen);
        for (int i = 0; i < list.getCount(); i++) {
            // A missing summary comes out as "null".
            if (type.isInstance(list.getItemAtPosition(i))) summaries.add(String.valueOf(((Preference) list.getItemAtPosition(i)).getSummary()));
        }
        return summaries;
    }

    private static void pick(int row) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The row is a position in the latest dialog's list. No view is passed.
        dialog.getListView().performItemClick(null, row, row);
        AppDriver.idleUntil(() -> true);
    }

    private static void done(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> true);
    }

    /** Opens the screen of the task's nth action from the action row's menu. */
    private static Activity editAction(Activity edit, int nth) {
        preferences(edit).getChildAt(position(edit, ActionPreference.class, nth)).findViewById(android.R.id.widget_frame).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.edit));
        return AppDriver.open(edit);
    }

    /** Saves the task screen and comes back to the list once it shows the given number of tasks. */
    private void save(Activity edit, final int tasks) {
        // A copy, since the app's list may change under it.
        final List<TaskHolder> before = new ArrayList<>(App.getInstance().getTasks());
        edit.findViewById(R.id.save).performClick();
        // The edit screen finishes itself on save, and back then resumes the tab.
        AppDriver.idleUntil(edit::isFinishing);
        AppDriver.back(edit);
        // For an edit, the count is already right before saving. So the wait is for the first task
        // to be an object not in the copy, which means the list was read anew.
        AppDriver.idleUntil(() -> App.getInstance().getTasks().size() == tasks && !before.contains(App.getInstance().getTasks().get(0)));
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the remove-task dialog is confirmed. Any other dialog fails here.
        assertEquals(dialog.getContext().getString(R.string.dialog_title_remove_task), shadowOf(dialog).getTitle().toString());
        done(dialog);
    }

    /** J15 */
    @Test
    public void todaysTasksShowUnderTodaysSunTimesWithTheirTimeAndActionsAndTheLastRowShowsTheWholeWeek() throws Exception {
        // "d3 Range 40" is a dimmer at 40, listed as "Dims to 40%".
        addTask("07:05:00", today.name(), "d2 On", "d3 Range 40");
        addTask("06:30:00", tomorrow.name(), "d2 Off");
        openTasks(2);

        // The first view shows today alone. Tomorrow's task shows only in the whole week.
        assertEquals(Arrays.asList(header(today, R.string.task_header_postfix_today), "07:05 Lamp Turns on Ceiling Dims to 40%",
                main.getString(R.string.tasks_show_weekly)), shown());

        // Row 1 is the show-weekly row, because today's header and task share row 0.
        clickRow(1);
        List<String> week = shown();
        assertEquals(Arrays.asList(header(today, R.string.task_header_postfix_today), "07:05 Lamp Turns on Ceiling Dims to 40%",
                header(tomorrow, R.string.task_header_postfix_tomorrow), "06:30 Lamp Turns off"), week.subList(0, 4));
        assertEquals(main.getString(R.string.tasks_show_today), week.get(week.size() - 1));
        // The other five days carry no suffix. (today + day - 1) % 7 + 1 keeps Calendar days in
        // 1..7: Saturday 7 plus 2 gives Monday 2. Only presence is checked, not order.
        for (int day = 2; day < 7; day++) {
            assertTrue(week.contains(header(DayOfWeek.fromCalendarDay((DayUtils.getToday() + day - 1) % 7 + 1), 0)));
        }
    }

    @Test
    public void withoutTasksItSaysHowToAddOne() {
        openTasks(0);
        TextView message = (TextView) main.findViewById(R.id.message);
        assertEquals(main.getString(R.string.tasks_empty_message), texts(message));
        // This message is not clickable, unlike the location-required message in the next test.
        assertFalse(message.hasOnClickListeners());
    }

    /** J15: the tab is told of tasks changed elsewhere by one receiver, however often the app pauses and resumes. */
    @Test
    public void theTabKeepsOneReceiverOfTaskUpdatesAcrossPauses() {
        openTasks(0);
        // A pause and a resume with nothing in between. A receiver added on each resume and never
        // removed would count two.
        AppDriver.pauseWhile(main, () -> { });
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().filter(receiver -> receiver.intentFilter.hasAction("TASKS_UPDATED")).count());
    }

    /** J15: the place is asked for, and saved from the location screen once the permission is granted, without a second Next. */
    @Test
    public void aNewPlugWithoutAPlaceOrDevicesAsksForThePlaceOpensTheNewTaskScreenAndSavesThePlaceOnceLocationIsAllowed() throws Exception {
        String password = AppDriver.signUp("new@example.com");
        // One plug with no place and no devices.
        AppDriver.cloud("new@example.com", password, "/plugs", "{macAddress:'AABBCCDDEEFF',name:'Garden'}");
        openTasks("new@example.com", password, 0);

        fab(R.id.fab_add_task);
        // The fab starts the task edit screen even without a place.
        assertTrue(AppDriver.next(main).getFragmentManager().findFragmentById(R.id.container) instanceof TaskEditFragment);
        TextView message = (TextView) main.findViewById(R.id.message);
        assertEquals(main.getString(R.string.tasks_location_required_message), texts(message));
        message.performClick();
        Activity location = AppDriver.open(main);
        Fragment screen = location.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(screen instanceof SetupTasksFragment);

        location.findViewById(R.id.nextButton).performClick();
        // The permission is granted, and its result handed to the fragment, while the screen is
        // paused.
        AppDriver.pauseWhile(location, () -> {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            screen.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        });
        // The location fix comes only after the grant.
        AppDriver.locate(53.22, 6.57);
        // The location screen finishes without another Next click.
        AppDriver.idleUntil(location::isFinishing);
        AppDriver.back(location);
        // The tab now shows the empty message instead of the location request.
        assertEquals(main.getString(R.string.tasks_empty_message), texts(main.findViewById(R.id.message)));
    }

    /** J16 */
    @Test
    public void aNewTaskAtAnOffsetBeforeSunsetOnTheDaysPickedWithADimmerAtAValueIsSavedAndListed() {
        openTasks(0);
        fab(R.id.fab_add_task);
        Activity edit = AppDriver.open(main);
        assertEquals(edit.getString(R.string.activity_title_add_task), ((Toolbar) edit.findViewById(R.id.toolbar)).getTitle());
        // Save is off on a new, empty task.
        assertFalse(edit.findViewById(R.id.save).isEnabled());

        click(edit, TimeSelectionPreference.class, 0);
        AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
        time.findViewById(R.id.onsunset).performClick();
        ((TimePicker) time.findViewById(R.id.timepicker)).setMinute(30);
        done(time);
        click(edit, RepetitionSelectionPreference.class, 0);
        // Row 0, never, clears any days first. Day rows start at 4 for Monday, so ISO day 1 gives
        // row 4 and day 7 gives row 10.
        pick(0);
        pick(3 + today.getIsoDay());
        done(ShadowAlertDialog.getLatestAlertDialog());
        click(edit, RepetitionSelectionPreference.class, 0); // opened again and cancelled, the days picked stay
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(edit, ActionPreference.class, 0);
        Activity action = AppDriver.open(edit);
        click(action, DevicePickerPreference.class, 0);
        // Row 1 is Ceiling, as the list row checked at the end shows.
        pick(1);
        click(action, DeviceActionPreference.class, 0);
        pick(0);
        SeekBar slider = (SeekBar) preferences(action).findViewWithTag("seekbar");
        slider.setProgress(70);
        // setProgress does not call onStopTrackingTouch, so it is called here as the end of a drag
        // would.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        action.findViewById(R.id.done).performClick();
        AppDriver.back(action);
        AppDriver.idleUntil(() -> true);
        assertEquals(Arrays.asList(edit.getString(R.string.time_before_sunset, "0:30")), summaries(edit, TimeSelectionPreference.class));
        assertEquals(Arrays.asList(edit.getString(R.string.repeat_every, TaskLabels.dayName(today.getCalendarDay(), true))), summaries(edit, RepetitionSelectionPreference.class));
        // The last action row is the empty one for adding another.
        assertEquals(Arrays.asList("Dims to 70%", edit.getString(R.string.pref_summary_action)), summaries(edit, ActionPreference.class));

        save(edit, 1);
        TaskData saved = App.getInstance().getTasks().get(0).getTask();
        assertEquals(TimerType.BeforeSunset, saved.getTime().getTimerType());
        assertEquals(30, saved.getTime().getMinute());
        assertEquals(Arrays.asList(today), saved.getDays());
        // Row 0 is today's header and row 1 the task.
        assertTrue(shown().get(1).endsWith(" Ceiling Dims to 70%"));
    }

    /** J17 */
    @Test
    public void aTaskOpensFilledInItsActionsAreEditedAndRemovedFromTheirMenuAndSaveSendsIt() throws Exception {
        addTask("07:05:00", today.name(), "d2 On", "d3 Range 40");
        openTasks(1);
        clickRow(0);
        Activity edit = AppDriver.open(main);
        assertEquals(edit.getString(R.string.activity_title_edit_task), ((Toolbar) edit.findViewById(R.id.toolbar)).getTitle());
        // The summary has no leading zero on the hour, unlike the list's "07:05".
        assertEquals(Arrays.asList("7:05"), summaries(edit, TimeSelectionPreference.class));
        assertEquals(Arrays.asList(edit.getString(R.string.repeat_every, TaskLabels.dayName(today.getCalendarDay(), true))), summaries(edit, RepetitionSelectionPreference.class));
        assertEquals(Arrays.asList("Turns on", "Dims to 40%", edit.getString(R.string.pref_summary_action)), summaries(edit, ActionPreference.class));

        // Kept, since the same list stays on the edit screen after the action screen closes.
        ListView list = preferences(edit);
        int lamp = position(edit, ActionPreference.class, 0);
        Activity action = editAction(edit, 0);
        assertEquals("Lamp", String.valueOf(((Preference) preferences(action).getItemAtPosition(0)).getSummary()));
        click(action, DeviceActionPreference.class, 0);
        // Row 1 of the action dialog gives "Turns off".
        pick(1);
        action.findViewById(R.id.done).performClick();
        AppDriver.back(action);
        AppDriver.idleUntil(() -> true);

        // lamp + 1 is the Ceiling action's row. The long click opens its menu, which deletes it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(lamp + 1), lamp + 1, lamp + 1);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        AppDriver.idleUntil(() -> true);
        assertEquals(Arrays.asList("Turns off", edit.getString(R.string.pref_summary_action)), summaries(edit, ActionPreference.class));

        save(edit, 1);
        assertEquals(Arrays.asList(header(today, R.string.task_header_postfix_today), "07:05 Lamp Turns off",
                main.getString(R.string.tasks_show_weekly)), shown());
    }

    @Test
    public void aCurtainsCloseActionIsDescribed() throws Exception {
        addTask("07:05:00", today.name(), "d5 Close");
        openTasks(1);
        assertEquals("07:05 Curtains " + main.getString(R.string.action_curtain_close), shown().get(1));
    }

    @Test
    public void aSavedDimmerActionReopensAsOnWithItsLevelAndSavingKeepsIt() throws Exception {
        // A saved dimmer at 60 reopens as On with the slider at 60, and is saved back as Range 60.
        addTask("07:05:00", today.name(), "d3 Range 60");
        openTasks(1);
        clickRow(0);
        Activity edit = AppDriver.open(main);
        Activity action = editAction(edit, 0);
        assertEquals(Arrays.asList(action.getString(R.string.action_on)), summaries(action, DeviceActionPreference.class));
        assertEquals(60, ((SeekBar) preferences(action).findViewWithTag("seekbar")).getProgress());
        action.findViewById(R.id.done).performClick();
        AppDriver.back(action);
        save(edit, 1);
        ActionBundle saved = App.getInstance().getTasks().get(0).getTask().getActions().get(0);
        assertEquals(LiteDeviceActionType.Range, saved.getAction().getType());
        assertEquals(Integer.valueOf(60), saved.getValue());
    }

    /** J18 */
    @Test
    public void aTaskIsDeletedFromTheListsDeleteModeAndAnotherFromItsEditScreensMenu() throws Exception {
        addTask("07:05:00", today.name(), "d2 On");
        addTask("08:00:00", today.name(), "d2 Off");
        openTasks(2);
        // Row 2 is show-weekly: today's header shares row 0 with 07:05, and 08:00 is row 1.
        clickRow(2);

        // Delete mode shows a remove button on each task.
        fab(R.id.fab_delete_task);
        AppDriver.idleUntil(() -> true);
        // Removes 07:05, the first row's task.
        taskList().getListChildAt(0).findViewById(R.id.removeButton).performClick();
        confirm();
        AppDriver.idleUntil(() -> App.getInstance().getTasks().size() == 1);
        List<String> week = shown();
        // The remove button's text is part of the row while delete mode lasts.
        assertEquals("08:00 Lamp Turns off " + main.getString(R.string.remove), week.get(1));
        // the week's last row has a header of no day, though the list had a day's row there before
        assertEquals(Arrays.asList("# ", main.getString(R.string.tasks_show_today)), week.subList(week.size() - 2, week.size()));
        // The fab, clicked again, leaves delete mode.
        fab(R.id.fab_delete_task);

        // Row 0 now holds the 08:00 task.
        clickRow(0);
        Activity edit = AppDriver.open(main);
        Toolbar toolbar = (Toolbar) edit.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.delete, 0);
        confirm();
        AppDriver.idleUntil(edit::isFinishing);
        AppDriver.back(edit);
        AppDriver.idleUntil(() -> App.getInstance().getTasks().isEmpty());
        assertEquals(main.getString(R.string.tasks_empty_message), texts(main.findViewById(R.id.message)));
    }

    /** J18: the edit screen is left before the delete's reply arrives. */
    @Test
    public void aTaskDeletedFromItsEditScreenIsGoneWhenTheScreenIsLeftBeforeTheReply() throws Exception {
        addTask("07:05:00", today.name(), "d2 On");
        openTasks(1);
        clickRow(0);
        Activity edit = AppDriver.open(main);
        List<Object> deleted = new ArrayList<>();
        // Records finished task requests, so the wait below ends only once the delete has been
        // answered.
        RequestQueue.RequestFinishedListener<Object> reply = request -> { if (request instanceof TaskRequest) deleted.add(request); };
        ApiRequests.requestQueue.getRequestQueue().addRequestFinishedListener(reply);
        ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.delete, 0);
        AppDriver.idleUntil(() -> true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the confirmed delete goes out; the screen is left before its reply is handled
        edit.finish();
        AppDriver.back(edit);
        AppDriver.idleUntil(() -> !deleted.isEmpty());
        // The queue is static and outlives this test, so the listener is taken off.
        ApiRequests.requestQueue.getRequestQueue().removeRequestFinishedListener(reply);
        // Reads the plug's tasks with no body. An empty list shows the delete reached the cloud.
        assertEquals("[]", AppDriver.cloud(CloudStandIn.EMAIL, password, "/plugs/p1/tasks/", null));
    }

    /** Sets the open time dialog to a kind of time (ontime, onsunrise, onsunset), an offset kind (0 before, 1 at, 2 after; -1 as it follows) and a time, and closes it. */
    private static void setTime(TimeSelectionPreference preference, int kind, int offset, int hour, int minute) {
        preference.onClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(kind).performClick();
        TimePicker time = (TimePicker) dialog.findViewById(R.id.timepicker);
        time.setHour(hour);
        time.setMinute(minute);
        // With -1, the offset picker is not touched.
        if (offset >= 0) ((NumberPicker) dialog.findViewById(R.id.offsetTypePicker)).setValue(offset);
        done(dialog);
    }

    @Test
    public void theTimeDialogGivesAClockTimeOrAnOffsetBeforeAtOrAfterTheSunEventAndOpensOnTheOneSet() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        TimeSelectionPreference preference = new TimeSelectionPreference(screen);
        final List<Object> chosen = new ArrayList<>();
        // add returns true, so every change is accepted and recorded as text.
        preference.setOnPreferenceChangeListener((changed, selection) -> chosen.add(selection.toString()));

        setTime(preference, R.id.ontime, -1, 6, 45);
        assertEquals("6:45", preference.getSummary());
        // An offset of 0:00 after sunrise shows as at sunrise.
        setTime(preference, R.id.onsunrise, 2, 0, 0);
        assertEquals(screen.getString(R.string.on_sunrise), preference.getSummary());
        setTime(preference, R.id.onsunset, -1, 1, 15);
        assertEquals(screen.getString(R.string.time_before_sunset, "1:15"), preference.getSummary());
        setTime(preference, R.id.onsunrise, 2, 1, 15);
        assertEquals(screen.getString(R.string.time_after_sunrise, "1:15"), preference.getSummary());
        // The fourth change.
        assertEquals(new TimeSelectionPreference.TimeSelection(TimerType.AfterSunrise, 1, 15).toString(), chosen.get(3));

        preference.onClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.onsunrise)).isChecked());
        assertEquals(2, ((NumberPicker) dialog.findViewById(R.id.offsetTypePicker)).getValue());
        // The 1:15 offset reopens as 1 × 60 + 15 = 75 minutes.
        assertEquals(75, ((TimePicker) dialog.findViewById(R.id.timepicker)).getHour() * 60 + ((TimePicker) dialog.findViewById(R.id.timepicker)).getMinute());

        // a timer of sun times alone, not set yet, gives a sun time as the dialog opens
        TimeSelectionPreference solar = new TimeSelectionPreference(screen);
        solar.setParentType(TimeSelectionPreference.TimerParentType.Solar);
        solar.onClick();
        // Closed with nothing changed.
        done(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(screen.getString(R.string.on_sunrise), solar.getSummary());
    }

    /** Which rows of the repeat days dialog are checked: never, weekdays, weekend, every day, then Monday to Sunday. */
    private static String checked(ListView rows) {
        String checked = "";
        // A space follows the four group rows: "0010 0000011" is weekend, with Saturday and Sunday
        // checked.
        for (int i = 0; i < rows.getCount(); i++) checked += (i == 4 ? " " : "") + (rows.isItemChecked(i) ? 1 : 0);
        return checked;
    }

    @Test
    public void theRepeatDaysDialogKeepsItsGroupsInStepWithTheDays() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        RepetitionSelectionPreference preference = new RepetitionSelectionPreference(screen);
        preference.setEntries(R.array.timer_interval);
        preference.setEntryValues(R.array.timer_interval_values);
        // With no days, only never is checked.
        preference.setSelectedDays(new ArrayList<DayOfWeek>());
        AlertDialog.Builder builder = new AlertDialog.Builder(screen);
        // The preference fills a builder made here, so the dialog's list can be read.
        preference.onPrepareDialogBuilder(builder);
        ListView rows = builder.show().getListView();
        AppDriver.idleUntil(() -> true);
        assertEquals("1000 0000000", checked(rows));

        rows.performItemClick(null, 2, 2);
        assertEquals("0010 0000011", checked(rows));
        assertEquals(screen.getString(R.string.repeat_during_weekends), preference.getSummary());
        // Weekdays with the weekend already on checks all seven days, so every day is checked as
        // well.
        rows.performItemClick(null, 1, 1);
        assertEquals("0111 1111111", checked(rows));
        // Row 8 is Friday. Unchecking it clears weekdays and every day but keeps weekend.
        rows.performItemClick(null, 8, 8);
        assertEquals("0010 1111011", checked(rows));
        assertEquals(Arrays.asList(DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY, DayOfWeek.SATURDAY, DayOfWeek.SUNDAY), preference.getSelectedDays());
        // Friday checked again restores all groups.
        rows.performItemClick(null, 8, 8);
        assertEquals("0111 1111111", checked(rows));
        // Never clears the days and every group.
        rows.performItemClick(null, 0, 0);
        assertEquals("1000 0000000", checked(rows));
    }
}
