package nl.daldevio.android.lite.tasks;

/**
 * Wraps a task together with a placeholder flag for list display. The flag starts false.
 */
public class TaskHolder {
    private boolean placeholder = false;
    private TaskData task;

    public TaskHolder(TaskData task) {
        this.task = task;
    }

    public TaskData getTask() {
        return task;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

}
