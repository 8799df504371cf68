// Stand-in for the Crashlytics Answers analytics service, which is not served here: events are
// written to the log and go nowhere else.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", event.toString());
    }

    public void logContentView(ContentViewEvent event) {
        Log.d("Answers", event.toString());
    }
}
