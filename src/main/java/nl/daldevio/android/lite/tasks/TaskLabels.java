/*
 * Turns task data into localized, readable text: what a task does to a device family, when it
 * fires, and on which days it repeats. All methods except dayName read string resources through
 * the App singleton, so the application instance must exist before they are called.
 * describeRepetition builds its day lists through dayName, which takes day names from Calendar in
 * the default locale. Cases that no branch matches return an empty string, not null.
 */
package nl.daldevio.android.lite.tasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.devices.action.LiteDeviceActionType;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.family.LiteDeviceFamily;
import nl.daldevio.android.lite.plus.R;

/**
 * Utility functions for human readable labels
 */
public class TaskLabels
{
	/**
	 * Looks up the device's family and hands off to describeFamilyAction.
	 */
	public static String describeDeviceAction(Device device, ActionBundle action)
	{
		return describeFamilyAction(device.getDeviceFamily(), action);
	}

	public static String describeFamilyAction(LiteDeviceFamily.LiteDeviceFamilyEnum family, ActionBundle action)
	{
		App app = App.getInstance();
		LiteDeviceActionType actionType = action.getAction().getType();

		// Families not listed here, and action types that no branch inside a case matches, leave
		// the switch and return the empty string at the end.
		switch (family)
		{
			case SWITCH:
			{
				// Every action type other than On, not just an off action, is labelled as turning
				// off.
				if (actionType == LiteDeviceActionType.On)
				{
					return app.getString(R.string.action_turns_on);
				}
				else
				{
					return app.getString(R.string.action_turns_off);
				}
			}
			case DIMMER:
			case BULB:
			{
				// On and Range both produce the dim label, with the bundle's value as the format
				// argument. Any other type reads as turning off.
				if (actionType == LiteDeviceActionType.On || actionType == LiteDeviceActionType.Range)
				{
					return app.getString(R.string.action_dims_to, action.getValue());
				}
				else
				{
					return app.getString(R.string.action_turns_off);
				}
			}
			case THERMOSTAT:
			{
				if (actionType == LiteDeviceActionType.NightMode)
				{
					return app.getString(R.string.action_thermostat_nightmode);
				}
				else if (actionType == LiteDeviceActionType.DayMode)
				{
					return app.getString(R.string.action_thermostat_daymode);
				}
				else if (actionType == LiteDeviceActionType.Range)
				{
					return app.getString(R.string.action_thermostat_target, action.getValue());
				}
				// Thermostat action types other than night mode, day mode and Range end here and
				// get the empty string.
				break;
			}
			case CURTAIN:
			{
				if (actionType == LiteDeviceActionType.Left)
				{
					return app.getString(R.string.action_curtain_left);
				}
				else if (actionType == LiteDeviceActionType.Right)
				{
					return app.getString(R.string.action_curtain_right);
				}
				else if (actionType == LiteDeviceActionType.Up)
				{
					return app.getString(R.string.action_curtain_up);
				}
				else if (actionType == LiteDeviceActionType.Down)
				{
					return app.getString(R.string.action_curtain_down);
				}
				else if (actionType == LiteDeviceActionType.Favorite)
				{
					return app.getString(R.string.action_curtain_favorite);
				}
				else if (actionType == LiteDeviceActionType.Open)
				{
					return app.getString(R.string.action_curtain_open);
				}
				else if (actionType == LiteDeviceActionType.Close)
				{
					return app.getString(R.string.action_curtain_close);
				}
			}
		}

		// Reached for unlisted families and for unmatched thermostat or curtain action types.
		return "";
	}

	public static String describeTime(TimeSelectionPreference.TimeSetting setting)
	{
		App app = App.getInstance();

		// A null timer type means no time has been chosen yet, so the generic preference summary
		// is shown instead.
		if (setting.getTimerType() == null) return app.getString(R.string.pref_summary_timeselection);

		String minuteValue = "" + setting.getMinute();
		// Pads the minute to two digits but not the hour. For example, hour 7 and minute 5 give
		// "7:05".
		if (setting.getMinute() <= 9)
		{
			minuteValue = "0" + setting.getMinute();
		}
		// OnTime shows this as a clock time, the before and after cases pass it into their format
		// strings, and OnSunset and OnSunrise ignore it.
		String time = setting.getHour() + ":" + minuteValue;

		switch (setting.getTimerType())
		{
			case OnTime:
			{
				return time;
			}
			case BeforeSunrise:
			{
				return app.getString(R.string.time_before_sunrise, time);
			}
			case BeforeSunset:
			{
				return app.getString(R.string.time_before_sunset, time);
			}
			case AfterSunrise:
			{
				return app.getString(R.string.time_after_sunrise, time);
			}
			case AfterSunset:
			{
				return app.getString(R.string.time_after_sunset, time);
			}
			case OnSunset:
			{
				return app.getString(R.string.on_sunset);
			}
			case OnSunrise:
			{
				return app.getString(R.string.on_sunrise);
			}
		}
		return "";
	}

	public static String describeRepetition(List<RepetitionSelectionPreference.DayOfWeek> days, boolean capitalized, boolean shortDayNames)
	{
		App app = App.getInstance();

		// These size checks assume the list has no duplicate days. Seven entries mean every day.
		if (days.size() == 7)
		{
			return app.getString(capitalized ? R.string.repeat_every_day : R.string.every_day);
		}
		else if (days.size() == 2 && days.contains(RepetitionSelectionPreference.DayOfWeek.SATURDAY) && days.contains(RepetitionSelectionPreference.DayOfWeek.SUNDAY))
		{
			return app.getString(capitalized ? R.string.repeat_during_weekends : R.string.every_weekend);
		}
		else if (days.size() == 5 && !days.contains(RepetitionSelectionPreference.DayOfWeek.SATURDAY) && !days.contains(RepetitionSelectionPreference.DayOfWeek.SUNDAY))
		{
			return app.getString(capitalized ? R.string.repeat_every_weekday : R.string.every_weekday);
		}

		// An empty list means the task does not repeat.
		if (days.size() == 0)
		{
			return app.getString(R.string.never_repeat);
		}
		else
		{
			// A capacity of 7 fits the most distinct days a week can hold.
			List<String> label = new ArrayList<String>(7);
			StringBuilder builder = new StringBuilder();

			for (RepetitionSelectionPreference.DayOfWeek day : days)
			{
				label.add(dayName(day.getCalendarDay(), shortDayNames));
			}

			int count = 0;
			// Joins the names with ", " and puts " and " before the last one. For example, Monday,
			// Wednesday and Friday give "Monday, Wednesday and Friday".
			for (String day : label)
			{
				count++;

				if (builder.length() > 0)
				{
					if (count == label.size())
					{
						builder.append(" and ");
					}
					else
					{
						builder.append(", ");
					}
				}
				builder.append(day);
			}

			// Splitting on " and " separates the leading list from the last day. One day gives a
			// single element, so the whole text is formatted. Otherwise and[0] is "Monday,
			// Wednesday" and and[1] is "Friday".
			String[] and = builder.toString().split(" and ");

			if (and.length == 1)
			{
				return app.getString(capitalized ? R.string.repeat_every : R.string.every, builder);
			}
			else
			{
				return app.getString(capitalized ? R.string.repeat_every_and : R.string.every_and, and[0], and[1]);
			}
		}
	}

	/**
	 * dayOfWeek uses Calendar constants, so SUNDAY is 1. With shortName set, the short form is
	 * used, otherwise the long form.
	 */
	public static String dayName(int dayOfWeek, boolean shortName)
	{
		Locale locale = Locale.getDefault();
		Calendar calendar = Calendar.getInstance();
		// Moves the current calendar to the requested weekday so that getDisplayName returns that
		// day's name.
		calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);

		String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, shortName ? Calendar.SHORT : Calendar.LONG, locale);
		// Outside Dutch and French, only the first letter is capitalized, so "MONDAY" becomes
		// "Monday". Dutch and French names are made fully lowercase.
		if (!"nld".equals(locale.getISO3Language()) && !"fra".equals(locale.getISO3Language()))
		{
			dayName = dayName.substring(0, 1).toUpperCase() + dayName.substring(1).toLowerCase();
		}
		else
		{
			dayName = dayName.toLowerCase();
		}

		return dayName;
	}
}
