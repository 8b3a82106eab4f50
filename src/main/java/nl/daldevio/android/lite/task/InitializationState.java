/*
 * Mutable record of how far InitializationTask got, starting at CloudInitialize, plus the
 * VolleyError of the last failure, so a failure can be reported together with the step it stopped
 * at.
 */
package nl.daldevio.android.lite.task;

import com.android.volley.VolleyError;

public class InitializationState {

    public enum Progress {
        CloudInitialize,
        RetrievePlugs,
        Done
    }

    private Progress progress;
    private VolleyError error;

    public InitializationState() {
        progress = Progress.CloudInitialize;
        error = null;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }

    public Progress getProgress() {
        return progress;
    }

    public VolleyError getError() {
        return error;
    }

    public void setError(VolleyError error) {
        this.error = error;
    }

}
