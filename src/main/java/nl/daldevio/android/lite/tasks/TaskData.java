/*
 * Holds one scheduled task: the days it repeats on, its time, its actions, a name and a date.
 * Access goes through plain getters and setters with no checks or copies. TaskEditFragment fills
 * it when saving and reads it when editing.
 */
package nl.daldevio.android.lite.tasks;

import java.util.ArrayList;
import java.util.List;

public class TaskData {

    private List<RepetitionSelectionPreference.DayOfWeek> days;
    private TimeSelectionPreference.TimeSelection time;
    private ArrayList<ActionBundle> actions;
    /**
     * TaskEditFragment uses this name as the task id when saving or deleting an existing task.
     */
    private String name;
    private org.joda.time.DateTime date;

    public ArrayList<ActionBundle> getActions() {
        return actions;
    }

    public void setActions(ArrayList<ActionBundle> actions) {
        this.actions = actions;
    }

    public TimeSelectionPreference.TimeSelection getTime() {
        return time;
    }

    public void setTime(TimeSelectionPreference.TimeSelection time) {
        this.time = time;
    }

    public List<RepetitionSelectionPreference.DayOfWeek> getDays() {
        return days;
    }

    public void setDays(List<RepetitionSelectionPreference.DayOfWeek> days) {
        this.days = days;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(org.joda.time.DateTime date) {
        this.date = date;
    }

    public org.joda.time.DateTime getDate() {
        return date;
    }
}
