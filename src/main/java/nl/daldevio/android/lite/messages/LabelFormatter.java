package nl.daldevio.android.lite.messages;

import org.joda.time.format.DateTimeFormat;

import nl.daldevio.android.lite.tasks.TaskData;
import nl.daldevio.android.lite.tasks.TaskLabels;

/**
 * Short labels of a task's time.
 */
public class LabelFormatter {

    /**
     * The task's trigger as set, e.g. "7:05" or "0:30 before sunset".
     */
    public static String format(TaskData task) {
        return TaskLabels.describeTime(task.getTime());
    }

    /**
     * The clock time at which the task runs next, e.g. "16:42" for a task at sunset.
     */
    public static String formatTime(TaskData task) {
        // HH counts 0 to 23 and pads to two digits, so 7:05 in the evening shows as "19:05" and in
        // the morning as "07:05".
        return DateTimeFormat.forPattern("HH:mm").print(task.getDate());
    }
}
