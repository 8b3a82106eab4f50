/*
 * Feeds a sticky-header list of scheduled tasks grouped by weekday. rebuildItems turns allTasks
 * into displayItems, one run of rows per shown day sorted by time of day, or a placeholder row
 * when a day has none, and records each row's calendar day in dayByPosition. getHeaderId and
 * getHeaderView read that map to group rows and to title each group with the day name and any
 * cached sun times. One extra row after displayItems, counted in getCount, is a footer whose text
 * depends on the mode. Changes to the task list or mode go through setTasks or setMode, so the
 * rows and the day map are rebuilt together before the list is notified.
 */
package nl.daldevio.android.lite.tasks;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.communication.response.suntimes.SuntimeEntry;
import nl.daldevio.android.lite.communication.response.suntimes.SuntimesResponse;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.icons.IconMapper;
import nl.daldevio.android.lite.messages.DayUtils;
import nl.daldevio.android.lite.messages.LabelFormatter;
import nl.daldevio.android.lite.plus.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TasksAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * View types returned by getItemViewType; the count must cover all three values (0 to 2) so
     * the list recycles each kind of row separately.
     */
    private static int viewTypeCount = 3;
    private static int typeTask = 0;
    private static int typeHeader = 1;
    private static int typeEmpty = 2;
    /**
     * Tasks as passed to the constructor or setTasks; the reference is kept, not copied here, so
     * rebuildItems reads whatever the list holds at that moment.
     */
    private List<TaskHolder> allTasks = new ArrayList<>();
    /**
     * Rows in display order, tasks and placeholders for each shown day; the footer row is not in
     * this list.
     */
    private List<TaskHolder> displayItems = new ArrayList<>();
    /**
     * Maps each displayItems index to the calendar day (1 to 7) of its group; after rebuildItems
     * the keys are exactly 0 to displayItems.size() - 1.
     */
    private HashMap<Integer, Integer> dayByPosition = new HashMap<Integer, Integer>();
    /**
     * Looked up by ActionBundle in TaskViewHolder.bind to reuse an action row's views, so
     * ActionBundle's equals and hashCode decide the hits.
     */
    private HashMap<ActionBundle, ActionHolder> actionViewCache = new HashMap<>();
    /**
     * Starts as CurrentDay, so a new adapter shows only today until setMode is called.
     */
    private TaskMode mode = TaskMode.CurrentDay;
    private boolean showRemoveButtons = false;
    private Context context;
    /**
     * Set on every task's remove button; the clicked button's tag is the TaskHolder to act on.
     */
    private View.OnClickListener itemClickListener;


    /**
     * Builds the rows at once, so getCount and the views are valid before the list first asks for
     * them.
     */
    public TasksAdapter(List<TaskHolder> allTasks, Context context, View.OnClickListener itemClickListener) {
        this.allTasks = allTasks;
        this.context = context;
        this.itemClickListener = itemClickListener;
        rebuildItems();
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        HeaderHolder holder;
        View root;
        if (convertView == null) {
            holder = new HeaderHolder();
            root = inflater.inflate(R.layout.tasks_category, parent, false);
            holder.title = (AppCompatTextView) root.findViewById(R.id.topheader);
            holder.sunrise = (AppCompatTextView) root.findViewById(R.id.sunrise);
            holder.sunset = (AppCompatTextView) root.findViewById(R.id.sunset);
            root.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
            root = convertView;
        }
        // Cleared first because a recycled header may still show another day's times while this
        // day may have none.
        holder.sunrise.setText("");
        holder.sunset.setText("");
        // Null for the footer row, which has no day entry, so its header title is cleared below.
        Integer calendarDay = dayByPosition.get(position);
        if (calendarDay != null) {
            RepetitionSelectionPreference.DayOfWeek day = RepetitionSelectionPreference.DayOfWeek.fromCalendarDay(calendarDay);
            String prefix = day.getDisplayName().toUpperCase(Locale.getDefault());
            // Today and tomorrow get a suffix; e.g. when the group's day is today, the title reads
            // the upper-case day name followed by the today text in brackets.
            if (DayUtils.getToday() == day.getCalendarDay())
                prefix = prefix + " (" + App.getInstance().getString(R.string.task_header_postfix_today) + ")";
            else if (DayUtils.getTomorrow() == day.getCalendarDay())
                prefix = prefix + " (" + App.getInstance().getString(R.string.task_header_postfix_tomorrow) + ")";
            holder.title.setText(prefix);

            SuntimesResponse suntimesResponse = App.getInstance().getSuntimes();
            // Sun times are shown only when a response is cached and has an entry for that
            // weekday; otherwise they stay cleared.
            if (suntimesResponse != null) {
                SuntimeEntry entry = suntimesResponse.getForDay(day);
                if (entry != null) {
                    holder.sunset.setText(removeSeconds(entry.getSunsetTime()));
                    holder.sunrise.setText(removeSeconds(entry.getSunriseTime()));
                }
            }
        } else {
            holder.title.setText("");
        }
        Log.d(TasksAdapter.class.getSimpleName(), "position = " + position + " days " + calendarDay + " " + holder.title.getText());
        root.postInvalidate();
        return root;
    }

    /**
     * Drops everything from the last colon on, e.g. "06:42:10" becomes "06:42"; the string must
     * contain a colon, or substring throws.
     */
    private String removeSeconds(String time) {
        return time.substring(0, time.lastIndexOf(":"));
    }

    @Override
    public long getHeaderId(int position) {
        Log.d("temp", "getHeaderId(" + position + ")");
        // Consecutive rows with the same id share one header, so every row of a day gets that
        // day's number. The footer has no entry of its own and takes the id of row 0, the first
        // shown day; in CurrentDay mode that keeps it in the same group.
        return (getItemViewType(position) == typeTask || (getItemViewType(position) == typeEmpty)) ? dayByPosition.get(position) : dayByPosition.get(0);
    }

    public void setTasks(List<TaskHolder> allTasks) {
        this.allTasks = allTasks;
        rebuildItems();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than displayItems, for the footer row at the last position.
        return displayItems.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Returns the TaskHolder at that row, placeholders included; the footer position lies past
        // the end of displayItems.
        return getTask(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        Log.d("TEMP", position + " lower than " + allTasks.size() + "?");
        // Positions past displayItems are the footer; placeholders are told apart from tasks by
        // their flag.
        if (position < displayItems.size()) {
            if (displayItems.get(position) != null && displayItems.get(position).isPlaceholder()) {
                return typeEmpty;
            }
            return typeTask;
        }
        return typeHeader;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    public TaskHolder getTask(int position) {
        return displayItems.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Placeholder rows can't be clicked; tasks and the footer can.
        return getItemViewType(position) != typeEmpty;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because placeholder rows are disabled.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Placeholder rows show a fixed layout with no data to bind; the holder set as tag carries
        // no views.
        if (getItemViewType(position) == typeEmpty) {
            View root;
            if (convertView == null) {
                root = inflater.inflate(R.layout.task_none_item, null);
                root.setTag(new TaskViewHolder());
            } else {
                root = convertView;
            }
            return root;
        }
        if (getItemViewType(position) == typeTask) {
            View root;
            TaskViewHolder holder;
            TaskHolder task = getTask(position);

            // A new row caches its child views in a holder; a recycled row reuses the holder from
            // its tag.
            if (convertView == null) {
                root = inflater.inflate(R.layout.task_item, null);
                holder = new TaskViewHolder();
                holder.time = (AppCompatTextView) root.findViewById(R.id.time);
                holder.actions = (LinearLayout) root.findViewById(R.id.actioncontainer);
                holder.removeLayout = root.findViewById(R.id.layout_removebutton);
                holder.removeButton = root.findViewById(R.id.removeButton);
                holder.root = root;
                root.setTag(holder);
            } else {
                root = convertView;
                holder = (TaskViewHolder) root.getTag();
            }
            holder.bind(task);
            return root;
        }
        if (getItemViewType(position) == typeHeader) {
            View root;
            AppCompatTextView textView;
            // The footer is inflated anew on every call rather than reused from convertView.
            root = inflater.inflate(R.layout.task_header, null);
            textView = (AppCompatTextView) root.findViewById(R.id.more);
            // Text depends on the mode, with a separate string for when displayItems is empty.
            if (mode == TaskMode.CurrentDay)
                textView.setText(App.getInstance().getString(displayItems.isEmpty() ? R.string.tasks_show_weekly_none : R.string.tasks_show_weekly));
            else {
                textView.setText(App.getInstance().getString(displayItems.isEmpty() ? R.string.tasks_show_today_none : R.string.tasks_show_today));
            }
            return root;
        }
        return null;
    }

    private void rebuildItems() {
        // Days start at today and run 1 to 7 with wrap-around, e.g. starting at 6 in All mode
        // gives 6, 7, 1, 2, 3, 4, 5.
        int calendarDay = DayUtils.getToday();
        // dayByPosition is cleared with the rows, so no row past the new list keeps an old day.
        displayItems.clear();
        dayByPosition.clear();
        // Running row index, used as the dayByPosition key so it matches each row's place in
        // displayItems.
        int daysIndex = 0;
        // One pass in CurrentDay mode, seven in All mode.
        for (int i = 1; i <= (mode == TaskMode.CurrentDay ? 1 : 7); i++) {
            // wrap around to the first weekday
            if (calendarDay > 7)
                calendarDay = 1;
            List<TaskHolder> items = new ArrayList<>();
            for (TaskHolder task : allTasks) {
                // A task without repeat days matches by the weekday of its own date, converted
                // from ISO to calendar-day numbering. A repeating task matches if any of its days
                // is this one, and the break keeps it from being added twice.
                if (task.getTask().getDays().isEmpty()) {
                    if (calendarDay == RepetitionSelectionPreference.DayOfWeek.fromIsoDay(task.getTask().getDate().getDayOfWeek()).getCalendarDay()) {
                        items.add(task);
                    }
                } else
                    for (RepetitionSelectionPreference.DayOfWeek day : task.getTask().getDays()) {
                        if (calendarDay == day.getCalendarDay()) {
                            items.add(task);
                            break;
                        }
                    }
            }
            //sort by time of day
            Collections.sort(items, new Comparator<TaskHolder>() {
                @Override
                public int compare(TaskHolder lhs, TaskHolder rhs) {
                    return compareByDate(lhs, rhs);
                }

                public int compareByDate(TaskHolder lhs, TaskHolder rhs) {
                    // Moves both dates to 1 January of year 1 so only the time of day is compared;
                    // e.g. 07:30 on a Monday sorts before 21:00 on a Sunday.
                    DateTime left = lhs.getTask().getDate().withDate(1, 1, 1);
                    DateTime right = rhs.getTask().getDate().withDate(1, 1, 1);
                    // Gives -1 when left is earlier, 0 for equal millis, otherwise 1.
                    return (left.getMillis() < right.getMillis() ? -1 :
                            (left.getMillis() <= right.getMillis() ? 0 : 1));
                }
            });

            // Each added row records this day under its index.
            for (TaskHolder task : items) {
                displayItems.add(task);
                dayByPosition.put(daysIndex, calendarDay);
                daysIndex++;
            }

            // placeholder row for a day without tasks
            if (items.isEmpty()) {
                // A day with no tasks still gets one row, so its sticky header is shown; this
                // placeholder has no actions, one day, and is marked as one, which is how
                // getItemViewType recognises it as typeEmpty.
                TaskData placeholderTask = new TaskData();
                placeholderTask.setActions(new ArrayList<ActionBundle>());
                ArrayList<RepetitionSelectionPreference.DayOfWeek> placeholderDays = new ArrayList<>();
                placeholderDays.add(RepetitionSelectionPreference.DayOfWeek.fromCalendarDay(calendarDay));
                placeholderTask.setDays(placeholderDays);
                TaskHolder dummy = new TaskHolder(placeholderTask);
                dummy.setPlaceholder(true);
                displayItems.add(dummy);
                dayByPosition.put(daysIndex, calendarDay);
                daysIndex++;
            }
            // May reach 8 here; the check at the top of the next pass wraps it to 1.
            calendarDay++;
        }
    }

    /**
     * Only the views need redrawing, since TaskViewHolder.bind reads the flag; the rows stay as
     * they are.
     */
    public void setShowRemoveButtons(boolean show) {
        this.showRemoveButtons = show;
        notifyDataSetChanged();
    }

    public boolean isShowRemoveButtons() {
        return showRemoveButtons;
    }

    public TaskMode getMode() {
        return mode;
    }

    /**
     * Rows depend on the mode, so they are rebuilt before the list is notified.
     */
    public void setMode(TaskMode mode) {
        this.mode = mode;
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Cached views of a task row, filled from a TaskHolder by bind.
     */
    private class TaskViewHolder {
        public AppCompatTextView time;
        public LinearLayout actions;
        public View removeLayout;
        public View removeButton;
        public View root;

        public void bind(TaskHolder task) {
            LayoutInflater inflater = LayoutInflater.from(context);
            TaskData taskData = task.getTask();
            Log.d("TasksAdapter", "" + taskData.getActions().toString());
            Log.d("TasksAdapter", "" + taskData.getDays().toString());

            // Cleared first, since a recycled row still holds the previous task's action views.
            actions.removeAllViews();
            for (ActionBundle action : taskData.getActions()) {
                ActionHolder holder;
                // Reuses the cached holder for an equal bundle; otherwise a new action row is
                // inflated.
                if (actionViewCache.containsKey(action)) {
                    holder = actionViewCache.get(action);
                } else {
                    holder = new ActionHolder();
                    holder.root = inflater.inflate(R.layout.action_item, null);
                    holder.icon = (ImageView) holder.root.findViewById(R.id.image);
                    holder.name = (AppCompatTextView) holder.root.findViewById(R.id.name);
                    holder.action = (AppCompatTextView) holder.root.findViewById(R.id.action);
                }
                holder.bind(action);
                actions.addView(holder.root);
            }

            time.setText(LabelFormatter.formatTime(taskData));
            // The remove control follows the adapter-wide flag set by setShowRemoveButtons.
            removeLayout.setVisibility(showRemoveButtons ? View.VISIBLE : View.GONE);
            removeButton.setTag(task);
            removeButton.setOnClickListener(itemClickListener);
            // Stored under a key so it doesn't replace the TaskViewHolder kept by setTag(holder),
            // which getView reads back when recycling.
            root.setTag(R.id.id_task, task);
        }
    }

    class HeaderHolder {
        AppCompatTextView title;
        AppCompatTextView sunrise;
        AppCompatTextView sunset;
    }

    private class ActionHolder {
        public View root;
        public ImageView icon;
        public AppCompatTextView name;
        public AppCompatTextView action;

        /**
         * Shows the device's mapped icon, or ic_dimmers when IconMapper has none or there is no
         * device; without a device the name and action texts are not set.
         */
        public void bind(ActionBundle bundle) {
            Device device = bundle.getDevice();
            if (device != null) {
                if (IconMapper.hasIcon(device.getIconUrl())) {
                    icon.setImageResource(IconMapper.getIconResource(device.getIconUrl()));
                } else {
                    icon.setImageResource(R.drawable.ic_dimmers);
                }
                name.setText(device.getName());
                action.setText(TaskLabels.describeDeviceAction(device, bundle));
            } else {
                icon.setImageResource(R.drawable.ic_dimmers);
            }
        }
    }

    /**
     * CurrentDay shows only today's group; All shows seven days starting from today.
     */
    public enum TaskMode {
        CurrentDay, All
    }

}
