package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for the Answers analytics service: a custom event goes to the log of this process only.
 */
public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", event.toString());
    }
}
