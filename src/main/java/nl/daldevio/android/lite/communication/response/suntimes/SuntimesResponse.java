/*
 * Maps yyyy-MM-dd date strings to that day's sunrise and sunset entry and looks entries up by
 * weekday.
 */
package nl.daldevio.android.lite.communication.response.suntimes;

import java.util.HashMap;

import nl.daldevio.android.lite.tasks.RepetitionSelectionPreference;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class SuntimesResponse extends HashMap<String, SuntimeEntry> {

    /**
     * withDayOfWeek stays within the current ISO week, which starts on Monday, so on a Wednesday
     * asking for Monday gives two days earlier; a missing date returns null.
     */
    public SuntimeEntry getForDay(RepetitionSelectionPreference.DayOfWeek day) {
        DateTime jodaTime = DateTime.now().withDayOfWeek(day.getIsoDay());
        return this.get(DateTimeFormat.forPattern("yyyy-MM-dd").print(jodaTime));
    }
}
