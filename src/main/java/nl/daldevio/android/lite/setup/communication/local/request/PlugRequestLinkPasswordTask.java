/*
 * Asks a discovered plug for its password through LocalPlugComm.requestInfo, polling up to 50
 * times until a reply arrives. The payload of a successful reply is stored in the public password
 * field. Each step is recorded with updateState, which also publishes it as progress, so a running
 * task reports RequestingPassword and then an error state if one occurs. Only RequestingPassword
 * and the two password error states are ever set in this class; the remaining states are never set
 * here.
 */
package nl.daldevio.android.lite.setup.communication.local.request;

import android.os.AsyncTask;

import nl.daldevio.android.lite.setup.communication.local.DiscoveredPlug;
import nl.daldevio.android.lite.setup.communication.local.LocalPlugComm;
import nl.daldevio.android.lite.setup.communication.local.responses.PasswordResponse;

/**
 * Requests the password from the plug during the registration procedure.
 *
 * Returns LinkSucceeded when the password was received, otherwise the last error state.
 */
public class PlugRequestLinkPasswordTask extends AsyncTask<DiscoveredPlug, PlugRequestLinkPasswordTask.State, PlugRequestLinkPasswordTask.State> {

    private DiscoveredPlug plug;
    private State state;

    /**
     * Filled only when the plug answers with a success reply; it stays null after a timeout or a
     * denial, so read it only after LinkSucceeded.
     */
    public byte[] password;




    public PlugRequestLinkPasswordTask() {

    }

    private void updateState(State newState) {
        this.state = newState;
        publishProgress(newState);
    }

    public State requestPassword(DiscoveredPlug... params) {

        // await password
        plug = params[0];
        if (awaitPassword()) {
            return State.LinkSucceeded;
        } else {
            // Here state is the error that awaitPassword set, either the timeout or the denial.
            return state;
        }

    }

    private boolean awaitPassword() {
        updateState(State.RequestingPassword);
        PasswordResponse response = null;
        boolean success = false;
        for (int i = 0; i < 50; i++) {
            response = LocalPlugComm.requestInfo(plug);
            // Any non-null reply stops polling, including a denial, so only 50 null replies in a
            // row count as a timeout.
            if (response != null) break;
        }
        if (response != null) {
            if (response.isSuccess()) {
                success = true;
                password = response.getPayload();
            } else {
                success = false;
                updateState(State.ErrorPasswordRequestFailed);
            }
        } else {
            success = false;
            updateState(State.ErrorPasswordRequestTimeout);
        }
        return success;
    }

    @Override
    public State doInBackground(DiscoveredPlug... params) {
        return requestPassword(params);
    }

    public enum State {
        RequestingPassword("Requesting password from plug"),
        RequestingLink("Attempting online registration"),
        LinkSucceeded("Verification complete. Plug was successfully linked to account"),
        ErrorPasswordRequestTimeout("Timed out while receiving password from local plug"),
        ErrorPasswordRequestFailed("Plug denied local password request (status not 0)"),
        ErrorServiceUnavailable("Server can't register the plug. The plug may not be known by the server, contact Examplecorp"),
        ErrorInternalError("Server encountered an error while communicating with plug. Please verify that plug is connected to service and try again"),
        ErrorLinkRejected("Plug denied registration request when server attempted verification (status not 1)"),
        ErrorAlreadyLinked("Plug is already linked to this account. Please reset the account first"),
        ErrorLinkFailed("Failed to link due to an unknown reason")
        ;

        String message;

        private State(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
