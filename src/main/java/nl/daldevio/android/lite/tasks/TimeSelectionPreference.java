/*
 * Lets the user pick when a timer fires: at a clock time, or at, before or after sunrise or sunset
 * with an hour and minute offset. onClick builds the dialog from the stored type, hour and minute,
 * and the radio buttons, time picker and offset picker then keep each other in step through the
 * listener methods. Done turns the widgets into a TimeSelection via buildSelection, stores it and
 * passes it to the change listener. The nested TimerType maps stored keys and Joda offsets to
 * types, and TimeSelection formats a chosen time for display.
 */
package nl.daldevio.android.lite.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.plus.R;

import org.joda.time.Period;

public class TimeSelectionPreference extends Preference implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, NumberPicker.OnValueChangeListener, DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {
	private TimePicker timePicker;
	private AppCompatRadioButton onTimeButton;
	private AppCompatRadioButton sunriseButton;
	private AppCompatRadioButton sunsetButton;

	private NumberPicker offsetPicker;
	private String[] offsetLabels;

	/**
	 * Null until setTimer or Done; hour and minute hold the clock time for OnTime and the offset
	 * from the sun event for solar types.
	 */
	private TimerType timerType;
	private int hour;
	private int minute;
    private App app = App.getInstance();
    /**
     * Offset picker positions; updateOffsetLabels fills its labels in this same before, on, after
     * order.
     */
    private final int indexBefore = 0, indexOn=1, indexAfter=2;
    /**
     * Null shows all three radio buttons; Time hides the solar ones and Solar hides the clock one.
     */
    private TimerParentType parentType = null;

    public TimeSelectionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TimeSelectionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeSelectionPreference(Context context) {
		super(context);
	}

	@Override
	public CharSequence getTitle() {
		return getContext().getString(R.string.time);
	}

	@Override
	public CharSequence getSummary() {
		// The summary is rebuilt from the stored fields on each call, so notifyChanged is enough
		// to refresh it.
		return TaskLabels.describeTime(new TimeSelection(timerType, hour, minute));
	}

	public void setTimer(TimerType timerType, int hour, int minute) {
		this.timerType = timerType;
		this.hour = hour;
		this.minute = minute;
		notifyChanged();
	}

	/**
	 * Reads the widgets in a fixed order: clock time first, then sunrise, then sunset. A solar
	 * choice becomes its On variant when the offset picker is on On or the picker shows 00:00, so
	 * Before with 00:00 yields OnSunrise at 0:00; otherwise the picked time is kept as the Before
	 * or After offset.
	 */
	private TimeSelection buildSelection() {

		int hour;
		int minute;

		// Get the time
		hour = timePicker.getCurrentHour();
		minute = timePicker.getCurrentMinute();

		if(onTimeButton.isChecked()) {
			return new TimeSelection(TimerType.OnTime, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		}

		if(sunriseButton.isChecked()) {
			if(offsetPicker.getValue() == indexOn || (hour == 0 && minute == 0)){
				// on
				return new TimeSelection(TimerType.OnSunrise, 0, 0);
			}
			if(offsetPicker.getValue() == indexBefore){
				// before
				return new TimeSelection(TimerType.BeforeSunrise, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			}
			if(offsetPicker.getValue() == indexAfter){
				// after
				return new TimeSelection(TimerType.AfterSunrise, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			}
		} else if(sunsetButton.isChecked()) {
			if(offsetPicker.getValue() == indexOn || (hour == 0 && minute == 0)){
				// on
				return new TimeSelection(TimerType.OnSunset, 0, 0);
			}
			if(offsetPicker.getValue() == indexBefore){
				// before
				return new TimeSelection(TimerType.BeforeSunset, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			}
			if(offsetPicker.getValue() == indexAfter){
				// after
				return new TimeSelection(TimerType.AfterSunset, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			}
		}

		// Fallback - this shouldn't happen, but if it does don't take the user's time
		return new TimeSelection(timerType, this.hour, this.minute);
	}

	@Override
	protected void onClick() {
		// With no timer yet, the dialog opens on a clock time of 12:00, or at sunrise where only
		// sun times are offered; the timer itself stays unset until Done.
		TimerType timerType = this.timerType;
		int hour = this.hour;
		int minute = this.minute;
		if(timerType == null) {
			timerType = parentType == TimerParentType.Solar ? TimerType.OnSunrise : TimerType.OnTime;
			hour = parentType == TimerParentType.Solar ? 0 : 12;
			minute = 0;
		}
	
		AlertDialog.Builder b = new AlertDialog.Builder(getContext(), R.style.DialogStyleOpagueBackground);
		b.setTitle(getContext().getString(R.string.timeselection_dialog_title));
		b.setMessage(getContext().getString(R.string.timeselection_dialog_message));

		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_timeselection, null);

		timePicker = (TimePicker)contentView.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);

		onTimeButton = (AppCompatRadioButton)contentView.findViewById(R.id.ontime);
		sunriseButton = (AppCompatRadioButton)contentView.findViewById(R.id.onsunrise);
		sunsetButton = (AppCompatRadioButton)contentView.findViewById(R.id.onsunset);

		if (parentType == TimerParentType.Time){
            sunriseButton.setVisibility(View.GONE);
            sunsetButton.setVisibility(View.GONE);
        }else if(parentType == TimerParentType.Solar){
            onTimeButton.setVisibility(View.GONE);
        }
		offsetPicker = (NumberPicker)contentView.findViewById(R.id.offsetTypePicker);
		// Labels must exist before the maximum is set from their count; no radio button is checked
		// yet, so they are empty until updateVisibility refills them.
		updateOffsetLabels();
		offsetPicker.setMinValue(0);
		offsetPicker.setMaxValue(offsetLabels.length - 1);
		offsetPicker.setOnValueChangedListener(this);
		if(timerType != null){
			// getOffsetIndex gives 0 for OnTime, the Before position, but updateVisibility hides
			// the offset picker for clock times.
			offsetPicker.setValue(timerType.getOffsetIndex());
		}

		onTimeButton.setOnCheckedChangeListener(this);
		sunriseButton.setOnCheckedChangeListener(this);
		sunsetButton.setOnCheckedChangeListener(this);

		sunriseButton.setOnClickListener(this);
		onTimeButton.setOnClickListener(this);
		sunsetButton.setOnClickListener(this);

		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);


		// Toggling fires onCheckedChanged, so updateVisibility runs from the listener as well as
		// below.
		if(timerType == TimerType.OnTime) {
			onTimeButton.toggle();
		} else if(timerType == TimerType.OnSunrise || timerType == TimerType.AfterSunrise || timerType == TimerType.BeforeSunrise) {
			sunriseButton.toggle();
		} else if(timerType == TimerType.OnSunset || timerType == TimerType.AfterSunset || timerType == TimerType.BeforeSunset){
			sunsetButton.toggle();
		}

		updateVisibility();

		b.setView(contentView);
		b.setPositiveButton(getContext().getString(R.string.dialog_done), this);
		// Cancel has no listener, so the stored type, hour and minute stay as they were.
		b.setNegativeButton(getContext().getString(R.string.dialog_cancel), null);

		b.show();
	}

	/**
	 * Done handler: stores the built selection so the summary reflects it, then reports the
	 * TimeSelection object, not a string, to the change listener.
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		TimeSelection selection = buildSelection();

		timerType = selection.getTimerType();
		hour = selection.getHour();
		minute = selection.getMinute();

		notifyChanged();

		if(getOnPreferenceChangeListener() != null) {
			setSummary(getSummary());
			getOnPreferenceChangeListener().onPreferenceChange(this, selection);
		}
	}
	

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		updateVisibility();
	}

	@Override
	public void onClick(View view) {
		// Picking a solar option zeroes the time picker, which buildSelection reads as the On
		// variant of that event.
		if(view == sunriseButton || view == sunsetButton) {
			// Reset the offset when a solar option is picked
			timePicker.setCurrentHour(0);
			timePicker.setCurrentMinute(0);
		}
	}

	/**
	 * On ignores the offset, so the time picker is disabled and dimmed while it is selected.
	 */
	@Override
	public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
		if(numberPicker == offsetPicker){
			if(newVal == indexOn){
				timePicker.setEnabled(false);
				timePicker.setAlpha(0.3f);
			}else{
				timePicker.setEnabled(true);
				timePicker.setAlpha(1.0f);
			}
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		syncOffsetPicker();
	}

	/**
	 * The offset picker is shown only for sunrise or sunset; when no button is checked its
	 * visibility is left unchanged.
	 */
	private void updateVisibility() {
		syncOffsetPicker();
		updateOffsetLabels();
		if(onTimeButton.isChecked()) {
			offsetPicker.setVisibility(View.GONE);
		} else if(sunriseButton.isChecked()) {
			offsetPicker.setVisibility(View.VISIBLE);
		} else if(sunsetButton.isChecked()) {
			offsetPicker.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Labels follow the checked sun event; with neither checked, all three are empty strings.
	 */
	private void updateOffsetLabels() {
		String on = "";
		String after = "";
		String before = "";
        if(sunsetButton.isChecked()) {
            on = app.getString(R.string.on_sunset);
			after = app.getString(R.string.after_sunset);
			before = app.getString(R.string.before_sunset);
        }else if (sunriseButton.isChecked()){
            on = app.getString(R.string.on_sunrise);
			after = app.getString(R.string.after_sunrise);
			before = app.getString(R.string.before_sunrise);
        }
		offsetLabels = new String[] {before, on, after};
		offsetPicker.setDisplayedValues(offsetLabels);
	}

	/**
	 * Keeps the offset position consistent with the time: 00:00 forces On, and moving away from
	 * 00:00 while on On switches to Before, so picking 00:30 from sunset-On shows before sunset.
	 */
	private void syncOffsetPicker() {
		int hour = timePicker.getCurrentHour();
		int minute = timePicker.getCurrentMinute();

		if(hour == 0 && minute == 0){
			offsetPicker.setValue(indexOn);
		}else if(offsetPicker.getValue() == indexOn){
			offsetPicker.setValue(indexBefore);
		}
	}
	public void setParentType(TimerParentType parentType){
		this.parentType = parentType;
	}

	/**
	 * Each type has a stored key, a group naming its sun event (empty for clock time) and the
	 * parent type used to choose which radio buttons show.
	 */
	public enum TimerType {
		OnTime("time", "", TimerParentType.Time),
		OnSunrise("Sunrise", "Sunrise", TimerParentType.Solar),
		AfterSunrise("AfterSunrise", "Sunrise", TimerParentType.Solar),
		BeforeSunrise("BeforeSunrise", "Sunrise", TimerParentType.Solar),
		OnSunset("Sunset", "Sunset", TimerParentType.Solar),
		AfterSunset("AfterSunset", "Sunset", TimerParentType.Solar),
		BeforeSunset("BeforeSunset", "Sunset", TimerParentType.Solar);

		private String key;
		private String group;
		private TimerParentType parentType;

		TimerType(String key, String group, TimerParentType parentType) {
			this.key = key;
			this.group = group;
			this.parentType = parentType;
		}

		public String getKey() {
			return key;
		}

		public String getGroup() {
			return group;
		}
		public TimerParentType getParentType(){return parentType;}
		/**
		 * Maps a type to its offset picker position: Before 0, On 1, After 2; clock time returns
		 * 0.
		 */
		public int getOffsetIndex() {
			if(getParentType() == TimerParentType.Solar){
				switch(this){
					case OnTime:
						return 1;
					case OnSunrise:
						return 1;

					case OnSunset:
						return 1;
					case AfterSunrise:
						return 2;

					case AfterSunset:
						return 2;

					case BeforeSunrise:
						return 0;

					case BeforeSunset:
						return 0;

				}
			}
			return 0;
		}
		/**
		 * Returns null when no key matches.
		 */
		public static TimerType fromKey(String key) {
			for(TimerType t : TimerType.values()) {
				if(t.getKey().equals(key)) {
					return t;
				}
			}
			return null;
		}

		// The defs we use for on/before/after.
		public static TimerType fromKeyAndOffset(String key, Period offset) {

			// Turns an On type plus a Joda offset into its Before or After variant, examining only
			// hours and minutes: both at least zero with one above zero gives After, so Sunset
			// with 1h30m gives AfterSunset; any negative field gives Before. A zero offset leaves
			// the type as it is, other types pass through unchanged, and an unknown key stays
			// null.
			TimerType t = TimerType.fromKey(key);

			if(offset.getHours() >= 0 && offset.getMinutes() >= 0) {
				// A positive offset means after the event
				if (offset.getHours() > 0 || offset.getMinutes() > 0) {

					// Apply the "after" def
					if (t == TimerType.OnSunset) {
						t = TimerType.AfterSunset;
					} else if(t == TimerType.OnSunrise) {
						t = TimerType.AfterSunrise;
					}
				}
			} else if(t == TimerType.OnSunset) {
				t = TimerType.BeforeSunset;
			} else if(t == TimerType.OnSunrise) {
				t = TimerType.BeforeSunrise;
			}

			return t;
		}
	}

	public enum TimerParentType{
		Time,
		Solar
	}

	/**
	 * Read-only view of a timer choice; TimeSelection implements it.
	 */
	public interface TimeSetting {
		TimerType getTimerType();
		int getHour();
		int getMinute();
	}

	/**
	 * Immutable value produced by buildSelection and passed to change listeners.
	 */
	public static class TimeSelection implements TimeSetting {
		private TimerType timerType;
		private int hour;
		private int minute;

		public TimeSelection(TimerType timerType, int hour, int minute) {
			this.timerType = timerType;
			this.hour = hour;
			this.minute = minute;
		}

		public TimerType getTimerType() { return timerType; }
		public int getHour() { return hour; }
		public int getMinute() { return minute; }

		@Override
		public String toString() {
			return "TimeSelection{" +
					"timerType=" + timerType +
					", hour=" + hour +
					", minute=" + minute +
					'}';
		}

		/**
		 * Formats hour and minute as an ISO period, negated for Before types; 1 hour 30 before
		 * sunset gives PT-1H-30M, and the same after sunset gives PT1H30M.
		 */
		public String getDisplayTime() {
			int hours = getHour();
			int minutes = getMinute();

			Period offset = new Period().withHours(hours).withMinutes(minutes);

			// Offsets before sunrise/sunset are shown negated.
			if(timerType == TimerType.BeforeSunset || timerType == TimerType.BeforeSunrise) {
				offset = offset.negated();
			}

			return offset.toString();
		}

		public String getTimeString() {
			// Zero-padded clock string with seconds fixed at zero, so 7:05 gives 07:05:00.
			return String.format("%02d:%02d:00", getHour(), getMinute());
		}
	}
}
