/*
 * A preference row that holds min, max, value and unit, and shows a SeekBar under the standard
 * row. Each setter calls notifyChanged, so the list binds the row again and onBindView moves the
 * bar to the stored numbers. The value only changes when the user lets go and the change listener
 * accepts the new number.
 */
package nl.daldevio.android.lite.tasks;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Preference with a slider for a whole value between a minimum and a maximum; the summary shows
 * the value with its unit. A change is handed to the change listener as an Integer when the user
 * lets go.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private int min = 0;
    private int max = 100;
    private int value;
    /**
     * Appended as is, e.g. value 30 and unit " min" give "30 min"; no space is added.
     */
    private String unit = "";

    public SeekBarPreference(Context context) {
        super(context);
    }

    public void setMin(int min) {
        this.min = min;
        // notifyChanged makes the list bind the row again, and onBindView then applies the new
        // bounds.
        notifyChanged();
    }

    public void setMax(int max) {
        this.max = max;
        notifyChanged();
    }

    public int getMax() {
        return max;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        notifyChanged();
    }

    public void setValue(int value) {
        this.value = value;
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        // Always the value and unit, whatever summary was set; e.g. 5 and "%" give "5%".
        return value + unit;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(super.onCreateView(parent));
        SeekBar seekBar = new SeekBar(getContext());
        // The tag is how onBindView finds the bar inside a recycled row.
        seekBar.setTag("seekbar");
        layout.addView(seekBar);
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) view.findViewWithTag("seekbar");
        // The listener is detached while the bar is set up, so these changes reach no listener.
        seekBar.setOnSeekBarChangeListener(null);
        // Min and max come before progress, because setProgress clamps to the current range.
        seekBar.setMin(min);
        seekBar.setMax(max);
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // callChangeListener returns true when no listener is set; on false the stored value and
        // summary keep the old number.
        if (callChangeListener(seekBar.getProgress())) {
            setValue(seekBar.getProgress());
        }
    }
}
