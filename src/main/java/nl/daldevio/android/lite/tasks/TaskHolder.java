package nl.daldevio.android.lite.tasks;

/**
 * Wraps a task together with a selection flag for list display. The flag starts false.
 */
public class TaskHolder {
    private boolean selected = false;
    private TaskData task;

    public TaskHolder(TaskData task) {
        this.task = task;
    }

    public TaskData getTask() {
        return task;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
