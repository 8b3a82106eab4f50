/*
 * Runs an ad hoc plug setup, as an AsyncTask or through runSetup directly. It repeats
 * LocalPlugFinder discovery until a plug appears, then sends the SSID and password through
 * LocalPlugAdHocSetNetworkTask.configure and waits a fixed delay before returning. The result is
 * the first discovered plug when the network settings were accepted, and null on any failure or
 * exception, so callers only need a null check.
 */
package nl.daldevio.android.lite.setup.communication.local.request;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.lite.setup.communication.local.DiscoveredPlug;
import nl.daldevio.android.lite.setup.communication.local.LocalPlugFinder;

public class AdHocSetupTask extends AsyncTask<Void, Void, DiscoveredPlug> {

    private String ssid;
    private String password;
    /**
     * Pause in milliseconds after configure returns and before the result is handed back; it is
     * static, so every instance shares it.
     */
    private static int delayMillis = 5000;

    @Override
    protected DiscoveredPlug doInBackground(Void... params) {

        return runSetup(params);
    }

    public AdHocSetupTask(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        Log.d("AdHocSetup", "created task");
    }



    /**
     * Makes up to 6 discovery attempts. If none finds a plug, plugs.get(0) throws and the general
     * catch returns null. A plug that did not take the network settings gives null as well.
     */
    protected DiscoveredPlug runSetup(Void... params) {
        Bundle data = new Bundle();

        try {


            LocalPlugFinder finder = new LocalPlugFinder();
            PlugRequestLinkPasswordTask requestLinkPasswordTask = new PlugRequestLinkPasswordTask();
            // A null listener is passed because the returned State is checked directly below, not
            // through callbacks.
            LocalPlugAdHocSetNetworkTask setNetworkTask = new LocalPlugAdHocSetNetworkTask(ssid, password, null);

            Log.d("AdHocSetup", "starting plugfinder");

            List<DiscoveredPlug> plugs = new ArrayList<>();

            int count=0;
            // try up to six times to find a plug
            while(plugs.isEmpty() && count<6) {
                plugs = finder.findPlugs(0);
                count++;
            }
            data.putByteArray("macAdress",plugs.get(0).getMac());
            Log.d("AdHocSetup", "mac found = " + plugs.get(0).getMac());
            Log.d("AdHocSetup", "starting wifi data");
            LocalPlugAdHocSetNetworkTask.State state = setNetworkTask.configure();
            Log.d("AdHocSetup", "state " + state);

            // The sleep also runs after a failed configure, so every path that gets past discovery
            // takes at least delayMillis.
            Thread.sleep(delayMillis);

            return state == LocalPlugAdHocSetNetworkTask.State.Success ? plugs.get(0) : null;


        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return null;
    }



}
