/*
 * Polls the cloud for the plug list every 30 seconds while the service exists. onCreate schedules
 * a Timer task that runs performSync at once and then at a fixed rate, and onDestroy cancels that
 * Timer. Each tick reads the App singleton: it stops when there are no cloud credentials, then
 * uses App's update time and updating flag to decide whether updateDevices runs. updateDevices
 * blocks on fetchPlugs, stores the plugs in App and broadcasts DEVICELIST_UPDATED so listeners can
 * refresh.
 */
package nl.daldevio.android.lite.syncer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.communication.request.ApiRequests;
import nl.daldevio.android.lite.communication.response.PlugsResponse;
import nl.daldevio.library.io.cloud.CloudException;

/**
 * Retrieves updates as long as the user is logged in.
 */

public class SyncerService extends Service {

    private static String tag = "SyncerService";
    /**
     * One Timer per service instance; once it is cancelled in onDestroy it cannot be scheduled
     * again, so startSyncing works only once per instance.
     */
    private Timer timer = new Timer();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(tag, "Service starting");
        startSyncing();
        Log.i(tag, "Service started");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(tag, "Service stopping");
        stopSyncing();
        Log.i(tag, "Service stopped");
    }

    private void startSyncing() {
        // Timer runs its tasks on its own background thread, so the blocking network wait in
        // fetchPlugs is allowed here; a delay of 0 and a period of 30000 ms give a first sync
        // immediately.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    performSync();
                } catch(Throwable t) {
                    Log.w(tag, "Error in syncer: " + t.getMessage());
                }
            }
        }, 0, 30000);
    }

    private void stopSyncing() {
        if(timer != null) {
            timer.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(tag, "Received start command: " + startId + ", " + intent);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts syncing.
        return START_STICKY;
    }

    private void performSync() {
        App app = App.getInstance();
        /**
         * Log which credentials the syncer uses
         */
        Log.d(tag, "Connection password= " + (app.getSettings().getCloudPassword() != null ? "******" : null));
        Log.d(tag, "Connection user= " + app.getSettings().getCloudUsername());
        /**
         * Return when no connection
         */
        if(!app.getSettings().hasCloudCredentials()) {
            Log.w(tag, "Update cancelled as no connection has been established yet.");
            return;
        }

        long startTime = System.currentTimeMillis();

        try {
            boolean updateDevices = false;
            /**
             * Update only if update timer has been exceeded and it is not disabled
             */
            if((startTime - app.getUpdateTime()) / 1000 >= 30 && !app.isUpdating()) {
                // Entered when at least 30 whole seconds have passed since App's update time; the
                // division truncates, so 29,999 ms gives 29 and skips. Raising the flag first
                // makes later ticks skip while this update runs.
                app.setUpdating(true);
                updateDevices = true;
            } else {
                Log.v(tag, "Skipping status update because of connection type.");
            }
            if(updateDevices) {
                updateDevices(app);
            }
            // Also logged when the update was skipped; 1234 ms elapsed prints as 1.234s.
            Log.d(tag, "Update finished successfully in " + ((System.currentTimeMillis() - startTime) / 1000.0) + "s");
        } catch(CloudException e) {
            Log.w(tag, "An exception occurred while updating.", e);
        } catch(InterruptedException e) {
            // Swallow.
        }
    }

    private void updateDevices(App app) throws CloudException, InterruptedException {
        // Returning here leaves the updating flag set, so later ticks skip updates until something
        // else clears it.
        if(app.getSelectedDevice() == null) {
            Log.v(tag, "Update cancelled as no devices have been loaded.");
            return;
        }
        // The boolean result is ignored; a failed fetch still broadcasts and clears the updating
        // flag.
        fetchPlugs();
        Log.d(tag, "Syncer retrieved " + app.getDevices().size() + " plug(s)");
        sendBroadcast(new Intent("DEVICELIST_UPDATED"));
        app.setUpdating(false);
    }

    private boolean fetchPlugs(){
        try
        {
            // The future serves as both the success and the error listener, and get blocks for at
            // most 5 seconds; a timeout, an error or a null response ends in the catch and returns
            // false with App's devices unchanged.
            RequestFuture<PlugsResponse> future = RequestFuture.newFuture();
            ApiRequests.fetchPlugs(future, future);

            PlugsResponse response = future.get(5,TimeUnit.SECONDS);
            App.getInstance().setDevices(response.getPlugs());

            Log.d(tag, response.getPlugs().toString());
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

}
