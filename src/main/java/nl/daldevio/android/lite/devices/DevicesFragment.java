/*
 * Shows the selected plug's devices as a staggered list in View mode, and as a DynamicGridView for
 * dragging in Sort mode or removing in Delete mode. The floating action buttons set mode and call
 * updateView, which compares mode with previousMode to swap the views with fades, enable buttons
 * and rebuild the grid adapter once per change. Saving the order writes the grid's list into the
 * App's selected plug before sending it to the server, while a deletion changes that list only
 * after the server answers. Broadcasts received between onResume and onPause rebuild both adapters
 * or leave an edit mode when another tab is picked, and one DeviceRowListener handles row touches,
 * clicks and seek bar releases.
 */
package nl.daldevio.android.lite.devices;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.daldevio.nl.hwvolley.response.CloudJSONResponse;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import io.karim.MaterialTabs;

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.lite.activity.MainActivity;
import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.communication.request.ApiRequests;
import nl.daldevio.android.lite.communication.request.DeviceCommand;
import nl.daldevio.android.lite.communication.response.DeviceListResponse;
import nl.daldevio.android.lite.communication.response.TasksGetResponse;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.device.edit.fragment.DeviceEditFragment;
import nl.daldevio.android.lite.devices.rows.RowViews;
import nl.daldevio.android.lite.error.ErrorHandler;
import nl.daldevio.android.lite.messages.ConfirmDialogs;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.tasks.TaskData;
import nl.daldevio.android.lite.tasks.TaskHolder;
import nl.daldevio.android.lite.ui.CustomViewPager;
import nl.daldevio.android.lite.ui.LiteDiscreteSeekBar;
import nl.daldevio.android.lite.ui.staggeredgrid.DaldeVioStaggeredGrid;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;
import nl.daldevio.android.ui.util.FadeAnimations;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * Shows the devices of the selected plug as a staggered list in View mode and as a rearrangeable
 * grid in Sort and Delete mode, switching between them with fades.
 */
public class DevicesFragment extends Fragment {

    /**
     * Minimum gap in milliseconds between accepted sort or add clicks; isClickAllowed checks it
     * against lastClickTime.
     */
    private static int clickDelay = 200;
    private final App app = App.getInstance();
    /**
     * One instance is handed to every adapter as touch, click and seek bar listener, and also
     * serves as its own request callback.
     */
    private DeviceRowListener rowListener = new DeviceRowListener();
    private DaldeVioStaggeredGrid staggeredGrid;
    private DynamicGridView gridView;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton sortButton;
    private FloatingActionButton addButton;
    private FloatingActionButton deleteButton;
    private LinearLayout staggeredGridWrap;
    private DeviceListAdapter staggeredAdapter;
    private DeviceGridAdapter gridAdapter;
    private View warningView;
    /**
     * updateView compares mode with previousMode, so the view swap and adapter rebuild happen only
     * when the mode has changed.
     */
    private Mode mode = Mode.View;
    private Mode previousMode = Mode.View;
    private DeviceListReceiver deviceListReceiver;
    private TabSelectReceiver tabReceiver;


    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_devices, viewGroup, false);
        gridView = (DynamicGridView) view.findViewById(R.id.dynamic_grid);
        staggeredGrid = (DaldeVioStaggeredGrid) view.findViewById(R.id.staggered_grid);

        staggeredGridWrap = (LinearLayout) view.findViewById(R.id.staggered_grid_wrap);
        fabMenu = (FloatingActionMenu) getActivity().findViewById(R.id.fabmenu_devices);
        sortButton = (FloatingActionButton)fabMenu.findViewById(R.id.fab_sort);
        addButton = (FloatingActionButton)fabMenu.findViewById(R.id.fab_add);
        deleteButton = (FloatingActionButton)fabMenu.findViewById(R.id.fab_delete);

        //Fill following lines with data
        if(app.getSelectedDevice()!=null && app.getSelectedDevice().getLiteDevices() != null){
            // Built only when a plug with a device list is selected; otherwise the adapters stay
            // null until DeviceListReceiver builds them. The last argument false builds the grid
            // without delete controls.
            gridAdapter = new DeviceGridAdapter(getActivity(), app.getSelectedDevice(), getResources().getInteger(R.integer.column_count), rowListener, false);
            staggeredAdapter = new DeviceListAdapter(app.getSelectedDevice(), getActivity(), rowListener, rowListener);
            staggeredGrid.setAdapter(staggeredAdapter);
            gridView.setAdapter(gridAdapter);
        }


        //Scrolling sets the FAB Menu to show or gone
        staggeredGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            // First visible position seen by the previous onScroll call; comparing against it
            // gives the scroll direction.
            private int lastFirstVisible;
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: last 3, now 5 shows the menu button; last 5, now 2 hides it, but only
                // in View mode, so in Sort or Delete mode it stays shown.
                if (firstVisibleItem > lastFirstVisible) {
                    fabMenu.setMenuButtonShowAnimation(
                            AnimationUtils.loadAnimation(getActivity(), R.anim.show_from_bottom));
                    fabMenu.setMenuButtonHideAnimation(
                            AnimationUtils.loadAnimation(getActivity(), R.anim.hide_to_bottom));
                    fabMenu.showMenuButton(true);
                } else if (firstVisibleItem < lastFirstVisible) {
                    if(mode != Mode.Sort && mode != Mode.Delete) {
                        fabMenu.setMenuButtonShowAnimation(
                            AnimationUtils.loadAnimation(getActivity(), R.anim.show_from_bottom));
                        fabMenu.setMenuButtonHideAnimation(
                            AnimationUtils.loadAnimation(getActivity(), R.anim.hide_to_bottom));
                        fabMenu.hideMenuButton(true);
                    }
                }
                // Stored after the comparison so the next call compares with this position.
                lastFirstVisible = firstVisibleItem;
            }

        });

        //Create the 'Sort' button
        final TransitionDrawable sortDrawable = createCrossFadeDrawable(getResources().getDrawable(R.drawable.ic_action_sort), getResources().getDrawable(R.drawable.ic_checkmark));
        // Layer 0 is the sort icon and layer 1 the checkmark; startTransition(500) fades to the
        // checkmark when sorting begins.
        sortButton.setImageDrawable(sortDrawable);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateView disables this button in Delete mode, so the else branch runs while
                // sorting.
                if (isClickAllowed()) {
                    if (mode == Mode.View) {
                        switchToSort();
                        sortDrawable.startTransition(500);
                    } else {
                        saveSortedDevices();
                        // startTransition(0) jumps to the checkmark first, so
                        // reverseTransition(500) always fades from the checkmark back to the sort
                        // icon.
                        sortDrawable.startTransition(0);
                        sortDrawable.reverseTransition(500);
                    }
                }
            }
        });

        //Create the 'Add' button
        Drawable addDrawable = getResources().getDrawable(R.drawable.ic_add);
        addButton.setImageDrawable(addDrawable);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (isClickAllowed()) {
                    // The empty bundle has no "editingDevice", unlike the path from the row image,
                    // which passes the device to edit; both use request code 1.
                    Bundle bundle = new Bundle();
                    ContentActivity.startForResult(getActivity(), DeviceEditFragment.class, bundle, 1);
                }
            }
        });

        warningView = view.findViewById(R.id.warningView);

        //Create the 'Delete' button
        final TransitionDrawable deleteDrawable = createCrossFadeDrawable(getResources().getDrawable(R.drawable.ic_action_delete), getResources().getDrawable(R.drawable.ic_checkmark));
        deleteButton.setImageDrawable(deleteDrawable);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Not throttled by isClickAllowed. A press while deleting ends Delete mode through
                // saveSortedDevices, which also stores the grid order and returns to View.
                if (mode == Mode.Delete) {
                    saveSortedDevices();
                    deleteDrawable.startTransition(0);
                    deleteDrawable.reverseTransition(500);
                    return;
                }
                switchToDelete();
                deleteDrawable.startTransition(500);
            }
        });
        return view;
    }

    /**
     * Method that has all code to change the GridView in the HW Lite App
     */
    private void updateView() {
        Log.d("DevicesFragment", "updating view. Mode is " + mode);

        // Page swiping is on only in View mode.
        setPagingEnabled(mode == Mode.View);

        //If Mode is 'View' then enable all buttons
        if (mode == Mode.View) {
            // Runs on every View-mode update, also when the mode did not change.
            gridView.stopEditMode();
            addButton.setEnabled(true);
            deleteButton.setEnabled(true);
            sortButton.setEnabled(true);

            // Skipped when previousMode is already View, as on the updateView from onResume. Here
            // mode is View, so the grid is set GONE and the list wrap VISIBLE, and the fade-out
            // then leaves the grid INVISIBLE.
            if (mode != previousMode) {
                gridView.setVisibility(mode == Mode.View ? View.GONE : View.VISIBLE);
                staggeredGridWrap.setVisibility(mode == Mode.View ? View.VISIBLE : View.GONE);

                // The menu is closed 100 ms later rather than at once.
                fabMenu.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fabMenu.close(true);
                    }
                }, 100);

                FadeAnimations.fadeOutWithListener(gridView, 500, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        gridView.clearAnimation();
                        gridView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
            }
        } else if (mode != previousMode) {
            //If Mode is 'Sort' then disable the 'Delete' and 'Add' buttons
            if (mode == Mode.Sort) {

                // Only the sort button stays usable. A new adapter is built from the App's current
                // list, so the grid starts from the stored order.
                deleteButton.setEnabled(false);
                sortButton.setEnabled(true);
                addButton.setEnabled(false);
                gridAdapter = new DeviceGridAdapter(getActivity(), app.getSelectedDevice(), getResources().getInteger(R.integer.column_count), rowListener, false);
                gridView.setAdapter(gridAdapter);
                //If the Mode is 'Delete' then disable the 'Sort' and 'Add' buttons
            } else if (mode == Mode.Delete) {
                sortButton.setEnabled(false);
                deleteButton.setEnabled(true);
                addButton.setEnabled(false);
                // true builds the grid with delete controls; everything else matches the Sort
                // branch.
                gridAdapter = new DeviceGridAdapter(getActivity(), app.getSelectedDevice(), getResources().getInteger(R.integer.column_count), rowListener, true);
                gridView.setAdapter(gridAdapter);
            }

            // Edit mode starts only once the fade-in has ended and the grid is VISIBLE.
            FadeAnimations.fadeInWithListener(gridView, 500, new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    gridView.setVisibility(View.VISIBLE);
                    gridView.startEditMode();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });

        }

        // Recorded after the checks, so the next call sees whether the mode changed since this
        // one.
        previousMode = mode;

        updateWarningVisibility();
    }

    /**
     * With no plug selected the warning keeps its current visibility.
     */
    private void updateWarningVisibility() {
        if (app.getSelectedDevice() != null) {
            if (!app.getSelectedDevice().isOnline()) {
                warningView.setVisibility(View.VISIBLE);
            } else {
                warningView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Change the current Mode to 'Sort'
     */
    private void switchToSort() {
        mode = Mode.Sort;

        updateView();
    }

    /**
     * Change the current Mode to 'Delete'
     */
    private void switchToDelete() {
        mode = Mode.Delete;

        updateView();
    }

    /**
     * Save the new order of the Grid View of the current Device
     */
    private void saveSortedDevices() {
        // Copies the grid's items in their dragged order; the raw List cast lets the adapter's
        // items be read as Devices.
        ArrayList<Device> sortedList = new ArrayList<>();

        for (Device device : (List<Device>) (List) gridAdapter.getItems()) {
            sortedList.add(device);
        }

        // The local list is replaced and both adapters refreshed before the request. The response
        // is only logged, and an error shows a dialog without restoring the old order.
        App.getInstance().getSelectedDevice().setLiteDevices(sortedList);

        gridAdapter.notifyDataSetChanged();
        staggeredAdapter.notifyDataSetChanged();
        // Saving always returns to View mode, from Sort as well as from Delete.
        mode = Mode.View;
        updateView();

        ApiRequests.updatePlugDevices(App.getInstance().getSelectedDevice().getId(), sortedList, new Response.Listener<DeviceListResponse>() {
            @Override
            public void onResponse(DeviceListResponse response) {
                Log.d("DevicesFragment", "Sorted devicelist " + response.getDevices().toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandler.showErrorDialog(error, getActivity());
            }
        });
    }

    /**
     * Only a MainActivity is expected to hold the CustomViewPager with id view_pager.
     */
    private void setPagingEnabled(boolean enabled) {
        if (getActivity() instanceof MainActivity) {
            CustomViewPager viewPager = (CustomViewPager) getActivity().findViewById(R.id.view_pager);
            viewPager.setPagingEnabled(enabled);
        }
    }

    /**
     * Layer 0 shows at rest and layer 1 after startTransition; setCrossFadeEnabled(true) fades the
     * first layer out while the second fades in.
     */
    public TransitionDrawable createCrossFadeDrawable(Drawable drawableOne, Drawable drawableTwo) {
        Drawable[] drawables = new Drawable[2];

        drawables[0] = drawableOne;
        drawables[1] = drawableTwo;

        TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
        transitionDrawable.setCrossFadeEnabled(true);

        return transitionDrawable;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on each resume and unregistered in onPause, so broadcasts arrive only while
        // the fragment is resumed.
        deviceListReceiver = new DeviceListReceiver();
        getActivity().registerReceiver(deviceListReceiver, new IntentFilter("DEVICELIST_UPDATED"));

        tabReceiver = new TabSelectReceiver();
        getActivity().registerReceiver(tabReceiver, new IntentFilter("tab.is.selected"));

        // Runs after registration, so the warning and button states match the current mode when
        // the fragment comes back.
        updateView();

        final MaterialTabs materialTabs = (MaterialTabs) getActivity().findViewById(R.id.material_tabs);
        final CustomViewPager viewPager = (CustomViewPager) getActivity().findViewById(R.id.view_pager);

        materialTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On page 0 in Sort mode swiping stays off; on any other page, or in any other
                // mode, it is switched on.
                if (position == 0 && mode == Mode.Sort) {
                    viewPager.setPagingEnabled(false);
                } else {
                    viewPager.setPagingEnabled(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Back from the add wizard the plugs are fetched anew: no rows until DeviceListReceiver has them.
        if (app.getSelectedDevice() == null) {
            // An empty adapter clears the rows; layout resource 0 is never inflated because it
            // holds no items.
            staggeredGrid.setAdapter(new ArrayAdapter<Device>(getActivity(), 0));
        }
        // Two columns are set on every resume.
        staggeredGrid.setColumnCount(2);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both receivers are registered together in onResume, so one null check guards
        // unregistering both, and setting tabReceiver to null stops a second unregister.
        if (tabReceiver != null) {
            getActivity().unregisterReceiver(tabReceiver);
            getActivity().unregisterReceiver(deviceListReceiver);
            tabReceiver = null;
        }

    }

    private class DeviceRowListener extends DeviceRowTouchHandler implements View.OnClickListener, View.OnTouchListener, Response.ErrorListener, Response.Listener<CloudJSONResponse>, LiteDiscreteSeekBar.ProgressListener {

        @Override
        public void onClick(final View v) {
            Log.d("DevicesFragment", getResources().getResourceName(v.getId()));
            //Listens to the Delete button when the app is in 'Delete' mode
            if (v.getId() == R.id.removeButton) {
                // A remove button's tag holds the Device itself, unlike touch views, whose tag
                // holds a DeviceCommand.
                final Device device = (Device) v.getTag();

                Dialog dialog = ConfirmDialogs.createConfirmDialog(getActivity(), device, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // One callback object serves as both the success and the error listener.
                        DeleteDeviceCallback callback = new DeleteDeviceCallback(device);
                        ApiRequests.deleteDevice(App.getInstance().getSelectedDevice().getId(), device.getId(), callback, callback);

                        // Called once the request is sent; both callback paths later call
                        // removeDevice with the same device.
                        gridAdapter.addDevice(device);
                        gridAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
        }

        /**
         * Touch eventlistener for any device action
         */
        @Override
        public boolean onTouch(final View v, MotionEvent motionEvent) {
            // Climbs to the row's holder and device, while v's own tag gives the command to send.
            RowViews holder = findViewHolder(v);
            final Device foundDevice = findDevice(v);
            final ImageView image = holder.image;
            final DeviceCommand action = (DeviceCommand) v.getTag();

            //motion event down
            if (foundDevice != null) {
                // Checked for every event, so an accepted UP also resets the stored time. Example:
                // DOWN at 10000 is accepted and stored; UP at 10300 is refused but still reaches
                // the up handling below.
                if (isTouchAllowed(v, foundDevice)) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                        if (action != null) {
                            Log.d("DevicesFragment", "Should perform action: " + action.getAction().getType());
                            // The listener is passed as both callbacks, and both ignore the
                            // result.
                            ApiRequests.sendPlugAction(action, this, this);
                        }

                        // Fades the row image tint from the row color to the primary color; the
                        // runnable below fades it back.
                        FadeAnimations.animateTint(image, getResources().getColor(R.color.colorDeviceRowImage), getResources().getColor(R.color.colorPrimary));
                        image.setPressed(true);
                        v.setPressed(true);
                        return true;
                    }
                }

                //motion event up
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

                    //if edited view was clicked, start editing device
                    if (v == image || v == holder.customImage) {
                        // Only a finished tap on the image or custom image opens the editor; a
                        // cancel just resets the tint.
                        if (motionEvent.getAction() != MotionEvent.ACTION_CANCEL) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("editingDevice", foundDevice);
                            ContentActivity.startForResult(getActivity(), DeviceEditFragment.class, bundle, 1);
                        }
                    }

                    // Reset back to normal color after 750 ms
                    Runnable resetRunnable = new Runnable() {

                        @Override
                        public void run() {

                            try {
                                // Fragment.getResources throws IllegalStateException once the
                                // fragment is detached, which can happen during the 750 ms wait;
                                // the reset is then skipped.
                                FadeAnimations.animateTint(image, getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorDeviceRowImage));
                                image.setPressed(false);
                                v.setPressed(false);
                            } catch (IllegalStateException e) {

                            }
                        }
                    };

                    // Posted on the looper of the thread handling the touch.
                    new Handler(Looper.myLooper()).postDelayed(resetRunnable, 750);
                }
            }

            // Every event is consumed, including refused ones and those with no device found.
            return true;
        }

        @Override
        public void onStartTrackingTouch(LiteDiscreteSeekBar seekBar) {

        }

        /**
         * Sends the selected value when the user releases the seek bar
         * @param seekBar Discreet seekbar
         */
        @Override
        public void onStopTrackingTouch(LiteDiscreteSeekBar seekBar) {
            // The seek bar's tag holds its command; the transformed progress is set as a string
            // value just before sending.
            DeviceCommand action = (DeviceCommand) seekBar.getTag();
            action.setValue(seekBar.getTransformedProgress() + "");
            System.out.println(action);
            ApiRequests.sendPlugAction(action, this, this);
        }

        @Override
        public void onProgressChanged(LiteDiscreteSeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onResponse(CloudJSONResponse response) {

        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    /**
     * Broadcastreceiver when tabs are selected in MainActivity
     */
    private class TabSelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only index 0 keeps an edit mode. Picking any other tab clicks the active mode's
            // button: in Sort mode the order is saved unless isClickAllowed refuses the click, and
            // in Delete mode Delete mode is ended.
            if(intent.hasExtra("tab.is.selected") && DevicesFragment.this != null) {
                final int tabIndex = intent.getIntExtra("tab.is.selected", 1);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.d("DevicesFragment", "selected tab =" + tabIndex);
                        if (tabIndex != 0) {
                            if (mode == Mode.Sort) {
                                sortButton.performClick();
                            } else if (mode == Mode.Delete) {
                                deleteButton.performClick();
                            }
                        }
                    }
                };
                // The click runs on the main thread, where view changes are allowed.
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }

    private enum Mode {
        Sort, Delete, View;
    }

    /**
     * Receiver for updating the grid devices
     */
    private class DeviceListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Waits 200 ms on the main thread and does nothing if the fragment has been detached
            // by then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity()==null){
                        return;
                    }
                    Log.d("DevicesFragment", "Updating grid");
                    // Built anew, as the grid below: the synced list holds new plug objects.
                    staggeredAdapter = new DeviceListAdapter(app.getSelectedDevice(), getActivity(), rowListener, rowListener);
                    staggeredGrid.setAdapter(staggeredAdapter);
                    // The Delete-mode flag is kept, so an open Delete grid keeps its delete
                    // controls after the rebuild.
                    gridAdapter = new DeviceGridAdapter(getActivity(), app.getSelectedDevice(), getResources().getInteger(R.integer.column_count), rowListener, mode == Mode.Delete);

                    gridView.setAdapter(gridAdapter);

                    updateWarningVisibility();

                }
            }, 200);
        }
    }

    /**
     * Class for handling callback for delete device : reactive the delete button
     */
    private class DeleteDeviceCallback implements Response.ErrorListener, Response.Listener<DeviceListResponse> {
        private Device device;

        public DeleteDeviceCallback(Device device) {
            this.device=device;
        }


        @Override
        public void onResponse(DeviceListResponse response) {
            // The device leaves the App's list only after the server confirms, and the grid is
            // then reset from that list.
            App.getInstance().getSelectedDevice().getLiteDevices().remove(device);

            gridAdapter.removeDevice(device);
            gridAdapter.set(App.getInstance().getSelectedDevice().getLiteDevices());
            gridAdapter.notifyDataSetChanged();
            staggeredAdapter.notifyDataSetChanged();

            // The App's task list is cleared and refilled from the response, then TASKS_UPDATED is
            // broadcast; no error listener is given.
            ApiRequests.fetchTasks(App.getInstance().getSelectedDevice().getId(), new Response.Listener<TasksGetResponse>() {
                @Override
                public void onResponse(TasksGetResponse response) {
                    ArrayList<TaskData> actionBundles =  response.getActionUberBundles();
                    App.getInstance().getTasks().clear();
                    for(TaskData bundle : actionBundles) {
                        TaskHolder taskHolder = new TaskHolder(bundle);
                        App.getInstance().getTasks().add(taskHolder);
                    }


                    getActivity().sendBroadcast(new Intent("TASKS_UPDATED"));
                }
            }, null);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // On failure the App's list is left unchanged; only the grid drops the device added
            // when the request was sent.
            ErrorHandler.showErrorDialog(error, getActivity());
            gridAdapter.removeDevice(device);
            gridAdapter.notifyDataSetChanged();

        }
    }
    /**
     * Starts at 0, so the first click is accepted.
     */
    private long lastClickTime;

    private boolean isClickAllowed() {

        // Example: a click at 1000 is accepted; one at 1150 is refused because 150 is not above
        // 200; one at 1201 is accepted.
        if (System.currentTimeMillis() - lastClickTime > clickDelay) {
            markClickTime();
            return true;
        } else {
            return false;
        }
    }

    private void markClickTime() {
        lastClickTime = System.currentTimeMillis();
    }
}
