/*
 * Exercises the Devices tab from a real launch with the stored test account: the grid of device
 * rows and their controls, sending actions, sort and delete modes, the add-device wizard and
 * editing a device. Each test reaches the tab through showDevices and acts with synthetic touches
 * or clicks. It then checks both the screen and what CloudStandIn holds for plug p1 and for each
 * device code. Helpers find a row by its title, read the row's Device from its tag, and compare
 * CloudStandIn's state for that code with the expected action or value. Waits go through
 * AppDriver.idleUntil, while real sleeps cover the app's own time limits between taps.
 */
package nl.daldevio.android.lite.devices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.daldevio.android.lite.AppDriver;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.icons.IconMapper;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.library.util.PasswordEncoder;
import standin.cloud.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Devices tab (J9-J14), from the app's start with the stored test account against the cloud
 * stand-in ("Living room": Lamp, Ceiling, Reading light, Curtains, Radiator; one per family).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DevicesTabTest {

    /**
     * Every control a row can have; assertControls expects exactly the ones passed to be on screen
     * and all the rest hidden.
     */
    private static final int[] CONTROLS = {R.id.onButton, R.id.offButton, R.id.upButton, R.id.downButton, R.id.leftButton,
            R.id.rightButton, R.id.openButton, R.id.closeButton, R.id.favouriteButton, R.id.stopButton, R.id.dayButton,
            R.id.nightButton, R.id.seekbar};

    private Activity main;

    @Before
    public void storedAccount() throws Exception {
        // Each test starts the cloud and stores the test account, so the launch logs in and opens
        // on the tabs.
        AppDriver.startCloud();
        AppDriver.storeTestAccount();
    }

    /** J9: the plug's devices, each with the controls of its family, its icon or its own picture. */
    @Test
    public void j9ShowsThePlugsDevicesWithTheirFamilysControls() throws Exception {
        // The devices run d2 to d6 in the order Lamp, Ceiling, Reading light, Curtains, Radiator,
        // so d4 is Reading light; its picture is set before launch.
        CloudStandIn.setPicture("p1", "d4", jpeg());
        showDevices();

        // The plug is online, so the warning stays gone.
        assertEquals(View.GONE, main.findViewById(R.id.warningView).getVisibility());
        assertEquals(5, ((AbsListView) main.findViewById(R.id.staggered_grid)).getChildCount());
        assertControls("Lamp", R.id.onButton, R.id.offButton);
        assertControls("Ceiling", R.id.onButton, R.id.offButton, R.id.seekbar);
        assertControls("Reading light", R.id.onButton, R.id.offButton, R.id.seekbar);
        assertControls("Curtains", R.id.upButton, R.id.downButton, R.id.leftButton, R.id.rightButton,
                R.id.openButton, R.id.closeButton, R.id.favouriteButton, R.id.stopButton);
        assertControls("Radiator", R.id.dayButton, R.id.nightButton, R.id.seekbar);
        // Lamp has no picture of its own and shows the ic_lamp drawable in its image view.
        assertEquals(R.drawable.ic_lamp, shadowOf(((ImageView) row("Lamp").findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        NetworkImageView own = (NetworkImageView) row("Reading light").findViewById(R.id.imageCustom);
        // The own picture is loaded over the network, so the test waits for the drawable instead
        // of checking at once.
        AppDriver.idleUntil(() -> own.getDrawable() != null);
    }

    /** J9: rows of unlike heights, in two columns (8 devices): none covers another. */
    @Test
    public void j9RowsNeverCoverEachOther() throws Exception {
        for (String device : new String[]{"Garage door:SWITCH", "Porch:SWITCH", "Porch bulb:BULB"}) {
            // Adds three devices through the cloud's API with the test credentials, giving eight
            // rows; splitting on the colon gives the name and the type name.
            AppDriver.cloud(CloudStandIn.EMAIL, PasswordEncoder.encode(CloudStandIn.PASSWORD), "/plugs/p1/devices",
                    "{name:'" + device.split(":")[0] + "',code:'00ABCD',iconUrl:'icons/15',typeName:'" + device.split(":")[1] + "'}");
        }
        showDevices();
        AbsListView grid = (AbsListView) main.findViewById(R.id.staggered_grid);
        // Each pair of rows is checked once, j before i, by its layout bounds within the grid.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View a = grid.getChildAt(i);
            for (int j = 0; j < i; j++) {
                View b = grid.getChildAt(j);
                assertFalse(title(a) + " covers " + title(b), Rect.intersects(rect(a), rect(b)));
            }
        }
    }

    /** J9: a plug that is off line shows its warning above its devices. */
    @Test
    public void j9AnOfflinePlugShowsItsWarning() throws Exception {
        // Marked offline before launch, so the first plug fetch already reports it.
        CloudStandIn.setOnline("p1", false);
        showDevices();
        assertEquals(View.VISIBLE, main.findViewById(R.id.warningView).getVisibility());
    }

    /** J10: each control sends its action; the device then holds it (sliders: the value let go at). */
    @Test
    public void j10EachControlSendsItsAction() throws Exception {
        showDevices();
        // send waits until the cloud holds each action and then a second more, because a second
        // touch on one device within a second is dropped.
        send("Lamp", R.id.onButton, "On");
        send("Lamp", R.id.offButton, "Off");
        int[] curtain = {R.id.upButton, R.id.downButton, R.id.leftButton, R.id.rightButton, R.id.openButton, R.id.closeButton, R.id.favouriteButton, R.id.stopButton};
        String[] actions = {"Up", "Down", "Left", "Right", "Open", "Close", "Favorite", "Stop"};
        for (int i = 0; i < curtain.length; i++) {
            send("Curtains", curtain[i], actions[i]);
        }
        send("Radiator", R.id.dayButton, "DayMode");
        send("Radiator", R.id.nightButton, "NightMode");

        // Fractions of each slider's track; the cloud writes the value let go at as a string, so
        // the checks compare strings.
        slide(row("Ceiling"), 0.4f);
        slide(row("Reading light"), 0.7f);
        slide(row("Radiator"), 0.5f);
        AppDriver.idleUntil(() -> "40".equals(value(row("Ceiling"))) && "70".equals(value(row("Reading light")))
                && "17.5".equals(value(row("Radiator"))));
    }

    /** J11: a device dragged to another place in sort mode stays there; leaving sort mode saves the order. */
    @Test
    public void j11SortModeSavesTheNewOrder() throws Exception {
        showDevices();
        // Sort mode swaps the row grid for dynamic_grid, which takes the drag gestures.
        fab(R.id.fab_sort);
        GridView grid = (GridView) main.findViewById(R.id.dynamic_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Drags Lamp, d2 and the first row, onto the third place, so the order expected after
        // saving is d3, d4, d2, d5, d6.
        View lamp = grid.getChildAt(0), target = grid.getChildAt(2);
        touch(grid, MotionEvent.ACTION_DOWN, lamp.getLeft() + lamp.getWidth() / 2f, lamp.getTop() + lamp.getHeight() / 2f);
        touch(grid, MotionEvent.ACTION_MOVE, target.getLeft() + target.getWidth() / 2f, target.getTop() + target.getHeight() / 2f);
        touch(grid, MotionEvent.ACTION_UP, target.getLeft() + target.getWidth() / 2f, target.getTop() + target.getHeight() / 2f);
        Thread.sleep(250); // the menu takes one tap per 200 ms
        // Tapping sort again leaves sort mode, which sends the new order to the cloud.
        fab(R.id.fab_sort);

        AppDriver.idleUntil(() -> ids().equals("[d3, d4, d2, d5, d6]"));
        // The normal grid is back, and Ceiling (d3) now leads.
        assertEquals(View.VISIBLE, main.findViewById(R.id.staggered_grid_wrap).getVisibility());
        assertEquals("Ceiling", title(((AbsListView) main.findViewById(R.id.staggered_grid)).getChildAt(0)));
    }

    /** J12: a removal confirmed in delete mode takes the device out of the cloud and the grid; the tasks are fetched again. */
    @Test
    public void j12DeleteModeRemovesTheDevice() throws Exception {
        showDevices();
        // Delete mode shows a remove button on each row of dynamic_grid.
        fab(R.id.fab_delete);
        GridView grid = (GridView) main.findViewById(R.id.dynamic_grid);
        View remove = grid.getChildAt(0).findViewById(R.id.removeButton);
        assertTrue(remove.isShown());
        remove.performClick();
        // Confirms the removal in the dialog that the remove button opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits both for d2 to leave the cloud's list and for the app's TASKS_UPDATED broadcast,
        // which follows the new fetch of the tasks.
        AppDriver.idleUntil(() -> ids().equals("[d3, d4, d5, d6]") && shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents().stream().anyMatch(intent -> "TASKS_UPDATED".equals(intent.getAction())));
        assertEquals(4, grid.getChildCount());
        assertEquals("Ceiling", title(grid.getChildAt(0)));
    }

    /** J12: the row that a removed device without a picture leaves to the next device shows that one's own picture. */
    @Test
    public void j12ARowLeftByARemovedDeviceShowsTheNextOnesPicture() throws Exception {
        // Adds Porch and then Shed with no icon; shed keeps the id of the last one made, Shed's.
        String shed = null;
        for (String name : new String[]{"Porch", "Shed"}) {
            shed = new JSONObject(AppDriver.cloud(CloudStandIn.EMAIL, PasswordEncoder.encode(CloudStandIn.PASSWORD), "/plugs/p1/devices",
                    "{name:'" + name + "',code:'00ABCD',iconUrl:'',typeName:'SWITCH'}")).getString("id");
        }
        // Only Shed gets a picture; Porch, at index 5 after the first five, has none.
        CloudStandIn.setPicture("p1", shed, jpeg());
        showDevices();
        fab(R.id.fab_delete);
        GridView grid = (GridView) main.findViewById(R.id.dynamic_grid);
        // Removes Porch, the sixth row, so Shed moves into the row view Porch used.
        grid.getChildAt(5).findViewById(R.id.removeButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppDriver.idleUntil(() -> grid.getChildCount() == 6);
        assertEquals("Shed", title(grid.getChildAt(5)));
        // The reused view must show Shed's own picture.
        assertTrue(grid.getChildAt(5).findViewById(R.id.imageCustom).isShown());
    }

    /**
     * J13: family, type, code (paired, instructions read, tried with a button and the slider),
     * name and own picture; the new device is in the cloud and the list.
     */
    @Test
    public void j13AddsADeviceThroughTheWizard() throws Exception {
        showDevices();
        fab(R.id.fab_add);
        // The add button leads to the edit screen, and from it to the family step.
        Activity edit = AppDriver.open(main);
        Activity step = AppDriver.open(edit);
        assertEquals(step.getString(R.string.add_dvc_sub_header_a), ((TextView) step.findViewById(R.id.subHeader)).getText().toString());
        // After each pick the test goes back and follows the next step the wizard opens, here the
        // type step.
        tap(step, step.getString(R.string.dvc_fmly_dimmers));
        step = AppDriver.open(AppDriver.back(step));
        tap(step, "Dimmer");

        Activity code = AppDriver.open(AppDriver.back(step));
        code.findViewById(R.id.generateCodeButton).performClick();
        // next is only enabled once the generated code's pairing has come back.
        AppDriver.idleUntil(() -> code.findViewById(R.id.nextButton).isEnabled());
        code.findViewById(R.id.readInstructions).performClick();
        AlertDialog instructions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Dimmer", shadowOf(instructions).getTitle().toString());
        instructions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View preview = code.findViewById(R.id.row_device);
        // The preview row works for the newly paired code: its On and its slider reach the cloud
        // under that code.
        press(preview.findViewById(R.id.onButton));
        AppDriver.idleUntil(() -> "On".equals(action(preview)));
        slide(preview, 0.3f);
        AppDriver.idleUntil(() -> "30".equals(value(preview)));
        code.findViewById(R.id.nextButton).performClick();

        // The name step, then the icon step.
        step = AppDriver.open(AppDriver.back(code));
        ((EditText) step.findViewById(R.id.name)).setText("Hall");
        step.findViewById(R.id.nextButton).performClick();
        Activity icon = AppDriver.open(AppDriver.back(step));
        icon.findViewById(R.id.pictureButton).performClick();
        // The picture button asks for content; the test answers with a JPEG file from the cache
        // dir as the picked result.
        Intent picker = shadowOf(icon).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File own = new File(icon.getCacheDir(), "own.jpg");
        Files.write(own.toPath(), jpeg());
        shadowOf(icon).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(own)));
        // Choosing the picture finishes the icon step and then the edit screen, which saves the
        // device.
        AppDriver.idleUntil(icon::isFinishing);
        edit = AppDriver.back(icon);
        assertTrue(edit.isFinishing());

        main = AppDriver.back(edit);
        AppDriver.idleUntil(() -> main.findViewById(R.id.staggered_grid) != null
                && ((AbsListView) main.findViewById(R.id.staggered_grid)).getChildCount() == 6);
        // The new device is sixth in the cloud's list, with the code paired in the wizard and
        // iconUrl custom for an own picture.
        JSONObject added = CloudStandIn.devices("p1").getJSONObject(5);
        assertEquals("Hall", added.getString("name"));
        assertEquals(code(preview), added.getString("code"));
        assertEquals("custom", added.getString("iconUrl"));
        NetworkImageView shown = (NetworkImageView) row("Hall").findViewById(R.id.imageCustom);
        AppDriver.idleUntil(() -> shown.getDrawable() != null);
    }

    /** J14: from the row's image: a new name, icon and code, saved; the list shows them. */
    @Test
    public void j14EditsADeviceFromItsRow() throws Exception {
        showDevices();
        // The code before editing, to prove later that pairing replaced it.
        String before = code(row("Lamp"));
        // Touching the row's image opens that device's edit screen.
        press(row("Lamp").findViewById(R.id.image));
        Activity edit = AppDriver.open(main);

        edit.findViewById(R.id.nameLayout).performClick();
        Activity step = AppDriver.open(edit);
        ((EditText) step.findViewById(R.id.name)).setText("Desk lamp");
        step.findViewById(R.id.nextButton).performClick();
        edit = AppDriver.back(step);
        edit.findViewById(R.id.iconLayout).performClick();
        step = AppDriver.open(edit);
        GridView icons = (GridView) step.findViewById(R.id.iconGrid);
        // Idles so the icon grid lays out its children before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        icons.performItemClick(icons.getChildAt(1), 1, icons.getItemIdAtPosition(1));
        // The second icon's name from IconMapper is what the cloud should afterwards hold as
        // iconUrl.
        String icon = IconMapper.getIconName((Integer) icons.getItemAtPosition(1));
        edit = AppDriver.back(step);
        edit.findViewById(R.id.pairLayout).performClick();
        Activity code = AppDriver.open(edit);
        code.findViewById(R.id.generateCodeButton).performClick();
        // Waits until the code row shows a code other than the one before.
        AppDriver.idleUntil(() -> !before.equals(code(code.findViewById(R.id.row_device))));
        code.findViewById(R.id.nextButton).performClick();
        edit = AppDriver.back(code);
        assertEquals("Desk lamp", ((TextView) edit.findViewById(R.id.name)).getText().toString());
        edit.findViewById(R.id.nextButton).performClick();
        Activity saving = edit;
        AppDriver.idleUntil(saving::isFinishing);
        assertEquals("Switch Desk lamp has been saved", ShadowToast.getTextOfLatestToast());

        main = AppDriver.back(edit);
        // After saving, the list still has five rows, and Lamp's entry, first in the cloud, holds
        // the new name, icon and code.
        AppDriver.idleUntil(() -> ((AbsListView) main.findViewById(R.id.staggered_grid)).getChildCount() == 5);
        JSONObject saved = CloudStandIn.devices("p1").getJSONObject(0);
        assertEquals("Desk lamp", saved.getString("name"));
        assertEquals(icon, saved.getString("iconUrl"));
        assertNotEquals(before, saved.getString("code"));
        assertEquals(saved.getString("code"), code(row("Desk lamp")));
    }

    /** J14: backing out of a field's editor, time after time, leaves the edit screen open. */
    @Test
    public void j14BackingOutOfTheEditorsKeepsTheEditScreen() {
        showDevices();
        press(row("Lamp").findViewById(R.id.image));
        Activity edit = AppDriver.open(main);
        // Six rounds of opening the name editor and backing out; the edit screen must stay open
        // through all of them.
        for (int i = 0; i < 6; i++) {
            edit.findViewById(R.id.nameLayout).performClick();
            Activity name = AppDriver.open(edit);
            name.onBackPressed();
            edit = AppDriver.back(name);
        }
        assertFalse(edit.isFinishing());
    }

    /** J11, J12, J18: the menus' sort and delete buttons say what they are, and their art shows on them. */
    @Test
    public void sortAndDeleteButtonsShowWhatTheyAre() {
        showDevices();
        for (int id : new int[]{R.id.fab_sort, R.id.fab_delete, R.id.fab_delete_task}) {
            FloatingActionButton button = (FloatingActionButton) main.findViewById(id);
            // Draws each button into a bitmap. The pixel at its centre must differ in luminance by
            // more than 0.1 from one 15 pixels to the right, which shows art is drawn on the
            // button.
            Bitmap face = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
            button.draw(new Canvas(face));
            int art = face.getPixel(face.getWidth() / 2, face.getHeight() / 2), around = face.getPixel(face.getWidth() / 2 + 15, face.getHeight() / 2);
            assertNotNull(button.getLabelText());
            assertTrue(Math.abs(Color.luminance(art) - Color.luminance(around)) > 0.1f);
        }
    }

    /** A second touch on a device within a second is dropped; one on another device, or on Stop, is not. */
    @Test
    public void aSecondTouchOnADeviceWithinASecondIsDropped() throws Exception {
        showDevices();
        press(row("Lamp").findViewById(R.id.onButton));
        // Off on Lamp comes within a second of On and is dropped, so Lamp must end with On.
        press(row("Lamp").findViewById(R.id.offButton));
        press(row("Curtains").findViewById(R.id.openButton));
        AppDriver.idleUntil(() -> "Open".equals(action(row("Curtains"))));
        // Stop on Curtains, right after Open, is let through and reaches the cloud.
        press(row("Curtains").findViewById(R.id.stopButton));
        AppDriver.idleUntil(() -> "Stop".equals(action(row("Curtains"))));
        // Gives a wrongly sent Off time to arrive before Lamp's action is checked.
        Thread.sleep(200);
        AppDriver.idleUntil(() -> true);
        assertEquals("On", action(row("Lamp")));
    }

    private void showDevices() {
        // The launch logs in with the stored account; the tests act only once the grid has its
        // first row.
        main = AppDriver.launch();
        AppDriver.idleUntil(() -> main.findViewById(R.id.staggered_grid) != null
                && ((AbsListView) main.findViewById(R.id.staggered_grid)).getChildCount() > 0);
    }

    /** Opens the tab's menu and taps its button; a mode change fades the grid in or out. */
    private void fab(int button) {
        ((FloatingActionMenu) main.findViewById(R.id.fabmenu_devices)).open(false);
        main.findViewById(button).performClick();
        // 600 ms of looper time lets the grid's fade finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private View row(String name) {
        AbsListView grid = (AbsListView) main.findViewById(R.id.staggered_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title(grid.getChildAt(i)).equals(name)) {
                return grid.getChildAt(i);
            }
        }
        // Only rows laid out in the grid can be found; a title not found fails the test.
        throw new AssertionError("no row " + name);
    }

    private void assertControls(String device, int... shown) {
        View row = row(device);
        for (int control : CONTROLS) {
            boolean expected = Arrays.stream(shown).anyMatch(id -> id == control);
            View view = row.findViewById(control);
            // A control counts as shown only when it is visible and some part of it is on screen.
            assertEquals(device + " " + view.getResources().getResourceEntryName(control), expected,
                    view.isShown() && view.getGlobalVisibleRect(new Rect()));
        }
    }

    private static Rect rect(View row) {
        return new Rect(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private static String code(View row) {
        // The row keeps its Device as the tag R.id.device.
        return ((Device) row.getTag(R.id.device)).getCode();
    }

    /** The last action that the row's device got, as the cloud knows it. */
    private static String action(View row) {
        // CloudStandIn keeps device state by code; it is null until an action has reached it.
        JSONObject state = CloudStandIn.state(code(row));
        return state == null ? null : state.optString("action");
    }

    private static String value(View row) {
        JSONObject state = CloudStandIn.state(code(row));
        return state == null ? null : state.optString("value");
    }

    /** Taps the row's control, waits until its device holds the action, then until a next tap counts. */
    private void send(String device, int control, String action) throws Exception {
        press(row(device).findViewById(control));
        AppDriver.idleUntil(() -> action.equals(action(row(device))));
        // One second more, so the next tap on the same device is not dropped.
        Thread.sleep(1000);
    }

    private static void press(View view) {
        assertTrue(view.isShown());
        // A down and an up at (1,1) inside the view make a tap for views that act on touch events.
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }

    /** Drags the row's slider from its start to the given part of its track and lets go there. */
    private static void slide(View row, float to) {
        View bar = row.findViewById(R.id.seekbar);
        float start = bar.getPaddingLeft(), y = bar.getHeight() / 2f;
        // The track runs between the paddings; a 300-pixel bar with paddings of 20 at 0.4 is let
        // go at 20 + 0.4 × 260 = 124.
        float end = start + to * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, start, y);
        touch(bar, MotionEvent.ACTION_MOVE, start + 40, y);
        touch(bar, MotionEvent.ACTION_MOVE, end, y);
        touch(bar, MotionEvent.ACTION_UP, end, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // obtain takes events from a pool, so each is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the wizard list's item that shows the text. */
    private static void tap(Activity step, String text) {
        ListView items = (ListView) step.findViewById(R.id.deviceTypeList);
        // Idles so the list has its rows before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i).findViewById(R.id.typeItemText)).getText().toString().equals(text)) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** A picture of the user's own. */
    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8×8 RGB_565 bitmap compressed at quality 90 gives a small valid JPEG.
        Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Ids of plug p1's devices in the cloud's order, as a list string such as [d3, d4, d2, d5,
     * d6]; JSON errors become AssertionError so that lambdas can call it.
     */
    private static String ids() {
        try {
            JSONArray devices = CloudStandIn.devices("p1");
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < devices.length(); i++) {
                ids.add(devices.getJSONObject(i).getString("id"));
            }
            return ids.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
