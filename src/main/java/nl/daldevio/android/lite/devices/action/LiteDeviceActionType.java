/*
 * Lists the kinds of device action, matches the names sent by the server, and gives localized
 * labels through the App singleton's strings. actionsFor keeps only the actions of a device type
 * that the app allows for a family. rangeActionsFor picks the Range actions that follow a chosen
 * action.
 */
package nl.daldevio.android.lite.devices.action;

import java.util.ArrayList;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.devices.device.DeviceType;
import nl.daldevio.android.lite.devices.family.LiteDeviceFamily;
import nl.daldevio.android.lite.plus.R;

public enum LiteDeviceActionType {
    Off("Off"), On("On"), Range("Range"), Up("Up"), Down("Down"), Left("Left"), Right("Right"),
    Open("Open"), Close("Close"), Favorite("Favorite"), Stop("Stop"), NightMode("NightMode"),
    DayMode("DayMode"), ManualMode("ManualMode"), AutomaticMode("AutomaticMode");

    /**
     * Each label equals its constant's name and is used both for toString and for matching in
     * fromString.
     */
    private final String label;

    private LiteDeviceActionType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Matching ignores case, so "on" and "ON" both give On; null or an unknown name gives null.
     */
    public static LiteDeviceActionType fromString(String name) {
        if (name != null) {
            for (LiteDeviceActionType type : LiteDeviceActionType.values()) {
                if (name.equalsIgnoreCase(type.label)) {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * Every current constant has a case below. The "?" after the switch is reached only by a
     * constant added without one.
     */
    public String getLocalizedName() {

        App app = App.getInstance();

        switch (this) {
            case NightMode:
                return app.getString(R.string.action_nightmode);
            case AutomaticMode:
                return app.getString(R.string.action_automaticmode);
            case ManualMode:
                return app.getString(R.string.action_manualmode);
            case DayMode:
                return app.getString(R.string.action_daymode);
            case Favorite:
                return app.getString(R.string.action_favorite);
            case Open:
                return app.getString(R.string.action_open);
            case Right:
                return app.getString(R.string.action_right);
            case Left:
                return app.getString(R.string.action_left);
            case Down:
                return app.getString(R.string.action_down);
            case Up:
                return app.getString(R.string.action_up);
            case Off:
                return app.getString(R.string.action_off);
            case Range:
                return app.getString(R.string.action_range);
            case On:
                return app.getString(R.string.action_on);
            case Close:
                return app.getString(R.string.action_close);
            case Stop:
                return app.getString(R.string.action_stop);
        }
        return "?";
    }

    /**
     * Builds a new list on each call: twelve actions for every family, plus Range for THERMOSTAT
     * only. Favorite and Stop are never added, so they are unsupported for every family.
     */
    private static ArrayList<LiteDeviceActionType> actionsForFamily(LiteDeviceFamily.LiteDeviceFamilyEnum family) {

        ArrayList<LiteDeviceActionType> actions = new ArrayList<LiteDeviceActionType>();

        // Default
        actions.add(Off);
        actions.add(On);
        actions.add(Up);
        actions.add(Down);
        actions.add(Left);
        actions.add(Right);
        actions.add(Open);
        actions.add(Close);

        actions.add(ManualMode);
        actions.add(AutomaticMode);
        actions.add(NightMode);
        actions.add(DayMode);

        if (family == LiteDeviceFamily.LiteDeviceFamilyEnum.THERMOSTAT) {
            actions.add(Range);
        }

        return actions;
    }

    /**
     * A null type gives false, because the built list never holds null.
     */
    public static boolean isSupported(LiteDeviceFamily.LiteDeviceFamilyEnum family, LiteDeviceActionType type) {
        ArrayList<LiteDeviceActionType> actions = actionsForFamily(family);
        return actions.contains(type);
    }

    /**
     * Keeps the device type's own order and filters with the given family, not the type's family.
     * For example, actions [On, Range, Favorite] give [On, Range] for THERMOSTAT and [On] for
     * SWITCH.
     */
    public static ArrayList<LiteDeviceAction> actionsFor(LiteDeviceFamily.LiteDeviceFamilyEnum family, DeviceType deviceType) {
        ArrayList<LiteDeviceAction> sourceActions = deviceType.getActions();
        ArrayList<LiteDeviceAction> destActions = new ArrayList<LiteDeviceAction>();
        for (LiteDeviceAction action : sourceActions) {
            if (isSupported(family, action.getType())) {
                destActions.add(action);
            }
        }
        return destActions;
    }

    /**
     * Dimmers and bulbs: when the chosen action is On, their Range actions. Thermostats: when the
     * chosen action is Range, their Range actions. Other families get an empty list.
     */
    public static ArrayList<LiteDeviceAction> rangeActionsFor(DeviceType type, LiteDeviceAction action) {
        ArrayList<LiteDeviceAction> actions = new ArrayList<>();
        // Unlike actionsFor, the family here comes from the type itself.
        LiteDeviceFamily.LiteDeviceFamilyEnum familyEnum = type.getFamily().getType();
        for (LiteDeviceAction rangeAction : type.getActions()) {
            // For a dimmer whose actions are [Off, On, Range], a chosen On gives [Range] and a
            // chosen Off gives an empty list.
            if (familyEnum == LiteDeviceFamily.LiteDeviceFamilyEnum.DIMMER
                    || familyEnum == LiteDeviceFamily.LiteDeviceFamilyEnum.BULB) {
                if (action.getType() == On && rangeAction.getType() == Range) {
                    actions.add(rangeAction);
                }
            } else if (familyEnum == LiteDeviceFamily.LiteDeviceFamilyEnum.THERMOSTAT
                    && action.getType() == LiteDeviceActionType.Range && rangeAction.getType() == Range) {
                actions.add(rangeAction);
            }
        }
        return actions;
    }
}
