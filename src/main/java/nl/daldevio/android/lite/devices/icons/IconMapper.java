/*
 * Maps icon keys of the form "icons/N" to drawable resource ids and back, and turns a device
 * family into an ordered list of icon ids. One static table, filled once when the class loads,
 * backs every lookup, so all callers share it and it does not change afterwards. Row binding calls
 * hasIcon before getIconResource, so an unknown key falls back to another image instead of using
 * the -1 result.
 */
package nl.daldevio.android.lite.devices.icons;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.family.LiteDeviceFamily;
import nl.daldevio.android.lite.plus.R;

public class IconMapper {
    /**
     * Keyed by icon string, with a drawable id as each value; a key absent from this table counts
     * as having no built-in icon.
     */
    private static HashMap<String, Integer> iconResources;

    static {
        iconResources = new HashMap<>();
        iconResources.put("icons/0", R.drawable.ic_radiator_valve);
        iconResources.put("icons/1", R.drawable.ic_thermostat);
        iconResources.put("icons/2", R.drawable.ic_lite);
        iconResources.put("icons/3", R.drawable.ic_aquarium);
        iconResources.put("icons/4", R.drawable.ic_sprinkler);
        iconResources.put("icons/5", R.drawable.ic_computer);
        iconResources.put("icons/6", R.drawable.ic_christmas);
        iconResources.put("icons/7", R.drawable.ic_tv);
        iconResources.put("icons/8", R.drawable.ic_modem);
        iconResources.put("icons/9", R.drawable.ic_radio);
        iconResources.put("icons/10", R.drawable.ic_coffeemachine);
        iconResources.put("icons/11", R.drawable.ic_watercooker);
        iconResources.put("icons/12", R.drawable.ic_switches);
        iconResources.put("icons/13", R.drawable.ic_light);
        iconResources.put("icons/14", R.drawable.ic_dimmers);
        iconResources.put("icons/15", R.drawable.ic_lamp);
        iconResources.put("icons/16", R.drawable.ic_table_lamp);
        iconResources.put("icons/17", R.drawable.ic_desklamp);
        iconResources.put("icons/18", R.drawable.ic_garage);
        iconResources.put("icons/19", R.drawable.ic_curtains1);
        iconResources.put("icons/20", R.drawable.ic_curtains2);
        iconResources.put("icons/21", R.drawable.ic_curtains3);
        iconResources.put("icons/22", R.drawable.ic_curtains4);
    }

    /**
     * Returns the drawable id stored for key, or -1 when the key is unknown; a null key also
     * yields -1 because no null key is ever stored.
     */
    public static int getIconResource(String key) {
        Integer result = iconResources.get(key);
        if (result == null || result < 0) {
            return -1;
        }
        return result;
    }

    public static boolean hasIcon(String key) {
        // Null and empty keys are rejected before the lookup; any other key counts only if the
        // table holds it with a non-negative id.
        if (key == null || key.length() < 1) return false;

        Integer result = iconResources.get(key);
        if (result == null || result < 0) {
            return false;
        }
        return true;
    }

    /**
     * Reverse lookup by a linear scan of the table: returns the key whose value equals resId, or
     * null when no entry matches. HashMap iteration order is unspecified, so if two keys ever
     * shared an id, either one could come back.
     */
    public static String getIconName(int resId) {

        for (String key : iconResources.keySet()) {
            int iconRes = iconResources.get(key);
            if (resId == iconRes) {
                return key;
            }
        }
        return null;
    }

    /**
     * The output has the same length and order as keys; a key missing from the table leaves null
     * at its position, not -1.
     */
    public static Integer[] getIconResources(String[] keys) {
        Integer[] integers = new Integer[keys.length];
        for (int i = 0; i < keys.length; i++) {
            integers[i] = iconResources.get(keys[i]);
        }
        return integers;
    }

    public static Integer[] getIconOrder(Context context, LiteDeviceFamily family) {
        Log.d("Icons", context.getResources().getStringArray(R.array.curtainsIconOrder).toString());
        // Each listed family type reads its own string array of icon keys; any other type falls
        // back to the standard order.
        switch (family.getType()) {
            case DIMMER:
                return getIconResources(context.getResources().getStringArray(R.array.dimmerIconOrder));
            case CURTAIN:
                return getIconResources(context.getResources().getStringArray(R.array.curtainsIconOrder));
            case THERMOSTAT:
                return getIconResources(context.getResources().getStringArray(R.array.thermostatIconOrder));
            case SWITCH:
                return getIconResources(context.getResources().getStringArray(R.array.switchIconOrder));
            default:
                return getIconResources(context.getResources().getStringArray(R.array.standardIconOrder));
        }

    }

    /**
     * True only when the icon field is exactly "custom"; DeviceRow.bindRow makes the same test
     * before it loads a remote image.
     */
    public static boolean isCustomIcon(Device device) {
        return device.getIconUrl() != null && device.getIconUrl().equals("custom");
    }

}
