/*
 * Sends Wi-Fi credentials to a plug in two steps, first the SSID and then the password, each
 * through LocalPlugComm with up to 20 tries until any reply arrives. configure runs the steps in
 * that order and stops after the first one that fails. It reports the outcome to the optional
 * Listener and returns Success or Failed. The task can run as an AsyncTask through doInBackground
 * or be called directly, and each step publishes its State as progress.
 */
package nl.daldevio.android.lite.setup.communication.local.request;

import android.os.AsyncTask;

import nl.daldevio.android.lite.setup.communication.local.LocalPlugComm;
import nl.daldevio.android.lite.setup.communication.local.responses.PasswordAckResponse;
import nl.daldevio.android.lite.setup.communication.local.responses.SsidAckResponse;

public class LocalPlugAdHocSetNetworkTask  extends AsyncTask<Void, LocalPlugAdHocSetNetworkTask.State, LocalPlugAdHocSetNetworkTask.State> {

    protected String ssid;
    protected String password;

    private State state;
    private Listener listener;
    public enum State {
        SettingSSID("Setting SSID on plug"),
        SettingPassword("Setting wifi password on plug"),
        Success("Plug successfully received wifi settings"),
        Failed("Timed out while receiving acks from local plug");

        String message;
        private State(String message) {
            this.message = message;
        }
    }

    public interface Listener {
        void onSuccess(State result);
        void onFailure(State result);
    }

    @Override
    public State doInBackground(Void... params) {
        return configure(params);
    }

    public LocalPlugAdHocSetNetworkTask(String ssid, String password, Listener listener) {
        this.ssid = ssid;
        this.password = password;
        this.listener = listener;
    }

    private void updateState(State newState) {
        this.state = newState;
        publishProgress(newState);
    }

    public State configure(Void... params) {
        boolean success = false;
        // The && short-circuits, so the password is sent only after the SSID was acknowledged, and
        // a failed SSID step never publishes SettingPassword.
        if (sendSsid() && sendPassword()) {
            success = true;
        }
        if (success) {
            // Listener callbacks run on the calling thread, which is the background thread when
            // the task is started through execute.
            if (listener != null) listener.onSuccess(State.Success);
            return State.Success;
        } else {
            if (listener != null) listener.onFailure(State.Failed);
            return State.Failed;
        }
    }


    private boolean sendSsid() {
        updateState(State.SettingSSID);
        SsidAckResponse response;
        boolean success = false;
        // A null reply counts as no answer and is retried. The first non-null reply ends the loop,
        // so a negative ack is final and is not retried, and twenty null replies leave success
        // false.
        for (int i = 0; i < 20; i++) {
            response = LocalPlugComm.sendNameCommand(getSsid());
            if (response != null) {
                success = response.isAck();
                break;
            }
        }
        return success;
    }


    private boolean sendPassword() {
        updateState(State.SettingPassword);
        PasswordAckResponse response;
        boolean success = false;
        for (int i = 0; i < 20; i++) {
            response = LocalPlugComm.sendConfigCommand(getPassword());
            if (response != null) {
                success = response.isAck();
                break;
            }

        }
        return success;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }


}
