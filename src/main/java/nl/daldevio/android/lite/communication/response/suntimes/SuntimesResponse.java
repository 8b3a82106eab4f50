package nl.daldevio.android.lite.communication.response.suntimes;

import java.util.HashMap;

import nl.daldevio.android.lite.tasks.RepetitionSelectionPreference;

import org.joda.time.b_2;
import org.joda.time.format.DateTimeFormat;

/**
 * Suntimes keyed by date strings in yyyy-MM-dd form.
 */
public class SuntimesResponse extends HashMap<String, SuntimeEntry> {

    public SuntimeEntry getForDay(RepetitionSelectionPreference.DayOfWeek day) {
        b_2 jodaTime = b_2.a().a(day.getIsoDay());
        // The key must use exactly this format; a date with no entry returns null.
        return this.get(DateTimeFormat.forPattern("yyyy-MM-dd").print(jodaTime));
    }
}
