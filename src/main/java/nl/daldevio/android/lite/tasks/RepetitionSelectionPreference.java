/*
 * Multi-choice dialog for the days a task repeats, whose rows are indexed as 0 never, 1 weekdays,
 * 2 weekend, 3 everyday and 4 to 10 Monday through Sunday. checkedStates holds the live ticks and
 * savedStates the copy taken when the dialog opens or days are set, which Cancel restores. Every
 * change goes through updateCheckStates, which applies a group tick to its days, derives the four
 * group rows again from the days and rebuilds the summary. DayOfWeek converts between Calendar and
 * ISO day numbers.
 */
package nl.daldevio.android.lite.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.plus.R;

public class RepetitionSelectionPreference extends ListPreference {

    public enum DayOfWeek {

        /**
         * The values are the java.util.Calendar day constants, where SUNDAY is 1 and MONDAY is 2.
         */
        MONDAY(2),
        TUESDAY(3),
        WEDNESDAY(4),
        THURSDAY(5),
        FRIDAY(6),
        SATURDAY(7),
        SUNDAY(1);

        private int dayValue;

        DayOfWeek(int dayValue) {
            this.dayValue = dayValue;
        }

        /**
         * A Java Calendar constant describing the same date/day as this enum constant.
         */
        public int getCalendarDay() {
            return this.dayValue;
        }

        /**
         * The ISO day of week: 1 = monday to 7 = sunday.
         */
        public int getIsoDay() {
            // Sunday's Calendar 1 becomes 0 and wraps to 7; Monday's 2 becomes 1.
            int answer = dayValue - 1;
            return answer == 0 ? 7 : answer;
        }

        public String getDisplayName() {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_WEEK, this.dayValue);
            return cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        }

        /**
         * @return the day of week for the given Calendar day constant, or null if the
         * int param is not a valid day of week constant.
         */
        public static DayOfWeek fromCalendarDay(int day) {
            for(DayOfWeek d : DayOfWeek.values()) {
                if(d.getCalendarDay() == day)
                    return d;
            }

            return null;
        }

        /**
         * Converts an ISO day of week (1 = monday to 7 = sunday) to a DayOfWeek.
         */
        public static DayOfWeek fromIsoDay(int day) {
            // ISO 7 (Sunday) gives 8, which wraps to Calendar 1; Monday's 1 gives 2.
            int newDay = day + 1;

            // If it is outside of the int range, switch it back to be within it.
            if(newDay == 8)
                newDay = 1;

            return RepetitionSelectionPreference.DayOfWeek.fromCalendarDay(newDay);
        }

        public static DayOfWeek fromName(String name) {
            // Matches the constant name exactly, for example MONDAY with its case; any other text
            // gives null.
            for(DayOfWeek d : values())
                if(d.toString().equals(name))
                    return d;
            return null;
        }

    }

	/**
	 * Sized only as a starting point; setEntries replaces both arrays with ones matching the entry
	 * count.
	 */
	private boolean[] checkedStates = new boolean[25];
	private boolean[] savedStates = new boolean[25];
	private App app = App.getInstance();
	
	public RepetitionSelectionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts with only the never row ticked, matching no day being selected.
		checkedStates[0] = true;
	}
	
	public RepetitionSelectionPreference(Context context) {
		this(context, null);
	}
	
	@Override
	public void setEntries(CharSequence[] entries) {
		super.setEntries(entries);
		// The new arrays start all false, so this drops the never tick from the constructor and
		// any earlier selection.
		checkedStates = new boolean[entries.length];
		savedStates = new boolean[entries.length];
	}
	
	public void setSelectedDays(List<DayOfWeek> days) {
        checkedStates[4] = days.contains(DayOfWeek.MONDAY);
        checkedStates[5] = days.contains(DayOfWeek.TUESDAY);
        checkedStates[6] = days.contains(DayOfWeek.WEDNESDAY);
        checkedStates[7] = days.contains(DayOfWeek.THURSDAY);
        checkedStates[8] = days.contains(DayOfWeek.FRIDAY);
        checkedStates[9] = days.contains(DayOfWeek.SATURDAY);
        checkedStates[10] = days.contains(DayOfWeek.SUNDAY);
		
		// Index -1 matches no group branch, so this only derives the group rows from the days,
		// with no list view to update.
		updateCheckStates(null, -1, false);
		System.arraycopy(checkedStates, 0, savedStates, 0, checkedStates.length);
	}
	
	/**
	 * @return All the activated days from the selection specified as a collection of the
     * DayOfWeek enum.
	 */
	public List<DayOfWeek> getSelectedDays() {
        List<DayOfWeek> days = new ArrayList<DayOfWeek>();
		if(checkedStates[4]) days.add(DayOfWeek.MONDAY);
		if(checkedStates[5]) days.add(DayOfWeek.TUESDAY);
		if(checkedStates[6]) days.add(DayOfWeek.WEDNESDAY);
		if(checkedStates[7]) days.add(DayOfWeek.THURSDAY);
		if(checkedStates[8]) days.add(DayOfWeek.FRIDAY);
		if(checkedStates[9]) days.add(DayOfWeek.SATURDAY);
		if(checkedStates[10]) days.add(DayOfWeek.SUNDAY);
		return days;
	}
	
	@Override
	protected void onPrepareDialogBuilder (AlertDialog.Builder builder) {
		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();
		// The days as the dialog opens, which Cancel restores.
		System.arraycopy(checkedStates, 0, savedStates, 0, checkedStates.length);

		if (entries == null || entryValues == null || entries.length != entryValues.length ) {
			throw new IllegalStateException(
					"ListPreference requires an entries array and an entryValues array which are both the same length.");
		}
		
		 // The dialog shows checkedStates as its initial ticks.
		 builder.setMultiChoiceItems(entries, checkedStates, 
	        new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checkedStates[which] = isChecked;
                    // A group click rewrites day rows, so the whole list view is resynced; ticking
                    // weekend checks Saturday and Sunday and, if Monday to Friday were already on,
                    // everyday too.
                    updateCheckStates(((AlertDialog)dialog).getListView(), which, isChecked);
                }
	        });
		builder.setNegativeButton(getContext().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Also rebuilds the summary, which updateCheckStates changed during the clicks.
				System.arraycopy(savedStates, 0, checkedStates, 0, savedStates.length);
				setSummary(buildSummary());
			}
		});
	}
	
	private void updateCheckStates(ListView listView, int index, boolean value) {
		// Unticking never falls through to the derivation, where it is ticked again if no day is
		// set.
		if(index == 0 && value) { // Clear all
			for(int i = 1; i < 11; i++) {
				checkedStates[i] = false;
			}
		} else if(index == 1) { // Weekdays
			for(int i = 4; i < 9; i++) {
				checkedStates[i] = value;
			}
		} else if(index == 2) { // Weekend
			for(int i = 9; i < 11; i++) {
				checkedStates[i] = value;
			}
		} else if(index == 3) { // Everyday
			for(int i = 1; i < 11; i++) {
				checkedStates[i] = value;
			}
		}
		// Derive the group options from the single days.
		boolean weekdays = true;
		boolean weekend = true;
		boolean everyday = true;
		boolean never = true;
		// Days 4 to 8 are the weekdays and 9 to 10 the weekend; one unticked day clears its group
		// and everyday, and one ticked day clears never. With only Saturday and Sunday ticked,
		// weekend is true and the other three are false.
		for(int i = 4; i < 11; i++) {
			if(!checkedStates[i]) {
				if(i < 9) {
					weekdays = false;
				} else {
					weekend = false;
				}
				everyday = false;
			} else {
				never = false;
			}
		}
		checkedStates[0] = never;
		checkedStates[1] = weekdays;
		checkedStates[2] = weekend;
		checkedStates[3] = everyday;
		
		if(listView != null) {
			for(int i = 0; i < 11; i++) {
				listView.setItemChecked(i, checkedStates[i]);
			}
		}
		setSummary(buildSummary());
	}
	
	private String buildSummary() {
		// The summary text comes from the selected days alone, not from the group rows.
		return TaskLabels.describeRepetition(getSelectedDays(), true, true);
	}

}
