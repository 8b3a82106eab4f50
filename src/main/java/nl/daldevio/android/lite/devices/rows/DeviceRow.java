/*
 * Base for one device's list row: it finds the row's views in a layout, attaches shared listeners
 * to them and binds a device to those views. createViews runs once per inflated layout and reads
 * the listener fields at that moment, while bindRow can run again on the same RowViews for any
 * device. bindRow hides every control, picks an icon and tags each control with a command for the
 * selected plug and this device. It then hands over to the subclass's updateRow, which shows only
 * the controls that the device's actions support.
 */
package nl.daldevio.android.lite.devices.rows;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.communication.request.AppRequestQueue;
import nl.daldevio.android.lite.communication.request.DeviceCommand;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.devices.action.LiteDeviceAction;
import nl.daldevio.android.lite.devices.action.LiteDeviceActionType;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.icons.IconMapper;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.ui.LiteDiscreteSeekBar;
import nl.daldevio.android.lite.ui.TintableImageButton;

public abstract class DeviceRow {

    /**
     * The device whose name, icon and actions this row shows; it is fixed at construction.
     */
    private Device device;
    /**
     * Given to every button, the title and both images in createViews, so it must be set before
     * that call.
     */
    private View.OnTouchListener touchListener;
    private LiteDiscreteSeekBar.ProgressListener seekBarListener;
    private View.OnClickListener clickListener;

    public DeviceRow(Device device) {
        this.device = device;
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Like the touch listener, this is read only in createViews; setting it afterwards does not
     * reach views already built.
     */
    public void setSeekBarListener(LiteDiscreteSeekBar.ProgressListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    /**
     * Looks up each control under root by id and casts it to its widget type, so the layout needs
     * every id with a matching view class, or the cast or a later listener call fails. The caller
     * keeps the returned holder for later bindRow calls.
     */
    public RowViews createViews(View root) {
        RowViews row = new RowViews();
        row.root = root;
        row.container = ((FrameLayout)root.findViewById(R.id.topContainer));
        row.onButton = ((AppCompatButton)root.findViewById(R.id.onButton));
        row.offButton = ((AppCompatButton)root.findViewById(R.id.offButton));
        row.leftButton = ((TintableImageButton)root.findViewById(R.id.leftButton));
        row.rightButton = ((TintableImageButton)root.findViewById(R.id.rightButton));
        row.openButton = ((AppCompatButton)root.findViewById(R.id.openButton));
        row.closeButton = ((AppCompatButton)root.findViewById(R.id.closeButton));
        row.upButton = ((TintableImageButton)root.findViewById(R.id.upButton));
        row.downButton = ((TintableImageButton)root.findViewById(R.id.downButton));
        row.dayButton = ((TintableImageButton)root.findViewById(R.id.dayButton));
        row.nightButton = ((TintableImageButton)root.findViewById(R.id.nightButton));
        row.seekBar = ((LiteDiscreteSeekBar)root.findViewById(R.id.seekbar));
        row.favouriteButton = ((AppCompatButton)root.findViewById(R.id.favouriteButton));
        row.stopButton = ((AppCompatButton)root.findViewById(R.id.stopButton));
        row.title = ((AppCompatTextView)root.findViewById(R.id.title));
        row.image = ((ImageView) root.findViewById(R.id.image));
        row.customImage = ((NetworkImageView) root.findViewById(R.id.imageCustom));

        row.onButton.setOnClickListener(clickListener);
        row.offButton.setOnClickListener(clickListener);
        row.leftButton.setOnClickListener(clickListener);
        row.rightButton.setOnClickListener(clickListener);
        row.openButton.setOnClickListener(clickListener);
        row.closeButton.setOnClickListener(clickListener);
        row.upButton.setOnClickListener(clickListener);
        row.downButton.setOnClickListener(clickListener);
        row.dayButton.setOnClickListener(clickListener);
        row.nightButton.setOnClickListener(clickListener);
        // The seek bar takes a progress listener instead of a click listener.
        row.seekBar.setOnProgressChangeListener(seekBarListener);
        row.favouriteButton.setOnClickListener(clickListener);
        row.stopButton.setOnClickListener(clickListener);
        row.title.setOnClickListener(clickListener);
        row.image.setOnClickListener(clickListener);
        row.customImage.setOnClickListener(clickListener);

        row.onButton.setOnTouchListener(touchListener);
        row.offButton.setOnTouchListener(touchListener);
        row.leftButton.setOnTouchListener(touchListener);
        row.rightButton.setOnTouchListener(touchListener);
        row.openButton.setOnTouchListener(touchListener);
        row.closeButton.setOnTouchListener(touchListener);
        row.upButton.setOnTouchListener(touchListener);
        row.downButton.setOnTouchListener(touchListener);
        row.dayButton.setOnTouchListener(touchListener);
        row.nightButton.setOnTouchListener(touchListener);
        row.seekBar.setOnProgressChangeListener(seekBarListener);
        row.favouriteButton.setOnTouchListener(touchListener);
        row.stopButton.setOnTouchListener(touchListener);
        row.title.setOnTouchListener(touchListener);
        row.image.setOnTouchListener(touchListener);
        row.customImage.setOnTouchListener(touchListener);

        return row;
    }

    /**
     * Final, so every subclass gets the same reset before its updateRow runs. Hiding everything
     * first matters when a RowViews is reused for another device: without it, controls shown for
     * the previous device would stay visible.
     */
    public final RowViews bindRow(RowViews row) {
        row.onButton.setVisibility(View.GONE);
        row.offButton.setVisibility(View.GONE);
        row.leftButton.setVisibility(View.GONE);
        row.rightButton.setVisibility(View.GONE);
        row.upButton.setVisibility(View.GONE);
        row.downButton.setVisibility(View.GONE);
        row.openButton.setVisibility(View.GONE);
        row.closeButton.setVisibility(View.GONE);
        row.dayButton.setVisibility(View.GONE);
        row.nightButton.setVisibility(View.GONE);
        row.seekBar.setVisibility(View.GONE);
        ((View)row.seekBar.getParent()).setVisibility(View.GONE);
        row.favouriteButton.setVisibility(View.GONE);
        row.stopButton.setVisibility(View.GONE);
        // Disabled here; a subclass that shows a range enables it again.
        row.seekBar.setEnabled(false);

        // The icon is chosen in this order: a known built-in key; then the literal "custom", which
        // loads the device's image URL through the shared Volley image loader; then the default
        // icon of the device type's family. For example, "icons/13" gives the light drawable.
        if (IconMapper.hasIcon(device.getIconUrl())) {
            row.image.setImageResource(IconMapper.getIconResource(device.getIconUrl()));
        }
        else if (device.getIconUrl() != null && device.getIconUrl().equals("custom")) {
            row.customImage.setImageUrl(device.getImageUrl(), AppRequestQueue.getInstance(row.image.getContext()).getImageLoader());
        }
        else {
            row.image.setImageResource(device.getDeviceType().getFamily().getIconRes());
        }

        // A selected plug must exist at this point, because its id is read for every command.
        LitePlug plug = App.getInstance().getSelectedDevice();
        ArrayList<LiteDeviceAction> actions = device.getDeviceType().getActions();

        // Each tag pairs the plug id and device id with the first action of the matching type;
        // when the device has no such action, the command carries null. Tags are set even on
        // controls that updateRow leaves hidden.
        row.onButton.setTag(new DeviceCommand(plug.getId(), device.getId(), findAction(LiteDeviceActionType.On, actions)));
        row.offButton.setTag(new DeviceCommand(plug.getId(), device.getId(), findAction(LiteDeviceActionType.Off, actions)));
        row.leftButton.setTag(new DeviceCommand(plug.getId(), device.getId(), findAction(LiteDeviceActionType.Left, actions)));
        row.rightButton.setTag(new DeviceCommand(plug.getId(), device.getId(), findAction(LiteDeviceActionType.Right, actions)));
        row.openButton.setTag(new DeviceCommand(plug.getId(), device.getId(), findAction(LiteDeviceActionType.Open, actions)));
        row.closeButton.setTag(new DeviceCommand(plug.getId(), device.getId(), findAction(LiteDeviceActionType.Close, actions)));
        row.upButton.setTag(new DeviceCommand(plug.getId(), device.getId(), findAction(LiteDeviceActionType.Up, actions)));
        row.downButton.setTag(new DeviceCommand(plug.getId(), device.getId(), findAction(LiteDeviceActionType.Down, actions)));
        row.dayButton.setTag(new DeviceCommand(plug.getId(), device.getId(), findAction(LiteDeviceActionType.DayMode, actions)));
        row.nightButton.setTag(new DeviceCommand(plug.getId(), device.getId(), findAction(LiteDeviceActionType.NightMode, actions)));
        row.seekBar.setTag(new DeviceCommand(plug.getId(), device.getId(), findAction(LiteDeviceActionType.Range, actions)));
        row.favouriteButton.setTag(new DeviceCommand(plug.getId(), device.getId(), findAction(LiteDeviceActionType.Favorite, actions)));
        row.stopButton.setTag(new DeviceCommand(plug.getId(), device.getId(), findAction(LiteDeviceActionType.Stop, actions)));

        row.title.setText(device.getName());

        // Reset to whole-number display on every bind, before updateRow, so a subclass such as
        // ThermostatRow can replace it and a later bind for another device restores the default.
        row.seekBar.setNumericTransformer(new LiteDiscreteSeekBar.IntegerTransformer());
        row.seekBar.setIndicatorFormatter("%d");

        return updateRow(row);
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Called last by bindRow with all controls hidden; an implementation makes visible and
     * configures the controls its device supports, then returns the row.
     */
    public abstract RowViews updateRow(RowViews row);

    /**
     * Returns the first action of the given type in list order, or null when there is none.
     */
    private LiteDeviceAction findAction(LiteDeviceActionType type, List<LiteDeviceAction> actions) {
        for (LiteDeviceAction action : actions) {
            if (action.getType() == type) {
                return action;
            }
        }
        return null;
    }

    /**
     * Layout inflated for rows; it must contain every view id that createViews looks up.
     * Subclasses may override it.
     */
    public int getLayoutId() {
        return R.layout.row_device;
    }
}
