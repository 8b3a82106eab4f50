/*
 * Edits an existing scheduled task, chosen by its index in the app's task list, or builds a new
 * one, then sends it to the server for the selected plug. Trigger rows hold the time and the
 * repeat days. The action category lists one row per ActionBundle plus a trailing empty row for
 * adding one. An action edited elsewhere comes back through onActivityResult, which stores it by
 * index and rebuilds the rows. actions, time and days are the shared state that every listener
 * updates and the save handler packs into a TaskData; a successful save or delete finishes the
 * activity.
 */
package nl.daldevio.android.lite.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.icons.IconMapper;
import nl.daldevio.android.lite.communication.request.ApiRequests;
import nl.daldevio.android.lite.error.ErrorHandler;
import nl.daldevio.android.lite.fragments.ProgressPreferenceFragment;
import nl.daldevio.android.lite.plus.R;

public class TaskEditFragment extends ProgressPreferenceFragment implements AdapterView.OnItemLongClickListener, Response.ErrorListener, Response.Listener<Object> {

    public static final String TAG = "g";

    private LitePlug deviceStore;
    /**
     * In edit mode this is the very list held by the task in the app's task list, so adding,
     * replacing or removing actions changes that list in place.
     */
    private ArrayList<ActionBundle> actions;

    private List<RepetitionSelectionPreference.DayOfWeek> days;
    private TimeSelectionPreference.TimeSelection time;
    private boolean editMode = false;
    private PreferenceCategory triggerCategory;
    private PreferenceCategory actionCategory;
    /**
     * Holds the task's name, which the save and delete requests use as its id; it stays null when
     * adding a task.
     */
    private String taskId = null;
    /**
     * This separate listener handles delete requests, so a delete response neither re-enables the
     * save button nor goes through this fragment's onErrorResponse.
     */
    private TaskCallback callback = new TaskCallback();
    private AppCompatButton saveButton;
    private ListView listView;
    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A "task_index" argument selects edit mode, and the task is read by that index from the
        // app's task list.
        if (getArguments() != null && getArguments().containsKey("task_index")) {
            editMode = true;
            TaskHolder currentTask = App.getInstance().getTasks().get(getArguments().getInt("task_index"));
            TaskData task = currentTask.getTask();
            taskId = task.getName();
            actions = task.getActions();
            time = task.getTime();
            days = task.getDays();
        }
        // A new task, or one without these fields, starts with no actions and with every day of
        // the week selected.
        if (actions == null) {
            actions = new ArrayList<ActionBundle>();
        }
        if (days == null) {
            days = new ArrayList<RepetitionSelectionPreference.DayOfWeek>();
            for (RepetitionSelectionPreference.DayOfWeek day : RepetitionSelectionPreference.DayOfWeek.values()) {
                days.add(day);
            }
        }

        View view = inflater.inflate(R.layout.fragment_task, container, false);
        saveButton = (AppCompatButton) view.findViewById(R.id.save);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemLongClickListener(this);

        // The toolbar belongs to the activity layout, not to this fragment's view.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(editMode ? R.string.activity_title_edit_task : R.string.activity_title_add_task);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {

        deviceStore = App.getInstance().getSelectedDevice();

        // This must run before the findPreference lookups below, since the two categories come
        // from this resource.
        addPreferencesFromResource(R.xml.fragment_task);
        getActivity().setTitle(R.string.activity_title_task);

        triggerCategory = (PreferenceCategory) findPreference("cat_pref_trigger");
        actionCategory = (PreferenceCategory) findPreference("cat_pref_action");
        triggerCategory.addPreference(createTimePreference());
        triggerCategory.addPreference(createRepetitionPreference());

        // This needs actionCategory from the lookups above.
        refreshActions();
        super.onActivityCreated(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
        // Both run on every resume; setupMenu clears the menu first, so items are not added twice.
        setupMenu();
        setupToolbar();
    }

    protected RepetitionSelectionPreference createRepetitionPreference() {
        RepetitionSelectionPreference preference =
                new RepetitionSelectionPreference(getActivity());
        preference.setIcon(R.drawable.ic_action_date);
        preference.setTitle(R.string.days);
        preference.setDialogTitle(R.string.days);
        // The summary starts as every day, regardless of the days set below.
        preference.setSummary(R.string.every_day);
        preference.setEntries(R.array.timer_interval);
        preference.setEntryValues(R.array.timer_interval_values);
        preference.setSelectedDays(days);
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                RepetitionSelectionPreference repetitionPreference = (RepetitionSelectionPreference) preference;
                // The selected list replaces the field, so the save handler sees the new days.
                days = repetitionPreference.getSelectedDays();
                updateSaveButton();
                return true;
            }
        });
        return preference;
    }

    private TimeSelectionPreference createTimePreference() {
        TimeSelectionPreference preference = new TimeSelectionPreference(getActivity());

        // A new task has no time, so the preference stays unset until the user picks one.
        if (time != null) {
            preference.setTimer(time.getTimerType(), time.getHour(), time.getMinute());
        }
        // In edit mode time is expected to be set, since the parent type is read from its timer
        // type.
        if (editMode) {
            preference.setParentType(time.getTimerType().getParentType());
        }
        preference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        time = (TimeSelectionPreference.TimeSelection) newValue;
                        Log.d(TAG, "selection: " + time.toString());
                        updateSaveButton();
                        return true;
                    }
                }
        );

        preference.setIcon(R.drawable.ic_action_time);
        return preference;
    }

    /**
     * Builds a row for a stored action, or, for null, the empty row used to add a new action with
     * index -1.
     */
    private ActionPreference createActionPreference(ActionBundle actionBundle) {
        ActionPreference actionPreference = new ActionPreference(getActivity());
        actionPreference.setFragment(this);
        actionPreference.setIcon(R.drawable.ic_action_lite);
        actionPreference.setTitle(R.string.pref_title_action);
        actionPreference.setSummary(R.string.pref_summary_action);
        if (actionBundle != null) {
            int iconRes = IconMapper.getIconResource(actionBundle.getDevice().getIconUrl());
            // IconMapper returns -1 when no icon matches the device's icon URL, and the device
            // family's icon is then used.
            if (iconRes == -1) {
                iconRes = actionBundle.getDevice().getDeviceType().getFamily().getIconRes();
            }
            // mutate gives this row its own drawable state, so the color filter does not tint
            // other uses of the same resource.
            Drawable icon = getResources().getDrawable(iconRes).mutate();
            icon.setColorFilter(getResources().getColor(R.color.block_inner_imageborder_color), PorterDuff.Mode.MULTIPLY);
            actionPreference.setIcon(icon);
            actionPreference.setSummary(TaskLabels.describeDeviceAction(actionBundle.getDevice(), actionBundle));
            // indexOf finds the first element equal to the bundle; the action editor later returns
            // this index to replace the entry.
            actionPreference.setAction(actionBundle, actions.indexOf(actionBundle));
            actionPreference.setClickListener(new ActionPreference.WidgetClickListener() {
                @Override
                public void onWidgetClick(Preference preference, View view) {
                    showActionMenu((ActionPreference) preference, view);
                }
            });
        } else {
            actionPreference.setAction(actionBundle, -1);
        }
        return actionPreference;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, so a cancelled editor leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            ActionBundle actionBundle = (ActionBundle) data.getSerializableExtra("actionbundle");
            // An index of -1, or a missing one, appends the action; any other index replaces the
            // entry at that position.
            int index = data.getIntExtra("index", -1);
            storeAction(actionBundle, index);
            refreshActions();
        }
    }

    private void storeAction(ActionBundle actionBundle, int index) {
        if (index > -1) {
            actions.set(index, actionBundle);
        } else {
            actions.add(actionBundle);
        }
    }

    /**
     * Rebuilds all action rows so each one gets its current position, and the empty add row always
     * comes last.
     */
    private void refreshActions() {
        actionCategory.removeAll();
        if (actions != null) {
            for (ActionBundle bundle : actions) {
                actionCategory.addPreference(createActionPreference(bundle));
            }
        }
        actionCategory.addPreference(createActionPreference(null));
        updateSaveButton();
    }

    private void updateSaveButton() {
        saveButton.setEnabled(isValid());
        // The click handler is attached again on each call, and it reads the current fields at the
        // moment of the click.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TEMP", time.toString() + " " + actions.toString());
                // The button stays disabled until onResponse or onErrorResponse re-enables it, so
                // one click sends one request.
                saveButton.setEnabled(false);
                TaskData task = new TaskData();
                task.setActions(actions);
                task.setDays(days);
                task.setTime(time);
                if (editMode) {
                    // An existing task is saved under its id, which is its name. A new task goes
                    // through createTask.
                    ApiRequests.saveTask(deviceStore.getId(), taskId, task, TaskEditFragment.this, TaskEditFragment.this);
                } else {
                    ApiRequests.createTask(deviceStore.getId(), task, TaskEditFragment.this, TaskEditFragment.this);
                }
            }
        });
    }

    /**
     * A task needs at least one action and a time; an empty days list still passes, and only null
     * fails.
     */
    private boolean isValid() {
        if (actions.isEmpty() || time == null || days == null) {
            return false;
        }
        return true;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Re-enables saving so the user can retry after the error dialog.
        saveButton.setEnabled(true);
        if (getActivity() != null) {
            ErrorHandler.showErrorDialog(error, getActivity());
        }
    }

    @Override
    public void onResponse(Object response) {
        saveButton.setEnabled(true);
        // The response body is not read; success only closes the screen, and only while the
        // fragment is still attached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The rows of this list are the preferences themselves.
        Preference preference = (Preference) parent.getItemAtPosition(position);
        if (preference instanceof ActionPreference) {
            ActionPreference actionPreference = (ActionPreference) preference;
            // The trailing add row has no action and gets no menu.
            if (actionPreference.getAction() != null) {
                // Anchors the menu to the row's widget frame when it has one, and otherwise to the
                // row itself.
                View widgetFrame = view.findViewById(android.R.id.widget_frame);
                showActionMenu(actionPreference, widgetFrame != null ? widgetFrame : view);
            }
        }
        // Returns true for every row, so a long press never falls through to a normal click.
        return true;
    }

    private void setupMenu() {
        toolbar.getMenu().clear();
        // Only an existing task can be deleted, so only edit mode gets the delete item.
        if (editMode) {
            toolbar.inflateMenu(R.menu.edit_task);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    if (item.getItemId() == R.id.delete) {
                        confirmDelete();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The task is deleted only after the user confirms; cancel just closes the dialog.
     */
    private void confirmDelete() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_remove_task);
        builder.setMessage(R.string.dialog_message_remove_task);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.dialog_button_remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteTask();
            }
        });
        builder.show();
    }

    /**
     * The plug id comes from the app's selected device, the same source deviceStore was set from.
     */
    private void deleteTask() {
        // Uses the separate callback, so a delete does not touch the save button.
        ApiRequests.deleteTask(App.getInstance().getSelectedDevice().getId(), taskId, callback, callback);
    }

    /**
     * On success it closes the activity when attached; on an error it shows a dialog.
     */
    private class TaskCallback implements Response.ErrorListener, Response.Listener<Object> {

        @Override
        public void onErrorResponse(VolleyError error) {
            ErrorHandler.showErrorDialog(error, getActivity());
        }

        @Override
        public void onResponse(Object response) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Sets only the back arrow and its handler, which passes the tap to the activity's back
     * handling.
     */
    protected void setupToolbar() {
        if (getActivity() != null && toolbar != null) {
            if (toolbar != null) {
                toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
            }
        }
    }

    private void showActionMenu(final ActionPreference preference, View view) {
        // The bundle is captured now, so the menu acts on the action this row showed when the menu
        // opened.
        final ActionBundle bundle = preference.getAction();
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.getMenuInflater().inflate(R.menu.edit_action, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.delete) {
                    // remove(Object) drops the first element equal to the bundle, and the rebuild
                    // then reindexes the remaining rows.
                    actions.remove(bundle);
                    refreshActions();
                } else if (item.getItemId() == R.id.edit) {
                    // Edit behaves like a click on the row itself.
                    preference.triggerClick();
                }
                return true;
            }
        });
        popup.show();
    }
}
