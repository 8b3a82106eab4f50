/*
 * Signs in and loads the plug list on an AsyncTask background thread, then reports on the main
 * thread to one of two listeners. runInitialization picks a demo session or a credentials login by
 * App's user mode; both store the session token in CloudConfig and move the shared state from
 * CloudInitialize to RetrievePlugs, which gates the plug fetch. Progress advances only on success,
 * so on failure the state still names the step that failed, and reportError has stored its error.
 * The Progress arguments passed to execute are not read, and every run starts from the state's
 * initial step.
 */
package nl.daldevio.android.lite.task;

import android.daldevio.nl.hwvolley.cloud.CloudConfig;
import android.daldevio.nl.hwvolley.cloud.CloudRequests;
import android.daldevio.nl.hwvolley.response.CloudLoginResponse;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.application.ApplicationSettings;
import nl.daldevio.android.lite.application.UserMode;
import nl.daldevio.android.lite.communication.request.ApiRequests;
import nl.daldevio.android.lite.communication.response.DemoSessionResponse;
import nl.daldevio.android.lite.communication.response.PlugsResponse;

public class InitializationTask extends AsyncTask<InitializationState.Progress, Void, Boolean> {

    // Constant init.
    private App app = App.getInstance();
    private ApplicationSettings settings = app.getSettings();

    // Completion and failure impl.
    private FailureListener failureListener = null;
    private CompletionListener completionListener = null;

    // State tracking.
    private InitializationState state = new InitializationState();

    /**
     * Timeout for the cloud login and the plug fetch; the demo login waits 30 seconds instead.
     */
    private short timeoutSeconds = 10;

    public InitializationTask(FailureListener failureListener, CompletionListener completionListener) {
        this.failureListener = failureListener;
        this.completionListener = completionListener;
    }

    /**
     * Runs the initialization. To run this operation again, you must reconstruct this object.
     */
    protected Boolean runInitialization(InitializationState.Progress... progress) {

        // If the task is cancelled, both steps are skipped and true is returned, but a cancelled
        // AsyncTask calls onCancelled instead of onPostExecute, so no listener hears of it.
        if(!this.isCancelled()) {
            if(state.getProgress() == InitializationState.Progress.CloudInitialize) {
                if(app.getUserMode() == UserMode.Demo) {
                    if(demoLogin() == false)
                        return false;
                } else {
                    if(cloudLogin() == false)
                        return false;
                }
            }
        }
        if(!this.isCancelled()) {
            // Reached only after a login moved progress to RetrievePlugs; a failed login has
            // already returned false.
            if(state.getProgress() == InitializationState.Progress.RetrievePlugs) {
                if(retrievePlugs() == false)
                    return false;
            }
        }

        return true;
    }

    protected void notifyResult(Boolean result) {
        super.onPostExecute(result);

        if(result) {
            // Done is passed as a constant; the state itself stays at RetrievePlugs after success.
            completionListener.onDone(InitializationState.Progress.Done);
        } else {
            // The progress tells the listener which step failed, for example RetrievePlugs after a
            // good login but a failed plug fetch.
            failureListener.onFailure(state.getProgress(), state.getError());
        }
    }

    private boolean cloudLogin() {

        RequestFuture<CloudLoginResponse> future = RequestFuture.newFuture();
        String username = settings.getCloudUsername();
        String password = settings.getCloudPassword();
        CloudRequests.login(username, password, future, future);

        try {
            CloudLoginResponse response = future.get(timeoutSeconds, TimeUnit.SECONDS);
            // A missing response or session is raised as an exception so that it takes the same
            // failure path as network errors.
            if (response == null || response.session == null) {
                throw new NullPointerException();
            }
            CloudConfig.setSessionToken(response.session);
        } catch(NullPointerException e){
            e.printStackTrace();
            reportError(e);
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            reportError(e);
            return false;
        }  catch (ExecutionException e) {
            // Logs an analytics event only for a Volley error that carries an HTTP status, so a
            // 401 reply sends errorCode 401; other causes are only reported.
            if(e.getCause() instanceof VolleyError && Fabric.isInitialized() && ((VolleyError)e.getCause()).networkResponse != null && ((VolleyError)e.getCause()).networkResponse.statusCode != -1)
                Answers.getInstance().logCustom(new CustomEvent("CloudLoginRequest - Session").putCustomAttribute("errorCode", ""+((VolleyError)e.getCause()).networkResponse.statusCode));
            e.printStackTrace();
            reportError(e);
            return false;
        } catch (TimeoutException e) {
            // Timeouts get their own errorCode value so they can be told apart from HTTP failures.
            if(Fabric.isInitialized())
                Answers.getInstance().logCustom(new CustomEvent("CloudLoginRequest - Session").putCustomAttribute("errorCode", "timeout"));
            reportError(e);
            return false;
        }

        // Pauses this background thread for one second before marking the login step done.
        SystemClock.sleep(1000);
        updateProgress(InitializationState.Progress.RetrievePlugs);

        return true;
    }

    private boolean demoLogin()
    {
        RequestFuture<DemoSessionResponse> future = RequestFuture.newFuture();
        ApiRequests.startDemoSession(future, future);

        try {
            DemoSessionResponse response = future.get(30, TimeUnit.SECONDS);
            if (response == null || response.getSessionToken() == null) {
                throw new NullPointerException();
            }
            CloudConfig.setSessionToken(response.getSessionToken());
        } catch(NullPointerException e){
            e.printStackTrace();
            reportError(e);
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            reportError(e);
            return false;
        }  catch (ExecutionException e) {
            e.printStackTrace();
            reportError(e);
            return false;
        } catch (TimeoutException e) {
            e.printStackTrace();
            reportError(e);
            return false;
        }

        SystemClock.sleep(1000);
        updateProgress(InitializationState.Progress.RetrievePlugs);

        return true;
    }

    private void updateProgress(InitializationState.Progress progress) {
        Log.v("InitializationTask", "Updating progress: " + progress);
        state.setProgress(progress);
    }

    private boolean retrievePlugs()  {

        try
        {
            RequestFuture<PlugsResponse> future = RequestFuture.newFuture();
            ApiRequests.fetchPlugs(future, future);

            // Any failure here, including a null response, leaves progress at RetrievePlugs and
            // stores the error.
            PlugsResponse response = future.get(timeoutSeconds,TimeUnit.SECONDS);
            App.getInstance().setDevices(response.getPlugs());

            Log.d("InitializationTask", response.getPlugs().toString());

        } catch (Exception e)
        {
            e.printStackTrace();
            reportError(e);
            return false;
        }

        return true;
    }

    private void reportError (Exception e) {
        if(failureListener != null) {
            // Every exception is wrapped in a VolleyError so that FailureListener has one error
            // type; nothing is stored when there is no failure listener.
            state.setError(new VolleyError(e));
        }
    }

    public interface CompletionListener {
        void onDone(InitializationState.Progress progress);
    }

    public interface FailureListener {
        void onFailure(InitializationState.Progress progress, VolleyError error);
    }

    @Override
    protected Boolean doInBackground(InitializationState.Progress... progress) {
        // Runs on the AsyncTask background thread, so the blocking future.get calls do not hold up
        // the UI thread.
        return runInitialization(progress);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread with the result of doInBackground.
        notifyResult(result);
    }
}
