package nl.daldevio.android.lite.messages;

import java.util.Calendar;

/**
 * Today and tomorrow as Calendar DAY_OF_WEEK values, where Sunday is 1.
 */
public class DayUtils {

    public static int getToday() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static int getTomorrow() {
        Calendar tomorrow = Calendar.getInstance();
        // Adding a day rolls over month and year, so Saturday (7) gives Sunday (1).
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return tomorrow.get(Calendar.DAY_OF_WEEK);
    }
}
