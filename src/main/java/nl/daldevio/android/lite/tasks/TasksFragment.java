/*
 * Shows the selected home device's tasks in a sticky-header list backed by the task list that App
 * holds. On each resume it requests sun times and tasks from the server. The task response refills
 * App's list, the sun-times response is stored in App, and both reset the adapter onto the list to
 * redraw it. Two floating buttons owned by the activity start a new task or toggle the adapter's
 * remove mode behind a crossfading icon. A confirmed removal sends a delete request and drops the
 * task locally only on success. A "TASKS_UPDATED" broadcast reloads the adapter from App's list.
 */
package nl.daldevio.android.lite.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

import nl.daldevio.android.lite.activity.LiteActivity;
import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.communication.request.ApiRequests;
import nl.daldevio.android.lite.communication.response.TasksGetResponse;
import nl.daldevio.android.lite.communication.response.suntimes.SuntimesResponse;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.error.ErrorHandler;
import nl.daldevio.android.lite.messages.ConfirmDialogs;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.setup.fragment.SetupTasksFragment;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Presents an overview of configured tasks, optionally for the current day of week only.
 */
public class TasksFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, Response.ErrorListener, Response.Listener<TasksGetResponse>
{
	private StickyListHeadersListView taskList;
	private TasksAdapter adapter;
	private AppCompatTextView messageView;
	private FloatingActionButton addTaskButton;
	private FloatingActionButton deleteTaskButton;
	/**
	 * The selected device, read again on each create and resume. Its id addresses every server
	 * request made here.
	 */
	private LitePlug home;
	/**
	 * Crossfade between the delete icon and the checkmark, shown on deleteTaskButton.
	 */
	private TransitionDrawable modeTransition;
	/**
	 * Non-null only while the receiver is registered with the activity.
	 */
	private TaskUpdateReceiver updateReceiver;
	/**
	 * One listener instance, reused for every sun-times request.
	 */
	private SuntimesListener suntimesListener = new SuntimesListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		home = App.getInstance().getSelectedDevice();
		View view = inflater.inflate(R.layout.fragment_tasks, container, false);
		taskList = (StickyListHeadersListView)view.findViewById(R.id.tasksList);
		adapter = new TasksAdapter(App.getInstance().getTasks(), getActivity(), this);
		taskList.setAdapter(adapter);
		taskList.setOnItemClickListener(this);
		// Both floating buttons are looked up in the host activity's views, not in this fragment's
		// layout, so the activity must provide them.
		addTaskButton = (FloatingActionButton) getActivity().findViewById(R.id.fab_add_task);
		deleteTaskButton = (FloatingActionButton) getActivity().findViewById(R.id.fab_delete_task);
		// Layer 0 is the delete icon and layer 1 is the checkmark. The transition starts by
		// showing layer 0.
		modeTransition = createCrossfade(getResources().getDrawable(R.drawable.ic_action_delete), getResources().getDrawable(R.drawable.ic_checkmark));
		deleteTaskButton.setImageDrawable(modeTransition);
		addTaskButton.setOnClickListener(this);
		deleteTaskButton.setOnClickListener(this);
		messageView = (AppCompatTextView)view.findViewById(R.id.message);
		return view;
	}

	public TransitionDrawable createCrossfade(Drawable d1, Drawable d2)
	{
		Drawable[] drawables = new Drawable[2];
		drawables[0] = d1;
		drawables[1] = d2;

		TransitionDrawable trans = new TransitionDrawable(drawables);
		// With cross-fade on, the first layer fades out as the second fades in, instead of the
		// second being drawn over the first.
		trans.setCrossFadeEnabled(true);

		return trans;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		home = App.getInstance().getSelectedDevice();
		// Without a selected device, nothing is fetched and the view stays as it was inflated.
		if (home != null)
		{
			ApiRequests.fetchSunTimes(home.getId(), suntimesListener, suntimesListener);
			ApiRequests.fetchTasks(home.getId(), this, this);
			// Shows the list or a message straight away from the current App list. The responses
			// call refreshView again once they arrive.
			refreshView();
		}

		// The receiver is registered on the first resume and unregistered in onDestroy.
		if (updateReceiver == null)
		{
			updateReceiver = new TaskUpdateReceiver();
			getActivity().registerReceiver(updateReceiver, new IntentFilter("TASKS_UPDATED"));
		}
	}

	private void refreshView()
	{
		// A latitude and longitude both exactly 0 count as no location. Only this message gets a
		// click listener, which opens the separate tasks setup.
		if (home.getLatitude() == 0 && home.getLongitude() == 0)
		{
			taskList.setVisibility(View.GONE);
			messageView.setText(App.getInstance().getString(R.string.tasks_location_required_message));
			messageView.setOnClickListener(this);
			messageView.setVisibility(View.VISIBLE);
		}
		else if (App.getInstance().getTasks().isEmpty())
		{
			taskList.setVisibility(View.GONE);
			messageView.setText(App.getInstance().getString(R.string.tasks_empty_message));
			// Clears any listener left by the location message so that the empty-list message is
			// not clickable.
			messageView.setOnClickListener(null);
			messageView.setVisibility(View.VISIBLE);
		}
		else
		{
			taskList.setVisibility(View.VISIBLE);
			messageView.setVisibility(View.GONE);
			messageView.setOnClickListener(null);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (updateReceiver != null)
		{
			getActivity().unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}
	}

	@Override
	public void onClick(View view)
	{
		if (view == addTaskButton)
		{
			Log.d("TasksFragment", "click");
			LiteActivity.startFragment(getActivity(), TaskEditFragment.class, null);
		}
		else if (view == deleteTaskButton)
		{
			// The adapter's remove flag decides which way the button toggles.
			if (adapter.isShowRemoveButtons())
			{
				// Close
				addTaskButton.setEnabled(true);

				// Jumping to the checkmark first with a zero-length start lets the reverse fade
				// back to the delete icon over 500 ms.
				modeTransition.startTransition(0);
				modeTransition.reverseTransition(500);

				adapter.setShowRemoveButtons(false);
			}
			else
			{
				// Open
				addTaskButton.setEnabled(false);

				modeTransition.startTransition(500);

				adapter.setShowRemoveButtons(true);
			}
		}
		else if (view.getId() == R.id.removeButton)
		{
			// The remove button carries its row's TaskHolder as its tag.
			final TaskHolder holder = (TaskHolder)view.getTag();
			ConfirmDialogs.createConfirmDialog(getActivity(), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					DeleteTaskListener listener = new DeleteTaskListener(holder);
					// The task is deleted by name, and the local list changes only in
					// DeleteTaskListener after the server succeeds.
					ApiRequests.deleteTask(home.getId(), holder.getTask().getName(), listener, listener);
				}
			}).show();
		}
		else if (view == messageView)
		{
			Bundle args = new Bundle();
			args.putBoolean(SetupTasksFragment.separateFromSetupKey, true);
			ContentActivity.start(getActivity(), SetupTasksFragment.class, args);
		}
	}

	@Override
	public void onResponse(TasksGetResponse response)
	{
		ArrayList<TaskData> uberBundles = response.getActionUberBundles();
		// App's list is cleared and refilled in place, so anything else holding that list sees the
		// new tasks.
		App.getInstance().getTasks().clear();
		for (TaskData bundle : uberBundles)
		{
			TaskHolder holder = new TaskHolder(bundle);
			App.getInstance().getTasks().add(holder);
		}

		adapter.setTasks(App.getInstance().getTasks());
		// Setting the adapter again forces the list to rebuild its rows and headers.
		taskList.setAdapter(adapter);
		refreshView();
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		ErrorHandler.showErrorDialog(error, getActivity());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// The last adapter position is the row that switches modes, not a task.
		if (position == adapter.getCount() - 1)
		{
			toggleTaskMode();
		}
		else
		{
			TaskHolder holder = (TaskHolder)view.getTag(R.id.id_task);
			Bundle arguments = new Bundle();
			// The editor receives the task's position in App's list, not the holder itself.
			arguments.putInt("task_index", App.getInstance().getTasks().indexOf(holder));
			LiteActivity.startFragment(getActivity(), TaskEditFragment.class, arguments);
		}
	}

	private void toggleTaskMode()
	{
		// Switches between showing only the current day's tasks and showing all tasks.
		if (adapter.getMode() == TasksAdapter.TaskMode.CurrentDay)
		{
			adapter.setMode(TasksAdapter.TaskMode.All);
		}
		else
		{
			adapter.setMode(TasksAdapter.TaskMode.CurrentDay);
		}
		taskList.setAdapter(adapter);
	}

	private class SuntimesListener implements Response.ErrorListener, Response.Listener<SuntimesResponse>
	{
		@Override
		public void onResponse(SuntimesResponse response)
		{
			// Store the received sun times
			App.getInstance().setSuntimes(response);
			adapter.notifyDataSetChanged();
			taskList.setAdapter(adapter);
		}

		@Override
		public void onErrorResponse(VolleyError error)
		{
			// Don't show an error for 412 Precondition Failed
			if (error == null || error.networkResponse == null || error.networkResponse.statusCode != 412)
			{
				ErrorHandler.showErrorDialog(error, getActivity());
			}
			// Refreshes the view after any sun-times error so the location message or list still
			// reflects the home's state.
			refreshView();
		}
	}

	private class DeleteTaskListener implements Response.ErrorListener, Response.Listener<Object>
	{
		private TaskHolder task;

		public DeleteTaskListener(TaskHolder holder)
		{
			task = holder;
		}

		@Override
		public void onResponse(Object response)
		{
			// Removes the holder that was captured when the remove button was clicked.
			App.getInstance().getTasks().remove(task);
			adapter.setTasks(App.getInstance().getTasks());
			adapter.notifyDataSetChanged();
			taskList.setAdapter(adapter);
			refreshView();
		}

		@Override
		public void onErrorResponse(VolleyError error)
		{
			ErrorHandler.showErrorDialog(error, getActivity());
		}
	}

	private class TaskUpdateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d("TasksFragment", "TasksFragment received a TasksUpdate broadcast event");
			// Reloads from App's list, which whatever sent the broadcast is expected to have
			// updated already.
			adapter.setTasks(App.getInstance().getTasks());
			taskList.setAdapter(adapter);
		}
	}
}
