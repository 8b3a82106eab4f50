/*
 * Holds a device family's kind together with its icon and title resources, which the constructor
 * picks once from a text label. The label is matched against the enum labels ignoring case. A null
 * or unknown label becomes SWITCH, which has no case of its own and so gets the switches icon and
 * title.
 */
package nl.daldevio.android.lite.devices.family;

import nl.daldevio.android.lite.plus.R;

public class LiteDeviceFamily {
    private int iconRes;
    private int titleRes;

    private LiteDeviceFamilyEnum type;

    /**
     * For example, "dimmer" gives DIMMER with the dimmers icon and title, while "Plug" gives
     * SWITCH.
     */
    public LiteDeviceFamily(String typeLabel) {
        this.type = LiteDeviceFamilyEnum.fromLabel(typeLabel);
        applyResources(this.type);
    }


    public int getIconRes() {
        return iconRes;
    }

    /**
     * Public setters let callers replace the resources the constructor chose.
     */
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    private void applyResources(LiteDeviceFamilyEnum type) {
        switch (type) {
            case DIMMER:
                this.setIconRes(R.drawable.ic_dimmers);
                this.setTitleRes(R.string.dvc_fmly_dimmers);
                break;
            case CURTAIN:
                this.setIconRes(R.drawable.ic_curtains2);
                this.setTitleRes(R.string.dvc_fmly_curtains);
                break;
            case THERMOSTAT:
                this.setIconRes(R.drawable.ic_radiator_valve);
                this.setTitleRes(R.string.dvc_fmly_thermostat);
                break;
            case BULB:
                this.setIconRes(R.drawable.ic_light);
                this.setTitleRes(R.string.dvc_fmly_bulb);
                break;
            // SWITCH, the fallback of fromLabel, lands here.
            default:
                this.setIconRes(R.drawable.ic_switches);
                this.setTitleRes(R.string.dvc_fmly_switches);
                break;
        }

    }

    public enum LiteDeviceFamilyEnum {
        DIMMER("Dimmer"),
        CURTAIN("Curtain"),
        THERMOSTAT("Thermostat"),
        SWITCH("Switch"),
        BULB("Bulb");

        private String label;

        LiteDeviceFamilyEnum(String label) {
            this.label = label;
        }

        /**
         * Linear scan over the values; the first label equal to labelToFind, ignoring case, wins.
         * A null label skips the scan.
         */
        public static LiteDeviceFamilyEnum fromLabel(String labelToFind) {
            if(labelToFind != null){
                for(LiteDeviceFamilyEnum type : LiteDeviceFamilyEnum.values()){
                    if(labelToFind.equalsIgnoreCase(type.label)){
                        return type;
                    }
                }
            }

            return SWITCH;
        }
    }

    public LiteDeviceFamilyEnum getType() {
        return type;
    }
}
